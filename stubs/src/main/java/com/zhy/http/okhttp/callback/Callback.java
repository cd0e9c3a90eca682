/*
 * Replacement for okhttputils 2.x's Callback (the form without the later "int id" parameter).
 * onBefore runs on the thread that calls execute(); parseNetworkResponse on okhttp's thread;
 * onResponse and onError on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    public void onBefore(Request request) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
