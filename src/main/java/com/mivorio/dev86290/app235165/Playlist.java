/*
 * Holds the tracks, the current position and the repeat, order and trigger settings of one
 * playlist, and moves the position as playback advances. Instances come from PlaylistBuilder,
 * PlaylistExpander, a PlaylistStore's loaded JSON or a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, and PlaylistStore.write and the JSON constructor
 * must use the same keys. Identity is the id: matches and hashCode use only the id, while equals
 * also compares the current index, the state and each track by isSameAs.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current index and the player's settings for it. Made by
 * PlaylistBuilder or PlaylistExpander, saved and loaded as JSON through PlaylistStore, and passed
 * between screens and services as a Parcelable.
 */
public final class Playlist implements Parcelable {

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    /**
     * A single generator for every playlist, used only for shuffle picks in moveToNext.
     */
    private static final Random RANDOM = new Random();

    /**
     * matches, isChanged, equals and hashCode call methods on this id, so it must not be null.
     */
    String id = "";
    /** The activity that shows one track of this playlist. */
    String ownerClassName = "";
    /** Asset folder of ASSET tracks. */
    String folder = "";
    /**
     * Kept by reference: the list passed to the constructor is the same list that getTracks
     * returns and that the builders fill.
     */
    final List<AudioItem> tracks;
    /**
     * -1 means no current track; setCurrentIndex and the JSON constructor store any index outside
     * the list as -1.
     */
    int currentIndex = -1;
    PlaybackState state = PlaybackState.Stopped;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    PlaylistTrigger trigger = PlaylistTrigger.MANUAL;

    Playlist(List<AudioItem> tracks) {
        this.tracks = tracks;
    }

    private Playlist(Parcel in) {
        this(new ArrayList<AudioItem>());
        id = in.readString();
        ownerClassName = in.readString();
        folder = in.readString();
        // The count written by writeToParcel drives the loop; each AudioItem reads its own fields
        // from the same Parcel, so the items must follow in the order they were written.
        for (int i = in.readInt(); i > 0; i--) {
            tracks.add(new AudioItem(in, (byte) 0));
        }
        currentIndex = in.readInt();
        state = PlaybackState.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playOrder = PlayOrder.valueOf(in.readString());
        trigger = PlaylistTrigger.valueOf(in.readString());
    }

    /**
     * Reads the playlist that the store loaded from its JSON file.
     */
    public Playlist(PlaylistStore store, Context context) {
        this(new ArrayList<AudioItem>());
        JSONObject json = store.json;
        // optString gives "" for a missing key, so absent fields load as empty strings, not null.
        id = json.optString("id");
        ownerClassName = json.optString("owner");
        folder = json.optString("folder");
        JSONArray array = json.optJSONArray("tracks");
        // A missing tracks array is skipped, as are entries that are not objects, leaving fewer
        // tracks or none.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject t = array.optJSONObject(i);
            if (t != null) {
                tracks.add(new AudioItem(t.optString("id"), t.optString("url"), t.optString("title"),
                        PlaybackSource.forName(t.optString("type")), t.optString("artist"),
                        t.optString("album"), t.optString("artUrl"), t.optInt("duration"),
                        t.optString("description"), t.optString("date")));
            }
        }
        // The index is checked against the tracks just read: with 3 tracks a stored 5 becomes -1
        // and a stored 2 stays 2. State is not read, so a loaded playlist starts Stopped.
        currentIndex = isValidIndex(json.optInt("currentIndex", -1)) ? json.optInt("currentIndex") : -1;
        // A missing key falls back to the default, but a present name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
        playOrder = PlayOrder.valueOf(json.optString("playOrder", PlayOrder.SEQUENTIAL.name()));
        trigger = PlaylistTrigger.valueOf(json.optString("trigger", PlaylistTrigger.MANUAL.name()));
    }

    /**
     * True when the track types of R.array.Podcast3552_track_types name a feed, so the list is
     * made by expanding it rather than straight from the arrays.
     */
    public static boolean isExpandable(Context context) {
        // Each type goes through forName, so case and surrounding spaces don't matter: " Feed "
        // counts as FEED.
        for (String type : context.getResources().getStringArray(R.array.Podcast3552_track_types)) {
            if (PlaybackSource.forName(type) == PlaybackSource.FEED) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getOwnerClassName() {
        return ownerClassName;
    }

    /**
     * The package part of the owner class name, "" when it has none.
     */
    public String getOwnerPackageName() {
        // Cuts at the last dot: "a.b.Screen" gives "a.b".
        int dot = ownerClassName.lastIndexOf('.');
        return (dot < 0) ? "" : ownerClassName.substring(0, dot);
    }

    public String getFolder() {
        return folder;
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * Null for an index outside the list.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUrl(String url) {
        for (int i = 0; i < tracks.size(); i++) {
            // Tracks with a null url never match, and a null argument always gives -1.
            if (tracks.get(i).getUrl() != null && tracks.get(i).getUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * -1 when no track is current.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next track and returns its index. A completed track is kept under ONE_TRACK;
     * SHUFFLE picks another track at random; past the end the list wraps under ALL_TRACKS and
     * otherwise has no current track (-1).
     */
    public int moveToNext(AdvanceReason reason) {
        int size = tracks.size();
        // ONE_TRACK repeats only on automatic advances; a MANUAL skip falls through and moves as
        // the other modes do.
        if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL && isValidIndex(currentIndex)) {
            return currentIndex;
        }
        int next;
        if (playOrder == PlayOrder.SHUFFLE && size > 1) {
            // Draws from size - 1 slots and shifts any pick at or above the current index up by
            // one, so the current track is skipped: with 4 tracks and current 2, draws 0, 1 and 2
            // give 0, 1 and 3.
            next = RANDOM.nextInt(size - 1);
            if (next >= currentIndex && currentIndex >= 0) {
                next++;
            }
        } else {
            // With 3 tracks and current 2, next is 3, which becomes 0 under ALL_TRACKS and -1
            // otherwise; an empty list ends at -1 either way.
            next = currentIndex + 1;
            if (next >= size) {
                next = (repeatMode == RepeatMode.ALL_TRACKS) ? 0 : -1;
            }
        }
        setCurrentIndex(next);
        return currentIndex;
    }

    /**
     * Moves to the previous track and returns its index; before the first track it wraps under
     * ALL_TRACKS and otherwise stays on the first.
     */
    public int moveToPrevious() {
        int previous = currentIndex - 1;
        if (previous < 0) {
            // With 5 tracks and current 0, previous is 4 under ALL_TRACKS and 0 otherwise; on an
            // empty list both end as -1.
            previous = (repeatMode == RepeatMode.ALL_TRACKS) ? tracks.size() - 1 : 0;
        }
        setCurrentIndex(previous);
        return currentIndex;
    }

    public PlaybackState getState() {
        return state;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    public PlaylistTrigger getTrigger() {
        return trigger;
    }

    /**
     * Same playlist, by id, whatever its tracks or state.
     */
    public boolean matches(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /**
     * The same playlist in another version: other tracks, current index or state.
     */
    public boolean isChanged(Playlist other) {
        return matches(other) && !equals(other);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Playlist)) {
            return false;
        }
        Playlist other = (Playlist) o;
        // Repeat mode, play order, trigger, owner and folder are not compared, so copies that
        // differ only in these settings are equal.
        if (!matches(other) || currentIndex != other.currentIndex || state != other.state
                || tracks.size() != other.tracks.size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!tracks.get(i).isSameAs(other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashing the id alone stays consistent with equals, because equal playlists always share
        // an id.
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the contract with the Parcel constructor; any field added or moved must
        // change in both places.
        out.writeString(id);
        out.writeString(ownerClassName);
        out.writeString(folder);
        out.writeInt(tracks.size());
        for (AudioItem item : tracks) {
            item.writeToParcel(out, flags);
        }
        out.writeInt(currentIndex);
        out.writeString(state.name());
        out.writeString(repeatMode.name());
        out.writeString(playOrder.name());
        out.writeString(trigger.name());
    }
}
