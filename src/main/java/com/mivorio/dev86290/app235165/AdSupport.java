/*
 * Converts the screen width to dp to decide whether a banner fits: 480 px at density 2.0 is 240dp,
 * too narrow.
 */
package com.mivorio.dev86290.app235165;

import android.app.Activity;
import android.util.DisplayMetrics;

final class AdSupport {

	private AdSupport() { }

	/** A banner needs a screen at least 320dp wide. */
	static boolean isSupported(Activity activity) {
		final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return metrics.widthPixels / metrics.density >= 320;
	}
}
