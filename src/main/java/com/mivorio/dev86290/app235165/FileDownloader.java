/*
 * Downloads one URL at a time to a file as an IntentService and reports each step through
 * broadcasts carrying the source URL. onStartCommand runs on the main thread before an intent is
 * queued, so a cancel takes effect at once while onHandleIntent works through download requests on
 * the worker thread. The volatile cancelled flag and currentUrl are shared between these two
 * threads, and the DownloadCallback built for each download receives the same stop request.
 * downloadFile picks the target file, holds a Wi-Fi lock while DownloadUtils writes it, and
 * returns null when the download fails.
 */
package com.mivorio.dev86290.app235165;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	/** Intent to stop the current download */
	public static final String ACTION_CANCEL = "com.mivorio.dev86290.app235165.FileDownloader.action.CANCEL";

	/** Broadcast sent when progress of a Url download changes */
	public static final String BROADCAST_PROGRESS = "com.mivorio.dev86290.app235165.FileDownloader.broadcast.PROGRESS";
	/** Broadcast sent when a Url download begins */
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADING";
	/** Broadcast sent when a Url download completes */
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev86290.app235165.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app235165.FileDownloader.broadcast.ERROR";

	public static final String EXTRA_FROM_URI = "com.mivorio.dev86290.app235165.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev86290.app235165.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev86290.app235165.extra.ACCEPT_HEADER";
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev86290.app235165.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev86290.app235165.extra.AUTOPLAY";
	public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev86290.app235165.extra.TOTAL_BYTES";
	public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev86290.app235165.extra.PROGRESS_BYTES";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev86290.app235165.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app235165.extra.ERROR_MESSAGE";

	/**
	 * Set by a cancel request or onDestroy, and reset at the start of each queued download.
	 */
	private volatile boolean cancelled;
	private volatile String currentUrl;
	DownloadCallback downloadCallback;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the written or already existing file, or null when either argument is null or an
	 * IOException occurred; an error broadcast has been sent by then in the IOException case.
	 */
	private File downloadFile(String fromUrl, String savePath, String acceptHeader, 
			Collection<String> unacceptableMimeTypes, boolean overwrite) {
		if (fromUrl != null && savePath != null) {
			File file = new File(savePath);
			// A directory target gets a file name guessed from the URL, for example a URL ending
			// in a file called report.pdf saves into that directory under that name.
			if (file.isDirectory()) {
				String filename = URLUtil.guessFileName(fromUrl, null, null);
				if (filename == null) {
					throw new IllegalArgumentException("Could not determine filename.");
				}
				file = new File(file, filename);
			}
			// With overwrite false and an existing file, the file is returned without any network
			// access or DOWNLOADING broadcast, and onHandleIntent still announces it as
			// downloaded.
			if (overwrite || !file.exists()) {
				// Acquire Wifi Lock
				WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
				WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
				try {
					if (wifiLock != null) {
						// Without reference counting, a single release frees the lock however many
						// times it was acquired.
						wifiLock.setReferenceCounted(false);
						try {
							// If acquiring fails, isHeld stays false and the finally block skips
							// the release.
							wifiLock.acquire();
						} catch (UnsupportedOperationException e) {
							e.printStackTrace();
						}
						
					}

					String savePathAbs = file.getAbsolutePath();
					Intent intent = new Intent();
					intent.setAction(BROADCAST_DOWNLOADING);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FROM_URI, fromUrl);
					intent.putExtra(EXTRA_TO_PATH, savePathAbs);
					sendBroadcast(intent);

					// Kept in a field so onStartCommand and onDestroy can flag this running
					// download as cancelled.
					downloadCallback = new DownloadCallback(this, fromUrl);

					DownloadUtils.downloadToFile(fromUrl, file, acceptHeader, 
							unacceptableMimeTypes, downloadCallback);
					return file;
				} catch (IOException e) {
					// Download failed
					e.printStackTrace();
					broadcastError(fromUrl, e.getMessage());
				} finally {
					// Release Wifi lock
					if (wifiLock != null && wifiLock.isHeld()) {
						// The finally block releases the lock on success, on an IOException and on
						// any other exception.
						wifiLock.release();
					}
				}
			} else {
				// File exists and not overwriting, return existing file
				return file;
			}
		}
		return null;
	}

	private void broadcastCancelled(String fromUrl) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.putExtra(EXTRA_FROM_URI, fromUrl);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String fromUrl, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUrl);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		sendBroadcast(intent);
	}

	/**
	 * The extras carry the bytes received so far and the total expected.
	 */
	final void broadcastProgress(String fromUrl, long bytesReceived, long totalBytes) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PROGRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUrl);
		intent.putExtra(EXTRA_PROGRESS_BYTES, bytesReceived);
		intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Destroying the service also stops a download still running on the worker thread.
		cancelled = true;
		// Tell the running download to stop
		if (downloadCallback != null) {
			downloadCallback.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel request was handled in onStartCommand; its queued copy fetches nothing.
		if (ACTION_CANCEL.equals(intent.getAction())) return;
		// An earlier cancel applied to an earlier download only.
		cancelled = false;
		currentUrl = intent.getStringExtra(EXTRA_FROM_URI);
		String savePath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER); 
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// A missing overwrite extra means an existing file is replaced.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
		
		if (currentUrl == null || savePath == null) {
			broadcastError(currentUrl, "Invalid Parameters");
			return;
		}
		
		File file = downloadFile(currentUrl, savePath, acceptHeader, unacceptableMimeTypes, overwrite);
		// Cancellation is checked before the result, so a cancelled download is reported as
		// cancelled even if a file came back.
		if (cancelled) {
			broadcastCancelled(currentUrl);
		} else if (file != null) {
			// Success, announce the downloaded file
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			String fromUrl = currentUrl;
			String savePathAbs = file.getAbsolutePath();
			Intent downloadedIntent = new Intent();
			downloadedIntent.setAction(BROADCAST_DOWNLOADED);
			downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			downloadedIntent.putExtra(EXTRA_FROM_URI, fromUrl);
			downloadedIntent.putExtra(EXTRA_TO_PATH, savePathAbs);
			downloadedIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
			sendBroadcast(downloadedIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(ACTION_CANCEL)) {
				// Cancel request. If from a particular URL then make sure it is cancelling
				// the current URL
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);

				// Proceed if this applies to the currentUrl
				if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUrl))) {
					cancelled = true;

					// Tell the running download to stop
					if (downloadCallback != null) {
						downloadCallback.cancelled = true;
					}

					broadcastCancelled(currentUrl);
					stopSelf();
				}
			}

		}
		// The superclass queues every intent, cancel requests included, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	
	
}
