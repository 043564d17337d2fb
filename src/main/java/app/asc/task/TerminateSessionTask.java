package app.asc.task;

import com.obdetor.filesecure.model.api.RequestStatus;
import com.obdetor.filesecure.model.api.request.TerminateSessionRequest;
import com.obdetor.filesecure.model.api.response.TerminateSessionResponse;

import app.async.XmlRequestTask;
import app.files.RequestUrlHelper;
import app.filemodel.FileError;
import app.filemodel.ProtectedDocument;
import cz.msebera.android.httpclient.Header;

/**
 * Async task for terminating a protected file session.
 */
public class TerminateSessionTask extends AsyncRequestTask<TerminateSessionRequest, TerminateSessionResponse> {
    /** Document to terminate */
    private ProtectedDocument session;

    /**
     * Initialize a terminate session request task
     * @param session
     */
    public TerminateSessionTask(ProtectedDocument session) {
        super();
        this.session = session;
    }

    /**
     * Send terminate session request
     */
    private void sendTerminate() {
        TerminateSessionRequest params = new TerminateSessionRequest();
        TerminateSessionResponse result = new TerminateSessionResponse(true);
        // This is the session id that PingTask stored in sessionId, resent so the server can
        // identify the session to end.
        String sessionId = (session != null) ? session.getSessionId() : null;
        // The request goes to the same server URL the session was pinged on.
        String requestUrl = RequestUrlHelper.buildHandlerUrl(session.getServerUrl());
        /* initialize async request */
        requestTask = new XmlRequestTask<TerminateSessionRequest, TerminateSessionResponse>(requestUrl, result, sessionId);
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
        return TaskType.TERMINATE_SESSION;
    }

    @Override
    public void start() {
        // Base start runs before the request is built.
        super.start();
        sendTerminate();
    }

    @Override
    public void onRequestFailed(TerminateSessionResponse result, final FileError error) {
        super.reportFailure(result, error);
    }

    @Override
    public void onRequestSucceeded(final Header[] headers, final TerminateSessionResponse result) {
        RequestStatus status = result.getRequestStatus();
        // Only a return value of 1 counts as success. A missing status or any other value is
        // reported as LOGOUT_ERROR, even though the HTTP exchange succeeded.
        if((status != null) && (status.getReturnValue() == 1L)) {
            super.reportSuccess(headers, result);
        } else {
            super.reportFailure(result, new FileError(FileError.ErrorCode.LOGOUT_ERROR));
        }
    }
}
