/*
 * Exposes the free tab of the day to the UI as LiveData holding a Result. fetchTabOfDay publishes
 * Loading, then asks the repository's storage service for the tab. When the callback fires, it
 * replaces Loading with Success or Error.
 */
package com.prilevio.guitarpro.huawei.data.msb;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prilevio.guitarpro.huawei.application.LibraryRepository;
import com.prilevio.guitarpro.huawei.data.Result;
import com.prilevio.guitarpro.huawei.network.msb.MsbTab;

public class FreeTabOfDayViewModel extends AndroidViewModel {

	private final Application application;
	private final MutableLiveData<Result<MsbTab>> tab = new MutableLiveData<>();

	public FreeTabOfDayViewModel(@NonNull Application application) {
		super(application);
		this.application = application;
	}

	public void fetchTabOfDay() {

		// setValue must run on the main thread, so both this call and the callbacks below need to
		// arrive there.
		tab.setValue(new Result.Loading<>(null));
		LibraryRepository.getInstance(application)
				.getMsbStorageService()
				.fetchTodTab(application, new FreeTabOfDayResultCallback() {
					@Override
					public void didSucceed(Context context, MsbTab tabResult) {
						tab.setValue(new Result.Success<>(tabResult));
					}

					@Override
					public void didFail(Context context, String error) {
						tab.setValue(new Result.Error(error));
					}
				});
	}

	public LiveData<Result<MsbTab>> getTab() {
		return tab;
	}

}
