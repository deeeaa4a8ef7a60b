/*
 * Metadata callback for the track-info dialog. It removes dialog 3, clears the activity's current
 * task and copies the item's title and description plus the loaded tags into the activity's
 * trackInfo fields. It then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev86290.app235165;

final class TrackInfoMetadataCallback implements MetadataListener {
    final Podcast3552 activity;
    final AudioItem item;

    TrackInfoMetadataCallback(Podcast3552 podcast3552, AudioItem audioItem) {
        activity = podcast3552;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        activity.removeDialog(3);
        activity.currentTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata still shows the dialog, with the title and a blank artist, album and year.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // This path has no stream stats, so trackInfoShoutcast stays empty.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll position, the showing flag and the cleared item are all set before
        // showDialog, so they are in place when the dialog is shown.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(2);
        // The event label names the source, which tells this path apart from the stream-info and
        // error paths.
        AnalyticsUtil.trackTrackerEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
