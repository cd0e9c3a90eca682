/*
 * Replacement for okhttputils 2.x's RequestCall: execute() calls onBefore on the calling thread,
 * runs the request on okhttp's threads (the callback's parseNetworkResponse runs there too) and
 * delivers onResponse or onError on the main thread. An answer outside 2xx is an error.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Callable<Request> requestMaker;
    private long connTimeOut;

    public RequestCall(Callable<Request> requestMaker) {
        this.requestMaker = requestMaker;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        Request request;
        try {
            request = requestMaker.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        if (connTimeOut > 0) {
            client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
        }
        // A null callback throws a NullPointerException here. okhttputils instead uses a default
        // callback that does nothing. okhttputils also calls onAfter once the result is delivered,
        // and this stub's Callback has no such method.
        callback.onBefore(request);
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                onMain(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        final IOException e = new IOException("Canceled!");
                        onMain(() -> callback.onError(call, e));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        final IOException e = new IOException("request failed , reponse's code is : " + response.code());
                        onMain(() -> callback.onError(call, e));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response);
                    onMain(() -> callback.onResponse(result));
                } catch (final Exception e) {
                    onMain(() -> callback.onError(call, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
