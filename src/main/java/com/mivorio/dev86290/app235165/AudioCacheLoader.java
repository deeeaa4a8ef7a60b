/*
 * Runs on the IntentService worker thread, one request at a time, and ends in one broadcast that
 * carries the requested FILENAME back. The map is read through AudioCacheMap's stream constructor,
 * the mirror of writeTo. A missing name, a read failure, a truncated file or an unknown state name
 * all become ERROR with the exception's message.
 */
package com.mivorio.dev86290.app235165;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the AudioCacheMap from the app file named FILENAME and reports it as AUDIO_CACHE with
 * LOADED; a file not yet written loads as an empty map. Reports ERROR when the file can't be read,
 * or CANCELLED when the service was destroyed meanwhile.
 */
public class AudioCacheLoader extends IntentService {

    public static final String BROADCAST_LOADED = "com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.ERROR";

    public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev86290.app235165.extra.AUDIO_CACHE";
    public static final String EXTRA_FILENAME = "com.mivorio.dev86290.app235165.extra.FILENAME";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app235165.extra.ERROR_MESSAGE";

    /**
     * Set by onDestroy on the main thread and read by the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, filename);
        try {
            // An empty or missing name is treated as a read failure, not as a new file.
            if (filename == null || filename.length() == 0) {
                throw new IOException("No file name");
            }
            AudioCacheMap map;
            File file = getFileStreamPath(filename);
            // No file yet means nothing was saved, so the load still succeeds with an empty map.
            if (file.exists()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
                try {
                    map = new AudioCacheMap(in);
                } finally {
                    // Closed in finally so that a parse error does not leave the file open.
                    in.close();
                }
            } else {
                map = new AudioCacheMap();
            }
            // Checked after the read: a destroyed service reports CANCELLED and does not attach
            // the map.
            if (cancelled) {
                result.setAction(BROADCAST_CANCELLED);
            } else {
                result.setAction(BROADCAST_LOADED);
                result.putExtra(EXTRA_AUDIO_CACHE, map);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            result.setAction(BROADCAST_ERROR);
            result.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage());
        }
        sendBroadcast(result);
    }
}
