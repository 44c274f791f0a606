package com.prilevio.guitarpro.recyclerview;

import android.view.View;

import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;

/**
 * Click events raised by LibraryItemViewHolder. The view passed to onItemClick is either the row
 * root or the see-all text.
 */
public interface LibraryItemModelClickCallback {
    public void onItemClick(DataModel model, View view); // Short click on any line
    public void onFavoriteIconClick(ScoreDataModel model); // Click on favorite icon
    public void onPurchaseIconClick(ScoreDataModel model); // Click on purchase icon
}
