/*
 * Holds the single AnalyticsTracker returned by getInstance, created when this holder class is
 * first loaded.
 */
package com.mivorio.dev86290.app235165;

final class AnalyticsTrackerHolder {
		public static final AnalyticsTracker instance = new AnalyticsTracker((byte) 0);
	}
