/*
 * Hosts the main navigation screen. onCreate inflates the main navigation graph, starting it at a
 * destination read from stored setting 200, then wires the drawer, action bar and navigation view
 * to the NavController and registers a destination listener. When a destination change lands on
 * one of six main screens, the listener writes that screen's index back to setting 200. On every
 * change it also pushes location and display values into the shared LibraryViewModel and retitles
 * artist and album screens. The activity forwards note-pad property and tuning picks to
 * NotePadActivity helpers, handles a launching URI once in onResume, and takes over Back in
 * two-pane layouts.
 */
package com.prilevio.guitarpro.huawei.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.ApplicationModel;
import com.prilevio.guitarpro.huawei.application.LibraryRepository;
import com.prilevio.guitarpro.huawei.fragments.support.FragmentsHelper;
import com.prilevio.guitarpro.huawei.network.WebServerCallback;
import com.prilevio.guitarpro.huawei.network.WebServerHandler;
import com.prilevio.guitarpro.huawei.notepad.NotePadActivity;
import com.prilevio.guitarpro.huawei.notepad.NotePadCreationActivity;
import com.prilevio.guitarpro.huawei.notepad.NotePadPropertiesActivity;
import com.prilevio.guitarpro.huawei.notepad.lists.TuningSettingListFragment;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.viewmodel.LibraryViewModel;
import com.prilevio.guitarpro.huawei.viewmodel.NotePadViewModel;
import com.prilevio.guitarpro.huawei.viewmodel.ViewModelFactory;
import com.google.android.material.navigation.NavigationView;

import java.util.HashSet;
import java.util.Set;

// LibraryActivity implements the navigation graph for the application.
// It configures the navigation and dispatch some events to the current fragment
public class LibraryActivity extends AppCompatActivity implements NotePadPropertiesActivity.OnPropertiesItemSelectedListener,
        TuningSettingListFragment.OnTuningPresetSelectedListener {

    // Those are the top level destinations, this class will manage the back arrow display for them
    private Set<Integer> topLevelDestinationsForDrawer() {
        // AppBarConfiguration treats the eleven ids added here as top level. On these screens the
        // up button opens the drawer instead of showing a back arrow.
        Set<Integer> destinations = new HashSet<>();
        destinations.add(R.id.navigation_favorites_dest);
        destinations.add(R.id.navigation_history_dest);
        destinations.add(R.id.navigation_files);
        destinations.add(R.id.navigation_library_dest);
        destinations.add(R.id.navigation_msb_library);
        destinations.add(R.id.navigation_notepad_dest);
        destinations.add(R.id.navigation_settings);
        destinations.add(R.id.navigation_help_center);
        destinations.add(R.id.navigation_news);
        destinations.add(R.id.navigation_about);
        destinations.add(R.id.navigation_mysongbook_home);
        return destinations;
    }

    //Returns the library as default menu item if there is nothing in the preferences, or if it doesn't correspond to an element in the navigation graph
    private int navGraphStartDestination() {
        // Integer setting 200 is read with 2 as the fallback. Stored values map the same way
        // navGraphDestinationValue produces them. For example, a stored 3 starts on
        // navigation_msb_library, while 2 or any unmapped value such as 6 or 9 falls to the
        // library.
        int fragmentValue = ApplicationModel.getInstance(getApplication()).readInt(200, 2);
        switch (fragmentValue) {
            case 0 :
                return R.id.navigation_history_dest;
            case 1 :
                return R.id.navigation_favorites_dest;
            case 3 :
                return R.id.navigation_msb_library;
            case 4 :
                return R.id.navigation_notepad_dest;
            case 5 :
                return R.id.navigation_files;
            case 2 :
            default :
                return R.id.navigation_library_dest;
        }
    }

    /**
     * Writes under the same key 200 that navGraphStartDestination reads, so the next launch starts
     * on this screen.
     */
    private void saveLastNavGraphFragment(int fragmentValue) {
        ApplicationModel.getInstance(getApplication()).writeInt(200,fragmentValue);
    }
    // This listener will save the last fragment, so it can become the starting destination when the app is relaunched again
    private final NavController.OnDestinationChangedListener destinationChangedListener =
            (controller, destination, arguments) -> {
                // navGraphDestinationValue returns 6 for screens that cannot be a start
                // destination. Such a change leaves the stored value alone. For example, moving
                // from the library to artist_dest keeps 2 saved.
                int lastMainFragment = navGraphDestinationValue(destination.getId());
                if (lastMainFragment != 6) {
                    saveLastNavGraphFragment(lastMainFragment);
                }
                updateNavFragmentDisplay(destination);
                updateNavFragmentLabel(destination);
            };

    /**
     * The label is set on the destination object itself, so the action bar title for the artist or
     * album screen shows the name the view model is currently filtered on.
     */
    private void updateNavFragmentLabel(NavDestination destination) {
        // Without a view model, the label is left as it is.
        if (libraryViewModel == null)
            return;
        if (destination.getId() == R.id.artist_dest) {
            destination.setLabel(libraryViewModel.getFilteredArtistName());
        }
        else if (destination.getId() == R.id.album_dest) {
            destination.setLabel(libraryViewModel.getFilteredAlbumName());
        }
    }

    /**
     * Each main library screen is turned into a location and display pair on the shared view
     * model. Favorites uses location 0 with display 2, and history uses location 0 with display 0.
     * The library and MSB library first clear any artist or album filter, then restore the current
     * tab's display at location 0 or 1. All other destinations leave the view model unchanged.
     */
    private void updateNavFragmentDisplay(NavDestination destination) {
        if (libraryViewModel == null) {
            return;
        }
        if (destination.getId() == R.id.navigation_favorites_dest) {
            libraryViewModel.setLocation(0);
            libraryViewModel.setDisplay(2);
        } else if (destination.getId() == R.id.navigation_history_dest) {
            libraryViewModel.setLocation(0);
            libraryViewModel.setDisplay(0);
        } else if (destination.getId() == R.id.navigation_msb_library) {
            libraryViewModel.clearFilteredModel();
            libraryViewModel.setLocation(1);
            libraryViewModel.setDisplay(libraryViewModel.getCurrentTabDisplay());
        } else if (destination.getId() == R.id.navigation_library_dest) {
            libraryViewModel.clearFilteredModel();
            libraryViewModel.setLocation(0);
            libraryViewModel.setDisplay(libraryViewModel.getCurrentTabDisplay());
        }
    }


    private AppBarConfiguration appBarConfiguration;
    private NavController navController;
    private LibraryViewModel libraryViewModel;


    /**
     * Builds the configuration from the top-level set with the drawer as the openable layout, then
     * binds the action bar title and up button to the controller.
     */
    private AppBarConfiguration setupAppBarConfiguration(final NavController navController, final DrawerLayout drawerLayout) {
    AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinationsForDrawer())
        .setOpenableLayout(drawerLayout)
        .build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        return appBarConfiguration;
    }

    /**
     * The start destination has to be changed on the inflated graph before setGraph, because
     * setGraph navigates to whatever start destination the graph holds at that moment.
     */
    private NavController setupNavGraph(final NavHostFragment navHostFragment) {
        NavController navController = navHostFragment.getNavController();
        NavGraph navGraph = navController.getNavInflater().inflate(R.navigation.navigation_main);
        navGraph.setStartDestination(navGraphStartDestination());
        navController.setGraph(navGraph);
        return navController;
    }



    /**
     * Passed to WebServerHandler.startAddActivity by addScoreFile. When invoked, it asks the
     * repository to sync storage with argument 0.
     */
    private final WebServerCallback webServerCallback = () -> {
        LibraryRepository libraryRepository = LibraryRepository.getInstance(getApplication());
        libraryRepository.syncStorage(0);
    };

    /**
     * Set in onCreate from whether the layout has twoPaneContentLayout. The custom Back handling
     * is registered only when this is true.
     */
    private boolean twoPane;

    private void setupOnBackPressedCallback() {
        // Only built when twoPane is true, so the callback starts enabled. Back pops the
        // navigation stack, and when nothing can be popped, or there is no controller, the
        // activity finishes.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(twoPane) {
            @Override
            public void handleOnBackPressed() {
                if (navController == null || !navController.popBackStack()) {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Both view models come from this activity's ViewModelStore, so fragments asking the
        // activity for them get the same instances. The NotePadViewModel result is not kept; the
        // call only creates and stores it.
        libraryViewModel = new ViewModelProvider(this, new ViewModelFactory(getApplication())).get(LibraryViewModel.class);
        new ViewModelProvider(this, new ViewModelFactory(getApplication())).get(NotePadViewModel.class);
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            navController = setupNavGraph(navHostFragment);
            navController.addOnDestinationChangedListener(destinationChangedListener);
            NavigationView navigationView = findViewById(R.id.nav_view);
            View drawerLayout = findViewById(R.id.drawer_layout);
            // appBarConfiguration stays null when drawer_layout is missing or is not a
            // DrawerLayout. onSupportNavigateUp then falls back to the default up handling.
            if (drawerLayout instanceof DrawerLayout) {
                appBarConfiguration = setupAppBarConfiguration(navController, (DrawerLayout) drawerLayout);
            }
            NavigationUI.setupWithNavController(navigationView, navController);
        }
        ApplicationModel.getInstance(getApplication()).init();
        twoPane = findViewById(R.id.twoPaneContentLayout) != null;
        if (twoPane) {
            setupOnBackPressedCallback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so the controller no longer calls back into
        // this activity.
        navController.removeOnDestinationChangedListener(destinationChangedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data of the launching intent is handled once, then cleared.
        Uri uri = getIntent().getData();

        if(uri != null) {
            ApplicationModel.getInstance(getApplication()).handleUri(this, uri);
            // Clearing the data keeps a later onResume on the same intent, for example after
            // returning from another screen, from handling the URI again.
            getIntent().setData(null);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // This method will handle back arrow for displaying drawer

        if ((navController != null) && (appBarConfiguration != null))
            return NavigationUI.navigateUp(navController, appBarConfiguration);
        else
            return super.onSupportNavigateUp();

    }

    /**
     * The callback re-syncs storage after the add flow calls it back.
     */
    public void addScoreFile() {
        WebServerHandler.startAddActivity(this, webServerCallback);
    }

    public void addNotePadFile() {
        String tag = NotePadPropertiesActivity.class.getName();
        // The creation dialog is shown under the NotePadPropertiesActivity class name as its tag.
        // Checking that tag first stops repeated taps from stacking several dialogs.
        if (!FragmentsHelper.isDialogFragmentPresent(this, tag)) {
            NotePadCreationActivity notePadCreationActivity = new NotePadCreationActivity();
            FragmentsHelper.showDialogFragment(this, notePadCreationActivity, tag);
        }
    }

    @Override
    public void onPropertiesItemSelected(int itemIndex, Track track) {
        if (itemIndex == NotePadPropertiesActivity.INSTRUMENT_ROW_INDEX) {
            NotePadActivity.prepareInstrumentFragment(this, track, true);
        }
        else if (itemIndex == NotePadPropertiesActivity.STRING_ROW_INDEX) {
            NotePadActivity.prepareStringsFragment(this, track, true);
        }
        else if (itemIndex == NotePadPropertiesActivity.TUNING_ROW_INDEX) {
            NotePadActivity.prepareTuningFragment(this, track);
        }
    }

    @Override
    public void onPropertiesFragmentIsDismissed() {

    }

    @Override
    public void onTuningItemSelected(Track track) {
        NotePadActivity.prepareTuningPresetsFragment(this, track);
    }


    /**
     * The creation dialog is popped before the new document is opened by its model id, so it does
     * not stay on screen behind the note pad.
     */
    public void notePadFileCreated(long modelID) {
        FragmentsHelper.popDialogFragment(this);
        ApplicationModel.getInstance(getApplication()).openNotePadDocument(modelID, this);
    }

    /**
     * Lets hosted code ask whether the two-pane layout is in use.
     */
    public boolean isTwoPane() {
        return twoPane;
    }

    /**
     * The inverse of navGraphStartDestination: history 0, favorites 1, library 2, MSB library 3,
     * note pad 4 and files 5. Every other id, such as settings or about, gives 6, which the
     * listener never stores. Both mappings must change together.
     */
    private int navGraphDestinationValue (int id) {
        if (id == R.id.navigation_history_dest) {
            return 0;
        }
        else if (id == R.id.navigation_favorites_dest) {
            return 1;
        }
        else if (id == R.id.navigation_library_dest) {
            return 2;
        }
        else if (id == R.id.navigation_msb_library) {
            return 3;
        }
        else if (id == R.id.navigation_notepad_dest) {
            return 4;
        }
        else if (id == R.id.navigation_files) {
            return 5;
        }
        else {
            return 6;
        }
    }
}
