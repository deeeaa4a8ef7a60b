/*
 * Lists the states a cached URL can be in, each tied to a string resource so that the label shown
 * comes from the app's resources and not from the constant's name.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;

/**
 * The state of one URL in the audio cache, as stored by CacheStore and shown on the screens.
 */
public enum CacheEntry {
    NONE(R.string.cache_status_none),
    READY(R.string.cache_status_ready),
    QUEUED(R.string.cache_status_queued),
    DOWNLOADING(R.string.cache_status_downloading),
    DOWNLOADED(R.string.cache_status_downloaded),
    CANCELLED(R.string.cache_status_cancelled),
    ERROR(R.string.cache_status_error),
    PLAYING(R.string.cache_status_playing),
    PAUSED(R.string.cache_status_paused),
    STOPPED(R.string.cache_status_stopped),
    STREAMING(R.string.cache_status_streaming);

    /**
     * This is the string resource id that getLabel resolves. The constant name, not this id, is
     * what CacheItem writes to a Parcel.
     */
    private final int labelId;

    CacheEntry(int labelId) {
        this.labelId = labelId;
    }

    /**
     * @return The state's text for the status line.
     */
    public String getLabel(Context context) {
        return context.getString(labelId);
    }
}
