/*
 * StorageService for on-device files. start and sync run
 * FileListDataSource.syncLocalFileDataModels on a new thread and report through syncResult:
 * Loading is set when a sync begins, and Success(0) is posted from the worker thread when it
 * finishes.
 */
package com.prilevio.guitarpro.huawei.storage;

import android.app.Application;

import com.prilevio.guitarpro.huawei.data.Result;

public class LocalStorageService extends StorageService {

    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    private Thread syncThread;

    public LocalStorageService(Application application) {
        super(application);

    }
    final FileListDataSource.FileListDataSourceCallback fileListDataSourceCallback = () -> {
        syncResult.postValue(new Result.Success<>(0));
    };

    @Override
    public void start() {
        sync();
    }

    @Override
    public void sync() {
        syncResult.setValue(new Result.Loading<>(null));
        // Interrupts a previous sync thread that is still running and drops its reference before
        // the new one starts.
        stop();
        syncThread = new Thread(() -> FileListDataSource.syncLocalFileDataModels(application, fileListDataSourceCallback));
        syncThread.start();
    }

    private void stop() {
        if (syncThread != null) {
            if (syncThread.isAlive()) {
                syncThread.interrupt();
                syncThread = null;
            }
        }
    }
}
