/*
 * Shows a mixed list of library entries in a RecyclerView and picks one of three row layouts from
 * each item's runtime type. getItemViewType assigns the type, onCreateViewHolder inflates the
 * matching binding, and onBindViewHolder calls the matching LibraryItemViewHolder.bind overload.
 * ListAdapter owns the list and diffs each submitted list with the given DiffUtil callback. Only
 * plain rows get the view model, and only when it is a LibraryViewModel.
 */
package com.prilevio.guitarpro.recyclerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.SectionDataModel;
import com.prilevio.guitarpro.data.model.SeeAllDataModel;
import com.prilevio.guitarpro.databinding.RecyclerviewRowItemBinding;
import com.prilevio.guitarpro.databinding.RecyclerviewRowSeeAllBinding;
import com.prilevio.guitarpro.databinding.RecyclerviewSectionHeaderBinding;
import com.prilevio.guitarpro.viewmodel.AnnotationDisplay;
import com.prilevio.guitarpro.viewmodel.LibraryViewModel;

public class LibraryListAdapter
        extends ListAdapter<DataModel, LibraryItemViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so all three values must stay distinct.
     */
    private static final int VIEW_TYPE_ROW = 0;
    private static final int VIEW_TYPE_SEE_ALL = 1;

    public static final int VIEW_TYPE_SECTION = 2;

    /**
     * Any AndroidViewModel is accepted, but row binding and hasFooter only read it after checking
     * that it is a LibraryViewModel.
     */
    private final AndroidViewModel viewModel;
    private final LibraryItemModelClickCallback itemModelClickCallback;

    public LibraryListAdapter(@NonNull DiffUtil.ItemCallback<DataModel> diffCallback,
                                  AndroidViewModel viewModel,
                                  LibraryItemModelClickCallback itemModelClickCallback) {
        super(diffCallback);
        this.viewModel = viewModel;
        this.itemModelClickCallback = itemModelClickCallback;
        setHasStableIds(false);
    }

    @Override
    public int getItemViewType(int position) {
        DataModel model = getItem(position);

        // The instanceof tests run in order, and anything matching neither type falls back to the
        // plain row, so an unexpected DataModel subclass is still shown rather than rejected.
        if (model instanceof SeeAllDataModel) {
            return VIEW_TYPE_SEE_ALL;
        } else if (model instanceof SectionDataModel) {
            return VIEW_TYPE_SECTION;
        } else {
            return VIEW_TYPE_ROW;
        }
    }

    @NonNull
    @Override
    public LibraryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LibraryItemViewHolder holder;
        if (viewType == VIEW_TYPE_ROW) {
            // Inflated with attachToRoot false because RecyclerView adds the item view to its
            // parent itself; the parent is passed only so its layout params apply.
            RecyclerviewRowItemBinding binding = RecyclerviewRowItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            holder = LibraryItemViewHolder.create(binding);
        } else if (viewType == VIEW_TYPE_SEE_ALL) {
            RecyclerviewRowSeeAllBinding binding = RecyclerviewRowSeeAllBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            holder = LibraryItemViewHolder.create(binding);
        } else {
            RecyclerviewSectionHeaderBinding binding = RecyclerviewSectionHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            holder = LibraryItemViewHolder.create(binding);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LibraryItemViewHolder holder, int position) {
        // The casts below hold because getItemViewType derived the type from this same item's
        // class, so a new view type needs a branch both there and here.
        if (getItemViewType(position) == VIEW_TYPE_ROW) {
            holder.bind(getItem(position),
                    itemModelClickCallback,
                    viewModel instanceof LibraryViewModel ? (LibraryViewModel)viewModel : null);
        } else if (getItemViewType(position) == VIEW_TYPE_SEE_ALL) {
            holder.bind((SeeAllDataModel) getItem(position),
                    itemModelClickCallback);
        } else {
            holder.bind((SectionDataModel) getItem(position));
        }
    }

    /**
     * True only for the last position, when the view model is a LibraryViewModel whose display is
     * not ARTIST, ALBUM or NONE.
     */
    private boolean hasFooter(int position) {
        if (position == getItemCount() - 1)
            if (viewModel instanceof LibraryViewModel) {
                LibraryViewModel libraryViewModel = (LibraryViewModel)viewModel;
                int display = libraryViewModel.getDisplay();
                if (display != AnnotationDisplay.ARTIST &&
                    display != AnnotationDisplay.ALBUM &&
                    display != AnnotationDisplay.NONE)
                    return true;
            }
        return false;
    }

    /**
     * equalIDs decides which old and new items are the same entry, so they are moved or updated
     * rather than removed and inserted. For those pairs, equals decides whether the row must be
     * rebound.
     */
    public static class DiffUtilCallback extends DiffUtil.ItemCallback<DataModel> {
        @Override
        public boolean areItemsTheSame(DataModel oldItem, @NonNull DataModel newItem) {
            return oldItem.equalIDs(newItem);
        }

        @Override
        public boolean areContentsTheSame(DataModel oldItem, @NonNull DataModel newItem) {
            return oldItem.equals(newItem);
        }
    }
}
