/*
 * Drives two screens under Robolectric: an open screen given a VIEW intent for a temporary
 * directory, and the home screen's privacy menu item. Dialogs, menu handling and WebView loads are
 * posted rather than done inline, so each test idles the main looper after every user action.
 * Assertions made before idling would see the old state.
 */
package com.obdetor.filesecure.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.ui.activity.MainActivity;
import com.obdetor.filesecure.ui.activity.OpenItemActivity;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The open screen on an intent it cannot open, and the privacy page of the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void openItemOnAnIntentItCannotOpenShowsItsErrorDialog() throws Exception {
        // a folder is no document
        Uri folder = Uri.fromFile(Files.createTempDirectory("folder").toFile());
        // setup() takes the activity through create, start and resume, so the intent has been
        // handled before any dialog is looked up.
        OpenItemActivity activity = Robolectric.buildActivity(OpenItemActivity.class, new Intent(Intent.ACTION_VIEW, folder)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();   // OK closes the screen
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing turns true as soon as finish() is called, so no further lifecycle step is
        // needed before this check.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyMenuItemShowsThePrivacyPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // (Settings: SettingsFragmentTest)
        shadowOf(home).clickMenuItem(R.id.privacy);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow WebView records the last URL given to it without fetching anything. Only the
        // end of the path is checked, so the scheme and host the app uses may vary.
        String url = shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/privacy.html"));
        // (FileInfo: MainActivityTest)
    }
}
