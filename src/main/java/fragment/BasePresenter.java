/*
 * Drives one document through a chain of sessions and reports the outcome to an attached view. A
 * subclass sets the view and document, then calls openSession, which releases the current session,
 * builds a new one through SessionFactory, registers this presenter as both its listener and its
 * controller, and runs it. Sessions report back through onError, onFragment, onResult and cleanUp,
 * and subclasses chain the next step in onNextSession. Only one session is held at a time, and
 * release drops it.
 */
package fragment;

import com.obdetor.filesecure.android.lite.R;
import context.AppContext;
import app.files.StringResources;
import app.filemodel.FileError;
import app.filemodel.ItemBase;
import app.history.DocumentHistoryStore;
import app.history.TaskListener;
import app.core.OpenInFileManager;
import com.obdetor.filesecure.ui.fragment.BaseFragment;
import com.obdetor.filesecure.ui.fragment.RecentDocumentsFragment;

public abstract class BasePresenter<T extends ItemBase> implements BaseSession.Listener, BaseSession.Controller {

    public interface DocumentView {

        void showDialog(String dialogTitle, FileError errorEvent, boolean dismissWhenComplete);

        void showError(FileError errorEvent);

        void showResult(SecureFile secureFile);

        void reset();

        void setTitle(String string);

        void showFragment(BaseFragment fragment);
    }

    private DocumentView view;
    private BaseSession session;
    private AppContext document;

    public BasePresenter() {
    }


    @Override
    public void onResult(SecureFile secureFile) {
        // Unlike the other callbacks, this one calls the view without a null check, so a view must
        // be attached before a session delivers a result.
        getView().showResult(secureFile);
    }

    @Override
    public void onError(FileError errorEvent) {
        // Errors are routed by the type of the current session, so a session must be open here.
        // Unprotect failures become a dialog with a title from string resources and
        // dismissWhenComplete false, and every other type goes to the view's plain error display.
        switch (session.getApiType()) {
            case UNPROTECT_API:
                if (getView() != null) {
                    getView().showDialog(StringResources.getString(R.string.unprotect_error_title),
                            errorEvent, false);
                }
                break;
            default:
                if (getView() != null) {
                    getView().showError(errorEvent);
                }
                break;
        }
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onFragment(BaseFragment fragment) {
        if (getView() != null)
            getView().showFragment(fragment);
    }

    @Override
    public void cleanUp() {
        // Clearing the history is asynchronous, and CleanupCallback finishes the work when the
        // store reports a result.
        DocumentHistoryStore.getInstance().clearHistory(new CleanupCallback());
    }

    /**
     * Does nothing when no session is open, so repeated calls and a call before any session are
     * harmless.
     */
    protected void releaseSession() {

        if (session != null) {
            session.cleanUp();
            session = null;
        }
    }

    public void release() {
        releaseSession();
    }

    protected ItemBase getDocument() {
        // Returns null when no document context has been set.
        return document != null ? document.getItem() : null;
    }

    public abstract void start();

    public DocumentView getView() {
        return view;
    }

    public void setDocument(AppContext document) {
        this.document = document;
    }

    public void setView(DocumentView view) {
        this.view = view;
    }

    protected void openSession(SessionType apiType) {
        // The previous session is cleaned up first, so its task does not keep running alongside
        // the new one.
        releaseSession();

        // The type must be one that SessionFactory maps, because an unmapped type gives null and
        // fails at setListener.
        session = SessionFactory.create(apiType);
        // The listener and controller are attached before execute, so callbacks raised while the
        // session runs reach this presenter.
        session.setListener(this);
        session.setController(this);
        session.setDocument(document);
        session.execute();
    }

    public abstract void resume();

    public void refresh() {

        // Needs a document and an open session. It marks the cached entry for the server file id
        // busy, then stops the session.
        SessionCache.getInstance().getFileByName(getDocument().getServerFileId()).setBusy(true);
        session.stop();
    }

    /**
     * Listens for the history clear. Its start hook does nothing, and a result reactivates the
     * recent-documents screen and has the file manager remove orphaned files.
     */
    private class CleanupCallback implements TaskListener<Void> {

        public CleanupCallback() {
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Void result) {

            RecentDocumentsFragment.setActive(true);
            OpenInFileManager.getInstance().cleanOrphanedFiles();
        }
    }
}
