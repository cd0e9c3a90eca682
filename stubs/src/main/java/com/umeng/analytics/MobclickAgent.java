/*
 * Stand-in for Umeng analytics' MobclickAgent: the app's page and event counts are recorded
 * nowhere (no analytics service here); every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }
}
