package com.obdetor.filesecure.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.obdetor.filesecure.android.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import fragment.ViewerFlow;
import app.chooser.ApplicationChooserDialog;
import app.files.DefaultAppStore;
import app.filemodel.FileError;

/** Job 9: a file that is not protected opens in another app (chooser, Always, remembered default). */
@RunWith(RobolectricTestRunner.class)
public class OpenInAppTest {

    private static ComponentName viewerApp(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(pkg, pkg + ".View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        try {
            filter.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /** Hands a VIEW intent to AcceptContentActivity and runs what it starts until a dialog shows or the screen closes. */
    static OpenItemActivity open(Uri uri) throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
        Activity accept = Robolectric.buildActivity(AcceptContentActivity.class, view).setup().get();
        OpenItemActivity activity = Robolectric.buildActivity(OpenItemActivity.class,
                shadowOf(accept).getNextStartedActivity()).setup().get();
        ViewerFlow.runUntil(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    @Test
    public void chooserAlwaysThenDefault() throws Exception {
        ComponentName first = viewerApp("org.viewer.a");
        viewerApp("org.viewer.b");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plain.pdf");
        Files.write(file.toPath(), "%PDF-1.4 not protected".getBytes());
        Uri uri = Uri.fromFile(file);

        OpenItemActivity activity = open(uri);
        ApplicationChooserDialog chooser = (ApplicationChooserDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.listViewApplications);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        chooser.findViewById(R.id.buttonAlways).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(first, started.getComponent());
        assertEquals(uri, started.getData());
        assertTrue(activity.isFinishing());

        ShadowDialog.reset();
        activity = open(uri);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(first, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(first, DefaultAppStore.getDefaultApp(activity, "application/pdf"));
    }

    /** A VIEW intent for a file that is not there gets the app's refusal, not the chooser. */
    @Test
    public void missingFileIsRefused() throws Exception {
        viewerApp("org.viewer.a");
        open(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.pdf")));
        assertEquals(new FileError(FileError.ErrorCode.ERROR).getDescription(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
