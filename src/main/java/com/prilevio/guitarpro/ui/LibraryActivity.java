/*
 * Runs the main drawer screen. onCreate creates the view models, inflates the navigation graph
 * with a start destination read from settings, and connects the action bar and drawer to the
 * controller. Every destination change goes through one listener, which does three things: it
 * saves a top level destination as an AnnotationNavigation value, pushes location and display into
 * LibraryViewModel, and relabels the artist and album pages. navGraphStartDestination reads that
 * saved value back on the next launch. The activity also receives notepad property and tuning
 * callbacks, passing them to NotePadActivity helpers, and shows or hides the msb drawer item.
 */
package com.prilevio.guitarpro.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.application.NotificationHelpers;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.fragments.support.FragmentsHelper;
import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.notepad.NotePadCreationActivity;
import com.prilevio.guitarpro.notepad.NotePadPropertiesActivity;
import com.prilevio.guitarpro.notepad.lists.TuningSettingListFragment;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.util.Logging;
import com.prilevio.guitarpro.viewmodel.AnnotationDisplay;
import com.prilevio.guitarpro.viewmodel.AnnotationNavigation;
import com.prilevio.guitarpro.viewmodel.LibraryViewModel;
import com.prilevio.guitarpro.viewmodel.NotePadViewModel;
import com.prilevio.guitarpro.viewmodel.ViewModelFactory;
import com.google.android.material.navigation.NavigationView;

import java.util.HashSet;
import java.util.Set;

/**
 * Implements both listener interfaces so the notepad dialogs it opens can report back to it.
 */
public class LibraryActivity extends AppCompatActivity
        implements NotePadPropertiesActivity.OnPropertiesItemSelectedListener,
                TuningSettingListFragment.OnTuningPresetSelectedListener {
    private NavController navController;
    private AppBarConfiguration appBarConfiguration;
    private LibraryViewModel libraryViewModel;
    private static final boolean showFileBrowser = false;
    /**
     * Set in onCreate from whether the layout holds twoPaneContentLayout, and returned by
     * isTwoPane.
     */
    private boolean twoPane;

    /**
     * Kept in a field so onDestroy removes the same instance that onCreate added.
     */
    private final NavController.OnDestinationChangedListener destinationChangedListener;

    public LibraryActivity() {
        super();
        // Built in the constructor, before any view model exists, so it reads libraryViewModel
        // when it runs. NavController calls a listener at once for the current destination when it
        // is added after setGraph, so the start destination is also saved and applied.
        destinationChangedListener = (controller, destination, arguments) -> {
            // For example, history_dest maps to RECENT and is saved, while artist_dest maps to
            // NONE and leaves the last saved tab unchanged.
            int value = navGraphDestinationValue(destination.getId());
            // NONE marks a destination that is not a saved top level one
            if (value != AnnotationNavigation.NONE) {
                saveLastNavGraphFragment(value);
            }
            updateNavFragmentDisplay(destination);
            updateNavFragmentLabel(destination);
        };
    }

    /**
     * Destinations in this set show the drawer toggle instead of an up arrow. Settings, help, news
     * and about are here but map to NONE, so they are never remembered.
     */
    private Set<Integer> topLevelDestinationsForDrawer() {
        Set<Integer> destinations = new HashSet<>();
        destinations.add(R.id.navigation_favorites_dest);
        destinations.add(R.id.navigation_history_dest);
        destinations.add(R.id.navigation_library_dest);
        destinations.add(R.id.navigation_msb_library);
        destinations.add(R.id.navigation_notepad_dest);
        destinations.add(R.id.navigation_settings);
        destinations.add(R.id.navigation_help_center);
        destinations.add(R.id.navigation_news);
        destinations.add(R.id.navigation_about);
        return destinations;
    }

    /**
     * Maps the saved value back to a destination. This must stay in step with
     * navGraphDestinationValue. FILES is saved but has no case here, so it starts on the
     * library, as any unknown value does.
     */
    public int navGraphStartDestination() {
        int startFragment = R.id.navigation_library_dest;
        ApplicationModel model = ApplicationModel.getInstance(getApplication());
        // last saved top level destination, library by default
        int lastTab = model.readInt(GlobalSettings.NAVIGATION_DRAWER_LAST_ITEM, AnnotationNavigation.LOCAL);
        switch (lastTab) {
            case AnnotationNavigation.RECENT:
                startFragment = R.id.navigation_history_dest;
                break;
            case AnnotationNavigation.FAVORITE:
                startFragment = R.id.navigation_favorites_dest;
                break;
            case AnnotationNavigation.LOCAL:
                startFragment = R.id.navigation_library_dest;
                break;
            case AnnotationNavigation.MSB:
                // A saved MSB only applies while msb is shown. Otherwise the start falls back to the
                // library.
                if (model.showMsb()) {
                    startFragment = R.id.navigation_msb_library;
                } else {
                    startFragment = R.id.navigation_library_dest;
                    Logging.d("mysongbook nav start destination not available");
                }
                break;
            case AnnotationNavigation.NOTEPAD:
                startFragment = R.id.navigation_notepad_dest;
                break;
        }
        return startFragment;
    }

    /**
     * Called from the listener on each top level change; navGraphStartDestination reads the same
     * key on the next onCreate.
     */
    private void saveLastNavGraphFragment(int lastFragment) {
        ApplicationModel model = ApplicationModel.getInstance(getApplication());
        model.writeInt(GlobalSettings.NAVIGATION_DRAWER_LAST_ITEM, lastFragment);
    }

    /**
     * Replaces the label of the artist or album destination with the view model's current filter
     * name, since the action bar takes its title from the destination label.
     */
    private void updateNavFragmentLabel(NavDestination destination) {
        if (libraryViewModel != null) {
            if (destination.getId() == R.id.artist_dest) {
                destination.setLabel(libraryViewModel.getFilteredArtistName());
            } else if (destination.getId() == R.id.album_dest) {
                destination.setLabel(libraryViewModel.getFilteredAlbumName());
            }
        }
    }

    /**
     * Favorites and history always show local data with a fixed display. Library and msb first
     * clear any artist or album filter, then restore the display of the current tab. Any other
     * destination leaves the view model unchanged.
     */
    private void updateNavFragmentDisplay(NavDestination destination) {
        if (libraryViewModel != null) {
            int destinationId = destination.getId();
            if (destinationId == R.id.navigation_favorites_dest) {
                libraryViewModel.setLocation(AnnotationLocation.LOCAL);
                libraryViewModel.setDisplay(AnnotationDisplay.FAVORITE);
            } else if (destinationId == R.id.navigation_history_dest) {
                libraryViewModel.setLocation(AnnotationLocation.LOCAL);
                libraryViewModel.setDisplay(AnnotationDisplay.RECENT);
            } else if (destinationId == R.id.navigation_msb_library) {
                libraryViewModel.clearFilteredModel();
                libraryViewModel.setLocation(AnnotationLocation.MYSONGBOOK);
                libraryViewModel.setDisplay(libraryViewModel.getCurrentTabDisplay());
            } else if (destinationId == R.id.navigation_library_dest) {
                libraryViewModel.clearFilteredModel();
                libraryViewModel.setLocation(AnnotationLocation.LOCAL);
                libraryViewModel.setDisplay(libraryViewModel.getCurrentTabDisplay());
            }
        }
    }

    /**
     * Passing the drawer as the openable layout makes the up button open the drawer on the listed
     * destinations and navigate up on all others.
     */
    private AppBarConfiguration setupAppBarConfiguration(@NonNull NavController navController,
                                                         @NonNull DrawerLayout openableLayout) {
        // for top level destination the drawer is shown
        Set<Integer> topLevelDestinations = topLevelDestinationsForDrawer();
        AppBarConfiguration configuration = new AppBarConfiguration.Builder(topLevelDestinations)
                        .setOpenableLayout(openableLayout)
                        .build();
        NavigationUI.setupActionBarWithNavController(this, navController, configuration);
        return configuration;
    }

    /**
     * The start destination is set on the inflated graph before setGraph, because setGraph
     * navigates to it at once.
     */
    private NavController setupNavGraph(@NonNull NavHostFragment navHostFragment) {
        // get controller from the hostFragment
        NavController controller = navHostFragment.getNavController();
        // Inflate the navigation graph
        NavGraph navGraph = controller.getNavInflater().inflate(R.navigation.navigation_main);
        // set the default navigation fragment dependent on the parameter
        navGraph.setStartDestination(navGraphStartDestination());
        controller.setGraph(navGraph);
        return controller;
    }

    private void setupOnBackPressedCallback() {
        // Back pops the controller's back stack, and finishes the activity when there is nothing
        // left to pop or no controller exists. The callback is tied to this activity's lifecycle.
        OnBackPressedCallback backCallback = new OnBackPressedCallback(twoPane) {
            @Override
            public void handleOnBackPressed() {
                if (navController == null || navController.popBackStack() == false) {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // CREATE VIEW MODELS
        libraryViewModel = new ViewModelProvider(this,
                new ViewModelFactory(getApplication())).get(LibraryViewModel.class);
        new ViewModelProvider(this,
                new ViewModelFactory(getApplication())).get(NotePadViewModel.class);


        // NAVIGATION CONTROLLER
        // get nav host fragment from the ui
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // Without the host fragment, navController stays null; addScoreFile, onSupportNavigateUp
        // and the back callback all check for that.
        if (navHostFragment != null) {
            navController = setupNavGraph(navHostFragment);
            navController.addOnDestinationChangedListener(destinationChangedListener);

            NavigationView navigationView = findViewById(R.id.nav_view);

            // for top level destination the drawer is shown
            View drawerLayoutView = findViewById(R.id.drawer_layout);
            // When the drawer is absent from the layout, appBarConfiguration stays null and
            // onSupportNavigateUp falls back to the default behaviour.
            if (drawerLayoutView instanceof DrawerLayout) {
                DrawerLayout drawerLayout = (DrawerLayout) drawerLayoutView;
                appBarConfiguration = setupAppBarConfiguration(navController, drawerLayout);
            }

            // Drawer items navigate to the destinations with matching IDs, and the checked item
            // follows the current destination.
            NavigationUI.setupWithNavController(navigationView, navController);

        }

        // INITIALIZATION
        // initialize the model if it is not yet initialized
        ApplicationModel applicationModel = ApplicationModel.getInstance(getApplication());

        // Initialisation runs once, however many times the activity is created.
        if (!applicationModel.isInitialized()) {
            applicationModel.init();
        }

        // TWO PANE LAYOUT CONFIGURATION
        // when two pane layout is used the main activity must manage the back press
        twoPane = findViewById(R.id.twoPaneContentLayout) != null;
        // The callback is only installed when the two pane container exists.
        if (twoPane) {
            setupOnBackPressedCallback();
        }

        // VISIBILITY CONFIG
        // mysongbook display
        showMsb(applicationModel.showMsb());

        // Only on a fresh start, not when recreated from saved state, so the review prompt is not
        // raised again after a rotation.
        if (savedInstanceState == null) {
            AlertDialog reviewDialog = NotificationHelpers.showReviewAlertIfNeeded(this);
            if (reviewDialog != null)
                reviewDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, so the controller does not keep calling into a
        // destroyed activity.
        navController.removeOnDestinationChangedListener(destinationChangedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // look for an uri if the activity is resuming
        Intent intent = getIntent();
        // Reads the data of the intent that started the activity. It is cleared once handled.
        Uri uri = intent.getData();
        if (uri != null) {
            ApplicationModel model = ApplicationModel.getInstance(getApplication());
            model.handleUri(this, uri);
            // Without this, a later onResume, such as coming back from another screen, would
            // handle the same uri again.
            intent.setData(null);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (navController != null && appBarConfiguration != null) {
            return NavigationUI.navigateUp(navController, appBarConfiguration);
        }
        return super.onSupportNavigateUp();
    }

    /************************
     * APPLICATION INTERFACE
     ************************/

    public void addScoreFile() {
        if (navController != null) {
            // Does nothing while no controller exists.
            navController.navigate(R.id.navigation_add_file);
        }
    }

    /****************************
     * NOTE PAD INTERFACE
     ****************************/

    public void addNotePadFile() {
        String tag = NotePadPropertiesActivity.class.getName();
        // The tag stops a second dialog from opening on a repeated tap; notePadFileCreated looks
        // the dialog up by the same tag.
        if (!FragmentsHelper.isDialogFragmentPresent(this, tag)) {
            FragmentsHelper.showDialogFragment(this, new NotePadCreationActivity(), tag);
        }
    }

    @Override
    public void onPropertiesFragmentIsDismissed() {

    }

    @Override
    public void onPropertiesItemSelected(int item, Track track) {
        if (item == NotePadPropertiesActivity.INSTRUMENT_ROW_INDEX) {
            NotePadActivity.prepareInstrumentFragment(this, track, true);
        } else if (item == NotePadPropertiesActivity.STRING_ROW_INDEX) {
            NotePadActivity.prepareStringsFragment(this, track, true);
        } else if (item == NotePadPropertiesActivity.TUNING_ROW_INDEX) {
            NotePadActivity.prepareTuningFragment(this, track);
        }
    }

    @Override
    public void onTuningItemSelected(Track track) {
        NotePadActivity.prepareTuningPresetsFragment(this, track);
    }

    public void notePadFileCreated(long result) {
        // The creation dialog itself is dismissed before the new document is opened: a plain pop
        // of the back stack would go to the navigation host and leave the notepad list.
        ((DialogFragment) getSupportFragmentManager().findFragmentByTag(NotePadPropertiesActivity.class.getName())).dismiss();
        // result is passed unchanged to openNotePadDocument after the dialog is gone.
        ApplicationModel model = ApplicationModel.getInstance(getApplication());
        model.openNotePadDocument(result, this);
    }


    public boolean isTwoPane() {
        return twoPane;
    }

    /**
     * Toggles the drawer item first. If the item is being hidden while it is the current
     * destination, the graph is replaced with a fresh one starting at the library, which drops the
     * back stack. The listener then saves LOCAL for the next launch.
     */
    public void showMsb(boolean show) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            MenuItem mysongbook = menu.findItem(R.id.navigation_msb_library);
            if (mysongbook != null) {
                mysongbook.setVisible(show);
            }
        }
        if (show == false && isOnCurrentFragment(R.id.navigation_msb_library)) {
            // if MyStongBook Tab is hidden when it is the active tab
            // we must switch to another one
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            if (navHostFragment != null) {
                NavController controller = navHostFragment.getNavController();
                // Inflate the navigation graph
                NavGraph navGraph = controller.getNavInflater().inflate(R.navigation.navigation_main);
                // set the start destination
                navGraph.setStartDestination(R.id.navigation_library_dest);
                navHostFragment.getNavController().setGraph(navGraph);
            }
        }
    }

    /**
     * Checks only the controller's current destination; returns false when there is no host
     * fragment or no destination yet.
     */
    public boolean isOnCurrentFragment(int fragmentId) {
        boolean result = false;

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            NavDestination destination = navHostFragment.getNavController().getCurrentDestination();
            if (destination != null && destination.getId() == fragmentId) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The inverse of navGraphStartDestination: turns a destination ID into the stored int. Every
     * ID not listed, such as artist, settings or about, gives NONE, which the listener never
     * saves.
     */
    private int navGraphDestinationValue(int destinationId) {
        int destination = AnnotationNavigation.RECENT;
        if (destinationId == R.id.navigation_history_dest) {
            destination = AnnotationNavigation.RECENT;
        } else if (destinationId == R.id.navigation_favorites_dest) {
            destination = AnnotationNavigation.FAVORITE;
        } else if (destinationId == R.id.navigation_library_dest) {
            destination = AnnotationNavigation.LOCAL;
        } else if (destinationId == R.id.navigation_msb_library) {
            destination = AnnotationNavigation.MSB;
        } else if (destinationId == R.id.navigation_notepad_dest) {
            destination = AnnotationNavigation.NOTEPAD;
        } else if (destinationId == R.id.navigation_files) {
            destination = AnnotationNavigation.FILES;
        } else {
            destination = AnnotationNavigation.NONE;
        }
        return destination;
    }
}
