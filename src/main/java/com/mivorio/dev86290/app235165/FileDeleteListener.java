/*
 * One-method callback that carries the outcome of DeleteFileTask's file deletion as a single
 * boolean.
 */
package com.mivorio.dev86290.app235165;

/**
 * Told on the main thread whether DeleteFileTask deleted its files.
 */
public interface FileDeleteListener {

    void onDeleteFinished(boolean deleted);
}
