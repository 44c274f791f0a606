/*
 * Loads a tab list as a Volley JSON array request and gives the listener parsed MsbTab objects
 * instead of raw JSON. Parsing runs in parseNetworkResponse, which stores the list in the tabs
 * field. deliverResponse later reads that field and calls onTabsLoaded with the source given at
 * construction.
 */
package com.prilevio.guitarpro.huawei.network.msb;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsbTabsRequest extends JsonArrayRequest {

    private final int source;
    private final MsbRequestResponseListener responseListener;
    private List<MsbTab> tabs;

    @Override
    public byte[] getBody() { return super.getBody(); }

    public MsbTabsRequest(String url, int source, Response.ErrorListener errorListener, MsbRequestResponseListener responseListener) {
        // The superclass gets a null listener because successful results reach responseListener
        // through deliverResponse instead.
        super(url, null, errorListener);
        this.source = source;
        this.responseListener = responseListener;
        // Allows one retry, with the default timeout and backoff.
        this.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
            1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

        String jsonString = null;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            int len = jsonArray.length();
            // A JSONException on any element stops the loop, so the list keeps only the tabs
            // parsed before it.
            tabs = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if(json != null) {
                    tabs.add(MySongBook.tabFromJson(json));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The superclass parses the same bytes again to build the Response. If that parse fails,
        // Volley reports an error and deliverResponse is not called.
        return super.parseNetworkResponse(response);
    }
    @Override
    protected void deliverResponse(JSONArray response) {

        this.responseListener.onTabsLoaded(tabs, this.source);
        super.deliverResponse(response);
    }
}
