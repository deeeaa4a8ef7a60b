/*
 * Names the states a background task can report.
 */
package com.mivorio.dev86290.app235165;

/**
 * Life cycle of a background task such as a playlist store or expander.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    DONE,
    CANCELLED,
    ERROR
}
