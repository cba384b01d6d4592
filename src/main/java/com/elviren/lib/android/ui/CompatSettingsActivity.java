package com.elviren.lib.android.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elviren.android.R;

/**
 * The settings screen for devices before Honeycomb, which have no preference fragments.
 */
public class CompatSettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
		addPreferencesFromResource(R.xml.pref_notification);
		addPreferencesFromResource(R.xml.pref_data_sync);
	}
}
