// Stand-in for Google Analytics v2 (not the real library): the ExceptionReporter. Records an
// uncaught exception on the tracker as an event, dispatches, and hands the exception on to the
// handler it replaced.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final GAServiceManager serviceManager;
	private final Thread.UncaughtExceptionHandler previous;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler previous,
			Context context) {
		this.tracker = tracker;
		this.serviceManager = serviceManager;
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		// Sent as an event here; the real reporter sends a fatal exception hit.
		tracker.sendEvent("Exception", String.valueOf(error), thread.getName(), null);
		serviceManager.dispatch();
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}
