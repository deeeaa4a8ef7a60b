// Stand-in for Google Analytics v2 (not the real library): EasyTracker. Counts activity sessions
// (a session runs while any activity is started), sends each started activity's name as a view on
// its tracker, and dispatches when the last one stops.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();
	/** Until setContext is called, hits go to a tracker that belongs to no GoogleAnalytics. */
	private static Tracker tracker = new Tracker(null, null);

	public int startedActivities;
	public int sessionCount;

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context context) {
		if (context != null) {
			// A fixed tracking id, where the real EasyTracker reads ga_trackingId from the app's
			// analytics.xml.
			tracker = GoogleAnalytics.getInstance(context).getTracker("UA-EASYTRACKER");
		}
	}

	public void activityStart(Activity activity) {
		setContext(activity);
		if (startedActivities++ == 0) {
			sessionCount++;
		}
		tracker.sendView(activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		if (startedActivities > 0 && --startedActivities == 0) {
			GAServiceManager.getInstance().dispatch();
		}
	}
}
