/*
 * Names each kind of session step; SessionFactory builds a session for every constant except
 * EXPIRE_RT.
 */
package fragment;

public enum SessionType {

    OBDETOR_API, WEBCONNECT_API, DOC_DISPLAY, MAIL_ATTACHMENT, TERMINATE_SESSION, SMAIL_API, HTML_VIEWER, VIEWER_WC_API, EXPIRE_RT, OBDETOR_LINK_API, UNPROTECT_API;

}
