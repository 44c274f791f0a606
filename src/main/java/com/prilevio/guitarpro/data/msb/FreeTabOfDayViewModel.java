/*
 * Exposes the free tab of the day as LiveData wrapping a Result. fetchTabOfDay publishes Loading,
 * then asks the repository's mySongBook storage service for the tab, and the callback replaces the
 * value with Success or Error. Observers read the current state through getTab.
 */
package com.prilevio.guitarpro.data.msb;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.mysongbook.MsbTab;

public class FreeTabOfDayViewModel extends AndroidViewModel {
    /**
     * Writable only inside this class; getTab hands it out as read-only LiveData.
     */
    private final MutableLiveData<Result<MsbTab>> tab;

    private final Application application;

    public FreeTabOfDayViewModel(@NonNull Application application) {
        super(application);
        this.tab = new MutableLiveData<>();
        this.application = application;
    }

    public void fetchTabOfDay() {
        // Loading is set first so observers see progress before the request returns. setValue must
        // run on the main thread, so both this call and the callbacks below must run there.
        tab.setValue(new Result.Loading<>(null));
        LibraryRepository.getInstance(application).getMsbStorageService()
                .fetchTodTab(application, new FreeTabOfDayResultCallback() {
                    @Override
                    public void didSucceed(Context ctx, MsbTab msbTab) {
                        tab.setValue(new Result.Success<MsbTab>(msbTab));
                    }

                    @Override
                    public void didFail(Context ctx, String errorMessage) {
                        // The error message becomes the Error result, and the previous tab value
                        // is replaced.
                        tab.setValue(new Result.Error(errorMessage));
                    }
                });
    }

    public LiveData<Result<MsbTab>> getTab() {
        return tab;
    }
}
