/*
 * Base for storage back ends: subclasses report progress through syncResult as Result values,
 * callers observe it through getSyncResult, and start and sync are the two entry points.
 */
package com.prilevio.guitarpro.huawei.storage;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prilevio.guitarpro.huawei.data.Result;

public abstract class StorageService {

    protected final Application application;
    /**
     * Mutable for subclasses; getSyncResult exposes it read-only.
     */
    protected MutableLiveData<Result<Integer>> syncResult = new MutableLiveData<>();

    public StorageService(Application application) {
        this.application = application;
    }

    public LiveData<Result<Integer>> getSyncResult() {
        return syncResult;
    }

    /***
     * Start storage synchronization from scratch
     */
    public abstract void start();

    /***
     * Update to latest available data
     */
    public abstract void sync();
}
