/*
 * Replacement for xUtils 2's ResponseInfo: what RequestCallBack.onSuccess gets; the app reads the
 * body from the public field result.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
