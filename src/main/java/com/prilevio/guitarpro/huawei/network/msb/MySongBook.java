/*
 * Client for the tab service's v2 REST API, made of static methods that each build one Volley
 * request and queue it on Network's shared instance. Every request gets the User-agent header from
 * basicHeaders. Every failure goes through getMsbStatus, so listeners receive an
 * AnnotationMsbStatus code with an AnnotationMsbContext value. The static cookieManager is the
 * only shared state: tab-list requests read the session cookie from it, and signOut empties it. A
 * tab download takes three steps in order: downloadTabAsync fetches the keys, the caller turns
 * them into an MsbRemoteTab with remoteTabFromJson, and downloadTabContentAsync fetches the file.
 */
package com.prilevio.guitarpro.huawei.network.msb;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.prilevio.guitarpro.huawei.data.login.Login;
import com.prilevio.guitarpro.huawei.database.RoomDatabaseHelper;
import com.prilevio.guitarpro.huawei.msb.MSBException;
import com.prilevio.guitarpro.huawei.msb.MsbLoader;
import com.prilevio.guitarpro.huawei.network.Network;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySongBook {

    private static final String MSB_GUITAR_PRO_SESSION_COOKIE = "_guitarPro_sessions";
    private static final String MSB_GUITAR_PRO_REMEMBER_USER_COOKIE = "remember_user_token";
    public static final String MSB_HTTPS_HOST = "www.tabservice.example";
    public static final String MSB_HTTPS_URL = "https://" + MSB_HTTPS_HOST;
    /**
     * Each call site joins these paths to MSB_HTTPS_URL.
     */
    public static final String MSB_API_V2_ALL_TABS_TARGET = "/api/v2/tabs";
    public static final String MSB_API_V2_USER_TABS_TARGET = "/api/v2/users/current/tabs";
    public static final String MSB_API_V2_USER_FAVORITES_TARGET = "/api/v2/users/current/tabs/favorites";
    public static final String MSB_API_V2_USER_PURCHASES_TARGET = "/api/v2/users/current/tabs/purchases";
    public static final String MSB_API_V2_USER_TARGET = "/api/v2/users/current";
    public static final String MSB_API_V2_USER_RESET_PASSWORD = MSB_HTTPS_URL + "/api/v2/pages/reset_password";
    public static final String MSB_API_V2_MY_ACCOUNT_WEBSITE_URL = MSB_HTTPS_URL + "/api/v2/pages/account";
    public static final String MSB_API_V2_PURCHASES_WEBSITE_URL = MSB_HTTPS_URL + "/api/v2/pages/purchases";
    public static final String MSB_API_V2_SIGN_UP_WEBSITE_URL = MSB_HTTPS_URL + "/api/v2/pages/sign_up";
    public static final String MSB_API_V2_GETTING_STARTED_WEBSITE_URL = MSB_HTTPS_URL + "/api/v2/pages/getting_started";
    /**
     * Meant for String.format with a numeric tab id. The templates below differ: they use %1, %2
     * and %3 markers that String.replace fills.
     */
    public static final String MSB_API_V2_TAB_WEBSITE_URL = MSB_HTTPS_URL + "/api/v2/pages/taburl/%d";

    public static final String MSB_API_V2_SESSION_TARGET = "/api/v2/users/sign_in";
    /**
     * For example, id 42, format "gp" and a dh value d give
     * "/api/v2/tabs/42/file?format=gp&version=1&dh=d".
     */
    public static final String MSB_API_V2_DOWNLOAD_TARGET = "/api/v2/tabs/%1/file?format=%2&version=1&dh=%3";
    public static final String MSB_API_V2_TAB_KEYS_TARGET = "/api/v2/keys/%1?format=%2";
    public static final String MSB_API_V2_TOD_TARGET = "/api/v2/tabs/tod";
    public static final String MSB_API_V2_TAB_TARGET = "/api/v2/tabs/%1";
    public static final String MSB_API_V2_SERVICE_STATUS_TARGET = "/api/v2/services";
    private static final String MSB_USER_AGENT_VALUE = "GP Android";
    private static final String HTTP_HEADER_USER_AGENT_KEY = "User-agent";
    private static final String HTTP_HEADER_COOKIE_KEY = "Cookie";
    /**
     * Public and non-final, so getCookie and signOut check it for null. Nothing in this class adds
     * cookies: getCookie reads them and signOut clears them.
     */
    public static CookieManager cookieManager;

    static {
        cookieManager = new CookieManager();
    }

    /**
     * Joins the fixed prefix, the device model and the os.name and os.version properties with
     * hyphens. basicHeaders sends this value on every request.
     */
    public static String userAgent() {
        return MSB_USER_AGENT_VALUE + "-" + Build.MODEL + "-" + System.getProperty("os.name") + "-"
                + System.getProperty("os.version");
    }

    /**
     * Reads a flag that may arrive as a number or a boolean. Any nonzero Integer is true, so 2
     * gives true and 0 gives false. Any other type, such as the string "1" or JSON null, gives
     * false. json.get throws JSONException when the key is absent, so the caller's parse fails
     * instead of defaulting.
     */
    private static boolean getBoolean(JSONObject json, String key) throws JSONException {
        boolean b = false;
        if(json.get(key) instanceof Integer) {
            b =  json.getInt(key) != 0;
        }
        else if(json.get(key) instanceof Boolean) {
            b =  json.getBoolean(key);
        }
        return(b);
    }

    /**
     * Builds a list entry from one element of a tabs array. Each field is set only when the value
     * has the expected type, so a JSON null leaves the MsbTab default. However, json.get throws on
     * a missing key, so all eight keys must be present. An id that org.json reads as a Long
     * because it exceeds the int range is skipped.
     */
    public static MsbTab tabFromJson(JSONObject json) throws JSONException {
        MsbTab tab = new MsbTab();
        if(json.get("id") instanceof Integer) {
            tab.setResId(json.getInt("id"));
        }
        if(json.get("arrangement") instanceof String) {
            tab.setArrangement(json.getString("arrangement"));
        }
        if(json.get("title") instanceof String) {
            tab.setTitle(json.getString("title"));
        }
        if(json.get("artist_name") instanceof String) {
            tab.setArtist(RoomDatabaseHelper.nonNullableArtist(json.getString("artist_name")));
        }
        if(json.get("album") instanceof String) {
            tab.setAlbum(RoomDatabaseHelper.nonNullableAlbum(json.getString("album")));
        }
        tab.setFavorite(getBoolean(json, "is_favorite"));
        tab.setPurchased(getBoolean(json, "is_purchased"));
        tab.setFreeTabOfTheDay(getBoolean(json, "is_tod"));
        return(tab);
    }

    /**
     * Parses the keys response into an MsbRemoteTab. ISO-8859-1 turns each key string into one
     * byte per char for chars up to U+00FF, and the bytes go to MsbLoader.ASCIIKeyToKey. Its
     * MSBException reaches the caller, as does the JSONException from a missing key. Key fields
     * whose value is not a string keep the 16-byte arrays that MsbRemoteTab starts with.
     */
    public static MsbRemoteTab remoteTabFromJson(JSONObject json) throws JSONException, MSBException, UnsupportedEncodingException {
        MsbRemoteTab tab = new MsbRemoteTab();
        if(json.get(MsbRemoteTab.MASTER_JSON_KEY) instanceof String) {
            tab.masterkey = MsbLoader.ASCIIKeyToKey(json.getString(MsbRemoteTab.MASTER_JSON_KEY).getBytes(StandardCharsets.ISO_8859_1));
        }
        if(json.get(MsbRemoteTab.SECONDARY_JSON_KEY) instanceof String) {
            tab.secondaryKey = MsbLoader.ASCIIKeyToKey(json.getString(MsbRemoteTab.SECONDARY_JSON_KEY).getBytes(StandardCharsets.ISO_8859_1));
        }
        if(json.get(MsbRemoteTab.PRINT_JSON_KEY) instanceof String) {
            tab.printKey = MsbLoader.ASCIIKeyToKey(json.getString(MsbRemoteTab.PRINT_JSON_KEY).getBytes(StandardCharsets.ISO_8859_1));
        }
        if(json.get(MsbRemoteTab.ID_JSON_KEY) instanceof Integer) {
            tab.resId = json.getInt(MsbRemoteTab.ID_JSON_KEY);
        }
        if(json.get(MsbRemoteTab.COPYRIGHT_JSON_KEY) instanceof String) {
            tab.copyright = json.getString(MsbRemoteTab.COPYRIGHT_JSON_KEY);
        }
        return(tab);
    }

    /**
     * When no networkResponse exists because no response arrived, the status is Unreachable.
     * Otherwise the HTTP code goes through fromHTTPStatusHeader, so 404 stays 404 and 502 becomes
     * Unknown.
     */
    private static int getMsbStatus(VolleyError error)
    {
        int status = AnnotationMsbStatus.Unreachable;
        if(error.networkResponse != null)
            status = AnnotationMsbStatus.fromHTTPStatusHeader(error.networkResponse.statusCode);
        return(status);
    }

    /**
     * Volley's default getHeaders returns Collections.emptyMap(), which is immutable. An empty or
     * null map is therefore replaced by a new HashMap before the put. A non-empty map is changed
     * in place and returned.
     */
    private static Map<String, String> basicHeaders(Map<String, String> params)
    {
        if(params == null || params.equals(Collections.emptyMap())) {
            params = new HashMap<String, String>();
        }
        params.put(HTTP_HEADER_USER_AGENT_KEY, MySongBook.userAgent());
        return(params);
    }

    /**
     * A plain GET to the services endpoint. Any successful response counts as the service being
     * up, whatever its body. Failures use the DEFAULT message context.
     */
    public static void getAPIStatus(Context context, MsbRequestResponseListener responseListener)
    {
        StringRequest stringRequest = new StringRequest(MSB_HTTPS_URL + MSB_API_V2_SERVICE_STATUS_TARGET,
                response -> responseListener.onServiceAvailable(context),
                error -> responseListener.onError(context, getMsbStatus(error), AnnotationMsbContext.DEFAULT)) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return(basicHeaders(super.getHeaders()));
                    }
                };
        Network.getInstance(context).addRequest(stringRequest);
    }

    /**
     * Fetches the free tab of the day as raw JSON. Failures go through onTabsLoadFailed with
     * source TAB_OF_DAY instead of onError, so they arrive alongside the other list failures.
     */
    public static void getTodTabAsync(Context context, MsbRequestResponseListener responseListener) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, MSB_HTTPS_URL + MSB_API_V2_TOD_TARGET,
                null,
                response -> responseListener.onFreeTabOfDayLoaded(context, response),
                error ->
                        responseListener.onTabsLoadFailed(context, getMsbStatus(error), AnnotationMsbContext.GET_JSON,
                        AnnotationMsbTabsSource.TAB_OF_DAY)) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return(basicHeaders(super.getHeaders()));
                        }
                    };
        // A one-second timeout with no retries, so this request gives up quickly.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Network.getInstance(context).addRequest(jsonObjectRequest);
    }

    private static String formatCookieValue(String name, String value) {
        return(name + "=" + value);
    }

    /**
     * Returns "name=value" for the first stored cookie whose name matches, ignoring case and
     * searching every URI in the store. Returns null when nothing matches or there is no manager.
     */
    private static String getCookie(String name) {
        if(cookieManager != null) {
            for(HttpCookie cookie: cookieManager.getCookieStore().getCookies()) {
                if(cookie.getName().equalsIgnoreCase(name)) {
                    return(formatCookieValue(cookie.getName(), cookie.getValue()));
                }
            }
        }
        return(null);
    }

    /**
     * Shared by the three list loaders. MsbTabsRequest handles success itself by calling
     * onTabsLoaded with the parsed tabs. Failures call onTabsLoadFailed with GET_JSON and the same
     * source.
     */
    private static void getTabsAsync(String url, @AnnotationMsbTabsSource.MsbTabsSource int source, Context context,
                                     MsbRequestResponseListener responseListener) {

        MsbTabsRequest jsonArrayRequest = new MsbTabsRequest(url, source,
                error -> responseListener.onTabsLoadFailed(context, getMsbStatus(error), AnnotationMsbContext.GET_JSON,
                        source), responseListener) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = basicHeaders(super.getHeaders());
                            // getHeaders runs when Volley sends the request, so the session cookie
                            // is read at that moment. Without a stored session cookie, no Cookie
                            // header is added.
                            String cookie = MySongBook.getCookie(MSB_GUITAR_PRO_SESSION_COOKIE);
                            if(cookie != null)
                                params.put(HTTP_HEADER_COOKIE_KEY, cookie);
                            return(params);
                        }
                    };
        Network.getInstance(context).addRequest(jsonArrayRequest);
    }

    /**
     * The three loaders differ only in URL and source value; the listener gets the source back
     * with the tabs.
     */
    public static void getAllTabsAsync(Context context, MsbRequestResponseListener responseListener) {

        getTabsAsync(MSB_HTTPS_URL + MSB_API_V2_ALL_TABS_TARGET, AnnotationMsbTabsSource.ALL, context, responseListener);
    }

    public static void getFavoritesAsync(Context context, MsbRequestResponseListener responseListener) {

        getTabsAsync(MSB_HTTPS_URL + MSB_API_V2_USER_FAVORITES_TARGET, AnnotationMsbTabsSource.FAVORITES, context, responseListener);
    }

    public static void getPurchasesAsync(Context context, MsbRequestResponseListener responseListener) {

        getTabsAsync(MSB_HTTPS_URL + MSB_API_V2_USER_PURCHASES_TARGET, AnnotationMsbTabsSource.PURCHASES, context, responseListener);
    }

    /**
     * Builds the form body with the email and the password each URL-encoded in UTF-8, so "a b@c"
     * becomes "a+b%40c". The "[user]" field names are written as they stand.
     */
    private static String makeSessionData(Login login) throws UnsupportedEncodingException {

        String postData = String.format("[user]email=%s&[user]password=%s",
                URLEncoder.encode(login.getUsername(), "UTF-8"),URLEncoder.encode(login.getPassword(), "UTF-8"));
        return postData;
    }

    /**
     * Only empties the local cookie store; no request is sent. Later list requests therefore go
     * out without a session cookie.
     */
    public static void signOut()
    {
        if(cookieManager != null) {
            cookieManager.getCookieStore().removeAll();
        }
    }

    /**
     * Posts the credentials as a form. JsonObjectRequest would declare a JSON body, so getBody and
     * getBodyContentType are both replaced, while the response is still parsed as a JSON object.
     * Failures use the LOGIN context, so a 401 reads "Invalid email or password".
     */
    public static void signInAsync(Context context, Login login, MsbRequestResponseListener responseListener) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, MSB_HTTPS_URL + MSB_API_V2_SESSION_TARGET,
                null,
                response -> responseListener.onSignInSuccess(context, response),
                error -> responseListener.onError(context, getMsbStatus(error), AnnotationMsbContext.LOGIN)) {
                        @Override
                        public byte[] getBody() {
                            try {
                                // The encoded text is plain ASCII, so the default charset used by
                                // getBytes does not change it.
                                return (makeSessionData(login).getBytes());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                // If encoding fails, the request is still sent, with an empty
                                // body.
                                return "".getBytes();
                            }
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return(basicHeaders(super.getHeaders()));
                        }

                        @Override
                        public String getBodyContentType() {
                            return("application/x-www-form-urlencoded");
                        }
                    };
        Network.getInstance(context).addRequest(jsonObjectRequest);
    }

    /**
     * Signs in again from a stored remember-user token instead of credentials. It uses the same
     * endpoint and callbacks as signInAsync, but the POST has no body and the token travels in the
     * Cookie header. Both paths report to the same listener methods, so the listener cannot tell
     * them apart.
     */
    public static void restoreSessionAsync(Context context, String remember_user_token, MsbRequestResponseListener responseListener) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, MSB_HTTPS_URL + MSB_API_V2_SESSION_TARGET,
                null,
                response -> responseListener.onSignInSuccess(context, response),
                error ->
                        responseListener.onError(context, getMsbStatus(error), AnnotationMsbContext.LOGIN)) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = basicHeaders(super.getHeaders());
                // The header is built as remember_user_token=<token>, whatever session cookie the
                // store holds.
                params.put(HTTP_HEADER_COOKIE_KEY, formatCookieValue(MSB_GUITAR_PRO_REMEMBER_USER_COOKIE, remember_user_token));
                return (params);
            }
        };
        Network.getInstance(context).addRequest(jsonObjectRequest);
    }

    /**
     * First download step: a GET for the tab's keys. String.replace puts the id and the format
     * into the template, so id 42 and format "gp" give "/api/v2/keys/42?format=gp". The JSON goes
     * to onTabKeysLoaded unparsed, and failures use GET_JSON.
     */
    public static void downloadTabAsync(Context context, long remoteId, String format, MsbGetTabResponseListener responseListener) {

        final String url = MSB_HTTPS_URL + MSB_API_V2_TAB_KEYS_TARGET.replace("%1", String.valueOf(remoteId)).replace("%2", format);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> responseListener.onTabKeysLoaded(context, response),
                error ->
                        responseListener.onError(context, getMsbStatus(error), AnnotationMsbContext.GET_JSON)) {
                         @Override
                         public Map<String, String> getHeaders() throws AuthFailureError {
                            return(basicHeaders(super.getHeaders()));
                         }
                    };
        Network.getInstance(context).addRequest(jsonObjectRequest);
    }

    /**
     * Second download step: needs remoteTab.resId, which is set by remoteTabFromJson. A new dh
     * value is generated for every call. If generation throws MSBException, the error is logged,
     * no request is queued and the listener's onError is called.
     */
    public static void downloadTabContentAsync(Context context, String format, MsbRemoteTab remoteTab, MsbGetTabResponseListener responseListener) {

        try {
            String dh = MsbLoader.generateKeyFromDH1024();
            // The tab id comes from remoteTab.resId, and the freshly generated dh value fills %3.
            String url = MSB_HTTPS_URL + MSB_API_V2_DOWNLOAD_TARGET.replace("%1", String.valueOf(remoteTab.resId))
                    .replace("%2", format).replace("%3", dh);
            StringRequest stringRequest = new StringRequest(url,
                    response -> responseListener.onTabContentLoaded(context, response, remoteTab),
                    error -> responseListener.onError(context, getMsbStatus(error), AnnotationMsbContext.GET_JSON)) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // ISO-8859-1 maps each byte to one char, so the binary content survives as a String
                    String dataString = null;
                    try {
                        dataString = new String(response.data, StandardCharsets.ISO_8859_1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The cache entry is built from the response headers. The charset in those
                    // headers is ignored here, unlike in MsbTabsRequest.
                    return Response.success(dataString, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            Network.getInstance(context).addRequest(stringRequest);
        }
        catch (MSBException e) {
            e.printStackTrace();
            // This callback runs synchronously inside this call, and APIStatusErrorString turns it
            // into "Unknown error".
            responseListener.onError(context, AnnotationMsbStatus.Unknown, AnnotationMsbContext.GET_JSON);
        }
    }
}
