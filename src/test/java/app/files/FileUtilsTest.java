/*
 * Pins FileUtils' path and MIME helpers with worked inputs, plus ChunkReader's splitting of a
 * buffer into fixed-size chunks.
 */
package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.filemodel.UriSchemeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FileUtils' extension, type and MIME rules, which pick the viewer and the type handed to other apps; ChunkReader's chunks. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void extensionAndTypeRules() {
        // Only the text after the last dot counts, and its case is kept; a name with no dot gives
        // an empty string.
        assertEquals("PDF", FileUtils.getExtension("a.b.PDF"));
        assertEquals("", FileUtils.getExtension("noext"));
        // Type lookup ignores case, and a path with no extension or a null path gives UNKNOWN.
        assertEquals(FileType.PDF, FileUtils.getFileTypeFromPath("/x/Report.PDF"));
        assertEquals(FileType.UNKNOWN, FileUtils.getFileTypeFromPath("/x/noext"));
        assertEquals(FileType.UNKNOWN, FileUtils.getFileTypeFromPath(null));
        // content: items take the type from the display name, not the path
        assertEquals(FileType.SMAIL, FileUtils.getFileTypeFromSource(UriSchemeType.CONTENT, "/attachments/17", "m.smail"));
        // The result keeps only the file name and drops the directory; a name with no extension
        // gets one appended.
        assertEquals("a.pdf", FileUtils.replaceExtension("/x/a.doc", "pdf"));
        assertEquals("plan.pdf", FileUtils.replaceExtension("/x/plan", "pdf"));
        assertEquals("ic_file_protected_pdf", FileUtils.getIconName(FileType.PDF, true));
        // UNKNOWN gets the same icon whether or not the file is protected.
        assertEquals("ic_file_unknown", FileUtils.getIconName(FileType.UNKNOWN, true));
    }

    @Test
    public void lastChunkHoldsWhatIsLeft() {
        ChunkReader chunks = new ChunkReader(new byte[300], 256);
        assertEquals(256, chunks.nextChunk().length);
        // 300 bytes in 256-byte chunks give one full chunk, then the 300 - 256 = 44 bytes left.
        assertEquals(44, chunks.nextChunk().length);
    }

    @Test
    public void mimeRules() {
        assertEquals("application/pdf", FileUtils.getMimeType("/x/a.pdf"));
        assertEquals("application/rtf", FileUtils.mimeTypeFromCategory("rtf"));
        // Category lookup is case-sensitive: lowercase rtf matches, uppercase PDF does not.
        assertNull(FileUtils.mimeTypeFromCategory("PDF"));
        // The reverse lookup maps a MIME type back to an extension, and unknown types give null.
        assertEquals("csv", FileUtils.extensionForMime("text/comma-separated-values"));
        assertNull(FileUtils.extensionForMime("application/x-none"));
        // a listed type with no MIME list (a recent .smail entry being opened) gives no type
        assertNull(FileUtils.getMimeType("/x/mail.smail"));
    }
}
