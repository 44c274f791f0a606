/*
 * Volley GET request that hands the response body bytes unchanged to a listener. Volley calls
 * parseNetworkResponse to build the result and then deliverResponse to pass it on.
 */
package com.prilevio.guitarpro.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * GET request that delivers the raw response body.
 */
public class ByteRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;

    public ByteRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body array goes out without decoding, and the cache entry is built from the response
        // headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // The listener is not checked for null here, so a null listener only fails at delivery
        // time.
        listener.onResponse(response);
    }
}
