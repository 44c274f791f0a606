/*
 * Keeps every cookie in the cookie store of one shared static CookieManager, and also saves the
 * cookies whose names do not contain "session" into encrypted settings so they outlast a restart.
 * The constructor loads the saved cookies back into that store. The add, remove and removeAll
 * methods change the in-memory store and the saved copy together, while every lookup is answered
 * by the in-memory store alone. A string set under "cookieStore" in the "Settings" preferences
 * lists the saved cookie names. Each name keys a Base64 string from SerializableCookie, stored
 * through EncriptedSettings.
 */
package com.prilevio.guitarpro.network.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilevio.guitarpro.util.EncriptedSettings;
import com.prilevio.guitarpro.util.Logging;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PersistentCookieStore implements CookieStore {

    /**
     * Static, so every instance reads and writes the same in-memory cookies.
     */
    public static CookieManager cookieManager = new CookieManager();
    private static final String COOKIE_SETTING_KEY = "cookieStore";
    private final CookieStore defaultCookieStore;
    private final Context context;

    public PersistentCookieStore(Context context) {
        // Holding the application context keeps a caller such as an activity from being held by
        // this store.
        this.context = context.getApplicationContext();
        defaultCookieStore = cookieManager.getCookieStore();
        // Must run after defaultCookieStore is set, because load adds the saved cookies to it.
        load();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        if (null != cookie) {
            defaultCookieStore.add(uri, cookie);
            if (!isSessionCookie(cookie)) {
                add(cookie);
            }
        }
    }

    private static boolean isSessionCookie(HttpCookie cookie) {
        final String name = cookie.getName();
        // The match is case-sensitive: "user_session" stays in memory only, while "Session_id" is
        // saved.
        return name.contains("session");
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return defaultCookieStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return defaultCookieStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return defaultCookieStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        boolean isRemoved = false;
        if (null != cookie) {
            // The saved copy is dropped whether or not the in-memory store held the cookie; the
            // result reports only the in-memory removal.
            remove(cookie);
            isRemoved = defaultCookieStore.remove(uri, cookie);
        }
        return isRemoved;
    }

    @Override
    public boolean removeAll() {
        // Saved names and strings are cleared first; the result comes from the in-memory store.
        deleteAll();
        return defaultCookieStore.removeAll();
    }

    private void load() {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        Set<String> cookies = prefs.getStringSet(COOKIE_SETTING_KEY, null);
        if (cookies != null) {
            for (String cookieName : cookies) {
                String encryptedCookie = EncriptedSettings.readString(context, cookieName);
                Object oCookie = null;
                try {
                    // A string that fails to decode is deleted from the encrypted settings and
                    // skipped, so the remaining names still load.
                    oCookie = SerializableCookie.fromString(encryptedCookie);
                } catch (IOException | ClassNotFoundException e) {
                    EncriptedSettings.deleteString(context, cookieName);
                    Logging.d(e.getLocalizedMessage());
                }

                if (oCookie instanceof SerializableCookie) {
                    // It's a cookie!
                    Logging.d("loading persistent cookie " + cookieName);
                    SerializableCookie serializableCookie = (SerializableCookie) oCookie;
                    HttpCookie cookie = serializableCookie.getCookie();
                    // defaultCookieStore isn't really my store, it just points to cookieManager actual cookie store
                    defaultCookieStore.add(URI.create(cookie.getDomain()), cookie);
                }

            }
        }
    }

    private void deleteAll() {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        Set<String> cookies = prefs.getStringSet(COOKIE_SETTING_KEY, null);
        // With no saved name set there is nothing to delete.
        if (cookies != null) {
            for (String cookieName : cookies) {
                EncriptedSettings.deleteString(context, cookieName);
            }

            SharedPreferences.Editor prefsWriter = prefs.edit();
            prefsWriter.remove(COOKIE_SETTING_KEY);
            prefsWriter.apply();
        }
    }

    private void remove(HttpCookie cookie) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The set returned by SharedPreferences must not be changed in place, so it is copied
        // before editing.
        Set<String> cookies = new HashSet<>(prefs.getStringSet(COOKIE_SETTING_KEY, Collections.emptySet()));

        String cookieName = cookie.getName();
        if (cookies.contains(cookieName)) {
            EncriptedSettings.deleteString(context, cookieName);

            cookies.remove(cookieName);
            SharedPreferences.Editor prefsWriter = prefs.edit();
            prefsWriter.putStringSet(COOKIE_SETTING_KEY, cookies);
            prefsWriter.apply();
        }
    }

    private void add(HttpCookie cookie) {
        SerializableCookie serializableCookie = new SerializableCookie(cookie);
        try {
            String cookieString = serializableCookie.cookieToString();
            // Strings are keyed by cookie name only, so a later cookie with the same name replaces
            // the saved one whatever its domain.
            EncriptedSettings.writeString(context, cookie.getName(), cookieString);

            SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            Set<String> cookies = new HashSet<>(prefs.getStringSet(COOKIE_SETTING_KEY, Collections.emptySet()));

            String cookieName = cookie.getName();
            cookies.remove(cookieName);
            cookies.add(cookieName);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(COOKIE_SETTING_KEY, cookies);
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
