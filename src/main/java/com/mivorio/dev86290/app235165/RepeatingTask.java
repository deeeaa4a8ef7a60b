/*
 * Holds the state for running a Runnable every intervalMs, 500 by default, on a Handler;
 * RepeatRunnable reads these fields to run and reschedule the task.
 */
package com.mivorio.dev86290.app235165;

import android.os.Handler;

/**
 * Repeat a runnable on an interval.
 */
public final class RepeatingTask {

    Runnable task;

    Handler handler;

    boolean running;

    int intervalMs;

    Runnable repeater;

    public RepeatingTask(final Runnable runnable) {
        this.intervalMs = 500;
        if (runnable != null) {
            this.task = runnable;
            this.repeater = new RepeatRunnable(this);
        }
        // new Handler() binds to the calling thread's Looper, so the task must be built on a
        // thread that has one.
        this.handler = new Handler();
    }
}
