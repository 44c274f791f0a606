/*
 * Callback given the affected view holder when a swipe-to-delete is cancelled.
 */
package com.prilevio.guitarpro.ui;

import androidx.recyclerview.widget.RecyclerView;

public interface CancelSwipeToDeleteCallback {

	void onCancel(RecyclerView.ViewHolder viewHolder);
}
