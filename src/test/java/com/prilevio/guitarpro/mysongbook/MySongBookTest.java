/*
 * Calls MySongBook's static store methods against a local StoreServer and records each listener
 * callback through a dynamic proxy, asserting on them in arrival order. Every proxy appends to the
 * shared calls list, and nextCall runs the main looper until an entry exists, then removes the
 * oldest. Each assertion therefore consumes exactly one callback, so an unexpected extra callback
 * would shift every later check. The server and the default cookie handler are set up once per
 * class, so server state and stored cookies carry over from one test to the next.
 */
package com.prilevio.guitarpro.mysongbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.data.login.Login;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prilevio.guitarpro.testsupport.Store;
import store.StoreServer;

/** The store's REST calls, made by MySongBook against the stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MySongBookTest {
    private static StoreServer store;

    private final Context context = RuntimeEnvironment.getApplication();
    /** Each callback received: its name, then its arguments but the context. */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own empty calls list
     * and its own recording listener.
     */
    private final MsbRequestResponseListener listener = recorder(MsbRequestResponseListener.class);

    @BeforeClass
    public static void startStore() throws IOException {
        // Urls reads its address once, so the stand-in is started once for the run.
        store = Store.start();
        // As MsbStorageService does, so that the session cookie goes with each call.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    @Test
    public void statusCatalogueAndTabOfTheDayNeedNoSignIn() {
        MySongBook.getAPIStatus(context, listener);
        // next() prints the JSON argument with its toString form, so the expected text contains
        // the raw JSON object.
        assertEquals("onServiceAvailable {\"android_min_version\":\"1.0.0.0\"}", next());
        MySongBook.getAllTabsAsync(context, listener);
        Object[] call = nextCall();
        assertEquals("onTabsLoaded", call[0]);
        // The catalogue arrives as a list and is checked by size only: four tabs.
        assertEquals(4, ((List<?>) call[1]).size());
        MySongBook.getTODAsync(context, listener);
        // The id array prints through Arrays.toString as "[102]", and 3 is the callback's next
        // argument.
        assertEquals("onTabIDsLoaded [102] 3", next());
    }

    @Test
    public void signInKeepsFavoritesAndBuyingFailsForWantOfCredits() {
        MySongBook.signInAsync(context, new Login(StoreServer.EMAIL, "wrong"), listener);
        // The wrong password is tried first and reported as onSignInFailed with 401; the correct
        // one then stores a session cookie in the default CookieManager for the calls that follow.
        assertEquals("onSignInFailed 401", next());
        MySongBook.signInAsync(context, new Login(StoreServer.EMAIL, StoreServer.PASSWORD), listener);
        assertEquals("onSignInSuccess", nextCall()[0]);

        // The favorite and purchase calls rely on the cookie from the sign-in just above, sent by
        // the handler installed in startStore.
        MySongBook.addTabToFavoriteAsync(context, 103, listener);
        assertEquals("onTabAddedToFavorites 103", next());
        MySongBook.getFavoritesAsync(context, listener);
        assertEquals("onTabIDsLoaded [103] 1", next());
        MySongBook.removeTabFromFavoriteAsync(context, 103, listener);
        assertEquals("onTabRemovedFromFavorites 103", next());
        MySongBook.getPurchasesAsync(context, listener);
        assertEquals("onTabIDsLoaded [] 2", next());

        MySongBook.buyTabAsync(context, 101, listener);
        // The failure's last argument prints as an empty string, hence the trailing space. The
        // request log then confirms the purchase POST still reached the server.
        assertEquals("onTabPurchaseFailed 101 ", next());
        assertTrue(store.received().contains("POST /v3/msb/users/current/tabs/101/purchase"));

        MySongBook.signOutAsync(context, listener);
        assertEquals("onSignOutSuccess", next());
        // After sign-out the current-user call fails with the same 401 as the wrong password,
        // which shows the session no longer holds.
        MySongBook.getCurrentUserAsync(context, listener);
        assertEquals("onSignInFailed 401", next());
    }

    @Test
    public void onlyTheFreeTabOfTheDayIsServedAndItsKeyOpensIt() throws Exception {
        MsbGetTabResponseListener tabListener = recorder(MsbGetTabResponseListener.class);
        MySongBook.downloadTabAsync(context, 101, "gp", tabListener);
        // Tab 101 is refused with 401. Tab 102, the one the first test gets as tab of the day, is
        // served below.
        assertEquals("onError 401 3", next());

        MySongBook.downloadTabAsync(context, 102, "gp", tabListener);
        // The tab callback's argument is the tab's JSON, converted here to reach its master key.
        MsbRemoteTab remoteTab = MsbConvertHelpers.remoteTabFromJson((JSONObject) nextCall()[1]);
        MySongBook.downloadTabContentAsync(context, "gp", remoteTab, tabListener);
        Object[] call = nextCall();
        assertEquals("onTabContentLoaded", call[0]);
        // As PlayerActivity reads it.
        byte[] aesKey = new byte[32];
        // The master key is copied into a 32-byte buffer, so a shorter key is padded with zero
        // bytes on the right.
        System.arraycopy(remoteTab.masterkey, 0, aesKey, 0, remoteTab.masterkey.length);
        // Two stages in this order: decipherData on the downloaded bytes, then AES with the padded
        // key. The result must equal the blues resource byte for byte.
        byte[] gpx = MySongBook.GPIFFromAESEncryption(MySongBook.decipherData((byte[]) call[1]), aesKey);
        try (InputStream sample = context.getResources().openRawResource(R.raw.blues)) {
            assertArrayEquals(sample.readAllBytes(), gpx);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> listenerClass) {
        // Each listener call is recorded as a copy of its arguments with slot 0, the Context,
        // replaced by the method name. The handler returns null, which suits the listener's void
        // callbacks.
        return (T) Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                (proxy, method, args) -> {
                    Object[] call = args.clone();
                    call[0] = method.getName();
                    calls.add(call);
                    return null;
                });
    }

    /** Runs the main looper (where Volley answers) until the next callback arrives. */
    private Object[] nextCall() {
        // Polls for up to 10 seconds. Each round idles the main looper so replies queued there
        // reach the proxy, and yields so the request threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", !calls.isEmpty());
        // Removal from the head returns callbacks oldest first, in the order the proxy recorded
        // them.
        return calls.remove(0);
    }

    /** The next callback as "name arg arg". */
    private String next() {
        Object[] call = nextCall();
        StringBuilder text = new StringBuilder();
        // Parts are joined by single spaces. Object[] parts go through Arrays.toString and the
        // rest through string concatenation, so an empty-string argument leaves a trailing space.
        for (Object part : call)
            text.append(text.length() > 0 ? " " : "").append(part instanceof Object[] ? Arrays.toString((Object[]) part) : part);
        return text.toString();
    }
}
