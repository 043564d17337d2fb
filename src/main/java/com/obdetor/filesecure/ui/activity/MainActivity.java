/*
 * Sets up the home screen on each creation: it registers with AppInitializer, initialises
 * DeviceInfo on first use, and places RecentDocumentsFragment in layoutMain. Menu items add
 * settings, privacy or file-info screens on top through the back stack, and popping back to the
 * bottom restores the home action bar. On the first launch AppStartManager is started with this
 * activity as listener, and onUri opens any URI it yields in OpenItemActivity. Logout runs through
 * SessionCache, whose callbacks show a toast and drop the listener.
 */
package com.obdetor.filesecure.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.ui.fragment.FileInfoFragment;
import com.obdetor.filesecure.ui.fragment.RecentDocumentsFragment;
import com.obdetor.filesecure.ui.fragment.SettingsFragment;
import com.obdetor.filesecure.ui.fragment.WebViewFragment;

import java.util.ArrayList;

import app.core.AppStartManager;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.files.ActionBarHelper;
import device.info.DeviceInfo;
import fragment.SessionCache;
import storage.AppInitializer;

/**
 * Home screen: hosts RecentDocumentsFragment and the screens its menus open (settings, privacy page, file info),
 * and logs out of every policy server.
 */
public class MainActivity extends AppCompatActivity implements SessionCache.SessionCacheListener, AppStartManager.UriCallback {

    private RecentDocumentsFragment recentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.getInstance().register(this);
        setContentView(R.layout.main_activity);
        if (!DeviceInfo.isInitialized()) {
            DeviceInfo.init(this);
        }
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the FragmentManager has already restored the fragment, so adding a
        // new one would stack a second list; the existing one is looked up instead.
        if (savedInstanceState == null) {
            recentFragment = new RecentDocumentsFragment();
            fm.beginTransaction().add(R.id.layoutMain, recentFragment).commit();
        } else {
            recentFragment = (RecentDocumentsFragment) fm.findFragmentById(R.id.layoutMain);
        }
        // The action bar is reset only when the last added screen is popped, so nested screens
        // keep theirs.
        fm.addOnBackStackChangedListener(() -> {
            if (fm.getBackStackEntryCount() == 0) {
                ActionBarHelper.setupActionBar(this);
            }
        });
        AppStartManager startManager = AppStartManager.getInstance();
        if (startManager.isFirstLaunch(this)) {
            // The listener is set before start so that onUri can receive any URI that start
            // produces.
            startManager.setListener(this);
            startManager.start(this);
            startManager.markStarted(this);
        }
    }

    @Override
    public void onUri(@Nullable Uri uri) {
        // The manager is reset whether or not a URI came back; a null URI opens nothing.
        AppStartManager.getInstance().reset();
        if (uri != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri, this, OpenItemActivity.class));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem logout = menu.findItem(R.id.logout);
        if (logout != null) {
            // Logout is offered only while SessionCache holds a protected file.
            logout.setVisible(SessionCache.getInstance().hasProtectedFile());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow pops one screen; with an empty back stack nothing is popped.
            getSupportFragmentManager().popBackStack();
        } else if (id == R.id.settings) {
            showScreen(new SettingsFragment(), null);
        } else if (id == R.id.privacy) {
            showScreen(new WebViewFragment(), null);
        } else if (id == R.id.info) {
            ArrayList<FileItem> selected = recentFragment.getSelectedItems();
            // A listed file that is gone has no header to show (the list offers its removal on a tap)
            if (!selected.isEmpty() && selected.get(0).isAvailable() && selected.get(0).getHeader() != null) {
                showScreen(fileInfo(selected.get(0)), "infoFrag");
            }
        } else if (id == R.id.logout) {
            // The listener is set before logout so that its completion reaches onSessionChanged or
            // onFileUpdated.
            SessionCache.getInstance().setListener(this);
            SessionCache.getInstance().logout();
        } else if (id == R.id.version) {
            // The version is shown in the item's own title
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private Fragment fileInfo(FileItem item) {
        Bundle args = new Bundle();
        args.putString("filename", item.getDisplayName());
        args.putString("fileid", item.getFileId());
        args.putString("filepolicyservername", item.getHeader().getPolicyServerDisplayName());
        args.putSerializable("filepolicyserverurls", item.getUrls().getUrl());
        FileInfoFragment fragment = new FileInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showScreen(Fragment fragment, String tag) {
        // Uses add, not replace, so the recent list stays alive underneath; the tag names the
        // back-stack entry, "infoFrag" for file info and null otherwise.
        getSupportFragmentManager().beginTransaction().add(R.id.layoutMain, fragment, tag).addToBackStack(tag).commit();
    }

    @Override
    public void onSessionChanged() {
        // The listener is cleared on both outcomes, so SessionCache keeps no reference to this
        // activity once logout ends.
        SessionCache.getInstance().setListener(null);
        Toast.makeText(this, R.string.logout_done, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFileUpdated(FileError error) {
        SessionCache.getInstance().setListener(null);
        Toast.makeText(this, error.getDescription(), Toast.LENGTH_LONG).show();
    }
}
