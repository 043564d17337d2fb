/*
 * A dialog fragment that shows a protected file's name, id, policy server name and a list of
 * server URLs taken from its arguments. onCreateView inflates the layout, fills it through
 * populateFileInfo and wraps it in a full-size white ScrollView. Each URL row uses this fragment
 * as its touch listener, so pressing a row opens that row's text in an external viewer. onStart
 * sets the action bar title and up button, and onPrepareOptionsMenu removes every menu item.
 */
package com.obdetor.filesecure.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obdetor.filesecure.android.lite.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * This class is responsible for showing the file information of a protected file
 **/
public class FileInfoFragment extends androidx.fragment.app.DialogFragment implements View.OnTouchListener {

    /**
     * Fills the dialog from the argument keys "filename", "fileid", "filepolicyservername" and
     * "filepolicyserverurls". A missing URL list throws at urls.size(), and an empty list adds no
     * rows.
     */
    private void populateFileInfo(View view) {
        Bundle bundle = getArguments();

        TextView fileName = (TextView) view.findViewById(R.id.fname_infodlg);
        fileName.setText(bundle.getString("filename"));

        TextView fileId = (TextView) view.findViewById(R.id.fId_infodlg);
        fileId.setText(bundle.getString("fileid"));

        TextView filePolicyServerName = (TextView) view.findViewById(R.id.fServerName_infodlg);
        filePolicyServerName.setText(bundle.getString("filepolicyservername"));

        LinearLayout filePolicyUrl = (LinearLayout) view.findViewById(R.id.fServerUrlContent_infodlg);
        ArrayList<String> urls = (ArrayList<String>) bundle.getSerializable("filepolicyserverurls");
        for (int j = 0; j < urls.size(); j++) {
            TextView tv = new TextView(getActivity());
            // Five pixels of bottom padding separate consecutive URL rows.
            tv.setPadding(0, 0, 0, 5);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight means a pressed link shows no selection background.
            tv.setHighlightColor(Color.TRANSPARENT);
            tv.setText(urls.get(j));
            // Only text starting with "https" becomes a link, and with a null scheme the matched
            // text itself is the target. A row starting with "http:" stays plain text, but onTouch
            // still opens it because the listener is set on every row.
            Linkify.addLinks(tv, Pattern.compile("https.*"), null);
            tv.setOnTouchListener(this);
            filePolicyUrl.addView(tv);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must be an AppCompatActivity with a support action bar, or this cast
        // or the calls below fail.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getActivity().getResources().getString(R.string.file_info_title));
        // Using a transparent color resource as the icon hides the action bar icon.
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Enables the options menu so that onPrepareOptionsMenu runs and clears the host's items
        // while this dialog shows.
        this.setHasOptionsMenu(true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Views that are not TextViews get no navigation; their events are still consumed by the
        // return below.
        TextView textView = null;
        if (view instanceof TextView)
            textView = (TextView) view;
        try {
            // Only the initial press (ACTION_DOWN) opens the URL, so one tap starts one activity.
            // The link color change marks the row that was pressed.
            if (textView != null && motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                textView.setLinkTextColor(getResources().getColor(R.color.LinkSelectionColor));
                Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(textView.getText().toString()));
                startActivity(myWebLink);
            }
        } catch (ActivityNotFoundException ae) {
            ae.printStackTrace();
        }
        // Returning true for every event stops the view's own touch handling, so
        // LinkMovementMethod never opens the link. The URL is opened only by the intent above.
        return true;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the view is added to the ScrollView below, not to the
        // container.
        View view = inflater.inflate(R.layout.file_info_fragment, null);
        populateFileInfo(view);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.addView(view);
        return scrollView;
    }

}
