package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results for service.savingFileName only. On SAVED, CANCELLED and ERROR
 * alike, any file pending from requestCache is loaded next, so a switch still completes when the
 * save fails.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audiocacheservice)
    {
        super();
        service = audiocacheservice;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        String s1;
        if("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.SAVED".equals(s))
        {
            s1 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
            if(s1 != null && s1.equals(service.savingFileName))
            {
                service.broadcastSaved(s1);
                service.saving = false;
                service.savingFileName = "";
                if(service.pendingFileName != null && service.pendingFileName.length() > 0)
                {
                    service.loadCache(service.pendingFileName);
                    // loadCache already clears a matching name. Clearing again covers the case
                    // where loadCache returned early because that file was already loading.
                    service.pendingFileName = "";
                }
            }
        } else
        {
            String s2;
            String s3;
            if("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.CANCELLED".equals(s))
            {
                s2 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
                if(s2 != null && s2.equals(service.savingFileName))
                {
                    service.broadcastCancelled(s2);
                    service.saving = false;
                    service.savingFileName = "";
                    if(service.pendingFileName != null && service.pendingFileName.length() > 0)
                    {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else
            if("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.ERROR".equals(s))
            {
                s3 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
                if(s3 != null && s3.equals(service.savingFileName))
                {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if(service.pendingFileName != null && service.pendingFileName.length() > 0)
                    {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
        }
    }
}
