package com.mivorio.dev86290.app235165;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface FeedParser {
    List getEntries();

    boolean isValid();

    void release();

    /**
     * Parses the whole stream in one call and returns entries, playlist info and a completion
     * flag.
     */
    ParseResult parse(ByteArrayInputStream inputStream, String s, String s1, String s2, PlaybackSource playbackSource, String s3);
}
