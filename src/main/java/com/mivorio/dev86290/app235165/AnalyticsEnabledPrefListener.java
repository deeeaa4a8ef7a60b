/*
 * Applies a change of the analytics checkbox to the tracker's opt-out flag, logging the change
 * either way.
 */
package com.mivorio.dev86290.app235165;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class AnalyticsEnabledPrefListener implements Preference.OnPreferenceChangeListener {

		@Override
		public final boolean onPreferenceChange(Preference key, Object newValue) {
			final boolean disable = !(Boolean) newValue;
			// When disabling, the event is sent and dispatched before opt-out is set.
			if (disable) {
				AnalyticsUtil.trackEventAll("Analytics", "Disabled in Prefs", null);
				GAServiceManager.getInstance().dispatch();
			}
			final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			tracker.setOptOut(disable);
			// When enabling, the event is sent only after opt-out is cleared.
			if (!disable) {
				AnalyticsUtil.trackEventAll("Analytics", "Enabled in Prefs", null);
			}
			// Returning true lets the preference store the new value.
			return true;
		}
}
