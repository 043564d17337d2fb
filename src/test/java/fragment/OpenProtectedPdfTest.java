/*
 * Opens protected PDFs made by ViewerFlow's maker against flow.server and checks where each open
 * ends. storeRefreshToken is the shared sign-in sequence, also used by the other test classes. A
 * first open fails for lack of a token; the test signs the cached session in on the server and
 * reloads the document until a token is stored; it then drops the session so the next open must
 * use that token. Tests then open again and wait for the reader or for an error dialog whose
 * message ends in a code in parentheses.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.obdetor.filesecure.ui.activity.OpenItemActivity;
import com.obdetor.filesecure.ui.fragment.PdfReaderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.chooser.WatermarkView;
import app.filemodel.FileError;
import app.filemodel.ProtectedDocument;
import auth.AuthManager;
import stubserver.DocumentStore;
import stubserver.PolicyServer;
import stubserver.ProtectedFileMaker;
import stubserver.SimplePdf;

/** A protected PDF opened from another app, against the policy-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpenProtectedPdfTest {

    private final ViewerFlow flow;

    public OpenProtectedPdfTest() throws Exception {
        flow = new ViewerFlow();
    }

    @After
    public void stop() {
        flow.stop();
    }

    static File protectPdf(ViewerFlow flow, ProtectedFileMaker maker, String name, byte[] pdf) throws Exception {
        File file = new File(flow.dir, name);
        // The file name is also passed to the maker as the protected document's name.
        Files.write(file.toPath(), maker.protect(pdf, name, false));
        return file;
    }

    static OpenItemActivity open(File file) {
        return ViewerFlow.open(Uri.fromFile(file), "application/pdf");
    }

    /** Waits for the app's error dialog and returns its message. */
    private static String awaitErrorDialog() throws InterruptedException {
        // Waits for an AlertDialog that is showing, because another kind of dialog, or one already
        // dismissed, may be the latest.
        ViewerFlow.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Signs in as a user would once: the first open ends on "sign in", the host signs the app's server session in on
     * the login page, the app fetches a refresh token (GET_RT) and stores it; the server session is then forgotten,
     * so the next open must sign in with the stored token.
     */
    static String storeRefreshToken(ViewerFlow flow, File file) throws Exception {
        open(file);
        // With no token yet, the first open ends in the refusal dialog; its message is returned so
        // callers can check the code.
        String refusal = awaitErrorDialog();
        // The cache is keyed by server id, so this finds the document whose open was just refused.
        ProtectedDocument doc = SessionCache.getInstance().getFileByName(flow.server.getServerId());
        // Posts a login with request type 2 on the document's session id, which signs that server
        // session in.
        ViewerFlow.fetch(doc.getServerUrl() + "/PSMobileWebRequestHandler.do;jsessionid=" + doc.getSessionId(),
                "psp_request_type=2&username=alice&password=password", null);
        boolean[] done = new boolean[1];
        // The document is marked busy, given a listener and reloaded. onCancel is taken as the end
        // of the reload, and a policy failure fails the test at once with its description.
        doc.setBusy(true);
        doc.setState(new ProtectedDocument.StateListener() {
            @Override public void onCancel() { done[0] = true; }
            @Override public void onComplete() { }
            @Override public void onPolicyFailure(FileError error) { throw new AssertionError(error.getDescription()); }
            @Override public void onOpen(ProtectedDocument file) { }
            @Override public void onError(FileError error) { }
        });
        doc.reload();
        ViewerFlow.runUntil(() -> done[0]);
        // A token stored for the server id shows the reload fetched and kept a refresh token.
        assertNotNull(AuthManager.getInstance().getTokenFor(flow.server.getServerId()));
        forgetServerSession(flow);
        return refusal;
    }

    /** Drops the app's cached server session (as a new start of the app would), so the next open pings anew. */
    static void forgetServerSession(ViewerFlow flow) {
        // normalizeKey gives the key the cache stores the server id under, so removal hits the
        // entry getFileByName found.
        SessionCache.getInstance().removeFile(SessionCache.getInstance().normalizeKey(flow.server.getServerId()));
    }

    @Test
    public void viewIntentEndsOnReaderWithWatermarkAndJoinsRecentList() throws Exception {
        File file = protectPdf(flow, flow.maker, "report.pdf", SimplePdf.make("Quarterly report"));
        storeRefreshToken(flow, file);
        ShadowDialog.reset();
        OpenItemActivity activity = open(file);
        PdfReaderFragment reader = ViewerFlow.await(activity, PdfReaderFragment.class);
        // The reader's view tree must contain a WatermarkView somewhere.
        assertNotNull(find(reader.getView(), WatermarkView.class));
        assertEquals("report.pdf", ((android.widget.TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(com.obdetor.filesecure.android.lite.R.id.actionbar_textview)).getText().toString());
        // The history's newest entry is the file just opened.
        assertEquals("report.pdf", ViewerFlow.recentDocuments().get(0).getFileName());
    }

    @Test
    public void passwordProtectedPdfAllowsThreeTriesThenCloses() throws Exception {
        // The PDF inside the protection is itself password-locked, so the reader asks for a
        // password after opening.
        File file = protectPdf(flow, flow.maker, "locked.pdf", encrypt(SimplePdf.make("secret"), "open-sesame"));
        storeRefreshToken(flow, file);
        ShadowDialog.reset();
        OpenItemActivity activity = open(file);
        ViewerFlow.await(activity, PdfReaderFragment.class);
        // Three wrong answers. The looper is idled after each, so the next prompt is the latest
        // dialog; after the third the screen must be finishing.
        for (int i = 0; i < 3; i++) {
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            ((android.widget.EditText) shadowOf(prompt).getView()).setText("wrong");
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    /** The PDF with a standard security handler (revision 5) whose user password is the one given. */
    private static byte[] encrypt(byte[] pdf, String password) throws Exception {
        byte[] salt = new byte[8];
        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
        sha.update(password.getBytes("UTF-8"));
        // /U is the hex of a SHA-256 over the password bytes followed by the 8 salt bytes, plus 16
        // more bytes: 48 bytes, or 96 hex digits in all.
        String u = hex(sha.digest(salt)) + hex(new byte[16]);
        // ISO-8859-1 maps each byte to one char and back, so the rest of the PDF keeps its bytes.
        // The dictionary is added as object 6 and named in the trailer wherever "trailer\n<<"
        // occurs; without that text nothing changes.
        String text = new String(pdf, "ISO-8859-1").replace("trailer\n<<", "6 0 obj\n<< /Filter /Standard /V 5 /R 5 /O <"
                + hex(new byte[48]) + "> /U <" + u + "> /P -4 >>\nendobj\ntrailer\n<< /Encrypt 6 0 R");
        return text.getBytes("ISO-8859-1");
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lower-case hex digits per byte; a negative byte is formatted as unsigned, so -1
            // gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void refusalsEndInErrorDialogWithCode() throws Exception {
        // no stored token where the server needs a sign-in
        File file = protectPdf(flow, flow.maker, "a.pdf", SimplePdf.make("a"));
        // The token-less first open ends with the SAUTH_ERR_NO_TOKEN code in parentheses.
        assertTrue(storeRefreshToken(flow, file).endsWith(code(new FileError(FileError.ErrorCode.SAUTH_ERR_NO_TOKEN).getCode())));
        // a document the server does not know
        ProtectedFileMaker unknown = new ProtectedFileMaker(flow.server.getUrl(), flow.server.getServerId(),
                new DocumentStore(new File(flow.dir, "other")));
        // A maker with its own DocumentStore writes a document the server has no record of.
        File other = protectPdf(flow, unknown, "b.pdf", SimplePdf.make("b"));
        assertTrue(awaitErrorDialogFor(other).endsWith(code(PolicyServer.ERR_UNKNOWN_DOCUMENT)));
        // a revoked refresh token is dropped, and the open then needs a sign-in again
        flow.server.expireRefreshToken(AuthManager.getInstance().getTokenFor(flow.server.getServerId()).getToken());
        forgetServerSession(flow);
        assertTrue(awaitErrorDialogFor(file).endsWith(code(new FileError(FileError.ErrorCode.SAUTH_ERR_NO_TOKEN).getCode())));
        assertNull(AuthManager.getInstance().getTokenFor(flow.server.getServerId()));
    }

    /**
     * For example, 7 gives "(7)", the form the error messages end with.
     */
    private static String code(int code) {
        return "(" + code + ")";
    }

    private static String awaitErrorDialogFor(File file) throws InterruptedException {
        // Resets recorded dialogs first, so awaitErrorDialog cannot return an earlier open's
        // dialog.
        ShadowDialog.reset();
        open(file);
        return awaitErrorDialog();
    }

    @Test
    public void unreachableServerGivesUnreachableError() throws Exception {
        // a host name that resolves nowhere (.invalid): the ping fails over through the header's URLs
        ProtectedFileMaker offline = new ProtectedFileMaker("https://policy-server.invalid", flow.server.getServerId(),
                new DocumentStore(new File(flow.dir, "offline")));
        File file = protectPdf(flow, offline, "b.pdf", SimplePdf.make("b"));
        String m = awaitErrorDialogFor(file);
        // The message is passed as the assertion text, so a failure shows which error came
        // instead.
        assertTrue(m, m.endsWith("(" + new FileError(FileError.ErrorCode.SERVER_UNREACHABLE).getCode() + ")"));
    }

    /**
     * Depth-first: returns the view itself when it matches, otherwise the first match among its
     * children in index order, and null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
