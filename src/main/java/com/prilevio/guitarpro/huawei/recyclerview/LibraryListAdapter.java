/*
 * A DiffUtil-driven ListAdapter showing a flat list of DataModel items in three layouts.
 * SeeAllDataModel and SectionDataModel items get their own view types, and every other model uses
 * the item row. getItemViewType maps an item's class to a type, onCreateViewHolder inflates the
 * matching binding, and onBindViewHolder calls the matching bind overload on
 * LibraryItemViewHolder. The view model is held as an AndroidViewModel and reaches rows only when
 * it is a LibraryViewModel; otherwise rows get null and use their fallbacks.
 */
package com.prilevio.guitarpro.huawei.recyclerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.prilevio.guitarpro.huawei.data.model.DataModel;
import com.prilevio.guitarpro.huawei.data.model.SectionDataModel;
import com.prilevio.guitarpro.huawei.data.model.SeeAllDataModel;
import com.prilevio.guitarpro.huawei.databinding.RecyclerviewRowItemBinding;
import com.prilevio.guitarpro.huawei.databinding.RecyclerviewRowSeeAllBinding;
import com.prilevio.guitarpro.huawei.databinding.RecyclerviewSectionHeaderBinding;
import com.prilevio.guitarpro.huawei.viewmodel.LibraryViewModel;

public class LibraryListAdapter extends ListAdapter<DataModel, LibraryItemViewHolder> {

    /**
     * The three view-type values must stay distinct, since onCreateViewHolder and onBindViewHolder
     * compare against them.
     */
    public static final int VIEW_TYPE_SECTION = 2;
    private static final int VIEW_TYPE_ROW = 0;
    private static final int VIEW_TYPE_SEE_ALL = 1;

    private final LibraryItemModelClickCallback itemModelClickCallback;
    private final AndroidViewModel viewModel;

    public LibraryListAdapter(@NonNull DiffUtil.ItemCallback<DataModel> diffUtil,
                              AndroidViewModel viewModel, LibraryItemModelClickCallback itemModelClickCallback) {
        super(diffUtil);
        this.viewModel = viewModel;
        this.itemModelClickCallback = itemModelClickCallback;
        // Without stable IDs, item identity for change animations comes from the DiffUtil callback
        // rather than from getItemId.
        setHasStableIds(false);
    }

    @Override
    public int getItemViewType(int position) {
        DataModel item = getItem(position);
        // The order of these checks decides the type for any item that is an instance of both
        // classes.
        if (item instanceof SeeAllDataModel) {
            return VIEW_TYPE_SEE_ALL;
        }
        if (item instanceof SectionDataModel) {
            return VIEW_TYPE_SECTION;
        }
        return VIEW_TYPE_ROW;
    }

    @NonNull
    @Override
    public LibraryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ROW) {
            return LibraryItemViewHolder.create(RecyclerviewRowItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }
        if (viewType == VIEW_TYPE_SEE_ALL) {
            return LibraryItemViewHolder.create(RecyclerviewRowSeeAllBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }
        // Every type other than row and see-all inflates the section header layout.
        return LibraryItemViewHolder.create(RecyclerviewSectionHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LibraryItemViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ROW) {
            DataModel model = getItem(position);
            // A non-LibraryViewModel is passed as null, so the row shows dimmed score icons and
            // English fallback text.
            holder.bind(model, itemModelClickCallback, viewModel instanceof LibraryViewModel ? (LibraryViewModel) viewModel : null);
        } else if (getItemViewType(position) == VIEW_TYPE_SEE_ALL) {
            holder.bind((SeeAllDataModel) getItem(position), itemModelClickCallback);
        } else {
            // The cast holds because getItemViewType returns the section type only for
            // SectionDataModel items.
            holder.bind((SectionDataModel) getItem(position));
        }
    }

    /**
     * True only for the last position, and only when the view model is a LibraryViewModel whose
     * getDisplay is not 4, 5 or 6.
     */
    private boolean hasFooter(int position) {
        return position == getItemCount() - 1 && viewModel instanceof LibraryViewModel &&
                ((LibraryViewModel)viewModel).getDisplay() != 4 &&
                ((LibraryViewModel)viewModel).getDisplay() != 5 &&
                ((LibraryViewModel)viewModel).getDisplay() != 6;
    }

    /**
     * areItemsTheSame matches entities by equalIDs, and areContentsTheSame then decides, through
     * equals, whether a matched item needs rebinding. Example: the same score with a changed
     * favorite flag matches by ID but fails equals, so it is rebound in place.
     */
    public static class DiffUtilCallback extends DiffUtil.ItemCallback<DataModel> {

        @Override
        public boolean areItemsTheSame(@NonNull DataModel oldItem, @NonNull DataModel newItem) {
            return oldItem.equalIDs(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull DataModel oldItem, @NonNull DataModel newItem) {
            return oldItem.equals(newItem);
        }

    }

}
