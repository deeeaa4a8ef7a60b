// Stand-in for Google Analytics v2 (not the real library): the GAServiceManager, under the name
// the app's code uses. There is no server: it keeps the dispatch period and counts dispatches.
package com.google.analytics.tracking.android;

public class v {
	private static final v instance = new v();

	public int dispatchPeriod = 1800;
	public int dispatchCount;

	/** getInstance */
	public static v a() {
		return instance;
	}

	/** setDispatchPeriod, in seconds */
	public void a(int seconds) {
		dispatchPeriod = seconds;
	}

	/** dispatch */
	public synchronized void c() {
		dispatchCount++;
	}
}
