/*
 * Keeps one in-memory audio cache map and runs the work around it through other services:
 * downloads go to FileDownloader, saving to AudioCacheSaver and loading to AudioCacheLoader. Each
 * is started with startService and answers with broadcasts that the three receiver classes handle
 * by updating this service's fields. Those fields (loadedFileName, savingFileName,
 * loadingFileName, pendingFileName) tie requests to their results, and every outcome is
 * re-announced as an AudioCache broadcast. The CacheStore methods delegate to the map and fall
 * back to fixed defaults once onDestroy has set it to null. Clients reach the service through
 * onStartCommand actions or the binder returned by onBind.
 */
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

public class AudioCacheService extends Service implements CacheStore
{
    /**
     * Each receiver is created in onCreate only while its field is null, and unregistered in
     * onDestroy only while it is non-null.
     */
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the file whose content the map currently holds. It stays empty until the loader
     * receiver records a finished load, and requestCache compares requests against it.
     */
    String loadedFileName = "";
    /**
     * Name of the save in flight, or empty when idle. saveCache refuses to restart the same name,
     * and the saver receiver ignores results for any other name.
     */
    String savingFileName;
    /**
     * Plays the same role as savingFileName for loads and is checked by loadCache and the loader
     * receiver.
     */
    String loadingFileName;
    /**
     * File that requestCache wants loaded once the current save finishes, or empty when nothing is
     * queued. The saver receiver starts its load; loadCache or a LOADED result for that file
     * clears it.
     */
    String pendingFileName = "";
    boolean saving;
    boolean loading;
    /**
     * registerListener only stores the listener here; the map's own listener is the
     * CacheServiceListener attached in onCreate.
     */
    CacheItemListener listener;
    /**
     * Replaced wholesale when a load finishes and set to null in onDestroy, which is why every
     * delegate method checks for null.
     */
    CacheStore cache = new AudioCacheMap();
    private final Handler handler = new Handler();

    /**
     * From API 33, the receiver is registered with RECEIVER_NOT_EXPORTED so it does not accept
     * broadcasts from other apps; older releases lack that flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Each AudioCache broadcast below is an implicit intent with the DEFAULT category, sent via
     * sendBroadcast. This one passes on the source URL, local path and autoplay flag of a finished
     * download.
     */
    final void broadcastDownloaded(String url, String path, boolean autoplay)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev86290.app235165.extra.TO_PATH", path);
        intent.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    /**
     * Three methods share the ERROR action and differ only in extras: this one names a file in
     * FILE, broadcastErrorWithMessage sends FROM_URI and ERROR_MESSAGE with no FILE, and
     * broadcastError sends an empty FILE.
     */
    final void broadcastFileError(String file)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastErrorWithMessage(String url, String message)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", url);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String url, String path)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev86290.app235165.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String url, String path)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev86290.app235165.extra.TO_PATH", path);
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
     * The status travels as the enum constant's name, for example "DOWNLOADING", and the URL
     * travels under the FILE extra rather than FROM_URI.
     */
    final void broadcastStatusChange(String url, CacheEntry entry)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.STATUS", entry.name());
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILE", url);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * Every state change of the map is announced as STATUS_CHANGE.
     */
    final void handleItemChanged(String url, CacheEntry entry)
    {
        broadcastStatusChange(url, entry);
    }

    /**
     * The read methods all forward to the map; with no map they return fixed defaults: false,
     * CacheItem.empty(), CacheEntry.NONE, -1 or an empty string.
     */
    @Override
    public final boolean contains(String key)
    {
        if(this.cache != null)
            return cache.contains(key);
        else
            return false;
    }

    @Override
    public final CacheItem getItem(String key)
    {
        if(this.cache != null)
            return cache.getItem(key);
        else
            return CacheItem.empty();
    }

    @Override
    public final boolean isDownloaded(String key)
    {
        if(this.cache != null)
            return cache.isDownloaded(key);
        else
            return false;
    }

    @Override
    public final void registerListener(CacheItemListener cacheItemListener)
    {
        listener = cacheItemListener;
    }

    @Override
    public final CacheEntry getObject(String key)
    {
        if(this.cache != null)
            return cache.getObject(key);
        else
            return CacheEntry.NONE;
    }

    @Override
    public final int getInt(String key)
    {
        if(this.cache != null)
            return cache.getInt(key);
        else
            return -1;
    }

    @Override
    public final String getString(String key)
    {
        if(this.cache != null)
            return cache.getString(key);
        else
            return "";
    }

    @Override
    public final String getLocalizedString(String key)
    {
        if(this.cache != null)
            return cache.getLocalizedString(key);
        else
            return "";
    }

    @Override
    public final String getRawString(String key)
    {
        if(this.cache != null)
            return cache.getRawString(key);
        else
            return "";
    }

    /**
     * Writes are silently dropped when there is no map, for example after onDestroy.
     */
    @Override
    public final void putInt(String key, int value)
    {
        if(cache != null)
            cache.putInt(key, value);
    }

    @Override
    public final void putPositionAndStatus(String key, int position, CacheEntry entry)
    {
        if(cache != null)
            cache.putPositionAndStatus(key, position, entry);
    }

    @Override
    public final void putObject(String key, CacheEntry entry)
    {
        if(cache != null)
            cache.putObject(key, entry);
    }

    @Override
    public final void putString(String key, String value)
    {
        if(cache != null)
            cache.putString(key, value);
    }

    @Override
    public final void putBoolean(String key, boolean value)
    {
        if(cache != null)
            cache.putBoolean(key, value);
    }

    /**
     * Returns false unless there is a map, a non-empty URL, ConnectionUtil.isAvailable() is true
     * and the item counts as downloaded. Otherwise it returns true, even when nothing is done.
     * With an existing file, deletion runs in DeleteFileTask and its result reaches
     * DeleteFileCallback later.
     */
    public final boolean deleteCachedFile(String url)
    {
        boolean result = true;
        if(cache != null && url != null && url.length() > 0 && ConnectionUtil.isAvailable() && cache.isDownloaded(url))
        {
            String path = cache.getRawString(url);
            if(path != null && path.length() > 0)
                if(new File(path).exists())
                    (new DeleteFileTask(new DeleteFileCallback(this, url, path))).execute(path);
                else
                {
                    // The else above belongs to the exists check. An empty stored path therefore
                    // does nothing, while a path whose file is already gone is handled at once:
                    // the flag is cleared and the item goes back to READY.
                    cache.putBoolean(url, false);
                    cache.putObject(url, CacheEntry.READY);
                }
        } else
        {
            result = false;
        }
        return result;
    }

    /**
     * Without overwrite, an item that is downloaded and whose file still exists is marked READY,
     * announced with ALREADY_IN_CACHE and not fetched again. If that file is missing, the method
     * falls through and downloads it again. Returns false for an empty key or when no connection
     * is available.
     */
    public final boolean downloadFile(String url, boolean overwrite, boolean autoplay)
    {
        if(cache != null && url != null && url.length() > 0)
        {
            if(!overwrite && cache.isDownloaded(url))
            {
                String path = cache.getRawString(url);
                if(new File(path).exists())
                {
                    cache.putObject(url, CacheEntry.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev86290.app235165.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", url);
                    intent.putExtra("com.mivorio.dev86290.app235165.extra.TO_PATH", path);
                    intent.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            // Reached for a new item, for overwrite, or when the cached file has disappeared.
            // Returning true only means FileDownloader was started; progress comes back through
            // FileDownloaderReceiver.
            if(ConnectionUtil.isAvailable())
            {
                // The item is marked QUEUED before the download starts, and cancelDownload ignores
                // it until FileDownloader reports DOWNLOADING. The map's current key is then used
                // as a directory path and created, parents included, before the target path is
                // derived.
                cache.putObject(url, CacheEntry.QUEUED);
                (new File(cache.getCurrentKey())).mkdirs();
                // The localized path is stored with putString before TO_PATH is read with
                // getRawString, the same accessor that deleteCachedFile and the already-in-cache
                // check use to find the file.
                String localPath = cache.getLocalizedString(url);
                cache.putString(url, localPath);
                Intent downloadIntent = new Intent(this, FileDownloader.class);
                downloadIntent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", url);
                downloadIntent.putExtra("com.mivorio.dev86290.app235165.extra.TO_PATH", cache.getRawString(url));
                downloadIntent.putExtra("com.mivorio.dev86290.app235165.extra.ACCEPT_HEADER", "audio/*");
                downloadIntent.putExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", autoplay);
                // OVERWRITE is always sent as false, whatever the overwrite argument was; that
                // argument only decides whether the already-in-cache shortcut above is skipped.
                downloadIntent.putExtra("com.mivorio.dev86290.app235165.extra.OVERWRITE", false);
                ArrayList<String> unacceptableTypes = new ArrayList<String>();
                unacceptableTypes.add("text/html");
                downloadIntent.putStringArrayListExtra("com.mivorio.dev86290.app235165.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                startService(downloadIntent);
                return true;
            }
        }
        return false;
    }

    public final void cancelDownload(String url)
    {
        if(cache != null && url != null && url.length() > 0)
        {
            CacheEntry entry = cache.getObject(url);
            // Only a running download is cancelled; queued items are left alone
            if(entry != CacheEntry.QUEUED && entry == CacheEntry.DOWNLOADING)
            {
                // Cancelling is itself a request to FileDownloader; the item becomes CANCELLED
                // only when the CANCELLED broadcast comes back through FileDownloaderReceiver.
                Intent intent = new Intent("com.mivorio.dev86290.app235165.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev86290.app235165.extra.FROM_URI", url);
                startService(intent);
            }
        }
    }

    /**
     * With nothing loaded yet, the file is loaded directly; a different file is queued behind a
     * save of the current one; asking for the already loaded file drops any queued switch. For
     * example, with "a" loaded, requestCache("b") queues "b" and saves "a", but a following
     * requestCache("a") empties pendingFileName, so the saver receiver loads nothing afterwards.
     * loadedFileName changes only when LOADED arrives, so requests made in between still compare
     * against the old name.
     */
    public final void requestCache(String fileName)
    {
        if(fileName != null && fileName.length() > 0)
            if(loadedFileName == null || loadedFileName.length() == 0)
                loadCache(fileName);
            else
            if(!fileName.equals(loadedFileName))
            {
                // Save the current cache first; the pending file is loaded once saving finishes
                pendingFileName = fileName;
                saveCache(loadedFileName);
            } else
            {
                pendingFileName = "";
            }
    }

    /**
     * Skips a save of the file already being saved. A different name replaces savingFileName, so
     * the saver receiver then ignores the earlier save's result. The map is sent as a Parcelable
     * extra, which requires it to be an AudioCacheMap.
     */
    final void saveCache(String fileName)
    {
        if(fileName != null && fileName.length() > 0 && cache != null)
            if(!fileName.equals(savingFileName))
            {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.mivorio.dev86290.app235165.extra.AUDIO_CACHE", (AudioCacheMap)cache);
                intent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", fileName);
                saving = true;
                savingFileName = fileName;
                startService(intent);
            }
    }

    /**
     * Follows the same duplicate rule as saveCache, keyed on loadingFileName. Only the name is
     * sent, and the result arrives as a new map through the loader receiver. It does not wait for
     * a running save; requestCache handles that ordering through pendingFileName.
     */
    final void loadCache(String fileName)
    {
        if(fileName != null && fileName.length() > 0 && cache != null)
            if(!fileName.equals(loadingFileName))
            {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev86290.app235165.extra.FILENAME", fileName);
                loading = true;
                loadingFileName = fileName;
                startService(intent);
                if(fileName.equals(pendingFileName))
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
        // Each bind gets a new AudioCacheBinder wrapping this service.
        return new AudioCacheBinder(this);
    }

    @Override
    public void onCreate()
    {
        // ConnectionUtil is initialised here, before downloadFile or deleteCachedFile can consult
        // ConnectionUtil.isAvailable().
        ConnectionUtil.init(this);
        // A missing map or the shared AudioCacheMap.EMPTY instance is replaced by a fresh map
        // before the listener is attached, so the listener is never put on that shared instance.
        if(cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        // The listener goes on the map held now; a map that arrives later through a load gets the
        // listener registered in the loader receiver instead.
        cache.registerListener(new CacheServiceListener(this));
        if(downloaderReceiver == null)
        {
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev86290.app235165.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivorio.dev86290.app235165.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev86290.app235165.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if(downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, downloaderFilter);
        }
        if(saverReceiver == null)
        {
            IntentFilter saverFilter = new IntentFilter("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev86290.app235165.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if(saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, saverFilter);
                // The saving state is reset to idle once the receiver that clears it is
                // registered; the loader block below does the same for loading.
                saving = false;
                savingFileName = "";
            }
        }
        if(loaderReceiver == null)
        {
            IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev86290.app235165.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, loaderFilter);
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
            // Receivers are unregistered first, so no late result broadcast changes the state
            // being torn down.
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // savingFileName is emptied before the saveCache call below, so a save of the same
            // file already in flight does not make that call skip.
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
        // With loadedFileName empty, nothing was ever loaded and saveCache does nothing. This
        // save's result never reaches this service, because its receiver is already unregistered.
        saveCache(loadedFileName);
        if(cache != null)
            cache.registerListener(null);
        // With the listener detached and the map dropped, the delegate methods return their
        // defaults and writes are ignored.
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Every action returns START_NOT_STICKY, so the system does not restart the service to
        // redeliver these commands.
        String action = intent.getAction();
        // START and SET_ITEM are accepted without doing anything, as is any unrecognised action.
        if(action.equals("com.mivorio.dev86290.app235165.AudioCache.action.START"))
            return START_NOT_STICKY;
        // SAVE_CACHE and LOAD_CACHE fall back to the fixed default file name when the FILENAME
        // extra is missing or empty. LOAD_CACHE calls loadCache directly, so unlike requestCache
        // it does not save the current map first.
        if(action.equals("com.mivorio.dev86290.app235165.AudioCache.action.SAVE_CACHE"))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
            if(fileName == null || fileName.length() == 0)
                fileName = "com.mivorio.dev86290.app235165_cache.dat";
            saveCache(fileName);
            return START_NOT_STICKY;
        }
        if(action.equals("com.mivorio.dev86290.app235165.AudioCache.action.LOAD_CACHE"))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
            if(fileName == null || fileName.length() == 0)
                fileName = "com.mivorio.dev86290.app235165_cache.dat";
            loadCache(fileName);
            return START_NOT_STICKY;
        }
        if(action.equals("com.mivorio.dev86290.app235165.AudioCache.action.SET_ITEM"))
        {
            return START_NOT_STICKY;
        } else
        {
            if(action.equals("com.mivorio.dev86290.app235165.AudioCache.action.DOWNLOAD"))
            {
                // The boolean results of downloadFile and deleteCachedFile are not returned to the
                // sender; outcomes arrive only as broadcasts.
                downloadFile(intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev86290.app235165.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", false));
                return START_NOT_STICKY;
            }
            if(action.equals("com.mivorio.dev86290.app235165.AudioCache.action.DELETE"))
            {
                deleteCachedFile(intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI"));
                return START_NOT_STICKY;
            } else
            {
                return START_NOT_STICKY;
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes the system call onRebind when new clients bind after all earlier
        // clients have unbound.
        return true;
    }
}
