/*
 * Shows a PDF held in memory inside the Radaee layout view, with a watermark overlay on top.
 * onCreateView fills the library's global license fields, initialises the library and creates an
 * empty Document. onActivityCreated then opens the file item's bytes. A missing or wrong password
 * loops through showPasswordDialog back into openDocument until the file opens, the user cancels,
 * or the static retry count runs out. Once open, the view reports events through the
 * PDFLayoutListener methods: links jump to a page or open a URL, note annotations open a popup,
 * and double taps step the zoom.
 */
package com.obdetor.filesecure.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.view.MenuProvider;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.util.PDFMemStream;
import com.radaee.util.RadaeePluginCallback;
import com.radaee.view.ILayoutView;
import com.obdetor.filesecure.android.lite.R;

import java.util.List;

import fragment.SecureConstants;
import fragment.SessionCache;
import app.filemodel.FileError;
import app.files.StringResources;
import app.chooser.CommentView;

public class PdfReaderFragment extends ReaderFragmentBase implements ILayoutView.PDFLayoutListener, MenuProvider
{
    /**
     * Root of the inflated reader layout; the watermark overlay is added to it as its last child.
     */
    protected RelativeLayout rootLayout;
    /**
     * Created in onCreateView, opened by openDocument, and closed and set to null in onDestroy.
     */
    protected Document document = null;

    /**
     * Static, so every instance shares this count. It is reset in onActivityCreated, in onDestroy
     * and after the attempts run out.
     */
    private static int retryCount = 0;

    private Dialog popupDialog = null;
    /**
     * Set by showPasswordDialog so onDestroy can dismiss a prompt still on screen.
     */
    private AlertDialog passwordDialog = null;

    private PDFLayoutView layoutView = null;

    /**
     * Runs after onCreateView, so document and layoutView exist. The first open attempt passes no
     * password, and the shared count is reset so attempts from an earlier reader don't carry over.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        retryCount = 0;
        openDocument(null);
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.open_file_action_bar_menu, menu);

    }
    @Override
    public void onPrepareMenu(Menu menu)
    {
        String serverFileId = getSession().getServerFileId();
            // The unprotect item is only ever made visible here, never hidden. Where the server
            // does not allow unprotected copies it keeps whatever visibility the menu resource gives it.
            if (SessionCache.getInstance().getFileByName(serverFileId).isUnprotectedOpenAllowed())
                menu.findItem(R.id.unprotectopen).setVisible(true);
    }

    /**
     * Returning false leaves every item unconsumed, so other menu handlers of the activity still
     * receive the selection.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        return false;
    }

    /**
     * License fields are written before Global.Init, which runs before the Document is created.
     * The menu provider is tied to the view lifecycle, so it is removed when the view is
     * destroyed. The watermark is added after the reader view so it is drawn over it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        applyLicenseConfig();
        Global.Init(getActivity());

        document = new Document();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.reader, null);
        layoutView = (PDFLayoutView) rootLayout.findViewById(R.id.pdf_view1);

        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
        attachWatermarkView(rootLayout);
        return rootLayout;
    }

    /**
     * Fills the library's static license fields from SecureConstants byte arrays, each made into a
     * String with the platform default charset, and turns the library's debug mode off.
     */
    private void applyLicenseConfig()
    {
        byte[] encodedCompanyBytes = SecureConstants.vendorBytes;
        byte[] encodedUserEmail = SecureConstants.mailBytes;
        byte[] encodedLicenseKey = SecureConstants.keyBytes;
        Global.mCompany = new String(encodedCompanyBytes);
        Global.mEmail = new String(encodedUserEmail);
        Global.mKey = new String(encodedLicenseKey);
        Global.debug_mode = false;
        Global.mLicenseType = 2;
    }

    private void finishActivity()
    {
        getActivity().finish();
    }

    /**
     * Supplies the bytes openDocument reads; here they come from the session's file item, and a
     * subclass can override this to supply others.
     */
    protected byte[] loadDocumentBytes()
    {
    	return fileItem.getKey();
    }

    /**
     * Trace of the password path: the first call passes null and shows the enter-password dialog
     * (count 0 to 1). Each wrong entry shows the retry dialog (1 to 2, then 2 to 3). A third wrong
     * entry finds the count at 3, resets it and finishes the activity. Any result other than 0 or
     * -1 goes to the listener as a read error.
     */
    private void openDocument(String password)
    {
        byte[] buffer = loadDocumentBytes();
        // Missing or empty bytes end the attempt silently, with no dialog and no error callback.
        if (buffer == null || buffer.length == 0)
        {
            return;
        }

        PDFMemStream stream = new PDFMemStream(buffer);

        int ret = document.OpenStream(stream, password);
        if (ret == 0)
        {
            layoutView.PDFOpen(document, this);
        }
        // A password is needed or the given one was wrong.
        else if (ret == -1)
        {
            if (retryCount < 3)
            {
                String msg;
                if (password == null)
                {
                    msg = StringResources.getString(R.string.enter_password);
                }
                else
                {
                    msg = StringResources.getString(R.string.retry_password);
                }
                showPasswordDialog(msg);
                retryCount++;
            }
            else
            {
                retryCount = 0;
                finishActivity();
            }
        }
        else
        {
            if (listener != null)
            {
                listener.onFragmentError(getFragmentType(), new FileError(FileError.ErrorCode.FILE_READ_ERR));
            }
        }
    }

    /**
     * Dialogs are dismissed first. The view then closes and drops its listener before the document
     * is closed, and both references are cleared. The static count is reset so the next reader
     * starts at zero.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(popupDialog != null)
        {
            popupDialog.dismiss();
        }
        if (passwordDialog != null)
        {
            passwordDialog.dismiss();
            passwordDialog = null;
        }

        layoutView.PDFClose();
        layoutView.removeListener();
        document.Close();
        layoutView = null;
        document = null;
        retryCount = 0;
    }

    @Override
    public void OnPDFPageModified(int pageno)
    {
    }

    @Override
    public void OnPDFPageRendered(ILayoutView.IVPage vpage)
    {
    }

    @Override
    public void OnPDFPageChanged(int pageno)
    {
    }

    @Override
    public void OnPDFBlankTapped()
    {
    }

    @Override
    public void OnPDFAnnotTapped(int pageno, Page.Annotation annot)
    {
    	Log.d("-1", "");
        if (annot == null)
        {
            return;
        }
        // Type 2 is a link; types 1 and 9 show their popup text.
        int type = annot.GetType();
        if (type == 2)
        {
            handleAnnotationLink(annot);
        }
        else if (type == 1 || type == 9)
        {
            showPopupAnnotation(annot);
        }
    }

    /**
     * A link with a destination page jumps there and ends the annotation selection. Otherwise its
     * URI goes through OnPDFOpenURI like any other URL.
     */
    private void handleAnnotationLink(Page.Annotation annot)
    {
        // Handle hyperlink / jump.
        int pageNo = annot.GetDest();
        if (pageNo >= 0)
        {
            if (layoutView != null)
            {
                layoutView.PDFGotoPage(pageNo);
                layoutView.PDFEndAnnot();
            }
        }
        // Handle Web url.
        else
        {
            String webUrl = annot.GetURI();
            if (webUrl != null)
            {
                OnPDFOpenURI(webUrl);
            }
        }
    }

    /**
     * Shows the annotation's popup text in a full-size, untitled dialog whose close control
     * dismisses it.
     */
    private void showPopupAnnotation(Page.Annotation annot)
    {
        // Each popup replaces the field, so onDestroy dismisses only the most recent one.
        popupDialog = new Dialog(getActivity());
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommentView view = new CommentView(getActivity());
        view.setComment(annot.GetPopupText());
        popupDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnCloseListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupDialog.dismiss();
            }
        });
        popupDialog.show();
    }

    @Override
    public void OnPDFPageDisplayed(Canvas canvas, ILayoutView.IVPage v_page)
    {
    }

    @Override
    public void OnPDFOpenSound(int[] paras, String url)
    {
    }

    @Override
    public void OnPDFSearchFinished(boolean found)
    {
    }

    /**
     * Adds Global.zoomStep to the zoom and flips the step's sign at either end; at minimum scale
     * the step is reset to +1. Example: zoom 1 with step -1 flips to +1 and zooms to 2. Later taps
     * keep adding 1 until the zoom passes Global.zoomLevel, then the step becomes -1 and taps zoom
     * back out until the zoom is 1. Always returns true, consuming the tap.
     */
    @Override
    public boolean OnPDFDoubleTapped(float x, float y)
    {
        float currentZoom = layoutView.PDFGetZoom();
        if (layoutView.PDFGetScale() <= layoutView.PDFGetMinScale())
        {
            Global.zoomStep = 1;
        }
        if ((currentZoom > Global.zoomLevel && Global.zoomStep > 0)
                || (currentZoom == 1 && Global.zoomStep < 0))
        {
            Global.zoomStep = (-Global.zoomStep);
        }
        // The zoom is anchored at the tapped point, using the document position under it.
        layoutView.PDFSetZoom((int)x, (int)y, layoutView.PDFGetPos((int)x, (int)y), currentZoom + Global.zoomStep);

        RadaeePluginCallback.getInstance().onDoubleTapped(layoutView.PDFGetCurrPage(), x, y);

        return true;
    }

    @Override
    public void OnPDFLongPressed(float x, float y)
    {
    }

    @Override
    public void OnPDFOpenJS(String js)
    {
    }

    /**
     * Launches ACTION_VIEW only when some activity resolves it, since startActivity throws
     * ActivityNotFoundException when none does; otherwise the link is ignored.
     */
    @Override
    public void OnPDFOpenURI(String uri)
    {
    	Log.d("-1", "");
        if (uri == null)
        {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0)
        {
            startActivity(intent);
        }
    }

    @Override
    public void OnPDFOpenMovie(String path)
    {
    }

    @Override
    public void OnPDFOpenAttachment(String path)
    {
    }

    @Override
    public void OnPDFOpen3D(String path)
    {
    }

    @Override
    public void OnPDFZoomStart()
    {
    }

    @Override
    public void OnPDFZoomEnd()
    {
    }

    @Override
    public void OnPDFSelectEnd(String selected)
    {
    }

    /**
     * OK passes the typed text back into openDocument, which may show this dialog again; Cancel
     * finishes the activity. Taps outside don't dismiss it.
     */
    private void showPasswordDialog(String hint)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        builder.setTitle(hint);
        final EditText input = (EditText) inflater.inflate(R.layout.enter_password, null);
        builder.setView(input);
        builder.setPositiveButton(StringResources.getString(R.string.ok_button), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                openDocument(input.getText().toString());
            }
        });
        builder.setNegativeButton(StringResources.getString(R.string.cancel_button), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finishActivity();
            }
        });

        passwordDialog = builder.create();
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.show();
    }
}
