/*
 * Background pass that checks the cache entry of every playlist item against storage and playback,
 * then tells the list adapter to redraw if anything changed. doInBackground reads playlist,
 * cacheService and audioService from the activity and writes through cacheService; onPostExecute
 * runs afterwards and notifies only when the result is true and the task was not cancelled. With a
 * bound player the pass also starts queued downloads and sets playing, streaming, paused or
 * stopped states. Without one it only clears complete entries whose files are gone.
 */
package com.mivorio.dev86290.app235165;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask<Void, Void, Boolean> {
    final Podcast3552 activity;

    public CacheUpdateTask(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // changed is unboxed here; doInBackground always returns a boxed primitive, so it is never
        // null.
        if (!isCancelled() && changed) {
            BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;
        if (activity.playlist == null || activity.cacheService == null) {
            // Nothing to sync without the playlist and the cache service.
        } else {
            String url;
            CacheItem item;
            CacheEntry state;
            String storageState = Environment.getExternalStorageState();
            // Both read-write and read-only mounts count as available storage.
            boolean storageAvailable = "mounted".equals(storageState) || "mounted_ro".equals(storageState);
            boolean isConnected = ConnectionUtil.isConnected();
            if (activity.audioService != null) {
                boolean matches = activity.playlist.matches(activity.audioService.getPlaylist());
                // Without a matching service playlist the current item is AudioItem.empty(), and
                // the later checks also require matches, so no item gets a playing state in that
                // case.
                AudioItem currentItem = matches ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = activity.playlist.size();
                changed = false;
                // isCancelled is checked on every step, so a cancelled task stops early with
                // whatever changed holds so far.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        url = audioItem.getUrl();
                        boolean isSameAs = audioItem.isSameAs(currentItem);
                        if (activity.cacheService.contains(url)) {
                            item = activity.cacheService.getItem(url);
                            // A complete entry's boolean is reset to false, unless storage is
                            // mounted and its cached file is still there.
                            if (item.isComplete() && !(storageAvailable && activity.isCachedFileAvailable(url))) {
                                activity.cacheService.putBoolean(url, false);
                                changed = true;
                            }
                            state = item.getState();
                            // A queued entry starts downloading only when online, downloadable and
                            // not a live stream.
                            if (isConnected && state == CacheEntry.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.isLive()) {
                                    activity.cacheService.downloadFile(audioItem.getUrl(), false, false);
                                }
                            } else if ((state == CacheEntry.PLAYING || state == CacheEntry.STREAMING) && (!matches || !isSameAs)) {
                                activity.cacheService.putObject(url, CacheEntry.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's live state is written whether or not contains(url)
                        // was true. A stopped player writes nothing, so the entry keeps its
                        // earlier state.
                        if (matches && isSameAs) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.putObject(url, CacheEntry.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.putObject(url, CacheEntry.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.putObject(url, CacheEntry.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player bound, only complete entries whose cached files are missing are
                // handled; playback states are left as they are.
                int size = activity.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        url = audioItem.getUrl();
                        if (activity.cacheService.contains(url)) {
                            item = activity.cacheService.getItem(url);
                            if (item.isComplete() && !(storageAvailable && activity.isCachedFileAvailable(url))) {
                                activity.cacheService.putBoolean(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onCancelled() {
    }
}
