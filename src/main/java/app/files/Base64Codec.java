/*
 * Thin static wrappers that fix the android.util.Base64 flags for the app.
 */
package app.files;

import android.util.Base64;

/**
 * Base64 text of bytes and back (android.util.Base64).
 */
public class Base64Codec {

    /** One line, no line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** noWrap false breaks the text into lines of 76 characters. */
    public static String encode(byte[] data, boolean noWrap) {
        return Base64.encodeToString(data, noWrap ? Base64.NO_WRAP : Base64.DEFAULT);
    }

    /**
     * DEFAULT decoding accepts line breaks, so text from either encode form reads back. Malformed
     * text throws IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
