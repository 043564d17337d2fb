/*
 * Wraps a protected PDF in HTML with the ViewerFlow maker and opens the wrapper through
 * OpenItemActivity. The first test reads the wrapper's hidden fields with SecureFileCodec, writes
 * the inner file so storeRefreshToken can sign in, then opens the wrapper and waits for the
 * reader. The opened item must point into the unwrapped cache, while the recent list keeps the
 * wrapper's own path. The second test reads names from LocalFileItem constructors without opening
 * anything.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.obdetor.filesecure.ui.activity.OpenItemActivity;
import com.obdetor.filesecure.ui.fragment.PdfReaderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.filemodel.FileItem;
import app.filemodel.HiddenFieldBuilder;
import app.filemodel.LocalFileItem;
import app.files.SecureFileCodec;
import stubserver.SimplePdf;

/** An HTML-wrapped protected PDF is unwrapped into the cache and opens as its inner document; the recent list gives it back as LocalFileItem. */
@RunWith(RobolectricTestRunner.class)
public class HtmlWrappedTest {

    private final ViewerFlow flow;

    public HtmlWrappedTest() throws Exception {
        flow = new ViewerFlow();
    }

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void wrappedPdfOpensInReaderAndReturnsAsLocalFileItem() throws Exception {
        byte[] inner = flow.maker.protect(SimplePdf.make("Wrapped report"), "report.pdf", false);
        File html = new File(flow.dir, "report.pdf.html");
        Files.write(html.toPath(), flow.maker.wrapHtml(inner, "report.pdf").getBytes(StandardCharsets.UTF_8));
        // the wrapper's hidden fields: the original name and the backward version
        SecureFileCodec codec = new SecureFileCodec();
        codec.setSource(html.getPath());
        HiddenFieldBuilder fields = new HiddenFieldBuilder();
        assertEquals("report.pdf", codec.getMetadataString(fields));
        assertEquals("1", fields.getBackwardVersion());

        File pdf = new File(flow.dir, "report.pdf");
        // The inner bytes are also written as report.pdf because storeRefreshToken opens a file
        // directly; the token it stores then serves the wrapper's open.
        Files.write(pdf.toPath(), inner);
        OpenProtectedPdfTest.storeRefreshToken(flow, pdf);
        // Drops the refusal dialog left by the sign-in, so later lookups see only this open.
        ShadowDialog.reset();
        OpenItemActivity activity = ViewerFlow.open(Uri.fromFile(html), "text/html");
        ViewerFlow.await(activity, PdfReaderFragment.class);
        assertEquals("report.pdf", ViewerFlow.title(activity));
        String unwrapped = ((FileItem) activity.getItem()).getFilePath();
        // The activity's item is the unwrapped copy under AppCache/UnWrapped, not the HTML file it
        // was given.
        assertTrue(unwrapped, unwrapped.contains("/AppCache/UnWrapped/"));

        FileItem recent = ViewerFlow.recentDocuments().get(0);
        assertTrue(recent instanceof LocalFileItem);
        // History keeps the wrapper: a LocalFileItem whose path is the HTML file.
        assertEquals(html.getPath(), recent.getPath());
    }

    /** A new item names its document before its protection check; a name without a dot is kept whole. */
    @Test
    public void newItemAnswersBeforeItsCheck() throws Exception {
        File html = new File(flow.dir, "plan.docx.html");
        Files.write(html.toPath(), flow.maker.wrapHtml(flow.maker.protect(new byte[64], "plan.docx", false), "plan.docx").getBytes(StandardCharsets.UTF_8));
        // The name comes from the wrapper's header, so it reads plan.docx although the file on
        // disk is plan.docx.html.
        assertEquals("plan.docx", new LocalFileItem(Uri.fromFile(html), "text/html").getName());
        // A display name with no dot, "notes", comes back whole from getFileName.
        assertEquals("notes", new LocalFileItem(0, app.filemodel.UriSchemeType.CONTENT, "content://mail/1", null, "notes", null).getFileName());
    }
}
