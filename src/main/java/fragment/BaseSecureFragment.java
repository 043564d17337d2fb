/*
 * Shared base for sessions that work with a protected document cached in SessionCache under the
 * document's encoded server file ID. Every network step goes through the inherited connection
 * field: each start method cancels and detaches the previous task, then starts a new one with this
 * session as listener and the document as data source, so only the latest task reports back. The
 * class also acts as the document's state listener. Its completion re-verifies authorization, and
 * its auth errors lead either to the login fragment or to a fresh ping. handleAction picks between
 * handing over to the next session and opening the file.
 */
package fragment;

import android.os.Bundle;

import app.asc.task.DecryptFileTask;
import app.asc.task.OpenFileTask;
import app.asc.task.PingTask;
import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.asc.task.VerifyAuthTask;
import app.files.RequestUrlHelper;
import app.filemodel.FileError;
import app.filemodel.ItemBase;
import app.filemodel.ProtectedDocument;
import com.obdetor.filesecure.ui.fragment.BaseFragment;
import com.obdetor.filesecure.ui.fragment.LoginFragment;
import com.obdetor.filesecure.ui.fragment.RARFragment;

public abstract class BaseSecureFragment extends BaseSession implements ProtectedDocument.StateListener {

    @Override
    public void onOpen(ProtectedDocument file) {
        // ignore
    }

    /**
     * Auth errors split by code: -2200027 replaces the screen with the login fragment, while
     * -2200022 retries through a ping request; any other code goes to the listener, if one is set.
     */
    @Override
    public void onError(FileError error) {
        if (isAuthError(error)) {
            if (isSessionExpiredError(error)) {
                showLogin();
            } else {
                startPingRequest();
            }
        } else if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Completion of a document reload or open loops back into the read-only check in verifyAuth.
     */
    @Override
    public void onComplete() {
        verifyAuth();
    }

    /**
     * A read-only (protected) document ends this session through listener.onNextSession; otherwise
     * the file is opened and its result arrives through the state callbacks above.
     * UnprotectFragment replaces this choice.
     */
    protected void handleAction() {

        if (isFileProtected()) {
            listener.onNextSession(this);
        } else {
            openFileAction();
        }
    }

    protected void verifyAuth() {

        // Precondition: the session for this document must already be in SessionCache, since a
        // missing entry comes back as null and the next line dereferences it.
        ProtectedDocument file = SessionCache.getInstance().getFileByName(getDocument().getServerFileId());

        if (file.isReadOnly()) {

            // This session becomes the file's state listener and the document its policy before
            // reload is requested, so the reload's callbacks arrive here.
            file.setState(this);
            file.setPolicy(document);
            file.reload();

        } else {
            // A file that is not read-only fails verification with AUTH_ERR; unlike onError, the
            // listener is not null-checked here.
            FileError error = new FileError(FileError.ErrorCode.AUTH_ERR);
            listener.onError(error);
        }
    }


    /**
     * Checks a different code (-290012) from isSessionExpiredError; only onFailure uses it, and
     * only for failed open-file requests.
     */
    private boolean isSessionExpired(FileError error) {
        return error.getCode() == -290012;
    }

    /**
     * Example: an OPEN_FILE_REQ failing with -290012 on a locked file shows the RAR fragment and
     * returns early, skipping both BaseSession.onFailure and the listener's error; every other
     * failure takes both.
     */
    @Override
    public void onFailure(TaskBase task, FileError error) {
        TaskType type = task.getType();
        ItemBase item = getDocument();

        // an expired session while opening a file falls back to the RAR screen when the file allows it
        if (type == TaskType.OPEN_FILE_REQ && item != null) {
            String documentId = item.getServerFileId();
            ProtectedDocument file = SessionCache.getInstance().getFileByName(documentId);

            if (isSessionExpired(error) && file.isLocked()) {
                showRarScreen();
                return;
            }
        }
        super.onFailure(task, error);

        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Same start pattern as every other start method: cancelPendingRequest first keeps a single
     * task in connection. PING successes are handled by the subclasses' onSuccess.
     */
    protected void startPingRequest() {
        cancelPendingRequest();
        connection = new PingTask();
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    /**
     * Ends the controller's work through onDone when the file list cache is enabled;
     * WebConnectFragment calls this after a successful ping.
     */
    protected void refreshFileState() {
        ItemBase item = getDocument();
        ProtectedDocument file = SessionCache.getInstance().getFileByName(item.getServerFileId());

        // Only a session whose file list cache is not disabled makes the controller, if set, finish.
        if (!file.isFileListCacheDisabled()) {
            if (controller != null) {
                controller.onDone();
            }
        }
    }

    /**
     * A VERIFY_AUTH success is answered in WebConnectFragment.onSuccess by calling verifyAuth.
     */
    protected void startVerifyAuth() {
        cancelPendingRequest();
        connection = new VerifyAuthTask();
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    /**
     * The login page URL is built from the cached file's server URL plus the document, and is
     * passed to LoginFragment under the "loginUrl" key together with the responsive flag.
     */
    protected BaseFragment createLoginFragment(boolean isResponsive) {

        ItemBase item = getDocument();
        ProtectedDocument file = SessionCache.getInstance().getFileByName(item.getServerFileId());
        LoginFragment loginFragment = new LoginFragment();

        Bundle args = new Bundle();
        String url = RequestUrlHelper.buildGatewayUrl(file.getServerUrl(), getDocument());

        args.putString("loginUrl", url);
        args.putBoolean("isLoginPageResponsive", isResponsive);
        loginFragment.setArguments(args);

        return loginFragment;
    }

    protected void showRarScreen() {

        RARFragment fragment = new RARFragment();
        listener.onFragment(fragment);

    }

    /**
     * A FILE_DEC success is handled by the subclass: ProcessingFragment hands over to the next
     * session, and UnprotectFragment saves the decrypted file.
     */
    protected void startDecryptFile() {
        cancelPendingRequest();
        connection = new DecryptFileTask();
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }


    /**
     * Always requests the responsive login page layout.
     */
    public void showLogin() {
        listener.onFragment(createLoginFragment(true));
    }

    protected void startOpenFileRequest() {
        cancelPendingRequest();
        connection = new OpenFileTask();
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    /**
     * Example: when the cache is disabled and the item is inactive, the controller is cleaned up
     * but true is still returned, so the caller carries on.
     */
    protected boolean checkFileAccess() {
        ItemBase item = getDocument();
        ProtectedDocument file = SessionCache.getInstance().getFileByName(item.getServerFileId());
        boolean allowAccess = true;

        // A disabled file list cache always cleans up the controller, but access is denied, with an error to the
        // listener, only for an active item.
        if (file.isFileListCacheDisabled()) {
            if (controller != null) {
                controller.cleanUp();
            }

            if (item.isActive()) {
                allowAccess = false;
                FileError error = new FileError(FileError.ErrorCode.FILELIST_ACCESS_RESTRICTED);
                listener.onError(error);
            }
        }
        return allowAccess;
    }

    /**
     * The two codes accepted here are the same two codes that onError and
     * UnprotectFragment.onError branch on.
     */
    protected boolean isAuthError(FileError error) {
        return error.getCode() == -2200022 ||
                error.getCode() == -2200027;
    }

    protected boolean isSessionExpiredError(FileError error) {
        return error.getCode() == -2200027;
    }

    /**
     * Protection here means the cached session's read-only flag; the same cache precondition as
     * verifyAuth applies.
     */
    protected boolean isFileProtected() {

        String documentId = getDocument().getServerFileId();
        ProtectedDocument file = SessionCache.getInstance().getFileByName(documentId);

        return file.isReadOnly();
    }

    /**
     * Works like verifyAuth but calls open instead of reload and makes no read-only check, so the
     * outcome comes back through onOpen, onError or onComplete.
     */
    protected void openFileAction() {

        String documentId = getDocument().getServerFileId();
        ProtectedDocument file = SessionCache.getInstance().getFileByName(documentId);
        file.setState(this);
        file.setPolicy(document);
        file.open();
    }

    /**
     * The old task is detached from this session before the field is cleared; a null connection
     * makes this a no-op, so it is safe to call repeatedly.
     */
    protected void cancelPendingRequest() {
        if (connection != null) {
            connection.cancel();
            connection.setListener(null);
            connection = null;
        }
    }

    @Override
    public void cleanUp() {
        cancelPendingRequest();
    }
}
