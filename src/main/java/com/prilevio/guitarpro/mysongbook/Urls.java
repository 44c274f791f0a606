/*
 * Endpoint URLs as constants, built once when the class initializes. The API base comes from the
 * msb.api.url system property if it is set, otherwise from the fixed HTTPS domain. Templates
 * containing %1, %2 or %3 are filled by MySongBook with String.replace, not String.format, so the
 * placeholders are plain text tokens. All redirect pages use the fixed redirect host, which the
 * property never changes.
 */
package com.prilevio.guitarpro.mysongbook;

public class Urls {
    public static final String API_DOMAIN = "api.vendor.example";
    /** The system property "msb.api.url" (e.g. http://127.0.0.1:8090) points the API elsewhere. */
    public static final String API_HTTPS_URL = System.getProperty("msb.api.url", "https://" + API_DOMAIN);
    /**
     * Not affected by msb.api.url, so the redirect pages keep this host even when the API is
     * pointed elsewhere.
     */
    public static final String REDIRECT_HTTPS_URL = "https://redirect.vendor.example";

    public static final String MSB_API_V3_SERVICE_STATUS_URL = API_HTTPS_URL + "/v3/msb/services";

    /**
     * %1 stands for a tab's resource id here and in the purchase and favorite templates.
     */
    public static final String MSB_API_V3_TAB_URL = API_HTTPS_URL + "/v3/msb/tabs/%1";
    public static final String MSB_API_V3_ALL_TABS_URL = API_HTTPS_URL + "/v3/msb/tabs";
    public static final String MSB_API_V3_TOD_URL = API_HTTPS_URL + "/v3/msb/tabs/tod";

    public static final String MSB_API_V3_USER_URL = API_HTTPS_URL + "/v3/msb/users/current";
    public static final String MSB_API_V3_TAB_KEYS_URL = API_HTTPS_URL + "/v3/msb/keys/%1?format=%2";
    /**
     * %1 is the resource id, %2 the format and %3 the public key; version stays fixed at 1.
     */
    public static final String MSB_API_V3_DOWNLOAD_URL = API_HTTPS_URL + "/v3/msb/tabs/%1/file?format=%2&version=1&dh=%3";
    public static final String MSB_API_V3_PURCHASE_URL = API_HTTPS_URL + "/v3/msb/users/current/tabs/%1/purchase";
    public static final String MSB_API_V3_SIGN_IN_URL = API_HTTPS_URL + "/v3/msb/users/sign_in";
    public static final String MSB_API_V3_SIGN_OUT_URL = API_HTTPS_URL + "/v3/msb/users/sign_out";
    public static final String MSB_API_V3_USER_PURCHASES_URL = API_HTTPS_URL + "/v3/msb/users/current/tabs/purchases";
    public static final String MSB_API_V3_FAVORITE_URL = API_HTTPS_URL + "/v3/msb/users/current/tabs/%1/favorites";
    public static final String MSB_API_V3_USER_FAVORITES_URL = API_HTTPS_URL + "/v3/msb/users/current/tabs/favorites";
    public static final String NEWS_API_V3_CONTENT_URL = API_HTTPS_URL + "/v3/news/gp7";

    public static final String MSB_REDIRECT_SIGN_UP_WEBSITE_URL = REDIRECT_HTTPS_URL + "/gp-android/msb/sign_up";
    public static final String MSB_REDIRECT_BUY_CREDITS_WEBSITE_URL = REDIRECT_HTTPS_URL + "/gp-android/msb/buy_credits";
    public static final String MSB_REDIRECT_RESET_PASSWORD_WEBSITE_URL = REDIRECT_HTTPS_URL + "/gp-android/msb/reset_password";
    public static final String MSB_REDIRECT_RENEW_SUBSCRIPTION_WEBSITE_URL = REDIRECT_HTTPS_URL + "/gp-android/msb/renew_subscription";
    public static final String MSB_REDIRECT_MY_ACCOUNT_WEBSITE_URL = REDIRECT_HTTPS_URL + "/gp-android/msb/account";
    public static final String MSB_REDIRECT_PURCHASES_WEBSITE_URL = REDIRECT_HTTPS_URL + "/gp-android/msb/purchases";
    public static final String MSB_REDIRECT_GETTING_STARTED_WEBSITE_URL = REDIRECT_HTTPS_URL + "/gp-android/msb/getting_started";
}
