// Stand-in for Google Analytics v2 (not the real library): a Tracker. Records the views and
// events it is given (unless the app opted out) in the public lists below instead of sending
// them, so that they can be observed.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	private final GoogleAnalytics owner;
	public final String trackingId;
	public boolean startSession;
	public String appVersion;
	/** Screen names, in the order sent. */
	public final List<String> views = new ArrayList<String>();
	/** Events as {category, action, label, value}, in the order sent; value may be null. */
	public final List<Object[]> events = new ArrayList<Object[]>();

	Tracker(GoogleAnalytics owner, String trackingId) {
		this.owner = owner;
		this.trackingId = trackingId;
	}

	private boolean optedOut() {
		return owner != null && owner.getAppOptOut();
	}

	public void setStartSession(boolean start) {
		// Only stored here; the real tracker starts a new session with its next hit.
		startSession = start;
	}

	public void setAppVersion(String version) {
		appVersion = version;
	}

	public synchronized void sendView(String screen) {
		if (!optedOut()) {
			views.add(screen);
		}
	}

	public synchronized void sendEvent(String category, String action, String label, Long value) {
		if (!optedOut()) {
			events.add(new Object[] { category, action, label, value });
		}
	}
}
