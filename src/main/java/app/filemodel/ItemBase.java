/*
 * Common base for list items. Subclasses supply the id, names and URLs; the base keeps a server
 * file id, a title and an active flag, and derives the file type from getFileName.
 */
package app.filemodel;

import com.obdetor.filesecure.model.api.URLs;

import fragment.SessionCache;
import app.files.FileType;
import app.files.FileUtils;

public abstract class ItemBase {
    private String serverFileId=null;
    private String title=null;

    private boolean active=false;

    public abstract String getFileId();

    public abstract String getDisplayName();

    public abstract URLs getUrls();

    public abstract String getFileName();

    public String getTitle(){ return title; }

    public FileType getFileType(){
        return FileUtils.getFileTypeFromPath(getFileName());
    }

    public String getFormatName() {
        // Takes the text before " (", e.g. "Word (docx)" gives "Word". The one character before
        // the parenthesis is dropped. No parenthesis, or one at index 0, gives "UNKNOWN".
        return getServerFileId() != null && getServerFileId().indexOf('(') > 0 ? getServerFileId().substring(0,getServerFileId().indexOf('(')-1) : "UNKNOWN";
    }

    public String getServerFileId(){ return serverFileId; }

    public String findCachedValue(){
        String sessionKey=getServerFileId();
        SessionCache cache=SessionCache.getInstance();
        // The server file id is the session cache key. The cached document's session id is
        // returned, or null when no document is cached.
        ProtectedDocument pf=cache.getFileByName(sessionKey);
        return pf!=null ? pf.getSessionId() : null;
    }

    public boolean isActive(){ return active; }

    public void setActive(boolean active){ this.active=active; }

    public void setTitle(String title) { this.title = title; }

    public void setServerFileId(String serverFileId) { this.serverFileId = serverFileId; }

}
