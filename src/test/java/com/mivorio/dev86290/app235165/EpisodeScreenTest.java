/*
 * Drives the list screen and the episode screen end to end under Robolectric, over an AndroidHost
 * that serves a two-item feed with durations and gives access to the app's services. Each test
 * starts from start(), which launches the activity the package manager reports as the launcher and
 * waits until the list adapter holds both rows; stop() closes the host afterwards. Helpers open
 * the episode screen from a row tap, read view texts, open the play button's or a row's context
 * menu and pick entries by label, build and select options-menu items, and make the seek bar
 * report a user drag. Nearly every action is followed by host.idle(), so that service work and
 * broadcasts land before the asserts read the screen.
 */
package com.mivorio.dev86290.app235165;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The episode screen as opened from the list, the list's track info and share entries, the
 * settings screen and the ringtone service, all over the host's services and feed server.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    private AndroidHost host;
    private Podcast3552 list;
    /**
     * Controller of the episode screen opened last by open(); tests use it to run that screen's
     * lifecycle (pause, stop, destroy or restart) after open() has returned the activity itself.
     */
    private ActivityController<Podcast3552_Episode> screen;

    @Before
    public void start() throws Exception {
        host = new AndroidHost();
        host.serveFeedWithDurations();
        // The launcher class is read from the package manager and loaded by name, so the test
        // starts whichever activity the manifest declares as the launcher.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        list = (Podcast3552) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The feed loads off the main thread, so the test waits on the host until both feed items
        // are in the adapter, and idle() then drains the work that load queued.
        host.until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
        host.idle();
    }

    @After
    public void stop() {
        host.close();
    }

    // row 0 is Episode Two, row 1 Episode One (the feed's order)
    private Podcast3552_Episode open(int row) {
        // The item click only makes the list call startActivity; Robolectric records that intent
        // on the list's shadow instead of launching it, so it is taken from there and handed to a
        // fresh controller.
        shadowOf(list.getListView()).performItemClick(row);
        screen = Robolectric.buildActivity(Podcast3552_Episode.class, shadowOf(list).getNextStartedActivity()).setup();
        host.idle();
        return screen.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SeekBar bar(Activity a) {
        return (SeekBar) a.findViewById(R.id.seekbar);
    }

    /** The labels of the context menu that a tap on the play (or pause) button opens. */
    private ListView buttonMenu(Podcast3552_Episode e) {
        // The click goes to play when it is visible and otherwise to pause; either way the tapped
        // button opens an AlertDialog, and the latest dialog's list holds the entries on offer.
        View play = e.findViewById(R.id.play);
        (play.getVisibility() == View.VISIBLE ? play : e.findViewById(R.id.pause)).performClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private List<String> labels(ListView menu) {
        List<String> labels = new ArrayList<>();
        // Labels come from each adapter item's toString, so they are compared as displayed text
        // and in display order.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            labels.add(menu.getAdapter().getItem(i).toString());
        }
        return labels;
    }

    private void choose(ListView menu, String label) {
        int index = labels(menu).indexOf(label);
        // A missing label fails with the full list of labels, which shows what the screen offered
        // in that state.
        if (index < 0) {
            fail("no " + label + " in " + labels(menu));
        }
        // The click goes by position in the adapter, and idle() lets the chosen action reach the
        // services before the caller asserts.
        shadowOf(menu).performItemClick(index);
        host.idle();
    }

    private ListView rowMenu(int row) {
        // getChildAt counts visible child views, so the index matches the adapter row only while
        // the list is unscrolled, which holds for the two rows here.
        list.getListView().getChildAt(row).performLongClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** The options menu as the window builds and prepares it. */
    private static Menu options(Activity a) {
        // The menu is built directly with the platform's MenuBuilder; create runs before prepare
        // because the activity's onPrepareOptionsMenu, which runs in prepare, can change what is
        // visible.
        Menu menu = new com.android.internal.view.menu.MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void select(Activity a, int id) {
        Menu menu = options(a);
        // Selecting a hidden item would run an action the user cannot reach, so the helper fails
        // first, naming the item's title.
        assertTrue(menu.findItem(id).getTitle() + " shown", menu.findItem(id).isVisible());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        host.idle();
    }

    /** A drag of the thumb to the position, as the seek bar reports it. */
    private static void drag(SeekBar bar, int position) {
        // With fromUser true the seek bar calls its change listener as a real drag does, which
        // setProgress alone would not; the last argument turns animation off.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, position), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    private void serve(String path, HttpHandler handler) {
        // HttpServer sends each request to the longest context path that matches it, so a context
        // for one file answers that file ahead of any broader context.
        host.server.createContext(path, handler);
    }

    private static final HttpHandler NOT_FOUND = exchange -> {
        // Status 404 with length -1 sends headers and no body; close ends the exchange so the
        // client gets the reply at once.
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    };

    private AudioService player() {
        return host.service(AudioService.class);
    }

    // the episode screen

    @Test
    public void episodeShowsTheTappedItemItsStatusAndTheSavedPosition() {
        // Downloading row 1 from the list first means the episode screen opens on a cached item,
        // so its status reads Downloaded.
        choose(rowMenu(1), "Download");
        Podcast3552_Episode e = open(1);
        assertEquals("Episode One", text(e, R.id.title_text));
        // Row 1 is the second of the feed's two items, which gives 2 of 2.
        assertEquals("2 of 2", text(e, R.id.track_text));
        // The screen shows the publish date reformatted rather than as the raw feed string, yet
        // the month still appears.
        assertNotEquals("Tue, 01 Dec 2026 10:00:00 GMT", text(e, R.id.date_text));
        assertTrue(text(e, R.id.date_text).contains("Dec"));
        assertEquals("The first show.", text(e, R.id.description_text));
        assertEquals("Downloaded", text(e, R.id.status_text));
        // The feed duration gives both the total label and the seek bar's max in milliseconds:
        // 60000 ms shows as 1:00.
        assertEquals("1:00", text(e, R.id.time_total));
        assertEquals(60000, bar(e).getMax());
        // The drag happens with nothing playing; after back and full teardown, a second open of
        // the same row shows 30000 again, so the position outlives the screen.
        drag(bar(e), 30000);
        e.onBackPressed();
        assertTrue(e.isFinishing());
        screen.pause().stop().destroy();

        Podcast3552_Episode again = open(1);
        assertEquals(30000, bar(again).getProgress());
        assertEquals("0:30", text(again, R.id.time_current));

        // opened with the list but no track: no episode, and no episode action in the menu
        Intent noTrack = new Intent(list, Podcast3552_Episode.class).putExtra("PLAYLIST", list.playlist);
        Podcast3552_Episode none = Robolectric.buildActivity(Podcast3552_Episode.class, noTrack).setup().get();
        host.idle();
        // With no track in the intent, the options menu hides the download entry.
        assertFalse(options(none).findItem(R.id.download).isVisible());
    }

    @Test
    public void streamPauseAndStopFromThePlayButton() {
        Podcast3552_Episode e = open(1);
        // With nothing cached, the play button offers these three entries in this order.
        assertEquals(List.of("Download and play", "Download", "Stream"), labels(buttonMenu(e)));
        // Each buttonMenu call taps the button again, so each menu reflects the state left by the
        // previous choice.
        choose(buttonMenu(e), "Stream");
        assertTrue(player().isPlaying());
        assertEquals("Streaming", text(e, R.id.status_text));
        assertEquals("1:00", text(e, R.id.time_total));
        assertEquals(View.VISIBLE, e.findViewById(R.id.pause).getVisibility());

        choose(buttonMenu(e), "Pause");
        assertTrue(player().isPaused());
        assertEquals("Paused", text(e, R.id.status_text));
        assertEquals(View.VISIBLE, e.findViewById(R.id.play).getVisibility());

        choose(buttonMenu(e), "Stop");
        assertEquals(PlaybackState.Stopped, player().getState());
        // Stop puts the seek bar back to zero and clears the status text instead of showing a
        // stopped label.
        assertEquals(0, bar(e).getProgress());
        assertEquals("", text(e, R.id.status_text));
    }

    @Test
    public void seekMovesThePlayerAndRewindReturnsToTheStart() {
        Podcast3552_Episode e = open(1);
        choose(buttonMenu(e), "Stream");
        // The drag reaches the service only after idle; the asserts use at-least because the
        // player may already have moved past 30000.
        drag(bar(e), 30000);
        host.idle();
        assertTrue(player().getPosition() >= 30000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the player's POSITION_CHANGED
        assertTrue(bar(e).getProgress() >= 30000);
        // Only the first three characters are compared, since the seconds may have moved on from
        // 0:30 by the time the label is read.
        assertEquals("0:3", text(e, R.id.time_current).substring(0, 3));

        // Rewind puts the player, the seek bar and the time label back to the start.
        select(e, R.id.rewind);
        assertTrue(player().getPosition() < 1000);
        assertEquals(0, bar(e).getProgress());
        assertEquals("0:00", text(e, R.id.time_current));
    }

    @Test
    public void downloadThenPlayAndDeleteFromTheMenus() {
        Podcast3552_Episode e = open(1);
        select(e, R.id.download);
        assertEquals("Downloaded", text(e, R.id.status_text));
        // The cache service returns the local path for the episode URL; the file's 2048 bytes are
        // what the download wrote.
        File file = new File(host.service(AudioCacheService.class).getRawString(AndroidHost.EPISODE_1));
        assertEquals(2048, file.length());
        // Once the file is cached, the button offers only play and delete, and the options menu
        // hides Download.
        assertEquals(List.of("Play", "Delete download"), labels(buttonMenu(e)));
        assertFalse(options(e).findItem(R.id.download).isVisible());

        choose(buttonMenu(e), "Play");
        // isPlayingLocal tells playback from the cached file apart from streaming.
        assertTrue(player().isPlayingLocal());
        assertEquals("Playing", text(e, R.id.status_text));
        select(e, R.id.stop);
        assertEquals(PlaybackState.Stopped, player().getState());

        // Delete removes the file, reports it by status and toast, and brings back the three
        // entries offered for an uncached item.
        select(e, R.id.delete);
        assertFalse(file.exists());
        assertEquals("Deleted", text(e, R.id.status_text));
        assertEquals("The downloaded file was deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Download and play", "Download", "Stream"), labels(buttonMenu(e)));
    }

    @Test
    public void downloadAndPlayPlaysTheFileOnceItArrives() {
        Podcast3552_Episode e = open(1);
        choose(buttonMenu(e), "Download and play");
        // The combined entry downloads first and then plays the local file; track index 1 is the
        // same row that was opened.
        assertTrue(player().isPlayingLocal());
        assertEquals(1, player().getCurrentTrackIndex());
        assertEquals("Playing", text(e, R.id.status_text));
        // While a cached file plays, the button lists pause, stop, rewind and delete.
        assertEquals(List.of("Pause", "Stop", "Rewind", "Delete download"), labels(buttonMenu(e)));
    }

    @Test
    public void cancelDownloadStopsTheRunningDownload() {
        // The latch keeps the served file half sent: the handler promises 4096 bytes, writes 1024,
        // flushes, then waits until the test releases it or ten seconds pass.
        CountDownLatch release = new CountDownLatch(1);
        serve("/episodes/episode1.mp3", exchange -> {
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            try {
                release.await(10, TimeUnit.SECONDS);
                exchange.getResponseBody().write(new byte[3072]);
            } catch (Exception ignored) {
                // the client went away
            }
            // The exchange is closed whether the remaining bytes went out or the write failed
            // after the client dropped the connection.
            exchange.close();
        });
        Podcast3552_Episode e = open(1);
        select(e, R.id.download);
        ProgressBar progress = (ProgressBar) e.findViewById(R.id.download_progress);
        // The progress bar appears once the first chunk has arrived; it counts kilobytes, so 1024
        // of 4096 bytes reads as 1 of 4.
        host.until(() -> progress.getVisibility() == View.VISIBLE);
        assertEquals(1, progress.getProgress()); // kilobytes
        assertEquals(4, progress.getMax());
        assertTrue(text(e, R.id.status_text).startsWith("Downloading"));
        assertTrue(options(e).findItem(R.id.cancel_download).isVisible());

        // The cancel is chosen before the latch is released, so the download is stopped mid-body;
        // releasing it afterwards only lets the handler finish.
        choose(buttonMenu(e), "Cancel download");
        release.countDown();
        host.idle();
        assertEquals("Download cancelled", text(e, R.id.status_text));
        assertEquals(View.GONE, progress.getVisibility());
        // A cancelled download leaves the item not downloaded, and the button is back to the three
        // entries for an uncached item.
        assertFalse(host.service(AudioCacheService.class).isDownloaded(AndroidHost.EPISODE_1));
        assertEquals(List.of("Download and play", "Download", "Stream"), labels(buttonMenu(e)));
    }

    @Test
    public void failedDownloadShowsTheErrorAndOffersDownloadAgain() {
        // A 404 for the episode file turns the status into an error message and leaves Download
        // offered again.
        serve("/episodes/episode1.mp3", NOT_FOUND);
        Podcast3552_Episode e = open(1);
        select(e, R.id.download);
        assertTrue(text(e, R.id.status_text).startsWith("Error"));
        assertTrue(options(e).findItem(R.id.download).isVisible());
    }

    @Test
    public void followsTheTrackThePlayerMovesToAndGoesToTheCurrentTrack() {
        // Row 0 is streamed from its own screen, then row 1's screen is opened while row 0 plays.
        Podcast3552_Episode two = open(0);
        choose(buttonMenu(two), "Stream");
        Podcast3552_Episode one = open(1);
        // The go-to-current entry is hidden on the screen that already shows the playing track.
        assertFalse(options(two).findItem(R.id.goto_current_track).isVisible());
        // Selecting it on the other screen switches that screen to the playing episode and its
        // Streaming status.
        select(one, R.id.goto_current_track);
        assertEquals("Episode Two", text(one, R.id.title_text));
        assertEquals("Streaming", text(one, R.id.status_text));

        // A SKIP intent sent straight to the service moves from track 0 to track 1; both open
        // screens follow the player, so each now shows Episode One.
        one.startService(new Intent(AudioService.ACTION_PREFIX + "SKIP"));
        host.idle();
        assertEquals("Episode One", text(one, R.id.title_text));
        assertEquals("Episode One", text(two, R.id.title_text));
    }

    @Test
    public void upReturnsToTheList() {
        Podcast3552_Episode e = open(1);
        // The home item starts the list with CLEAR_TOP, which brings back the existing list
        // instance, and finishes the episode screen.
        shadowOf(e).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(e).getNextStartedActivity();
        assertEquals(Podcast3552.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(e.isFinishing());
    }

    // settings

    @Test
    public void settingsOpenFromBothScreensAndHoldThePlayMode() {
        // The list's preferences item only starts the settings activity; its intent is checked and
        // not launched.
        shadowOf(list).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        Podcast3552_Episode e = open(1);
        // The stored play mode starts as STREAM.
        assertEquals(PlayMode.STREAM, e.playMode);
        select(e, R.id.preferences);
        PodcastPreferences settings = Robolectric.buildActivity(PodcastPreferences.class,
                shadowOf(e).getNextStartedActivity()).setup().get();
        assertTrue(settings.findPreference("enable_analytics") instanceof CheckBoxPreference);
        ListPreference mode = (ListPreference) settings.findPreference("play_mode");
        assertEquals("STREAM", mode.getValue());
        // The entry value at index 1 is picked by position; the asserts below show it maps to
        // DOWNLOAD.
        mode.setValue(mode.getEntryValues()[1].toString());

        // The screen goes through stop and back to resume, and the same instance e then holds the
        // new mode, so the setting is read again on the way back.
        screen.pause().stop().restart().start().resume();
        host.idle();
        assertEquals(PlayMode.DOWNLOAD, e.playMode);
        // The static getter reads the same stored setting through any context.
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(list));
    }

    // track info from the list's context menu

    @Test
    public void trackInfoShowsTheUrlTagsAndAFailedLookupShowsTitleAndDescription() {
        // Metadata is registered for EPISODE_1's URL and an exception for EPISODE_2's, so row 1
        // gets a successful lookup and row 0 a failing one.
        ShadowMediaMetadataRetriever.addMetadata(AndroidHost.EPISODE_1, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Host");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(AndroidHost.EPISODE_2), new IllegalArgumentException("unreadable"));
        choose(rowMenu(1), "Track info");
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Episode One", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The Host", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        // The artist field is shown because the lookup returned an artist.
        assertEquals(View.VISIBLE, info.findViewById(R.id.artist_text).getVisibility());
        assertEquals("The first show.", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        info.dismiss();
        list.removeDialog(2); // Robolectric prepares a dialog only when it creates it; Android does so on each show

        choose(rowMenu(0), "Track info");
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals("Episode Two", ((TextView) failed.findViewById(R.id.title_text)).getText().toString());
        // On failure the dialog still opens, with the artist hidden and the feed's title and
        // description in place.
        assertEquals(View.GONE, failed.findViewById(R.id.artist_text).getVisibility());
        assertEquals("The second show.", ((TextView) failed.findViewById(R.id.description_text)).getText().toString());
        // currentTask is cleared once the lookup ends, even when it failed.
        assertNull(list.currentTask);
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheLookup() {
        List<Runnable> pending = new ArrayList<>();
        // The override queues the lookup instead of running it, so the progress dialog stays up
        // while the test cancels it.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        choose(rowMenu(1), "Track info");
        Dialog progress = ShadowDialog.getLatestDialog();
        Cancelable task = list.currentTask;
        assertTrue(progress.isShowing());
        progress.cancel();
        host.idle();
        // The queued work runs only after the cancel; the task then counts as cancelled,
        // currentTask is cleared and no info dialog follows, so the latest dialog is still the
        // progress one.
        pending.forEach(Runnable::run);
        host.idle();
        assertTrue(((AsyncTask) task).isCancelled());
        assertNull(list.currentTask);
        assertFalse(progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    // share and ringtone from the list

    @Test
    public void shareFromTheRowMenuSendsListeningTo() {
        // The share entry sends plain text made of a Listening to prefix, the title, the podcast
        // name with a date, and the episode URL at the end.
        choose(rowMenu(1), "Share");
        Intent send = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Listening to Episode One (Podcast 3552, Dec"));
        assertTrue(text, text.endsWith(" " + AndroidHost.EPISODE_1));
    }

    private List<String> ringtoneResults() {
        // Collects, in send order, the actions of all broadcasts the app sent under the
        // SetRingtoneService prefix, which the service's result broadcasts carry.
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            if (sent.getAction() != null && sent.getAction().startsWith("com.mivorio.dev86290.app235165.SetRingtoneService.")) {
                actions.add(sent.getAction());
            }
        }
        return actions;
    }

    /** The ringtone menu entries are switched off in this build; this is the call they make. */
    private void setAsRingtone(int index, int type) {
        // The method is called by reflection with the row index and a RingtoneManager type;
        // until() then waits for the service's first result broadcast.
        ReflectionHelpers.callInstanceMethod(list, "setAsRingtone",
                ClassParameter.from(int.class, index), ClassParameter.from(int.class, type));
        host.until(() -> !ringtoneResults().isEmpty());
    }

    @Test
    public void setAsAlarmCopiesTheItemToTheMediaStoreAndBroadcastsRingtoneSet() {
        // The media store's file for the first insert. Its real descriptor stream would need
        // java.io opened to Robolectric on JDK 17 (it closes it by reflection).
        Uri inserted = Uri.parse("content://media/external/audio/media/1");
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Registering the stream makes writes to that URI land in memory, so the size of the copy
        // can be checked.
        shadowOf(host.app.getContentResolver()).registerOutputStream(inserted, stored);
        setAsRingtone(1, RingtoneManager.TYPE_ALARM);
        assertEquals(List.of(SetRingtoneService.BROADCAST_RINGTONE_SET), ringtoneResults());
        // All 2048 bytes of the episode were copied, and the alarm default now points at the
        // inserted row.
        assertEquals(2048, stored.size());
        assertEquals(inserted, RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
        // The first insert's values mark the entry as alarm only and place it under Alarms.
        ContentValues values = shadowOf(host.app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Episode One", values.getAsString("title"));
        assertEquals(true, values.getAsBoolean("is_alarm"));
        assertEquals(false, values.getAsBoolean("is_ringtone"));
        assertEquals("Alarms", values.getAsString("relative_path"));
    }

    @Test
    public void setAsRingtoneOfAnUnreachableItemBroadcastsError() {
        // With the episode file answering 404, the service broadcasts only its error and the
        // default ringtone stays unset.
        serve("/episodes/episode2.mp3", NOT_FOUND);
        setAsRingtone(0, RingtoneManager.TYPE_RINGTONE);
        assertEquals(List.of(SetRingtoneService.BROADCAST_ERROR), ringtoneResults());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
    }
}
