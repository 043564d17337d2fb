/*
 * Opens Settings from the home screen's menu and checks the clear-defaults button against what
 * DefaultAppStore holds. A stored default counts only while its component is installed. The first
 * test registers the viewer with the package manager, so the button starts enabled and clearing
 * empties the store. The second stores a default for an app that was never installed; the screen
 * drops it from the "defaultApplication" preferences and leaves the button disabled.
 */
package com.obdetor.filesecure.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.widget.Button;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.files.DefaultAppStore;

/** Settings: "clear defaults" forgets the remembered apps; enabled only while one is stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private static Button openSettings(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.settings);
        // Idling lets the settings fragment's transaction commit, so the button exists when it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.buttonClearDefaults);
    }

    @Test
    public void clearDefaults() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ComponentName viewer = new ComponentName("org.viewer.a", "org.viewer.a.View");
        // Makes the component resolvable in Robolectric's package manager, so the stored default
        // counts as installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        DefaultAppStore.setDefault(activity, "application/pdf", viewer);
        Button clear = openSettings(activity);
        assertTrue(clear.isEnabled());
        clear.performClick();
        // The click both disables the button and removes the stored default for application/pdf.
        assertFalse(clear.isEnabled());
        assertNull(DefaultAppStore.getDefaultApp(activity, "application/pdf"));
    }

    @Test
    public void defaultOfRemovedAppIsDroppedAndButtonDisabled() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DefaultAppStore.setDefault(activity, "application/pdf", new ComponentName("org.gone", "org.gone.View"));
        assertFalse(openSettings(activity).isEnabled());
        assertTrue(activity.getSharedPreferences("defaultApplication", 0).getAll().isEmpty());
    }
}
