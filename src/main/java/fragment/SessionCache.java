/*
 * Lazily created singleton mapping encoded file keys to ProtectedDocument sessions, loaded from
 * SessionStore on the first getInstance call. Lookups by name encode the name first, while lookups
 * by key use it as given. New entries are persisted through SessionStore before they enter memory.
 * The cache also listens to the LogoutHandler it creates and turns that handler's results into
 * SessionCacheListener callbacks.
 */
package fragment;

import app.filemodel.FileError;
import app.filemodel.ProtectedDocument;
import app.history.SessionStore;
import com.obdetor.filesecure.ui.fragment.BaseFragment;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SessionCache implements BaseSession.Listener {

    private static SessionCache instance;
    private Map<String, ProtectedDocument> fileMap = null;
    SessionCacheListener listener;

    private SessionCache() {
    }

    public static SessionCache getInstance() {

        if (instance == null) {
            instance = new SessionCache();
            // Every other method assumes loadSessions returned a non-null map.
            instance.fileMap = SessionStore.getInstance().loadSessions();
        }

        return instance;

    }

    public void putFile(String filePath, ProtectedDocument file) {

        // The local map shadows the field. The in-memory entry becomes whatever saveSessions
        // returns for the key, which need not be the file passed in; if it returns null, memory is
        // left unchanged.
        String normalizedPath = SessionStore.getInstance().encodeValue(filePath);
        Map<String, ProtectedDocument> fileMap = new TreeMap<String, ProtectedDocument>(String.CASE_INSENSITIVE_ORDER);
        fileMap.put(normalizedPath, file);
        fileMap = SessionStore.getInstance().saveSessions(fileMap);

        if (fileMap != null) {
            this.fileMap.put(normalizedPath, fileMap.get(normalizedPath));
        }
    }


    /**
     * Fragments requested by the logout handler are ignored.
     */
    @Override
    public void onFragment(BaseFragment fragment) {

    }

    @Override
    public void onNextSession(BaseSession session) {
        if (listener != null) {
            listener.onSessionChanged();
        }
    }

    @Override
    public void onError(FileError error) {
        if (listener != null) {
            listener.onFileUpdated(error);
        }
    }

    /**
     * Returns the map's live key set; removing files shrinks it, which LogoutHandler relies on.
     */
    public Set<String> getFileNames() {
        return fileMap.keySet();
    }

    public String normalizeKey(String name) {
        return SessionStore.getInstance().encodeValue(name);
    }

    public ProtectedDocument getFileByName(String name) {
      String key = SessionStore.getInstance().encodeValue(name);
      return fileMap.get(key);
    }

    /**
     * Expects an already encoded key, such as one from getFileNames; a raw name would miss.
     */
    public ProtectedDocument getFileByKey(String key) {
        return fileMap.get(key);
    }

    /**
     * Returns true on the first read-only session, and false for an empty cache.
     */
    public boolean hasProtectedFile() {

        for(ProtectedDocument file : fileMap.values()) {
            if (file.isReadOnly()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasRestrictedFile() {

        for (ProtectedDocument file : fileMap.values()) {

            if (file.isProcessorReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call runs a fresh handler with this cache as its listener, so the outcome arrives as
     * onSessionChanged or onFileUpdated.
     */
    public void logout() {

        LogoutHandler handler = new LogoutHandler();
        handler.setListener(this);
        handler.execute();
    }

    /**
     * The key to drop comes from SessionStore.removeSession; a null key leaves the in-memory map
     * untouched.
     */
    public void removeFile(String name) {
      String key = SessionStore.getInstance().removeSession(name);
      if (key != null) {
          fileMap.remove(key);
      }
    }

    public void setListener(SessionCacheListener listener) {
        this.listener = listener;
    }

    public interface SessionCacheListener {
        void onFileUpdated(FileError error);
        void onSessionChanged();
    }
}
