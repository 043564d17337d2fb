/*
 * Resolves an incoming intent into an item, checks that it can be opened, and drives a presenter
 * that reports back through the view callbacks here (showFragment, showResult, showError,
 * showDialog, reset). Control runs onCreate or onNewIntent → handleIntent → canOpenItem →
 * startPresenter, or an error dialog that closes the screen. The presenter, the current item, the
 * reader fragment and the one tracked dialog are shared state that these callbacks read and
 * replace. Files are handed to other apps either through a stored default app or through a chooser
 * dialog. tryStartActivity records cache metadata for the file and closes this screen once a
 * launch succeeds.
 */
package com.obdetor.filesecure.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.model.OpenInDocumentMetadata;
import com.obdetor.filesecure.provider.AttachmentFileProvider;
import com.obdetor.filesecure.ui.fragment.BaseFragment;
import com.obdetor.filesecure.ui.fragment.FragmentListener;
import com.obdetor.filesecure.ui.fragment.FragmentType;

import device.info.DeviceInfo;

import fragment.BasePresenter;
import fragment.SecureFile;

import app.chooser.ApplicationChooserDialog;

import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ItemBase;
import app.filemodel.UrlItem;
import app.filemodel.UriSchemeType;

import app.files.ActionBarHelper;
import app.files.DefaultAppStore;
import app.files.FileType;
import app.files.FileUtils;
import app.files.OpenInCacheManager;
import app.files.StringResources;

import storage.AppInitializer;
import core.IntentItemResolver;
import core.PresenterFactory;

import context.AppContext;

import java.util.Locale;

public class OpenItemActivity extends AppCompatActivity implements
        BasePresenter.DocumentView, FragmentListener, AppContext {

    /**
     * Log tag for the lifecycle messages in finish, onCreate, onDestroy and onNewIntent.
     */
    private static final String OPEN_ITEM_ACTIVITY = "OpenItemAct";

    /**
     * Created per resolved item in startPresenter; released in closeScreen, and in onDestroy on a
     * real finish.
     */
    private BasePresenter presenter;
    /**
     * Returned by getItem; reset reads it back to hand the file to another app.
     */
    private ItemBase currentItem;
    /**
     * Last fragment passed to showReaderFragment; removeReaderFragment takes it out of the manager
     * but leaves this field set, so back and home keep routing through it.
     */
    private BaseFragment readerFragment;
    /**
     * The single tracked dialog; each show method calls dismissDialog first, so at most one is
     * held here.
     */
    private Dialog dialog;

    /**
     * False when the MIME type is null or maps to no extension or to one that is no FileType,
     * e.g. "pdf" gives PDF and "zip" UNKNOWN.
     */
    private boolean isKnownFileType(FileItem fileItem) {
        boolean isKnownType = false;
        String mimeType = fileItem.getFormat();
        if (mimeType != null) {
            String fileExtension = FileUtils.extensionForMime(mimeType);
            if (fileExtension != null) {
                // The leading dot makes the extension look like a path, so the path-based lookup
                // can classify it.
                FileType ft = FileUtils.getFileTypeFromPath("." + fileExtension);
                if (ft != FileType.UNKNOWN) {
                    isKnownType = true;
                }
            }
        }
        return isKnownType;
    }

    /**
     * FileItem with a path: the file must exist and not be a directory, and its type comes from
     * the file, or from the MIME type when that is UNKNOWN. FileItem without a path: only
     * content-scheme items whose MIME type is known. UrlItem: always true. Null and other types:
     * false.
     */
    private boolean canOpenItem(ItemBase item) {
        boolean canOpen = false;
        if (item instanceof FileItem) {
            FileItem fileItem = (FileItem) item;
            String filePath = fileItem.getFilePath();
            if (filePath != null) {
                SecureFile file = AppInitializer.findFile(filePath);
                if ((file == null) || file.isDirectory()) {
                    canOpen = false;
                } else {
                    canOpen = true;
                    FileType fileType = FileUtils.getFileType(file);
                    // An unrecognised extension, e.g. a file named without one, is still accepted
                    // when its MIME type maps to a known FileType.
                    if (fileType == FileType.UNKNOWN) {
                        canOpen = isKnownFileType(fileItem);
                    }
                }
            } else {
                if (fileItem.getScheme() == UriSchemeType.CONTENT) {
                    canOpen = isKnownFileType(fileItem);
                }
            }
        } else if (item instanceof UrlItem) {
            canOpen = true;
        }
        return canOpen;
    }

    /**
     * Releasing before finish means the presenter stops before the activity goes away.
     */
    private void closeScreen() {
        if (presenter != null) {
            presenter.release();
        }
        finish();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so a second call is a no-op.
            dialog = null;
        }
    }

    /**
     * A null item, e.g. an intent the resolver could not map, is treated like a failed FileItem
     * and gets the generic ERROR description. Both branches end in a dialog whose OK or Back
     * closes the screen; other item types show nothing.
     */
    private void showItemError(ItemBase item) {
        if (item instanceof FileItem || item == null) {
            FileError fileError = new FileError(FileError.ErrorCode.ERROR);
            String title = StringResources.getString(R.string.sorry_title);
            String message = fileError.getDescription();
            showErrorDialog(title, message);
        } else if (item instanceof UrlItem) {
            String title = StringResources.getString(R.string.sorry_title);
            String message = "TODO show error message for attachments";
            showErrorDialog(title, message);
        }
    }

    /**
     * Builds the description, a line break, then the localized error-code label and the code in
     * parentheses, e.g. "<description> \n<label> : (<code>)".
     */
    private String buildErrorMessage(FileError error) {
        return error.getDescription() + " \n"
                + StringResources.getString(R.string.error_code) + " : " + "(" + error.getCode()
                + ")";
    }

    /**
     * Resets the screen before resolving, so an intent delivered through onNewIntent replaces any
     * dialog and fragment left from the previous item.
     */
    private void handleIntent(Intent intent) {
        dismissDialog();
        removeReaderFragment();
        showLoadingLayout();
        String message = StringResources.getString(R.string.loading_title);
        setLoadingMessage(message);

        ItemBase item = IntentItemResolver.resolve(intent);

        if (canOpenItem(item)) {
            startPresenter(item);
        } else {
            showItemError(item);
        }
    }

    /**
     * Triggered by the unprotectopen menu item; it resumes the existing presenter, so
     * startPresenter must already have run.
     */
    private void onUnprotectRequested() {
        dismissDialog();
        showLoadingLayout();
        String message = StringResources.getString(R.string.loading_title);
        setLoadingMessage(message);
        requestPresenterLoad();
    }

    /**
     * Metadata is saved and expired cache entries are pruned before the launch is attempted, so
     * both happen even when it fails. Any exception from startActivity, e.g. no matching activity,
     * yields false so callers fall back to the chooser. On success this screen closes.
     */
    private boolean tryStartActivity(final Intent intent) {
        Uri attachmentUri = intent.getData();
        saveOpenInMetadata(attachmentUri);
        OpenInCacheManager.removeExpiredEntries(this);

        boolean result;
        try {
            startActivity(intent);
            result = true;
            closeScreen();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * currentItem is set before start so getItem is valid in callbacks fired during start.
     */
    private void startPresenter(ItemBase item) {
        currentItem = item;
        presenter = PresenterFactory.create(item);
        presenter.setView(this);
        presenter.setDocument(this);
        presenter.start();
    }

    /**
     * A content-scheme item is reached through its local copy, wrapped by AttachmentFileProvider;
     * any other scheme uses the parsed URI directly. The stored default app for the MIME type is
     * tried first, and the chooser is the fallback. A null URI ends in a FILE_READ_ERR dialog that
     * closes the screen.
     */
    private void openFileItem(FileItem fileItem) {
        Uri uri;
        String filePath;
        if (fileItem.getScheme() == UriSchemeType.CONTENT) {
            filePath = fileItem.getLocalPath();
            if (filePath != null) {
                SecureFile parsedFile = AppInitializer.findFile(filePath);
                uri = AttachmentFileProvider.getUriForFile(this, parsedFile);
            } else {
                uri = null;
            }
        } else {
            uri = fileItem.getParsedUri();
            // This path is only used below to look up the MIME type.
            filePath = uri.getPath();
        }

        String mimeType = (filePath != null) ? FileUtils.getMimeType(filePath) : null;
        if (mimeType == null) {
            // The wildcard lets the chooser and the default-app lookup match any viewer when no
            // type can be derived.
            mimeType = "*/*";
        }
        if (uri != null) {
            ComponentName component = DefaultAppStore.getDefaultApp(this /* context */, mimeType);
            if (component != null) {
                Intent intent = DefaultAppStore.createViewIntent(this, uri, mimeType, component);
                boolean success = tryStartActivity(intent);
                if (!success) {
                    showOpenWithChooser(uri, mimeType);
                }
            } else {
                showOpenWithChooser(uri, mimeType);
            }
        } else {
            FileError error = new FileError(FileError.ErrorCode.FILE_READ_ERR);
            showError(error);
        }

    }

    /**
     * Skipped while finishing; commitAllowingStateLoss lets the removal run even after the state
     * has been saved.
     */
    private void removeReaderFragment() {
        if (readerFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            if (!isFinishing()) {
                fragmentTransaction.remove(readerFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * A remembered choice is stored as the default for this MIME type, so the next openFileItem
     * skips the chooser. A failed launch reopens the chooser. Cancelling records empty metadata
     * for a content file not yet cached, then closes the screen.
     */
    private void showOpenWithChooser(final Uri uri, final String mimeType) {
        dismissDialog();
        ApplicationChooserDialog chooser = new ApplicationChooserDialog(this, uri, mimeType);
        chooser.setListener(new ApplicationChooserDialog.ChooserListener() {

            @Override
            public void onAppSelected(ApplicationChooserDialog chooser, Intent intent,
                                          boolean remember) {
                if (remember) {
                    ComponentName name = intent.getComponent();
                    DefaultAppStore.setDefault(OpenItemActivity.this, mimeType, name);
                }
                chooser.dismiss();
                boolean success = tryStartActivity(intent);
                if (!success) {
                    showOpenWithChooser(uri, mimeType);
                }
            }

            @Override
            public void onCancelled(ApplicationChooserDialog chooser, Uri dstUri) {
                if (dstUri != null) {
                    // Upper-casing matches the enum constant names; valueOf throws
                    // IllegalArgumentException for a scheme with no constant.
                    String schemeName = dstUri.getScheme().toUpperCase(Locale.ROOT);
                    UriSchemeType schemeType = UriSchemeType.valueOf(schemeName);
                    if (schemeType == UriSchemeType.CONTENT) {
                        String filePath = AttachmentFileProvider.getFile(OpenItemActivity.this,
                                dstUri).getPath();
                        if ((filePath != null)
                                && OpenInCacheManager.getEntry(OpenItemActivity.this, filePath) == null) {
                            OpenInDocumentMetadata metadata = new OpenInDocumentMetadata();
                            OpenInCacheManager.putEntry(OpenItemActivity.this, filePath, metadata);
                        }
                    }
                }

                closeScreen();
            }
        });
        // Touching outside the dialog does not dismiss it, so leaving goes through the listener
        // callbacks.
        chooser.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            chooser.show();
            dialog = chooser;
        }
    }

    /**
     * OK and Back both run the action. Back is consumed on ACTION_DOWN, so the dialog is not
     * cancelled by the system; with a no-op action, Back leaves it open and only OK dismisses it.
     */
    private void showMessageDialog(String title, String message, final Runnable action) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(StringResources.getString(R.string.ok_button), (dlg, which) -> runAction(action, dlg, which));
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    action.run();
                    return true;
                }
                return false;
            }
        });
        // The local shadows the field; the field is set only after the dialog is actually shown.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
            this.dialog = dialog;
        }
    }

    /**
     * Listener and session are set before the commit so the fragment's callbacks reach this
     * activity. The field is set even if the commit is skipped because the activity is finishing.
     */
    private void showReaderFragment(BaseFragment fragment) {
        readerFragment = fragment;
        showContentLayout();
        readerFragment.setListener(this);
        readerFragment.setSession(this);
        readerFragment.setHasOptionsMenu(true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layoutOpenItem, readerFragment);
        if (!isFinishing()) {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    // Show Item Layout
    private void showContentLayout() {
        // INVISIBLE rather than GONE keeps both layouts measured while they swap.
        LinearLayout loadingView = (LinearLayout) findViewById(R.id.layoutLoading);
        loadingView.setVisibility(View.INVISIBLE);
        LinearLayout contentView = (LinearLayout) findViewById(R.id.layoutOpenItem);
        contentView.setVisibility(View.VISIBLE);
    }

    // Show Loading Layout
    private void showLoadingLayout() {
        LinearLayout loadingView = (LinearLayout) findViewById(R.id.layoutLoading);
        loadingView.setVisibility(View.VISIBLE);
        LinearLayout contentView = (LinearLayout) findViewById(R.id.layoutOpenItem);
        contentView.setVisibility(View.INVISIBLE);
    }

    private void setLoadingMessage(String message) {
        TextView textView = (TextView) findViewById(R.id.textViewLoadingMessage);
        textView.setText(message);
    }

    private void showErrorDialog(String title, String message) {
        showMessageDialog(title, message, () -> closeScreen());
    }

    /**
     * Assumes presenter is non-null, i.e. startPresenter has run.
     */
    private void requestPresenterLoad() {
        presenter.resume();
    }

    /**
     * Adapts a Runnable to the dialog click-listener signature; the dialog and button index are
     * ignored.
     */
    private static void runAction(Runnable runnable, DialogInterface dialog, int which) {
        runnable.run();
    }

    /**
     * Action for dialogs that should only close themselves and leave the screen open.
     */
    private static void doNothing() {
    }

    /**
     * Only content URIs are recorded; a fresh metadata object replaces any entry for the same
     * path.
     */
    private void saveOpenInMetadata(Uri uri) {
        if (uri != null) {
            String schemeName = uri.getScheme().toUpperCase(Locale.ROOT);
            UriSchemeType schemeType = UriSchemeType.valueOf(schemeName);
            if (schemeType == UriSchemeType.CONTENT) {
                String filePath = AttachmentFileProvider.getFile(this, uri).getPath();
                OpenInDocumentMetadata metadata = new OpenInDocumentMetadata();
                OpenInCacheManager.putEntry(this, filePath, metadata);
            }
        }
    }
    
    /**
     * A null error shows nothing. isErrorRelatedToFile chooses whether OK closes the screen or
     * only the dialog.
     */
    @Override
    public void showDialog(String title, FileError error, boolean isErrorRelatedToFile) {
        showContentLayout();
        if (error != null) {
            String message = error.getDescription();
            Runnable runnable = isErrorRelatedToFile ? () -> closeScreen() : () -> doNothing();
            showMessageDialog(title, message, runnable);
        }
    }

    @Override
    public void onFragmentBack(FragmentType fragmentType) {
        closeScreen();
    }

    @Override
    public void showError(FileError error) {
        if (error != null) {
            String title = StringResources.getString(R.string.error);
            String message = buildErrorMessage(error);
            showErrorDialog(title, message);
        }
    }

    /**
     * Exposes the file through the app's FileProvider authority and opens a system chooser for
     * ACTION_VIEW with read permission granted. This screen stays open. Any failure shows a
     * FILE_PROCESSING_ERR dialog that does not close the screen.
     */
    @Override
    public void showResult(SecureFile secureFile) {
        showContentLayout();
        try {
            final Uri uri = FileProvider.getUriForFile(FileSecureApplication.getAppContext(),
                                "com.obdetor.filesecure.android.lite.fileprovider", secureFile.getAbsoluteFile());
                final Intent chooser = new Intent(Intent.ACTION_VIEW);
                String mimeType = FileUtils.getMimeType(secureFile.getName());
                chooser.setDataAndType(uri, mimeType);
                // setFlags replaces all flags; the read grant lets the chosen app open the content
                // URI.
                chooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                final Intent shareIntent = Intent.createChooser(chooser, null);
                ComponentName[] cn = new ComponentName[1];
                cn[0] = new ComponentName(FileSecureApplication.getAppContext(), AcceptContentActivity.class);
                // keep this app's own receiver out of the chooser
                shareIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, cn);
                startActivity(shareIntent);
        } catch (Exception e) {
            String errorMsg = StringResources.getString(R.string.error_title);
            showDialog(errorMsg, new FileError(FileError.ErrorCode.FILE_PROCESSING_ERR), false);
        }
    }


    @Override
    public void finish() {
        super.finish();
        Log.d(OPEN_ITEM_ACTIVITY, "onFinish()");
        // Zero animations make the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * The cast requires the current item to be a FileItem.
     */
    @Override
    public void reset() {
        openFileItem((FileItem) getItem());
    }

    /**
     * The dialog's OK or Back closes the screen.
     */
    @Override
    public void onFragmentError(FragmentType fragmentType, FileError error) {
        String title = StringResources.getString(R.string.error_title);
        String message = buildErrorMessage(error);
        showErrorDialog(title, message);
    }

    @Override
    public ItemBase getItem() {
        return currentItem;
    }

    /**
     * With a fragment shown, it is notified first, then its listener and session are detached.
     * Without one, the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (readerFragment != null) {
            readerFragment.notifyListener();
            readerFragment.setListener(null);
            readerFragment.setSession(null);
        } else {
            closeScreen();
        }
    }

    /**
     * Registration with AppInitializer happens here and again in onNewIntent, for each delivered
     * intent. DeviceInfo is initialised only once per process.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(OPEN_ITEM_ACTIVITY, "onCreate()");
        AppInitializer.getInstance().register(this);
        setContentView(R.layout.open_item_activity);
        if (!DeviceInfo.isInitialized()) {
            DeviceInfo.init(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // Enables the up arrow, handled as android.R.id.home in onOptionsItemSelected.
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setIcon(android.R.color.transparent);
            bar.setDisplayShowTitleEnabled(false);
        }
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fragment callbacks are detached first. The presenter is released only on a real finish, not
     * on a configuration change such as rotation. The dialog is dismissed so no window outlives
     * the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(OPEN_ITEM_ACTIVITY, "onDestroy()");
        if (readerFragment != null) {
            readerFragment.setListener(null);
            readerFragment.setSession(null);
        }
        if (!isChangingConfigurations()) {
            if (isFinishing() && (presenter != null)) {
                presenter.release();
            }
        }
        dismissDialog();
    }

    /**
     * Delivered when the activity is reused; handleIntent clears the previous item's UI before
     * resolving the new one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppInitializer.getInstance().register(this);
        Log.d(OPEN_ITEM_ACTIVITY, "onNewIntent()");
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.unprotectopen:
                onUnprotectRequested();
                return true;

            // Same handling as onBackPressed.
            case android.R.id.home:
                if (readerFragment != null) {
                    readerFragment.notifyListener();
                    readerFragment.setListener(null);
                    readerFragment.setSession(null);
                } else {
                    closeScreen();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setTitle(String title) {
        // A null title becomes an empty string.
        ActionBarHelper.setActionBarTitle(this, title != null ? title : "");
    }

    /**
     * A finished reader closes the screen. A finished login removes the fragment, shows the
     * loading layout and asks the presenter to refresh, so presenter must be non-null.
     */
    @Override
    public void onFragmentComplete(FragmentType fragmentType) {
        switch (fragmentType) {
            case READER_FRAGMENT:
                closeScreen();
                break;
            case LOGIN_FRAGMENT:
                removeReaderFragment();
                showLoadingLayout();
                presenter.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * A null fragment means the presenter has no reader for the item; the UNSUPPORTED_FILE_FORMAT
     * dialog closes the screen.
     */
    @Override
    public void showFragment(BaseFragment baseFragment) {
        if (baseFragment != null) {
            showReaderFragment(baseFragment);
        } else {
            FileError error = new FileError(FileError.ErrorCode.UNSUPPORTED_FILE_FORMAT);
            showError(error);
        }
    }

}
