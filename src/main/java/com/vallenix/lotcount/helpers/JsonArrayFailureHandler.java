package com.vallenix.lotcount.helpers;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

// Hands every failure, whatever its body (a JSON object, plain text or none), to the JSONArray
// form of onFailure, the form that the fragments handle.
public class JsonArrayFailureHandler extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e,
            JSONObject errorResponse) {
        onFailure(statusCode, headers, e, (JSONArray) null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable e) {
        onFailure(statusCode, headers, e, (JSONArray) null);
    }
}
