/*
 * Cancelling the loading dialog cancels the pending task, clears the pending item and task, and
 * removes dialog 3. If no task is pending, nothing happens, not even removal of the dialog.
 */
package com.mivorio.dev86290.app235165;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3552 activity;

    LoadCancelListener(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.trackInfoItem = null;
            activity.currentTask = null;
            activity.removeDialog(3);
        }
    }
}
