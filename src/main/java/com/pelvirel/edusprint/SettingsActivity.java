package com.pelvirel.edusprint;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the download preference "wifisetting" of res/xml/pref_notification in the default
 * shared preferences, where the screens that download read it.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_notification);
	}
}
