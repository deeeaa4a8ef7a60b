/*
 * Tracks page loads for the activity by setting its loading flag and showing or hiding its
 * progress indicator.
 */
package com.mivorio.dev86290.app235165;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps links in the WebView and shows the refresh spinner while a page loads. */
final class Facebook23899WebViewClient extends WebViewClient {

	private final Facebook23899 activity;

	Facebook23899WebViewClient(Facebook23899 activity, byte ignored) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The flag is set before showProgress, so the activity already sees the load as running
		// when the indicator appears.
		activity.loading = true;
		activity.showProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.loading = false;
		activity.hideProgress();
	}
}
