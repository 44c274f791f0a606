/*
 * Lists notepad documents in a RecyclerView fed by an activity-scoped NotePadViewModel, with a
 * search field in the toolbar, swipe-to-delete on rows and a floating button that asks the host
 * activity to add a document. Search text goes to the view model, whose models LiveData drives the
 * adapter and the empty-state message. The view-bound parts are created in onViewCreated and
 * released with the view.
 */
package com.prilevio.guitarpro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.databinding.FragmentLibraryListItemBinding;
import com.prilevio.guitarpro.recyclerview.AddModelClickCallback;
import com.prilevio.guitarpro.recyclerview.LibraryItemModelClickCallback;
import com.prilevio.guitarpro.recyclerview.LibraryListAdapter;
import com.prilevio.guitarpro.viewmodel.NotePadViewModel;

import java.util.Collections;

public class NotePadListFragment extends Fragment implements CancelSwipeToDeleteCallback {
    private FragmentLibraryListItemBinding binding;

    private NotePadViewModel notePadViewModel;
    private LibraryListAdapter listAdapter;

    /**
     * While the search field is expanded the add button is hidden; collapsing it shows the button
     * again and sets the view model's query to null.
     */
    private void setupSearchView(MenuItem menuitem) {
        SearchView searchView = (SearchView) menuitem.getActionView();
        menuitem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                setFloatingActionButtonVisibility(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                setFloatingActionButtonVisibility(true);
                notePadViewModel.setSearchQuery(null);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                notePadViewModel.setSearchQuery(newText);
                return true;
            }
        });
    }

    private void setupViewModel() {
        // Scoped to the activity, so anything else in that activity that asks for NotePadViewModel
        // shares this instance.
        notePadViewModel = new ViewModelProvider(requireActivity()).get(NotePadViewModel.class);

        // Observed with the view's lifecycle owner, so updates stop once the view is destroyed. An
        // empty result shows the no-results text while a search query is set and the no-notepad
        // text otherwise.
        notePadViewModel.getModels().observe(getViewLifecycleOwner(), result -> {
            // If there is a list use it, if not use an empty list
            if (result.isEmpty()) {
                binding.emptyTextView.setText(notePadViewModel.hasSearchQuery()?R.string.no_results:R.string.NoNotepadCreated);
                binding.emptyTextView.setVisibility(View.VISIBLE);

                listAdapter.submitList(Collections.emptyList());
            } else {
                listAdapter.submitList(result);
                binding.emptyTextView.setVisibility(View.GONE);
            }
        });

    }

    private void setFloatingActionButtonVisibility(boolean visible) {
        binding.fab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opening goes through ApplicationModel with the item id and the host activity; the purchase
     * and favorite icons do nothing in this list.
     */
    private final LibraryItemModelClickCallback libraryItemModelClickCallback = new LibraryItemModelClickCallback() {
        @Override
        public void onItemClick(DataModel model, View view) {
            ApplicationModel
                    .getInstance(notePadViewModel.getApplication())
                    .openNotePadDocument(model.getId(), requireActivity());
        }

        @Override
        public void onPurchaseIconClick(ScoreDataModel localDataModel) {
            // No purchase
        }

        @Override
        public void onFavoriteIconClick(ScoreDataModel localDataModel) {
            // No favorite
        }
    };

    /**
     * The cast requires the host activity to be a LibraryActivity.
     */
    private final AddModelClickCallback addModelClickCallback = () -> {
        // Only add a note pad document while the fragment is at least started
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ((LibraryActivity) requireActivity()).addNotePadFile();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentLibraryListItemBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the destroyed view hierarchy be collected; nothing may use
        // binding after this.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model must exist before the adapter, which takes it as an argument; the
        // observer only receives data once the view lifecycle is started, after listAdapter is
        // assigned below.
        setupSearchMenu();
        setupViewModel();

        listAdapter = new LibraryListAdapter(new LibraryListAdapter.DiffUtilCallback(), notePadViewModel, libraryItemModelClickCallback);

        RecyclerView recyclerView = binding.songRecyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Swipes act through the view model, and a cancelled swipe calls back onCancel on this
        // fragment.
        SwipeToDeleteNotePadCallback swipeToDeleteCallback = new SwipeToDeleteNotePadCallback(notePadViewModel, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        binding.fab.setOnClickListener(fab -> addModelClickCallback.onClick());
        binding.fab.setImageResource(R.drawable.ic_notepad_white);
    }

    /**
     * The provider is tied to the view lifecycle and limited to RESUMED, so the search item
     * appears only while this fragment is resumed and is removed along with its view.
     */
    private void setupSearchMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
                    @Override
                    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                        menuInflater.inflate(R.menu.menu_main, menu);
                        MenuItem menuItem = menu.findItem(R.id.search_menuitem);
                        setupSearchView(menuItem);
                    }

                    @Override
                    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                        return false;
                    }
                },
                getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onCancel(RecyclerView.ViewHolder viewHolder) {
        // Rebinding the row at that position redraws it in place, which puts a cancelled swipe
        // back visually.
        listAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
    }
}
