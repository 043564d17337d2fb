package app.core;

import android.util.Log;

import b0.a_2;

import b0.b_2;

import b0.j_2;

import app.filemodel.FileListState;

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
        if(j_2.a("PROXY_OVERRIDE")) {
            try {
                // On an exception the handler is run here instead of being passed on, so callers
                // waiting on it still continue.
                b_2.b().a(Runnable::run , completionHandler);
            } catch (Exception e) {
                Log.e("ProxyManager", "Error while Clearing Webview Proxy");
                completionHandler.run();
            }
        } else {
            completionHandler.run();
        }
    }

    public void configureWebViewProxy(FileListState filelist, Runnable completionHandler) {
        Log.d("ProxyManager", "configureProxyForWebView()");
        // With no config, or when j_2.a("PROXY_OVERRIDE") is false, nothing is applied and the
        // handler runs at once.
        if (filelist == null || !j_2.a("PROXY_OVERRIDE")) {
            completionHandler.run();
            return;
        }
        a_2.a_3 builder = new a_2.a_3();
        if (filelist.getFiles() != null) {
            // Null lists are skipped; only the reverse-bypass flag depends on a second j_2.a
            // check.
            filelist.getFiles().forEach(builder::d);
        }
        builder.b();
        if (filelist.getIds() != null) {
            filelist.getIds().forEach(builder::a);
        }
        if (j_2.a("PROXY_OVERRIDE_REVERSE_BYPASS")) {
            builder.i(filelist.isEnabled());
        }

        a_2 config = builder.e();


        try {
            b_2.b().c(config, Runnable::run , completionHandler);
        } catch (Exception e) {
            Log.e("ProxyManager", "Error while Applying Webview Proxy");
            completionHandler.run();
        }
    }
}
