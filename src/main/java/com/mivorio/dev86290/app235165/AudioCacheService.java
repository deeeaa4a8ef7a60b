package com.mivorio.dev86290.app235165;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Bound and started service that holds the audio cache map and forwards every CacheStore call to
 * it. Downloading, saving the map and loading the map run in other services. Their results come
 * back as broadcasts, which the three receivers registered in onCreate handle.
 */
public class AudioCacheService extends Service implements CacheStore
{
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    String loadedFileName = "";
    String savingFileName;
    String loadingFileName;
    String pendingFileName = "";
    boolean saving;
    boolean loading;
    CacheItemListener listener;
    CacheStore cache = new AudioCacheMap();
    private final Handler handler = new Handler();

    /**
     * From API 33 on, a receiver registered at runtime must say whether it is exported. These are
     * not exported, so only broadcasts from this app reach them.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * All helpers below send an app-wide broadcast with the DEFAULT category. The action strings
     * and extra keys are what listeners match on.
     */
    final void broadcastDownloaded(String s, String s1, boolean flag)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", s);
        intent.putExtra("com.mivorio.dev86290.app235165.extra.TO_PATH", s1);
        intent.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", flag);
        sendBroadcast(intent);
    }

    final void broadcastFileError(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILE", s);
        sendBroadcast(intent);
    }

    final void broadcastErrorWithMessage(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.ERROR_MESSAGE", s1);
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", s);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", s);
        intent.putExtra("com.mivorio.dev86290.app235165.extra.TO_PATH", s1);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", s);
        intent.putExtra("com.mivorio.dev86290.app235165.extra.TO_PATH", s1);
        sendBroadcast(intent);
    }

    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * STATUS carries cacheentry.name() as a string, not the object itself.
     */
    final void broadcastStatusChange(String s, CacheEntry cacheentry)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.STATUS", cacheentry.name());
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILE", s);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", s);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", s);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", s);
        sendBroadcast(intent);
    }

    /**
     * Every state change of the map is announced as STATUS_CHANGE.
     */
    final void handleItemChanged(String s, CacheEntry cacheentry)
    {
        broadcastStatusChange(s, cacheentry);
    }

    /**
     * Each delegate returns a neutral value when cache is null, which it is after onDestroy:
     * false, -1, an empty string, NONE or an empty item.
     */
    @Override
    public final boolean contains(String s)
    {
        if(this.cache != null)
            return cache.contains(s);
        else
            return false;
    }

    @Override
    public final CacheItem getItem(String s)
    {
        if(this.cache != null)
            return cache.getItem(s);
        else
            return CacheItem.empty();
    }

    @Override
    public final boolean isDownloaded(String s)
    {
        if(this.cache != null)
            return cache.isDownloaded(s);
        else
            return false;
    }

    @Override
    public final void registerListener(CacheItemListener cacheitemlistener)
    {
        listener = cacheitemlistener;
    }

    @Override
    public final CacheEntry getObject(String s)
    {
        if(this.cache != null)
            return cache.getObject(s);
        else
            return CacheEntry.NONE;
    }

    @Override
    public final int getInt(String s)
    {
        if(this.cache != null)
            return cache.getInt(s);
        else
            return -1;
    }

    @Override
    public final String getString(String s)
    {
        if(this.cache != null)
            return cache.getString(s);
        else
            return "";
    }

    @Override
    public final String getLocalizedString(String s)
    {
        if(this.cache != null)
            return cache.getLocalizedString(s);
        else
            return "";
    }

    @Override
    public final String getRawString(String s)
    {
        if(this.cache != null)
            return cache.getRawString(s);
        else
            return "";
    }

    /**
     * Writes are dropped without notice while cache is null.
     */
    @Override
    public final void putInt(String s, int i)
    {
        if(cache != null)
            cache.putInt(s, i);
    }

    @Override
    public final void putPositionAndStatus(String s, int i, CacheEntry cacheentry)
    {
        if(cache != null)
            cache.putPositionAndStatus(s, i, cacheentry);
    }

    @Override
    public final void putObject(String s, CacheEntry cacheentry)
    {
        if(cache != null)
            cache.putObject(s, cacheentry);
    }

    @Override
    public final void putString(String s, String s1)
    {
        if(cache != null)
            cache.putString(s, s1);
    }

    @Override
    public final void putBoolean(String s, boolean flag)
    {
        if(cache != null)
            cache.putBoolean(s, flag);
    }

    /**
     * Does nothing and returns false unless the key is non-empty, a connection is available and
     * the item is marked downloaded. If the stored file is already gone, the item is reset at once
     * to not downloaded and READY. Otherwise DeleteFileTask deletes it and DeleteFileCallback
     * receives the result. If the stored path is empty, nothing changes but true is still
     * returned.
     */
    public final boolean deleteCachedFile(String s)
    {
        boolean flag = true;
        if(cache != null && s != null && s.length() > 0 && ConnectionUtil.isAvailable() && cache.isDownloaded(s))
        {
            String s1 = cache.getRawString(s);
            if(s1 != null && s1.length() > 0)
                if(new File(s1).exists())
                    (new DeleteFileTask(new DeleteFileCallback(this, s, s1))).execute(new String[] {
                        s1
                    });
                else
                {
                    cache.putBoolean(s, false);
                    cache.putObject(s, CacheEntry.READY);
                }
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * flag is overwrite and flag1 is autoplay. Without overwrite, an item that is downloaded and
     * whose file still exists is marked READY, announced with ALREADY_IN_CACHE and not fetched
     * again. If that file is missing, the method falls through and downloads it again. Returns
     * false for an empty key or when no connection is available.
     */
    public final boolean downloadFile(String s, boolean flag, boolean flag1)
    {
        if(cache != null && s != null && s.length() > 0)
        {
            if(!flag && cache.isDownloaded(s))
            {
                String s1 = cache.getRawString(s);
                if(new File(s1).exists())
                {
                    cache.putObject(s, CacheEntry.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", s);
                    intent.putExtra("com.mivorio.dev86290.app235165.extra.TO_PATH", s1);
                    intent.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", flag1);
                    sendBroadcast(intent);
                    return true;
                }
            }
            if(ConnectionUtil.isAvailable())
            {
                // Marked QUEUED before the downloader starts. FileDownloaderReceiver moves the
                // item to DOWNLOADING on the downloader's first DOWNLOADING broadcast.
                cache.putObject(s, CacheEntry.QUEUED);
                (new File(cache.getCurrentKey())).mkdirs();
                String s2 = cache.getLocalizedString(s);
                cache.putString(s, s2);
                Intent intent1 = new Intent(this, FileDownloader.class);
                intent1.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", s);
                intent1.putExtra("com.mivorio.dev86290.app235165.extra.TO_PATH", cache.getRawString(s));
                intent1.putExtra("com.mivorio.dev86290.app235165.extra.ACCEPT_HEADER", "audio/*");
                intent1.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", flag1);
                // OVERWRITE is always false toward the downloader. The caller's overwrite flag
                // only bypasses the cache-hit check above.
                intent1.putExtra("com.mivorio.dev86290.app235165.extra.OVERWRITE", false);
                ArrayList<String> arraylist = new ArrayList<String>();
                // text/html is listed as unacceptable, so the downloader can refuse such a
                // response rather than store it as audio.
                arraylist.add("text/html");
                intent1.putStringArrayListExtra("com.mivorio.dev86290.app235165.extra.UNACCEPTABLE_MIME_TYPES", arraylist);
                startService(intent1);
                return true;
            }
        }
        return false;
    }

    public final void cancelDownload(String s)
    {
        if(cache != null && s != null && s.length() > 0)
        {
            CacheEntry cacheentry = cache.getObject(s);
            // Only a running download is cancelled; queued items are left alone
            if(cacheentry != CacheEntry.QUEUED && cacheentry == CacheEntry.DOWNLOADING)
            {
                Intent intent = new Intent("com.mivorio.dev86290.app235165.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", s);
                startService(intent);
            }
        }
    }

    /**
     * Switching to another file takes two steps. First the current map is saved under
     * loadedFileName. When the saver reports SAVED, CANCELLED or ERROR, AudioCacheSaverReceiver
     * loads pendingFileName. Requesting the file that is already loaded clears any pending switch.
     * A null or empty name is ignored.
     */
    public final void requestCache(String s)
    {
        if(s != null && s.length() > 0)
            if(loadedFileName == null || loadedFileName.length() == 0)
                loadCache(s);
            else
            if(!s.equals(loadedFileName))
            {
                // Save the current cache first; the pending file is loaded once saving finishes
                pendingFileName = s;
                saveCache(loadedFileName);
            } else
            {
                pendingFileName = "";
            }
    }

    /**
     * Sends the map to AudioCacheSaver as a parcelable extra, which needs cache to be an
     * AudioCacheMap. A repeat request for the file already being saved is ignored until the saver
     * reports back and savingFileName is reset.
     */
    final void saveCache(String s)
    {
        if(s != null && s.length() > 0 && cache != null)
            if(!s.equals(savingFileName))
            {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.mivorio.dev86290.app235165.extra.AUDIO_CACHE", (AudioCacheMap)cache);
                intent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", s);
                saving = true;
                savingFileName = s;
                startService(intent);
            }
    }

    /**
     * A repeat load of the file already loading is skipped. Clearing a matching pendingFileName
     * keeps the saver receiver from loading the same file a second time.
     */
    final void loadCache(String s)
    {
        if(s != null && s.length() > 0 && cache != null)
            if(!s.equals(loadingFileName))
            {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", s);
                loading = true;
                loadingFileName = s;
                startService(intent);
                if(s.equals(pendingFileName))
                    pendingFileName = "";
            }
    }

    @Override
    public final String getCurrentKey()
    {
        if(this.cache != null)
            return cache.getCurrentKey();
        else
            return "";
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new AudioCacheBinder(this);
    }

    @Override
    public void onCreate()
    {
        ConnectionUtil.init(this);
        // A null or EMPTY cache is replaced with a new map before the listener is attached.
        if(cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        cache.registerListener(new CacheServiceListener(this));
        if(downloaderReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADED");
            intentfilter.addAction("com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADING");
            intentfilter.addAction("com.mivorio.dev86290.app235165.FileDownloader.broadcast.CANCELLED");
            intentfilter.addAction("com.mivorio.dev86290.app235165.FileDownloader.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            // Each receiver is registered only while its field is null, and onDestroy clears the
            // field after unregisterReceiver. This keeps every registration paired with one
            // unregistration.
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if(downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, intentfilter);
        }
        if(saverReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.SAVED");
            intentfilter1.addAction("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.CANCELLED");
            intentfilter1.addAction("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if(saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, intentfilter1);
                // Reset so that a leftover savingFileName cannot make saveCache ignore the first
                // request.
                saving = false;
                savingFileName = "";
            }
        }
        if(loaderReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.LOADED");
            intentfilter2.addAction("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.CANCELLED");
            intentfilter2.addAction("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, intentfilter2);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy()
    {
        if(downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if(loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // This final save runs after the receivers are unregistered, so its SAVED broadcast is not
        // handled here and no pending load follows. saveCache reads cache before it is set to null
        // below.
        saveCache(loadedFileName);
        if(cache != null)
            cache.registerListener(null);
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // Every action returns 2, START_NOT_STICKY, so the system does not restart the service to
        // redeliver these commands.
        String s = intent.getAction();
        if(s.equals("com.mivorio.dev86290.app235165.AudioCache.action.START"))
            return 2;
        if(s.equals("com.mivorio.dev86290.app235165.AudioCache.action.SAVE_CACHE"))
        {
            String s2 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
            if(s2 == null || s2.length() == 0)
                s2 = "com.mivorio.dev86290.app235165_cache.dat";
            saveCache(s2);
            return 2;
        }
        if(s.equals("com.mivorio.dev86290.app235165.AudioCache.action.LOAD_CACHE"))
        {
            String s1 = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
            if(s1 == null || s1.length() == 0)
                s1 = "com.mivorio.dev86290.app235165_cache.dat";
            loadCache(s1);
            return 2;
        }
        // SET_ITEM is accepted but changes nothing.
        if(s.equals("com.mivorio.dev86290.app235165.AudioCache.action.SET_ITEM"))
        {
            return 2;
        } else
        {
            if(s.equals("com.mivorio.dev86290.app235165.AudioCache.action.DOWNLOAD"))
            {
                downloadFile(intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev86290.app235165.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", false));
                return 2;
            }
            if(s.equals("com.mivorio.dev86290.app235165.AudioCache.action.DELETE"))
            {
                deleteCachedFile(intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI"));
                return 2;
            } else
            {
                return 2;
            }
        }
    }

    /**
     * Returning true makes later binds call onRebind instead of onBind.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        return true;
    }
}
