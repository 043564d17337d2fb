/*
 * Web-connect viewer session that starts with a ping. A successful ping passes through
 * checkFileAccess and refreshFileState before handleAction chooses between the next session and
 * opening the file. A verify-auth success re-checks the document through verifyAuth, and stop
 * starts that verification. A cancel, or a policy failure with an auth code, also goes to
 * handleAction; any other policy failure reaches the listener.
 */
package fragment;

import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.filemodel.FileError;
import app.filemodel.ObdetorResponse;

public class WebConnectFragment extends BaseSecureFragment {

    @Override
    public void onCancel() {
        handleAction();
    }

    @Override
    public void onSuccess(TaskBase task, ObdetorResponse response) {
        final TaskType type = task.getType();

        switch (type) {

            case VERIFY_AUTH:
                verifyAuth();
                break;

            case PING:
                // After a ping, an active file stops here when the file list cache is disabled;
                // otherwise state is refreshed, then the action runs.
                if (checkFileAccess()) {
                    refreshFileState();
                    handleAction();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPolicyFailure(FileError error) {
        if (isAuthError(error)) {
            handleAction();
        } else if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
    }

    @Override
    public void stop() {
        startVerifyAuth();
    }

    @Override
    public SessionType getApiType() {
        return SessionType.WEBCONNECT_API;
    }

    @Override
    public void execute() {
        startPingRequest();
    }
}
