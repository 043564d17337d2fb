/*
 * Deletes cached files in the background, at most once per sync interval. getInstance builds each
 * task, and the constructor scans the cache directory to record which paths to delete.
 * doInBackground checks the interval shared by all instances, then deletes each recorded path and
 * forgets the list. A fresh instance replaces a finished one, so each run works from a new scan.
 */
package app.async;

import android.os.AsyncTask;

import com.obdetor.filesecure.application.FileSecureApplication;

import fragment.SecureFile;

import storage.FileFactory;

import app.files.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SyncTask extends AsyncTask<Void,Void,Void> {
    /**
     * volatile lets the unsynchronized first check in getInstance see an instance published by
     * another thread.
     */
    private static volatile SyncTask instance;
    private static String lock = new String("SYNC");

    /**
     * Zero means no sync has run yet in this process, so the first run is always due.
     */
    private static long lastSyncTime = 0;
    /**
     * 20 minutes, that is 1,200,000 ms.
     */
    private static long syncIntervalMs = 20 * 60 * 1000;

    private List<String> pendingPaths = null;

    private SyncTask(){
        // The scan runs on the thread that calls getInstance, not in the background.
        loadPendingPaths();
    }

    private void syncPending() {
        if(pendingPaths == null) return;
        for (String p: pendingPaths){
            FileFactory.fileAt(p).delete();
        }
        pendingPaths = null;
    }


    public static SyncTask getInstance(){
        // An AsyncTask can be executed only once, so a finished instance is replaced; the check is
        // repeated inside the lock so two threads cannot both build one.
        if(instance == null || instance.getStatus() == Status.FINISHED){
            synchronized (lock){
                if(instance == null || instance.getStatus() == Status.FINISHED){
                    instance = new SyncTask();
                }
            }
        }
        return instance;
    }

    private boolean isSyncDue() {
        if(lastSyncTime == 0) return true;
        // Example: a sync at 1,000,000 ms is due again only once the clock passes 2,200,000 ms.
        return System.currentTimeMillis() > lastSyncTime + syncIntervalMs;
    }

    private void loadPendingPaths() {
        List<String> allPaths = new ArrayList<>();
        SecureFile root = FileFactory.fileAt(FileUtils.getCacheDirectory(FileSecureApplication.getAppContext()));
        String[] dirNames = root.list();
        if (dirNames == null) {
            pendingPaths = null;
            return;
        }
        for (String dirName : dirNames) {
            String dirPath = root.getPath() + File.separator + dirName;
            SecureFile dir = FileFactory.fileAt(dirPath);
            List<String> folderPaths = null;
            // The "UnWrapped" and "Wrapped" folders contribute all their children, other folders
            // contribute their smail.html entries, and entries that are not folders are skipped.
            if(dir.isDirectory() && (dirName.equals("UnWrapped") || dirName.equals("Wrapped"))){
                folderPaths = collectFilePaths(dir);
            } else if (dir.isDirectory()) {
                folderPaths = collectFolderPaths(dir);
            } else continue;
            // A folder that cannot be listed gives null and adds nothing.
            if (folderPaths != null) allPaths.addAll(folderPaths);
        }
        pendingPaths = allPaths;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!isSyncDue()) return null;
        // The time is stored before deleting, so the interval starts even if a delete throws.
        lastSyncTime = System.currentTimeMillis();
        syncPending();
        return null;
    }

    private static String joinPath(SecureFile folder, String name) {
        return folder.getPath() + File.separator + name;
    }

    private static String joinDirPath(SecureFile folder, String name) {
        return folder.getPath() + File.separator + name;
    }
    private static boolean isSmailHtml(String name) {
        return name.toLowerCase().endsWith("smail.html");
    }

    private static boolean isSmailHtmlName(String name) {
        return name.toLowerCase().endsWith("smail.html");
    }

    public List<String> collectFilePaths(SecureFile folder) {
        String[] names = folder.list();
        if (names == null) return null;
        return Arrays.stream(names).map(name -> joinPath(folder, name)).collect(Collectors.toList());
    }

    public List<String> collectFolderPaths(SecureFile folder) {
        String[] names = folder.list();
        if (names == null) return null;
        List<String> paths = Arrays.stream(names).filter(name -> isSmailHtml(name))
                .map(name -> joinDirPath(folder, name)).collect(Collectors.toList());
        // The folder's own path is added only when it has a matching entry, and it goes after
        // those entries, so syncPending deletes them before the folder.
        if (Arrays.stream(names).anyMatch(name -> isSmailHtmlName(name))) {
            paths.add(folder.getPath());
        }
        return paths;
    }

}
