package com.mivorio.dev86290.app235165;

/**
 * Receives the result of a {@link StreamInfoTask}.
 */
public interface StreamInfoListener {

    /**
     * @param streamInfo the stream's status, or {@link StreamInfo#emptyInfo()} when none was read.
     */
    void onStreamInfo(StreamInfo streamInfo);
}
