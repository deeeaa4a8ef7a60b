/*
 * Plays a Playlist's tracks with one AudioPlayer at a time. Commands arrive either as started
 * intents, routed by onStartCommand, or as direct calls from screens bound through
 * AudioCacheBinder. playTrack picks the source and setSource builds and prepares a player
 * asynchronously; onPrepared then starts it at the pending seek position. Every state change goes
 * through setState, which updates the playlist, writes the url's CacheEntry to the bound cache
 * service and broadcasts. A Handler carries the once-a-second position updates and the delayed
 * stream retries. Live streams that error, end or stall go to a StreamInfoTask lookup rather than
 * straight to an error.
 */
package com.mivorio.dev86290.app235165;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

/**
 * The player. Screens bind it by {@code ...audio.action.START}, hand it their playlist and drive
 * it with PLAY (TRACK_INDEX, SEEK_TO), PAUSE, STOP, SKIP and REWIND intents. A track plays from
 * the bundled assets, from the file the cache service downloaded for its url, or streamed from its
 * url; each url's state and position are kept in {@link AudioCacheService}, and state, position,
 * track, now-playing text and errors are broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {

    /**
     * Intent actions are this prefix plus PLAY, PAUSE, STOP, SKIP or REWIND; broadcasts and extras
     * use the two prefixes below in the same way.
     */
    static final String ACTION_PREFIX = "com.mivorio.dev86290.app235165.audio.action.";
    static final String BROADCAST_PREFIX = "com.mivorio.dev86290.app235165.broadcast.";
    static final String EXTRA_PREFIX = "com.mivorio.dev86290.app235165.extra.";

    /** Wait before a looked-up stream is prepared. */
    static final long PREPARE_DELAY_WIFI_MS = 500L;
    static final long PREPARE_DELAY_MOBILE_MS = 2000L;
    /** Wait before a stream that has not started is tried again. */
    static final long RETRY_INTERVAL_WIFI_MS = 10000L;
    static final long RETRY_INTERVAL_MOBILE_MS = 20000L;
    /** Wait before a stream whose playlist gave no url is tried again. */
    static final long ERROR_RETRY_INTERVAL_WIFI_MS = 15000L;
    static final long ERROR_RETRY_INTERVAL_MOBILE_MS = 30000L;
    /**
     * afterPlaylistParsed compares retryCount with one of these two limits, chosen by whether
     * Wi-Fi is connected.
     */
    static final int MAX_ATTEMPTS_WIFI = 5;
    static final int MAX_ATTEMPTS_MOBILE = 3;
    /**
     * The period of update(). With STALL_UPDATES at 10, a live stream whose position stays put for
     * about ten seconds counts as dropped.
     */
    private static final long UPDATE_INTERVAL_MS = 1000L;
    /** Position updates without progress after which a live stream counts as dropped. */
    static final int STALL_UPDATES = 10;

    /**
     * Set by screens through setPlaylist; null means no list, and play then only resumes.
     */
    Playlist playlist;
    /**
     * -1 while no playlist track is held, for example after playUrl(Intent).
     */
    int currentTrackIndex = -1;
    /** The playing item; stream lookups may change its url. */
    AudioItem currentItem;
    /** The playlist's item that plays, and its url: the cache key and the FILE extra. */
    AudioItem trackItem;
    /**
     * Not cleared by stop, so a later savePosition, saveStatus or error broadcast still refers to
     * the last track.
     */
    String currentUrl;
    /**
     * Changed through setState, except in playTrack, which resets it to Stopped without
     * broadcasting.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    AudioPlayer player;
    /**
     * True for an asset or a downloaded file. It selects PLAYING over STREAMING in the cache and
     * skips the .pls/.m3u check in setSource.
     */
    boolean playingLocal;
    /**
     * Taken from the PLAYER_TYPE extra on every bind or start (an absent extra keeps the old
     * value) and echoed in each state broadcast.
     */
    int playerType;
    /**
     * A position waiting for a player that can seek; onPlaybackStarted applies it and then resets
     * it to 0.
     */
    int seekPosition;

    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;
    /**
     * Set when a full focus loss paused playback, so that onFocusGained resumes it.
     */
    boolean resumeOnFocusGain;

    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private CacheServiceConnection cacheConnection;
    /**
     * The result of bindService, so that onDestroy unbinds only a bind that succeeded.
     */
    private boolean cacheBinding;

    Handler handler;
    private Runnable updateRunnable;
    /**
     * Removed in onPlaybackStarted, so a pending retry does not replay a stream that has since
     * come up.
     */
    private Runnable retryRunnable;
    Runnable restartRunnable;
    final PlaybackMonitor playbackMonitor = new PlaybackMonitor();
    /**
     * Reset for each new track in playTrack.
     */
    boolean restartAttempted;
    /**
     * Reset to 0 for each new track and compared with the attempt limit in afterPlaylistParsed.
     */
    int retryCount;
    /**
     * Holds the item's own url, for use when the stream's server gives no answer.
     */
    StreamInfo fallbackSource;
    /**
     * A non-null streamInfoTask also keeps onError from starting a second lookup; cancelLookups
     * cancels and clears all three tasks.
     */
    private Cancelable streamInfoTask;
    private Cancelable playlistTask;
    private Cancelable metadataTask;

    /** A MediaPlayer that knows which commands it can take. */
    static final class AudioPlayer extends MediaPlayer {
        /**
         * A new player starts unprepared, so isLoaded and every command check stay false until
         * onPlaybackStarted sets this.
         */
        boolean prepared;
        boolean live;

        boolean isSupported(final PlayerCommand command) {
            // An unprepared player supports nothing; a prepared live player supports everything
            // except SEEK_TO.
            return prepared && (command != PlayerCommand.SEEK_TO || !live);
        }
    }

    /** Counts position updates that show no progress. */
    static final class PlaybackMonitor {
        /**
         * Starts at -1, so the first position read never counts as a stall.
         */
        private int lastPosition = -1;
        private int stalls;

        void reset() {
            lastPosition = -1;
            stalls = 0;
        }

        boolean isStalled(final int position) {
            // The first reading of 5000 sets lastPosition; ten further readings of 5000 bring
            // stalls to 10, which reports a stall.
            stalls = (position == lastPosition) ? stalls + 1 : 0;
            lastPosition = position;
            return stalls >= STALL_UPDATES;
        }
    }

    // lifecycle methods
    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the thread running onCreate, so all posted runnables run there.
        handler = new Handler();
        updateRunnable = new UpdateRunnable(this);
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        cacheConnection = new CacheServiceConnection(this);
        // BIND_AUTO_CREATE creates the cache service if needed; cacheService is filled in later
        // through cacheConnection.
        cacheBinding = bindService(new Intent("com.mivorio.dev86290.app235165.AudioCache.action.START"),
                cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
        // A bound screen receives this AudioService itself through the binder's getService.
        return new AudioCacheBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            playerType = intent.getIntExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
            final String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                play(intent);
            } else if (getPauseAction().equals(action)) {
                pause();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getRewindAction().equals(action)) {
                rewind();
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // stop runs first, while the cache service is still bound, so the last position and state
        // are saved before unbinding.
        stop();
        handler.removeCallbacksAndMessages(null);
        if (cacheBinding) {
            cacheBinding = false;
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheService = null;
        }
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PREFIX + "PLAY";
    }

    public String getPauseAction() {
        return ACTION_PREFIX + "PAUSE";
    }

    public String getStopAction() {
        return ACTION_PREFIX + "STOP";
    }

    /** Next track. */
    public String getSkipAction() {
        return ACTION_PREFIX + "SKIP";
    }

    /** Previous track. */
    public String getRewindAction() {
        return ACTION_PREFIX + "REWIND";
    }

    /** State codes of player types that report one; the base player reports none. */
    int getIdleState() {
        return 0;
    }

    int getPausedState() {
        return 0;
    }

    // what the screens call
    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Only stores the list; start() has to follow to line up index and state.
     */
    public void setPlaylist(final Playlist newPlaylist) {
        playlist = newPlaylist;
    }

    /**
     * Takes up the playlist set by setPlaylist: a stopped player follows its current index, and so
     * does a loaded one where that index holds its track (a refresh may move it); else a loaded one
     * writes its own index and state into it.
     */
    public void start() {
        if (playlist == null) {
            return;
        }
        // If the player is paused on track 3 and a refreshed list already points at that same item
        // at index 4, the player takes 4. If the list points elsewhere, index 3 is written into
        // the list, provided it exists.
        if (playbackState == PlaybackState.Stopped
                || (trackItem != null && trackItem.isSameAs(playlist.getCurrentItem()))) {
            currentTrackIndex = playlist.getCurrentIndex();
        } else if (currentTrackIndex >= 0 && currentTrackIndex < playlist.size()) {
            playlist.setCurrentIndex(currentTrackIndex);
        }
        // The state is written into the list whichever way the index went.
        playlist.setState(playbackState);
    }

    /** Writes state and position into the playlist and the cache, and broadcasts them if asked. */
    public void updatePlayback(final boolean broadcast) {
        if (playlist != null) {
            playlist.setState(playbackState);
        }
        saveStatus();
        savePosition();
        if (broadcast) {
            broadcastState();
            // A position is broadcast only when a prepared player can report one.
            if (isLoaded()) {
                onTrackProgress(currentUrl, getPosition());
            }
        }
    }

    public void setRepeatMode(final RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    /** The PLAYER_TYPE the service was last bound or started with (2 for the podcast screens). */
    public int getPlayerType() {
        return playerType;
    }

    /** The index of the track the player holds; -1 when stopped, as a stopped player holds none. */
    public int getCurrentTrackIndex() {
        return playbackState != PlaybackState.Stopped ? currentTrackIndex : -1;
    }

    /** The playlist's item; never null: an empty item when nothing was played. */
    public AudioItem getCurrentItem() {
        return trackItem != null ? trackItem : AudioItem.empty();
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    /** Whether a prepared track is playing or paused, so position and duration are known. */
    public boolean isLoaded() {
        return player != null && player.prepared;
    }

    public boolean isStreaming() {
        return playbackState != PlaybackState.Stopped && !playingLocal;
    }

    public boolean isPlayingLocal() {
        return playbackState != PlaybackState.Stopped && playingLocal;
    }

    public int getPosition() {
        // Milliseconds, as MediaPlayer reports it; 0 before the player is prepared.
        return isLoaded() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isLoaded() ? player.getDuration() : 0;
    }

    public void seekTo(final int position) {
        // An unprepared or live player cannot seek, so the position is kept in seekPosition;
        // onPlaybackStarted applies it only if the player can seek then.
        if (player != null && player.isSupported(PlayerCommand.SEEK_TO)) {
            player.seekTo(position);
            onTrackProgress(currentUrl, position);
        } else {
            seekPosition = position;
        }
    }

    public String getTrackTitle() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /** The text shown as now playing: the item's title, or "no track". */
    public String getNowPlayingInfo() {
        // Unlike getTrackTitle, which returns "", this shows the no_track text when there is no
        // item.
        return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
    }

    // commands
    /** Plays TRACK_INDEX from SEEK_TO (else from the cached position), or resumes it if loaded. */
    void play(Intent intent) {
        if (playlist == null) {
            // A url sound, played without a list, resumes.
            resume();
            return;
        }
        // Without a TRACK_INDEX extra, the held track is used, or the list's own index when none
        // is held.
        int index = intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX",
                currentTrackIndex >= 0 ? currentTrackIndex : playlist.getCurrentIndex());
        if (!playlist.isValidIndex(index)) {
            // No track is chosen yet (a new list's Play): the first in play order plays.
            index = playlist.moveToNext(AdvanceReason.MANUAL);
        }
        final int seek = intent.getIntExtra(EXTRA_PREFIX + "SEEK_TO", -1);
        final AudioItem item = (index >= 0 && index < playlist.size()) ? playlist.getItem(index) : null;
        // The same index, the same url and a loaded state resume in place. The url check catches a
        // list whose entry at that index has changed.
        if (item != null && index == currentTrackIndex && item.getUrl().equals(currentUrl)
                && playbackState != PlaybackState.Stopped) {
            if (seek >= 0) {
                seekTo(seek);
            }
            resume();
        } else {
            // The old track's position is kept before the switch.
            savePosition();
            playTrack(index, seek);
        }
    }

    /** Plays the url of a URL intent's data as a single item. */
    void playUrl(final Intent intent) {
        // A single url gets its own item titled by the url, no playlist index, and playback from
        // the start whatever position the cache holds.
        final String url = intent.getDataString();
        if (url != null) {
            final AudioItemBuilder builder = new AudioItemBuilder();
            builder.url = url;
            builder.title = url;
            currentItem = builder.build();
            trackItem = currentItem;
            currentUrl = url;
            currentTrackIndex = -1;
            playingLocal = false;
            seekPosition = 0;
            playUrl(url);
        }
    }

    void pause() {
        // Only a playing player pauses. Updates stop so no more positions are written, and the
        // position is saved before the state turns Paused.
        if (playbackState == PlaybackState.Playing && player != null) {
            player.pause();
            handler.removeCallbacks(updateRunnable);
            savePosition();
            setState(PlaybackState.Paused);
        }
    }

    void resume() {
        // Only a paused, prepared player resumes; a track still preparing is left alone. Focus is
        // requested first, but start runs even if the request is refused.
        if (playbackState == PlaybackState.Paused && isLoaded()) {
            onAudioFocusGained();
            player.start();
            setState(PlaybackState.Playing);
            startUpdates();
        }
    }

    void stop() {
        // A player already stopped and released is left as it is, so a repeated stop does nothing.
        if (playbackState == PlaybackState.Stopped && player == null) {
            return;
        }
        // The position is saved before releasePlayer, while the prepared player can still report
        // it.
        savePosition();
        cancelLookups();
        // Removes everything pending: position updates, retries and delayed source setups.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        resumeOnFocusGain = false;
        setState(PlaybackState.Stopped);
        // audioFocus returns to no focus only when the helper reports that focus was given up.
        if (audioFocus == AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus()) {
            audioFocus = AudioFocus.NoFocusNoDuck;
        }
        onStopped();
    }

    /** Next track, as repeat mode and play order give it. */
    void skip() {
        // A negative index, such as the end of the list, leaves the current playback untouched.
        final int next = getNextIndex(AdvanceReason.MANUAL);
        if (next >= 0) {
            onSkipped();
            playTrack(next, -1);
        }
    }

    /** Previous track. */
    void rewind() {
        if (playlist != null && playlist.size() > 0) {
            // The list's index may have been moved by screens, so it is set back to the playing
            // track before moveToPrevious.
            playlist.setCurrentIndex(currentTrackIndex);
            onSkipped();
            playTrack(playlist.moveToPrevious(), -1);
        }
    }

    /** The playlist's next index after the playing track; the playlist stays on it at the end. */
    int getNextIndex(final AdvanceReason reason) {
        if (playlist == null) {
            return -1;
        }
        // When moveToNext returns -1, the list is set back to the playing track; playing index 2
        // of 3 with nothing after it, the list stays at 2.
        playlist.setCurrentIndex(currentTrackIndex);
        final int next = playlist.moveToNext(reason);
        if (next < 0) {
            playlist.setCurrentIndex(currentTrackIndex);
        }
        return next;
    }

    /** Plays a track of the playlist: bundled asset, downloaded file, or streamed url. */
    void playTrack(final int index, final int seek) {
        // An invalid index returns before anything is released, so the current track keeps
        // playing.
        if (playlist == null || index < 0 || index >= playlist.size()) {
            return;
        }
        final AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        // Lookups, pending callbacks and the old player all go before the new track is set up, so
        // no late callback acts on it.
        cancelLookups();
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        // Runs before currentUrl changes, so the STOPPED or DOWNLOADED entry lands on the track
        // being left; assigning the state directly avoids a broadcast.
        if (playbackState != PlaybackState.Stopped) {
            // The track that is left is stopped in the cache; listeners hear of the new one.
            playbackState = PlaybackState.Stopped;
            saveStatus();
        }
        currentTrackIndex = index;
        currentItem = item;
        trackItem = item;
        currentUrl = item.getUrl();
        playlist.setCurrentIndex(index);
        // Assets are never looked up in the cache; while the cache service is not bound yet, a
        // downloaded url is streamed.
        final boolean downloaded = !item.isLocal() && cacheService != null && cacheService.isDownloaded(currentUrl);
        playingLocal = item.isLocal() || downloaded;
        // An explicit seek wins; otherwise the cached position is used, and an unknown url's -1
        // becomes 0. onPlayComplete passes 0, so the next track starts at its beginning.
        seekPosition = seek >= 0 ? seek : (cacheService != null ? Math.max(cacheService.getInt(currentUrl), 0) : 0);
        restartAttempted = false;
        resumeOnFocusGain = false;
        retryCount = 0;
        playbackMonitor.reset();
        onTrackChanged(currentUrl);
        updateNowPlaying(getNowPlayingInfo());
        setState(PlaybackState.Preparing);
        if (downloaded) {
            // getRawString gives the stored local path of the downloaded file.
            setSource(cacheService.getRawString(currentUrl));
        } else if (!playingLocal && item.isLive()) {
            // The stream's server is asked first; the item's own url is played if it can't say.
            fallbackSource = new StreamInfo(item.getUrl(), item.getUrl());
            // The task is kept so that cancelLookups can stop it and onError can see that a lookup
            // is under way.
            final StreamInfoTask task = new StreamInfoTask(new StreamResolveCallback(this));
            streamInfoTask = task;
            task.execute(item.getUrl());
        } else {
            setSource(item.getUrl());
        }
    }

    /** Prepares a source now; a local item's is its asset, and a .pls/.m3u url is read first. */
    void setSource(final String url) {
        // A .pls or .m3u url is read asynchronously first, and no player is built yet; local
        // sources skip this check.
        if (!playingLocal && StreamPlaylistParser.isPlaylistUrl(url)) {
            final StreamPlaylistParser parser = new StreamPlaylistParser(new StreamUrlFallbackCallback(this));
            playlistTask = parser;
            parser.execute(url);
            return;
        }
        // Released again here because setSource is also reached from delayed runnables, not only
        // from playTrack.
        releasePlayer();
        player = new AudioPlayer();
        // Decided per player; it governs isSupported, the stall check in update and the handling
        // in onCompletion.
        player.live = !playingLocal && currentItem != null && currentItem.isLive();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (playingLocal && currentItem != null && currentItem.isLocal()) {
                final String folder = playlist != null ? playlist.getFolder() : null;
                // With folder "audio" and url "ep1.mp3", the asset opened is "audio/ep1.mp3".
                final String path = (folder != null && folder.length() > 0) ? folder + "/" + url : url;
                final AssetFileDescriptor afd = getAssets().openFd(path);
                // An asset is read by descriptor with its offset and length, since it lies inside
                // the app package.
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // Closed once the source is set, because the player holds its own reference to the
                // descriptor.
                afd.close();
            } else {
                player.setDataSource(url);
            }
            // Returns at once; onPrepared runs when the player is ready.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure takes onError's path: a stream lookup for a live item, an error
            // broadcast otherwise.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Plays a url now. */
    void playUrl(final String url) {
        setState(PlaybackState.Preparing);
        setSource(url);
    }

    void prepareStreamDelayed(final String url, final long delayMs) {
        // Cleared together with every other callback by stop and playTrack.
        handler.postDelayed(new SetSourceRunnable(this, url), delayMs);
    }

    /** Plays the url again after a delay unless the player is prepared by then. */
    void retryStreamDelayed(final String url, final long delayMs) {
        // Only one retry is kept pending; an earlier one is removed first.
        handler.removeCallbacks(retryRunnable);
        retryRunnable = new PlayUrlRunnable(this, url);
        handler.postDelayed(retryRunnable, delayMs);
    }

    /** A lost stream is tried once more: the player is dropped, restartRunnable plays it again. */
    void restartPlayback() {
        restartAttempted = true;
        // Clearing the task lets onError start a new lookup if the restart fails again.
        streamInfoTask = null;
        releasePlayer();
        setState(PlaybackState.Preparing);
    }

    void finishStreamInfoLookup() {
        streamInfoTask = null;
    }

    void finishPlaylistLookup() {
        playlistTask = null;
    }

    void afterMetadataLookup() {
        metadataTask = null;
    }

    void onStreamUrlFound() {
        // Uses currentItem, whose url the stream lookup may have replaced, rather than the
        // playlist's item.
        setSource(currentItem.getUrl());
    }

    /** Gives up once the playlist lookups have used up their attempts. */
    void afterPlaylistParsed() {
        // On mobile, retryCount 3 reaches MAX_ATTEMPTS_MOBILE and the error is shown; on Wi-Fi the
        // same count allows two more tries.
        final int maxAttempts = NetworkUtils.isWifiConnected(this) ? MAX_ATTEMPTS_WIFI : MAX_ATTEMPTS_MOBILE;
        if (retryCount >= maxAttempts) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    /** Runs every second while playing: publishes the position and watches a live stream. */
    void update() {
        // The loop ends on its own once playback is no longer playing, as nothing posts the next
        // run.
        if (playbackState == PlaybackState.Playing && isLoaded()) {
            final int position = getPosition();
            onTrackProgress(currentUrl, position);
            // Only live streams are watched; a stall goes to onError and the loop is not posted
            // again.
            if (player.live && playbackMonitor.isStalled(position)) {
                onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            handler.postDelayed(updateRunnable, UPDATE_INTERVAL_MS);
        }
    }

    void showError(final String message) {
        // stop runs first and writes STOPPED or DOWNLOADED; onPlayError then overwrites that with
        // ERROR, and currentUrl is still set for the FILE extra.
        stop();
        onPlayError();
        final Intent intent = newBroadcast("ERROR");
        intent.putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", message);
        intent.putExtra(EXTRA_PREFIX + "FILE", currentUrl);
        sendBroadcast(intent);
    }

    void setState(final PlaybackState state) {
        // The playlist is always updated, but the cache write and the broadcast happen only on a
        // real change: Preparing followed by Preparing broadcasts once.
        if (playlist != null) {
            playlist.setState(state);
        }
        if (state != playbackState) {
            playbackState = state;
            saveStatus();
            broadcastState();
        }
    }

    /** The current item changed (its url was resolved): listeners get it again. */
    void notifyItemChanged() {
        broadcastState();
    }

    void updateNowPlaying(final String text) {
        final Intent intent = newBroadcast("NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", text);
        sendBroadcast(intent);
    }

    // player callbacks
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Playing is broadcast before the player is actually started in onPlaybackStarted.
        this.setState(PlaybackState.Playing);
        this.updateNowPlaying(this.getNowPlayingInfo());
        this.onPlaybackStarted();
    }

    /** Starts the prepared player at the pending position, with audio focus. */
    void onPlaybackStarted() {
        if (player == null) {
            return;
        }
        // Marked here, so isLoaded and command checks become true only once the player has been
        // prepared.
        player.prepared = true;
        handler.removeCallbacks(retryRunnable);
        // Only a positive position is applied, and only when the player can seek; a live stream
        // drops it.
        if (seekPosition > 0 && player.isSupported(PlayerCommand.SEEK_TO)) {
            player.seekTo(seekPosition);
        }
        seekPosition = 0;
        onAudioFocusGained();
        // Playback starts at low volume while another app's sound holds focus and allows ducking.
        if (audioFocus == AudioFocus.NoFocusCanDuck) {
            player.setVolume(0.1f, 0.1f);
        }
        player.start();
        startUpdates();
        // Only one metadata lookup per live stream; the task's presence blocks a second one.
        if (player.live && metadataTask == null) {
            final UrlMetadataTask task = new UrlMetadataTask(new MetadataCallback(this));
            metadataTask = task;
            task.execute(currentItem.getUrl());
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        if (player != null && player.live) {
            // A live stream does not end: it was dropped.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        // stop saves the final position first; onPlayComplete then resets it to 0 and plays the
        // next track.
        stop();
        onPlayComplete();
    }

    /** A live stream's server is asked whether it is up; anything else ends with an error. */
    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        // Only a live, non-local item with no lookup pending is retried; everything else ends in
        // showError.
        if (!playingLocal && currentItem != null && currentItem.isLive() && streamInfoTask == null) {
            handler.removeCallbacks(updateRunnable);
            // The broken player is released before its server is asked, and updates stop so no
            // position is read from it.
            releasePlayer();
            restartRunnable = new PlayUrlRunnable(this, currentItem.getUrl());
            final StreamInfoTask task = new StreamInfoTask(new StreamErrorCallback(this));
            streamInfoTask = task;
            task.execute(currentItem.getUrl());
        } else {
            showError(getString(R.string.error_accessing_audio_file));
        }
        // Returning true tells MediaPlayer the error was handled, so it does not call onCompletion
        // as well.
        return true;
    }

    // audio focus
    /** Asks for audio focus unless it is held. */
    void onAudioFocusGained() {
        if (audioFocus != AudioFocus.Focused && audioFocusHelper != null) {
            // A refused request leaves audioFocus as it was.
            if (audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
                audioFocus = AudioFocus.Focused;
            }
        }
    }

    @Override
    public void onFocusGained() {
        audioFocus = AudioFocus.Focused;
        if (isLoaded()) {
            // Restores full volume after ducking.
            player.setVolume(1.0f, 1.0f);
        }
        if (resumeOnFocusGain) {
            resumeOnFocusGain = false;
            resume();
        }
    }

    @Override
    public void onFocusLost(final boolean canDuck) {
        // Ducking lowers the volume to 0.1; a full loss pauses and remembers to resume when focus
        // comes back.
        audioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        if (playbackState == PlaybackState.Playing && isLoaded()) {
            if (canDuck) {
                player.setVolume(0.1f, 0.1f);
            } else {
                pause();
                resumeOnFocusGain = true;
            }
        }
    }

    // events; a player type may override them
    /** The track ended: its position is cleared and the next track plays. */
    protected void onPlayComplete() {
        // Clearing the position makes a finished track start from the beginning the next time.
        if (cacheService != null && currentUrl != null) {
            cacheService.putInt(currentUrl, 0);
        }
        final int next = getNextIndex(AdvanceReason.COMPLETED);
        if (next >= 0) {
            playTrack(next, 0);
        }
    }

    protected void onPlayError() {
        if (cacheService != null && currentUrl != null) {
            cacheService.putObject(currentUrl, CacheEntry.ERROR);
        }
    }

    /** Keeps the position of the track that is left. */
    protected void onSkipped() {
        savePosition();
    }

    /** The player stopped and gave up audio focus. */
    protected void onStopped() {
    }

    protected void onTrackChanged(final String url) {
        final Intent intent = newBroadcast("TRACK_CHANGED");
        intent.putExtra(EXTRA_PREFIX + "TRACK_INDEX", currentTrackIndex);
        intent.putExtra(EXTRA_PREFIX + "FILE", url);
        sendBroadcast(intent);
    }

    protected void onTrackProgress(final String url, final long position) {
        // The position goes to the cache first, then to listeners; the long is narrowed to int for
        // both.
        if (cacheService != null && url != null) {
            cacheService.putInt(url, (int) position);
        }
        final Intent intent = newBroadcast("POSITION_CHANGED");
        intent.putExtra(EXTRA_PREFIX + "FILE", url);
        intent.putExtra(EXTRA_PREFIX + "SEEK_POSITION", (int) position);
        sendBroadcast(intent);
    }

    // helpers
    private void startUpdates() {
        // Removing before posting keeps at most one update pending.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, UPDATE_INTERVAL_MS);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void cancelLookups() {
        if (streamInfoTask != null) {
            // cancel(true) also interrupts a lookup that is already running.
            streamInfoTask.cancel(true);
            streamInfoTask = null;
        }
        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
    }

    private void savePosition() {
        // Needs a prepared player; a track that never finished preparing keeps its earlier cached
        // position.
        if (cacheService != null && currentUrl != null && isLoaded()) {
            cacheService.putInt(currentUrl, getPosition());
        }
    }

    /** Writes the url's state to the cache: playing or streaming, paused, or stopped. */
    private void saveStatus() {
        if (cacheService == null || currentUrl == null) {
            return;
        }
        // For a downloaded file, Paused writes PAUSED and Stopped writes DOWNLOADED; Preparing
        // writes nothing.
        if (playbackState == PlaybackState.Playing) {
            cacheService.putObject(currentUrl, playingLocal ? CacheEntry.PLAYING : CacheEntry.STREAMING);
        } else if (playbackState == PlaybackState.Paused) {
            cacheService.putObject(currentUrl, CacheEntry.PAUSED);
        } else if (playbackState == PlaybackState.Stopped) {
            cacheService.putObject(currentUrl,
                    cacheService.isDownloaded(currentUrl) ? CacheEntry.DOWNLOADED : CacheEntry.STOPPED);
        }
    }

    private void broadcastState() {
        final Intent intent = newBroadcast("STATE_CHANGED");
        intent.putExtra(EXTRA_PREFIX + "STATE", playbackState.name());
        intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
        // trackItem is null until a track has been played, and the extra is then null.
        intent.putExtra(EXTRA_PREFIX + "CURRENT_ITEM", trackItem);
        sendBroadcast(intent);
    }

    private static Intent newBroadcast(final String name) {
        final Intent intent = new Intent(BROADCAST_PREFIX + name);
        // Every result carries the default category as well as its action.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
