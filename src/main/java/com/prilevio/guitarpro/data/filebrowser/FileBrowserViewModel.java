/*
 * Keeps the file browser's screen state in an AndroidViewModel, so it survives configuration
 * changes. That state is the current and last directory paths, the detected external storage
 * roots, and whether read permission was already requested. It also exposes the local storage sync
 * result from the shared library repository.
 */
package com.prilevio.guitarpro.data.filebrowser;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.model.AnnotationLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserViewModel extends AndroidViewModel {
    private final LibraryRepository libraryRepository;
    /**
     * Starts at the root path; lastDirectoryPath stays null until it is set.
     */
    private String currentPath = "/";
    private String lastDirectoryPath = null;
    /**
     * Set once a request is made, so the permission prompt is triggered at most once per view
     * model instance.
     */
    private boolean permissionRequested = false;
    private final List<String> externalStorageRoots = new ArrayList<>();

    public FileBrowserViewModel(@NonNull Application application) {
        super(application);
        libraryRepository = LibraryRepository.getInstance(application);
    }

    public LiveData<Result<Integer>> getSyncResult()
    {
        // Asks the repository for the sync result of the local location.
        return libraryRepository.getStorageSyncResult(AnnotationLocation.LOCAL);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public String getLastDirectoryPath() {
        return lastDirectoryPath;
    }

    public void setLastDirectoryPath(String lastDirectoryPath) {
        this.lastDirectoryPath = lastDirectoryPath;
    }

    public List<String> getExternalStorageRoots() {
        return externalStorageRoots;
    }

    public void setupExternalStorageList(Context context) {
        // Rebuilds the roots list from scratch on each call.
        externalStorageRoots.clear();
        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        int length = externalFilesDirs.length;
        for (int i = 0; i < length; i++) {
            File currentDir = externalFilesDirs[i];
            // Walks up from each app-specific directory to the first ancestor whose name contains
            // 'Android', and takes that ancestor's parent as the root. For example,
            // /storage/emulated/0/Android/data/pkg/files gives /storage/emulated/0.
            while (currentDir != null && !currentDir.getName().contains("Android")) {
                currentDir = currentDir.getParentFile();
            }
            if (currentDir != null && currentDir.getParentFile() != null) {
                externalStorageRoots.add(currentDir.getParent());
            }
        }
        // If no root was derived, falls back to the primary external storage directory.
        if (externalStorageRoots.isEmpty()) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                externalStorageRoots.add(dir.getAbsolutePath());
            }
        }
    }

    public void chechReadExternalStoragePermission(@NonNull Fragment fr) {
        if (!permissionRequested) {
            // When the permission is not granted, the fragment requests it with request code 1,
            // and the answer arrives in the fragment's onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionRequested = true;
                fr.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }
}
