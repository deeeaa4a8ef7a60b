package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto item states. URIs the current map does not contain are
 * ignored, including items from a map that a load has since replaced.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audiocacheservice)
    {
        super();
        service = audiocacheservice;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // Checked apart from the chain below. One action can still match only one branch.
        if("com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADING".equals(s))
        {
            String s3 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
            // service.cache is used without a null check. This receiver is unregistered in
            // onDestroy before cache is set to null.
            if(s3 != null && s3.length() > 0 && service.cache.contains(s3))
            {
                String s4 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.TO_PATH");
                service.cache.putObject(s3, CacheEntry.DOWNLOADING);
                service.broadcastDownloading(s3, s4);
            }
        }
        String s1;
        if("com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADED".equals(s))
        {
            String s2 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
            if(s2 != null && s2.length() > 0 && service.cache.contains(s2))
            {
                String s5 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.TO_PATH");
                // Marks the item downloaded, which deleteCachedFile and downloadFile check before
                // reading the stored path. This happens before the state becomes DOWNLOADED.
                service.cache.putBoolean(s2, true);
                service.cache.putObject(s2, CacheEntry.DOWNLOADED);
                boolean flag = intent.getBooleanExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", false);
                service.broadcastDownloaded(s2, s5, flag);
            }
        } else
        {
            String s6;
            if("com.mivorio.dev86290.app235165.FileDownloader.broadcast.CANCELLED".equals(s))
            {
                s1 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
                if(s1 != null && s1.length() > 0 && service.cache.contains(s1))
                    service.cache.putObject(s1, CacheEntry.CANCELLED);
            } else
            if("com.mivorio.dev86290.app235165.FileDownloader.broadcast.ERROR".equals(s))
            {
                s6 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
                if(s6 != null && s6.length() > 0 && service.cache.contains(s6))
                {
                    service.cache.putObject(s6, CacheEntry.ERROR);
                    String s7 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.ERROR_MESSAGE");
                    // A missing or empty message falls back to the plain error broadcast, whose
                    // FILE extra is empty.
                    if(s7 != null && s7.length() > 0)
                        service.broadcastErrorWithMessage(s6, s7);
                    else
                        service.broadcastError();
                }
            }
        }
    }
}
