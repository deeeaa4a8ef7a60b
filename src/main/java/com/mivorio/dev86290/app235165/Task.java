package com.mivorio.dev86290.app235165;

/**
 * A task that can be started and checked for completion.
 */
public interface Task {

    /**
     * Starts the task.
     */
    void execute();

    /**
     * Check if the task has completed.
     * @return true if the task is finished, false otherwise.
     */
    boolean isFinished();
}
