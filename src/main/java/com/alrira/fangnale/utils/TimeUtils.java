package com.alrira.fangnale.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * Seconds → "HH:mm".
     */
    public static String getHourMin(long seconds) {
        return format("HH:mm", seconds);
    }

    /**
     * Seconds → "yyyy-MM-dd HH:mm".
     */
    public static String getYearToMin(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    /**
     * Seconds → "MM-dd HH:mm".
     */
    public static String getMdHm(long seconds) {
        return format("MM-dd HH:mm", seconds);
    }

    /**
     * A play position in milliseconds → "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String generateTime(long time) {
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Seconds left until the next sign-in → "HH:mm:ss".
     */
    public static String signTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
