/*
 * Writes and deletes rows in WebConnectPdfMaps, which link a document URI to a PDF path and hash
 * that the DocumentHistoryStore queries join in. Each call wraps its work in a DatabaseTask and
 * starts it with execute instead of going through TaskQueue. Its listener then receives the
 * NamePair data that was written or removed.
 */
package app.history;

import android.content.ContentValues;

import java.util.ArrayList;

import app.filemodel.FileItem;
import app.filemodel.NamePair;

public class WebPdfMapStore {
    private static WebPdfMapStore instance = null;

    public static WebPdfMapStore getInstance() {
        if (instance == null) {
            instance = new WebPdfMapStore();
        }
        return instance;
    }

    public void removePdfMaps(TaskListener<ArrayList<NamePair>> listener, ArrayList<FileItem> items) {
        RemovePdfMapsTask removePdfMapsTask = new RemovePdfMapsTask(listener, items);
        removePdfMapsTask.execute();
    }

    public void savePdfMap(TaskListener<NamePair> result, FileItem item) {
        SavePdfMapTask saveMapTask = new SavePdfMapTask(result, item);
        saveMapTask.execute();
    }

    private class SavePdfMapTask extends DatabaseTask<FileItem, NamePair> {

        public SavePdfMapTask(TaskListener<NamePair> listener, FileItem item) {
            super(listener, item);
        }

        @Override
        protected NamePair perform() {
            FileItem item = getArgument();
            ContentValues content = new ContentValues();
            content.put("FileSource", item.getUri());
            // The item's server info must be set: its first part is stored as PdfPath and its
            // second, turned into a String, as FileHash.
            content.put("PdfPath", item.getServerInfo().getFirst());
            String hash = new String(item.getServerInfo().getSecond());
            content.put("FileHash", hash);

            long res = database.insert("WebConnectPdfMaps", null, content);
            // insert returns -1 on failure, and the listener then gets null instead of the item's
            // NamePair.
            if (res != -1)
                return item.getServerInfo();
            return null;
        }
    }

    private class RemovePdfMapsTask extends DatabaseTask<ArrayList<FileItem>, ArrayList<NamePair>> {

        public RemovePdfMapsTask(TaskListener<ArrayList<NamePair>> listener, ArrayList<FileItem> argument) {
            super(listener, argument);
        }

        @Override
        protected ArrayList<NamePair> perform() {
            ArrayList<FileItem> items = getArgument();
            ArrayList<NamePair> pdfPaths = null;
            // A null list clears every mapping
            if (items == null) {
                database.delete("WebConnectPdfMaps", "1", null);
            } else if (items.size() > 0) {
                pdfPaths = new ArrayList<>();
                for (FileItem item : items) {
                    int res = database.delete("WebConnectPdfMaps", "FileSource =?", new String[]{item.getUri()});
                    // Only items whose delete removed at least one row add their server info, so
                    // the result can be shorter than the input.
                    if (res > 0) {
                        pdfPaths.add(item.getServerInfo());
                    }
                }
            }

            return pdfPaths;
        }

    }
}
