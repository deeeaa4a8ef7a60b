/*
 * Contract for feed parsers: parse turns a byte stream and feed details into a ParseResult,
 * alongside calls for entries, validity and release.
 */
package com.mivorio.dev86290.app235165;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface FeedParser {
    List getEntries();

    boolean isValid();

    void release();

    ParseResult parse(ByteArrayInputStream inputStream, String feedUrl, String title, String description, PlaybackSource type, String encoding);
}
