/*
 * Reuses the library screen to list the library view model's getAllItems data, and reports that no
 * search menu is wanted.
 */
package com.prilevio.guitarpro.ui;

import androidx.lifecycle.LiveData;

import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.model.DataModel;

import java.util.List;

public class SearchResultLibraryFragment extends LibraryFragment {

    @Override
    protected LiveData<Result<List<DataModel>>> observableModels() {
        return libraryViewModel.getAllItems();
    }

    @Override
    protected boolean hasSearchMenu() {
        return false;
    }
}
