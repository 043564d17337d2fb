package app.asc.task;

import app.filemodel.FileError;

/**
 * Task for file save transactions
 */
public class FileSaveTask extends TaskBase implements app.async.FileSaveTask.FileSaveListener {
    /** File writer */
    private app.async.FileSaveTask writer;
    /** Content to be written to file system */
    private byte[] content;
    /** Output filename */
    private String fileName;

    /**
     * The array is kept as passed, not copied. Changes made to it before the save runs are written
     * out.
     */
    public FileSaveTask(byte[] content, String fileName) {
        this.content = content;
        this.fileName = fileName;
    }

    /**
     * Clear task.
     */
    private void detachTask() {
        // Clearing the listener stops a cancelled or replaced writer from reporting back to this
        // task.
        if(writer != null) {
            writer.setListener(null);
            writer = null;
        }
    }

    /**
     * Start file save task.
     */
    private void startTask() {
        // A restart detaches the previous writer without cancelling it. Only the newest writer
        // reports.
        detachTask();
        writer = new app.async.FileSaveTask();
        writer.setListener(this);
        // Path and data come from the constructor arguments, so every start writes the same
        // content to the same file.
        writer.setPath(getFileName());
        writer.setData(getContent());
        writer.execute();
    }

    @Override
    public void onError(final FileError error) {
        detachTask();
        if(listener != null) {
            listener.onFailure(this, error);
        }
    }

    @Override
    public void onSaved() {
        detachTask();
        if(listener != null) {
            // A save produces no data, so the listener gets a null result.
            listener.onSuccess(this, null);
        }
    }

    @Override
    public void cancel() {
        // The writer is cancelled first, then detached, so no late callback reaches the listener.
        if(writer != null) {
            writer.cancel(true);
        }
        detachTask();
    }

    @Override
    public TaskType getType() {
        return TaskType.FILE_SAVE;
    }

    @Override
    public void start() {
        startTask();
    }

    /**
     * Get the content to be written to file.
     * @return file content as byte[]
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Get output file name.
     * @return the filename for this file save task
     */
    public String getFileName() {
        return fileName;
    }
}
