/*
 * Mirrors an opt-out report into the stored enable_analytics flag and the settings checkbox. Both
 * take the inverse of optOut, so opting out writes false and unticks the box.
 */
package com.mivorio.dev86290.app235165;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class PrefSyncListener implements GoogleAnalytics.AppOptOutCallback {

	final SharedPreferences preferences;
	final CheckBoxPreference preference;

	PrefSyncListener(SharedPreferences prefs, CheckBoxPreference pref) {
		preferences = prefs;
		preference = pref;
	}

@Override
	public final void reportAppOptOut(boolean optOut) {
		final boolean enabled = !optOut;
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("enable_analytics", enabled);
		editor.commit();
		preference.setChecked(enabled);
	}
}
