package com.alrira.fangnale.utils;

import android.util.Log;

/**
 * 统一TAG的日志输出。
 */
public class Logger {

    private static final String TAG = "fangnale";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
