/*
 * Static wrapper removing a global layout listener; SuppressLint NewApi silences lint's API-level
 * check, and no runtime version check is made.
 */
package view;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

public class ViewTreeObserverHelper {

    @SuppressLint("NewApi")
    public static void removeLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
    }
}
