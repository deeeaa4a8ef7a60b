/*
 * Turns file downloader broadcasts into download progress on the episode screen. Each action is
 * ignored unless its FROM_URI extra is non-empty and equals the episode's getCurrentUrl().
 * Progress updates both the status text and the shared progress bar, while cancel and error hide
 * the bar. Every handled event ends by refreshing the cache menu items.
 */
package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3552_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Screen whose status text, progress bar and menu items are updated. It is registered in that
	 * screen's onStart and unregistered in its onStop.
	 */
	final Podcast3552_Episode episode;

	public Podcast3552_Episode$FileDownloaderReceiver(Podcast3552_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app235165.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				String currentUrl = episode.getCurrentUrl();
				if (uri.equals(currentUrl)) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev86290.app235165.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev86290.app235165.extra.TOTAL_BYTES", 0);
					// With a known total, the bar's max and progress are both converted to
					// kilobytes so they fit the int range the bar takes. A total of 0 means the
					// size is unknown, so only the bytes received so far are shown as text.
					if (totalBytes > 0) {
						String formatString = episode.getString(R.string.progress_size_format_string);
						episode.setStatusText("Downloading " + TimeFormatter.formatProgress(progressBytes, totalBytes, formatString));
						int progress = TimeFormatter.toKilobytes(progressBytes);
						int total = TimeFormatter.toKilobytes(totalBytes);
						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(total);
							episode.downloadProgress.setProgress(progress);
							// The bar hides itself once progress reaches the total, so a finished
							// download leaves no bar showing even before any completion broadcast
							// arrives.
							episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
						}
					}
					else {
						episode.setStatusText("Downloading " + TimeFormatter.formatBytes(progressBytes, "%.1f %s"));
					}
					episode.updateCacheMenuItems();
				}
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				String currentUrl = episode.getCurrentUrl();
				if (uri.equals(currentUrl)) {
					episode.setPlaybackStatus(CacheEntry.CANCELLED);
					// The bar is looked up lazily because this field is shared with the cache
					// receiver and may still be null.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateCacheMenuItems();
				}
			}
		}
		else
		if ("com.mivorio.dev86290.app235165.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				String currentUrl = episode.getCurrentUrl();
				if (uri.equals(currentUrl)) {
					String message = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.ERROR_MESSAGE");
					// A non-empty message replaces the status text directly. Without one, the
					// generic ERROR label is used.
					if (message != null && message.length() > 0) {
						episode.setStatusText("Error: " + message);
					}
					else {
						episode.setPlaybackStatus(CacheEntry.ERROR);
					}
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateCacheMenuItems();
				}
			}
		}
	}
}
