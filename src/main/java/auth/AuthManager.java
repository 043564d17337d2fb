/*
 * Keeps one shared, in-memory cache of refresh tokens keyed by string. The cache is filled from
 * the token store when the single instance is built. startAuth runs a PingState session for a
 * document with this object as its listener. The session's outcome goes to whichever AuthCallback
 * was set last.
 */
package auth;

import com.obdetor.filesecure.ui.fragment.BaseFragment;

import fragment.BaseSession;
import fragment.SessionCache;

import app.filemodel.FileError;
import app.filemodel.ProtectedDocument;

import java.util.HashMap;
import java.util.Map;

public class AuthManager implements BaseSession.Listener {

    private app.history.RefreshTokenStore tokenStore = app.history.RefreshTokenStore.getInstance();

    private Map<String, auth.RefreshToken> tokensByKey;

    private AuthCallback callback;

    private static AuthManager instance;

    public static AuthManager getInstance(){
        // The instance is created on the first call, so the store's tokens are loaded at that
        // moment.
        if(instance == null){
            instance = new AuthManager();
        }
        return instance;
    }

    private AuthManager(){
        tokensByKey = tokenStore.loadAll();
    }

    public void startAuth(ProtectedDocument context){
        PingState session = new PingState(context);
        session.setListener(this);
        session.execute();
    }

    @Override
    public void onError(FileError error){
        // With no callback set, the error is dropped.
        if(callback != null)
        callback.onError(error);
    }

    @Override
    public void onNextSession(BaseSession baseSession) {
        // The session moving on is reported to the callback as success.
        if(callback != null)
            callback.onSuccess();
    }

    @Override
    public void onFragment(BaseFragment fragment) {

    }

    /**
     * The message is turned into the key tokens are saved under (SessionCache.normalizeKey) before the lookup.
     */
    public auth.RefreshToken getTokenFor(String message){
        return findToken(SessionCache.getInstance().normalizeKey(message));
    }

    public void putToken(String key, auth.RefreshToken token){
        HashMap<String, auth.RefreshToken> map = new HashMap<String, RefreshToken>();
        map.put(key, token);
        // The single entry is passed through the store's transformMap, and the cache takes
        // whatever value comes back under the same key. A null result leaves the cache unchanged.
        map = tokenStore.transformMap(map);
        if(map != null){
            tokensByKey.put(key, map.get(key));
        }
    }

    public auth.RefreshToken findToken(String key){
        return tokensByKey.get(key);
    }

    public void removeToken(String key){
        String id = tokenStore.removeToken(key);
        // The cache entry removed is the one under the id the store returns, not the key passed
        // in. A null id leaves the cache as it was.
        if(id != null){
            tokensByKey.remove(id);
        }
    }

    public void setCallback(AuthCallback callback){
        this.callback = callback;
    }

    public interface AuthCallback {

        void onSuccess();

        void onError(FileError error);
    }
}
