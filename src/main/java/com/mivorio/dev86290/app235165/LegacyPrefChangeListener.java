/*
 * Handles the analytics checkbox for the legacy back end. Disabling is logged and pending hits are
 * dispatched before the change; enabling is logged after it. No opt-out state is changed.
 */
package com.mivorio.dev86290.app235165;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class LegacyPrefChangeListener implements Preference.OnPreferenceChangeListener {

		@Override
		public final boolean onPreferenceChange(Preference key, Object newValue) {
			final boolean disable = !(Boolean) newValue;
			if (disable) {
				AnalyticsUtil.trackEventAll("Analytics", "Disabled in Prefs", null);
				GAServiceManager.getInstance().dispatch();
			}
			final AnalyticsNoOp ignore = AnalyticsNoOpHolder.instance;
			if (!disable) {
				AnalyticsUtil.trackEventAll("Analytics", "Enabled in Prefs", null);
			}
			// Returning true lets the preference store the new value.
			return true;
		}

	}
