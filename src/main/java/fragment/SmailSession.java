package fragment;

import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.filemodel.FileError;
import com.obdetor.filesecure.app.filemodel.SecureResponse;

/**
 * Secure-mail session that starts with the login screen. Unlike the link session, it also forwards
 * task failures.
 */
public class SmailSession extends BaseSecureFragment {

    @Override
    public void proceed() {
        listener.onNextSession(this);
    }

    @Override
    public void onSuccess(TaskBase taskBase, SecureResponse response) {

        TaskType type = taskBase.getType();
        switch(type) {
            // A ping leads to the action only when the file-access check passes.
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
        // Auth errors advance to the next session instead of being shown.
        if (isAuthError(errorEvent))
            listener.onNextSession(this);
        else if (listener != null)
            listener.onError(errorEvent);
    }

    @Override
    public void onFailure(TaskBase taskBase, FileError errorEvent) {
        // Failures reach the listener only after the base handling has run.
        super.onFailure(taskBase, errorEvent);

        if (listener != null)
            listener.onError(errorEvent);
    }

    @Override
    public void stop() {
        cancelTask();
    }

    @Override
    public SessionType getApiType() {
        return SessionType.SMAIL_API;
    }

    @Override
    public void execute() {
        showLoginScreen();
    }
}
