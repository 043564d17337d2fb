/*
 * Builds a new session object for a SessionType, and each call returns a fresh instance.
 * BasePresenter.openSession relies on it, so a presenter can switch steps by type alone.
 */
package fragment;

public class SessionFactory {

    public static BaseSession create(SessionType type) {

        // Stays null for any type without a case. EXPIRE_RT is the only such type, and callers
        // must not pass it.
        BaseSession session = null;
        switch(type) {
            case OBDETOR_API:
                session = new ObdetorSession();
                break;

            case WEBCONNECT_API:
                session = new WebConnectFragment();
                break;

            case DOC_DISPLAY:
                session = new DocDisplayFragment();
                break;

            case MAIL_ATTACHMENT:
                session = new MailAttachmentSession();
                break;

            case TERMINATE_SESSION:
                session = new LogoutHandler();
                break;

            case VIEWER_WC_API:
                session = new ProcessingFragment();
                break;

            case SMAIL_API:
                session = new SmailSession();
                break;

            case HTML_VIEWER:
                session = new HtmlViewerFragment();
                break;

            case OBDETOR_LINK_API:
                session = new ObdetorLinkSession();
                break;

            case UNPROTECT_API:
                session = new UnprotectFragment();
                break;
        }
        return session;
    }

}
