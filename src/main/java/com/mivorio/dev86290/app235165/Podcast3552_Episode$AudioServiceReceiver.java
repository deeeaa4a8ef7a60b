/*
 * Keeps the episode screen's play controls in step with broadcasts from the audio service. A state
 * change is applied only when it comes from player type 2, the broadcast item is the playlist's
 * current item, and that current index is the track on screen. Any other state change clears the
 * progress and shows the play button. Position changes move the seek bar and are stored in the
 * cache under the file's URL. A track change switches the screen to the new index.
 */
package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3552_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3552_Episode episode;

	public Podcast3552_Episode$AudioServiceReceiver(Podcast3552_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app235165.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev86290.app235165.extra.PLAYER_TYPE", 0);

			AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app235165.extra.CURRENT_ITEM");

			// All five checks must pass. For example, while track 3 plays and the screen shows
			// track 5, the index check fails and the else branch resets the seek bar.
			if (playerType == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.trackIndex && item.isSameAs(episode.playlist.getCurrentItem())) {
				// valueOf throws when the STATE extra is null or names no PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateString);
				episode.updatePlayPauseButtons(state == PlaybackState.Playing);

				if (state == PlaybackState.Playing) {
					episode.updateSeekBar();
					episode.stopTimeBlink();
					// resolveStatus keeps any status already recorded in the cache, such as
					// DOWNLOADED. It falls back to PLAYING only when the cache reports NONE or is
					// not bound.
					episode.setPlaybackStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheEntry.PLAYING));
				}
				else
				if (state == PlaybackState.Paused) {
					episode.startTimeBlink();
					episode.setPlaybackStatus(CacheEntry.PAUSED);
				}
				else
				if (state == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopTimeBlink();
					episode.setPlaybackStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheEntry.STOPPED));
				}
				else
				if (state == PlaybackState.Preparing) {
					episode.stopTimeBlink();
					if (episode.playlist != null) {
						AudioItem i = episode.playlist.getItem(episode.trackIndex);
						// Buffering is shown only for downloadable items that the cache does not
						// report as downloaded.
						if (i != null && i.isDownloadable()) {
							boolean downloaded = false;
							if (episode.audioCacheService != null) {
								downloaded = episode.audioCacheService.isDownloaded(i.getUrl());
							}
							if (!downloaded) {
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}
		
				// The go-to-current-track menu item is rechecked only when the new state is
				// Playing.
				if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
					episode.updateMenuVisibility();
				}
			}
			else {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopTimeBlink();
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.broadcast.POSITION_CHANGED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILE");

			// isCurrentFile rejects null and empty names, so a broadcast without a FILE extra
			// changes nothing.
			if (episode.isCurrentFile(fileName)) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app235165.extra.SEEK_POSITION", 0);
	        	
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(TimeFormatter.formatTime(seekPosition)); 
				}
				
				if (episode.audioCacheService != null) {
					// The stored position is what restoreProgress and updateSeekBar read back
					// later to place the seek bar.
					episode.audioCacheService.putInt(fileName, seekPosition);
				}
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update for the now playing text
		}
		else
		if ("com.mivorio.dev86290.app235165.broadcast.TRACK_CHANGED".equals(action)) {
			int currentTrackIndex = intent.getIntExtra("com.mivorio.dev86290.app235165.extra.TRACK_INDEX", -1);

			// A missing extra gives -1, which differs from any shown index. In that case showTrack
			// returns without changes because the playlist has no item at -1.
			if (currentTrackIndex != episode.trackIndex) {
				episode.showTrack(currentTrackIndex);
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.setPlaybackStatus(CacheEntry.ERROR);
			}
		}
	}

}
