/*
 * Logs a view under the section's title; a screen outside the section list is logged under the app
 * name.
 */
package com.mivorio.dev86290.app235165;

import android.app.Activity;

/**
 * Called by each section screen at the end of onCreate.
 */
final class AppHelper {

	private AppHelper() { }

	/** Records the section being opened as a view. */
	static void onActivityCreated(Activity activity) {
		AnalyticsUtil.trackView(ActionBarHelper.getActivityTitle(activity, ActionBarHelper.getActionBarMode(activity)));
	}
}
