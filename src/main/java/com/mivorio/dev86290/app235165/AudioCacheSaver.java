/*
 * Runs one save per request on the IntentService worker thread and answers with one broadcast that
 * carries the FILENAME back. The map arrives parcelled in the intent and is written by
 * AudioCacheMap.writeTo into a private app file, which AudioCacheLoader reads back with the
 * matching stream constructor.
 */
package com.mivorio.dev86290.app235165;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap given as AUDIO_CACHE to the app file named FILENAME, and reports
 * SAVED, ERROR, or CANCELLED when the service was destroyed meanwhile.
 */
public class AudioCacheSaver extends IntentService {

    public static final String BROADCAST_SAVED = "com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.ERROR";

    public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev86290.app235165.extra.AUDIO_CACHE";
    public static final String EXTRA_FILENAME = "com.mivorio.dev86290.app235165.extra.FILENAME";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app235165.extra.ERROR_MESSAGE";

    /**
     * Set on the main thread in onDestroy and read by the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, filename);
        try {
            // A missing name or map becomes ERROR with this message instead of a crash.
            if (filename == null || filename.length() == 0 || map == null) {
                throw new IOException("Nothing to save");
            }
            // MODE_PRIVATE replaces any earlier contents, so the file holds only this map.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
            try {
                map.writeTo(out);
            } finally {
                // Closing flushes the buffer; without it the tail of the data may never reach the
                // file. A failing close is reported as ERROR too.
                out.close();
            }
            // The file is already written when CANCELLED is reported; only the action differs.
            result.setAction(cancelled ? BROADCAST_CANCELLED : BROADCAST_SAVED);
        } catch (IOException e) {
            e.printStackTrace();
            result.setAction(BROADCAST_ERROR);
            result.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage());
        }
        sendBroadcast(result);
    }
}
