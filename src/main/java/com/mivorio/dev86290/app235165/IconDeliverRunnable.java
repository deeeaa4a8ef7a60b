/*
 * Posted to the loader's handler to hand a freshly loaded icon to the request's callback; a
 * request without a callback is skipped.
 */
package com.mivorio.dev86290.app235165;

import android.graphics.drawable.Drawable;

final class IconDeliverRunnable implements Runnable {

	final IconLoadWorker worker;
	final IconLoadRequest request;
	final Drawable icon;

	IconDeliverRunnable(IconLoadWorker w, IconLoadRequest r, Drawable i) {
		worker = w;
		request = r;
		icon = i;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			request.callback.onIconLoaded(icon);
		}
	}
}
