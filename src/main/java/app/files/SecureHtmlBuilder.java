/*
 * generateHtml reads the source file three times: once for its SHA-1, once for the 4096-byte block
 * at the signature offset, and once to stream the whole file into content sections. The output is
 * written as UTF-8 text to a new file named by FileUtils.createWrappedFile. Section 0 uses the
 * marker FileMetaExporter.sectionMarker gives, so FileMetaExporter can read it back. Any failure
 * after the target is named returns "" rather than throwing.
 */
package app.files;

import android.util.Base64;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import app.filemodel.FileItem;
import app.filemodel.HiddenFieldBuilder;
import fragment.ReadableSource;
import fragment.SeekableStream;
import fragment.WritableSink;
import storage.AppInitializer;
import storage.FileAccess;
import storage.FileFactory;

/**
 * Writes the HTML-wrapped form of a binary protected file (the form FileMetaExporter reads):
 * hidden fields for version, name, size and digest, section 0 with the 4096-byte header block
 * at the signature, and sections 1..n with the whole file, each Base64.
 */
public class SecureHtmlBuilder {

    /** Bytes per content section (a multiple of 3, so each section's Base64 has no padding). */
    private static final int SECTION_SIZE = 3 * 65536;

    /**
     * Supplies the source path and the display name.
     */
    private final FileItem item;

    public SecureHtmlBuilder(FileItem item) {
        this.item = item;
    }

    /**
     * @return the path of the written file (AppCache/Wrapped/uuid.html), or "" when the item is
     * not a protected file or it cannot be written
     */
    public String generateHtml() {
        String path = item.getPath();
        if (path == null) {
            return "";
        }
        int offset = FileSecureHelper.findSignatureOffset(path);
        // A non-positive offset, including a signature at the very start, returns before
        // createWrappedFile runs.
        if (offset <= 0) {
            return "";
        }
        String target = FileUtils.createWrappedFile(FileSecureApplication.getAppContext());
        WritableSink sink = null;
        try {
            // The header is read before the sink opens, so a read failure there leaves nothing
            // open for writing.
            byte[] header = readBlock(path, offset);
            sink = AppInitializer.openSink(FileFactory.fileAt(target));
            OutputStream out = sink.openStream();
            write(out, "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>protected document</title></head>\n<body><form>\n");
            write(out, HiddenFieldBuilder.versionInput("1"));
            write(out, HiddenFieldBuilder.backwardVersionInput("1"));
            write(out, HiddenFieldBuilder.fileNameInput(item.getDisplayName()));
            // The size written is the whole file's length from offset 0, not from the signature.
            write(out, HiddenFieldBuilder.fileSizeInput(String.valueOf(FileFactory.fileAt(path).length())));
            write(out, HiddenFieldBuilder.irmAwareInput("1"));
            write(out, HiddenFieldBuilder.storageIdInput(""));
            write(out, HiddenFieldBuilder.digestInput(sha1Hex(path)));
            // Section 0 is written through buildHiddenInput with an explicit marker; later
            // sections go through fileContentInput.
            write(out, HiddenFieldBuilder.buildHiddenInput("fileContent(0)", FileMetaExporter.sectionMarker(0),
                    Base64.encodeToString(header, Base64.NO_WRAP)).toString());
            write(out, "\n");
            ReadableSource source = FileAccess.openSource(FileFactory.fileAt(path));
            try {
                InputStream in = source.openStream();
                // 196,608 bytes per section, whose Base64 is exactly 262,144 characters. A
                // 400,000-byte file gives sections of 196,608, 196,608 and 6,784 bytes; only the
                // last can be short and carry padding.
                byte[] buffer = new byte[SECTION_SIZE];
                int section = 1;
                int n;
                // readFully returns 0 only at end of stream, which ends the loop, so an empty file
                // gives no content sections.
                while ((n = readFully(in, buffer)) > 0) {
                    write(out, HiddenFieldBuilder.fileContentInput(section++,
                            Base64.encodeToString(buffer, 0, n, Base64.NO_WRAP)));
                    write(out, "\n");
                }
            } finally {
                source.close();
            }
            write(out, "</form></body></html>\n");
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The sink is closed on success and failure alike; a close failure is logged and does
            // not change the returned path.
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Every text part is UTF-8, including the display name inside its hidden field.
        out.write(text.getBytes("UTF-8"));
    }

    /** The 4096 bytes at the signature offset (zeros past the end of the file). */
    private static byte[] readBlock(String path, int offset) throws IOException {
        // A new array is all zeros, so bytes past the end of the file stay zero.
        byte[] block = new byte[4096];
        SeekableStream stream = FileAccess.openSeekable(FileFactory.fileAt(path), "r");
        try {
            stream.seek(offset);
            int total = 0;
            int n;
            // Loops because one read may return fewer bytes than asked.
            while (total < block.length && (n = stream.read(block, total, block.length - total)) != -1) {
                total += n;
            }
        } finally {
            stream.close();
        }
        return block;
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int n;
        while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) != -1) {
            total += n;
        }
        return total;
    }

    private static String sha1Hex(String path) throws Exception {
        // The digest covers the whole file from byte 0, not only the part after the signature.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        ReadableSource source = FileAccess.openSource(FileFactory.fileAt(path));
        try {
            InputStream in = source.openStream();
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            source.close();
        }
        return StringResources.toHex(digest.digest());
    }
}
