/*
 * Fills one Playlist in place. The setters write its fields directly, and addTracks appends one
 * track per entry of the Podcast3552 track arrays through PlaylistExpander.addItems, with no feed
 * expansion. build returns that same instance, so any setter called after build changes the
 * playlist already handed out.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;

import java.util.ArrayList;

/**
 * Builds a Playlist; addTracks takes its tracks straight from the R.array.Podcast3552_track_*
 * arrays.
 */
public final class PlaylistBuilder {

    private final Playlist playlist = new Playlist(new ArrayList<AudioItem>());

    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder setId(String id) {
        playlist.id = id;
        return this;
    }

    public PlaylistBuilder setOwnerClassName(String ownerClassName) {
        playlist.ownerClassName = ownerClassName;
        return this;
    }

    public PlaylistBuilder setTrigger(PlaylistTrigger trigger) {
        playlist.trigger = trigger;
        return this;
    }

    public PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
        playlist.playOrder = playOrder;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        playlist.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder addTracks(Context context) {
        // Appends each time it is called, so calling it twice adds every entry twice; FEED entries
        // become single FEED tracks here.
        PlaylistExpander.addItems(playlist.tracks,
                context.getResources().getStringArray(R.array.Podcast3552_track_files),
                context.getResources().getStringArray(R.array.Podcast3552_track_titles),
                context.getResources().getStringArray(R.array.Podcast3552_track_descriptions),
                context.getResources().getStringArray(R.array.Podcast3552_track_types));
        return this;
    }

    public Playlist build() {
        return playlist;
    }
}
