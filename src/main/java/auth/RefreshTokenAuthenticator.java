/*
 * Handles refresh-token work for one document, using its server key as the key in AuthManager's
 * cache. requestRefreshToken and authenticateWithRefreshToken start network tasks whose results
 * come back through the TaskListener methods. Those methods store any new token and notify the
 * RefreshTokenListener. refresh instead runs AuthManager's server-check session and takes its
 * outcome through the AuthCallback methods. setListener, setContext and setKeyProvider need to be
 * called before any of these, since every path uses those fields.
 */
package auth;

import com.obdetor.filesecure.model.api.response.AuthByRefreshTokenResponse;
import com.obdetor.filesecure.model.api.response.GetRefreshTokenResponse;

import app.asc.task.AuthByRefreshTokenTask;
import app.asc.task.GetRefreshTokenTask;
import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import context.AppContext;
import app.filemodel.FileError;
import app.filemodel.ProtectedDocument;
import app.filemodel.ObdetorResponse;

public class RefreshTokenAuthenticator implements TaskBase.TaskListener,
        AuthManager.AuthCallback {

    public interface RefreshTokenListener {

        void onError(FileError error);

        void onNoToken();

        void onFailure(FileError error);

        void onAuthenticated();

        void onRefreshed();
    }

    private AuthManager authManager = AuthManager.getInstance();

    private ProtectedDocument context;

    private AppContext keyProvider;

    private RefreshTokenAuthenticator.RefreshTokenListener listener;

    private void clearStoredToken() {
        authManager.removeToken(context.getServerKey());
    }

    private void storeToken(RefreshToken token) {
        authManager.putToken(context.getServerKey(), token);
    }

    // -------------------- Auth Callback ------------------------
    @Override
    public void onSuccess() {
        // Whether the server-check session passes or fails, the stored token is removed and the
        // listener hears onNoToken.
        clearStoredToken();
        listener.onNoToken();
    }

    @Override
    public void onError(FileError error) {
        clearStoredToken();
        listener.onNoToken();
    }

    // -------------------- Task Callback ------------------------
    @Override
    public void onSuccess(TaskBase task, ObdetorResponse response) {
        TaskType type = task.getType();
        switch (type) {
            case GET_REFRESH_TOKEN:
                GetRefreshTokenResponse refreshResponse = (GetRefreshTokenResponse) response;
                // The returned token is stored under the document's server key and replaces
                // any earlier one.
                storeToken(refreshResponse.getRefreshToken());
                listener.onRefreshed();
                break;
            case AUTH_BY_RT:
                AuthByRefreshTokenResponse authResponse = (AuthByRefreshTokenResponse) response;
                // A successful auth also returns a token, which is stored before the listener is
                // told.
                storeToken(authResponse.getRefreshToken());
                listener.onAuthenticated();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(TaskBase task, FileError error) {
        // Any error whose code is not one of the three below is replaced by SAUTH_ERR. For
        // example, a failure with code -2200023 reaches the listener unchanged, while code -1
        // arrives as SAUTH_ERR.
        if (!isRecoverableError(error)) {
            error = new FileError(FileError.ErrorCode.SAUTH_ERR);
        }
        TaskType type = task.getType();
        switch (type) {
            case GET_REFRESH_TOKEN:
                // A failed token request leaves any stored token in place.
                listener.onFailure(error);
                break;
            case AUTH_BY_RT:
                // A failed auth removes the stored token before the error is reported.
                clearStoredToken();
                listener.onError(error);
                break;
            default:
                break;
        }
    }

    protected boolean isRecoverableError(FileError error) {
        int code = error.getCode();
        return (code == -2200026
                || code == -2200023 || code == -2200024);
    }

    public void authenticateWithRefreshToken() {
        // With no stored token, no task runs and the listener gets onError with
        // SAUTH_ERR_NO_TOKEN. By contrast, refresh reports onNoToken in the same case.
        if (!hasStoredToken()) {
            listener.onError(new FileError(FileError.ErrorCode.SAUTH_ERR_NO_TOKEN));
        } else {
            TaskBase task = new AuthByRefreshTokenTask(
                    context.getDocumentId());
            task.setListener(this);
            task.setDataSource(keyProvider);
            task.start();
        }
    }

    public void requestRefreshToken() {
        // Runs whether or not a token is stored. The result is handled in onSuccess or onFailure
        // under GET_REFRESH_TOKEN.
        TaskBase task = new GetRefreshTokenTask(
                context.getDocumentId());
        task.setListener(this);
        task.setDataSource(keyProvider);
        task.start();
    }

    public void setListener(RefreshTokenAuthenticator.RefreshTokenListener listener) {
        this.listener = listener;
    }

    public void setKeyProvider(AppContext keyProvider) {
        this.keyProvider = keyProvider;
    }

    public void setContext(ProtectedDocument context) {
        this.context = context;
    }

    public void refresh() {
        if (!hasStoredToken()) {
            listener.onNoToken();
        } else {
            // The callback is set before startAuth so AuthManager relays the session outcome here.
            // AuthManager holds one callback, so this replaces any other object's.
            authManager.setCallback(this);
            authManager.startAuth(context);
        }
    }

    public boolean hasStoredToken() {
        // Looks up the cached map with the server key as given, without resolveKey.
        return authManager.findToken(context.getServerKey()) != null;
    }
}
