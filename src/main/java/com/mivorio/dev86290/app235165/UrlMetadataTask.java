/*
 * AsyncTask that opens the url with MediaMetadataRetriever off the main thread and reads its tags
 * into a MediaMetadata. It then releases the retriever and hands the result to the listener on the
 * main thread, unless the task was cancelled.
 */
package com.mivorio.dev86290.app235165;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of the audio at a URL for the track-info dialog; the URL counterpart of
 * MetadataAsyncTask. A failed lookup yields empty metadata.
 */
public final class UrlMetadataTask extends AsyncTask implements CancelableRequest {

	private MetadataListener listener;

	public UrlMetadataTask(MetadataListener mdl) {
		listener = mdl;
	}

	@Override
	protected final Object doInBackground(Object[] urls) {
		// Starts as empty metadata, so a failed read still returns a non-null result.
		MediaMetadata metadata = MediaMetadata.emptyMetadata();
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource((String) urls[0], new HashMap<String, String>());
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			// Falls back to the album artist when the track has no artist tag.
			if (artist == null) {
				artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
			}
			metadata = new MediaMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).artist(artist).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).resolvedUrl((String) urls[0]).build();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Release runs whether or not the read failed.
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return metadata;
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object object) {
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded((MediaMetadata) object);
		}
	}
}
