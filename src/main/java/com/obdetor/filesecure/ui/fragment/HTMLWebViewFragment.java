/*
 * Shows a protected file's HTML view, served by its server, in a WebView. onCreateView configures
 * the WebView and registers this fragment as the menu provider. It then sets a JSESSIONID cookie
 * for the cached file's server URL and loads the URL from RequestUrlHelper.buildOpenUrl, or
 * reports an error to the listener when that URL is null. When the page asks for a file,
 * ObdetorWebChromeClient stores the WebView's callback in fileChooserCallback and starts a system
 * chooser. handleFileChooserResult later answers that callback and clears it. onDestroy deletes
 * the app's temp directory.
 */
package com.obdetor.filesecure.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.MenuProvider;

import com.obdetor.filesecure.android.lite.R;

import app.files.FileType;
import app.files.FileUtils;
import app.files.RequestUrlHelper;
import app.filemodel.FileError;
import app.filemodel.ItemBase;
import fragment.SessionCache;

import java.io.File;

/**
 * This class contains the logic for showing HTML Fragment for Secure file
 */
public class HTMLWebViewFragment extends BaseFragment implements MenuProvider {

    private WebView webView;
    /**
     * Holds at most one pending WebView file request. It is answered with null when a newer
     * request replaces it or when the chooser cannot start, and with the picked URIs in
     * handleFileChooserResult.
     */
    private ValueCallback<Uri[]> fileChooserCallback = null;
    private ActivityResultLauncher<Intent> fileChooserLauncher;

    /**
     * Several picked files arrive in ClipData and a single file in getData. For example, picking
     * two files gives a two-element array, and one file without clip data gives a one-element
     * array. A cancelled pick or an empty result passes null, which tells the WebView that no file
     * was chosen.
     */
    private void handleFileChooserResult(ActivityResult result) {
        if (fileChooserCallback != null) {
            Uri[] uris = null;
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                ClipData clipData = result.getData().getClipData();
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    Uri data = result.getData().getData();
                    if (data != null) {
                        uris = new Uri[]{data};
                    }
                }
            }
            fileChooserCallback.onReceiveValue(uris);
            // Cleared so that the same callback is not answered a second time by a later result or
            // chooser request.
            fileChooserCallback = null;
        }
    }

    @Override
    public void onPrepareMenu(Menu menu) {

        ItemBase item = getSession();
        String serverFileId = item.getServerFileId();
        // The unprotected-open item is shown only when the cached file entry allows it and the
        // item is not of type SMAIL. This method only ever makes the item visible and never hides
        // it.
        if (SessionCache.getInstance().getFileByName(serverFileId).isUnprotectedOpenAllowed() && item.getFileType() != FileType.SMAIL) {
            menu.findItem(R.id.unprotectopen).setVisible(true);
        }
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.HTML_FRAGMENT;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.open_file_action_bar_menu, menu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        // Returns false for every item, so selections are left to other handlers.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.html_web_view_fragment, null);
        webView = (WebView) view.findViewById(R.id.webViewHTML);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.requestFocusFromTouch();
        webView.setWebViewClient(new HTMLWebViewClient());
        webView.setWebChromeClient(new ObdetorWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String ua = webView.getSettings().getUserAgentString();
        // Removes every "wv" substring from the default user agent and appends an app token.
        // RARFragment changes its user agent the same way.
        ua = ua.replaceAll("wv", "");
        ua = ua + " ObdetorLite-Android";
        webView.getSettings().setUserAgentString(ua);

        // Tied to the view lifecycle, so the provider is removed when this view is destroyed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());

        // A session must be set before the view is created, because the item is dereferenced
        // without a null check.
        ItemBase item = getSession();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String serverFileId = item.getServerFileId();
        // The session value from the item is sent as a JSESSIONID cookie scoped to the cached
        // file's server URL, so the page request carries it.
        cookieManager.setCookie(SessionCache.getInstance().getFileByName(serverFileId).getServerUrl(), "JSESSIONID=" + item.findCachedValue());

        String responseUrl = RequestUrlHelper.buildOpenUrl(item);

        // When no open URL can be built, nothing is loaded and the only signal is the listener
        // error. With no listener set, the page simply stays blank.
        if (responseUrl == null) {
            FileError error = new FileError(FileError.ErrorCode.ERROR);
            if (listener != null) {
                listener.onFragmentError(getFragmentType(), error);
            }
        } else {
            webView.loadUrl(responseUrl);
        }

        fileChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleFileChooserResult
        );

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the whole temp directory that FileUtils reports, including anything else stored
        // there.
        File fileToBeRemoved = new File(FileUtils.getTempDirectory());
        FileUtils.deleteRecursive(fileToBeRemoved);
    }

    class ObdetorWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

            // A request that is still pending is cancelled with null before it is replaced, so the
            // WebView is never left waiting for an answer.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;

            try {

                // The picker intent is built from the page's chooser parameters and wrapped in a
                // system chooser.
                Intent intent = fileChooserParams.createIntent();
                Intent chooserIntent = Intent.createChooser(intent, "File Browser");
                fileChooserLauncher.launch(chooserIntent);

            } catch (Exception e) {
                // If building or launching the chooser fails, a dialog is shown and the stored
                // callback is cancelled with null.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.related_app_not_found_title)
                        .setMessage(R.string.action_restriction_message)
                        .setPositiveButton(android.R.string.yes, null)
                        .show();

                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }

            }
            // Returning true tells the WebView that this client has taken the request and will
            // answer the callback.
            return true;
        }
    }

    class HTMLWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Sets window.autosubmit to true on the page. The same script runs in onPageStarted,
            // so the flag is set at both the start and the finish of each load.
            webView.loadUrl("javascript:(function() { window.autosubmit=true;})()");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.loadUrl("javascript:(function() { window.autosubmit=true;})()");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
