/*
 * Stand-in, not library code: the few members of the com.radaee PDF SDK (a native PDF renderer that
 * cannot be had here) that PdfReaderFragment calls. It renders nothing; it checks that the bytes are a
 * PDF, counts its pages and checks the user password of an encrypted PDF. No licence key is made or
 * checked: the licence fields of Global are only stored.
 */
package com.radaee.util;

/** A PDF held in memory. */
public class PDFMemStream {

    private final byte[] data;

    public PDFMemStream(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
