/*
 * Saves one Playlist as a UTF-8 JSON document stamped with the write time, and loads such a
 * document back into json and timestamp for the Playlist(PlaylistStore, Context) constructor to
 * read. write needs a store built with a playlist. load reports its outcome through state, which
 * another thread may set to CANCELLED to stop the read early. The keys here must match those the
 * Playlist JSON constructor reads.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes a playlist as a JSON file in the app's private files, with the time it was
 * written, so the manager can tell a fresh file from a stale one.
 */
public final class PlaylistStore {

    /**
     * load moves it from RUNNING to DONE, ERROR or CANCELLED; volatile so a cancel from another
     * thread is seen between reads.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the loaded file was written, in milliseconds since the epoch; 0 if unknown. */
    long timestamp;
    /** The loaded file, read back by {@code new Playlist(store, context)}. */
    JSONObject json;
    private final Playlist playlist;

    public PlaylistStore() {
        // Form used for loading: the playlist is null, so write would fail.
        this(null);
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Loads the named file. A missing file throws FileNotFoundException; a file that is not a
     * playlist ends in ERROR.
     */
    public void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = context.openFileInput(filename);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Once cancelled, reading stops and the check below returns without parsing, leaving
            // json unchanged.
            while ((n = in.read(buffer)) != -1 && !isCancelled()) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        if (isCancelled()) {
            return;
        }
        try {
            // Decoded as UTF-8, the same charset that write uses.
            json = new JSONObject(bytes.toString("UTF-8"));
            // A document without a timestamp throws here as well, so it ends in ERROR just like
            // malformed JSON.
            timestamp = json.getLong("timestamp");
            state = TaskState.DONE;
        } catch (JSONException e) {
            state = TaskState.ERROR;
        }
    }

    /**
     * Writes the playlist with the current time as its timestamp.
     */
    public void write(DataOutputStream out) throws IOException {
        try {
            JSONObject object = new JSONObject();
            object.put("timestamp", System.currentTimeMillis());
            object.put("id", playlist.id);
            object.put("owner", playlist.ownerClassName);
            object.put("folder", playlist.folder);
            // Playback state is not written, so a reloaded playlist starts Stopped.
            object.put("currentIndex", playlist.currentIndex);
            object.put("repeatMode", playlist.repeatMode.name());
            object.put("playOrder", playlist.playOrder.name());
            object.put("trigger", playlist.trigger.name());
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.tracks) {
                JSONObject t = new JSONObject();
                // org.json drops a key whose value is null, so a null field is read back as ""
                // through optString.
                t.put("id", item.id);
                t.put("url", item.url);
                t.put("title", item.title);
                // Written as the constant's name, which PlaybackSource.forName reads back.
                t.put("type", item.type.name());
                t.put("artist", item.artist);
                t.put("album", item.album);
                t.put("artUrl", item.artUrl);
                t.put("duration", item.duration);
                t.put("description", item.description);
                t.put("date", item.date);
                tracks.put(t);
            }
            object.put("tracks", tracks);
            // The stream is neither flushed nor closed here; the caller owns it.
            out.write(object.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e.toString());
        }
    }
}
