/*
 * Replacement for okhttputils 2.x (com.zhy.http.okhttp, the versions whose callbacks have no
 * "int id" parameter): get() and post() builders whose RequestCall hands the request on to okhttp
 * and calls the Callback on the main thread.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** The shared client every request starts from. */
    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }
}
