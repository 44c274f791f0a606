package com.prilevio.guitarpro.storage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.prilevio.guitarpro.util.Logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * StorageManager class provides helpers to copy, delete and import stored files
 */
public class StorageManager {

	/**
	 * Copy the resource to the private internal application specific data
	 *
	 * @param application the application
	 * @param resourceId  the resource id
	 * @param filename    the filename
	 */
	public static void copyResourceToPrivateData(Application application, int resourceId, String filename) {
		// Copies only when the file does not exist yet, so an existing copy is never overwritten.
		// The whole resource is read and stored through FileListDataSource.addData. Failures are
		// only logged.
		File file = application.getFileStreamPath(filename);
		if (file == null || !file.exists()) {
			Resources resources = application.getResources();
			InputStream rawResource = null;
			try {
				rawResource = resources.openRawResource(resourceId);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = rawResource.read(buffer)) != -1) {
					bytes.write(buffer, 0, count);
				}
				FileListDataSource.addData(bytes.toByteArray(), filename, application);
				rawResource.close();
			} catch (Exception e) {
				Logging.e(e.getLocalizedMessage());
			} finally {
				if (rawResource != null) {
					try {
						rawResource.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	public static void deleteFilesRecursively(File file) {
		if (file.exists()) {
			// Children are deleted first because File.delete fails on a non-empty directory.
			// Deletions that fail are skipped without notice.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File children : files)
						deleteFilesRecursively(children);
				}
			}
			if (file.delete())
				Logging.v("Deleted following file or directory " + file.getAbsolutePath());
		}
	}

	/**
	 * Handles data received from URI and sets it as the fileOpenedFromURI
	 *
	 * @param mainActivity    the main activity
	 * @param os       the output stream
	 * @param filename the filename
	 * @return whether the file was successfully opened from URI
	 */
	public static boolean handleFileOpenFromURI(Activity mainActivity, ByteArrayOutputStream os, final String filename) {
		// Returns false when storing fails. On success the intent data is cleared and the stored
		// name is put in the "fileOpenedFromURI" extra, so later reads of the intent see the
		// stored file instead of the URI.
		try {
			byte[] bytes = os.toByteArray();
			os.close();
			String result = FileListDataSource.addDataWithContext(bytes, filename, mainActivity.getApplication());
			if (result != null) {
				// Clear the intent URI and pass the stored file name instead
				Intent intent = mainActivity.getIntent();
				intent.setData(null);
				intent.putExtra("fileOpenedFromURI", result);
			} else
				return false;
		} catch (IOException e) {
			Logging.e(e.getMessage());
			return false;
		}
		return true;
	}


}
