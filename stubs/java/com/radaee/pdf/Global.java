/*
 * Stand-in, not library code: the few members of the com.radaee PDF SDK (a native PDF renderer that
 * cannot be had here) that PdfReaderFragment calls. It renders nothing; it checks that the bytes are a
 * PDF, counts its pages and checks the user password of an encrypted PDF. No licence key is made:
 * Init refuses every licence (answers false), and the licence fields are only stored.
 */
package com.radaee.pdf;

import android.content.Context;

/** SDK-wide settings. */
public class Global {

    public static String mCompany;
    public static String mEmail;
    public static String mKey;
    public static int mLicenseType;
    public static boolean debug_mode;
    /** Zoom change per double tap, and the zoom past which double taps zoom out again. */
    public static float zoomStep = 1;
    public static float zoomLevel = 3;

    /** Refuses: no licence is ever granted here. */
    public static boolean Init(Context context) {
        return false;
    }
}
