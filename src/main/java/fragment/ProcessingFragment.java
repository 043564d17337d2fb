/*
 * Viewer session that gets a file processed on the server and then decrypts it. It starts with an
 * open-file request and compares the file's SHA-1 with the stored server info: an unchanged hash
 * goes straight to decryption. Otherwise the hash is verified, the file is uploaded if the server
 * lacks it, and CheckStatusTask is polled every two seconds until processing completes. The pages
 * are then downloaded, the PDF map saved and the file decrypted, after which control passes to the
 * next session. pollHandler is shared state: a non-null value keeps polling alive, and nulling it
 * stops the rescheduling.
 */
package fragment;

import android.os.Handler;
import android.os.Message;

import app.asc.task.CheckStatusTask;
import app.asc.task.DownloadTask;
import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.asc.task.UploadFileTask;
import app.asc.task.VerifyHashTask;
import app.files.FileSecureHelper;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.NamePair;
import app.filemodel.ObdetorResponse;
import app.history.WebPdfMapStore;
import storage.FileFactory;
import com.obdetor.filesecure.model.api.response.CheckStatusResponse;
import com.obdetor.filesecure.model.api.response.ProcessStatus;
import com.obdetor.filesecure.model.api.response.VerifyHashResponse;

import java.util.ArrayList;

public class ProcessingFragment extends WebConnectFragment {

    /**
     * Created lazily just before the first status check; set to null on completion, on a status
     * failure or in cleanUp so that no further check is queued.
     */
    PollHandler pollHandler;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created it; each message triggers one status check.
     */
    private class PollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            checkStatus();
        }
    }

    private void saveFileInfo() {
        FileItem file = (FileItem) getDocument();

        if (file.getServerInfo() != null) {
            WebPdfMapStore.getInstance().savePdfMap(null, file);
        }
    }

    private void checkStatus() {
        cancelPendingRequest();
        connection = new CheckStatusTask();
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    private void startPageRequest(int count) {
        cancelPendingRequest();
        connection = new DownloadTask(count);
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    private void startUploadRequest() {
        cancelPendingRequest();
        connection = new UploadFileTask();
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    private void startVerifyRequest() {
        cancelPendingRequest();
        connection = new VerifyHashTask();
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    /**
     * Example: with no stored server info, a new NamePair holding only the hash is attached and
     * verified; a stored hash equal to the current one skips verification and decrypts at once; a
     * different one clears the old map and cached file, stores the new hash, then verifies.
     */
    private void openFileRequest() {
        FileItem item = (FileItem) getDocument();

        if (item.getServerInfo() == null) {
            NamePair fileInfo = new NamePair();
            String hash = FileSecureHelper.fileSha1(item);
            fileInfo.setSecond(hash);
            item.setServerInfo(fileInfo);
        } else {
            String hash = FileSecureHelper.fileSha1(item);

            if (hash.equals(item.getServerInfo().getSecond())) {
                startDecryptFile();
                return;
            } else {
                updateFileHash();
                item.getServerInfo().setSecond(hash);
            }
        }
        startVerifyRequest();
    }

    /**
     * Removes the item's PDF map entry and deletes the file named by the first value of its server
     * info, so that a changed file is not served from stale output.
     */
    private void updateFileHash() {
        FileItem file = (FileItem) getDocument();
        ArrayList<FileItem> fileList = new ArrayList<FileItem>();

        fileList.add(file);
        WebPdfMapStore.getInstance().removePdfMaps(null, fileList);

        if (file.getServerInfo() != null) {
            SecureFile secureFile = FileFactory.fileAt(file.getServerInfo().getFirst());
            secureFile.delete();
        }
    }

    /**
     * This switch replaces WebConnectFragment's onSuccess entirely, so PING and VERIFY_AUTH
     * successes fall to the default case here.
     */
    @Override
    public void onSuccess(TaskBase task, ObdetorResponse response) {
        TaskType type = task.getType();

        switch (type) {

            case OPEN_FILE_REQ:
                openFileRequest();
                break;

            case VERIFY_HASH:
                if (response instanceof VerifyHashResponse) {
                    VerifyHashResponse hashResponse = (VerifyHashResponse) response;

                    // A file-found value of 1 skips the upload and starts polling at once; any
                    // other value uploads first.
                    if (hashResponse.getFileFound() == 1) {
                        if (pollHandler == null) {
                            pollHandler = new PollHandler();
                        }
                        checkStatus();
                    } else {
                        startUploadRequest();
                    }
                }
                break;

            case UPLOAD:
                if (pollHandler == null) {
                    pollHandler = new PollHandler();
                }
                checkStatus();
                break;

            case CHECK_STATUS:
                if (response instanceof CheckStatusResponse) {
                    CheckStatusResponse statusResponse = (CheckStatusResponse) response;

                    // status code 3: server finished processing the file
                    if (statusResponse.getProcessStatus().getCode() == ProcessStatus.State.COMPLETE) {
                        pollHandler = null;
                        startPageRequest(statusResponse.getPageCount());
                    } else if (pollHandler != null) {
                        // Each unfinished status schedules exactly one new check 2000 ms later, so
                        // at most one poll message is queued at a time; with a null handler,
                        // polling simply stops.
                        pollHandler.sendMessageDelayed(new Message(), 2000L);
                    }
                }
                break;

            case DOWNLOAD:
                saveFileInfo();
                startDecryptFile();
                break;

            case FILE_DEC:
                listener.onNextSession(this);
                break;

            default:
                break;
        }
    }

    /**
     * Only a failed status check stops polling; every failure then goes through
     * BaseSecureFragment's handling, including its RAR fallback for open-file requests.
     */
    @Override
    public void onFailure(TaskBase task, FileError error) {
        TaskType type = task.getType();

        if (type == TaskType.CHECK_STATUS) {
            pollHandler = null;
        }
        super.onFailure(task, error);
    }

    @Override
    public void cleanUp() {
        // A queued check is dropped and polling stops rescheduling before the pending task is
        // cancelled.
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        pollHandler = null;
        super.cleanUp();
    }

    /**
     * FileOpenFragment answers this type by opening the viewer type configured in AppInitializer.
     */
    @Override
    public SessionType getApiType() {
        return SessionType.VIEWER_WC_API;
    }

    @Override
    public void execute() {
        startOpenFileRequest();
    }
}
