/*
 * Holds app-wide state and helpers that outlive any activity: a lazily created shared instance, a
 * one-time startup routine, typed settings access and the routines that open scores. init
 * registers the three score loaders with Core. It then seeds the sample scores and unpacks the
 * bundled web files when the stored settings show a first launch or a changed version name. Next
 * it sets up fonts, display metrics and soundbanks, prepares the public documents folder and
 * starts the library's storage services. Opening a score runs from openDocument or handleUri to
 * either a password dialog or PlayerActivity, and handleUri first copies the incoming bytes into
 * app storage.
 */
package com.prilevio.guitarpro.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.core.Core;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.database.relationship.ScoreWithInformations;
import com.prilevio.guitarpro.importers.GPLoader;
import com.prilevio.guitarpro.importers.ScoreImporter;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.importers.gp5.GP5Loader;
import com.prilevio.guitarpro.importers.gp7.GP7Loader;
import com.prilevio.guitarpro.importers.gpx.GPXLoader;
import com.prilevio.guitarpro.network.GPDownloadFilesTask;
import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.rendering.FontManager;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Soundbank;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.storage.StorageManager;
import com.prilevio.guitarpro.util.ConvertHelper;
import com.prilevio.guitarpro.util.Logging;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * Class intended to store the application data model, independently of any activity lifecycle
 */
public class ApplicationModel {

    public static final String GP_URL_REDIRECT_MSB_GETTING_STARTED = "https://redirect.guitar-pro.com/gp-android/mysongbook-getting-started";
    public static final String GP_URL_REDIRECT_MSB_SIGN_UP = "https://redirect.guitar-pro.com/gp-android/mysongbook-create-new-account";
    public static final String GP_URL_REDIRECT_GUITAR_PRO_SUPPORT = "https://redirect.guitar-pro.com/gp-android/support";
    public static final String GP_URL_REDIRECT_GUITAR_PRO_BLOG = "https://redirect.guitar-pro.com/gp-android/blog";
    public static final String GP_URL_REDIRECT_GUITAR_PRO_ABOUT = "https://redirect.guitar-pro.com/gp-android/guitar-pro-com";

    /**
     * Value returned by getDisplayMode, where LARGE stands for the tablet-sized layout and SMALL
     * for the rest.
     */
    public enum ApplicationDisplayMode {
        SMALL,
        LARGE
    }

    /**
     * Minimum sizes in dp checked by defineTabletAsDefaultDisplayMode. The longer screen side is
     * tested against the width value and the shorter side against the height value, so orientation
     * does not change the result.
     */
    static final int TABLET_SCREEN_SIZE_WIDTH_MIN = 800;
    static final int TABLET_SCREEN_SIZE_HEIGHT_MIN = 600;
    public static final boolean DEBUG = false;

    private final Application application;
    /**
     * Declared volatile so the unlocked null test in getInstance cannot see a partly constructed
     * object published by another thread.
     */
    private static volatile ApplicationModel instance = null;

    /**
     * Becomes true only as the last step of init, so an exception part way through leaves it
     * false.
     */
    private boolean isInitialized = false;

    /**
     * Lets openLockFileDialog ignore a second request while a password dialog is showing; the OK,
     * Cancel and dismiss handlers each reset it.
     */
    private boolean isLockFileDialogOpened = false;

    public ApplicationModel(Application application) {
        this.application = application;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the inner test
     * stops two racing threads from both constructing one. Only the call that creates the instance
     * uses its application argument; later calls return the existing instance whatever they pass.
     */
    public static ApplicationModel getInstance(Application application) {
        if (instance == null) {
            synchronized (ApplicationModel.class) {
                if (instance == null) {
                    instance = new ApplicationModel(application);
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() { return isInitialized; }

    /**
     * The steps run in a fixed order: loaders are registered, then settings are set up (which may
     * copy samples and web files), then the resource-based setup, the external folder and finally
     * the storage services.
     */
    public void init() {
        Logging.d("init application model");

        Core core = Core.sharedInstance();
        // Clearing first keeps the loader list at exactly these three entries even when init runs
        // more than once.
        core.clearLoaders();

        core.addLoader(new GP5Loader());
        core.addLoader(new GPXLoader());
        core.addLoader(new GP7Loader());

        setupSharedPrefernces();
        Resources resources = this.application.getResources();
        // When getResources returns null, fonts, metrics and soundbanks are skipped, but the rest
        // of init still runs and the model is still marked initialized.
        if (resources != null) {
            FontManager.sharedFontManager().initFont(resources.getAssets());
            DisplayMetricsHelper.init(resources.getDisplayMetrics());
            Soundbank.enablePreloadingSample();
            Conductor.loadSoundbanksDefinitions(resources);
        }
        else {
            Logging.d("Unable to load resources");
        }

        initPublicExternalDirectory();

        LibraryRepository.getInstance(this.application).startStorageServices();

        isInitialized = true;
    }

    /**
     * On a first launch, where APP_FIRST_LAUNCH is unset or true, the sample scores are copied and
     * the flag is cleared so they are not copied again. The current time is also stored under
     * APP_TIME_SINCE_REVIEW_CHOICE. After that, the current version name is stored whenever it
     * differs from the saved one.
     */
    private void setupSharedPrefernces()
    {
        boolean createOrUpdate = false;
        // 100: sample files still to be created, 101: their creation time, 102: last application version
        if (readBool(GlobalSettings.APP_FIRST_LAUNCH, true)) {
            Logging.v("Copy initial file set");
            createSampleFilesSet(this.application);
            writeBool(GlobalSettings.APP_FIRST_LAUNCH, false);
            writeLong(GlobalSettings.APP_TIME_SINCE_REVIEW_CHOICE, Calendar.getInstance().getTimeInMillis());
            createOrUpdate = true;
        }
        // Example: if "5.0" is stored and the app now reports "5.1", then "5.1" is written and the
        // web files are recopied; on the next launch both match and nothing is copied. If the
        // package info cannot be read, the name is "", and once "" is stored later runs compare
        // equal.
        String lastApplicationVersionString = readString(GlobalSettings.APP_LAST_VERSION);
        String versionString = currentVersionName(this.application);
        if (lastApplicationVersionString == null || !lastApplicationVersionString.equals(versionString)) {
            writeString(GlobalSettings.APP_LAST_VERSION, versionString);
        }

        // Web files are recopied on a first run, when no version was stored before, or when the
        // stored version string differs from the current one.
        createOrUpdate = createOrUpdate || lastApplicationVersionString == null
                || !lastApplicationVersionString.equals(versionString);

        if (createOrUpdate) {
            copyWebFiles();
        }
    }

    /**
     * Gets the file for the public external directory {@code GuitarPro} located in {@code Documents}
     * @return The {@link File} of the public external directory {@code GuitarPro}
     */
    public File publicExternalDirectory() {
        // Only builds the path; initPublicExternalDirectory is what creates the folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "GuitarPro");
    }

    /**
     * Stays null until the media scanner callback started in initPublicExternalDirectory delivers
     * a value. The scan completes asynchronously, so a read right after init can still return
     * null.
     */
    private Uri publicExternalDirectoryUri = null;
    public Uri getPublicExternalDirectoryUri() {
        return publicExternalDirectoryUri;
    }

    /**
     * When storage is not mounted, only a log line is written. If mkdirs fails and the folder
     * still does not exist, the scan is skipped and the URI stays as it was.
     */
    private void initPublicExternalDirectory() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File directory = publicExternalDirectory();
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    Logging.d("Failed to make directory " + directory.getAbsolutePath());
                }
            }

            if (directory.exists()) {
                // Reset before scanning so that a value from an earlier init is not returned while
                // the new scan is pending.
                publicExternalDirectoryUri = null;
                MediaScannerConnection.scanFile(application, new String[] {directory.toString()},null,
                        (path, uri) -> {
                            Logging.i("Scanned " + path + ":");
                            Logging.i("-> uri=" + uri);
                            publicExternalDirectoryUri = uri;
                        });
            }
        } else {
            Logging.d("External storage not available");
        }
    }

    /**
     * Returns null, after logging, when the package manager cannot find this app's own package;
     * the two callers below turn that into -1 and "".
     */
    private static PackageInfo currentPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException error) {
            Logging.e(error.getMessage());
        }
        return null;
    }

    public static int currentVersionCode(Context context) {
        PackageInfo packageInfo = currentPackageInfo(context);
        return packageInfo != null  ? packageInfo.versionCode : -1;
    }

    public static String currentVersionName(Context context) {
        PackageInfo packageInfo = currentPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : "";
    }

    /**
     * Example: version name "7.0" with code 42 gives "7.0.42"; without package info the result is
     * ".-1".
     */
    public static String fullCurrentVersionName(Context context) {
        return currentVersionName(context) + "." + currentVersionCode(context);
    }

    /**
     * defineTabletAsDefaultDisplayMode is evaluated on every call, even when a stored value
     * exists, because it is computed as the argument.
     */
    public ApplicationDisplayMode getDisplayMode() {
        // APP_TABLET_MODE holds the stored choice. When it is unset, the screen-size test decides, and a
        // tablet-sized screen gives LARGE.
        return (readBool(GlobalSettings.APP_TABLET_MODE, defineTabletAsDefaultDisplayMode())) ? ApplicationDisplayMode.LARGE : ApplicationDisplayMode.SMALL;
    }


    /**
     * Copies each bundled raw score into private app storage under the given display file name;
     * setupSharedPrefernces calls it on first launch.
     */
    public void createSampleFilesSet(Application context) {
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

    /**
     * Unpacks the raw webfiles zip resource into the private "webserver" directory. Each entry is
     * read fully into memory and then written under the folder, with the entry name used as its
     * relative path. An IOException ends extraction at that entry, but the zip stream is still
     * closed in the finally block.
     */
    public void copyWebFiles() {
        // öffne eine Variable für die ZIP Datei
        Resources resources = this.application.getResources();
        InputStream zipstream = resources.openRawResource(R.raw.webfiles);
        BufferedInputStream buffZipstream = new BufferedInputStream(zipstream);
        ZipInputStream zip = new ZipInputStream(buffZipstream);

        File destinationFolder = this.application.getDir("webserver", Context.MODE_PRIVATE);
        // Emptying and recreating the folder means files from an earlier copy that are missing
        // from the current archive do not remain.
        StorageManager.deleteFilesRecursively(destinationFolder);
        destinationFolder.mkdirs();

        try {
            int bufferSize = 1024;
            byte[] b = new byte[bufferSize];
            ZipEntry ze;

            while ((ze = zip.getNextEntry()) != null) {
                String destinationFile = ze.getName();
                File file = new File(destinationFolder, destinationFile);

                // Because the folder was just cleared, an entry is skipped only when an earlier
                // entry in the same archive already created that path.
                if (!file.exists() && !file.isDirectory()) {

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int nrOfBytes;
                    // zip.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop gathers exactly one entry's bytes.
                    while ((nrOfBytes = zip.read(b)) != -1) {
                        byteArrayOutputStream.write(b, 0, nrOfBytes);
                    }
                    byte[] data = byteArrayOutputStream.toByteArray();

                    Logging.v("Writing file " + destinationFile + " containing " + data.length + " bytes");
                    // Only the entry named exactly "webfiles/" becomes a directory; every other
                    // entry is written as a file, so files inside that folder rely on this entry
                    // coming earlier in the archive.
                    if (destinationFile.equals("webfiles/")) {
                        file.mkdir();
                    } else {
                        File logfile = new File(destinationFolder, destinationFile);
                        FileOutputStream fos = new FileOutputStream(logfile);
                        fos.write(data);
                        fos.close();
                    }
                }  // end if if (!file.exists() && !file.isDirectory())
            }  // end while
        } catch (IOException e) {
            // Files already written before the failure stay on disk.
            e.printStackTrace();
        } finally {
            try {
                zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logging.v("ZIP files copied");
    }


    /**
     * Gives static access to resources for code with no Context; it returns null until getInstance
     * has created the instance.
     */
    public static Resources getResources() {
        return (ApplicationModel.instance != null) ? ApplicationModel.instance.application.getResources() : null;
    }

    /**
     * Determines whether the screen is large enough to use the tablet layout by default.
     * @return result of the determination
     */
    public boolean defineTabletAsDefaultDisplayMode() {
        Resources resources = this.application.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        float itemHeightPx = (float) displayMetrics.heightPixels;
        float dpi = displayMetrics.density;

        // Pixels divided by density give dp. Example: 1600x2560 px at density 2.0 is 800x1280 dp;
        // the shorter side, 800, is at least 600 and the longer, 1280, is at least 800, so the
        // result is true. A 1080x1920 screen at density 3.0 is 360x640 dp, which fails both tests.
        float itemHeightDp = itemHeightPx / dpi;
        float itemWidthDp = ((float) displayMetrics.widthPixels) / dpi;
        float shorterSize = Math.min(itemHeightDp, itemWidthDp);
        float longestSize = Math.max(itemHeightDp, itemWidthDp);

        return (longestSize  >= TABLET_SCREEN_SIZE_WIDTH_MIN)
                && (shorterSize >= TABLET_SCREEN_SIZE_HEIGHT_MIN);
    }

    /**
     * Indicates if this is run on Kindle Fire device
     */
    public static boolean isKindleFire() {
        final String manufacturer = Build.MANUFACTURER;
        final String thisModel = Build.MODEL;
        // The manufacturer must match ignoring case. The model must then either equal the fixed
        // name ignoring case or start with "KF", and that prefix test is case-sensitive.
        return ((manufacturer.equalsIgnoreCase("Amazon"))
                && (thisModel.equalsIgnoreCase("Kindle Fire")
                    || thisModel.startsWith("KF")));
    }

    /**
     * Hides the keyboard using the view's window token; nothing happens when the input service is
     * unavailable.
     */
    private void hideInputKeyboard(View v, Activity activity)
    {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The password is null for unlocked files. For references that ConvertHelper.isMsbFile
     * accepts, the extracted id is also passed under PRIMARY_KEY_INTENT_KEY, alongside the full
     * reference.
     */
    private void startPlayerActivity(Activity activity, String uniqueFileRef, String lockedPassword)
    {
        Intent playerActivityIntent = new Intent(activity, PlayerActivity.class);
        if (ConvertHelper.isMsbFile(uniqueFileRef)) {
            playerActivityIntent.putExtra("PRIMARY_KEY_INTENT_KEY", ConvertHelper.extractMsbResId(uniqueFileRef));
        }
        playerActivityIntent.putExtra("RESOURCE_ID_INTENT_KEY", uniqueFileRef);
        playerActivityIntent.putExtra("LOCKED_PASSWORD_INTENT_KEY", lockedPassword);
        activity.startActivity(playerActivityIntent);
    }

    /**
     * The prompt shows the score title from the library, or the filename when there is no record
     * or no title. OK starts the player with the typed text as the password, and Cancel only
     * closes the dialog. The keyboard is forced open when the dialog shows and hidden on every way
     * of closing it.
     */
    private void openLockFileDialog(String filename, Activity activity) {
        if (isLockFileDialogOpened) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogRoot = inflater.inflate(R.layout.lockfile_dialog, null);
        TextView textView = (TextView)dialogRoot.findViewById(R.id.lockedFilenameTextView);
        if (textView != null) {
            ScoreWithInformations info = LibraryRepository.getInstance(this.application).getScoreWithInformation(filename);
            textView.setText(info != null && info.titleEntity != null ? info.titleEntity.getName() : filename);
        }
        builder.setView(dialogRoot);

        EditText lockPasswordEditText = (EditText)dialogRoot.findViewById(R.id.lockPasswordEditText);
        if (lockPasswordEditText != null) {
            lockPasswordEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

        builder.setPositiveButton(activity.getString(android.R.string.ok), (dialog, which) -> {
            if (lockPasswordEditText != null) {
                lockPasswordEditText.clearFocus();
                hideInputKeyboard(lockPasswordEditText, activity);
                startPlayerActivity(activity, filename, lockPasswordEditText.getText().toString());
            }
            isLockFileDialogOpened = false;
        });
        builder.setNegativeButton(activity.getString(android.R.string.cancel), (dialog, which) -> {
            if (lockPasswordEditText != null) {
                lockPasswordEditText.clearFocus();
                hideInputKeyboard(lockPasswordEditText, activity);
            }
            isLockFileDialogOpened = false;
        });
        builder.setOnDismissListener(dialog -> {
            if (lockPasswordEditText != null) {
                lockPasswordEditText.clearFocus();
                hideInputKeyboard(lockPasswordEditText, activity);
            }
            isLockFileDialogOpened = false;
        });
        AlertDialog mPasswordDialog = builder.create();
        mPasswordDialog.show();
        // The flag is set after show, and every close path clears it, so no more than one password
        // dialog is open at a time.
        isLockFileDialogOpened = true;
    }

    /**
     * Uses the same PRIMARY_KEY_INTENT_KEY extra that startPlayerActivity uses for MSB references,
     * here carrying the given id.
     */
    public void openNotePadDocument(long idTunes, Activity activity) {
        Intent notePadActivityIntent = new Intent(activity, NotePadActivity.class);
        notePadActivityIntent.putExtra("PRIMARY_KEY_INTENT_KEY", idTunes);
        activity.startActivity(notePadActivityIntent);
    }

    public void openDocument(ScoreDataModel scoreDataModel, Activity activity) {
        openDocument(scoreDataModel.getFilename(), activity);
    }

    /**
     * References accepted by isMsbFile are not probed and always open directly. Any other file is
     * read into a stream, and Core picks a loader for it. The file counts as locked when that
     * loader has locking enabled and dataLockType returns 3. For a locked file, a password already
     * held by Core is passed straight to the player; the dialog appears only when Core has none.
     */
    public void openDocument(String filename, Activity activity) {
        String lockedPassword = null;
        boolean isLockedFile = false;
        if (!ConvertHelper.isMsbFile(filename)) {
            InputStream inputStream = FileListDataSource.fileByteArrayInputStream(this.application, filename);
            if (inputStream != null) {
                GPLoader loader = Core.sharedInstance().loaderByHandle(inputStream);
                // Short-circuiting means dataLockType runs only when a loader was found and
                // locking is enabled; the stream is closed afterwards in either case.
                isLockedFile = loader != null && loader.isFileLockingEnabled() && loader.dataLockType(inputStream) == 3;
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        if (isLockedFile) {
            lockedPassword = Core.sharedInstance().lockedFilePassword(filename);
        }
        boolean forceDialog = isLockedFile && lockedPassword == null;
        if (forceDialog) {
            openLockFileDialog(filename, activity);
        } else {
            startPlayerActivity(activity, filename, lockedPassword);
        }
    }

    /**
     * Each accessor below gets the GlobalSettings instance for the application and forwards the
     * key and value unchanged.
     */
    public boolean readBool(int key, boolean defaultValue) {
        return GlobalSettings.getInstance(this.application).readBool(key, defaultValue);
    }

    public void writeBool(int key, boolean newValue) {
        GlobalSettings.getInstance(this.application).writeBool(key, newValue);
    }

    public int readInt(int key, int defaultValue) {
        return GlobalSettings.getInstance(this.application).readInt(key, defaultValue);
    }

    public void writeInt(int key, int newValue) {
        GlobalSettings.getInstance(this.application).writeInt(key, newValue);
    }

    /**
     * Has no default parameter; it always passes 0 as the default to GlobalSettings.
     */
    public float readFloat(int key) {
        return GlobalSettings.getInstance(this.application).readFloat(key, 0);
    }

    public void writeFloat(int key, float newValue) {
        GlobalSettings.getInstance(this.application).writeFloat(key, newValue);
    }

    public long readLong(int key, long defaultValue) {
        return GlobalSettings.getInstance(this.application).readLong(key, defaultValue);
    }

    public void writeLong(int key, long newValue) {
        GlobalSettings.getInstance(this.application).writeLong(key, newValue);
    }

    public String readString(int key) {
        return GlobalSettings.getInstance(this.application).readString(key);
    }

    public void writeString(int key, String newValue) {
        GlobalSettings.getInstance(this.application).writeString(key, newValue);
    }

    /**
     * Does nothing when the activity is null. Otherwise it hands the URL to whatever app handles
     * ACTION_VIEW.
     */
    public static void startWebViewActivity(Activity activity, String url) {
        if (activity == null) return;

        Intent myWebLink = new Intent(Intent.ACTION_VIEW);
        myWebLink.setData(Uri.parse(url));
        activity.startActivity(myWebLink);
    }

    /**
     * Shows a fixed download-failure message with a single OK button that cancels the dialog.
     */
    private void showErrorDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.UnableToDownloadFile)
                .setNegativeButton(android.R.string.ok, (dialog, id) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the file named by the fileOpenedFromURI extra, if there is one. The extra and the
     * intent data are cleared before opening, so a later pass over the same intent finds nothing
     * to open.
     */
    private void startPlayerFromURI(Activity activity) {
        String filename = activity.getIntent().getStringExtra("fileOpenedFromURI");
        if (filename != null) {
            activity.getIntent().removeExtra("fileOpenedFromURI");
            activity.getIntent().setData(null);
            openDocument(filename, activity);
        }
    }

    /**
     * For http, the download runs in GPDownloadFilesTask and the result is handled in its
     * callback. For content and file schemes, the bytes are read into memory on the calling thread
     * and then stored through StorageManager. Only the file scheme supplies a file name from the
     * path; for content, a name is built from the score title.
     */
    public void handleUri(final Activity activity, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme.equals("http")) {
            new GPDownloadFilesTask(result -> {
                // A null result means the download produced nothing. In that case, or when storing
                // fails, the intent data is cleared so the same URI is not processed again.
                if (result == null || !StorageManager.handleFileOpenFromURI(activity, result.stream, result.filename)) {
                    activity.getIntent().setData(null);
                    showErrorDialog(activity);
                }
                else {
                    Logging.e("handle uri on posteExecute");

                    startPlayerFromURI(activity);
                }
            })
                    .execute(uri);
        }
        else {
            InputStream is = null;
            String filename = null;
            try {
                if (scheme.equals("content")) {
                    ContentResolver cr = this.application.getContentResolver();
                    is = cr.openInputStream(uri);
                } else if (scheme.equals("file")) {
                    String filepath = uri.getPath();
                    File file = new File(filepath);
                    is = new FileInputStream(filepath);
                    filename = file.getName();
                }
            } catch (FileNotFoundException e) {
                String errorMessage = e.getMessage();
                Logging.e(errorMessage != null ? errorMessage : "FileNotFoundException");
            }

            // The stream is null when the scheme is neither content nor file, or when opening
            // failed; in both cases nothing more happens and no dialog is shown.
            if (is != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int size;
                try {
                    while ((size = is.read(buffer)) != -1) {
                        os.write(buffer, 0, size);
                    }
                    is.close();
                } catch (IOException e) {
                    String errorMessage = e.getMessage();
                    Logging.e(errorMessage != null ? errorMessage : "IOException");
                    // A read error leaves only part of the file, so nothing is stored.
                    activity.getIntent().setData(null);
                    showErrorDialog(activity);
                    return;
                }
                if (filename == null) {
                    // No file name available: build one from the score title
                    ByteArrayInputStream scoreStream = new ByteArrayInputStream(os.toByteArray());
                    // Core detects the score type from the bytes, and the library supplies the
                    // next untitled name. If no title can be read, that untitled name is used, and
                    // makeFilename combines the chosen title with the detected type.
                    ScoreImporter.ScoreType scoreType = Core.sharedInstance().scoreType(scoreStream);
                    String untitled = LibraryRepository.getInstance(this.application).getNextUntitledTitle();
                    ScoreInformations scoreInformations = ScoreImporter.getScoreInformations(scoreStream, untitled, scoreType);
                    String resolvedTitle = scoreInformations != null && scoreInformations.getTitle() != null ? scoreInformations.getTitle() : untitled;
                    filename = ScoreImporter.makeFilename(resolvedTitle, scoreType);
                }
                // As on the download path, a failed store clears the intent data and shows the
                // error dialog; a successful one opens the stored file through startPlayerFromURI.
                if (!StorageManager.handleFileOpenFromURI(activity, os, filename)) {
                    activity.getIntent().setData(null);
                    showErrorDialog(activity);
                }
                else {
                    startPlayerFromURI(activity);
                }
            }
        }
    }

    public boolean showMsb () {
        // APP_SHOW_MY_SONG_BOOK defaults to true.
        return readBool(GlobalSettings.APP_SHOW_MY_SONG_BOOK, true);
    }
}
