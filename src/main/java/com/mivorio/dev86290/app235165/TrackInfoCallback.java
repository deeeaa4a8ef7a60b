/*
 * Receives stream info for an item, closes the loading dialog, fills the activity's track info
 * fields and shows dialog 2. With no info, the title is the item's title alone. Otherwise a
 * non-empty description is appended after a blank line, and a summary of status, listeners and
 * bitrate is built.
 */
package com.mivorio.dev86290.app235165;

final class TrackInfoCallback implements StreamInfoListener {
    final Podcast3552 activity;
    final AudioItem item;

    TrackInfoCallback(Podcast3552 podcast3552, AudioItem audioItem) {
        activity = podcast3552;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        activity.removeDialog(3);
        activity.currentTask = null;
        if (streamInfo == null || streamInfo == StreamInfo.emptyInfo()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getDescription().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getDescription();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // A nonzero getOnlineStatus reads as online. For example, 12 current and 9 unique
            // listeners give Current Listeners: 12 (9 unique).
            activity.trackInfoShoutcast = (streamInfo.getOnlineStatus() != 0 ? "Status: online" : "Status: offline") + lineSeparator + "Current Listeners: " + streamInfo.getCurrentListeners() + " (" + streamInfo.getUniqueListeners() + " unique)" + lineSeparator + "Peak Listeners: " + streamInfo.getPeakListeners() + lineSeparator + "Max Listeners: " + streamInfo.getMaxListeners() + lineSeparator + "Bitrate: " + streamInfo.getBitrate();
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // trackInfoItem is cleared only after every field is set, just before the dialog is shown.
        activity.trackInfoItem = null;
        activity.showDialog(2);
        AnalyticsUtil.trackTrackerEvent("Podcast", "Show Track Info", "7.html");
    }
}
