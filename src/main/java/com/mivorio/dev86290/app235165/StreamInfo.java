/*
 * Value object for a stream's status. The two urls are fixed at construction. The counts and the
 * song are package-private fields that StreamInfoTask fills in after building the object, and the
 * getters only read them.
 */
package com.mivorio.dev86290.app235165;

/**
 * Status of a live stream as its server reports it (listeners, bitrate, current song), with the
 * url it was looked up from and the url to play.
 */
public final class StreamInfo {

    /**
     * Has empty urls, zero counts and an empty song, so isOnline is false; every caller of
     * emptyInfo shares this one instance.
     */
    private static final StreamInfo EMPTY = new StreamInfo("", "");

    private final String sourceUrl;
    private final String streamUrl;
    int currentListeners;
    /**
     * The status as the server reports it; any nonzero value, such as 1, makes isOnline true.
     */
    int onlineStatus;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    /**
     * Starts empty, so an info without a song reads as an empty string.
     */
    String description = "";

    StreamInfo(final String sourceUrl, final String streamUrl) {
        this.sourceUrl = sourceUrl;
        this.streamUrl = streamUrl;
    }

    /** The shared instance that stands for "no info". */
    public static StreamInfo emptyInfo() {
        return EMPTY;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public boolean isOnline() {
        return onlineStatus != 0;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    /** The song the stream is playing now, or an empty string. */
    public String getDescription() {
        return description;
    }
}
