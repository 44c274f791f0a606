package com.prilevio.guitarpro.storage;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.util.Logging;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * StorageAccessHelper class just provide some useful methods to interact with the system
 * document tree access framework
 */
public class StorageAccessHelper {
	/**
	 * Preference key holding the last granted tree URI as a string. hasGrantedExternalDirectory
	 * reports only whether the key is present, not whether the grant still holds.
	 */
	private static final String LAST_GRANTED_EXTERNAL_DIRECTORY_SETTING_KEY = "lastGrantedExternalDirectorySettingKey";
	public static final int OPEN_FILE_REQUEST_CODE = 61998;
	/**
	 * Same value as Intent.FLAG_GRANT_READ_URI_PERMISSION, so only read access is persisted and
	 * released here.
	 */
	public static final int FLAG_GRANT_URI_PERMISSION = 1;

	/**
	 * Release all persisted uri permissions
	 * @param activity the activity
	 */
	public static void releasePersistedUriPermissions(Application activity) {
		// A null application releases nothing.
		if (activity != null) {
			ContentResolver resolver = activity.getContentResolver();
			List<UriPermission> list = resolver.getPersistedUriPermissions();
			for (UriPermission permission : list) {
				resolver.releasePersistableUriPermission(permission.getUri(), FLAG_GRANT_URI_PERMISSION);
				// The saved directory is cleared once per released permission. With no persisted
				// permissions the preference is left untouched.
				clearLastGrantedExternalDirectory(activity);
				Logging.d("release persisted uri " + permission.getUri());
			}
		}
	}

	/**
	 * Register persisted uri permission URI
	 *
	 * @param activity the activity
	 * @param uri      the URI
	 */
	public static void registerPersistedUriPermission(Application activity, Uri uri) {
		if (activity != null) {
			ContentResolver resolver = activity.getContentResolver();
			try {
				// Throws SecurityException when the URI was not granted as persistable. The saved
				// directory is then not updated.
				resolver.takePersistableUriPermission(uri, FLAG_GRANT_URI_PERMISSION);
				// Stored only after the permission was taken, so the preference never records a
				// tree whose grant failed.
				setLastGrantedExternalDirectory(activity, uri.toString());
				Logging.d("register persisted uri " + uri);
			} catch (SecurityException e) {
				Logging.e(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Return whether the external storage is readable
	 *
	 * @return result
	 */
	public static boolean isExternalStorageReadable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ||
			Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	/**
	 * List files data in the directory pointed by the document file
	 * Uses a ContentResolver query on the document id and last modified columns
	 *
	 * @param context the context
	 * @param self     the document directory URI
	 * @return the list of files data
	 */
	public static List<FileMetaData> recursiveListFilesData(Context context, Uri self, boolean isSubDirectory) {
		// Walks a document tree. Entries whose document id ends in an accepted extension are
		// returned; other entries that resolve to directories are descended into. isSubDirectory
		// must be false for the tree root URI, which uses the tree document id, and true for child
		// document URIs built from it. Any failure, including a null cursor, is logged, and the
		// entries gathered so far at that level are returned.
		ContentResolver contentResolver = context.getContentResolver();
		Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(self,
			isSubDirectory ? DocumentsContract.getDocumentId(self) : DocumentsContract.getTreeDocumentId(self));
		final List<FileMetaData> result = new ArrayList<>();
		try (Cursor c = contentResolver.query(childrenUri,
			new String[]{
				DocumentsContract.Document.COLUMN_DOCUMENT_ID,
				DocumentsContract.Document.COLUMN_LAST_MODIFIED
			}, null, null, null)) {

			while (c.moveToNext()) {
				String documentId = c.getString(0);
				Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(self, documentId);
				// Matching uses the document id, not the display name.
				if (acceptFilename(documentId)) {
					String lastModifiedString = c.getString(1);
					// A missing last modified value is recorded as 0.
					final Long lastModified = (lastModifiedString != null) ? Long.parseLong(lastModifiedString) : 0L;
					// Entries from a document tree are tagged 2; recursiveFileMetaDataList tags
					// local files 1.
					result.add(new FileMetaData(2, fileUri.toString(), lastModified));
				} else {
					DocumentFile child = DocumentFile.fromSingleUri(context, fileUri);
					if (child != null && child.isDirectory())
						result.addAll(recursiveListFilesData(context, fileUri, true));
				}
			}
		} catch (Exception e) {
			Logging.e("Failed query: " + e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Get granted external documents data within user will have granted access (note : only one supported for the moment)
	 *
	 * @param application the application
	 * @return the granted external documents data
	 */
	public static List<FileMetaData> getGrantedExternalDocumentsData(Application application) {
		// With several persisted permissions, each existing root replaces data, so only the last
		// listed tree's files are returned. A missing root keeps the previous result.
		List<FileMetaData> data = new ArrayList<>();
		ContentResolver contentResolver = application.getContentResolver();
		List<UriPermission> permissionList = contentResolver.getPersistedUriPermissions();
		for (UriPermission permission : permissionList) {
			DocumentFile root = DocumentFile.fromTreeUri(application, permission.getUri());
			if (root != null && root.exists())
				data = recursiveListFilesData(application, permission.getUri(), false);
			else
				Logging.d("root user directory no longer exist");
		}
		return data;
	}

	/**
	 * @param filename the filename
	 * @return whether we accept such filename (so we have traitment to open such files)
	 */
	@SuppressWarnings("WeakerAccess")
	private static boolean acceptFilename(String filename) {
		// Case-insensitive suffix test: "Song.GP5" and "a.gpx" pass; "a.gp6" and null do not.
		boolean result = false;
		if (filename != null) {
			String lowerCase = filename.toLowerCase();
			result = lowerCase.endsWith(".gp3") ||
				lowerCase.endsWith(".gp4") ||
				lowerCase.endsWith(".gp5") ||
				lowerCase.endsWith(".gpx") ||
				lowerCase.endsWith(".gp");
		}
		return result;
	}

	/**
	 * @param file the file
	 * @return whether we accept such filename (so we have traitment to open such files)
	 */
	@SuppressWarnings("WeakerAccess")
	private static boolean acceptFile(File file) {
		// Directories pass the filter so the walk can descend into them; their own contents are
		// filtered in turn.
		if (file.isDirectory())
			return true;
		return acceptFilename(file.getName());
	}

	/**
	 * List tablatures data in the directory pointed by the file recursively (only pointing tablature - not repertory files)
	 *
	 * @param directory the root directory
	 * @return the tablatures data
	 */
	public static List<FileMetaData> recursiveFileMetaDataList(File directory) {
		// Names are relative to the given directory, with "/" joining levels, e.g. "sub/song.gp5".
		// A null or unlistable directory yields an empty list.
		List<FileMetaData> result = new ArrayList<>();
		if (directory != null) {
			File[] files = directory.listFiles(StorageAccessHelper::acceptFile);
			if (files != null) {
				for (File file : files) {
					String filename = file.getName();
					if (file.isDirectory()) {
						List<FileMetaData> children = recursiveFileMetaDataList(file);
						for (FileMetaData data : children) {
							// Child names already carry their own subpath, so each level up
							// prepends one more directory name.
							String childFilename = filename + "/" + data.getName();
							result.add(new FileMetaData(1, childFilename, data.getLastModified()));
						}
					} else
						result.add(new FileMetaData(1, filename, file.lastModified()));
				}
			}
		}
		return result;
	}

	/**
	 * Return whether filename points to a local file
	 *
	 * @param filename the filename
	 * @return the result
	 */
	public static boolean isLocalFile(String filename) {
		// Tests prefixes only; the file system is not touched.
		return filename != null && (filename.startsWith(AnnotationFileDataSource.internalAppSpecificPrefix())
			|| filename.startsWith(AnnotationFileDataSource.externalAppSpecificPrefix())
			|| filename.startsWith(AnnotationFileDataSource.sharedStoragePrefix()));
	}

	/**
	 * Return whether filename points to an external-app specific file
	 *
	 * @param filename the filename
	 * @return the result
	 */
	public static boolean isExternalAppSpecificFile(String filename) {
		return filename != null && (filename.startsWith(AnnotationFileDataSource.externalAppSpecificPrefix()));
	}

	/**
	 * Return whether filename points to a shared storage file
	 *
	 * @param filename the filename
	 * @return the result
	 */
	public static boolean isSharedStorageFile(String filename) {
		return filename != null && (filename.startsWith(AnnotationFileDataSource.sharedStoragePrefix()));
	}

	public static String getFileName(Application application, Uri uri) {
		// For content URIs the document id is used; any other URI uses its full string. The text
		// after the last "/" is returned, e.g. "a/b/song.gp5" gives "song.gp5". A null id from the
		// provider gives "".
		String result = uri.toString();
		if (uri.getScheme().equals("content")) {
			Cursor cursor = application.getContentResolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst())
					result = cursor.getString(0);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		if (result != null) {
			int cut = result.lastIndexOf('/');
			if (cut != -1)
				result = result.substring(cut + 1);
		} else
			result = "";
		return result;
	}

	/**
	 * Remove prefix from filename
	 *
	 * @param filename the filename
	 * @param prefix   the prefix
	 * @return the rest of the filename after the prefix
	 */
	public static String removePrefix(String filename, String prefix) {
		if (filename.startsWith(prefix))
			return filename.substring(prefix.length());
		return filename;
	}

	/**
	 * remove the potential filename prefix and the file extension
	 * @param fileName   the fileName
	 * @param prefix the prefix
	 * @return the rest of the filename after the prefix
	 */
	public static String removeFileNamePrefixAndExtension(String fileName, String prefix) {
		// The extension is cut at the last dot, so "a.b.gp5" keeps "a.b". For example,
		// ("pre/song.gp5", "pre/") gives "song".
		int index = fileName.lastIndexOf(".");
		if (index != -1)
			fileName = fileName.substring(0, index);
		if (prefix != null && fileName.startsWith(prefix))
			return fileName.substring(prefix.length());
		return fileName;
	}

	/**
	 * @param file check if the file is accessible
	 * @return true if the file is readable, false otherwise
	 */
	public static boolean isAvailable(File file) {
		return file != null && file.exists() && file.canRead();
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	public static String getLastGrantedExternalDirectory(Context context) {
		// When nothing is stored, the chooseAFolder string is returned instead of null.
		return getSharedPreferences(context).getString(LAST_GRANTED_EXTERNAL_DIRECTORY_SETTING_KEY, context.getString(R.string.chooseAFolder));
	}

	public static void setLastGrantedExternalDirectory(Context context, String value) {
		// apply() writes to disk asynchronously, but later reads from the same preferences see the
		// new value at once.
		getSharedPreferences(context).edit().putString(LAST_GRANTED_EXTERNAL_DIRECTORY_SETTING_KEY, value).apply();
	}

	public static void clearLastGrantedExternalDirectory(Context context) {
		getSharedPreferences(context).edit().remove(LAST_GRANTED_EXTERNAL_DIRECTORY_SETTING_KEY).apply();
	}

	public static boolean hasGrantedExternalDirectory(Context context) {
		return getSharedPreferences(context).contains(LAST_GRANTED_EXTERNAL_DIRECTORY_SETTING_KEY);
	}

	public static Intent getOpenDocumentTreeIntent(Application application) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		// EXTRA_INITIAL_URI exists from API 26. Older versions open the picker at its default
		// location.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Uri public_external_directory_uri = ApplicationModel.getInstance(application).getPublicExternalDirectoryUri();
			if(public_external_directory_uri != null) {
				DocumentFile documentTree = DocumentFile.fromSingleUri(application, public_external_directory_uri);
				if (documentTree != null)
					intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, documentTree.getUri());
			}
		}
		return intent;
	}

	/**
	 * Content-derived name: the internal prefix followed by 32 uppercase hex digits of the MD5 of
	 * the bytes, so identical contents always map to the same name. Null is returned only when MD5
	 * is unavailable.
	 */
	public static String computeFilenameFromContent(byte[] bytes) {
		return computeFilenameFromContent(bytes, bytes.length);
	}

	private static String computeFilenameFromContent(byte[] bytes, int length) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(bytes, 0, length);
			byte[] digest = messageDigest.digest();
			// Room for 32 hex digits plus 6 prefix characters; this is only a capacity hint.
			StringBuilder hexString = new StringBuilder(digest.length * 2 + 6);
			hexString.append(AnnotationFileDataSource.internalAppSpecificPrefix());
			for (byte b : digest)
				hexString.append(String.format("%02X", b));
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
