/*
 * Background runnable that drains IconLoader's pending request list one request at a time. A
 * request whose icon is already cached is delivered from the cache. Otherwise the icon is loaded
 * from the icon TypedArray, stored in the cache and delivered. Both kinds of delivery are posted
 * through the loader's handler, so callbacks run on the handler's thread and not on the worker.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadWorker implements Runnable {

	final IconLoader loader;

	private IconLoadWorker(IconLoader cacheManager) {
		loader = cacheManager;
	}

	IconLoadWorker(IconLoader cacheManager, byte ignored) {
		this(cacheManager);
	}

	@Override
	public final void run() {
		// Serialises runs of this worker so requests are taken off the list by one run at a time.
		synchronized(this) {
			while (loader.pendingRequests.size() > 0) {
				// Removes from the front, so requests are served in the order they were queued.
				final IconLoadRequest request = (IconLoadRequest) loader.pendingRequests.remove(0);
				if (request != null) {
					if (loader.cache.hasIcon(request.iconResId) &&
						loader.cache.getIcon(request.iconResId) != null) {
						// Cache hit: the posted runnable reads the icon from the cache again when
						// it runs on the handler thread.
						loader.handler.post( new IconPostRunnable(this, request));
						continue;
					}
					Context context = null;
					if (loader.contextRef != null) {
						context = (Context) loader.contextRef.get();
					}
					TypedArray array = null;
					if (loader.typedArrayRef != null) {
						array = (TypedArray) loader.typedArrayRef.get();
					}
					if (array == null && context != null) {
						// The TypedArray is only weakly held and may have been collected, so it is
						// reloaded from resources once before this request is given up.
						loader.reloadIcons(context.getResources());
						if (loader.typedArrayRef != null) {
							array = (TypedArray) loader.typedArrayRef.get();
						}
					}
					if (context != null && array != null && request != null) {
						// The index must be non-negative, below 16777215 and inside the array.
						// Other requests are dropped without a callback.
						if (request.iconResId >= 0 && request.iconResId < 16777215 &&
							request.iconResId < array.length()) {
							try {
								final Drawable icon = array.getDrawable(request.iconResId);
								if (icon != null) {
									loader.cache.putIcon(request.iconResId, icon);
									loader.handler.post(new IconDeliverRunnable(this, request, icon));
								}
							} catch(Resources.NotFoundException e) {
								; // Ignore the exception... icon not found
							}
						}
					}
				}
			}
		}
	}
}
