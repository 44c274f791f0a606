/*
 * Shows a preview image of the last selected score or NotePad file beside the file list.
 * loadPreview looks in FilesDatabase for a cached PNG for the file and current orientation and
 * shows it; otherwise a background thread loads the score and passes it to the ScoreRenderer of
 * the activity's score scroll view. previewDidStartedLoading opens a progress dialog and sets the
 * static loadingAPreview flag, and previewDidFinishedLoading dismisses it, clears the flag and
 * releases the renderer. buildImageFromBitmap writes a rendered bitmap to the files directory,
 * records it and shows it. The static instance and previewIsShown fields are also read and written
 * by GuitarProMainLayout when sizing the preview column.
 */
package com.prilevio.guitarpro.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.guitarpro.GuitarProActivity;
import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GPApplication;
import com.prilevio.guitarpro.application.GPNotificationHelpers;
import com.prilevio.guitarpro.core.Core;
import com.prilevio.guitarpro.database.FileListDataSource;
import com.prilevio.guitarpro.database.FilesDatabase;
import com.prilevio.guitarpro.importers.GPLoader;
import com.prilevio.guitarpro.msb.MSBException;
import com.prilevio.guitarpro.msb.MSBLoader;
import com.prilevio.guitarpro.player.ScoreRenderer;
import com.prilevio.guitarpro.player.ScoreScrollViewTablet;
import com.prilevio.guitarpro.player.ScoreViewLayout;
import com.prilevio.guitarpro.scorestructure.Score;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScorePreviewFragment extends Fragment implements View.OnClickListener, FileFilter, ScoreRenderer.OnFinishBuildScoreViewListener {

    /**
     * Set true in onCreate and onResume and false in onDestroy; GuitarProMainLayout.onMeasure also
     * overwrites it depending on whether the width leaves room for the preview.
     */
    public static boolean previewIsShown;
    /**
     * Static switch between NotePad and Score mode: it picks the cache type key, the loader used,
     * editable mode in setScore and the word replaced when naming the cache file.
     */
    public static boolean isNotePadPreview;

    /**
     * Set true by onFinishBuildScoreView and by the two invalidate methods, and cleared at the end
     * of buildImageFromBitmap.
     */
    public boolean needBuildPreview() {
        return needBuildPreview;
    }

    public void setNeedBuildPreview(boolean newValue) {
        needBuildPreview = newValue;
    }

    /**
     * Bar limit passed to loadRestrictedScoreAt for unlocked local files; MSB and locked loads are
     * not limited here.
     */
    private static final int MAX_BAR_COUNT = 100;

    // Callback interface called when a click on the preview image occurs
    public interface OnScorePreviewClickListener {
        /**
         * Receives lastPreviewFilename when the preview image is tapped.
         */
        void onScorePreviewClick(String filename);
    }

    // Current fragment instance
    protected static ScorePreviewFragment instance;
    /**
     * Null before onCreate and after onDestroy; GuitarProMainLayout reserves width for the preview
     * only while this returns non-null.
     */
    @Nullable
    public static ScorePreviewFragment getInstance() {
        return instance;
    }

    // Boolean to know if we are already loading a preview
    private static volatile boolean loadingAPreview;

    /**
     * The flag is volatile because the NotePad background thread can clear it as well as the UI
     * thread.
     */
    public static boolean isLoadingAPreview() {
        return loadingAPreview;
    }

    // Let's keep a reference to the listener
    OnScorePreviewClickListener mListener;

    private ImageView previewImageView;
    private TextView emptyTextView;
    private ScoreViewLayout scoreView;

    /**
     * Set before setImagePreviewForFilename or loadPreview, and read later by the loader thread,
     * so it must not change while a load is running.
     */
    protected String lastPreviewFilename = null;
    /**
     * Used only when the loader reports locked data; while it is non-null the rendered image is
     * written to disk but not recorded in the database.
     */
    private String lockedFilePassword = null;
    /**
     * Name relative to the app files directory, filled either by the database lookup in
     * loadPreview or by buildImageFromBitmap, then decoded by showExistingPreview.
     */
    private String cachedImageName = null;
    /**
     * Looks the scroll view up in the activity layout rather than the fragment's own view, so it
     * returns null once the fragment is detached.
     */
    public ScoreScrollViewTablet proxy() {
        if (getActivity() != null) {
            return (ScoreScrollViewTablet) getActivity().findViewById(R.id.scoreScrollView);
        }

        return null;
    }
    /**
     * Null while there is no activity; the renderer is created by initScoreRenderer and dropped by
     * releaseScoreRenderer.
     */
    public ScoreRenderer getScoreRenderer() {
        if (proxy() != null) {
            return proxy().getScoreRenderer();
        }

        return null;
    }
    public ScorePreviewLayout getContentView() {
        if (getActivity() != null) {
            return (ScorePreviewLayout) getActivity().findViewById(R.id.scorePreviewLayout);
        }

        return null;
    }
    /**
     * Score currently being rendered; buildImageFromBitmap ignores bitmaps while this is null, and
     * releaseObjects resets it after each load.
     */
    private Score score = null;
    /**
     * Written by the loader thread from getTrackIndexToBeRendered and overwritten with 0 in
     * setScore for files not from MSB.
     */
    private int trackIndex;
    private ProgressDialog loadingDialog = null;

    public void setLastPreviewFilename(String filename) {
        lastPreviewFilename = filename;
    }

    public void setLockedFilePassword(String password) {
        lockedFilePassword = password;
    }

    private boolean needBuildPreview = false;

    /**
     * Registers this fragment as the shared instance so the layout and static helpers can reach
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        previewIsShown = true;
    }

    /**
     * Repeats the registration so instance and previewIsShown point at this fragment whenever it
     * is in front.
     */
    @Override
    public void onResume() {
        super.onResume();

        instance = this;
        previewIsShown = true;
    }

    /**
     * Cleared before super so the layout stops reserving preview width and the static invalidate
     * helpers become no-ops.
     */
    @Override
    public void onDestroy() {
        instance = null;
        previewIsShown = false;
        super.onDestroy();
    }

    /**
     * Empties the score view, drops the score and releases the renderer; called from
     * previewDidFinishedLoading at the end of each load.
     */
    private void releaseObjects() {
        if (scoreView != null)
            scoreView.removeAllViews();

        score = null;

        proxy().releaseScoreRenderer();
    }

    /**
     * Replaces the listener taken from the host in onAttach.
     */
    public void attachListener(OnScorePreviewClickListener listener) {
        mListener = listener;
    }

    /**
     * The host activity must implement OnScorePreviewClickListener; otherwise the cast fails and a
     * ClassCastException naming the context is thrown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mListener = (OnScorePreviewClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnScorePreviewClickListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.score_preview_layout, container, false);
    }

    /**
     * The score view keeps a drawing cache painted with the score background colour, and the
     * fragment starts with the empty text on top.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        previewImageView = (ImageView) view.findViewById(R.id.scorePreviewImageView);
        previewImageView.setOnClickListener(this);

        emptyTextView = (TextView) view.findViewById(R.id.previewTextView);
        scoreView = (ScoreViewLayout) view.findViewById(R.id.scoreViewLayout);
        scoreView.setDrawingCacheEnabled(true);
        scoreView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.scoreBackground));

        hideScorePreview();
    }

    /**
     * Clears the image and puts the empty text in front; the image view itself stays visible
     * beneath.
     */
    private void hideScorePreview() {
        previewImageView.setImageBitmap(null);

        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.bringToFront();
    }
    /**
     * Only changes z-order; it is called before rendering starts so the image area is in front.
     */
    protected void showScorePreview() {
        previewImageView.bringToFront();
    }

    /**
     * Reads the user's saved customization for the file; a selectedTrack above 0 wins, so a saved
     * 2 gives 2, while a saved 0 or no row gives 0.
     */
    private int getTrackIndexToBeRendered(String filename)
    {
        long scoreID = FilesDatabase.getScoreIDFromFilename(filename);
        ContentValues defaultCustomization = FilesDatabase.getScoreCustomizationForScoreID(scoreID);
        if (defaultCustomization != null) {
            int selectedTrack = defaultCustomization.getAsInteger("selectedTrack");
            if (selectedTrack > 0) {
                // User has saved a specific track - ignore the default one
                return selectedTrack;
            }
        }


        return 0;
    }


    /**
     * Runs on the loader thread; applies editable mode, custom title and artist, then asks the
     * renderer to build the view for trackIndex.
     */
    public void setScore(Score score) {
        this.score = score;

        // NotePad previews are built in editable mode
        if (isNotePadPreview) {
            this.score.setEditableMode(true);
        }

        // Files not from MSB may have a custom title & artist
        if (!this.score.isFromMSB()) {
            // Update its name to the custom one if needed
            long scoreID = FilesDatabase.getScoreIDFromFilename(this.score.getFilename());
            // Custom title and artist stored in the database replace the file's own only when
            // present.
            String title = FilesDatabase.getTitleForScoreID(scoreID);
            if (title != null) {
                this.score.setTitle(title);
            }

            String artist = FilesDatabase.getArtistForScoreID(scoreID);
            if (artist != null) {
                this.score.setArtist(artist);
            }
        }


        // Files not from MSB are rendered from their first track
        if (!this.score.isFromMSB()) {
            trackIndex = 0;
        }

        // Now, the preview must be rendered with the selected track
        ScoreRenderer scoreRenderer = getScoreRenderer();
        // If the activity or scroll view is gone the score is stored but nothing is rendered.
        if (scoreRenderer != null) {
            scoreRenderer.setTrackIndex(trackIndex);
            scoreRenderer.buildScoreView(score, trackIndex);
        }
    }

    /**
     * Does nothing until a filename has been set.
     */
    public void setImagePreviewForFilename() {
        // Handle the case when no values has been set
        if (lastPreviewFilename != null) {
            loadPreview();
        }
    }

    /**
     * Must run on the UI thread because it dismisses the dialog; the background paths reach it
     * through runOnUiThread.
     */
    public void previewDidFinishedLoading() {
        disolveLoadingView();
        loadingAPreview = false;

        releaseObjects();

    }

    /**
     * Reuses a dialog that is already showing; the dialog is indeterminate and cannot be cancelled
     * by the user.
     */
    public void previewDidStartedLoading() {
        // Prevent launching two dialogs
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.Loading), true, false);
        }

        loadingAPreview = true;
    }

    /**
     * Entry point for showing the preview of lastPreviewFilename.
     */
    public void loadPreview() {
        // The skip path also runs previewDidFinishedLoading, which dismisses the dialog, clears
        // the flag and releases the renderer of the load in progress.
        if (loadingAPreview) {
            Log.d("DEBUG", "already loading a preview, skipping this one");
            previewDidFinishedLoading();
            return;
        }

        // begin loading
        previewDidStartedLoading();

        // See if there is an existing cached image for the filename|orientation combination
        boolean isPortrait = (getActivity() == null) || getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The cache is keyed by type, filename and orientation; with no activity the orientation
        // is taken as portrait.
        cachedImageName = FilesDatabase.getCachedImageForFilename((isNotePadPreview) ? "NotePad" : "Score", lastPreviewFilename, isPortrait);
        if (cachedImageName == null) {
            // We'll have to render this image

            if(isNotePadPreview) {
                buildNewPreviewForNotePad();
            } else {
                buildNewPreview();
            }
        } else {
            showExistingPreview();
        }
    }

    /**
     * Needs an attached activity for the files directory; if decoding fails the empty text stays
     * in front, but loading is still ended.
     */
    public void showExistingPreview() {
        Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getFilesDir().getAbsolutePath() + "/" + cachedImageName);

        if (bitmap != null) {
            previewImageView.bringToFront();
            previewImageView.setVisibility(View.VISIBLE);
            previewImageView.setImageBitmap(bitmap);
            emptyTextView.setVisibility(View.INVISIBLE);
        }

        previewDidFinishedLoading();
    }

    /**
     * Requires an attached activity, since proxy() and getScoreRenderer() are used without null
     * checks.
     */
    public void buildNewPreview() {
        if (this.lastPreviewFilename == null)
            return;

        // Get the display metrics
        DisplayMetrics metrics = new DisplayMetrics();
        GuitarProActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // Bring the preview view to front
        showScorePreview();

        // The renderer is created before the preview rectangle is set on it.
        proxy().initScoreRenderer();

        // Screen size in dp, e.g. 1080x1920 pixels at density 3.0 gives a 360x640 preview rect.
        int width = (int) (metrics.widthPixels / metrics.density);
        int height = (int) (metrics.heightPixels / metrics.density);

        getScoreRenderer().setAskedPreviewRect(new RectF(0, 0, width, height));

        // Start a new thread to load the score
        Thread thread = new Thread() {
            public void run() {
                // MSB files use a scheme prefix followed by a numeric id that Integer.valueOf
                // parses.
                boolean isMSBFile = lastPreviewFilename.startsWith(FileListDataSource.MSBFileScheme());
                ByteArrayInputStream inputStream = null;
                if(!isMSBFile) {
                    inputStream = FileListDataSource.fileByteArrayInputStream(GuitarProActivity.getInstance().getApplicationContext(), lastPreviewFilename);
                }

                // Determinate the track which must be rendered (take into account previous customizations by the user)
                trackIndex = getTrackIndexToBeRendered(lastPreviewFilename);

                Score s = null;
                boolean wrongLockedPassword = false;

                if (isMSBFile) {
                    MSBLoader msbLoader = GPApplication.sharedInstance().getMsbLoader();

                    // Build redId from URL
                    String redId = lastPreviewFilename.substring(FileListDataSource.MSBFileScheme().length());

                    // A download failure only logs, leaving s null so the unreachable MSB dialog
                    // appears.
                    try {
                        s = msbLoader.downloadGPXFromMSBWithRedId(Integer.valueOf(redId));
                    } catch(MSBException e) {
                        Log.e("ScorePreviewFragment", e.getMessage());
                    }
                } else {
                    // The loader is chosen from the stream content; no matching loader leaves s
                    // null and reports an invalid file.
                    GPLoader loader = Core.sharedInstance().loaderByHandle(inputStream);
                    if (loader != null) {
                        // Locked data needs lockedFilePassword; on success the password is kept on
                        // the score and cached per filename, and a null result means a wrong
                        // password.
                        if (loader.isFileLockingEnabled() && loader.isDataLocked(inputStream)) {
                            s = loader.loadLockedScoreAt(inputStream, lockedFilePassword);

                            if (s != null) {
                                s.setLockPassword(lockedFilePassword);
                                Core.sharedInstance().cacheLockedFilePassword(lastPreviewFilename, lockedFilePassword);
                            } else {
                                wrongLockedPassword = true;
                            }
                        } else {
                            // Unlocked files load only the chosen track and at most MAX_BAR_COUNT
                            // bars.
                            s = loader.loadRestrictedScoreAt(inputStream, trackIndex, MAX_BAR_COUNT);
                        }
                    }
                }

                if (s != null) {
                    s.setFilename(lastPreviewFilename);
                    setScore(s);
                }
                else {
                    Log.e("ScorePreviewFragment", "Score null!");

                    // MSB failure takes priority, then wrong password; any other null result
                    // counts as an invalid file.
                    GPNotificationHelpers.DialogErrorType errorType;
                    if(isMSBFile) {
                        errorType = GPNotificationHelpers.DialogErrorType.UnreachableMSBFile;
                    } else if (wrongLockedPassword) {
                        errorType = GPNotificationHelpers.DialogErrorType.WrongLockedPassword;
                    } else {
                        errorType = GPNotificationHelpers.DialogErrorType.InvalidFile;
                    }
                    showNullScoreDialog(errorType);
                }
            }
        };

        thread.start();
    }

    public void buildImageFromBitmap(Bitmap bitmap) {
        // Not visible - not trying to write this bitmap
        if (score == null)
            return;

        // Now, let's write the given bitmap to disk
        if (bitmap == null) {
            Log.e("DEBUG", "bitmap is null, unable to setImage for preview");
            previewDidFinishedLoading();
        } else {
            boolean isPortrait = instance.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            // Write it !
            String filename = score.getFilename();

            // External paths keep only the last path component and are prefixed "external-", so
            // invalidateAllCachePreview, which filters on "preview-", does not remove them.
            if ((filename.startsWith("@external/")) || (filename.startsWith("@public_external/"))) {
                // Cut the path and extension
                String[] filenameComponents = filename.split("/");
                String relativeFilename = filenameComponents[filenameComponents.length - 1];

                // Handle external files having the same names - add orientation to preview name
                Pattern pattern = Pattern.compile(".*\\.gp(?:3|4|5|x)");
                Matcher matcher = pattern.matcher(relativeFilename);

                // Remove extension from filename
                if (matcher.find()) {
                    // Each matched extension (.gp3, .gp4, .gp5, .gpx) is four characters, so the
                    // last four are cut.
                    relativeFilename = relativeFilename.substring(0, relativeFilename.length() - 4);
                }

                cachedImageName = "external-" + relativeFilename;
                cachedImageName += isPortrait ? "_portrait.png" : "_landscape.png";
            } else if (filename.startsWith(FileListDataSource.MSBFileScheme())) {
                cachedImageName = "preview-" + filename.replace(FileListDataSource.MSBFileScheme(), "msb");
                cachedImageName += isPortrait ? "_portrait.png" : "_landscape.png";
            } else {
                // Every occurrence of "score" or "notepad" in the name is replaced by "preview".
                cachedImageName = filename.replace(((isNotePadPreview) ? "notepad" : "score"), "preview");
                cachedImageName += isPortrait ? "_portrait.png" : "_landscape.png";
            }

            FileOutputStream fis = null;
            try {
                // Written to the private files directory that showExistingPreview decodes from;
                // PNG is lossless, so the quality value 90 has no effect.
                fis = GuitarProActivity.getInstance().openFileOutput(instance.cachedImageName, Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fis);

                // showExistingPreview also calls previewDidFinishedLoading
                showExistingPreview();

                // Images of password-protected files are not recorded in the database, so they are
                // rendered again each time.
                if (this.lockedFilePassword == null) {
                    FilesDatabase.setOrAddCacheImageForFilename((isNotePadPreview) ? "NotePad" : "Score", instance.lastPreviewFilename, isPortrait, instance.cachedImageName);
                }
            } catch (FileNotFoundException e) {
                Log.e("DEBUG", e.getMessage());
                previewDidFinishedLoading();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e("DEBUG", e.getMessage());
                    }
                }
            }
        }

        // Runs after every path except the early return for a null score.
        setNeedBuildPreview(false);
    }

    /**
     * Only reports taps once a file has been chosen.
     */
    @Override
    public void onClick(View view) {
        if (lastPreviewFilename != null) {
            mListener.onScorePreviewClick(lastPreviewFilename);
        }
    }

    /**
     * Keeping the filename lets a later setImagePreviewForFilename show the same file again.
     */
    public void clearPreview(boolean resetLastPreview) {
        if (resetLastPreview)
            this.lastPreviewFilename = null;

        hideScorePreview();
    }

    /**
     * Safe to call repeatedly; the field is nulled after dismissing.
     */
    public void disolveLoadingView()
    {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Called from the loader thread; the dialog is posted to the UI thread and cannot be
     * cancelled, so its OK button is what ends the load.
     */
    private void showNullScoreDialog(final GPNotificationHelpers.DialogErrorType errorType)
    {
        final FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                int dialogTextRes;
                switch (errorType) {
                    case UnreachableMSBFile :
                        dialogTextRes = R.string.ErrorDownloadingMSBFile;
                        break;
                    case WrongLockedPassword :
                        dialogTextRes = R.string.InvalidPasswordForTheFile;
                        break;
                    case InvalidFile :
                    default :
                        dialogTextRes = R.string.CorruptedFile;
                        break;
                }

                builder.setMessage(dialogTextRes).setCancelable(false).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        previewDidFinishedLoading();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    /**
     * Needs the fragment's activity to delete files, so it does nothing before onCreate or after
     * onDestroy; both orientations are cleared and the preview is marked for rebuilding.
     */
    public static void invalidateCachePreviewForFile(String type, String filename) {
        // Still not created ?
        if (instance == null) {
            return;
        }

        // Clear cache values on disk and in the DB
        String cachedPreviewFilePortrait = FilesDatabase.getCachedImageForFilename(type, filename, true);
        if (cachedPreviewFilePortrait != null) {
            instance.getActivity().deleteFile(cachedPreviewFilePortrait);
            FilesDatabase.setOrAddCacheImageForFilename(type, filename, true , "");
        }

        String cachedPreviewFileLandscape = FilesDatabase.getCachedImageForFilename(type, filename, false);
        if (cachedPreviewFileLandscape != null) {
            instance.getActivity().deleteFile(cachedPreviewFileLandscape);
            FilesDatabase.setOrAddCacheImageForFilename(type, filename, false, "");
        }

        instance.setNeedBuildPreview(true);
    }

    /**
     * Deletes every "preview-" file in the files directory, using this fragment as the filter,
     * then clears the database entries of both types.
     */
    public static void invalidateAllCachePreview() {
        // Still not created ?
        if (instance == null) {
            return;
        }

        GuitarProActivity guitarProActivity = (GuitarProActivity) ScorePreviewFragment.getInstance().getActivity();

        if (guitarProActivity == null) {
            return;
        }

        // Remove all "preview-" images
        File[] files = guitarProActivity.getFilesDir().listFiles(ScorePreviewFragment.getInstance());
        for (File file : files) {
            file.delete();
        }

        // Remove all cached image names in the DB for notePad and Score
        FilesDatabase.invalidateAllCacheImageForFilenames("NotePad");
        FilesDatabase.invalidateAllCacheImageForFilenames("Score");

        instance.setNeedBuildPreview(true);
    }

    /**
     * Selects files whose name starts with "preview-", the prefix given to MSB and local cache
     * images.
     */
    public boolean accept(File pathname) {
        if (pathname.getName().startsWith("preview-"))
            return true;
        return false;
    }

    /**
     * Renderer callback on finishing the score view; marks that a preview image should now be
     * produced.
     */
    @Override
    public void onFinishBuildScoreView() {
        getScoreRenderer().updateForDiagramListAtBeginning();
        setNeedBuildPreview(true);
    }

    /**
     * Same setup as buildNewPreview but loads through unarchiveScoreWithFileName. A failure shows
     * no dialog; it only ends loading, and if the activity is gone it just clears the flag without
     * dismissing the dialog.
     */
    public void buildNewPreviewForNotePad(){

        if (this.lastPreviewFilename == null)
            return;

        // Get the display metrics
        DisplayMetrics metrics = new DisplayMetrics();
        GuitarProActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Bring the preview view to front
        showScorePreview();

        proxy().initScoreRenderer();

        int width = (int) (metrics.widthPixels / metrics.density);
        int height = (int) (metrics.heightPixels / metrics.density);

        getScoreRenderer().setAskedPreviewRect(new RectF(0, 0, width, height));

        // Start a new thread to load the score
        Thread thread = new Thread() {
            public void run() {
                Log.d("NotePadPreviewFragment", "Loading score in background");

                final Score loadedScore;
                loadedScore = unarchiveScoreWithFileName(lastPreviewFilename);

                if (loadedScore != null) {
                    setScore(loadedScore );
                    Log.d("NotePadPreviewFragment", "Loaded !");
                } else {
                    Log.e("NotePadPreviewFragment", "Score null!");
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        loadingAPreview = false;
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            previewDidFinishedLoading();
                        }
                    });
                }
            }
        };

        thread.start();
    }

    /**
     * Returns null when the fragment has no activity.
     */
    public Score unarchiveScoreWithFileName(String filename){
        Score score = null;
        if(getActivity() != null)
            score = Score.unarchiveScoreWithFilename(getActivity().getApplicationContext(), filename);
        return score;
    }

}
