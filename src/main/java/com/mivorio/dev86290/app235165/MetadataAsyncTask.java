/*
 * Reads media tags from an asset file on a background thread and passes the result to a listener
 * on the UI thread. The first AssetFileDescriptor argument is read through MediaMetadataRetriever
 * using its offset and length. Any runtime failure during extraction leaves the empty metadata as
 * the result. Cancelling clears the listener, and onPostExecute delivers only when the task was
 * not cancelled.
 */
package com.mivorio.dev86290.app235165;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataAsyncTask extends AsyncTask implements CancelableRequest { 

	private MetadataListener listener;

	public MetadataAsyncTask(MetadataListener mdl) { 
		listener = mdl;
	}

	private static MediaMetadata parseMetadata(AssetFileDescriptor... fds) { 
		// Default result, returned when the descriptor is null or extraction throws.
		MediaMetadata metadata = MediaMetadata.emptyMetadata();
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Only the first descriptor is read; any further arguments are ignored.
		if (fds[0] != null) { 
			try { 
				final AssetFileDescriptor fd = fds[0];
				retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				// Falls back to the album artist when the artist tag is absent.
				if (artist == null) {
					artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
				}
				metadata = new MediaMetadataBuilder().title(title).artist(artist).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
			} catch(IllegalArgumentException e) { 
				e.printStackTrace();
			} catch(RuntimeException e) { 
				e.printStackTrace();
			} finally { 
				// Placed in finally so the retriever is released whether or not extraction
				// succeeded.
				try {
					retriever.release(); // must call this
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}
		return metadata;
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		return parseMetadata((AssetFileDescriptor[]) objects);
	}

@Override
	protected final void onCancelled() {
		// Clearing the listener means no result is delivered after cancellation.
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object object) {
		final MediaMetadata metadata = (MediaMetadata) object;
		if (!isCancelled() && listener != null) { 
			listener.onMetadataLoaded(metadata);
		}
	}
}
