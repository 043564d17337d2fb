package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ProtectedDocument;

import com.obdetor.filesecure.ui.fragment.BaseFragment;
import com.obdetor.filesecure.ui.fragment.HTMLWebViewFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.DocumentStore;
import stubserver.ProtectedFileMaker;
import stubserver.SimplePdf;

/** Which session follows which: SessionFactory and FileOpenFragment.onNextSession's rules on the server's permissions. */
@RunWith(RobolectricTestRunner.class)
public class SessionHandOffTest {

    private FileError error;
    private BaseFragment shown;

    @Test
    public void factoryMakesTheSessionOfEachType() {
        int made = 0;
        for (SessionType type : SessionType.values()) {
            BaseSession session = SessionFactory.create(type);
            if (session != null) {
                assertEquals(type, session.getApiType());
                made++;
            }
        }
        assertEquals(10, made);
        assertNull(SessionFactory.create(SessionType.EXPIRE_RT));
    }

    @Test
    public void webConnectAndSmailHandOffsFollowThePermissions() throws Exception {
        File dir = Files.createTempDirectory("handoff").toFile();
        File file = new File(dir, "report.docx");
        Files.write(file.toPath(), new ProtectedFileMaker("https://localhost:1", "PS HandOff", new DocumentStore(dir))
                .protect(SimplePdf.make("x"), "report.docx", false));
        FileItem item = new FileItem(Uri.fromFile(file), null);
        ProtectedDocument permissions = new ProtectedDocument();
        permissions.setMimeType("SESSION");
        permissions.setFileName("https://localhost:1");
        SessionCache.getInstance().putFile("PS HandOff", permissions);
        FileOpenFragment presenter = new FileOpenFragment();
        presenter.setDocument(() -> item);
        presenter.setView(new BasePresenter.View2() {
            public void showDialog(String title, FileError e, boolean dismiss) { error = e; }
            public void showError(FileError e) { error = e; }
            public void showResult(SecureFile secureFile) { }
            public void reset() { }
            public void setTitle(String string) { }
            public void showFragment(BaseFragment fragment) { shown = fragment; }
        });
        // forward allowed, save not: the online viewer is not enabled
        permissions.setWatermarked(true);
        permissions.setSharable(false);
        presenter.onNextSession(SessionFactory.create(SessionType.WEBCONNECT_API));
        assertEquals(new FileError(FileError.ErrorCode.NEW_SO_NOT_ENABLED_ERROR).getCode(), error.getCode());
        // forward and save allowed: the server-rendered HTML viewer
        permissions.setSharable(true);
        presenter.onNextSession(SessionFactory.create(SessionType.WEBCONNECT_API));
        assertTrue(shown instanceof HTMLWebViewFragment);
        // a secure mail always goes to the HTML viewer
        shown = null;
        presenter.onNextSession(SessionFactory.create(SessionType.SMAIL_API));
        assertTrue(shown instanceof HTMLWebViewFragment);
    }
}
