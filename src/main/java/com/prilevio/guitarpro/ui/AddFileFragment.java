/*
 * Dialog offering two ways to add a file. The computer row starts the web server add activity with
 * a callback that requests a local library sync. The files row opens the system document picker,
 * and the chosen URI returns through activityResultLauncher to handleOpenFile, which stores the
 * content through FileListDataSource, syncs local storage and opens the stored copy. Read or store
 * failures show a single alert dialog.
 */
package com.prilevio.guitarpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.databinding.FragmentAddFileBinding;
import com.prilevio.guitarpro.network.WebServerCallback;
import com.prilevio.guitarpro.network.WebServerHandler;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.util.Logging;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class AddFileFragment extends DialogFragment {
	/**
	 * Set in onCreateView; onViewCreated relies on it, so it is only valid after the view exists.
	 */
	private FragmentAddFileBinding binding;

	/**
	 * Each time the web server reports back, the local library is synced.
	 */
	private final WebServerCallback webServerCallback = this::syncLocalStorage;

	/**
	 * Registered in a field initializer, so registration happens while the fragment is
	 * constructed, before it is created, as the Activity Result API requires. Cancelled results
	 * and results without a URI are dropped silently.
	 */
	private final ActivityResultLauncher<Intent> activityResultLauncher = 
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					Intent data = result.getData();
					if (data != null) {
						Uri uri = data.getData();
						if (uri != null)
							handleOpenFile(uri);
					}
				}
			});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentAddFileBinding.inflate(inflater, container, false);
		View root = binding.getRoot();
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		binding.fromComputerTableRow.setOnClickListener(view1 -> fromComputerClick());
		binding.fromFilesTableRow.setOnClickListener(view12 -> fromFilesClick());
	}

	public void fromComputerClick() {
		// When the fragment is detached, the click is ignored.
		if (getActivity() != null)
			WebServerHandler.startAddActivity(getActivity(), webServerCallback);
	}

	public void fromFilesClick() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		// Any MIME type is offered in the picker.
		intent.setType("*/*");
		activityResultLauncher.launch(intent);
	}

	private void showErrorDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Error);
		builder.setMessage(R.string.CannotReadFile);
		// The only button dismisses the dialog.
		builder.setPositiveButton(R.string.Ok, (dialogInterface, which) -> dialogInterface.dismiss());
		builder.create().show();
	}

	/**
	 * Copies the picked document into app storage, requests a library sync, then opens the stored
	 * copy. The content is read to its end, and empty content counts as an error. If DocumentFile
	 * is null, nothing happens and no dialog is shown.
	 */
	private void handleOpenFile(Uri uri) {
		Activity activity = getActivity();
		if (activity != null) {
			boolean error = false;
			try {
				Application application = activity.getApplication();
				DocumentFile documentFile = DocumentFile.fromSingleUri(activity, uri);
				if (documentFile != null) {
					// Try-with-resources closes the descriptor and the stream even when reading
					// throws; the explicit closes below repeat that on success.
					try (ParcelFileDescriptor parcelFileDescriptor = application.getContentResolver().openFileDescriptor(uri, "r");
						 FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
					ByteArrayOutputStream content = new ByteArrayOutputStream();
					byte[] chunk = new byte[8192];
					// Reads in 8192-byte chunks until read returns -1, so the whole document is
					// buffered in memory before it is stored.
					for (int count; (count = fileInputStream.read(chunk)) != -1; )
						content.write(chunk, 0, count);
					byte[] buffer = content.toByteArray();
					if (buffer.length != 0) {
						// addDataWithContext returns the stored name, or null, which is treated as
						// an error.
						String filename = FileListDataSource.addDataWithContext(buffer, documentFile.getName(), application);
						if (filename != null) {
							// The sync is requested before openDocument, and the document is
							// opened by its stored name rather than by the picked URI.
							syncLocalStorage();
							ApplicationModel.getInstance(application).openDocument(filename, activity);
						} else
							error = true;
					} else
						error = true;
					if (error)
						showErrorDialog(activity);
					fileInputStream.close();
					parcelFileDescriptor.close();
					}
				}
			} catch (IOException e) {
				// An I/O failure is logged and then shows the same error dialog as empty or
				// unstored content.
				Logging.e(e.getLocalizedMessage());
				showErrorDialog(activity);
			}
		}
	}

	private void syncLocalStorage() {
		if (getActivity() != null) {
			Application application = getActivity().getApplication();
			// Only the LOCAL location is synced; nothing happens when the fragment is detached.
			LibraryRepository.getInstance(application).syncStorage(AnnotationLocation.LOCAL);
		}
	}
}
