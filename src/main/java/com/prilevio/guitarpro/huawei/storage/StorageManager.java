/*
 * Static helpers for app file storage: copying a raw resource into private data once, deleting a
 * file tree, and saving bytes received from a URI. FileListDataSource does the actual saving in
 * both storing paths, and the URI path also records the saved name on the activity's intent.
 */
package com.prilevio.guitarpro.huawei.storage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StorageManager {

    /**
     * Returns early when fileName already exists, so a resource is copied once and never
     * refreshed. The copy reads the whole resource, and errors are only printed.
     */
    public static void copyResourceToPrivateData(Application application, int resourceId, String
            fileName) {
        File tempFile = application.getFileStreamPath(fileName);
        if (tempFile != null && tempFile.exists()) {
            return;
        }
        Resources resources = application.getResources();
        try {
            InputStream resourceIS = resources.openRawResource(resourceId);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Reads in 8 KB chunks until read returns -1, so the whole resource sits in memory
                // before it is saved.
                byte[] chunk = new byte[8192];
                int count;
                while ((count = resourceIS.read(chunk)) != -1) {
                    bytes.write(chunk, 0, count);
                }
                FileListDataSource.addData(bytes.toByteArray(), fileName, application);
            } finally {
                // Closing in finally releases the stream even when reading or saving throws.
                resourceIS.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth-first, deleting children before their directory, because File.delete fails on a
     * non-empty directory. listFiles returns null on an I/O error, and then the children are
     * skipped; failed deletes are silent and only successes are logged.
     */
    public static void deleteFilesRecursively(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteFilesRecursively(child);
                    }
                }
            }
            if (file.delete()) {
                Log.v(
                        StorageManager.class.getSimpleName(),
                        "Deleted following file or directory " + file.getAbsolutePath()
                );
            }
        }
    }

    public static boolean handleFileOpenFromURI(Activity activity, ByteArrayOutputStream outputStream, final String fileName) {
        try {
            byte[] buffer = outputStream.toByteArray();
            // Closing a ByteArrayOutputStream has no effect, and the buffer was already copied
            // above.
            outputStream.close();

            final String returnName = FileListDataSource.addDataWithContext(buffer, fileName, activity.getApplication());
            // The saved name may differ from fileName. Clearing the data and adding the
            // "fileOpenedFromURI" extra changes the activity's current intent in place; false
            // means FileListDataSource returned no name.
            if (returnName != null) {
                Intent intent = activity.getIntent();
                // Reset the intent data
                intent.setData(null);
                intent.putExtra("fileOpenedFromURI", returnName);
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Log.e("DEBUG", e.getMessage());
            return false;
        }
    }
}
