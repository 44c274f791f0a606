/*
 * Receives row taps with the bound model and tapped view, and favorite-icon taps with the score's
 * filename.
 */
package com.prilevio.guitarpro.huawei.recyclerview;

import android.view.View;

import com.prilevio.guitarpro.huawei.data.model.DataModel;

public interface LibraryItemModelClickCallback {

    void onItemClick(DataModel data, View sharedElement);
    void onFavoriteIconClick(String fileName);

}
