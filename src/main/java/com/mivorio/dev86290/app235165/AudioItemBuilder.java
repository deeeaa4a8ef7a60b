package com.mivorio.dev86290.app235165;

/**
 * AudioItem builder class.
 */
public final class AudioItemBuilder {

    /**
     * The item's id.
     */
    String id;

    /**
     * The item's url.
     */
    String url;

    /**
     * The item's title.
     */
    String title;

    /**
     * The source type url.
     */
    PlaybackSource type;

    /**
     * The item's associated artist name.
     */
    String artist;

    /**
     * The item's associated album name.
     */
    String album;

    /**
     * The item's associated album art url.
     */
    String artUrl;

    /**
     * The length of the item.
     */
    int duration;

    /**
     * Constructs an {@code AudioItemBuilder} with an empty id, empty url, 
     * empty title, {@code PlaybackSource.URI} type, empty artist, empty album, 
     * empty artUrl, and zero duration.
     */
    public AudioItemBuilder() {
        this.id = "";
        this.url = "";
        this.title = "";
        this.type = PlaybackSource.URI;
        this.artist = "";
        this.album = "";
        this.artUrl = "";
        this.duration = 0;
    }

    /**
     * Constructs an {@code AudioItemBuilder} from an existing {@code AudioItem}.
     * A null source leaves the default values.
     * 
     * @param source to copy into the new builder.
     */
    public AudioItemBuilder(final AudioItem source) {
        // Starts from the defaults, so a null source gives an empty builder.
        this();
        // Fields are copied as they are, so a null field in source stays null instead of taking
        // the empty default.
        if (source != null) {
            this.id = source.id;
            this.url = source.url;
            this.title = source.title;
            this.type = source.type;
            this.artist = source.artist;
            this.album = source.album;
            this.artUrl = source.artUrl;
            this.duration = source.duration;
        }
    }

    /**
     * @return The AudioItem.
     */
    public final AudioItem build() {
        // Fields that were never set keep their defaults, such as URI type and zero duration.
        return new AudioItem(this, (byte) 0);
    }
}
