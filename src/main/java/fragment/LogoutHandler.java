/*
 * Logout session that terminates every cached protected-document session one at a time. For each
 * key, the file is saved with this session as its state listener. The file's onOpen callback
 * starts a TerminateSessionTask, and that task's success or failure removes the key from
 * SessionCache and moves on to the next one. When no keys remain, the listener gets onNextSession
 * if every termination succeeded, or LOGOUT_ERROR otherwise.
 */
package fragment;

import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.asc.task.TerminateSessionTask;
import app.filemodel.FileError;
import app.filemodel.ProtectedDocument;
import app.filemodel.ObdetorResponse;
import java.util.Set;

public class LogoutHandler extends BaseSession implements ProtectedDocument.StateListener {

    /**
     * Holds the cache's live key set rather than a copy, so each removeFile call shrinks it; that
     * shrinking is what ends the loop.
     */
    private Set<String> fileNames;

    /**
     * The key being terminated right now; both onSuccess and onFailure remove it from the cache.
     */
    private String currentFile;

    /**
     * Once set by any failed termination, it stays set for the rest of the run and turns the final
     * result into LOGOUT_ERROR.
     */
    private boolean logoutFailed;

    private void cancelLogoutRequest() {
        if (connection != null) {
            connection.cancel();
            connection.setListener(null);
            connection = null;
        }
    }

    private void startLogoutRequest(ProtectedDocument file) {
        cancelLogoutRequest();
        connection = new TerminateSessionTask(file);
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    private void logoutFile(ProtectedDocument file) {

        file.setState(this);
        file.setPolicy(document);
        file.save();
    }


    /**
     * Example: with keys A and B, a failing A is still removed, a succeeding B is removed too, and
     * the empty set then reports LOGOUT_ERROR because logoutFailed is true.
     */
    private void logoutNextFile() {
        SessionCache cache = SessionCache.getInstance();

        if (fileNames == null) {
            fileNames = cache.getFileNames();
        }

        if (!fileNames.isEmpty()) {
            // The first key of the set is taken each round, so progress depends on the previous
            // key having been removed from the cache's map.
            Object[] keys = fileNames.toArray();
            currentFile = keys[0].toString();
            ProtectedDocument file = cache.getFileByKey(currentFile);
            logoutFile(file);

        } else if (listener != null && !logoutFailed) {
            listener.onNextSession(this);
        } else {
            FileError error = new FileError(FileError.ErrorCode.LOGOUT_ERROR);
            listener.onError(error);
        }
    }

    @Override
    public void onPolicyFailure(FileError error) {
        // ignore
    }

    /**
     * Document state errors are dropped, so a save that never reaches onOpen leaves the logout
     * waiting.
     */
    @Override
    public void onError(FileError error) {
        // ignore
    }

    @Override
    public void cleanUp() {
        cancelLogoutRequest();
    }

    /**
     * The file's onOpen callback, fired during the save started in logoutFile, is what triggers
     * the server-side termination for that file.
     */
    @Override
    public void onOpen(ProtectedDocument file) {
        startLogoutRequest(file);
    }

    @Override
    public void onSuccess(TaskBase task, ObdetorResponse response) {
        TaskType type = task.getType();

        switch (type) {
            case TERMINATE_SESSION:
                SessionCache.getInstance().removeFile(currentFile);
                logoutNextFile();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(TaskBase task, FileError error) {
        logoutFailed = true;
        SessionCache.getInstance().removeFile(currentFile);
        logoutNextFile();
    }

    @Override
    public void onCancel() {
        // ignore
    }

    @Override
    public void stop() {
        // ignore
    }

    @Override
    public void onComplete() {
     // ignore
    }

    @Override
    public SessionType getApiType() {
        return SessionType.TERMINATE_SESSION;
    }

    @Override
    public void execute() {
        logoutNextFile();
    }
}
