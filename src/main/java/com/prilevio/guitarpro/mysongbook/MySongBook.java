/*
 * Wraps the song book web API in static helpers. Each request method builds one Volley request for
 * an endpoint from Urls, queues it through the Network singleton, and returns the queued request
 * (the two download methods return nothing). Results reach the caller only through callbacks on
 * the supplied listener, with Volley errors turned into a numeric status by getMsbStatus first.
 * Most requests override getHeaders to pass Volley's headers through basicHeaders. A tab is
 * fetched in two calls: downloadTabAsync loads its keys, then downloadTabContentAsync loads the
 * file after creating native Diffie-Hellman state, which is released in both response paths; the
 * native library also supplies decipherData, and GPIFFromAESEncryption decrypts with AES.
 */
package com.prilevio.guitarpro.mysongbook;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilevio.guitarpro.data.login.Login;
import com.prilevio.guitarpro.mysongbook.legacy.MSBException;
import com.prilevio.guitarpro.network.ByteRequest;
import com.prilevio.guitarpro.network.Network;
import com.prilevio.guitarpro.network.SafeJsonObjectRequest;
import com.prilevio.guitarpro.util.JSONObjectHelpers;
import com.prilevio.guitarpro.util.Logging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySongBook {
    /**
     * Used only by getAPIStatus's retry policy: zero retries means a single attempt with a 5000 ms
     * timeout, so a slow service is reported unavailable instead of being retried.
     */
    private static final int MAX_NUM_RETRIES = 0;
    private static final int TIME_OUT_MSEC = 5000;

    private static final String HTTP_HEADER_USER_AGENT_KEY = "User-agent";
    private static final String HTTP_HEADER_ACCEPT = "Accept";
    /**
     * Sent as the body content type by signInAsync only, matching the form-encoded body from
     * makeSessionData.
     */
    private static final String HTTP_HEADER_POST_CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded";
    private static final String HTTP_HEADER_ACCEPT_VALUE = "application/json";

    private final static String MSB_USER_AGENT_VALUE = "GP Android";

    /**
     * Key read from each JSON object returned by the tab-ID endpoints.
     */
    private static final String TAB_ID_JSON_KEY = "tab_id";

    static {
        // A failed load is logged rather than rethrown, so the class still initializes and the
        // HTTP helpers keep working; only calls to the native methods below would then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("NativeMsbDecoder");
        } catch (ExceptionInInitializerError | UnsatisfiedLinkError e) {
            Logging.e(e.getLocalizedMessage());
        }
    }

    native public static byte[] decipherData(byte[] inputArray);
    /**
     * generateDHPublicKey creates native state that releaseDHInstance frees;
     * downloadTabContentAsync pairs the two around one download.
     */
    native public static String generateDHPublicKey();
    native public static void releaseDHInstance();

    /**
     * Decrypts content with AES in CBC mode with PKCS5 padding, keyed by the first 32 bytes of
     * secretKey (AES-256), so secretKey must hold at least 32 bytes. Any failure, such as a short
     * key or bad padding, is logged and null is returned, so callers must check for null.
     */
    public static byte[] GPIFFromAESEncryption
            (byte[] content, byte[] secretKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(secretKey, 0, 32, "AES/CBC/PKCS5Padding"),
                    new IvParameterSpec(new byte[16]));

            return cipher.doFinal(content);
        } catch (Exception ex) {
            Logging.e(ex.getMessage());
        }
        return null;
    }

    /**
     * Joins the fixed prefix, device model, OS name and OS version with hyphens, e.g. model X on
     * Linux 4.14 gives "GP Android-X-Linux-4.14".
     */
    public static String userAgent() {
        return MSB_USER_AGENT_VALUE
                + "-"
                + Build.MODEL
                + "-"
                + System.getProperty("os.name")
                + "-"
                + System.getProperty("os.version");
    }

    /**
     * The status comes from AnnotationMsbAPIStatus only when the server actually answered.
     * Timeouts and connection failures carry no networkResponse and always map to the fixed code
     * 2000.
     */
    private static int getMsbStatus(VolleyError error) {
        if(error.networkResponse != null) {
            return AnnotationMsbAPIStatus.fromHTTPStatusHeader(error.networkResponse.statusCode);
        }
        // No HTTP response received
        return 2000;
    }

    /**
     * Volley's default getHeaders returns an immutable empty map, so any empty map is swapped for
     * a new HashMap before writing. A non-empty map is changed in place, and its existing
     * User-agent or Accept values are overwritten.
     */
    private static Map<String, String> basicHeaders(Map<String, String> headers) {
        if(headers == null || headers.equals(Collections.emptyMap()))
            headers = new HashMap<>();
        headers.put(HTTP_HEADER_USER_AGENT_KEY, userAgent());
        headers.put(HTTP_HEADER_ACCEPT, HTTP_HEADER_ACCEPT_VALUE);
        return headers;
    }

    /**
     * Shares the sign-in callbacks, so the listener handles a session check and an explicit
     * sign-in the same way. No retry policy is set, so Volley's default applies.
     */
    public static Request<JSONObject> getCurrentUserAsync(final Context context, final MsbRequestResponseListener commandManager) {
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Urls.MSB_API_V3_USER_URL, null,
                response -> {
                    commandManager.onSignInSuccess(context, response);
                },
                error -> {
                    commandManager.onSignInFailed(context, getMsbStatus(error));
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return basicHeaders(super.getHeaders());
            }
        };

        return Network.getInstance(context).addRequest(request);
    }

    /**
     * The URL-only constructor issues a GET with no body.
     */
    public static Request<JSONObject> getAPIStatus(final Context context, final MsbRequestResponseListener commandManager) {
        final JsonObjectRequest request = new JsonObjectRequest(Urls.MSB_API_V3_SERVICE_STATUS_URL,
                response -> {
                    commandManager.onServiceAvailable(context, response);
                },
                error -> {
                    commandManager.onServiceUnavailable(context, getMsbStatus(error));
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return basicHeaders(super.getHeaders());
            }
        };

        // The only request here with a custom retry policy; see MAX_NUM_RETRIES.
        request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MSEC, MAX_NUM_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return Network.getInstance(context).addRequest(request);
    }

    /**
     * Converts each array element into an MsbTab. Elements for which JSONObjectHelpers.getObject
     * returns null are skipped, so the list can be shorter than the array.
     */
    private static Request<JSONArray> getTabsAsync(final Context context, final MsbRequestResponseListener commandManager) {
        final JsonArrayRequest request = new JsonArrayRequest(Urls.MSB_API_V3_ALL_TABS_URL,
                response -> {
                    int tabsCount = response.length();
                    List<MsbTab> tabs = new ArrayList<>(tabsCount);

                    for (int i = 0; i < tabsCount; ++i) {
                        JSONObject tabObject = JSONObjectHelpers.getObject(response, i);
                        if(tabObject != null) {
                            tabs.add(MsbConvertHelpers.tabFromJson(tabObject));
                        }
                    }

                    commandManager.onTabsLoaded(context, tabs);
                },
                error -> {
                    // Passes the fixed values 3 and 0, while the ID requests pass their own list
                    // type as the last argument.
                    commandManager.onTabsLoadFailed(context, getMsbStatus(error), 3, 0);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return basicHeaders(super.getHeaders());
            }
        };

        return Network.getInstance(context).addRequest(request);
    }

    /**
     * For endpoints that answer with a single object: its tab_id is wrapped in a one-element list,
     * so onTabIDsLoaded gets the same shape as from getTabIDsAsync.
     */
    private static Request<JSONObject> getTabIDAsync(final String targetURL, final int listType, final Context context, final MsbRequestResponseListener commandManager) {
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, targetURL, null,
                response -> {
                    commandManager.onTabIDsLoaded(context, Collections.singletonList(JSONObjectHelpers.getInt(response, TAB_ID_JSON_KEY)), listType);
                },
                error -> {
                    // The failure path always reports list type 3 whatever listType holds; its one
                    // caller here, getTODAsync, also passes 3.
                    commandManager.onTabsLoadFailed(context, getMsbStatus(error), 3, 3);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return basicHeaders(super.getHeaders());
            }
        };
        return Network.getInstance(context).addRequest(request);
    }

    /**
     * Expects an array of objects that each carry tab_id, e.g. [{"tab_id":12},{"tab_id":40}]
     * yields [12, 40]. Elements that are not objects are skipped, and listType is passed back
     * unchanged on both success and failure.
     */
    private static Request<JSONArray> getTabIDsAsync(final String targetURL, final int listType, final Context context, final MsbRequestResponseListener commandManager) {
        final JsonArrayRequest request = new JsonArrayRequest(targetURL,
                response -> {
                    int tabIDsCount = response.length();
                    List<Integer> tabIDs = new ArrayList<>(tabIDsCount);

                    for (int i = 0; i < tabIDsCount; ++i) {
                        JSONObject tabIDsRecObject = JSONObjectHelpers.getObject(response, i);
                        if(tabIDsRecObject != null) {
                            tabIDs.add(JSONObjectHelpers.getInt(tabIDsRecObject, TAB_ID_JSON_KEY));
                        }
                    }

                    commandManager.onTabIDsLoaded(context, tabIDs, listType);
                },
                error -> {
                    commandManager.onTabsLoadFailed(context, getMsbStatus(error), 3, listType);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return basicHeaders(super.getHeaders());
            }
        };
        return Network.getInstance(context).addRequest(request);
    }

    /**
     * listType 3 is echoed back to onTabIDsLoaded.
     */
    public static Request<JSONObject> getTODAsync(final Context context, final MsbRequestResponseListener commandManager) {
        return getTabIDAsync(Urls.MSB_API_V3_TOD_URL, 3, context, commandManager);
    }

    /**
     * listType 1 lets the listener tell favorites apart from purchases, which use 2, since both go
     * through the same callback.
     */
    public static Request<JSONArray> getFavoritesAsync(final Context context, final MsbRequestResponseListener commandManager) {
        return getTabIDsAsync(Urls.MSB_API_V3_USER_FAVORITES_URL, 1, context, commandManager);
    }

    public static Request<JSONArray> getPurchasesAsync(final Context context, final MsbRequestResponseListener commandManager) {
        return getTabIDsAsync(Urls.MSB_API_V3_USER_PURCHASES_URL, 2, context, commandManager);
    }

    public static Request<JSONArray> getAllTabsAsync(final Context context, final MsbRequestResponseListener commandManager) {
        return getTabsAsync(context, commandManager);
    }

    private static String makeSessionData(final Login login) throws UnsupportedEncodingException {
        return String.format("[user]email=%s&[user]password=%s&remember=on",
                URLEncoder.encode(login.getUsername(), "UTF-8"),
                URLEncoder.encode(login.getPassword(), "UTF-8"));
    }

    /**
     * The JSON body is null and getBody and getBodyContentType are overridden, so the request
     * sends the form-encoded credentials instead of JSON while still parsing a JSON response.
     */
    public static Request<JSONObject> signInAsync(final Context context, final Login login, final MsbRequestResponseListener commandManager) {
        final SafeJsonObjectRequest request = new SafeJsonObjectRequest(Request.Method.POST, Urls.MSB_API_V3_SIGN_IN_URL, null,
                response -> {
                    commandManager.onSignInSuccess(context, response);
                },
                error -> {
                    commandManager.onSignInFailed(context, getMsbStatus(error));
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // The encoded string is ASCII only, so the platform default charset used by
                    // getBytes does not change it.
                    return makeSessionData(login).getBytes();
                } catch (java.io.UnsupportedEncodingException e) {
                    Logging.e(e.getLocalizedMessage());
                }
                return "".getBytes();
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return basicHeaders(super.getHeaders());
            }
            @Override
            public String getBodyContentType(){
                return HTTP_HEADER_POST_CONTENT_TYPE_VALUE;
            }
        };

        return Network.getInstance(context).addRequest(request);
    }

    /**
     * Has no header override, so the custom User-agent and Accept headers are not added. Failure
     * goes to the generic onError with the fixed value 1.
     */
    public static Request<JSONObject> signOutAsync(final Context context, final MsbRequestResponseListener commandManager) {
        final SafeJsonObjectRequest request = new SafeJsonObjectRequest(Request.Method.POST, Urls.MSB_API_V3_SIGN_OUT_URL, null,
                response -> {
                    commandManager.onSignOutSuccess(context);
                },
                error -> {
                    commandManager.onError(context, getMsbStatus(error), 1);
                });
        return Network.getInstance(context).addRequest(request);
    }

    /**
     * %1 becomes the decimal resource id, e.g. 42 gives ".../users/current/tabs/42/purchase". On
     * success the response's credits value is passed to onTabBought, and a failure passes an empty
     * message instead of a status.
     */
    public static Request<JSONObject> buyTabAsync(final Context context, final long resourceID, final MsbRequestResponseListener commandManager) {
        final String targetURL = Urls.MSB_API_V3_PURCHASE_URL.replace("%1", String.valueOf(resourceID));
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, targetURL, null,
                response -> {
                    commandManager.onTabBought(context, resourceID, JSONObjectHelpers.getInt(response, "credits"));
                },
                error -> {
                    commandManager.onTabPurchaseFailed(context, resourceID, "");
                });
        return Network.getInstance(context).addRequest(request);
    }

    /**
     * Uses the same URL as removeTabFromFavoriteAsync; only the HTTP method, POST here and DELETE
     * there, selects the action.
     */
    public static Request<JSONObject> addTabToFavoriteAsync(final Context context, final long resourceID, final MsbRequestResponseListener commandManager) {
        final String targetURL = Urls.MSB_API_V3_FAVORITE_URL.replace("%1", String.valueOf(resourceID));
        final SafeJsonObjectRequest request = new SafeJsonObjectRequest(Request.Method.POST, targetURL, null,
                response -> {
                    commandManager.onTabAddedToFavorites(context, resourceID);
                },
                error -> {
                    commandManager.onTabAddedToFavoritesFailed(context, resourceID, getMsbStatus(error));
                });
        return Network.getInstance(context).addRequest(request);
    }

    public static Request<JSONObject> removeTabFromFavoriteAsync(final Context context, final long resourceID, final MsbRequestResponseListener commandManager) {
        final String targetURL = Urls.MSB_API_V3_FAVORITE_URL.replace("%1", String.valueOf(resourceID));
        final SafeJsonObjectRequest request = new SafeJsonObjectRequest(Request.Method.DELETE, targetURL, null,
                response -> {
                    commandManager.onTabRemovedFromFavorites(context, resourceID);
                },
                error -> {
                    commandManager.onTabRemovedFromFavoritesFailed(context, resourceID, getMsbStatus(error));
                });
        return Network.getInstance(context).addRequest(request);
    }

    /**
     * First step of a tab download: %1 is the resource id and %2 the format. If the listener
     * throws MSBException while handling the keys, it is turned into onError with status 0.
     */
    public static void downloadTabAsync(final Context context, final long resId, final String tabContentType, final MsbGetTabResponseListener commandManager) {
        final String targetURL = Urls.MSB_API_V3_TAB_KEYS_URL.replace("%1", String.valueOf(resId)).replace("%2", tabContentType);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, targetURL, null,
                response -> {
                    try {
                        commandManager.onTabKeysLoaded(context, response);
                    } catch (MSBException e) {
                        commandManager.onError(context, 0, 3);
                        e.printStackTrace();
                    }
                },
                error -> {
                    commandManager.onError(context, getMsbStatus(error), 3);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return basicHeaders(super.getHeaders());
            }
        };

        Network.getInstance(context).addRequest(request);
    }

    public static void downloadTabContentAsync(final Context context, final String tabContentType, final MsbRemoteTab tab, final MsbGetTabResponseListener commandManager) {
        // Diffie-Hellman public key from the native decoder, sent along with the request
        String publicKey = generateDHPublicKey();
        // Each placeholder appears once in the template, e.g. resId 7 and format "gp" give
        // ".../tabs/7/file?format=gp&version=1&dh=" followed by the key.
        final String targetURL = Urls.MSB_API_V3_DOWNLOAD_URL.
                replace("%1", String.valueOf(tab.resId)).
                replace("%2", tabContentType).
                replace("%3", publicKey);

        // The response arrives as raw bytes rather than JSON and is passed to onTabContentLoaded
        // together with the tab.
        final ByteRequest request = new ByteRequest(targetURL,
                response -> {
                    try {
                        commandManager.onTabContentLoaded(context, response, tab);
                    } catch (MSBException e) {
                        commandManager.onError(context, 0, 3);
                        e.printStackTrace();
                    }
                    // Released only after the listener has handled the bytes, including when it
                    // threw MSBException, so the native key state lasts for the whole response
                    // handling.
                    releaseDHInstance();
                },
                error -> {
                    commandManager.onError(context, getMsbStatus(error), 3);
                    // The error path releases the native state too, so a failed download does not
                    // keep it alive.
                    releaseDHInstance();
                });

        Network.getInstance(context).addRequest(request);
    }
}
