/*
 * Starts a view activity for a url from any kind of Context.
 */
package com.mivorio.dev86290.app235165;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentUtils {

	private IntentUtils() { }

	/** Opens url in a viewer; throws ActivityNotFoundException when none can. */
	static void openUrl(Context context, String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A context that is not an Activity has no task to start into, so Android requires
		// NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
