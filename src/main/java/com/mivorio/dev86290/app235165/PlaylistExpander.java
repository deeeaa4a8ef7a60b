/*
 * Builds a Playlist from prefix tracks plus parallel arrays of entries. Each FEED entry is
 * downloaded, parsed by RssFeedParser and replaced by its episodes, while every other entry
 * becomes one track through addItems. Progress is kept in a volatile TaskState that cancel can
 * change at any time; expand checks it before starting, during each download and after each fetch.
 * A failed or incomplete feed makes the whole expansion return null instead of a shortened list.
 */
package com.mivorio.dev86290.app235165;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a playlist from track entries: each FEED entry is fetched over HTTP and replaced by the
 * episodes that a FeedParser finds in it, every other entry becomes one track as it stands.
 */
public final class PlaylistExpander {

    /**
     * Goes PENDING, then RUNNING, then DONE, ERROR or CANCELLED; it is volatile so a cancel from
     * another thread is seen by a running expand.
     */
    private volatile TaskState state = TaskState.PENDING;
    private final String id;
    private final String ownerClassName;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
    /**
     * Empty by default, so expand without addTracks returns just the prefix tracks.
     */
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] trackTypes;

    public PlaylistExpander(String id, String ownerClassName) {
        this.id = id;
        this.ownerClassName = ownerClassName;
    }

    /**
     * Tracks that come before the expanded entries.
     */
    public PlaylistExpander setTracks(List<AudioItem> tracks) {
        this.tracks.addAll(tracks);
        return this;
    }

    public PlaylistExpander set(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander set(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistExpander set(PlaylistTrigger trigger) {
        this.trigger = trigger;
        return this;
    }

    /**
     * The four arrays are parallel: entry i is files[i], titles[i], descriptions[i] and
     * trackTypes[i].
     */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        // The arrays are kept by reference; titles, descriptions and trackTypes must be at least
        // as long as files, or expand throws ArrayIndexOutOfBoundsException.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    /**
     * Returns null when a feed can't be fetched or parsed, or when cancelled.
     */
    public Playlist expand() {
        // A cancel before the start returns at once and leaves the state CANCELLED.
        if (isCancelled()) {
            return null;
        }
        state = TaskState.RUNNING;
        // Prefix tracks come first, then each entry in array order, so a feed's episodes take the
        // place where its entry stood.
        List<AudioItem> out = new ArrayList<AudioItem>(tracks);
        for (int i = 0; i < files.length; i++) {
            if (PlaybackSource.forName(trackTypes[i]) == PlaybackSource.FEED) {
                ParseResult result = null;
                try {
                    result = fetch(files[i], titles[i], descriptions[i]);
                } catch (IOException e) {
                    // A network failure leaves result null, which the check below turns into
                    // ERROR.
                    e.printStackTrace();
                }
                // Tested before the result, so a cancel during the download returns null with the
                // state CANCELLED, not ERROR.
                if (isCancelled()) {
                    return null;
                }
                // One bad feed fails the whole list, and complete being false counts as a failure
                // even when some entries were parsed.
                if (result == null || !result.complete) {
                    state = TaskState.ERROR;
                    return null;
                }
                out.addAll(result.entries);
            } else {
                addItems(out, new String[] {files[i]}, new String[] {titles[i]},
                        new String[] {descriptions[i]}, new String[] {trackTypes[i]});
            }
        }
        Playlist playlist = new Playlist(out);
        playlist.id = id;
        playlist.ownerClassName = ownerClassName;
        playlist.repeatMode = repeatMode;
        playlist.playOrder = playOrder;
        playlist.trigger = trigger;
        state = TaskState.DONE;
        return playlist;
    }

    private ParseResult fetch(String url, String title, String description) throws IOException {
        // The whole response is read into memory first, so the parser gets a byte stream detached
        // from the connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // A cancel stops the read early; the partial bytes are still parsed, but expand drops
            // the result at its next cancel check.
            while ((n = in.read(buffer)) != -1 && !isCancelled()) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The charset of the Content-Type header, if any, overrides the XML declaration.
            String charset = null;
            String contentType = connection.getContentType();
            if (contentType != null && contentType.toLowerCase().contains("charset=")) {
                // Takes everything after "charset=": "text/xml; charset=UTF-8" gives "UTF-8".
                // Without a charset, null is passed to the parser.
                charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).trim();
            }
            FeedParser parser = new RssFeedParser();
            ParseResult result = parser.parse(new ByteArrayInputStream(bytes.toByteArray()), url, title,
                    description, PlaybackSource.URI, charset);
            parser.release();
            return result;
        } finally {
            // Runs on every path, including when getInputStream throws.
            connection.disconnect();
        }
    }

    /**
     * Adds one track per entry of the parallel arrays, its file as id and url.
     */
    static void addItems(List<AudioItem> into, String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        // Each file is both the id and the url; artist, album, art and date are empty and the
        // duration is 0.
        for (int i = 0; i < files.length; i++) {
            into.add(new AudioItem(files[i], files[i], titles[i], PlaybackSource.forName(trackTypes[i]),
                    "", "", "", 0, descriptions[i], ""));
        }
    }

    /**
     * Only sets the flag; expand notices it between reads and after each feed.
     */
    public void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
