/*
 * Turns a download started by the page into a view request for another app, and shows a short
 * message when no app can open it.
 */
package com.mivorio.dev86290.app235165;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

/** Hands a file the page links to to an app that can view it. */
final class Facebook23899DownloadListener implements DownloadListener {

	private final Facebook23899 activity;

	Facebook23899DownloadListener(Facebook23899 activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// The server's MIME type goes with the URL so the system picks an app by type. The user
		// agent, disposition and length are ignored.
		intent.setDataAndType(Uri.parse(url), mimetype);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "Error loading URL", Toast.LENGTH_SHORT).show();
		}
	}
}
