/*
 * Inflates the navigation_main graph under Robolectric with a navigator provider built by hand,
 * then checks it against the ids the app's code uses. Each lookup goes through className. It fails
 * with the destination's resource name when an id is missing from the graph. Otherwise it returns
 * the destination's class, with a "dialog " prefix for dialog destinations. The tests cover
 * destination classes, the targets of four actions from six source destinations, and that every
 * drawer_menu item resolves to a destination. The @Before method runs before each test, so every
 * test gets its own activity and graph.
 */
package com.prilevio.guitarpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavAction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavInflater;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.DialogFragmentNavigator;
import androidx.navigation.fragment.FragmentNavigator;

import com.prilevio.guitarpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * navigation_main holds every destination and action the code navigates to, each with the class
 * that the code's use of it implies, and the drawer menu's items are destinations of it.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationGraphTest {
    /**
     * Built fresh for each test; its resources, fragment manager and menu inflater back the
     * navigators and the drawer check.
     */
    private FragmentActivity activity;
    private NavGraph graph;

    @Before
    public void inflateGraph() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // NavInflater looks up a navigator for each element of the XML, so the graph, fragment and
        // dialog navigators must all be registered before inflate, or inflation throws.
        NavigatorProvider provider = new NavigatorProvider();
        provider.addNavigator(new NavGraphNavigator(provider));
        provider.addNavigator(new FragmentNavigator(activity, activity.getSupportFragmentManager(),
                R.id.nav_host_fragment));
        provider.addNavigator(new DialogFragmentNavigator(activity,
                activity.getSupportFragmentManager()));
        graph = new NavInflater(activity, provider).inflate(R.navigation.navigation_main);
    }

    /**
     * Folds kind and class into one string so a single assertEquals checks both, e.g.
     * AddFileFragment gives "dialog com.prilevio.guitarpro.ui.AddFileFragment". Any other
     * destination is cast to FragmentNavigator.Destination, so a nested graph would throw
     * ClassCastException instead of failing an assertion.
     */
    private String className(int destinationId) {
        NavDestination destination = graph.findNode(destinationId);
        // The message is the id's resource name, so a missing destination is reported by name
        // rather than as a bare integer.
        assertNotNull(activity.getResources().getResourceName(destinationId), destination);
        if (destination instanceof DialogFragmentNavigator.Destination) {
            return "dialog " + ((DialogFragmentNavigator.Destination) destination).getClassName();
        }
        return ((FragmentNavigator.Destination) destination).getClassName();
    }

    @Test
    public void destinationsAreTheFragmentsTheCodeExpects() {
        // All six ids must map to this one class.
        String library = "com.prilevio.guitarpro.ui.LibraryFragment";
        int[] libraryDestinations = {R.id.navigation_library_dest, R.id.navigation_msb_library,
                R.id.navigation_favorites_dest, R.id.navigation_history_dest, R.id.artist_dest,
                R.id.album_dest};
        for (int id : libraryDestinations) {
            assertEquals(library, className(id));
        }
        assertEquals("com.prilevio.guitarpro.ui.SearchResultLibraryFragment",
                className(R.id.search_result_dest));
        assertEquals("com.prilevio.guitarpro.ui.NotePadListFragment",
                className(R.id.navigation_notepad_dest));
        assertEquals("com.prilevio.guitarpro.ui.FileBrowserFragment", className(R.id.navigation_files));
        assertEquals("dialog com.prilevio.guitarpro.ui.AddFileFragment",
                className(R.id.navigation_add_file));
        assertEquals("com.prilevio.guitarpro.ui.SettingsFragment", className(R.id.navigation_settings));
        assertEquals("com.prilevio.guitarpro.ui.HelpSupportFragment",
                className(R.id.navigation_help_center));
        assertEquals("com.prilevio.guitarpro.ui.NewsFragment", className(R.id.navigation_news));
        assertEquals("com.prilevio.guitarpro.ui.AboutActivity", className(R.id.navigation_about));
    }

    @Test
    public void actionsReachTheirDestinationsFromEveryLibraryDestination() {
        // Each row pairs an action id with the destination it must lead to; the nested loop checks
        // all 4 × 6 = 24 combinations of action and source.
        int[][] actions = {
                {R.id.action_library_dest_to_artist_dest, R.id.artist_dest},
                {R.id.action_library_dest_to_album_dest, R.id.album_dest},
                {R.id.action_to_msb_signin, R.id.msb_signin_dest},
                {R.id.action_to_msb_freetab, R.id.msb_freetab_dest}};
        int[] from = {R.id.navigation_library_dest, R.id.navigation_msb_library,
                R.id.navigation_favorites_dest, R.id.artist_dest, R.id.album_dest,
                R.id.navigation_msb_home};
        for (int source : from) {
            for (int[] action : actions) {
                // An unknown source id makes findNode return null, which surfaces here as a
                // NullPointerException rather than an assertion message.
                NavAction navAction = graph.findNode(source).getAction(action[0]);
                assertNotNull(navAction);
                assertEquals(action[1], navAction.getDestinationId());
            }
        }
        // The action targets must also have the expected classes: sign-in is a dialog, the free
        // tab is a plain fragment.
        assertEquals("dialog com.prilevio.guitarpro.ui.MsbLoginFragment",
                className(R.id.msb_signin_dest));
        assertEquals("com.prilevio.guitarpro.ui.FreeTabOfDayFragment",
                className(R.id.msb_freetab_dest));
    }

    @Test
    public void drawerItemsAreDestinations() {
        // The PopupMenu only supplies a real Menu for MenuInflater to fill; its anchor View is
        // never attached or shown.
        PopupMenu popup = new PopupMenu(activity, new View(activity));
        Menu menu = popup.getMenu();
        activity.getMenuInflater().inflate(R.menu.drawer_menu, menu);
        // Without this, an empty menu would let the loop pass vacuously.
        assertTrue(menu.size() > 0);
        for (int i = 0; i < menu.size(); i++) {
            // The result is ignored; className is called for its assertNotNull, which names the
            // first item id that the graph lacks.
            className(menu.getItem(i).getItemId());
        }
        // Besides every item being a destination, the store library entry must be one of the
        // items.
        assertNotNull(menu.findItem(R.id.navigation_msb_library));
    }
}
