package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results, but only for the file in service.loadingFileName. A broadcast
 * for any other file is ignored, so a stale load cannot replace the current map.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audiocacheservice)
    {
        super();
        service = audiocacheservice;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        String s1;
        if("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.LOADED".equals(s))
        {
            s1 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
            if(s1 != null && s1.equals(service.loadingFileName))
            {
                service.loadedFileName = s1;
                // The loaded map replaces the service's map outright. The listener is therefore
                // attached again below.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app235165.extra.AUDIO_CACHE");
                if(s1.equals(service.pendingFileName))
                    service.pendingFileName = "";
                service.cache.registerListener(new CacheLoaderForwarder(this));
                service.broadcastLoaded(s1);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else
        {
            String s2;
            String s3;
            if("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.CANCELLED".equals(s))
            {
                s2 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
                if(s2 != null && s2.equals(service.loadingFileName))
                {
                    service.broadcastCancelled(s2);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else
            if("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.ERROR".equals(s))
            {
                s3 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
                if(s3 != null && s3.equals(service.loadingFileName))
                {
                    // The error broadcast sent on from here does not carry the filename.
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }
}
