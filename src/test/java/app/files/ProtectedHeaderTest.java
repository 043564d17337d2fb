/*
 * Builds byte arrays by hand, writes them to temporary files and checks how FileItem and
 * FileSecureHelper classify them. The three cases are zero-filled, signed but too short, and
 * signed with an info block whose header cannot be read. The signature bytes and candidate offsets
 * come from HeaderSignature and HeaderOffsets.
 */
package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.filemodel.FileItem;
import app.format.HeaderOffsets;
import app.format.HeaderSignature;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which files count as protected: no signature, a file too short for one, or a header that does not decrypt. */
@RunWith(RobolectricTestRunner.class)
public class ProtectedHeaderTest {

    /**
     * JUnit deletes the folder and everything in it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private FileItem itemOf(byte[] bytes) throws Exception {
        return new FileItem(Uri.fromFile(new File(write("doc.pdf", bytes))), "application/pdf");
    }

    @Test
    public void unprotectedShortOrCorruptFiles() throws Exception {
        // no signature anywhere: not protected
        assertFalse(itemOf(new byte[70000]).isAvailable());
        // signature present but the file is not longer than 61440 bytes: not protected either
        byte[] small = new byte[61440];
        // The 64-byte signature is copied to the first candidate offset.
        System.arraycopy(HeaderSignature.signature, 0, small, HeaderOffsets.offsets[0], 64);
        assertEquals(-1, FileSecureHelper.findSignatureOffset(write("small.bin", small)));
        // signature and info block but a header that does not decrypt to XML: protected, no header (corrupt file)
        byte[] corrupt = new byte[70000];
        int at = HeaderOffsets.offsets[0];
        System.arraycopy(HeaderSignature.signature, 0, corrupt, at, 64);
        // Three little-endian ints, 12 bytes in all, are written directly after the signature.
        ByteBuffer.wrap(corrupt, at + 64, 12).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(4096).putInt(64);
        FileItem item = itemOf(corrupt);
        assertTrue(item.isAvailable());
        // getMode reports the offset where the signature was found, even though the header did not
        // decode.
        assertEquals(at, item.getMode());
        assertNull(item.getHeader());
    }

    private String write(String name, byte[] bytes) throws Exception {
        // A new folder per call keeps same-named files from overwriting each other.
        File f = new File(tmp.newFolder(), name);
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }
}
