/*
 * Owns the request queue, icon cache, handler and worker used to load activity icons from the
 * R.array.activity_icons TypedArray. The context and the TypedArray are both held weakly. When the
 * array has been collected, the worker calls reloadIcons to obtain a new one.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {

	final ArrayList pendingRequests;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so results posted
	 * through it run on that thread.
	 */
	final Handler handler = new Handler();
	final IconLoadWorker worker = new IconLoadWorker(this, (byte) 0);
	final IconCache cache;
	WeakReference contextRef = null;
	WeakReference typedArrayRef = null;
	Thread workerThread = null;
	private int iconArrayId = 0;

	IconLoader(IconCache iconCache, Context context) {
		cache = iconCache;
		pendingRequests = new ArrayList();
		iconArrayId = R.array.activity_icons;
		// The thread is created here but not started.
		workerThread = new Thread(worker);
		contextRef = new WeakReference(context);
		final Resources resources = context.getResources();
		if (resources != null) {
			typedArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
		}
	}

	public final void recycleTypedArray() {
		if (typedArrayRef != null) {
			final TypedArray array = (TypedArray) typedArrayRef.get();
			if (array != null) {
				array.recycle();
			}
		}
	}

	public final void reloadIcons(Resources resources) {
		// The old array is recycled before a new one replaces it, so its resources are released
		// first.
		recycleTypedArray();
		if (resources != null) {
			typedArrayRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
		}
	}
}
