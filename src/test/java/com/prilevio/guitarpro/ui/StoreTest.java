package com.prilevio.guitarpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.mysongbook.Urls;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.testsupport.AppState;
import com.prilevio.guitarpro.testsupport.Store;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import store.StoreServer;

/** The store's screens in the library, against the stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Holds the calls it received as strings such as "GET /v3/msb/services", or "POST
     * /v3/msb/users/sign_in " followed by the e-mail.
     */
    private StoreServer store;
    private Application application;
    private LibraryActivity activity;

    @Before
    public void install() throws IOException {
        store = Store.start();
        store.setAndroidMinVersion("1.0.0.0");
        application = AppState.freshInstall();
    }

    /** Later tests start from no app state, as a new process would. */
    @After
    public void endProcess() {
        AppState.restartProcess();
    }

    /**
     * Builds and fully sets up a new LibraryActivity, replacing the field, then picks the store's
     * library entry in the drawer; the cookie test calls it again after a restart.
     */
    private void openStore() {
        activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        AppState.drawer(activity, R.id.navigation_msb_library);
    }

    /**
     * Returns the song list's rows as text in list order, so indexes match positions, e.g. the
     * free-tab header at 0 and its tab at 1.
     */
    private List<String> rows() {
        return AppState.rows(activity.findViewById(R.id.song_recycler_view));
    }

    /**
     * Matches a whole recorded line exactly, so method, path and any trailing detail such as the
     * e-mail must all agree.
     */
    private boolean received(String call) {
        return store.received().contains(call);
    }

    /**
     * Does not wait for the reply; callers follow it with AppState.until.
     */
    private void signIn(String email, String password) {
        openSignIn();
        submit(email, password);
    }

    private void submit(String email, String password) {
        ((EditText) AppState.dialogView(activity, R.id.username)).setText(email);
        ((EditText) AppState.dialogView(activity, R.id.password)).setText(password);
        AppState.dialogView(activity, R.id.login).performClick();
    }

    private void openSignIn() {
        activity.findViewById(R.id.sign_in_textview).performClick();
        // Idling runs the work the click queued, so the dialog's views can be looked up right
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sectionsArtistsAndAlbumsNeedNoSignIn() {
        openStore();
        AppState.row(activity, activity.getString(R.string.msb_section_free_tab));
        List<String> rows = rows();
        // The free-tab header must come first with "Harbour Lights" directly below it; the
        // favorites section must be absent while signed out.
        assertEquals(rows.toString(), 0, rows.indexOf(activity.getString(R.string.msb_section_free_tab)));
        assertEquals("Harbour Lights", rows.get(1));
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.msb_section_last_added)));
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.msb_section_all_tabs)));
        assertFalse(rows.toString(), rows.contains(activity.getString(R.string.msb_section_favorites)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_textview).getVisibility());
        assertTrue(received("GET /v3/msb/services") && received("GET /v3/msb/tabs/tod"));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppState.row(activity, "Mira Stone").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppState.row(activity, "Dust Road");
        assertTrue(rows().contains("Harbour Lights"));
    }

    @Test
    public void anOlderAppIsAskedToUpdate() {
        store.setAndroidMinVersion("1.0.1.0");
        openStore();
        TextView error = activity.findViewById(R.id.errorDescriptionTextView);
        // The error is filled in asynchronously, so its text is only read once it is shown.
        AppState.until(() -> error.isShown());
        assertTrue(error.getText().toString(), error.getText().toString().contains("1.0.1.0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorActionButton).getVisibility());
    }

    @Test
    public void signInWithAnEmptyFieldOrWrongPasswordThenAccountAndSignOut() {
        openStore();
        // Waits for the store's rows before the sign-in flow starts.
        AppState.row(activity, "Harbour Lights");
        // Nothing typed yet: Sign in can't be used, so no wait starts.
        openSignIn();
        assertFalse(AppState.dialogView(activity, R.id.login).isEnabled());
        // With an empty password the button stays disabled, so the click sends nothing; the
        // password field carries an error instead.
        submit(StoreServer.EMAIL, "");
        assertFalse(AppState.dialogView(activity, R.id.login).isEnabled());
        assertNotNull(((EditText) AppState.dialogView(activity, R.id.password)).getError());

        ((EditText) AppState.dialogView(activity, R.id.password)).setText("wrong");
        AppState.dialogView(activity, R.id.login).performClick();
        TextView status = (TextView) AppState.dialogView(activity, R.id.statusTextView);
        AppState.until(() -> status.getText().length() > 0);
        assertTrue(received("POST /v3/msb/users/sign_in " + StoreServer.EMAIL));

        ((EditText) AppState.dialogView(activity, R.id.password)).setText(StoreServer.PASSWORD);
        AppState.dialogView(activity, R.id.login).performClick();
        Button account = activity.findViewById(R.id.user_account_button);
        AppState.until(() -> account.isShown() && account.getText().toString().equals(StoreServer.EMAIL));
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_textview).getVisibility());

        account.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView balance = (TextView) AppState.dialogView(activity, R.id.msbAccountBalanceTextView);
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("0"));
        AppState.dialogView(activity, R.id.msbAccountSignOutTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sign-out asks for confirmation; the latest dialog is that AlertDialog, and its positive
        // button confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait needs both the sign-out request and the sign-in link back on screen.
        AppState.until(() -> received("POST /v3/msb/users/sign_out")
                && activity.findViewById(R.id.sign_in_textview).isShown());

        // The e-mail comes prefilled: the typed password alone signs in again.
        openSignIn();
        assertEquals(StoreServer.EMAIL,
                ((EditText) AppState.dialogView(activity, R.id.username)).getText().toString());
        ((EditText) AppState.dialogView(activity, R.id.password)).setText(StoreServer.PASSWORD);
        AppState.dialogView(activity, R.id.login).performClick();
        AppState.until(() -> account.isShown());
    }

    @Test
    public void aStoredCookieIsNotSentAfterARestartPastItsMaxAge() throws Exception {
        openStore();
        URI api = URI.create(Urls.API_HTTPS_URL);
        // Stores a cookie for the API URI with a Max-Age of 2 seconds; the 2.5 s sleep puts it
        // past that age before the restart.
        CookieHandler.getDefault().put(api,
                Map.of("Set-Cookie", List.of("remember_user_token=old; Path=/; Max-Age=2")));
        Thread.sleep(2500);

        AppState.restartProcess();
        openStore();
        // The Cookie entry must be present and empty; a missing entry fails too, since null is not
        // equal to List.of().
        assertEquals(List.of(), CookieHandler.getDefault().get(api, Map.of()).get("Cookie"));
    }

    @Test
    public void favoriteToggledOnATabAndATabNotBoughtOffersOnlyWaysToPay() {
        openStore();
        AppState.row(activity, "Harbour Lights");
        signIn(StoreServer.EMAIL, StoreServer.PASSWORD);
        // Both conditions are needed before the toggle: the favorites have been fetched, and the
        // favorite icon on "Dust Road" is shown.
        AppState.until(() -> received("GET /v3/msb/users/current/tabs/favorites")
                && AppState.row(activity, "Dust Road").findViewById(R.id.favoriteImageView).isShown());

        // The request paths show "Dust Road" as tab 103. The first click must send a POST and make
        // "Dust Road" the row right after the favorites header; the second click must send a
        // DELETE.
        AppState.row(activity, "Dust Road").findViewById(R.id.favoriteImageView).performClick();
        AppState.until(() -> received("POST /v3/msb/users/current/tabs/103/favorites"));
        // contains is checked first, so indexOf never returns -1 here and the row after the header
        // is read only once the header exists.
        AppState.until(() -> rows().contains(activity.getString(R.string.msb_section_favorites))
                && rows().get(rows().indexOf(activity.getString(R.string.msb_section_favorites)) + 1).equals("Dust Road"));
        AppState.row(activity, "Dust Road").findViewById(R.id.favoriteImageView).performClick();
        AppState.until(() -> received("DELETE /v3/msb/users/current/tabs/103/favorites"));

        // Not bought and no credits: the purchase dialog offers no buying, only ways to pay.
        AppState.row(activity, "Morning Waltz").performClick();
        // The purchase dialog appears asynchronously, so its first button is polled for rather
        // than looked up once.
        Button first = (Button) waitForDialogView(R.id.msbPurchaseFirstButton);
        // The balance text must equal creditsLeft formatted with 0 exactly.
        assertEquals(activity.getString(R.string.creditsLeft, 0),
                ((TextView) AppState.dialogView(activity, R.id.msbPurchaseBalanceTextView)).getText().toString());
        assertTrue(received("GET /v3/msb/users/current/tabs/purchases"));
        // With no credits the first button must start an ACTION_VIEW intent, and no recorded call
        // may end in "/purchase".
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(store.received().stream().noneMatch(call -> call.endsWith("/purchase")));
    }

    /**
     * Polls until dialogView stops throwing; the one-element array lets the lambda hand the found
     * view out, since captured locals must be effectively final.
     */
    private View waitForDialogView(int id) {
        View[] view = new View[1];
        AppState.until(() -> {
            try {
                view[0] = AppState.dialogView(activity, id);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return view[0];
    }

    @Test
    public void freeTabOfTheDayOpensInThePlayer() {
        openStore();
        AppState.row(activity, "Harbour Lights").performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("msb://102", player.getStringExtra("RESOURCE_ID_INTENT_KEY"));

        // Starting the player with that same intent must make it request file 102 from the server.
        Robolectric.buildActivity(PlayerActivity.class, player).setup();
        AppState.until(() -> received("GET /v3/msb/tabs/102/file"));
    }
}
