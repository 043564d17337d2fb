package app.chooser;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetor.filesecure.android.lite.R;

import app.files.DefaultAppStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * ApplicationChooserDialog. This dialog displays the number of applications
 * which can handle provided uri and mimeType. Also this dialog provides the
 * functionality to launch the application to view the file.
 * 
 */
public class ApplicationChooserDialog extends Dialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * ChooserListener. Listener for various conditions in
	 * ApplicationChooserDialog.
	 * 
	 */
	public interface ChooserListener {

		/**
		 * This callback function is used to inform listener about user
		 * selection of the application to view the file represented by the
		 * provided uri.
		 * 
		 * @param dialog
		 *            The dialog box which initiated this callback.
		 * @param appIntent
		 *            A valid and enabled application which can handle the
		 *            application.
		 * @param launchAlways ,if true launch this application always for similar file mime types.
		 */		
		public void onAppSelected(ApplicationChooserDialog dialog, Intent appIntent, boolean launchAlways);

		/**
		 * This callback function is used to inform listener about user action
		 * to cancel it.
		 * 
		 * @param dialog
		 *            The dialog box which initiated this callback.
		 * @param uri
		 *            The uri of the file for which view application needs to be
		 *            chosen.
		 */
		public void onCancelled(ApplicationChooserDialog dialog, Uri uri);
	}

	/**
	 * It represent the URI of the file for which application needs to be
	 * selected.
	 */
	private Uri uri;
	/**
	 * It represent the mime type of the file for which application needs to be
	 * selected.
	 */
	private String mimeType;

	/**
	 * Listener for the various conditions in ApplicationChooserDialog.
	 */
	private ChooserListener listener;

	/**
	 * Adapter for the list view. It fetches package information and show it in
	 * the list view.
	 */
	private AppListAdapter adapter;

	/**
	 * List of the ComponentName objects representing the activities which can
	 * handle the selected uri. Result from the query are stored in this list.
	 */
	private ArrayList<ComponentName> components;

	/**
	 * Component representing the selected application from the list.
	 */
	private ComponentName selectedComponent;

	/**
	 * ListView which is shown in the dialog.
	 */
	private ListView appListView;
	/**
	 * Linear layout holding buttons.
	 */
	private LinearLayout buttonsLayout;
	/**
	 * Button which represents the 'Always' action.
	 */
	private Button alwaysButton;
	/**
	 * Button which represent the 'Just once' action.
	 */
	private Button justOnceButton;

	/**
	 * Title TextView used to display the message.
	 */
	private TextView titleView;
	
	/**
	 * TextView which is to display the number of apps found in
	 * viewer dialog.
	 */
	private TextView resultView;
	/**
	 * ApplicationChooserDialog constructor.
	 * 
	 * @param context
	 * @param uri
	 *            The URI of the file for which application needs to be
	 *            selected.
	 * @param mimeType
	 *            The mime type of the file for which application needs to be
	 *            selected.
	 */
	public ApplicationChooserDialog(Context context, Uri uri, String mimeType) {
		// uri and mimeType are assigned before init() because bindViews reads mimeType and
		// refreshList queries with uri. No listener exists yet at this point, so nothing run
		// during construction may call it.
		super(context);
		this.uri = uri;
		this.mimeType = mimeType;
		init();
	}

	/**
	 * Select the application which is highlighted in the list view.
	 * 
	 * @param launchAlways
	 *            Should the application be set as a default handler of the file
	 *            or not.
	 */
	private void launchSelected(boolean launchAlways) {

		// Check if there is any application selected
		if (selectedComponent != null && components.contains(selectedComponent)) {

			// The package can be disabled between the query and the tap, so it is checked again
			// here. On failure the list is requeried, which also drops the selection if the
			// component is gone.
			if (DefaultAppStore.isPackageEnabled(getContext(),
					selectedComponent.getPackageName())) {
				// Create intent for the selected component
				Intent intent = DefaultAppStore.createViewIntent(getContext(),
						uri, mimeType, selectedComponent);
				// Call the listener to inform the application has been
				// selected.
				listener.onAppSelected(this, intent, launchAlways);
			} else {
				// If the package is not enabled then show message
				Toast.makeText(
						getContext(),
						getContext().getResources().getString(
								R.string.app_dialog_application_not_found),
						Toast.LENGTH_SHORT).show();
				// Refresh the list
				refreshList();
			}
		}
	}

	/**
	 * Enable/Diable buttons "Always" and "Just Once".
	 * 
	 * @param enabled
	 *            True for enabled false otherwise
	 */
	private void setButtonsEnabled(boolean enabled) {
		alwaysButton.setEnabled(enabled);
		justOnceButton.setEnabled(enabled);
	}

	/**
	 * Initialize the ApplicationChooserDialog.
	 */
	private void init() {
		// Remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Use the customized layout.
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(
				R.layout.application_chooser_dialog, null);

		// bindViews must run first, because refreshList writes to components, adapter,
		// buttonsLayout and resultView, which are only created there.
		bindViews(content);
		// Refreshes the list
		refreshList();
		// Set the layout for the dialog.
		setContentView(content);
	}

	/**
	 * Bind the views in the customized layout for the ApplicationChooserDialog. 
	 */
	private void bindViews(View content) {
		// Find view and set listeners
		alwaysButton = (Button) content.findViewById(R.id.buttonAlways);
		alwaysButton.setOnClickListener(this);
		justOnceButton = (Button) content.findViewById(R.id.buttonJustOnce);
		justOnceButton.setOnClickListener(this);
		buttonsLayout = (LinearLayout) content.findViewById(R.id.layoutButtons);
		titleView = (TextView) content.findViewById(R.id.textViewTitleMessage);
		resultView = (TextView) content.findViewById(R.id.textViewAvailAppResult);
		
		appListView = (ListView) content.findViewById(R.id.listViewApplications);
		appListView.setOnItemClickListener(this);
		
		// List to hold results from query.
		components = new ArrayList<ComponentName>();
		// The adapter holds this same list instance. refreshList only clears and refills it and
		// never replaces it, so the adapter keeps seeing current results.
		adapter = new AppListAdapter(getContext(), components);
		appListView.setAdapter(adapter);
		// Set the initial message to this view
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
		// getExtensionFromMimeType returns null for an unknown or null type, and the empty string
		// keeps "null" out of the title. For "application/pdf" the title ends in "PDF file."
		if (extension == null) {
			extension = ""; 
		}
		String message = String.format("%s %s file.", getContext().getResources()
				.getString(R.string.app_dialog_title_text_first_part),
				extension.toUpperCase());
		titleView.setText(message);
	}
	
	/**
	 * Refresh the list in the dialog.
	 */
	private void refreshList() {
		String message;
		// The shared list is rebuilt in place from a fresh query and then sorted by label, so apps
		// installed or removed since the last call show up correctly.
		components.clear();
		// Query the installed application on the device for the provided uri and
		// mimeType.
		components.addAll(DefaultAppStore.queryViewerApps(getContext(), uri,
				mimeType));
		// Sort the list to show in alphabetical order
		Collections.sort(components, new LabelComparator());
		// Check if query result contains some applications.
		if (components.isEmpty()) {
			// If "no application dialog" needs to be loaded then let buttons
			// invisible.
			buttonsLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0));
			// Set message to the viewer dialog.
			message = getContext().getResources().getString(
					R.string.app_dialog_no_application_text);
			// With no results the button row was given zero height above, which hides it while
			// keeping it in the layout.
			resultView.setText(message);
		} else {
			// find the height in pixels for the linear layout.
			float density = getContext().getResources().getDisplayMetrics().density; 
			// 45 is in dp and is converted to pixels, so at density 2.0 the row is 90 px high. The
			// int cast drops any fraction.
			int buttonsLayoutHeightInPixel = (int) (45 * density);
			// Set layout more appropriate for application dialog.
			buttonsLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							buttonsLayoutHeightInPixel));
			// Set message to the viewer dialog.
			message = getContext().getResources().getString(
					R.string.app_dialog_application_available_text);
			resultView.setText(message);
		}
				
		// If selected component still exists then enable `Always` AND `Just
		// Once` button.
		if (components.contains(selectedComponent)) {
			// A selection survives a refresh only if the same component is still in the new
			// results.
			setButtonsEnabled(true);
		} else {
			// clear the selected component and let buttons invisible.
			selectedComponent = null;
			// Clearing it keeps a vanished app from being highlighted or launched by a later
			// button press.
			setButtonsEnabled(false);
		}
		// Need to refresh the adapter after the changes in the list
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter for the list view.
	 * 
	 */
	private class AppListAdapter extends BaseAdapter {
		/**
		 * To hold the context
		 */
		private Context context;
		/**
		 * ArrayList to hold components
		 */
		private ArrayList<ComponentName> components;

		/**
		 * AppListAdapter's Constructor
		 * 
		 * @param context
		 * @param components
		 *            List holding ComponentName. ComponentName represent the
		 *            activity which can handle provided uri and mimetype.
		 */
		public AppListAdapter(Context context,
				ArrayList<ComponentName> components) {
			this.context = context;
			this.components = components;
		}

		/**
		 * Return the number of components.
		 */
		public int getCount() {
			return components.size();
		}

		/**
		 * Return component at the specified index.
		 */
		public Object getItem(int position) {
			return components.get(position);
		}

		/**
		 * Get Id of the element at the specified position.
		 */
		public long getItemId(int position) {
			// Ids are positions, so they are not stable across refreshes.
			return position;
		}

		/**
		 * View for the list.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Check if a view could not be re-used
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Load customized layout
				convertView = inflater.inflate(
						R.layout.application_chooser_listview, null);
			}
			// Get the image view and text view
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageViewPackageImage);
			TextView textView = (TextView) convertView
					.findViewById(R.id.textViewPackageName);
			ComponentName component = components.get(position);
			// Check if component is selected and assign the background
			// accordingly.
			if (component.equals(selectedComponent)) {
				// Both branches set the background because rows are recycled. A reused row would
				// otherwise keep the highlight of the row it last showed.
				convertView
						.setBackgroundResource(R.drawable.list_view_app_dialog_selected_selector);
			} else {
				convertView
						.setBackgroundResource(R.drawable.list_view_app_dialog_selector);
			}
			// Try fetching the details of the component.
			try {
				PackageManager packageManager = getContext()
						.getPackageManager();
				// This throws NameNotFoundException if the app was removed after the query.
				PackageItemInfo activityInfo = packageManager.getActivityInfo(
						component, PackageManager.GET_ACTIVITIES);
				CharSequence label = activityInfo.loadLabel(packageManager);
				Drawable icon = activityInfo.loadIcon(packageManager);
				textView.setText(label);
				imageView.setImageDrawable(icon);
			} catch (PackageManager.NameNotFoundException e) {
				// Refresh the list by refetching the query.
				refreshList();
			}

			return convertView;
		}

	}

	/**
	 * Comparator used to sort components based on the label of the activity.
	 * 
	 */
	private class LabelComparator implements Comparator<ComponentName> {

		/**
		 * Compare the label of two ComponentName.
		 */
		public int compare(ComponentName object1, ComponentName object2) {
			// If either activity can no longer be resolved, the pair compares as equal, so
			// unresolvable entries land in no particular order. Labels compare case-insensitively.
			int result = 0;
			try {
				PackageManager packageManager = getContext()
						.getPackageManager();
				PackageItemInfo activityInfo1 = packageManager.getActivityInfo(
						object1, PackageManager.GET_ACTIVITIES);
				PackageItemInfo activityInfo2 = packageManager.getActivityInfo(
						object2, PackageManager.GET_ACTIVITIES);
				String label1 = activityInfo1.loadLabel(packageManager)
						.toString();
				String label2 = activityInfo2.loadLabel(packageManager)
						.toString();
				result = label1.compareToIgnoreCase(label2);
			} catch (PackageManager.NameNotFoundException e) {
			}
			return result;
		}

	}

	/**
	 * Setter for the ChooserListener
	 * 
	 * @param listener
	 */
	public void setListener(ChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Override the default onBackPressed functionality of the Dialog
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed cancels the dialog, when it is cancelable, before the listener is
		// told. The listener must be set by then, because this call and launchSelected use it
		// without a null check.
		super.onBackPressed();
		// Inform the listener about back button pressed.
		listener.onCancelled(this, uri);
	}

	/**
	 * OnClick callback for the buttons.
	 */
	public void onClick(View view) {
		// Only the Always button sets a default; any other clicked view launches just once.
		launchSelected(view.getId() == R.id.buttonAlways);
	}

	/**
	 * ItemClickListener for the list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Enable `Alway` AND `Just Once` button.
		setButtonsEnabled(true);
		// The first tap on a row only selects and highlights it. A second tap on the same row
		// launches it just once without pressing a button.
		ComponentName oldSelected = selectedComponent;
		// Get the selected component
		selectedComponent = components.get(position);
		// If the old and new selected components are same then invoke the
		// application launch.
		if (selectedComponent.equals(oldSelected)) {
			launchSelected(false);
		} else {
			// Notify the adapter about the selection.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * WindowFocusChanged listener. Method is overridden to check if activity
	 * gains focus than refresh the listview.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Focus arrives when the dialog is first shown and again after a covering window
			// closes, so the list is requeried to pick up apps installed, removed or disabled
			// meanwhile.
			refreshList();
		}
	}
}
