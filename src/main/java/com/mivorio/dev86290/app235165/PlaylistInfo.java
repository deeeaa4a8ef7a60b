/*
 * Plain holder for a parsed feed's url, title and description, filled field by field.
 */
package com.mivorio.dev86290.app235165;

/**
 * Feed-level information of a parsed podcast feed.
 */
public final class PlaylistInfo {
    public String url;
    public String title;
    public String description;
}
