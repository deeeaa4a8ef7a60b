package com.mivorio.dev86290.app235165;

/**
 * Stores the inverted opt-out flag through the tracker's application context. Nothing is stored
 * while that context is null.
 */
final class TrackerOptOutListener implements com.google.analytics.tracking.android.as {

		final AnalyticsTracker tracker;

		TrackerOptOutListener(AnalyticsTracker t) {
			tracker = t;
		}

		@Override
		public final void a(boolean optOut) {
			AnalyticsUtil.setAnalyticsEnabled(tracker.appContext, !optOut);
		}
	}
