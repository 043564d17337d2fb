/*
 * Registers MailProvider under the authority mail.test and opens its content URI as a mail app
 * would hand it over. attach sets the provider's static file and name and must run before each
 * open. A test then either overwrites that file with protected or wrapped bytes from a ViewerFlow
 * maker, or keeps the plain bytes so the app offers the chooser. Tests that need a server make
 * their own ViewerFlow and stop it in finally, since the class keeps no shared flow.
 */
package fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.ui.activity.OpenItemActivity;
import com.obdetor.filesecure.ui.fragment.PdfReaderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import app.chooser.ApplicationChooserDialog;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.files.FileUtils;
import app.files.OpenInCacheManager;
import stubserver.ProtectedFileMaker;
import stubserver.SimplePdf;

/** A mail attachment (content URI with no local copy) is copied into the cache, then opened as a local file. */
@RunWith(RobolectricTestRunner.class)
public class MailAttachmentTest {

    /** A mail app's provider: serves {@link #file}, named {@link #displayName} (no name column when null). */
    public static class MailProvider extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; attach sets both
         * fields before each test, and they keep their values across tests.
         */
        public static File file;
        public static String displayName;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One column only: DISPLAY_NAME when a name is set, otherwise SIZE, so in the null
            // case the app finds no name column at all.
            MatrixCursor cursor = new MatrixCursor(displayName != null
                    ? new String[] {OpenableColumns.DISPLAY_NAME} : new String[] {OpenableColumns.SIZE});
            cursor.addRow(new Object[] {displayName != null ? displayName : file.length()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same file, read-only.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Writes are not supported: insert returns null and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static final Uri ATTACHMENT = Uri.parse("content://mail.test/attachments/17");

    private static byte[] attach(String displayName) throws Exception {
        byte[] bytes = "%PDF-1.4 plain attachment".getBytes();
        // A temp file whose name has nothing in common with the display name, so any name the app
        // shows must come from the cursor.
        MailProvider.file = File.createTempFile("attachment", ".bin");
        Files.write(MailProvider.file.toPath(), bytes);
        MailProvider.displayName = displayName;
        // The authority matches the one in ATTACHMENT, so the resolver routes that URI to this
        // provider.
        Robolectric.setupContentProvider(MailProvider.class, "mail.test");
        return bytes;
    }

    /** The cached copy is offered to a viewer app through AttachmentFileProvider, under the attachment's name. */
    @Test
    public void contentUriIsCopiedAndServedBack() throws Exception {
        byte[] bytes = attach("Invoice.pdf");
        // Registered for the content scheme, because the cached copy is offered back through a
        // content URI.
        ViewerFlow.viewerApp("org.viewer", "content");

        OpenItemActivity activity = ViewerFlow.open(ATTACHMENT, "application/pdf");
        ViewerFlow.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ApplicationChooserDialog);
        ApplicationChooserDialog chooser = (ApplicationChooserDialog) ShadowDialog.getLatestDialog();
        shadowOf((android.widget.ListView) chooser.findViewById(R.id.listViewApplications)).performItemClick(0);
        chooser.findViewById(R.id.buttonJustOnce).performClick();

        Uri served = shadowOf(activity).getNextStartedActivity().getData();
        // The served URI ends with the attachment's display name, and reading it back must give
        // the original bytes unchanged.
        assertEquals("Invoice.pdf", served.getLastPathSegment());
        try (InputStream in = activity.getContentResolver().openInputStream(served)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** A protected PDF attached to a mail opens in the reader under the attachment's name. */
    @Test
    public void protectedAttachmentOpensInReader() throws Exception {
        ViewerFlow flow = new ViewerFlow();
        try {
            attach("report.pdf");
            // Overwritten after attach, so the provider serves the protected bytes under the name
            // report.pdf.
            Files.write(MailProvider.file.toPath(), flow.maker.protect(SimplePdf.make("Attached"), "report.pdf", false));
            // The sign-in opens the provider's file by its path; the token stored there is then
            // used when the content URI is opened.
            OpenProtectedPdfTest.storeRefreshToken(flow, MailProvider.file);
            ShadowDialog.reset();
            OpenItemActivity activity = ViewerFlow.open(ATTACHMENT, "application/pdf");
            ViewerFlow.await(activity, PdfReaderFragment.class);
            assertEquals("report.pdf", ViewerFlow.title(activity));
        } finally {
            flow.stop();
        }
    }

    /** An HTML-wrapped protected PDF attached to a mail is unwrapped from its cached copy and opens in the reader. */
    @Test
    public void htmlWrappedAttachmentOpensInReader() throws Exception {
        ViewerFlow flow = new ViewerFlow();
        try {
            attach("mailed.html");
            byte[] inner = flow.maker.protect(SimplePdf.make("Wrapped"), "report.pdf", false);
            Files.write(MailProvider.file.toPath(), flow.maker.wrapHtml(inner, "report.pdf").getBytes(StandardCharsets.UTF_8));
            File pdf = new File(flow.dir, "report.pdf");
            Files.write(pdf.toPath(), inner);
            OpenProtectedPdfTest.storeRefreshToken(flow, pdf);
            ShadowDialog.reset();
            ViewerFlow.await(ViewerFlow.open(ATTACHMENT, "text/html"), PdfReaderFragment.class);
        } finally {
            flow.stop();
        }
    }

    /** An attachment of a type the app does not know gets the app's refusal. */
    @Test
    public void unknownTypeIsRefused() throws Exception {
        attach("archive.zip");
        ViewerFlow.open(ATTACHMENT, "application/zip");
        assertEquals(new FileError(FileError.ErrorCode.ERROR).getDescription(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A damaged protected attachment is refused; its copy goes with its own folder, while the cache and the rest of it stay. */
    @Test
    public void damagedAttachmentLosesOnlyItsCopy() throws Exception {
        ViewerFlow flow = new ViewerFlow();
        try {
            attach("report.pdf");
            byte[] bytes = flow.maker.protect(SimplePdf.make("Damaged"), "report.pdf", false);
            // Zeroes 64 bytes starting 1024 past the offset signatureOffset reports; for an offset
            // of 200 that is bytes 1224 to 1287. The test expects this to give the corrupt-file
            // error rather than the chooser.
            int header = ProtectedFileMaker.signatureOffset(bytes) + 1024;
            Arrays.fill(bytes, header, header + 64, (byte) 0);
            Files.write(MailProvider.file.toPath(), bytes);
            // A second copy of the damaged bytes written straight into the cache directory; it
            // must survive the cleanup of the failed open.
            File kept = new File(FileUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "kept.pdf");
            Files.write(kept.toPath(), bytes);
            OpenItemActivity activity = ViewerFlow.open(ATTACHMENT, "application/pdf");
            ViewerFlow.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // startsWith, because the message carries more text after the error's description.
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .startsWith(new FileError(FileError.ErrorCode.CORRUPT_FILE_ERROR).getDescription()));
            // The copy's parent folder is gone, so the copy sat in a folder of its own and cleanup
            // removed that folder.
            assertFalse(new File(((FileItem) activity.getItem()).getLocalPath()).getParentFile().exists());
            assertTrue(kept.isFile());
        } finally {
            flow.stop();
        }
    }

    /** With no display name the copy gets a generated name; dismissing the chooser records it in the open-in cache. */
    @Test
    public void noDisplayNameGetsGeneratedNameAndDismissRecordsIt() throws Exception {
        attach(null);
        OpenItemActivity activity = ViewerFlow.open(ATTACHMENT, "application/pdf");
        ViewerFlow.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ApplicationChooserDialog);
        // Backing out of the chooser finishes the screen and records the copy in the open-in
        // cache.
        ShadowDialog.getLatestDialog().onBackPressed();

        assertTrue(activity.isFinishing());
        Map<String, ?> entries = OpenInCacheManager.getAllEntries(activity);
        assertEquals(1, entries.size());
        String path = entries.keySet().iterator().next();
        // A generated name looks like mail_attach_1234.pdf: the prefix, digits, then .pdf.
        assertTrue(path, new File(path).getName().matches("mail_attach_\\d+\\.pdf"));
        assertTrue(new File(path).isFile());
    }
}
