// Stand-in for Google Analytics v2 (not the real library): the ExceptionReporter, under the name
// the app's code uses. Records an uncaught exception on the tracker as an event, dispatches, and
// hands the exception on to the handler it replaced.
package com.google.analytics.tracking.android;

import android.content.Context;

public class s implements Thread.UncaughtExceptionHandler {
	private final bn tracker;
	private final v serviceManager;
	private final Thread.UncaughtExceptionHandler previous;

	public s(bn tracker, v serviceManager, Thread.UncaughtExceptionHandler previous, Context context) {
		this.tracker = tracker;
		this.serviceManager = serviceManager;
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		tracker.a("Exception", String.valueOf(error), thread.getName(), null);
		serviceManager.c();
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}
