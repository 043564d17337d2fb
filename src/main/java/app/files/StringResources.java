/*
 * Gathers stateless static text helpers: resource lookup through the application context, UTF-8
 * conversion, Base64 by delegation to Base64Codec, lower-case hex, and file-name cleaning.
 * normalize, fromBytes and toFileName only forward to toBytes, toHex and sanitize, so changing one
 * of those also changes the name that forwards to it.
 */
package app.files;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.nio.charset.Charset;

/**
 * Text helpers: the app's string resources, text to bytes (UTF-8), Base64, hex (also of the app's
 * ids, fromBytes), and safe file names.
 */
public class StringResources {

    /**
     * Looked up once by name; UTF-8 is a charset every Java platform must have, so the lookup does
     * not fail.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** A string resource of the app, read through the application context. */
    public static String getString(int resId) {
        return FileSecureApplication.getAppContext().getString(resId);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(UTF8);
    }

    /** Same as toBytes. */
    public static byte[] normalize(String text) {
        return toBytes(text);
    }

    public static String encode(byte[] data) {
        return Base64Codec.encode(data);
    }

    public static String encode(byte[] data, boolean noWrap) {
        return Base64Codec.encode(data, noWrap);
    }

    public static byte[] decode(String text) {
        return Base64Codec.decode(text);
    }

    /** Lower-case hex digits, two per byte. */
    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Right shift sign-extends, so the mask keeps only the high nibble: byte 0xAB (-85)
            // gives -6 & 0x0f = 10, 'a', then 0x0b gives 'b', so "ab".
            out[2 * i] = HEX[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }

    /** One of the app's ids (AppVersion.clidBytes, AppIdentity.appIdBytes) as it is sent: hex of its bytes. */
    public static String fromBytes(byte[] id) {
        return toHex(id);
    }

    /** The name with characters a file name cannot hold (path separators, \:*?"<>|, controls) as '_'. */
    public static String sanitize(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Each char is checked on its own and replaced one for one, so the length never
            // changes: "a/b:c?.txt" becomes "a_b_c_.txt".
            builder.append(c < 0x20 || "/\\:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
        }
        return builder.toString();
    }

    /** Same as sanitize: a name that can stand as a file name. */
    public static String toFileName(String name) {
        return sanitize(name);
    }
}
