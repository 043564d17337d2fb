/*
 * Stand-in, not library code: the few members of the com.radaee PDF SDK (a native PDF renderer that
 * cannot be had here) that PdfReaderFragment calls. It renders nothing; it checks that the bytes are a
 * PDF, counts its pages and checks the user password of an encrypted PDF. No licence key is made or
 * checked: the licence fields of Global are only stored.
 */
package com.radaee.pdf;

/** A page of a Document; only its annotation type is used. */
public class Page {

    /** An annotation the reader was tapped on (2 link, 1 and 9 notes with popup text); the stand-in view reports no taps, so none is made. */
    public abstract static class Annotation {

        public abstract int GetType();

        /** Target page of a link, -1 when it has none. */
        public abstract int GetDest();

        public abstract String GetURI();

        public abstract String GetPopupText();
    }
}
