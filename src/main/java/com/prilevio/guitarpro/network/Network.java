/*
 * Process-wide holder of one Volley request queue, created lazily, through which requests are
 * submitted. The instance is built once with double-checked locking on a volatile field. Only the
 * context of the first getInstance call is kept, and later contexts are ignored.
 */
package com.prilevio.guitarpro.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Network {

    private static volatile Network sInstance;
    private final Context context;
    private RequestQueue requestQueue;

    public static Network getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (Network.class) {
                if (sInstance == null) {
                    sInstance = new Network(context);
                }
            }
        }
        return sInstance;
    }

    private Network(final Context context) {
        this.context = context;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> Request<T> addRequest(final Request<T> req) {
        return getRequestQueue().add(req);
    }
}
