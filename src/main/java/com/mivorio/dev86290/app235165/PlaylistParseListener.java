package com.mivorio.dev86290.app235165;

/**
 * Receives the entries read from a .pls or .m3u stream playlist.
 */
public interface PlaylistParseListener {

    /**
     * @param streamUrl the first entry, or null when none was read.
     * @param fallbackUrl the second entry, or null.
     */
    void onPlaylistParsed(String streamUrl, String fallbackUrl);
}
