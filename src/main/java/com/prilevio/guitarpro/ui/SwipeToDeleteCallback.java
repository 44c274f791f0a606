/*
 * Lets a user delete library items by swiping a row left or right, after a confirmation dialog.
 * getMovementFlags first decides per row whether swiping is allowed at all. A completed swipe on a
 * LibraryItemViewHolder then opens the dialog through onSwiped and confirmDelete. Delete goes to
 * LibraryViewModel. Cancelling or closing the dialog passes the holder to the
 * CancelSwipeToDeleteCallback, which can put the swiped row back.
 */
package com.prilevio.guitarpro.ui;

import android.app.AlertDialog;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.recyclerview.LibraryItemViewHolder;
import com.prilevio.guitarpro.storage.StorageAccessHelper;
import com.prilevio.guitarpro.viewmodel.LibraryViewModel;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final LibraryViewModel libraryViewModel;
    /**
     * May be null; then cancelling the dialog does nothing to the swiped row.
     */
    private final CancelSwipeToDeleteCallback cancelSwipeToDeleteCallback;

    public SwipeToDeleteCallback(LibraryViewModel libraryViewModel, CancelSwipeToDeleteCallback cancelSwipeToDeleteCallback) {
        // No drag directions, so rows cannot be reordered; both horizontal swipes lead to the same
        // delete flow.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.libraryViewModel = libraryViewModel;
        this.cancelSwipeToDeleteCallback = cancelSwipeToDeleteCallback;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Never called for a move, because the drag directions above are zero.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Holders of other types, or a missing view model, are ignored and no dialog opens.
        if ((viewHolder instanceof LibraryItemViewHolder)
                && (libraryViewModel != null)) {
            LibraryItemViewHolder libraryItemViewHolder = (LibraryItemViewHolder) viewHolder;
            DataModel data = libraryItemViewHolder.getDataModel();
            confirmDelete(data, viewHolder);
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof LibraryItemViewHolder) {
            DataModel dataModel = ((LibraryItemViewHolder) viewHolder).getDataModel();
            // A row is blocked when its location is anything but LOCAL, or when it is a
            // ScoreDataModel whose filename StorageAccessHelper reports as shared storage. A local
            // score on shared storage therefore cannot be swiped, while a local row of any other
            // DataModel type can.
            if ((dataModel.getFileLocation() != AnnotationLocation.LOCAL) ||
                    ((dataModel instanceof ScoreDataModel) && StorageAccessHelper.isSharedStorageFile(((ScoreDataModel) dataModel).getFilename()))) {
                // Files outside the default location or on shared storage cannot be swiped to delete
                return makeMovementFlags(0, 0);
            }
        }
        // For allowed rows, and for holders that are not LibraryItemViewHolder, the default flags
        // apply, giving LEFT and RIGHT swipes from the constructor.
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    /**
     * The positive button deletes; Cancel hands the holder to the cancel callback so the caller
     * can restore the row. Closing the dialog without pressing a button does the same as Cancel.
     * Direct callers need a non-null view model, since only onSwiped checks it.
     */
    public void confirmDelete(DataModel data, RecyclerView.ViewHolder viewHolder) {
        // The dialog uses the row's own context, so it needs no separate reference to the
        // activity.
        new AlertDialog.Builder(viewHolder.itemView.getContext())
                .setTitle(R.string.delete_file_confirmation)
                .setPositiveButton(R.string.delete, (dialog, which) -> libraryViewModel.delete(data))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (cancelSwipeToDeleteCallback != null) {
                        cancelSwipeToDeleteCallback.onCancel(viewHolder);
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (cancelSwipeToDeleteCallback != null) {
                        cancelSwipeToDeleteCallback.onCancel(viewHolder);
                    }
                })
                .create().show();
    }
}
