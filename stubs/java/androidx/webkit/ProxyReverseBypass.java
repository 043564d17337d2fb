/*
 * Stand-in, not library code: the reverse-bypass members of androidx.webkit that the served webkit 1.4.0
 * lacks (later releases have WebViewFeature.PROXY_OVERRIDE_REVERSE_BYPASS and
 * ProxyConfig.Builder.setReverseBypassEnabled(boolean); on 1.4.0 isFeatureSupported throws "Unknown feature"
 * for that name). Only the members app.core.ProxyManager calls. With 1.4.0 no WebView can report the
 * feature, so the check answers false and the proxy config is built without reverse bypass.
 */
package androidx.webkit;

public final class ProxyReverseBypass {

    private ProxyReverseBypass() {
    }

    /** Whether the WebView supports reverse bypass: never with webkit 1.4.0. */
    public static boolean isFeatureSupported(String feature) {
        return false;
    }

    /** Sets reverse bypass on the builder: webkit 1.4.0 has no such setting, so the builder is returned as it is. */
    public static ProxyConfig.Builder setReverseBypassEnabled(ProxyConfig.Builder builder, boolean reverseBypass) {
        return builder;
    }
}
