/*
 * Copies an HTTP response body into a file on the calling thread, rejecting error statuses and
 * unwanted content types before any byte is written. The read loop checks the callback's cancel
 * flag before each read and throttles progress calls. Nested finally blocks close the streams,
 * delete a partial file and disconnect in every outcome.
 */
package com.mivorio.dev86290.app235165;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Blocking HTTP download into a file.
 */
final class DownloadUtils {
    private static final long PROGRESS_INTERVAL_MS = 250;

    private DownloadUtils() {
    }

    /**
     * Fetches url into file, sending acceptHeader as Accept when given. An HTTP error status or a
     * Content-Type listed in unacceptableMimeTypes throws IOException with the reason. Progress
     * is reported to callback; when callback is cancelled the transfer stops. A file left
     * incomplete by an error or a cancel is deleted.
     */
    static void downloadToFile(String url, File file, String acceptHeader,
            Collection<String> unacceptableMimeTypes, DownloadCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (acceptHeader != null && acceptHeader.length() > 0) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            // Integer division accepts any 2xx code: 204 gives 2 and passes, while 304 gives 3 and
            // throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Strips parameters and case, so a header such as text/html; charset=UTF-8
                // compares as text/html.
                String mimeType = contentType.split(";")[0].trim().toLowerCase();
                for (String unacceptable : unacceptableMimeTypes) {
                    if (mimeType.equals(unacceptable.toLowerCase())) {
                        throw new IOException("Unacceptable MIME type: " + mimeType);
                    }
                }
            }
            // getContentLength gives -1 when the size is unknown, and that becomes 0, the value
            // DownloadCallback expects for an unknown size.
            long total = Math.max(connection.getContentLength(), 0);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            boolean complete = false;
            try {
                byte[] buffer = new byte[8192];
                long received = 0;
                long lastReport = 0;
                int n;
                while (!callback.isCancelled() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    received += n;
                    long now = System.currentTimeMillis();
                    // lastReport starts at 0, so the first chunk always reports. After that there
                    // is at most one report per 250 ms.
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        callback.onProgress(received, total);
                    }
                }
                // A cancel ends the loop without an exception, so the caller must check the
                // callback to tell a cancel from success. The final report delivers the last count
                // even when it fell inside the throttle interval.
                complete = !callback.isCancelled();
                if (complete) {
                    callback.onProgress(received, total);
                }
            } finally {
                out.close();
                in.close();
                if (!complete) {
                    file.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
