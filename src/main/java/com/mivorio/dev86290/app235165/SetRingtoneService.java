/*
 * Handles each start intent on the IntentService worker thread. It reads the item, folder and
 * sound type from the extras and copies the audio into the media store with the flag and folder
 * for that type. It then makes the new entry the system default for the type. The result is
 * broadcast as RINGTONE_SET, or as ERROR when the item is missing, the insert yields no uri or an
 * IOException occurs.
 */
package com.mivorio.dev86290.app235165;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a playlist item as the ringtone, notification or alarm sound: copies its audio (a bundled
 * asset, or the file at its URL) into the media store, in the public folder for that sound type,
 * and makes it the default. Broadcasts RINGTONE_SET when done, ERROR otherwise.
 */
public class SetRingtoneService extends IntentService {
	public static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev86290.app235165.SetRingtoneService.AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev86290.app235165.SetRingtoneService.AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev86290.app235165.SetRingtoneService.RINGTONE_TYPE";
	public static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev86290.app235165.SetRingtoneService.RINGTONE_SET";
	public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app235165.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// Without the extra, the sound becomes the ringtone.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Starts as ERROR, so every path that does not reach the call setting the default reports
		// a failure.
		String result = BROADCAST_ERROR;
		if (item != null) {
			try {
				Uri uri = addToMediaStore(item, folder, type);
				// A null uri means the media store gave no row, and the current default is left
				// unchanged.
				if (uri != null) {
					RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
					result = BROADCAST_RINGTONE_SET;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sendBroadcast(new Intent(result));
	}

	/**
	 * A local item is read from the assets, under the playlist's folder when it has one; any other
	 * item is fetched from its URL. From Android 10 the media store names the file and hands out
	 * the stream to fill; before that the file is written first and its path registered.
	 */
	private Uri addToMediaStore(AudioItem item, String folder, int type) throws IOException {
		String path = item.getUrl();
		// The file name is the url's last segment: .../sounds/bell.mp3 gives bell.mp3, which also
		// decides the MIME type below.
		String name = Uri.parse(path).getLastPathSegment();
		// Any type other than alarm or notification goes to the ringtones folder.
		String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
		// For example, folder tones with url bell.mp3 opens the asset tones/bell.mp3. A null or
		// empty folder opens the url as is.
		InputStream in = item.isLocal() ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + path : path) : new URL(path).openStream();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// Guessed from the file extension; an unknown extension gives null.
		values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
		// Only the flag matching type is true; a type other than the three known ones sets none.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				copy(in, getContentResolver().openOutputStream(uri));
			}
		}
		else {
			// The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
			// below throws and the service broadcasts ERROR.
			File dir = Environment.getExternalStoragePublicDirectory(directory);
			dir.mkdirs();
			File file = new File(dir, name);
			copy(in, new FileOutputStream(file));
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			// The content uri is chosen from the file's path, and DATA points the new row at the
			// file just written.
			uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
		}
		in.close();
		return uri;
	}

	/**
	 * Streams in into out in 8 KB chunks and closes out even when copying fails; closing in is
	 * left to the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}
}
