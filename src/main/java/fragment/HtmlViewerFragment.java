/*
 * Session that only shows an HTMLWebViewFragment through the listener. Its task, cancel, policy
 * and stop callbacks do nothing, and its document error handling is inherited from
 * BaseSecureFragment.
 */
package fragment;

import app.asc.task.TaskBase;
import app.filemodel.FileError;
import app.filemodel.ObdetorResponse;
import com.obdetor.filesecure.ui.fragment.HTMLWebViewFragment;

public class HtmlViewerFragment extends BaseSecureFragment {

    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess(TaskBase task, ObdetorResponse response) {

    }

    @Override
    public void onPolicyFailure(FileError error) {

    }

    @Override
    public void stop() {

    }

    @Override
    public SessionType getApiType() {
        return SessionType.HTML_VIEWER;
    }

    @Override
    public void execute() {
        HTMLWebViewFragment fragment = new HTMLWebViewFragment();
        // The listener must be set before execute, because it is not null-checked here.
        listener.onFragment(fragment);
    }
}
