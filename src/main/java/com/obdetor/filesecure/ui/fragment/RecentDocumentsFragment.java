/*
 * Lists recently opened documents from DocumentHistoryStore and opens one when it is tapped. A
 * long press enters selection mode, which swaps the action bar menu and makes further taps toggle
 * items. Deleting the selection, or the whole history, goes through a confirmation dialog and then
 * the store. The store's callbacks update the adapter and queue the matching local files on a
 * DeleteFilesTask. Selection mode and positions are saved across configuration changes, and a
 * static flag records that the list has been set up.
 */
package com.obdetor.filesecure.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.ui.activity.OpenItemActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import adapters.RecentFilesAdapter;
import config.AppVersion;
import fragment.SecureFile;
import storage.FileFactory;
import app.history.DocumentHistoryStore;
import app.history.TaskListener;
import app.filemodel.FileItem;
import app.filemodel.NamePair;
import app.async.DeleteFilesTask;
import app.files.ActionBarHelper;
import app.files.FileType;
import app.files.FileUtils;
import app.files.OpenInCacheManager;
import app.files.StringResources;

public class RecentDocumentsFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnKeyListener, RecentFilesAdapter.SelectionListener
{

    private ListView listView;
    private RecentFilesAdapter adapter;

    // on orientation change these keys are used to store the state of the
    // activity
    // its the selection mode and document selection.
    private final String selectionModeKey = "SELECTION_MODE";
    private final String selectedDocumentsKey = "SELECTED_DOCUMENTS";

    private boolean selectionMode = false;

    private Dialog activeDialog;

    /**
     * Shared callbacks handed to the history store; each updates the adapter when the store
     * reports its result.
     */
    private RefreshCallback refreshCallback = new RefreshCallback();

    private ClearCallback clearCallback = new ClearCallback();

    private DocumentHistoryStore recentFilesManager = DocumentHistoryStore.getInstance();

    /**
     * Written only through setActive; within this class reloadList is the only caller, and it
     * always sets it to true.
     */
    private static boolean recentListActive;
    
    /**
     * Clears the whole history; clearCallback then empties the list and the caches.
     */
    private void clearHistory()
    {
        recentFilesManager.clearHistory(clearCallback);
    }

    /**
     * With items present, the confirmation's Yes takes the clear-all path, because
     * showDeleteConfirmation clears everything when the adapter has no selected items.
     */
    private void confirmDeleteAll()
    {
        if (adapter.hasItems())
        {
            showDeleteConfirmation(StringResources.getString(R.string.delete_all_message));
        }
        else
        {
            Toast.makeText(getActivity().getApplicationContext(), StringResources.getString(R.string.no_history_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the list of local paths to delete and hands it to a background task. For an item
     * stored directly in the cache directory, say <cache>/a.pdf, only that file is queued. For one
     * in a sub-folder, say <cache>/x/a.pdf, the whole folder <cache>/x is queued. A null argument
     * passes null to the task.
     */
    private void deleteFilesAsync(ArrayList<FileItem> selectedDocuments)
    {
        ArrayList<File> filesToBeDeleted = null;
        if (selectedDocuments != null)
        {
            filesToBeDeleted = new ArrayList<File>();
            for (FileItem item : selectedDocuments)
            {
                String path = item.getLocalPath();
                if (path != null)
                {
                    File outputFile = FileFactory.fileAt(path).getAbsoluteFile();
                    File fileToBeDeleted = FileFactory.fileAt(path).getParentFile();
                    if (fileToBeDeleted.equals(FileFactory.fileAt(FileUtils.getCacheDirectory(getActivity()))))
                    {
                        filesToBeDeleted.add(outputFile);
                    }
                    else
                    {
                        filesToBeDeleted.add(fileToBeDeleted);
                    }
                }
                // The first element of the server pair is queued as a path as well.
                NamePair serverInfo = item.getServerInfo();
                if (serverInfo != null)
                {
                    filesToBeDeleted.add(FileFactory.fileAt(serverInfo.getFirst()).getAbsoluteFile());
                }
            }
        }
        DeleteFilesTask deleteFileTask = new DeleteFilesTask();
        deleteFileTask.execute(filesToBeDeleted);
    }

    private void removeFromHistory(ArrayList<FileItem> selectedDocuments)
    {
        recentFilesManager.removeDocuments(refreshCallback, selectedDocuments);
    }

    /**
     * Removes the selected items through the store. RefreshCallback then updates the list and the
     * menu once the store reports back.
     */
    private void endSelectionMode()
    {
        removeFromHistory(adapter.getSelectedItems());
        selectionMode = false;
        listView.setLongClickable(true);
    }

    public static boolean isActive()
    {
        return RecentDocumentsFragment.recentListActive;
    }


    /**
     * The intent carries the item's stored URI. The MIME type is taken from the path, or from the
     * display name when the path's type is unknown; for example, a path without a known extension
     * but shown as report.pdf gets the PDF type.
     */
    private void openRecentItem(int itemIndex)
    {
        FileItem item = adapter.getFileItem(itemIndex);
        String path = null;

        String displayName = null;

        path = item.getFilePath();
        SecureFile file = FileFactory.fileAt(path);

        // A stored file that no longer exists is offered for removal from the history.
        if (file.exists())
        {
            Intent intent = new Intent(getActivity(), OpenItemActivity.class);
            intent.putExtra("AccessedFromFileListCache", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            String typeSource;
            if (FileUtils.getFileType(file) == FileType.UNKNOWN)
            {
                displayName = item.getDisplayName();
                typeSource = displayName;
            }
            else
            {
                typeSource = path;
            }
            intent.setDataAndType(Uri.parse(item.getUri()), FileUtils.getMimeType(typeSource));
            startActivity(intent);
        }
        else
        {
            showFileNotFound(item, StringResources.getString(R.string.file_not_found_title), StringResources.getString(R.string.file_not_found_message));
        }
    }

    /**
     * Reuses an existing adapter and list view. The null check guards only the findViewById
     * assignment; the listeners and the adapter are set again on every call.
     */
    private void initListView(View view)
    {

        if (adapter == null)
        {
            adapter = new RecentFilesAdapter(getActivity().getApplicationContext());
        }
        if (listView == null)

            listView = (ListView) view.findViewById(R.id.recentlyViewedDocumentsListView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnKeyListener(this);
    }

    @SuppressLint("NewApi") private void refreshOptionsMenu()
    {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Each key is removed after it is read, so a saved state is applied only once; the adapter
     * must already exist.
     */
    private void restoreSelectionState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(selectionModeKey))
            {
                selectionMode = savedInstanceState.getBoolean(selectionModeKey);
                savedInstanceState.remove(selectionModeKey);
            }

            if (savedInstanceState.containsKey(selectedDocumentsKey))
            {
                adapter.restoreSelection(savedInstanceState.getIntegerArrayList(selectedDocumentsKey));
                savedInstanceState.remove(selectedDocumentsKey);
            }
        }
    }


    public static void setActive(boolean isActive)
    {
        recentListActive = isActive;
    }

    /**
     * The dialog is kept in activeDialog so onResume can dismiss it. On Yes, no selected items
     * means the whole history is cleared; otherwise the selection is removed.
     */
    private void showDeleteConfirmation(String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(StringResources.getString(R.string.deletion_confirmation_title));

        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(StringResources.getString(R.string.yes_button), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (adapter.getSelectedItems().size() == 0)
                {
                    clearHistory();
                }
                else
                {
                    endSelectionMode();
                }
            }
        });

        // Set Cancel Button
        alertDialog.setNegativeButton(StringResources.getString(R.string.no_button), null);

        // Show Alert Message
        activeDialog = alertDialog.show();
    }

    /**
     * This dialog is not kept in activeDialog, so onResume does not dismiss it.
     */
    private void showFileNotFound(final FileItem item, String title, String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(StringResources.getString(R.string.file_not_found_title));

        alertDialog.setMessage(StringResources.getString(R.string.file_not_found_message));

        alertDialog.setPositiveButton(StringResources.getString(R.string.yes_button), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                ArrayList<FileItem> selectedDocuments = new ArrayList<FileItem>();
                selectedDocuments.add(item);
                removeFromHistory(selectedDocuments);
            }
        });

        // Set Cancel Button
        alertDialog.setNegativeButton(StringResources.getString(R.string.no_button), null);

        // Show Alert Message
        alertDialog.show();
    }

    /**
     * Pass false when the caller redraws the list itself, as onResume does after adapter.reload.
     */
    private void exitSelectionMode(boolean updateListView)
    {
        adapter.clearSelection();

        if (updateListView)
        {
            adapter.notifyDataSetChanged();
        }
        selectionMode = false;

        refreshOptionsMenu();
        listView.setLongClickable(true);
    }

    /**
     * Stamps the item with the current time and writes it back to the adapter; onItemClick calls
     * this after openRecentItem has already started the activity.
     */
    private void markAccessed(int clickedIndex)
    {
        FileItem recentDocument = adapter.getFileItem(clickedIndex);
        recentDocument.setDate(new Date());
        adapter.updateItem(recentDocument);
    }

    /**
     * When the store has cleared the history, empties the adapter, passes null to deleteFilesAsync
     * and clears the open-in cache.
     */
    private class ClearCallback implements TaskListener<Void>
    {
        @Override
        public void onStart()
        {
        }

        @Override
        public void onResult(Void result)
        {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            deleteFilesAsync(null);
            OpenInCacheManager.clearAll(getActivity());
        }
    }

    /**
     * Gives the list the store returns to the adapter as its items and to deleteFilesAsync, then
     * clears that list and refreshes the menu and the view.
     */
    private class RefreshCallback implements TaskListener<ArrayList<FileItem>>
    {
        @Override
        public void onStart()
        {
        }

        @Override
        public void onResult(ArrayList<FileItem> selectedDocuments)
        {
            adapter.setItems(selectedDocuments);
            deleteFilesAsync(selectedDocuments);
            selectedDocuments.clear();
            refreshOptionsMenu();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for every item, including ones it doesn't handle. With three items selected,
     * the message reads "3 " followed by the delete text.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.delete_allItems:
                confirmDeleteAll();
                break;

            case R.id.delete_selectionActionBar:

                showDeleteConfirmation(adapter.getSelectedItems().size() + " " + StringResources.getString(R.string.delete_message));
                break;
        }
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d("RecentlyViewed", "onPause()");
    }

    /**
     * The menu is cleared and rebuilt on each call, so after invalidateOptionsMenu it matches
     * selectionMode; outside selection mode the app version is appended to the version item's
     * title.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        menu.clear();

        if (selectionMode)
        {
            getActivity().getMenuInflater().inflate(R.menu.selection_mode_action_bar_menu, menu);
        }
        else
        {
                getActivity().getMenuInflater().inflate(R.menu.recently_viewed_action_bar_menu, menu);
                MenuItem versionMenuItem = menu.findItem(R.id.version);
                versionMenuItem.setTitle(versionMenuItem.getTitle() + AppVersion.VERSION);
        }
    }

    /**
     * reloadList always sets recentListActive to true, so adapter.reload always runs here. If
     * selection mode was on, exitSelectionMode turns it off, so the stored confirmation dialog is
     * then always dismissed.
     */
    @Override
    public void onResume()
    {
        Log.d("RecentlyViewed", "onResume()");
        super.onResume();
        reloadList();
        if (recentListActive)
        {
            adapter.reload();
            if (selectionMode)
            {
                exitSelectionMode(false);
            }
        }
        if (!selectionMode && activeDialog != null)
        {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    /**
     * Saves state only in selection mode, as a flag and the selected positions, which
     * restoreSelectionState reads back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (selectionMode)
        {
            outState.putBoolean(selectionModeKey, selectionMode);
            outState.putIntegerArrayList(selectedDocumentsKey, this.adapter.getSelectedPositions());
        }
    }

    public ArrayList<FileItem> getSelectedItems()
    {
        return adapter.getSelectedItems();
    }

    /**
     * Needs getView to be non-null, so it only works once onCreateView has returned.
     */
    public void reloadList()
    {
        this.initListView(getView());
        this.setHasOptionsMenu(true);

        restoreSelectionState(null);
        adapter.setSelectionListener(this);

        RecentDocumentsFragment.setActive(true);
    }

    /**
     * In selection mode a tap toggles the item, and mode ends when the count falls to zero;
     * otherwise a tap on a non-empty list opens the item and then stamps its access time.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (selectionMode)
        {
            int checkedItemsCount = adapter.toggleSelection(view, position);

            if (checkedItemsCount == 0)
            {
                // exit selection mode
                exitSelectionMode(true);
            }
        }
        else
        {
            if (adapter.hasItems())
            {
                openRecentItem(position);
                markAccessed(position);
            }
        }
    }

    /**
     * Enters selection mode with the pressed item selected and turns long clicks off until the
     * mode ends; it returns true to consume the press only when the list has items.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (adapter.hasItems())
        {
            selectionMode = true;

            refreshOptionsMenu();
            adapter.toggleSelection(view, position);
            listView.setLongClickable(false);

            adapter.notifyDataSetChanged();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Handles Back only in selection mode. A visible info fragment tagged "infoFrag" is removed
     * first, and false lets the key keep going; otherwise selection mode ends and the key is
     * consumed.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (selectionMode)
            {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fileInfoFrag = fm.findFragmentByTag("infoFrag");

                if (fileInfoFrag != null && fileInfoFrag instanceof FileInfoFragment && fileInfoFrag.isVisible())
                {
                    ft.remove(fileInfoFrag);
                    ft.commit();
                    return false;
                }
                else
                {
                    exitSelectionMode(true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.recently_viewed_action_bar_menu, menu);
        MenuItem versionMenuItem = menu.findItem(R.id.version);
        versionMenuItem.setTitle(versionMenuItem.getTitle() + AppVersion.VERSION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("RecentlyViewed", "onCreateView()");

        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        View curView = inflater.inflate(R.layout.recently_viewed_docs_listview, container, false);

        ActionBarHelper.setupActionBar(getActivity());
        return curView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("RecentlyViewed", "onDestroy()");
    }
}
