// Stand-in for Google Analytics v2 (not the real library): a Tracker, under the name the app's
// code uses. Records the views and events it is given (unless the app opted out) in the public
// lists below instead of sending them, so that they can be observed.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class bn {
	private final ap owner;
	public final String trackingId;
	public boolean startSession;
	public String appVersion;
	/** Screen names, in the order sent. */
	public final List<String> views = new ArrayList<String>();
	/** Events as {category, action, label, value}, in the order sent; value may be null. */
	public final List<Object[]> events = new ArrayList<Object[]>();

	bn(ap owner, String trackingId) {
		this.owner = owner;
		this.trackingId = trackingId;
	}

	private boolean optedOut() {
		return owner != null && owner.c();
	}

	/** setStartSession */
	public void a(boolean start) {
		startSession = start;
	}

	/** setAppVersion */
	public void b(String version) {
		appVersion = version;
	}

	/** sendView */
	public synchronized void c(String screen) {
		if (!optedOut()) {
			views.add(screen);
		}
	}

	/** sendEvent */
	public synchronized void a(String category, String action, String label, Long value) {
		if (!optedOut()) {
			events.add(new Object[] { category, action, label, value });
		}
	}
}
