/*
 * Base for one step of a document flow, run through a task whose success and failure come back
 * through TaskBase.TaskListener. The Listener receives hand-offs to the next session, errors and
 * fragments to show, and the Controller receives results, completion and cleanup requests. The
 * owner sets the listener, controller and document before calling execute, as
 * BasePresenter.openSession does.
 */
package fragment;

import app.asc.task.TaskBase;
import context.AppContext;
import app.filemodel.FileError;
import app.filemodel.ItemBase;
import com.obdetor.filesecure.ui.fragment.BaseFragment;

public abstract class BaseSession implements TaskBase.TaskListener {

    public interface Listener {

        void onNextSession(BaseSession session);

        void onError(FileError errorEvent);

        void onFragment(BaseFragment fragment);
    }

    public interface Controller {

        void onResult(SecureFile secureFile);

        void onDone();

        void cleanUp();
    }

    /**
     * The running task, if any; subclasses start it and are responsible for cancelling it.
     */
    protected TaskBase connection;
    protected Listener listener;
    protected Controller controller;
    protected AppContext document;

    public BaseSession() {
    }

    /**
     * Ignores task failures by default; subclasses that report them override this and notify the
     * listener.
     */
    @Override
    public void onFailure(TaskBase taskBase, FileError errorEvent) {

    }

    public abstract void cleanUp();

    public abstract void stop();

    protected ItemBase getDocument() {
        return document != null ? document.getItem() : null;
    }

    public abstract SessionType getApiType();

    public abstract void execute();

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDocument(AppContext document) {
        this.document = document;
    }
}
