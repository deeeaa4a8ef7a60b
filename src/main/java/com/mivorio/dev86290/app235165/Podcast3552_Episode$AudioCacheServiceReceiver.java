/*
 * Relays audio cache service broadcasts to the owning episode screen, reading and writing that
 * screen's fields and calling its methods directly. Every action except LOADED and STATUS_CHANGE
 * first reads the FROM_URI extra. It acts only when that value is non-empty and equals the
 * episode's getCurrentUrl(), so events about other tracks are dropped. Matching events update the
 * status line, the download progress bar and the cache menu items. A finished download with the
 * AUTOPLAY flag also records PLAYING in the cache and starts playback through startAudioService.
 */
package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3552_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen whose views and service references this receiver updates. The screen registers the
	 * receiver in onStart and unregisters it in onStop, so broadcasts reach it only while that
	 * screen is started.
	 */
	final Podcast3552_Episode episode;

	public Podcast3552_Episode$AudioCacheServiceReceiver(Podcast3552_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheFile = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
			// LOADED is matched on the cache file name instead of a URI. Only the name the screen
			// saves in onStop, Podcast3552_cache.dat, causes the menu items to be refreshed.
			if (cacheFile != null && cacheFile.equals("Podcast3552_cache.dat")) {
				episode.updateCacheMenuItems();
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				String currentUrl = episode.getCurrentUrl();
				// While a download is running, this branch only refreshes menu visibility. Byte
				// counts for the progress bar arrive through the file downloader receiver instead.
				if (uri.equals(currentUrl)) {
					episode.updateCacheMenuItems();
				}
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev86290.app235165.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				String currentUrl = episode.getCurrentUrl();
				if (uri.equals(currentUrl)) {
					// The bar is looked up on first use and kept on the episode, because the
					// shared field is still null until one of the receivers has needed it.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
			
					episode.updateCacheMenuItems();
					
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", false);
					
					if (autoplay) {
						Intent serviceIntent = new Intent("com.mivorio.dev86290.app235165.audio.action.PLAY");
						episode.setPlaybackStatus(CacheEntry.PLAYING);
						// The cache is written only while both the cache binding and the playlist
						// exist. A position of -1 means no audio service is bound, so only the
						// status is stored. Otherwise the player's current position is saved with
						// the status.
						if (episode.audioCacheService != null && episode.playlist != null) {
							int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (position != -1) {
								episode.audioCacheService.putPositionAndStatus(uri, position, CacheEntry.PLAYING);
							}
							else {
								episode.audioCacheService.putObject(uri, CacheEntry.PLAYING);
							}
						}
						// Player type 2 is the type that every PLAY intent on this screen carries.
						// The audio service receiver applies state changes only for that type.
						serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.TRACK_INDEX", episode.trackIndex);
						serviceIntent.putExtra("com.mivorio.dev86290.app235165.extra.PLAYER_TYPE", 2);
						episode.startAudioService(serviceIntent);
					}
					else {
						episode.setPlaybackStatus(CacheEntry.DOWNLOADED);
						if (episode.audioCacheService != null && episode.playlist != null) {
							int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (position != -1) {
								episode.audioCacheService.putPositionAndStatus(uri, position, CacheEntry.DOWNLOADED);
							}
							else {
								episode.audioCacheService.putObject(uri, CacheEntry.DOWNLOADED);
							}
						}
					}
				}
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				String currentUrl = episode.getCurrentUrl();
				if (uri.equals(currentUrl)) {
					episode.setStatusText(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						// The episode's EpisodeStateRunnable runs on the screen's handler 4500 ms
						// later, so the deleted status text stays visible for that long first.
						episode.handler.postDelayed(new EpisodeStateRunnable(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				String currentUrl = episode.getCurrentUrl();
				if (uri.equals(currentUrl)) {
					episode.setPlaybackStatus(CacheEntry.CANCELLED);
					episode.updateCacheMenuItems();
				}
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				String currentUrl = episode.getCurrentUrl();
				if (uri.equals(currentUrl)) {
					String message = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.ERROR_MESSAGE");
					// A non-empty error message is shown as raw text. Without one, the generic
					// ERROR label is shown. In both cases the menu items are refreshed.
					if (message != null && message.length() > 0) {
						episode.setStatusText("Error: " + message);
					}
					else {
						episode.setPlaybackStatus(CacheEntry.ERROR);
					}
					episode.updateCacheMenuItems();
				}
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries its URL in the FILE extra rather than in FROM_URI.
			String file = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILE");
			if (file != null && file.length() > 0) {
				String currentUrl = episode.getCurrentUrl();
				if (file.equals(currentUrl)) {
					String statusString = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.STATUS");

					if (statusString != null) {
						// valueOf throws IllegalArgumentException when the STATUS string is not
						// the name of a CacheEntry constant.
						CacheEntry status = CacheEntry.valueOf(statusString);
						episode.setPlaybackStatus(status);
						episode.updateCacheMenuItems();
					}
				}
			}
		}
	}
}
