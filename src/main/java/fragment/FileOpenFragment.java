/*
 * Presenter that loads the file's history entry through DocumentHistoryStore. It merges the
 * returned entry into the current FileItem, then opens a first viewer session chosen by file type.
 * When a session finishes, onNextSession picks the follow-up session from the finished session's
 * type and the file's permissions, or shows an error on the view. Content-URI items with no local
 * path first go through a MAIL_ATTACHMENT session. The call order is start, then onResult, then
 * one or more openSession and onNextSession rounds.
 */
package fragment;

import app.core.OpenInFileManager;
import app.files.FileType;
import app.files.FileUtils;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.UriSchemeType;
import app.history.DocumentHistoryStore;
import app.history.TaskListener;
import storage.AppInitializer;
import storage.FileFactory;
import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.ui.fragment.RecentDocumentsFragment;

import java.io.File;

/**
 * Presenter that loads a file's history entry, then picks and chains viewer sessions by SessionType.
 */
public class FileOpenFragment extends BasePresenter<FileItem> implements TaskListener<FileItem> {


    /**
     * Despite the name, this only records the item in document history and marks the
     * recent-documents screen active.
     */
    private void openFileInViewer(FileItem fileItem) {

        DocumentHistoryStore.getInstance().saveDocuments(null, fileItem);
        RecentDocumentsFragment.setActive(true);
    }

    /**
     * Example: a local path directly inside the app cache directory deletes just that file, while
     * a path such as cache/x/a.pdf deletes the whole directory x. A null local path deletes
     * nothing.
     */
    private void deleteTempFiles() {
        FileItem file = (FileItem) getDocument();
        String key = file.getLocalPath();

        if (key != null) {
            SecureFile oFile = FileFactory.fileAt(key);
            File outFile = oFile.getAbsoluteFile();
            File outDir = FileFactory.fileAt(key).getParentFile();

            if (outDir.equals(FileFactory.fileAt(FileUtils.getCacheDirectory(FileSecureApplication.getAppContext())))) {
                FileUtils.deleteRecursive(outFile);
            } else {
                FileUtils.deleteRecursive(outDir);
            }
        }
    }

    /**
     * Maps PDF to OBDETOR_API and SMAIL to SMAIL_API; every other file type goes to
     * WEBCONNECT_API.
     */
    private SessionType resolveViewerType() {
        SessionType apiType;
        FileItem file = (FileItem) getDocument();
        FileType type = file.getFileType();

        if (type == FileType.PDF) {
            apiType = SessionType.OBDETOR_API;
        } else if (type == FileType.SMAIL) {
            apiType = SessionType.SMAIL_API;
        } else {
            apiType = SessionType.WEBCONNECT_API;
        }
        return apiType;
    }

    private void showFileInfo() {
        FileItem fileItem = (FileItem) getDocument();

        if (fileItem.isAvailable()) {

            // An available item without a header is treated as corrupt: its temporary files are
            // removed and CORRUPT_FILE_ERROR is shown.
            if (fileItem.getHeader() != null) {
                if (fileItem.getFileType() != FileType.SMAIL) {
                    OpenInFileManager.getInstance().canOpenItem(fileItem);
                }
                SessionType viewerType = resolveViewerType();
                openSession(viewerType);
            } else {
                deleteTempFiles();
                getView().showError(new FileError(FileError.ErrorCode.CORRUPT_FILE_ERROR));
            }
        } else {
            // Items that are not available are passed, with the view, to the authentication
            // handler instead of opening a session.
            AppInitializer.getAuthHandler().onAction(getView());
        }
    }

    private void requestFileLoad() {
        FileItem file = (FileItem) getDocument();

        DocumentHistoryStore.getInstance().getDocument(this, file);
    }

    @Override
    public void onDone() {
        FileItem fileItem = (FileItem) getDocument();

        OpenInFileManager.getInstance().deleteItem(fileItem);
        openFileInViewer(fileItem);
    }

    @Override
    public void onStart() {

    }

    /**
     * Called by a finished session with itself; the finished session's type, not this presenter's
     * state, selects the next step.
     */
    @Override
    public void onNextSession(BaseSession session) {
        FileItem file = (FileItem) getDocument();
        SessionType apiType = session.getApiType();
        SessionType next;

        switch (apiType) {

            case WEBCONNECT_API:
                // Example: forwarding allowed but saving not shows NEW_SO_NOT_ENABLED_ERROR;
                // export of an "other" file, or forward plus save, goes to HTML_VIEWER; anything
                // else uses the fallback viewer, but a fallback of HTML_VIEWER also needs print
                // permission, or LITE_VIEWER_NOT_ENABLED_ERROR is shown.
                if (FileUtils.canForward(file) && !FileUtils.canSave(file)) {
                    getView().showError(new FileError(FileError.ErrorCode.NEW_SO_NOT_ENABLED_ERROR));
                } else if ((FileUtils.canExport(file) && FileUtils.isOther(file)) ||
                        (FileUtils.canForward(file) && FileUtils.canSave(file))) {
                    next = SessionType.HTML_VIEWER;
                    openSession(next);
                } else {
                    next = AppInitializer.getFallbackViewerType();
                    if (next != SessionType.HTML_VIEWER || FileUtils.canPrint(file)) {
                        openSession(next);
                    } else {
                        getView().showError(new FileError(FileError.ErrorCode.LITE_VIEWER_NOT_ENABLED_ERROR));
                    }
                }
                break;

            case OBDETOR_API:
            case VIEWER_WC_API:
                next = AppInitializer.getViewerType();
                openSession(next);
                break;

            case MAIL_ATTACHMENT:
                // Any extension beginning with "smail", in any case, gets the fixed title; this
                // repeats the title rule in onResult for items that took the mail-attachment
                // route.
                if (FileUtils.getExtension(file.getFileName()).toLowerCase().startsWith("smail")) {
                    getView().setTitle("Secure Email");
                } else {
                    getView().setTitle(file.getFileName());
                }
                showFileInfo();
                break;

            case SMAIL_API:
                next = SessionType.HTML_VIEWER;
                openSession(next);
                break;

            // Any other session type ends the chain here.
            default:
                break;
        }
    }

    @Override
    public void start() {
        // The previous session is released before the load, so its callbacks cannot interleave
        // with the new history lookup.
        releaseSession();
        requestFileLoad();
    }

    @Override
    public void resume() {
        // Resuming always runs the unprotect session, whatever viewer was open before.
        openSession(SessionType.UNPROTECT_API);
    }


    @Override
    public void onResult(FileItem result) {

        FileItem fileItem = (FileItem) getDocument();

        // A null result leaves the item's existing path, name and server info untouched.
        if (result != null) {
            fileItem.setLocalPath(result.getLocalPath());
            fileItem.setNameWithExtension(result.getDisplayName());
            fileItem.setServerInfo(result.getServerInfo());
        }

        // Content-URI items with no local copy take the MAIL_ATTACHMENT detour; when that session
        // completes, onNextSession sets the title and calls showFileInfo just like the else
        // branch.
        if (fileItem.getScheme() == UriSchemeType.CONTENT && fileItem.getLocalPath() == null) {
            openSession(SessionType.MAIL_ATTACHMENT);

        } else {
            if (FileUtils.getExtension(fileItem.getFileName()).toLowerCase().startsWith("smail")) {
                getView().setTitle("Secure Email");
            } else {
                getView().setTitle(fileItem.getFileName());
            }
            showFileInfo();
        }
    }
}
