/*
 * AsyncTask that downloads a playlist and keeps every stream url it finds, in file order. On the
 * main thread it passes the first two of them to the listener. isPlaylistUrl lets callers decide
 * first whether a url needs this step. parse is static, so its line rules apply to any reader.
 */
package com.mivorio.dev86290.app235165;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a .pls or .m3u stream playlist from the url passed to execute and hands its first two
 * entries to a {@link PlaylistParseListener} (null for each entry that is missing, both null on a
 * failure).
 */
public final class StreamPlaylistParser extends AsyncTask implements CancelableRequest {

    private PlaylistParseListener listener;

    public StreamPlaylistParser(final PlaylistParseListener listener) {
        this.listener = listener;
    }

    /** Whether a url names a .pls or .m3u playlist, judged by its path. */
    static boolean isPlaylistUrl(final String url) {
        if (url == null) {
            return false;
        }
        String path = url.toLowerCase();
        final int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.endsWith(".pls") || path.endsWith(".m3u");
    }

    /** Reads the entries of a playlist: "FileN=" lines of a .pls, or the url lines of an .m3u. */
    static List<String> parse(final BufferedReader reader) throws java.io.IOException {
        final List<String> entries = new ArrayList<String>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.matches("(?i)file\\d+=.*")) {
                entries.add(line.substring(line.indexOf('=') + 1).trim());
            } else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && line.contains("://")
                    && !line.matches("\\w+=.*")) {
                entries.add(line);
            }
        }
        return entries;
    }

    @Override
    protected final Object doInBackground(final Object[] urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL((String) urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                return parse(reader);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure yields an empty list, so the listener gets two nulls.
            return new ArrayList<String>();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final List<?> entries = (List<?>) result;
        if (!isCancelled() && listener != null) {
            // Passes only the first two entries in file order: three File lines give the first
            // two, and a single line gives that entry and null.
            listener.onPlaylistParsed(entries.size() > 0 ? (String) entries.get(0) : null,
                    entries.size() > 1 ? (String) entries.get(1) : null);
        }
    }
}
