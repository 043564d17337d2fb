/*
 * Runs a web login in a WebView and tells the listener once the server's mobile response URL is
 * reached. onCreateView clears session cookies, adjusts the user agent and reads loginUrl and
 * isLoginPageResponsive from the arguments. It then passes the cached file's proxy details to
 * ProxyManager, whose callback reloadLoginUrl performs the first load, and onDestroyView clears
 * the WebView proxy. LoginWebViewClient controls the progress bar, signals completion on a
 * matching URL and turns any SSL error into an SSL_UNVERIFIED error.
 */
package com.obdetor.filesecure.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obdetor.filesecure.android.lite.R;

import app.files.RequestUrlHelper;
import app.filemodel.FileError;
import app.filemodel.ProxyDetails;
import app.filemodel.ItemBase;
import app.core.ProxyManager;
import fragment.SessionCache;

/**
 * The Login Fragment contains a WebView on which the Login Page is presented. The page is
 * loaded after the proxy settings of the application have been configured.
 */

public class LoginFragment extends BaseFragment {

    private WebView webView;

    private String loginUrl;
    private ProgressBar progressBar;
    private boolean pageStarted;

    private boolean isLoginComplete(String url) {
        // The URL is percent-decoded before the check, so encoded and plain forms of the response
        // URL both match.
        return RequestUrlHelper.isMobileResponse(Uri.decode(url));
    }

    private void reloadLoginUrl() {
        webView.loadUrl(loginUrl);
    }

    /**
     * An empty callback given to clearWebViewProxy; nothing happens once the proxy is cleared.
     */
    private static void onProxyCleared() {
    }

    private void notifySslUnverified() {
        if (listener != null) {
            FileError error = new FileError(FileError.ErrorCode.SSL_UNVERIFIED);
            listener.onFragmentError(getFragmentType(), error);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home sends a back event and refresh reloads the login page. Every item, handled or not,
        // still goes to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (listener != null) {
                    listener.onFragmentBack(getFragmentType());
                }
                break;

            case R.id.actionRefresh:
                // Refresh always reloads the original login URL, not the page currently shown.
                webView.loadUrl(loginUrl);
                pageStarted = false;
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.LOGIN_FRAGMENT;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.login_action_bar_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.login_fragment, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoadingPage);

        progressBar.setVisibility(View.VISIBLE);
        webView = (WebView) view.findViewById(R.id.webViewLogin);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();

        CookieManager cookieManager = CookieManager.getInstance();
        // Removes session cookies before loading, so each login starts without session cookies
        // from an earlier one; the null callback asks for no notification.
        cookieManager.removeSessionCookies(null);

        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        String ua = webView.getSettings().getUserAgentString();
        // Replaces "Chrome" and everything after it up to the next space, such as "Chrome/X.Y",
        // with a fixed Chrome version string. It then removes every "wv" substring.
        ua = ua.replaceAll("(Chrome)([^ ]*)", "Chrome/115.0.5790.168");
        ua = ua.replaceAll("wv", "");
        webView.getSettings().setUserAgentString(ua);

        Bundle bundle = getArguments();
        loginUrl = bundle.getString("loginUrl");

        boolean isLoginPageResponsive = bundle.getBoolean("isLoginPageResponsive");
        // Pages marked non-responsive start at 100 percent scale; responsive pages keep the
        // WebView's default scale.
        if (!isLoginPageResponsive) {
            webView.setInitialScale(100);
        }

        String serverFileId = getSession().getServerFileId();
        ProxyDetails flstate = SessionCache.getInstance().getFileByName(serverFileId).getProxyDetails();
        // The page is not loaded here. Loading happens only when ProxyManager calls the
        // reloadLoginUrl callback passed in this call.
        ProxyManager.getInstance().configureWebViewProxy(
                flstate,
                this::reloadLoginUrl);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ProxyManager.getInstance().clearWebViewProxy(
                LoginFragment::onProxyCleared);
    }

    class LoginWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
            if (isLoginComplete(url)) {
                // Loading stops on the response URL before completion is reported, so the response
                // page is not processed further in the WebView.
                view.stopLoading();
                // redirecting to the destination fragment
                if (listener != null) {
                    listener.onFragmentComplete(getFragmentType());
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, loginUrl, favicon);
            progressBar.setVisibility(View.VISIBLE);
            pageStarted = true;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            pageStarted = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load and is reported as SSL_UNVERIFIED.
            handler.cancel();
            notifySslUnverified();
        }
    }
}
