/*
 * Sends GET requests through one shared loopj AsyncHttpClient; normalizeUrl returns the URL
 * unchanged, so callers pass the full address.
 */
package com.talbevel.android.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpGet {
    private static AsyncHttpClient client = new AsyncHttpClient();
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(normalizeUrl(url), params, responseHandler);
    }
    private static String normalizeUrl(String url) {
        return url;
    }
}
