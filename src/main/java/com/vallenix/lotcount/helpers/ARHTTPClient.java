/*
 * Sends GET requests through one shared AsyncHttpClient, resolving each service path against
 * Global's base URL, which is read again on every call.
 */
package com.vallenix.lotcount.helpers;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallenix.lotcount.application.Global;

public class ARHTTPClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String relativeUrl, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(relativeUrl), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        String baseUrl = ((Global) Global.getInstance()).getBaseUrl();
        return Uri.withAppendedPath(Uri.parse(baseUrl), relativeUrl).toString();
    }
}
