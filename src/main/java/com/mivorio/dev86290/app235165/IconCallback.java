package com.mivorio.dev86290.app235165;

import android.graphics.drawable.Drawable;

/**
 * Called on the IconLoader handler's thread, never on the worker thread.
 */
public interface IconCallback {

	/**
	* Notifies recipient that icon load is complete with Drawable parameter
	* @param icon Drawable loaded
	*/
	void onIconLoaded(Drawable icon);
}
