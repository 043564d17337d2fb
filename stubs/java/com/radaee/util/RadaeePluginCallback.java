/*
 * Stand-in, not library code: the few members of the com.radaee PDF SDK (a native PDF renderer that
 * cannot be had here) that PdfReaderFragment calls. It renders nothing; it checks that the bytes are a
 * PDF, counts its pages and checks the user password of an encrypted PDF. No licence key is made or
 * checked: the licence fields of Global are only stored.
 */
package com.radaee.util;

/** Hook the reader reports double taps to; nothing listens in the stand-in. */
public class RadaeePluginCallback {

    private static final RadaeePluginCallback INSTANCE = new RadaeePluginCallback();

    public static RadaeePluginCallback getInstance() {
        return INSTANCE;
    }

    public void onDoubleTapped(int pageno, float x, float y) {
    }
}
