/*
 * Opens a protected PDF with a stored refresh token, so SessionCache holds a server session, then
 * clicks Log out on the home screen. It waits first for the session cache to empty and then for a
 * toast. It checks the toast text and that AuthManager holds no token for the server id any more.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.ui.activity.MainActivity;
import com.obdetor.filesecure.ui.fragment.PdfReaderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import auth.AuthManager;
import stubserver.SimplePdf;

/** Log out from the home screen ends every cached server session and drops the stored refresh token. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final ViewerFlow flow;

    public LogoutTest() throws Exception {
        flow = new ViewerFlow();
    }

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void logoutEndsEverySession() throws Exception {
        File file = OpenProtectedPdfTest.protectPdf(flow, flow.maker, "a.pdf", SimplePdf.make("a"));
        OpenProtectedPdfTest.storeRefreshToken(flow, file);
        // Reaching the reader shows a session exists before logout, so the empty cache afterwards
        // comes from the logout.
        ViewerFlow.await(OpenProtectedPdfTest.open(file), PdfReaderFragment.class);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.logout);
        ViewerFlow.runUntil(() -> SessionCache.getInstance().getFileNames().isEmpty());
        ViewerFlow.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.logout_done), ShadowToast.getTextOfLatestToast());
        assertNull(AuthManager.getInstance().getTokenFor(flow.server.getServerId()));
    }
}
