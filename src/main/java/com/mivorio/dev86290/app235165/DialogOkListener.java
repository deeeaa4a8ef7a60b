/*
 * Clears the activity's showingTrackInfo flag on a dialog click; the button index is not checked.
 */
package com.mivorio.dev86290.app235165;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Podcast3552 activity;

    DialogOkListener(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.showingTrackInfo = false;
    }
}
