/*
 * Forwards opt-out reports to shared preferences through the tracker's application context,
 * storing the inverse of optOut as the enabled flag. If that context is still null, the write does
 * nothing.
 */
package com.mivorio.dev86290.app235165;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class TrackerOptOutListener implements GoogleAnalytics.AppOptOutCallback {

		final AnalyticsTracker tracker;

		TrackerOptOutListener(AnalyticsTracker t) {
			tracker = t;
		}

		@Override
		public final void reportAppOptOut(boolean optOut) {
			AnalyticsUtil.setAnalyticsEnabled(tracker.appContext, !optOut);
		}
	}
