package com.mivorio.dev86290.app235165;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

/**
 * Background pass that syncs each URL's cache state with the player. It refreshes the list only
 * when something was written.
 */
final class CacheUpdateTask extends AsyncTask {
    final Podcast3552 activity;

    public CacheUpdateTask(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The result is true only if some cache entry was written during the pass.
        if (!isCancelled() && ((Boolean) obj).booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean z = false;
        if (activity.playlist == null || activity.cacheService == null) {
            AudioCacheService audioCacheService;
            if (activity.playlist != null) {
                audioCacheService = activity.cacheService;
            }
        } else {
            String str;
            String url;
            CacheItem item;
            CacheEntry state;
            str = Environment.getExternalStorageState();
            // External storage counts as available when it is mounted read-write or read-only.
            boolean z3 = "mounted".equals(str) || "mounted_ro".equals(str);
            boolean isConnected = ConnectionUtil.isConnected();
            // Without the player service, only the completion flags are reset, and play states are
            // left as they are.
            if (activity.audioService != null) {
                boolean matches = activity.playlist.matches(activity.audioService.getPlaylist());
                // If the service plays another playlist, items are compared against
                // AudioItem.empty(), so no entry counts as current.
                AudioItem currentItem = matches ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = activity.playlist.size();
                z = false;
                // Cancellation is checked for each item, so the loop can stop early.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item2 = activity.playlist.getItem(i);
                    if (item2 != null) {
                        url = item2.getUrl();
                        boolean isSameAs = item2.isSameAs(currentItem);
                        if (activity.cacheService.contains(url)) {
                            item = activity.cacheService.getItem(url);
                            // A complete entry's boolean is reset to false, unless storage is
                            // mounted and its cached file is still there.
                            if (item.isComplete() && !(z3 && activity.isCachedFileAvailable(url))) {
                                activity.cacheService.putBoolean(url, false);
                                z = true;
                            }
                            state = item.getState();
                            // A queued entry starts downloading only when online, downloadable and
                            // not a live stream.
                            if (isConnected && state == CacheEntry.QUEUED) {
                                if (item2.isDownloadable() && !item2.isLive()) {
                                    activity.cacheService.downloadFile(item2.getUrl(), false, false);
                                }
                            } else if ((state == CacheEntry.PLAYING || state == CacheEntry.STREAMING) && (!matches || !isSameAs)) {
                                // A PLAYING or STREAMING mark on an entry that isn't the current
                                // track is reset to STOPPED.
                                activity.cacheService.putObject(url, CacheEntry.STOPPED);
                                z = true;
                            }
                        }
                        // The current track's entry follows live player state: STREAMING or
                        // PLAYING, else PAUSED. If the player is neither playing nor paused, the
                        // entry is left unchanged.
                        if (matches && isSameAs) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.putObject(url, CacheEntry.STREAMING);
                                    z = true;
                                } else {
                                    activity.cacheService.putObject(url, CacheEntry.PLAYING);
                                    z = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.putObject(url, CacheEntry.PAUSED);
                                z = true;
                            }
                        }
                    }
                }
            } else {
                int size2 = activity.playlist.size();
                z = false;
                for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                    AudioItem item3 = activity.playlist.getItem(i2);
                    if (item3 != null) {
                        url = item3.getUrl();
                        if (activity.cacheService.contains(url)) {
                            item = activity.cacheService.getItem(url);
                            if (item.isComplete() && !(z3 && activity.isCachedFileAvailable(url))) {
                                activity.cacheService.putBoolean(url, false);
                                z = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(z);
    }

    @Override
    protected final void onCancelled() {
    }
}
