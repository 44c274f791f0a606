/*
 * Drives the score player screen: it loads a score from a local file or a remote songbook entry,
 * hands it to a Conductor for audio and to a ScoreRenderer for drawing, and keeps the controls,
 * fretboard, tempo view and loop selection in step with playback. Loading runs off the main thread
 * and ends in setScore, whose buildScoreView call comes back through onFinishBuildScoreView to
 * wire up the navigation bar, fretboard and selector. While playing, updateGUI reposts itself on
 * the main-thread handler and moves the highlighted beat, the visible region and the fretboard to
 * the conductor's delayed cursor. The score lives in the PlayerViewModel, while the static
 * instance and display-mode fields are shared with other classes through the static accessors.
 * Phone and tablet layouts share one view id, so every proxy access first branches on
 * deviceIsInTabletMode.
 */
package com.prilevio.guitarpro.huawei.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.ApplicationModel;
import com.prilevio.guitarpro.huawei.application.GlobalSettings;
import com.prilevio.guitarpro.huawei.application.LibraryRepository;
import com.prilevio.guitarpro.huawei.application.NotificationHelpers;
import com.prilevio.guitarpro.huawei.core.Core;
import com.prilevio.guitarpro.huawei.data.player.PlayerViewModel;
import com.prilevio.guitarpro.huawei.database.relationship.ScoreWithInformations;
import com.prilevio.guitarpro.huawei.exporters.FileExportHelper;
import com.prilevio.guitarpro.huawei.fragments.ChordDiagramsFragment;
import com.prilevio.guitarpro.huawei.importers.GPLoader;
import com.prilevio.guitarpro.huawei.importers.gpx.GPXLoaderMSB;
import com.prilevio.guitarpro.huawei.listactivities.MetronomeSettingsActivity;
import com.prilevio.guitarpro.huawei.listactivities.MixTableActivity;
import com.prilevio.guitarpro.huawei.listactivities.ScoreInfoActivity;
import com.prilevio.guitarpro.huawei.listactivities.ScoreSizeActivity;
import com.prilevio.guitarpro.huawei.listactivities.SettingsActivity;
import com.prilevio.guitarpro.huawei.listactivities.SoundbankChooserActivity;
import com.prilevio.guitarpro.huawei.listactivities.StaffTypeActivity;
import com.prilevio.guitarpro.huawei.msb.MSBException;
import com.prilevio.guitarpro.huawei.msb.MsbLoader;
import com.prilevio.guitarpro.huawei.network.msb.MsbGetTabResponseListener;
import com.prilevio.guitarpro.huawei.network.msb.MsbRemoteTab;
import com.prilevio.guitarpro.huawei.network.msb.MySongBook;
import com.prilevio.guitarpro.huawei.notepad.views.DragView;
import com.prilevio.guitarpro.huawei.rendering.BarRenderer;
import com.prilevio.guitarpro.huawei.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.huawei.rse.Conductor;
import com.prilevio.guitarpro.huawei.rse.SamplePlayer;
import com.prilevio.guitarpro.huawei.scorestructure.Bar;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.Chord;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.storage.FileListDataSource;
import com.prilevio.guitarpro.huawei.util.ConvertHelper;
import com.prilevio.guitarpro.huawei.viewmodel.ViewModelFactory;
import com.prilevio.guitarpro.huawei.views.ClearLoopView;
import com.prilevio.guitarpro.huawei.views.ControlsTopView;
import com.prilevio.guitarpro.huawei.views.CountdownView;
import com.prilevio.guitarpro.huawei.views.Fretboard;
import com.prilevio.guitarpro.huawei.views.LoopInfoView;
import com.prilevio.guitarpro.huawei.views.NavigationBar;
import com.prilevio.guitarpro.huawei.views.ScoreNavigationBar;
import com.prilevio.guitarpro.huawei.views.SelectButton;
import com.prilevio.guitarpro.huawei.views.TempoLabelView;
import com.prilevio.guitarpro.huawei.views.TempoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity implements ControlsManagement,
        Conductor.TickAdvanceCallback, SettingsActivity.OnSettingItemSelectedListener,
        MixTableActivity.OnMixTableTrackSelectedListener,
        ScoreRenderer.OnFinishBuildScoreViewListener,
        ScoreRenderer.OnScoreViewTapListener, DragView.onTouchDragViewListener,
        SelectButton.OnSelectButtonListener {
    /**
     * Current activity for static access through getInstance; set in initVars and onResume, and
     * cleared in releaseObjects unless isOpeningThePlayer is set.
     */
    protected static PlayerActivity instance;
    /**
     * Read once per onCreate from the application model, before any layout is chosen, and static
     * so that other classes can query the mode through deviceIsInTabletMode.
     */
    protected static boolean tabletDisplayMode;

    /**
     * Pixel metrics filled by computeMetricVars; they stay at their defaults (0 or null) until an
     * instance has run initVars.
     */
    private static int selectorImageSize;
    private static PointF selectorOffset;
    private static int chordDiagramsInterSpace;

    public static int selectorImageSize() {
        return selectorImageSize;
    }

    /**
     * selectorOffset is null until computeMetricVars has run, so this and selectorOffsetX need a
     * player to have been created first.
     */
    public static int selectorOffsetY() {
        return (int) selectorOffset.y;
    }

    public static int selectorOffsetX() {
        return (int) selectorOffset.x;
    }

    /**
     * Created while the activity is constructed on the main thread, so posts to it run on the main
     * looper; it drives the updateGUI loop.
     */
    protected Handler guiHandler = new Handler();
    /**
     * Countdown beat handed over by countdownNotification and consumed by updateGUI; -1 marks that
     * the current value has already been shown.
     */
    private int countDownValue = -1;
    private int countDownMax = 0;
    /**
     * Reposted by updateGUI itself after each run for as long as the conductor is playing.
     */
    protected Runnable guiRunnable = this::updateGUI;

    protected Conductor conductor = null;
    protected Fretboard fretboard = null;
    protected PlayerSelectionManagement selector;
    protected ScoreNavigationBar scoreNavigationBar = null;
    protected FrameLayout scoreScollViewProxy = null;
    /**
     * Null whenever no idle timeout is pending; privateRestartIdleTimerMainThread creates it and
     * stopIdleTimer clears it.
     */
    protected Handler idleHandler = null;
    /**
     * Guards showControlsAnimated and hideControlsAnimated so that repeated calls do nothing
     * unless force is set.
     */
    protected boolean controlsAreVisible = false;
    protected TempoView tempoView = null;
    protected NavigationBar navigationBar = null;
    protected ProgressDialog loadingDialog = null;
    protected PlayerViewModel playerViewModel;
    protected ScoreScrollViewPhone phoneProxy = null;
    protected ScoreScrollViewTablet tabletProxy = null;
    protected Toolbar toolbar = null;
    private BasicControlView basicControlView = null;
    protected ViewGroup contentView = null;
    protected boolean isOpeningThePlayer = false;
    protected boolean actionBarVisiblityChanged = false;
    /**
     * Mirrors conductor state for the UI; set by playAudio and pauseAudio and read by the tap,
     * drag and button handlers.
     */
    protected boolean playing = false;
    protected boolean inSelectionMode;
    /**
     * Set when a scroll drag starts during playback, so that the end of the drag or of a
     * navigation bar drag can resume it.
     */
    private boolean wasPlaying;
    /**
     * Set by onBackPressed so that the following onPause pauses audio even when background
     * playback is enabled.
     */
    private boolean aboutToQuit = false;
    protected boolean playbackInBackground = false;
    /**
     * Runs 4000 ms after the last restartIdleTimer on phones and hides the controls.
     */
    private final Runnable IdleRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                stopIdleTimer();
            }
            hideControls();
        }
    };
    /**
     * Bar last chosen by a long or double tap as the start of a loop selection; a negative value
     * means the tap hit no bar.
     */
    protected int loopBarIndex;
    private LoopInfoView loopInfo;
    private ClearLoopView clearLoopView;
    private Handler tempoDisplayHandler = null;
    /**
     * Hides the tempo view once startTempoDisplayTimer's 2000 ms delay ends.
     */
    private final Runnable tempoDisplayRunnable = () -> {
        if (tempoView != null) {
            tempoView.setVisibility(View.GONE);
        }
    };
    /**
     * Setting that, when true, keeps playback paused after a scroll drag instead of resuming it.
     */
    protected boolean scrollPause;
    /**
     * Handles the remote score: key lookup, then content download, then decode. Failures while
     * parsing keys or decoding are logged and show the error dialog, as onError() does.
     */
    private final MsbGetTabResponseListener msbGetTabResponseListener = new MsbGetTabResponseListener() {
        @Override
        public void onError(Context context, int responseCode, int msbContext) {
            // Any network error while fetching keys or content ends in the same unreachable-file
            // dialog, which then closes the player.
            showNullScoreDialog(NotificationHelpers.DialogErrorType.UnreachableMSBFile);
            Log.e("PlayerActivity", "Score null !");
        }

        @Override
        public void onTabKeysLoaded(Context context, JSONObject jsonResponse) {
            try {
                // Second stage: the keys response is parsed into a remote tab and the content
                // download reports back to this same listener.
                MsbRemoteTab remoteTab = MySongBook.remoteTabFromJson(jsonResponse);
                MySongBook.downloadTabContentAsync(context, "gp", remoteTab, msbGetTabResponseListener);
            } catch (JSONException | MSBException | UnsupportedEncodingException e) {
                e.printStackTrace();
                showNullScoreDialog(NotificationHelpers.DialogErrorType.UnreachableMSBFile);
            }
        }

        @Override
        public void onTabContentLoaded(Context context, String content, MsbRemoteTab remoteTab) {
            try {
                // The string content is turned back into bytes with ISO-8859-1, which maps each
                // char 0–255 to one byte, so the raw bytes survive the trip through String.
                byte[] data = MsbLoader.resourceFromAESEncryption(content.getBytes(StandardCharsets.ISO_8859_1));
                if (data == null || data.length == 0) {
                    throw new MSBException("Error retrieving the GPX part");
                }
                // only data not starting with "BCF" is decrypted and loaded
                boolean notMagic = !(data[0] == 66 && data[1] == 67 && data[2] == 70);
                if (notMagic) {
                    // The buffer has a fixed size of 32 bytes, so arraycopy needs the remote
                    // master key to be at most that long.
                    byte[] masterKey = new byte[32];
                    System.arraycopy(remoteTab.masterkey, 0, masterKey, 0, remoteTab.masterkey.length);
                    data = MsbLoader.GPIFFromAESEncryption(data, masterKey);
                    GPXLoaderMSB.setDecodeKey(remoteTab.secondaryKey);
                    // Combines printKey element by element with secondaryKey in place, so
                    // secondaryKey must be at least as long as printKey.
                    for (int i = 0; i < remoteTab.printKey.length; i++) {
                        remoteTab.printKey[i] ^= remoteTab.secondaryKey[i];
                    }
                    MsbLoader.releaseDH();
                    ByteArrayInputStream inStream = new ByteArrayInputStream(data);
                    // The loader is chosen from the stream's contents; a null loader means the
                    // format is not recognised, and no score is set.
                    GPLoader loader = Core.sharedInstance().loaderByHandle(inStream);
                    if (loader != null) {
                        Score score = loader.loadScoreAt(inStream);
                        if (score != null) {
                            score.setFromMSB(true);
                            if (remoteTab.copyright != null) {
                                score.setCopyright(remoteTab.copyright.replace("\n", ""));
                            }
                            // ByteArrayInputStream.reset returns to position 0 (no mark was set),
                            // so the loader rereads the whole score to find its active score view.
                            inStream.reset();
                            score.setActiveScoreViewIndex(loader.getActiveScoreviewIndex(score, inStream));
                            // The file name is derived from the remote resource id, and setScore
                            // then skips the library metadata lookup because the score is flagged
                            // as remote.
                            score.setFilename(ConvertHelper.makeMsbFilename(remoteTab.resId));
                            setScore(score);
                        }
                    }
                }
            } catch (MSBException | UnsupportedEncodingException e) {
                e.printStackTrace();
                showNullScoreDialog(NotificationHelpers.DialogErrorType.UnreachableMSBFile);
            } catch (IOException e) {
                e.printStackTrace();
                showNullScoreDialog(NotificationHelpers.DialogErrorType.UnreachableMSBFile);
            }
        }
    };


    public boolean isSelectionDisplayed() {
        return inSelectionMode;
    }

    public void setSelectionDisplayed(boolean displayed) {
        // The flag is stored here and also pushed to whichever scroll view proxy the current
        // layout has.
        inSelectionMode = displayed;
        if (tabletDisplayMode) {
            getTabletProxy().setInSelectionMode(inSelectionMode);
        } else {
            getPhoneProxy().setInSelectionMode(inSelectionMode);
        }
    }

    public static boolean deviceIsInTabletMode() {
        return tabletDisplayMode;
    }

    public static boolean deviceIsInPhoneMode() {
        return !tabletDisplayMode;
    }

    public boolean actionBarVisiblityChanged() {
        return this.actionBarVisiblityChanged;
    }

    public void setActionBarVisibilityChanged(boolean value) {
        this.actionBarVisiblityChanged = value;
    }

    /**
     * Both proxies look up the same view id, and its real type is that of the layout chosen in
     * initVars, so only the getter that matches deviceIsInTabletMode may be called.
     */
    public ScoreScrollViewTablet getTabletProxy() {
        if (tabletProxy == null) {
            tabletProxy = findViewById(R.id.scoreScrollView);
        }
        return tabletProxy;
    }

    public ScoreScrollViewPhone getPhoneProxy() {
        if (phoneProxy == null) {
            phoneProxy = findViewById(R.id.scoreScrollView);
        }
        return phoneProxy;
    }

    public ViewGroup getContentView() {
        if (contentView == null) {
            contentView = findViewById(R.id.player_relativeLayout);
        }
        return contentView;
    }

    public Toolbar controlToolbar() {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbarControls);
        }
        return toolbar;
    }

    public ControlsTopView controlTopView() {
        return findViewById(R.id.controlsTop_layout);
    }

    public View tempoView() {
        return tempoView;
    }

    public View navigationBar() {
        return navigationBar;
    }

    public LoopInfoView getLoopInfo() {
        return this.loopInfo;
    }

    public Conductor getConductor() {
        return conductor;
    }

    public void setLoopBarIndex(int index) {
        this.loopBarIndex = index;
    }

    public int getLoopBarIndex() {
        return this.loopBarIndex;
    }


    public boolean wasPlaying() {
        return wasPlaying;
    }

    public void setPlaybackInBackground(boolean playback) {
        this.playbackInBackground = playback;
    }


    public PlayerSelectionManagement getSelector() {
        return this.selector;
    }

    public ScoreRenderer getScoreRenderer() {
        // All renderer access goes through the proxy of the active layout, so it needs the content
        // view to have been set.
        return deviceIsInTabletMode() ? getTabletProxy().getScoreRenderer() : getPhoneProxy().getScoreRenderer();
    }

    public void setScoreRenderer(ScoreRenderer scoreRenderer) {
        if (deviceIsInTabletMode()) {
            getTabletProxy().setScoreRenderer(scoreRenderer);
        } else {
            getPhoneProxy().setScoreRenderer(scoreRenderer);
        }
    }

    public int trackIndex() {
        // Falls back to track 0 until setScore has found the scroll view, so calls made before a
        // score loads do not touch the renderer.
        return (scoreScollViewProxy != null) ? getScoreRenderer().getTrackIndex() : 0;
    }

    /**
     * Called from the loading thread or the remote listener as well as from the UI; it replaces
     * the conductor, records the score in the view model and starts an asynchronous view build.
     */
    public void setScore(Score score) {
        // The old conductor is paused and dropped before the new score is set, so two conductors
        // never play at the same time.
        if (conductor != null) {
            if (conductor.isPlaying()) {
                conductor.pause();
            }
            conductor = null;
        }
        // The score and its access time are stored even when score is null; only a non-null score
        // gets a conductor and a view.
        playerViewModel.setScore(score);
        playerViewModel.updateAccessTime();
        if (score != null) {
            conductor = new Conductor(1);
            conductor.setPlayer(this);
            conductor.setScore(score);
            // Settings key 3 is the one persistentButtonHasPressed writes when the loop button is
            // toggled, so the loop choice carries over between scores.
            conductor.setLoopThroughScore(GlobalSettings.getInstance(this).readBool(3, false));

            // Only local files have a library entry, so remote scores keep the metadata they
            // arrived with.
            boolean hasFilenameNotFromMSB = (score.getFilename() != null) & (!score.isFromMSB());
            if (hasFilenameNotFromMSB) {
                ScoreWithInformations scoreWithInformations = LibraryRepository.getInstance(getApplication()).getScoreWithInformation(score.getFilename());
                if (scoreWithInformations != null) {
                    if (scoreWithInformations.titleEntity != null) {
                        score.setTitle(scoreWithInformations.titleEntity.getName());
                    }
                    if (scoreWithInformations.albumEntity != null) {
                        score.setAlbum(scoreWithInformations.albumEntity.getName());
                    }
                    if (scoreWithInformations.artistEntity != null) {
                        score.setArtist(scoreWithInformations.artistEntity.getName());
                    }
                    if (!score.isFromMSB() && scoreWithInformations.getCopyRight() != null) {
                        score.setCopyright(scoreWithInformations.getCopyRight());
                    }
                    if (scoreWithInformations.getLyrics() != null) {
                        score.setWords(scoreWithInformations.getLyrics());
                    }
                    if (scoreWithInformations.getMusicWriter() != null) {
                        score.setMusic(scoreWithInformations.getMusicWriter());
                    }
                    if (scoreWithInformations.getTabber() != null) {
                        score.setTab(scoreWithInformations.getTabber());
                    }
                }
            }

            if (deviceIsInTabletMode()) {
                scoreScollViewProxy = (ScoreScrollViewTablet) findViewById(R.id.scoreScrollView);
            } else {
                scoreScollViewProxy = (ScoreScrollViewPhone) findViewById(R.id.scoreScrollView);
            }

            // A track picked earlier with setTrackIndex is kept in the view model, which outlives
            // configuration changes, so it wins over the score's saved active view.
            Integer customTrackIndex = playerViewModel.getCustomTrackIndex();

            if (customTrackIndex != null) {
                getScoreRenderer().setTrackIndex(customTrackIndex);
            } else {
                getScoreRenderer().setTrackIndex(score.getActiveScoreViewIndex());
            }
            playerViewModel.initScoreCustomization(conductor);

            // Asynchronous: when building finishes, the renderer calls onFinishBuildScoreView on
            // this listener, which finishes the UI setup.
            getScoreRenderer().buildScoreView(score, trackIndex(), this);

            // Rebuilds the menu so that updatePdfMenuItemVisibility can hide PDF export for remote
            // scores.
            if (score.isFromMSB()) {
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Runs after every score view build; the navigation bar, title, fretboard and idle timer all
     * depend on the freshly built view and the current track.
     */
    public void buildComponents() {
        buildScoreNavigationBar();
        fillTitleView();
        setFreboardDisplay();
        setDiagramsListDisplay();
        restartIdleTimer();
        if (deviceIsInTabletMode()) {
            getTabletProxy().setListener(this);
        } else {
            getPhoneProxy().setListener(this);
        }
    }

    /**
     * Safe to call more than once: the dialog reference is cleared after dismissal, so the error
     * dialog and the build callback can both call it.
     */
    public void disolveLoadingView() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public Score getScore() {
        return playerViewModel.getScore();
    }

    public Fretboard getFretboard() {
        return fretboard;
    }

    public void setFretboard(Fretboard fretboard) {
        this.fretboard = fretboard;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void updateScoreNavigationBar() {
        if (scoreNavigationBar == null) {
            return;
        }
        scoreNavigationBar.invalidate();
    }

    public ScoreNavigationBar getScoreNavigationBar() {
        return scoreNavigationBar;
    }

    public boolean isScrollPause() {
        return scrollPause;
    }

    public void setScrollPause(boolean scrollPause) {
        this.scrollPause = scrollPause;
    }

    /**
     * Settings key 2 stores the score size; the whole view is rebuilt at the new size.
     */
    public boolean setPartitionSize(int size) {
        GlobalSettings.getInstance(this).writeInt(2, size);
        getScoreRenderer().setPartitionSize(size);
        getScoreRenderer().buildScoreView(getScore(), trackIndex(), this);
        return true;
    }

    /**
     * Drum tracks always hide the fretboard; other tracks follow setting 8, and settings 9 and 10
     * set the left-handed and piano-keyboard modes.
     */
    public void setFreboardDisplay() {
        if (getScore().getTrackByIndex(trackIndex()).isDrumkit()) {
            hideFretboard();
        } else {
            GlobalSettings globalSettings = GlobalSettings.getInstance(this);
            boolean display = globalSettings.readBool(8, true);
            if (display) {
                showFretboard();
                if (fretboard != null) {
                    fretboard.setLeftHanded(globalSettings.readBool(9, false));
                    fretboard.setForcePianoKeyboard(globalSettings.readBool(10, false));
                    fretboard.setLastShownTrack(getScore().getTrackByIndex(trackIndex()));
                    fretboard.refresh();
                }
            } else {
                hideFretboard();
            }
        }
    }

    public void setLeftHandedOnFreboard(boolean value) {
        if (fretboard == null) {
            return;
        }
        fretboard.setLeftHanded(value);
        fretboard.refresh();
        fretboard.replaceFingers();
        fretboard.invalidate();
    }

    /**
     * Fingers are reset before the refresh because the switch between neck and keyboard changes
     * where they are placed, and they are placed again afterwards.
     */
    public void setForcePianoKeybaordOnFretboard(boolean value) {
        if (fretboard == null) {
            return;
        }
        fretboard.setForcePianoKeyboard(value);
        fretboard.resetFingers();
        fretboard.refresh();
        fretboard.replaceFingers();
        fretboard.invalidate();
    }

    /**
     * The chosen representation is both saved in the "Settings" preferences and applied to the
     * score, then the view is rebuilt; index must be within trackRepresentationValues.
     */
    public boolean setTrackRepresentation(int index) {
        SharedPreferences.Editor preferencesEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        preferencesEditor.putString("trackRepresentation", StaffTypeActivity.trackRepresentationValues[index].toString());
        preferencesEditor.apply();
        getScore().setGlobalRepresentation(StaffTypeActivity.trackRepresentationValues[index]);
        getScoreRenderer().buildScoreView(getScore(), trackIndex(), this);
        return true;
    }

    public void setDiagramsListDisplay() {
        // Locks on the renderer so that bar placement is not invalidated while another thread
        // holding the same lock uses the layout.
        synchronized (getScoreRenderer()) {
            ScoreViewLayout scoreViewLayout = getScoreRenderer().getScoreView();
            if (scoreViewLayout != null) {
                scoreViewLayout.invalidateBarRenderersPlacement();
                scoreViewLayout.requestLayout();
            }
        }
    }

    public void setDiagramsInScoreDisplay() {
        synchronized (getScoreRenderer()) {
            ScoreViewLayout scoreViewLayout = getScoreRenderer().getScoreView();
            if (scoreViewLayout != null) {
                scoreViewLayout.invalidateBarRenderersPlacement();
                scoreViewLayout.requestLayout();
            }
        }
    }

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so the display mode is
        // read here before initVars inflates the layout.
        super.onCreate(savedInstanceState);
        ApplicationModel applicationModel = ApplicationModel.getInstance(getApplication());
        // Phones use an overlay action bar so the score runs beneath it;
        // hideControlsTopViewAnimated and replaceControlsInPortraitMode recompute the scroll
        // height when it toggles.
        tabletDisplayMode = applicationModel.readBool(103, applicationModel.defineTabletAsDefaultDisplayMode());
        if (tabletDisplayMode) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
        } else {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The view model survives configuration changes, so a recreated activity finds the score
        // already loaded.
        playerViewModel = new ViewModelProvider(this, new ViewModelFactory(getApplication())).get(PlayerViewModel.class);
        initVars(savedInstanceState);
    }


    /**
     * The custom action bar view holds the navigation bar that setTitleValue and setTrackValue
     * write into; if no action bar exists, navigationBar stays null and those setters do nothing.
     */
    protected void buildActionBar() {
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.player_action_bar);
        RelativeLayout relativeLayout = (RelativeLayout) actionBar.getCustomView();
        this.navigationBar = relativeLayout.findViewById(R.id.navigationBarOnActionBar);
        this.navigationBar.setCentered(false);
    }

    /**
     * The selector and offset sizes are larger on large screens; the interspace is passed on to
     * the chord diagrams fragment.
     */
    protected void computeMetricVars() {
        boolean largeScreen = DisplayMetricsHelper.isLargeScreen(this);
        selectorImageSize = (int) DisplayMetricsHelper.dpToPixel(largeScreen ? 20 : 16);
        chordDiagramsInterSpace = (int) DisplayMetricsHelper.dpToPixel(13);
        selectorOffset = new PointF(DisplayMetricsHelper.dpToPixel(largeScreen ? 40 : 32), DisplayMetricsHelper.dpToPixel(60));
    }

    /**
     * Launch parameters read either from the starting intent or from a saved instance state.
     */
    private static class Arguments {
        public long dataLayerModelID;
        public String filename;
        public String lockedFilePassword;
    }

    /**
     * Missing keys give 0 for the id and null for the strings, which is what Bundle.getLong and
     * getString return when a key is absent.
     */
    private Arguments loadFromBundle(@NonNull Bundle extras) {
        Arguments arguments = new Arguments();
        arguments.dataLayerModelID = extras.getLong("PRIMARY_KEY_INTENT_KEY");
        arguments.filename = extras.getString("RESOURCE_ID_INTENT_KEY");
        arguments.lockedFilePassword = extras.getString("LOCKED_PASSWORD_INTENT_KEY");
        return arguments;
    }

    /**
     * Order matters: the static instance and metrics come first, the layout is inflated before any
     * findViewById, and loading starts on a worker thread before the views are wired up.
     */
    protected void initVars(Bundle savedInstanceState) {
        instance = this;

        computeMetricVars();

        // The dialog appears only when the view model has no score yet, so a recreated activity
        // that kept its score shows none.
        if (getScore() == null) {
            loadingDialog = ProgressDialog.show(this, null, getString(R.string.Loading), true, false);
        }

        GlobalSettings globalSettings = GlobalSettings.getInstance(this);
        scrollPause = globalSettings.readBool(12, false);
        playbackInBackground = globalSettings.readBool(13, true);

        if (deviceIsInTabletMode()) {
            setContentView(R.layout.player_activity_large);
        } else {
            setContentView(R.layout.player_activity);
        }

        // read parameters
        Arguments arguments = null;
        // A saved state wins over the intent; onSaveInstanceState stores only the file name and
        // password, so the id read back from a saved state is 0.
        if (savedInstanceState != null) {
            arguments = loadFromBundle(savedInstanceState);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                arguments = loadFromBundle(extras);
            }
        }

        // store the resource ID in the view model
        if (arguments != null) {
            playerViewModel.setResourceID(arguments.filename);
        }

        // load the score from MySongBook or from a local file
        boolean isResourceFromMSB = false;

        if (arguments != null && arguments.filename != null) {
            isResourceFromMSB = arguments.filename.startsWith("msb://");
            Log.d("PlayerActivity", "Loading file " + arguments.filename);

            Arguments finalArguments = arguments;

            final boolean finalIsResourceFromMSB = isResourceFromMSB;

            // Loading runs on a plain thread; setScore and showNullScoreDialog are called from it,
            // and the dialog posts itself to the UI thread.
            new Thread() {
                @Override
                public void run() {
                    if (finalIsResourceFromMSB) {
                        MySongBook.downloadTabAsync(PlayerActivity.this.getApplicationContext(),
                                finalArguments.dataLayerModelID, "gp", msbGetTabResponseListener);
                    } else {
                        Score mScore = null;
                        ByteArrayInputStream inputStream = FileListDataSource.fileByteArrayInputStream(getApplication(),
                                finalArguments.filename);
                        boolean passwordRejected = false;

                        if (inputStream != null) {
                            try {
                                GPLoader loader = Core.sharedInstance().loaderByHandle(inputStream);

                                if (loader != null) {
                                    // A locked file is opened only with the password passed in; a
                                    // null result is treated as a rejected password rather than a
                                    // corrupt file.
                                    if (loader.isFileLockingEnabled() && loader.isDataLocked(inputStream)) {
                                        mScore = loader.loadLockedScoreAt(inputStream, finalArguments.lockedFilePassword);
                                        if (mScore != null) {
                                            mScore.setLockPassword(finalArguments.lockedFilePassword);
                                            // After a successful open the password is cached under
                                            // the file name and kept on the score, so
                                            // onSaveInstanceState can store it for recreation.
                                            Core.sharedInstance().cacheLockedFilePassword(finalArguments.filename, finalArguments.lockedFilePassword);
                                            // Rewinds the byte stream to its start so that
                                            // getActiveScoreviewIndex can read the data again.
                                            inputStream.reset();
                                            mScore.setActiveScoreViewIndex(loader.getActiveScoreviewIndex(mScore, inputStream));
                                        } else {
                                            passwordRejected = true;
                                        }
                                    } else {
                                        mScore = loader.loadScoreAt(inputStream);
                                        if (mScore != null) {
                                            inputStream.reset();
                                            mScore.setActiveScoreViewIndex(loader.getActiveScoreviewIndex(mScore, inputStream));
                                        }
                                    }
                                }
                                inputStream.close();
                            } catch (IOException e) {
                                // An I/O failure leaves the score null, so the error dialog below
                                // is shown.
                                Log.e("PlayerActivity", e.getLocalizedMessage());
                            }
                        }

                        if (mScore != null) {
                            mScore.setFilename(finalArguments.filename);
                            setScore(mScore);
                        } else {
                            // A rejected password shows the wrong-password message; any other
                            // failure shows the invalid-file message.
                            NotificationHelpers.DialogErrorType errorType =
                                    finalIsResourceFromMSB ? NotificationHelpers.DialogErrorType.UnreachableMSBFile :
                                            (passwordRejected ? NotificationHelpers.DialogErrorType.WrongLockedPassword : NotificationHelpers.DialogErrorType.InvalidFile);
                            showNullScoreDialog(errorType);
                            Log.e("PlayerActivity", "Score null !");
                        }
                    }
                }
            }.start();
        }


        // fretboard
        fretboard = findViewById(R.id.fretboard);

        buildActionBar();

        // basic controls
        basicControlView = findViewById(R.id.basicControls);
        if (basicControlView != null) {
            // Basic controls start hidden; they are shown only in phone landscape through
            // replaceControlsInLandscapeMode.
            basicControlView.hide(false);
        }

        tempoView = findViewById(R.id.tempoInclude);

        // control toolbar
        Toolbar controlToolbar = controlToolbar();
        if (controlToolbar != null) {
            // tempo label view
            TempoLabelView tempoLabelView = controlToolbar.findViewById(R.id.tempoLabelView);
            if (tempoLabelView != null) {
                if (tempoView != null) {
                    tempoView.setTempoLabelAssociated(tempoLabelView);
                }
            }
        }

        // The tempo view and the buttons start hidden and disabled; enableButtons(true) runs in
        // onFinishBuildScoreView once a score is drawn.
        hideHoneyCombTempoView();

        enableButtons(false);

        scoreNavigationBar = findViewById(R.id.scoreNavigationBar);

        // Posted so that the title and tempo views are built after the first layout pass, when the
        // action bar views exist.
        getContentView().post(() -> {
            buildTitleView();
            buildTempoView();
        });

        // Marks controls as visible and lays them out for the current orientation without
        // animation.
        showControlsAnimated(false, false);

        hideCountdownView();
    }

    @Override
    public void onResume() {
        instance = this;
        super.onResume();
    }

    public void refreshScoreInfos() {
        if (getScore() == null || !getScoreRenderer().isLoaded()) {
            return;
        }
        fillTitleView();
        if (deviceIsInTabletMode()) {
            getScoreRenderer().getHeader().invalidate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Controls are hidden on rotation unless the score is editable, and bar placement is
        // invalidated so bars are placed again for the new size.
        if (getScore() != null && !getScore().isEditableMode()) {
            hideControlsTopViewAnimated(false);
        }
        ScoreViewLayout scoreViewLayout = getScoreRenderer().getScoreView();
        if (scoreViewLayout != null) {
            scoreViewLayout.invalidateBarRenderersPlacement();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // Audio keeps playing while paused only when background playback is on and the user is not
        // leaving through the back key.
        if (this.aboutToQuit || !this.playbackInBackground) {
            pauseAudio();
            hideHoneyCombTempoView();
        }
        stopIdleTimer();
        hideCountdownView();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        pauseAudio();
        releaseObjects();
        super.onDestroy();
    }

    /**
     * Open dialog fragments are popped first; the activity closes only after the renderer has
     * loaded, though the quit flag is set either way.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            fragmentManager.popBackStack();
        } else {
            if (getScoreRenderer().isLoaded()) {
                super.onBackPressed();
            }
            this.aboutToQuit = true;
        }
    }

    /**
     * Detaches the fretboard and conductor from this activity, drops track soundbanks and purges
     * loaded samples, so a later player starts without them.
     */
    public void releaseObjects() {
        if (fretboard != null) {
            fretboard.setPlayer(null);
            fretboard = null;
        }
        if (conductor != null) {
            // Any playing conductor is paused and unregistered before this one loses its player
            // reference.
            Conductor.pauseCurrentlyPlayingConductor();
            conductor.setCurrentlyPlayingConductor(null);
            conductor.setPlayer(null);
            conductor = null;
        }

        scoreScollViewProxy = null;

        if (getScore() != null) {
            for (Track mTrack : getScore().getTracks()) {
                mTrack.setSoundbank(null);
            }
        }

        if (!isOpeningThePlayer) {
            instance = null;
            getScoreRenderer().releaseVars();
        }

        SamplePlayer.purgeLoadedSamples();
    }

    @Override
    public void finish() {
        if (conductor != null) {
            conductor.clearLoop();
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the same keys that loadFromBundle reads, so a recreated activity reloads the same
        // file with the same password.
        if (getScore() != null) {
            outState.putString("RESOURCE_ID_INTENT_KEY", getScore().getFilename());
            outState.putString("LOCKED_PASSWORD_INTENT_KEY", getScore().getLockPassword());
        }
        super.onSaveInstanceState(outState);
    }

    // Options menu

    public static PlayerActivity getInstance() {
        return instance;
    }

    /**
     * Remote scores cannot be exported as PDF, so the item is hidden for them; the item is left as
     * it is for local scores.
     */
    private void updatePdfMenuItemVisibility(Menu menu) {
        Score mScore = getScore();
        if (mScore != null && mScore.isFromMSB()) {
            MenuItem exportPdfMenuItem = menu.findItem(R.id.export_pdf_item_menu);
            if (exportPdfMenuItem != null) {
                exportPdfMenuItem.setVisible(false);
            }
        }
    }

    protected void exportToPDF() {
        String baseFilename = playerViewModel.getOriginalFilename();
        // Drops the extension, for example "song.gp5" becomes "song"; the original file name must
        // contain a dot, or substring is called with -1.
        baseFilename = baseFilename.substring(0, baseFilename.lastIndexOf('.'));
        File destinationFile = FileExportHelper.exportScoreAsPdf(this, getScore(), baseFilename, trackIndex());
        // Export changes bar placement, so bars are placed again afterwards for the on-screen
        // layout.
        getScoreRenderer().placeBarRenderersForOrientation(Configuration.ORIENTATION_UNDEFINED);
        if (destinationFile != null) {
            String title = getScore().getTitle();
            if (title == null || title.isEmpty()) {
                title = "Guitar Pro";
            } else {
                title = "Guitar Pro - " + title;
            }
            FileExportHelper.sendPdf(destinationFile, title, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menu, menu);
        updatePdfMenuItemVisibility(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.export_pdf_item_menu:
                exportToPDF();
                return true;
            case R.id.settings_item_menu:
                prepareSettingsActivity();
                return true;
            case R.id.mixtable_item_menu:
                prepareMixTableActivity();
                return true;
            case R.id.info_item_menu:
                prepareScoreInfoActivity();
                return true;
            case R.id.chord_item_menu:
                prepareChordDiagramsFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While a dialog fragment is on the back stack the menu is not shown.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return false;
        } else {
            updatePdfMenuItemVisibility(menu);
            return super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Any fragment already shown under the tag is removed and its back-stack entry popped, then
     * the new one is shown on the back stack so the back key dismisses it.
     */
    public static void showDialogFragment(FragmentActivity layoutContext, DialogFragment fragment, String tag) {
        final FragmentTransaction ft = layoutContext.getSupportFragmentManager().beginTransaction();
        final Fragment prev = layoutContext.getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
            layoutContext.getSupportFragmentManager().popBackStack();
        }
        ft.addToBackStack(null);
        fragment.show(ft, tag);
    }

    public static boolean isDialogFragmentPresent(FragmentActivity activity, String tag) {
        Fragment duplicate = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return duplicate != null;
    }

    /**
     * Does nothing if a mix table is already open; the listener flag lets the table report
     * selections back through onMixTableTrackSelected.
     */
    public void prepareMixTableActivity() {
        if (isDialogFragmentPresent(this, MixTableActivity.TAG)) {
            return;
        }

        MixTableActivity connectableFrag = new MixTableActivity();
        Bundle arguments = new Bundle();
        arguments.putBoolean("enableListener", true);
        connectableFrag.setArguments(arguments);
        showDialogFragment(this, connectableFrag, MixTableActivity.TAG);
    }

    public void prepareSettingsActivity() {
        if (isDialogFragmentPresent(this, SettingsActivity.TAG)) {
            return;
        }

        SettingsActivity connectableFrag = new SettingsActivity();
        Bundle arguments = new Bundle();
        arguments.putBoolean("enableListener", true);
        connectableFrag.setArguments(arguments);
        showDialogFragment(this, connectableFrag, SettingsActivity.TAG);
    }

    public void prepareScoreInfoActivity() {
        if (isDialogFragmentPresent(this, ScoreInfoActivity.TAG)) {
            return;
        }

        ScoreInfoActivity connectableFrag = new ScoreInfoActivity();
        Bundle arguments = new Bundle();
        arguments.putBoolean("enableListener", true);
        connectableFrag.setArguments(arguments);
        showDialogFragment(this, connectableFrag, ScoreInfoActivity.TAG);
    }

    /**
     * The diagrams dialog opens only if the current track has at least one chord that uses a
     * diagram; otherwise a short toast says there are none.
     */
    public void prepareChordDiagramsFragment() {
        List<Chord> chords = getScore().getTrackByIndex(trackIndex()).getChordCollection();
        boolean noDiagramsFound = true;
        for (Chord chord : chords) {
            if (chord.isUseDragram()) {
                noDiagramsFound = false;
                break;
            }
        }
        if (!noDiagramsFound && chords.size() != 0) {
            if (isDialogFragmentPresent(this, ChordDiagramsFragment.class.getName())) {
                return;
            }

            ChordDiagramsFragment connectableFrag = new ChordDiagramsFragment();
            Track track = getScore().getTrackByIndex(trackIndex());
            Bundle arguments = new Bundle();
            arguments.putBoolean("enableListener", true);
            arguments.putFloat("interspace", chordDiagramsInterSpace);
            arguments.putSerializable("track", track);
            connectableFrag.setArguments(arguments);
            showDialogFragment(this, connectableFrag, ChordDiagramsFragment.class.getName());
        } else {
            Toast toast = Toast.makeText(this, R.string.NoChords, Toast.LENGTH_SHORT);
            TextView tv = toast.getView().findViewById(android.R.id.message);
            if (tv != null) {
                tv.setGravity(Gravity.CENTER);
            }
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Places the toast just below the action bar and the score navigation bar so that
                // it does not cover them.
                toast.setGravity(Gravity.TOP, 0, actionBar.getHeight() + scoreNavigationBar.getHeight());
            }
            toast.show();
        }
    }

    public void refreshFretBoardWithBeatInBarIndexAndTick(int barIndex, int soundingTick) {
        if (fretboard == null) {
            return;
        }

        Track mTrack = getScore().getTrackByIndex(trackIndex());

        // Drum tracks have no fingering to show, so the fretboard is left as it is for them.
        if (!mTrack.isDrumkit()) {
            fretboard.showBeatsOfTrack(mTrack, barIndex, soundingTick, false);
        }
    }

    /**
     * A negative bar index means the cursor is outside any bar, so the visible fretboard is
     * cleared instead of updated.
     */
    public void updateWithCursorInformation(int barIndex, int soundingTick) {
        if (barIndex >= 0) {
            refreshFretBoardWithBeatInBarIndexAndTick(barIndex, soundingTick);
        } else {
            if (fretboard.getVisibility() == View.VISIBLE) {
                fretboard.resetFingers();
            }
        }
    }

    /**
     * Starts from the renderer's cursor, not from where the conductor stopped, so moving the
     * cursor while paused changes the start point.
     */
    public void playAudio() {
        if (conductor.isPlaying()) {
            return;
        }

        getScoreRenderer().stopScrollHandler();
        getScoreRenderer().hideCursor();

        int barIndex = getScoreRenderer().barIndexOfCursorPosition();
        // A cursor outside any bar (negative index) starts playback from bar 0.
        if (barIndex < 0) {
            barIndex = 0;
        }

        int tick = getScoreRenderer().nearestSoundingTickOfCursorInBar(barIndex);
        this.conductor.seekToBarTick(barIndex, tick);
        this.conductor.play();
        // Starts the updateGUI loop, which keeps reposting itself while the conductor plays.
        guiHandler.post(guiRunnable);

        playing = true;

        final Configuration configuration = getResources().getConfiguration();
        final int orientation = configuration.orientation;
        final boolean inLandscapeMode = !deviceIsInTabletMode() && (orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Only phones in portrait hide controls on play; landscape phones keep the basic controls
        // and editable scores keep them all.
        if (!deviceIsInTabletMode() && !inLandscapeMode && !getScore().isEditableMode()) {
            hideControls();
        }

        hideHoneyCombTempoView();

        // In selection mode the drag handles and clear button give way to the loop info while
        // playing; pauseAudio reverses this.
        if (inSelectionMode) {
            selector.hideDragViews();
            clearLoopView.setVisibility(View.INVISIBLE);
            loopInfo.setVisibility(View.VISIBLE);
        }
        updatePlayButtonState();
    }

    /**
     * Does nothing when there is no conductor or it is not playing, so onPause and onDestroy can
     * call it at any time.
     */
    public void pauseAudio() {
        if (conductor == null) {
            return;
        }
        if (!conductor.isPlaying()) {
            return;
        }
        hideCountdownView();
        getScoreRenderer().stopScrollHandler();

        getScoreRenderer().showCursor();
        conductor.pause();

        playing = false;

        // Tablets animate the cursor to the paused position; phones only drop the beat highlight.
        if (deviceIsInTabletMode()) {
            getScoreRenderer().refreshCursorAnimated(false, true);
        } else {
            BarRenderer.clearHighlightedBeat();
        }

        if (inSelectionMode) {
            getScoreRenderer().hideCursor();
            selector.showDragViews();
            clearLoopView.setVisibility(View.VISIBLE);
            loopInfo.setVisibility(View.INVISIBLE);
        }
        updatePlayButtonState();
    }

    protected void updatePlayButtonState() {
        if (basicControlView != null) {
            basicControlView.setPlayStatePressed(playing);
        }

        if (controlToolbar() != null) {
            controlToolbar().setPlayStatePressed(playing);
        }
    }

    /**
     * Works from the conductor's real state, not the playing flag, to choose between play and
     * pause.
     */
    public void togglePlayPauseAudio() {
        if (!conductor.isPlaying()) {
            playAudio();
        } else {
            pauseAudio();
        }
        updatePlayButtonState();
    }

    /**
     * Jumps to the start of the custom loop (its bar and first beat's sounding time) or to bar 0
     * tick 0, and resumes if audio was playing.
     */
    public void rewind() {
        boolean currentPlayState = conductor.isPlaying();
        pauseAudio();

        int barIndex = 0;
        int soundingTick = 0;

        if (conductor.hasCustomLoop()) {
            barIndex = conductor.getLoopBegin();
            if (conductor.getLoopBeatBegin() != null) {
                soundingTick = conductor.getLoopBeatBegin().getSoundingTime();
            }
        }

        conductor.seekToBarTick(barIndex, soundingTick);
        getScoreRenderer().refreshCursorAnimated(true, false);

        if (currentPlayState) {
            playAudio();
        }
    }

    /**
     * Unlike rewind, does nothing when audio is already paused, so the cursor stays where the user
     * left it.
     */
    public void stopAndRewind() {
        if (conductor.isPlaying()) {
            pauseAudio();

            int newBarIndex = 0;
            int newSoundingTick = 0;
            if (conductor.hasCustomLoop()) {
                newBarIndex = conductor.getLoopBegin();
                if (conductor.getLoopBeatBegin() != null) {
                    newSoundingTick = conductor.getLoopBeatBegin().getSoundingTime();
                }
            }
            conductor.seekToBarTick(newBarIndex, newSoundingTick);

            getScoreRenderer().refreshCursorAnimated(true, false);
        }
    }

    public void togglePlayPauseConductor(Conductor c) {
        togglePlayPauseAudio();
    }

    /**
     * The conductor calls this from its own thread, so the stop is posted to the UI thread.
     */
    public void stopAndRewindConductor_onMainThread(Conductor c) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerActivity.this.stopAndRewind();
            }
        });
    }

    public void tempoSeekBarChanged(SeekBar seekBar) {
        // Each seek bar step adds 0.1 to a 0.2 base: progress 0 gives x 0.2 and progress 8 gives
        // about 1.0, shown as "x 1.0" after rounding to one decimal.
        float ratio = 0.2f + 0.1f * seekBar.getProgress();
        @SuppressLint("DefaultLocale") String value = "x " + String.format("%.1f", ratio);
        TempoLabelView tempoLabelView = controlToolbar().findViewById(R.id.tempoLabelView);
        if (tempoLabelView != null) {
            tempoLabelView.setTempoValue(value);
        }

        if (conductor != null) {
            conductor.setTempoRatio(ratio);
        }

        restartIdleTimer();
    }

    public void showLoopInfoAnimated(boolean anim) {
        if (loopInfo == null) {
            return;
        }
        // The animated path only starts the fade animation; the plain path sets visibility
        // directly.
        if (anim) {
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.loopselector_show_anims);
            loopInfo.startAnimation(myFadeInAnimation);
        } else {
            loopInfo.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoopInfoAnimated(boolean anim) {
        if (loopInfo == null) {
            return;
        }
        if (anim) {
            Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.loopselector_hide_anims);
            loopInfo.startAnimation(myFadeOutAnimation);
        } else {
            loopInfo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideFretboard() {
        // Already hidden or absent fretboards are left alone, so bar placement is only invalidated
        // when the visibility really changes.
        if (this.fretboard == null || this.fretboard.getVisibility() == View.GONE) {
            return;
        }
        ScoreViewLayout scoreViewLayout = getScoreRenderer().getScoreView();
        if (scoreViewLayout != null) {
            scoreViewLayout.invalidateBarRenderersPlacement();
        }
        this.fretboard.setVisibility(View.GONE);
    }

    @Override
    public void showFretboard() {
        if (fretboard == null || fretboard.getVisibility() == View.VISIBLE) {
            return;
        }
        final ScoreViewLayout scoreViewLayout = getScoreRenderer().getScoreView();
        if (scoreViewLayout != null) {
            scoreViewLayout.invalidateBarRenderersPlacement();
        }
        fretboard.setVisibility(View.VISIBLE);
    }

    /**
     * Force bypasses the visible check so controls are laid out again even when already shown, and
     * the idle timer is restarted.
     */
    public void forceShowControl() {
        showControlsAnimated(false, true);
        restartIdleTimer();
    }

    @Override
    public void showControls() {
        showControlsAnimated(true, false);
    }

    @Override
    public void showControlsAnimated(boolean anim, boolean force) {
        // Without force, a second call while controls are visible does nothing.
        if (!force) {
            if (this.controlsAreVisible) {
                return;
            }
        }

        this.controlsAreVisible = true;

        // Phones in landscape get the basic control overlay; other cases get the toolbar and
        // action bar.
        final boolean needLandscapeMode = needLandscapeControlMode();
        if (needLandscapeMode) {
            replaceControlsInLandscapeMode();
        } else {
            if (!deviceIsInTabletMode()) {
                Toolbar controlToolbar = controlToolbar();
                if (controlToolbar != null) {
                    controlToolbar.showToolbar(anim);
                }
            }
            replaceControlsInPortraitMode(anim);
        }

        // Loop views are rebuilt without relayout so they follow the new control position.
        if (inSelectionMode) {
            buildLoopInfoView(false);
            buildClearLoopView(false);
        }
    }

    /**
     * True only on phones in landscape; tablets always use the portrait control layout.
     */
    private boolean needLandscapeControlMode() {
        final Configuration configuration = getResources().getConfiguration();
        final int orientation = configuration.orientation;
        final boolean inLandscapeMode = !deviceIsInTabletMode() && (orientation == Configuration.ORIENTATION_LANDSCAPE);
        return inLandscapeMode;
    }

    public void replaceControlsInPortraitMode(boolean anim) {
        hideBasicControlViewAnimated(false);
        if (deviceIsInTabletMode()) {
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            this.actionBarVisiblityChanged = true;
        }
        ScoreRenderer scoreRenderer = getScoreRenderer();
        // The phone action bar overlays the score, so the scrollable height is recomputed after
        // showing it.
        scoreRenderer.computeScoreViewScrollHeight();
    }

    private void replaceControlsInLandscapeMode() {
        if (deviceIsInTabletMode()) {
            return;
        }

        hideControlsTopViewAnimated(false);

        Toolbar controlToolbar = controlToolbar();
        if (controlToolbar != null) {
            controlToolbar.hideToolbar(false);
        }

        // When the layout has no basic controls view, one is inflated once and kept for later
        // calls.
        if (basicControlView == null) {
            basicControlView = (BasicControlView) getLayoutInflater().inflate(R.layout.basic_control_layout, null);
            basicControlView.hide(false);
        }

        basicControlView.setPlayStatePressed(playing);
        basicControlView.show(true);
    }

    @Override
    public void hideControls() {
        hideControlsAnimated(true);
    }

    @Override
    public void hideControlsAnimated(boolean anim) {
        // Nothing happens if the controls are already hidden, which keeps the idle timeout and
        // toggleControls from repeating the hide.
        if (!this.controlsAreVisible) {
            return;
        }

        this.controlsAreVisible = false;

        final boolean needLandscapeMode = needLandscapeControlMode();
        if (needLandscapeMode) {
            hideBasicControlViewAnimated(anim);
        } else {
            if (!deviceIsInTabletMode()) {
                Toolbar controlToolbar = controlToolbar();
                if (controlToolbar != null) {
                    controlToolbar.hideToolbar(anim);
                }
            }
            hideControlsTopViewAnimated(anim);
        }

        if (inSelectionMode) {
            buildLoopInfoView(false);
            buildClearLoopView(false);
        }
    }

    private void hideBasicControlViewAnimated(boolean anim) {
        if (this.basicControlView != null) {
            this.basicControlView.hide(anim);
        }
    }

    /**
     * Tablets keep their action bar; phones hide it, close the tempo view and recompute the scroll
     * height for the space freed.
     */
    public void hideControlsTopViewAnimated(boolean anim) {
        if (deviceIsInTabletMode()) {
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
            this.actionBarVisiblityChanged = true;
        }

        hideHoneyCombTempoView();

        ScoreRenderer scoreRenderer = getScoreRenderer();
        scoreRenderer.computeScoreViewScrollHeight();
    }

    @Override
    public void toggleControls() {
        if (this.controlsAreVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void stopIdleTimer() {
        synchronized (this) {
            if (this.idleHandler == null) return;
            this.idleHandler.removeCallbacks(this.IdleRunnable);
            this.idleHandler = null;
        }
    }

    @Override
    public void restartIdleTimer() {
        // Callers can be on any thread; the timer is always created on the UI thread so the new
        // Handler binds to the main looper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                privateRestartIdleTimerMainThread();
            }
        });
    }

    protected void privateRestartIdleTimerMainThread() {
        // Tablets never auto-hide controls, so no timer is started for them.
        if (deviceIsInTabletMode()) {
            return;
        }
        stopIdleTimer();
        synchronized (this) {
            // A fresh handler replaces the one stopIdleTimer just cleared, giving a 4000 ms
            // timeout from this call.
            this.idleHandler = new Handler();
            idleHandler.postDelayed(IdleRunnable, 4000);
        }
    }

    /**
     * Links the navigation bar to the active scroll view, score and conductor before building its
     * cache, which needs all three.
     */
    private void buildScoreNavigationBar() {
        if (deviceIsInTabletMode()) {
            scoreNavigationBar.setAssociatedScrollView(getTabletProxy());
        } else {
            scoreNavigationBar.setAssociatedScrollView(getPhoneProxy());
        }

        scoreNavigationBar.setAssociatedScore(getScore());
        scoreNavigationBar.setAssociatedConductor(conductor);
        scoreNavigationBar.buildCache();
        scoreNavigationBar.updateCursorFrame();
    }


    protected void enableButtons(boolean enabled) {
        if (controlToolbar() != null) {
            controlToolbar().enableControls(enabled);
        }
        if (tempoView != null) {
            tempoView.tempoSeekBar().setEnabled(enabled);
        }
    }

    /**
     * Blocks the menu until the renderer has loaded a score.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (!getScoreRenderer().isLoaded()) {
            return false;
        } else {
            return true;
        }
    }

    public void buildTempoView() {
        if (tempoView == null) {
            return;
        }

        tempoView.tempoSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PlayerActivity.this.tempoSeekBarChanged(seekBar);
            }
        });
    }

    /**
     * Returns an empty string when the track index is past the last track or the track has no
     * name.
     */
    public String getCurrentTrackName() {
        String trackName = "";
        int tracks = getScore().trackCount();
        if (trackIndex() >= tracks) {
            return trackName;
        }
        Track track = getScore().getTrackByIndex(trackIndex());
        if (track.getName() == null) {
            return trackName;
        }
        return track.getName();
    }

    public void setTitleValue(String value) {
        if (navigationBar != null) {
            if (navigationBar.getTitleTextView() != null) {
                navigationBar.getTitleTextView().setText(value);
            }
        }
    }

    public void setTrackValue(String value) {
        if (navigationBar != null) {
            if (navigationBar.getTrackTextView() != null) {
                navigationBar.getTrackTextView().setText(value);
            }
        }
    }

    public void buildTitleView() {
        if (navigationBar == null) {
            return;
        }

        navigationBar.buildTitleView(this);
    }

    /**
     * Reuses the layout's loop info view or creates one, applies metrics once, and attaches it to
     * the content view only if it has no parent.
     */
    public void buildLoopInfoView(boolean invalidate) {
        if (loopInfo == null) {
            loopInfo = findViewById(R.id.loopInfoView);
            if (loopInfo == null) {
                loopInfo = new LoopInfoView(this);
            }
            loopInfo.applyMetrics(this);
        }

        if (loopInfo.getParent() == null) {
            getContentView().addView(loopInfo);
        }

        if (invalidate) {
            loopInfo.requestLayout();
        }
    }

    /**
     * Places a square clear button with side equal to the loop info height, right-aligned in the
     * scroll view: width 1080, height 48 and offset 16 give x = 1080 - 48 - 16 = 1016 at the info
     * view's top.
     */
    public void buildClearLoopView(boolean invalidate) {
        if (loopInfo == null || scoreScollViewProxy == null) {
            return;
        }

        RectF infoRect = loopInfo.getFrame();
        int size = (int) infoRect.height();
        int offset = (int) getResources().getDimension(R.dimen.loop_info_left_offset);
        float xOrigin = scoreScollViewProxy.getMeasuredWidth() - size - offset;
        float yOrigin = infoRect.top;
        RectF buttonFrame = new RectF(xOrigin, yOrigin, xOrigin + size, yOrigin + size);

        if (clearLoopView == null) {
            clearLoopView = findViewById(R.id.clearLoopView);
            if (clearLoopView == null) {
                clearLoopView = new ClearLoopView(this);
            }
            clearLoopView.applyMetrics(this);
            // Tapping the clear button ends the loop selection.
            clearLoopView.setOnClickListener(view -> cancelMultipleSelection());
        }

        clearLoopView.setFrame(buttonFrame);

        if (clearLoopView.getParent() == null) {
            getContentView().addView(clearLoopView);
        }

        if (invalidate) {
            clearLoopView.requestLayout();
        }
    }

    public void loopViewTransition(boolean force, boolean show) {
        if (loopInfo == null || clearLoopView == null) {
            return;
        }

        // show true swaps the loop info for the clear button; false does the reverse.
        loopInfo.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        clearLoopView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

        loopInfo.invalidate();
        clearLoopView.invalidate();
    }

    /**
     * Bounds are computed before the drag views move, since both updates read them.
     */
    public void updateDragViewFrames() {
        if (selector == null) {
            return;
        }
        selector.computeSelectionBounds();
        selector.updateRightDragView(false, false);
        selector.updateLeftDragView(false, false);
    }

    public void fillTitleView() {
        if (getScore() == null) {
            return;
        }
        setTitleValue(getScore().getTitle());
        setTrackValue(getCurrentTrackName());
    }

    public void showTrackToast() {
        Runnable runnable = () -> {
            Toast toast = Toast.makeText(PlayerActivity.this, getCurrentTrackName(), Toast.LENGTH_SHORT);
            toast.show();
        };
        runOnUiThread(runnable);
    }

    /**
     * Changes the displayed track without stopping playback and records it in the view model so
     * rebuilds keep it.
     */
    public void setTrackIndex(int trackIndex) {
        getScoreRenderer().setTrackIndex(trackIndex);
        setTrackValue(getCurrentTrackName());

        playerViewModel.setCustomTrackIndex(trackIndex);

        int barIndex = getScoreRenderer().barIndexOfCursorPosition();
        boolean isPlaying = isPlaying();

        // When paused with the cursor in a bar, the conductor is moved to the cursor tick so that
        // the next play starts there on the new track.
        if (!isPlaying && barIndex >= 0) {
            int tick = getScoreRenderer().nearestSoundingTickOfCursorInBar(barIndex);
            conductor.seekToBarTick(barIndex, tick);
        }

        // fretboard
        if (fretboard != null) {
            fretboard.resetFingers();
            fretboard.refresh();
        }

        final boolean tuningVisible = getScoreRenderer().getTuning().getVisibility() == View.VISIBLE;
        // Drum tracks hide the fretboard, tuning and capo; other tracks restore them and follow
        // the fretboard setting.
        if (getScore().getTrackByIndex(trackIndex()).isDrumkit()) {
            hideFretboard();
            if (tuningVisible) {
                getScoreRenderer().getTuning().setVisibility(View.INVISIBLE);
                getScoreRenderer().getCapo().setVisibility(View.INVISIBLE);
            }
        } else {
            setFreboardDisplay();
            if (!tuningVisible) {
                getScoreRenderer().getTuning().setVisibility(View.VISIBLE);
                getScoreRenderer().getCapo().setVisibility(View.VISIBLE);
            }
        }

        // Any loop selection belongs to the old track's layout, so it is dropped before the
        // rebuild.
        cancelMultipleSelection();


        getScoreRenderer().buildScoreView(getScore(), trackIndex, this);

        // Keeps the paused cursor in view by scrolling horizontally to the play position and
        // keeping the vertical scroll.
        if (!isPlaying && (barIndex >= 0)) {
            if (deviceIsInTabletMode()) {
                int scrollX = getScoreRenderer().computeScrollXAccordingToPlayPosition(false);
                getTabletProxy().scrollTo(scrollX, getTabletProxy().getScrollY());
            } else {
                int scrollX = getScoreRenderer().computeScrollXAccordingToPlayPosition(false);
                getPhoneProxy().scrollTo(scrollX, getPhoneProxy().getScrollY());
            }
        }
    }

    /**
     * Only stores the values; updateGUI, running on the main loop, shows them during the
     * conductor's countdown.
     */
    public void countdownNotification(int counter, int initialValue) {
        countDownValue = counter;
        countDownMax = initialValue;
    }

    public CountdownView getCountDownView() {
        return getContentView().findViewById(R.id.countDownView);
    }

    public void hideCountdownView() {
        CountdownView counter = getCountDownView();
        if (counter != null) {
            counter.setVisibility(View.GONE);
        }
    }

    private void countdownViewUpdate(int counter, int initialValue) {
        CountdownView counterView = getCountDownView();
        if (counterView == null) {
            return;
        }
        counterView.setVisibility(View.VISIBLE);
        counterView.bringToFront();
        counterView.setBeatIndex(counter);
        counterView.invalidate();
        // The view is hidden 300 ms after the last beat, when counter equals initialValue.
        if (counter == initialValue) {
            Runnable runnable = () -> hideCountdownView();
            getContentView().postDelayed(runnable, 300);
        }
    }

    /**
     * Runs on the guiHandler loop; each run reposts itself first, so the loop stops only through
     * the early return when the conductor is absent or stopped.
     */
    private void updateGUI() {
        if (conductor == null || !conductor.isPlaying()) {
            BarRenderer.clearHighlightedBeat();
            return;
        }

        guiHandler.post(guiRunnable);

        // During the countdown only the countdown view changes; each value is shown once and then
        // set back to -1.
        if (conductor.isDelayedCountingDown()) {
            if (countDownValue != -1) {
                countdownViewUpdate(countDownValue, countDownMax);
                countDownValue = -1;
            }
            return;
        }

        // Uses the conductor's delayed cursor position so that the highlight follows the audio as
        // it is heard.
        Conductor.DelayedCursorPos cursorPos = conductor.getDelayedCursorPos();
        int barIndex = cursorPos.barIndex;
        int soundingTick = cursorPos.soundingTick;

        final ScoreRenderer renderer = getScoreRenderer();
        Beat mBeat = renderer.getNearestBeat(barIndex, soundingTick);
        // guiHandler runs on the main thread, so runOnUiThread runs this block at once; it scrolls
        // to the beat, highlights it only while playing, and updates the fretboard.
        Runnable runnable = () -> {
            renderer.ensureBeatIsVisible(mBeat, barIndex);

            if (playing) {
                BarRenderer.setHighlightedBeat(mBeat, barIndex);
            }

            if (deviceIsInTabletMode()) {
                getScoreNavigationBar().postInvalidate();
            }

            if (fretboard != null) {
                if (fretboard.getVisibility() == View.VISIBLE) {
                    if (barIndex >= 0) {
                        refreshFretBoardWithBeatInBarIndexAndTick(barIndex, soundingTick);
                    } else {
                        fretboard.resetFingers();
                    }
                }
            }
        };

        runOnUiThread(runnable);
    }


    // Score error dialog
    protected void showNullScoreDialog(NotificationHelpers.DialogErrorType errorType) {
        // Posted to the UI thread because the loading thread and network callbacks call this; the
        // dialog cannot be cancelled, and OK closes the loading view and finishes the activity.
        Runnable r = () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
            int resourceId;
            switch (errorType) {
                case UnreachableMSBFile:
                    resourceId = R.string.ErrorDownloadingMSBFile;
                    break;
                case WrongLockedPassword:
                    resourceId = R.string.InvalidPasswordForTheFile;
                    break;
                default:
                    resourceId = R.string.CorruptedFile;
                    break;
            }
            builder.setMessage(resourceId).setCancelable(false).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    disolveLoadingView();
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        };
        runOnUiThread(r);
    }

    // Interface SettingsActivity

    protected void launchMetronomeSettingsActivity() {
        MetronomeSettingsActivity metronomeSettingsActivity = new MetronomeSettingsActivity();
        metronomeSettingsActivity.setParent(getSupportFragmentManager().findFragmentByTag(SettingsActivity.TAG));
        Bundle arguments = new Bundle();
        arguments.putBoolean(String.valueOf(103), true);
        metronomeSettingsActivity.setArguments(arguments);
        showDialogFragment(this, metronomeSettingsActivity, MetronomeSettingsActivity.class.getName());
    }

    private void launchStaffTypeActivity() {
        StaffTypeActivity staffTypeActivity = new StaffTypeActivity();
        staffTypeActivity.setParent(getSupportFragmentManager().findFragmentByTag(SettingsActivity.TAG));
        Bundle arguments = new Bundle();
        arguments.putBoolean(String.valueOf(103), true);
        staffTypeActivity.setArguments(arguments);
        showDialogFragment(this, staffTypeActivity, StaffTypeActivity.class.getName());
    }

    protected void launchScoreSizeActivity() {
        ScoreSizeActivity scoreSizeActivity = new ScoreSizeActivity();
        scoreSizeActivity.setParent(getSupportFragmentManager().findFragmentByTag(SettingsActivity.TAG));
        Bundle arguments = new Bundle();
        arguments.putBoolean(String.valueOf(103), true);
        scoreSizeActivity.setArguments(arguments);
        showDialogFragment(this, scoreSizeActivity, ScoreSizeActivity.class.getName());
    }

    /**
     * Maps the settings row index to its sub-dialog; any other row does nothing here.
     */
    @Override
    public void onSettingItemSelected(int index) {
        if (index == SettingsActivity.TRACKREP_ROW_INDEX) {
            launchStaffTypeActivity();
        } else if (index == SettingsActivity.SCORESIZE_R0W_INDEX) {
            launchScoreSizeActivity();
        } else if (index == SettingsActivity.METRONOME_SB_ROW) {
            launchMetronomeSettingsActivity();
        }
    }

    /**
     * Opens the soundbank chooser for the chosen track as a child of the mix table, unless one is
     * already open.
     */
    @Override
    public void onMixTableTrackSelected(int trackIndex) {
        if (isDialogFragmentPresent(this, SoundbankChooserActivity.class.getName())) {
            return;
        }

        SoundbankChooserActivity modalViewController = new SoundbankChooserActivity();
        Track track = getScore().getTrackByIndex(trackIndex);
        Bundle argument = new Bundle();
        argument.putSerializable("track", track);
        modalViewController.setParent(getSupportFragmentManager().findFragmentByTag(MixTableActivity.TAG));
        modalViewController.setArguments(argument);
        showDialogFragment(this, modalViewController, SoundbankChooserActivity.class.getName());
    }

    // callbacks

    @Override
    public void onFinishBuildScoreView() {
        buildComponents();
        disolveLoadingView();
        enableButtons(true);
        // The cursor is shown only when neither playback nor a selection is using the score.
        if (!isPlaying() && !inSelectionMode) {
            getScoreRenderer().showCursor();
        }
        // The selector is created once and kept across rebuilds; only its track is updated.
        if (selector == null) {
            selector = new PlayerSelectionManagement();
        }
        selector.setTrack(getScore().getTrackByIndex(trackIndex()));
        // An active selection needs its drag views placed again on the rebuilt layout.
        if (inSelectionMode) {
            selector.setNeedToPlaceLeftDragView(true);
            selector.setNeedToPlaceRightDragView(true);
            selector.bringDragViewsToFront();
        }
        Toolbar controlToolbar = controlToolbar();
        if (controlToolbar != null) {
            controlToolbar.bringToFront();
        }
    }

    /**
     * A long tap starts a selection of the whole tapped bar; it is ignored while playing or when
     * no bar was hit.
     */
    @Override
    public void onHandleLongTapTouchAtPoint(@NonNull PointF point, int barIndex) {
        if (isPlaying()) {
            return;
        }
        restartIdleTimer();
        cancelMultipleSelection();
        if (!deviceIsInTabletMode() && controlsAreVisible) {
            hideControls();
        }
        this.loopBarIndex = barIndex;
        if (loopBarIndex < 0) {
            return;
        }
        buildLoopInfoView(true);
        buildClearLoopView(true);
        prepareForNewSelectionOnFullBar(loopBarIndex, true, point);
    }

    /**
     * Dragging the score pauses playback and remembers that it was playing so that the end of the
     * drag can resume it.
     */
    @Override
    public void onScrollViewDidBeginDragging() {
        restartIdleTimer();
        this.wasPlaying = isPlaying();
        if (this.wasPlaying) {
            pauseAudio();
        }
    }

    @Override
    public void onScrollViewDidEndDragging() {
        // Resumes only when the drag paused playback and the scroll-pause setting is off.
        if ((this.wasPlaying) && (!isPlaying()) && (!isScrollPause())) {
            playAudio();
            this.wasPlaying = false;
        }
    }

    @Override
    public void onScoreNavigationBarDidEndDragging() {
        // Unlike scroll drags, the end of a navigation bar drag resumes regardless of the
        // scroll-pause setting.
        if (this.wasPlaying) {
            playAudio();
            this.wasPlaying = false;
        }
    }

    @Override
    public void onScrollHasChanged(int barIndex, int soundingTick) {
        // While paused and not selecting, the fretboard follows the scrolled cursor position.
        if (!isPlaying() && !inSelectionMode) {
            updateWithCursorInformation(barIndex, soundingTick);
        }
        boolean scrollNavigationBarIsTouched = false;
        if (scoreNavigationBar != null) {
            scoreNavigationBar.updateCursorFrame();
            scrollNavigationBarIsTouched = scoreNavigationBar.isTouchStateDown();
        }
        // Auto-scroll restarts only when playback was interrupted by a drag and the navigation bar
        // is not being touched.
        if (!(this.scrollPause)) {
            if (this.wasPlaying && !scrollNavigationBarIsTouched) {
                getScoreRenderer().restartScrollHandler();
            }
        }
    }

    @Override
    public void onTouchEvent(int actionCode) {
        if (actionCode == MotionEvent.ACTION_DOWN) {
            restartIdleTimer();
            hideHoneyCombTempoView();
        }
    }

    @Override
    public boolean onOnFlingHappened(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Any fling pauses playback, even one that does not change the track.
        if (isPlaying()) {
            pauseAudio();
        }
        int trackCount = getScore().trackCount();

        if (trackCount < 2) {
            return false;
        }
        if (event1.getPointerCount() != 1 && event2.getPointerCount() != 1) {
            return false;
        }
        // A track swipe needs at least two tracks, a vertical speed above 600, more than 90 px
        // vertical travel and less than 50 px horizontal travel.
        if (Math.abs(velocityY) <= 600f) {
            return false;
        }
        int yDiff = (int) Math.abs(event1.getY() - event2.getY());
        int xDiff = (int) Math.abs(event1.getX() - event2.getX());
        if ((yDiff > 90) && (xDiff < 50)) {
            int newTrackIndex = 0;
            // Swiping up goes to the next track and from the last wraps to 0; swiping down goes
            // back and from 0 wraps to the last. With 3 tracks: up from 2 gives 0, down from 0
            // gives 2.
            boolean next = event1.getY() > event2.getY();
            int index = trackIndex();
            if (next) {
                if (index < trackCount - 1) {
                    newTrackIndex = index + 1;
                }
            } else {
                if (index == 0) {
                    newTrackIndex = trackCount - 1;
                } else {
                    newTrackIndex = index - 1;
                }
            }
            setTrackIndex(newTrackIndex);
            showTrackToast();

            // The score view is laid out again at its current size after the track change.
            ScoreRenderer scoreRenderer = getScoreRenderer();
            if (scoreRenderer != null && scoreRenderer.isLoaded()) {
                ScoreViewLayout scoreViewLayout = scoreRenderer.getScoreView();
                if (scoreViewLayout != null) {
                    int width = scoreViewLayout.getMeasuredWidth();
                    int height = scoreViewLayout.getMeasuredHeight();
                    scoreViewLayout.updateScoreRenderer(width, height);
                    scoreViewLayout.requestLayout();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onHandleSingleTapTouchConfirmed(PointF point) {
        restartIdleTimer();
    }

    @Override
    public void tickAdvanced() {

    }

    /**
     * Like a long tap but does not select the full bar and does not hide the controls.
     */
    @Override
    public void onHandleDoubleTapTouchAtPoint(@NonNull PointF point, int barIndex) {
        if (isPlaying()) {
            return;
        }
        restartIdleTimer();
        cancelMultipleSelection();

        this.loopBarIndex = barIndex;
        if (loopBarIndex < 0) {
            return;
        }
        buildLoopInfoView(true);
        buildClearLoopView(true);
        prepareForNewSelectionOnFullBar(loopBarIndex, false, point);
    }

    @Override
    public void onHandleTapTouchAtPoint(Object... objects) {

    }


    // Drag views management
    public void prepareForNewSelectionOnFullBar(int barIndex, boolean selectFullBar, @NonNull PointF point) {
        if (selector == null) {
            return;
        }

        selector.setBarIndexAtBegin(barIndex);
        selector.setPrevBarIndexAtBegin(barIndex);
        selector.setPrevBarIndexAtEnding(barIndex);

        int layerStaff = 0;

        // Only multi-staff tracks look for the staff under the point; a result of 0 is replaced by
        // 1.
        if (getScore().getTrackByIndex(trackIndex()).getStaffCount() > 1) {
            layerStaff = getScoreRenderer().getTheClosestLayerStaffOfPoint(point, barIndex);
        }

        if (layerStaff == 0) {
            layerStaff = 1;
        }

        getScoreRenderer().setMainLayerIndex(layerStaff);

        BarRenderer barRenderer = getScoreRenderer().getBarRendererOnMainLayer(barIndex);

        selector.getClosestBeatAmongVoices(point, barRenderer.getBar(), true, true, selectFullBar);

        Beat first = selector.loopBeatBeginOnMainVoice();

        setSelectionDisplayed(true);
        getScoreRenderer().hideCursor();

        selector.prepareDragViews(barRenderer);

        selector.refreshBarRenderersForMultipleSelection();

        BarRenderer.clearHighlightedBeat();

        // Tablets also move the conductor and cursor to the first selected beat.
        if (deviceIsInTabletMode()) {
            if (first != null) {
                conductor.seekToBarTick(first.getParentVoice().getParentBar().getIndex(), first.getSoundingTime());
                getScoreRenderer().refreshCursorAnimated(false, false);
            }
        }

        hideHoneyCombTempoView();

        hideLoopInfoAnimated(false);

        if (clearLoopView != null) {
            clearLoopView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends a selection: removes the loop views, clears the conductor's loop and shows the cursor
     * again; the conductor must exist.
     */
    public void cancelMultipleSelection() {
        setSelectionDisplayed(false);

        if (loopInfo != null && loopInfo.getParent() != null) {
            getContentView().removeView(loopInfo);
        }
        if (clearLoopView != null && clearLoopView.getParent() != null) {
            getContentView().removeView(clearLoopView);
        }

        conductor.clearLoop();
        getScoreRenderer().showCursor();

        if (selector != null) {
            selector.cancelMultipleSelection();
        }
    }

    /**
     * Touching a handle starts auto-scroll and swaps the clear button for the loop info while
     * dragging.
     */
    @Override
    public void onTouchDownDragView() {
        PlayerSelectionManagement.forceCancelEvent = false;
        if (selector == null) {
            return;
        }
        selector.startAutoScrollHandler();
        showLoopInfoAnimated(true);
        loopViewTransition(false, false);
    }

    @Override
    public void onCancelDragging(PointF point) {
        if (selector == null) {
            return;
        }
        selector.stopAutoScrollHandler();
        cancelMultipleSelection();
    }

    /**
     * On release, tablets seek to the loop's first beat, and the bar at the edge that was moved
     * gets its selection bounds and handle recomputed.
     */
    @Override
    public void onTouchUpDragView() {
        if (isPlaying()) {
            return;
        }

        if (selector == null) {
            return;
        }

        if (deviceIsInTabletMode()) {
            final Beat beat = selector.loopBeatBeginOnMainVoice();
            if (beat != null) {
                Bar bar = beat.getParentVoice().getParentBar();
                conductor.seekToBarTick(bar.getIndex(), beat.getSoundingTime());
                getScoreRenderer().updateCursorPostionOnTablet(bar, beat.getSoundingTime());
                updateScoreNavigationBar();
                updateWithCursorInformation(beat.getParentVoice().getParentBar().getIndex(),
                        beat.getSoundingTime());
            }
        }

        if (DragView.lastDragMovedIsFromLeft()) {
            BarRenderer barRenderer = getScoreRenderer().getBarRendererOnMainLayer(selector.barIndexAtBegin);
            barRenderer.computeSelectionBoundsToDraw(barRenderer.getBounds());
            selector.updateLeftDragView(true, true);
        } else {
            BarRenderer barRenderer = getScoreRenderer().getBarRendererOnMainLayer(selector.barIndexAtEnding);
            barRenderer.computeSelectionBoundsToDraw(barRenderer.getBounds());
            selector.updateRightDragView(true, true);
        }

        updateScoreNavigationBar();
        // Puts the clear button back and stops the auto-scroll started in onTouchDownDragView.
        loopViewTransition(false, true);
        selector.stopAutoScrollHandler();
    }

    /**
     * Handle moves are ignored during playback; the selector works out the new bounds from the
     * renderer.
     */
    @Override
    public void onMoveDragViewFromLeft(@NonNull PointF point, PointF originalPoint) {
        if (isPlaying()) {
            return;
        }
        selector.onMoveDragViewFromLeft(point, originalPoint, getScoreRenderer());
    }

    @Override
    public void onMoveDragViewFromRight(@NonNull PointF point, PointF originalPoint) {
        if (isPlaying()) {
            return;
        }
        selector.onMoveDragViewFromRight(point, originalPoint, getScoreRenderer());
    }


    // select buttons callbacks
    @Override
    public void selectButtonHasPressed(String tag, boolean mode) {
        if (tag == null) {
            return;
        }

        // Rewind is checked on its own, outside the chain below; every press also restarts the
        // idle timer.
        if (tag.equals("select_key_rewind")) {
            rewind();
        }

        if (tag.equals("select_key_play")) {
            togglePlayPauseAudio();
        } else if (tag.equals("select_key_tempo")) {
            tempoLabelViewHasPressed();
        } else if (tag.equals("select_key_toggle")) {
            toggleControls();
        } else if (tag.equals("select_key_info")) {
            prepareScoreInfoActivity();
        } else if (tag.equals("select_key_mixtable")) {
            prepareMixTableActivity();
        } else if (tag.equals("select_key_settings")) {
            prepareSettingsActivity();
        } else if (tag.equals("select_key_chord")) {
            prepareChordDiagramsFragment();
        }
        restartIdleTimer();
    }

    /**
     * Toggles are applied to the conductor and saved to settings keys 5, 4 and 3; key 3 is the one
     * setScore reads for looping.
     */
    @Override
    public void persistentButtonHasPressed(String tag, boolean mode) {
        if (tag == null) {
            return;
        }

        if (tag.equals("select_key_metronome")) {
            conductor.setHasMetronome(mode);
            GlobalSettings.getInstance(this).writeBool(5, mode);
        } else if (tag.equals("select_key_countdown")) {
            conductor.setShouldCountdown(mode);
            GlobalSettings.getInstance(this).writeBool(4, mode);
        } else if (tag.equals("select_key_loop")) {
            conductor.setLoopThroughScore(mode);
            GlobalSettings.getInstance(this).writeBool(3, mode);
        }
        restartIdleTimer();
    }

    /**
     * The tempo view toggles only while the control toolbar is visible.
     */
    private void tempoLabelViewHasPressed() {
        if (controlToolbar().isVisible()) {
            if (tempoView != null) {
                if (tempoView.getVisibility() == View.VISIBLE) {
                    hideHoneyCombTempoView();
                } else {
                    showHoneyCombTempoView();
                }
            }
        }
    }

    protected void showHoneyCombTempoView() {
        if (tempoView != null) {
            tempoView.setVisibility(View.VISIBLE);
            tempoView.bringToFront();
        }
    }

    protected void hideHoneyCombTempoView() {
        if (tempoView != null) {
            tempoView.setVisibility(View.GONE);
        }
    }

    private void stopTempoDisplayTimer() {
        if (tempoDisplayHandler == null) {
            return;
        }
        tempoDisplayHandler.removeCallbacks(IdleRunnable);
        tempoDisplayHandler = null;
    }

    /**
     * The handler is created on the UI thread so the delayed hide runs on the main looper after
     * 2000 ms.
     */
    private void startTempoDisplayTimer() {
        Runnable r = () -> {
            tempoDisplayHandler = new Handler();
            tempoDisplayHandler.postDelayed(tempoDisplayRunnable, 2000);
        };
        runOnUiThread(r);
    }

    private void restartTempoDisplayTimer() {
        stopTempoDisplayTimer();
        startTempoDisplayTimer();
    }
}
