package com.prilevio.guitarpro.network;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object request whose successful answer may have an empty or non-JSON body (sign-out,
 * favorites): such a body is delivered as an empty JSONObject instead of failing.
 */
public class SafeJsonObjectRequest extends JsonObjectRequest {

    public SafeJsonObjectRequest(int method, String url, @Nullable JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener,
                                 @Nullable Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject object = new JSONObject();
        if (response.data != null && response.data.length > 0) {
            try {
                object = new JSONObject(new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8")));
            } catch (JSONException | java.io.UnsupportedEncodingException e) {
                // not a JSON object: delivered as an empty one
            }
        }
        return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
    }
}
