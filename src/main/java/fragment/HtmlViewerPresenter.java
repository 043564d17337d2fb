package fragment;

import app.files.FileType;
import app.filemodel.UrlItem;

/**
 * Runs the link session first, then switches to the HTML viewer once that session hands off.
 */
public class HtmlViewerPresenter extends BasePresenter<UrlItem> {

    @Override
    public void onNextSession(BaseSession session) {
        SessionType type = session.getApiType();
        switch(type) {
            // Hand-offs from any other session type are ignored.
            case OBDETOR_LINK_API:

                openSession(SessionType.HTML_VIEWER);
                break;
        }
    }

    @Override
    public void start() {
        BasePresenter.DocumentView view = getView();
        // Secure mail gets a fixed title, and every other item shows its file name.
        if (getDocument().getFileType() == FileType.SMAIL)
            view.setTitle("Secure Email");
        else
            view.setTitle(getDocument().getFileName());
        openSession(SessionType.OBDETOR_LINK_API);
    }

    @Override
    public void resume() {
        // A link cannot be unprotected (the unprotect session needs a FileItem), so the viewer is
        // shown again in place of the loading screen.
        openSession(SessionType.HTML_VIEWER);
    }
}
