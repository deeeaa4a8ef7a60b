/*
 * Mirrors FileDownloader progress into the service's cache map and re-announces it as AudioCache
 * broadcasts. Each branch reads the source URL from FROM_URI and acts only when that URL is
 * non-empty and already known to the map; downloads of other URLs leave no trace. DOWNLOADING and
 * DOWNLOADED set the item's status and pass the target path on. CANCELLED only sets the status.
 * ERROR sets the status and reports the downloader's message when one is given.
 */
package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audioCacheService)
    {
        super();
        service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADING".equals(action))
        {
            String url = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
            if(url != null && url.length() > 0 && service.cache.contains(url))
            {
                String path = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.TO_PATH");
                service.cache.putObject(url, CacheEntry.DOWNLOADING);
                service.broadcastDownloading(url, path);
            }
        }
        // This check is not part of the else chain, so a DOWNLOADING broadcast also reaches the
        // branches below, where it matches neither CANCELLED nor ERROR.
        if("com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
            String url = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
            if(url != null && url.length() > 0 && service.cache.contains(url))
            {
                String path = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.TO_PATH");
                // This sets the same flag that deleteCachedFile sets back to false once the file
                // is gone; the status then becomes DOWNLOADED.
                service.cache.putBoolean(url, true);
                service.cache.putObject(url, CacheEntry.DOWNLOADED);
                // AUTOPLAY reads as false when the downloader's broadcast does not carry it.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", false);
                service.broadcastDownloaded(url, path, autoplay);
            }
        } else
        {
            if("com.mivorio.dev86290.app235165.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String url = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
                if(url != null && url.length() > 0 && service.cache.contains(url))
                    service.cache.putObject(url, CacheEntry.CANCELLED);
            } else
            if("com.mivorio.dev86290.app235165.FileDownloader.broadcast.ERROR".equals(action))
            {
                String url = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
                if(url != null && url.length() > 0 && service.cache.contains(url))
                {
                    service.cache.putObject(url, CacheEntry.ERROR);
                    String message = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.ERROR_MESSAGE");
                    // An empty or missing message falls back to the generic ERROR broadcast, whose
                    // FILE extra is an empty string and which carries no URL.
                    if(message != null && message.length() > 0)
                        service.broadcastErrorWithMessage(url, message);
                    else
                        service.broadcastError();
                }
            }
        }
    }
}
