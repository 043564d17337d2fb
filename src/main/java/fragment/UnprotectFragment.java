/*
 * Session that removes protection from a file and saves a plain copy. It starts with a ping, and
 * on success it either requests unprotection when the cached session is read-only, or opens the
 * file and waits for onComplete to make that request. The chain then decrypts, saves to a newly
 * created unprotected path and passes the saved file to the controller. Task failures go only to
 * the listener. Document errors are reworked: one auth code re-pings, and the session-expired code
 * is replaced with SESSION_EXP_ERR.
 */
package fragment;

import app.asc.task.FileSaveTask;
import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.asc.task.UnprotectFileTask;
import app.core.OpenInFileManager;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ObdetorResponse;
import storage.FileFactory;
import com.obdetor.filesecure.application.FileSecureApplication;

public class UnprotectFragment extends BaseSecureFragment {

    private void startUnprotectRequest() {
        cancelPendingRequest();
        connection = new UnprotectFileTask();
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    /**
     * The new path is named after the item's name and is created on each call, so it is taken once
     * and stored on the item.
     */
    private String getUnprotectedFilePath() {
        return FileSecureApplication.createUnprotectedFile(((FileItem) getDocument()).getName());
    }

    private void startFileDecryption() {
        cancelPendingRequest();
        FileItem file = (FileItem) document.getItem();

        // The item gets a new unprotected-file path named by getName; it must be set before
        // FileSaveTask reads it.
        file.setUnprotectedPath(getUnprotectedFilePath());
        connection = new FileSaveTask(file.getKey(), file.getUnprotectedPath());
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    /**
     * Replaces the base verifyAuth step: once the document has opened, unprotection is requested
     * directly.
     */
    @Override
    public void onComplete() {
        startUnprotectRequest();
    }

    @Override
    public void onCancel() {
        // ignore
    }

    @Override
    public void onSuccess(TaskBase task, ObdetorResponse response) {
        TaskType type = task.getType();

        switch (type) {

            case PING:
                handleAction();
                break;

            case UNPROTECT_FILE_REQ:
                startDecryptFile();
                break;

            case FILE_DEC:
                startFileDecryption();
                break;

            // Last step: the saved file is looked up by the item's unprotected path and passed to
            // the controller.
            case FILE_SAVE:
                FileItem item = (FileItem) getDocument();
                SecureFile file = FileFactory.fileAt(item.getUnprotectedPath());
                OpenInFileManager.getInstance().canOpenFile(file);
                // The controller must be set by this step, as it is not null-checked.
                controller.onResult(file);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPolicyFailure(FileError error) {

    }

    /**
     * Skips BaseSession.onFailure and the base RAR fallback; every task failure goes straight to
     * the listener.
     */
    @Override
    public void onFailure(TaskBase task, FileError error) {

        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Example: -2200022 starts a new ping and reports nothing, -2200027 reaches the listener as
     * SESSION_EXP_ERR, and any other error is forwarded unchanged.
     */
    @Override
    public void onError(FileError error) {
        if (isAuthError(error)) {
            if (!isSessionExpiredError(error)) {
                startPingRequest();
                return;
            }

            error = new FileError(FileError.ErrorCode.SESSION_EXP_ERR);
        }

        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public SessionType getApiType() {
        return SessionType.UNPROTECT_API;
    }

    @Override
    public void execute() {
        startPingRequest();
    }

    @Override
    protected void handleAction() {
        if (isFileProtected()) {
            startUnprotectRequest();
        } else {
            openFileAction();
        }
    }
}
