/*
 * Exercises the SQLite-backed stores against the app's database: the recent-documents history, the
 * session store, the refresh-token store and the schema upgrade from version 1. Document history
 * calls are asynchronous and report through a TaskListener, and run turns each of them into a
 * blocking call. The session and token stores are called directly and return their results.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import fragment.ViewerFlow;
import app.filemodel.FileItem;
import app.filemodel.ProtectedDocument;
import app.filemodel.UriSchemeType;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history database and its stores: what the recent list, the session cache and refresh-token sign-in keep. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Hands a fresh listener to the call, then blocks until onResult fires. The result is boxed in
     * a one-element array so that a null result still marks the call as done; storing null
     * directly would look like no answer, and the wait would never end.
     */
    private static <T> T run(java.util.function.Consumer<TaskListener<T>> call) throws InterruptedException {
        AtomicReference<Object[]> box = new AtomicReference<>();
        call.accept(new TaskListener<T>() {
            public void onResult(T result) { box.set(new Object[] {result}); }
            public void onStart() { }
        });
        ViewerFlow.runUntil(() -> box.get() != null);
        @SuppressWarnings("unchecked") T t = (T) box.get()[0];
        return t;
    }

    private static FileItem item(String path, long time) {
        return new FileItem(0, UriSchemeType.FILE, "file://" + path, new Date(time), path.substring(path.lastIndexOf('/') + 1), null);
    }

    @Test
    public void documentHistoryRoundTrip() throws Exception {
        DocumentHistoryStore store = DocumentHistoryStore.getInstance();
        // Two items saved in one call come back as two.
        ArrayList<FileItem> saved = run(l -> store.saveDocuments(l, item("/d/a.pdf", 1000), item("/d/b.docx", 2000)));
        assertEquals(2, saved.size());
        saved = run(l -> store.saveDocuments(l, item("/d/a.pdf", 3000)));   // seen again: updated, not added
        ArrayList<FileItem> recent = run(l -> store.getRecentDocuments(l, 0));
        assertEquals(2, recent.size());
        assertEquals("file:///d/a.pdf", recent.get(0).getUri());  // newest first
        // The date is the one from the second save, 3000, not the first.
        assertEquals(3000, recent.get(0).getDate().getTime());
        // Looked up with date 0, so the match does not depend on the stored date.
        FileItem found = run(l -> store.getDocument(l, item("/d/b.docx", 0)));
        assertEquals("b.docx", found.getDisplayName());
        ArrayList<FileItem> gone = new ArrayList<>();
        gone.add(found);
        ArrayList<FileItem> removed = run(l -> store.removeDocuments(l, gone));
        // removeDocuments reports what it removed, one item here.
        assertEquals(1, removed.size());
        recent = run(l -> store.getRecentDocuments(l, 0));
        assertEquals(1, recent.size());
    }

    @Test
    public void sessionsAreStoredEncryptedAndReadBack() throws Exception {
        SessionStore store = SessionStore.getInstance();
        ProtectedDocument session = new ProtectedDocument();
        session.setSessionId("JSESSION-1234");
        session.setServerUrl("https://localhost:1");
        Map<String, ProtectedDocument> map = new TreeMap<>();
        // The map key is the encoded server name, and lookups after loading use the same encoded
        // form.
        String key = store.encodeValue("Server One");
        map.put(key, session);
        assertEquals(1, store.saveSessions(map).size());
        SQLiteDatabase db = FileSecureApplication.getDatabase();
        // Reads the stored column directly, bypassing the store, to see what is actually on disk.
        android.database.Cursor c = db.rawQuery("select SessionId from SessionMap", null);
        c.moveToFirst();
        assertFalse(c.getString(0).contains("JSESSION"));  // the session id is not kept in plain text
        c.close();
        db.close();
        ProtectedDocument loaded = store.loadSessions().get(key);
        assertEquals("JSESSION-1234", loaded.getSessionId());
        assertEquals("https://localhost:1", loaded.getServerUrl());
        // removeSession returns the key it removed; afterwards nothing is left to load.
        assertEquals(key, store.removeSession(key));
        assertTrue(store.loadSessions().isEmpty());
    }

    @Test
    public void severalSessionsSavedInOneCall() {
        SessionStore store = SessionStore.getInstance();
        Map<String, ProtectedDocument> map = new TreeMap<>();
        for (String name : new String[] {"One", "Two"}) {
            ProtectedDocument session = new ProtectedDocument();
            session.setSessionId("JSESSION-" + name);
            session.setServerUrl("https://localhost:1");
            map.put(store.encodeValue(name), session);
        }
        // Both sessions are written by one saveSessions call, and both load back.
        assertEquals(2, store.saveSessions(map).size());
        assertEquals(2, store.loadSessions().size());
    }

    /** Each queued task's thread ends once the task is done. */
    @Test
    public void queuedTasksLeaveNoThreadsBehind() throws Exception {
        // Threads alive before the test; only threads started afterwards are watched.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        for (int i = 0; i < 3; i++) {
            ViewerFlow.recentDocuments();
        }
        // Executors' default thread factory names threads pool-N-thread-M, so this waits until
        // every such thread the three calls started has ended.
        ViewerFlow.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
    }

    @Test
    public void refreshTokensRoundTrip() throws Exception {
        RefreshTokenStore store = RefreshTokenStore.getInstance();
        auth.RefreshToken token = new auth.RefreshToken();
        token.setToken("RT-0123456789ABCDEF-XYZ");
        HashMap<String, auth.RefreshToken> map = new HashMap<>();
        map.put("ps", token);
        // transformMap saves the map and returns one entry per token.
        assertEquals(1, store.transformMap(map).size());
        assertEquals("RT-0123456789ABCDEF-XYZ", store.loadAll().get("ps").getToken());
        assertEquals("ps", store.removeToken("ps"));
        // A second removal finds nothing and returns null.
        assertNull(store.removeToken("ps"));
        assertTrue(store.loadAll().isEmpty());
    }

    @Test
    public void emptyValuesReadBack() throws Exception {
        // a value of whole blocks (here none) is stored with padding that reading strips
        ProtectedDocument session = new ProtectedDocument();
        session.setSessionId("");
        session.setServerUrl("https://localhost:1");
        Map<String, ProtectedDocument> sessions = new TreeMap<>();
        sessions.put("k", session);
        SessionStore.getInstance().saveSessions(sessions);
        // The empty session id comes back as an empty string, not null.
        assertEquals("", SessionStore.getInstance().loadSessions().get("k").getSessionId());
        auth.RefreshToken token = new auth.RefreshToken();
        token.setToken("");
        HashMap<String, auth.RefreshToken> tokens = new HashMap<>();
        tokens.put("k", token);
        RefreshTokenStore.getInstance().transformMap(tokens);
        assertEquals("", RefreshTokenStore.getInstance().loadAll().get("k").getToken());
    }

    @Test
    public void upgradeFromVersionOneAddsTheSessionAndTokenTables() {
        Context context = RuntimeEnvironment.getApplication();
        // Starts from a database file built by hand with only the version-1 schema.
        context.deleteDatabase("ObdetorDB");
        SQLiteDatabase old = context.openOrCreateDatabase("ObdetorDB", 0, null);
        old.execSQL("create table ViewedDocuments(Id integer primary key autoincrement, FileDisplayName text not null,"
                + " FileSourceType integer not null, FileSource text not null unique, LastViewed integer not null, FileCachePath text)");
        old.execSQL("create table WebConnectPdfMaps(FileSource text, PdfPath text, FileHash text)");
        old.setVersion(1);
        old.close();
        // Opening through the app runs its upgrade from version 1 to 3.
        SQLiteDatabase db = FileSecureApplication.getDatabase();
        assertEquals(3, db.getVersion());
        // A query on a missing table or column throws, so closing the cursor without an error
        // shows the new tables and columns exist.
        db.rawQuery("select PSIdHash, SessionId, ServerUrl from SessionMap", null).close();
        db.rawQuery("select PSIdHash, RefreshToken from RefreshTokenMap", null).close();
        db.close();
    }
}
