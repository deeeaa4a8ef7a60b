/*
 * Drives the Podcast3552 list activity under Robolectric against an AndroidHost that serves a
 * two-episode feed, then checks the feed parser, date reader, playlist manager and playlist moves
 * directly. Each activity test opens a host in try-with-resources, launches through the launcher
 * intent and waits until both rows exist. It then acts through the options menu, context menu
 * groups or buttons, and asserts on rows, services, the saved JSON file or started intents. Host
 * requests, the playlist file and shared preferences are the shared state the assertions read.
 * Background work lands asynchronously, so each action is followed by host.until or host.idle
 * before anything is checked.
 */
package com.mivorio.dev86290.app235165;

import static org.junit.Assert.*;
import static com.mivorio.dev86290.app235165.AndroidHost.EPISODE_1;
import static com.mivorio.dev86290.app235165.AndroidHost.EPISODE_2;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The episode list (Podcast3552) from the launcher, job by job; then the rules that they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListTest {
    /**
     * Playlist file name in the app's files directory; file(), read(), write() and load() all use
     * it, and the manager's load intent passes it as the file name extra.
     */
    static final String FILE = "Podcast3552_playlist.json";

    // launch and loading

    @Test
    public void firstStartExpandsTheFeedIntoRowsAndSavesThem() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = launch(host).get();
            // Row 0 of the rendered list shows the second episode, with its publish date formatted
            // from the feed.
            assertEquals("Episode Two", text(list, 0, R.id.title_text));
            assertEquals("Dec 8, 2026", text(list, 0, R.id.date_text));
            // Exactly one request for a .xml path means the first start fetched the feed once, and
            // both expanded tracks must then be in the saved file.
            assertEquals(1, feedFetches(host));
            assertEquals(2, savedTracks(host));
        }
    }

    @Test
    public void laterStartLoadsTheSavedPlaylistUntilItIsStale() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            // The full lifecycle and the idle after it let the playlist be written before the next
            // launch reads it.
            launch(host).pause().stop().destroy();
            host.idle();
            launch(host).pause().stop().destroy();
            host.idle();
            // The second launch must reuse the saved file, so the feed count stays at one.
            assertEquals("fresh: loaded", 1, feedFetches(host));
            JSONObject json = new JSONObject(read(host));
            // Moves the saved timestamp back 25 hours (25 × 3600 × 1000 = 90,000,000 ms), which
            // the third launch must treat as stale and refetch.
            json.put("timestamp", System.currentTimeMillis() - 25 * 3600 * 1000L);
            write(host, json.toString());
            launch(host);
            assertEquals("stale: fetched", 2, feedFetches(host));
        }
    }

    // refresh

    @Test
    public void refreshShowsProgressUntilExpandedOrError() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = launch(host).get();
            // refresh returns whether the progress bar is showing right after the click, before
            // background work is idled.
            assertTrue(refresh(list));
            host.idle();
            assertFalse(refreshing(list));
            assertEquals(2, feedFetches(host));

            // Stopping the host server makes the next refresh fail; progress must still clear and
            // the two existing rows must stay.
            host.server.stop(0);
            assertTrue(refresh(list));
            host.idle();
            assertFalse(refreshing(list));
            assertEquals(2, list.getListAdapter().getCount());
        }
    }

    @Test
    public void refreshWhileAnEpisodePlaysKeepsItCurrentWhenTheFeedGainsOne() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = launch(host).get();
            AudioService audio = host.service(AudioService.class);
            // Streams row 0 (group 14), the second episode, so it is the current track before the
            // feed changes.
            select(list, 0, 14);
            host.until(audio::isPlaying);
            // Serves a feed with a new item placed before the first existing one, so after refresh
            // every old row shifts down one place.
            host.serveFeed(AndroidHost.FEED.replaceFirst("<item>", "<item><title>New</title><enclosure url=\""
                    + "http://media.example.com/episodes/new.mp3\" length=\"1\" type=\"audio/mpeg\"/></item><item>"));
            refresh(list);
            host.idle();
            assertEquals("New", text(list, 0, R.id.title_text));
            // The playing episode moved from index 0 to 1, and the current index must follow the
            // episode rather than stay on the old position.
            assertEquals(1, list.playlist.getCurrentIndex());
            // Group 16 (pause) appearing for row 1 shows the menu still treats that row as the
            // playing one.
            assertTrue(groups(contextMenu(list, 1)).contains(16));
            click(host, list, R.id.next);
            // Next from index 1 lands on index 2, the first episode, not on the new item.
            assertEquals(EPISODE_1, audio.getCurrentItem().getUrl());
        }
    }

    // row tap

    @Test
    public void tappingARowOpensTheEpisodeWithItsIndexAndPlaylist() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = launch(host).get();
            // Clicking position 1 must start the episode screen with that index.
            shadowOf(list.getListView()).performItemClick(1);
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(Podcast3552_Episode.class.getName(), open.getComponent().getClassName());
            assertEquals(1, open.getIntExtra("TRACK_INDEX", -1));
            // Writes and rereads the intent through a Parcel, so the Playlist extra is checked
            // after a real parcel round trip rather than as the same object.
            Parcel parcel = Parcel.obtain();
            open.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent delivered = Intent.CREATOR.createFromParcel(parcel);
            // Without this class loader, the unparceled extras could not resolve the Playlist
            // class.
            delivered.setExtrasClassLoader(Playlist.class.getClassLoader());
            Playlist playlist = delivered.getParcelableExtra("PLAYLIST");
            assertEquals("Episode One", playlist.getItem(1).getTitle());
        }
    }

    // row context menu

    @Test
    public void downloadAndPlayFetchesTheEpisodeThenPlaysTheFile() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = launch(host).get();
            // A fresh, idle row offers download-and-play (11), download (12), stream (14), share
            // (4) and info (6), in that order.
            assertEquals(Arrays.asList(11, 12, 14, 4, 6), groups(contextMenu(list, 0)));
            select(list, 0, 11);
            AudioService audio = host.service(AudioService.class);
            host.until(audio::isPlaying);
            // Local playback plus the cache check confirm that download-and-play used the saved
            // file, not the stream.
            assertTrue(audio.isPlayingLocal());
            assertEquals(EPISODE_2, audio.getCurrentItem().getUrl());
            assertTrue(host.service(AudioCacheService.class).isDownloaded(EPISODE_2));
        }
    }

    @Test
    public void downloadPlayAndDeleteTheFile() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = launch(host).get();
            AudioCacheService cache = host.service(AudioCacheService.class);
            // Group 12 downloads row 1 without playing it.
            select(list, 1, 12);
            host.until(() -> cache.isDownloaded(EPISODE_1));
            host.idle();
            assertEquals("Downloaded", text(list, 1, R.id.status_text));
            // Once the file is downloaded, the row's menu shows play-file (15) and delete (19) in
            // place of the download and stream items.
            assertEquals(Arrays.asList(15, 19, 4, 6), groups(contextMenu(list, 1)));
            // Keeps the cached file's path so its removal can be awaited after the delete.
            File file = new File(cache.getRawString(EPISODE_1));

            select(list, 1, 15);
            AudioService audio = host.service(AudioService.class);
            host.until(audio::isPlaying);
            assertTrue(audio.isPlayingLocal());

            select(list, 1, 19);
            // Deletion completes asynchronously, so the test waits for the file to disappear
            // before checking the cache and the toast.
            host.until(() -> !file.exists());
            host.idle();
            assertFalse(cache.isDownloaded(EPISODE_1));
            assertEquals(list.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            CountDownLatch release = new CountDownLatch(1);
            // Replaces the episode handler with one that sends 1024 of the declared 4096 bytes and
            // then blocks, so the download is held in DOWNLOADING until it is cancelled.
            host.server.createContext("/episodes/", exchange -> {
                exchange.sendResponseHeaders(200, 4096);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(new byte[1024]);
                    out.flush();
                    // The latch is released only after the cancel is seen; the ten-second timeout
                    // bounds the wait if it never is.
                    release.await(10, TimeUnit.SECONDS);
                    out.write(new byte[3072]);
                } catch (Exception e) {
                    // the client left
                }
            });
            Podcast3552 list = launch(host).get();
            AudioCacheService cache = host.service(AudioCacheService.class);
            select(list, 0, 12);
            // Waiting for DOWNLOADING ensures the cache entry and its file path exist before
            // cancel (group 13) is chosen.
            host.until(() -> cache.getObject(EPISODE_2) == CacheEntry.DOWNLOADING);
            File file = new File(cache.getRawString(EPISODE_2));
            select(list, 0, 13);
            host.until(() -> cache.getObject(EPISODE_2) == CacheEntry.CANCELLED);
            // Letting the server finish unblocks the stalled transfer, after which the cancelled
            // download's partial file must be removed.
            release.countDown();
            host.until(() -> !file.exists());
            host.idle();
            assertFalse(cache.isDownloaded(EPISODE_2));
            assertEquals("Download cancelled", text(list, 0, R.id.status_text));
        }
    }

    @Test
    public void streamThenPauseRewindAndStopTheCurrentTrack() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = launch(host).get();
            AudioService audio = host.service(AudioService.class);
            // Group 14 streams row 1, the first episode, without caching it.
            select(list, 1, 14);
            host.until(audio::isPlaying);
            assertTrue(audio.isStreaming());
            assertEquals(EPISODE_1, audio.getCurrentItem().getUrl());
            // Advances the main looper's clock by three seconds, so the position reaches at least
            // 3000 ms before pause (16).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            select(list, 1, 16);
            host.idle();
            assertTrue(audio.isPaused());
            assertTrue(audio.getPosition() >= 3000);
            // Group 18 rewinds to position 0, and group 17 then stops the player.
            select(list, 1, 18);
            host.idle();
            assertEquals(0, audio.getPosition());
            select(list, 1, 17);
            host.idle();
            assertEquals(PlaybackState.Stopped, audio.getState());
        }
    }

    @Test
    public void shareSendsTheEpisodeAndTrackInfoShowsIt() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = launch(host).get();
            // Group 4 shares; the text joins the title, show name, date and episode URL.
            select(list, 0, 4);
            Intent share = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("Listening to Episode Two (Podcast 3552, Dec 8, 2026) " + EPISODE_2,
                    share.getStringExtra(Intent.EXTRA_TEXT));
            // Group 6 opens a dialog with the track's title and description.
            select(list, 0, 6);
            host.idle();
            Dialog info = ShadowDialog.getLatestDialog();
            assertTrue(info.isShowing());
            assertEquals("Episode Two", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
            assertEquals("The second show.", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        }
    }

    // player controls and options menu

    @Test
    public void controlButtonsDriveThePlayer() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = launch(host).get();
            AudioService audio = host.service(AudioService.class);
            click(host, list, R.id.play); // a new list plays its first track
            assertTrue(audio.isPlaying());
            // The seek bar's maximum is taken from the track's duration in milliseconds.
            assertEquals(AndroidHost.DURATION_MS, ((SeekBar) list.findViewById(R.id.seekbar)).getMax());
            assertEquals(0, audio.getCurrentTrackIndex());
            click(host, list, R.id.pause);
            assertTrue(audio.isPaused());
            click(host, list, R.id.play);
            assertTrue(audio.isPlaying());
            click(host, list, R.id.next);
            assertEquals(1, audio.getCurrentTrackIndex());
            click(host, list, R.id.prev);
            assertEquals(0, audio.getCurrentTrackIndex());
            click(host, list, R.id.stop);
            assertEquals(PlaybackState.Stopped, audio.getState());
            // Three taps on the repeat box step through RepeatMode.values() from index 1 and wrap
            // to index 0 on the third (3 % 3 = 0); each mode must be stored in preferences and
            // applied to the service's playlist.
            for (int i = 1; i <= 3; i++) {
                click(host, list, R.id.indicator_repeat_box);
                assertRepeat(RepeatMode.values()[i % 3], list, audio);
            }
        }
    }

    @Test
    public void optionsMenuGoesToCurrentTrackSetsRepeatStopsAndOpensSettings() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = launch(host).get();
            AudioService audio = host.service(AudioService.class);
            shadowOf(list).clickMenuItem(R.id.goto_current_track);
            // With nothing played yet, going to the current track only shows a toast.
            assertEquals(list.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
            // Two nexts from no current track reach index 1, which the started episode intent must
            // carry.
            click(host, list, R.id.next);
            click(host, list, R.id.next);
            shadowOf(list).clickMenuItem(R.id.goto_current_track);
            assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
            shadowOf(list).clickMenuItem(R.id.repeat_mode_all);
            assertRepeat(RepeatMode.ALL_TRACKS, list, audio);
            shadowOf(list).clickMenuItem(R.id.repeat_mode_single);
            assertRepeat(RepeatMode.ONE_TRACK, list, audio);
            shadowOf(list).clickMenuItem(R.id.repeat_mode_off);
            assertRepeat(RepeatMode.OFF, list, audio);
            shadowOf(list).clickMenuItem(R.id.stop);
            host.idle();
            assertEquals(PlaybackState.Stopped, audio.getState());
            shadowOf(list).clickMenuItem(R.id.preferences);
            assertEquals(PodcastPreferences.class.getName(),
                    shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // pause and stop

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void listPositionIsRestoredAfterPauseAndPlaylistSavedOnStop() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            ActivityController<Podcast3552> first = launch(host);
            // setSelection(1) moves row 1 to the top; the short screen from the qualifier gives
            // the list room to scroll.
            first.get().getListView().setSelection(1);
            host.idle();
            first.pause();
            // Deleting the file after pause proves the later save happens on stop: if only pause
            // saved, no file would exist to count.
            assertTrue(file(host).delete());
            first.stop().destroy();
            host.idle();
            assertEquals(2, savedTracks(host));
            Podcast3552 second = launch(host).get();
            // The second launch restores the first visible row.
            assertEquals(1, second.getListView().getFirstVisiblePosition());
        }
    }

    // feed parsing

    @Test
    public void feedParserKeepsEnclosedItemsAndRejectsOtherOrCutDocuments() {
        // The channel holds an image title and an author, then a trailer without an enclosure and
        // two enclosed items. Only the enclosed two become entries, with the channel title as
        // album and the channel author as artist.
        ParseResult result = parse("<?xml version=\"1.0\"?><rss><channel><title>Show</title>"
                + "<image><title>Logo</title></image><itunes:author>Host</itunes:author>"
                + "<item><title>Trailer</title></item>"
                + "<item><title>Long</title><itunes:duration>1:02:03</itunes:duration>"
                + "<itunes:summary>Sum</itunes:summary><enclosure url=\"http://x/long.mp3\"/></item>"
                + "<item><title>Short</title><itunes:duration>95</itunes:duration>"
                + "<description>Desc</description><enclosure url=\"http://x/short.mp3\"/></item>"
                + "</channel></rss>");
        assertTrue(result.complete);
        List<AudioItem> items = result.entries;
        assertEquals(2, items.size());
        AudioItem first = items.get(0);
        assertEquals(Arrays.asList("Long", "http://x/long.mp3", "Show", "Host", "Sum"),
                Arrays.asList(first.getTitle(), first.getUrl(), first.getAlbum(), first.getArtist(), first.getDescription()));
        // 1:02:03 reads as 1 × 3600 + 2 × 60 + 3 = 3723 seconds, while a bare 95 is taken as
        // seconds.
        assertEquals(3723, first.getDuration());
        assertEquals(95, items.get(1).getDuration());
        // Without itunes:summary, the description comes from the description element.
        assertEquals("Desc", items.get(1).getDescription());
        // An Atom feed and a document cut off mid-item both come back incomplete.
        assertFalse(parse("<feed><entry><title>Atom</title></entry></feed>").complete);
        assertFalse(parse("<rss><channel><item><title>Cut").complete);
    }

    @Test
    public void feedDatesAreReadInTheirCommonForms() {
        // Each form names the same instant: 11:00 at +0100 is 10:00 GMT, and forms without a
        // weekday or in ISO form with Z also parse; free text gives null.
        long time = DateParser.parse("Tue, 08 Dec 2026 10:00:00 GMT").getTime();
        assertEquals(time, DateParser.parse("8 Dec 2026 10:00:00 +0000").getTime());
        assertEquals(time, DateParser.parse("Tue, 08 Dec 2026 11:00:00 +0100").getTime());
        assertEquals(time, DateParser.parse("2026-12-08T10:00:00Z").getTime());
        assertNull(DateParser.parse("next Tuesday"));
    }

    // playlist age

    @Test
    public void savedPlaylistFromTheFutureIsStaleNoMaxAgeNeverExpiresAndACutFileFailsToLoad() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            // A timestamp one hour in the future with a one-day max age counts as stale rather
            // than fresh.
            assertEquals(LoadStatus.STALE, load(host, System.currentTimeMillis() + 3600000L, 86400000L));
            // A max age of 0 never expires, even for a timestamp of 0.
            assertEquals(LoadStatus.FRESH, load(host, 0L, 0L));
            // Truncated JSON must end in ERROR_LOADING, be broadcast as the status extra, and
            // leave the manager no longer loading.
            assertEquals(LoadStatus.ERROR_LOADING, load(host, "{\"timestamp\":", 0L));
            List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
            assertEquals("ERROR_LOADING", sent.get(sent.size() - 1)
                    .getStringExtra(Podcast3552_PlaylistManager.EXTRA_PLAYLIST_MANAGER_STATUS));
            assertFalse(Podcast3552_PlaylistManager.isLoading(host.app));
        }
    }

    // playlist moves

    @Test
    public void playlistMovesFollowTheRepeatMode() {
        // Builds two tracks through PlaylistExpander, one track per array index.
        Playlist playlist = new Playlist(new ArrayList<AudioItem>());
        PlaylistExpander.addItems(playlist.getTracks(), new String[] {"a", "b"}, new String[] {"A", "B"},
                new String[] {"", ""}, new String[] {"uri", "uri"});
        // Before any repeat mode is set, the first manual next gives 0 and previous stays at 0.
        // Completing moves to 1, and completing the last track returns -1.
        assertEquals(0, playlist.moveToNext(AdvanceReason.MANUAL));
        assertEquals(0, playlist.moveToPrevious());
        assertEquals(1, playlist.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(-1, playlist.moveToNext(AdvanceReason.COMPLETED));
        // ALL_TRACKS wraps both ways: previous gives the last index 1, and completing it gives 0.
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertEquals(1, playlist.moveToPrevious());
        assertEquals(0, playlist.moveToNext(AdvanceReason.COMPLETED));
        // With ONE_TRACK, completion repeats index 0, but a manual next still advances to 1.
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        assertEquals(0, playlist.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(1, playlist.moveToNext(AdvanceReason.MANUAL));
    }

    // helpers

    static ActivityController<Podcast3552> launch(AndroidHost host) {
        // Starts through the package's launcher intent, so the activity receives its launcher
        // intent.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // setup() drives the activity through create, start, post-create, resume and visible.
        ActivityController<Podcast3552> c = Robolectric.buildActivity(Podcast3552.class, launch).setup();
        // Waits until the adapter holds both feed rows, so every test starts with the list filled.
        host.until(() -> c.get().getListAdapter() != null && c.get().getListAdapter().getCount() == 2);
        host.idle();
        return c;
    }

    static ContextMenuBuilder contextMenu(Podcast3552 list, int position) {
        // Builds the menu that a long press would build, passing the row's view and using the
        // position as the row id too.
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(
                list.getListView().getChildAt(position), position, position));
        return menu;
    }

    /**
     * Collects group ids in menu order; the tests tell items apart by group id.
     */
    static List<Integer> groups(ContextMenuBuilder menu) {
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            groups.add(menu.getItem(i).getGroupId());
        }
        return groups;
    }

    /** Chooses the group's item from the row's context menu. */
    static void select(Podcast3552 list, int row, int group) {
        ContextMenuBuilder menu = contextMenu(list, row);
        // indexOf picks the first item with that group, and the assert message lists what the menu
        // had.
        int i = groups(menu).indexOf(group);
        assertTrue(groups(menu) + " lacks " + group, i >= 0);
        // The activity must report the item as handled.
        assertTrue(list.onContextItemSelected(menu.getItem(i)));
    }

    static void click(AndroidHost host, Podcast3552 list, int id) {
        // performClick returns false when the view has no click listener, so the assert catches
        // buttons that are not wired.
        assertTrue(list.findViewById(id).performClick());
        host.idle();
    }

    static String text(Podcast3552 list, int row, int id) {
        // getChildAt counts visible children, so row matches the adapter position only while the
        // list is scrolled to its top.
        return ((TextView) list.getListView().getChildAt(row).findViewById(id)).getText().toString();
    }

    static void assertRepeat(RepeatMode mode, Podcast3552 list, AudioService audio) {
        // The repeat mode is stored by enum name in this preferences file under REPEAT_MODE.
        assertEquals(mode.name(), list.getSharedPreferences(
                "com.mivorio.dev86290.app235165.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
        assertEquals(mode, audio.getPlaylist().getRepeatMode());
    }

    /** Whether the window shows a plain ProgressBar: the refresh item's action view. */
    static boolean refreshing(Podcast3552 list) {
        // Searching from the decor view covers the action bar as well as the content.
        return progressIn(list.getWindow().getDecorView());
    }

    static boolean refresh(Podcast3552 list) {
        // The idle lets the click's main-thread work run, so the progress view is in place before
        // it is checked.
        shadowOf(list).clickMenuItem(R.id.refresh);
        shadowOf(Looper.getMainLooper()).idle();
        return refreshing(list);
    }

    static boolean progressIn(View v) {
        // The exact class test skips ProgressBar subclasses such as the player's SeekBar, which
        // would otherwise always count.
        boolean shown = v.getClass() == ProgressBar.class && v.isShown();
        // Recurses only into ViewGroups; any visible plain ProgressBar in the tree makes the
        // result true.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shown |= progressIn(((ViewGroup) v).getChildAt(i));
        }
        return shown;
    }

    static int feedFetches(AndroidHost host) {
        // Holds the list's lock while streaming over it, and counts only paths ending in .xml, so
        // episode downloads are left out.
        synchronized (host.requests) {
            return (int) host.requests.stream().filter(r -> r.endsWith(".xml")).count();
        }
    }

    static ParseResult parse(String feed) {
        // Parses from an in-memory UTF-8 stream with a fixed feed URL and name; the complete flag
        // tells whether the document ended properly.
        return new RssFeedParser().parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)),
                "http://x/feed.xml", "Feed", "", PlaybackSource.URI, null);
    }

    /** The status that the manager's LOAD of a file written at writtenAt ends in. */
    static LoadStatus load(AndroidHost host, long writtenAt, long maxAge) throws Exception {
        // Writes an empty track list with the given timestamp.
        return load(host, "{\"timestamp\":" + writtenAt + ",\"id\":\"p\",\"tracks\":[]}", maxAge);
    }

    static LoadStatus load(AndroidHost host, String saved, long maxAge) throws Exception {
        write(host, saved);
        // Counts broadcasts before the start, so the wait below ends on a new broadcast rather
        // than an earlier one.
        int sent = shadowOf(host.app).getBroadcastIntents().size();
        host.app.startService(new Intent(Podcast3552_PlaylistManager.ACTION_SOCKET_LOAD_PLAYLIST, null, host.app,
                Podcast3552_PlaylistManager.class).putExtra(Podcast3552_PlaylistManager.EXTRA_PLAYLIST_MANAGER_FILENAME,
                FILE).putExtra(Podcast3552_PlaylistManager.EXTRA_PLAYLIST_MANAGER_MAX_AGE, maxAge));
        host.until(() -> shadowOf(host.app).getBroadcastIntents().size() > sent);
        // The final status is read from the manager's preferences; an empty or unknown value would
        // make valueOf throw.
        return LoadStatus.valueOf(host.app.getSharedPreferences(
                "com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager", Context.MODE_PRIVATE).getString("STATUS", ""));
    }

    static File file(AndroidHost host) {
        // The same location the manager is pointed at through FILE.
        return new File(host.app.getFilesDir(), FILE);
    }

    static void write(AndroidHost host, String json) throws Exception {
        Files.write(file(host).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static String read(AndroidHost host) throws Exception {
        return new String(Files.readAllBytes(file(host).toPath()), StandardCharsets.UTF_8);
    }

    static int savedTracks(AndroidHost host) throws Exception {
        // Counts the entries in the saved JSON's tracks array.
        return new JSONObject(read(host)).getJSONArray("tracks").length();
    }
}
