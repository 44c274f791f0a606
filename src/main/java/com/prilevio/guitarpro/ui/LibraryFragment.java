/*
 * Shows the score library as a list, or as a two-column grid in two-pane layouts, fed by an
 * activity-scoped LibraryViewModel whose models arrive as Success, Loading or Error results.
 * Updates reach the views through modelsObserver, which draws only while this fragment's
 * navigation destination is current; a destination listener replays the latest value when
 * navigation comes back. Header buttons, swipe-to-refresh and the error layout call
 * LibraryRepository to sync storage, change the granted folder, or sign in and out. Item clicks
 * either navigate to artist or album destinations or open a score, with MSB scores first going
 * through a connection and purchase check whose answers come back to
 * ConcretePurchasesResultCallback. onViewCreated wires views, tabs and the destination flag before
 * it starts observing, and onDestroyView undoes the listener, the observer and the binding.
 */
package com.prilevio.guitarpro.ui;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.model.AlbumDataModel;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.data.model.ArtistDataModel;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.MsbScoreDataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.data.model.UserModel;
import com.prilevio.guitarpro.data.msb.FavoritesResultCallback;
import com.prilevio.guitarpro.data.msb.PurchaseContext;
import com.prilevio.guitarpro.data.msb.PurchasesResultCallback;
import com.prilevio.guitarpro.databinding.FragmentLibraryBinding;
import com.prilevio.guitarpro.databinding.FragmentLibraryHeaderBinding;
import com.prilevio.guitarpro.mysongbook.MsbTab;
import com.prilevio.guitarpro.recyclerview.AddModelClickCallback;
import com.prilevio.guitarpro.recyclerview.LibraryItemModelClickCallback;
import com.prilevio.guitarpro.recyclerview.LibraryListAdapter;
import com.prilevio.guitarpro.storage.MsbStorageService;
import com.prilevio.guitarpro.storage.StorageAccessHelper;
import com.prilevio.guitarpro.ui.dialog.DontAskMeAgainDialogFragment;
import com.prilevio.guitarpro.util.ConvertHelper;
import com.prilevio.guitarpro.util.Logging;
import com.prilevio.guitarpro.util.ResourcesHelper;
import com.prilevio.guitarpro.viewmodel.AnnotationDisplay;
import com.prilevio.guitarpro.viewmodel.LibraryViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;
import java.util.List;

/**
 * Besides drawing the library, this fragment receives button actions from the purchase dialog,
 * swipe-cancel events from SwipeToDeleteCallback and dismiss events from the login dialog, since
 * it passes itself to each of them.
 */
public class LibraryFragment extends Fragment
                             implements MsbPurchaseFragment.ClickButtonCallback,
                                        CancelSwipeToDeleteCallback,
                                        MsbLoginFragment.DismissCallback {

    /**
     * Serves twice in the grid: as the column count, and as the span returned for full-row items,
     * so one value keeps both in step.
     */
    private static final int TABLET_RECYCLE_VIEW_SPAN_COUNT = 2;

    /**
     * Tab positions in the TabLayout; setupTabs tags each of these positions with its
     * AnnotationDisplay value, and the selection listener reads only the tag.
     */
    private static final int SONG_TAB_ITEM_INDEX = 0;
    private static final int ARTIST_TAB_ITEM_INDEX = 1;
    private static final int ALBUM_TAB_ITEM_INDEX = 2;

    // TODO: maybe not keep the binding object in the Fragment
    protected LibraryViewModel libraryViewModel;
    /**
     * Set in onCreateView and cleared in onDestroyView; every view access in the callbacks below
     * relies on it being non-null, so they must only run while the view exists.
     */
    private FragmentLibraryBinding binding;
    private LibraryListAdapter listAdapter;
    /**
     * Gate for modelsObserver; set true when the view is created and then kept equal to whether
     * the navigation destination id matches nav_id.
     */
    private boolean isCurrentNavDestination;
    /**
     * Id of the navigation destination that was current when this view was created; it stays 0 if
     * the controller had no current destination then.
     */
    private int nav_id;
    /**
     * Holds the callback for the most recent purchase check or buy; each new request replaces it
     * with one built for the new resource id.
     */
    private ConcretePurchasesResultCallback purchaseResultCallback;

    /**
     * Ignored unless the fragment is at least STARTED, so a late click cannot start the file
     * picker from a stopped screen; the activity is assumed to be a LibraryActivity.
     */
    private final AddModelClickCallback addModelClickCallback = () -> {
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            final LibraryActivity libraryActivity = ((LibraryActivity)requireActivity());
            libraryActivity.addScoreFile();
        }
    };

    /**
     * Registered in a field initializer so the registration happens during construction, before
     * the fragment is created, as the Activity Result API requires; the callback handles the
     * folder chosen from the open-document-tree picker.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled picker, a missing result intent or a missing tree Uri all fall
                    // through, leaving the current folder grant untouched.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent resultData = result.getData();
                        if (resultData != null) {
                            Uri treeUri = resultData.getData();
                            if(treeUri != null) {
                                Application application = libraryViewModel.getApplication();
                                LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
                                // Earlier persisted grants are released first, then the chosen
                                // tree is registered as the new grant.
                                StorageAccessHelper.releasePersistedUriPermissions(application);
                                StorageAccessHelper.registerPersistedUriPermission(application, treeUri);
                                // The header is redrawn before syncing so the account button shows
                                // the new folder path and the clear-folder button becomes visible.
                                setHeaderView(libraryViewModel.getLocation(), libraryViewModel.getUser().getValue());
                                // Rescans the current location so the list reflects the newly
                                // granted folder.
                                libraryRepository.syncStorage(libraryViewModel.getLocation());
                            }
                        }
                    }
                }
            });

    /**
     * Handles taps on list rows, favorite icons and purchase icons supplied by LibraryListAdapter.
     */
    private final LibraryItemModelClickCallback modelClickCallback = new LibraryItemModelClickCallback() {

        @Override
        public void onItemClick(DataModel dataModel, View view) {
            // Artist and album rows filter the library to that model and switch the display to
            // songs; with an active search the result stays under the search destination,
            // otherwise navigation goes to the artist or album destination.
            if(dataModel instanceof ArtistDataModel) {
                libraryViewModel.setFilteredModel(dataModel);
                libraryViewModel.setDisplay(AnnotationDisplay.SONG);
                if(libraryViewModel.hasSearchQuery()) {
                    Navigation.findNavController(binding.getRoot())
                            .navigate(R.id.search_result_dest);
                } else {
                    Navigation.findNavController(binding.getRoot())
                            .navigate(R.id.action_library_dest_to_artist_dest);
                }
            }
            else if(dataModel instanceof AlbumDataModel) {
                libraryViewModel.setFilteredModel(dataModel);
                libraryViewModel.setDisplay(AnnotationDisplay.SONG);
                if(libraryViewModel.hasSearchQuery()) {
                    Navigation.findNavController(binding.getRoot())
                            .navigate(R.id.search_result_dest);
                } else {
                    Navigation.findNavController(binding.getRoot())
                            .navigate(R.id.action_library_dest_to_album_dest);
                }
            }
            else if(dataModel instanceof ScoreDataModel) {
                // A detached fragment cannot open anything, so the tap is dropped.
                if(getActivity() == null)
                    return;
                ScoreDataModel scoreDataModel = (ScoreDataModel)dataModel;
                ApplicationModel applicationModel = ApplicationModel.getInstance(getActivity().getApplication());
                // Scores with audio show a one-time warning keyed by "AudioTrackNotSupported"
                // unless the user opted out; the dialog's action opens the document directly
                // through openDocument, while the other branch goes through tryOpenFile.
                if(scoreDataModel.hasAudio() && !DontAskMeAgainDialogFragment.dontAskAgain(getActivity(), "AudioTrackNotSupported")) {
                    DontAskMeAgainDialogFragment dontAskMeAgainDialogFragment = new DontAskMeAgainDialogFragment(() -> {
                        applicationModel.openDocument(scoreDataModel, getActivity());
                    }, "AudioTrackNotSupported");
                    dontAskMeAgainDialogFragment.show(getActivity().getSupportFragmentManager(), dontAskMeAgainDialogFragment.getTag());
                } else {
                    tryOpenFile(scoreDataModel);
                }
            }
        }

        @Override
        public void onFavoriteIconClick(ScoreDataModel scoreDataModel) {
            // A false return means the toggle could not be started and gives a toast; a failure
            // reported later by the callback gives an error dialog, and success needs no extra UI.
            if (!libraryViewModel.toggleFavorite(scoreDataModel, new FavoritesResultCallback() {
                @Override
                public void didSucceed(Context context, long id) {
                }
                @Override
                public void didFail(Context context, String message) {
                    showErrorDialog(message);
                }
            })) {
                Toast.makeText(getContext(), "unable to set favorite", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPurchaseIconClick(ScoreDataModel scoreDataModel) {
            // The user is refreshed before the connection test; when connected, the purchase state
            // of the tab is asked for, and its answer decides whether the purchase dialog opens,
            // otherwise the sign-in dialog is shown.
            final LibraryRepository repository = LibraryRepository.getInstance(requireActivity().getApplication());
            MsbStorageService service = repository.getMsbStorageService();
            service.updateUser();
            if(service.isConnected()) {
                purchaseResultCallback = new ConcretePurchasesResultCallback(scoreDataModel.getId());
                service.checkMsbTabIsPurchased(purchaseResultCallback);
            } else {
                openSignInDialog();
            }
        }

    };

    /**
     * Whether the last drawn result was an Error; updateLayout compares against it so the options
     * menu is invalidated only on a change, and collapsing the search reads it to decide if
     * swipe-to-refresh may be re-enabled.
     */
    private boolean isResultError = false;

    /**
     * Receives the MSB service's answers for one resource id, passed to the superclass and read
     * back through getResourceID().
     */
    private class ConcretePurchasesResultCallback extends PurchasesResultCallback {
        public ConcretePurchasesResultCallback(long id) {
            super(id);
        }

        @Override
        public void didSucceed(Context context, int creditsLeft) {
            // The purchase may finish after the fragment is detached, in which case no dialog is
            // shown.
            final Activity activity = getActivity();
            if(activity != null) {
                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle("Thank you for your purchase!")
                        .setMessage(getString(R.string.balance_credits, creditsLeft))
                        .setNegativeButton("Close", (dialog, which) -> {
                        })
                        .setPositiveButton(R.string.OpenScore, (dialog, which) -> {
                            // The score to open is located by the MSB filename built from this
                            // callback's resource id.
                            final String filename = ConvertHelper.makeMsbFilename(getResourceID());
                            ApplicationModel.getInstance(getActivity().getApplication()).openDocument(filename, getActivity());
                        })
                        .show();
            }
        }

        @Override
        public void didFail(Context context, String message) {
            showErrorDialog(message);
        }

        @Override
        public void isAlreadyPurchased(Context context, boolean isAlreadyPurchased) {
            // Only a tab not yet bought leads to the purchase dialog, opened with purchase context
            // 1; an already purchased tab gets no action here.
            if( !isAlreadyPurchased )
                openPurchaseDialog( getResourceID(), 1 );
        }
    }

    /**
     * Shows the message as the dialog title with a single OK button; does nothing while detached.
     */
    private void showErrorDialog(String error) {
        final Activity activity = getActivity();
        if(activity == null)
            return;
        new MaterialAlertDialogBuilder(activity)
                .setTitle(error)
                .setNegativeButton(R.string.Ok, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * Receives model results from observableModels() and, while this destination is current,
     * passes them to updateLayout.
     */
    private final Observer<Result<List<DataModel>>> modelsObserver = new Observer<Result<List<DataModel>>>() {
        @Override
        public void onChanged(Result<List<DataModel>> models) {
            // The view model is scoped to the activity, so several library fragments can observe
            // the same models. Only the fragment whose destination is current redraws; the others
            // ignore updates until navigation returns to them, and then draw the latest models.
            if(isCurrentNavDestination) {
                Logging.d("data models has changed");
                updateLayout(models);
            }
        }
    };

    /**
     * Stores the display type as the tab's tag, which both the selection listener and
     * selectCurrentTab read; an index with no tab is skipped.
     */
    private void setupTabTag(TabLayout tableLayout, int index, int tabDisplayType) {
        TabLayout.Tab tab = tableLayout.getTabAt(index);
        if(tab != null) {
            tab.setTag(tabDisplayType);
        }
    }

    /**
     * The provider is bound to the view lifecycle at RESUMED, so its items are added only while
     * the view is resumed and the provider is removed when the view is destroyed.
     */
    private void setupSearchMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Inflate the menu; this adds items to the action bar if it is present.
                menuInflater.inflate(R.menu.menu_main, menu);
                setupSearchView(menu.findItem(R.id.search_menuitem));
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
                // Item 0 is disabled while the models are in Error; updateLayout calls
                // invalidateOptionsMenu on each error transition so this runs again.
                boolean menuEnabled = !(libraryViewModel.getModels().getValue() instanceof Result.Error);
                menu.getItem(0).setEnabled(menuEnabled);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Returning false leaves item handling to other providers and the activity.
                return false;
            }

        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Tabs are tagged first, then a selection listener maps a tag to the display, clears any
     * artist or album filter and remembers the tab so selectCurrentTab can restore it later.
     */
    private void setupTabs() {
        TabLayout tabLayout = binding.tabLayout;
        setupTabTag(tabLayout, SONG_TAB_ITEM_INDEX, AnnotationDisplay.SONG);
        setupTabTag(tabLayout, ARTIST_TAB_ITEM_INDEX, AnnotationDisplay.ARTIST);
        setupTabTag(tabLayout, ALBUM_TAB_ITEM_INDEX, AnnotationDisplay.ALBUM);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(@NonNull TabLayout.Tab tab) {
                Object o = tab.getTag();
                // Tabs without an Integer tag are ignored, so only the three tagged tabs change
                // the display.
                if (o instanceof Integer) {
                    libraryViewModel.setDisplay((Integer) o);
                    libraryViewModel.clearFilteredModel();
                    libraryViewModel.setCurrentTabDisplay((Integer)o);
                }
            }
            @Override public void onTabUnselected(@NonNull TabLayout.Tab tab) { }
            @Override public void onTabReselected(@NonNull TabLayout.Tab tab) { }
        });
    }

    private void setTabsVisibility(boolean visible) {
        binding.tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setFloatingActionButtonVisibility(boolean visible) {
        binding.fab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the folder icon for LOCAL and the user icon for MYSONGBOOK; any other source, or a
     * missing context, leaves the button's drawable as it is.
     */
    private void setUserAccountDrawableLeft(int source) {
        Context context = getContext();
        if(context == null)
            return;
        Drawable drawable = null;
        switch (source) {
            case AnnotationLocation.LOCAL:
                drawable = AppCompatResources.getDrawable(context, R.drawable.ic_baseline_folder_24);
                break;
            case AnnotationLocation.MYSONGBOOK:
                drawable = AppCompatResources.getDrawable(context, R.drawable.ic_baseline_user_24);
                break;
        }
        if(drawable != null)
            binding.headerInclude.userAccountButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Used by setHeaderView and by the Success and Loading branches of updateLayout.
     */
    private boolean isHeaderViewVisible(int location) {
        if(isLocalFragment())
            return true;
        // The local library always shows the header. Otherwise it is shown only for MYSONGBOOK and
        // only while the models are not in error.
        return location == AnnotationLocation.MYSONGBOOK && !(libraryViewModel.getModels().getValue() instanceof Result.Error);
    }

    /**
     * Sets the header's visibility, icon and account text, then the visibility of each header
     * button for the location; for example LOCAL with no granted folder shows the account and sync
     * buttons but hides the clear-folder button.
     */
    private void setHeaderView(int location, UserModel userModel) {
        boolean isLocalFragment = isLocalFragment();
        Application application = libraryViewModel.getApplication();
        FragmentLibraryHeaderBinding headerBinding = binding.headerInclude;
        headerBinding.libraryHeader.setVisibility(isHeaderViewVisible(location) ? View.VISIBLE : View.GONE);
        // The location also selects the icon: LOCAL gives the folder and MYSONGBOOK the user. Any other value
        // leaves the current drawable in place.
        setUserAccountDrawableLeft(location);
        // A signed-in user's name takes priority; only the local library falls back to the last
        // granted folder's path, and otherwise the text is left unchanged.
        if(userModel != null) {
            binding.headerInclude.userAccountButton.setText(userModel.getName());
        } else if(isLocalFragment) {
            final Uri uri = Uri.parse(StorageAccessHelper.getLastGrantedExternalDirectory(application));
            binding.headerInclude.userAccountButton.setText(uri.getPath());
        }
        switch (location) {
            case AnnotationLocation.LOCAL:
                headerBinding.userAccountButton.setVisibility(View.VISIBLE);
                // START truncation keeps the end of a long folder path visible, while MYSONGBOOK
                // user names are cut at the end.
                headerBinding.userAccountButton.setEllipsize(TextUtils.TruncateAt.START);
                headerBinding.clearFolderImagebutton.setVisibility(StorageAccessHelper.hasGrantedExternalDirectory(application) ? View.VISIBLE : View.GONE);
                headerBinding.synchroniseImagebutton.setVisibility(View.VISIBLE);
                headerBinding.signInTextview.setVisibility(View.GONE);
                break;
            case AnnotationLocation.MYSONGBOOK:
                // Without a user, MYSONGBOOK shows the sign-in text in place of the account
                // button; with a user, the two swap.
                headerBinding.signInTextview.setVisibility(userModel == null ? View.VISIBLE : View.GONE);
                headerBinding.userAccountButton.setVisibility(userModel == null ? View.GONE : View.VISIBLE);
                headerBinding.userAccountButton.setEllipsize(TextUtils.TruncateAt.END);
                headerBinding.clearFolderImagebutton.setVisibility(View.GONE);
                headerBinding.synchroniseImagebutton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Protected so subclasses can return false to skip the search menu entirely.
     */
    protected boolean hasSearchMenu() {
        return true;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The binding is not attached to the container here; the fragment manager attaches the
        // returned root.
        binding = FragmentLibraryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The navigation controller outlives this view, so its listener must be removed here; if
        // it stayed, a later return to this destination would replay models into updateLayout with
        // a null binding.
        NavHostFragment.findNavController(this).removeOnDestinationChangedListener(onDestinationChangedListener);
        observableModels().removeObserver(modelsObserver);
        // Dropping the binding releases the view hierarchy until the next onCreateView.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so every library fragment in it shares the same models, query,
        // location and tab state.
        libraryViewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);

        listAdapter = new LibraryListAdapter(new LibraryListAdapter.DiffUtilCallback(),
                libraryViewModel, modelClickCallback);

        // Track whether this fragment is the current navigation destination.
        setupCurrentNavDestination();

        if(hasSearchMenu()) {
            setupSearchMenu();
        }

        // setup RecyclerView
        RecyclerView recyclerView = binding.songRecyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(listLayoutManager(listAdapter));
        // Swipe-to-delete is attached only when the view model allows removal; the callback gets
        // this fragment so onCancel can restore a row whose deletion was cancelled.
        if(libraryViewModel.canSwipeToRemoveItem()) {
            // Set swipe to delete
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(libraryViewModel, this));
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        // setup fab
        binding.fab.setOnClickListener((fabView) -> addModelClickCallback.onClick());
        // The setups that need the Application are skipped when the fragment is detached.
        Activity activity = getActivity();
        if(activity != null) {
            Application app = activity.getApplication();
            setupSwipeRefreshLayout(app);
            setupHeaderClickListeners(app);
            setupMsbErrorLayout(app);
        }
        // Tabs are tagged before selectCurrentTab reads the tags, and observers are attached last
        // so the first drawn result sees finished views.
        setupTabs();
        setTabsVisibility(shouldDisplayTabs());
        selectCurrentTab();
        setupObservers();
    }

    @Override
    public void onStart() {
        // The permission check runs on both start and resume with this fragment as requester, so a
        // grant is reported back to onRequestPermissionsResult below.
        libraryViewModel.chechReadExternalStoragePermission(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        libraryViewModel.chechReadExternalStoragePermission(this);
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array is possible when the request is interrupted, so the length
        // is checked before indexing. Only a grant triggers a sync of LOCAL.
        if(requestCode == 1 && grantResults.length > 0) {
            Log.d(getClass().getName(), "permission status for request code 1 " + grantResults[0]);
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(getActivity() != null) {
                    Application application = getActivity().getApplication();
                    LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
                    libraryRepository.syncStorage(AnnotationLocation.LOCAL);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Selects the tab whose tag equals the view model's remembered display; if it differs from the
     * tab already selected, TabLayout runs the selection listener, which also clears the filtered
     * model.
     */
    private void selectCurrentTab() {
        if(!shouldDisplayTabs())
            return;
        TabLayout tabLayout = binding.tabLayout;
        for(int i = 0; i < tabLayout.getTabCount(); ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null) {
                Object tag = tab.getTag();
                if(tag instanceof Integer) {
                    int tagValue = (Integer)tag;
                    if(libraryViewModel.getCurrentTabDisplay() == tagValue)
                        tabLayout.selectTab(tab, true);
                }
            }
        }
    }

    /**
     * Pulling to refresh resyncs whichever location the view model currently shows.
     */
    private void setupSwipeRefreshLayout(Application application) {
        binding.swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorSecondaryLight,
                R.color.colorSecondary,
                R.color.colorPrimaryDark
        );
        binding.swipeRefresh.setOnRefreshListener(() -> {
            LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
            libraryRepository.syncStorage(libraryViewModel.getLocation());
        });
    }

    private void setupHeaderClickListeners(Application application) {
        // For LOCAL the account button opens the folder picker whose result arrives in
        // activityResultLauncher; for MYSONGBOOK it opens the account dialog, and other locations
        // do nothing.
        binding.headerInclude.userAccountButton.setOnClickListener((View view) -> {
            if(libraryViewModel.getLocation() == AnnotationLocation.LOCAL) {
                Intent intent = StorageAccessHelper.getOpenDocumentTreeIntent(application);
                activityResultLauncher.launch(intent);
            } else if(libraryViewModel.getLocation() == AnnotationLocation.MYSONGBOOK) {
                showFragment(new MsbAccountFragment());
            }
        });
        // Marks the location as refreshing before requesting a user update and a storage sync, so
        // observers can show progress while both run.
        binding.headerInclude.synchroniseImagebutton.setOnClickListener((View view) -> {
            LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
            int location = libraryViewModel.getLocation();
            libraryRepository.setUserRefreshing(location, true);
            libraryRepository.updateUser(location);
            libraryRepository.syncStorage(location);
        });
        binding.headerInclude.signInTextview.setOnClickListener((View view) -> openSignInDialog());
        // Acts only for LOCAL with a granted folder: the grant is released, the header redrawn
        // without the path, and the library resynced.
        binding.headerInclude.clearFolderImagebutton.setOnClickListener((View view) -> {
            if(libraryViewModel.getLocation() == AnnotationLocation.LOCAL && StorageAccessHelper.hasGrantedExternalDirectory(application)) {
                StorageAccessHelper.releasePersistedUriPermissions(application);
                setHeaderView(libraryViewModel.getLocation(), libraryViewModel.getUser().getValue());
                LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
                libraryRepository.syncStorage(libraryViewModel.getLocation());
            }
        });
        // The sign-out button gets its listener only if a context exists now; confirming signs out
        // of the current location with no result callback.
        if(getContext() != null) {
            binding.headerInclude.signOutImagebutton.setOnClickListener((View view) -> {
                new MaterialAlertDialogBuilder(getContext())
                        .setTitle(R.string.msb_signout_confirmation)
                        .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                        })
                        .setPositiveButton(R.string.SignOut, (dialog, which) -> {
                            final LibraryRepository repository = LibraryRepository.getInstance(application);
                            repository.signOut(libraryViewModel.getLocation(), null);
                        })
                        .show();
            });
        }
    }

    private void setupMsbErrorLayout(final Application application) {
        // Retry swaps the action button for a progress bar and asks the MSB service for its
        // status; the Error branch of updateLayout hides the bar and restores the button when the
        // next error arrives.
        binding.msbErrorLayout.errorActionButton.setOnClickListener(view -> {
            binding.msbErrorLayout.retryProgressBar.setVisibility(View.VISIBLE);
            binding.msbErrorLayout.errorActionButton.setVisibility(View.GONE);
            LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
            libraryRepository.getMsbStorageService().requestMsbServiceStatus(application);
        });
        binding.msbErrorLayout.stopRemindingMeButton.setOnClickListener(view -> {
            final FragmentActivity activity = getActivity();
            if(activity instanceof LibraryActivity) {
                // APP_SHOW_MY_SONG_BOOK is written as false before the MSB section is hidden.
                ApplicationModel.getInstance(application).writeBool(GlobalSettings.APP_SHOW_MY_SONG_BOOK, false);
                ((LibraryActivity)activity).showMsb(false);
            }
        });
    }

    /**
     * Draws one of three states from the result: Success shows the list or an empty message,
     * Loading shows an empty list with the refresh spinner, and any other result is handled as
     * Error and shows the error layout.
     */
    private void updateLayout(Result<List<DataModel>> models) {
        boolean willViewBeInError = true;
        if(models instanceof Result.Success) {
            binding.swipeRefresh.setRefreshing(false);
            binding.swipeRefresh.setEnabled(true);
            List<DataModel> dataModels = ((Result.Success<List<DataModel>>)models).getData();
            // The empty message says there are no results when a search is active; otherwise the
            // text depends on the current display.
            if(dataModels.isEmpty()) {
                // Data list is empty
                listAdapter.submitList(Collections.emptyList());
                int emptyListTextStringID;
                if(libraryViewModel.hasSearchQuery()) {
                    emptyListTextStringID = R.string.no_results;
                } else {
                    emptyListTextStringID = ResourcesHelper.emptyListTextStringID(libraryViewModel.getDisplay());
                }
                binding.emptyTextView.setText(getString(emptyListTextStringID));
                binding.emptyTextView.setVisibility(View.VISIBLE);
            } else {
                // Data list not empty
                listAdapter.submitList(dataModels);
                binding.emptyTextView.setVisibility(View.GONE);
            }
            binding.songRecyclerView.setVisibility(View.VISIBLE);
            binding.headerInclude.libraryHeader.setVisibility(isHeaderViewVisible(libraryViewModel.getLocation()) ? View.VISIBLE : View.GONE);
            setTabsVisibility(shouldDisplayTabs());
            binding.msbErrorLayout.getRoot().setVisibility(View.GONE);
            willViewBeInError = false;
        } else if (models instanceof Result.Loading) {
            // Refreshing is forced on so the spinner shows even when loading was not started by a
            // pull.
            binding.swipeRefresh.setRefreshing(true);
            binding.swipeRefresh.setEnabled(true);
            // Loading
            listAdapter.submitList(Collections.emptyList());
            binding.songRecyclerView.setVisibility(View.VISIBLE);
            binding.emptyTextView.setVisibility(View.GONE);
            binding.headerInclude.libraryHeader.setVisibility(isHeaderViewVisible(libraryViewModel.getLocation()) ? View.VISIBLE : View.GONE);
            setTabsVisibility(shouldDisplayTabs());
            binding.msbErrorLayout.getRoot().setVisibility(View.GONE);
            willViewBeInError = false;
        } else {
            // Error
            Result.Error modelsError = ((Result.Error) models);
            // Swipe-to-refresh is disabled while in error, so recovery goes through the error
            // layout's buttons.
            binding.swipeRefresh.setRefreshing(false);
            binding.swipeRefresh.setEnabled(false);
            listAdapter.submitList(Collections.emptyList());
            binding.songRecyclerView.setVisibility(View.GONE);
            binding.emptyTextView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the header's and tabs' space in the layout while
            // the error is shown.
            binding.headerInclude.libraryHeader.setVisibility(View.INVISIBLE);
            binding.tabLayout.setVisibility(View.INVISIBLE);
            binding.msbErrorLayout.getRoot().setVisibility(View.VISIBLE);
            binding.msbErrorLayout.errorDescriptionTextView.setText(modelsError.getError());
            binding.msbErrorLayout.retryProgressBar.setVisibility(View.GONE);
            // A status code of 2 shows the stop-reminding button in place of retry; any other code
            // shows retry.
            binding.msbErrorLayout.errorActionButton.setVisibility(
                    modelsError.getStatusCode() == 2 ? View.GONE : View.VISIBLE);
            binding.msbErrorLayout.stopRemindingMeButton.setVisibility(
                    modelsError.getStatusCode() == 2 ? View.VISIBLE : View.GONE);
        }
        // Only a change between error and non-error invalidates the menu, so onPrepareMenu
        // re-evaluates item 0; for example Success followed by Error flips isResultError to true
        // and the item is disabled.
        if(isResultError != willViewBeInError) {
            requireActivity().invalidateOptionsMenu();
            isResultError = willViewBeInError;
        }
    }

    /**
     * Two-pane layouts get a grid of TABLET_RECYCLE_VIEW_SPAN_COUNT columns, and other layouts a
     * plain vertical list.
     */
    private LinearLayoutManager listLayoutManager(LibraryListAdapter adapter) {
        if( !(getActivity() instanceof LibraryActivity) ) {
            return null;
        }
        if(((LibraryActivity)getActivity()).isTwoPane()) {
            // Tablets use a grid view
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), TABLET_RECYCLE_VIEW_SPAN_COUNT);

            // View type 2 takes up the whole row, other types just 1 span
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 2, an item of view type 2 returns 2 and fills its own
                    // row, while every other item returns 1, so two sit side by side.
                    int viewType = adapter.getItemViewType(position);
                    if (viewType == 2) {
                        return TABLET_RECYCLE_VIEW_SPAN_COUNT;
                    }
                    else {
                        return 1;
                    }
                }
            };

            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
            return gridLayoutManager;
        } else {
            return new LinearLayoutManager(getContext());
        }
    }

    /**
     * Tabs belong only to the local library destination and the MSB library destination; other
     * destinations hide them.
     */
    private boolean shouldDisplayTabs() {
        LibraryActivity libraryActivity = ((LibraryActivity) requireActivity());
        return libraryActivity.isOnCurrentFragment(R.id.navigation_library_dest) ||
                libraryActivity.isOnCurrentFragment(R.id.navigation_msb_library);
    }

    /**
     * True only when the current destination is the local library, which always shows the header
     * and falls back to the folder path as account text.
     */
    private boolean isLocalFragment() {
        LibraryActivity libraryActivity = ((LibraryActivity) requireActivity());
        return libraryActivity.isOnCurrentFragment(R.id.navigation_library_dest);
    }

    /**
     * Protected so subclasses can draw a different models stream; observing, removal and replay on
     * return all go through it, so they use the same one.
     */
    protected LiveData<Result<List<DataModel>>> observableModels() {
        return libraryViewModel.getModels();
    }

    private void setupObservers() {
        observableModels().observe(getViewLifecycleOwner(), modelsObserver);
        // Any user change redraws the header for the location the view model shows at that moment.
        libraryViewModel.getUser().observe(getViewLifecycleOwner(), (UserModel) -> {
            int location = libraryViewModel.getLocation();
            setHeaderView(location, UserModel);
            if(UserModel == null) {
                boolean isUserRefreshing = LibraryRepository.getInstance(libraryViewModel.getApplication()).getStorageSyncResult(location).getValue() instanceof Result.Loading;
            }
        });
    }

    /**
     * Stores the current destination id and listens for destination changes.
     */
    void setupCurrentNavDestination() {
        // The fragment whose view is being created is the one on screen, so it starts as the
        // current destination.
        isCurrentNavDestination = true;
        NavController navController = NavHostFragment.findNavController(this);
        NavDestination currentDestination = navController.getCurrentDestination();
        if(currentDestination != null) {
            nav_id = currentDestination.getId();
        }
        // NavController calls a newly added listener at once with the current destination if there
        // is one; that destination's id equals nav_id, so the flag stays true and nothing is
        // replayed.
        navController.addOnDestinationChangedListener(onDestinationChangedListener);
    }

    private final NavController.OnDestinationChangedListener
            onDestinationChangedListener = new NavController.OnDestinationChangedListener() {
        @Override
        public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
            // nav_id is captured once when the view is created. Any later destination with a
            // different id marks this fragment as not current, and its flag turns true again only
            // when that same id becomes current; the models it ignored meanwhile are drawn then.
            boolean returned = !isCurrentNavDestination && destination.getId() == nav_id;
            isCurrentNavDestination = destination.getId() == nav_id;
            // For example, moving from the library to the artist destination sets the flag false;
            // going back makes returned true, and the latest result is redrawn if one exists.
            if(returned && observableModels().getValue() != null)
                modelsObserver.onChanged(observableModels().getValue());
        }
    };

    /**
     * Closes the drawer on the start side only when the activity, its window and an open drawer
     * are all present.
     */
    private void closeNavigationDrawer() {
        if(getActivity() != null) {
            Window window = getActivity().getWindow();
            if(window != null) {
                final DrawerLayout drawerLayout = getActivity().getWindow().findViewById(R.id.drawer_layout);
                if(drawerLayout != null && drawerLayout.isOpen()) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
        }
    }

    /**
     * Configures the search action view from menu_main, keeps the tabs, FAB, swipe-to-refresh and
     * view model query in step with its expand and collapse, and restores an existing query.
     */
    private void setupSearchView(MenuItem searchItem) {
        SearchView searchView = (SearchView) searchItem.getActionView();

        if (getActivity() != null) {
            // Get the SearchView and set the searchable configuration
            // Assumes current activity is the searchable activity
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
	        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // Do not iconify the widget; expand it by default
        }

        // The widget is kept expanded, and the keyboard is told not to use a fullscreen extract
        // editor.
        searchView.setIconifiedByDefault(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                // Expanding hides the tabs and FAB, closes the drawer and disables
                // swipe-to-refresh, so the list area serves only the search results.
                if(shouldDisplayTabs()) {
                    setTabsVisibility(false);
                }
                setFloatingActionButtonVisibility(false);
                closeNavigationDrawer();
                binding.swipeRefresh.setEnabled(false);
                if(!searchView.hasFocus())
                    searchView.requestFocus();

                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                if(shouldDisplayTabs()) {
                    setTabsVisibility(true);
                }
                setFloatingActionButtonVisibility(true);
                // Collapsing clears the query and restores the tabs and FAB; swipe-to-refresh
                // comes back only if the view is not showing an error.
                libraryViewModel.setSearchQuery(null);
                binding.swipeRefresh.setEnabled(!isResultError);
                if(searchView.hasFocus())
                    searchView.clearFocus();
                return true; // Return true to collapse action view
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView apply its default submit handling; results
                // come from text changes instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes arriving while the fragment is only CREATED are consumed without
                // touching the view model's query.
                if(getLifecycle().getCurrentState() == Lifecycle.State.CREATED)
                    return true;
                // search query has changed, add it to the view model.
                if(!TextUtils.equals(libraryViewModel.getSearchQuery(), newText))
                    libraryViewModel.setSearchQuery(newText);
                return true;
            }
        });

        // Set event listener.
        searchView.setOnSearchClickListener(view -> {
            libraryViewModel.setSearchQuery("");
        });

        // A query kept in the view model reopens the search view with that text, and passing false
        // for submit only fills the field.
        if(libraryViewModel.hasSearchQuery()) {
            // Get the search query from the view model
            String query = libraryViewModel.getSearchQuery();
            // Display the search menu
            searchItem.expandActionView();
            // Fill the search text.
            searchView.setQuery(query, false);
        }
    }

    /**
     * Action 0 or 3 and action 2 each open a fixed web page, 1 buys the tab with a new purchase
     * callback, 4 opens the tab's MSB file, and any other value is ignored.
     */
    @Override
    public void onMsbPurchaseButtonClick(int action, long resourceID) {
        Application application = requireActivity().getApplication();
        if( action == 0 ||
                action == 3 ) {
                String resubscribe_link = "https://redirect.app.example/android/msb/renew_subscription";
                ApplicationModel.startWebViewActivity(getActivity(), resubscribe_link);
        } else if(action == 2) {
            String resubscribe_link = "https://redirect.app.example/android/msb/buy_credits";
            ApplicationModel.startWebViewActivity(getActivity(), resubscribe_link);
        } else if (action == 1) {
            final LibraryRepository repository = LibraryRepository.getInstance(application);
            MsbStorageService service = repository.getMsbStorageService();
            purchaseResultCallback = new ConcretePurchasesResultCallback(resourceID);
            service.buyTab(resourceID, purchaseResultCallback);
        } else if (action == 4) {
            final String filename = ConvertHelper.makeMsbFilename(resourceID);
            ApplicationModel.getInstance(application).openDocument(filename, requireActivity());
        }
    }

    @Override
    public void onCancel(RecyclerView.ViewHolder viewHolder) {
        // Rebinding the row puts a swiped item back in place when its deletion is cancelled.
        listAdapter.notifyItemChanged(viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onDismiss(DialogFragment dialogFragment) {
        // Refreshes every row after the login dialog closes.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Gathers the tab id, the user's credits and subscription state and the tab's credit price (0
     * when the service has no such tab) into a PurchaseContext, then shows the purchase dialog
     * with this fragment as its button callback.
     */
    private void openPurchaseDialog(long resourceID, int context) {
        if(getActivity() != null) {
            MsbStorageService service = LibraryRepository.getInstance(getActivity().getApplication()).getMsbStorageService();
            PurchaseContext purchaseContext = new PurchaseContext(context);
            purchaseContext.setTabId((int)resourceID);
            purchaseContext.setUserCredits(service.creditsLeft());
            purchaseContext.setUserSubscribed(service.isSubscribed());
            MsbTab tab = service.getMsbTab(resourceID);
            purchaseContext.setTabCreditPrice(tab != null ? tab.getCreditPrice() : 0);
            MsbPurchaseFragment purchaseFragment = new MsbPurchaseFragment(this, purchaseContext);
            showFragment(purchaseFragment);
        }
    }

    /**
     * The login dialog gets this fragment as its dismiss callback, so onDismiss refreshes the list
     * afterwards.
     */
    private void openSignInDialog() {
        MsbLoginFragment msbLoginFragment = new MsbLoginFragment(this);
        showFragment(msbLoginFragment);
    }

    /**
     * Dialogs are tagged by class name; an earlier one found under that tag is removed in the same
     * transaction that shows the new one, so a repeated tap replaces the dialog instead of
     * stacking a second copy.
     */
    private void showFragment(DialogFragment fragment) {
        if(getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment oldFragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
            if (oldFragment != null) {
                fragmentTransaction.remove(oldFragment);
                fragmentManager.popBackStack();
            }
            fragment.show(fragmentTransaction, fragment.getClass().getName());
        }
    }

    /**
     * Opens the score through ApplicationModel; does nothing while detached.
     */
    private void openFile(ScoreDataModel dataModel) {
        if(getActivity() != null) {
            ApplicationModel.getInstance(getActivity().getApplication()).openDocument(dataModel, getActivity());
        }
    }

    /**
     * Plain scores and the free tab of the day open at once; other MSB scores need a connected
     * service, then open if the view model says they are openable, or otherwise start a purchase
     * check whose answer may show the purchase dialog, and without a connection the sign-in dialog
     * opens.
     */
    private void tryOpenFile(ScoreDataModel dataModel) {
        if(!(dataModel instanceof MsbScoreDataModel)) {
            openFile(dataModel);
            return;
        }
        MsbScoreDataModel msbDataModel = (MsbScoreDataModel) dataModel;
        if(msbDataModel.isFreeTabOfTheDay()) {
            openFile(dataModel);
            return;
        }

        LibraryRepository repository = LibraryRepository.getInstance(requireActivity().getApplication());
        MsbStorageService service = repository.getMsbStorageService();
        if(service.isConnected()) {
            if(libraryViewModel.isMsbTabOpenable(msbDataModel)) {
                openFile(dataModel);
            } else {
                purchaseResultCallback = new ConcretePurchasesResultCallback(dataModel.getId());
                service.checkMsbTabIsPurchased(purchaseResultCallback);
            }
        } else {
            openSignInDialog();
        }
    }
}
