/*
 * setSource must succeed before any other call, or copyField throws. Every read method opens the
 * file again and scans it from the start for its marker with a KMP search. The calls are therefore
 * independent and can come in any order, each costing one pass over the file. findSignature reads
 * section 0 into memory and decodes it; the other methods stream the field text straight to the
 * caller's stream without decoding.
 */
package app.files;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import app.format.HeaderSignature;
import fragment.HeaderField;
import fragment.ReadableSource;
import storage.FileAccess;
import storage.FileFactory;

/**
 * Reads the hidden fields of an HTML-wrapped protected file (see HiddenFieldBuilder): each field
 * value stands between two copies of its marker, and the write methods copy one value's text to
 * a stream. Section 0 (marker sec_fs_data_0_num) holds the Base64 of the 4096-byte header block
 * (signature, info block, encrypted header); sections 1..n hold the Base64 of the protected file.
 */
public class FileMetaExporter {

    /**
     * Path checked to exist by setSource; null until then.
     */
    private String source;

    /** Marker of content section n (0 is the header block). */
    static String sectionMarker(int n) {
        // The section number sits between a fixed prefix and suffix taken from HeaderField.
        return HeaderField.DATA_START_PREFIX.getValue() + n + HeaderField.DATA_START_SUFFIX.getValue();
    }

    public void setSource(String path) throws IOException {
        // Existence is checked only here; copyField opens the file again on every call.
        if (path == null || !FileFactory.fileAt(path).exists()) {
            throw new FileNotFoundException(path);
        }
        source = path;
    }

    /** Copies section n; false when the file has no section n. */
    public boolean writeSection(OutputStream out, int n) throws Exception {
        return copyField(sectionMarker(n), out);
    }

    public void writeHeader(OutputStream out) throws Exception {
        // Unlike the field writers, a missing header is an error, not a false return.
        if (!copyField(sectionMarker(0), out)) {
            throw new IOException("No header section in " + source);
        }
    }

    public void writeVersion(OutputStream out) throws Exception {
        // The result is ignored, so a missing version field writes nothing and does not fail.
        copyField(HeaderField.VERSION.getValue(), out);
    }

    public void writeBackendVersion(OutputStream out) throws Exception {
        copyField(HeaderField.BACKEND_VERSION.getValue(), out);
    }

    public void writeFileOrgName(OutputStream out) throws Exception {
        copyField(HeaderField.FILE_ORG_NAME.getValue(), out);
    }

    public void writeFileSize(OutputStream out) throws Exception {
        copyField(HeaderField.FILE_SIZE.getValue(), out);
    }

    public void writeIrmAware(OutputStream out) throws Exception {
        copyField(HeaderField.IRM_AWARE.getValue(), out);
    }

    /** True when the header section starts with the protected-file signature. */
    public boolean findSignature() throws Exception {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        if (!copyField(sectionMarker(0), header)) {
            return false;
        }
        // Flag 0 is Base64.DEFAULT.
        byte[] block = Base64.decode(header.toByteArray(), 0);
        // A block shorter than the signature is rejected before copyOf, which would pad it with
        // zeros.
        return block.length >= HeaderSignature.signature.length
                && Arrays.equals(Arrays.copyOf(block, HeaderSignature.signature.length), HeaderSignature.signature);
    }

    /**
     * Writes the text between the first two copies of the marker to out; false when the marker
     * is missing or not closed.
     */
    private boolean copyField(String marker, OutputStream out) throws IOException {
        if (source == null) {
            throw new FileNotFoundException("No source set");
        }
        // Markers are matched as ASCII bytes against the raw file.
        byte[] key = marker.getBytes("US-ASCII");
        int[] fail = failureTable(key);
        ReadableSource file = FileAccess.openSource(FileFactory.fileAt(source));
        try {
            InputStream in = new BufferedInputStream(file.openStream(), 65536);
            // The first readPast skips to just past the opening marker without writing; the second
            // writes everything up to the closing marker. If the closing marker never comes, bytes
            // already written to out stay there and false is returned.
            return readPast(in, key, fail, null) && readPast(in, key, fail, out);
        } finally {
            file.close();
        }
    }

    /**
     * Reads up to and including the next key (KMP search), writing the bytes before it to out
     * when out is given. False when the stream ends first.
     */
    private static boolean readPast(InputStream in, byte[] key, int[] fail, OutputStream out) throws IOException {
        int matched = 0;
        int b;
        while ((b = in.read()) != -1) {
            // On a mismatch the search falls back to the longest prefix still matched, and the
            // bytes that drop out of the partial match are written as field text. With key "aab"
            // and input "aaab", the third 'a' falls back from 2 to 1 and writes one "a". Then "ab"
            // completes the key, so out receives "a".
            while (matched > 0 && key[matched] != (byte) b) {
                int next = fail[matched - 1];
                if (out != null) {
                    out.write(key, 0, matched - next);
                }
                matched = next;
            }
            if (key[matched] == (byte) b) {
                matched++;
                if (matched == key.length) {
                    return true;
                }
            } else if (out != null) {
                // A byte that starts no match is field text.
                out.write(b);
            }
        }
        // A partial match pending at the end of the stream is not written.
        return false;
    }

    /** fail[i] = length of the longest proper prefix of key[0..i] that is also its suffix. */
    private static int[] failureTable(byte[] key) {
        int[] fail = new int[key.length];
        int k = 0;
        for (int i = 1; i < key.length; i++) {
            // Key "aab" gives [0, 1, 0]: "aa" has the prefix-suffix "a", and "aab" has none.
            while (k > 0 && key[i] != key[k]) {
                k = fail[k - 1];
            }
            if (key[i] == key[k]) {
                k++;
            }
            fail[i] = k;
        }
        return fail;
    }
}
