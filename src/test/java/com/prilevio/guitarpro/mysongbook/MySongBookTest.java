package com.prilevio.guitarpro.mysongbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prilevio.guitarpro.data.login.Login;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.iki.elonen.NanoHTTPD;
import store.StoreServer;

/** The store's REST calls, made by MySongBook against the stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MySongBookTest {
    private static StoreServer store;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /** Writes each callback as "name arg arg" (context left out), as MsbStorageService gets them. */
    private final MsbRequestResponseListener listener = (MsbRequestResponseListener) Proxy.newProxyInstance(
            MsbRequestResponseListener.class.getClassLoader(), new Class<?>[]{MsbRequestResponseListener.class},
            (proxy, method, args) -> {
                StringBuilder event = new StringBuilder(method.getName());
                for (int i = 1; i < args.length; i++) {
                    Object arg = args[i];
                    if (arg instanceof JSONObject)
                        arg = ((JSONObject) arg).optString("email", arg.toString());
                    else if (arg instanceof List && !((List<?>) arg).isEmpty() && ((List<?>) arg).get(0) instanceof MsbTab)
                        arg = ((List<?>) arg).size() + " tabs";
                    event.append(' ').append(arg);
                }
                events.add(event.toString());
                return null;
            });

    @BeforeClass
    public static void startStore() throws IOException {
        // Urls reads its address once, so the stand-in is started once for the run.
        if (store == null) {
            store = new StoreServer(0, new File("src/main/res/raw"));
            store.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            System.setProperty("msb.api.url", "http://127.0.0.1:" + store.getListeningPort());
        }
        // As MsbStorageService does, so that the session cookie goes with each call.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    @Test
    public void statusCatalogueAndTabOfTheDayNeedNoSignIn() {
        MySongBook.getAPIStatus(context, listener);
        assertEquals("onServiceAvailable {\"android_min_version\":\"1.0.0.0\"}", next());
        MySongBook.getAllTabsAsync(context, listener);
        assertEquals("onTabsLoaded 4 tabs", next());
        MySongBook.getTODAsync(context, listener);
        assertEquals("onTabIDsLoaded [102] 3", next());
    }

    @Test
    public void signInKeepsFavoritesAndBuyingFailsForWantOfCredits() {
        MySongBook.signInAsync(context, new Login(StoreServer.EMAIL, "wrong"), listener);
        assertEquals("onSignInFailed 401", next());
        MySongBook.signInAsync(context, new Login(StoreServer.EMAIL, StoreServer.PASSWORD), listener);
        assertEquals("onSignInSuccess " + StoreServer.EMAIL, next());

        MySongBook.addTabToFavoriteAsync(context, 103, listener);
        assertEquals("onTabAddedToFavorites 103", next());
        MySongBook.getFavoritesAsync(context, listener);
        assertEquals("onTabIDsLoaded [103] 1", next());
        MySongBook.removeTabFromFavoriteAsync(context, 103, listener);
        assertEquals("onTabRemovedFromFavorites 103", next());
        MySongBook.getPurchasesAsync(context, listener);
        assertEquals("onTabIDsLoaded [] 2", next());

        MySongBook.buyTabAsync(context, 101, listener);
        assertEquals("onTabPurchaseFailed 101 ", next());
        assertTrue(store.received().contains("POST /v3/msb/users/current/tabs/101/purchase"));

        MySongBook.signOutAsync(context, listener);
        assertEquals("onSignOutSuccess", next());
        MySongBook.getCurrentUserAsync(context, listener);
        assertEquals("onSignInFailed 401", next());
    }

    /** Runs the main looper (where Volley answers) until the next callback arrives. */
    private String next() {
        long end = System.currentTimeMillis() + 10000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", !events.isEmpty());
        return events.remove(0);
    }
}
