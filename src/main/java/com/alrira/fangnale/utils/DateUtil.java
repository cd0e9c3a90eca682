package com.alrira.fangnale.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Seconds → "MM-dd HH:mm".
     */
    public static String getMdhm(long seconds) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
