/*
 * Wires application start-up and document opening together. init registers three score loaders
 * with the shared Core, runs first-launch and per-version setup through the settings wrappers,
 * prepares fonts, display metrics and sound definitions from resources, creates the public
 * documents folder and starts library storage. Opening a score goes from a URI or filename through
 * openDocument, which probes the data for a lock and then either starts the player directly or
 * first asks for a password in a dialog. Every read/write helper forwards to GlobalSettings with
 * an integer key, so a value written under one key is read back by that same key.
 */
package com.prilevio.guitarpro.huawei.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.core.Core;
import com.prilevio.guitarpro.huawei.data.model.ScoreDataModel;
import com.prilevio.guitarpro.huawei.database.relationship.ScoreWithInformations;
import com.prilevio.guitarpro.huawei.importers.GPLoader;
import com.prilevio.guitarpro.huawei.importers.ScoreImporter;
import com.prilevio.guitarpro.huawei.importers.ScoreInformations;
import com.prilevio.guitarpro.huawei.importers.gp5.GP5Loader;
import com.prilevio.guitarpro.huawei.importers.gp7.GP7Loader;
import com.prilevio.guitarpro.huawei.importers.gpx.GPXLoader;
import com.prilevio.guitarpro.huawei.network.GPDownloadFileInfo;
import com.prilevio.guitarpro.huawei.network.GPDownloadFilesTask;
import com.prilevio.guitarpro.huawei.notepad.NotePadActivity;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;
import com.prilevio.guitarpro.huawei.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.huawei.rendering.FontManager;
import com.prilevio.guitarpro.huawei.rse.Conductor;
import com.prilevio.guitarpro.huawei.scorestructure.Soundbank;
import com.prilevio.guitarpro.huawei.storage.FileListDataSource;
import com.prilevio.guitarpro.huawei.storage.StorageManager;
import com.prilevio.guitarpro.huawei.util.ConvertHelper;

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

/**
 * Class that holds common application data
 */
public class ApplicationModel {
    public static final String GP_URL_REDIRECT_MSB_GETTING_STARTED = "https://redirect.guitar-pro.com/gp-android/mysongbook-getting-started";
    public static final String GP_URL_REDIRECT_GUITAR_PRO_ABOUT = "https://redirect.guitar-pro.com/gp-android/guitar-pro-com";
    public static final String GP_URL_REDIRECT_GUITAR_PRO_BLOG = "https://redirect.guitar-pro.com/gp-android/blog";
    public static final String GP_URL_REDIRECT_MSB_SIGN_UP = "https://redirect.guitar-pro.com/gp-android/mysongbook-create-new-account";
    public static final String GP_URL_REDIRECT_GUITAR_PRO_SUPPORT = "https://redirect.guitar-pro.com/gp-android/support";

    /**
     * What is the minimum width of a tablet for Guitar Pro to use the large screen user interface.
     */
    static final int TABLET_SCREEN_SIZE_WIDTH_MIN = 800;
    /**
     * What is the minimum height of a tablet for Guitar Pro to use the large screen user interface.
     */
    static final int TABLET_SCREEN_SIZE_HEIGHT_MIN = 600;
    /**
     * The Application given to the first getInstance call; it supplies the resources, settings,
     * private directories and content resolver used everywhere below.
     */
    private final Application application;
    /**
     * Singleton
     */
    private static volatile ApplicationModel instance = null;
    /**
     * Ensures the lock file dialog is not shown more than once at a time.
     */
    private boolean isLockFileDialogOpened = false;

    /**
     * Returns the shared model, creating it on the first call with double-checked locking; the
     * volatile field makes a fully constructed instance visible to other threads. Later calls
     * ignore their argument and return the instance built from the first Application.
     */
    public static ApplicationModel getInstance(Application application) {
        if (instance == null) {
            // do only synchronize once the singleton is not instanciated,
            synchronized (ApplicationModel.class) {
                // check once again in a synchronized block in case of flow change
                if (instance == null) {
                    instance = new ApplicationModel(application);
                }
            }
        }
        return instance;
    }

    public ApplicationModel(Application application) {
        this.application = application;
    }

    /**
     * SMALL and LARGE pick between the normal and the large screen interface; getDisplayMode
     * chooses one from the stored setting or the screen size.
     */
    public enum ApplicationDisplayMode {
        SMALL,
        LARGE
    }

    /**
     * openDocument and handleUri look loaders up in Core, so they rely on the GP5, GPX and GP7
     * loaders registered here. Preferences are set up before any resource-based initialisation,
     * and library storage services start last, after the public folder exists.
     */
    public void init() {
        Core core = Core.sharedInstance();
        // cleanup previous state
        core.clearLoaders();
        // prepare loaders
        core.addLoader(new GP5Loader());
        core.addLoader(new GPXLoader());
        core.addLoader(new GP7Loader());
        // setup preferences
        setupSharedPrefernces();

        // Without resources, fonts, display metrics and sound bank definitions stay uninitialised
        // and only a debug message is logged; the directory and storage steps after this block
        // still run.
        Resources resources = application.getResources();
        if (resources != null) {
            FontManager.sharedFontManager().initFont(resources.getAssets());
            DisplayMetricsHelper.init(resources.getDisplayMetrics());
            Soundbank.enablePreloadingSample();
            Conductor.loadSoundbanksDefinitions(resources);
        } else {
            Log.d(ApplicationModel.class.getName(), "Unable to load resources");
        }
        initPublicExternalDirectory();
        LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
        libraryRepository.startStorageServices();
    }

    /**
     * The flag read with key 100 defaults to true, so the sample scores are copied on a launch
     * where it was never written; writing false afterwards, plus storing the current time under
     * key 101, keeps later launches from copying them again.
     */
    private void setupSharedPrefernces() {
        boolean initialCopyDone = false;
        // setup the shared preferences to defaults if it is the first time launching the app
        if (readBool(100, true)) {
            Log.v("GuitarPro", "Copy initial file set");
            createSampleFilesSet(application);
            writeBool(100, false);
            // store the installation date
            writeLong(101, Calendar.getInstance().getTimeInMillis());

            initialCopyDone = true;
        }
        // keep track of the application version the web files belong to
        String savedWebVersion = readString(102);
        // currentVersionName yields an empty string when the package lookup fails, so a value, not
        // null, is still stored under key 102 and compared on the next launch.
        String currentWebVersion = currentVersionName(application);
        // The null test comes first so equals is never called on a null saved version; the unpack
        // condition below relies on the same short-circuit. Example: when the saved and current
        // values differ, the new value is stored and the web files are unpacked again; when they
        // match on a later launch, neither happens.
        if (savedWebVersion == null || !savedWebVersion.equals(currentWebVersion)) {
            // update saved version
            writeString(102, currentWebVersion);
        }
        // decompress the web files if needed
        if (initialCopyDone | (savedWebVersion == null) || !savedWebVersion.equals(currentWebVersion)) {
            // The web files are unpacked when this launch did the initial sample copy, when
            // no web version had been saved before, or when the saved version differs from the
            // current one.
            copyWebFiles();
        }
    }

    /**
     * @return The directory in which to store public user files on external storage.
     */
    @SuppressWarnings("deprecation")
    public File publicExternalDirectory() {
        // Only builds the File for a subfolder of the shared Documents directory;
        // initPublicExternalDirectory is what creates it on disk.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "GuitarPro");
    }

    /**
     * Create our folder visible to the user
     */
    private void initPublicExternalDirectory() {
        // check sdcard
        String state = Environment.getExternalStorageState();
        // if is writable
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // The folder is created only when it is missing, and the media scanner is told about
            // it only after mkdirs succeeds, so an existing folder is not rescanned; the scan
            // callback just logs the path and URI.
            File publicExternalDirectory = publicExternalDirectory();
            // check if directory already exists
            if (!publicExternalDirectory.exists()) {
                if (publicExternalDirectory.mkdirs()) {
                    // notify OS that storage directory is ready
                    MediaScannerConnection.scanFile(application,
                        new String[]{publicExternalDirectory.toString()}, null,
                        (path, uri) -> {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        });
                }
                else {
                    Log.d(Application.class.getName(), "Failed to make directory " + publicExternalDirectory.getAbsolutePath());
                }
            }
        }
        else {
            Log.d(Application.class.getName(), "External storage not available");
        }
    }

    /**
     * Looks up this package's own PackageInfo with no extra flags; a NameNotFoundException is
     * logged and gives null, which currentVersionCode turns into -1 and currentVersionName into an
     * empty string.
     */
    private static PackageInfo currentPackageInfo(Context context) {
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException pmException) {
            Log.e(Application.class.getName(), pmException.getMessage());
        }
        return pi;
    }

    public static int currentVersionCode(Context context) {
        PackageInfo pi = currentPackageInfo(context);
        return pi != null ? pi.versionCode : -1;
    }

    public static String currentVersionName(Context context) {
        PackageInfo pi = currentPackageInfo(context);
        return pi != null ? pi.versionName : "";
    }

    /**
     * The choice stored under key 103 wins; until it is written, the screen-size test supplies the
     * default. Example: a 1920x1200 px screen at density 2.0 measures 960x600 dp, which passes
     * both limits, so the default is LARGE.
     */
    public ApplicationDisplayMode getDisplayMode() {
        // read the stored display mode, defaulting to the one matching the screen size
        return readBool(103, defineTabletAsDefaultDisplayMode())
            ? ApplicationDisplayMode.LARGE
            : ApplicationDisplayMode.SMALL;
    }

    /**
     * Creates a set of demo files
     */
    public void createSampleFilesSet(Application context) {
        // add demo files
        StorageManager.copyResourceToPrivateData(context, R.raw.acoustic_blues, "Acoustic Blues.gpx");
        // Each call copies one raw resource into private data under the given display filename;
        // setupSharedPrefernces calls this method when the first-launch flag is still true.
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
     * Copy web files to application data directory
     */
    public void copyWebFiles() {
        // copy the ZIP file from resources
        InputStream iStream = application.getResources().openRawResource(R.raw.webfiles);
        // The raw archive is buffered and read entry by entry through getNextEntry.
        ZipInputStream zinput = new ZipInputStream(new BufferedInputStream(iStream));
        ZipEntry ze = null;

        // The private webserver directory is emptied recursively and recreated before extraction,
        // so files from an earlier archive are gone before the new ones are written.
        File webServer = application.getDir("webserver", Context.MODE_PRIVATE);
        StorageManager.deleteFilesRecursively(webServer);
        if (!webServer.exists()) {
            webServer.mkdirs();
        }
        try {
            // One 1 KB buffer is reused for every entry; each entry's bytes are gathered in memory
            // before anything is written to disk.
            byte[] buffer = new byte[1024];
            int count;

            // Each entry's path is resolved under the webserver directory, and an entry is
            // extracted only when no file exists at that path yet.
            while ((ze = zinput.getNextEntry()) != null) {
                String zipname = ze.getName();
                File theFile = new File(webServer, zipname);
                // write only if the file doesn't exist
                if (!theFile.exists()) {
                    // skip existing directories
                    if (theFile.isDirectory())
                        continue;

                    // read the decompressed data
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // whole archive, so this loop collects exactly one entry's data.
                    while ((count = zinput.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                    }
                    byte[] bytes = baos.toByteArray();

                    Log.v("WEBSERVER", "Writing file " + zipname + " containing " + bytes.length + " bytes");

                    // it's a directory?
                    if (zipname.equals("webfiles/")) {
                        // The entry named webfiles/ becomes a directory; every other entry is
                        // written as a file at its entry path under the webserver directory.
                        theFile.mkdir();
                    } else {
                        // copy the file
                        theFile = new File(webServer, zipname);
                        FileOutputStream fos = new FileOutputStream(theFile);
                        fos.write(bytes);
                        fos.close();
                    }
                }
            }
        } catch (IOException ie) {
            // An I/O error ends extraction at the current entry; files already written stay on
            // disk, and the finally block still closes the ZIP stream.
            ie.printStackTrace();
        } finally {
            try {
                zinput.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }
        Log.v("WEBSERVER", "ZIP files copied");
    }

    /**
     * Gives resources to code that has no Context; it returns null until getInstance has created
     * the shared instance.
     */
    public static Resources getResources(){
        if (instance != null)
            return instance.application.getResources();
        return null;
    }

    /**
     * Compares the screen in density-independent pixels against the tablet minimums, matching the
     * longer side to the width minimum and the shorter to the height minimum, so rotation does not
     * change the result. Example: 1080x1920 px at density 3.0 is 360x640 dp, below both limits, so
     * it returns false.
     */
    public boolean defineTabletAsDefaultDisplayMode() {

        Resources res = application.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        // first convert pixel height/width to dp
        float heightInDP = displayMetrics.heightPixels / displayMetrics.density;
        float widthInDP = displayMetrics.widthPixels / displayMetrics.density;
        // determine whether to show large player based on screen real estage in dp
        return Math.max(heightInDP, widthInDP) >= (float) TABLET_SCREEN_SIZE_WIDTH_MIN
            && Math.min(heightInDP, widthInDP) >= (float) TABLET_SCREEN_SIZE_HEIGHT_MIN;
    }

    /**
     * KindleFire detection method
     */
    public static boolean isKindleFire() {
        // True only when the manufacturer matches ignoring case and the model either equals the
        // full model name ignoring case or starts with the two-letter prefix, which is compared
        // case-sensitively.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer.equalsIgnoreCase("Amazon")
            && (model.equalsIgnoreCase("Kindle Fire") || model.startsWith("KF"));
    }

    /**
     * Hides the soft keyboard bound to the window of the given view, and does nothing when the
     * input service cannot be obtained.
     */
    private void hideInputKeyboard(View rootView, Activity activity) {
        // hide virtual keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * Packs the extras the player reads: the resource ID, the lock password (null when
     * openDocument found no lock) and, for an MSB resource, the primary key extracted from its ID.
     */
    private void startPlayerActivity(Activity activity, String resourceId, String lockFilePassword) {
        Intent intent = new Intent(activity, PlayerActivity.class);

        // For a MSB file, pass its primary key as well
        if (ConvertHelper.isMsbFile(resourceId)) {
            intent.putExtra("PRIMARY_KEY_INTENT_KEY", ConvertHelper.extractMsbResId(resourceId));
        }

        // pass resource ID to the player
        intent.putExtra("RESOURCE_ID_INTENT_KEY", resourceId);
        intent.putExtra("LOCKED_PASSWORD_INTENT_KEY", lockFilePassword);

        activity.startActivity(intent);
    }

    /**
     * Prompts for the password of a locked score; while a dialog is up, the flag makes any further
     * call return at once. The label shows the library title when the repository has one and the
     * raw filename otherwise.
     */
    private void openLockFileDialog(final String filename, final Activity activity) {

        if (isLockFileDialogOpened) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        // get a view from the inflation
        View rootView = inflater.inflate(R.layout.lockfile_dialog, null);
        TextView lockFilenameTextView = rootView.findViewById(R.id.lockedFilenameTextView);
        if (lockFilenameTextView != null) {
            ScoreWithInformations scoreWithInformation = LibraryRepository.getInstance(application).getScoreWithInformation(filename);
            lockFilenameTextView.setText((scoreWithInformation != null) && (scoreWithInformation.titleEntity != null) ? scoreWithInformation.titleEntity.getName() : filename);
        }
        // pass layout to the dialog builder
        dialogBuilder.setView(rootView);

        // The password field is focused and the keyboard forced open so the user can type right
        // away.
        EditText lockPassword = rootView.findViewById(R.id.lockPasswordEditText);
        if (lockPassword != null) {
            lockPassword.requestFocus();
            // show virtual keyboard
            InputMethodManager imgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imgr != null) {
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

        // OK passes the typed text, which may be empty, to the player as the lock password; if the
        // password field was not found, the player is not started and only the flag is reset.
        dialogBuilder.setPositiveButton(activity.getString(android.R.string.ok),
            (dialog, id) -> {
                // open the player with the password typed by the user
                if (lockPassword != null) {
                    lockPassword.clearFocus();
                    hideInputKeyboard(lockPassword, activity);
                    String userPassword = lockPassword.getText().toString();

                    startPlayerActivity(activity, filename, userPassword);
                }
                isLockFileDialogOpened = false;
            });

        // Cancel and the dismiss listener both hide the keyboard and reset the flag, so a later
        // openDocument call can show the prompt again.
        dialogBuilder.setNegativeButton(activity.getString(android.R.string.cancel),
            (dialog, id) -> {
                if (lockPassword != null) {
                    lockPassword.clearFocus();
                    hideInputKeyboard(lockPassword, activity);
                }
                isLockFileDialogOpened = false;
            });

        dialogBuilder.setOnDismissListener(dialog -> {
            if (lockPassword != null) {
                lockPassword.clearFocus();
                hideInputKeyboard(lockPassword, activity);
            }
            isLockFileDialogOpened = false;
        });

        // create the AlertDialog object and show it
        dialogBuilder.create().show();
        // The flag is set only after show(), and each of the three listeners clears it again.
        isLockFileDialogOpened = true;
    }

    /**
     * Open a notepad document
     *
     * @param modelID ID of the note pad model item
     */
    public void openNotePadDocument(long modelID, Activity activity) {
        // The notepad screen receives the model ID under the same extra name that
        // startPlayerActivity uses for an MSB primary key.
        Intent intent = new Intent(activity, NotePadActivity.class);
        // pass the note pad primary key to the activity
        intent.putExtra("PRIMARY_KEY_INTENT_KEY", modelID);
        activity.startActivity(intent);
    }

    /**
     * Open the specified stream
     */
    public void openDocument(ScoreDataModel dataModel, Activity activity) {
        // Uses the model's filename as the resource ID.
        openDocument(dataModel.getFilename(), activity);
    }

    /**
     * Decides whether a score needs a password before it opens. For a non-MSB resource the stored
     * bytes are matched to a loader through Core, and only a loader with locking enabled is asked
     * whether the data is locked; an MSB resource is never treated as locked. The probe stream is
     * closed here whether or not a loader was found.
     */
    public void openDocument(String resourceId, Activity activity) {
        boolean isLocked = false;
        // lock detection is only done for non MSB files
        if (!ConvertHelper.isMsbFile(resourceId)) {
            // retrieve the score data from the repository
            InputStream iStream = FileListDataSource.fileByteArrayInputStream(application, resourceId);
            if (iStream != null) {
                GPLoader loader = Core.sharedInstance().loaderByHandle(iStream);
                if (loader != null && loader.isFileLockingEnabled()) {
                    isLocked = loader.isDataLocked(iStream);
                }
                try {
                    iStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        String lockFilePassword = null;
        // A locked file whose password Core already has opens directly with that password; the
        // dialog appears only when no password is known. Example: locked and known leads to the
        // player with that password, locked and unknown to the dialog, and unlocked to the player
        // with a null password.
        if (isLocked) {
            lockFilePassword = Core.sharedInstance().lockedFilePassword(resourceId);
            // without a known password, the user has to type it
            isLocked = lockFilePassword == null;
        }
        if (isLocked) {
            openLockFileDialog(resourceId, activity);
        } else {
            startPlayerActivity(activity, resourceId, lockFilePassword);
        }
    }

    /**
     * Each settings accessor in this group forwards to the GlobalSettings instance for this
     * Application under the same integer key; readFloat takes no default and passes 0f.
     */
    public boolean readBool(int key, boolean defaultValue) {
        return GlobalSettings.getInstance(application).readBool(key, defaultValue);
    }

    public void writeBool(int key, boolean value) {
        GlobalSettings.getInstance(application).writeBool(key, value);
    }

    public int readInt(int key, int defaultValue) {
        return GlobalSettings.getInstance(application).readInt(key, defaultValue);
    }

    public void writeInt(int key, int value) {
        GlobalSettings.getInstance(application).writeInt(key, value);
    }

    public float readFloat(int key) {
        return GlobalSettings.getInstance(application).readFloat(key, 0f);
    }

    public void writeFloat(int key, float value) {
        GlobalSettings.getInstance(application).writeFloat(key, value);
    }

    public long readLong(int key, long defaultValue) {
        return GlobalSettings.getInstance(application).readLong(key, defaultValue);
    }

    public void writeLong(int key, long value) {
        GlobalSettings.getInstance(application).writeLong(key, value);
    }

    public String readString(int key) {
        return GlobalSettings.getInstance(application).readString(key);
    }

    public void writeString(int key, String value) {
        GlobalSettings.getInstance(application).writeString(key, value);
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW; a null activity is ignored.
     */
    public static void startWebViewActivity(Activity activity, String urlString) {
        if (activity == null) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlString));
        activity.startActivity(i);
    }

    private void showErrorDialog(Activity activity) {
        // Shows the download failure message with a single OK button that just cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.UnableToDownloadFile)
                .setNegativeButton(android.R.string.ok, (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    private void startPlayerFromURI(Activity activity) {
        // Opens the file named in the intent extra, if there is one. The extra and the intent data
        // are cleared before opening, so a later onResume of the same activity does not open the
        // file again.
        String filenameOpenedFromURI = activity.getIntent().getStringExtra("fileOpenedFromURI");
        if (filenameOpenedFromURI != null) {
            // unset intent data to prevent opening the same file twice from the URI on next onResume lifecycle
            activity.getIntent().removeExtra("fileOpenedFromURI");
            activity.getIntent().setData(null);
            openDocument(filenameOpenedFromURI, activity);
        }
    }

    /**
     * Imports the score an activity was opened with. An http URI goes to a background download
     * task and the method returns at once; content and file URIs are read synchronously here, and
     * any other scheme leaves the stream null so nothing happens.
     */
    public void handleUri(Activity activity, Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            // Route http scheme to the download task
            if (scheme.equals("http")) {
                // pass URI to the download task
                new GPDownloadFilesTask(new GPDownloadFilesTask.OnDownloadFilesTaskListener() {
                    // Runs when the download ends: a file that StorageManager accepts is opened
                    // through the intent extra, while a null result or a rejected file clears the
                    // intent data and shows the error dialog.
                    @Override
                    public void onPostExecute(GPDownloadFileInfo downloadFileInfo) {
                        // handle the downloaded file if any
                        if ((downloadFileInfo != null)
                                && StorageManager.handleFileOpenFromURI(activity, downloadFileInfo.stream, downloadFileInfo.filename)) {
                            Log.d(getClass().getName(), "onPostExecute");
                            startPlayerFromURI(activity);
                        } else {
                            activity.getIntent().setData(null);
                            showErrorDialog(activity);
                        }
                    }
                }).execute(uri);
                return;
            }

            InputStream iStream = null;
            String filename = null;
            try {
                // A content URI gives no filename, so filename stays null and is derived from the
                // score further down; a file URI keeps its last path segment. A missing file is
                // only logged, which leaves the stream null.
                if (scheme.equals("content")) {
                    iStream = application.getContentResolver().openInputStream(uri);
                } else if (scheme.equals("file")) {
                    String filePath = uri.getPath();
                    File file = new File(filePath);
                    filename = file.getName();
                    iStream = new FileInputStream(filePath);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                Log.e(getClass().getName(), fileNotFoundException.getMessage());
            }
            if (iStream != null) {
                // create a temporary buffer to hold the byte data as our
                // read stream cannot be reused, and we may need to extract the filename from it.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                int len;
                try {
                    // The whole stream is copied into memory because it can be read only once,
                    // while type detection, title extraction and storage each need the same bytes.
                    while ((len = iStream.read(byteBuffer)) != -1) {
                        byteArrayOutputStream.write(byteBuffer, 0, len);
                    }
                } catch (IOException ioException) {
                    // A read error leaves only part of the file, so nothing is stored.
                    Log.e(getClass().getName(), ioException.getMessage());
                    activity.getIntent().setData(null);
                    showErrorDialog(activity);
                    return;
                } finally {
                    try {
                        iStream.close();
                    } catch (IOException closeException) {
                        Log.e(getClass().getName(), closeException.getMessage());
                    }
                }
                // Can't alter the filename from the scheme "file"
                if (filename == null) {
                    // creates the nth Untitled filename as we will build the file from a stream.
                    ByteArrayInputStream notePadStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                    // The detected type and the next untitled name form the fallback; a title
                    // found in the score replaces that name, and makeFilename combines the chosen
                    // title with the type.
                    ScoreImporter.ScoreType scoreType = Core.sharedInstance().scoreType(notePadStream);
                    String untitledTitle = LibraryRepository.getInstance(application).getNextUntitledTitle();
                    ScoreInformations scoreInformations = ScoreImporter.getScoreInformations(notePadStream, untitledTitle, scoreType);
                    if ((scoreInformations != null) && (scoreInformations.getTitle() != null)) {
                        untitledTitle = scoreInformations.getTitle();
                    }
                    filename = ScoreImporter.makeFilename(untitledTitle, scoreType);
                }
                // handle the file
                if (!StorageManager.handleFileOpenFromURI(activity, byteArrayOutputStream, filename)) {
                    // When storage rejects the file, the intent data is cleared and the error
                    // dialog shown; otherwise the stored file is opened through the intent extra.
                    activity.getIntent().setData(null);
                    showErrorDialog(activity);
                } else {
                    startPlayerFromURI(activity);
                }
            }
        }
    }
}
