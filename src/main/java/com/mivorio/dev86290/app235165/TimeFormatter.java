/*
 * Static helpers that turn times into clock text and byte counts into the largest unit they reach;
 * formatProgress builds on formatBytes.
 */
package com.mivorio.dev86290.app235165;

import java.util.Locale;

/**
 * Formats play positions, durations and byte counts for display.
 */
public final class TimeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private TimeFormatter() {
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour; 90000 gives "1:30".
     */
    public static String formatTime(int milliseconds) {
        // Integer division drops the remainder, so 1999 ms shows as 0:00.
        return formatDuration(milliseconds / 1000);
    }

    /**
     * Seconds as m:ss, or h:mm:ss from one hour; 3700 gives "1:01:40".
     */
    public static String formatDuration(int seconds) {
        // Negative input shows as 0:00.
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    public static int toKilobytes(long bytes) {
        // Truncates: 1536 bytes gives 1.
        return (int) (bytes / 1024);
    }

    /**
     * A byte count in the largest unit it reaches: format gets the value as a double and the
     * unit, so "%.1f %s" gives "1.5 MB".
     */
    public static String formatBytes(long bytes, String format) {
        int unit = unitOf(bytes);
        return String.format(format, bytes / Math.pow(1024, unit), UNITS[unit]);
    }

    /**
     * Progress of a download: format gets both sizes as formatBytes gives them, so
     * "%1$s of %2$s" gives "1.5 MB of 3.0 MB".
     */
    public static String formatProgress(long progress, long total, String format) {
        return String.format(format, formatBytes(progress, "%.1f %s"), formatBytes(total, "%.1f %s"));
    }

    private static int unitOf(long bytes) {
        int unit = 0;
        // The thresholds are 1024, 1024<<10 and 1024<<20. For example, 1572864 passes the first
        // two and lands on MB, while anything from 1024<<20 up stays at GB.
        while (unit < UNITS.length - 1 && bytes >= 1024L << (10 * unit)) {
            unit++;
        }
        return unit;
    }
}
