/*
 * Removes files off the main thread and hands one overall result to a listener on the main thread.
 */
package com.mivorio.dev86290.app235165;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given paths in the background and reports true when every one was deleted.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteListener listener;

    DeleteFileTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            // The non-short-circuit &= still calls delete for every path after a failure. With no
            // paths, the result stays true.
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (listener != null) {
            listener.onDeleteFinished(deleted.booleanValue());
        }
    }
}
