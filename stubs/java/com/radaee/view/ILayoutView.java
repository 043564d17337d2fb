/*
 * Stand-in, not library code: the few members of the com.radaee PDF SDK (a native PDF renderer that
 * cannot be had here) that PdfReaderFragment calls. It renders nothing; it checks that the bytes are a
 * PDF, counts its pages and checks the user password of an encrypted PDF. No licence key is made or
 * checked: the licence fields of Global are only stored.
 */
package com.radaee.view;

import android.graphics.Canvas;

import com.radaee.pdf.Page;

/** The reader view's callbacks. */
public interface ILayoutView {

    /** A page as the view shows it. */
    interface IVPage {
    }

    interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);

        void OnPDFPageRendered(IVPage vpage);

        void OnPDFPageChanged(int pageno);

        void OnPDFBlankTapped();

        void OnPDFAnnotTapped(int pageno, Page.Annotation annot);

        void OnPDFPageDisplayed(Canvas canvas, IVPage vpage);

        void OnPDFOpenSound(int[] paras, String url);

        void OnPDFSearchFinished(boolean found);

        boolean OnPDFDoubleTapped(float x, float y);

        void OnPDFLongPressed(float x, float y);

        void OnPDFOpenJS(String js);

        void OnPDFOpenURI(String uri);

        void OnPDFOpenMovie(String path);

        void OnPDFOpenAttachment(String path);

        void OnPDFOpen3D(String path);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        void OnPDFSelectEnd(String selected);
    }
}
