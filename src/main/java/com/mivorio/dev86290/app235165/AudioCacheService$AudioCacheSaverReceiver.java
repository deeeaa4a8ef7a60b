/*
 * Completes a cache save started by AudioCacheService.saveCache, then runs any cache switch that
 * requestCache queued. For SAVED, CANCELLED and ERROR, it acts only when the broadcast's file name
 * matches the service's savingFileName. It re-announces the outcome and clears the saving state.
 * If pendingFileName is non-empty, it starts loadCache for that file and empties the queue. The
 * three branches differ only in which AudioCache broadcast they send.
 */
package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audioCacheService)
    {
        super();
        service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
            // A result for any file other than the one being saved is ignored, for example one
            // left over after saveCache was called again with another name.
            if(fileName != null && fileName.equals(service.savingFileName))
            {
                service.broadcastSaved(fileName);
                service.saving = false;
                service.savingFileName = "";
                // The queued load runs on every outcome: with "a" loaded and "b" requested, "b" is
                // still loaded after saving "a" is cancelled or fails.
                if(service.pendingFileName != null && service.pendingFileName.length() > 0)
                {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else
        {
            if("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
                if(fileName != null && fileName.equals(service.savingFileName))
                {
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if(service.pendingFileName != null && service.pendingFileName.length() > 0)
                    {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else
            if("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
                if(fileName != null && fileName.equals(service.savingFileName))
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
