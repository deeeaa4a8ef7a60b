/*
 * Activity that shows one episode of a playlist and controls its playback and download. onStart
 * shows the track named by the intent or saved state, binds the audio and cache services, and
 * registers three broadcast receivers. onStop saves the cache file, unbinds both services,
 * unregisters the receivers and drops cached views, so the service fields are null outside that
 * window and the methods check them before use. The receivers and service connections call the
 * package-visible fields and methods here. These keep the status text, seek bar, play/pause
 * buttons and the download, cancel and delete menu items in step with the cached status of the
 * current URL. Tapping the play or pause controls opens a context menu built from that same
 * status.
 */
package com.mivorio.dev86290.app235165;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast3552_Episode extends SherlockActivity {
	private ImageView backgroundImage;
	private TextView statusText;

	/**
	 * Package-visible because the receivers and progressRunnable write to it. It is set to null in
	 * onStop, so code that may run earlier should reach it through getSeekBar().
	 */
	SeekBar seekBar;
	
	/**
	 * Filled from the intent's PLAYLIST extra. trackIndex selects the item on screen, with -1
	 * meaning no track has been shown yet.
	 */
	Playlist playlist;
	/**
	 * Index of this screen in the activity_classes array, found in onCreate. It stays -1 when
	 * there is no match, and the title then falls back to the app name.
	 */
	int activityIndex = -1;
	int trackIndex = -1;
	
	/**
	 * onStart binds only when neither serviceBound nor serviceBinding is set. onStop clears both
	 * flags and the service reference.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	AudioService audioService;
	boolean timeShown;
	/**
	 * Same pair of flags for the cache service. Both are cleared in onStop together with
	 * audioCacheService.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	AudioCacheService audioCacheService;
	
	TextView currentTimeText;
	private TextView totalTimeText;
	
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Shared with both download receivers, which look it up on demand and show or hide it.
	 */
	ProgressBar downloadProgress;
	

	private boolean shareEnabled = false;

	private Podcast3552_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3552_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3552_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
	/**
	 * Replaced in onStart by the stored preference. startPlayback uses it to choose between
	 * streaming and queueing a download.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Created with the thread that constructs the activity. The cache receiver posts a delayed
	 * runnable on it after a file is deleted.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Both listeners open the same context menu. updatePlayPauseButtons only swaps which one the
	 * buttons area uses.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private ToggleClickListener pauseClickListener = new ToggleClickListener();

	private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
	
	/**
	 * Repeats EpisodeBlinkRunnable on its own handler. startTimeBlink schedules it while paused,
	 * and stopTimeBlink removes it.
	 */
	private RepeatingTask timeBlinker = new RepeatingTask(new EpisodeBlinkRunnable(this));

	/**
	 * Looks up the seek bar on first use and keeps it, returning null if the layout has none.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Returns the cache's status for url, or defaultValue when the cache is unbound or reports
	 * NONE. For example, a downloaded file that starts playing keeps showing DOWNLOADED rather
	 * than PLAYING.
	 */
	final CacheEntry resolveStatus(String url, CacheEntry defaultValue) {
		CacheEntry status = CacheEntry.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getObject(url);
		}
		return status == CacheEntry.NONE ? defaultValue : status;
	}
	
	/**
	 * Makes index the shown track. It fills the text views, restores status and saved position
	 * from the cache, then syncs the menu items and the controls with the audio service's current
	 * state. It returns early, leaving trackIndex unchanged, when there is no playlist or no item
	 * at index.
	 */
	void showTrack(int index) {
		if (playlist == null) return;
		AudioItem item = playlist.getItem(index);
		if (item == null) return;
		
		trackIndex = index;
		
		String title = item.getTitle();
		String description = item.getDescription();
		String dateString = "";

		// A parseable date is shown relative to now at minute resolution with abbreviated units.
		// An unparseable one is shown as given, and an empty or null date hides the date view.
		if (item.getDate() != null && item.getDate().length() > 0) {
			Date date = DateParser.parse(item.getDate());
			Date now = new Date();
			if (date != null) {
				dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			}
			else {
				dateString = item.getDate();				
			}
		}
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// Track numbers are 1-based on screen. Index 0 of a 12-item playlist is formatted
			// through x_of_y with 1 and 12.
			String track = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
		
			if (trackText != null) {
				trackText.setText(track);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}

		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (dateString != null && dateString.length() > 0) {
			if (dateText != null) {
				dateText.setText(dateString);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (dateText != null) {
				dateText.setVisibility(View.GONE);
			}
		}
		
		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		if (descriptionText != null) {
			if (description != null) {
				descriptionText.setText(description);
			}
			else {
				descriptionText.setText(getString(R.string.no_description));
			}
		}
		
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		
		// the artist is always empty here, so the artist section stays hidden
		String artistTitle = "";
		
		if (artistTitle.length() > 0) {
			if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artistTitle);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (artistHeading != null) artistHeading.setVisibility(View.GONE);
			if (artistLine != null) artistLine.setVisibility(View.GONE);
			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}
		}
		
		// Cached status and position are applied first, so the live player state applied further
		// down overrides them when a service is bound.
		updateStatusFor(item.getUrl());
		restoreProgress(item.getUrl());
		
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatDuration(item.getDuration())); 
			// The item duration is multiplied by 1000 for the seek bar max, so a duration of 90
			// gives a max of 90000.
			if (getSeekBar() != null) seekBar.setMax(item.getDuration() * 1000);
		}

		updateMenuVisibility();
		updateCacheMenuItems();

		// Applies the same per-state handling as the audio service receiver's STATE_CHANGED
		// branch, but to the state the bound service reports now.
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());

			PlaybackState state = audioService.getState();
			
			if (state == PlaybackState.Playing) {
				updateSeekBar();
				stopTimeBlink();
				setPlaybackStatus(resolveStatus(getCurrentUrl(), CacheEntry.PLAYING));
			}
			else
			if (state == PlaybackState.Paused) {
				startTimeBlink();
				setPlaybackStatus(CacheEntry.PAUSED);
			}
			else
			if (state == PlaybackState.Stopped) {
				resetProgress();
				stopTimeBlink();
				setPlaybackStatus(resolveStatus(getCurrentUrl(), CacheEntry.STOPPED));
			}
			else
			if (state == PlaybackState.Preparing) {
				stopTimeBlink();
				if (playlist != null) {
					AudioItem i = playlist.getItem(trackIndex);
					// "Buffering" is shown only for downloadable items whose cache isDownloaded(url)
					// returns false.
					if (i != null && i.isDownloadable()) {
						boolean live = false;
						if (audioCacheService != null) {
							live = audioCacheService.isDownloaded(i.getUrl());
						}
						if (!live) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
		
		AnalyticsUtil.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
	}
	
	/**
	 * Starts the service with the intent, then binds with the same intent if not yet bound. When
	 * already bound, the seek bar is refreshed at once from the service.
	 */
	void startAudioService(Intent serviceIntent) {
		startService(serviceIntent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updateSeekBar();
		}
	}
	
    /**
     * The view is registered for a context menu only around openContextMenu, so a single tap opens
     * the menu.
     */
    private final class PlayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			registerForContextMenu(v);
			openContextMenu(v);
			unregisterForContextMenu(v);
		}
    }

    private final class ToggleClickListener implements View.OnClickListener {
		public void onClick(View v) {
			registerForContextMenu(v);
			openContextMenu(v);
			unregisterForContextMenu(v);
		}
    }

	/**
	 * Offset for the context menu item ids below. The items appear in the order they are added,
	 * because every add uses the same order value 0.
	 */
	private static final int CONTEXT_ITEM_BASE = 10;
	
	/**
	 * Returns "" when there is no playlist or no item at trackIndex. Callers compare the result
	 * with broadcast URIs, which they first require to be non-empty.
	 */
	final String getCurrentUrl() {
		String result = "";
		if (playlist != null) {
			AudioItem i = playlist.getItem(trackIndex);
			if (i != null) result = i.getUrl();
		}
		return result;
	}
	
	/**
	 * True only for a non-empty name equal to the current URL. It is false whenever no track is
	 * shown, since getCurrentUrl then returns an empty string.
	 */
	final boolean isCurrentFile(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl());
	}
	
	/**
	 * Shows the status's label, except that STOPPED and READY clear the status line.
	 */
	void setPlaybackStatus(CacheEntry status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status != CacheEntry.STOPPED && status != CacheEntry.READY) {
				statusText.setText(status.getLabel(this));
			}
			else {
				statusText.setText("");
			}
		}
	}
	
	/**
	 * Plays the shown track. When the audio service is bound, it first gets this playlist and is
	 * started. Local and live items then play directly. Other items are handled only when they are
	 * downloadable and not streamable. Each PLAY intent carries the seek bar position as SEEK_TO,
	 * and the same position is stored in the cache under the item's URL.
	 */
	void startPlayback(PlayMode playMode) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) return;
		
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.start();
			audioService.updatePlayback(true);
		}
		
		AudioItem item = playlist.getItem(trackIndex);
		
		if (item == null) return;
		
		if (item.isLocal() || item.isLive()) {
			Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.audio.action.PLAY");
			serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.TRACK_INDEX", trackIndex);
			serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.PLAYER_TYPE", 2);
			int position = getSeekPosition();
			serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.SEEK_TO", position);
			if (audioCacheService != null) {
				audioCacheService.putInt(item.getUrl(), position);
			}
			setPlaybackStatus(CacheEntry.PLAYING);
			startAudioService(serviceIntent);
			return;
		}
		
		// Other items are handled only when downloadable and not streamable. If isDownloaded(url) is
		// true the item is played; otherwise it is streamed in STREAM mode, or a download is
		// queued when canDownload allows it.
		if (!item.isStreamable() && item.isDownloadable()) {
			if (audioCacheService != null) {
				if (audioCacheService.isDownloaded(item.getUrl())) {
					Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.audio.action.PLAY");
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.SEEK_TO", position);
					audioCacheService.putInt(item.getUrl(), position);
					// STREAMING is shown only when the service's current item is this URL and it
					// is still streaming. Otherwise PLAYING is shown.
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
						setPlaybackStatus(CacheEntry.STREAMING);
					}
					else {
						setPlaybackStatus(CacheEntry.PLAYING);
					}
					startAudioService(serviceIntent);
				}
				else if (playMode == PlayMode.STREAM) {
					Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.audio.action.PLAY");
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.SEEK_TO", position);
					audioCacheService.putInt(item.getUrl(), position);
					// The reverse check: the label stays PLAYING when the service already plays
					// this URL from a local file.
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isPlayingLocal()) {
						setPlaybackStatus(CacheEntry.PLAYING);
					}
					else {
						setPlaybackStatus(CacheEntry.STREAMING);
					}
					startAudioService(serviceIntent);
				}
				else if (canDownload(item.getUrl())) {
					String uri = item.getUrl();
					if (uri != null && uri.length() > 0)
					{
						if (ConnectionUtil.isStorageAvailable()) {
							audioCacheService.putInt(item.getUrl(), getSeekPosition());
							if (!audioCacheService.downloadFile(uri, false, true)) {
								Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();							
							}
						}
						else {
							Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			else {
				Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Shows exactly one of play or pause and points the buttons area at the matching listener.
	 * Views are looked up on first use.
	 */
	void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if (buttonsView != null)
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Ids range from CONTEXT_ITEM_BASE + 1 to + 9, and each is handled in onContextItemSelected.
	 */
	static private final int MENU_PLAY					= CONTEXT_ITEM_BASE + 5;
	static private final int MENU_STREAM				= CONTEXT_ITEM_BASE + 4;
	static private final int MENU_REWIND				= CONTEXT_ITEM_BASE + 8;
	static private final int MENU_PAUSE					= CONTEXT_ITEM_BASE + 6;
	static private final int MENU_STOP					= CONTEXT_ITEM_BASE + 7;
	static private final int MENU_DELETE				= CONTEXT_ITEM_BASE + 9;
	static private final int MENU_DOWNLOAD_AND_PLAY		= CONTEXT_ITEM_BASE + 1;
	static private final int MENU_DOWNLOAD				= CONTEXT_ITEM_BASE + 2;
	static private final int MENU_CANCEL_DOWNLOAD		= CONTEXT_ITEM_BASE + 3;
	
	/**
	 * Adds the item only if its id is not already in the menu, so the same id is never listed
	 * twice.
	 */
	private static void addMenuItem(ContextMenu menu, int action, int text) {
		if (menu.findItem(action) == null) {
			menu.add(0, action, 0, text);
		}
	}
	
	/**
	 * True when the service holds a matching playlist and its current index is the shown track,
	 * whether or not audio is actually playing.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == trackIndex;
	}

	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Records PAUSED in the cache before sending the PAUSE action. It does nothing unless this
	 * screen's track is the service's current one.
	 */
	final void pausePlayback() {
		if (!isCurrentTrackPlaying()) return;
		
		if (audioCacheService != null) {
			audioCacheService.putObject(getCurrentUrl(), CacheEntry.PAUSED);
		}
		startService(new Intent("com.mivorio.dev86290.app235165.audio.action.PAUSE"));
	}
	
	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null)
			statusText.setText(text);
	}
	
	/**
	 * False when the cache is unbound or the URL is already QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. Any other status, NONE included, allows a download.
	 */
	private boolean canDownload(String uri) {
		if (audioCacheService != null) {
			CacheEntry status = audioCacheService.getObject(uri);
			if (status == CacheEntry.QUEUED
					|| status == CacheEntry.DOWNLOADING
					|| status == CacheEntry.DOWNLOADED
					|| status == CacheEntry.PLAYING
					)
				return false;
			return true;
		}

		return false;
	}
	
	/**
	 * True only for QUEUED or DOWNLOADING, and always false when the cache is unbound.
	 */
	private boolean isDownloading(String uri) {
		if (audioCacheService != null) {
			CacheEntry status = audioCacheService.getObject(uri);
			if (status == CacheEntry.QUEUED
					|| status == CacheEntry.DOWNLOADING
					)
				return true;
		}
		
		return false;
	}

	/**
	 * Current seek bar progress, or 0 when there is no seek bar. startPlayback sends this value as
	 * the start position.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void updateStatusFor(String uri) {
        if (audioCacheService != null) {
        	setPlaybackStatus(audioCacheService.getObject(uri));
        }
	}

	/**
	 * Only a saved position above 0 is applied, so a track with no stored position leaves the seek
	 * bar unchanged.
	 */
	final void restoreProgress(String currentUrl) {
        if (audioCacheService != null) {
        	int position = audioCacheService.getInt(currentUrl);
        	if (position > 0 && getSeekBar() != null) {
        		seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatTime(position));
        	}
        }
	}
	
	/**
	 * The go-to-current item shows when the bound service plays this playlist and its current
	 * index differs from the shown track. The menu is invalidated only when the visibility
	 * actually changes.
	 */
	final void updateMenuVisibility() {
		if (gotoCurrentItem == null) return;
		
		boolean visible = gotoCurrentItem.isVisible();
		boolean shouldBeVisible = audioService != null && trackIndex != -1 && isPlayingPlaylist() && (playlist == null || playlist.getCurrentIndex() != trackIndex);
		if (visible != shouldBeVisible) {
			gotoCurrentItem.setVisible(shouldBeVisible);
			invalidateOptionsMenu();
		}
	}
	
	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total); 
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	
	/**
	 * Recomputes the visibility of download, cancel and delete from the cache. Download shows when
	 * the item is downloadable, not downloaded, and canDownload allows it. Cancel shows while
	 * DOWNLOADING, and delete shows once the file is downloaded. Without a cache or playlist, all
	 * three are hidden. The options menu is invalidated only if something changed.
	 */
	final void updateCacheMenuItems() {
		boolean notify = false;
		if (audioCacheService != null && playlist != null) {
				String uri = getCurrentUrl();
				AudioItem item = playlist.getItem(trackIndex);
				// isDownloaded(uri) returning true counts as not downloadable here, so the download
				// and cancel items stay hidden in that case, while delete shows only then.
				boolean isDownloadable = item != null && item.isDownloadable() && audioCacheService.isDownloaded(uri) == false;
				if (downloadItem != null) {
					boolean visible = downloadItem.isVisible();
					boolean shouldBeVisible = isDownloadable && canDownload(uri);
					if (visible != shouldBeVisible) {
						downloadItem.setVisible(shouldBeVisible);
						notify = true;
					}
				}
				if (cancelDownloadItem != null) {
					boolean visible = cancelDownloadItem.isVisible();
					boolean shouldBeVisible = isDownloadable && audioCacheService != null && audioCacheService.getObject(uri) == CacheEntry.DOWNLOADING;
					if (visible != shouldBeVisible) {
						cancelDownloadItem.setVisible(shouldBeVisible);
						notify = true;
					}
				}
				if (deleteItem != null) {
					boolean visible = deleteItem.isVisible();
					boolean shouldBeVisible = item != null && item.isDownloadable() && audioCacheService.isDownloaded(getCurrentUrl());
					if (visible != shouldBeVisible) {
						deleteItem.setVisible(shouldBeVisible);
						notify = true;
					}
				}
		}
		else {
			if (downloadItem != null && downloadItem.isVisible() == true) {
				downloadItem.setVisible(false);
				notify = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible() == true) {
				cancelDownloadItem.setVisible(false);
				notify = true;
			}
			if (deleteItem != null && deleteItem.isVisible() == true) {
				deleteItem.setVisible(false);
				notify = true;
			}
		}
		
		if (notify)
			invalidateOptionsMenu();
	}
	
	final void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current); 
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	
	/**
	 * Clears the seek bar and shows 0:00, for example when the player stops or is not on this
	 * track.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00"); 
	}
	
	/**
	 * Always looks the seek bar up again. When the service has this playlist's current track
	 * loaded, the bar is filled from the live player. Otherwise it uses the position saved in the
	 * cache. While playing, it schedules progressRunnable one second later, and that runnable
	 * reschedules itself for as long as the service reports playing.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentTrack = playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == trackIndex;

			if (audioService.isLoaded() && isCurrentTrack) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");					
				}
				int duration = audioService.getDuration();
				if (duration > 0)
					setTotalTime(TimeFormatter.formatTime(duration));
				else
					setTotalTime("0:00");					
				if (audioService.isPlaying()) seekBar.postDelayed(progressRunnable, 1000);
			}
			else {
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
	        	if (audioCacheService != null && item != null) {
	        		int position = audioCacheService.getInt(item.getUrl());
	        		if (position > 0) {
	        			seekBar.setProgress(position);
	        			setCurrentTime(TimeFormatter.formatTime(position));
	        		}
	        		else {
	        			seekBar.setProgress(0);
	    				setCurrentTime("0:00");					
	        		}
	        	}
	        	else {
	        		seekBar.setProgress(0);				
	        	}
			}
			// Attaches a fresh SeekBarListener on each call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	/**
	 * Reads and sets the task's running flag directly, so a second call while blinking does not
	 * schedule a second repeat.
	 */
	final void startTimeBlink() {
		if (timeBlinker != null) {
			RepeatingTask task = timeBlinker;
			// schedule the task once unless it is already running
			if (!task.running) {
				task.handler.postDelayed(task.repeater, task.intervalMs);
				task.running = true;
			}
		}
	}
	
	/**
	 * Runs only once the time view has been looked up, and leaves the time visible after blinking
	 * stops.
	 */
	final void stopTimeBlink() {
		if (timeBlinker != null && currentTimeText != null) {
			RepeatingTask task = timeBlinker;
			task.handler.removeCallbacks(task.repeater);
			task.running = false;
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the seek bar from the player position once a second while the service reports playing,
	 * and stops rescheduling when it does not.
	 */
	Runnable progressRunnable = new Runnable() {
		public void run() {
			if (audioService == null) return;
			
			if (audioService != null)
				seekBar.setProgress(audioService.getPosition());
			if (audioService.isPlaying())
				seekBar.postDelayed(progressRunnable, 1000);
		}
	};

	/**
	 * Shows the exit ad, then closes the screen.
	 */
	@Override
	public void onBackPressed() {
		AdHelper.showExitAd(this);
		finish();
	}
	
	/**
	 * Download and delete go straight to the bound cache, or, when it is unbound, start the cache
	 * service with an intent carrying the current URL. Cancel is ignored when the cache is
	 * unbound. Handled ids return true, and others go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case MENU_STREAM: {
				startPlayback(PlayMode.STREAM);
				AnalyticsUtil.trackEvent("Podcast Episode", "Play", "Podcast3552");
				break;
			}
			case MENU_DOWNLOAD_AND_PLAY: {
				if (audioCacheService != null) {
					audioCacheService.downloadFile(getCurrentUrl(), false, true);
				}
				else {
					Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.DOWNLOAD");
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", getCurrentUrl());
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", true);
					startService(serviceIntent);
				}
				AnalyticsUtil.trackEvent("Podcast Episode", "Play", "Podcast3552");
				break;
			}
			case MENU_DOWNLOAD: {
				if (audioCacheService != null) {
					audioCacheService.downloadFile(getCurrentUrl(), false, false);
				}
				else {
					Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.DOWNLOAD");
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", getCurrentUrl());
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", false);
					startService(serviceIntent);
				}
				break;
			}
			case MENU_DELETE: {
				if (audioCacheService != null) {
					audioCacheService.deleteCachedFile(getCurrentUrl());
				}
				else {
					Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.DELETE");
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", getCurrentUrl());
					startService(serviceIntent);
				}
				break;
			}
			case MENU_CANCEL_DOWNLOAD: {
				if (audioCacheService != null)
					audioCacheService.cancelDownload(getCurrentUrl());
				break;
			}
			case MENU_PLAY: {
				startPlayback(playMode);
				AnalyticsUtil.trackEvent("Podcast Episode", "Play", "Podcast3552");
				break;
			}
			case MENU_PAUSE: {
					if (isCurrentTrackPlaying()) {
						pausePlayback();
					}
				break;
			}
			// Seeks the player to 0 and zeroes the stored position of the playlist's current item,
			// which may not be the shown track. The seek bar is reset only when the shown track is
			// the one playing.
			case MENU_REWIND: {
				if (isPlayingPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem i = playlist.getCurrentItem();
						if (i != null)
							audioCacheService.putInt(i.getUrl(), 0);
					}
					
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00"); 
					}
				}
				break;
			}
			case MENU_STOP: {
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.audio.action.STOP");
					startService(serviceIntent);
				}
				break;
			}
			default:
				return super.onContextItemSelected(menuItem);
		}
		return true;
	}
		
	/**
	 * Sets up the layout, buttons, title and ads. The services and receivers are bound later in
	 * onStart.
	 */
	@Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.podcast_episode_podcast3552);
        AnalyticsUtil.initTracking(this);

        // Each button gets a click listener that opens the context menu and is also registered for
        // the long-press context menu.
        if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
        	buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
	        registerForContextMenu(buttonsView);
        }
    
        // Finds this screen's position in activity_classes by comparing fully qualified names.
        // With package com.mivorio.dev86290.app235165, the entry "Podcast3552" matches.
        if (activityIndex == -1) {
	        String[] classNames = getResources().getStringArray(R.array.activity_classes);
			String prefix = getPackageName() + ".";
	        for (int i = 0, n = classNames.length; i < n; ++i) {
	        	if (("com.mivorio.dev86290.app235165.Podcast3552").equals(prefix + classNames[i])) {
	        		activityIndex = i;
	        		break;
	        	}
	        }
        }
        
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
	        ActionBarHelper.setDisplayHomeUp(bar, true);
	        if (activityIndex >= 0)
	        	ActionBarHelper.setActionBarTitle(bar, ActionBarHelper.getActivityTitle(this, activityIndex));
	        else
	        	ActionBarHelper.setActionBarTitle(bar, getString(R.string.app_name));
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	// Packed ARGB value with alpha 127 and red, green and blue each 51, giving a
        	// half-transparent dark grey over the background.
        	frostingView.setBackgroundColor(127 << 24 | 51 << 16 | 51 << 8 | 51);
        }
        
        if (icicle != null) {
        	// getInt returns 0 when the key "Track" is missing from the bundle.
        	trackIndex = icicle.getInt("Track");
        	
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
        }
        
        if (playlist != null && trackIndex == -1) {
	        Intent intent = getIntent();
	        if (intent != null) {
				// This local shadows the field; showTrack sets the field only when the index has
				// an item.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				Playlist list = intent.getParcelableExtra("PLAYLIST");
				playlist = list;
	
				showTrack(trackIndex);
	        }
        }

        AdHelper.initAds(this);
        
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    } 
	
	/**
	 * Builds the context menu each time it opens, from the cache status and the player state.
	 * Nothing beyond the title is added without a bound cache and a playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
        if (menu != null) {
	        menu.setHeaderTitle(R.string.audio_context_menu_title);
	        if (audioCacheService != null && playlist != null) {
	        	AudioItem item = playlist.getItem(trackIndex);
	        	// A downloadable item that is not yet downloaded gets download, cancel and stream
	        	// choices. Every other item gets play, pause and stop choices instead.
	        	if (item != null && item.isDownloadable() && audioCacheService.isDownloaded(getCurrentUrl()) == false)
	        	{
					if (canDownload(getCurrentUrl())) {
						addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD, R.string.podcast_context_menu_download);
					}
					if (isDownloading(getCurrentUrl())) {
						addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
					}
					
		    		String uri = getCurrentUrl();
		    		boolean canStream = false;
		            if (audioCacheService != null) {
		            	CacheEntry status = audioCacheService.getObject(uri);
		            	// Stream is offered unless the URL is already streaming, downloading,
		            	// downloaded, playing or paused.
		            	canStream = status != CacheEntry.STREAMING
		            			&& status != CacheEntry.DOWNLOADING
		        				&& status != CacheEntry.DOWNLOADED
		        				&& status != CacheEntry.PLAYING
		        				&& status != CacheEntry.PAUSED;
		            }
					if (canStream) {
						addMenuItem(menu, MENU_STREAM, R.string.podcast_context_menu_stream);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
					}
	        	}
	        	else {
	        		// With a bound service, Play shows unless this track is the one playing, Pause
	        		// shows only while it plays, and Stop shows while it plays or is paused.
	        		if (audioService != null) {
						if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
		        		}
						if (isCurrentTrackPlaying() && audioService.isPlaying()) {
							addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
		        		}
						if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
						}
	        		}
	        		else if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
	        		}
	        	}
				
				
				// Rewind is offered whenever the seek bar is past 0, whichever branch was taken
				// above.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, MENU_REWIND, R.string.podcast_context_menu_rewind);
				}
					
				if (audioCacheService.isDownloaded(getCurrentUrl())) {
					addMenuItem(menu, MENU_DELETE, R.string.podcast_context_menu_delete);
				}
	        }
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	
		switch(id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Keeps references to the four menu items that updateMenuVisibility, updateCacheMenuItems and
	 * onPrepareOptionsMenu toggle later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// With shareEnabled false, the share item is removed. Otherwise the text is listening_to,
		// the title, any artist, album and date in brackets, then the URL.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider share = (ShareActionProvider)item.getActionProvider();
				share.setShareHistoryFileName("share_history.xml");
	
				String message = "";
				
				String listeningTo = getString(R.string.listening_to);
				String title = getTitle().toString();
				
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						message = listeningTo + " " + currentItem.getTitle();
		
						String artist = currentItem.getArtist();
						String album = currentItem.getAlbum();
						String date = currentItem.getDate();
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						// Parts join in the order artist, album, date, separated by commas. An
						// unparseable date is left out, but the brackets remain.
						if (hasArtist || hasAlbum || hasDate) {
							message = message + " (";
							if (hasArtist) {
								message = message + artist;
								if (hasAlbum) {
									message = message + ", " + album;
								}
								if (hasDate) {
									Date dateObj = DateParser.parse(date);
									if (dateObj != null) {
										message = message + ", " + DateUtils.formatDateTime(this, dateObj.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else
							if (hasAlbum) {
								message = message + album;
								if (hasDate) {
									Date dateObj = DateParser.parse(date);
									if (dateObj != null) {
										message = message + ", " + DateUtils.formatDateTime(this, dateObj.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else
							if (hasDate) {
								Date dateObj = DateParser.parse(date);
								if (dateObj != null) {
									message = message + DateUtils.formatDateTime(this, dateObj.getTime(),
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							message = message + ")";
						}
						message = message + " " + currentItem.getUrl();
					}
				}
				else {
					message = listeningTo + " " + title;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain"); 
				intent.putExtra(Intent.EXTRA_TEXT, message);
				share.setShareIntent(intent);
			}
		}
		else {
			menu.removeItem(R.id.share);				
		}
		
		ActionBarHelper.inflateCommonItems(menuInflater, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Clears the background image's drawables and drops the view reference.
        if (backgroundImage != null) {
	        backgroundImage.setImageDrawable(null);
	        backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }
    
    /**
     * Reuses this activity for a new intent. A non-null PLAYLIST replaces the current playlist,
     * and a TRACK_INDEX other than -1 is shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
            if (newPlaylist != null) {
            	playlist = newPlaylist;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) showTrack(trackIndex);
        }
    }
    
	/**
	 * Download and delete fall back to cache service intents when the cache is unbound. Any other
	 * id goes to ActionBarHelper first, then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = true;
		switch (menuItem.getItemId()) {
			case R.id.download: {
				if (audioCacheService != null) {
					audioCacheService.downloadFile(getCurrentUrl(), false, false);
				}
				else {
					Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.DOWNLOAD");
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", getCurrentUrl());
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", false);
					startService(serviceIntent);
				}
				break;
			}
			case R.id.delete: {
				if (audioCacheService != null) {
					audioCacheService.deleteCachedFile(getCurrentUrl());
				}
				else {
					Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.DELETE");
					serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", getCurrentUrl());
					startService(serviceIntent);
				}
				break;
			}
			case R.id.cancel_download: {
				if (audioCacheService != null)
					audioCacheService.cancelDownload(getCurrentUrl());
				break;
			}
			case R.id.stop: {
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.audio.action.STOP");
					startService(serviceIntent);
				}
				break;
			}
			case R.id.rewind: {
				if (isPlayingPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem i = playlist.getCurrentItem();
						if (i != null)
							audioCacheService.putInt(i.getUrl(), 0);
					}
					
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00"); 
					}
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					// The playlist's current index is -1 when nothing is current, and a toast is
					// shown instead.
					int index = playlist.getCurrentIndex();
					
					if (index != -1) {
						showTrack(index);
					}
					else {
						Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		default:
			handled = ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
			break;
		}
		return handled;
	}
	
    @Override
	protected void onPause() {
		super.onPause();

		AdHelper.pauseAds();
		AdHelper.releaseAds();
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    	switch(id) {
    	case 0:
    		AboutDialog.updateAnalyticsNotice(dialog);
    		break;
    	}
    }
    
    /**
     * Sets visibility directly each time the menu is about to show. Go-to-current shows when the
     * service plays this playlist at another valid index. Cancel here shows for QUEUED as well as
     * DOWNLOADING.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = true;
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(isSamePlaylist && index != -1 && index != trackIndex);
			}
			else {
				gotoCurrentItem.setVisible(false);
			}
		}
		
		if (audioCacheService != null && playlist != null) {
				String uri = getCurrentUrl();
				AudioItem item = playlist.getItem(trackIndex);
				boolean isDownloadable = item != null && item.isDownloadable() && audioCacheService.isDownloaded(uri) == false;
				if (downloadItem != null) {
					downloadItem.setVisible(isDownloadable && canDownload(uri));
				}
				if (cancelDownloadItem != null) {
					cancelDownloadItem.setVisible(isDownloadable && isDownloading(uri));
				}
				if (deleteItem != null) {
					deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isDownloaded(getCurrentUrl()));
				}
		}
		else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		handled = super.onPrepareOptionsMenu(menu);
		return handled;
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle icicle) {
		
        super.onRestoreInstanceState(icicle);
    }
    
	@Override
	protected void onResume() {
		super.onResume();

		AdHelper.resumeAds(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
    	Object instance = super.onRetainNonConfigurationInstance();
    	
		return instance;
    }
	
	/**
	 * Saves trackIndex under "Track", which onCreate reads back.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", trackIndex);
    }
   
	/**
	 * Steps run in order: show the track from the saved index or the intent, read the play mode
	 * preference, bind both services unless bound or binding, register each receiver if not
	 * already registered, and refresh the seek bar. The service fields can still be null here,
	 * because binding finishes later through the connection callbacks.
	 */
	@Override
 	protected void onStart() {
 		super.onStart();

 		AdHelper.startAds();

 		// A playlist kept from before a stop is reused; only a null one is read from the intent
 		// again.
 		if (playlist == null) {
 			playlist = (Playlist)getIntent().getParcelableExtra("PLAYLIST");
 		}
 		
 		if (playlist != null) {
 			if (trackIndex == -1) {
 		        Intent intent = getIntent();
 		        if (intent != null) {
 		        	int track = intent.getIntExtra("TRACK_INDEX", -1);
 		        	if (track != -1) {
 						showTrack(track);
 		        	}
 		        }
 			}
 			else {
 				showTrack(trackIndex);
 			}
 		}
		
		playMode = PodcastPreferences.getPlayMode(this);
        
 		// Player type 2 matches the PLAYER_TYPE on PLAY intents and the check in the audio service
 		// receiver.
 		if (!serviceBound && !serviceBinding) {
 			serviceBinding = true;
 	 		Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.audio.action.START");
 	 		serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.PLAYER_TYPE", 2);
 			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
 		}
 		if (!cacheBound && !cacheBinding) {
 			cacheBinding = true;
 	 		Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.START");
 			bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
 		}
 		
 		if (audioServiceReceiver == null) {
 	 		IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app235165.broadcast.STATE_CHANGED");
 	 		filter.addAction("com.mivorio.dev86290.app235165.broadcast.NOW_PLAYING_TEXT_CHANGED");
 	 		filter.addAction("com.mivorio.dev86290.app235165.broadcast.POSITION_CHANGED");
 	 		filter.addAction("com.mivorio.dev86290.app235165.broadcast.TRACK_CHANGED");
 	 		filter.addAction("com.mivorio.dev86290.app235165.broadcast.ERROR");
 	 		filter.addCategory(Intent.CATEGORY_DEFAULT);
 	 		audioServiceReceiver = new Podcast3552_Episode$AudioServiceReceiver(this);
 			if (audioServiceReceiver != null) {
 				registerReceiver(audioServiceReceiver, filter);
 			}
 		}
 		
		if (fileDownloaderReceiver == null) {
	 		// The DOWNLOADED action is part of the filter, but the file downloader receiver has no
	 		// branch for it.
	 		IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADED");
	 		filter.addAction("com.mivorio.dev86290.app235165.FileDownloader.broadcast.PROGRESS");
	 		filter.addAction("com.mivorio.dev86290.app235165.FileDownloader.broadcast.CANCELLED");
	 		filter.addAction("com.mivorio.dev86290.app235165.FileDownloader.broadcast.ERROR");
	 		filter.addCategory(Intent.CATEGORY_DEFAULT);
	 		fileDownloaderReceiver = new Podcast3552_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app235165.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ERROR");
			filter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.DOWNLOADING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3552_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		// Runs before any service may have connected; with no audio service the seek bar is left
		// untouched.
		updateSeekBar();
		
		AnalyticsUtil.startActivitySession(this, "Podcast Episode");
	}
	
	/**
	 * Saves the cache under the file name that the cache receiver's LOADED branch checks, by
	 * direct call or by intent when the cache is unbound. It then unbinds, clears the service
	 * fields and unregisters the receivers so no broadcast reaches a stopped screen. Finally it
	 * drops statusText and seekBar so they are looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast3552_cache.dat");
		}
		else {
			Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.AudioCache.action.SAVE_CACHE");
			serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", "Podcast3552_cache.dat");
			startService(serviceIntent);
		}
		
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		statusText = null;
		
		seekBar = null;
		AdHelper.stopAds();
		
		AnalyticsUtil.endActivitySession(this);		
	}
}
