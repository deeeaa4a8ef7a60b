// Stand-in for Google Analytics v2 (not the real library): the GoogleAnalytics singleton, under
// the name the app's code uses. Hands out trackers and keeps the app-wide opt-out flag, which it
// stores in its own preferences file as the library keeps it across starts. Sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class ap {
	private static ap instance;

	private final SharedPreferences store;
	private final Map<String, bn> trackers = new HashMap<String, bn>();

	private ap(Context context) {
		store = context.getApplicationContext().getSharedPreferences("google_analytics_stub", Context.MODE_PRIVATE);
	}

	/** getInstance */
	public static synchronized ap a(Context context) {
		if (instance == null) {
			instance = new ap(context);
		}
		return instance;
	}

	/** getTracker: one tracker per tracking id. */
	public synchronized bn a(String trackingId) {
		bn tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new bn(this, trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/** requestAppOptOut: tells the callback the current opt-out state. */
	public void a(as callback) {
		if (callback != null) {
			callback.a(c());
		}
	}

	/** setAppOptOut */
	public void b(boolean optOut) {
		store.edit().putBoolean("app_opt_out", optOut).commit();
	}

	/** getAppOptOut */
	public boolean c() {
		return store.getBoolean("app_opt_out", false);
	}
}
