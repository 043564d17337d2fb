/*
 * Shows the settings screen, whose button clears the app's stored default choices. onCreateView
 * inflates the layout and wires the button. onResume sets the button's look from
 * DefaultAppStore.pruneDisabledDefaults and sets the title. onStart also sets the title and asks
 * for an options menu, which onPrepareOptionsMenu then empties. onDetach hands the action bar back
 * to ActionBarHelper.setupActionBar.
 */
package com.obdetor.filesecure.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdetor.filesecure.android.lite.R;

import app.files.ActionBarHelper;
import app.files.DefaultAppStore;

public class SettingsFragment extends Fragment {

	private Button clearDefaultsButton;

	private void setupClearButton(View view) {
		this.clearDefaultsButton = view.findViewById(R.id.buttonClearDefaults);
		this.clearDefaultsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After clearing, the button is greyed and disabled so it cannot be pressed again
				// until onResume evaluates it anew.
				DefaultAppStore.clearDefaults(getActivity());
				Toast.makeText(getActivity(), getResources().getString(R.string.settings_toast_clear_default), Toast
						.LENGTH_SHORT).show();
				SettingsFragment.this.clearDefaultsButton.setBackgroundResource(R.drawable.disabled_button);
				SettingsFragment.this.clearDefaultsButton.setTextColor(getResources().getColor(R.color.disabled_button_font_color));
				SettingsFragment.this.clearDefaultsButton.setEnabled(false);
			}
		});
	}

	private void updateClearButtonState() {
		// Background, text colour and enabled state all follow this one result, so the button
		// matches the store each time the fragment resumes.
		if (DefaultAppStore.pruneDisabledDefaults(getActivity())) {
			this.clearDefaultsButton.setBackgroundResource(R.drawable.enabled_button);
			this.clearDefaultsButton.setTextColor(getResources().getColor(R.color.enabled_button_font_color));
			this.clearDefaultsButton.setEnabled(true);
		} else {
			this.clearDefaultsButton.setBackgroundResource(R.drawable.disabled_button);
			this.clearDefaultsButton.setTextColor(getResources().getColor(R.color.disabled_button_font_color));
			this.clearDefaultsButton.setEnabled(false);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Clearing before the super call removes items added by the activity or other fragments,
		// leaving this screen with an empty menu.
		menu.clear();
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		updateClearButtonState();

		String settingsTitle = getActivity().getResources().getString(R.string.settings_title_text);
		ActionBarHelper.setActionBarTitle(getActivity(), settingsTitle);
	}

	@Override
	public void onStart() {
		super.onStart();

		String title = getActivity().getResources().getString(R.string.settings_title_text);
		ActionBarHelper.setActionBarTitle(getActivity(), title);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, layout parameters from the container are not applied to the inflated
		// view.
		View view = inflater.inflate(R.layout.settings_fragment, null);
		setupClearButton(view);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ActionBarHelper.setupActionBar(getActivity());
	}
}
