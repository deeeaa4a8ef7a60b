/*
 * Carries one track's data between the playlist, AudioService and the screens, including through
 * intents in its Parcel form. The type field alone decides how AudioService plays the track: ASSET
 * from the app's assets, STREAM as a live stream, URI as a url that may be downloaded. For
 * playback, two items are the same when their id and url match; object equality is not used.
 */
package com.mivorio.dev86290.app235165;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a podcast episode, an asset file or a live stream. Immutable; use
 * {@code AudioItemBuilder} to derive a changed copy.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Built from an empty builder, so its fields are the builder's defaults; empty() always
     * returns this one instance.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String id;
    final String url;
    final String title;
    final PlaybackSource type;
    final String artist;
    final String album;
    final String artUrl;
    /** Length in seconds. */
    final int duration;
    final String description;
    /** Publication date as given by the feed, read with DateParser. */
    final String date;

    AudioItem(String id, String url, String title, PlaybackSource type, String artist, String album,
            String artUrl, int duration, String description, String date) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.artUrl = artUrl;
        this.duration = duration;
        this.description = description;
        this.date = date;
    }

    AudioItem(AudioItemBuilder builder, byte unused) {
        // A copy made from a builder keeps neither description nor date: both come out as empty
        // strings.
        this(builder.id, builder.url, builder.title, builder.type, builder.artist, builder.album,
                builder.artUrl, builder.duration, "", "");
    }

    AudioItem(Parcel in, byte unused) {
        // Arguments are evaluated left to right, matching writeToParcel's order; an unknown type
        // name makes valueOf throw.
        this(in.readString(), in.readString(), in.readString(), PlaybackSource.valueOf(in.readString()),
                in.readString(), in.readString(), in.readString(), in.readInt(), in.readString(),
                in.readString());
    }

    /**
     * An item with empty fields, which is the same as no real item.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Items are the same when their ids and urls are equal; no item is the same as null.
     */
    public boolean isSameAs(AudioItem other) {
        // An episode with the same id but a new url counts as a different item, while two items
        // with null id and null url count as the same.
        return other != null && equal(id, other.id) && equal(url, other.url);
    }

    private static boolean equal(String a, String b) {
        // Null-tolerant comparison: two nulls are equal, and null never equals a string.
        return (a == null) ? (b == null) : a.equals(b);
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isLocal() {
        return type == PlaybackSource.ASSET;
    }

    public boolean isLive() {
        return type == PlaybackSource.STREAM;
    }

    /**
     * Streamed only, never downloaded.
     */
    public boolean isStreamable() {
        // Same test as isLive: every stream is live, and no stream is downloadable.
        return type == PlaybackSource.STREAM;
    }

    public boolean isDownloadable() {
        return type == PlaybackSource.URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(url);
        out.writeString(title);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(artUrl);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(date);
    }
}
