/*
 * Takes each incoming intent, resolves it to a file item, decides whether it can be opened, and
 * then either shows an in-app viewer fragment supplied by a presenter or hands the file to an
 * external app. handleIntent runs from onCreate and from each onNewIntent: it shows the loading
 * layout, resolves the item, and starts a presenter session or shows an error dialog. The
 * presenter calls back through the DocumentView methods. showFragment swaps the loading layout for
 * the fragment, reset opens the file through a saved default app or a chooser, and showError shows
 * a dialog. At most one dialog is tracked in currentDialog, and it is dismissed before another is
 * shown.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.model.OpenInDocumentMetadata;
import com.obdetor.filesecure.provider.AttachmentFileProvider;
import com.obdetor.filesecure.ui.fragment.BaseFragment;
import com.obdetor.filesecure.ui.fragment.FragmentListener;
import com.obdetor.filesecure.ui.fragment.FragmentType;

import k0.PermissionHelper;

import fragment.BasePresenter;
import fragment.SecureFile;

import storage.AppInitializer;
import core.IntentItemResolver;
import core.PresenterFactory;

import context.AppContext;

import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ItemBase;
import app.filemodel.UriSchemeType;

import app.chooser.ApplicationChooserDialog;

import app.files.DefaultAppStore;
import app.files.FileType;
import app.files.FileUtils;
import app.files.OpenInCacheManager;
import app.files.StringResources;

import x0.ToastUtils;

import java.util.Locale;

/**
 * Opens a document received through an intent, either in an in-app document fragment
 * or in an external app.
 */
public class OpenDocumentActivity
	extends AppCompatActivity
	implements BasePresenter.DocumentView, FragmentListener, AppContext
{
	/*********************************************************************************************/
	/****************************************** CONSTANTS ****************************************/
	/*********************************************************************************************/

	private static final String TAG = "OpenDocAct";

	/*********************************************************************************************/
	/******************************************* FIELDS ******************************************/
	/*********************************************************************************************/

	private Dialog currentDialog;

	/**
	 * Created in startSession for an openable item and null until then, which is why closeActivity
	 * checks it before releasing.
	 */
	private BasePresenter presenter;

	/**
	 * Set in startSession from a FileItem. getItem returns it, and reset reads it to open the file
	 * externally.
	 */
	private ItemBase currentItem;

	/** The document viewer */
	private BaseFragment documentFragment;

	/*********************************************************************************************/
	/***************************************** ACTIVITY ******************************************/
	/*********************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate()");
		AppInitializer.getInstance().register(this);

		this.setContentView(R.layout.open_document_activity);

		// Handling goes on without waiting for the permission result.
		if (!PermissionHelper.isGranted())
			PermissionHelper.request(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			// The transparent icon and hidden title leave only the up arrow in the bar.
			actionBar.setIcon(android.R.color.transparent);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// Runs after setContentView, because handleIntent looks up the loading views by id.
		handleIntent(getIntent());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		Log.d(TAG, "onDestroy()");
		// Clears the listener and session that showDocumentFragment pointed at this activity.
		if (documentFragment != null)
		{
			documentFragment.setListener(null);
			documentFragment.setSession(null);
		}

		// Dismissing here keeps a dialog from staying attached to the destroyed activity's window.
		dismissDialog();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		AppInitializer.getInstance().register(this);

		Log.d(TAG, "onNewIntent()");

		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// With a fragment shown, closing is left to notifyListener, which runs while the listener
		// is still this activity. The listener and session are cleared only afterwards.
		if (item.getItemId() == android.R.id.home )
		{
			if (documentFragment != null)
			{
				documentFragment.notifyListener();
				documentFragment.setListener(null);
				documentFragment.setSession(null);
			}
			else
				closeActivity();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is never called, so back always takes one of these two paths.
		if (documentFragment != null)
		{
			documentFragment.notifyListener();
			documentFragment.setListener(null);
			documentFragment.setSession(null);
		}
		else
			closeActivity();
	}

	/*********************************************************************************************/
	/**************************************** FRAGMENT *******************************************/
	/*********************************************************************************************/

	@Override
	public void onFragmentComplete(FragmentType fragmentType)
	{
		// LOGIN puts the loading layout back over the fragment and has the presenter refresh.
		// Fragment types other than these two are ignored.
		switch (fragmentType)
		{
			case READER_FRAGMENT:
				closeActivity();
				break;

			case LOGIN_FRAGMENT:
				showLoading();
				presenter.refresh();
				break;
		}
	}

	@Override
	public void onFragmentBack(FragmentType fragmentType)
	{
		// Every fragment type, including the default, closes the activity.
		switch (fragmentType)
		{
			case READER_FRAGMENT:
				closeActivity();
				break;
	
			case LOGIN_FRAGMENT:
				closeActivity();
				break;

			default:
				closeActivity();
				break;
		}
	}

	@Override
	public void onFragmentError(FragmentType fragmentType, FileError errorInfo)
	{
		showErrorDialog(StringResources.getString(R.string.error_title), buildErrorMessage(errorInfo));
	}

	public void onToast(String message)
	{
		// A null message is shown as an empty toast.
		ToastUtils.show(this, message != null ? message : "");
	}

	/*********************************************************************************************/
	/************************************* SESSION LISTENER **************************************/
	/*********************************************************************************************/

	@Override
	public void reset()
	{
		// The cast holds once a session has started, since currentItem is only ever set from a
		// FileItem.
		openFile((FileItem) getItem());
	}

	@Override
	public void showFragment(BaseFragment documentFragment)
	{
		// A null fragment from the presenter is reported as an unsupported file format.
		if (documentFragment != null)
			showDocumentFragment(documentFragment);
		else
			showError(new FileError(FileError.ErrorCode.UNSUPPORTED_FILE_FORMAT));
	}

	@Override
	public void showError(FileError errorInfo)
	{
		// A null error is ignored and no dialog is shown.
		if (errorInfo != null)
			showErrorDialog(StringResources.getString(R.string.error), buildErrorMessage(errorInfo));
	}

	// Nothing here unprotects, so neither an unprotect result nor its dialog comes, and the
	// title is not shown.

	@Override
	public void showDialog(String title, FileError error, boolean isErrorRelatedToFile)
	{
	}

	@Override
	public void showResult(SecureFile secureFile)
	{
	}

	/**
	 * Left empty; the action bar title is hidden in onCreate.
	 */
	@Override
	public void setTitle(String title)
	{
	}

	@Override
	public ItemBase getItem()
	{
		return currentItem;
	}

	/*********************************************************************************************/
	/******************************************* PRIVATE *****************************************/
	/*********************************************************************************************/

	private void closeActivity()
	{
		// The presenter is released before finish, so no open document outlives the activity.
		if (presenter != null)
			presenter.release();

		// finish is overridden below to drop the exit transition.
		finish();
	}

	private void dismissDialog()
	{
		// Dismiss current dialog (if there is any)
		if (currentDialog != null)
		{
			currentDialog.dismiss();
			// Cleared so a later call does not dismiss the same dialog again.
			currentDialog = null;
		}
	}

	private String buildErrorMessage(FileError errorInfo)
	{
		// For description D and code 5, the message is D, then " \n", the error_code string and "
		// : (5)".
		return errorInfo.getDescription() + " \n" + StringResources.getString(R.string.error_code)
			+ " : (" + errorInfo.getCode() + ")";
	}

	private void handleIntent(Intent intent)
	{
		// Dismiss current alertdialog, if it is shown
		dismissDialog();

		// showLoading also removes a fragment left from an earlier intent, and the message is
		// reset in case it was changed.
		showLoading();
		setLoadingMessage(StringResources.getString(R.string.loading_title)); // reset message
		ItemBase item = IntentItemResolver.resolve(intent);
		// Items that are not FileItems become null, which isOpenable rejects, so they take the
		// error path.
		FileItem parsedDoc = (item instanceof FileItem) ? (FileItem) item : null;

		if (isOpenable(parsedDoc))
			startSession(parsedDoc);
		else
		{
			// Only the generic ERROR description is shown, without buildErrorMessage, so no code
			// appears in this dialog.
			FileError errorInfo = new FileError(FileError.ErrorCode.ERROR);
			showErrorDialog(StringResources.getString(R.string.sorry_title), errorInfo.getDescription());
		}
	}

	private boolean isOpenable(FileItem doc)
	{
		// Null doc gives false. A known path must exist and not be a directory. With no path, only
		// a content-scheme item is checked by extension. Anything else gives false.
		boolean openable = false;

		if (doc != null)
		{
			String filePath = doc.getFilePath();
			if (filePath != null)
			{
				// A known file path must resolve to an existing non-directory entry. A recognised
				// file type is enough; otherwise the file name's extension is checked as a
				// fallback.
				SecureFile file = AppInitializer.findFile(filePath);

				if ( (file != null) && !file.isDirectory())
				{
					openable = (FileUtils.getFileType(file) != FileType.UNKNOWN);

					if (!openable)
						openable = isSupportedFile(doc);
				}
			}
			else if (doc.getScheme() == UriSchemeType.CONTENT)
				openable = isSupportedFile(doc);
		}

		return openable;
	}

	private boolean isSupportedFile(FileItem doc)
	{
		// Filter supported file extensions
		String filename = doc.getFileName();
		boolean isSupported = false;
		if (filename != null)
		{
			// A file name without an extension is treated as unsupported.
			String ext = FileUtils.getExtension(filename);
			// The extension is looked up as FileUtils.getFileType does, so "pdf" and "PDF" are
			// treated the same and one that is no FileType gives UNKNOWN.
			if ( (ext != null) && (FileUtils.getFileTypeFromPath("." + ext) != FileType.UNKNOWN))
				isSupported = true;
		}

		return isSupported;
	}

	private void startSession(FileItem doc)
	{
		// currentItem is set before start, so any callback during start that calls getItem or
		// reset sees the new item.
		presenter = PresenterFactory.create(doc);
		// The view is set before start so the presenter's callbacks reach this activity.
		presenter.setView(this);
		presenter.setDocument(this);
		currentItem = doc;
		presenter.start();
	}

	/*********************************************************************************************/
	/******************************************** VIEW *******************************************/
	/*********************************************************************************************/
	
	private void openFile(FileItem doc)
	{
		Uri uri = null;
		String filePath = null;

		// A content item is opened through its local copy, exposed by AttachmentFileProvider. With
		// no local path the uri stays null and FILE_READ_ERR is shown. Other schemes use the
		// parsed uri directly and take the MIME path from it.
		if (doc.getScheme() == UriSchemeType.CONTENT)
		{
			filePath = doc.getLocalPath();

			if (filePath != null)
				uri = AttachmentFileProvider.getUriForFile(this, AppInitializer.findFile(filePath));
		}
		else
		{
			uri = doc.getParsedUri();
			filePath = uri.getPath();
		}

		String mimeType = filePath != null ? FileUtils.getMimeType(filePath) : null;
		if (mimeType == null)
			mimeType = "*/*";

		if (uri != null)
		{
			// Try the saved default app first, otherwise let the user choose
			ComponentName defaultApp = DefaultAppStore.getDefaultApp(this, mimeType);
			// The default app is used only if one is stored for this MIME type and its launch
			// succeeds; otherwise the chooser is shown.
			if ( (defaultApp == null) || !tryStartActivity(DefaultAppStore.createViewIntent(this, uri, mimeType, defaultApp)))
				showChooser(uri, mimeType);
		}
		else
			showError(new FileError(FileError.ErrorCode.FILE_READ_ERR));
	}

	private void removeDocumentFragment()
	{
		if (documentFragment != null)
		{
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			// When finishing, the transaction is begun but never committed, so the fragment stays.
			// commitAllowingStateLoss avoids an exception after the state is saved.
			if (!isFinishing())
			{
				trans.remove(documentFragment);
				trans.commitAllowingStateLoss();
			}
		}
	}

	private void showChooser(final Uri uri, final String mime)
	{
		// Dismiss current alertdialog (loading), if it is shown
		dismissDialog();

		ApplicationChooserDialog appChooser = new ApplicationChooserDialog(this, uri, mime);
		appChooser.setListener(new ApplicationChooserDialog.ChooserListener()
		{
			@Override
			public void onCancelled(ApplicationChooserDialog dialog, Uri resolvedUri)
			{
				// On cancel, a content URI is recorded in the open-in cache only if it has no
				// entry yet. Any cancel then closes the activity.
				if (resolvedUri != null)
				{
					UriSchemeType storageScheme = UriSchemeType.valueOf(resolvedUri.getScheme().toUpperCase(Locale.ROOT));
					
					if (storageScheme == UriSchemeType.CONTENT)
					{
						String recentFile = AttachmentFileProvider.getFile(OpenDocumentActivity.this, resolvedUri).getPath();
						if ( (recentFile != null) && (OpenInCacheManager.getEntry(OpenDocumentActivity.this, recentFile) == null))
							OpenInCacheManager.putEntry(OpenDocumentActivity.this, recentFile, new OpenInDocumentMetadata());
					}
				}
				closeActivity();
			}

			@Override
			public void onAppSelected(ApplicationChooserDialog dialog, Intent intent, boolean setDefault)
			{
				// The default is saved before launching, so it is kept even when the launch fails.
				if (setDefault)
					DefaultAppStore.setDefault(OpenDocumentActivity.this, mime, intent.getComponent());

				dialog.dismiss();

				// A failed launch reopens the chooser with the same uri and MIME type.
				if (!tryStartActivity(intent))
					showChooser(uri, mime); // Couldn't start app. Show chooser again
			}
		});
		// Touching outside does not dismiss the chooser, so only a cancel or a selection leaves
		// it.
		appChooser.setCanceledOnTouchOutside(false);

		if (!isFinishing())
		{
			appChooser.show();
			// Tracked so the next dialog, or onDestroy, dismisses it.
			currentDialog = appChooser;
		}
	}

	private void showDocumentFragment(BaseFragment documentFragment)
	{
		// The parameter shadows the field, so the field is assigned explicitly before the layouts
		// are switched.
		this.documentFragment = documentFragment;

		// Make document visible
		showContent();

		this.documentFragment.setListener(this);
		this.documentFragment.setSession(this);
		this.documentFragment.setHasOptionsMenu(true);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// Replaced into layoutOpenDocument without a back-stack entry, so back is handled by
		// onBackPressed rather than popping the fragment.
		trans.replace(R.id.layoutOpenDocument, this.documentFragment);

		if (!isFinishing())
			trans.commitAllowingStateLoss();
	}
	
	private void showLoading()
	{
		// Remove the document fragment, if any
		removeDocumentFragment();

		LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
		loadingLayout.setVisibility(View.VISIBLE);

		LinearLayout docLayout = (LinearLayout) findViewById(R.id.layoutOpenDocument);
		// INVISIBLE keeps the document layout's space while loading shows.
		docLayout.setVisibility(View.INVISIBLE);
	}

	private void setLoadingMessage(String message)
	{
		TextView tv = (TextView) findViewById(R.id.textViewLoadingMessage);
		tv.setText(message);
	}

	private void showContent()
	{
		LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
		loadingLayout.setVisibility(View.INVISIBLE);

		LinearLayout docLayout = (LinearLayout) findViewById(R.id.layoutOpenDocument);
		docLayout.setVisibility(View.VISIBLE);
	}

	private boolean tryStartActivity(Intent intent)
	{
		boolean success = false;

		// addRecentFile skips a null URI, so an intent without data is still launched.
		Uri uri = intent.getData();
		// The recent-file entry and removeExpiredEntries happen before the launch, so they still
		// run when startActivity throws.
		addRecentFile(uri);

		OpenInCacheManager.removeExpiredEntries(this);

		try
		{
			// On success the activity closes. Any exception returns false, and callers then show
			// the chooser.
			startActivity(intent);

			closeActivity();
			success = true;
		}
		catch (Exception ex)
		{
		}

		return success;
	}

	@Override
	public void finish()
	{
		super.finish();

		Log.d(TAG, "onFinish()");
		// Passing 0,0 right after finish turns off the exit animation.
		overridePendingTransition(0, 0);
	}

	private void showErrorDialog(String title, String message)
	{
		// Dismiss current alertdialog, if it is shown
		dismissDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set the alert dialog title
		builder.setTitle(title);

		// Display a message on alert dialog
		builder.setMessage(message);

		// Set a positive button and its click listener on alert dialog
		builder.setPositiveButton(StringResources.getString(R.string.ok_button), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				closeActivity();
			}
		});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Only ACTION_DOWN of back acts, so the key-up of the same press does not close a
				// second time. Returning true consumes it.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
				{
					closeActivity();

					return true;
				}

				return false;
			}
		});

		AlertDialog dialog = builder.create();
		// Touching outside does nothing, so only OK or back closes the activity.
		dialog.setCanceledOnTouchOutside(false);

		if (!isFinishing())
		{
			dialog.show();
			currentDialog = dialog;
		}
	}
	
	private void addRecentFile(Uri uri)
	{
		if (uri != null)
		{
			// Upper-casing with Locale.ROOT maps "content" to CONTENT whatever the device locale
			// is.
			UriSchemeType storageScheme = UriSchemeType.valueOf(uri.getScheme().toUpperCase(Locale.ROOT));
			if (storageScheme == UriSchemeType.CONTENT)
			{
				String recentFile = AttachmentFileProvider.getFile(this, uri).getPath();
				// Unlike the chooser's cancel path, this puts the entry without checking for an
				// existing one.
				OpenInCacheManager.putEntry(this, recentFile, new OpenInDocumentMetadata());
			}
		}
	}
}
