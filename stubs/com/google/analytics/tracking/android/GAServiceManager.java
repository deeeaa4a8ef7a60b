// Stand-in for Google Analytics v2 (not the real library): the GAServiceManager. There is no
// server: it keeps the dispatch period and counts dispatches.
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	public int dispatchPeriod = 1800;
	public int dispatchCount;

	public static GAServiceManager getInstance() {
		return instance;
	}

	/** In seconds. */
	public void setDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}

	public synchronized void dispatch() {
		dispatchCount++;
	}
}
