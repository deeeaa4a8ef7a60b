/*
 * One queued icon load: the index into the icon array to fetch and the callback that receives the
 * Drawable.
 */
package com.mivorio.dev86290.app235165;

final class IconLoadRequest {

	final IconLoader owner;
	public int iconResId;
	public IconCallback callback;

	private IconLoadRequest(IconLoader cacheManager) {
		owner = cacheManager;
	}

	IconLoadRequest(IconLoader cacheManager, byte ignored) {
		this(cacheManager);
	}
}
