// Stand-in for Google Analytics v2 (not the real library): the app opt-out callback, under the
// name the app's code uses. Told the current opt-out state by ap.
package com.google.analytics.tracking.android;

public interface as {
	void a(boolean optOut);
}
