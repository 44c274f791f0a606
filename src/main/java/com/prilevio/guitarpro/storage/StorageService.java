/*
 * Base class for storage back ends. Subclasses implement start and sync and publish each sync
 * outcome as a Result<Integer> in syncResult, which observers read as read-only LiveData through
 * getSyncResult. A plain userRefreshing flag is kept for callers to set and read.
 */
package com.prilevio.guitarpro.storage;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prilevio.guitarpro.data.Result;

public abstract class StorageService {
	// store the result of the very last sync operation.
	protected MutableLiveData<Result<Integer>> syncResult = new MutableLiveData<>();
	protected final Application application;
	// user refreshing state
	private boolean userRefreshing = false;

	public StorageService(Application application) {
		this.application = application;
	}

	public LiveData<Result<Integer>> getSyncResult() {
		return syncResult;
	}

	public boolean isUserRefreshing() {
		return userRefreshing;
	}

	public void setUserRefreshing(boolean userRefreshing) {
		this.userRefreshing = userRefreshing;
	}

	public abstract void start();

	public abstract void sync();
}
