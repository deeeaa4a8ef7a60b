/*
 * Runs the owner's task once and then reposts the owner's repeater after intervalMs; a null task
 * runs nothing and ends the cycle.
 */
package com.mivorio.dev86290.app235165;

final class RepeatRunnable implements Runnable {
    final RepeatingTask owner;

    RepeatRunnable(RepeatingTask repeatingTask) {
        this.owner = repeatingTask;
    }

    @Override
    public final void run() {
        if (this.owner.task != null) {
            this.owner.task.run();
            this.owner.handler.postDelayed(this.owner.repeater, this.owner.intervalMs);
        }
    }
}
