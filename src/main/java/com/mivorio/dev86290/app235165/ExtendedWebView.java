package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 
	 * Checks whether the view can scroll horizontally in the given direction.
	 * @param direction negative to check scrolling left, otherwise right
	 * @return true if the view can scroll in that direction
	 */
	public final boolean canScrollHorizontallyCompat(int direction) {
		// Range is the largest scroll offset. Content 1000 px wide in a 400 px view gives 600, so
		// scrolling right is possible while the offset is below 599.
		int offset = computeHorizontalScrollOffset();
		int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		// A range of zero means the content fits the view, so neither direction can scroll.
		if (range == 0) return false;
		if (direction < 0) {
		return offset > 0;
		} else {
		return offset < range - 1;
		}
		}

}
