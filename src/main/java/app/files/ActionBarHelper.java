/*
 * Configures the AppCompat support action bar of an activity in one of two modes:
 * setActionBarTitle shows a centered custom text view with the built-in title hidden and up
 * navigation on, while setupActionBar turns the custom view off and shows a branded home icon with
 * up navigation and the title off. Neither method changes anything when the activity has no
 * support action bar.
 */
package app.files;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obdetor.filesecure.android.lite.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ActionBarHelper {

    public static void setActionBarTitle(Activity ctx, String title) {

        // The cast throws ClassCastException for an Activity that is not an AppCompatActivity,
        // before the null check below is reached.
        final AppCompatActivity appCompatActivity = ((AppCompatActivity) ctx);
        final ActionBar actionBar = appCompatActivity.getSupportActionBar();


        if (actionBar != null) {

            final LayoutInflater inflator = ctx.getLayoutInflater();
            // Inflating with a null parent means the layout root's own layout attributes are not
            // applied; the LayoutParams passed to setCustomView below set the size and centering
            // instead.
            final View v = inflator.inflate(R.layout.actionbar_titletext_layout, null);

            // Assign the actionbar title
            TextView tv = v.findViewById(R.id.actionbar_textview);
            tv.setText(title);


            actionBar.setCustomView(v, new ActionBar.LayoutParams(WRAP_CONTENT, MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));

            actionBar.setIcon(android.R.color.transparent);
            // The built-in title is hidden so only the inflated text view shows the title.
            actionBar.setDisplayShowTitleEnabled(false);

            // enable the home button
            actionBar.setDisplayHomeAsUpEnabled(true);

            // set the home button as the " up" navigation
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Undoes the custom-title mode, so calling it after setActionBarTitle hides that custom view
     * again.
     */
    public static void setupActionBar(Activity context) {
        final AppCompatActivity appCompatActivity = ((AppCompatActivity) context);

        final ActionBar actionBar = appCompatActivity.getSupportActionBar();

        if (actionBar != null) {

            // setup the action bar
            actionBar.setDisplayShowCustomEnabled(false);

            // enable  and make drawable visible
            actionBar.setDisplayShowHomeEnabled(true);

            // Set the Home icon
            actionBar.setIcon(context.getResources().getDrawable(R.drawable.fs_branded_back));

            actionBar.setDisplayUseLogoEnabled(true);

            // disable the home button
            actionBar.setDisplayHomeAsUpEnabled(false);

            // set the title invisible
            actionBar.setDisplayShowTitleEnabled(false);

            // set the action bar as non overlay
            actionBar.setHomeButtonEnabled(false);

        }
    }
}
