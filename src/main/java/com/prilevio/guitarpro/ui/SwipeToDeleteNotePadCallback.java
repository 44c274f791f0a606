/*
 * Does the same swipe-then-confirm deletion for note pad rows, sending confirmed deletes to
 * NotePadViewModel. Swipes are enabled in both horizontal directions. onSwiped acts only when the
 * holder is a LibraryItemViewHolder carrying a NotePadDataModel and a view model is present. When
 * the dialog is cancelled or dismissed, the holder goes to the CancelSwipeToDeleteCallback if one
 * was given. getMovementFlags is not overridden here, so swiping is never limited by file
 * location.
 */
package com.prilevio.guitarpro.ui;

import android.app.AlertDialog;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.NotePadDataModel;
import com.prilevio.guitarpro.recyclerview.LibraryItemViewHolder;
import com.prilevio.guitarpro.viewmodel.NotePadViewModel;

public class SwipeToDeleteNotePadCallback extends ItemTouchHelper.SimpleCallback {

    private final NotePadViewModel notePadViewModel;
    private final CancelSwipeToDeleteCallback cancelSwipeToDeleteCallback;

    public SwipeToDeleteNotePadCallback(NotePadViewModel notePadViewModel, CancelSwipeToDeleteCallback cancelSwipeToDeleteCallback) {
        // Drag directions are zero, so rows cannot be moved, and either horizontal swipe starts a
        // delete.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.notePadViewModel = notePadViewModel;
        this.cancelSwipeToDeleteCallback = cancelSwipeToDeleteCallback;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Not reached, because drags are disabled above.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if ((viewHolder instanceof LibraryItemViewHolder)) {
            LibraryItemViewHolder libraryItemViewHolder = (LibraryItemViewHolder) viewHolder;
            DataModel data = libraryItemViewHolder.getDataModel();
            // A row whose model is not a NotePadDataModel, or a missing view model, gets no dialog
            // and no cancel call.
            if ((notePadViewModel != null) && (data instanceof NotePadDataModel)) {
                confirmDelete((NotePadDataModel) data, viewHolder);
            }
        }
    }

    /**
     * Delete runs on the positive button and the cancel callback on Cancel. Closing the dialog any
     * other way also triggers the cancel callback.
     */
    public void confirmDelete(NotePadDataModel noteDataModel, RecyclerView.ViewHolder viewHolder) {
        // The dialog is built from the swiped row's context.
        new AlertDialog.Builder(viewHolder.itemView.getContext())
                .setTitle(R.string.delete_file_confirmation)
                .setPositiveButton(R.string.delete, (dialog, which) -> notePadViewModel.delete(noteDataModel))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // With no cancel callback set, cancelling leaves the row as the swipe left it.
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
