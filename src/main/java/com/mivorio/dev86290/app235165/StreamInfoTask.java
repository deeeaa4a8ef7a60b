/*
 * AsyncTask that turns a stream url into the url of its server's status page, reads that page off
 * the main thread and parses its comma-separated values into a StreamInfo. The result reaches the
 * listener on the main thread unless the task was cancelled. Cancelling also drops the listener.
 */
package com.mivorio.dev86290.app235165;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a Shoutcast server's status page ("/7.html" on the stream's host and port:
 * currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle) for
 * the url passed to execute. Any failure delivers {@link StreamInfo#emptyInfo()}.
 */
public final class StreamInfoTask extends AsyncTask implements CancelableRequest {

    private StreamInfoListener listener;

    public StreamInfoTask(final StreamInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(final Object[] urls) {
        final String url = (String) urls[0];
        HttpURLConnection connection = null;
        try {
            final URL source = new URL(url);
            final URL status = new URL(source.getProtocol(), source.getHost(), source.getPort(), "/7.html");
            connection = (HttpURLConnection) status.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Shoutcast serves the stream itself, not the page, to clients that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            final StringBuilder body = new StringBuilder();
            // Lines are joined with no separator between them.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            } finally {
                reader.close();
            }
            // Tags are stripped and the split stops at seven parts, so commas in the song survive:
            // 12,1,40,100,9,128,Artist, Song gives the description "Artist, Song". A plain HTML
            // page reading "page" yields a single part.
            final String[] fields = body.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
            // Fewer than six fields cannot fill the counts, so empty info is returned.
            if (fields.length < 6) {
                return StreamInfo.emptyInfo();
            }
            final StreamInfo info = new StreamInfo(url, url);
            // A non-numeric field throws NumberFormatException, which the catch below turns into
            // empty info.
            info.currentListeners = Integer.parseInt(fields[0].trim());
            info.onlineStatus = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.uniqueListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
            if (fields.length > 6) {
                info.description = fields[6].trim();
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return StreamInfo.emptyInfo();
        } finally {
            // Disconnects after success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Because the listener is dropped here and checked in onPostExecute, a cancelled task
        // never calls back.
        listener = null;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        if (!isCancelled() && listener != null) {
            listener.onStreamInfo((StreamInfo) result);
        }
    }
}
