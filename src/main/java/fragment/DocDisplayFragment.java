/*
 * Session that shows a document in a reader fragment chosen by file type through
 * ReaderFragmentFactory. If the item is already available locally, the fragment is shown at once.
 * Otherwise a FileReadTask runs first, and its FILE_READ success shows the fragment. A failure
 * goes through BaseSession.onFailure and then to the listener, and cleanUp cancels any outstanding
 * read. The session extends BaseSession directly, so it keeps its own cancel helper and has no
 * protected-document handling.
 */
package fragment;

import app.asc.task.FileReadTask;
import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ObdetorResponse;
import app.files.FileType;
import app.files.FileUtils;
import com.obdetor.filesecure.ui.fragment.ReaderFragmentFactory;
import com.obdetor.filesecure.ui.fragment.WatermarkedFragment;

public class DocDisplayFragment extends BaseSession {

    /**
     * Cancels and detaches the running task so that only one read is ever outstanding.
     */
    private void cancelDisplayRequest() {
        if (connection != null) {
            connection.cancel();

            connection.setListener(null);
            connection = null;
        }
    }

    private void showDocument() {

        // The document item must be a FileItem; execute and this method both cast it without
        // checking.
        FileType type = FileUtils.getFileTypeOf((FileItem) getDocument());
        WatermarkedFragment fragment = ReaderFragmentFactory.createFragment(type);

        if (listener != null) {
            listener.onFragment(fragment);
        }
    }

    private void startDisplayRequest() {
        cancelDisplayRequest();
        connection = new FileReadTask();
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    /**
     * Only FILE_READ is acted on; results of any other task type are dropped.
     */
    @Override
    public void onSuccess(TaskBase task, ObdetorResponse response) {
        final TaskType type = task.getType();

        switch (type) {

            case FILE_READ:
                showDocument();
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(TaskBase task, FileError error) {
        super.onFailure(task, error);

        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void cleanUp() {
        cancelDisplayRequest();
    }

    @Override
    public void stop() {
        // ignore
    }

    @Override
    public SessionType getApiType() {
        return SessionType.DOC_DISPLAY;
    }

    @Override
    public void execute() {

        // Local availability decides whether a server read is needed before display.
        if (((FileItem) getDocument()).isAvailable()) {
            showDocument();
        } else {
            startDisplayRequest();
        }
    }
}
