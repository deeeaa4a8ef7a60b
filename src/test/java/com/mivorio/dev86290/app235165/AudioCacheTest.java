/*
 * Episode downloads and the audio cache, each test on its own AndroidHost opened and closed with
 * try-with-resources. startList starts the list and waits until it has episodes and a bound
 * cacheService; choose then calls the list's own context-menu handlers. Results are read from the
 * service's states and from the broadcasts the shadow application recorded, filtered by action and
 * by the URL extras. Restart tests use two hosts one after the other: closeApp destroys the list
 * and then the service, which saves the map, and the second start reads it back. closeApp needs
 * the controller that startList stored, so it must follow startList.
 */
package com.mivorio.dev86290.app235165;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Episode downloads and the audio cache, driven from the list's context menu over the host's
 * server: download, download and play, cancel, errors, delete, the cache file across a restart
 * and CacheUpdateTask; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Prefix of the app's broadcast, action and extra names, built here from package strings.
     */
    static final String P = "com.mivorio.dev86290.app235165.";
    /**
     * Context-menu group ids; offered() matches an item by getGroupId against these.
     */
    static final int DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, CANCEL = 13, STREAM = 14, PAUSE = 16, DELETE = 19;
    /**
     * The list activity started last; closeApp tears it down.
     */
    ActivityController<? extends Activity> controller;
    /**
     * Written on the server's handler thread and read on the test thread, so it is volatile to
     * make the write visible.
     */
    volatile String accept;

    // ---- helpers ----

    Podcast3552 startList(AndroidHost host) throws Exception {
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // The activity class is taken by name from the launcher intent.
        controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Podcast3552 list = (Podcast3552) controller.get();
        // Waits for at least two rows and a bound cache service, since every menu choice goes
        // through it.
        host.until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() >= 2 && list.cacheService != null);
        host.idle();
        return list;
    }

    /** Serves a feed whose episodes lie at the given paths of the media host; /slow/ trickles 1 MB. */
    void feed(AndroidHost host, String... paths) {
        // Each path becomes one item whose title is the path itself and whose audio/mpeg enclosure
        // sits on media.example.com.
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>");
        for (String path : paths) {
            rss.append("<item><title>").append(path).append("</title><enclosure url=\"http://media.example.com")
                    .append(path).append("\" length=\"1\" type=\"audio/mpeg\"/></item>");
        }
        host.serveFeed(rss.append("</channel></rss>").toString());
        // /slow/ declares 1 << 20 = 1,048,576 bytes and sends them as 256 chunks of 4096 every 40
        // ms, about 10 s, long enough to cancel mid-transfer. The catch swallows the failure when
        // the client hangs up.
        host.server.createContext("/slow/", ex -> {
            accept = ex.getRequestHeaders().getFirst("Accept");
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 256; i++) {
                    out.write(new byte[4096]);
                    out.flush();
                    Thread.sleep(40);
                }
            } catch (Exception closedByClient) {
            }
        });
    }

    /** Opens the row's context menu as a long press does; returns its item of the given group, or null. */
    static MenuItem offered(Podcast3552 list, int row, int group) {
        // Builds the menu by hand and hands it to onCreateContextMenu with the row as both
        // position and id, the way a long press would.
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        list.onCreateContextMenu(menu, list.getListView(),
                new AdapterView.AdapterContextMenuInfo(list.getListView().getChildAt(row), row, row));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    static void choose(Podcast3552 list, int row, int group) {
        MenuItem item = offered(list, row, group);
        // Fails the test when the row's menu lacks the group, and checks that the list handled the
        // item.
        assertNotNull("menu of row " + row + " offers " + group, item);
        assertTrue(list.onContextItemSelected(item));
    }

    static String url(Podcast3552 list, int row) {
        return ((AudioItem) list.getListAdapter().getItem(row)).getUrl();
    }

    /** The broadcasts sent so far with the given action. */
    static List<Intent> sent(AndroidHost host, String action) {
        List<Intent> out = new ArrayList<>();
        // The shadow keeps broadcasts in send order, so tests can index them by the order of their
        // jobs.
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }

    static List<String> statusChanges(AndroidHost host, String url) {
        List<String> out = new ArrayList<>();
        // Collects the STATUS extra of every status change whose FILE extra is this URL, oldest
        // first.
        for (Intent i : sent(host, P + "AudioCache.broadcast.STATUS_CHANGE")) {
            if (url.equals(i.getStringExtra(P + "extra.FILE"))) {
                out.add(i.getStringExtra(P + "extra.STATUS"));
            }
        }
        return out;
    }

    Podcast3552_Episode openEpisode(AndroidHost host, Podcast3552 list, int row) {
        // The episode screen is built from the intent sent by tapping the row, then the host is
        // idled.
        shadowOf(list.getListView()).performItemClick(row);
        Podcast3552_Episode episode = Robolectric.buildActivity(Podcast3552_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        host.idle();
        return episode;
    }

    /** Closes the app as the OS does: the list goes, then the unbound cache service, which saves its map. */
    void closeApp(AndroidHost host) {
        controller.pause().stop().destroy();
        host.service(AudioCacheService.class).onDestroy();
        host.idle();
    }

    // ---- jobs ----

    @Test
    public void downloadFetchesTheEpisodeIntoTheCacheFolder() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            // Both URLs end in episode1.mp3; /other/ is overridden to answer with 1000 bytes, so
            // the two files can be told apart by length.
            feed(host, "/episodes/episode1.mp3", "/other/episode1.mp3");
            host.server.createContext("/other/", ex -> {
                ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
                ex.sendResponseHeaders(200, 1000);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(new byte[1000]);
                }
            });
            Podcast3552 list = startList(host);
            String url = url(list, 0);
            choose(list, 0, DOWNLOAD);
            host.until(() -> list.cacheService.getObject(url) == CacheEntry.DOWNLOADED);
            // A plain download must pass through exactly QUEUED, DOWNLOADING and DOWNLOADED, in
            // that order.
            assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusChanges(host, url));
            // The stored path names a file directly inside the folder returned by getCurrentKey.
            File file = new File(list.cacheService.getRawString(url));
            assertEquals(new File(list.cacheService.getCurrentKey()), file.getParentFile());
            assertTrue(file.getName().endsWith("episode1.mp3"));
            assertEquals(2048, file.length());
            assertTrue(host.requests.contains(url));
            List<Intent> progress = sent(host, FileDownloader.BROADCAST_PROGRESS);
            // The last progress broadcast reports the whole 2048 bytes.
            assertEquals(2048, progress.get(progress.size() - 1).getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
            assertEquals(1, sent(host, P + "AudioCache.broadcast.DOWNLOADED").size());
            // Downloading alone must not start playback.
            assertFalse(list.audioService.isPlaying());
            // another url that ends in the same name gets a file of its own
            String other = url(list, 1);
            choose(list, 1, DOWNLOAD);
            host.until(() -> list.cacheService.getObject(other) == CacheEntry.DOWNLOADED);
            File otherFile = new File(list.cacheService.getRawString(other));
            assertEquals(1000, otherFile.length());
            // Deleting the second file must leave the first one whole at 2048 bytes.
            choose(list, 1, DELETE);
            host.until(() -> list.cacheService.getObject(other) == CacheEntry.READY);
            assertFalse(otherFile.exists());
            assertEquals(2048, file.length());
        }
    }

    @Test
    public void downloadAndPlayPlaysTheCachedFile() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = startList(host);
            String url = url(list, 1);
            // The entry stays downloaded while its state becomes PLAYING, and the player plays the
            // local file.
            choose(list, 1, DOWNLOAD_AND_PLAY);
            host.until(() -> list.audioService.isPlaying());
            assertTrue(list.audioService.isPlayingLocal());
            assertEquals(url, list.audioService.getCurrentItem().getUrl());
            assertEquals(CacheEntry.PLAYING, list.cacheService.getObject(url));
            assertTrue(list.cacheService.isDownloaded(url));
        }
    }

    @Test
    public void cancelStopsTheRunningDownloadAndTheEpisodeBar() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            // Row 0 is the slow transfer to cancel; row 1 is a short one used afterwards.
            feed(host, "/slow/long.mp3", "/episodes/short.mp3");
            Podcast3552 list = startList(host);
            String url = url(list, 0);
            Podcast3552_Episode episode = openEpisode(host, list, 0);
            ProgressBar bar = (ProgressBar) episode.findViewById(R.id.download_progress);
            choose(list, 0, DOWNLOAD);
            // Max is 1024 because progress is counted in kilobytes: 1,048,576 / 1024 = 1024.
            host.until(() -> bar.getVisibility() == View.VISIBLE && bar.getProgress() > 0);
            assertEquals(1024, bar.getMax());
            assertEquals("audio/*", accept); // the downloader's Accept header
            choose(list, 0, CANCEL);
            // A cancel marks the entry CANCELLED, removes the partial file and hides the episode's
            // bar.
            host.until(() -> list.cacheService.getObject(url) == CacheEntry.CANCELLED
                    && !new File(list.cacheService.getRawString(url)).exists() && bar.getVisibility() == View.GONE);
            assertFalse(list.cacheService.isDownloaded(url));
            assertEquals("Download cancelled", ((TextView) episode.findViewById(R.id.status_text)).getText().toString());
            String next = url(list, 1); // a download after the cancel goes through
            choose(list, 1, DOWNLOAD);
            host.until(() -> list.cacheService.getObject(next) == CacheEntry.DOWNLOADED);
        }
    }

    @Test
    public void missingFileAndHtmlPageEndInErrorWithTheirMessage() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            feed(host, "/gone/missing.mp3", "/page.html");
            Podcast3552 list = startList(host);
            Podcast3552_Episode episode = openEpisode(host, list, 0);
            TextView status = (TextView) episode.findViewById(R.id.status_text);
            // Row 0 must fail with a 404 and row 1 with a MIME rejection; each message comes in
            // the ERROR broadcast.
            String[] expected = {"HTTP 404 Not Found", "Unacceptable MIME type: text/html"};
            for (int row = 0; row < 2; row++) {
                String url = url(list, row);
                choose(list, row, DOWNLOAD);
                host.until(() -> list.cacheService.getObject(url) == CacheEntry.ERROR);
                // Each pass adds one ERROR broadcast, so get(row) is the broadcast for this row.
                Intent error = sent(host, P + "AudioCache.broadcast.ERROR").get(row);
                assertEquals(url, error.getStringExtra(P + "extra.FROM_URI"));
                assertEquals(expected[row], error.getStringExtra(P + "extra.ERROR_MESSAGE"));
                // A failed download leaves no file behind.
                assertFalse(new File(list.cacheService.getRawString(url)).exists());
            }
            // The open episode screen shows row 0's error behind the prefix "Error: ".
            host.until(() -> status.getText().toString().equals("Error: HTTP 404 Not Found"));
        }
    }

    @Test
    public void deleteRemovesTheFileAndReturnsTheEntryToReady() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = startList(host);
            String url = url(list, 1);
            choose(list, 1, DOWNLOAD);
            host.until(() -> list.cacheService.getObject(url) == CacheEntry.DOWNLOADED);
            File file = new File(list.cacheService.getRawString(url));
            choose(list, 1, DELETE);
            host.until(() -> list.cacheService.getObject(url) == CacheEntry.READY);
            assertFalse(file.exists());
            assertFalse(list.cacheService.isDownloaded(url));
            // The DELETED broadcast carries the URL, a toast confirms, and the menu offers
            // DOWNLOAD again.
            assertEquals(url, sent(host, P + "AudioCache.broadcast.DELETED").get(0).getStringExtra(P + "extra.FROM_URI"));
            assertEquals(list.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
            assertNotNull(offered(list, 1, DOWNLOAD));
        }
    }

    @Test
    public void statesAndPositionsComeBackOnTheNextStart() throws Exception {
        String url;
        int position;
        try (AndroidHost host = new AndroidHost()) {
            host.serveFeedWithDurations();
            Podcast3552 list = startList(host);
            url = url(list, 1);
            choose(list, 1, DOWNLOAD_AND_PLAY);
            host.until(() -> list.audioService.isPlaying());
            // Plays for 5 s of looper time, so the position saved on pause must be at least 5000
            // ms.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            choose(list, 1, PAUSE);
            host.until(() -> list.cacheService.getObject(url) == CacheEntry.PAUSED);
            position = list.cacheService.getInt(url);
            assertTrue(position >= 5000);
            closeApp(host);
            // Closing the app saves the map exactly once.
            assertEquals(1, sent(host, AudioCacheSaver.BROADCAST_SAVED).size());
        }
        // A second host is a fresh start that must read back the state, position and file saved by
        // the first.
        try (AndroidHost host = new AndroidHost()) {
            host.serveFeedWithDurations();
            Podcast3552 list = startList(host);
            assertEquals(CacheEntry.PAUSED, list.cacheService.getObject(url));
            assertEquals(position, list.cacheService.getInt(url));
            assertTrue(list.cacheService.isDownloaded(url));
            Podcast3552_Episode episode = openEpisode(host, list, 1);
            // The episode's seek bar starts at the saved position.
            assertEquals(position, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
            // Play opens a dialog whose first entry is "Play"; choosing it resumes at or after the
            // saved position.
            episode.findViewById(R.id.play).performClick();
            ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals("Play", menu.getAdapter().getItem(0).toString());
            shadowOf(menu).performItemClick(0);
            host.until(() -> list.audioService.isPlaying());
            assertTrue(list.audioService.getPosition() >= position);
        }
    }

    @Test
    public void cacheUpdateTaskStopsAStaleStreamingMark() throws Exception {
        String url;
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = startList(host);
            url = url(list, 0);
            choose(list, 0, STREAM);
            // The STREAMING mark is saved by closeApp and becomes stale in the next start, where
            // nothing plays.
            host.until(() -> list.cacheService.getObject(url) == CacheEntry.STREAMING);
            closeApp(host);
        }
        try (AndroidHost host = new AndroidHost()) {
            // The start's own LOADED comes before the feed's playlist, so the task is run by a reload.
            Podcast3552 list = startList(host);
            // Loading the saved cache file again runs CacheUpdateTask, which turns the stale
            // STREAMING into STOPPED.
            host.app.startService(new Intent(P + "AudioCache.action.LOAD_CACHE")
                    .putExtra(P + "extra.FILENAME", "Podcast3552_cache.dat"));
            host.until(() -> list.cacheService.getObject(url) == CacheEntry.STOPPED);
            assertFalse(list.audioService.isPlaying());
        }
    }

    // ---- rules ----

    @Test
    public void aFileAlreadyInTheCacheIsFetchedAgainOnlyWhenGone() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            Podcast3552 list = startList(host);
            String url = url(list, 1);
            AudioCacheService cache = list.cacheService;
            // downloadFile returns true on each of the three calls below; only the outcomes
            // differ.
            assertTrue(cache.downloadFile(url, false, false));
            host.until(() -> cache.getObject(url) == CacheEntry.DOWNLOADED);
            // While the file exists, a second call fetches nothing: the entry goes back to READY
            // and ALREADY_IN_CACHE is sent once.
            assertTrue(cache.downloadFile(url, false, false));
            host.idle();
            assertEquals(CacheEntry.READY, cache.getObject(url));
            assertEquals(1, sent(host, P + "AudioCache.broadcast.ALREADY_IN_CACHE").size());
            // Once the file is deleted, the same call downloads again, so the server has seen the
            // URL twice in all.
            assertTrue(new File(cache.getRawString(url)).delete());
            assertTrue(cache.downloadFile(url, false, false));
            host.until(() -> cache.getObject(url) == CacheEntry.DOWNLOADED);
            assertEquals(2, host.requests.stream().filter(url::equals).count());
        }
    }

    @Test
    public void mapKeepsStatesPositionsAndPathsThroughAParcel() {
        AudioCacheMap map = new AudioCacheMap();
        // Key a gets a state, a position, a path and the downloaded flag; key b gets only a state.
        map.putPositionAndStatus("a", 1234, CacheEntry.PAUSED);
        map.putString("a", "/cache/a.mp3");
        map.putBoolean("a", true);
        map.putObject("b", CacheEntry.ERROR);
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AudioCacheMap copy = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertEquals(CacheEntry.PAUSED, copy.getObject("a"));
        assertEquals(1234, copy.getInt("a"));
        assertEquals("/cache/a.mp3", copy.getString("a"));
        assertEquals(CacheEntry.ERROR, copy.getObject("b"));
        // b never had its flag set, so it doesn't count as downloaded; the unknown key c reports a
        // position of −1.
        assertFalse(copy.isDownloaded("b"));
        assertEquals(-1, copy.getInt("c"));
    }
}
