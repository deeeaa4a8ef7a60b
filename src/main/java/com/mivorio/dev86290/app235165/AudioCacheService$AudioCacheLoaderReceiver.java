/*
 * Completes a cache load started by AudioCacheService.loadCache. For the loader's LOADED,
 * CANCELLED and ERROR broadcasts, it acts only when the carried file name equals the service's
 * loadingFileName. It then passes the outcome on as an AudioCache broadcast and returns the
 * service to idle with an empty loadingFileName. Only LOADED swaps in a new cache map and records
 * it as the loaded file.
 */
package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audioCacheService)
    {
        super();
        service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
            // The name check drops results of superseded loads: if loadCache("a") is followed by
            // loadCache("b"), loadingFileName is "b", so a late LOADED for "a" changes nothing.
            if(fileName != null && fileName.equals(service.loadingFileName))
            {
                service.loadedFileName = fileName;
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app235165.extra.AUDIO_CACHE");
                // A file that was waiting in pendingFileName has now been loaded, so it is taken
                // off the queue.
                if(fileName.equals(service.pendingFileName))
                    service.pendingFileName = "";
                // The incoming map replaces the service's previous map, which carried the listener
                // attached in onCreate, so a listener is attached to this map here.
                service.cache.registerListener(new CacheLoaderForwarder(this));
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else
        {
            if("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
                if(fileName != null && fileName.equals(service.loadingFileName))
                {
                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else
            if("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
                if(fileName != null && fileName.equals(service.loadingFileName))
                {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }
}
