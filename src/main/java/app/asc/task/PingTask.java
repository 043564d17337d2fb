package app.asc.task;

import com.obdetor.filesecure.model.api.request.PingServerRequest;
import com.obdetor.filesecure.model.api.request.PingServerRequestDetails;
import com.obdetor.filesecure.model.api.request.PingServerRequestedInfo;
import com.obdetor.filesecure.model.api.response.PingServerResponse;
import com.obdetor.filesecure.model.api.response.SupportedFeature;

import app.async.XmlRequestTask;
import app.core.ComponentConfigManager;
import app.filemodel.FileError;
import app.filemodel.ItemBase;
import app.filemodel.ProtectedDocument;
import app.files.FileSecureHelper;
import app.files.RequestUrlHelper;
import fragment.SessionCache;
import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task for pinging / refreshing protected file session
 */
public class PingTask extends AsyncRequestTask<PingServerRequest, PingServerResponse> {
    /** Track # of URL failovers attempted */
    private int urlIndex = -1;
    /** URL for current ping request */
    private String currentUrl;
    /** Protected file session */
    private ProtectedDocument session = null;

    /**
     * Refresh an existing protected document session
     * @param session protected file session to refresh
     */
    public PingTask(ProtectedDocument session) {
        // Chaining to the no-arg constructor runs the base setup before the session is stored.
        // Passing a session also turns off URL failover in pingNextUrl.
        this();
        this.session = session;
    }

    /**
     * Ping task constructor
     */
    public PingTask() {
        super();
    }

    /**
     * Get current url based on activity context.
     * @return the session url if valid, <code>null</code> if no currentUrl can be identified
     */
    private String getServerUrl() {
        String serverUrl = null;
        // Resolved on each call, so a session cached by an earlier ping is picked up here.
        ProtectedDocument session = getSession();
        if(session != null) {
            // The session's server URL is the one that answered its ping, as set in
            // onSuccess.
            serverUrl = session.getServerUrl();
        }
        return serverUrl;
    }

    /**
     * Get protected file session for this task.
     * @return the protected file session, or <code>null</code> if this session has not been verified
     * with the server
     */
    private ProtectedDocument getSession() {
        if(session != null) {
            return session;
        }
        ItemBase item = getContext();
        // When the item has a server file id, a cache miss returns null. The title lookup is only
        // tried when no id is set.
        if(item != null && item.getServerFileId() != null) {
            SessionCache cache = SessionCache.getInstance();
            return cache.getFileByName(item.getServerFileId());
        }
        if(item != null && item.getTitle() != null) {
            SessionCache cache = SessionCache.getInstance();
            return cache.getFileByKey(item.getTitle());
        }
        return null;
    }

    /**
     * Ping current url for a protected file session.
     * @return <code>true</code> if a request has been posted, or <code>false</code> if a session cannot be
     * resolved from the current context
     */
    private boolean pingCurrentUrl() {
        boolean ok = false;
        String serverUrl = getServerUrl();
        if(serverUrl != null) {
            sendPing(serverUrl);
            ok = true;
        }
        return ok;
    }

    /**
     * Ping next url in the set of alternate server url's.
     * @return <code>true</code> if a ping has been dispatched, or <code>false</code> if all url's have been
     * exhausted
     */
    private boolean pingNextUrl() {
        boolean ok = false;
        /* if we have a session, we have a known url, don't go through the failover process */
        if(session != null) {
            return false;
        }
        ItemBase item = getContext();
        // This needs a context item with a server URL list.
        ArrayList<String> list = item.getUrls().getUrl();
        // urlIndex starts at -1, so the first call tries entry 0. Each call advances by one, so
        // each entry is tried at most once per task.
        urlIndex++;
        if(urlIndex < list.size()) {
            String serverUrl = list.get(urlIndex);
            // An entry equal to the session URL already tried by pingCurrentUrl is not sent again;
            // the entry after it is tried instead.
            if(!serverUrl.equals(getServerUrl())) {
                sendPing(serverUrl);
                ok = true;
            } else {
                ok = pingNextUrl();
            }
        }
        return ok;
    }

    /**
     * Send a ping request to the specified url.
     * @param serverUrl
     */
    private void sendPing(String serverUrl) {
        // This is recorded before sending so that onSuccess stores the URL that actually answered.
        currentUrl = serverUrl;
        String requestUrl = RequestUrlHelper.buildHandlerUrl(serverUrl);
        ProtectedDocument session = getSession();
        PingServerRequest params = new PingServerRequest();
        PingServerRequestDetails requestDetails = new PingServerRequestDetails();
        PingServerRequestedInfo requestedInfo = new PingServerRequestedInfo();
        requestDetails.setRequestedInfo(requestedInfo);
        params.setRequestDetails(requestDetails);
        PingServerResponse result = new PingServerResponse(true);
        // onSuccess stores the Set-Cookie session id in sessionId, so a known session resends it.
        // On a first ping with no session, this is null.
        String sessionId = (session != null) ? session.getSessionId() : null;
        /* initialize async request */
        requestTask = new XmlRequestTask<PingServerRequest, PingServerResponse>(requestUrl, result, sessionId);
        requestTask.setListener(this);
        requestTask.setContext(dataSource);
        requestTask.execute(params);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public TaskType getType() {
        return TaskType.PING;
    }

    @Override
    public void start() {
        super.start();
        // The known session URL is tried first. Failover starts only when no session URL can be
        // resolved; with no URL at all, the failure is reported.
        if(!pingCurrentUrl() && !pingNextUrl()) {
            super.reportFailure(null, new FileError(FileError.ErrorCode.INVALID_URL));
        }
    }

    @Override
    public void onRequestFailed(final PingServerResponse result, final FileError error) {
        // Clearing comes before the retry. Clearing afterwards would drop the request that
        // pingNextUrl has just created.
        super.clearTask();
        /* on error code -2200004, try the next alternate url */
        if(error != null && error.getCode() == -2200004) {
            if(pingNextUrl()) {
                return;
            }
        }
        super.reportFailure(result, error);
    }

    @Override
    public void onRequestSucceeded(final Header[] headers, final PingServerResponse result) {
        String sessionId = null;
        /* identify session for this file */
        for(Header header : headers) {
            // The first Set-Cookie header that yields a non-blank session id wins. If none does,
            // sessionId stays null or blank.
            if(header.getName().equalsIgnoreCase("Set-Cookie")) {
                sessionId = FileSecureHelper.extractSessionId(header.getValue());
                if(!FileSecureHelper.isBlank(sessionId)) {
                    break;
                }
            }
        }
        /* record the server id on the item */
        ItemBase item = getContext();
        if(item != null) {
            // The psId becomes the item's server file id. getSession and the other tasks later
            // find the cached session through it.
            item.setServerFileId(result.getPsId());
        }
        /* update or create the session and cache it */
        ProtectedDocument protectedFile = getSession();
        // The first successful ping creates the session. Later pings update the same object.
        if(protectedFile == null) {
            protectedFile = new ProtectedDocument();
        }
        ComponentConfigManager ccm = ComponentConfigManager.getInstance();
        protectedFile.setProxyDetails(ccm.getProxyConfig(result.getComponentConfigurations()));
        protectedFile.setFileListCacheDisabled(ccm.isFileListCacheDisabled(result.getComponentConfigurations()));
        protectedFile.setUnprotectedOpenAllowed(ccm.isUnprotectedOpenAllowed(result.getComponentConfigurations()));
        protectedFile.setSessionId(sessionId);
        protectedFile.setServerUrl(currentUrl);
        protectedFile.setSessionTimeout(result.getSessionTimeOut());
        protectedFile.setDocumentId(result.getPsId());
        String id = SessionCache.getInstance().normalizeKey(result.getPsId());
        protectedFile.setServerKey(id);
        // The expiry date is set to the moment of the last successful exchange. The other tasks
        // refresh it the same way.
        protectedFile.setExpiryDate(new Date());
        // The session is read-only exactly when the response carries a login context.
        if(result.getLoginContext() == null) {
            protectedFile.setReadOnly(false);
        } else {
            protectedFile.setReadOnly(true);
        }
        protectedFile.setPrintable(SupportedFeature.isEditorFeatureEnabled(result.getSupportedFeatures()));
        protectedFile.setLocked(SupportedFeature.isRARFeatureEnabled(result.getSupportedFeatures()));
        protectedFile.setPolicyServerOk(SupportedFeature.isSAuthFeatureEnabled(result.getSupportedFeatures()));
        protectedFile.setWatermarked(SupportedFeature.isNewSOSupported(result.getSupportedFeatures()));
        protectedFile.setSharable(SupportedFeature.isNewSOEnabled(result.getSupportedFeatures()));
        protectedFile.setEncrypted(SupportedFeature.isLiteViewerEnabled(result.getSupportedFeatures()));
        protectedFile.setHtmlVersion(result.getHtmlWrappedVersion());
        // The session is cached under psId, the same key the item now holds as its server file id.
        SessionCache.getInstance().putFile(result.getPsId(), protectedFile);
        /* report request success */
        super.reportSuccess(headers, result);
    }
}
