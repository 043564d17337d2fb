package fragment;

import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.filemodel.FileError;
import app.filemodel.ObdetorResponse;

/**
 * Full open flow: ping, then either an open-file request or openFileAction. That is followed by
 * decryption and the hand-off.
 */
public class ObdetorSession extends BaseSecureFragment {

    public ObdetorSession() {
    }

    /**
     * A cache entry already marked active goes through an open-file request. Otherwise the file is
     * opened directly.
     */
    protected void routeByStatus() {

        String serverFileId = getDocument().getServerFileId();
        if (SessionCache.getInstance().getFileByName(serverFileId).isBusy()) {
            startOpenFileRequest();
        } else {
            openFileAction();
        }
    }

    @Override
    public void onCancel() {
        startOpenFileRequest();
    }

    @Override
    public void onSuccess(TaskBase taskBase, ObdetorResponse response) {

        TaskType type = taskBase.getType();
        switch(type) {
            case PING:

                if (checkFileAccess()) {
                    // File state is refreshed before routing, so routeByStatus reads the updated
                    // entry.
                    refreshFileState();
                    routeByStatus();
                }
                break;

            case VERIFY_AUTH:

                verifyAuth();
                break;

            case OPEN_FILE_REQ:

                startDecryptFile();
                break;

            // The presenter gets the hand-off only after decryption has succeeded.
            case FILE_DEC:

                listener.onNextSession(this);
                break;
        }
    }

    @Override
    public void onError(FileError errorEvent) {
        // Auth errors here start the open-file request again, where the link and mail sessions
        // would hand off instead.
        if (isAuthError(errorEvent))
            startOpenFileRequest();
        else if (listener != null)
            listener.onError(errorEvent);
    }

    @Override
    public void onPolicyFailure(FileError error) {
        // A failed token refresh is handled like any other error of this session.
        onError(error);
    }

    @Override
    public void stop() {
        cancelPendingRequest();
    }

    @Override
    public SessionType getApiType() {
        return SessionType.OBDETOR_API;
    }

    @Override
    public void execute() {
        startPingRequest();
    }
}
