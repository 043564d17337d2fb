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

	/**
	 * Looks up the clear button in the inflated view and wires its click; this must run before any
	 * other method touches clearDefaultsButton.
	 */
	private void setupClearButton(View view) {
		this.clearDefaultsButton = view.findViewById(R.id.buttonClearDefaults);
		this.clearDefaultsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the stored defaults, confirms with a short toast, then greys out and
				// disables the button, since nothing is left to clear.
				DefaultAppStore.clearDefaults(p());
				Toast.makeText(p(), P().getString(R.string.settings_toast_clear_default), Toast
						.LENGTH_SHORT).show();
				SettingsFragment.this.clearDefaultsButton.setBackgroundResource(R.drawable.disabled_button);
				SettingsFragment.this.clearDefaultsButton.setTextColor(P().getColor(R.color.disabled_button_font_color));
				SettingsFragment.this.clearDefaultsButton.setEnabled(false);
			}
		});
	}

	/**
	 * The button is enabled only when pruneDisabledDefaults returns true; otherwise it is greyed
	 * out and disabled.
	 */
	private void updateClearButtonState() {
		if (DefaultAppStore.pruneDisabledDefaults(p())) {
			this.clearDefaultsButton.setBackgroundResource(R.drawable.enabled_button);
			this.clearDefaultsButton.setTextColor(P().getColor(R.color.enabled_button_font_color));
			this.clearDefaultsButton.setEnabled(true);
		} else {
			this.clearDefaultsButton.setBackgroundResource(R.drawable.disabled_button);
			this.clearDefaultsButton.setTextColor(P().getColor(R.color.disabled_button_font_color));
			this.clearDefaultsButton.setEnabled(false);
		}
	}

	@Override
	public void I0(Menu menu) {
		// Removes every item before delegating, so this screen adds no menu entries of its own.
		menu.clear();
		super.I0(menu);
	}

	@Override
	public void L0() {
		super.L0();

		// Button state is recomputed on every call here, not only once when the view is created.
		updateClearButtonState();

		String settingsTitle = p().getResources().getString(R.string.settings_title_text);
		ActionBarHelper.setActionBarTitle(p(), settingsTitle);
	}

	@Override
	public void N0() {
		super.N0();

		String title = p().getResources().getString(R.string.settings_title_text);
		ActionBarHelper.setActionBarTitle(p(), title);
		B1(true);
	}

	@Override
	public View u0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root the view is not attached, and the layout root's own layout parameters
		// are not applied.
		View view = inflater.inflate(R.layout.settings_fragment, null);
		setupClearButton(view);
		return view;
	}

	@Override
	public void y0() {
		super.y0();
		ActionBarHelper.setupActionBar(p());
	}
}
