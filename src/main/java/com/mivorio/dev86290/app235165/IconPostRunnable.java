/*
 * Delivers a cached icon on the handler's thread, reading it from the cache only when run. If the
 * cache no longer yields an icon, or no callback is set, nothing is delivered.
 */
package com.mivorio.dev86290.app235165;

import android.graphics.drawable.Drawable;

final class IconPostRunnable implements Runnable {

	final IconLoadWorker worker;
	final IconLoadRequest request;

	IconPostRunnable(IconLoadWorker w, IconLoadRequest r) {
		worker = w;
		request = r;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			final Drawable icon = worker.loader.cache.getIcon(request.iconResId);
			if (icon != null) {
				request.callback.onIconLoaded(icon);
			}
		}
	}
}
