/*
 * View lookup that returns null for a null root instead of throwing.
 */
package com.mivorio.dev86290.app235165;

import android.view.View;

final class ViewUtils {

	private ViewUtils() { }

	/** The view with the given id within view (view itself included), or null. */
	static View findChildView(View view, int id) {
		return view == null ? null : view.findViewById(id);
	}
}
