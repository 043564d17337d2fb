/*
 * Covers files the app hands to other apps: it registers viewers through ViewerFlow.viewerApp,
 * opens an unprotected PDF and answers the ApplicationChooserDialog, or opens a URI the app
 * refuses and reads the error dialog. The first test depends on order: Always stores the chosen
 * app in DefaultAppStore, and the second open reads it back and skips the chooser. Refusals are
 * compared with the description of a plain FileError ERROR, so they follow whatever that text is.
 */
package com.obdetor.filesecure.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.obdetor.filesecure.android.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import fragment.ViewerFlow;
import app.chooser.ApplicationChooserDialog;
import app.files.DefaultAppStore;
import app.filemodel.FileError;

/** A file that is not protected opens in another app (chooser, Always, remembered default). */
@RunWith(RobolectricTestRunner.class)
public class OpenInAppTest {

    @Test
    public void chooserAlwaysThenDefault() throws Exception {
        // Two viewers are registered so the chooser lists two rows; first is the one picked and
        // stored as the default.
        ComponentName first = ViewerFlow.viewerApp("org.viewer.a", "file");
        ViewerFlow.viewerApp("org.viewer.b", "file");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plain.pdf");
        // Starts like a PDF but carries no protection, so the app passes it on instead of opening
        // its own reader.
        Files.write(file.toPath(), "%PDF-1.4 not protected".getBytes());
        Uri uri = Uri.fromFile(file);

        OpenItemActivity activity = ViewerFlow.open(uri, "application/pdf");
        ViewerFlow.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ApplicationChooserDialog);
        ApplicationChooserDialog chooser = (ApplicationChooserDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.listViewApplications);
        assertEquals(2, list.getAdapter().getCount());
        // The selection must come before Always, because the button acts on the selected row.
        shadowOf(list).performItemClick(0);
        chooser.findViewById(R.id.buttonAlways).performClick();
        // Always starts the selected app with the file's URI and then finishes the open screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(first, started.getComponent());
        assertEquals(uri, started.getData());
        assertTrue(activity.isFinishing());

        // Clears recorded dialogs, so the null check below can only see what the second open
        // shows.
        ShadowDialog.reset();
        OpenItemActivity again = ViewerFlow.open(uri, "application/pdf");
        // With a default stored, the second open finishes by itself, with no dialog, once it has
        // started that app.
        ViewerFlow.runUntil(again::isFinishing);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(first, shadowOf(again).getNextStartedActivity().getComponent());
        assertEquals(first, DefaultAppStore.getDefaultApp(again, "application/pdf"));
    }

    /** In Turkish, where "i" upper-cases to a dotted capital, a file still reaches the chosen app. */
    @Test
    @Config(qualifiers = "tr")
    public void turkishLocaleOpensFile() throws Exception {
        ViewerFlow.viewerApp("org.viewer.a", "file");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plain.pdf");
        Files.write(file.toPath(), "%PDF-1.4 not protected".getBytes());
        OpenItemActivity activity = ViewerFlow.open(Uri.fromFile(file), "application/pdf");
        ViewerFlow.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ApplicationChooserDialog);
        ApplicationChooserDialog chooser = (ApplicationChooserDialog) ShadowDialog.getLatestDialog();
        shadowOf((ListView) chooser.findViewById(R.id.listViewApplications)).performItemClick(0);
        // Just once starts the app without storing a default; only the URI reaching the started
        // intent is checked.
        chooser.findViewById(R.id.buttonJustOnce).performClick();
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
    }

    /** A link that names no protected file gets the app's refusal, not an endless loading screen. */
    @Test
    public void linkNamingNoFileIsRefused() {
        // An https URI that names no protected file. The refusal is read as soon as open returns,
        // with no wait.
        ViewerFlow.open(Uri.parse("https://localhost/index.html"), null);
        assertEquals(new FileError(FileError.ErrorCode.ERROR).getDescription(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A VIEW intent for a file that is not there gets the app's refusal, not the chooser. */
    @Test
    public void missingFileIsRefused() throws Exception {
        ViewerFlow.viewerApp("org.viewer.a", "file");
        // A file URI for a file that was never written. The refusal comes in place of the chooser
        // even though a viewer is registered.
        ViewerFlow.open(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.pdf")), "application/pdf");
        ViewerFlow.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(new FileError(FileError.ErrorCode.ERROR).getDescription(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
