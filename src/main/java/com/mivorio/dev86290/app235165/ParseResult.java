/*
 * Mutable result of FeedParser.parse: a completion flag, an entry list and playlist info.
 */
package com.mivorio.dev86290.app235165;

import java.util.List;

public final class ParseResult {
    public boolean complete;
    public List entries;
    public PlaylistInfo info;
}
