/*
 * Checks with the server that the cached session for the context item is still authenticated.
 * verifyAuth looks up the session by the item's server file id and posts a request carrying its
 * session id to the session's server URL. If no session is cached, it reports failure at once. On
 * success, the session's read-only flag is set from whether the response carries a login context.
 * The session is then stored back and its expiry timestamp refreshed before success is reported.
 */
package app.asc.task;

import com.obdetor.filesecure.model.api.request.VerifyAuthRequest;
import com.obdetor.filesecure.model.api.response.VerifyAuthResponse;

import app.async.XmlRequestTask;
import app.files.RequestUrlHelper;
import app.filemodel.FileError;
import app.filemodel.ItemBase;
import app.filemodel.ProtectedDocument;
import fragment.SessionCache;
import cz.msebera.android.httpclient.Header;

import java.util.Date;

/**
 * Task that verifies authentication for the current session.
 */
public class VerifyAuthTask extends AsyncRequestTask<VerifyAuthRequest, VerifyAuthResponse> {

    /**
     * Initialize verify request task
     */
    private void verifyAuth() {
        ItemBase item = getContext();
        VerifyAuthRequest params = new VerifyAuthRequest();
        VerifyAuthResponse result = new VerifyAuthResponse(true);
        String sessionId = null;
        SessionCache cache = SessionCache.getInstance();
        // PingTask records the response's psId as the item's server file id and caches the session
        // under that same id, so this lookup finds it.
        ProtectedDocument protectedFile = cache.getFileByName(item.getServerFileId());
        if(protectedFile != null) {
            // This is the session id that PingTask stored in sessionId, resent with the request.
            sessionId = protectedFile.getSessionId();
        } else {
            // With no session there is no server to ask; the failure is reported instead.
            super.reportFailure(result, new FileError(FileError.ErrorCode.SESSION_EXP_ERR));
            return;
        }
        String requestUrl = RequestUrlHelper.buildHandlerUrl(protectedFile.getServerUrl());
        /* initialize async request */
        requestTask = new XmlRequestTask<VerifyAuthRequest, VerifyAuthResponse>(requestUrl, result, sessionId);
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
        return TaskType.VERIFY_AUTH;
    }

    @Override
    public void start() {
        super.start();
        verifyAuth();
    }

    @Override
    public void onRequestFailed(VerifyAuthResponse result, final FileError error) {
        super.reportFailure(result, error);
    }

    @Override
    public void onRequestSucceeded(final Header[] headers, final VerifyAuthResponse result) {
        String serverId = getContext().getServerFileId();
        SessionCache cache = SessionCache.getInstance();
        ProtectedDocument protectedFile = cache.getFileByName(serverId);
        if(protectedFile != null) {
            // A non-null login context marks the session read-only, the same rule PingTask applies
            // when it creates the session.
            boolean readOnly = (result.getLoginContext() != null);
            protectedFile.setReadOnly(readOnly);
            cache.putFile(serverId, protectedFile);
        } else {
            // A session that is no longer cached when the reply arrives turns the server's success
            // into a session-expired failure.
            super.reportFailure(result, new FileError(FileError.ErrorCode.SESSION_EXP_ERR));
            return;
        }
        // The expiry date is stamped with the current time, recording this successful exchange as
        // the session's latest activity.
        protectedFile.setExpiryDate(new Date());
        super.reportSuccess(headers, result);
    }
}
