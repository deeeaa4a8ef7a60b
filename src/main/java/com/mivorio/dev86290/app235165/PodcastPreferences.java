/*
 * Loads the settings screen from the preferences XML and then lets AnalyticsUtil add its part.
 * getPlayMode reads the chosen play mode back for other screens without opening this one.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Settings screen opened from the list and episode screens: the play mode that both read back
 * through getPlayMode, and the analytics checkbox that AnalyticsUtil adds.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
	static final String KEY_PLAY_MODE = "play_mode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before setupPreferences runs, so the hierarchy it adds to already exists.
		addPreferencesFromResource(R.xml.preferences);
		AnalyticsUtil.setupPreferences(this);
	}

	/**
	 * The stored value is a PlayMode constant name; STREAM until the user picks another.
	 */
	static PlayMode getPlayMode(Context context) {
		// valueOf needs the exact constant name and throws IllegalArgumentException for any other
		// stored string.
		return PlayMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PLAY_MODE, PlayMode.STREAM.name()));
	}
}
