/*
 * Backs the episode list: each row shows a track's title, its date formatted for display, and a
 * label for its cache state taken from the CacheStore. The playlist and the cache store can be
 * swapped at any time; both setters call notifyDataSetChanged so visible rows are rebound.
 * ListCacheConnection sets the store when the cache service binds and clears it on disconnect,
 * which blanks the status column.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * The episode list's rows: one per track of the playlist, with its title, its date and its state
 * in the audio cache. Without a cache store the state column stays empty.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private Playlist playlist;
    private CacheStore cacheStore;

    PlaylistAdapter(Context context, Playlist playlist, CacheStore cacheStore) {
        this.context = context;
        this.playlist = playlist;
        this.cacheStore = cacheStore;
    }

    final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    final void setCacheStore(CacheStore cacheStore) {
        this.cacheStore = cacheStore;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist gives an empty list rather than failing.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new row is inflated only when the list has no recycled row to give.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.podcast_list_item, parent, false);
        }
        AudioItem item = getItem(position);
        if (item != null) {
            ((TextView) row.findViewById(R.id.title_text)).setText(item.getTitle());
            String dateString = item.getDate();
            // When DateParser can't read the date, the raw string is shown unchanged; otherwise
            // the date is shown with an abbreviated month.
            Date date = DateParser.parse(dateString);
            if (date != null) {
                dateString = DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
            }
            ((TextView) row.findViewById(R.id.date_text)).setText(dateString);
            String statusText = "";
            if (cacheStore != null) {
                String url = item.getUrl();
                CacheEntry status = cacheStore.getObject(url);
                // Idle states show whether the file is on the device.
                if (status == CacheEntry.NONE || status == CacheEntry.READY || status == CacheEntry.STOPPED) {
                    // A url reported READY whose file is already on disk shows as DOWNLOADED, and
                    // an idle url with no file shows as NONE; other states are shown as the store
                    // reports them.
                    status = cacheStore.isDownloaded(url) ? CacheEntry.DOWNLOADED : CacheEntry.NONE;
                }
                statusText = status.getLabel(context);
            }
            ((TextView) row.findViewById(R.id.status_text)).setText(statusText);
        }
        return row;
    }
}
