/*
 * Replacement for xUtils 2's RequestParams. The app passes it through HttpsRequest.postRequest but
 * never adds a parameter, so it holds none: a POST sent with it has an empty form body.
 */
package com.lidroid.xutils.http;

public class RequestParams {
    public RequestParams() {
    }
}
