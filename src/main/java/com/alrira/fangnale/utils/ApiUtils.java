package com.alrira.fangnale.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiUtils {

    /**
     * Appends the common parameters token (pref "userToken"), version (versionCode) and deviceId
     * (ANDROID_ID) after "?" or, when the url already has a query, "&".
     */
    public static String addParams(Context context, String url) {
        String token = (String) SharedPreferencesUtils.getParam(context, "userToken", "");
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return url + (url.contains("?") ? "&" : "?")
                + "token=" + encode(token)
                + "&version=" + version
                + "&deviceId=" + encode(deviceId);
    }

    /**
     * The config call: the common parameters and enc=1, which asks for the encrypted reply that
     * StartActivity decrypts.
     */
    public static String addStartParams(Context context, String url) {
        return addParams(context, url) + "&enc=1";
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
