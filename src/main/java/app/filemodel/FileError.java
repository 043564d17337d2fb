/*
 * Builds user-facing errors of two kinds. Server-defined errors carry the server's own numeric
 * code and message. Client-defined errors come from ErrorCode, which pairs a fixed code with a
 * string resource. The private origin decides which pair getCode and getDescription read, so a
 * server error never touches the null errorCode and a client error ignores code and message. A
 * policy-server name, when passed, is appended to a client error's text.
 */
package app.filemodel;

import com.obdetor.filesecure.android.lite.R;

import app.files.StringResources;

public class FileError {
    private ErrorOrigin origin;
    private ErrorCode errorCode;

    private String message;
    private int code;

    private String policyServer;

    /**
     * Server errors: errorCode stays null, so every read must go through the origin check.
     */
    public FileError(int code,String description){
        this.code=code;
        message=description;
        origin=ErrorOrigin.SERVER_DEFINED;
        errorCode=null;
    }

    /**
     * Client errors leave code at 0 and message null; getCode reports the enum's code instead.
     */
    public FileError(ErrorCode errorCode){
        this.errorCode=errorCode;
        origin=ErrorOrigin.CLIENT_DEFINED;
    }

    public FileError(ErrorCode errorCode,String policyServer){
        this.errorCode=errorCode;
        origin=ErrorOrigin.CLIENT_DEFINED;
        this.policyServer=policyServer;
    }

    /**
     * e.g. a client FILE_NOT_FOUND error gives -2200011, while a server error built with 500 gives
     * 500.
     */
    public int getCode(){ return origin==ErrorOrigin.CLIENT_DEFINED ? errorCode.code : code; }

    public String getDescription(){
        String desc="";
        // Client errors use the enum's message resource, followed by the policy server when one
        // was given.
        if(origin==ErrorOrigin.CLIENT_DEFINED){
            desc=StringResources.getString(errorCode.messageResId);
            if(null!=policyServer)
                desc+= "\n"+ StringResources.getString(R.string.policy_server)+" : "+ policyServer;
        }else{
            // A server message gets a trailing newline; a null message gives an empty description.
            desc=null==message?"":message+"\n";
        }
        return desc;
    }

    /**
     * Codes are matched by value, not by order: declaration order differs from numeric order.
     * Several codes share one message, e.g. HTTP_404, HTTP_5XX and SERVER_UNREACHABLE all show
     * http_err, so only getCode tells them apart.
     */
    public enum ErrorCode{
        ERROR(-2200000,R.string.error),
        HTTP_ERR(-2200001,R.string.http_err),
        HTTP_404(-2200002,R.string.http_err),
        HTTP_5XX(-2200003,R.string.http_err),
        SERVER_UNREACHABLE(-2200004,R.string.http_err),
        CONNECTION_ABORT(-2200005,R.string.http_err),
        INVALID_URL(-2200006,R.string.invalid_url),
        SSL_UNVERIFIED(-2200007,R.string.ssl_unverified),
        API_RESPONSE_ERR(-2200008,R.string.error),
        NO_INTERNET_ERR(-2200018,R.string.no_internet_connection),
        LOGOUT_ERROR(-2200020,R.string.logout_err),
        XML_PARSE(-2200009,R.string.xml_parse),
        OUT_OF_MEMORY(-2200010,R.string.out_of_memory),
        FILE_NOT_FOUND(-2200011,R.string.file_not_found),
        FILE_READ_ERR(-2200012,R.string.file_read_err),
        FILE_PASSWORD_PROTECTED(-2200019,R.string.file_password_protected),
        ENCRYPT_ERR(-2200013,R.string.file_processing_error),
        DECRYPT_ERR(-2200014,R.string.file_processing_error),
        RENDER_ERROR(-2200015,R.string.error),
        UNSUPPORTED_FILE_FORMAT(-2200016,R.string.unsupported_file_format),
        UNPROTECTED_FILE_ERROR(-2200017,R.string.unprotected_file),
        CORRUPT_FILE_ERROR(-2200021,R.string.corrupted_file),
        POLICY_SERVER_ERROR(-242026,R.string.policy_server_error),
        NEW_SO_NOT_ENABLED_ERROR(-2200029,R.string.online_view_not_enabled_error),
        LITE_VIEWER_NOT_ENABLED_ERROR(-2200030,R.string.online_view_not_enabled_error),
        ASC_DECRYPT_ERR(-2200023,R.string.asc_error),
        ASC_ENCRYPT_ERR(-2200024,R.string.asc_error),
        ASC_ERR(-2200026,R.string.asc_error),
        SAUTH_ERR(-2200022,R.string.sAuth_error),
        SAUTH_ERR_NO_TOKEN(-2200027,R.string.sAuth_error),
        AUTH_ERR(-2200025,R.string.auth_error),
        FILELIST_ACCESS_RESTRICTED(-2200031,R.string.filelist_access_restricted),
        NOT_PROTECTED_FILE_ERROR(-2200028,R.string.not_protected_file),
        SAVE_FILE_ERR(-2200032,R.string.file_processing_error),
        SESSION_EXP_ERR(-2200033,R.string.session_expired_error),
        FILE_PROCESSING_ERR(-2200034,R.string.file_processing_error);

        private int code;
        private int messageResId;

        ErrorCode(int code,int messageResId){
            this.code=code;
            this.messageResId=messageResId;
        }
    }

    /**
     * Used only inside FileError to choose between the two field sets.
     */
    private enum ErrorOrigin{
        CLIENT_DEFINED(0),SERVER_DEFINED(1);
        private int value;
        ErrorOrigin(int value){ this.value=value; }
    }
}
