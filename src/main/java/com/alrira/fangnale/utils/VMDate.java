/*
 * Converts between millisecond positions and colon-separated time strings, in both directions.
 */
package com.alrira.fangnale.utils;

import java.util.Locale;

/**
 * UPnP (DLNA) time strings "H:mm:ss".
 */
public class VMDate {

    /**
     * Milliseconds → "HH:mm:ss".
     */
    public static String toTimeString(long millis) {
        long seconds = millis / 1000;
        // Hours are not capped at 24: 90061000 ms is 90061 seconds and gives "25:01:01".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * "H:mm:ss" (fraction ignored) → seconds; 0 when it can't be read.
     */
    public static long fromTimeString(String time) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        long seconds = 0;
        try {
            for (String part : parts) {
                int dot = part.indexOf('.');
                // Each part multiplies the total so far by 60: "1:02:03.5" gives (1*60+2)*60+3 =
                // 3723, and a bare "45" gives 45. An empty or non-numeric part makes the whole
                // result 0.
                seconds = seconds * 60 + Long.parseLong(dot >= 0 ? part.substring(0, dot) : part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }
}
