/*
 * Keeps the history of viewed documents in the ViewedDocuments table, keyed by document URI in
 * FileSource, and reads back any web PDF mapping for each URI from WebConnectPdfMaps. Each public
 * method except deleteDocuments wraps its request in a DatabaseTask subclass and enqueues it on
 * the shared TaskQueue, so the caller gets the result only through its TaskListener.
 * deleteDocuments runs on the calling thread and returns a count. Removing and clearing delete
 * matching rows from both tables together.
 */
package app.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.util.ArrayList;
import java.util.Date;

import app.filemodel.FileItem;
import app.filemodel.LocalFileItem;
import app.filemodel.NamePair;
import app.filemodel.UriSchemeType;
import app.files.FileType;
import app.files.FileUtils;

public class DocumentHistoryStore {
    private static DocumentHistoryStore instance = null;

    private TaskQueue executor = null;

    private DocumentHistoryStore() {
        executor = TaskQueue.getInstance();
    }

    /**
     * Builds one FileItem per cursor row, moving from the first row and advancing once per
     * iteration. It expects the column names produced by the recent-documents query, including the
     * _id alias, PdfPath and FileHash.
     */
    private ArrayList<FileItem> readDocuments(Cursor data) {
        ArrayList<FileItem> itemList = new ArrayList<>();
        FileItem item;
        data.moveToFirst();
        FileType fType;
        for (int i = 0; i < data.getCount(); i++) {
            String filePath = data.getString(data.getColumnIndex("FileCachePath"));
            String fileSource = data.getString(data.getColumnIndex("FileSource"));
            // FileSourceType holds the enum ordinal written by UpsertDocumentsTask, so
            // UriSchemeType must keep its constant order or stored rows decode to the wrong
            // scheme.
            fType = FileUtils.getFileTypeFromSource(UriSchemeType.values()[data.getInt(data.getColumnIndex("FileSourceType"))], fileSource, filePath);
            // HTML documents are restored as LocalFileItem, everything else as a plain FileItem
            if (fType == FileType.HTML) {
                item = new LocalFileItem(data.getInt(data.getColumnIndex("_id")),
                        UriSchemeType.values()[data.getInt(data.getColumnIndex("FileSourceType"))],
                        data.getString(data.getColumnIndex("FileSource")),
                        new Date(data.getLong(data.getColumnIndex("LastViewed"))),
                        data.getString(data.getColumnIndex("FileDisplayName")),
                        data.getString(data.getColumnIndex("FileCachePath")));
            } else {
                item = new FileItem(data.getInt(data.getColumnIndex("_id")),
                        UriSchemeType.values()[data.getInt(data.getColumnIndex("FileSourceType"))],
                        data.getString(data.getColumnIndex("FileSource")),
                        new Date(data.getLong(data.getColumnIndex("LastViewed"))),
                        data.getString(data.getColumnIndex("FileDisplayName")),
                        data.getString(data.getColumnIndex("FileCachePath")));
            }
            // FileHash is null when the left outer join found no mapping row, and the item then
            // gets no server info.
            String hash = data.getString(data.getColumnIndex("FileHash"));
            if (hash != null) {
                item.setServerInfo(new
                        NamePair(data.getString(data.getColumnIndex("PdfPath")), hash));
            }
            itemList.add(item);
            data.moveToNext();
        }
        return itemList;
    }

    /**
     * Creates the store on the first call and returns that same object on every later call.
     */
    public static DocumentHistoryStore getInstance() {
        if (instance == null) {
            instance = new DocumentHistoryStore();
        }
        return instance;
    }

    /**
     * The listener receives null as the result once both tables are emptied.
     */
    public void clearHistory(TaskListener<Void> listener) {
        ClearAllDocumentsTask clearDocsTask = new ClearAllDocumentsTask(listener);
        executor.enqueue(clearDocsTask);
    }

    /**
     * Returns only the number of ViewedDocuments rows removed; matching mapping rows are deleted
     * but not counted. The list must not be empty: with no items the query has no comma,
     * lastIndexOf returns -1 and setCharAt throws.
     */
    public int deleteDocuments(ArrayList<FileItem> fileItemList) {
        int docCount = 0;
        SQLiteDatabase database = FileSecureApplication.getDatabase();

        StringBuilder query = new StringBuilder();
        query.append("FileSource").append(" IN (");
        String[] fileSources = new String[fileItemList.size()];
        for (int i = 0; i < fileItemList.size(); i++) {
            FileItem fileItem = fileItemList.get(i);
            fileSources[i] = fileItem.getUri();
            // One placeholder per item, each bound to that item's URI through fileSources, so URIs
            // never become part of the SQL text.
            query.append(" ?,");
        }
        int pos = query.lastIndexOf(",");
        // Turns the trailing comma into the closing parenthesis, so for two items "FileSource IN (
        // ?, ?," becomes "FileSource IN ( ?, ?)".
        query.setCharAt(pos, ')');
        String queryString = query.toString();
        docCount = database.delete("ViewedDocuments", queryString, fileSources);

        database.delete("WebConnectPdfMaps", queryString, fileSources);

        database.close();
        return docCount;
    }

    public void removeDocuments(TaskListener<ArrayList<FileItem>> listener, ArrayList<FileItem> items) {
        RemoveDocumentsTask removeDocumentsTask = new RemoveDocumentsTask(listener, items);
        executor.enqueue(removeDocumentsTask);
    }

    public void getDocument(TaskListener<FileItem> listener, FileItem item) {
        QueryDocumentTask queryDocTask = new QueryDocumentTask(listener, item);
        executor.enqueue(queryDocTask);
    }

    /**
     * A null array returns before anything is queued, so the listener is not called in that case.
     */
    public void saveDocuments(TaskListener<ArrayList<FileItem>> listener, FileItem... item) {
        if (item == null)
            return;

        ArrayList<FileItem> argument = new ArrayList<>();
        for (int i = 0; i < item.length; i++) {
            argument.add(item[i]);
        }
        UpsertDocumentsTask upsertDocTask = new UpsertDocumentsTask(listener, argument);
        executor.enqueue(upsertDocTask);
    }

    /**
     * Queues a page of at most ten entries, newest first, skipping offset rows.
     */
    public void getRecentDocuments(TaskListener<ArrayList<FileItem>> listener, int offset) {
        QueryRecentDocumentsTask queryRecentDocumentsTask = new QueryRecentDocumentsTask(listener, offset);
        executor.enqueue(queryRecentDocumentsTask);
    }

    /**
     * Records a view for each item and returns only the items actually written. An item whose
     * write throws SQLException is left out, and the loop goes on with the next one.
     */
    private class UpsertDocumentsTask extends DatabaseTask<ArrayList<FileItem>, ArrayList<FileItem>> {

        public UpsertDocumentsTask(TaskListener<ArrayList<FileItem>> listener, ArrayList<FileItem> item) {
            super(listener, item);
        }

        @Override
        protected ArrayList<FileItem> perform() {
            ArrayList<FileItem> arraylist = getArgument();
            ArrayList<FileItem> updatedArray = new ArrayList<FileItem>();
            if (arraylist != null && arraylist.size() > 0) {
                for (int i = 0; i < arraylist.size(); i++) {
                    Long rowId = null;
                    int updatedRowCount = 0;
                    FileItem item = arraylist.get(i);
                    Cursor data = null;
                    try {
                        ContentValues content = new ContentValues();
                        // LastViewed is stored as epoch milliseconds, which readDocuments turns
                        // back into a Date.
                        content.put("LastViewed", item.getDate().getTime());

                        String selectionArgs[] = {item.getUri()};
                        String selection = "FileSource=?";

                        // Known documents only get a new timestamp, unknown ones are inserted
                        data = database.rawQuery("select * from ViewedDocuments where " + selection, selectionArgs);
                        // An existing row gets only the new LastViewed, so its name, cache path
                        // and scheme stay as they were first saved.
                        if (data.getCount() > 0) {
                            updatedRowCount = database.update("ViewedDocuments", content, selection, selectionArgs);
                        } else {
                            content.put("FileSourceType", item.getScheme().ordinal());
                            content.put("FileSource", item.getUri());
                            content.put("FileDisplayName", item.getDisplayName());
                            content.put("FileCachePath", item.getLocalPath());

                            rowId = database.insertOrThrow("ViewedDocuments", null, content);
                        }

                        // rowId stays null on the update path and updatedRowCount stays 0 on the
                        // insert path, so each branch is judged by its own result.
                        if ((rowId != null && rowId != -1) || updatedRowCount > 0) {
                            updatedArray.add(item);
                        }
                    } catch (SQLException e) {
                    } finally {
                        // Closing in finally releases the cursor even when the insert throws.
                        if (data != null) {
                            data.close();
                        }
                    }
                }
            }
            return updatedArray;
        }
    }

    private class QueryRecentDocumentsTask extends DatabaseTask<Void, ArrayList<FileItem>> {
        private int offset;

        public QueryRecentDocumentsTask(TaskListener<ArrayList<FileItem>> listener, int offset) {
            super(listener, null);
            this.offset = offset;
        }

        @Override
        protected ArrayList<FileItem> perform() {
            ArrayList<FileItem> items = new ArrayList<>();
            // Id is aliased to _id because readDocuments reads that name. FileSource is qualified
            // because both joined tables have that column.
            String selectQuery = "SELECT Id as _id,FileDisplayName,FileSourceType,ViewedDocuments.FileSource,LastViewed,FileCachePath,PdfPath,FileHash" +
                    " FROM ViewedDocuments" +
                    " LEFT OUTER JOIN WebConnectPdfMaps ON ViewedDocuments.FileSource=WebConnectPdfMaps.FileSource" + " order" +
                    " by LastViewed" +
                    " DESC limit 10 offset " + offset;
            Cursor data = database.rawQuery(selectQuery, null);
            if (data.getCount() > 0) {
                items = readDocuments(data);
            }
            data.close();
            return items;
        }
    }

    private class ClearAllDocumentsTask extends DatabaseTask<Void, Void> {

        public ClearAllDocumentsTask(TaskListener<Void> listener) {
            super(listener, null);
        }

        @Override
        protected Void perform() {
            // A where clause of "1" matches every row.
            database.delete("ViewedDocuments", "1", null);
            database.delete("WebConnectPdfMaps", "1", null);
            return null;
        }
    }

    private class RemoveDocumentsTask extends DatabaseTask<ArrayList<FileItem>, ArrayList<FileItem>> {

        public RemoveDocumentsTask(TaskListener<ArrayList<FileItem>> listener, ArrayList<FileItem> item) {
            super(listener, item);
        }

        @Override
        protected ArrayList<FileItem> perform() {
            ArrayList<FileItem> arrayList = getArgument();
            // A null or empty argument sends null to the listener without touching the database.
            if (arrayList == null || arrayList.size() <= 0) {
                arrayList = null;
            } else {
                ArrayList<FileItem> removedItems = new ArrayList<>();
                int docCount = 0;
                StringBuilder query = new StringBuilder();
                query.append("FileSource").append(" IN (");
                String[] fileSources = new String[arrayList.size()];
                for (int i = 0; i < arrayList.size(); i++) {
                    FileItem fileItem = arrayList.get(i);
                    fileSources[i] = fileItem.getUri();
                    query.append(" ?,");
                }

                int pos = query.lastIndexOf(",");
                query.setCharAt(pos, ')');
                String queryString = query.toString();
                // Example: removing three items whose URIs are all stored gives a docCount of 3,
                // and the input list is returned unchanged. If one URI was never stored, or two
                // items share a URI, docCount is 2 and the result is empty. Mapping rows are
                // deleted either way.
                docCount = database.delete("ViewedDocuments", queryString, fileSources);
                database.delete("WebConnectPdfMaps", queryString, fileSources);

                // An empty list is returned when not every document was deleted
                if (docCount != arrayList.size()) {
                    arrayList = removedItems;
                }
            }
            return arrayList;
        }
    }

    private class QueryDocumentTask extends DatabaseTask<FileItem, FileItem> {

        public QueryDocumentTask(TaskListener<FileItem> listener, FileItem item) {
            super(listener, item);
        }

        @Override
        protected FileItem perform() {
            FileItem item = getArgument();
            FileItem itemFound = null;
            String selectQuery = "SELECT Id as _id,FileDisplayName,FileSourceType,ViewedDocuments.FileSource,LastViewed,FileCachePath,PdfPath,FileHash" +
                    " FROM ViewedDocuments" +
                    " LEFT OUTER JOIN WebConnectPdfMaps ON ViewedDocuments.FileSource=WebConnectPdfMaps.FileSource" +
                    " WHERE " + "ViewedDocuments" + "." + "FileSource" + "=?";
            String[] selectArgs = {item.getUri()};
            Cursor data = database.rawQuery(selectQuery, selectArgs);
            if (data.getCount() > 0) {
                data.moveToFirst();
                // Reads only the first matching row and always builds a plain FileItem, unlike
                // readDocuments, which uses LocalFileItem for HTML.
                itemFound = new FileItem(data.getInt(data.getColumnIndex("_id")),
                        UriSchemeType.values()[data.getInt(data.getColumnIndex("FileSourceType"))],
                        data.getString(data.getColumnIndex("FileSource")),
                        new Date(data.getLong(data.getColumnIndex("LastViewed"))),
                        data.getString(data.getColumnIndex("FileDisplayName")),
                        data.getString(data.getColumnIndex("FileCachePath")));
                String hash = data.getString(data.getColumnIndex("FileHash"));
                if (hash != null) {
                    itemFound.setServerInfo(new NamePair(data.getString(data.getColumnIndex("PdfPath")), hash));
                }
            }
            data.close();

            // Stays null when no row has this URI.
            return itemFound;
        }
    }

}
