/*
 * Holds an app's resolve info together with the score a ranking gives it.
 */
package com.mivorio.dev86290.app235165;

import android.content.pm.ResolveInfo;

/** An app with its ranking score; sorts by score, highest first. */
final class RankedApp implements Comparable {
	final ResolveInfo resolveInfo;
	float score;

	RankedApp(ResolveInfo info) {
		resolveInfo = info;
	}

	@Override
	public int compareTo(Object other) {
		// The arguments are reversed so a higher score sorts first: 2.5 comes before 1.0.
		return Float.compare(((RankedApp) other).score, score);
	}
}
