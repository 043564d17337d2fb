package app.core;

import android.content.Context;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.model.OpenInDocumentMetadata;

import app.async.DeleteFilesTask;

import fragment.SecureFile;

import app.filemodel.FileItem;

import app.files.OpenInCacheManager;

import storage.AppInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OpenInFileManager {
    private static OpenInFileManager instance;

    private OpenInFileManager() {
        // Empty Constructor
    }

    public static OpenInFileManager getInstance() {
        if(instance == null)
            instance = new OpenInFileManager();
        return instance;
    }

    /**
     * Adds an entry for the secure file to the open-in cache.
     *
     * @param file Secure File
     * @return result of the cache update
     */
    public boolean canOpenFile(SecureFile file) {
        Context appContext = FileSecureApplication.getAppContext();
        OpenInDocumentMetadata metadata = new OpenInDocumentMetadata();
        // The cache key here is file.getAbsolutePath(), while canOpenItem and deleteItem key by local
        // path.
        return OpenInCacheManager.putEntry(appContext, file.getAbsolutePath(), metadata);
    }

    /**
     * Adds an entry for the item's local path to the open-in cache.
     *
     * @param fileItem FileItem
     * @return result of the cache update
     */
    public boolean canOpenItem(FileItem fileItem) {
        Context appContext = FileSecureApplication.getAppContext();
        OpenInDocumentMetadata meta = new OpenInDocumentMetadata();
        return OpenInCacheManager.putEntry(appContext, fileItem.getLocalPath(), meta);
    }

    /**
     * Cleans the files which are not present in the metadata.
     */
    public void cleanOrphanedFiles() {
        // Get all the entries from the metadata
        Context context = FileSecureApplication.getAppContext();
        HashMap<String, OpenInDocumentMetadata> metaDataMap = OpenInCacheManager.getAllEntries(context);

        // Get all the files
        String token = FileSecureApplication.getCacheDirectory();
        // The stored files are listed once here; files added after this call are not considered.
        List<File> fileList = Arrays.asList(AppInitializer.getInstance(token).getStoredFiles());

        // This list stores all the files that does not exist in the cache
        List<File> filesToDelete = new ArrayList<>();

        // If the file does exist in the cache, break
        // If not, add it to the filesToDelete list
        boolean deleteFilesFlag;
        for(File storedFile : fileList) {
            // Default behavior is to delete the file
            deleteFilesFlag = true;
            String storedFileName = storedFile.getName();

            // Only subdirectories are candidates. Plain files at the top level and the UnWrapped
            // and Wrapped directories are never queued for deletion.
            if(storedFile.isDirectory() && !("UnWrapped".equals(storedFileName) || "Wrapped".equals(storedFileName))) {
                for(File internalFile : storedFile.listFiles()) {
                    // Keys are compared with File.getPath(), so cache entries must use the same
                    // path form. Matching "smail.html" ignores case.
                    if(metaDataMap.containsKey(internalFile.getPath()) ||
                            internalFile.getPath().toLowerCase().endsWith("smail.html")) {
                        // If the file name is found or if the file ends with smail.html
                        // Do Not Delete File
                        deleteFilesFlag = false;
                        break;
                    }
                }

                // If metadata contains none of the internal files
                if(deleteFilesFlag)
                    filesToDelete.add(storedFile);
            }
        }

        // Call the Delete Files Task Asynchronously
        (new DeleteFilesTask()).execute(filesToDelete);
    }

    /**
     * Removes the item's entry from the open-in cache.
     *
     * @param fileItem FileItem
     * @return result of the cache update
     */
    public boolean deleteItem(FileItem fileItem) {
        Context appContext = FileSecureApplication.getAppContext();
        // removeEntries takes a list, so the single path is wrapped in one.
        ArrayList<String> list = new ArrayList<>();
        list.add(fileItem.getLocalPath());
        return OpenInCacheManager.removeEntries(appContext, list);
    }

}
