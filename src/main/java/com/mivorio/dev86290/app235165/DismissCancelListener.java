/*
 * Clears showingTrackInfo on the activity when the dialog is cancelled, matching what
 * DialogOkListener does on click.
 */
package com.mivorio.dev86290.app235165;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3552 activity;

    DismissCancelListener(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }
}
