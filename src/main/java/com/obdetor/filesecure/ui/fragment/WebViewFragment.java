/*
 * Shows one web page in a WebView with a progress bar, using the URL given to the constructor or a
 * default URL. onStart enables the options menu and blanks the action bar title,
 * onPrepareOptionsMenu removes every item, and onDetach restores the action bar through
 * ActionBarHelper.
 */
package com.obdetor.filesecure.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.obdetor.filesecure.android.lite.R;

import app.files.ActionBarHelper;

/**
 * This class is responsible for showing a web page in a WebView
 **/
public class WebViewFragment extends Fragment {

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Used only by the no-argument constructor. When the framework recreates this fragment it
     * calls that constructor, so a recreated instance shows this default rather than the URL
     * passed in before.
     */
    private String url = "https://license.vendor.example/licensing/privacy.html";

    public WebViewFragment(String url) {
        this.url = url;
    }

    public WebViewFragment() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        this.setHasOptionsMenu(true);
        ActionBarHelper.setActionBarTitle(getActivity(), "");

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.webview_fragment, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoadingPage);
        // Hidden until the first onPageStarted shows it.
        progressBar.setVisibility(View.INVISIBLE);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();
        webView.setWebViewClient(new ObdetorWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Starts at 100 percent scale with a wide viewport, so the page is laid out at its own
        // width instead of fitting the screen.
        webView.setInitialScale(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the action bar that onStart blanked, once the fragment leaves its activity.
        ActionBarHelper.setupActionBar(getActivity());
    }

    // Custom WebViewClient
    class ObdetorWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Passes the fragment's starting URL to super rather than the URL that actually
            // started.
            super.onPageStarted(view, WebViewFragment.this.url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
