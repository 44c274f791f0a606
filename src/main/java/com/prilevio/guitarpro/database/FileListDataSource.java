package com.prilevio.guitarpro.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.prilevio.guitarpro.GuitarProActivity;
import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GPApplication;
import com.prilevio.guitarpro.fragments.ScorePreviewFragment;
import com.prilevio.guitarpro.importers.ScoreImporter;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.msb.MSBLoader;
import com.prilevio.guitarpro.serializable.ScoreInformationSerializable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListDataSource {
	// Prints debug logs
    private static final boolean DEBUG = false;
    
    private static final String MSB_FILE_PREFIX = "msb://";
    
    /**
     * The text after this prefix is a relative path under context.getExternalFilesDir(null), and
     * it may include subdirectories found by recursiveFileList.
     */
    public static final String EXTERNAL_PREFIX = "@external/";
    
    /**
     * The text after this prefix is a relative path under GPApplication.publicExternalDirectory().
     */
    public static final String PUBLIC_EXTERNAL_PREFIX = "@public_external/";
    
    /**
     * Runs the full resync on the calling thread with no progress dialog and no completion
     * callback.
     */
    public static void refreshFileList() {	
    	refreshFileListWithLoadingScreen(null, null);
    }
    
    /**
     * The dialog is always updated through the activity's UI thread, so this may be called from a
     * background scan; with no dialog or no activity the update is dropped.
     */
    private static void setProgressValue(final ProgressDialog progressDialog, final int value) {
    	if (progressDialog == null) {
    		return;
    	}
    	final GuitarProActivity guitarProActivity = GuitarProActivity.getInstance();
    	if (guitarProActivity == null) {
    		return;
    	}
		guitarProActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setProgress(value);
			}
    	});	
    }
    
    public static File getFileFromFilename(Context context, String filename) {
    	
    	String state = Environment.getExternalStorageState();
    	
    	try {
	    	if (filename.startsWith(EXTERNAL_PREFIX)) {
	    		boolean mExternalStorageAvailable = false;
	    		if (Environment.MEDIA_MOUNTED.equals(state)) {
	    		    // We can read and write the media
	    		    mExternalStorageAvailable = true;
	    		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    		    // We can only read the media
	    		    mExternalStorageAvailable = true;
	    		} else {
	    		    // Something else is wrong. It may be one of many other states, but all we need
	    		    //  to know is we can neither read nor write
	    		    mExternalStorageAvailable = false;
	    		}
	    		if (!mExternalStorageAvailable) {
	    			return null;
	    		}
	    		
	    		File externalDir = context.getExternalFilesDir(null);
	    		
	    		if (externalDir == null) {
	    			return null;
	    		}
	    		
	    		return (new File(externalDir, filename.substring(EXTERNAL_PREFIX.length())));
	    	} else if (filename.startsWith(PUBLIC_EXTERNAL_PREFIX)) {
	    		boolean mExternalStorageAvailable = false;
	    		if (Environment.MEDIA_MOUNTED.equals(state)) {
	    		    // We can read and write the media
	    		    mExternalStorageAvailable = true;
	    		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    		    // We can only read the media
	    		    mExternalStorageAvailable = true;
	    		} else {
	    		    // Something else is wrong. It may be one of many other states, but all we need
	    		    //  to know is we can neither read nor write
	    		    mExternalStorageAvailable = false;
	    		}
	    		if (!mExternalStorageAvailable) {
	    			return null;
	    		}
	    		
	    		File externalDir = GPApplication.publicExternalDirectory();
	    		
	    		if (externalDir == null) {
	    			return null;
	    		}
	    		
	    		return (new File(externalDir, filename.substring(PUBLIC_EXTERNAL_PREFIX.length())));
	    	}
	    	
	    	return context.getFileStreamPath(filename);
    	} catch (Exception ex) {
    		Log.e("DEBUG", "error " + ex.getMessage());
    		return null;
    	}
    }
    
    /**
     * Updates the MSB entries of the database, then notifies the callback
     */
    public static void updateMSBFilesWithDialog(final FileListDataSourceCallback callback) {
    	
    	// With no activity the method returns at once and the callback is never invoked.
    	if (GuitarProActivity.getInstance() == null) {
			return;
		}
    	
    	// The MSB update runs synchronously on the calling thread; only the callback is handed to
    	// the UI thread.
    	FileListDataSource.updateMSBFiles();
    	if (callback != null) {
    		GuitarProActivity.getInstance().runOnUiThread(new Runnable() {
	    		@Override
	    		public void run() {
	    			callback.onFinishRefreshFileListDataSource();
	    		}
	    	});
		}
    }
    
    
    
    /**
     * Populates the database with the files in the documents directory
     */
    public static void refreshFileListWithLoadingScreen(final ProgressDialog progressDialog, final FileListDataSourceCallback callback) {
		// Without an activity there is no context to scan with, so nothing is done and the
		// callback is never called.
		if (GuitarProActivity.getInstance() == null) {
			return;
		}

		int currentValue = 0;

		Context context = GuitarProActivity.getInstance().getApplicationContext();

		// Loads all the file name
		String[] filesnames = FileListDataSource.getAllFileNames(context);

		// Remove all entries in database with filename that no longer match
		// existing files
		List<String> mismatching = null;
		// First pass: collect database names whose file no longer resolves to an existing file.
		List<String> dbFilenames = FilesDatabase.getAllFilenames();

		for (String filename : dbFilenames) {
			if (filename.startsWith(MSB_FILE_PREFIX))
				continue; // The file will always mismatch a physical file so we
							// have to ignore the MSB

			File actualFile = getFileFromFilename(context, filename);

			// A name that cannot be resolved, for example while external storage is unmounted,
			// counts as missing, so its entry is deleted.
			if (actualFile != null && actualFile.exists()) {
				continue;
			}
			
			// The list is created lazily so the database delete only runs when at least one entry
			// is stale.
			if (mismatching == null) {
				mismatching = new ArrayList<String>();
			}
			mismatching.add(filename);
		}

		if (mismatching != null) {
			FilesDatabase.deleteEntryWithFilenames(mismatching);
		}

		// Create all entries into the database
		for (String name : filesnames) {
			if (progressDialog != null) {
				currentValue++; // Update the progress dialog
				// Multiplying before dividing keeps integer precision, for example max 100 and 4
				// names gives 25, 50, 75, 100; skipped preview names still advance the bar.
				int value = progressDialog.getMax() * currentValue / filesnames.length;
				FileListDataSource.setProgressValue(progressDialog, value);
			}

			// Ignore files with preview
			if (name.startsWith("preview-"))
				continue;

			// Passing no suggested name means an empty title becomes the next free "Untitled"
			// name.
			addToDatabaseFileNamed(name, null);
		}

		if (callback != null) {
			final GuitarProActivity guitarProActivity = GuitarProActivity
					.getInstance();
			// The activity is read again because it can disappear during a long scan; if it did,
			// the callback is dropped.
			if (guitarProActivity == null) {
				return;
			}
			guitarProActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onFinishRefreshFileListDataSource();
				}
			});
		}
	}
    
    /**
     * Returns paths relative to dirOrFile, for example a file "a.gp5" in subfolder "Rock" gives
     * "Rock/a.gp5". Directories are always entered and files are kept only for the listed
     * extensions, compared in lower case so "A.GP5" also matches; a null argument or a failed
     * listFiles call yields an empty list.
     */
    private static List<String> recursiveFileList(File dirOrFile) {
		
		List<String> res = new ArrayList<String>();

		if (dirOrFile != null) {

			// List all the accepted files
			File[] files = dirOrFile.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {

					// Take all the directories
					if (pathname.isDirectory()) {
						return true;
					}

					// Take all the files that ends with .gpX
					String lowerCaseFilename = pathname.getName().toLowerCase();

					if (lowerCaseFilename.endsWith(".gp3")
							|| lowerCaseFilename.endsWith(".gp4")
							|| lowerCaseFilename.endsWith(".gp5")
							|| lowerCaseFilename.endsWith(".gpx")
							|| lowerCaseFilename.endsWith(".gp")) {
						return true;
					}

					return false;
				}
			});

			if (files != null) {

				for (File file : files) {

					String filename = file.getName();

					if (file.isDirectory()) {

						List<String> recursiveFileList = FileListDataSource
								.recursiveFileList(file);

						for (String string : recursiveFileList) {
							res.add(filename + "/" + string);
						}

					} else {
						res.add(filename);
					}
				}

			}

		}
		return res;
	}

    
    private static String[] getAllFileNames(Context context) {
    	
    	
    	String[] internalFiles = context.fileList();
    	String[] externalFiles = {};
    	

    	// A null first directory, such as unavailable storage, is handled by recursiveFileList
    	// returning an empty list.
    	File[] externalDirs = context.getExternalFilesDirs(null);
    	if (externalDirs.length > 0) {
    		
    		for (File file : externalDirs) {
    			List<String> list = recursiveFileList(file);
    			
    			externalFiles = new String[list.size()];
    			
    			int i=0;
    			for (String string : list) {
					externalFiles[i++] = EXTERNAL_PREFIX + string;
				}
    			// Names with EXTERNAL_PREFIX resolve against the first directory only
    			break;
    			
    		}
    		
		}
    	
    	String[] publicExternalFiles = {};
    	
    	// No public directory means an empty public part rather than a failure.
    	File publicExternalDirectory = GPApplication.publicExternalDirectory();
    	if (publicExternalDirectory != null) {
    		List<String> list = recursiveFileList(publicExternalDirectory);
    			
    		publicExternalFiles = new String[list.size()];
    			
    			int i=0;
    			for (String string : list) {
    				publicExternalFiles[i++] = PUBLIC_EXTERNAL_PREFIX + string;
				}
    	}
    	
    	String[] filenames = new String[internalFiles.length + externalFiles.length + publicExternalFiles.length];
    	
    	System.arraycopy(internalFiles, 0, filenames, 0, internalFiles.length);
    	System.arraycopy(externalFiles, 0, filenames, internalFiles.length, externalFiles.length);
    	System.arraycopy(publicExternalFiles, 0, filenames, internalFiles.length + externalFiles.length, publicExternalFiles.length);
    	
    	return filenames;
    }
    
    // Add data to the filesystem but doesn't refresh the file list
    private static String addDataNoRefresh(byte[] data, Context context) {
    	String filename;
    	
    	try {
			filename = computeFilenameFromContent(data);

			// Check the extracted informations are valid
	    	ScoreInformations scoreInfos = ScoreImporter.getScoreInformations(new ByteArrayInputStream(data), filename);
	    	if (scoreInfos == null) {
	    		return null;
	    	}
	    	
	    	FileOutputStream outputStream;
    	
    		outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);

            // The stream is closed in finally so a failed write does not leak the descriptor; the
            // exception still reaches the outer catch and gives null.
            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }
    	} catch (Exception e) {
    		return null;
    	}
    	return filename;    	
    }
    
	/**
     * Create a unique and reproductible filename from the content of the data
     */
    public static String computeFilenameFromContent(byte[] data) {
    	return computeFilenameFromContent(data, 0, data.length);
    }
    
    /**
     * Names the byte range by its MD5 digest in upper-case hex after "score-", so 16 digest bytes
     * give 6 + 32 = 38 characters, which the builder capacity matches. Each byte is formatted as
     * two digits, so 0x0A gives "0A" and -1 gives "FF". Returns null only when MD5 is not
     * available.
     */
    public static String computeFilenameFromContent(byte[] data, int offset, int length) {
    	
    	// Compute a hash of the data passed as parameter
    	String digested;
    	
    	try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data, offset, length);
			byte[] hash = md.digest();
		    StringBuilder hex = new StringBuilder(hash.length * 2 + 6);
		    hex.append("score-");
			for (byte b : hash) {
		        hex.append(String.format("%02X", b));
		    }
			digested = hex.toString();
    	} catch (NoSuchAlgorithmException e) {
			return null;
		} 
    	    	
    	return digested;
    }
    
    /**
     * Add data at the specified filename
     */
    public static String addData(byte[] data, String suggestedName, Context context) {
    	// Add data to the file system
    	String filename = FileListDataSource.addDataNoRefresh(data, context);
    	
    	if (filename == null) {
    		return null;
    	}
    	
    	// Add the specified file in the database
    	FileListDataSource.addToDatabaseFileNamed(filename, suggestedName);
    	
    	return filename;
    }
    
    /**
     * Add data at the specified filename
     */
    public static String addDataWithContext(byte[] data, String suggestedName, Context context) {
    	
    	String filename;
    	
    	FileOutputStream outputStream;
    	
    	try {
	    	// Check the extracted informations are valid
	    	ScoreInformations scoreInfos = ScoreImporter.getScoreInformations(new ByteArrayInputStream(data), suggestedName);
	    	if (scoreInfos == null) {
	    		return null;
	    	}
	    	
	    	// Get another filename based on the content
	    	filename = FileListDataSource.computeFilenameFromContent(data);
	    	
			outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			
	        try {
	            outputStream.write(data);
	        } finally {
	            outputStream.close();
	        }
    	} catch (Exception e) {
    		return null;
    	}
    	
    	// Add the specified file in the database
    	FileListDataSource.addToDatabaseFileNamed(filename, suggestedName);
    	
    	return filename;
    }
    
    /**
     * Reset the value of the score information of a score
     */
    
    public static void resetScoreInformationsForFile(ScoreInformationSerializable newScoreInformation, Context context) {
    	String filename = newScoreInformation.getFilename();
    	ScoreInformations scoreInformations = scoreInformationForFile(filename, context);
    	
    	if (scoreInformations == null) {
    		return;
    	}
    	
    	boolean success = FilesDatabase.updateOrResetScoreInformation(scoreInformations,newScoreInformation);
    	if (!success) {
    		Log.e("DB", "Unable to reset score informations");
    	}
    }
    
    // Returns a score informations object that contains informations
    // about the file passed as parameter
    public static ScoreInformations scoreInformationForFile(String filename, Context context) {
    	
    	// Determines the correct ScoreImporter in charge
    	// to create data source
    	ByteArrayInputStream inputStream = FileListDataSource.fileByteArrayInputStream(context, filename);
    	
    	if (inputStream != null) {
    		ScoreInformations scoreInformations = ScoreImporter.getScoreInformations(inputStream, filename);
    		
    		if (scoreInformations != null) {
    			
    			if (scoreInformations.getTitle().replace(" ", "").length() == 0) {
					scoreInformations.setTitle(context.getString(R.string.UnknownTitle));
    			}
    			if (scoreInformations.getArtist().replace(" ", "").length() == 0) {
    				scoreInformations.setArtist(context.getString(R.string.UnknownArtist));
    			}
    			if (scoreInformations.getAlbum().replace(" ", "").length() == 0) {
    				scoreInformations.setAlbum(context.getString(R.string.UnknownAlbum));
    			}
    			
    			return scoreInformations;
    		} else {
    			
    			Log.d("DEBUG", "Unable to extract information of file "+filename);
    		}
    	}

    	// If everything failed, null is returned
    	return null;
    }
    
    /**
     * Add a single file to the database
     */
    public synchronized static boolean addToDatabaseFileNamed(String filename, String suggestedName) {
    	
    	if (GuitarProActivity.getInstance() == null) {
			return false;
		}
    	
    	Context context = GuitarProActivity.getInstance().getApplicationContext();
    	
    	long idForEntry = FilesDatabase.getScoreIDFromFilename(filename);
    	
    	File file = FileListDataSource.getFileFromFilename(context, filename);
    	
    	if (file == null) {
    		return false;
    	}
    	
    	// If an entry with the same filename exist, checks the modification date
    	if ((idForEntry != -1) && (file.lastModified() == FilesDatabase.getModificationTimeForScoreID(idForEntry))) {
    		return true;
    	}
    	
    	// Determines the correct ScoreImporter in charge
    	// to create data source
    	ByteArrayInputStream inputStream = FileListDataSource.fileByteArrayInputStream(context, filename);
    	if (inputStream == null) {
    		return false;
    	}
    	// During a refresh suggestedName is null here.
    	ScoreInformations scoreInformations = ScoreImporter.getScoreInformations(inputStream, suggestedName);
    	if (scoreInformations == null) {
    		return false;
    	}
    	
    	// Set default on empty fields
    	if (scoreInformations.getTitle().equals("")) {
    		if (suggestedName != null) {
    			scoreInformations.setTitle(suggestedName);
    		} else {
    			scoreInformations.setTitle(FileListDataSource.getNextUntitledName());
    		}
    	}
    	
    	if (scoreInformations.getAlbum().equals("")) {
    		scoreInformations.setAlbum("Unknown Album");
    	}
    	
    	if (scoreInformations.getArtist().equals("")) {
    		scoreInformations.setArtist("Unknown Artist");
    	}
    	
    	// if score informations were extracted correctly, add the
    	// file to the database
		FilesDatabase.createDatabaseEntry(filename, suggestedName, scoreInformations,true);
		return true;
    }
    
    /**
     * Tries "Untitled", then "Untitled 1", "Untitled 2" and so on, returning the first title with
     * no database ID. For example, when "Untitled" and "Untitled 1" exist the result is "Untitled
     * 2".
     */
    public static String getNextUntitledName() {
    	String proposedTitle = "";
        int newID = 0;
        while (true) {
        	int tid = FilesDatabase.getTitleID("Untitled" + proposedTitle);
            if (tid == -1) {
                break;
            }
            newID++;
            proposedTitle = " " + newID;
        }
        
        return ("Untitled" + proposedTitle);
    }
    
    public static boolean isAMSBFile(String filename) {
    	if (filename == null) {
    		return false;
    	}
    	return filename.startsWith(MSB_FILE_PREFIX);
    }
    
    public static String MSBFileScheme() {
    	return MSB_FILE_PREFIX;
    }
    
    /**
     * Converts the store's purchase list into ScoreInformations, marking each as GPX and filling
     * the fields the JSON lacks with empty strings. Returns null when there is no activity, no
     * loader, no purchase list, or unless the loader reports signed in and signIn() then returns
     * true.
     */
    public static List<ScoreInformations> retrieveMSBScoreInfos() {
    	
    	if (GuitarProActivity.getInstance() == null) {
			return null;
		}
    	
    	MSBLoader msbLoader = GPApplication.sharedInstance().getMsbLoader();
    	if (msbLoader == null) {
    		return null;
    	}
    	
    	if (!msbLoader.isSignedIn() || !msbLoader.signIn())
    		return null;
    	
    	List<ScoreInformations> scores = new ArrayList<ScoreInformations>();
    	
    	JSONArray list = msbLoader.retrievePurchasesJSON();
    	
    	if (list == null)
    		return null;
    	
    	try {
			for (int i = 0; i < list.length(); i++) {
				
				JSONObject scoreInfo = list.getJSONObject(i);
				ScoreInformations score = new ScoreInformations();
				
				// Each key is read with a strict getter, so a missing key throws JSONException.
				score.setTitle(scoreInfo.getString("title"));
				score.setAlbum(scoreInfo.getString("album"));
				score.setArtist(scoreInfo.getString("artist_name"));
				score.setArrangement(scoreInfo.getString("arrangement"));
				score.setMSBid(scoreInfo.getInt("id"));
				score.setScoreType(ScoreImporter.ScoreType.GPX);
				
				score.setLyricsWriter("");
				score.setTabber("");
				score.setSubTitle("");
				score.setCopyright("");
				score.setMusicWriter("");
				
				
				scores.add(score);
			}
		} catch (JSONException e) {
			// A JSON error stops the loop, and the scores parsed before it are still returned.
			Log.e("FileListDataSource", e.getMessage());
		}
    	
    	Log.d("DEBUG", "callback error retrieve");
    	
    	return scores;
    }
    
    /**
     * Without a network connection no purchase list is fetched and null is passed on, which makes
     * updateMSBFilesWithMSBScores remove the registered MSB entries unless the loader is signed in
     * and the store is unreachable.
     */
    public static void updateMSBFiles() {
    	List<ScoreInformations> purchasedList = null;
    	
    	if (GuitarProActivity.getInstance().isNetwork()) {
    		purchasedList = retrieveMSBScoreInfos();
    	}
    	
    	FileListDataSource.updateMSBFilesWithMSBScores(purchasedList);
    }
    
    /**
     * Removes each registered MSB entry whose id is not in purchasedList, clearing its preview
     * cache first, then creates an entry for every purchased score. A null or empty list removes
     * all MSB entries and adds none.
     */
    public static void updateMSBFilesWithMSBScores(List<ScoreInformations> purchasedList) {
    	
    	// Current activity running ?
		if (GuitarProActivity.getInstance() == null) {
			return;
		}
		
		MSBLoader msbLoader = GPApplication.sharedInstance().getMsbLoader();
    	if (msbLoader == null) {
    		return;
    	}
		
		// Each element pairs a score ID at [0] with its filename at [1].
		List<String[]> registered = FilesDatabase.getScoreIdAndFilenameOfRegisteredMSBFiles();
    	
		// Signed in but unreachable leaves the database untouched, so a store outage does not wipe
		// the purchases.
		if (msbLoader.isSignedIn()) {
			if (!msbLoader.isMSBReachable()) {
				return;
			}
		}
    	
    	List<String[]> toRemove = new ArrayList<String[]>();
    	
    	for (String[] scoreEntry : registered) {
			String filename = scoreEntry[1];
			
			if (!filename.startsWith(MSB_FILE_PREFIX))
				continue;
			
			String tokenized = filename.substring(MSB_FILE_PREFIX.length(), filename.length());
			int id = Integer.valueOf(tokenized);
			
			boolean bought = false;
			
			if (purchasedList != null && purchasedList.size() > 0) {
				
				for (ScoreInformations scoreInfo : purchasedList) {
					if (scoreInfo.getMSBid().intValue() == id) {
						bought = true;
						break;
					}
				}
				
			}
			
			if (!bought) {
				toRemove.add(scoreEntry);
			}
			
		}
    	
    	if (toRemove.size() > 0) {
    		for (String[] scoreEntry : toRemove) {
    			// Clear all caches of score
    			ScorePreviewFragment.invalidateCachePreviewForFile("Score", scoreEntry[1]);
    			FilesDatabase.deleteEntryWithSingleScoreID(scoreEntry[0]);
			}
    		toRemove.clear();
    	}
    	
    	if (purchasedList != null && purchasedList.size() > 0) {
    		
			for (ScoreInformations scoreInfo : purchasedList) {
				String filename = "msb://" + scoreInfo.getMSBid();
				
				FilesDatabase.createDatabaseEntry(filename, "", scoreInfo,false);
				
			}
			
		}
    }
    
    /**
     * Deletes every registered MSB entry with its cached preview, marks the loader's purchase list
     * as not fetched, then rescans local files with the activity as the callback.
     */
    public static void cleanMSBFiles() {
    	List<String[]> registered = FilesDatabase.getScoreIdAndFilenameOfRegisteredMSBFiles();
    	
    	for (String[] scoreEntry : registered) {
			// Clear all caches of score
			ScorePreviewFragment.invalidateCachePreviewForFile("Score", scoreEntry[1]);
			FilesDatabase.deleteEntryWithSingleScoreID(scoreEntry[0]);
		}
    	
    	MSBLoader msbLoader = GPApplication.sharedInstance().getMsbLoader();
    	if (msbLoader != null) {
    		msbLoader.setListFetched(false);
    	}
    	
    	FileListDataSource.refreshFileListWithLoadingScreen(null, GuitarProActivity.getInstance());
    }
    
    /**
     * Reads the resolved file fully into a byte array and wraps it so ScoreImporter can parse from
     * memory. Returns null when the name does not resolve or reading fails; read errors are
     * logged.
     */
    public static ByteArrayInputStream fileByteArrayInputStream(Context context, String filename) {
    	ByteArrayInputStream inputStream = null;
    	try {
    		File file = FileListDataSource.getFileFromFilename(context, filename);

    		if (file == null) {
    			return null;
    		}
    		FileInputStream is = new FileInputStream(file);
    		byte[] buffer = new byte[is.available()]; 
    		is.read(buffer);
    		inputStream = new ByteArrayInputStream(buffer);
    		is.close();
		} catch (FileNotFoundException e1) {
			Log.e("FileListDataSource", "Cannot open file at path " + filename);
		} catch (IOException e) {
			Log.e("FileListDataSource", e.getMessage());
		}
    	return inputStream;
    }
    
    /**
     * Implementations are called on the activity's UI thread once a refresh or MSB update has
     * finished.
     */
    public interface FileListDataSourceCallback {
    	public void onFinishRefreshFileListDataSource();
    }
}
