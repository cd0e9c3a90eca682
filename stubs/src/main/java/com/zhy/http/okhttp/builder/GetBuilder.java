/*
 * Replacement for okhttputils 2.x's GetBuilder: a plain GET of the url.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        final String u = url;
        return new RequestCall(() -> new Request.Builder().url(u).get().build());
    }
}
