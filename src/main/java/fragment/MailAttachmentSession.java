/*
 * Saves a mail attachment to a new temporary file and then hands control to the next session.
 * execute names the file item from its URI and format, points its local path at a fresh temp file,
 * and starts a save task with this session as its listener. On success the task is closed and the
 * listener's onNextSession is called, and on failure the error goes to the listener. stop does
 * nothing, and cleanUp cancels any running task.
 */
package fragment;

import com.obdetor.filesecure.application.FileSecureApplication;
import app.asc.task.MailAttachmentSaveTask;
import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ObdetorResponse;

public class MailAttachmentSession extends BaseSession {

    @Override
    public void onSuccess(TaskBase taskBase, ObdetorResponse response) {

        TaskType type = taskBase.getType();
        switch(type) {
            case MAIL_ATTACHMENT_SAVE:

                closeConnection();

                if (listener != null)
                    listener.onNextSession(this);
            break;
        }
    }

    @Override
    public void onFailure(TaskBase taskBase, FileError errorEvent) {
        super.onFailure(taskBase, errorEvent);

        if (listener != null)
            listener.onError(errorEvent);
    }

    @Override
    public void cleanUp() {
        closeConnection();
    }

    @Override
    public void stop() {
    }

    /**
     * Cancels the task and clears its listener, so callbacks from a cancelled task are not routed
     * to this session.
     */
    private void closeConnection() {
        if (connection != null) {
            connection.cancel();
            connection.setListener(null);
            connection = null;
        }
    }

    @Override
    public SessionType getApiType() {
        return SessionType.MAIL_ATTACHMENT;
    }

    @Override
    public void execute() {

        // The name is set first because the temp file is created from the item's display name.
        setNameAndLocalPath();

        // Any earlier task is cancelled before a new one starts, so at most one save task stays
        // attached.
        closeConnection();
        connection = new MailAttachmentSaveTask();
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    private void setNameAndLocalPath() {

        // The document's item must be a FileItem, because any other item type fails this cast.
        FileItem item = (FileItem) getDocument();
        item.setNameWithExtension(FileSecureApplication.getFileNameFromUri(item.getParsedUri(),
                item.getFormat()));
        item.setLocalPath(FileSecureApplication.createTempFile(item.getDisplayName()));
    }
}
