/*
 * Shows the settings screen as a single preference fragment that replaces the activity's content
 * and loads three preference resources in turn: general first, then notifications, then data sync.
 */
package com.elviren.lib.android.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.elviren.android.R;

/**
 * The settings screen: landing page and continuous play, then the notification and data sync
 * screens, in one preference fragment.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment()).commit();
	}

	/**
	 * Only the nested SettingsFragment may be started by name, so any other fragment class name
	 * handed to this activity is refused.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return SettingsFragment.class.getName().equals(fragmentName);
	}

	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_general);
			addPreferencesFromResource(R.xml.pref_notification);
			addPreferencesFromResource(R.xml.pref_data_sync);
		}
	}
}
