// Stand-in for Google Analytics v2 (not the real library): EasyTracker, under the name the app's
// code uses. Counts activity sessions (a session runs while any activity is started), sends each
// started activity's name as a view on its tracker, and dispatches when the last one stops.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class n {
	private static final n instance = new n();
	/** Until a(Context) is called, hits go to a tracker that belongs to no GoogleAnalytics. */
	private static bn tracker = new bn(null, null);

	public int startedActivities;
	public int sessionCount;

	/** getInstance */
	public static n a() {
		return instance;
	}

	/** getTracker */
	public static bn b() {
		return tracker;
	}

	/** setContext */
	public void a(Context context) {
		if (context != null) {
			tracker = ap.a(context).a("UA-EASYTRACKER");
		}
	}

	/** activityStart */
	public void a(Activity activity) {
		a((Context) activity);
		if (startedActivities++ == 0) {
			sessionCount++;
		}
		tracker.c(activity.getClass().getName());
	}

	/** activityStop */
	public void b(Activity activity) {
		if (startedActivities > 0 && --startedActivities == 0) {
			v.a().c();
		}
	}
}
