/*
 * Turns a ProxyDetails into an androidx.webkit ProxyConfig and sets or clears it as the WebView
 * proxy override through ProxyController. Both methods take a completion handler and either pass
 * it to ProxyController or run it directly. It is run directly when the PROXY_OVERRIDE feature is
 * missing or when the controller throws, so callers can continue after the handler. The
 * Runnable::run executor runs the handler on whatever thread ProxyController invokes it from.
 */
package app.core;

import android.util.Log;

import androidx.webkit.ProxyConfig;

import androidx.webkit.ProxyController;

import androidx.webkit.WebViewFeature;

import app.filemodel.ProxyDetails;

/**
 * Proxy Manager Class
 *
 */
public class ProxyManager {
    private static ProxyManager instance;

    private ProxyManager() {
        // Empty Constructor
    }

    public static ProxyManager getInstance() {
        if(instance == null)
            instance = new ProxyManager();
        return instance;
    }

    public static void clearWebViewProxy(Runnable completionHandler) {
        Log.d("ProxyManager", "clearProxyForWebView()");
        if(WebViewFeature.isFeatureSupported("PROXY_OVERRIDE")) {
            try {
                ProxyController.getInstance().clearProxyOverride(Runnable::run , completionHandler);
            } catch (Exception e) {
                Log.e("ProxyManager", "Error while Clearing Webview Proxy");
                completionHandler.run();
            }
        } else {
            completionHandler.run();
        }
    }

    public void configureWebViewProxy(ProxyDetails proxyDetails, Runnable completionHandler) {
        Log.d("ProxyManager", "configureProxyForWebView()");
        // With no config, or when PROXY_OVERRIDE is not supported, nothing is applied and the
        // handler runs at once.
        if (proxyDetails == null || !WebViewFeature.isFeatureSupported("PROXY_OVERRIDE")) {
            completionHandler.run();
            return;
        }
        ProxyConfig.Builder builder = new ProxyConfig.Builder();
        if (proxyDetails.getProxyUrls() != null) {
            // Null lists are skipped; only the reverse-bypass flag depends on a second feature
            // check.
            proxyDetails.getProxyUrls().forEach(builder::addProxyRule);
        }
        // Proxy rules are tried in the order listed; the direct rule added after them lets
        // connections go without a proxy when no listed proxy is reachable.
        builder.addDirect();
        if (proxyDetails.getBypassUrls() != null) {
            proxyDetails.getBypassUrls().forEach(builder::addBypassRule);
        }
        // With reverse bypass enabled, the bypass list instead names the only URLs that go through
        // the proxy.
        if (WebViewFeature.isFeatureSupported("PROXY_OVERRIDE_REVERSE_BYPASS")) {
            builder.setReverseBypassEnabled(proxyDetails.isEnabled());
        }

        ProxyConfig config = builder.build();


        try {
            ProxyController.getInstance().setProxyOverride(config, Runnable::run , completionHandler);
        } catch (Exception e) {
            Log.e("ProxyManager", "Error while Applying Webview Proxy");
            completionHandler.run();
        }
    }
}
