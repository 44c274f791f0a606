/*
 * Runs the file-library sync on a new background thread and reports through syncResult: Loading
 * when a sync starts, Success(0) when it finishes.
 */
package com.prilevio.guitarpro.storage;

import android.app.Application;

import com.prilevio.guitarpro.data.Result;

public class LocalStorageService extends StorageService {
    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private Thread syncThread;

    /**
     * Posted rather than set because the callback runs on the sync thread.
     */
    final FileListDataSource.FileListDataSourceCallback fileListDataSourceCallback =
            () -> syncResult.postValue(new Result.Success<>(0));

    public LocalStorageService(Application application) {
        super(application);
    }

    @Override
    public void start() {
        sync();
    }

    @Override
    public void sync() {
        syncResult.setValue(new Result.Loading<>(null));

        // A previous sync thread that is still alive is interrupted and dropped before the new one
        // starts.
        stop();

        syncThread = new Thread(() -> FileListDataSource.syncLocalFileDataModels(application, fileListDataSourceCallback));

        syncThread.start();
    }

    private void stop() {
        if (syncThread != null && syncThread.isAlive()) {
            syncThread.interrupt();
            syncThread = null;
        }
    }
}
