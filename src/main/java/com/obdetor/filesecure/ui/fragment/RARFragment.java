/*
 * Opens the selected archive file in a server web page inside a WebView. onCreateView sets up the
 * WebView with the same user-agent change as the HTML fragment. It then builds the request URL
 * from the session item and the cached file entry and loads it. RARWebViewClient shows the
 * progress bar while a page loads and hides it when the page finishes.
 */
package com.obdetor.filesecure.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obdetor.filesecure.android.lite.R;

import app.filemodel.ItemBase;
import fragment.SessionCache;

public class RARFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private String rarUrl;

    /**
     * Keeps the scheme, authority and path of the cached server URL and drops its query and
     * fragment. It adds the handler segment with the token as a ";jsessionid=" path parameter,
     * then adds fixed query parameters and the file id and name. For example, a server path /app
     * and token T give the path /app/PSMobileWebRequestHandler.do;jsessionid=T, followed by
     * psp_request_type=14 and the other parameters.
     */
    private String buildRarUrl() {
        ItemBase item = getSession();
        String serverFileId = item.getServerFileId();
        String sessionToken = SessionCache.getInstance().getFileByName(serverFileId).getSessionId();
        Uri urlBase = Uri.parse(SessionCache.getInstance().getFileByName(serverFileId).getServerUrl());
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(urlBase.getScheme());
        uriBuilder.encodedAuthority(urlBase.getEncodedAuthority());

        // getPathSegments returns decoded segments and appendPath encodes them again, so reserved
        // characters in the original path remain encoded.
        for (String path : urlBase.getPathSegments()) {
            uriBuilder.appendPath(path);
        }

        // The token goes into the path unencoded, while in the query below it is percent-encoded.
        // appendEncodedPath puts the "/" before the segment.
        String pathWithJsessionID = String.format("%s;%s=%s", "PSMobileWebRequestHandler.do", "jsessionid", sessionToken);
        uriBuilder.appendEncodedPath(pathWithJsessionID);

        // Fixed request values, added as decimal strings.
        uriBuilder.appendQueryParameter("psp_request_type", String.valueOf(14));
        uriBuilder.appendQueryParameter("psp_repository_filter", String.valueOf(2));
        uriBuilder.appendQueryParameter("psp_close_after_task", String.valueOf(1));
        uriBuilder.appendQueryParameter("psp_display_logout", String.valueOf(1));
        uriBuilder.appendQueryParameter("psp_session_token", sessionToken);
        String fileId = item.getFileId();
        String fileName = item.getFileName();
        // appendQueryParameter percent-encodes the id and name, so a name containing "&" or spaces
        // remains a single parameter value.
        uriBuilder.appendQueryParameter("psp_selected_file_id", fileId);
        uriBuilder.appendQueryParameter("psp_selected_file_name", fileName);
        return uriBuilder.build().toString();
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.RAR_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rar_fragment, null);
        webView = (WebView) view.findViewById(R.id.webViewRAR);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoadingPageRAR);

        progressBar.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new RARWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String ua = webView.getSettings().getUserAgentString();
        ua = ua.replaceAll("wv", "");
        ua = ua + " ObdetorLite-Android";
        webView.getSettings().setUserAgentString(ua);

        // Stored in a field because RARWebViewClient passes rarUrl to super.onPageStarted in place
        // of the started URL.
        rarUrl = buildRarUrl();
        webView.loadUrl(rarUrl);

        return view;
    }

    class RARWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, rarUrl, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
