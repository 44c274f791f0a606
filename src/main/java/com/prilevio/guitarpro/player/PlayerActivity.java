package com.prilevio.guitarpro.player;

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
import android.view.MenuInflater;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.application.NotificationHelpers;
import com.prilevio.guitarpro.core.Core;
import com.prilevio.guitarpro.data.player.PlayerPurchasesResultCallback;
import com.prilevio.guitarpro.data.player.PlayerViewModel;
import com.prilevio.guitarpro.database.relationship.ScoreWithInformations;
import com.prilevio.guitarpro.exporters.FileExportHelper;
import com.prilevio.guitarpro.fragments.ChordDiagramsFragment;
import com.prilevio.guitarpro.fragments.support.FragmentsHelper;
import com.prilevio.guitarpro.importers.GPLoader;
import com.prilevio.guitarpro.importers.gpx.GPXLoaderMSB;
import com.prilevio.guitarpro.listactivities.MetronomeSettingsActivity;
import com.prilevio.guitarpro.listactivities.MixTableActivity;
import com.prilevio.guitarpro.listactivities.ScoreInfoActivity;
import com.prilevio.guitarpro.listactivities.ScoreSizeActivity;
import com.prilevio.guitarpro.listactivities.SettingsActivity;
import com.prilevio.guitarpro.listactivities.SoundbankChooserActivity;
import com.prilevio.guitarpro.listactivities.StaffTypeActivity;
import com.prilevio.guitarpro.mysongbook.MsbConvertHelpers;
import com.prilevio.guitarpro.mysongbook.MsbGetTabResponseListener;
import com.prilevio.guitarpro.mysongbook.MsbRemoteTab;
import com.prilevio.guitarpro.mysongbook.MySongBook;
import com.prilevio.guitarpro.mysongbook.legacy.MSBException;
import com.prilevio.guitarpro.notepad.views.DragView;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.rse.SamplePlayer;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Chord;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.storage.MsbStorageService;
import com.prilevio.guitarpro.ui.MsbLoginFragment;
import com.prilevio.guitarpro.util.ConvertHelper;
import com.prilevio.guitarpro.util.Logging;
import com.prilevio.guitarpro.viewmodel.ViewModelFactory;
import com.prilevio.guitarpro.views.ClearLoopView;
import com.prilevio.guitarpro.views.ControlsTopView;
import com.prilevio.guitarpro.views.CountdownView;
import com.prilevio.guitarpro.views.Fretboard;
import com.prilevio.guitarpro.views.LoopInfoView;
import com.prilevio.guitarpro.views.NavigationBar;
import com.prilevio.guitarpro.views.ScoreNavigationBar;
import com.prilevio.guitarpro.views.SelectButton;
import com.prilevio.guitarpro.views.TempoLabelView;
import com.prilevio.guitarpro.views.TempoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is the listener for the conductor, the settings and mix table dialogs, the score
 * renderer, the drag views and the select buttons, so all those components call back into this
 * single object. Many of these callbacks dereference conductor, selector or the current score
 * without a null check, so they rely on a score having been loaded and rendered first.
 */
public class PlayerActivity extends AppCompatActivity
        implements ControlsManagement,
        Conductor.TickAdvanceCallback,
        SettingsActivity.OnSettingItemSelectedListener,
        MixTableActivity.OnMixTableTrackSelectedListener,
        ScoreRenderer.OnFinishBuildScoreViewListener,
        ScoreRenderer.OnScoreViewTapListener,
        DragView.onTouchDragViewListener,
        SelectButton.OnSelectButtonListener
{
    /**
     * Created when the activity object is constructed, so it posts to the main thread's looper.
     * While the conductor plays, updateGUI reposts guiRunnable through it on every pass, which
     * keeps the refresh loop running until playback stops.
     */
    protected android.os.Handler guiHandler = new android.os.Handler();
    /**
     * -1 means "no count pending". countdownNotification stores the latest count here, and
     * updateGUI draws it once and resets it to -1, so each count is displayed a single time.
     * countDownMax keeps the maximum reported with that count so the view can hide after the final
     * one.
     */
    private int countDownValue = -1;
    private int countDownMax = 0;
    protected Runnable guiRunnable = () -> PlayerActivity.this.updateGUI();

    //Les données musicales et notations de la guitar Pro
    protected Conductor conductor = null;
    protected Fretboard fretboard = null;
    protected ScoreNavigationBar scoreNavigationBar = null;
    protected FrameLayout scoreScollViewProxy = null;
    /**
     * Non-null only while the idle timer is armed. privateRestartIdleTimerMainThread creates it
     * and stopIdleTimer clears it, both inside a block synchronized on the activity.
     */
    protected Handler idleHandler = null;
    /**
     * Guards showControlsAnimated and hideControlsAnimated against repeated calls. A forced show
     * skips the guard but still sets the flag to true, so the next toggleControls hides the
     * controls.
     */
    protected boolean controlsAreVisible = false;
    protected PlayerViewModel playerViewModel;

    //S'il on est en mode selection, disons qu'une boucle est entrain d'etre capturé et la barre
    //d'iformation de constitution de la boucle s'affiche sous forme d'un toast en haut de l'ecran.
    protected boolean inSelectionMode;


    ////L'abstration du touchSelection task,////
    protected PlayerSelectionManagement selector;
    /**
     * Bar index from the last long or double tap. It is negative when the tap hit no bar, and in
     * that case the tap handlers return before starting a selection.
     */
    protected int loopBarIndex;

    ////Les contrôles du player////
    //Remplaçons le seekBar de tempo
    protected TempoView tempoView = null;
    protected NavigationBar navigationBar = null;
    protected ProgressDialog loadingDialog = null;

    //Les vues qui contiennent ou qui prennent en charge l'affichage de la partition.
    protected ScoreScrollViewPhone phoneProxy = null;
    protected ScoreScrollViewTablet tabletProxy = null;

    //Les types de controleurs
    protected Toolbar toolbar = null;
    private BasicControlView basicControlView = null;

    protected ViewGroup contentView = null;
    /**
     * Static, so every PlayerActivity shares the value last written in onCreate. The static
     * deviceIsIn... helpers and most layout branches read it, so it must be set before the content
     * view is chosen.
     */
    protected static boolean tabletDisplayMode;
    /**
     * While true, releaseObjects keeps the static instance and does not release the renderer's
     * variables.
     */
    protected boolean isOpeningThePlayer = false;
    protected boolean actionBarVisiblityChanged = false;
    protected boolean playing = false;
    /**
     * Records whether playback was running when a scroll drag began. The end of that drag, or the
     * end of a navigation bar drag, uses it to decide whether to call playAudio again.
     */
    private boolean wasPlaying;
    /**
     * Set by onBackPressed so that onPause pauses audio even when background playback is enabled.
     */
    private boolean aboutToQuit = false;

    //Config utilisateur
    protected boolean scrollPause;
    protected boolean playbackInBackground = false;
    /**
     * Static handle returned by getInstance. initVars and onResume set it, and releaseObjects
     * clears it unless isOpeningThePlayer is set.
     */
    protected static PlayerActivity instance;
    /**
     * Pixel values computed from dp in computeMetricVars. The static accessors below read them,
     * and selectorOffsetX and selectorOffsetY dereference selectorOffset, so computeMetricVars
     * must have run before those accessors are used.
     */
    private static int selectorImageSize;
    private static int chordDiagramsInterSpace;
    private static PointF selectorOffset;
    public static int selectorImageSize (){return PlayerActivity.selectorImageSize;}
    public static int selectorOffsetY (){return (int) PlayerActivity.selectorOffset.y;}
    public static int selectorOffsetX (){return (int) PlayerActivity.selectorOffset.x;}

    //Montrons la bare de sln, loop et clear loop
    private ClearLoopView clearLoopView;
    private LoopInfoView loopInfo;

    /**
     * Holds the callback last handed to the storage service by checkMsbTabIsPurchased.
     */
    private PlayerPurchasesResultCallback purchasesResultCallback = null;

    public boolean isSelectionDisplayed(){return inSelectionMode;}
    /**
     * Stores the flag and copies it to the scroll view of the current mode. Both modes look up the
     * same view id, but each getter casts the result to its own class, so the choice follows
     * deviceIsInTabletMode.
     */
    public void setSelectionDisplayed(boolean val)
    {
        inSelectionMode = val;

        if(PlayerActivity.deviceIsInTabletMode())
        {
            getTabletProxy().setInSelectionMode(val);
        } else {
            getPhoneProxy().setInSelectionMode(val);
        }
    }

    public static boolean deviceIsInTabletMode(){return tabletDisplayMode;}
    public static boolean deviceIsInPhoneMode(){return !tabletDisplayMode;}

    public boolean actionBarVisiblityChanged()
    {
        return actionBarVisiblityChanged;
    }

    public void setActionBarVisibilityChanged(boolean val)
    {
        actionBarVisiblityChanged = val;
    }

    /**
     * Looks the view up on first use and caches it. getPhoneProxy uses the same id with the phone
     * class, so callers pick the getter that matches the display mode.
     */
    public ScoreScrollViewTablet getTabletProxy()
    {
        if (tabletProxy == null) { tabletProxy = findViewById(R.id.scoreScrollView); }
        return tabletProxy;
    }

    public ScoreScrollViewPhone getPhoneProxy()
    {
        if (phoneProxy == null) { phoneProxy = findViewById(R.id.scoreScrollView); }
        return phoneProxy;
    }

    /**
     * Cached root layout. The loop info view, the clear-loop view and the countdown view are added
     * to it or looked up inside it.
     */
    public ViewGroup getContentView()
    {
        if (contentView == null) { contentView = findViewById(R.id.player_relativeLayout); }
        return contentView;
    }

    /**
     * Cached after the first lookup. It can be null when the inflated layout has no such view, so
     * callers check for null before using it.
     */
    public Toolbar controlToolbar()
    {
        if (toolbar == null)
        {
            toolbar = findViewById(R.id.toolbarControls);
        }
        return toolbar;
    }
    /**
     * Unlike the getters above, this looks the view up again on every call.
     */
    public ControlsTopView controlTopView()
    {
        ControlsTopView controlTopView = findViewById(R.id.controlsTop_layout);
        return controlTopView;
    }

    public View tempoView()
    {
        return  this.tempoView;
    }

    public View navigationBar()
    {
        return  this.navigationBar;
    }

    public LoopInfoView getLoopInfo() {
        return loopInfo;
    }

    public Conductor getConductor(){return conductor;}

    public void setLoopBarIndex(int index){this.loopBarIndex = index;}
    public int getLoopBarIndex(){return this.loopBarIndex;}
    public boolean wasPlaying() { return wasPlaying; }
    public void setPlaybackInBackground(boolean val){playbackInBackground = val;}

    public PlayerSelectionManagement getSelector()
    {
        return selector;
    }

    /**
     * Delegates to the scroll view of the current mode, so the renderer is whichever one that view
     * currently holds.
     */
    public ScoreRenderer getScoreRenderer()
    {
        if (PlayerActivity.deviceIsInTabletMode())
        {
            return getTabletProxy().getScoreRenderer();
        } else {
            return getPhoneProxy().getScoreRenderer();
        }
    }

    public void setScoreRenderer(ScoreRenderer scoreRenderer)
    {
        if (PlayerActivity.deviceIsInTabletMode())
        {
            getTabletProxy().setScoreRenderer(scoreRenderer);
        } else {
            getPhoneProxy().setScoreRenderer(scoreRenderer);
        }
    }

    /**
     * Returns 0 until setScore has recorded scoreScollViewProxy, and again after releaseObjects
     * clears it. Only in between is the renderer's own track index used.
     */
    public int trackIndex()
    {
        if (scoreScollViewProxy != null)
        {
            return getScoreRenderer().getTrackIndex();
        }

        return 0;
    }

    /**
     * Runs on the loading thread, or from the remote tab listener. The steps are: stop and drop
     * any previous conductor, store the score and its access time in the view model, then build a
     * new conductor. Library metadata is merged next and the track is chosen, and finally the
     * renderer is asked to build the view. A null score only drops the conductor and stores null
     * in the view model.
     */
    public void setScore(Score score)
    {
        if (conductor != null)
        {
            // The old conductor is paused before its reference is dropped so it does not keep
            // sounding with nothing left to control it.
            if (conductor.isPlaying())
            {
                conductor.pause();
            }
            conductor = null;
        }

        //------------------------METADATA--------------------------------//
        this.playerViewModel.setScore(score);
        this.playerViewModel.updateAccessTime();

        //------------------------CONDUCTOR--------------------------------//
        if (score != null)
        {
            // The player reference lets the conductor reach this activity; releaseObjects clears
            // it again before the conductor is dropped.
            conductor = new Conductor(1);
            conductor.setPlayer(this);
            conductor.setScore(score);
            // PLAYER_ENABLE_LOOP is the same key persistentButtonHasPressed writes for
            // "select_key_loop", so the loop toggle carries over to the next score.
            conductor.setLoopThroughScore(GlobalSettings.getInstance(this).readBool(GlobalSettings.PLAYER_ENABLE_LOOP, false));

            // Metadata from the local library is merged only for non-MSB scores that have a
            // filename. Each stored field that is non-null replaces what the file provided; null
            // fields leave the file's value in place.
            final boolean scoreHasAResouceIdentifier = score.getFilename() != null;

            if (!score.isFromMSB() & scoreHasAResouceIdentifier)
            {
                final ScoreWithInformations storedScoreWithInformation = LibraryRepository.getInstance(getApplication())
                        .getScoreWithInformation(score.getFilename());

                if (storedScoreWithInformation != null)
                {
                    if (storedScoreWithInformation.titleEntity != null)
                    {
                        score.setTitle(storedScoreWithInformation.titleEntity.getName());
                    }

                    if (storedScoreWithInformation.albumEntity != null)
                    {
                        score.setAlbum(storedScoreWithInformation.albumEntity.getName());
                    }

                    if (storedScoreWithInformation.artistEntity != null)
                    {
                        score.setArtist(storedScoreWithInformation.artistEntity.getName());
                    }


                    if (!score.isFromMSB())
                    {
                        if (storedScoreWithInformation.getCopyRight() != null)
                        {
                            score.setCopyright(storedScoreWithInformation.getCopyRight());
                        }
                    }

                    if (storedScoreWithInformation.getLyrics() != null)
                    {
                        score.setWords(storedScoreWithInformation.getLyrics());
                    }

                    if (storedScoreWithInformation.getMusicWriter() != null)
                    {
                        score.setMusic(storedScoreWithInformation.getMusicWriter());
                    }

                    if (storedScoreWithInformation.getTabber() != null)
                    {
                        score.setTab(storedScoreWithInformation.getTabber());
                    }
                }
            }

            // Recording the scroll view here is what makes trackIndex consult the renderer and
            // lets buildClearLoopView compute its frame.
            scoreScollViewProxy = PlayerActivity.deviceIsInTabletMode()
                    ? (ScoreScrollViewTablet) findViewById(R.id.scoreScrollView)
                    : (ScoreScrollViewPhone) findViewById(R.id.scoreScrollView);

            //définition de la piste par default lors du démarrage de l'application.
            Integer customTrackIndex = this.playerViewModel.getCustomTrackIndex();
            // A track picked by the user wins over the active view index saved in the file,
            // because setTrackIndex stores its choice in the view model. That choice therefore
            // outlives a recreation of the activity that keeps the same view model.
            if (customTrackIndex != null)
            {
                this.getScoreRenderer().setTrackIndex(customTrackIndex);
            } else {
                this.getScoreRenderer().setTrackIndex(score.getActiveScoreViewIndex());
            }

            this.playerViewModel.initScoreCustomization(this.conductor);
            // Passes this activity as the listener; onFinishBuildScoreView is its completion
            // callback and finishes the setup.
            this.getScoreRenderer().buildScoreView(score, this.trackIndex(), this);

            // Asks Android to rebuild the options menu once a remote score is shown.
            if (score.isFromMSB())
            {
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Called once the score view is built. It points the navigation bar at the scroll view, score
     * and conductor, fills the title and track text, and applies the fretboard and diagram
     * settings. It then arms the idle timer and registers this activity as the scroll view's
     * listener.
     */
    public void buildComponents()
    {
        buildScoreNavigationBar();
        fillTitleView();
        setFretboardDisplay();
        setDiagramsListDisplay();
        restartIdleTimer();

        if (PlayerActivity.deviceIsInTabletMode())
        {
            this.getTabletProxy().setListener(this); //La vue scrollable
        } else {
            this.getPhoneProxy().setListener(this); //La vue scrollable
        }
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
     */
    public void disolveLoadingView()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    //MARK: Accessors
    public Score getScore()
    {
        return this.playerViewModel.getScore();
    }
    public Fretboard getFretboard()
    {
        return fretboard;
    }
    public void setFretboard(Fretboard fretboard){this.fretboard = fretboard;}
    public boolean isPlaying() {return playing;}
    public void updateScoreNavigationBar()
    {
        if (scoreNavigationBar == null) { return; }
        scoreNavigationBar.invalidate();
    }
    public ScoreNavigationBar getScoreNavigationBar() { return this.scoreNavigationBar; }
    public boolean isScrollPause(){return scrollPause;}
    public void setScrollPause(boolean val){scrollPause = val;}

    //MARK: Commands
    public boolean setPartitionSize(int nbreBar)
    {
        // The bar count is saved under PLAYER_SET_SCORESIZE before the view is rebuilt with it. This
        // always returns true.
        GlobalSettings globalSettings = GlobalSettings.getInstance(this);
        globalSettings.writeInt(GlobalSettings.PLAYER_SET_SCORESIZE, nbreBar);
        getScoreRenderer().setPartitionSize(nbreBar);

        getScoreRenderer().buildScoreView(getScore(), this.trackIndex(), this);

        return true;
    }

    public void setFretboardDisplay()
    {
        // Does nothing when no score is loaded.
        Score score = this.getScore();
        if (score != null)
        {
            // Drum tracks always hide the fretboard. Other tracks follow PLAYER_SHOW_FRETBOARD,
            // which defaults to true. When the fretboard is shown, the left-handed and
            // forced-keyboard flags are read again from settings on every call, before the
            // refresh.
            Track track = score.getTrackByIndex(trackIndex());
            if (track != null && track.isDrumkit())
            {
                this.hideFretboard();
            } else {
                GlobalSettings globalSettings = GlobalSettings.getInstance(this);
                boolean shouldDisplayFretboard = globalSettings.readBool(GlobalSettings.PLAYER_SHOW_FRETBOARD, true);
                if (shouldDisplayFretboard)
                {
                    this.showFretboard();
                    if (this.fretboard != null)
                    {
                        this.fretboard.setLeftHanded(globalSettings.readBool(GlobalSettings.PLAYER_ENABLE_LEFTHANDED_FRETBOARD, false));
                        this.fretboard.setForcePianoKeyboard(globalSettings.readBool(GlobalSettings.PLAYER_FORCE_KEYBOARD, false));
                        this.fretboard.setLastShownTrack(track);
                        this.fretboard.refresh();
                    }
                } else {
                    this.hideFretboard();
                }
            }
        }
    }

    /**
     * Applies the flag, refreshes the fretboard, re-places the finger marks for the new layout and
     * redraws. Does nothing when there is no fretboard.
     */
    public void setLeftHandedOnFreboard(boolean val)
    {
        if (fretboard == null){return;}

        fretboard.setLeftHanded(val);
        fretboard.refresh();
        fretboard.replaceFingers();
        fretboard.invalidate();

    }

    /**
     * Unlike the left-handed switch, this also resets the fingers before refreshing, so marks
     * drawn for the previous instrument layout are cleared before being placed again.
     */
    public void setForcePianoKeybaordOnFretboard(boolean val)
    {
        if(fretboard == null){return;}

        fretboard.setForcePianoKeyboard(val);
        fretboard.resetFingers();
        fretboard.refresh();
        fretboard.replaceFingers();
        fretboard.invalidate();
    }

    /**
     * value indexes StaffTypeActivity.trackRepresentationValues, so it must be within that array
     * or an ArrayIndexOutOfBoundsException follows. The chosen value is saved as text under
     * "trackRepresentation" in the "Settings" preferences, applied to the whole score, and the
     * view is rebuilt. Always returns true.
     */
    public boolean setTrackRepresentation(int value)
    {
        SharedPreferences sharedPreferences = this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = sharedPreferences.edit();
        editor.putString("trackRepresentation", StaffTypeActivity.trackRepresentationValues[value].toString());
        editor.apply();
        this.getScore().setGlobalRepresentation(StaffTypeActivity.trackRepresentationValues[value]);
        getScoreRenderer().buildScoreView(this.getScore(), this.trackIndex(), this);

        return true;
    }

    /**
     * Holds the renderer's monitor while it invalidates bar placement and requests a new layout.
     * Does nothing when no score view has been built yet.
     */
    public void setDiagramsListDisplay()
    {
        synchronized (getScoreRenderer())
        {
            ScoreViewLayout scoreViewLayout = this.getScoreRenderer().getScoreView();
            if (scoreViewLayout != null)
            {
                scoreViewLayout.invalidateBarRenderersPlacement();
                scoreViewLayout.requestLayout();
            }
        }
    }

    /**
     * Performs the same steps as setDiagramsListDisplay: placement is invalidated and a layout
     * requested under the renderer's monitor, skipped when there is no score view.
     */
    public void setDiagramsInScoreDisplay()
    {
        synchronized (getScoreRenderer())
        {
            ScoreViewLayout scoreViewLayout = this.getScoreRenderer().getScoreView();
            if (scoreViewLayout != null)
            {
                scoreViewLayout.invalidateBarRenderersPlacement();
                scoreViewLayout.requestLayout();
            }
        }
    }


    //---------------------------------------------------//
    //-----LES REPONSES AUX EVENEMENT DE L'APPLICATION---//

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //décide si l'on met le variante tablette ou phone
        ApplicationModel applicationModel = ApplicationModel.getInstance(this.getApplication());
        // Tablet mode is read from APP_TABLET_MODE, defaulting to the model's choice. It
        // must be set before requestWindowFeature and before initVars picks the layout.
        tabletDisplayMode = applicationModel.readBool(GlobalSettings.APP_TABLET_MODE, applicationModel.defineTabletAsDefaultDisplayMode());


        // Window features must be requested before setContentView, which initVars calls later.
        // Tablets get a regular action bar. Phones get an overlay action bar that sits on top of
        // the content, so hiding and showing it does not resize the score.
        if (tabletDisplayMode)
        {
            this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        } else {
            this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }

        // Keeps the screen on while this window is visible, so the display does not sleep during
        // playback.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The view model is obtained before initVars because initVars reads the score from it.
        // When it already holds a score, for example after a configuration change, no loading
        // dialog is shown.
        playerViewModel =
                new ViewModelProvider(this, new ViewModelFactory(this.getApplication())).get(PlayerViewModel.class);

        initVars(savedInstanceState);
    }

    protected void buildActionBar()
    {
        // The layout's toolbar becomes the support action bar, and its title is replaced by the
        // player_action_bar custom view.
        androidx.appcompat.widget.Toolbar topToolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(topToolbar);

        final ActionBar actionBar = this.getSupportActionBar();
        // Without an action bar, navigationBar stays null, and setTitleValue, setTrackValue and
        // buildTitleView then do nothing.
        if (actionBar == null) {return;}

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.player_action_bar);

        RelativeLayout actionBarLayout = (RelativeLayout) actionBar.getCustomView();
        navigationBar = actionBarLayout.findViewById(R.id.navigationBarOnActionBar);
        navigationBar.setCentered(false);
    }
    //MARK: - View life cycles and Window metrics
    protected void computeMetricVars() {
        // Sizes differ only by screen class. Large screens get a 20 dp selector image offset by
        // (40 dp, 60 dp); others get 16 dp offset by (32 dp, 60 dp). The chord diagram spacing is
        // always 13 dp.
        boolean isLargeUI = DisplayMetricsHelper.isLargeScreen(this);
        selectorImageSize = (int) DisplayMetricsHelper.dpToPixel(isLargeUI ? 20 : 16);
        chordDiagramsInterSpace = (int) DisplayMetricsHelper.dpToPixel(13);
        selectorOffset = new PointF(
                DisplayMetricsHelper.dpToPixel(isLargeUI ? 40 : 32),
                DisplayMetricsHelper.dpToPixel(60)
                );
    }

    /**
     * Values read from a bundle by loadFromBundle: the data layer key, the resource filename and
     * an optional password for locked files.
     */
    private static class Arguments
    {
        public long dataLayerModelID;
        public String filename;
        public String lockedFilePassword;
    }

    /**
     * Missing keys yield Bundle defaults: 0 for the id and null for the two strings. The same keys
     * serve both the launching intent and the saved instance state.
     */
    private Arguments loadFromBundle(Bundle bundle)
    {
        Arguments args = new Arguments();

        args.dataLayerModelID = bundle.getLong("PRIMARY_KEY_INTENT_KEY");
        args.filename = bundle.getString("RESOURCE_ID_INTENT_KEY");
        args.lockedFilePassword = bundle.getString("LOCKED_PASSWORD_INTENT_KEY");

        return args;
    }

    //MARK: - Creation of content action
    protected void initVars(final Bundle savedInstanceState)
    {
        // Set first so getInstance returns this activity while loading is still in progress.
        instance = this;

        computeMetricVars();
        Score score = this.getScore();
        // The loading dialog is shown only when the view model has no score yet. It is dismissed
        // in onFinishBuildScoreView or when the user confirms the error dialog.
        if (score == null)
        {
            loadingDialog = ProgressDialog.show(PlayerActivity.this, null, getString(R.string.Loading), true, false);
        }

        //utilisateur settings
        GlobalSettings globalSettings = GlobalSettings.getInstance(this);
        // Pausing after a user scroll defaults to off; background playback defaults to on.
        scrollPause = globalSettings.readBool(GlobalSettings.PLAYER_PAUSE_PLAYBACK_AFTERUSERSCROLL, false);
        playbackInBackground = globalSettings.readBool(GlobalSettings.PLAYER_ENABLE_PLAYBACK_INBACKGROUND, true);

        // The layout is chosen by the mode set in onCreate. Every findViewById below depends on
        // it.
        if (tabletDisplayMode)
        {
            this.setContentView(R.layout.player_activity_large);
        } else {
            this.setContentView(R.layout.player_activity);
        }

        // Saved state takes precedence over the intent extras. The resource id is stored in the
        // view model even when it is null.
        Arguments arguments = null;
        if (savedInstanceState != null)
        {
            arguments = loadFromBundle(savedInstanceState);
        } else {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                arguments = loadFromBundle(extras);
            }
        }

        if (arguments != null)
        {
            playerViewModel.setResourceID(arguments.filename);
        }

        // A file is loaded only when a filename is known; without one nothing is read here.
        if (arguments != null && arguments.filename != null)
        {
            final Arguments finalArguments = arguments;
            final String filename = arguments.filename;
            final boolean resourceIsMSB = filename.startsWith("msb://");

            Log.d("PlayerActivity","Loading file " + filename);

            //use the loader
            new Thread()
            {
                // Loading runs off the main thread. The local branch calls setScore directly from
                // this thread, while showNullScoreDialog posts its own work to the UI thread.
                public void run()
                {
                    if (resourceIsMSB)
                    {
                        // Only starts the download. The listener first receives the tab keys, then
                        // the content, and it does the decoding and calls setScore.
                        MySongBook.downloadTabAsync(
                                PlayerActivity.this.getApplicationContext(),
                                finalArguments.dataLayerModelID,
                                "gp",
                                msbGetTabResponseListener);
                    } else {
                        // The whole file is read into memory. A null stream skips loading, leaves
                        // score null and leads to the error dialog.
                        ByteArrayInputStream inputStream = FileListDataSource.fileByteArrayInputStream(
                                PlayerActivity.this.getApplication(), finalArguments.filename);
                        Score score = null;
                        boolean needPassword = false;
                        int lockType = 0;
                        if (inputStream != null)
                        {
                            try
                            {
                                // The loader is chosen from the stream contents. A null loader
                                // leaves score null.
                                GPLoader loader = Core.sharedInstance().loaderByHandle(inputStream);
                                if (loader != null)
                                {
                                    // The lock type is asked for only when the loader supports
                                    // locking; otherwise it stays 0 and the plain load path is
                                    // used.
                                    if (loader.isFileLockingEnabled())
                                    {
                                        lockType = loader.dataLockType(inputStream);
                                    }
                                    // 3 : partition protégée par mot de passe
                                    if (lockType == 3) {
                                        // A missing or wrong password makes the locked load return
                                        // null, and needPassword then selects the password error.
                                        // A password that works is kept on the score, so
                                        // onSaveInstanceState can save it, and is cached in Core
                                        // under the filename.
                                        score = loader.loadLockedScoreAt(inputStream, finalArguments.lockedFilePassword);
                                        if (score != null) {
                                            score.setLockPassword(finalArguments.lockedFilePassword);
                                            Core.sharedInstance().cacheLockedFilePassword(finalArguments.filename, finalArguments.lockedFilePassword);
                                        } else {
                                            needPassword = true;
                                        }
                                    } else {
                                        score = loader.loadScoreAt(inputStream);
                                    }
                                    // The loader has consumed the stream, so it is rewound to its
                                    // mark (the start, unless the loader set another) before
                                    // getActiveScoreviewIndex reads it again.
                                    inputStream.reset();
                                    if (score != null) {
                                        score.setActiveScoreViewIndex(loader.getActiveScoreviewIndex(score, inputStream));
                                    }
                                }
                                // An IOException is only logged. score keeps whatever value it had
                                // reached, and a null result still leads to the error dialog.
                                inputStream.close();
                            } catch (IOException e) {
                                Logging.e(e.getLocalizedMessage());
                            }
                        }

                        // The filename is set before setScore because setScore uses it to look up
                        // library metadata.
                        if (score != null) {
                            score.setFilename(filename);
                            score.setLockType(lockType);
                            setScore(score);
                        } else {
                            // In this local branch the choice is between WrongLockedPassword, when
                            // a locked file rejected the password, and InvalidFile for any other
                            // failure.
                            final NotificationHelpers.DialogErrorType errorType;
                            if (resourceIsMSB) {
                                errorType = NotificationHelpers.DialogErrorType.UnreachableMSBFile;
                            } else if (needPassword) {
                                errorType = NotificationHelpers.DialogErrorType.WrongLockedPassword;
                            } else {
                                errorType = NotificationHelpers.DialogErrorType.InvalidFile;
                            }

                            showNullScoreDialog(errorType);
                            Logging.e("Score null !");
                        }
                    }
                }
            }.start();
        } // end if

        //Mapping du  fretboard
        this.setFretboard((Fretboard) findViewById(R.id.fretboard));

        buildActionBar();

        //bottom view
        basicControlView = findViewById(R.id.basicControls);
        // The bottom controls start hidden; replaceControlsInLandscapeMode shows them for phones
        // in landscape.
        if (basicControlView != null)
        {
            basicControlView.hide(false);
        }

        tempoView =  findViewById(R.id.tempoInclude);

        //associer le label de tempo de la toolbar a la tempo view
        Toolbar toolbar = this.controlToolbar();

        // Links the toolbar's tempo label to the tempo view when both exist.
        if (toolbar != null)
        {
            TempoLabelView tempoLabelView = toolbar.findViewById(R.id.tempoLabelView);
            if (tempoLabelView != null && tempoView != null)
            {
                tempoView.setTempoLabelAssociated(tempoLabelView);
            }
        }

        // The tempo view starts hidden, and the buttons stay disabled until onFinishBuildScoreView
        // enables them.
        hideHoneyCombTempoView();

        //Désactiver les contrôles
        this.enableButtons(false);

        scoreNavigationBar = findViewById(R.id.scoreNavigationBar);

        //Construire le titre et la vue de tempo
        getContentView().post(() -> {
            // Posted, so the title and tempo views are built on the main thread after the current
            // setup work has finished.
            PlayerActivity.this.buildTitleView();
            PlayerActivity.this.buildTempoView();
        });

        // controlsAreVisible is still false at this point, so this call shows the controls
        // immediately, without animation.
        this.showControlsAnimated(false, false);

        this.hideCountdownView();
    }

    @Override
    public void onResume(){
        // Refreshes the static handle each time this activity comes back to the foreground.
        instance = this;
        super.onResume();
    }

    public void refreshScoreInfos()
    {
        // Does nothing until a score exists and the renderer has finished loading it. Only the
        // tablet layout has a header that needs to be redrawn.
        if (this.getScore() == null || !this.getScoreRenderer().isLoaded())
        {
            return;
        }

        this.fillTitleView();

        if (PlayerActivity.deviceIsInTabletMode())
        {
            this.getScoreRenderer().getHeader().invalidate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Top controls are hidden for scores that are not in editable mode. Bar renderer placement
        // is invalidated so it is computed again for the new size, before the superclass handles
        // the change.
        if (this.getScore() != null && !this.getScore().isEditableMode())
        {
            hideControlsTopViewAnimated(false);
        }

        ScoreViewLayout scoreViewLayout = this.getScoreRenderer().getScoreView();
        if (scoreViewLayout != null)
        {
            scoreViewLayout.invalidateBarRenderersPlacement();
        }

        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onPause()
    {
        // Playback continues in the background when that setting (PLAYER_ENABLE_PLAYBACK_INBACKGROUND,
        // default true) is on. The
        // exception is a back press, which set aboutToQuit.
        if (this.aboutToQuit || !playbackInBackground)
        {
            this.pauseAudio();
            this.hideHoneyCombTempoView();
        }

        // Runs whether or not audio keeps playing: the idle timer is stopped and the countdown
        // view hidden.
        this.stopIdleTimer();
        this.hideCountdownView();

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Audio is paused before objects are released, since releaseObjects clears the conductor
        // that pauseAudio needs.
        this.pauseAudio();
        this.releaseObjects();
        super.onDestroy();
    }

    //MARK: - Back button
    @Override
    public void onBackPressed()
    {
        // Open fragments on the back stack are closed first. The activity itself only finishes
        // once the score has been rendered. aboutToQuit is set in either case so the next onPause
        // pauses audio.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0)
        {
            fragmentManager.popBackStack();
        } else {
            if (getScoreRenderer().isLoaded()) {
                super.onBackPressed(); // exit the activity
            }
            this.aboutToQuit = true;
        }
    }

    /**
     * Releases the links between this activity and its helpers. Each step checks for null, so
     * repeated calls only purge the samples again. Each track's soundbank is cleared, and loaded
     * samples are purged at the end.
     */
    public void releaseObjects()
    {
        if (fretboard != null)
        {
            fretboard.setPlayer(null);
            fretboard = null;
        }

        if (conductor != null)
        {
            // Pauses whichever conductor is currently playing, then removes this conductor from
            // that role and from this activity.
            Conductor.pauseCurrentlyPlayingConductor();
            conductor.setCurrentlyPlayingConductor(null);
            conductor.setPlayer(null);
            conductor = null;
        }

        scoreScollViewProxy = null;

        if (this.getScore() != null)
        {
            for (Track track : this.getScore().getTracks())
            {
                track.setSoundbank(null);
            }
        }

        if (!isOpeningThePlayer)
        {
            PlayerActivity.instance = null;
            getScoreRenderer().releaseVars();
        }

        SamplePlayer.purgeLoadedSamples();
    }

    /**
     * Any custom loop on the conductor is cleared before the activity finishes.
     */
    public void finish()
    {
        if (conductor != null)
        {
            conductor.clearLoop();
        }

        super.finish();
    }

    /**
     * Save the resource identifier and the lock password of the score
     * @param outState
     */
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only the filename and the lock password are saved, so a restore reloads the file by name
        // and can reopen a locked file without asking again.
        if (this.getScore() != null)
        {
            outState.putString("RESOURCE_ID_INTENT_KEY", this.getScore().getFilename());
            outState.putString("LOCKED_PASSWORD_INTENT_KEY", this.getScore().getLockPassword());
        }
        super.onSaveInstanceState(outState);
    }

    public static PlayerActivity getInstance()
    {
        return instance;
    }

    //---------------------------------------------------//
    //----------------------MENU-------------------------//

    private void updatePdfMenuItemVisibility(Menu menu)
    {
        // Hides the PDF export item for remote scores.
        if (this.getScore() != null && this.getScore().isFromMSB())
        {
            MenuItem mi = menu.findItem(R.id.export_pdf_item_menu);
            if (mi != null)
            {
                mi.setVisible(false);
            }
        }
    }

    /**
     * Remote scores use their title. Local ones use the original filename without its last
     * extension, for example "riff.tab.gp5" becomes "riff.tab". A null or empty result becomes
     * "Untitled".
     */
    private String PDFFileName()
    {
        Score score = this.getScore();
        String filename;

        if (score.isFromMSB())
        {
            filename = score.getTitle();
        } else {
            filename = playerViewModel.getOriginalFilename();

            int extIndex = filename.lastIndexOf('.');
            if (extIndex != -1)
            {
                filename = filename.substring(0, extIndex);
            }
        }

        if (filename == null || filename.isEmpty())
        {
            filename = "Untitled";
        }

        return filename;
    }

    public void openPDFInOtherApplication()
    {
        // Exports the current track to a file, then re-places the bar renderers with an undefined
        // orientation. The file is shared only when the export produced one.
        File file = FileExportHelper.exportScoreAsPdf(this, this.getScore(), this.PDFFileName(), this.trackIndex());
        getScoreRenderer().placeBarRenderersForOrientation(Configuration.ORIENTATION_UNDEFINED);

        if (file != null)
        {
            String applicationName = "Guitar Pro";
            String title = this.getScore().getTitle();
            // The share title gains the score title when there is one, for example "Guitar Pro -
            // Intro"; otherwise it is just "Guitar Pro".
            if (title != null && !title.isEmpty())
            {
                applicationName = "Guitar Pro - " + title;
            }

            FileExportHelper.sendPdf(file, applicationName, this);
        }
    }

    private void checkMsbTabIsPurchased(MsbStorageService msbStorageService)
    {
        // -1 means no remote resource id could be taken from the filename, and the purchase check
        // is then skipped.
        long msbResourceID = ConvertHelper.extractMsbResId(playerViewModel.getScore().getFilename());
        if (msbResourceID == -1)
        {
            return;
        }

        PlayerPurchasesResultCallback purchasesResultCallback =
                new PlayerPurchasesResultCallback(msbResourceID, this);

        //lance la vérification de l'achat de la tablature
        this.purchasesResultCallback = purchasesResultCallback;
        msbStorageService.checkMsbTabIsPurchased(purchasesResultCallback);
    }

    protected void exportToPDF()
    {
        // A remote score needs a connected storage service and a purchase check before export.
        // When not connected, a login dialog is shown, and its callback checks the connection
        // again before starting the check. Local scores are exported at once.
        if (playerViewModel.getScore().isFromMSB())
        {
            LibraryRepository libraryRepository = LibraryRepository.getInstance(this.getApplication());
            final MsbStorageService msbStorageService = libraryRepository.getMsbStorageService();

            if (msbStorageService.isConnected())
            {
                checkMsbTabIsPurchased(msbStorageService);
            } else {
                MsbLoginFragment loginFragment = new MsbLoginFragment(dialogFragment -> {
                    if (msbStorageService.isConnected())
                    {
                        checkMsbTabIsPurchased(msbStorageService);
                    }
                });

                FragmentsHelper.showDialogFragment(PlayerActivity.this, loginFragment, null);
            }

        } else {
            openPDFInOtherApplication();
        }
    }

    //Créer le menu d'options
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.player_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The five player items are handled here and return true; any other id goes to the
        // superclass.
        switch (item.getItemId())
        {
            case R.id.chord_item_menu:
                this.prepareChordDiagramsFragment();
                break;
            case R.id.settings_item_menu:
                this.prepareSettingsActivity();
                break;
            case R.id.info_item_menu:
                this.prepareScoreInfoActivity();
                break;
            case R.id.export_pdf_item_menu:
                this.exportToPDF();
                break;
            case R.id.mixtable_item_menu:
                this.prepareMixTableActivity();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false keeps the options menu from showing while a fragment is on the back
        // stack.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0)
        {
            return false;
        } else {
            return super.onPrepareOptionsMenu(menu);
        }
    }

    public void prepareMixTableActivity()
    {
        // The tag keeps a second copy from opening while one is present. The "enableListener"
        // argument is passed to the dialog.
        String key = MixTableActivity.TAG;

        if (!FragmentsHelper.isDialogFragmentPresent(this, key))
        {
            MixTableActivity dialog = new MixTableActivity();
            Bundle bundle = new Bundle();
            bundle.putBoolean("enableListener", true);
            dialog.setArguments(bundle);
            FragmentsHelper.showDialogFragment(this, dialog, key);
        }
    }

    public void prepareSettingsActivity()
    {
        // Same pattern as the mix table: the dialog opens only if none with this tag is present.
        String key = SettingsActivity.TAG;

        if (!FragmentsHelper.isDialogFragmentPresent(this, key))
        {
            SettingsActivity dialog = new SettingsActivity();
            Bundle bundle = new Bundle();
            bundle.putBoolean("enableListener", true);
            dialog.setArguments(bundle);
            FragmentsHelper.showDialogFragment(this, dialog, key);
        }
    }

    public void prepareScoreInfoActivity()
    {
        // Same pattern: one score info dialog at a time, keyed by its tag.
        String key = ScoreInfoActivity.TAG;

        if (!FragmentsHelper.isDialogFragmentPresent(this, key))
        {
            ScoreInfoActivity dialog = new ScoreInfoActivity();
            Bundle bundle = new Bundle();
            bundle.putBoolean("enableListener", true);
            dialog.setArguments(bundle);
            FragmentsHelper.showDialogFragment(this, dialog, key);
        }
    }

    public void prepareChordDiagramsFragment()
    {
        // Assumes a loaded score with a track at the current index.
        final Track track = this.getScore().getTrackByIndex(this.trackIndex());
        List<Chord> chords = track.getChordCollection();

        // Stays true unless some chord uses a diagram. With an empty list the loop never runs, so
        // the flag stays true and a toast is shown instead of an empty dialog.
        boolean avoidBlankDialog = true;

        for(Chord chord: chords) {
            if (chord.isUseDragram())
            {
                avoidBlankDialog = false;
                break;
            }
        }

        if (avoidBlankDialog || chords.size() == 0)
        {
            Toast toast = Toast.makeText(this, R.string.NoChords, Toast.LENGTH_SHORT);

            // On recent Android versions a plain text toast returns no view, so the centering only
            // applies when a view exists.
            if (toast.getView() != null)
            {
                TextView view = toast.getView().findViewById(android.R.id.message);
                if (view != null)
                {
                    view.setGravity(Gravity.CENTER);
                }
            }

            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null)
            {
                // The toast is placed below the action bar and the score navigation bar, for
                // example 56 + 48 = 104 px from the top.
                int verticalGravityOffset = actionBar.getHeight() + scoreNavigationBar.getHeight();
                toast.setGravity(Gravity.TOP, 0, verticalGravityOffset);
            }

            toast.show();
        }
        else
        {
            String key = ChordDiagramsFragment.class.getName();
            // Returns early when a chord diagram dialog is already showing.
            if (FragmentsHelper.isDialogFragmentPresent(this, key))
            {
                return;
            }

            ChordDiagramsFragment dialogFragment = new ChordDiagramsFragment();
            final Track theTrack = this.getScore().getTrackByIndex(this.trackIndex());
            Bundle bundle = new Bundle();
            bundle.putBoolean("enableListener", true);
            // The spacing is the pixel value from computeMetricVars, passed as a float.
            bundle.putFloat("interspace", chordDiagramsInterSpace);
            bundle.putSerializable("track", theTrack);
            dialogFragment.setArguments(bundle);

            FragmentsHelper.showDialogFragment(this, dialogFragment, key);
        }
    }

    //MARK: Lecture
    //Controlons un fretboard
    public void refreshFretBoardWithBeatInBarIndexAndTick(int barIndex, int tick)
    {
        // Does nothing without a fretboard; drum tracks are skipped because they have no fret
        // positions.
        if (fretboard == null) { return; }

        final Track track = this.getScore().getTrackByIndex(this.trackIndex());
        if (!track.isDrumkit())
        {
            fretboard.showBeatsOfTrack(track, barIndex, tick, false);
        }
    }

    public void updateWithCursorInformation(int barIndex, int tick)
    {
        // A negative bar index means the cursor is on no bar. The fingers are then cleared, which
        // expects the fretboard to exist.
        if (barIndex >= 0)
        {
            this.refreshFretBoardWithBeatInBarIndexAndTick(barIndex, tick);
        } else {
            if (fretboard.getVisibility() == View.VISIBLE)
            {
                fretboard.resetFingers();
            }
        }
    }


    //Jouez ceci quand il restarts
    public void playAudio()
    {
        // Returns at once when already playing. Otherwise it stops the renderer's scroll handler
        // and hides the cursor. It then seeks the conductor to the cursor's bar and nearest
        // sounding tick, starts it, and starts the GUI refresh loop.
        if(conductor.isPlaying())
        {
            return;
        }

        this.getScoreRenderer().stopScrollHandler();
        this.getScoreRenderer().hideCursor();
        int currentCursorBarIndex = this.getScoreRenderer().barIndexOfCursorPosition();
        // A cursor before the first bar gives -1, which is clamped so playback starts at bar 0.
        if (currentCursorBarIndex < 0) { currentCursorBarIndex = 0; }
        int nearestSoundingTickOfCurrentCursorPosition = this.getScoreRenderer().nearestSoundingTickOfCursorInBar(currentCursorBarIndex);
        conductor.seekToBarTick(currentCursorBarIndex, nearestSoundingTickOfCurrentCursorPosition);
        conductor.play();

        this.guiHandler.post(this.guiRunnable);

        playing = true;

        // Only phones in portrait, with a score that is not in editable mode, hide their controls
        // when playback starts.
        if (!PlayerActivity.tabletDisplayMode)
        {
            if (!this.needLandscapeControlMode() && !this.getScore().isEditableMode())
            {
                hideControls();
            }
        }
        hideHoneyCombTempoView();

        // During a loop selection the drag handles and the clear button give way to the loop info
        // view for as long as playback runs.
        if (inSelectionMode)
        {
            selector.hideDragViews();
            clearLoopView.setVisibility(View.INVISIBLE);
            loopInfo.setVisibility(View.VISIBLE);
        }

        updatePlayButtonState();
    }

    //Comment pauser conductor
    public void pauseAudio()
    {
        // Returns without effect when there is no conductor or it is not playing.
        if (conductor == null)
        {
            return;
        }

        if (!conductor.isPlaying())
        {
            return ;
        }

        //hide countdown when it's on
        hideCountdownView();

        //Should pause the conductor
        this.getScoreRenderer().stopScrollHandler();
        this.getScoreRenderer().showCursor();
        conductor.pause();
        playing = false;

        // Tablets animate the cursor to the paused position; phones just clear the highlighted
        // beat.
        if (PlayerActivity.tabletDisplayMode)
        {
            this.getScoreRenderer().refreshCursorAnimated(false, true);
        } else {
            BarRenderer.clearHighlightedBeat();
        }

        // In selection mode the cursor stays hidden and the drag handles and clear button come
        // back, which undoes what playAudio changed.
        if (inSelectionMode)
        {
            this.getScoreRenderer().hideCursor();
            selector.showDragViews();
            clearLoopView.setVisibility(View.VISIBLE);
            loopInfo.setVisibility(View.INVISIBLE);
        }

        updatePlayButtonState();
    }

    //update play button state
    protected void updatePlayButtonState()
    {
        if(basicControlView != null)
        {
            basicControlView.setPlayStatePressed(playing);
        }

        if (controlToolbar() != null)
        {
            controlToolbar().setPlayStatePressed(playing);
        }
    }

    //Lecture de conducteur
    public void togglePlayPauseAudio()
    {
        // Assumes a conductor exists. playAudio and pauseAudio already update the buttons; the
        // extra update also covers the early return in playAudio.
        if (!conductor.isPlaying())
        {
            playAudio();
        } else {
            pauseAudio();
        }
        updatePlayButtonState();
    }

    //Rembobiner le conductor
    public void rewind()
    {

        // Records the playing state before pausing so playback resumes after the jump. The target
        // is bar 0, tick 0, or the start of the custom loop: its bar and, when a begin beat
        // exists, that beat's sounding time.
        boolean wasPlaying = conductor.isPlaying();
        this.pauseAudio();

        int barIndex = 0;
        int nearestSoundingTick = 0;

        if (conductor.hasCustomLoop())
        {
            barIndex = conductor.getLoopBegin();
            if (conductor.getLoopBeatBegin() != null)
            {
                nearestSoundingTick = conductor.getLoopBeatBegin().getSoundingTime();
            }
        }

        conductor.seekToBarTick(barIndex, nearestSoundingTick);
        this.getScoreRenderer().refreshCursorAnimated(true, false);

        if(wasPlaying)
        {
            this.playAudio();
        }
    }

    //Pause et rembobine
    public void stopAndRewind()
    {
        // Acts only while playing. It pauses, then moves to the same target as rewind: the loop
        // start or bar 0, tick 0.
        if (conductor.isPlaying())
        {
            this.pauseAudio();

            int barIndex = 0;
            int nearestSoundingTick = 0;

            if (conductor.hasCustomLoop())
            {
                barIndex = conductor.getLoopBegin();
                if (conductor.getLoopBeatBegin() != null)
                {
                    nearestSoundingTick = conductor.getLoopBeatBegin().getSoundingTime();
                }
            }
            conductor.seekToBarTick(barIndex, nearestSoundingTick);
            this.getScoreRenderer().refreshCursorAnimated(true, false);
        }
    }


    /**
     * The conductor argument is ignored; the activity toggles its own conductor.
     */
    public void togglePlayPauseConductor(Conductor theConductor)
    {
        this.togglePlayPauseAudio();
    }

    /**
     * For callers off the main thread: the stop and rewind is run on the UI thread.
     */
    public void stopAndRewindConductor_onMainThread(final Conductor theConductor)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerActivity.this.stopAndRewind();
            }
        });
    }



    /*
	Met a jour la valeur affichee dans tempoLabelView, puis ensuite le ratio de tempo
	du conducteur
	*/
    public void tempoSeekBarChanged(SeekBar seekBar)
    {
        // Progress maps linearly to a tempo ratio: progress 0 gives 0.2, progress 8 gives 1.0, and
        // progress 13 gives 1.5.
        float increasePercent = 0.2f + 0.1f * seekBar.getProgress();

        // Formatted with one decimal in the default locale, so the separator follows the device
        // language, for example "x 1.0".
        String tempoValueString =  "x " + String.format("%.1f", increasePercent);

        TempoLabelView tempoLabelView  = controlToolbar().findViewById(R.id.tempoLabelView);
        if (tempoLabelView != null)
        {
            tempoLabelView.setTempoValue(tempoValueString);
        }

        // The ratio goes to the conductor when there is one, and touching the slider restarts the
        // idle timer.
        if (conductor != null){conductor.setTempoRatio(increasePercent);}

        restartIdleTimer();
    }

    //MARK: G.U.I Transformations

    //Afficher Loop
    public void showLoopInfoAnimated(boolean animated)
    {
        // Does nothing before the loop info view has been created; the animated path plays the
        // show animation after making the view visible.
        if (loopInfo == null) {return;}

        if (animated)
        {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim
                    .loopselector_show_anims);
            loopInfo.setVisibility(View.VISIBLE);
            loopInfo.startAnimation(animation);
        } else {
            loopInfo.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoopInfoAnimated(boolean animated)
    {
        if (loopInfo == null) {return;}

        // The animated branch only starts the hide animation and leaves the visibility as it is.
        if (animated)
        {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim
                    .loopselector_hide_anims);
            loopInfo.startAnimation(animation);
        } else {
            loopInfo.setVisibility(View.INVISIBLE);
        }
    }

    //Fretboard
    public void hideFretboard()
    {
        // Returns when the fretboard is missing or already gone. Bar placement is invalidated so
        // the next layout re-places the renderers in the space the fretboard leaves.
        if(fretboard == null || fretboard.getVisibility()  == View.GONE) { return; }

        ScoreViewLayout scoreViewLayout = getScoreRenderer().getScoreView();
        if (scoreViewLayout != null)
        {
            scoreViewLayout.invalidateBarRenderersPlacement();
        }

        fretboard.setVisibility(View.GONE);
    }

    public void showFretboard()
    {
        // Mirrors hideFretboard: nothing happens if the fretboard is already visible, and
        // placement is invalidated before it reappears.
        if(fretboard == null || fretboard.getVisibility() == View.VISIBLE) { return; }

        ScoreViewLayout scoreViewLayout = getScoreRenderer().getScoreView();
        if (scoreViewLayout != null)
        {
            scoreViewLayout.invalidateBarRenderersPlacement();
        }

        fretboard.setVisibility(View.VISIBLE);
    }


    public void forceShowControl()
    {
        // Forces a show even when the controls are already marked visible, then restarts the idle
        // timer.
        this.showControlsAnimated(false, true);
        this.restartIdleTimer();
    }

    //MARK: Position du Menu
    public void showControls()
    {
        this.showControlsAnimated(true, false);
    }

    @Override
    public void showControlsAnimated(boolean animated, boolean force)
    {
        // Unless forced, a second show while visible does nothing. Phones in landscape get the
        // bottom control bar; everything else gets the toolbar (phones only) and the portrait
        // layout. In selection mode the loop views are rebuilt to match.
        if (!force)
        {
            if (controlsAreVisible)
            {
                return;
            }
        }

        controlsAreVisible = true;

        if (this.needLandscapeControlMode())
        {
            this.replaceControlsInLandscapeMode();
        } else {

            if (!PlayerActivity.tabletDisplayMode)
            {
                Toolbar toolbar = this.controlToolbar();
                if (toolbar != null)
                {
                    toolbar.showToolbar(animated);
                }
            }

            this.replaceControlsInPortraitMode(animated);
        }

        if (inSelectionMode)
        {
            this.buildLoopInfoView(false);
            this.buildClearLoopView(false);
        }
    }

    /**
     * True only for a phone layout in landscape orientation.
     */
    private boolean needLandscapeControlMode()
    {
        Configuration configuration = this.getResources().getConfiguration();
        boolean isPhoneMode = !PlayerActivity.tabletDisplayMode;
        boolean isInLandscap = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        return isPhoneMode && isInLandscap;
    }

    public void replaceControlsInPortraitMode(boolean animated)
    {
        // The bottom bar is always hidden here. Tablets stop there; phones also show the action
        // bar and let the renderer recompute the scroll height.
        this.hideBasicControlViewAnimated(false);
        if(PlayerActivity.tabletDisplayMode) { return; }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.show();
            this.actionBarVisiblityChanged = true;
        }

        this.getScoreRenderer().computeScoreViewScrollHeight();
    }

    private void replaceControlsInLandscapeMode()
    {
        // Phones only: the action bar and toolbar are hidden, and the bottom bar shows the current
        // play state.
        if (PlayerActivity.tabletDisplayMode) { return; }

        this.hideControlsTopViewAnimated(false);

        Toolbar toolbar = this.controlToolbar();
        if (toolbar != null)
        {
            toolbar.hideToolbar(false);
        }

        if (basicControlView == null)
        {
            basicControlView = (BasicControlView)getLayoutInflater().inflate(R.layout.basic_control_layout, null);
            basicControlView.hide(false);
        }
        basicControlView.setPlayStatePressed(playing);
        basicControlView.show(true);
    }

    //MARK: hide Controls
    public void hideControls()
    {
        this.hideControlsAnimated(true);
    }

    @Override
    public void hideControlsAnimated(boolean animated)
    {
        // Returns if the controls are already hidden. Phones in landscape hide the bottom bar;
        // otherwise the toolbar and top controls go. The loop views are rebuilt in selection mode.
        if (!controlsAreVisible)
        {
            return;
        }

        controlsAreVisible = false;

        if(this.needLandscapeControlMode())
        {
            this.hideBasicControlViewAnimated(animated);
        } else {

            if (!PlayerActivity.tabletDisplayMode)
            {
                Toolbar toolbar = this.controlToolbar();
                if (toolbar != null)
                {
                    toolbar.hideToolbar(animated);
                }
            }

            this.hideControlsTopViewAnimated(animated);
        }

        if (inSelectionMode)
        {
            this.buildLoopInfoView(false);
            this.buildClearLoopView(false);
        }
    }

    private void hideBasicControlViewAnimated(boolean animated)
    {
        if (basicControlView != null)
        {
            basicControlView.hide(animated);
        }
    }

    public void hideControlsTopViewAnimated(boolean animated)
    {
        // Has no effect on tablets. On phones it hides the action bar and the tempo view and
        // recomputes the scroll height for the larger area.
        if (PlayerActivity.tabletDisplayMode)  { return; }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
            this.actionBarVisiblityChanged = true;
        }

        hideHoneyCombTempoView();
        this.getScoreRenderer().computeScoreViewScrollHeight();
    }

    @Override
    public void toggleControls()
    {
        // Switches between the animated show and the animated hide based on controlsAreVisible.
        if (controlsAreVisible) { this.hideControls(); } else {this.showControls();}
    }

    //MARK: IDLE Timer
    //Utiliser ce timer pour cacher le Menu apès l'idle timer
    private final Runnable IdleRunnable = new Runnable() {
        // Runs 4000 ms after the last restart: it clears the idle handler, then hides the
        // controls.
        public void run()
        {
            synchronized (this)
            {
                PlayerActivity.this.stopIdleTimer();
            }
            PlayerActivity.this.hideControls();
        }
    };


    @Override
    public void stopIdleTimer()
    {
        // The null check makes it safe to call when no timer is armed, and removing the callback
        // keeps a pending hide from firing.
        synchronized (this)
        {
            if (idleHandler == null) {return;}

            idleHandler.removeCallbacks(IdleRunnable);
            idleHandler = null;
        }
    }

    @Override
    public void restartIdleTimer()
    {
        // Can be called from any thread. The work is moved to the UI thread because the new
        // Handler binds to the looper of the thread that creates it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                privateRestartIdleTimerMainThread();
            }
        });
    }

    protected void privateRestartIdleTimerMainThread()
    {
        // Tablets never auto-hide their controls. On phones any pending hide is cancelled and a
        // new one is scheduled for 4000 ms later.
        if(PlayerActivity.tabletDisplayMode) {return;}

        this.stopIdleTimer();
        synchronized (this)
        {
            idleHandler = new Handler();
            idleHandler.postDelayed(IdleRunnable, 4000);
        }
    }



    //Barre de navigation du score inferieur a la partition
    private void buildScoreNavigationBar()
    {
        // Connects the navigation bar to the scroll view for the mode, the score and the
        // conductor. It then builds its cache and positions its cursor frame.
        if(PlayerActivity.tabletDisplayMode)
        {
            this.scoreNavigationBar.setAssociatedScrollView(this.getTabletProxy());
        } else {
            this.scoreNavigationBar.setAssociatedScrollView(this.getPhoneProxy());
        }
        this.scoreNavigationBar.setAssociatedScore(this.getScore());
        this.scoreNavigationBar.setAssociatedConductor(conductor);
        this.scoreNavigationBar.buildCache();
        this.scoreNavigationBar.updateCursorFrame();
    }

    //active/desactive tous les boutons
    protected void enableButtons(boolean enable)
    {
        // Switches the toolbar controls and the tempo slider together; each is skipped when
        // absent.
        if (this.controlToolbar() != null)
        {
            this.controlToolbar().enableControls(enable);
        }

        if (tempoView != null)
        {
            tempoView.tempoSeekBar().setEnabled(enable);
        }
    }

    //ne pas ouvrir la vue de menu si la partition n'est pas charger
    @Override
    public boolean onMenuOpened(int featureID, Menu menu)
    {
        // The menu opens only once the score has been rendered.
        return getScoreRenderer().isLoaded();
    }

    //Langer la méthode tempoSeekBarChanged lorsque la valeur du curseur est changé
    public void buildTempoView()
    {
        // Every change to the slider, whether from the user or from code, goes through
        // tempoSeekBarChanged.
        if(tempoView == null) {return;}

        SeekBar tempoListener = tempoView.tempoSeekBar();
        tempoListener.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
            {
                tempoSeekBarChanged(seekbar);
            }

            public void onStartTrackingTouch(SeekBar seekbar) {}
            public void onStopTrackingTouch(SeekBar seekbar) {}
        });
    }


    //MARK: Titre champ
    public String getCurrentTrackName()
    {
        // Returns "" when the current index is past the last track or the track has no name, for
        // example index 3 in a 3-track score.
        int trackCount = this.getScore().trackCount();
        if (this.trackIndex() >= trackCount)
        {
            return "";
        }

        Track track = this.getScore().getTrackByIndex(this.trackIndex());
        if (track.getName() != null)
        {
            return track.getName();
        } else {
            return "";
        }
    }

    public void setTitleValue(String title)
    {
        // Does nothing when the action bar or its title text view is missing.
        if (navigationBar == null || navigationBar.getTitleTextView() == null)
        {
            return ;
        }

        navigationBar.getTitleTextView().setText(title);
    }

    public void setTrackValue(String trackName)
    {
        // Does nothing when the action bar or its track text view is missing.
        if (navigationBar == null || navigationBar.getTrackTextView() == null)
        {
            return ;
        }

        navigationBar.getTrackTextView().setText(trackName);
    }

    public void buildTitleView()
    {
        // Delegates to the navigation bar; without an action bar there is nothing to build.
        if(navigationBar == null) {return;}

        navigationBar.buildTitleView(this);
    }

    //Loop Selector
    public void buildLoopInfoView(boolean forceLayout)
    {
        // Prefers a view from the layout and creates one only when the layout has none. Metrics
        // are applied once, the view is attached to the content view whenever it is detached, and
        // forceLayout requests a new layout.
        if (loopInfo == null)
        {
            loopInfo = findViewById(R.id.loopInfoView);
            if (loopInfo == null)
            {
                loopInfo = new LoopInfoView(this);
            }
            loopInfo.applyMetrics(this);
        }

        if (loopInfo.getParent() == null)
        {
            getContentView().addView(loopInfo);
        }

        if(forceLayout)
        {
            loopInfo.requestLayout();
        }
    }

    public void buildClearLoopView(boolean forceLayout)
    {
        // Needs the loop info view and a recorded scroll view. The button is a square as tall as
        // the loop info view, aligned to its top and inset from the scroll view's right edge. For
        // example, width 1080, height 48 and margin 16 give a left edge of 1016 and a right edge
        // of 1064.
        if(loopInfo == null || scoreScollViewProxy == null) { return; }

        RectF loopInfoFrame = loopInfo.getFrame();

        int imageSide = (int) loopInfoFrame.height();

        int margin = (int) getResources().getDimension(R.dimen.loop_info_left_offset);

        RectF clearLoopViewFrame = new RectF(
                scoreScollViewProxy.getMeasuredWidth() - imageSide - margin,
                loopInfoFrame.top,
                scoreScollViewProxy.getMeasuredWidth() - imageSide - margin + imageSide,
                loopInfoFrame.top + imageSide
        );

        // Created or found once, with a click that cancels the selection. Its frame is updated on
        // every call.
        if (clearLoopView == null)
        {
            clearLoopView = findViewById(R.id.clearLoopView);
            if (clearLoopView == null)
            {
                clearLoopView = new ClearLoopView(this);
            }
            clearLoopView.applyMetrics(this);
            clearLoopView.setOnClickListener((v) -> {
                PlayerActivity.this.cancelMultipleSelection();
            });
        }
        clearLoopView.setFrame(clearLoopViewFrame);

        if (clearLoopView.getParent() == null)
        {
            getContentView().addView(clearLoopView);
        }

        if (forceLayout)
        {
            clearLoopView.requestLayout();
        }
    }


    //Bascule entre la vue loopInfo et clearLoopView
    public void loopViewTransition(final boolean animated, final boolean reverse)
    {
        // reverse shows the clear button and hides the loop info view; otherwise the reverse
        // happens.
        if (loopInfo == null || clearLoopView == null) { return; }
        loopInfo.setVisibility(reverse ? View.INVISIBLE : View.VISIBLE);
        clearLoopView.setVisibility(reverse ? View.VISIBLE : View.INVISIBLE);

        loopInfo.invalidate();
        clearLoopView.invalidate();
    }

    //Replace drag views
    public void updateDragViewFrames()
    {
        // Recomputes the selection bounds, then moves both drag handles without animation.
        if (selector == null) {return;}

        selector.computeSelectionBounds();
        selector.updateRightDragView(false, false);
        selector.updateLeftDragView(false, false);
    }

    //Poulate the titleview component
    public void fillTitleView()
    {
        // Fills the action bar's title and current track name once a score exists.
        if (getScore() == null)
        {
            return;
        }

        String titleValue = this.getScore() .getTitle();
        this.setTitleValue(titleValue);
        String trackValue = this.getCurrentTrackName();
        this.setTrackValue(trackValue);
    }

    public void showTrackToast()
    {
         // Runs on the UI thread because fling handling can call it while the view is rebuilding.
         runOnUiThread(() -> {
            Context context = PlayerActivity.this;
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, getCurrentTrackName(), duration);
            toast.show();
        });
    }

    //MARK: Accesesurs de navigation dans la  partition.
    public void setTrackIndex(int trackIndex)
    {

        // The new index is stored in the view model so it wins over the file's default track in
        // the next setScore.
        this.getScoreRenderer().setTrackIndex(trackIndex);
        this.setTrackValue(getCurrentTrackName());

        playerViewModel.setCustomTrackIndex(trackIndex);

        int currentCursorBarIndex = this.getScoreRenderer().barIndexOfCursorPosition();

        // When paused and the cursor is on a bar, the conductor is moved to the nearest sounding
        // tick of that bar on the new track.
        if (!isPlaying() && currentCursorBarIndex >= 0)
        {
            int nearestSoundingTickOfCurrentCursorPosition = this.getScoreRenderer().nearestSoundingTickOfCursorInBar(currentCursorBarIndex);
            conductor.seekToBarTick(currentCursorBarIndex, nearestSoundingTickOfCurrentCursorPosition);
        }

        if (fretboard != null)
        {
            fretboard.resetFingers();
            fretboard.refresh();
        }

        // Tuning visibility is captured before the switch. Drum tracks then hide tuning and capo,
        // other tracks show them again, and only the ones whose state changes are touched.
        boolean showTuning = this.getScoreRenderer().getTuning().getVisibility() == View.VISIBLE;

        if (this.getScore().getTrackByIndex(this.trackIndex()).isDrumkit())
        {
            this.hideFretboard();
            if (showTuning)
            {
                this.getScoreRenderer().getTuning().setVisibility(View.INVISIBLE);
                this.getScoreRenderer().getCapo().setVisibility(View.INVISIBLE);
            }
        } else {
            this.setFretboardDisplay();
            if (!showTuning)
            {
                this.getScoreRenderer().getTuning().setVisibility(View.VISIBLE);
                this.getScoreRenderer().getCapo().setVisibility(View.VISIBLE);
            }
        }

        // Any loop selection is cancelled before the view is rebuilt for the new track. When
        // paused, the scroll view is then moved horizontally to the play position, keeping its
        // vertical scroll.
        this.cancelMultipleSelection();

        getScoreRenderer().buildScoreView(this.getScore(), trackIndex, this);

        if (!this.isPlaying() && currentCursorBarIndex >= 0)
        {
            if (PlayerActivity.tabletDisplayMode)
            {
                this.getTabletProxy().scrollTo(
                        getScoreRenderer().computeScrollXAccordingToPlayPosition(false),
                        this.getTabletProxy().getScrollY()
                );
            } else {
                this.getPhoneProxy().scrollTo(
                        getScoreRenderer().computeScrollXAccordingToPlayPosition(false),
                        this.getPhoneProxy().getScrollY()
                );
            }
        }
    }
    //MARK: metronome
    public void countdownNotification(final int currentCounting, final int maximum)
    {
        // Only stores the values; the next updateGUI pass draws them on the main thread.
        countDownValue = currentCounting;
        countDownMax = maximum;
    }

    public CountdownView getCountDownView()
    {
        ViewGroup contentView = getContentView();
        // Looked up in the content view on each call; null when the layout has no countdown view.
        CountdownView countdownView = (CountdownView) contentView.findViewById(R.id.countDownView);

        return countdownView;
    }

    public void hideCountdownView()
    {
        CountdownView countdownView = this.getCountDownView();
        if (countdownView != null)
        {
            countdownView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows and draws the current count. When the count reaches the maximum, for example 4 of 4,
     * the view is hidden 300 ms later.
     */
    private void countdownViewUpdate(int currentCount, int maxCount)
    {
        final CountdownView countdownView = this.getCountDownView();
        if (countdownView == null) { return; }

        countdownView.setVisibility(View.VISIBLE);
        countdownView.bringToFront();
        countdownView.setBeatIndex(currentCount);
        countdownView.invalidate();
        if (currentCount == maxCount)
        {
            this.getContentView().postDelayed(() -> {
                PlayerActivity.this.hideCountdownView();
            }, 300);
        }
    }

    /**
     * Called through guiRunnable. When playback has stopped it clears the highlight and does not
     * repost, which ends the loop.
     */
    private void updateGUI()
    {
        if (conductor == null || !conductor.isPlaying())
        {
            BarRenderer.clearHighlightedBeat();
            return;
        }
        // Reposted first, so the loop continues even when this pass returns early for the
        // countdown.
        this.guiHandler.post(this.guiRunnable);
        // During the count-in only a pending countdown value is drawn, and the cursor is not
        // moved.
        if (conductor.isDelayedCountingDown())
        {
            //do count down
            if (countDownValue != -1)
            {
                countdownViewUpdate(countDownValue, countDownMax);
                countDownValue = -1;
            }

            return;
        }

        // The beat nearest the conductor's delayed cursor is found here; the view updates run in
        // beatRunnable on the UI thread.
        Conductor.DelayedCursorPos cursorPosition = conductor.getDelayedCursorPos();
        int delayedBarIndex = cursorPosition.barIndex;
        final int delayedBarTick = cursorPosition.soundingTick;
        final int currentCursorBarIndex = delayedBarIndex;
        final int currentCursorBarTick = delayedBarTick;
        final ScoreRenderer scoreRenderer = this.getScoreRenderer();
        final Beat nearestBeat = scoreRenderer.getNearestBeat(delayedBarIndex, delayedBarTick);
        Runnable beatRunnable = () -> {

            scoreRenderer.ensureBeatIsVisible(nearestBeat, currentCursorBarIndex);

            // Checked again inside the runnable, so a pause that happens before it runs leaves no
            // highlighted beat.
            if (PlayerActivity.this.playing)
            {
                BarRenderer.setHighlightedBeat(nearestBeat, currentCursorBarIndex);
            }

            if (PlayerActivity.tabletDisplayMode)
            {
                PlayerActivity.this.getScoreNavigationBar().postInvalidate();
            }

            // The fretboard follows the cursor only when visible; a negative bar index clears its
            // fingers instead.
            if (PlayerActivity.this.fretboard != null && PlayerActivity.this.fretboard.getVisibility() == View.VISIBLE)
            {
                if (currentCursorBarIndex >= 0)
                {
                    PlayerActivity.this.refreshFretBoardWithBeatInBarIndexAndTick(currentCursorBarIndex, currentCursorBarTick);
                } else {
                    PlayerActivity.this.fretboard.resetFingers();
                }
            }
        };

        runOnUiThread(beatRunnable);
    }

    //Affiche une erreur quand la partition n'a pas pu etre chargee, puis ferme le player
    protected void showNullScoreDialog(final NotificationHelpers.DialogErrorType errorType)
    {
        // Can be called from a worker thread, since the dialog is built on the UI thread. It
        // cannot be dismissed without the button, which closes the loading dialog and finishes the
        // activity.
        PlayerActivity hostActivity = PlayerActivity.this;
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);

            int messageStringID;
            switch (errorType) {
                case WrongLockedPassword:
                    messageStringID = R.string.InvalidPasswordForTheFile;
                    break;

                case UnreachableMSBFile:
                    messageStringID = R.string.ErrorDownloadingMSBFile;
                    break;

                default:
                    messageStringID = R.string.CorruptedFile;
                    break;
            }

            builder.setMessage(messageStringID)
                .setCancelable(false)
                .setNegativeButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        PlayerActivity.this.disolveLoadingView();
                        PlayerActivity.this.finish();
                    }
                });

            AlertDialog alert = builder.create();
            alert.show();
        });
    }

    //MARK: launch other dialog fragment from it's parent.
    protected void launchMetronomeSettingsActivity()
    {
        // The settings dialog found by its tag becomes the parent. The argument key is
        // String.valueOf of the APP_TABLET_MODE constant, set to true.
        MetronomeSettingsActivity metronomeSettingsActivity = new MetronomeSettingsActivity();
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentByTag(SettingsActivity.TAG);
        metronomeSettingsActivity.setParent(fragment);

        Bundle bundle = new Bundle();
        bundle.putBoolean(String.valueOf(GlobalSettings.APP_TABLET_MODE), true);
        metronomeSettingsActivity.setArguments(bundle);

        FragmentsHelper.showDialogFragment(
                this,
                metronomeSettingsActivity,
                MetronomeSettingsActivity.class.getName()
        );
    }

    private void launchStaffTypeActivity()
    {
        // Same set-up as the metronome settings: the settings dialog is the parent and the same
        // boolean argument is passed.
        StaffTypeActivity staffTypeActivity = new StaffTypeActivity();
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentByTag(SettingsActivity.TAG);
        staffTypeActivity.setParent(fragment);

        Bundle bundle = new Bundle();
        bundle.putBoolean(String.valueOf(GlobalSettings.APP_TABLET_MODE), true);
        staffTypeActivity.setArguments(bundle);

        FragmentsHelper.showDialogFragment(
                this,
                staffTypeActivity,
                StaffTypeActivity.class.getName()
        );
    }

    protected void launchScoreSizeActivity()
    {
        // Same set-up again, for the score size dialog opened from settings.
        ScoreSizeActivity scoreSizeActivity = new ScoreSizeActivity();
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentByTag(SettingsActivity.TAG);
        scoreSizeActivity.setParent(fragment);

        Bundle bundle = new Bundle();
        bundle.putBoolean(String.valueOf(GlobalSettings.APP_TABLET_MODE), true);
        scoreSizeActivity.setArguments(bundle);

        FragmentsHelper.showDialogFragment(
                this,
                scoreSizeActivity,
                ScoreSizeActivity.class.getName()
        );
    }

    //MARK: Settings Activity Delegate
    public void onSettingItemSelected(int row)
    {
        // Only the staff type, score size and metronome rows open a sub-dialog; other rows are
        // ignored.
        if (row == SettingsActivity.TRACKREP_ROW_INDEX)
        {
            launchStaffTypeActivity();
        } else if (row == SettingsActivity.SCORESIZE_R0W_INDEX) {
            launchScoreSizeActivity();
        } else if (row == SettingsActivity.METRONOME_SB_ROW) {
            launchMetronomeSettingsActivity();
        }
    }

    //MARK: MIXTABLE DELEGATE
    public void onMixTableTrackSelected(int index)
    {
        // Opens one soundbank chooser at a time for the chosen track, with the mix table dialog as
        // its parent.
        String soundbankChooserTag = SoundbankChooserActivity.class.getName();

        if (!FragmentsHelper.isDialogFragmentPresent(this, soundbankChooserTag))
        {
            SoundbankChooserActivity dialog = new SoundbankChooserActivity();
            final Track track = this.getScore().getTrackByIndex(index);
            Bundle bundle = new Bundle();
            bundle.putSerializable("track", track);
            Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentByTag(MixTableActivity.TAG);
            dialog.setParent(fragment);
            dialog.setArguments(bundle);

            FragmentsHelper.showDialogFragment(this, dialog, soundbankChooserTag);
        }
    }

    //MARK: CONDUCTOR DELEGATE
    public void tickAdvanced() { }

    //MARK: ScoreViewRenderer delegate
    public void onFinishBuildScoreView()
    {
        // Runs after each build of the score view: it wires components, dismisses the loading
        // dialog and enables the buttons. The cursor is shown only when paused outside selection
        // mode.
        this.buildComponents();
        this.disolveLoadingView();
        this.enableButtons(true);
        if (!this.isPlaying() && !inSelectionMode)
        {
            this.getScoreRenderer().showCursor();
        }

        // The selector is created once and kept across rebuilds; only its track is updated for
        // each build.
        if (selector == null)
        {
            selector = new PlayerSelectionManagement();
        }
        selector.setTrack(this.getScore().getTrackByIndex(this.trackIndex()));

        // An active selection asks for both drag handles to be placed again against the rebuilt
        // renderers.
        if (this.inSelectionMode)
        {
            selector.setNeedToPlaceLeftDragView(true);
            selector.setNeedToPlaceRightDragView(true);
            selector.bringDragViewsToFront();
        }

        Toolbar toolbar = this.controlToolbar();
        if (toolbar != null)
        {
            // Brings the toolbar back above the rebuilt score view.
            toolbar.bringToFront();
        }
    }

    public void onHandleTapTouchAtPoint(Object ...objects) { }

    public void onHandleLongTapTouchAtPoint(final PointF point, final int barIndex)
    {
        // Ignored while playing. Any earlier selection is cancelled first, and on phones the
        // controls are hidden. A negative bar index stops before any loop view is built.
        if (this.isPlaying()) { return; }

        this.restartIdleTimer();
        this.cancelMultipleSelection();
        boolean forSelection = true;

        if (!tabletDisplayMode)
        {
            boolean controlsIsVisible = controlsAreVisible;
            if (controlsIsVisible)
            {
                this.hideControls();
            }
        }

        this.loopBarIndex = barIndex;

        if (barIndex < 0)
        {
            return;
        }

        this.buildLoopInfoView(true);
        this.buildClearLoopView(true);

        this.prepareForNewSelectionOnFullBar(loopBarIndex, forSelection, point);
    }

    //MARK: Scroller delegate
    public void onScrollViewDidBeginDragging()
    {
        // Playback pauses while the user drags the score, and wasPlaying remembers whether to
        // resume afterwards.
        this.restartIdleTimer();
        wasPlaying = this.isPlaying();
        if (wasPlaying)
        {
            this.pauseAudio();
        }
    }

    public void onScrollViewDidEndDragging()
    {
        // Resumes only when scroll pause is off. wasPlaying is then cleared so a later drag end
        // does not resume again.
        if (wasPlaying && (!this.isPlaying()) && (!this.isScrollPause()))
        {
            this.playAudio();
            wasPlaying = false;
        }
    }

    public void onScoreNavigationBarDidEndDragging()
    {
        // Unlike the scroll view, the navigation bar resumes playback whatever the scroll pause
        // setting is.
        if (wasPlaying)
        {
            this.playAudio();
            wasPlaying = false;
        }
    }

    public void onScrollHasChanged(int barIndex, int soundingTick)
    {
        //update cursors
        if (!this.isPlaying() && !inSelectionMode)
        {
            this.updateWithCursorInformation(barIndex, soundingTick);
        }

        boolean isScoreNavigationBarInteracting = false;
        if (this.scoreNavigationBar != null)
        {
            this.scoreNavigationBar.updateCursorFrame();
            isScoreNavigationBarInteracting = this.scoreNavigationBar.isTouchStateDown();
        }

        // The renderer's scroll handler restarts only when playback was running before the drag,
        // scroll pause is off, and the user is not pressing the navigation bar.
        if (!this.scrollPause && this.wasPlaying && !isScoreNavigationBarInteracting)
        {
            this.getScoreRenderer().restartScrollHandler();
        }
    }

    public void onTouchEvent(int action)
    {
        // A touch down restarts the idle timer and hides the tempo view.
        if (action == MotionEvent.ACTION_DOWN)
        {
            this.restartIdleTimer();
            this.hideHoneyCombTempoView();
        }
    }

    //MARK: Fling
    public boolean onOnFlingHappened(MotionEvent currentEvent, MotionEvent previousEvent, float velocityX, float velocityY)
    {
        // Any fling pauses playback. Track switching needs at least two tracks and a
        // single-pointer gesture. It also needs a vertical speed above FLING_MIN_VELOCITY, a
        // vertical travel above FLING_Y_MIN_DISTANCE, and a horizontal travel below
        // FLING_X_MAX_DISTANCE.
        if (this.isPlaying())
        {
            this.pauseAudio();
        }

        final int trackCount = this.getScore().trackCount();
        if (trackCount < 2)
        {
            return false;
        }

        if (currentEvent.getPointerCount() == 1 || previousEvent.getPointerCount() == 1)
        {
            // Track switching needs a fast vertical fling. Between the two events, the pointer
            // must travel far vertically and little horizontally (in px).
            if (Math.abs(velocityY) > ScoreRenderer.FLING_MIN_VELOCITY)
            {
                int verticalDelta = (int)Math.abs(currentEvent.getY() - previousEvent.getY());
                int horizontalDelta = (int)Math.abs(currentEvent.getX() - previousEvent.getX());

                if (verticalDelta > ScoreRenderer.FLING_Y_MIN_DISTANCE && horizontalDelta < ScoreRenderer.FLING_X_MAX_DISTANCE)
                {
                    // Moving downward selects the next track and moving upward the previous one,
                    // wrapping at both ends. With 3 tracks, forward from 2 gives 0 and backward
                    // from 0 gives 2.
                    boolean goForward = (currentEvent.getY() > previousEvent.getY());

                    int trackIndex = this.trackIndex();
                    if (goForward)
                    {
                        if (trackIndex < trackCount - 1)
                        {
                            trackIndex = trackIndex + 1;
                        } else {
                            trackIndex = 0;
                        }
                    }
                    else
                    {
                        if (trackIndex == 0)
                        {
                            trackIndex = trackCount - 1;
                        } else {
                            trackIndex = trackIndex - 1;
                        }
                    }

                    setTrackIndex(trackIndex);
                    this.showTrackToast();

                    // After the switch, the score view is updated with its current measured size
                    // and a new layout is requested, provided the renderer has finished loading.
                    ScoreRenderer scoreRenderer = this.getScoreRenderer();
                    if (scoreRenderer != null && scoreRenderer.isLoaded()) {
                        ScoreViewLayout scoreViewLayout = scoreRenderer.getScoreView();
                        if (scoreViewLayout != null) {
                            scoreViewLayout.updateScoreRenderer(scoreViewLayout.getMeasuredWidth(), scoreViewLayout.getMeasuredHeight());
                            scoreViewLayout.requestLayout();
                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }

    public void onHandleDoubleTapTouchAtPoint(final PointF point, final int barIndex)
    {
        // Same flow as a long tap, but the selection is not marked as coming from a long press and
        // the controls stay visible.
        if (this.isPlaying()) { return; }

        this.restartIdleTimer();
        this.cancelMultipleSelection();

        boolean forSelection = false;

        this.loopBarIndex = barIndex;

        if (barIndex < 0)
        {
            return;
        }

        this.buildLoopInfoView(true);
        this.buildClearLoopView(true);

        this.prepareForNewSelectionOnFullBar(loopBarIndex, forSelection, point);
    }

    public void onHandleSingleTapTouchConfirmed(PointF point)
    {
        this.restartIdleTimer();
    }

    //MARK: Loop selector
    public void prepareForNewSelectionOnFullBar(int barIndex, boolean wasFromLongPress, final PointF touchPoint)
    {
        // Both the start and the end of the selection begin at the tapped bar.
        if (selector == null) {return;}

        selector.setBarIndexAtBegin(barIndex);
        selector.setPrevBarIndexAtBegin(barIndex);
        selector.setPrevBarIndexAtEnding(barIndex);

        // Multi-staff tracks use the staff layer closest to the touch. A result of 0, or any
        // single-staff track, is replaced by layer 1.
        int staffLayerIndex = this.getScore().getTrackByIndex(this.trackIndex()).getStaffCount() > 1
                ? this.getScoreRenderer().getTheClosestLayerStaffOfPoint(touchPoint, barIndex)
                : 0;

        //Si l'indice du staff est egal a zero, on choisit alors la premiere layer
        if (staffLayerIndex == 0)
        {
            staffLayerIndex = 1;
        }
        this.getScoreRenderer().setMainLayerIndex(staffLayerIndex);

        //Renderer de la mesure sur la layer principale
        BarRenderer barRenderer = this.getScoreRenderer().getBarRendererOnMainLayer(barIndex);

        //set the loop data for the selector
        selector.getClosestBeatAmongVoices(touchPoint, barRenderer.getBar(), true, true, wasFromLongPress);

        // The loop's first beat on the main voice, found from the touch point; it may be null.
        Beat beatAtIndex = selector.loopBeatBeginOnMainVoice();

        // Selection mode is switched on and the cursor hidden. The drag handles are placed on the
        // tapped bar's renderer and the renderers redrawn for the selection.
        this.setSelectionDisplayed(true);
        this.getScoreRenderer().hideCursor();

        selector.prepareDragViews(barRenderer);
        selector.refreshBarRenderersForMultipleSelection();

        BarRenderer.clearHighlightedBeat();

        // Tablets also move the conductor and cursor to the first beat of the loop, when there is
        // one.
        if (PlayerActivity.tabletDisplayMode && beatAtIndex != null)
        {
            conductor.seekToBarTick(
                    beatAtIndex.getParentVoice().getParentBar().getIndex(),
                    beatAtIndex.getSoundingTime()
            );

            this.getScoreRenderer().refreshCursorAnimated(false, false);
        }

        this.hideHoneyCombTempoView();
        this.hideLoopInfoAnimated(false);

        if (clearLoopView != null)
        {
            clearLoopView.setVisibility(View.VISIBLE);
        }
    }

    public void cancelMultipleSelection()
    {
        // Leaves selection mode, detaches the loop views, clears the conductor's loop and shows
        // the cursor again. It assumes a conductor exists.
        this.setSelectionDisplayed(false);

        if (loopInfo != null && loopInfo.getParent() != null)
        {
            this.getContentView().removeView(loopInfo);
        }

        if (clearLoopView != null && clearLoopView.getParent() != null)
        {
            this.getContentView().removeView(clearLoopView);
        }

        conductor.clearLoop();

        this.getScoreRenderer().showCursor();

        if (selector != null)
        {
            selector.cancelMultipleSelection();
        }
    }

    //MARK: dragview touch events
    public void onTouchDownDragView()
    {
        // The static cancel flag is reset before the selector check. Pressing a handle starts
        // auto-scroll and shows the loop info in place of the clear button.
        PlayerSelectionManagement.forceCancelEvent = false;
        if (selector == null) { return; }
        selector.startAutoScrollHandler();

        this.showLoopInfoAnimated(true);
        this.loopViewTransition(false, false);
    }

    public void onCancelDragging(PointF touchPoint)
    {
        if (selector == null) { return; }
        selector.stopAutoScrollHandler();
        this.cancelMultipleSelection();
    }

    public void onTouchUpDragView()
    {
        // Ignored while playing or before a selector exists.
        if (this.isPlaying()) { return; }

        if (selector == null) { return; }

        // Tablets move the conductor, cursor, navigation bar and fretboard to the loop's first
        // beat once the drag ends.
        if (PlayerActivity.tabletDisplayMode)
        {
            Beat beatAtIndex =  selector.loopBeatBeginOnMainVoice();
            if (beatAtIndex != null)
            {
                Bar currentBar = beatAtIndex.getParentVoice().getParentBar();

                conductor.seekToBarTick(
                            currentBar.getIndex(), beatAtIndex.getSoundingTime()
                );

                this.getScoreRenderer().updateCursorPostionOnTablet(
                    currentBar, beatAtIndex.getSoundingTime()
                );

                this.updateScoreNavigationBar();
                this.updateWithCursorInformation(
                        beatAtIndex.getParentVoice().getParentBar().getIndex(),
                        beatAtIndex.getSoundingTime()
                );
            }
        }

        // Only the edge that was dragged last is re-bounded and snapped, using the renderer of the
        // start or end bar.
        if (DragView.lastDragMovedIsFromLeft())
        {
            BarRenderer barRenderer = this.getScoreRenderer().getBarRendererOnMainLayer(selector.barIndexAtBegin);
            barRenderer.computeSelectionBoundsToDraw(barRenderer.getBounds());
            selector.updateLeftDragView(true, true);
        } else {
            BarRenderer barRenderer = this.getScoreRenderer().getBarRendererOnMainLayer(selector.barIndexAtEnding);
            barRenderer.computeSelectionBoundsToDraw(barRenderer.getBounds());
            selector.updateRightDragView(true, true);
        }

        // Finally the clear button replaces the loop info, and auto-scroll stops.
        this.updateScoreNavigationBar();
        this.loopViewTransition(false, true);
        selector.stopAutoScrollHandler();
    }

    public void onMoveDragViewFromLeft(final PointF currentPoint, final PointF lastPoint)
    {
        // Ignored while playing. It assumes the selector has been created.
        if (this.isPlaying()) { return; }

        selector.onMoveDragViewFromLeft(currentPoint, lastPoint, getScoreRenderer());
    }

    public void onMoveDragViewFromRight(final PointF currentPoint, final PointF lastMovedPoint)
    {
        // Same rule for the right handle: ignored during playback, and the selector must exist.
        if (this.isPlaying()) { return; }

        selector.onMoveDragViewFromRight(currentPoint, lastMovedPoint, getScoreRenderer());
    }

    //SelectButton button delegate
    public void selectButtonHasPressed(String identifier, boolean selected)
    {
        if (identifier == null) { return; }

        // Rewind is a separate check, so it runs before the chain below; no identifier in the
        // chain matches it, so rewind is its only effect.
        if (identifier.equals("select_key_rewind"))
        {
            this.rewind();
        }

        if (identifier.equals("select_key_play"))
        {
            this.togglePlayPauseAudio();
        } else if (identifier.equals("select_key_tempo")) {
            this.tempoLabelViewHasPressed();
        } else if(identifier.equals("select_key_toggle")) {
            this.toggleControls();
        } else if (identifier.equals("select_key_info")) {
            this.prepareScoreInfoActivity();
        } else if(identifier.equals("select_key_mixtable")) {
            this.prepareMixTableActivity();
        } else if(identifier.equals("select_key_settings")) {
            this.prepareSettingsActivity();
        } else if (identifier.equals("select_key_chord")) {
            this.prepareChordDiagramsFragment();
        }

        // Any handled or unknown identifier restarts the idle timer.
        this.restartIdleTimer();
    }

    public void persistentButtonHasPressed(String identifier, boolean selected)
    {
        if (identifier == null) { return; }

        // Each toggle is applied to the conductor at once and persisted under PLAYER_ENABLE_LOOP,
        // PLAYER_ENABLE_COUNTDOWN and PLAYER_ENABLE_METRONOME. PLAYER_ENABLE_LOOP is read again in setScore.
        switch (identifier)
        {
            case "select_key_loop":
                conductor.setLoopThroughScore(selected);
                GlobalSettings.getInstance(this).writeBool(GlobalSettings.PLAYER_ENABLE_LOOP, selected);
                break;

            case "select_key_countdown":
                conductor.setShouldCountdown(selected);
                GlobalSettings.getInstance(this).writeBool(GlobalSettings.PLAYER_ENABLE_COUNTDOWN, selected);
                break;

            case "select_key_metronome":
                conductor.setHasMetronome(selected);
                GlobalSettings.getInstance(this).writeBool(GlobalSettings.PLAYER_ENABLE_METRONOME, selected);
                break;
        }

        this.restartIdleTimer();
    }

    //MARK: tempo projection viw
    private void tempoLabelViewHasPressed()
    {
        // Toggles the tempo view only while the control toolbar is visible.
        if (!controlToolbar().isVisible()) {return;}

        if (this.tempoView != null)
        {
            if (this.tempoView.getVisibility() == View.VISIBLE)
            {
                this.hideHoneyCombTempoView();
            } else {
                this.showHoneyCombTempoView();
            }
        }
    }

    protected void showHoneyCombTempoView()
    {
        // Shows the tempo view above its siblings.
        if (tempoView == null) { return; }

        tempoView.setVisibility(View.VISIBLE);
        tempoView.bringToFront();
    }

    protected void hideHoneyCombTempoView()
    {
        if (tempoView == null) { return; }

        tempoView.setVisibility(View.GONE);
    }

    //after 2 seconds of not touching tempoview, then we make
    //it disappear automaticly
    private final Runnable tempoDisplayRunnable = () -> {
        // Hides the tempo view when the 2000 ms display timer fires.
        if (PlayerActivity.this.tempoView != null)
        {
            PlayerActivity.this.tempoView.setVisibility(View.GONE);
        }
    };

    private Handler tempoDisplayHandler = null;

    private void stopTempoDisplayTimer()
    {
        // Does nothing when no display timer is armed; otherwise the handler is dropped.
        if (this.tempoDisplayHandler == null) { return; }

        tempoDisplayHandler.removeCallbacks(IdleRunnable);
        tempoDisplayHandler = null;
    }

    private void startTempoDisplayTimer()
    {
        // The handler is created on the UI thread so it binds to the main looper, and it hides the
        // tempo view 2000 ms later.
        runOnUiThread(() -> {
            PlayerActivity.this.tempoDisplayHandler = new Handler();
            PlayerActivity.this.tempoDisplayHandler.postDelayed(
                    PlayerActivity.this.tempoDisplayRunnable,
                    2000
            );
        });
    }

    private void restartTempoDisplayTimer()
    {
        // Drops any previous handler before arming a new one.
        this.stopTempoDisplayTimer();
        this.startTempoDisplayTimer();
    }

    //MARK: MSB events receiver
    private final MsbGetTabResponseListener msbGetTabResponseListener =
            new MsbGetTabResponseListener()
            {
                // Any download error shows the unreachable-file dialog, which ends the activity.
                public void onError(final Context context, int errorCode, int error_context)
                {
                    showNullScoreDialog(NotificationHelpers.DialogErrorType.UnreachableMSBFile);
                    Logging.e("Score null !");
                }

                // The first step yields the tab keys as JSON; they are turned into a remote tab,
                // whose content download reports back to this same listener.
                public void onTabKeysLoaded(Context context, final JSONObject json)
                {
                    MsbRemoteTab remoteTab = MsbConvertHelpers.remoteTabFromJson(json);
                    MySongBook.downloadTabContentAsync(context, "gp", remoteTab, msbGetTabResponseListener);
                }

                public void onTabContentLoaded(Context context, final byte[] gpifBuffer, final MsbRemoteTab remoteTab) throws MSBException
                {
                    try
                    {
                        // A null or empty result from decipherData raises an MSBException.
                        final byte[] wrapperGPIF = MySongBook.decipherData(gpifBuffer);
                        if ((wrapperGPIF == null) || (wrapperGPIF.length == 0))
                        { throw new MSBException("Error retrieving the GPX part");}

                        // Only the first three bytes are compared with 'B', 'C' and 'F', so the
                        // data must be at least three bytes long here.
                        boolean wrapperIsCompressedWithBCFZ = (
                                wrapperGPIF[0] == 'B' &&
                                        wrapperGPIF[1] == 'C' &&
                                        wrapperGPIF[2] == 'F'
                        );

                        if (!wrapperIsCompressedWithBCFZ)
                        {
                            // The masterkey is copied into the start of a 32-byte buffer, so it
                            // must not be longer than 32 bytes.
                            byte[] aesKey = new byte[32];
                            System.arraycopy(remoteTab.masterkey, 0, aesKey, 0, remoteTab.masterkey.length);

                            byte[] gpif2 =  MySongBook.GPIFFromAESEncryption(wrapperGPIF, aesKey);
                            if ((gpif2 == null) || (gpif2.length == 0))
                            {
                                throw new MSBException("Error while decoding gpif");
                            }

                            // The secondary key is set statically on GPXLoaderMSB before a loader
                            // is chosen and run.
                            GPXLoaderMSB.setDecodeKey(remoteTab.secondaryKey);

                            //prepare datas
                            for (int i = 0; i < remoteTab.printKey.length; i++)
                            {
                                remoteTab.printKey[i] = (byte)(remoteTab.printKey[i] ^ remoteTab.secondaryKey[i]);
                            }

                            InputStream inputStream = new ByteArrayInputStream(gpif2);
                            // The decoded data goes through the same content-based loader lookup
                            // as local files. A null loader or score ends silently, with no
                            // dialog.
                            final GPLoader loader = Core.sharedInstance().loaderByHandle(inputStream);
                            if (loader != null) {
                                Score score = loader.loadScoreAt(inputStream);
                                if (score != null) {
                                    score.setFromMSB(true);
                                    if (remoteTab.copyright != null) {
                                        score.setCopyright(remoteTab.copyright.replace("\n", ""));
                                    }
                                    inputStream.reset();
                                    score.setActiveScoreViewIndex(loader.getActiveScoreviewIndex(score, inputStream));
                                    score.setFilename(ConvertHelper.makeMsbFilename(remoteTab.resId));
                                    setScore(score);
                                }
                            }
                        } else {
                            // When the first three bytes are 'B', 'C', 'F', no score is loaded and
                            // the unreachable-file dialog is shown.
                            showNullScoreDialog(NotificationHelpers.DialogErrorType.UnreachableMSBFile);
                            Logging.e("Score null !");
                        }
                    } catch (IOException e) {
                        // IOExceptions from loading are passed on to the caller as MSBException.
                        throw new MSBException(e.getLocalizedMessage());
                    }

                }
            };
}
