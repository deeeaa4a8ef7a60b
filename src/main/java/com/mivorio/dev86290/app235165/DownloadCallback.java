/*
 * Carries the state of one transfer between the download loop and the thread that cancels it.
 */
package com.mivorio.dev86290.app235165;

/**
 * Links one running DownloadUtils transfer to its FileDownloader: progress goes out as PROGRESS
 * broadcasts, and setting cancelled stops the transfer.
 */
final class DownloadCallback {
    final FileDownloader downloader;
    final String url;
    /**
     * The field is volatile so that a cancel set on another thread is seen by the DownloadUtils
     * loop at its next check.
     */
    volatile boolean cancelled;

    DownloadCallback(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    /**
     * @param totalBytes 0 when the size is unknown.
     */
    void onProgress(long bytesReceived, long totalBytes) {
        downloader.broadcastProgress(url, bytesReceived, totalBytes);
    }

    boolean isCancelled() {
        return cancelled;
    }
}
