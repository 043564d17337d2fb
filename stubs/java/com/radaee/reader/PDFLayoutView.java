/*
 * Stand-in, not library code: the few members of the com.radaee PDF SDK (a native PDF renderer that
 * cannot be had here) that PdfReaderFragment calls. It renders nothing; it checks that the bytes are a
 * PDF, counts its pages and checks the user password of an encrypted PDF. No licence key is made or
 * checked: the licence fields of Global are only stored.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.view.ILayoutView;

/**
 * The reader view: a plain text view that shows how many pages the open document has.
 */
public class PDFLayoutView extends TextView {

    /** A point on a page. */
    public static class PDFPos {
    }

    private ILayoutView.PDFLayoutListener listener;
    private int currentPage;
    private float zoom = 1;

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.WHITE);
        setTextSize(20);
    }

    public void PDFOpen(Document document, ILayoutView.PDFLayoutListener listener) {
        this.listener = listener;
        currentPage = 0;
        zoom = 1;
        setText("PDF document: " + document.GetPageCount() + " page(s)");
    }

    public void PDFClose() {
        setText("");
    }

    public void removeListener() {
        listener = null;
    }

    public void PDFGotoPage(int pageno) {
        currentPage = pageno;
        if (listener != null) {
            listener.OnPDFPageChanged(pageno);
        }
    }

    public void PDFEndAnnot() {
    }

    public int PDFGetCurrPage() {
        return currentPage;
    }

    public float PDFGetZoom() {
        return zoom;
    }

    public float PDFGetScale() {
        return zoom;
    }

    public float PDFGetMinScale() {
        return 1;
    }

    public PDFPos PDFGetPos(int x, int y) {
        return new PDFPos();
    }

    public void PDFSetZoom(int x, int y, PDFPos pos, float zoom) {
        this.zoom = zoom;
    }
}
