/*
 * Wraps a Google Analytics tracker as one shared instance obtained through getInstance. initialize
 * builds the tracker only while the static enabled flag is true. The first call that builds it
 * also registers an opt-out callback, sets a 300-second dispatch period and installs an exception
 * reporter as the default uncaught handler. The tracking and opt-out methods check for the tracker
 * or GA instance and do nothing before that setup has happened.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public final class AnalyticsTracker {

	/**
	 * While false, initialize never creates the tracker or GA instance, so trackScreen,
	 * trackEventInternal, setOptOut and setOptOutListener do nothing.
	 */
	private static boolean enabled = false;

	Context appContext;
	private GoogleAnalytics gaInstance;
	private Tracker gaTracker;

	private AnalyticsTracker() { }

	AnalyticsTracker(byte ignored) {
		this();
	}

	public static AnalyticsTracker getInstance() {
		return AnalyticsTrackerHolder.instance;
	}

	public final void initialize(Context context) {
		// Read before appContext is assigned, so the one-time setup below runs only when
		// appContext was unset on entry and a tracker now exists.
		final boolean needSetup = (appContext == null);
		if (context != null && enabled) {
			appContext = context.getApplicationContext();
			gaInstance = GoogleAnalytics.getInstance(context);
			gaTracker = gaInstance.getTracker("UA-XXXXXXXX-X");
			gaTracker.setStartSession(true);
			gaTracker.setAppVersion("3.2.9");
		}
		if (needSetup && gaTracker != null) {
			setOptOutListener(new TrackerOptOutListener(this));
			GAServiceManager.getInstance().setDispatchPeriod(300);
			// The previous default handler is passed in so uncaught exceptions are reported and
			// still reach it.
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(gaTracker,
					GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), appContext));
		}
	}

	public final void setOptOutListener(GoogleAnalytics.AppOptOutCallback listener) {
		if (gaInstance != null) {
			gaInstance.requestAppOptOut(listener);
		}
	}

	public final void trackScreen(String screen) {
		if (gaTracker != null && enabled) {
			gaTracker.sendView(screen);
		}
	}

	public final void trackEventInternal(String category, String action, String label, Long value) {
		if (gaTracker != null && enabled) {
			// A null label falls back to the package name as the event label.
			gaTracker.sendEvent(category, action, (label == null ? "com.mivorio.dev86290.app235165" : label), value);
		}
	}

	public final void setOptOut(boolean enabled) {
		if (gaInstance != null) {
			gaInstance.setAppOptOut(enabled);
		}
	}

	public final void trackDefaultEvent() {
		// Sends an event with empty strings and value 0, subject to the same enabled checks.
		trackEventInternal("", "", "", 0L);
	}
}
