package com.mivorio.dev86290.app235165;

/**
 * A task that can be cancelled.
 */
public interface Cancelable {

    /**
     * Cancel or stop a request or process.
     * 
     * @param mayInterruptIfRunning true if the executing task may be interrupted.
     * @return true if the task was canceled.
     */
    boolean cancel(final boolean mayInterruptIfRunning);
}
