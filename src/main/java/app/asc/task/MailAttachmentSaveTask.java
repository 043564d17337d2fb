package app.asc.task;

import app.async.FileCopyTask;
import app.filemodel.FileError;

/**
 * Task for saving mail attachments.
 */
public class MailAttachmentSaveTask extends TaskBase implements FileCopyTask.CopyCallback {
    /** Attachment save task */
    private FileCopyTask saver;

    /**
     * Detach internal task.
     */
    private void detachTask() {
        // Clearing the listener stops a cancelled or replaced saver from reporting back.
        if(saver != null) {
            saver.setListener(null);
            saver = null;
        }
    }

    /**
     * Start internal task.
     */
    private void startTask() {
        detachTask();
        saver = new FileCopyTask();
        saver.setListener(this);
        // The copy task works on this task's context, passed as its request.
        saver.setRequest(dataSource);
        saver.execute();
    }

    @Override
    public void start() {
        startTask();
    }

    @Override
    public void cancel() {
        if(saver != null) {
            // The saver is cancelled first, then detached, so no late callback reaches the
            // listener.
            saver.cancel(true);
        }
        detachTask();
    }

    @Override
    public TaskType getType() {
        return TaskType.MAIL_ATTACHMENT_SAVE;
    }

    @Override
    public void onSuccess() {
        detachTask();
        if(listener != null) {
            // Success carries no data, so the listener gets a null result.
            listener.onSuccess(this, null);
        }
    }

    @Override
    public void onError(FileError error) {
        detachTask();
        if(listener != null) {
            listener.onFailure(this, error);
        }
    }
}
