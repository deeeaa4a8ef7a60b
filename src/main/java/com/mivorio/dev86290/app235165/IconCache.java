/*
 * Store of icon Drawables keyed by integer id, where hasIcon reports presence without returning
 * the icon.
 */
package com.mivorio.dev86290.app235165;

import android.graphics.drawable.Drawable;

public interface IconCache {

	Drawable getIcon(int id);

	void putIcon(int id, Drawable icon);

	boolean hasIcon(int id);
}
