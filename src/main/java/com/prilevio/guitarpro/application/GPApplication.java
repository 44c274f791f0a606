/*
 * Holds the app-wide state and start-up work for the score viewer. initGPApplication creates one
 * instance, which registers the three score loaders with Core and reads the "Settings"
 * preferences. On first launch, or when no version was stored, it also seeds sample scores and
 * unpacks the bundled web files. It then loads fonts and metrics, preloads soundbank definitions
 * and creates a public documents folder. The instance keeps the display mode and the MSBLoader for
 * the rest of the app. openDocument opens a score: it asks the matching loader whether the file is
 * locked, looks for a saved password, and then either prompts for a password or goes straight to
 * the player screen or the preview fragment.
 */
package com.prilevio.guitarpro.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.core.Core;
import com.prilevio.guitarpro.database.FileListDataSource;
import com.prilevio.guitarpro.database.FilesDatabase;
import com.prilevio.guitarpro.fragments.ScorePreviewFragment;
import com.prilevio.guitarpro.importers.GPLoader;
import com.prilevio.guitarpro.importers.gp5.GP5Loader;
import com.prilevio.guitarpro.importers.gp7.GP7Loader;
import com.prilevio.guitarpro.importers.gpx.GPXLoader;
import com.prilevio.guitarpro.msb.MSBLoader;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.rendering.FontManager;
import com.prilevio.guitarpro.rendering.MetricsHelper;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.rse.SamplePlayer;
import com.prilevio.guitarpro.rse.instruments.effects.Vibrato;
import com.prilevio.guitarpro.scorestructure.RSEConstants;
import com.prilevio.guitarpro.scorestructure.Soundbank;
import com.prilevio.guitarpro.storage.StorageManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GPApplication {

    /**
     * Thresholds in density-independent pixels used by defineTabletAsDefaultDisplayMode. The width
     * value is compared with the longer screen side and the height value with the shorter one, so
     * the result does not depend on orientation.
     */
    public static final int TABLET_SCREEN_SIZE_WIDTH_MIN = 800;
    public static final int TABLET_SCREEN_SIZE_HEIGHT_MIN = 600;

    /**
     * Persisted as the boolean "tabletMode" preference, where true maps to LARGE and false to
     * SMALL when setupSharedPrefernces reads it back.
     */
    public enum ApplicationDisplayMode {
        SMALL,
        LARGE
    }

    /**
     * Singleton set once by initGPApplication; sharedInstance returns null until that has run.
     */
    private static GPApplication instance = null;

    /**
     * Context given at construction. Methods that need resources, storage or the package manager
     * return early or fall back to a default value when it is null.
     */
    private Context context;

    private ApplicationDisplayMode displayMode = ApplicationDisplayMode.SMALL;

    /**
     * Exposed through getMsbLoader. Its signed-in state is restored from the "signedIn" preference
     * during construction.
     */
    private MSBLoader msbLoader;

    // Prevent displaying several time the locked file dialog
    private boolean isLockFileDialogOpened;

    private GPApplication(@NonNull Context newContext) {
        // Created before setupSharedPrefernces runs, because that method calls setSignedIn on this
        // loader and would fail on a null field.
        msbLoader = new MSBLoader();

        isLockFileDialogOpened = false;

        context = newContext;

        // Register ScoreLoader
        Core core = Core.sharedInstance();
        // Clearing first keeps repeated construction from registering the same three loaders again
        // on top of the existing ones.
        core.clearLoaders();
        core.addLoader(new GP5Loader());
        core.addLoader(new GPXLoader());
        core.addLoader(new GP7Loader());

        // Runs after the loaders are registered. On first launch it copies the sample scores and
        // the web files, so that disk work happens inside the constructor.
        setupSharedPrefernces();

        // Load fonts and metrics
        Resources resources = newContext.getResources();
        // Without resources, fonts and metrics are skipped and only a debug line is logged.
        // Construction still goes on to the sound and storage steps.
        if (resources != null) {
            FontManager.sharedFontManager().initFont(resources.getAssets());
            MetricsHelper.init(resources.getDisplayMetrics());
        } else {
            Log.d(getClass().getName(), "Unable to load metrics and fonts");
        }

        Soundbank.enablePreloadingSample();
        Conductor.loadSoundbanksDefinitions();

        // Done last. It does nothing when the context is null or external storage is not mounted.
        initPublicExternalDirectory();
    }

    // SHARED PREFERENCES ////////////////////////////////////////////////////

    private void setupSharedPrefernces() {
        // Mode 0 is Context.MODE_PRIVATE. GPNotificationHelpers reads and writes the same
        // "Settings" file, including the review timestamp set below.
        SharedPreferences shared = context.getSharedPreferences("Settings", 0);
        // A missing key means first launch. The flag is written false right after the sample
        // scores are copied, so the copy happens once until the app data is cleared.
        boolean firstLaunch = shared.getBoolean("firstLaunch", true);
        if (firstLaunch) {
            Log.v("GuitarPro", "Copy initial file set");
            createSampleFilesSet();

            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("firstLaunch", false);
            editor.apply();

            // Starts the review-reminder clock at first launch; showReviewAlertIfNeeded measures
            // elapsed days from this stored time.
            editor.putLong("timeSinceReviewChoice", Calendar.getInstance().getTimeInMillis());
            editor.apply();
        }

        // The stored version name is replaced whenever it differs from the installed one. For
        // example, a stored null or an older name both become the current name.
        String lastVersion = shared.getString("lastVersion", null);
        String currentVersion = currentVersionName();
        if (lastVersion == null || !lastVersion.equals(currentVersion)) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("lastVersion", currentVersion);
            editor.apply();
        }

        // lastVersion still holds the value read before the update above. So the web files are
        // unpacked on first launch, or when no version name had ever been stored, but not on a
        // plain version change.
        if (firstLaunch || lastVersion == null) {
            copyWebFiles();
        }

        // A stored choice wins. When the key is absent, the physical screen size decides through
        // defineTabletAsDefaultDisplayMode.
        boolean isDisplayModeTablet = shared.getBoolean("tabletMode", defineTabletAsDefaultDisplayMode());
        displayMode = isDisplayModeTablet ? ApplicationDisplayMode.LARGE : ApplicationDisplayMode.SMALL;

        // High quality is the default, so a fresh install runs at 16000 samples per second.
        boolean isSampleRateHQ = shared.getBoolean("sampleRate", true);
        setSampleRate(isSampleRateHQ);

        boolean isSignedInPreviously = shared.getBoolean("signedIn", false);
        msbLoader.setSignedIn(isSignedInPreviously);
    }

    /**
     * Builds the path of a subfolder in the shared Documents directory; nothing is created on disk
     * here.
     */
    public static File publicExternalDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "GuitarPro");
    }

    private void initPublicExternalDirectory() {
        if (context == null) {
            return;
        }

        // Storage is only touched when it is mounted. An existing directory is left alone and is
        // not rescanned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File directory = publicExternalDirectory();
            if (!directory.exists()) {
                // mkdirs returns false when creation fails; that case is only logged, and the app
                // carries on without the folder.
                if (directory.mkdirs()) {
                    // Tell the media scanner about the new directory so that it is immediately available to the user.
                    MediaScannerConnection.scanFile(context, new String[]{directory.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                } else {
                    Log.d(getClass().getName(), "Failed to make directory " + directory.getAbsolutePath());
                }
            }
        } else {
            Log.d(getClass().getName(), "External storage not available");
        }
    }

    @Nullable
    private PackageInfo currentPackageInfo() {
        // Returns null when the context is null or the package lookup throws. The two callers map
        // null to -1 or to an empty name.
        PackageInfo packageInfo = null;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                Log.e(getClass().getName(), nameNotFoundException.getMessage());
            }
        }
        return packageInfo;
    }

    public int currentVersionCode() {
        PackageInfo packageInfo = currentPackageInfo();
        // -1 signals that package information could not be read.
        return (packageInfo != null) ? packageInfo.versionCode : -1;
    }

    public String currentVersionName() {
        PackageInfo packageInfo = currentPackageInfo();
        return (packageInfo != null) ? packageInfo.versionName : "";
    }


    // PUBLIC INTERFACE //////////////////////////////////////////////////////

    public static void initGPApplication(Context context)
    {
        // A later call keeps the first instance and ignores the new context.
        if (!isInitialized())
        {
            instance = new GPApplication(context);
        }
    }

    public static void releaseGPApplication()
    {
        isInitialized();
    }

    public static boolean isInitialized()
    {
        return instance != null;
    }

    /**
     * Returns null until initGPApplication has run, so callers that may run earlier must check
     * isInitialized first.
     */
    public static GPApplication sharedInstance()
    {
        return instance;
    }

    public ApplicationDisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Changes only the in-memory mode; the "tabletMode" preference is not written here.
     */
    public void setDisplayMode(ApplicationDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public MSBLoader getMsbLoader() {
        return msbLoader;
    }

    // INTIAL FILE SET //////////////////////////////////////////////////////

    public void createSampleFilesSet() {
        // Each call copies one raw resource into private storage under the given display name.
        // setupSharedPrefernces calls this on first launch, and it returns at once with no
        // context.
        if (context == null) {
            return;
        }
        StorageManager.copyResourceToPrivateData(context, R.raw.acoustic_blues, "Acoustic Blues.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.all_of_them_witches, "All Of Them Witches.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.anatole, "Anatole.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.arpeggiated_chords, "Arpeggiated Chords.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.arpeggio_practice, "Arpeggio Practice.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.beach_rock, "Beach Rock.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.blues, "Blues.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.bourree, "Bouree.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.chromatic_scale_practice, "Chromatic Scale Practice.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.classic_rock, "Classic Rock.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.country_ride, "Country Ride.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.diablos_dance, "Diablos Dance.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.electro_groove, "Electro Groove.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.funky, "Funky.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.guitar_pro_5_jingle_variation, "Guitar Pro 5 Jingle Variation.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.guitar_pro_6_jingle, "Guitar Pro 6 Jingle.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.hells_balls, "Hell's Ball.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.i_can_see_you_through_the_clouds, "I Can See You Through The Clouds.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.major_scale_practice, "Major Scale Practice.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.metal_solo, "Metal Solo.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.moonlight_sonata, "Moonlight Sonata.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.piano_sonata, "Piano Sonata.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.pop_rock, "Pop Rock.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.simple_pleasure, "Simple Pleasure.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.sonata, "Sonata.gpx");
        StorageManager.copyResourceToPrivateData(context, R.raw.strumming_practice, "Strumming Practice.gpx");
    }

    // FILE MANAGEMENT //////////////////////////////////////////////////////

    public void copyWebFiles() {
        if (context == null) {
            return;
        }
        final Resources resources = context.getResources();
        // The bundled zip is streamed from the raw resource. A BufferedInputStream sits under the
        // ZipInputStream so its many small reads do not each go to the resource.
        final InputStream inputStream = resources.openRawResource(R.raw.webfiles);
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        try {
            // getDir returns the private directory and creates it if needed.
            File websiteDirectory = context.getDir("webserver", Context.MODE_PRIVATE);

            // First delete all the existing file, this way we can be sure no file is obsolete
            StorageManager.deleteFilesRecursively(websiteDirectory);

            // Recreates the folder in case the recursive delete removed the directory itself along
            // with its contents.
            if (!websiteDirectory.exists()) {
                websiteDirectory.mkdirs();
            }

            ZipEntry ze;
            // Each entry is read in 1024-byte chunks until read returns -1. That value marks the
            // end of the current entry, not the end of the archive.
            byte[] buf = new byte[1024];
            int len;
            while ((ze = zipInputStream.getNextEntry()) != null) {
                String entryName = ze.getName();
                File itemFile = new File(websiteDirectory, entryName);
                // An entry whose path already exists is skipped and its file left untouched.
                if (!itemFile.exists() && !itemFile.isDirectory()) {
                    // The whole entry is buffered in memory before writing so its size can be
                    // logged; peak memory grows with the largest entry.
                    ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();
                    while ((len = zipInputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                    }
                    byte[] fileData = fileOutputStream.toByteArray();
                    Log.v("WEBSERVER", "Writing file " + entryName + " containing " + fileData.length + " bytes");
                    // The "webfiles/" folder entry is created as a directory,
                    // every other entry is written as a file at its path in the archive.
                    if (entryName.equals("webfiles/")) {
                        itemFile.mkdir();
                    } else {
                        File realFile = new File(websiteDirectory, entryName);
                        FileOutputStream realFileOutputStream = new FileOutputStream(realFile);
                        realFileOutputStream.write(fileData);
                        realFileOutputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the zip stream also closes the buffered and raw resource streams it
                // wraps.
                zipInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.v("WEBSERVER", "ZIP files copied");
    }

    // Defining the way to show the documents on the first launch


    public boolean defineTabletAsDefaultDisplayMode() {
        if (context == null) {
            return false;
        }

        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();

        // Converts pixels to dp. For example, 1920x1200 px at density 2.0 gives 960x600 dp. The
        // longer side 960 is at least 800 and the shorter side 600 is at least 600, so the result
        // is true.
        float dpHeight = metrics.heightPixels / metrics.density;
        float dpWidth = metrics.widthPixels / metrics.density;

        if (Math.max(dpHeight, dpWidth) >= TABLET_SCREEN_SIZE_WIDTH_MIN && Math.min(dpHeight, dpWidth) >= TABLET_SCREEN_SIZE_HEIGHT_MIN) {
            return true;
        }
        return false;
    }

    /**
     * Static, so it can run without an instance. It picks 16000 or 11025 samples per second and
     * assigns the shared constant first. Only then does it trigger the release-sample,
     * loaded-sample and vibrato recomputations.
     */
    public static void setSampleRate(boolean isHigh) {
        RSEConstants.SAMPLE_RATE = (isHigh) ? 16000 : 11025;

        SamplePlayer.computeReleaseSamplesValue();
        SamplePlayer.adjustSampleRateOfAllLoadedSamples(RSEConstants.SAMPLE_RATE);
        Vibrato.computePhaseIncValue();
    }


    public static boolean isKindleFire() {
        // The manufacturer and full model comparisons ignore case. The "KF" prefix check is
        // case-sensitive.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (manufacturer.equalsIgnoreCase("Amazon") && (model.equalsIgnoreCase("Kindle Fire") || model.startsWith("KF")))
        {
            return true;
        }
        return false;
    }

    /**
     * Uses the view's window token. It does nothing if the input service is unavailable.
     */
    private void hideInputKeyboard(@NonNull View view, @NonNull Activity activity) {
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void startPlayerActivity(@NonNull Activity activity, String filename, @Nullable String password) {
        // The password is null when the file is unlocked, or when it is an MSB score.
        Intent openPlayerIntent = new Intent(activity, PlayerActivity.class);
        openPlayerIntent.putExtra("File", filename);
        openPlayerIntent.putExtra("LockedFilePassword", password);
        activity.startActivity(openPlayerIntent);
    }

    private void startLoadingPreview(@NonNull ScorePreviewFragment scorePreviewFragment, String filename, @Nullable String password) {
        // Clears the old preview before storing the new name and password. The image request comes
        // last so it runs after both are set.
        scorePreviewFragment.clearPreview(true);
        scorePreviewFragment.setLastPreviewFilename(filename);
        scorePreviewFragment.setLockedFilePassword(password);
        scorePreviewFragment.setImagePreviewForFilename();
    }

    private void openLockFileDialog(final String filename, @NonNull Activity activity, final boolean forPreview) {
        // Guard flag that ignores a second request while the dialog is up. The OK, Cancel and
        // dismiss handlers each reset it.
        if (isLockFileDialogOpened) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.lockfile_dialog, null);

        TextView filenameTextView = (TextView) view.findViewById(R.id.lockedFilenameTextView);
        if (filenameTextView != null) {
            String filenameToDisplay = filename;
            // Shows the title from the files database when the name maps to a score ID, and the
            // raw file name when the lookup returns -1.
            long scoreID = FilesDatabase.getScoreIDFromFilename(filename);
            if (scoreID != -1) {
                filenameToDisplay = FilesDatabase.getTitleForScoreID(scoreID);
            }
            filenameTextView.setText(filenameToDisplay);
        }

        // inflate and set the layout for the dialog
        // pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // Forcing the keyboard to be visible to let the user enter the password
        final EditText passwordEditText = (EditText) view.findViewById(R.id.lockPasswordEditText);
        if (passwordEditText != null) {
            // We need to set the focus to the edit text to let the system knows there is something to type in.
            passwordEditText.requestFocus();
            final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
        }

        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The typed text is handed on unchecked, to the preview or the player depending on
                // forPreview. If the layout has no password field, OK opens nothing.
                if (passwordEditText != null) {
                    passwordEditText.clearFocus();
                    hideInputKeyboard(passwordEditText, activity);
                    if (forPreview) {
                        ScorePreviewFragment scorePreviewFragment = ScorePreviewFragment.getInstance();
                        if (scorePreviewFragment != null) {
                            startLoadingPreview(scorePreviewFragment, filename, passwordEditText.getText().toString());
                        }
                    } else {
                        startPlayerActivity(activity, filename, passwordEditText.getText().toString());
                    }
                }
                isLockFileDialogOpened = false;
            }
        });
        builder.setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (passwordEditText != null) {
                    passwordEditText.clearFocus();
                    hideInputKeyboard(passwordEditText, activity);
                }
                isLockFileDialogOpened = false;
            }
        });
        // Also fires on back-press, on an outside tap and after either button, so the guard flag
        // is cleared however the dialog closes.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (passwordEditText != null) {
                    passwordEditText.clearFocus();
                    hideInputKeyboard(passwordEditText, activity);
                }
                isLockFileDialogOpened = false;
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Set right after show. The handlers run later on the UI thread, so the flag stays true
        // while the dialog is visible.
        isLockFileDialogOpened = true;
    }

    public void openDocument(String filename, @NonNull Activity activity, boolean forPreview) {
        boolean isLocked = false;
        // MSB scores skip the lock check. They are always opened at once with a null password.
        if (!filename.startsWith(FileListDataSource.MSBFileScheme())) {
            // The file is not an MSB score
            InputStream fileInputStream = FileListDataSource.fileByteArrayInputStream(activity, filename);
            if (fileInputStream != null) {
                // Check whether the file is locked or not
                GPLoader loader = Core.sharedInstance().loaderByHandle(fileInputStream);
                // Only loaders that support locking are asked. A file that no registered loader
                // recognises is treated as unlocked.
                if (loader != null && loader.isFileLockingEnabled()) {
                    isLocked = loader.isDataLocked(fileInputStream);
                }
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String password = null;

        // If the file is locked we need to find the password
        if (isLocked) {
            // A password that Core saved for this file avoids the prompt. For example, a locked
            // file with a stored password ends with isLocked false, and that password goes to the
            // player or preview.
            password = Core.sharedInstance().lockedFilePassword(filename);
            if (password == null) {
                // If previous password was not found then we need to ask the user for it
                isLocked = true;
            } else {
                isLocked = false;
            }
        }

        if (isLocked) {
            // Open the password dialog
            openLockFileDialog(filename, activity, forPreview);

        } else {
            if (forPreview) {
                // If no preview fragment instance exists, the request is dropped without any
                // message.
                ScorePreviewFragment scorePreviewFragment = ScorePreviewFragment.getInstance();
                if (scorePreviewFragment != null) {
                    startLoadingPreview(scorePreviewFragment, filename, password);
                }
            } else {
                startPlayerActivity(activity, filename, password);
            }
        }
    }
}
