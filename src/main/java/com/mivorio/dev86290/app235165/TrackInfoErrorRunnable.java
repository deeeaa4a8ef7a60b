/*
 * Error path for track info. It closes the loading dialog and fills the fields from the item
 * alone, leaving artist, album, year and stream text empty. It then shows dialog 2 and logs an
 * error event.
 */
package com.mivorio.dev86290.app235165;

final class TrackInfoErrorRunnable implements Runnable {
    final Podcast3552 activity;
    final AudioItem item;

    TrackInfoErrorRunnable(Podcast3552 podcast3552, AudioItem audioItem) {
        activity = podcast3552;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.currentTask = null;
        // Unlike the success callbacks, the pending item is cleared here before the fields are
        // filled.
        activity.trackInfoItem = null;
        // The title carries no stream description on this path.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        AnalyticsUtil.trackTrackerEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
