/*
 * Exercises the playback service through the list's context menu and buttons, the episode screen,
 * and intents sent with startService, checking the MediaPlayer shadow, the audio focus shadow, the
 * state and position kept by the cache service, and the broadcasts the service sends. Each test
 * calls launch() itself, which starts the launcher activity and waits until both feed rows are
 * listed and both services are bound; close() shuts the host down only when a test got that far.
 * The service field names the player that device() reads, so tests that drive another player
 * reassign it first. The last test checks the stream playlist parser on its own, without a host.
 */
package com.mivorio.dev86290.app235165;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player service: driven from the list screen and by intents as the OS delivers
 * them, with ShadowMediaPlayer as the device and ShadowAudioManager for focus changes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    /**
     * Prefix of the app's intent names: broadcasts are P plus broadcast. plus a name, and extras
     * are P plus extra. plus a name.
     */
    private static final String P = "com.mivorio.dev86290.app235165.";
    /**
     * The live stream test answers this playlist's path and the server's status page from the
     * host's server.
     */
    private static final String LIVE = "http://radio.example.com:8000/live.pls";

    private AndroidHost host;
    private Podcast3552 list;
    private AudioService service;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    // --- helpers
    private void launch() throws Exception {
        host = new AndroidHost();
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        list = (Podcast3552) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Besides the two rows, both service references on the list must be set, because tests
        // read audioService and cacheService right away.
        host.until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2
                && list.audioService != null && list.cacheService != null);
        service = list.audioService;
    }

    /** Picks the list's context menu entry (group) on a row. */
    private void menu(int group, int row) {
        // The item's id is the row and its group picks the action, which is how this helper
        // expects the list's onContextItemSelected to tell entries apart.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        list.onContextItemSelected(item);
        host.idle();
    }

    /** Opens the episode screen of a row, as a tap on it does. */
    private Podcast3552_Episode openEpisode(int row) {
        shadowOf(list.getListView()).performItemClick(row);
        Podcast3552_Episode episode = Robolectric.buildActivity(Podcast3552_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        host.idle();
        return episode;
    }

    private void click(int id) {
        list.findViewById(id).performClick();
        host.idle();
    }

    /** Lets the device's clock run. */
    private void run(long ms) {
        // idleFor advances the paused main looper's clock by ms and runs the position updates and
        // delayed work due in that time; idle() then settles the rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.idle();
    }

    private Intent last(String broadcast) {
        // Returns the latest broadcast with the full action, or null when none was sent, so a test
        // can check a value as well as the absence of an event.
        List<Intent> all = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> (P + "broadcast." + broadcast).equals(i.getAction())).collect(Collectors.toList());
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private ShadowMediaPlayer device() {
        // The service's player field holds a MediaPlayer here, so its shadow exposes data source,
        // volume and listeners; after stop the field is null.
        return shadowOf((MediaPlayer) service.player);
    }

    private ShadowAudioManager audioManager() {
        return shadowOf((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE));
    }

    private static DataSource src(String url) {
        return DataSource.toDataSource(url);
    }

    /** Serves one path on the host's server. */
    private void serve(String path, String body) {
        // createContext throws for a path already registered, which is why a test removes a
        // context before serving that path again.
        host.server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Hands a playlist over as a screen does and plays its first track. */
    private void playOwn(AudioService player, AudioItem... items) {
        // The service field is switched to the given player so device() reads it; the playlist is
        // set and start() called before the play intent asks for track 0, and idle lets the intent
        // arrive.
        service = player;
        player.setPlaylist(new Playlist(new ArrayList<>(Arrays.asList(items))));
        player.start();
        host.app.startService(new Intent(player.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", 0));
        host.idle();
    }

    private static AudioItem item(String url, PlaybackSource type) {
        return new AudioItem(url, url, "Title of " + url, type, "", "", "", 0, "", "");
    }

    // --- jobs
    @Test
    public void streamFromListPlaysUrlAndBroadcastsWhatReceiversRead() throws Exception {
        launch();
        // Row 1 is Episode One in the feed's order.
        menu(14, 1);
        host.until(service::isPlaying);
        assertEquals(src(AndroidHost.EPISODE_1), device().getDataSource());
        assertEquals(1, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
        Intent state = last("STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra(P + "extra.STATE"));
        assertEquals(2, state.getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals(AndroidHost.EPISODE_1, ((AudioItem) state.getParcelableExtra(P + "extra.CURRENT_ITEM")).getUrl());
        assertEquals("Episode One", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        // The cache marks the streamed item STREAMING.
        assertEquals(CacheEntry.STREAMING, list.cacheService.getObject(AndroidHost.EPISODE_1));
        // After three seconds of device clock the position broadcast and the cache both hold 3000
        // ms, so the position is stored as it is reported.
        run(3000);
        Intent position = last("POSITION_CHANGED");
        assertEquals(AndroidHost.EPISODE_1, position.getStringExtra(P + "extra.FILE"));
        assertEquals(3000, position.getIntExtra(P + "extra.SEEK_POSITION", 0));
        assertEquals(3000, list.cacheService.getInt(AndroidHost.EPISODE_1));
    }

    @Test
    public void downloadAndPlayPlaysTheCachedFile() throws Exception {
        launch();
        menu(11, 0);
        host.until(service::isPlaying);
        // The cached path is absolute, and the player reads that file rather than the URL.
        String path = list.cacheService.getRawString(AndroidHost.EPISODE_2);
        assertTrue(path, path.startsWith("/"));
        assertEquals(src(path), device().getDataSource());
        assertTrue(service.isPlayingLocal());
        assertEquals(CacheEntry.PLAYING, list.cacheService.getObject(AndroidHost.EPISODE_2));
    }

    @Test
    public void episodeScreenPlaysAndPausesItsEpisode() throws Exception {
        launch();
        Podcast3552_Episode episode = openEpisode(1);
        // The play button opens the context menu; its play entry is 15, pause 16.
        episode.onContextItemSelected(new RoboMenuItem(15));
        host.until(service::isPlaying);
        assertEquals(1, service.getCurrentTrackIndex());
        assertEquals(src(AndroidHost.EPISODE_1), device().getDataSource());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        // The seek bar's max equals the duration the host serves for the episode.
        assertEquals(AndroidHost.DURATION_MS, ((SeekBar) episode.findViewById(R.id.seekbar)).getMax());
        episode.onContextItemSelected(new RoboMenuItem(16));
        host.idle();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void pauseResumeAndStopFromTheButtonsKeepStateAndPositionInTheCache() throws Exception {
        launch();
        menu(14, 0);
        host.until(service::isPlaying);
        // Five seconds of clock pass before the pause, so the kept position is about 5000 ms; the
        // delta of 100 allows for looper timing.
        run(5000);
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertFalse(device().isReallyPlaying());
        assertEquals(CacheEntry.PAUSED, list.cacheService.getObject(AndroidHost.EPISODE_2));
        assertEquals(5000, list.cacheService.getInt(AndroidHost.EPISODE_2), 100);
        // Play resumes from where pause left off.
        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(5000, service.getPosition(), 100);
        // One more second brings the position to about 6000 ms, which stop stores; stop also
        // releases the player and abandons focus through the service's own helper.
        run(1000);
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertNull(service.player);
        assertSame(service.audioFocusHelper, audioManager().getLastAbandonedAudioFocusListener());
        assertEquals(CacheEntry.STOPPED, list.cacheService.getObject(AndroidHost.EPISODE_2));
        assertEquals(6000, list.cacheService.getInt(AndroidHost.EPISODE_2), 100);
        assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
        // PLAY with TRACK_INDEX starts again from the kept position, as the list's play entry sends it.
        menu(15, 0);
        host.until(service::isPlaying);
        assertEquals(6000, service.getPosition(), 100);
    }

    @Test
    public void nextAndPreviousFollowRepeatModeAndPlayOrder() throws Exception {
        launch();
        menu(14, 0);
        host.until(service::isPlaying);
        // Next moves to track 1 and its URL, and previous goes back to track 0.
        click(R.id.next);
        host.until(service::isPlaying);
        assertEquals(1, service.getCurrentTrackIndex());
        assertEquals(src(AndroidHost.EPISODE_1), device().getDataSource());
        click(R.id.prev);
        host.until(service::isPlaying);
        assertEquals(0, service.getCurrentTrackIndex());
        // The last track ends: repeat off stops, all tracks wraps, one track plays it again.
        click(R.id.next);
        host.until(service::isPlaying);
        // Completion of the last track with repeat off stops the service.
        device().invokeCompletionListener();
        host.idle();
        assertEquals(PlaybackState.Stopped, service.getState());
        // With repeat all, completion of track 1 wraps to track 0, and the finished track's stored
        // position goes back to 0.
        shadowOf(list).clickMenuItem(R.id.repeat_mode_all);
        menu(15, 1);
        host.until(service::isPlaying);
        device().invokeCompletionListener();
        host.until(service::isPlaying);
        assertEquals(0, service.getCurrentTrackIndex());
        assertEquals(0, list.cacheService.getInt(AndroidHost.EPISODE_1));
        // Previous from track 0 wraps to track 1 under repeat all.
        click(R.id.prev);
        host.until(service::isPlaying);
        assertEquals(1, service.getCurrentTrackIndex());
        // Repeat one replays track 1 on completion, and next also stays on track 1.
        shadowOf(list).clickMenuItem(R.id.repeat_mode_single);
        device().invokeCompletionListener();
        host.until(service::isPlaying);
        assertEquals(1, service.getCurrentTrackIndex());
        click(R.id.next);
        assertEquals(1, service.getCurrentTrackIndex());
        // With shuffle and two tracks, each of four next presses lands on the other track, 1 -
        // was.
        list.playlist.setPlayOrder(PlayOrder.SHUFFLE);
        for (int i = 0; i < 4; i++) {
            int was = service.getCurrentTrackIndex();
            click(R.id.next);
            host.until(service::isPlaying);
            assertEquals(1 - was, service.getCurrentTrackIndex());
        }
    }

    @Test
    public void seekToMovesThePosition() throws Exception {
        launch();
        menu(14, 1);
        host.until(service::isPlaying);
        // The user drags the episode screen's seek bar.
        SeekBar bar = (SeekBar) openEpisode(1).findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag calls it; 42000 ms reaches
        // the service and its position broadcast.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 42000, true);
        host.idle();
        assertEquals(42000, service.getPosition(), 100);
        assertEquals(42000, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0));
        // The list's rewind entry seeks to the start.
        menu(18, 1);
        assertEquals(0, service.getPosition(), 100);
    }

    @Test
    public void focusLossPausesOrDucksAndGainResumes() throws Exception {
        launch();
        menu(14, 1);
        host.until(service::isPlaying);
        // The listener comes from the last focus request, so focus changes reach the service as
        // the system would deliver them.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) host.app.getSystemService(
                Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A duckable loss keeps playback going at volume 0.1, and gain restores 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.isPlaying());
        assertEquals(0.1f, device().getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, device().getLeftVolume(), 0.001f);
        // A transient loss pauses, and the next gain resumes playback on the device.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        assertTrue(device().isReallyPlaying());
    }

    @Test
    public void playerErrorIsBroadcastAndShownOnTheList() throws Exception {
        launch();
        menu(14, 1);
        host.until(service::isPlaying);
        // A server-died error ends in an ERROR broadcast with the access error text, a stopped
        // service, the cache entry set to ERROR, and the same text in the list's title view.
        device().invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        host.idle();
        String message = host.app.getString(R.string.error_accessing_audio_file);
        assertEquals(message, last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(CacheEntry.ERROR, list.cacheService.getObject(AndroidHost.EPISODE_1));
        assertEquals(message, ((TextView) list.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void unreadableStreamPlaylistIsRetriedThenReported() throws Exception {
        launch();
        String dead = "http://radio.example.com:8000/dead.pls";
        // Nothing in this test serves this playlist, so each attempt to read it fails.
        playOwn(service, item(dead, PlaybackSource.STREAM));
        // After one retry interval no error is reported yet; after a second the host has seen
        // MAX_ATTEMPTS_MOBILE requests for the URL and the error is broadcast.
        run(AudioService.ERROR_RETRY_INTERVAL_MOBILE_MS);
        assertNull(last("ERROR"));
        run(AudioService.ERROR_RETRY_INTERVAL_MOBILE_MS);
        assertEquals(AudioService.MAX_ATTEMPTS_MOBILE, host.requests.stream().filter(dead::equals).count());
        assertEquals(host.app.getString(R.string.error_accessing_audio_file),
                last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void liveStreamIsLookedUpAndItsPlaylistResolved() throws Exception {
        launch();
        // The status page and the playlist are both answered by the host; the playlist lists two
        // streams.
        serve("/7.html", "<html><body>12,1,40,100,9,128,Artist - Song</body></html>");
        serve("/live.pls", "[playlist]\nNumberOfEntries=2\nFile1=http://radio.example.com:8000/stream\n"
                + "Title1=Radio\nFile2=http://backup.example.com/stream\nVersion=2\n");
        playOwn(service, item(LIVE, PlaybackSource.STREAM));
        // The server answered, so its stream is prepared after the mobile network's delay.
        assertNull(service.player);
        run(AudioService.PREPARE_DELAY_MOBILE_MS);
        host.until(service::isPlaying);
        // The first playlist entry is played: currentItem holds that stream, while
        // getCurrentItem() still returns the playlist URL.
        assertEquals(src("http://radio.example.com:8000/stream"), device().getDataSource());
        assertEquals("http://radio.example.com:8000/stream", service.currentItem.getUrl());
        assertEquals(LIVE, service.getCurrentItem().getUrl());
        assertTrue(service.isStreaming());
    }

    @Test
    public void droppedLiveStreamIsRestartedWhileOnlineAndReportedWhenOffline() throws Exception {
        launch();
        String live = "http://radio.example.com:8000/stream";
        serve("/7.html", "12,1,40,100,9,128,Song");
        playOwn(service, item(live, PlaybackSource.STREAM));
        run(2000);
        host.until(service::isPlaying);
        // A completion while the status page still answers restarts the same stream after a short
        // wait.
        device().invokeCompletionListener();
        host.idle();
        run(200);
        host.until(service::isPlaying);
        assertEquals(src(live), device().getDataSource());
        // The status page is swapped for other content; the next device error then ends in the
        // offline message and a stop.
        host.server.removeContext("/7.html");
        serve("/7.html", "0,0,40,100,9,128,");
        device().invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        host.until(() -> last("ERROR") != null);
        assertEquals(host.app.getString(R.string.shoutcast_stream_offline),
                last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void soundboardAnswersItsActions() throws Exception {
        launch();
        SoundboardService board = host.service(SoundboardService.class);
        String sb = P + "soundboard.action.";
        // The URL action carries the address as the intent's data.
        host.app.startService(new Intent(sb + "URL", Uri.parse(AndroidHost.EPISODE_1)));
        // From here device() reads the soundboard's player.
        service = board;
        host.until(board::isPlaying);
        assertEquals(src(AndroidHost.EPISODE_1), device().getDataSource());
        // The soundboard's now-playing text is the URL followed by (playing).
        assertEquals(AndroidHost.EPISODE_1 + " (playing)", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        run(3000);
        host.app.startService(new Intent(sb + "PAUSE"));
        host.idle();
        assertTrue(board.isPaused());
        host.app.startService(new Intent(sb + "PLAY"));
        host.idle();
        assertTrue(board.isPlaying());
        // After pause and play the position is still about 3000 ms.
        assertEquals(3000, board.getPosition(), 100);
        host.app.startService(new Intent(sb + "STOP"));
        host.idle();
        assertEquals(PlaybackState.Stopped, board.getState());
        assertSame(board.audioFocusHelper, audioManager().getLastAbandonedAudioFocusListener());
        // After stop, a two-item playlist is handed over as a screen would do it.
        playOwn(board, item(AndroidHost.EPISODE_1, PlaybackSource.URI), item(AndroidHost.EPISODE_2, PlaybackSource.URI));
        host.until(board::isPlaying);
        run(4000);
        // PLAY with a track index starts that track from 0, not from the 4000 ms reached.
        host.app.startService(new Intent(sb + "PLAY").putExtra(P + "extra.TRACK_INDEX", 0));
        host.idle();
        assertEquals(0, board.getPosition());
        // SKIP moves to the second item, and REWIND here goes back to the first.
        host.app.startService(new Intent(sb + "SKIP"));
        host.until(board::isPlaying);
        assertEquals(src(AndroidHost.EPISODE_2), device().getDataSource());
        host.app.startService(new Intent(sb + "REWIND"));
        host.until(board::isPlaying);
        assertEquals(src(AndroidHost.EPISODE_1), device().getDataSource());
    }

    // --- rules
    @Test
    public void streamPlaylistsAreReadFromPlsAndM3u() throws Exception {
        // Playlist detection ignores case and query strings and rejects plain audio URLs.
        assertTrue(StreamPlaylistParser.isPlaylistUrl("http://a.example/x.PLS?sid=1"));
        assertTrue(StreamPlaylistParser.isPlaylistUrl("http://a.example/x.m3u"));
        assertFalse(StreamPlaylistParser.isPlaylistUrl("http://a.example/x.mp3"));
        // PLS parsing takes the FileN values in order, matches the key in any case, trims the
        // space after the equals sign and skips other keys.
        assertEquals(Arrays.asList("http://a/1", "http://b/2"), StreamPlaylistParser.parse(new BufferedReader(
                new StringReader("[playlist]\nNumberOfEntries=2\nFile1=http://a/1\nTitle1=A\nfile2= http://b/2\n"))));
        // M3U parsing keeps the lines that are neither comments nor blank.
        assertEquals(Arrays.asList("http://a/1", "http://b/2"), StreamPlaylistParser.parse(new BufferedReader(
                new StringReader("#EXTM3U\n#EXTINF:-1,A\nhttp://a/1\n\nhttp://b/2\n"))));
    }
}
