/*
 * Fills the shared history store with rows for protected files made by ViewerFlow, then builds the
 * home screen and checks its recent list against that store. The helpers run in order: remember
 * writes rows and waits for the store's callback, home builds the activity and waits for the
 * expected row count, longPress selects a row, and confirm answers the dialog that follows. The
 * store and the list update asynchronously, so every change is followed by ViewerFlow.runUntil on
 * a condition rather than a single looper idle. Each test makes its own flow and stops it
 * afterwards.
 */
package com.obdetor.filesecure.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.obdetor.filesecure.android.lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.filemodel.FileItem;
import app.history.DocumentHistoryStore;
import app.history.TaskListener;
import fragment.ViewerFlow;
import stubserver.DocumentStore;
import stubserver.ProtectedFileMaker;

/** The home screen lists the recent documents and opens, deletes and describes them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh flow, which stop
     * releases.
     */
    private final ViewerFlow flow;

    public MainActivityTest() throws Exception {
        flow = new ViewerFlow();
    }

    @After
    public void stop() {
        flow.stop();
    }

    /** Puts rows for these files into the history store as the open flow does, the first newest. */
    private static void remember(File... files) throws InterruptedException {
        List<FileItem> items = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            FileItem item = new FileItem(Uri.fromFile(files[i]), "application/pdf");
            // Dates count down from 10000 ms: files[0] gets 10000, files[1] 9999 and files[2]
            // 9998. That makes the first file the newest, which is why row 0 reads a.pdf in the
            // first test.
            item.setDate(new Date(10000L - i));
            items.add(item);
        }
        // A one-element array lets the anonymous listener, which can only capture effectively
        // final locals, report back. done turns true only when the store returns as many rows as
        // were passed in.
        boolean[] done = new boolean[1];
        DocumentHistoryStore.getInstance().saveDocuments(new TaskListener<ArrayList<FileItem>>() {
            @Override public void onStart() { }
            @Override public void onResult(ArrayList<FileItem> saved) { done[0] = saved.size() == files.length; }
        }, items.toArray(new FileItem[0]));
        // Blocks until the store's callback has set done, so the rows are in place before any
        // activity reads them.
        ViewerFlow.runUntil(() -> done[0]);
    }

    /** The home screen once its list shows this many rows. */
    private static ListView home(MainActivity[] activity, int rows) throws InterruptedException {
        // The activity leaves through a one-element array because the return value is already
        // taken by the list.
        activity[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity[0].findViewById(R.id.recentlyViewedDocumentsListView);
        // The adapter fills from the store asynchronously, so the wait is on the exact count
        // expected rather than on any non-empty list.
        ViewerFlow.runUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly, with a row view built by the adapter and the
        // position passed again as the row id. Tests then use this row as the selection for menu
        // items.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    }

    /** Answers the latest dialog (a confirmation) with Yes, and returns its message. */
    private static String confirm() {
        // Takes whichever dialog was shown last, so this must be called right after the action
        // that shows the confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The message is read before the click, because Yes may dismiss the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    @Test
    public void listsHistoryThenDeletesSelectionAndAll() throws Exception {
        // Three protected files; remember gives a.pdf the newest date, so it sits at row 0.
        remember(flow.protect("a.pdf", "a", false), flow.protect("b.pdf", "b", false), flow.protect("c.pdf", "c", false));
        MainActivity[] home = new MainActivity[1];
        ListView list = home(home, 3);
        assertEquals("a.pdf", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewRecentFileName)).getText().toString());

        // Long-pressing row 1 selects b.pdf alone, so the confirmation message starts with the
        // count "1 " followed by the delete text.
        longPress(list, 1);
        shadowOf(home[0]).clickMenuItem(R.id.delete_selectionActionBar);
        assertEquals("1 " + home[0].getString(R.string.delete_message), confirm());
        ViewerFlow.runUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, ViewerFlow.recentDocuments().size());
        // With b.pdf gone, the store keeps a.pdf then c.pdf, so c.pdf moves to index 1.
        assertEquals("c.pdf", ViewerFlow.recentDocuments().get(1).getDisplayName());

        shadowOf(home[0]).clickMenuItem(R.id.delete_allItems);
        assertEquals(home[0].getString(R.string.delete_all_message), confirm());
        ViewerFlow.runUntil(() -> list.getAdapter().getCount() == 0);
        assertTrue(ViewerFlow.recentDocuments().isEmpty());
        // With the history already empty, delete-all asks nothing and shows a toast instead of a
        // dialog.
        shadowOf(home[0]).clickMenuItem(R.id.delete_allItems);
        assertEquals(home[0].getString(R.string.no_history_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensEntryAndMissingFileOffersRemoval() throws Exception {
        File present = flow.protect("a.pdf", "a", false);
        File missing = flow.protect("b.pdf", "b", false);
        remember(present, missing);
        // The file is deleted only after its row is stored, so the row stays listed while its file
        // is missing.
        Files.delete(missing.toPath());
        MainActivity[] home = new MainActivity[1];
        ListView list = home(home, 2);
        longPress(list, 1);
        shadowOf(home[0]).clickMenuItem(R.id.info);
        // For a row whose file no longer exists, the info item adds no fragment under the infoFrag
        // tag.
        assertNull(home[0].getSupportFragmentManager().findFragmentByTag("infoFrag"));
        list.performItemClick(null, 1, 1);

        list.performItemClick(null, 0, 0);
        // getNextStartedActivity returns the oldest recorded intent, which here is the one from
        // the tap on row 0.
        Intent open = shadowOf(home[0]).getNextStartedActivity();
        assertEquals(OpenItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(present), open.getData());
        assertEquals("application/pdf", open.getType());
        // The extra marks an open that came from the recent list rather than from another app.
        assertTrue(open.getBooleanExtra("AccessedFromFileListCache", false));

        list.performItemClick(null, 1, 1);
        // A null shows the tap on the missing row started nothing. The app instead asks whether to
        // remove the row, and Yes drops it from both the list and the store.
        assertNull(shadowOf(home[0]).getNextStartedActivity());
        assertEquals(home[0].getString(R.string.file_not_found_message), confirm());
        ViewerFlow.runUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, ViewerFlow.recentDocuments().size());
    }

    @Test
    public void infoItemShowsFileInfoAndHomePopsIt() throws Exception {
        // A maker with its own DocumentStore folder and a server name carrying " (ps1)". The
        // assertion below expects the info page to show the name without that suffix.
        ProtectedFileMaker maker = new ProtectedFileMaker(flow.server.getUrl(), "Home Server (ps1)",
                new DocumentStore(new File(flow.dir, "info")));
        File file = new File(flow.dir, "info.pdf");
        Files.write(file.toPath(), maker.protect("x".getBytes("UTF-8"), "info.pdf", false));
        remember(file);
        MainActivity[] home = new MainActivity[1];
        ListView list = home(home, 1);

        longPress(list, 0);
        shadowOf(home[0]).clickMenuItem(R.id.info);
        ViewerFlow.runUntil(() -> home[0].getSupportFragmentManager().findFragmentByTag("infoFrag") != null);
        Fragment info = home[0].getSupportFragmentManager().findFragmentByTag("infoFrag");
        assertEquals("info.pdf", text(info, R.id.fname_infodlg));
        // fileIdOf reads the id back from the written file, so the comparison needs no knowledge
        // of how the maker picks ids.
        assertEquals(ViewerFlow.fileIdOf(file), text(info, R.id.fId_infodlg));
        assertEquals("Home Server", text(info, R.id.fServerName_infodlg));
        android.view.ViewGroup urls = info.getView().findViewById(R.id.fServerUrlContent_infodlg);
        // The URL section holds one TextView per server URL; the first one must be the maker's
        // URL.
        assertEquals(flow.server.getUrl(), ((TextView) urls.getChildAt(0)).getText().toString());

        shadowOf(home[0]).clickMenuItem(android.R.id.home);
        ViewerFlow.runUntil(() -> home[0].getSupportFragmentManager().findFragmentByTag("infoFrag") == null);
        // The home item pops the info fragment, after which both the up arrow and the title flags
        // must be cleared from the action bar.
        assertEquals(0, home[0].getSupportActionBar().getDisplayOptions() & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE));
    }

    /** Info on an HTML-wrapped row reads the header the wrapper holds. */
    @Test
    public void infoItemOnWrappedRowShowsItsName() throws Exception {
        // The row points at the HTML wrapper, not at the inner report.pdf, so the info page must
        // name the wrapper file.
        File html = new File(flow.dir, "wrapped.html");
        byte[] inner = flow.maker.protect("w".getBytes("UTF-8"), "report.pdf", false);
        Files.write(html.toPath(), flow.maker.wrapHtml(inner, "report.pdf").getBytes("UTF-8"));
        remember(html);
        MainActivity[] home = new MainActivity[1];
        ListView list = home(home, 1);

        longPress(list, 0);
        shadowOf(home[0]).clickMenuItem(R.id.info);
        ViewerFlow.runUntil(() -> home[0].getSupportFragmentManager().findFragmentByTag("infoFrag") != null);
        assertEquals("wrapped.html", text(home[0].getSupportFragmentManager().findFragmentByTag("infoFrag"), R.id.fname_infodlg));
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
