/*
 * Fans analytics calls out to up to three back ends selected by static flags: EasyTracker, the
 * AnalyticsTracker singleton, and a legacy no-op. initTracking sets up each enabled back end and
 * needs to precede the session and event calls. trackEventAll sends an event to every enabled back
 * end, while trackView and trackEvent reach EasyTracker only. The user's choice is kept in the
 * default shared preferences under enable_analytics, which reads as true when absent.
 * setupPreferences connects the settings checkbox to the opt-out listeners that keep the stored
 * value and the tracker in step.
 */
package com.mivorio.dev86290.app235165;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

/**
* Analytics utility class provides static methods for Analytics tracking.
*/
public final class AnalyticsUtil { 

	/**
	 * Only this flag is true, so by default calls reach EasyTracker alone.
	 */
	private static boolean analyticsEnabled = true;
	private static boolean trackerEnabled = false;
	private static boolean legacyEnabled = false;

	/**
	* Notify the analytics library that the current activity is ending its session
	* @param activity Activity whose session is ending
	*/
	static void endActivitySession(Activity activity) { 
		if (analyticsEnabled) {
			EasyTracker.getInstance().activityStop(activity);
		}
		if (trackerEnabled) {
			AnalyticsTracker.getInstance().trackDefaultEvent();
		}
		if (legacyEnabled) {
			final AnalyticsNoOp ignore = AnalyticsNoOpHolder.instance;
		}
	}

	/**
	* Call analytics method to start session
	* @param activity Activity starting its session
	* @param screen Name of starting view
	*/
	static void startActivitySession(Activity activity, String screen) { 
		if (analyticsEnabled) {
			EasyTracker.getInstance().activityStart(activity);
		}
		if (trackerEnabled) {
			AnalyticsTracker.getInstance().trackScreen(screen);
		}
		if (legacyEnabled) {
			final AnalyticsNoOp ignore = AnalyticsNoOpHolder.instance;
		}
	}

	static void initTracking(Context context) {
		if (analyticsEnabled) {
			EasyTracker.getInstance().setContext(context);
		}
		if (trackerEnabled) {
			AnalyticsTracker.getInstance().initialize(context);
		}
		if (legacyEnabled) {
			final AnalyticsNoOp ignore = AnalyticsNoOpHolder.instance;
		}
	}

	static void setAnalyticsEnabled(Context context, boolean enabled) {
		if (context != null) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_analytics", enabled);
				// commit writes synchronously. A null context or preferences object leaves the
				// stored value unchanged.
				editor.commit();
			}	
		}
	}

	static void setupPreferences(final SherlockPreferenceActivity preferenceActivity) {
		// The analytics settings are added only when at least one back end is on; with the flags
		// as set, EasyTracker alone satisfies this.
		if (isEnabled()) {
			preferenceActivity.addPreferencesFromResource(R.xml.analytics_prefs);
			final CheckBoxPreference prefToSync = (CheckBoxPreference) preferenceActivity.findPreference("enable_analytics");
			if (prefToSync != null) {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preferenceActivity);
				if (prefs != null) {
					// Keeps the stored flag and the checkbox aligned with opt-out reports from the
					// tracker.
					final GoogleAnalytics.AppOptOutCallback listener = new PrefSyncListener(prefs, prefToSync);
					// With trackerEnabled and legacyEnabled both false, neither branch runs and
					// the checkbox gets no change listener here.
					if (trackerEnabled) {
						AnalyticsTracker.getInstance().setOptOutListener(listener);
						prefToSync.setOnPreferenceChangeListener(new AnalyticsEnabledPrefListener());
					} else if (legacyEnabled) {
						final AnalyticsNoOp ignore = AnalyticsNoOpHolder.instance;
						prefToSync.setOnPreferenceChangeListener(new LegacyPrefChangeListener());
					}
				}
			}
		}
	}

	static void trackView(String view) {
		if (analyticsEnabled) {
			// Goes to EasyTracker only, unlike trackEventAll.
			EasyTracker.getTracker().sendView(view);
		}
	}

	static void trackEvent(String category, String action, String label) {
		if (analyticsEnabled) {
			EasyTracker.getTracker().sendEvent(category, action, label, null);
		}
	}
	
	static boolean isEnabled() {
		// True when any of the three back ends is on.
		return (analyticsEnabled || trackerEnabled || legacyEnabled);
	}

	static void trackAdMobClick() {
		trackEventAll("AdMob", "Clicked", null);
	}

	static void trackTrackerEvent(String category, String action, String label) {
		if (trackerEnabled) {
			AnalyticsTracker.getInstance().trackEventInternal(category, action, label, null);
		}
	}
	
	static boolean isAnalyticsEnabled(Context context) {
		boolean enabled = false;
		if (context != null) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				// A missing key counts as enabled, while a null context or null preferences gives
				// false.
				enabled = prefs.getBoolean("enable_analytics", true);
			}
		}
		return enabled;
	}

	static void trackAdReceived() {
		trackEventAll("AdMob", "Received", null);
	}

	/**
	 * Each back end is guarded by its own flag inside these calls, so disabled ones are skipped
	 * without error.
	 */
	static void trackEventAll(String category, String action, String label) {
		trackEvent(category, action, label);
		trackTrackerEvent(category, action, label);
		if (legacyEnabled) {
			final AnalyticsNoOp ignore = AnalyticsNoOpHolder.instance;
		}
	}

	static void trackAdFailed() {
		trackEventAll("AdMob", "Failed (Nothing Received)", null);
	}
}
