/*
 * IconCache backed by Picasso's LruCache, keyed by the decimal string of the icon id, for example
 * 42 becomes "42". Icons are stored as Bitmaps and wrapped in a new BitmapDrawable on each read,
 * using the resources of the weakly held context. If that context is gone, reads return null even
 * while a bitmap is cached.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {

	private WeakReference contextRef = null;
	private final LruCache cache;

	public LruIconCache(Context context) {
		cache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	@Override
	public final Drawable getIcon(int id) {
		final Bitmap bitmap = cache.get(Integer.toString(id));
		Context context = null;
		if (contextRef != null) {
			context = (Context) contextRef.get();
		}
		Resources resources = null;
		if (context != null) {
			resources = context.getResources();
		}
		Drawable drawable = null;
		if (bitmap != null && resources != null) {
			drawable = new BitmapDrawable(resources, bitmap);
		}
		return drawable;
	}

	@Override
	public final void putIcon(int id, Drawable icon) {
		Bitmap bitmap = null;
		if (icon instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) icon).getBitmap();
		} else {
			// Non-bitmap drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size.
			// A size of 0 or less, such as -1 for a drawable without an intrinsic size, becomes 1
			// so createBitmap gets a valid dimension.
			int width = icon.getIntrinsicWidth();
			if (width <= 0) {
				width = 1;
			}
			int height = icon.getIntrinsicHeight();
			if (height <= 0) {
				height = 1;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
		}
		if (bitmap != null) {
			cache.set(Integer.toString(id), bitmap);
		}
	}

	@Override
	public final boolean hasIcon(int id) {
		// Checks only for a cached bitmap, so this can be true while getIcon returns null for lack
		// of a context.
		return (cache.get(Integer.toString(id)) != null);
	}
}
