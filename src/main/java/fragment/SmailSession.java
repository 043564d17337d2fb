/*
 * Runs the secure-mail step. execute sends a ping; a successful ping that passes the file access
 * check goes on to handleAction, and a VERIFY_AUTH result calls verifyAuth. Cancellation and
 * authentication errors both hand off to the listener's next session, while other errors and task
 * failures are passed to the listener's onError.
 */
package fragment;

import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.filemodel.FileError;
import app.filemodel.ObdetorResponse;

/**
 * Secure-mail session that starts with a ping. Unlike the link session, it also forwards
 * task failures.
 */
public class SmailSession extends BaseSecureFragment {

    @Override
    public void onCancel() {
        listener.onNextSession(this);
    }

    @Override
    public void onSuccess(TaskBase taskBase, ObdetorResponse response) {

        TaskType type = taskBase.getType();
        // Task types other than these two are ignored.
        switch(type) {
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
        // Auth errors move on to the next session instead of being shown as errors.
        if (isAuthError(errorEvent))
            listener.onNextSession(this);
        else if (listener != null)
            listener.onError(errorEvent);
    }

    @Override
    public void onFailure(TaskBase taskBase, FileError errorEvent) {
        super.onFailure(taskBase, errorEvent);

        if (listener != null)
            listener.onError(errorEvent);
    }

    @Override
    public void onPolicyFailure(FileError error) {
        // A failed token refresh is handled like any other error of this session.
        onError(error);
    }

    @Override
    public void stop() {
        // stop only cancels a pending request, and no hand-off follows.
        cancelPendingRequest();
    }

    @Override
    public SessionType getApiType() {
        return SessionType.SMAIL_API;
    }

    @Override
    public void execute() {
        startPingRequest();
    }
}
