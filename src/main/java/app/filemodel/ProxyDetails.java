/*
 * Carries one proxy configuration: an on/off flag, the proxy addresses and the addresses that skip
 * the proxy, with getters and setters that do no checking.
 */
package app.filemodel;

import java.util.List;

/**
 * Plain holder. Setters keep the given list references, and the lists stay null until set.
 */
public class ProxyDetails {
    private List<String> bypassUrls;
    private List<String> proxyUrls;
    /**
     * Starts false, as Java boolean fields do.
     */
    private boolean enabled;

    public List<String> getBypassUrls() { return bypassUrls; }
    public List<String> getProxyUrls() { return proxyUrls; }
    public boolean isEnabled() { return enabled; }
    public void setBypassUrls(List<String> bypassUrls) { this.bypassUrls = bypassUrls; }
    public void setProxyUrls(List<String> proxyUrls) { this.proxyUrls = proxyUrls; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
