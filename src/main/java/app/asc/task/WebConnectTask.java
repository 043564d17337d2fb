package app.asc.task;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

import app.async.ApiRequestTask;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ProtectedDocument;
import fragment.SessionCache;
import cz.msebera.android.httpclient.Header;

import java.util.Date;

/**
 * Async task template for Web Connect api transactions.
 *
 * @param <HttpPost> Request Type
 * @param <OUT> Api Response Type
 */
public abstract class WebConnectTask<HttpPost, OUT extends WebConnectApiResponse> extends TaskBase implements ApiRequestTask.ApiCallback<OUT> {
    /** basic http request task */
    protected ApiRequestTask<HttpPost, OUT> connectTask;

    @Override
    public void cancel() {
        if(connectTask != null) {
            connectTask.cancel(true);
        }
        detachTask();
    }

    @Override
    public void start() {
        // Any request still running is cancelled first, so a restart never leaves two requests
        // able to report.
        cancel();
        startTask();
    }

    /**
     * Detach connect task from
     * this transaction.
     */
    protected void detachTask() {
        if(connectTask != null) {
            // Clearing the listener makes late callbacks from a cancelled request go nowhere.
            connectTask.setListener(null);
            connectTask = null;
        }
    }

    /**
     * Path appended to the server URL for this request.
     * @return URL extension path for this connect task
     */
    protected abstract String getUrlPath();

    /**
     * Build the request URL from the session of the file's server.
     * @return server URL for this request
     */
    public String buildUrl(FileItem source) {
        // The URL is keyed by the header's server id, while onSuccess refreshes by the item's
        // server file id. Both must map to the same cached session.
        String serverId = source.getHeader().getServerId();
        SessionCache cache = SessionCache.getInstance();
        ProtectedDocument session = cache.getFileByName(serverId);
        StringBuilder sb = new StringBuilder();
        // For a session URL S and the path "/AndroidRequestGateway.do", the result is S followed
        // by that path. This needs a cached session.
        sb.append(session.getServerUrl());
        sb.append(getUrlPath());
        return sb.toString();
    }

    /**
     * Start this http request task
     */
    protected abstract void startTask();

    @Override
    public void onFailure(OUT result, final FileError error) {
        /* clear task and return failure */
        detachTask();
        if(listener != null) {
            listener.onFailure(this, error);
        }
    }

    @Override
    public void onSuccess(final Header[] headers, OUT result) {
        // A successful call refreshes the session's expiry date to now.
        String serverId = getContext().getServerFileId();
        SessionCache cache = SessionCache.getInstance();
        ProtectedDocument protectedFile = cache.getFileByName(serverId);
        if(protectedFile != null) {
            /* refresh the session timestamp */
            protectedFile.setExpiryDate(new Date());
        }
        // Detaching before notifying matters here. Detaching afterwards would clear a new request
        // started by the listener from its callback.
        detachTask();
        if(listener != null) {
            listener.onSuccess(this, result);
        }
    }
}
