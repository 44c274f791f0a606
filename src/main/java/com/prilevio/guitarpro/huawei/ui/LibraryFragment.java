/*
 * Shows the library as a list or grid of scores, artists and albums, fed by a LibraryViewModel
 * shared with the host activity, with tabs, search, pull-to-refresh, a header for the signed-in
 * user and a floating add button. onViewCreated wires everything in order: it fetches the view
 * model, builds the adapter, records the current navigation destination, then sets up the layout
 * manager, swipe-to-delete, header buttons, tabs and observers. The search view is configured
 * later, in onCreateOptionsMenu. Tab picks, search text and item clicks write into the view model,
 * whose models LiveData flows back into modelsObserver to refresh the list or show an empty
 * message. isCurrentNavDestination, kept by a NavController listener, gates that observer, and
 * subclasses can change the observed list and drop the search menu through observableModels and
 * hasSearchMenu.
 */
package com.prilevio.guitarpro.huawei.ui;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.ApplicationModel;
import com.prilevio.guitarpro.huawei.application.LibraryRepository;
import com.prilevio.guitarpro.huawei.data.Result;
import com.prilevio.guitarpro.huawei.data.model.AlbumDataModel;
import com.prilevio.guitarpro.huawei.data.model.ArtistDataModel;
import com.prilevio.guitarpro.huawei.data.model.DataModel;
import com.prilevio.guitarpro.huawei.data.model.MsbScoreDataModel;
import com.prilevio.guitarpro.huawei.data.model.ScoreDataModel;
import com.prilevio.guitarpro.huawei.databinding.FragmentLibraryBinding;
import com.prilevio.guitarpro.huawei.recyclerview.AddModelClickCallback;
import com.prilevio.guitarpro.huawei.recyclerview.LibraryItemModelClickCallback;
import com.prilevio.guitarpro.huawei.recyclerview.LibraryListAdapter;
import com.prilevio.guitarpro.huawei.util.ResourcesHelper;
import com.prilevio.guitarpro.huawei.viewmodel.LibraryViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LibraryFragment extends Fragment {

    /**
     * Obtained with ViewModelProvider(requireActivity()), so the display, filter and search state
     * are shared with other fragments of the same activity and outlive this fragment's view.
     */
    protected LibraryViewModel libraryViewModel;
    /**
     * Set in onCreateView and nulled in onDestroyView; the listeners and observers that touch it
     * expect the view to still exist.
     */
    private FragmentLibraryBinding binding;
    private LibraryListAdapter listAdapter;

    /**
     * True while the NavController's current destination id equals navID; modelsObserver ignores
     * every result while this is false.
     */
    private boolean isCurrentNavDestination;

    /**
     * Destination id captured in setupCurrentNavDestination; stays 0 if the controller had no
     * current destination at that moment.
     */
    private int navID;

    /**
     * Column count for the two-pane grid; the full-width span returned in listLayoutManager is the
     * literal 2, which matches it.
     */
    private static final int TABLET_RECYCLE_VIEW_SPAN_COUNT = 2;

    /**
     * Positions of the tabs in the layout, used only to attach display tags in setupTabs.
     */
    private static final int SONG_TAB_ITEM_INDEX = 0;
    private static final int ARTIST_TAB_ITEM_INDEX = 1;
    private static final int ALBUM_TAB_ITEM_INDEX = 2;

    /**
     * Runs when the floating button is clicked; the STARTED check drops clicks that arrive while
     * the fragment is not at least started, and the cast throws ClassCastException if the host is
     * not LibraryActivity.
     */
    private final AddModelClickCallback addModelClickCallback =
            ()-> {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    LibraryActivity libraryActivity = (LibraryActivity) requireActivity();
                    libraryActivity.addScoreFile();
                }
            };


    /**
     * Shows a long snackbar for a score that is not available; its action opens a web view whose
     * page address is built by formatting the model's id with %d. A null view means no snackbar at
     * all.
     */
    private void showSnackBar(View view, DataModel model){
        if(view!=null) {
            Snackbar snackbar = Snackbar.make(view, R.string.msb_file_unavailable, Snackbar.LENGTH_LONG)
                    .setAction(R.string.msb_more_info, (v) -> {
                        ApplicationModel.startWebViewActivity(getActivity(),
                                String.format(Locale.getDefault(),
                                        "https://www.tabstore.example/api/v2/pages/taburl/%d",
                                        model.getId()));
                    });
            snackbar.show();
        }
    }

    /**
     * Routes list clicks by model type: an artist or album becomes the view model's filter plus
     * the song display, then navigates to the search result destination when a query is active or
     * to its own artist or album destination otherwise.
     */
    private final LibraryItemModelClickCallback modelClickCallback = new LibraryItemModelClickCallback() {
        @Override
        public void onItemClick(DataModel model, View view) {
            if (model instanceof ArtistDataModel) {
                libraryViewModel.setFilteredModel(model);
                // 3 is the song display
                libraryViewModel.setDisplay(3);
                if (libraryViewModel.hasSearchQuery()) {
                    Navigation.findNavController(binding.getRoot()).navigate(R.id.search_result_dest);
                } else {
                    Navigation.findNavController(binding.getRoot()).navigate(R.id.action_library_dest_to_artist_dest);
                }
            } else if (model instanceof AlbumDataModel) {
                libraryViewModel.setFilteredModel(model);
                libraryViewModel.setDisplay(3);
                if (libraryViewModel.hasSearchQuery()) {
                    Navigation.findNavController(binding.getRoot()).navigate(R.id.search_result_dest);
                } else {
                    Navigation.findNavController(binding.getRoot()).navigate(R.id.action_library_dest_to_album_dest);
                }
            } else if (model instanceof ScoreDataModel) {
                // Only an MsbScoreDataModel that the view model reports as not enabled gets the
                // snackbar; every other score, enabled ones included, is opened.
                if(model instanceof MsbScoreDataModel && !libraryViewModel.isModelEnabled(model)){
                    showSnackBar(view, model);
                }else{
                    // getActivity is null once the fragment is detached, and the click is then
                    // ignored.
                    if (getActivity() != null) {
                        ApplicationModel applicationModel = ApplicationModel.getInstance
                                (getActivity().getApplication());
                        applicationModel.openDocument((ScoreDataModel) model, getActivity());
                    }
                }
            }
        }

        @Override
        public void onFavoriteIconClick(String resourceID) {
            // toggleFavorite returns false when the change could not be made, and the user then
            // sees a toast with a fixed literal message.
            if (!libraryViewModel.toggleFavorite(resourceID)) {
                Toast.makeText(getContext(), "unable to set favorite",
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Applies each list result: Success stops the refresh spinner and either submits the list or
     * shows an empty message; any other result, such as Loading, turns the spinner on and hides
     * the empty text.
     */
    private final Observer<Result<List<DataModel>>> modelsObserver = new Observer<Result<List<DataModel>>>() {
        @Override
        public void onChanged(Result<List<DataModel>> listResult) {
            // Results that arrive while another destination is current are dropped, leaving the
            // views as they were.
            if (!isCurrentNavDestination) {
                return;
            }

            if (listResult instanceof Result.Success) {
                binding.swiperefresh.setRefreshing(false);

                // Trigger the diff between a new list and the previous one.
                List<DataModel> newList = ((Result.Success<List<DataModel>>) listResult).getData();

                // The empty list is still submitted so DiffUtil removes the old rows before the
                // empty text appears over the list.
                if (newList.isEmpty()) {
                    // Update the list
                    listAdapter.submitList(Collections.emptyList());
                    int stringResource;

                    // With a search query active the generic no-results text wins over the
                    // per-display message that ResourcesHelper picks from the current display.
                    if(libraryViewModel.hasSearchQuery()){
                        stringResource = R.string.no_results;
                    }else{
                        stringResource = ResourcesHelper.emptyListTextStringID(
                                libraryViewModel.getDisplay());
                    }

                    String emptyDisplayText = getString(stringResource);
                    binding.emptyTextView.setText(emptyDisplayText);
                    binding.emptyTextView.setVisibility(View.VISIBLE);
                } else {
                    // Update the list
                    listAdapter.submitList(newList);
                    binding.emptyTextView.setVisibility(View.GONE);
                }

            } else {
                binding.swiperefresh.setRefreshing(true);
                binding.emptyTextView.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Keeps isCurrentNavDestination in step with navigation; registered in
     * setupCurrentNavDestination and removed in onDestroyView.
     */
    private final NavController.OnDestinationChangedListener onDestinationChangedListener =
            new NavController.OnDestinationChangedListener() {
                @Override
                public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                    isCurrentNavDestination = (destination.getId() == navID);
                }
            };

    /**
     * A tab missing at that index is skipped without error, so a layout with fewer tabs leaves
     * that display untagged.
     */
    private void setupTabTag(TabLayout tableLayout, int tabItemIndex, int tagValue){
        TabLayout.Tab tab  = tableLayout.getTabAt(tabItemIndex);
        if(tab!=null){
            tab.setTag(tagValue);
        }
    }

    private void setupTabs(){
        TabLayout tableLayout = binding.tabLayout;
        // tags are the song, artist and album displays
        setupTabTag(tableLayout, SONG_TAB_ITEM_INDEX, 3);
        setupTabTag(tableLayout, ARTIST_TAB_ITEM_INDEX, 4);
        setupTabTag(tableLayout, ALBUM_TAB_ITEM_INDEX, 5);

        // Selecting a tab switches the display, drops any artist or album filter and remembers the
        // tab so selectCurrentTab can restore it later; tabs without an Integer tag are ignored.
        tableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Object tag = tab.getTag();
                if(tag instanceof Integer){
                    libraryViewModel.setDisplay((int)tag);
                    libraryViewModel.clearFilteredModel();
                    libraryViewModel.setCurrentTabDisplay((int)tag);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setTabsVisibility(boolean isVisible){
        binding.tabLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setFloatingActionButtonVisibility(boolean isLive){
        binding.fab.setVisibility(isLive ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the account header; the folder button inside it is hidden in either case.
     */
    private void setHeaderVisibility(boolean visible){
        View headerIncludeView = binding.headerInclude.libraryHeader;
        headerIncludeView.setVisibility(visible ? View.VISIBLE : View.GONE);

        // the open folder icon on phones is visible but should be hidden
        binding.headerInclude.configureFolderImagebutton.setVisibility(View.GONE);
    }

    /**
     * Looks the drawer up through the activity window because it lives in the activity layout
     * rather than in this fragment's view; nothing happens if it is missing or already closed.
     */
    private void closeNavigationDrawer() {
        if (getActivity() != null) {
            if (getActivity().getWindow() != null) {
                Activity activity = getActivity();
                DrawerLayout drawer = activity.getWindow().findViewById(R.id.drawer_layout);

                if (drawer != null && drawer.isOpen()) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        }
    }

    /**
     * Configures the menu's search widget: expanding hides the tabs and the button, closes the
     * drawer and disables pull-to-refresh, collapsing restores them and sets the query back to
     * null, and typed text is pushed into the view model.
     */
    private void setupSearchView(MenuItem searchItem){
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // The searchable configuration comes from the host activity's component; when detached
        // this is skipped and the view has none.
        if (getActivity() != null) {
            // Associate searchable configuration with the SearchView
            SearchManager searchManager =
                    (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        // Keeps the query field open inside the action view instead of showing only a search icon.
        searchView.setIconifiedByDefault(false);

        // keep the keyboard from switching to full screen extract mode
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Tabs are shown or hidden only on destinations that display them, so searching
                // elsewhere leaves the tab layout hidden.
                if (displayTabs()) {
                    setTabsVisibility(false);
                }

                setFloatingActionButtonVisibility(false);

                closeNavigationDrawer();

                binding.swiperefresh.setEnabled(false);

                if(!searchView.hasFocus()) {
                    searchView.requestFocus();
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (displayTabs()) {
                    setTabsVisibility(true);
                }

                setFloatingActionButtonVisibility(true);

                // reset the search query
                libraryViewModel.setSearchQuery(null);

                binding.swiperefresh.setEnabled(true);

                if(searchView.hasFocus()) {
                    searchView.clearFocus();
                }

                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView run its default submit handling; filtering
                // has already happened as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes reported while the lifecycle state is exactly CREATED are ignored;
                // TextUtils.equals treats two nulls as equal, so only real changes reach the view
                // model.
                if (getLifecycle().getCurrentState() != Lifecycle.State.CREATED) {
                    if (!TextUtils.equals(libraryViewModel.getSearchQuery(),
                            newText)) {
                        libraryViewModel.setSearchQuery(newText);
                    }
                }
                return true;
            }
        });

        // Clicking the search icon sets an empty but non-null query.
        searchView.setOnSearchClickListener(v -> libraryViewModel.setSearchQuery(""));

        // re-open the search widget
        if (libraryViewModel.hasSearchQuery()) {
            // Restores a query kept in the view model when the menu is built again;
            // expandActionView runs onMenuItemActionExpand first, then setQuery with submit false
            // fills the field, and the unchanged text is not sent back to the view model.
            String currentQuery = libraryViewModel.getSearchQuery();
            searchItem.expandActionView();
            searchView.setQuery(currentQuery, false);
        }
    }

    /**
     * Pull-to-refresh asks the repository to sync storage for the view model's current location;
     * the spinner stops when modelsObserver receives a Success.
     */
    private void setupSwipeRefreshLayout(Application application){
        binding.swiperefresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorSecondaryLight,
                R.color.colorSecondary,
                R.color.colorPrimaryDark);

        binding.swiperefresh.setOnRefreshListener(() -> {
            LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
            libraryRepository.syncStorage(libraryViewModel.getLocation());
        });
    }

    /**
     * Wires the header buttons; each one looks up the LibraryRepository at click time and acts on
     * the view model's current location.
     */
    private void setupHeaderClickListeners(Application application){
        binding.headerInclude.userAccountButton.setOnClickListener((v) -> {
                    LibraryRepository libraryRepository = LibraryRepository.getInstance(application);

                    String userAccountUrl = libraryRepository.getUserAccountUrl(
                            libraryViewModel.getLocation());

                    // Without an account URL for this location the button does nothing.
                    if(userAccountUrl!=null) {
                        ApplicationModel.startWebViewActivity(getActivity(), userAccountUrl);
                    }
                }
        );

        binding.headerInclude.synchroniseImagebutton.setOnClickListener((v) -> {
            LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
            libraryRepository.syncStorage(libraryViewModel.getLocation());
        });

        // The sign-out listener is attached only if a context exists at setup; in the dialog, the
        // positive button signs out of the current location and Cancel only dismisses it.
        if(getContext()!=null) {
            binding.headerInclude.signOutImagebutton.setOnClickListener((v) -> {
                new MaterialAlertDialogBuilder(getContext())
                        .setTitle(R.string.msb_signout_confirmation)
                        .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                            // Respond to negative button press
                        })
                        .setPositiveButton(R.string.SignOut, (dialog, which) -> {
                            LibraryRepository libraryRepository = LibraryRepository.getInstance(application);

                            libraryRepository.signOut(libraryViewModel.getLocation());
                            // Respond to positive button press
                        })
                        .show();
            });
        }
    }

    /**
     * Both observers are bound to the view lifecycle owner, so they stop receiving values when the
     * view is destroyed.
     */
    private void setupObservers(View view){

        observableModels().observe(getViewLifecycleOwner(),
                modelsObserver);

        // A user shows the header with the user's name; no user hides it, and unless that
        // location's storage sync is still Loading, navigates to navigation_mysongbook_home when
        // the location is 1.
        libraryViewModel.getUser().observe(getViewLifecycleOwner(), (user)-> {
            if(user!=null){
                setHeaderVisibility(true);
                binding.headerInclude.userAccountButton.setText(user.getName());
            }else{
                setHeaderVisibility(false);

                // no user: while the storage sync is still loading,
                // do nothing to avoid flickering
                LibraryRepository repository = LibraryRepository.getInstance(libraryViewModel.getApplication());
                if(repository.getStorageSyncResult(
                        libraryViewModel.getLocation()).getValue() instanceof Result.Loading){
                    return;
                }

                if(libraryViewModel.getLocation() == 1) {
                    Navigation.findNavController(view).navigate(R.id.navigation_mysongbook_home);
                }
            }
        });
    }

    /**
     * Selects the tab whose tag equals the view model's current tab display, passing true so the
     * indicator moves too; if that tab is not already selected, onTabSelected fires and resets the
     * display and clears the filter.
     */
    private void selectCurrentTab(){
        if(!displayTabs()){
            return;
        }

        TabLayout tableLayout = binding.tabLayout;
        int tabCount = tableLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tableLayout.getTabAt(i);
            if(tab!=null) {
                Object tag = tab.getTag();
                if (tag instanceof Integer) {
                    if (libraryViewModel.getCurrentTabDisplay() == (int) tag) {
                        tableLayout.selectTab(tab, true);
                    }
                }
            }
        }
    }

    /**
     * In two-pane mode builds a grid with TABLET_RECYCLE_VIEW_SPAN_COUNT columns, otherwise a
     * plain vertical list; returns null when the host is not LibraryActivity, and that null is
     * then passed to setLayoutManager.
     */
    private LinearLayoutManager listLayoutManager(LibraryListAdapter adapter){
        if(!(getActivity() instanceof LibraryActivity)){
            return null;
        }

        if(((LibraryActivity)getActivity()).isTwoPane()) {
            GridLayoutManager gridLayoutManager =
                    new GridLayoutManager(getContext(), TABLET_RECYCLE_VIEW_SPAN_COUNT);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A row of view type 2 fills both columns, so its span is 2; every other type
                    // takes 1, putting two such items side by side.
                    boolean fullWidth = adapter.getItemViewType(position) == 2;
                    return fullWidth ? 2 : 1;
                }
            });
            return gridLayoutManager;
        }else{
            return new LinearLayoutManager(getContext());
        }
    }

    /**
     * @return true if Menu Tab Layout visible for mobile layout
     */
    private boolean displayTabs(){
        // Stays false when the view is not created yet or the controller has no current
        // destination.
        boolean result = false;

        View view = getView();
        if(view!=null){
            NavController controller = Navigation.findNavController(getView());
            NavDestination navDestination = controller.getCurrentDestination();
            if(navDestination!=null) {
                int destinationId = navDestination.getId();
                // Only the two library destinations show tabs.
                result = destinationId == R.id.navigation_msb_library ||
                        destinationId == R.id.navigation_library_dest;
            }
        }

        return result;
    }

    /**
     * Called from onViewCreated on the assumption that this fragment is the destination now
     * showing, so the flag starts true and that destination's id becomes navID before the listener
     * starts tracking changes.
     */
    void setupCurrentNavDestination(){
        // initialize for current selection
        isCurrentNavDestination = true;

        NavController navController = NavHostFragment.findNavController(this);

        NavDestination destination = navController.getCurrentDestination();
        if(destination!=null) {
            navID = destination.getId();
        }
        navController.addOnDestinationChangedListener(onDestinationChangedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentLibraryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Removes the destination listener and the models observer, then drops the binding so the
     * fragment no longer holds the destroyed view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NavController navController = NavHostFragment.findNavController(this);
        navController.removeOnDestinationChangedListener(onDestinationChangedListener);

        observableModels().removeObserver(modelsObserver);

        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());

        libraryViewModel = viewModelProvider.get(LibraryViewModel.class);

        listAdapter = new LibraryListAdapter(new LibraryListAdapter.DiffUtilCallback(), libraryViewModel, modelClickCallback);

        // Runs before the observers are attached, so the flag is already true when the first list
        // value is delivered.
        setupCurrentNavDestination();

        // When a subclass returns false from hasSearchMenu, onCreateOptionsMenu is not called, so
        // the search view is never set up.
        setHasOptionsMenu(hasSearchMenu());

        RecyclerView recyclerView = binding.songRecyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listAdapter);

        LinearLayoutManager layoutManager = listLayoutManager(listAdapter);
        recyclerView.setLayoutManager(layoutManager);

        // Swipe-to-delete is attached only when the view model allows removing items.
        if (libraryViewModel.canSwipeToRemoveItem()) {
            SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(libraryViewModel);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        binding.fab.setOnClickListener((view1) -> addModelClickCallback.onClick());

        Application application;
        // Without an activity, the refresh and header listeners are never attached.
        if(getActivity()!=null) {
            application = getActivity().getApplication();
            setupSwipeRefreshLayout(application);
            setupHeaderClickListeners(application);
        }

        // Tags and the selection listener must exist before selectCurrentTab, which matches tabs
        // by tag against the remembered display.
        setupTabs();
        setTabsVisibility(displayTabs());
        selectCurrentTab();

        setupObservers(view);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Inflates menu_main and configures its search item; reached only after onViewCreated
        // enabled the options menu through hasSearchMenu.
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.search_menuitem);
        setupSearchView(searchItem);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        // The permission check runs in both onStart and onResume, so it repeats every time the
        // fragment comes back to the foreground.
        libraryViewModel.chechReadExternalStoragePermission(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        libraryViewModel.chechReadExternalStoragePermission(this);
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 1){
            // An empty grantResults array means the request was cancelled and is ignored; if
            // request code 1 is granted, the repository syncs storage for location 0.
            if(grantResults.length>0) {
                Log.d(this.getClass().getName(), "permission status for request code 1 " + grantResults[0]);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (getActivity() != null) {
                        Application application = getActivity().getApplication();
                        LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
                        libraryRepository.syncStorage(0);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hook for subclasses to observe another list; onDestroyView calls it again, so it must return
     * the same LiveData for removeObserver to find the observer.
     */
    protected LiveData<Result<List<DataModel>>> observableModels(){
        return libraryViewModel.getModels();
    }

    /**
     * Subclasses override this to return false and show no search menu.
     */
    protected boolean hasSearchMenu() {
        return true;
    }
}
