/*
 * Backs a list view with recent-document rows that arrive page by page from DocumentHistoryStore.
 * reload clears everything and requests offset 0, onResult appends each page, and getView asks for
 * the next page when it binds the last row while more pages are expected. A generation counter
 * lets a reload discard answers still in flight from the previous load. Selection is kept as row
 * positions, not items, so every method that reorders or removes rows clears it. The check boxes
 * show on every row while at least one position is selected.
 */
package adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdetor.filesecure.android.lite.R;

import java.util.ArrayList;
import java.util.Collections;

import app.filemodel.FileItem;
import app.history.DocumentHistoryStore;
import app.history.TaskListener;

/**
 * Rows of the recent documents list, newest first, read from DocumentHistoryStore a page (ten rows)
 * at a time as the list scrolls to its end. In selection mode each row shows a check box.
 */
public class RecentFilesAdapter extends BaseAdapter {

    /**
     * The screen that owns the selection (RecentDocumentsFragment).
     */
    public interface SelectionListener {
    }

    /** Rows DocumentHistoryStore.getRecentDocuments returns per call. */
    private static final int PAGE_SIZE = 10;

    /**
     * Used to inflate rows, format dates and read the selection color.
     */
    private final Context context;
    private final ArrayList<FileItem> items = new ArrayList<FileItem>();
    /**
     * Positions in the order they were toggled; getSelectedPositions filters and sorts them.
     */
    private final ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private SelectionListener selectionListener;

    /** Raised by every reload, so pages of an earlier load are dropped. */
    private int generation;
    /**
     * True while a page request is outstanding, so repeated getView calls for the last row start
     * only one request.
     */
    private boolean loading;
    /**
     * Set from the size of the last page: a full page of PAGE_SIZE rows means another may follow.
     */
    private boolean hasMorePages;

    public RecentFilesAdapter(Context context) {
        this.context = context;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public FileItem getFileItem(int position) {
        return items.get(position);
    }

    /**
     * The selected items in list order.
     */
    public ArrayList<FileItem> getSelectedItems() {
        // The filtered, sorted positions keep items.get from going past the end.
        ArrayList<Integer> positions = getSelectedPositions();
        ArrayList<FileItem> selected = new ArrayList<FileItem>();
        for (Integer position : positions) {
            selected.add(items.get(position));
        }
        return selected;
    }

    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (Integer position : selectedPositions) {
            // Restored positions may point past the rows loaded so far. With 10 rows, a stored [3,
            // 12] gives [3], and 12 shows up again once a later page brings 13 rows.
            if (position < items.size()) {
                positions.add(position);
            }
        }
        // Positions are kept in toggle order, so sorting gives list order.
        Collections.sort(positions);
        return positions;
    }

    public void restoreSelection(ArrayList<Integer> positions) {
        selectedPositions.clear();
        if (positions != null) {
            // Copies the values, so later changes to the caller's list do not reach the adapter.
            selectedPositions.addAll(positions);
        }
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    /**
     * Checks or unchecks the row and returns how many rows are now checked.
     */
    public int toggleSelection(View view, int position) {
        // Boxing makes remove take the Integer as an object to remove, not as an index into the
        // list.
        Integer key = Integer.valueOf(position);
        if (selectedPositions.contains(key)) {
            selectedPositions.remove(key);
        } else {
            selectedPositions.add(key);
        }
        if (view != null) {
            // Refreshes the tapped row at once. notifyDataSetChanged then rebinds the rest, which
            // matters on the first or last toggle, when every row's check box appears or hides.
            bindSelection(view, position);
        }
        notifyDataSetChanged();
        return selectedPositions.size();
    }

    /**
     * The item was just viewed: it moves to the top, as the history orders by last view.
     */
    public void updateItem(FileItem item) {
        // remove matches by FileItem.equals and returns false when the item is not in the list, in
        // which case nothing changes.
        if (items.remove(item)) {
            items.add(0, item);
            // Moving a row to the top shifts every position above it, so stored positions would
            // point at other rows.
            selectedPositions.clear();
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        selectedPositions.clear();
        // Without this, getView could request a page that continues the old list.
        hasMorePages = false;
    }

    /**
     * Takes the entries the history store reports removed (RemoveDocumentsTask's result) out of the
     * list, matched by their source URI, and clears the selection. The list passed in is not kept.
     */
    public void setItems(ArrayList<FileItem> removedItems) {
        if (removedItems != null) {
            for (FileItem removed : removedItems) {
                // Walking from the end means items.remove(i) shifts only rows already visited.
                // Every match goes, so duplicates of one URI are all removed. The list view is not
                // notified here.
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (items.get(i) == removed || (removed.getUri() != null
                            && removed.getUri().equals(items.get(i).getUri()))) {
                        items.remove(i);
                    }
                }
            }
        }
        selectedPositions.clear();
    }

    /**
     * Reads the first page again; later pages follow as the list reaches its end.
     */
    public void reload() {
        // Any onResult carrying the previous value is now ignored.
        generation++;
        loading = false;
        clearItems();
        notifyDataSetChanged();
        loadPage(0);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    private void loadPage(int offset) {
        // Captured per request so onResult can tell whether a reload happened meanwhile.
        final int requested = generation;
        loading = true;
        DocumentHistoryStore.getInstance().getRecentDocuments(new TaskListener<ArrayList<FileItem>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(ArrayList<FileItem> page) {
                // A stale answer leaves loading alone, since reload already started a fresh
                // request that owns the flag.
                if (requested != generation) {
                    return;
                }
                loading = false;
                if (page != null) {
                    items.addAll(page);
                }
                // With 23 documents, offsets 0, 10 and 20 return 10, 10 and 3 rows, and the short
                // third page clears the flag. A total that is an exact multiple of ten costs one
                // more request, which returns an empty page.
                hasMorePages = page != null && page.size() >= PAGE_SIZE;
                notifyDataSetChanged();
            }
        }, offset);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its previous binding, so the text, check box and background are all
        // set again below.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.recent_file_row, parent, false);
        }
        FileItem item = items.get(position);
        // Falls back to the URI when the item has no display name.
        String name = item.getDisplayName();
        ((TextView) row.findViewById(R.id.textViewRecentFileName)).setText(name != null ? name : item.getUri());
        ((TextView) row.findViewById(R.id.textViewRecentFileDate)).setText(item.getDate() != null
                ? DateFormat.getDateFormat(context).format(item.getDate()) + " "
                + DateFormat.getTimeFormat(context).format(item.getDate()) : "");
        bindSelection(row, position);

        // The last row asks for the next page.
        if (position == items.size() - 1 && hasMorePages && !loading) {
            // Uses the row count as the offset, so with 20 rows loaded it asks for offset 20.
            loadPage(items.size());
        }
        return row;
    }

    private void bindSelection(View row, int position) {
        boolean selected = selectedPositions.contains(Integer.valueOf(position));
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBoxRecentFile);
        if (checkBox != null) {
            // Check boxes appear on all rows as soon as one position is selected and disappear
            // when none are.
            checkBox.setVisibility(selectedPositions.isEmpty() ? View.GONE : View.VISIBLE);
            checkBox.setChecked(selected);
        }
        // Color 0 is fully transparent, which clears a highlight left on a recycled row.
        row.setBackgroundColor(selected ? context.getResources().getColor(R.color.selected_row_color) : 0);
    }
}
