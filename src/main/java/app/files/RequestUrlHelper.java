/*
 * Static builders that join a server URL with one of four fixed handler paths. The session-bearing
 * builders add the session id as a ";jsessionid=" path parameter and the page choice as
 * psp_request_type. buildOpenUrl takes its server URL and session id from SessionCache, while the
 * others take the server URL from the caller.
 */
package app.files;

import android.net.Uri;

import app.filemodel.ItemBase;
import app.filemodel.ProtectedDocument;
import fragment.SessionCache;

/**
 * Builds the policy-server addresses the app talks to. Every address starts with the server URL
 * that answered the ping (ProtectedDocument.getServerUrl()); web pages carry the session id as a
 * jsessionid path parameter because the WebView has no session cookie of its own.
 */
public class RequestUrlHelper {

    /** XML API: every request of XmlRequestTask is posted here. */
    private static final String HANDLER_PATH = "/AndroidRequestHandler.do";
    /** Web-connect gateway; psp_request_type 1 is the login page (2, 3, 4 are posted by the tasks). */
    private static final String GATEWAY_PATH = "/AndroidRequestGateway.do";
    /** Server web pages (RAR is psp_request_type 14, the HTML viewer 15). */
    private static final String WEB_HANDLER_PATH = "/PSMobileWebRequestHandler.do";
    /** Page the server sends the login WebView to once the user has signed in. */
    private static final String MOBILE_RESPONSE_PATH = "/PSMobileResponse.do";

    /**
     * Only static members, so no instances.
     */
    private RequestUrlHelper() { }

    /**
     * XML API address for a server URL, e.g. "https://host:8443/ps" gives
     * "https://host:8443/ps/AndroidRequestHandler.do".
     */
    public static String buildHandlerUrl(String serverUrl) {
        // Plain concatenation: a server URL ending in "/" gives a double slash.
        return serverUrl + HANDLER_PATH;
    }

    /**
     * Login page address: server URL + "/AndroidRequestGateway.do;jsessionid=<id>?psp_request_type=1".
     * The id is the session the ping opened for the item's server.
     */
    public static String buildGatewayUrl(String serverUrl, ItemBase item) {
        // The id comes from the item's findCachedValue and is inserted without encoding.
        String sessionId = item != null ? item.findCachedValue() : null;
        return serverUrl + GATEWAY_PATH + ";jsessionid=" + sessionId + "?psp_request_type=1";
    }

    /**
     * Server-rendered viewer address of the item: server URL + "/PSMobileWebRequestHandler.do;jsessionid=<id>
     * ?psp_request_type=15&psp_selected_file_id=<file id>&psp_selected_file_name=<name>".
     * Returns null when no session is cached for the item's server.
     */
    public static String buildOpenUrl(ItemBase item) {
        if (item == null) {
            return null;
        }
        // The session is looked up by the item's server file id, and both the server URL and the
        // session id come from that cached entry.
        ProtectedDocument session = SessionCache.getInstance().getFileByName(item.getServerFileId());
        if (session == null || session.getServerUrl() == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(session.getServerUrl());
        sb.append(WEB_HANDLER_PATH);
        sb.append(";jsessionid=").append(session.getSessionId());
        sb.append("?psp_request_type=15");
        // Uri.encode percent-escapes the id and name, so a space or '&' in a file name cannot
        // split the query. The session id is appended as is.
        sb.append("&psp_selected_file_id=").append(Uri.encode(item.getFileId()));
        sb.append("&psp_selected_file_name=").append(Uri.encode(item.getFileName()));
        return sb.toString();
    }

    /**
     * True when the (decoded) address is the page that ends the login, i.e. its path holds
     * "/PSMobileResponse.do".
     */
    public static boolean isMobileResponse(String url) {
        // contains matches anywhere in the string, query included, so this is a substring test
        // rather than a path comparison.
        return url != null && url.contains(MOBILE_RESPONSE_PATH);
    }
}
