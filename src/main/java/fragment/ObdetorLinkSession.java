package fragment;

import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.filemodel.FileError;
import app.filemodel.ObdetorResponse;

/**
 * Link session that starts with a ping. Once access is granted, it hands off to the
 * presenter through onNextSession.
 */
public class ObdetorLinkSession extends BaseSecureFragment {

    @Override
    public void onCancel() {
        listener.onNextSession(this);
    }

    @Override
    public void onSuccess(TaskBase taskBase, ObdetorResponse response) {

        TaskType type = taskBase.getType();
        switch(type) {
            // A ping leads to the action only when the file-access check passes. Otherwise the
            // flow stops here.
            case PING:

                if (checkFileAccess()) {
                    handleAction();
                }
                break;

            case VERIFY_AUTH:

                verifyAuth();
                break;
        }
    }

    @Override
    public void onError(FileError errorEvent) {
        // Auth errors advance to the next session instead of being reported.
        if (isAuthError(errorEvent))
            listener.onNextSession(this);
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
        return SessionType.OBDETOR_LINK_API;
    }

    @Override
    public void execute() {
        startPingRequest();
    }
}
