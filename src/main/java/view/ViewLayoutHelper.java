/*
 * Static wrapper reporting whether a View has been laid out.
 */
package view;

import android.view.View;

public class ViewLayoutHelper {

    public static boolean isLaidOut(View view) {
            return view.isLaidOut();
    }
}
