package com.alrira.fangnale.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous requests on one shared OkHttpClient; the callbacks run on the main thread.
 */
public class OkHttpClientManager {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static abstract class StringCallback {
        /**
         * The body of a 2xx reply.
         */
        public abstract void onResponse(String response);

        /**
         * No reply, or one that isn't 2xx.
         */
        public abstract void onFailure(Request request, IOException e);
    }

    public static void getAsyn(String url, StringCallback callback) {
        deliver(new Request.Builder().url(url).build(), callback);
    }

    /**
     * POSTs params form-urlencoded.
     */
    public static void postAsyn(String url, StringCallback callback, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        deliver(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    private static void deliver(final Request request, final StringCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        failure(request, new IOException("HTTP " + response.code()), callback);
                        return;
                    }
                    final String result = body.string();
                    handler.post(() -> callback.onResponse(result));
                } catch (IOException e) {
                    failure(request, e, callback);
                }
            }
        });
    }

    private static void failure(final Request request, final IOException e, final StringCallback callback) {
        handler.post(() -> callback.onFailure(request, e));
    }
}
