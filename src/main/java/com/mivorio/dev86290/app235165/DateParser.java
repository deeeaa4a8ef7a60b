/*
 * Turns a feed date string into a Date by trying a fixed list of formats in order and returning
 * the first that parses, or null.
 */
package com.mivorio.dev86290.app235165;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of podcast feeds: RFC 822 (RSS pubDate), with or without the weekday and
 * seconds, and ISO 8601.
 */
public final class DateParser {

    private static final String[] PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy HH:mm z",
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"};

    private DateParser() {
    }

    /**
     * Returns null for a null string or one that no pattern reads.
     */
    public static Date parse(String date) {
        if (date != null) {
            for (String pattern : PATTERNS) {
                try {
                    // A new formatter is made for each attempt because SimpleDateFormat is not
                    // thread-safe. Locale.US lets English day and month names parse under any
                    // device locale, and trim drops whitespace around the feed text.
                    return new SimpleDateFormat(pattern, Locale.US).parse(date.trim());
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
        }
        return null;
    }
}
