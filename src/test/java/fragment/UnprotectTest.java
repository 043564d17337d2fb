/*
 * Each test protects a PDF with the flow's maker and stores a refresh token for it. It opens the
 * file from a VIEW intent, waits for PdfReaderFragment and clicks the reader's unprotect item. On
 * success the app must start a chooser whose target intent points at a plain copy under
 * AppCache/Unprotected holding exactly the original bytes. For refusal, the files in the server's
 * store are deleted after the reader is up, so the open succeeds but the later unprotect fails
 * with an alert titled with the unprotect error string. The @After step drains the app's queue
 * before the server stops.
 */
package fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.ui.activity.AcceptContentActivity;
import com.obdetor.filesecure.ui.activity.OpenItemActivity;
import com.obdetor.filesecure.ui.fragment.PdfReaderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import stubserver.SimplePdf;

/** The reader's unprotect item saves a plain copy and offers it to other apps; a refusing server gives the unprotect error dialog. */
@RunWith(RobolectricTestRunner.class)
public class UnprotectTest {

    /**
     * Built in the constructor; JUnit makes a new instance for each test method, so every test
     * gets its own temp dir, server and server id.
     */
    private final ViewerFlow flow;
    /**
     * Kept so the unprotected copy can be compared with it byte for byte.
     */
    private final byte[] plain = SimplePdf.make("Budget");

    public UnprotectTest() throws Exception {
        flow = new ViewerFlow();
    }

    @After
    public void stop() {
        flow.stop();
    }

    /** Opens a protected PDF in the reader and picks the reader's unprotect menu item. */
    private OpenItemActivity unprotectFromReader(boolean refuse) throws Exception {
        File file = new File(flow.dir, "budget.pdf");
        Files.write(file.toPath(), flow.maker.protect(plain, "budget.pdf", false));
        OpenProtectedPdfTest.storeRefreshToken(flow, file);
        // Clears dialogs recorded by earlier tests, so the latest dialog read later can only come
        // from this open.
        ShadowDialog.reset();
        OpenItemActivity activity = ViewerFlow.open(Uri.fromFile(file), "application/pdf");
        ViewerFlow.await(activity, PdfReaderFragment.class);
        // Deleting only after the reader is shown matters: the open itself still needs the store,
        // and only the unprotect request then meets an empty one.
        if (refuse) {
            for (File key : flow.server.getStore().getDir().listFiles()) {
                key.delete();
            }
        }
        // The item must be visible in the reader's options menu before it is clicked.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.unprotectopen).isVisible());
        shadowOf(activity).clickMenuItem(R.id.unprotectopen);
        return activity;
    }

    @Test
    public void plainCopyOfferedToOtherAppsButThisOne() throws Exception {
        OpenItemActivity activity = unprotectFromReader(false);
        // The copy is made off the main thread; poll, running the looper, until some activity
        // start is recorded.
        ViewerFlow.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] excluded = chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
        // The first excluded component must be this app's own AcceptContentActivity, so the
        // chooser never offers the plain copy back to this app.
        assertEquals(new ComponentName(activity, AcceptContentActivity.class), excluded[0]);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The path is also the failure message, so a wrong location shows in the test report.
        assertTrue(view.getData().getPath(), view.getData().getPath().contains("/AppCache/Unprotected/"));
        // Reading through the content resolver shows that the URI handed to other apps opens and
        // holds exactly the plain bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(plain, in.readAllBytes());
        }
    }

    @Test
    public void refusedUnprotectShowsUnprotectErrorDialog() throws Exception {
        OpenItemActivity activity = unprotectFromReader(true);
        // Other dialogs may come first; the wait ends only once the latest dialog is an
        // AlertDialog.
        ViewerFlow.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(activity.getString(R.string.unprotect_error_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }
}
