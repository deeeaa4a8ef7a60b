/*
 * Shows a podcast's episode playlist as a list and drives playback, downloading and sharing
 * through a bound audio service and a bound audio cache service. The playlist is either built
 * directly from resources or, when expandable, loaded and expanded by a playlist manager service
 * whose parcelled result reaches the playlist receiver. onStart binds both services and registers
 * four receivers that write back into this activity's package-visible fields. onStop saves the
 * playlist, cancels pending work, unbinds the services and unregisters the receivers. Per-episode
 * actions come from a context menu whose group id selects the action and whose item id carries the
 * row position.
 */
package com.mivorio.dev86290.app235165;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast3552
extends SherlockListActivity
implements View.OnClickListener {

    /**
     * -1 until onCreate resolves it from the action bar mode; it also selects the screen title
     * used as fallback share text.
     */
    int activityIndex = -1;
    private MenuItem refreshMenuItem;
    private boolean retainingConfig;
    /**
     * Set when a refresh spinner was requested before the options menu existed.
     * onCreateOptionsMenu shows the spinner once the refresh item is available, and the flag is
     * kept across recreation in the saved state.
     */
    private boolean progressPending;
    private String statusText;
    private PlayMode sourceType = PlayMode.STREAM;
    private Toast toast = null;
    /**
     * bindPlayer binds only when neither this flag nor playerBinding is set, and playTrack binds
     * only when this one is clear. onStop clears both after unbinding.
     */
    boolean playerBound = false;
    private boolean playerBinding = false;
    /**
     * The track-info lookup started when dialog 3 is prepared; onDestroy cancels it if it is still
     * running.
     */
    Cancelable currentTask;
    private View trackInfoView;
    /**
     * While true, preparing dialog 2 fills it from the trackInfo fields below. Those fields and
     * this flag go through onSaveInstanceState and come back in onCreate.
     */
    boolean showingTrackInfo;
    /**
     * Track whose info is being fetched. It is saved so a recreated activity still knows it, and
     * its presence also sets the playlist load's age limit to 0 in onCreate.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, measured in onSaveInstanceState while the dialog shows.
     */
    int trackInfoScrollY;
    /**
     * ringtoneEnabled, notificationEnabled and alarmEnabled gate context-menu groups 1, 2 and 3; a
     * disabled group is still reported as handled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Adds the share entry to the context menu and lets group 4 act.
     */
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the action-bar share provider or removes the share
     * item.
     */
    private boolean shareAvailable = false;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it for expandable playlists,
     * and it is kept across recreation.
     */
    private boolean refreshNeeded;
    /**
     * cacheBound and cacheBinding gate the cache bind in onStart the way the player flags gate
     * bindPlayer; onStop clears both after unbinding.
     */
    boolean cacheBound;
    private boolean cacheBinding;
    /**
     * Also decides whether onStop asks the manager service to save the playlist.
     */
    private boolean playlistExpandable;
    /**
     * Shared with the receivers, which replace it when the manager delivers a loaded or expanded
     * copy. For expandable playlists it stays null until that copy arrives, so every use
     * null-checks it.
     */
    Playlist playlist;
    CacheStore adapterListener;
    /**
     * Shared with the receivers and null-checked on every use; onDestroy drops the reference.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * Created by the cache receiver when this screen's cache file has loaded; onStop cancels it.
     */
    CacheUpdateTask cacheUpdateTask;
    boolean timeShown = false;

    // UI object references
    private TextView trackTitleView;
    /**
     * currentTimeView and seekBar are looked up lazily; onStop clears seekBar so it is found again
     * after a restart.
     */
    TextView currentTimeView;
    SeekBar seekBar;
    /**
     * Released in onDestroy by clearing both its drawables.
     */
    private ImageView frostingImage;
    /**
     * Added to every list position to get the playlist index. Context menu item ids carry the raw
     * position, and the offset is applied again when an item is chosen.
     */
    private int listOffset;

    // handler for posted runnables
    private final Handler handler = new Handler();

    // receivers
    private Podcast3552$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is created and registered in onStart, then unregistered and set to null
     * in onStop, so null means not registered.
     */
    private Podcast3552$AudioCacheServiceReceiver cacheReceiver;
    private Podcast3552$PlaylistManagerReceiver playlistReceiver;
    private Podcast3552$SetRingtoneReceiver ringtoneReceiver;

    // Service connections.
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    /**
     * The same connection objects are passed to both bindService and unbindService, which lets
     * onStop release exactly the binding onStart made.
     */
    private ServiceConnection cacheConnection = new ListCacheConnection(this);

    // Runnables.
    private RepeatingTask timeBlinker = new RepeatingTask(new BlinkRunnable(this));
    /**
     * Posted on the seek bar by updateControls, which first removes any queued copy so only one is
     * pending.
     */
    Runnable updater = new ProgressUpdater(this);

    // scroll position
    private Parcelable listState;

    /**
     * Builds share text in this order: the listening_to string, the title, a parenthesised list of
     * whichever of album, artist and date are present, then the URL. For title Ep1, album Show and
     * no artist or date it gives the listening_to string, Ep1 (Show), then the URL. Without a
     * title it returns the listening_to string and the URL. For a null item, or one with neither
     * title nor URL, it returns an empty string.
     */
    private String describeTrack(AudioItem audioItem) {
        String description = "";
        if (audioItem != null) {
            String listeningTo = getString(R.string.listening_to);
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                description = listeningTo + " " + title;
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String date = audioItem.getDate();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveDate = date != null && date.length() > 0;
                // Each part after the first present one is preceded by a comma, so the parentheses
                // never open with a separator.
                if (haveAlbum || haveArtist || haveDate) {
                    description = description + " (";
                    if (haveAlbum) {
                        description = description + album;
                        if (haveArtist) {
                            description = description + ", " + artist;
                        }
                        if (haveDate) {
                            // The date string is parsed and reformatted for the device locale with
                            // an abbreviated month.
                            description = description + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (haveArtist) {
                        description = description + artist;
                        if (haveDate) {
                            description = description + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (haveDate) {
                        description = description + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    description = description + ")";
                }
                if (description.length() > 0) {
                    description = description + " ";
                }
                description = description + audioItem.getUrl();
            } else {
                String uri = audioItem.getUrl();
                if (uri != null && uri.length() > 0) {
                    description = listeningTo + " " + audioItem.getUrl();
                }
            }
        }
        return description;
    }

    /**
     * Hands a track to SetRingtoneService with the item, the playlist folder and the
     * RingtoneManager type; the service reports back through broadcasts to the ringtone receiver.
     * The request needs mounted external storage, an attached playlist and a valid index, and live
     * streams are refused. Each failure shows a long toast. type must be one of the three
     * RingtoneManager types, because ringtoneTypeName throws for any other value.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // get the selected item.
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.isLive()) {
                        // this track is a live stream; it can't be set as a
                        // ringtone.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // start the service to set the ringtone.
                        Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.mivorio.dev86290.app235165.SetRingtoneService.AUDIO_ITEM", audioItem);
                        service.putExtra("com.mivorio.dev86290.app235165.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        service.putExtra("com.mivorio.dev86290.app235165.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(service);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The exit ad is requested before the default back handling finishes the activity.
     */
    public void onBackPressed() {
        AdHelper.showExitAd(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons. Play hands this playlist to the service and starts it at the
     * playlist's current index, or at 0 without a playlist. Previous and next go through the
     * service only while it is playing this playlist. Otherwise they just move the playlist's
     * cursor and redraw the rows, so the next play starts from the moved position.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // setPlaylist followed by start makes the service play this screen's list
                    // before the PLAY intent names a track index in it.
                    audioService.setPlaylist(playlist);
                    audioService.start();
                    Intent play = new Intent(audioService.getPlayAction());
                    int trackNumber = 0;
                    if (playlist != null) {
                        trackNumber = playlist.getCurrentIndex();
                    }
                    play.putExtra("com.mivorio.dev86290.app235165.extra.TRACK_INDEX", trackNumber);
                    play.putExtra("com.mivorio.dev86290.app235165.extra.PLAYER_TYPE", 2);
                    startService(play);
                    AnalyticsUtil.trackEvent("Podcast", "Play", "Podcast3552");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(audioService.getPauseAction());
                    startService(pause);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction());
                    startService(stop);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    Intent previous = new Intent(audioService.getRewindAction());
                    startService(previous);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent next = new Intent(audioService.getSkipAction());
                    startService(next);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder order = getPlayOrder();
                if (order == PlayOrder.SEQUENTIAL) {
                    order = PlayOrder.SHUFFLE;
                } else {
                    order = PlayOrder.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist it
                // counts as OFF, so the first tap chooses ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                }
            }
        }
    }

    /**
     * Dispatches context menu choices by group id. The item id is the list row, and adding
     * listOffset gives the playlist index; row 2 with offset 0 acts on playlist item 2. Every
     * known group reports handled even when its precondition fails, so only unknown groups reach
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            menuItemIndex = listOffset + menuItemIndex;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the track as ringtone, notification sound or alarm sound, each
                // only when that option is enabled.
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent sendThis = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(menuItemIndex);
                            if (audioItem != null) {
                                String description = describeTrack(audioItem);
                                // An empty description, meaning a track with no title and no URL,
                                // falls back to naming the screen's title.
                                if (description.length() == 0) {
                                    String appName = ActionBarHelper.getActivityTitle(this, activityIndex);
                                    description = getString(R.string.listening_to) + " " + appName;
                                }
                                if (description != null && description.length() > 0) {
                                    sendThis = new Intent(Intent.ACTION_SEND);
                                    sendThis.setType("text/plain");
                                    sendThis.putExtra(Intent.EXTRA_TEXT, description);
                                }
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendThis != null) {
                            startActivity(sendThis);
                        }
                    }
                    handled = true;
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            audioItem.isLive();
                            trackInfoItem = audioItem;
                            // Dialog 3 is the progress dialog; preparing it starts the metadata
                            // lookup for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    // download and play this track.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.isLive()) {
                                // Uses the bound cache service when available; otherwise it starts
                                // the service with a DOWNLOAD intent carrying the URL and AUTOPLAY
                                // true. The cache receiver starts playback when the DOWNLOADED or
                                // ALREADY_IN_CACHE broadcast for a URL in this playlist arrives
                                // with autoplay set.
                                if (cacheService != null) {
                                    cacheService.downloadFile(audioItem.getUrl(), false, true);
                                } else {
                                    Intent download = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.DOWNLOAD");
                                    download.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", audioItem.getUrl());
                                    download.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", true);
                                    startService(download);
                                }
                                AnalyticsUtil.trackEvent("Podcast", "Play", "Podcast3552");
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    // download this track.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.isLive()) {
                                if (cacheService != null) {
                                    cacheService.downloadFile(audioItem.getUrl(), false, false);
                                } else {
                                    Intent download = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.DOWNLOAD");
                                    download.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", audioItem.getUrl());
                                    download.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", false);
                                    startService(download);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    // Cancelling needs the bound cache service; unlike download and delete, there
                    // is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    handled = true;
                    break;
                case 14:
                    // stream this track.
                    playTrack(menuItemIndex);
                    AnalyticsUtil.trackEvent("Podcast", "Play", "Podcast3552");
                    handled = true;
                    break;
                case 15:
                    // play this track.
                    playTrack(menuItemIndex);
                    AnalyticsUtil.trackEvent("Podcast", "Play", "Podcast3552");
                    handled = true;
                    break;
                case 16:
                    // Pause the currently-playing track.
                    boolean isPlaylistActive = false;
                    // Pause and stop act only when the chosen row is the current track of the
                    // playlist the service is playing. The service is started and told to update
                    // playback before the intent is sent.
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.getCurrentIndex() == menuItemIndex) {
                            isPlaylistActive = true;
                        }
                    }
                    if (isPlaylistActive) {
                        audioService.start();
                        audioService.updatePlayback(true);
                        Intent pause = new Intent(audioService.getPauseAction());
                        startService(pause);
                    }
                    handled = true;
                    break;
                case 17:
                    // Stop the currently-playing track.
                    isPlaylistActive = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.getCurrentIndex() == menuItemIndex) {
                            isPlaylistActive = true;
                        }
                    }
                    if (isPlaylistActive) {
                        audioService.start();
                        audioService.updatePlayback(true);
                        Intent pause = new Intent(audioService.getStopAction());
                        startService(pause);
                    }
                    handled = true;
                    break;
                case 18:
                    // Rewind the track to the beginning.
                    if (audioService != null && playlist != null) {
                        isPlaylistActive = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.getCurrentIndex() == menuItemIndex) {
                            isPlaylistActive = true;
                        }
                        // Rewind resets to 0 the resume position stored under the track's URL, the
                        // value playTrack later sends as SEEK_TO. For the active track it also
                        // seeks the player to the start. Either way the rows are redrawn.
                        boolean doAdapterUpdate = false;
                        if (isPlaylistActive) {
                            audioService.start();
                            audioService.updatePlayback(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getItem(menuItemIndex).getUrl(), 0);
                            }
                            doAdapterUpdate = true;
                        } else if (cacheService != null) {
                            cacheService.putInt(playlist.getItem(menuItemIndex).getUrl(), 0);
                            doAdapterUpdate = true;
                        }
                        if (doAdapterUpdate) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    // delete the downloaded file.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            // The DELETED broadcast that follows is what shows the confirmation
                            // toast, through the cache receiver.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUrl());
                            } else {
                                Intent delete = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.DELETE");
                                delete.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", audioItem.getUrl());
                                startService(delete);
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Restores the track-info and refresh state saved by onSaveInstanceState, then obtains the
     * playlist. An expandable playlist is loaded asynchronously by the manager service, unless a
     * load is already running, and arrives through the playlist receiver. Otherwise the playlist
     * is built synchronously from resources and shown at once. When a load is already running,
     * only the refresh flags and the spinner are restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean needTrackInfo = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        AnalyticsUtil.initTracking(this);
        // Resolved only once; a value already set is kept.
        if (activityIndex == -1) {
            activityIndex = ActionBarHelper.getActionBarMode(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayHomeUp(actionBar, false);
            ActionBarHelper.applyMode(actionBar, activityIndex);
        }
        ListView listView = this.getListView();
        // Long presses on rows then open the per-track menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending lookup or an open info dialog both mean track info has to be restored
            // after recreation.
            needTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // While the manager is already loading, no second load is started; its result still
        // reaches the playlist receiver.
        if (!Podcast3552_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                refreshNeeded = true;
                // The age limit passed with the load is one day, 24 * 60 * 60 * 1000 = 86,400,000
                // ms, and 0 when track info is being restored.
                long maxAge = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || needTrackInfo) {
                    maxAge = 0;
                }
                // Start the service to load the playlist.
                Intent load = new Intent("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.action.LOAD", null, this,
                        Podcast3552_PlaylistManager.class);
                load.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.FILENAME", "Podcast3552_playlist.json");
                load.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(load);
            } else {
                // The playlist is not expandable; build it directly.
                playlist = new PlaylistBuilder(this)
                        .setId("Podcast3552/podcast_playlist_235165_86290_3552")
                        .addTracks(this).setTrigger(PlaylistTrigger.MANUAL)
                        .setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName("com.mivorio.dev86290.app235165.Podcast3552_Episode")
                        .build();
                populateList(listView);
            }
        } else {
            // After recreation the flags came from the saved state; only a fresh start recomputes
            // them.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this);
            }
            // If an expansion is in flight, the spinner is shown now, or left pending until the
            // menu exists.
            if (Podcast3552_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Allow external-to-app volume control.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.initAds(this, (LinearLayout) findViewById(R.id.contentLayout));
        AppHelper.onActivityCreated(this);
    }

    /**
     * Builds the per-track menu from the track's cache and playback state. Each item's id is the
     * raw list position, and listOffset is applied both here and in onContextItemSelected to find
     * the playlist item. Download and playback items need the bound cache service. Share and track
     * info are added for any valid index, and nothing is added for an invalid one.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        int menuItemIndex = position;
        menuItemIndex = listOffset + menuItemIndex;
        if (playlist != null && playlist.isValidIndex(menuItemIndex)) {
            AudioItem selectedItem = playlist.getItem(menuItemIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                // This branch covers downloadable, non-streamable tracks that are not in the cache
                // yet; every other track, including downloaded and streamable ones, gets the play
                // branch.
                if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.isStreamable()
                        && !cacheService.isDownloaded(selectedItem.getUrl())) {
                    // The track is not in the cache.
                    boolean downloadable = false;
                    String fromUri = selectedItem.getUrl();
                    CacheEntry status;
                    if (cacheService != null) {
                        status = cacheService.getObject(fromUri);
                        // Download is offered only when the track is not queued, downloading,
                        // downloaded or playing; download-and-play is also hidden while the track
                        // is streaming.
                        if (status != CacheEntry.QUEUED && status != CacheEntry.DOWNLOADING &&
                                status != CacheEntry.DOWNLOADED &&
                                status != CacheEntry.PLAYING) {
                            downloadable = true;
                        }
                    }
                    if (downloadable) {
                        if (cacheService.getObject(selectedItem.getUrl()) != CacheEntry.STREAMING) {
                            menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
                    }
                    boolean cancellable = false;
                    String url = selectedItem.getUrl();
                    if (cacheService != null && cacheService.getObject(url) == CacheEntry.DOWNLOADING) {
                        cancellable = true;
                    }
                    if (cancellable) {
                        menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);
                    }
                    boolean streamable = false;
                    String streamUri = selectedItem.getUrl();
                    if (cacheService != null) {
                        status = cacheService.getObject(streamUri);
                        // Streaming is offered unless the track is already streaming, downloading,
                        // downloaded or playing.
                        if (status != CacheEntry.STREAMING &&
                                status != CacheEntry.DOWNLOADING &&
                                status != CacheEntry.DOWNLOADED &&
                                status != CacheEntry.PLAYING) {
                            streamable = true;
                        }
                    }
                    if (streamable) {
                        menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
                    }
                    boolean isCurrentTrack = audioService != null && playlist.matches(audioService.getPlaylist())
                            && playlist.getCurrentIndex() == menuItemIndex;
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                    }
                    // Stop and rewind apply to the current track while it plays or is paused, and
                    // rewind also needs a position past 0. Any other track gets rewind when a
                    // resume position above 0 is stored for its URL.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else if (cacheService.getInt(selectedItem.getUrl()) > 0) {
                        menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                } else {
                    boolean isCurrentTrack = audioService != null && playlist.matches(audioService.getPlaylist())
                            && playlist.getCurrentIndex() == menuItemIndex;
                    // In this branch the playlist's own state decides. Play is offered unless this
                    // row is the current track and playing. Pause appears while it plays or
                    // prepares, and stop appears unless it is stopped.
                    PlaybackState state = playlist.getState();
                    if (!isCurrentTrack || state != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else if (cacheService.getInt(selectedItem.getUrl()) > 0) {
                        menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                    // Delete is offered only for files the cache reports as downloaded.
                    if (selectedItem != null && cacheService.isDownloaded(selectedItem.getUrl())) {
                        menu.add(19, info.position, 0,
                                R.string.podcast_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        }
    }

    /**
     * Creates the managed dialogs. Dialog 0 is the about dialog. Dialog 2 is the track-info
     * dialog, whose view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
     * Dialog 3 is an indeterminate progress dialog shown while info loads; cancelling it goes to
     * LoadCancelListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok,
                                new DialogOkListener(this))
                        .setOnCancelListener(new DismissCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new LoadCancelListener(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent describing the current track only when sharing is
     * available; otherwise the share item is removed. The refresh item is kept and remembered only
     * when a refresh is needed, and a spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareAvailable) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)
                        shareMenu.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateCommonItems(inflater, menu);
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info lookup still running, and drops the references to the item, the
     * service and the frosting image's drawables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row and passes the whole playlist.
     * FLAG_ACTIVITY_CLEAR_TOP brings an episode screen already in the task forward and closes
     * anything above it.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int menuItemIndex = position;
        menuItemIndex = listOffset + menuItemIndex;
        // A negative index, possible only with a negative offset, opens nothing.
        if (menuItemIndex >= 0) {
            Intent player = new Intent(this, Podcast3552_Episode.class);
            player.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            player.putExtra("TRACK_INDEX", menuItemIndex);
            player.putExtra("PLAYLIST", playlist);
            startActivity(player);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles this screen's menu items. Anything left unhandled goes to ActionBarHelper, then to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.preferences:
                Intent prefsIntent = new Intent(this, PodcastPreferences.class);
                startActivity(prefsIntent);
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so populateList can return the rebuilt list
                // to the same rows.
                savePosition();
                expandPlaylist();
                AnalyticsUtil.trackEvent("Podcast", "Refresh", "Podcast3552");
                AnalyticsUtil.trackTrackerEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                // Go to current track needs the service to be playing this playlist and the
                // playlist to have a current index; otherwise a toast says no track is available.
                if (playlist != null && audioService != null) {
                    boolean isPlaylistActive = false;
                    isPlaylistActive = playlist.matches(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (isPlaylistActive && index != -1) {
                        Intent player = new Intent(this, Podcast3552_Episode.class);
                        player.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        player.putExtra("TRACK_INDEX", index);
                        player.putExtra("PLAYLIST", playlist);
                        startActivity(player);
                    } else {
                        Toast.makeText(this,
                                R.string.no_current_track_available,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track_available,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction());
                    startService(stop);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_off: {
                PlayOrder order = PlayOrder.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                PlayOrder order = PlayOrder.SHUFFLE;
                break;
            }
            // Repeat choices from the menu apply without a toast (null message) and only when a
            // playlist exists; without one they fall through to the helpers.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The list position and playback cursor are written to preferences on every pause, so
     * populateList can restore the scroll later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePosition();
        AdHelper.pauseAds();
        AdHelper.releaseAds();
        retainingConfig = false;
    }

    /**
     * Fills the dialogs before each showing. For dialog 2 it sets the title, or a placeholder, and
     * shows each optional field with its heading and divider line only when its text is non-empty.
     * For dialog 3 it starts a lookup that matches the track: stream info for live tracks, asset
     * metadata for local ones, URL metadata otherwise. The task goes into currentTask so onDestroy
     * can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted to the scroll view instead of run now, so it executes
                                // after the current pass of the main thread has handled the new
                                // text.
                                scrollView.post(new ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // The context menu sets trackInfoItem before showDialog(3), or it comes back from
            // saved state.
            if (trackInfoItem != null) {
                AudioItem audioItem = trackInfoItem;
                if (audioItem.isLive()) {
                    trackInfoItem = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    currentTask = task;
                    task.execute(audioItem.getUrl());
                } else {
                    trackInfoItem = audioItem;
                    TrackInfoMetadataCallback callback = new TrackInfoMetadataCallback(this, audioItem);
                    if (audioItem.isLocal()) {
                        MetadataAsyncTask task = new MetadataAsyncTask(callback);
                        currentTask = task;
                        try {
                            AssetFileDescriptor afd = null;
                            String filePath = audioItem.getUrl();
                            String folder = playlist.getFolder();
                            // Local tracks are assets under the playlist's folder. For folder f
                            // and URL a.mp3 the asset path is f/a.mp3, and a null or empty folder
                            // leaves the URL as the path.
                            if (folder != null && !"".equals(folder)) {
                                filePath = folder + "/" + filePath;
                            }
                            afd = getAssets().openFd(filePath);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        UrlMetadataTask task = new UrlMetadataTask(callback);
                        currentTask = task;
                        task.execute(audioItem.getUrl());
                    }
                }
            } else {
                // With no item to look up, a toast is posted and the event is tracked.
                if (handler != null) {
                    handler.post(new TrackInfoToastRunnable(this));
                }
                AnalyticsUtil.trackTrackerEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Go to current track is visible only while the service is playing this playlist and that
     * playlist has a current index, the same test its handler applies.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            boolean ok = false;
            if (playlist != null && audioService != null) {
                boolean isPlaylistActive = false;
                isPlaylistActive = playlist.matches(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                ok = isPlaylistActive && index != -1;
            }
            gotoItem.setVisible(ok);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The scroll state is only stored here; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved list scroll is applied once; clearing listState stops later resumes from jumping
     * back to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdHelper.resumeAds(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the track-info dialog's content and scroll offset, and the refresh
     * flags under the keys that onCreate and onRestoreInstanceState read. The dialog's scroll
     * offset is measured and written only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept in the field too, so onResume reapplies it if the activity resumes without being
        // recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player and the cache service and registers the four receivers. Each bind or
     * registration is guarded by its flags or a null field, so repeated starts never bind twice or
     * register a receiver twice; onStop resets the guards. The filters also list actions such as
     * CANCELLED and TRACK_CHANGED that no receiver branch matches.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdHelper.startAds();
        ActionBarHelper.updateMode(getSupportActionBar(), activityIndex);
        sourceType = PodcastPreferences.getPlayMode(this);
        bindPlayer();
        // cacheBinding is set before bindService so a second onStart before the connection arrives
        // does not bind again.
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent start = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.START");
            bindService(start, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev86290.app235165.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast3552$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app235165.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app235165.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app235165.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app235165.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app235165.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3552$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev86290.app235165.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev86290.app235165.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3552$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3552$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        AnalyticsUtil.startActivitySession(this, "Podcast");
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless a save is already running, cancels
     * the cache update and unbinds the player. It detaches the adapter from the cache store before
     * unbinding the cache, so the adapter keeps no store from an unbound service. Finally it
     * unregisters the receivers and forgets cached views. Clearing the bound flags lets the next
     * onStart bind again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast3552_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        if (playerBound) {
            unbindService(audioConnection);
            playerBound = false;
            playerBinding = false;
        }
        // The cast relies on populateList being the only place that installs an adapter.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore((CacheStore) null);
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdHelper.stopAds();
        AnalyticsUtil.endActivitySession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }

    /**
     * Installs a PlaylistAdapter on the first call; later calls point the existing adapter at the
     * current playlist and, when bound, at the cache service. It then restores the scroll that
     * savePosition stored, defaulting to row 0 at offset 0.
     */
    void populateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, cacheService);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (cacheService != null) {
                        adapter.setCacheStore(cacheService);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int ix = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(ix, top);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the path the cache
     * stores for that URI names an existing file.
     */
    boolean isCachedFileAvailable(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getRawString(uri)).exists();
    }

    /**
     * Hands newPlaylist to the audio service and, when the service was already playing a matching
     * playlist, carries its current track and playback state over. When the service holds a
     * non-matching playlist, the method returns without touching the service. When the service
     * holds none, the new playlist is simply installed and the service started.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // Index carrying is skipped when the service's playlist equals this screen's
                // playlist field; otherwise it only runs for a service playlist that matches the
                // new one.
                if (!oldPlaylist.equals(playlist)) {
                    // Only sync the index when the service holds a matching playlist.
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    // If a refresh moved the playing track, its old index no longer points at it;
                    // the track is then looked up by item, then by URL. For example, a new episode
                    // inserted at the top moves playing index 3 to 4, so getItem(3) differs and
                    // indexOf returns 4.
                    if (index == -1 || !audioService.getCurrentItem().isSameAs(newPlaylist.getItem(index))) {
                        // look up the active track in the new playlist, where a refresh may have moved it.
                        AudioItem activeTrack = audioService.getCurrentItem();
                        if (activeTrack != null) {
                            index = newPlaylist.indexOf(activeTrack);
                            if (index == -1) {
                                // try getting the index based on the file path.
                                index = newPlaylist.indexOfUrl(activeTrack.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // update the playback information.
                newPlaylist.setState(audioService.getState());
            }
            // Reached in every case except the mismatched early return, so the new playlist
            // becomes the service's playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.start();
        }
    }

    /**
     * Asks the manager service to expand a playlist built with the same id, order and owner as
     * onCreate's, but without adding tracks. It passes the resource arrays of files, titles,
     * descriptions and track types and the file to save to. The result comes back as
     * PLAYLIST_EXPANDED or ERROR to the playlist receiver, and the refresh spinner stays up until
     * then.
     */
    final void expandPlaylist() {
        Intent expand = new Intent("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.action.EXPAND", null, this, Podcast3552_PlaylistManager.class);
        Playlist playlistCopy = new PlaylistBuilder(this)
                .setId("Podcast3552/podcast_playlist_235165_86290_3552")
                .setTrigger(PlaylistTrigger.MANUAL)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName("com.mivorio.dev86290.app235165.Podcast3552_Episode").build();
        if (playlistCopy != null) {
            expand.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.PLAYLIST", playlistCopy);
            expand.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3552_track_files);
            expand.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3552_track_titles);
            expand.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3552_track_descriptions);
            expand.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3552_track_types);
            expand.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.FILENAME", "Podcast3552_playlist.json");
            expand.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expand);
            showRefreshProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            this.populateList(getListView());
        }
    }

    /**
     * Makes index current, hands the playlist to the service and sends PLAY for that index. It
     * adds SEEK_TO when the cache holds a resume position of 0 or more for the track's URL, so a
     * stored 42000 starts playback there and a negative value sends no seek. If the player is not
     * bound, it also binds, using the same PLAY intent.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.start();
                audioService.updatePlayback(true);
                Intent play = new Intent(audioService.getPlayAction());
                play.putExtra("com.mivorio.dev86290.app235165.extra.TRACK_INDEX", index);
                int getResult = -1;
                if (cacheService != null) {
                    getResult = cacheService.getInt(audioItem.getUrl());
                    if (getResult >= 0) {
                        play.putExtra("com.mivorio.dev86290.app235165.extra.SEEK_TO", getResult);
                    }
                }
                startService(play);
                // Cleared so the next setTrackTitle looks the view up again.
                trackTitleView = null;
                if (!playerBound) {
                    this.playerBinding = true;
                    bindService(play, this.audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Builds a plain-text send intent. While the service has a track loaded, the text is the
     * listening_to string with the now-playing info, unless that info is empty or the no_track
     * string, followed by the current item's URL. Otherwise it describes the playlist's current
     * item. If both give nothing, it names the screen's title, so the text is never empty.
     */
    private Intent createShareIntent() {
        String description = "";
        if (audioService != null && audioService.isLoaded()) {
            String playTitle = audioService.getNowPlayingInfo();
            if (playTitle != null && playTitle.length() > 0 && !playTitle.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to) + " " + playTitle;
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (description.length() > 0) {
                    description = description + " ";
                }
                description = description + audioItem.getUrl();
            }
        } else if (playlist != null) {
            int currentIndex = playlist.getCurrentIndex();
            if (currentIndex != -1) {
                AudioItem audioItem = playlist.getCurrentItem();
                description = describeTrack(audioItem);
            }
        }
        if (description.length() == 0) {
            String appName = ActionBarHelper.getActivityTitle(this, activityIndex);
            description = getString(R.string.listening_to) + " " + appName;
        }
        Intent sendThis = new Intent(Intent.ACTION_SEND);
        sendThis.setType("text/plain");
        sendThis.putExtra(Intent.EXTRA_TEXT, description);
        return sendThis;
    }

    /**
     * Swaps the refresh item for a progress view when the menu exists; otherwise it records the
     * request so onCreateOptionsMenu can show it later.
     */
    void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * The pending flag is always cleared, so a later menu creation never shows a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Sends the current playlist to the manager service for saving under the same filename the
     * load request in onCreate names.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.action.SAVE", null, this, Podcast3552_PlaylistManager.class);
        save.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.FILENAME", "Podcast3552_playlist.json");
        save.putExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.PLAYLIST", playlist);
        startService(save);
    }

    /**
     * Maps a RingtoneManager type to its display name for the toasts; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Applies the mode to both the service and the playlist, and stores its enum name under
     * REPEAT_MODE in a shared preferences file. A non-empty message is shown in a single reused
     * toast, so rapid taps replace its text instead of queueing new toasts.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app235165.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * The order comes from the playlist first, then from the service, and is SEQUENTIAL when
     * neither exists.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = null;
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * The text is also kept in statusText, which is saved and shown again after recreation.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks the time view up on first use, then sets its text.
     */
    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Brings the seek bar and the list rows up to date with the bound services; while this
     * screen's playlist is the player's, the progress updater runs.
     */
    final void updateControls() {
        if (seekBar == null) {
            seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (seekBar != null && isPlaylistActive()) {
            seekBar.setMax(audioService.getDuration());
            // Removing the updater first keeps a single copy queued, however often state changes
            // arrive.
            seekBar.removeCallbacks(updater);
            seekBar.post(updater);
        }
        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds to the audio service with player type 2 unless a bind is held or pending;
     * playerBinding blocks a second bind until onStop clears it.
     */
    final void bindPlayer() {
        if (!playerBound && !playerBinding) {
            playerBinding = true;
            Intent start = new Intent("com.mivorio.dev86290.app235165.audio.action.START");
            start.putExtra("com.mivorio.dev86290.app235165.extra.PLAYER_TYPE", 2);
            bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Records the first visible row and its top offset in pixels, which populateList passes to
     * setSelectionFromTop, plus the playback state and current index. An empty list stores row 0
     * with top 0.
     */
    private void savePosition() {
        int pos = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when a service is bound and its playlist matches this screen's. The receivers and
     * controls use it to decide whether playback events concern this list.
     */
    final boolean isPlaylistActive() {
        boolean isPlaylistActive = (audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist()));
        return isPlaylistActive;
    }
}
