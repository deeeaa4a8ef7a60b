// Stand-in for Google Analytics v2 (not the real library): the GoogleAnalytics singleton. Hands
// out trackers and keeps the app-wide opt-out flag, which it stores in its own preferences file as
// the library keeps it across starts. Sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	/** Told the current opt-out state by requestAppOptOut. */
	public interface AppOptOutCallback {
		void reportAppOptOut(boolean optOut);
	}

	private static GoogleAnalytics instance;

	private final SharedPreferences store;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	private GoogleAnalytics(Context context) {
		store = context.getApplicationContext().getSharedPreferences("google_analytics_stub", Context.MODE_PRIVATE);
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context);
		}
		return instance;
	}

	/** One tracker per tracking id. */
	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(this, trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/** Tells the callback the current opt-out state. */
	public void requestAppOptOut(AppOptOutCallback callback) {
		// Answers at once on the calling thread; the real library reports to the callback
		// asynchronously.
		if (callback != null) {
			callback.reportAppOptOut(getAppOptOut());
		}
	}

	public void setAppOptOut(boolean optOut) {
		store.edit().putBoolean("app_opt_out", optOut).commit();
	}

	public boolean getAppOptOut() {
		return store.getBoolean("app_opt_out", false);
	}
}
