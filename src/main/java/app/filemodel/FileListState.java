package app.filemodel;

import java.util.List;

/**
 * Plain holder. Setters keep the given list references, and the lists stay null until set.
 */
public class FileListState {
    private List<String> ids;
    private List<String> files;
    private boolean enabled;

    public List<String> getIds() { return ids; }
    public List<String> getFiles() { return files; }
    public boolean isEnabled() { return enabled; }
    public void setIds(List<String> ids) { this.ids = ids; }
    public void setFiles(List<String> files) { this.files = files; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
