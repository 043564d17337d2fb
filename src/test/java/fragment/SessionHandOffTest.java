/*
 * Writes a protected file under the server id "PS HandOff" and caches a ProtectedDocument under
 * that same id, with a session id and server URL. It then sends a web-connect session to
 * FileOpenFragment.onNextSession through a view that only records the error it is given and any
 * fragment it is asked to show. The permissions are set last, just before the call. The test
 * passes when the error code is the one for a viewer that is not enabled and no fragment was
 * shown.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ProtectedDocument;

import com.obdetor.filesecure.ui.fragment.BaseFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.DocumentStore;
import stubserver.ProtectedFileMaker;
import stubserver.SimplePdf;

/** FileOpenFragment.onNextSession's rule the flows do not reach: a server that allows forward but not save refuses the web-connect open. */
@RunWith(RobolectricTestRunner.class)
public class SessionHandOffTest {

    /**
     * Set by showDialog or showError, whichever the presenter calls; the assertion compares only
     * its code.
     */
    private FileError error;
    /**
     * Stays null unless showFragment is called, so the final assertNull means the presenter
     * refused before handing over any viewer.
     */
    private BaseFragment shown;

    @Test
    public void forwardWithoutSaveIsRefused() throws Exception {
        File dir = Files.createTempDirectory("handoff").toFile();
        File file = new File(dir, "report.docx");
        // The content is PDF bytes under a .docx name, with no rights request; the cache key below
        // repeats the id given here so the two match.
        Files.write(file.toPath(), new ProtectedFileMaker("https://localhost:1", "PS HandOff", new DocumentStore(dir))
                .protect(SimplePdf.make("x"), "report.docx", false));
        FileItem item = new FileItem(Uri.fromFile(file), null);
        ProtectedDocument permissions = new ProtectedDocument();
        permissions.setSessionId("SESSION");
        permissions.setServerUrl("https://localhost:1");
        // Keyed by the same id string that ProtectedFileMaker wrote into the file.
        SessionCache.getInstance().putFile("PS HandOff", permissions);
        FileOpenFragment presenter = new FileOpenFragment();
        presenter.setDocument(() -> item);
        presenter.setView(new BasePresenter.DocumentView() {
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
        // A fresh FileError built from the expected code is used only to read that code back; the
        // dialog title and dismiss flag are not checked.
        assertEquals(new FileError(FileError.ErrorCode.NEW_SO_NOT_ENABLED_ERROR).getCode(), error.getCode());
        assertNull(shown);
    }
}
