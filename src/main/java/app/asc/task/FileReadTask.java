/*
 * Runs one asynchronous file read for the task's context and relays the result to the task
 * listener. onLoaded stores the bytes on the context FileItem via setKey and reports success with
 * a null result, and onError forwards the error. Both callbacks detach the reader before
 * notifying, and cancel detaches it after cancelling it, so no old reader is left behind.
 */
package app.asc.task;

import app.filemodel.FileError;
import app.filemodel.FileItem;

/**
 * Task for file reading transactions.
 */
public class FileReadTask extends TaskBase implements app.async.FileReadTask.FileReadListener {
    /** File read task */
    private app.async.FileReadTask reader;

    /**
     * Clear task.
     */
    private void detachTask() {
        if(reader != null) {
            reader.setListener(null);
            reader = null;
        }
    }

    /**
     * Start file read task.
     */
    private void startTask() {
        // detachTask first drops any earlier reader's listener link, so a restarted task is no
        // longer registered with the old reader.
        detachTask();
        reader = new app.async.FileReadTask();
        reader.setListener(this);
        reader.setContext(dataSource);
        reader.execute();
    }

    @Override
    public void onLoaded(final byte[] content) {
        detachTask();
        FileItem src = (FileItem) getContext();
        src.setKey(content);
        if(listener != null) {
            listener.onSuccess(this, null);
        }
    }

    @Override
    public void onError(final FileError error) {
        detachTask();
        if(listener != null) {
            listener.onFailure(this, error);
        }
    }

    @Override
    public void cancel() {
        if(reader != null) {
            reader.cancel(true);
        }
        detachTask();
    }

    @Override
    public TaskType getType() {
        return TaskType.FILE_READ;
    }

    @Override
    public void start() {
        startTask();
    }
}
