/*
 * Runs the score editor on top of the player activity. initVars reads the note-pad id from saved
 * state or the intent and loads the score on a background thread. setScore then creates a
 * Conductor and asks the renderer to build the score view, and onFinishBuildScoreView adds the
 * edit cursor, the keyboard and the selector. Keyboard, fretboard and popup taps edit the beat
 * under the cursor, given by currentBeat and currentString, or every beat in the selection. Most
 * edits go through NotePadEditManagement and its static commandManager so they can be undone, and
 * each is followed by a bar redraw or a full refresh and a cursor move. A self-reposting handler
 * archives the score while the activity runs, and a separate one-beat score lets the edited beat
 * be heard.
 */
package com.prilevio.guitarpro.notepad;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.application.NotificationHelpers;
import com.prilevio.guitarpro.fragments.support.FragmentsHelper;
import com.prilevio.guitarpro.listactivities.SettingsActivity;
import com.prilevio.guitarpro.listactivities.SoundbankChooserActivity;
import com.prilevio.guitarpro.notepad.commands.ClipBoardCopyCommand;
import com.prilevio.guitarpro.notepad.commands.ClipBoardCutCommand;
import com.prilevio.guitarpro.notepad.commands.ClipBoardPasteCommand;
import com.prilevio.guitarpro.notepad.commands.Command;
import com.prilevio.guitarpro.notepad.commands.CommandsManager;
import com.prilevio.guitarpro.notepad.commands.SelectionCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatBrushCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatDurationCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteBendTypeCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteFretCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteHoPoCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteSlideCommand;
import com.prilevio.guitarpro.notepad.lists.InstrumentListFragment;
import com.prilevio.guitarpro.notepad.lists.StringsListFragment;
import com.prilevio.guitarpro.notepad.lists.TuningPresetListFragment;
import com.prilevio.guitarpro.notepad.lists.TuningSettingListFragment;
import com.prilevio.guitarpro.notepad.views.BendPopupMenu;
import com.prilevio.guitarpro.notepad.views.BrushPopupMenu;
import com.prilevio.guitarpro.notepad.views.DragView;
import com.prilevio.guitarpro.notepad.views.EditCursorView;
import com.prilevio.guitarpro.notepad.views.EffectsPopupMenu;
import com.prilevio.guitarpro.notepad.views.FretboardEditor;
import com.prilevio.guitarpro.notepad.views.MultipleSelectorView;
import com.prilevio.guitarpro.notepad.views.NotePadKeyboardButton;
import com.prilevio.guitarpro.notepad.views.NotePadKeyboardView;
import com.prilevio.guitarpro.notepad.views.NotePadKeyboardWithFretboard;
import com.prilevio.guitarpro.notepad.views.PopupMenu;
import com.prilevio.guitarpro.notepad.views.TimesPopupMenu;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.player.ScoreRenderer;
import com.prilevio.guitarpro.player.ScoreViewLayout;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;
import com.prilevio.guitarpro.util.Logging;
import com.prilevio.guitarpro.views.SelectButton;
import com.prilevio.guitarpro.views.TempoLabelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives callbacks from the keyboard, the popups, score taps, the fretboard editor, drag
 * handles, the properties dialog, the tuning list and the command manager. All of them act on the
 * shared cursor position (currentBeat, currentString) or on the selector.
 */
public class NotePadActivity extends PlayerActivity implements NotePadKeyboardView.OnNotePadKeyboardButtonClickListener, ScoreRenderer.OnFinishBuildScoreViewListener, PopupMenu.OnPopupMenuItemPressed, ScoreRenderer.OnScoreViewTapListener, FretboardEditor.onEventHappenedListener, DragView.onTouchDragViewListener, NotePadPropertiesActivity.OnPropertiesItemSelectedListener, TuningSettingListFragment.OnTuningPresetSelectedListener, CommandsManager.OnCommandsManagerListener {
	/**
	 * Static, so it is shared by every instance. moveEditCursorAtBeatOnString sets it to true, and
	 * other classes read or reset it through the static accessors below.
	 */
	private static boolean cursorHasMoved;
	protected SelectButton buttonShowControls = null;
	private Beat currentBeat;
	/**
	 * -1 means no string has been chosen yet. moveEditCursorAtBeatOnString replaces it with
	 * stringMiddle() on the first move.
	 */
	private int currentString = -1;
	/**
	 * Editing targets only voice 0. This value is passed to closeBarAfterBeat, and the cursor and
	 * playback helpers also read voice 0 directly.
	 */
	private final int voiceIndex = 0;
	/**
	 * Set to false when a duration or time button changes the final beat of the final bar. Other
	 * code reads it through isKeepLastBeatDuration.
	 */
	private boolean keepLastBeatDuration = true;
	private boolean showNotePadFretboard = false;
	private boolean enablePlayWhileEditing;
	private boolean isAlreadyPlaying;
	/**
	 * When true, pauseAudio moves the cursor to the beat the conductor stopped on. playAudio sets
	 * it, and onPause, rewind and openPlayerAfterExport clear it, so those pauses leave the cursor
	 * where it is.
	 */
	private boolean doSomethingAfterPauseAudio = true;
	private EditCursorView editCursor;
	private PointF selectionPoint;
	/**
	 * Drives the periodic archive. performBackup reposts backupRunnable each time it runs, so one
	 * postDelayed starts a chain that lasts until stopBackupHandler removes the callback.
	 */
	private Handler backupHandler = new Handler();
	private final Runnable backupRunnable = new Runnable() {
		@Override
		public void run() {
			performBackup();
		}
	};
	private MultipleSelectorView multipleSelectorView = null;
	/**
	 * Clipboard for cut, copy and paste, filled from ClipBoardCopyCommand.getContent(). While it
	 * is empty, the paste control of the selector view is disabled.
	 */
	private List<Object> copyContent = new ArrayList<>();
	/**
	 * The preview player and its one-track, one-bar, one-beat score. It is kept apart from the
	 * main conductor so that hearing an edit does not move the main playback position.
	 */
	private Conductor conductorForEdit = null;
	private Score scoreForEdit = null;
	/**
	 * The single beat inside scoreForEdit. playBeatEdited refills it with clones of the current
	 * beat's notes before each preview and also synchronizes on it.
	 */
	private Beat beatPlayed = null;
	private EffectsPopupMenu effectsPopup;
	private BrushPopupMenu brushPopup;
	private BendPopupMenu bendPopup;
	private TimesPopupMenu timesPopup;
	private NotePadKeyboardView notePadKeyboard;

	/**
	 * onFinishBuildScoreView creates the selector as a NotePadSelectionManagement, so this cast
	 * holds once the score view is built.
	 */
	private NotePadSelectionManagement notePadSelector() {
		return (NotePadSelectionManagement) selector;
	}

	/**
	 * This returns the array of beats involved in a selection. If there is no such selection, an empty array is returned.
	 *
	 * @return An array of beats.
	 */
	private List<Beat> refOfBeatsInSelection() {
		// The selector is still null until onFinishBuildScoreView has run, so callers get an empty
		// list during loading.
		if (selector == null) {
			return new ArrayList<>();
		}
		return selector.getRefOfBeatsInSelection();
	}

	public Beat getCurrentBeat() {
		return currentBeat;
	}

	/**
	 * Walks from the beat to its voice and then to its bar. Returns 0 while no beat is selected,
	 * so callers use bar 0 before the first cursor move.
	 */
	public int getCurrentBarIndex() {
		if (currentBeat == null) {
			return 0;
		}
		return currentBeat.getParentVoice().getParentBar().getIndex();
	}

	/**
	 * True only for the final beat of the final bar. Add bar, delete beat and duplicate beat do
	 * nothing there, and the tap selectors offer only paste there.
	 */
	public boolean currentBeatIsTheLast() {
		if (currentBeat == null) {
			return false;
		}
		return currentBeat.isLast() && getCurrentBarIndex() == getScore().barCount() - 1;
	}

	public static boolean cursorHasMoved() {
		return NotePadActivity.cursorHasMoved;
	}

	public static void setCursorHasMoved(boolean cursorHasMoved) {
		NotePadActivity.cursorHasMoved = cursorHasMoved;
	}

	/**
	 * Gives the default cursor string, which is half the string count minus one. For example, 6
	 * strings gives 3 - 1 = 2, and 7 strings also gives 2 through integer division. Returns 0 when
	 * there is no score or track.
	 */
	public int stringMiddle() {
		if (getScore() == null) {
			return 0;
		}
		Track track = getScore().getTrackByIndex(trackIndex());
		if (track == null) {
			return 0;
		} else {
			return Math.abs(track.stringCount() / 2) - 1;
		}
	}

	/**
	 * Enabling builds the preview score once from the current track through
	 * prepareScoreToPlayBeatEdited. Disabling drops it, which makes playBeatEdited return early.
	 */
	public void setEnablePlayWhileEditing(boolean enablePlayWhileEditing) {
		this.enablePlayWhileEditing = enablePlayWhileEditing;
		if (enablePlayWhileEditing) {
			this.scoreForEdit = this.prepareScoreToPlayBeatEdited();
		} else {
			this.scoreForEdit = null;
		}
	}

	public boolean isKeepLastBeatDuration() {
		return this.keepLastBeatDuration;
	}

	public void setKeepLastBeatDuration(boolean keepLastBeatDuration) {
		this.keepLastBeatDuration = keepLastBeatDuration;
	}

	/**
	 * On small screens the flag is forced to false and nothing is saved. On large screens the
	 * choice is stored in GlobalSettings and the keyboard is rebuilt so the fretboard is added or
	 * removed right away.
	 */
	public void setShowNotePadFretboard(boolean makeItReal) {
		if (!DisplayMetricsHelper.isLargeScreen(this)) {
			this.showNotePadFretboard = false;
			return;
		}
		this.showNotePadFretboard = makeItReal;
		GlobalSettings.getInstance(getApplicationContext()).writeBool(GlobalSettings.PLAYER_SHOW_NOTEPADFRETBOARD, this.showNotePadFretboard);
		buildNotePadkeyBoardView();
	}

	public boolean isShowNotePadFretboard() {
		return this.showNotePadFretboard;
	}

	/**
	 * The cast expects the fretboard installed by buildNotePadkeyBoardView to be a
	 * FretboardEditor.
	 */
	public void setEnableEffectOnFretboard(boolean makeItReal) {
		if (this.fretboard == null) {
			return;
		}
		((FretboardEditor) this.fretboard).setEnableEffects(makeItReal);
	}

	/**
	 * Replaces the keyboard inside notePadFretboardContainer, removing the old one first so the
	 * container never holds two. Small screens always get the plain keyboard. On large screens the
	 * fretboard variant is used when the setting is on and the keyboard fits. When it does not
	 * fit, the container is left empty.
	 */
	public void buildNotePadkeyBoardView() {
		FrameLayout view = findViewById(R.id.notePadFretboardContainer);
		if (view == null) {
			return;
		}
		if (this.notePadKeyboard != null && this.notePadKeyboard.getParent() != null) {
			view.removeView(this.notePadKeyboard);
		}
		if (!DisplayMetricsHelper.isLargeScreen(this)) {
			this.notePadKeyboard = new NotePadKeyboardView(this);
			view.addView(this.notePadKeyboard);
			return;
		}
		// The height check below runs only when the configuration orientation is landscape. There
		// the keyboard must take at most half the screen height. For example, with heightPixels
		// 1200 the limit is 600, so a keyboardHeight of 650 adds no keyboard at all.
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		boolean canBuildFretboard = true;
		if (isPortrait) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			canBuildFretboard = (NotePadKeyboardView.keyboardHeight() <= (displayMetrics.heightPixels / 2));
		}
		if ((this.showNotePadFretboard) && canBuildFretboard) {
			this.notePadKeyboard = new NotePadKeyboardWithFretboard(this);
			NotePadKeyboardWithFretboard withFreBoard = (NotePadKeyboardWithFretboard) this.notePadKeyboard;
			// The parent class's fretboard field now points to the view inside the new keyboard.
			// It is given the player, the current track's string count and the current beat so it
			// shows the notes under the cursor.
			this.fretboard = withFreBoard.getFretboard();
			if (this.fretboard != null) {
				this.fretboard.setPlayer(this);
				if (getScore() != null) {
					Track track = getScore().getTrackByIndex(trackIndex());
					this.fretboard.setAspectToGuitarWithStringCount(track.stringCount());
				}
				if (this.currentBeat != null) {
					refreshFretBoardWithBeatInBarIndexAndTick(getCurrentBarIndex(), this.currentBeat.getSoundingTime(), true);
				}
			}
		} else if (canBuildFretboard) {
			this.notePadKeyboard = new NotePadKeyboardView(this);
		} else {
			return;
		}
		view.addView(this.notePadKeyboard);
	}

	/**
	 * Order matters here. The content layout must be set before the views are looked up, and the
	 * score loads on a background thread while the rest of the UI is built, so most buttons start
	 * disabled until the score view is ready.
	 */
	@Override
	protected void initVars(Bundle savedInstanceState) {
		instance = this;
		if (!DisplayMetricsHelper.isLargeScreen(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.computeMetricVars();
		NotePadConstants.defineButtonsSize(this);
		if (getScore() == null) {
			// The dialog appears only when no score is loaded yet. disolveLoadingView in
			// onFinishBuildScoreView removes it.
			loadingDialog = ProgressDialog.show(this, null, getString(R.string.Loading), true, false);
		}
		scrollPause = true;
		ApplicationModel applicationModel = ApplicationModel.getInstance(getApplication());
		tabletDisplayMode = applicationModel.readBool(GlobalSettings.APP_TABLET_MODE, applicationModel.defineTabletAsDefaultDisplayMode());
		GlobalSettings gs = GlobalSettings.getInstance(getApplicationContext());
		this.playbackInBackground = gs.readBool(GlobalSettings.PLAYER_ENABLE_PLAYBACK_INBACKGROUND, true);
		// The fretboard is shown only on large screens with PLAYER_SHOW_NOTEPADFRETBOARD on. Small screens
		// always read false here.
		showNotePadFretboard = !(!DisplayMetricsHelper.isLargeScreen(this) || !gs.readBool(GlobalSettings.PLAYER_SHOW_NOTEPADFRETBOARD, false));

		if (tabletDisplayMode) {
			setContentView(R.layout.notepad_activity_large);
		} else {
			setContentView(R.layout.notepad_activity);
		}

		// A saved instance state takes priority over the intent extras. When neither has the key,
		// the id stays -1.
		long modelID = -1;
		if (savedInstanceState != null && savedInstanceState.containsKey("PRIMARY_KEY_INTENT_KEY")) {
			modelID = savedInstanceState.getLong("PRIMARY_KEY_INTENT_KEY");
		} else if (getIntent().getExtras() != null) {
			modelID = getIntent().getExtras().getLong("PRIMARY_KEY_INTENT_KEY");
		}
		final long finalModelID = modelID;
		// setScore and showNullScoreDialog are called from this background thread. If there is no
		// note-pad record or no filename, theScore stays null and the invalid-file dialog is
		// shown.
		new Thread() {
			public void run() {
				Logging.d("Loading score in background");
				String fileName = null;
				Score theScore = null;
				if (playerViewModel.getNotePad(finalModelID) != null) {
					fileName = playerViewModel.getNotePad(finalModelID).getFilename();
				}

				if (fileName != null) {
					playerViewModel.setResourceID(fileName);
					theScore = unarchiveScoreWithFileName(fileName);
				}
				if (theScore != null) {
					setScore(theScore);
					Logging.d("Loaded !");
				} else {
					showNullScoreDialog(NotificationHelpers.DialogErrorType.InvalidFile);
					Logging.d("Score null !");
				}
			}
		}.start();

		buildActionBar();
		this.tempoView = findViewById(R.id.tempoInclude);
		if ((controlToolbar() != null)) {
			TempoLabelView tempoLabelView = controlToolbar().findViewById(R.id.tempoLabelView);
			if ((tempoLabelView != null) && (this.tempoView != null)) {
				this.tempoView.setTempoLabelAssociated(tempoLabelView);
			}
		}
		hideHoneyCombTempoView();
		enableButtons(false);
		this.scoreNavigationBar = findViewById(R.id.scoreNavigationBar);
		// Posted so that the title and tempo views are built after the content view has been laid
		// out.
		getContentView().post(new Runnable() {
			public void run() {
				buildTitleView();
				buildTempoView();
			}
		});
		// The delayed backupRunnable calls performBackup, which posts itself again, so this one
		// call starts the repeating archive.
		this.backupHandler.postDelayed(this.backupRunnable, NotePadConstants.BACKUP_TIME_REFRESH);//backup in 30seconds
		// On large screens the keyboard is built later, in buildComponents, after the score view
		// exists.
		if (!DisplayMetricsHelper.isLargeScreen(this)) {
			buildNotePadkeyBoardView();
		}
		// commandManager is static, so registering here routes hasUndone, hasRedone and
		// hasStoredCommand to this instance.
		NotePadEditManagement.commandManager.setListener(this);
		showControlsAnimated(false, false);
	}

	/**
	 * The popups are removed first because they were placed from button centers measured in the
	 * old layout. The keyboard is rebuilt in a posted runnable so the new configuration's layout
	 * is in place before it is measured.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		hideAllPopupMenus();
		hideHoneyCombTempoView();
		super.onConfigurationChanged(newConfig);
		getContentView().post(new Runnable() {
			public void run() {
				buildNotePadkeyBoardView();
			}
		});
	}

	/**
	 * Any previous conductor is paused and dropped before a new one is created for the new score.
	 * A null score only updates the view model and leaves the activity without a conductor. A
	 * non-null score ends by building the score view, which calls back onFinishBuildScoreView.
	 */
	@Override
	public void setScore(Score score) {
		if (this.conductor != null) {
			if (this.conductor.isPlaying()) {
				this.conductor.pause();
			}
			this.conductor = null;
		}
		this.playerViewModel.setScore(score);
		this.playerViewModel.updateAccessTime();
		if (score != null) {
			// Turns on editable mode and resets bar management before the score view is built.
			getScore().setEditableMode(true);
			NotePadBarsManagement.initObjects();
			this.conductor = new Conductor(1);
			this.conductor.setPlayer(instance);
			this.conductor.setScore(score);
			GlobalSettings gs = GlobalSettings.getInstance(getApplicationContext());
			// PLAYER_ENABLE_PLAY_WHILE_NOTEPAD_EDITING decides whether edits are previewed, and
			// PLAYER_ENABLE_LOOP decides whether
			// playback loops through the score.
			this.setEnablePlayWhileEditing(gs.readBool(GlobalSettings.PLAYER_ENABLE_PLAY_WHILE_NOTEPAD_EDITING, false));
			this.conductor.setLoopThroughScore(gs.readBool(GlobalSettings.PLAYER_ENABLE_LOOP, false));
			if (tabletDisplayMode) {
				this.scoreScollViewProxy = findViewById(R.id.scoreScrollView);
			} else {
				this.scoreScollViewProxy = findViewById(R.id.scoreScrollView);
			}
			// Passing this as the listener makes the renderer call onFinishBuildScoreView when the
			// view is ready.
			getScoreRenderer().buildScoreView(score, this.trackIndex(), this);
		}
	}

	/**
	 * Runs after every score view build. The edit cursor is created once and then moved into the
	 * current score view: it is removed before being added again so it is never added twice. It
	 * stays hidden while playback runs.
	 */
	@Override
	public void buildComponents() {
		super.buildComponents();
		if (this.editCursor == null) {
			this.editCursor = new EditCursorView(instance);
			this.editCursor.setTag("EDIT_CURSOR");
		} else {
			this.getScoreRenderer().getScoreView().removeView(this.editCursor);
		}
		this.getScoreRenderer().getScoreView().addView(this.editCursor);
		if (isPlaying()) {
			this.hideEditCursor();
		}
		this.refreshScoreView();
		BarRenderer.clearHighlightedBeat();
		if (this.multipleSelectorView == null) {
			// The selector overlay is inflated only once and given a transparent background. It is
			// attached to the score view only while a selection or paste menu is shown.
			this.multipleSelectorView = (MultipleSelectorView) this.getLayoutInflater().inflate(R.layout.multiple_selector_layout, null, false);
			if (this.multipleSelectorView != null) {
				this.multipleSelectorView.setBackgroundColor(0x00000000);
			}
		}

		if (DisplayMetricsHelper.isLargeScreen(this)) {
			buildNotePadkeyBoardView();
		}
		// Both calls only invalidate the options menu, so the undo and redo items are recomputed
		// from commandManager in onPrepareOptionsMenu.
		this.enableUndoButton(false);
		this.enableRedoButton(false);
	}

	/**
	 * Any open selection is removed before the size changes.
	 */
	@Override
	public boolean setPartitionSize(int partitionSize) {
		this.cancelMultipleSelection();
		return super.setPartitionSize(partitionSize);
	}

	/**
	 * When the fretboard is shown, it is pointed at the current track and refreshed so its strings
	 * match that track.
	 */
	@Override
	public void setFretboardDisplay() {
		if (this.showNotePadFretboard) {
			this.showFretboard();
			if ((this.fretboard != null) && (getScore() != null)) {
				Track track = getScore().getTrackByIndex(trackIndex());
				if (track != null) {
					this.fretboard.setLastShownTrack(track);
					this.fretboard.refresh();
				}
			}
		} else {
			this.hideFretboard();
		}
	}

	/**
	 * The layout chosen in initVars decides which proxy class sits behind scoreScrollView, and
	 * tabletDisplayMode picks the matching cast.
	 */
	@Override
	public NotePadRenderer getScoreRenderer() {
		if (tabletDisplayMode) {
			return (NotePadRenderer) this.getTabletProxy().getScoreRenderer();
		} else {
			return (NotePadRenderer) this.getPhoneProxy().getScoreRenderer();
		}
	}

	/**
	 * The view is looked up lazily and cached in tabletProxy. getPhoneProxy below does the same
	 * for the phone layout.
	 */
	@Override
	public NotePadScrollViewTablet getTabletProxy() {
		if (this.tabletProxy == null) {
			this.tabletProxy = findViewById(R.id.scoreScrollView);
		}
		return (NotePadScrollViewTablet) this.tabletProxy;
	}

	@Override
	public NotePadScrollViewPhone getPhoneProxy() {
		if (this.phoneProxy == null) {
			this.phoneProxy = findViewById(R.id.scoreScrollView);
		}
		return (NotePadScrollViewPhone) this.phoneProxy;
	}

	/**
	 * Stops the backup chain first, then writes the score a final time and silences the preview
	 * player.
	 */
	@Override
	public void onStop() {
		super.onStop();
		this.stopBackupHandler();
		this.archiveScore();
		this.stopConductorForEdit();
	}

	/**
	 * Restarts the backup chain that onStop removed.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from onStop: the 30 s backups resume.
		this.backupHandler.postDelayed(this.backupRunnable, NotePadConstants.BACKUP_TIME_REFRESH);
	}

	/**
	 * The flag is cleared before super.onPause, so a pause triggered from there does not move the
	 * cursor to the last played beat. Pending fretboard gestures are also cancelled.
	 */
	@Override
	protected void onPause() {
		this.cancelMultipleSelection();
		this.doSomethingAfterPauseAudio = false;
		if (this.fretboard != null) {
			((FretboardEditor) this.fretboard).cancelAnyOperation();
		}
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.notepad_menu, menu);
		return true;
	}

	/**
	 * Called again after every invalidateOptionsMenu, which is how enableUndoButton and
	 * enableRedoButton take effect.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.undo_item_menu);
		if (item != null) {
			item.setEnabled(NotePadEditManagement.commandManager.canUndo());
		}
		item = menu.findItem(R.id.redo_item_menu);
		if (item != null) {
			item.setEnabled(NotePadEditManagement.commandManager.canRedo());
		}
		return true;
	}

	/**
	 * Undo and redo first cancel the selection and close the popups. The cursor then goes back to
	 * the beat recorded by the command manager, if it recorded one. doUndo and doRedo follow the
	 * same steps for the select buttons.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ScoreModelIndex previousCursorModelIndex;
		switch (item.getItemId()) {
			case R.id.undo_item_menu:
				this.cancelMultipleSelection();
				this.hideAllPopupMenus();
				NotePadEditManagement.commandManager.undo();
				break;
			case R.id.redo_item_menu:
				this.cancelMultipleSelection();
				this.hideAllPopupMenus();
				NotePadEditManagement.commandManager.redo();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		if (item.getItemId() == R.id.undo_item_menu || item.getItemId() == R.id.redo_item_menu) {
			previousCursorModelIndex = NotePadEditManagement.commandManager.getLastScoreModelIndex();
			if (previousCursorModelIndex != null) {
				this.currentBeat = this.getScore().findBeatFromScoreModelIndex(previousCursorModelIndex);
				this.moveEditCursorAtBeatOnString(this.currentBeat, this.currentString, false, true);
			}
		}
		return true;
	}

	/**
	 * commandManager is static, so its stacks are cleared here to keep undo history from one score
	 * out of the next.
	 */
	@Override
	public void releaseObjects() {
		super.releaseObjects();
		NotePadBarsManagement.releaseObjects();
		NotePadEditManagement.commandManager.clearStacks();
	}

	/**
	 * Drum kit tracks are skipped, so a drum kit track never gets its beats shown on the
	 * fretboard.
	 */
	public void refreshFretBoardWithBeatInBarIndexAndTick(int barIndex, int tick, boolean forceToRefresh) {
		if ((this.fretboard != null) && (getScore() != null)) {
			Track track = getScore().getTrackByIndex(trackIndex());
			if (track != null) {
				if (!track.isDrumkit()) {
					this.fretboard.showBeatsOfTrack(track, barIndex, tick, forceToRefresh);
				}
			}
		}
	}

	/**
	 * Reapplies the string count and the capo of the current track, then repositions the finger
	 * marks. onPropertiesItemSelected calls it after a capo change.
	 */
	public void refreshFretBoardImage() {
		if ((this.fretboard != null) && (getScore() != null)) {
			Track track = getScore().getTrackByIndex(trackIndex());
			if (track != null) {
				this.fretboard.setAspectToGuitarWithStringCount(track.stringCount());
				this.fretboard.setCapoFret(track.getCapo());
				this.fretboard.replaceFingers();
				this.fretboard.invalidate();
			}
		}
	}

	/**
	 * Any touch that reaches the activity closes the popups and the tempo view, and it pauses
	 * playback the same way a score tap does.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.hideAllPopupMenus();
		this.hideHoneyCombTempoView();
		if (this.isPlaying()) {
			this.pauseConductorAfterTap();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * When play starts from a selection, the cursor first jumps to the selection's first beat and
	 * the selection is then cleared. Nothing plays when the score is a single bar holding one
	 * beat, or when the cursor is on the final beat of the final bar. In those cases only the undo
	 * and redo state is refreshed.
	 */
	@Override
	public void playAudio() {
		this.doSomethingAfterPauseAudio = true;
		if (this.inSelectionMode) {//if playback is started from a selection, move the cursor to the selection's first beat
			Beat beat = this.selector.loopBeatBeginOnMainVoice();
			if (beat != null) {
				if (beat != this.currentBeat) {
					this.currentBeat = beat;
					this.moveEditCursorAtBeatOnString(this.currentBeat, this.currentString, false, false);
				}
			}
		}
		this.cancelMultipleSelection();
		boolean playingOneLastEmptyBeat = (this.getScore().barCount() == 1 & this.getScore().getTrackByIndex(this.trackIndex()).firstBarOfFirstStaff().get(0).getVoiceAtIndex(0).beatCount() == 1);
		boolean playingaLastEmptyBeat = (this.getCurrentBarIndex() == this.getScore().barCount() - 1 && this.currentBeat.isLast());
		if (!(playingOneLastEmptyBeat || playingaLastEmptyBeat)) {
			// Returns before the undo and redo refresh when playback is already running.
			if (this.conductor.isPlaying()) {
				return;
			}
			this.hideAllPopupMenus();
			// Lookups and the playlist are recomputed so that edits made since the last play are
			// heard.
			this.getScore().computeLookUpInformations();
			this.conductor.computePlaylist();
			// The instruments are built again, so a track changed since the score loaded (its
			// strings or instrument) is heard as it is now.
			this.conductor.buildInstruments();
			this.stopConductorForEdit();
			if (DisplayMetricsHelper.isLargeScreen(this)) {
				if (this.fretboard != null) {
					((FretboardEditor) this.fretboard).cancelAnyOperation();
				}
			}
			// The edit cursor is hidden and the playback cursor shown while the conductor runs.
			// pauseAudio and pauseConductorAfterTap switch them back.
			this.hideEditCursor();
			this.getScoreRenderer().showCursor();
			super.playAudio();
		}
		this.enableUndoButton(false);
		this.enableRedoButton(false);
	}

	/**
	 * Clears the highlighted beat and brings back the edit cursor. Moving it to the last played
	 * beat depends on doSomethingAfterPauseAudio.
	 */
	@Override
	public void pauseAudio() {
		super.pauseAudio();
		BarRenderer.clearHighlightedBeat();
		this.showEditCursor();
		if (this.doSomethingAfterPauseAudio) {
			this.moveToLastBeatPlayed();
		}
		this.enableUndoButton(NotePadEditManagement.commandManager.canUndo());
		this.enableRedoButton(NotePadEditManagement.commandManager.canRedo());
	}

	/**
	 * Pauses the conductor directly and clears playing, instead of going through pauseAudio. The
	 * cursor always moves to the last played beat, whatever doSomethingAfterPauseAudio holds, and
	 * the keyboard is re-enabled.
	 */
	public void pauseConductorAfterTap() {
		if (this.notePadKeyboard != null) {
			this.notePadKeyboard.setEnabled(true);
		}
		this.conductor.pause();
		this.playing = false;
		this.showEditCursor();
		this.moveToLastBeatPlayed();
		this.enableUndoButton(NotePadEditManagement.commandManager.canUndo());
		this.enableRedoButton(NotePadEditManagement.commandManager.canRedo());
		this.updatePlayButtonState();
	}

	/**
	 * Plays only the beat under the cursor through the separate preview score. It does nothing
	 * when preview is off, a selection is active, or the preview score has not been built. It
	 * assumes currentBeat is not null.
	 */
	public void playBeatEdited() {
		if (!this.enablePlayWhileEditing) {
			return;
		}
		if (this.inSelectionMode) {
			return;
		}
		if (this.scoreForEdit == null) {
			return;
		}
		if (this.beatPlayed == null) {
			return;
		}
		// Locking beatPlayed keeps two previews from refilling the beat at the same time. The main
		// conductor is paused first so the two never sound together.
		synchronized (this.beatPlayed) {
			this.beatPlayed.removeAllNote();
			if (this.playing) {
				this.conductor.pause();
				this.playing = false;
			}
			if (this.conductorForEdit == null) {
				this.conductorForEdit = new Conductor(0);
				this.conductorForEdit.setPlayWhileEditing(true);
			}
			// Clones of the current beat's notes, not the notes themselves, are added to the
			// preview beat, with their tie origin flag cleared. The rhythm is copied as well, and
			// the times are recomputed before playing from bar 0.
			for (Note origin : this.currentBeat.getNotes()) {
				Note originClone = origin.clone();
				originClone.setTieOrigin(false);
				this.beatPlayed.addNote(originClone);
			}
			this.beatPlayed.setRhythm(this.currentBeat.getRhythm());
			this.scoreForEdit.computeBeatsTime();
			this.conductorForEdit.setScore(this.scoreForEdit);
			if (this.conductorForEdit.isPlaying()) {
				this.conductorForEdit.pause();
			}
			this.conductorForEdit.seekToBar(0);
			this.conductorForEdit.play();
		}
	}

	/**
	 * Builds the preview score: one stringed track with the current track's soundbank, tuning,
	 * auto brush and auto let ring, one bar, one voice and one empty beat. It uses the score's
	 * tempo and the first master bar's triplet feel, and stores that beat in beatPlayed as a side
	 * effect.
	 */
	public Score prepareScoreToPlayBeatEdited() {
		Score score = new Score();
		score.setTempo(this.getScore().tempo());
		Track trackMain = this.getScore().getTrackByIndex(this.trackIndex());
		Track sounding = new Track();
		sounding.setStaffCount(1);
		sounding.setStringed(true);
		sounding.setSoundbank(trackMain.getSoundbank());
		sounding.setTuning(trackMain.getTuning());
		sounding.setAutoBrush(trackMain.isAutoBrush());
		sounding.setAutoLetRing(trackMain.isAutoLetRing());
		score.addTrack(sounding);
		Bar bar = new Bar();
		MasterBar masterBar = new MasterBar();
		masterBar.setTripletFeel(this.getScore().getMasterBarByIndex(0).getTripletFeel());
		Voice voice = new Voice();
		Beat beat = new Beat();
		voice.addBeat(beat);
		bar.setVoiceAtIndex(voice, 0);
		sounding.addBarAtStaffIndex(bar, 0);
		score.addMasterBar(masterBar);
		score.computeBeatsTime();
		this.beatPlayed = voice.getBeatAtIndex(0);
		return score;
	}

	public void stopConductorForEdit() {
		if (this.conductorForEdit != null) {
			this.conductorForEdit.pause();
		}
	}

	/**
	 * The flag is cleared first so the pauseAudio below leaves the cursor alone. The conductor
	 * then seeks to bar 0 and the cursor moves to the first beat.
	 */
	@Override
	public void rewind() {
		this.doSomethingAfterPauseAudio = false;
		this.hideAllPopupMenus();
		isAlreadyPlaying = this.isPlaying();
		if (isAlreadyPlaying) {
			this.pauseAudio();
		}
		this.conductor.seekToBar(0);
		this.moveToFirstBeatAnimated(true);
		isAlreadyPlaying = false;
	}

	/**
	 * Each dialog launcher returns without doing anything when a dialog with its tag is already
	 * shown, so repeated taps do not stack copies.
	 */
	@Override
	public void prepareMixTableActivity() {
		if (FragmentsHelper.isDialogFragmentPresent(this, NotePadPropertiesActivity.TAG)) {
			return;
		}
		this.hideAllPopupMenus();
		NotePadPropertiesActivity propActivity = new NotePadPropertiesActivity();
		propActivity.setScore(this.getScore());
		FragmentsHelper.showDialogFragment(this, propActivity, NotePadPropertiesActivity.TAG);
	}

	@Override
	public void prepareSettingsActivity() {
		if (FragmentsHelper.isDialogFragmentPresent(this, NotePadSettingsActivity.TAG)) {
			return;
		}
		this.hideAllPopupMenus();
		NotePadSettingsActivity settingsActivity = new NotePadSettingsActivity();
		FragmentsHelper.showDialogFragment(this, settingsActivity, NotePadSettingsActivity.TAG);
	}

	@Override
	public void prepareScoreInfoActivity() {
		if (FragmentsHelper.isDialogFragmentPresent(this, NotePadInfoActivity.TAG)) {
			return;
		}
		this.hideAllPopupMenus();
		NotePadInfoActivity infoActivity = new NotePadInfoActivity();
		FragmentsHelper.showDialogFragment(this, infoActivity, NotePadInfoActivity.TAG);
	}

	/**
	 * Playback is paused and the flag cleared before finishing, so the pause does not move the
	 * editor's cursor. The player is then opened on the exported resource id.
	 */
	public void openPlayerAfterExport(String resourceIdentifier) {
		if (this.isPlaying()) {
			this.pauseAudio();
		}

		Intent intent = new Intent(this.getApplicationContext(), PlayerActivity.class);
		intent.putExtra("RESOURCE_ID_INTENT_KEY", resourceIdentifier);
		isOpeningThePlayer = true;
		doSomethingAfterPauseAudio = false;
		this.finish();
		this.startActivity(intent);
	}

	/**
	 * The static launchers below follow one pattern. Each passes the track as a serializable
	 * argument, returns if its dialog is already present, and sets the properties dialog as the
	 * parent, found by its tag, so results go back to it.
	 */
	public static void prepareInstrumentFragment(FragmentActivity activity, Track track, boolean isForNewScore) {
		if (FragmentsHelper.isDialogFragmentPresent(activity, InstrumentListFragment.class.getName())) {
			return;
		}

		InstrumentListFragment addTrackFrag = new InstrumentListFragment();
		Bundle args = new Bundle();
		args.putSerializable("track", track);
		args.putBoolean("forNewScore", isForNewScore);
		addTrackFrag.setArguments(args);
		addTrackFrag.setParent(activity.getSupportFragmentManager().findFragmentByTag(NotePadPropertiesActivity.TAG));
		FragmentsHelper.showDialogFragment(activity, addTrackFrag, InstrumentListFragment.class.getName());
	}

	public static void prepareSoundbankFragment(FragmentActivity activity, Track track) {
		if (FragmentsHelper.isDialogFragmentPresent(activity, SoundbankChooserActivity.class.getName())) {
			return;
		}

		SoundbankChooserActivity dialog = new SoundbankChooserActivity();
		Bundle args = new Bundle();
		args.putSerializable("track", track);
		dialog.setArguments(args);
		dialog.setParent(activity.getSupportFragmentManager().findFragmentByTag(NotePadPropertiesActivity.TAG));
		FragmentsHelper.showDialogFragment(activity, dialog, SoundbankChooserActivity.class.getName());
	}

	public static void prepareStringsFragment(FragmentActivity activity, Track track, boolean isForNewScore) {
		if (FragmentsHelper.isDialogFragmentPresent(activity, StringsListFragment.class.getName())) {
			return;
		}

		StringsListFragment addStrFrag = new StringsListFragment();
		Bundle args = new Bundle();
		args.putSerializable("track", track);
		args.putBoolean("forNewScore", isForNewScore);
		// The key is the string form of the APP_TABLET_MODE constant, and its value is always true
		// here.
		args.putBoolean(String.valueOf(GlobalSettings.APP_TABLET_MODE), true);
		addStrFrag.setArguments(args);
		addStrFrag.setParent(activity.getSupportFragmentManager().findFragmentByTag(NotePadPropertiesActivity.TAG));
		FragmentsHelper.showDialogFragment(activity, addStrFrag, StringsListFragment.class.getName());
	}

	public static void prepareTuningFragment(FragmentActivity activity, Track track) {
		if (FragmentsHelper.isDialogFragmentPresent(activity, TuningSettingListFragment.class.getName())) {
			return;
		}
		TuningSettingListFragment addListDialog = new TuningSettingListFragment();
		Bundle args = new Bundle();
		args.putSerializable("track", track);
		addListDialog.setArguments(args);
		addListDialog.setParent(activity.getSupportFragmentManager().findFragmentByTag(NotePadPropertiesActivity.TAG));
		FragmentsHelper.showDialogFragment(activity, addListDialog, TuningSettingListFragment.class.getName());
	}

	public static void prepareTuningPresetsFragment(FragmentActivity activity, Track track) {
		if (FragmentsHelper.isDialogFragmentPresent(activity, TuningPresetListFragment.class.getName())) {
			return;
		}

		TuningPresetListFragment dialog = new TuningPresetListFragment();
		Bundle args = new Bundle();
		args.putSerializable("track", track);
		dialog.setArguments(args);
		// Unlike the other launchers, the parent here is the tuning list dialog, because presets
		// are opened from that list.
		dialog.setParent(activity.getSupportFragmentManager().findFragmentByTag(TuningSettingListFragment.class.getName()));
		FragmentsHelper.showDialogFragment(activity, dialog, TuningPresetListFragment.class.getName());
	}

	@Override
	public void onSettingItemSelected(int row) {
		// Only the score size and metronome rows are handled here. Any other row does nothing.
		if (row == SettingsActivity.SCORESIZE_R0W_INDEX) {//score size
			this.launchScoreSizeActivity();
		}
		if (row == SettingsActivity.METRONOME_SB_ROW) {
			this.launchMetronomeSettingsActivity();
		}
	}

	@Override
	public void hasTappedOnNoPushButton() {
		this.hideAllPopupMenus();
	}

	/**
	 * Does nothing on a rest. After removal, updateAfterFretDeletion picks between a bar redraw
	 * and a full refresh, then the fretboard fingers, the cursor and the keyboard state are
	 * updated.
	 */
	@Override
	public void hasTappedOnDeleteNoteButton() {
		if ((this.currentBeat == null) || (this.currentBeat.isRest())) {
			return;
		}
		Note note = this.currentBeat.noteAtStringIndex(this.currentString);
		NotePadEditManagement.removeNote(note, this.currentString);
		this.updateAfterFretDeletion(note);
		if (DisplayMetricsHelper.isLargeScreen(this)) {
			if (this.fretboard != null) {
				this.fretboard.replaceFingers();
			}
		}
		this.adjustEditingCursor(true);
		this.updateControls();
	}

	/**
	 * At the final beat of the final bar nothing happens. Otherwise the bar is closed after the
	 * cursor beat in voiceIndex, and the cursor follows the beat returned by closeBarAfterBeat
	 * when there is one.
	 */
	@Override
	public void hasTappedOnAddBarButton() {
		if (this.currentBeat == null) {
			return;
		}
		if (this.getCurrentBarIndex() != this.getScore().barCount() - 1 || !this.currentBeat.isLast()) {
			Beat beat = NotePadEditManagement.closeBarAfterBeat(this.currentBeat, this.voiceIndex);
			if (beat != null) {
				this.currentBeat = beat;
			}
			this.refreshScoreView();
		}
	}

	@Override
	public void hasTappedOnEffectsPopupButton() {
		this.showEffectsPopoupMenu();
	}

	/**
	 * wasLast is captured before the edit so the refresh decision at the end uses the cursor
	 * position as it was. The special values "Rest", "DeadNote" and "TieNote" keep the selection
	 * open, while any other value cancels it after the edit.
	 */
	@Override
	public void hasTappedOnFretButton(String fret) {
		if (this.currentBeat == null) {
			return;
		}
		boolean wasLast = this.currentBeatIsTheLast();
		Note note = NotePadEditManagement.hasTappedOnFretButton(this.currentBeat, this.currentString, fret, this.inSelectionMode, this.refOfBeatsInSelection(), wasLast);
		if (this.fretboard != null) {
			if (fret.equals("DeadNote")) {
				this.fretboard.replaceFingers();
			}
		}
		// A rest only needs its own bar redrawn. Otherwise updateAfterFretAddingOnNote decides
		// whether ties or hammer links require a full refresh.
		if (this.currentBeat.isRest()) {
			this.redrawCurrentBarRenderer();
		} else {
			this.updateAfterFretAddingOnNote(fret, note);
		}
		this.adjustEditingCursor(true);
		this.updateControls();
		this.playBeatEdited();
		if (!(fret.equals("Rest") || fret.equals("DeadNote") || fret.equals("TieNote"))) {
			this.cancelMultipleSelection();
		}

		if (wasLast) {
			this.refreshScoreView();
			this.updateTimesButtonImage();
		}
	}

	/**
	 * Up and Down wrap around the strings. With 6 strings, Up from string 5 gives 0 and Down from
	 * 0 gives 5. Left and Right step to the sibling beat or cross into the neighbouring bar, and
	 * stop at the first and last bars.
	 */
	@Override
	public void hasTappedOnNavigateButton(String direction) {
		this.cancelMultipleSelection();
		Beat currentBeat = this.currentBeat;
		int currentString = this.currentString;
		if (currentBeat == null) {
			return;
		}
		int totalStrings = this.getScore().getTrackByIndex(trackIndex()).stringCount();
		if (direction.equals("Up")) {
			if (currentString < totalStrings - 1) {
				currentString++;
			} else {
				currentString = 0;
			}
		} else if (direction.equals("Down")) {
			if (currentString > 0) {
				currentString--;
			} else {
				currentString = totalStrings - 1;
			}
		} else if (direction.equals("Left")) {
			if (currentBeat.getPrevSibiling() != null) {
				this.currentBeat = currentBeat.getPrevSibiling();
			} else if (this.getCurrentBarIndex() > 0) {
				this.currentBeat = currentBeat.previousBeat();
			}
		} else if (direction.equals("Right")) {
			if (currentBeat.getNextSibiling() != null) {
				this.currentBeat = currentBeat.getNextSibiling();
			} else if (this.getCurrentBarIndex() < this.getScore().barCount() - 1) {
				this.currentBeat = currentBeat.nextBeat();
			}
		}
		this.moveEditCursorAtBeatOnString(this.currentBeat, currentString, false, true);
		// Scrolling uses the beat held before the move, captured at the top of the method, as the
		// reference for the offset.
		this.updateContentOffset(true, currentBeat);
	}

	@Override
	public void hasTappedOnDeleteBeatButton() {
		if (this.currentBeat == null) {
			return;
		}
		this.deleteBeat();
	}

	/**
	 * The final beat of the final bar is never deleted. The cursor moves to the beat that
	 * removeBeat returns, or stays on the same object if it returns null.
	 */
	protected void deleteBeat() {
		if ((this.getCurrentBarIndex() != this.getScore().barCount() - 1) || (!this.currentBeat.isLast())) {
			Beat beat = NotePadEditManagement.removeBeat(this.currentBeat);
			if (beat != null) {
				this.currentBeat = beat;
			}
			this.refreshScoreView();
			this.moveEditCursorAtBeatOnString(this.currentBeat, this.currentString, true, true);
		}
	}

	/**
	 * The new beat becomes the cursor beat, and the times button, the keyboard, the fretboard and
	 * the navigation bar are updated to match it.
	 */
	@Override
	public void hasTappedOnAddBeatButton() {
		if (this.currentBeat == null) {
			return;
		}
		Beat beat = NotePadEditManagement.insertBeat(this.currentBeat);
		if (beat != null) {
			this.currentBeat = beat;
		}
		this.refreshScoreView();
		this.updateTimesButtonImage();
		this.updateControls();
		this.refreshFretBoardWithBeatInBarIndexAndTick(this.getCurrentBarIndex(), this.currentBeat.getSoundingTime());
		this.scoreNavigationBar.updateCursorFrame();
	}

	/**
	 * Skipped only for the final beat of the final bar. inLastBar is passed on so the duplication
	 * knows the beat sits in the last bar.
	 */
	@Override
	public void hasTappedOnDuplicateBeatButton() {
		if (this.currentBeat == null) {
			return;
		}
		boolean inLastBar = this.getCurrentBarIndex() == this.getScore().barCount() - 1;
		if (!inLastBar || (!this.currentBeat.isLast())) {
			Beat beat = NotePadEditManagement.duplicateBeat(this.currentBeat, inLastBar);
			if (beat != null) {
				this.currentBeat = beat;
			}
			this.refreshScoreView();
			this.moveEditCursorAtBeatOnString(this.currentBeat, this.currentString, true, true);
		}
	}

	@Override
	public void hasTappedOnTimesPopupButton() {
		this.showTimesPopupMenu();
	}

	/**
	 * "+" lengthens and any other sign shortens. For a selection, the commands are wrapped in one
	 * SelectionCommand so a single undo reverts them all. The tablet layout refreshes the whole
	 * score, while the phone redraws only the affected bars.
	 */
	@Override
	public void hasTappedOnChangeTimeButton(String sign) {
		boolean increaseSign = sign.equals("+");
		if (this.inSelectionMode) {
			List<Command> commands = new ArrayList<>(refOfBeatsInSelection().size());
			for (Beat beat : this.refOfBeatsInSelection()) {
				commands.add(new BeatDurationCommand(beat, increaseSign));
			}
			NotePadEditManagement.commandManager.storeAndExecute(new SelectionCommand(commands));
		} else {
			if (this.currentBeat != null) {
				NotePadEditManagement.commandManager.storeAndExecute(new BeatDurationCommand(this.currentBeat, increaseSign));
				this.currentBeat.getParentVoice().getParentBar().computeBeatsTime();
			}
		}
		this.updateTimesButtonImage();
		if (this.tabletDisplayMode) {
			this.refreshScoreView();
		} else {
			if (this.inSelectionMode) {
				this.getScore().computeBeatsTime();
				this.redrawBarRenderersInSelection();
			} else {
				this.redrawCurrentBarRenderer();
			}
		}
		if (this.currentBeat != null) {
			if (this.currentBeat.isLast() && (this.getCurrentBarIndex() == (this.getScore().barCount() - 1))) {
				this.keepLastBeatDuration = false;
			}
		}
	}

	/**
	 * Only the tablet layout scrolls here, bringing the current bar into view.
	 */
	private void adjustScrollAfterPressedOnPopupMenu() {
		if (this.tabletDisplayMode) {
			this.getScoreRenderer().scrollRectToVisible(false, this.getCurrentBarIndex());
		}
	}

	/**
	 * The tablet layout scrolls to the whole bar. The phone layout scrolls around the cursor's
	 * horizontal center: for example, a cursor frame with left 100 and width 20 gives xBeat 110.
	 */
	private void updateContentOffset(boolean animate, Beat previousCultBeat) {
		if (this.editCursor == null) {
			return;
		}
		if (this.tabletDisplayMode) {
			this.getScoreRenderer().scrollRectToVisible(animate, this.getCurrentBarIndex());
			return;
		}
		float xBeat = this.editCursor.getFrame().left + this.editCursor.getFrame().width() / 2.0f;
		this.getScoreRenderer().updateContentOffSet(animate, previousCultBeat, xBeat);
	}

	/**
	 * Toggles the duration popup. It opens at the center of the times key and shows the current
	 * beat's state. If the popup is already attached, it is removed instead.
	 */
	protected void showTimesPopupMenu() {
		if (this.notePadKeyboard == null) {
			return;
		}
		if (this.timesPopup == null) {
			this.timesPopup = new TimesPopupMenu(this);
			this.timesPopup.setId(R.id.duration_pop_up_id);
		}

		if (this.timesPopup.getParent() == null) {
			this.hideEffectsPopupMenus();
			this.adjustScrollAfterPressedOnPopupMenu();
			final NotePadKeyboardButton button = this.notePadKeyboard.findViewById(R.id.nkbTimes);
			if (button == null) {
				return;
			}
			PointF coord = this.getCenterOfView(button);
			this.timesPopup.updatePopupPosition(coord);
			if (this.currentBeat != null) {
				// The rhythm's distance from NOTEVALUE_WHOLE in the enum gives the button index,
				// so a whole note presses button 0. Only indexes 0 to 5 map to duration buttons.
				int noteIndex = this.currentBeat.getRhythm().ordinal() - Beat.RhythmValue.NOTEVALUE_WHOLE.ordinal();//grab note value of beat and...
				if ((noteIndex >= 0) && (noteIndex <= 5)) {//... be sure it matches one of the duration buttons
					NotePadKeyboardButton notButton = this.timesPopup.getKeyboardButtons().get(noteIndex);
					notButton.setPressed(true);
				}

				// Button 6 is the dot and button 7 the tuplet. Each shows pressed if the cursor
				// beat or any selected beat has that mark.
				if (this.currentBeat.getDots() != 0 || this.isThereDotsAmongSelection()) {
					NotePadKeyboardButton dotButton = this.timesPopup.getKeyboardButtons().get(6);
					dotButton.setPressed(true);
				}
				if (this.currentBeat.getTupletNum() != 1 || this.isThereTupletAmongSelection()) {
					NotePadKeyboardButton tripleButton = this.timesPopup.getKeyboardButtons().get(7);
					tripleButton.setPressed(true);
				}
			}
			ViewGroup rootviewGroup = this.getContentView();
			rootviewGroup.addView(this.timesPopup);
			// The popup's frame is applied as a translation through a ConstraintSet. When the root
			// is not a ConstraintLayout, no translation is applied.
			this.applyConstraintSetTranslation(this.timesPopup, rootviewGroup);
		} else {
			this.getContentView().removeView(this.timesPopup);
		}
	}

	/**
	 * Opening closes the times popup and disables effects that do not apply to the current note.
	 * Closing also removes the bend and brush sub-popups opened from it.
	 */
	protected void showEffectsPopoupMenu() {
		if (this.notePadKeyboard == null) {
			return;
		}
		if (this.effectsPopup == null) {
			this.effectsPopup = new EffectsPopupMenu(this);
			this.effectsPopup.setId(R.id.effect_pop_up_id);
		}

		if (this.effectsPopup.getParent() == null) {
			this.hideTimesPopupMenus();
			this.adjustScrollAfterPressedOnPopupMenu();
			this.disableButtonsOnEffectPopupMenu();
			final NotePadKeyboardButton button = this.notePadKeyboard.findViewById(R.id.nkbEffect);
			if (button == null) {
				return;
			}

			PointF coord = this.getCenterOfView(button);
			this.effectsPopup.updatePopupPosition(coord);
			ViewGroup rootviewGroup = this.getContentView();
			rootviewGroup.addView(this.effectsPopup);
			this.applyConstraintSetTranslation(this.effectsPopup, rootviewGroup);
		} else {
			this.getContentView().removeView(this.effectsPopup);
			if (this.bendPopup != null) {
				this.getContentView().removeView(this.bendPopup);
			}
			if (this.brushPopup != null) {
				this.getContentView().removeView(this.brushPopup);
			}
		}
	}

	/**
	 * With a playable note and no selection, harmonic needs a fret with a harmonic value. Slide
	 * and hammer-on need a non-muted next note on the same string at a different fret. A rest, a
	 * missing or muted note, or an active selection disables all five note effects.
	 */
	private void disableButtonsOnEffectPopupMenu() {
		if ((this.currentBeat == null) || (this.effectsPopup == null)) {
			return;
		}
		Note note = this.currentBeat.noteAtStringIndex(this.currentString);
		if ((note != null) && (!note.isMute()) && (!this.inSelectionMode)) {
			if (!note.fretToHarmonicValue()) {
				this.effectsPopup.disableButton(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Harmonic);
			}
			Note nextOnSameString = note.nextNoteSameString();
			if ((nextOnSameString == null) || (note.getFret() == nextOnSameString.getFret()) || (nextOnSameString.isMute())) {
				this.effectsPopup.disableButton(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Slide);
				this.effectsPopup.disableButton(EffectsPopupMenu.EffectPosition.EffectButtonIndex_HoPo);
			}
		} else {
			this.effectsPopup.disableButton(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Harmonic);
			this.effectsPopup.disableButton(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Bend);
			this.effectsPopup.disableButton(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Vibrato);
			this.effectsPopup.disableButton(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Slide);
			this.effectsPopup.disableButton(EffectsPopupMenu.EffectPosition.EffectButtonIndex_HoPo);
		}
	}

	/**
	 * Copies the root's current constraints, sets the popup's translation from the left and top of
	 * its frame, and applies them back to the root.
	 */
	private void applyConstraintSetTranslation(PopupMenu popupMenu, ViewGroup rootviewGroup) {
		if (rootviewGroup instanceof ConstraintLayout) {
			ConstraintSet constraintSet = new ConstraintSet();
			ConstraintLayout constraintLayout = (ConstraintLayout) rootviewGroup;
			constraintSet.clone(constraintLayout);
			constraintSet.setTranslation(popupMenu.getId(), (int) popupMenu.getFrame().left, (int) popupMenu.getFrame().top);
			constraintSet.applyTo(constraintLayout);
		}
	}

	/**
	 * Toggles the bend popup, which is opened from the effects popup and so expects effectsPopup
	 * to exist. An open brush popup is closed first and its button unpressed. The note's bend type
	 * pre-presses button 0 for BEND and button 1 for BEND_N_RELEASE.
	 */
	protected void showBendPopoupMenu() {
		if (this.bendPopup == null) {
			this.bendPopup = new BendPopupMenu(this);
			this.bendPopup.setId(R.id.bend_pop_up_id);
		}
		if (this.bendPopup.getParent() == null) {
			if ((this.brushPopup != null) && (this.brushPopup.getParent() != null)) {
				this.getContentView().removeView(this.brushPopup);
				NotePadKeyboardButton theButt = this.effectsPopup.getKeyboardButtons().get(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Brush.ordinal());
				if (theButt != null) {
					theButt.setPressed(false);
				}
			}
			NotePadKeyboardButton theButt = this.effectsPopup.getKeyboardButtons().get(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Bend.ordinal());
			if (theButt == null) {
				return;
			}

			PointF coord = this.getCenterOfView(theButt);
			this.bendPopup.updatePopupPosition(coord);
			if (this.currentBeat != null) {
				int regIndex = -1;
				Note note = this.currentBeat.noteAtStringIndex(this.currentString);
				if (note != null) {
					if (note.getBendType() == Note.BendType.BEND) {
						regIndex = 0;
					} else if (note.getBendType() == Note.BendType.BEND_N_RELEASE) {
						regIndex = 1;
					}
					if (regIndex != -1) {
						NotePadKeyboardButton aPressedButton = this.bendPopup.getKeyboardButtons().get(regIndex);
						aPressedButton.setPressed(true);
					}
				}
			}
			ViewGroup rootviewGroup = this.getContentView();
			rootviewGroup.addView(this.bendPopup);
			this.applyConstraintSetTranslation(this.bendPopup, rootviewGroup);
		} else {
			this.getContentView().removeView(this.bendPopup);
		}
	}

	/**
	 * Mirrors showBendPopoupMenu. The stroke buttons are built pressed when the cursor beat, or at
	 * least one selected beat, already has that stroke direction.
	 */
	protected void showBrushPopoupMenu() {
		if (this.brushPopup == null) {
			this.brushPopup = new BrushPopupMenu(this);
			this.brushPopup.setId(R.id.brush_pop_up_id);
		}
		if (this.brushPopup.getParent() == null) {
			if ((this.bendPopup != null) && (this.bendPopup.getParent() != null)) {
				this.getContentView().removeView(this.bendPopup);
				NotePadKeyboardButton theButt = this.effectsPopup.getKeyboardButtons().get(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Bend.ordinal());
				if (theButt != null) {
					theButt.setPressed(false);
				}
			}

			boolean selectedDownStroke = false;
			boolean selectedUpStroke = false;
			if (this.inSelectionMode) {
				selectedDownStroke = NotePadEditManagement.oneBrushDownAtLeast((this.refOfBeatsInSelection()));
				selectedUpStroke = NotePadEditManagement.oneBrushUpAtleast(this.refOfBeatsInSelection());
			} else if (this.currentBeat != null) {
				selectedDownStroke = this.currentBeat.isBrushIsDown();
				selectedUpStroke = this.currentBeat.isBrushIsUp();
			}
			this.brushPopup.buildComponents(selectedDownStroke, selectedUpStroke);
			NotePadKeyboardButton theButt = this.effectsPopup.getKeyboardButtons().get(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Brush.ordinal());
			if (theButt == null) {
				return;
			}
			PointF coord = this.getCenterOfView(theButt);
			this.brushPopup.updatePopupPosition(coord);
			ViewGroup rootviewGroup = this.getContentView();
			rootviewGroup.addView(this.brushPopup);
			this.applyConstraintSetTranslation(this.brushPopup, rootviewGroup);
		} else {
			this.getContentView().removeView(this.brushPopup);
		}
	}

	/**
	 * Removes all three effect popups and unpresses the effects key on the keyboard.
	 */
	public void hideEffectsPopupMenus() {
		this.getContentView().removeView(this.effectsPopup);
		this.getContentView().removeView(this.brushPopup);
		this.getContentView().removeView(this.bendPopup);
		if (this.notePadKeyboard != null) {
			NotePadKeyboardButton butt = this.notePadKeyboard.findViewById(R.id.nkbEffect);
			butt.setPressed(false);
		}
	}

	public void hideTimesPopupMenus() {
		this.getContentView().removeView(this.timesPopup);
		if (this.notePadKeyboard != null) {
			NotePadKeyboardButton butt = this.notePadKeyboard.findViewById(R.id.nkbTimes);
			butt.setPressed(false);
		}
	}

	public void hideAllPopupMenus() {
		this.hideEffectsPopupMenus();
		this.hideTimesPopupMenus();
	}

	/**
	 * These scans are used to pre-press popup buttons. They are true when at least one selected
	 * beat has dots equal to 1. The next three test a tuplet number of exactly 3, palm mute, and
	 * the requested stroke direction.
	 */
	public boolean isThereDotsAmongSelection() {
		if (!this.inSelectionMode) {
			return false;
		}
		if (this.refOfBeatsInSelection() == null) {
			return false;
		}
		for (Beat beat : this.refOfBeatsInSelection()) {
			if (beat.getDots() == 1) {
				return true;
			}
		}
		return false;
	}

	public boolean isThereTupletAmongSelection() {
		if (!this.inSelectionMode) {
			return false;
		}
		if (this.refOfBeatsInSelection() == null) {
			return false;
		}
		for (Beat beat : this.refOfBeatsInSelection()) {
			if (beat.getTupletNum() == 3) {
				return true;
			}
		}
		return false;
	}

	public boolean isTherePMAmongSelection() {
		if (!this.inSelectionMode) {
			return false;
		}
		if (this.refOfBeatsInSelection() == null) {
			return false;
		}
		for (Beat beat : this.refOfBeatsInSelection()) {
			if (beat.isMute()) {
				return true;
			}
		}
		return false;
	}

	public boolean isThereBrushAmongSelection(boolean upStroke) {
		if (!this.inSelectionMode) {
			return false;
		}
		if (this.refOfBeatsInSelection() == null) {
			return false;
		}
		for (Beat beat : this.refOfBeatsInSelection()) {
			if (upStroke && beat.isBrushIsUp()) {
				return true;
			}
			if (!upStroke && beat.isBrushIsDown()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the cursor beat's duration on the times key. The quarter images are the default, so
	 * any rhythm without a case below also shows as a quarter.
	 */
	public void updateTimesButtonImage() {
		if ((this.currentBeat == null) || (this.notePadKeyboard == null)) {
			return;
		}
		int normalImage = R.drawable.touches_quarter;
		int onPressImage = R.drawable.touchesgrey_quarter;
		switch (this.currentBeat.getRhythm()) {
			case NOTEVALUE_WHOLE:
				normalImage = R.drawable.touches_whole;
				onPressImage = R.drawable.touchesgrey_whole;
				break;
			case NOTEVALUE_HALF:
				normalImage = R.drawable.touches_half;
				onPressImage = R.drawable.touchesgrey_half;
				break;
			case NOTEVALUE_QUARTER:
				break;
			case NOTEVALUE_EIGHTH:
				normalImage = R.drawable.touches_eight;
				onPressImage = R.drawable.touchesgrey_eight;
				break;
			case NOTEVALUE_SIXTEENTH:
				normalImage = R.drawable.touches_sixteenth;
				onPressImage = R.drawable.touchesgrey_sixteenth;
				break;
			case NOTEVALUE_THIRTY_SECOND:
				normalImage = R.drawable.touches_thirtysecond;
				onPressImage = R.drawable.touchesgrey_thirtysecond;
				break;
			default:
				break;
		}
		final NotePadKeyboardButton button = this.notePadKeyboard.findViewById(R.id.nkbTimes);
		if (button != null) {
			button.setImageAndPressedImageIDs(normalImage, onPressImage);
		}
	}

	/**
	 * Undo and redo always start disabled here. The options menu is invalidated, so the real state
	 * comes from commandManager.
	 */
	@Override
	protected void enableButtons(boolean value) {
		super.enableButtons(value);
		if (this.tabletDisplayMode) {
			if (this.buttonShowControls != null) {
				this.buttonShowControls.setEnabled(value);
			}
		}
		this.enableRedoButton(false);
		this.enableUndoButton(false);
	}

	/**
	 * Sets duplicate, remove, add beat and bar together. Each key is looked up by id, so a
	 * keyboard without one of them is left as is.
	 */
	public void enableBeatControls(boolean value) {
		if (this.notePadKeyboard == null) {
			return;
		}
		NotePadKeyboardButton button = this.notePadKeyboard.findViewById(R.id.nkbDuplicateBeat);
		if (button != null) {
			button.setEnabled(value);
		}
		button = this.notePadKeyboard.findViewById(R.id.nkbRemoveBeat);
		if (button != null) {
			button.setEnabled(value);
		}
		button = this.notePadKeyboard.findViewById(R.id.nkbAddBeat);
		if (button != null) {
			button.setEnabled(value);
		}
		button = this.notePadKeyboard.findViewById(R.id.nkbBar);
		if (button != null) {
			button.setEnabled(value);
		}
	}

	/**
	 * Beat-structure keys are disabled at the final beat and during a selection. Remove note needs
	 * a note on the cursor string and no selection, effects are off on rests, and tie is off
	 * during a selection.
	 */
	public void updateControls() {
		if ((this.currentBeat == null) || (this.notePadKeyboard == null)) {
			return;
		}
		boolean isLastBeat = this.currentBeatIsTheLast() || this.inSelectionMode;
		this.enableBeatControls(!isLastBeat);
		NotePadKeyboardButton button;
		Note note = this.currentBeat.noteAtStringIndex(this.currentString);
		button = this.notePadKeyboard.findViewById(R.id.nkbRemoveNote);
		if ((note != null) && !this.inSelectionMode) {
			if (button != null) {
				button.setEnabled(true);
			}
		} else {
			if (button != null) {
				button.setEnabled(false);
			}
		}
		button = this.notePadKeyboard.findViewById(R.id.nkbEffect);
		if (this.currentBeat.isRest()) {
			if (button != null) {
				button.setEnabled(false);
			}
		} else {
			if (button != null) {
				button.setEnabled(true);
			}
		}
		button = this.notePadKeyboard.findViewById(R.id.nkbTieNote);
		if (button != null) {
			button.setEnabled(!this.inSelectionMode);
		}
	}

	/**
	 * This returns the coordinate of a given view relative to the content view, adding the positions and translations of its parents.
	 *
	 * @param theView The view where the coordinate is computed
	 * @return The coordinate of the view in the content view
	 */
	public PointF getCoordinateInRootView(View theView) {
		PointF result = new PointF(theView.getLeft(), theView.getTop());
		View iteratedView = (View) theView.getParent();
		while (iteratedView != this.getContentView()) {
			result.x += iteratedView.getLeft();
			result.y += iteratedView.getTop();
			result.x += iteratedView.getTranslationX();
			result.y += iteratedView.getTranslationY();
			iteratedView = (View) iteratedView.getParent();
		}
		return result;
	}

	/**
	 * Width and height are stored in right and bottom first, and the origin is added at the end.
	 * For example, a 40x20 view at 10,5 inside a parent at 100,200 gives left 110, top 205, right
	 * 150 and bottom 225. Translations are ignored here.
	 */
	public RectF getRectInRootView(View theView) {
		RectF result = new RectF((float) theView.getLeft(), (float) theView.getTop(), (float) theView.getWidth(), (float) theView.getHeight());
		View iteratedView = (View) theView.getParent();
		while (iteratedView != this.getContentView()) {
			result.left += iteratedView.getLeft();
			result.top += iteratedView.getTop();
			iteratedView = (View) iteratedView.getParent();
		}
		result.right += result.left;
		result.bottom += result.top;
		return result;
	}

	/**
	 * Half sizes use integer division, so a width of 41 adds 20. A null view yields 0,0.
	 */
	public PointF getCenterOfView(View theView) {
		if (theView == null) {
			return new PointF(0, 0);
		} else {
			PointF viewOrigin = this.getCoordinateInRootView(theView);
			return new PointF(viewOrigin.x + theView.getWidth() / 2, viewOrigin.y + theView.getHeight() / 2);
		}
	}

	/**
	 * Runs when the renderer finishes building the score view, every time it is built. The
	 * selector is created once and pointed at the current track each time.
	 */
	@Override
	public void onFinishBuildScoreView() {
		this.buildComponents();
		this.disolveLoadingView();
		this.enableButtons(true);
		if (this.selector == null) {
			this.selector = new NotePadSelectionManagement();
		}
		this.selector.setTrack(this.getScore().getTrackByIndex(this.trackIndex()));
	}

	/**
	 * Dispatches popup taps by button value. Note effects and the "+" and "-" values go to the
	 * note under the cursor. "BendPopup" and "BrushPopup" open sub-popups. "PM" and the strokes go
	 * to the beat or the selection, and every other value is treated as a duration choice.
	 */
	@Override
	public void hasTappedOnPopupMenuItem(NotePadKeyboardButton button) {
		String tag = button.getValue();
		boolean updateScore = false;
		boolean hideEffectsMenu = tag.equals("Harmonic") || tag.equals("HoPo") || tag.equals("Slide") || tag.equals("Vibrato") || tag.equals("PM");
		if (tag.equals("Harmonic") || tag.equals("HoPo") || tag.equals("Slide") || tag.equals("Vibrato") || tag.equals("Bend") || tag.equals("BendAndRelease") || tag.equals("+") || tag.equals("-")) {
			if (this.currentBeat != null) {
				NotePadEditManagement.setNoteEffectAccordingToValue(this.currentBeat.noteAtStringIndex(this.currentString), button);
				this.redrawCurrentBarRenderer();
				this.playBeatEdited();
			}
			// Bend and bend-and-release exclude each other, so pressing one unpresses the other.
			if (tag.equals("Bend")) {
				if (this.bendPopup != null) {
					NotePadKeyboardButton butt = this.bendPopup.getKeyboardButtons().get(BendPopupMenu.BendPosition.Index_BendARelease.ordinal());
					if (butt != null) {
						butt.setPressed(false);
					}
				}
			}
			if (tag.equals("BendAndRelease")) {
				if (this.bendPopup != null) {
					NotePadKeyboardButton butt = this.bendPopup.getKeyboardButtons().get(BendPopupMenu.BendPosition.Index_Bend.ordinal());
					if (butt != null) {
						butt.setPressed(false);
					}
				}
			}
			updateScore = true;
		} else if (tag.equals("BendPopup")) {
			this.showBendPopoupMenu();
		} else if (tag.equals("BrushPopup")) {
			this.showBrushPopoupMenu();
		} else if (tag.equals("PM") || tag.equals("Note_Upstroke") || tag.equals("Note_Downstroke")) {
			if (this.inSelectionMode) {
				NotePadEditManagement.setBeatEffectAccordingToValueOnSelection(this.refOfBeatsInSelection(), tag);
			} else {
				NotePadEditManagement.setBeatEffectAccordingToValue(this.currentBeat, tag);
			}
			if ((this.brushPopup != null) && (this.brushPopup.getParent() != null)) {
				this.getContentView().removeView(this.brushPopup);
			}
			if (this.effectsPopup != null) {
				NotePadKeyboardButton theButt = this.effectsPopup.getKeyboardButtons().get(EffectsPopupMenu.EffectPosition.EffectButtonIndex_Brush.ordinal());
				theButt.setPressed(false);
			}
			this.redrawCurrentBarRenderer();
			this.playBeatEdited();
			updateScore = true;
		} else {
			this.hasTappedOnTimeChoiceButton(button);
		}
		// hideEffectsMenu holds for Harmonic, HoPo, Slide, Vibrato and PM, so those close the
		// effects popups.
		if (hideEffectsMenu) {//Once the vibrato, harmonic, hopo etc. is set, get rid of the menu.
			this.hideEffectsPopupMenus();
		}
		// The cursor is repositioned after the refresh only outside a selection.
		if (updateScore) {
			this.refreshScoreView();
			if (!this.inSelectionMode) {
				this.adjustEditingCursor(true);
			}
		}
	}

	/**
	 * Dotted and triplet toggle on top of a duration, so they leave the other buttons pressed. Any
	 * other duration unpresses every button except itself.
	 */
	public void hasTappedOnTimeChoiceButton(NotePadKeyboardButton theButton) {
		String tag = theButton.getValue();
		boolean unpress = true;
		if (tag.equals("Note_Dotted") || tag.equals("Note_Ntuplet3")) {
			unpress = false;
		}
		if (this.inSelectionMode) {
			if (tag.equals("Note_Ntuplet3")) {
				NotePadEditManagement.mutipleEditionForTripletNotes(this.refOfBeatsInSelection());
			} else if (tag.equals("Note_Dotted")) {
				NotePadEditManagement.multipleEditionForDottedNotes(this.refOfBeatsInSelection());
			} else {
				NotePadEditManagement.multipleEditionForBeatDuration(tag, this.refOfBeatsInSelection());
			}
		} else {
			if (this.currentBeat != null) {
				NotePadEditManagement.setBeatDurationAccordingToValue(this.currentBeat, tag);
				this.currentBeat.getParentVoice().getParentBar().computeBeatsTime();
			}
		}
		if (unpress) {
			if (this.timesPopup != null) {
				this.timesPopup.unpressedAllButtonExceptCurrent(theButton.getValue());
			}
		}
		this.updateTimesButtonImage();
		if (this.tabletDisplayMode) {
			this.refreshScoreView();
		} else {
			if (this.inSelectionMode) {
				this.getScore().computeBeatsTime();
				this.redrawBarRenderersInSelection();
			} else {
				this.redrawCurrentBarRenderer();
			}
		}

		if (this.currentBeat != null) {
			if (this.currentBeat.isLast() && (this.getCurrentBarIndex() == (this.getScore().barCount() - 1))) {
				this.keepLastBeatDuration = false;
			}
		}
	}

	/**
	 * Redraws only the bar of the cursor beat. This is cheaper than refreshScoreView but does not
	 * touch other bars.
	 */
	public void redrawCurrentBarRenderer() {
		this.getScoreRenderer().redrawBarRendererAtIndex(this.getCurrentBarIndex());
	}

	public void redrawBarRenderersInSelection() {
		this.getScoreRenderer().redrawBarRenderersInSelection();
	}

	public void redrawFirstBarRenderer() {
		this.getScoreRenderer().redrawBarRendererAtIndex(0);
	}

	/**
	 * The bar comes from currentBeat, not from the beat argument, so callers set currentBeat
	 * first. The cursor is centered on the beat's x and the string's y inside that bar. For
	 * example, beat x 40, string y 30, bar frame at 200,100 and a 20x20 cursor give a frame at
	 * 230,120.
	 */
	public void moveEditCursorAtBeatOnString(Beat beat, int theString, boolean animated, boolean updateTimesButton) {
		if ((beat == null) || (this.editCursor == null)) {
			return;
		}
		this.currentString = theString;
		if (this.currentString == -1) {
			int averageString = this.stringMiddle();
			this.currentString = averageString;
		}
		PointF aPoint = new PointF(beat.getxPosition(), this.getScoreRenderer().stringCoordinates()[this.currentString]);
		BarRenderer renderer = this.getScoreRenderer().getBarRendererOnMainLayer(this.getCurrentBarIndex());
		aPoint.x += renderer.getFrame().left - this.editCursor.getFrame().width() / 2.0f;
		aPoint.y += renderer.getFrame().top - this.editCursor.getFrame().height() / 2.0f;
		this.editCursor.setFrame(new RectF(aPoint.x, aPoint.y, aPoint.x + this.editCursor.getFrame().width(), aPoint.y + this.editCursor.getFrame().height()));
		if (updateTimesButton) {
			this.updateTimesButtonImage();
			this.updateControls();
		}
		cursorHasMoved = true;
		// Only large screens have the navigation bar and fretboard to update.
		if (DisplayMetricsHelper.isLargeScreen(this)) {
			this.scoreNavigationBar.updateCursorFrame();
			this.refreshFretBoardWithBeatInBarIndexAndTick(this.getCurrentBarIndex(), beat.getSoundingTime(), updateTimesButton);
		}
		if (this.editCursor.getVisibility() == View.VISIBLE) {
			this.editCursor.bringToFront();
		}
		int barIndex = this.getCurrentBarIndex();
		if (barIndex < 0) {
			barIndex = 0;
		}
		// The conductor seeks to the tick nearest the cursor, so the next play starts from there.
		int tick = this.getScoreRenderer().nearestSoundingTickOfCursorInBar(barIndex);
		this.conductor.seekToBarTick(barIndex, tick);
		this.editCursor.requestLayout();
	}

	/**
	 * Takes the conductor's current bar, clamped to 0, and the nearest beat to its tick. This puts
	 * the cursor where playback stands, for example after the capo changes. An empty bar leaves
	 * the cursor unchanged.
	 */
	public void refreshCursorAnimated() {
		int currentRenderBarIndex = this.conductor.getCurrentBarIndex();
		if (currentRenderBarIndex < 0) {
			currentRenderBarIndex = 0;
		}
		Bar bar = this.getScore().getTrackByIndex(this.trackIndex()).firstBarOfFirstStaff().get(currentRenderBarIndex);
		if ((bar == null) || (bar.isVoiceEmpty(0))) {
			return;
		}
		Voice voice = bar.getVoiceAtIndex(0);
		Beat beat = voice.findNearestBeatOfSoundingTick(this.conductor.getCurrentInBarPositionSoundingTick());
		if (beat != null) {
			this.currentBeat = beat;
		}
		this.moveEditCursorAtBeatOnString(this.currentBeat, this.currentString, false, false);
		this.updateContentOffset(false, this.currentBeat);
	}

	/**
	 * Does nothing when there is no score or the first bar's voice 0 is empty. Otherwise the
	 * cursor goes to the first beat on the current string, or on the middle string if none was
	 * chosen.
	 */
	public void moveToFirstBeatAnimated(boolean animate) {
		if (this.getScore() == null) {
			return;
		}
		Bar bar = this.getScore().getTrackByIndex(this.trackIndex()).firstBarOfFirstStaff().get(0);
		if ((bar == null) || (bar.isVoiceEmpty(0))) {
			return;
		}
		Voice voice = bar.getVoiceAtIndex(0);
		this.currentBeat = voice.getBeatAtIndex(0);
		int theString = (this.currentString == -1) ? this.stringMiddle() : this.currentString;
		this.moveEditCursorAtBeatOnString(this.currentBeat, theString, animate, true);
		this.updateContentOffset(true, this.currentBeat);
	}

	public void moveToFirstBeat() {
		this.moveToFirstBeatAnimated(false);
	}

	/**
	 * With a tick above 0, the cursor goes to the beat nearest that tick in the conductor's bar,
	 * falling back to the bar's last beat. At tick 0, it goes to the last beat of the last bar. An
	 * empty bar sends it to the first beat.
	 */
	public void moveToLastBeatPlayed() {
		if (this.conductor.getCurrentInBarPositionSoundingTick() > 0) {
			Bar bar = this.getScore().getTrackByIndex(this.trackIndex()).firstBarOfFirstStaff().get(this.conductor.getCurrentBarIndex());
			if ((bar == null) || (bar.isVoiceEmpty(0))) {
				this.moveToFirstBeat();
			} else {
				Voice voice = bar.getVoiceAtIndex(0);
				if (voice != null) {
					Beat beat = voice.findNearestBeatOfSoundingTick(this.conductor.getCurrentInBarPositionSoundingTick());
					if (beat == null) {
						beat = voice.getBeatAtIndex(voice.beatCount() - 1);
					}
					if (beat != null) {
						this.currentBeat = beat;
					}
					int theString = (this.currentString == -1) ? this.stringMiddle() : this.currentString;
					this.moveEditCursorAtBeatOnString(this.currentBeat, theString, false, true);
				}
			}
		} else {
			List<Bar> bars = this.getScore().getTrackByIndex(this.trackIndex()).firstBarOfFirstStaff();
			Bar lastBar = bars.get(bars.size() - 1);
			Beat lastBeat;
			Voice lastVoice = lastBar.getVoiceAtIndex(0);
			if (lastVoice != null) {
				lastBeat = lastVoice.getBeatAtIndex(lastVoice.beatCount() - 1);
			} else {
				lastBeat = null;
			}
			if (lastBeat != null) {
				this.currentBeat = lastBeat;
			}
			int theString = (this.currentString == -1) ? this.stringMiddle() : this.currentString;
			this.moveEditCursorAtBeatOnString(this.currentBeat, theString, false, true);
		}
	}

	/**
	 * objects[0] is the tapped Beat and objects[1] the string index. During playback,
	 * pauseConductorAfterTap then moves the cursor to the last played beat, replacing the tapped
	 * beat.
	 */
	@Override
	public void onHandleTapTouchAtPoint(Object... objects) {
		this.currentBeat = (Beat) objects[0];
		this.currentString = (int) objects[1];
		if (this.isPlaying()) {
			this.pauseConductorAfterTap();
		} else {
			this.moveEditCursorAtBeatOnString(this.currentBeat, this.currentString, false, true);
		}
		this.hideAllPopupMenus();
		this.updateTimesButtonImage();
		this.updateControls();
		this.hideHoneyCombTempoView();
	}

	/**
	 * Opens the select beat, select bar and paste menu, or paste alone at the final beat. where is
	 * also stored in selectionPoint, so overwriting its x with the beat's x changes both.
	 */
	@Override
	public void onHandleLongTapTouchAtPoint(PointF where, int barIndex) {
		if ((this.currentBeat == null) || (this.multipleSelectorView == null)) {
			return;
		}
		this.loopBarIndex = barIndex;
		this.selectionPoint = where;
		if (this.loopBarIndex < 0) {
			return;
		}
		boolean atLastBeat = (this.loopBarIndex == this.getScore().barCount() - 1) && (this.currentBeatIsTheLast());
		this.cancelMultipleSelection();
		this.hideEditCursor();
		where.x = this.getScoreRenderer().computeAbsoluteBeatX(this.currentBeat);
		this.multipleSelectorView.setAnchor(where);
		MultipleSelectorView.MultipleSelectorType type = MultipleSelectorView.MultipleSelectorType.SELECTION_AND_PASTE;
		int numberOfControls = 3;
		if (atLastBeat) {
			type = MultipleSelectorView.MultipleSelectorType.ONLY_PASTE;
			numberOfControls = 1;
		}
		this.multipleSelectorView.setControlsNumber(type);
		this.prepareMultipleSelectorView(numberOfControls);
		this.multipleSelectorView.setOnSelectorPressListener(this.new OnPressSelectorListener(true));
	}

	/**
	 * Opens the cut, copy and paste menu, and with three controls it starts a single-beat
	 * selection right away. At the final beat only paste is offered and no selection starts.
	 */
	@Override
	public void onHandleDoubleTapTouchAtPoint(PointF where, int barIndex) {
		if ((this.currentBeat == null) || (this.multipleSelectorView == null)) {
			return;
		}
		this.loopBarIndex = barIndex;
		this.selectionPoint = where;
		if (this.loopBarIndex < 0) {
			return;
		}
		boolean atLastBeat = (this.loopBarIndex == this.getScore().barCount() - 1) && (this.currentBeatIsTheLast());
		this.cancelMultipleSelection();
		this.hideEditCursor();
		where.x = this.getScoreRenderer().computeAbsoluteBeatX(this.currentBeat);
		this.multipleSelectorView.setAnchor(where);
		MultipleSelectorView.MultipleSelectorType type = MultipleSelectorView.MultipleSelectorType.CUT_COPY_AND_PASTE;
		int numberOfControls = 3;
		if (atLastBeat) {
			type = MultipleSelectorView.MultipleSelectorType.ONLY_PASTE;
			numberOfControls = 1;
		}
		this.multipleSelectorView.setControlsNumber(type);
		this.prepareMultipleSelectorView(numberOfControls);
		this.multipleSelectorView.setOnSelectorPressListener(this.new OnPressSelectorListener(false));
		if (numberOfControls == 3) {
			this.prepareForNewSelectionOnFullBar(this.loopBarIndex, false, this.selectionPoint);
		}
	}

	/**
	 * Scrolls to the cursor and ends any drag in progress.
	 */
	@Override
	public void onHandleSingleTapTouchConfirmed(PointF where) {
		this.updateContentOffset(true, this.currentBeat);
		this.onCancelDragging(where);
	}

	/**
	 * Resizes the cursor to 1.25 times the bar's inter space: for example, an inter space of 16
	 * gives a 20x20 cursor offset by 10. A string index past the renderer's string positions
	 * leaves the frame as it was.
	 */
	public void adjustEditingCursor(boolean requestLayout) {
		if (this.editCursor == null) {
			return;
		}
		if (this.currentBeat == null) {
			this.moveToFirstBeat();
		}
		if (this.getScoreRenderer() == null) {
			return;
		}
		BarRenderer renderer = this.getScoreRenderer().getBarRendererOnMainLayer(this.getCurrentBarIndex());
		if (renderer != null) {
			float[] positions = this.getScoreRenderer().stringCoordinates();
			if (this.currentString < positions.length) {
				PointF aPoint = new PointF(this.currentBeat.getxPosition(), positions[this.currentString]);
				float sizeValue = 1.25f * renderer.getInterSpace();
				aPoint.x += renderer.getFrame().left - sizeValue / 2.0f;
				aPoint.y += renderer.getFrame().top - sizeValue / 2.0f;
				this.editCursor.setFrame(new RectF(aPoint.x, aPoint.y, aPoint.x + sizeValue, aPoint.y + sizeValue));
			}
		}
		if (requestLayout) {
			this.editCursor.requestLayout();
		}
		if (this.editCursor.getVisibility() == View.VISIBLE) {
			this.editCursor.bringToFront();
		}
		this.updateContentOffset(true, this.currentBeat);
	}

	/**
	 * Rebuilds every bar and remeasures the score view. On large screens, when not playing, the
	 * playlist is also rebuilt so cursor seeks match the edited score.
	 */
	public void refreshScoreView() {
		NotePadRenderer renderer = this.getScoreRenderer();
		if (renderer != null) {
			renderer.refreshScoreView();
			ScoreViewLayout layout = renderer.getScoreView();
			if (layout != null) {
				layout.updateScoreRenderer(layout.getMeasuredWidth(), layout.getMeasuredHeight());
				layout.requestLayout();
			}
			if (DisplayMetricsHelper.isLargeScreen(this)) {
				if (this.fretboard != null) {
					this.fretboard.replaceFingers();
				}
				this.scoreNavigationBar.updateCursorFrame();
				if (!this.isPlaying()) {
					this.conductor.computePlaylist();
				}
			}
		}
	}

	public void showEditCursor() {
		if (this.editCursor != null) {
			this.editCursor.setVisibility(View.VISIBLE);
			this.editCursor.bringToFront();
		}
	}

	public void hideEditCursor() {
		if (this.editCursor != null) {
			this.editCursor.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A hammer link inside one bar with no tie only needs the links recomputed and that bar
	 * redrawn. A link across bars, a missing end or a tie forces a full refresh.
	 */
	public void updateWithHopo(Note note) {
		if (note == null) {
			return;
		}
		Note dest = note.getHopoNoteDestination();
		Note origin = note.getHopoNoteOrigin();
		if ((dest != null) && (origin != null) && (dest.getParentBeat().getParentVoice().getParentBar().getIndex() == origin.getParentBeat().getParentVoice().getParentBar().getIndex()) && !note.isTieDestination() && !note.isTieOrigin()) {
			this.getScore().computeHOPOLookUpLinks();
			this.redrawCurrentBarRenderer();
		} else {
			this.refreshScoreView();
		}
	}

	/**
	 * Palm mute, vibrato, ties or hammer links on the removed note force a full refresh, and
	 * anything else redraws one bar.
	 */
	public void updateAfterFretDeletion(Note note) {
		if (note == null) {
			return;
		}
		if ((note.getParentBeat().isMute() || note.isWideVibrato() || note.isSlightVibrato()) || (note.isTieOrigin() || note.isTieDestination())) {
			this.refreshScoreView();
		} else {
			if ((note.isHopoDestination()) || (note.isHopoOrigin())) {
				this.refreshScoreView();
			} else {
				this.redrawCurrentBarRenderer();
			}
		}
	}

	/**
	 * A selection always refreshes fully. Otherwise a tie note, or a note with ties or hammer
	 * links, refreshes fully. A note that is now muted, a plain note or a null note redraws one
	 * bar.
	 */
	public void updateAfterFretAddingOnNote(String fret, Note note) {
		if (this.inSelectionMode) {
			this.refreshScoreView();
			return;
		}
		if (note == null) {
			this.redrawCurrentBarRenderer();
		} else {
			if (fret.equals("TieNote")) {
				this.refreshScoreView();
			} else if (fret.equals("DeadNote")) {
				if (note.isMute()) {
					this.redrawCurrentBarRenderer();
				} else {
					if ((note.isTieDestination()) || (note.isTieOrigin())) {
						this.refreshScoreView();
					} else {
						if ((note.isHopoDestination()) || (note.isHopoOrigin())) {
							this.refreshScoreView();
						} else {
							this.redrawCurrentBarRenderer();
						}
					}
				}
			} else {
				if ((note.isHopoDestination()) || (note.isHopoOrigin())) {
					this.refreshScoreView();
				} else {
					if ((note.isTieDestination()) || (note.isTieOrigin())) {
						this.refreshScoreView();
					} else {
						this.redrawCurrentBarRenderer();
					}
				}
			}
		}
	}

	/**
	 * Writes the score to storage. On success, the note pad's modification time in the view model
	 * is updated. A failure is only logged.
	 */
	public void archiveScore() {
		if (this.getScore() == null) {
			return;
		}
		boolean success = this.getScore().archiveScore(this.getApplicationContext());

		if (success) {
			this.playerViewModel.updateNotePadModificationTime();
		} else {
			Log.e("DEBUG", "error while file archiving");
		}
	}

	public Score unarchiveScoreWithFileName(String fileName) {
		return Score.unarchiveScoreWithFilename(getApplicationContext(), fileName);
	}

	/**
	 * Reposts itself, which keeps the archive running until stopBackupHandler removes the
	 * callback.
	 */
	public void performBackup() {
		this.archiveScore();
		this.backupHandler.postDelayed(backupRunnable, NotePadConstants.BACKUP_TIME_REFRESH);
	}

	public void stopBackupHandler() {
		if (this.backupHandler != null) {
			this.backupHandler.removeCallbacks(backupRunnable);
		}
	}

	@Override
	public void hasPressedDown() {
		this.cancelMultipleSelection();
	}

	/**
	 * The cursor moves to the tapped string first, which sets currentString. A clone of the beat
	 * is taken before the edit so the refresh decision sees the note as it was. If cloning fails,
	 * the tap is ignored.
	 */
	@Override
	public void hasTappedOnFretBoard(int fret, int string, boolean harmonic) {
		if (this.currentBeat == null) {
			return;
		}
		this.cancelMultipleSelection();
		this.hideAllPopupMenus();
		this.hideHoneyCombTempoView();
		this.moveEditCursorAtBeatOnString(this.currentBeat, string, false, true);
		boolean noNoteAtString = this.currentBeat.noteAtStringIndex(this.currentString) == null;
		boolean lastBeat = this.currentBeatIsTheLast();
		Beat previousVersion;
		try {
			previousVersion = this.currentBeat.clone();
		} catch (CloneNotSupportedException e) {
			return;
		}
		Note note = previousVersion.noteAtStringIndex(this.currentString);
		NotePadEditManagement.commandManager.storeAndExecute(new NoteFretCommand(this.currentBeat, true, fret, noNoteAtString, lastBeat, string, true));
		// An edit on the final beat copies the previous beat's duration, or uses 480 when that is
		// zero. It then refreshes the whole score and the navigation bar.
		if (lastBeat) {
			Beat previous = this.currentBeat.previousBeat();
			if (previous != null) {
				this.currentBeat.setSoundingDuration(previous.getSoundingDuration());
			}
			if (this.currentBeat.getSoundingDuration() == 0) {
				this.currentBeat.setSoundingDuration(480);
			}
			this.refreshFretBoardWithBeatInBarIndexAndTick(this.getCurrentBarIndex(), this.currentBeat.getSoundingTime(), true);
			this.refreshScoreView();
		}
		this.updateAfterFretAddingOnNote("", note);
		if (this.fretboard != null) {
			this.fretboard.replaceFingers();
		}
		this.adjustEditingCursor(true);
		this.updateControls();
		this.playBeatEdited();
		if (lastBeat) {
			this.updateScoreNavigationBar();
		}
	}

	/**
	 * A percentage of 0 on a note without a bend does nothing. A non-zero percentage turns the
	 * bend on with that amount, and 0 on a bent note turns it off.
	 */
	@Override
	public void hasBendedOnFretBoard(float percentage) {
		if (this.currentBeat == null) {
			return;
		}
		Note note = this.currentBeat.noteAtStringIndex(this.currentString);
		if (note == null) {
			return;
		}
		if (note.getBendType() == Note.BendType.NO_BEND && percentage == 0) {
			return;
		}
		NotePadEditManagement.commandManager.storeAndExecute(new NoteBendTypeCommand(note, (percentage != 0), percentage, Note.BendType.BEND));
		this.redrawCurrentBarRenderer();
	}

	/**
	 * With no next beat, the slide is not carried to a next note. Otherwise it is carried when the
	 * note has no next note on its string, the next beat has no note or another fret on that
	 * string, or the note is not a hammer origin.
	 */
	@Override
	public void hasSlidedOnFretBoardUntilFret(int fret) {
		if (this.currentBeat == null) {
			return;
		}
		Note note = this.currentBeat.noteAtStringIndex(this.currentString);
		if (note == null) {
			return;
		}
		boolean noSlideOrigin = note.nextNoteSameString() == null;
		boolean isLastBeat = false;
		Beat nextBeat = this.currentBeat.nextBeat();
		boolean shoudBePerformSlideToNextNote = false;
		if (nextBeat != null) {
			isLastBeat = nextBeat.isLast() && nextBeat.getParentVoice().getParentBar().getIndex() == this.getScore().barCount() - 1;
			shoudBePerformSlideToNextNote = noSlideOrigin || nextBeat.noteAtStringIndex(note.getString()) == null || nextBeat.noteAtStringIndex(note.getString()).getFret() != fret || !note.isHopoOrigin();
		}
		NoteSlideCommand command;
		command = new NoteSlideCommand(note, shoudBePerformSlideToNextNote, fret, noSlideOrigin, isLastBeat, (note.isHopoOrigin() && note.getSlideMask() != Note.SlideType.NONE.ordinal()));
		NotePadEditManagement.commandManager.storeAndExecute(command);
		this.refreshScoreView();
		this.adjustEditingCursor(true);
	}

	/**
	 * Uses the same rules as the slide above, but builds a NoteHoPoCommand.
	 */
	@Override
	public void hasPerformHopoOnFretBoard(int fret) {
		if (this.currentBeat == null) {
			return;
		}
		Note note = this.currentBeat.noteAtStringIndex(this.currentString);
		if (note == null) {
			return;
		}
		boolean noHoPoOrigin = note.nextNoteSameString() == null;
		boolean isLastBeat = false;
		Beat nextBeat = this.currentBeat.nextBeat();
		boolean shoudBePerformHopoToNextNote = false;
		if (nextBeat != null) {
			isLastBeat = nextBeat.isLast() && nextBeat.getParentVoice().getParentBar().getIndex() == this.getScore().barCount() - 1;
			shoudBePerformHopoToNextNote = noHoPoOrigin || nextBeat.noteAtStringIndex(note.getString()) == null || nextBeat.noteAtStringIndex(note.getString()).getFret() != fret || !note.isHopoOrigin();
		}
		NoteHoPoCommand command;
		command = new NoteHoPoCommand(note, shoudBePerformHopoToNextNote, fret, noHoPoOrigin, isLastBeat, (note.isHopoOrigin() && note.getSlideMask() != Note.SlideType.NONE.ordinal()));
		NotePadEditManagement.commandManager.storeAndExecute(command);
		this.refreshScoreView();
		this.adjustEditingCursor(true);
	}

	/**
	 * Flips the stroke in the chosen direction on the cursor beat. Rests are ignored.
	 */
	@Override
	public void hasPerformBrushOnFretBoard(boolean upStroke) {
		if ((this.currentBeat == null) || (this.currentBeat.isRest())) {
			return;
		}
		if (upStroke) {
			NotePadEditManagement.commandManager.storeAndExecute(new BeatBrushCommand(this.currentBeat, !this.currentBeat.isBrushIsUp(), true));
		} else {
			NotePadEditManagement.commandManager.storeAndExecute(new BeatBrushCommand(this.currentBeat, !this.currentBeat.isBrushIsDown(), false));
		}
		this.redrawCurrentBarRenderer();
	}

	@Override
	public void shouldDeleteNote() {
		this.hasTappedOnDeleteNoteButton();
	}

	@Override
	public void effectWasPerformed() {
		if (this.enablePlayWhileEditing) {
			this.playBeatEdited();
		}
	}

	/**
	 * The effects key is enabled as soon as one selected beat is not a rest.
	 */
	public void enableControlsForSelection() {
		if (this.notePadKeyboard == null) {
			return;
		}
		for (Beat beat : this.refOfBeatsInSelection()) {
			if (!beat.isRest()) {
				NotePadKeyboardButton button = this.notePadKeyboard.findViewById(R.id.nkbEffect);
				if (button != null) {
					button.setEnabled(true);
				}
				break;//no need to go further
			}
		}
	}

	/**
	 * The last control is paste, so it is disabled while the clipboard is empty. On tablets the
	 * toolbar is hidden when the selector appears. Showing the selector is posted so it happens
	 * after the requested layout.
	 */
	public void prepareMultipleSelectorView(int numberOfControls) {
		if ((this.multipleSelectorView == null) || (this.selector == null)) {
			return;
		}
		if (this.multipleSelectorView.getParent() == null) {
			this.getScoreRenderer().getScoreView().addView(this.multipleSelectorView);
		}
		MultipleSelectorView multiSelectorView = this.multipleSelectorView;

		if ((this.copyContent == null) || (this.copyContent.size() == 0)) {
			multiSelectorView.enableOrDisableControllAtIndex(numberOfControls - 1, false);
		}
		if (this.tabletDisplayMode && this.controlsAreVisible) {
			this.toggleControls();
		}

		this.getContentView().post(new Runnable() {
			public void run() {
				multiSelectorView.requestLayout();
				multiSelectorView.showLoopSelectorView(false);
			}
		});
	}

	/**
	 * The range is copied first so the cut command can hold its content. Only the cut is stored,
	 * making it undoable, and the cursor then goes to the first beat of the range's starting bar.
	 */
	public void cutCurrentSelection() {
		if (this.selector == null) {
			return;
		}
		this.removeCopyCacheContent();
		ScoreModelIndex from = new ScoreModelIndex(this.notePadSelector().loopBeatBeginOnMainVoice());
		ScoreModelIndex to = new ScoreModelIndex(this.notePadSelector().loopBeatEndOnMainVoice());
		ScoreModelRange range = new ScoreModelRange(from, to);
		ClipBoardCopyCommand copyCommand = new ClipBoardCopyCommand(range);
		copyCommand.execute();
		this.copyContent = copyCommand.getContent();
		ClipBoardCutCommand cutCommand = new ClipBoardCutCommand(range, this.copyContent);
		NotePadEditManagement.commandManager.storeAndExecute(cutCommand);
		this.cancelMultipleSelection();
		this.refreshScoreView();
		Bar bar = this.getScore().getTrackByIndex(this.trackIndex()).getBarAtIndexAndStaffIndex(from.getBarIndex(), from.getStaffIndex());
		if (bar != null) {
			Beat beat = bar.getVoiceAtIndex(from.getVoiceIndex()).firstBeat();
			if (beat != null) {
				this.currentBeat = beat;
				this.moveEditCursorAtBeatOnString(this.currentBeat, this.currentString, false, true);
			}
		}
	}

	/**
	 * Copying is not stored as a command, so it is not on the undo stack. Control 2, paste,
	 * becomes enabled.
	 */
	public void copyCurrrentSelection() {
		if (this.selector == null) {
			return;
		}
		this.removeCopyCacheContent();
		ScoreModelIndex from = new ScoreModelIndex(this.notePadSelector().loopBeatBeginOnMainVoice());
		ScoreModelIndex to = new ScoreModelIndex(this.notePadSelector().loopBeatEndOnMainVoice());
		ScoreModelRange range = new ScoreModelRange(from, to);
		ClipBoardCopyCommand copyCommand = new ClipBoardCopyCommand(range);
		copyCommand.execute();
		this.copyContent = copyCommand.getContent();
		if (this.multipleSelectorView != null) {
			this.multipleSelectorView.enableOrDisableControllAtIndex(2, true);
			this.multipleSelectorView.hideLoopSelectorView(false);
		}
	}

	/**
	 * fullbar stays true unless the clipboard holds exactly one item. In that case it is true only
	 * when the selection spans the first to the last beat of a bar, and false without a selection.
	 * The target is beat 0 of the cursor's bar for multi-item content, otherwise the selection's
	 * first beat index or the cursor's index.
	 */
	public void pasteCurrentSelection() {
		if (this.selector == null) {
			return;
		}
		ScoreModelRange range = null;
		if (this.inSelectionMode) {
			ScoreModelIndex from = new ScoreModelIndex(this.notePadSelector().loopBeatBeginOnMainVoice());
			ScoreModelIndex to = new ScoreModelIndex(this.notePadSelector().loopBeatEndOnMainVoice());
			range = new ScoreModelRange(from, to);
		}
		boolean fullbar = true;
		if (this.copyContent.size() == 1) {
			if (this.inSelectionMode) {
				fullbar = (this.notePadSelector().loopBeatBeginOnMainVoice().isFirst()) && (this.notePadSelector().loopBeatEndOnMainVoice().isLast());
			} else {
				fullbar = false;
			}
		}
		Bar bar = this.getScore().getTrackByIndex(this.trackIndex()).getBarAtIndexAndStaffIndex(this.getCurrentBarIndex(), 0);
		int beatIndex = 0;
		if (this.copyContent.size() == 1) {
			if (this.inSelectionMode) {
				beatIndex = this.selector.loopBeatBeginOnMainVoice().getIndex();
			} else {
				beatIndex = this.currentBeat.getIndex();
			}
		}
		Beat beatToPaste = bar.getVoiceAtIndex(0).getBeatAtIndex(beatIndex);
		ClipBoardPasteCommand pasteCommand = new ClipBoardPasteCommand(this.copyContent, fullbar, beatToPaste, this.inSelectionMode, range);
		NotePadEditManagement.commandManager.storeAndExecute(pasteCommand);
		this.cancelMultipleSelection();
		this.refreshScoreView();
		if (beatToPaste != null) {
			this.currentBeat = beatToPaste;
			this.moveEditCursorAtBeatOnString(this.currentBeat, this.currentString, false, true);
		}
	}

	/**
	 * Rebinds the selector to the cut, copy and paste listener and disables paste while the
	 * clipboard is empty.
	 */
	public void updateMultipleSelectorView() {
		MultipleSelectorView multiSelectorView = this.multipleSelectorView;
		multiSelectorView.setContentAfterDoublePress(false);
		multiSelectorView.setOnSelectorPressListener(this.new OnPressSelectorListener(false));
		if (this.copyContent.size() == 0) {
			multiSelectorView.enableOrDisableControllAtIndex(2, false);
		}
	}

	/**
	 * Sends a selector tap to the long-tap or double-tap handler, depending on which menu created
	 * this listener.
	 */
	private class OnPressSelectorListener implements android.view.View.OnClickListener {
		private final boolean controlUsedAfterLongTap;

		public OnPressSelectorListener(boolean controlUsedAfterLongTap) {
			this.controlUsedAfterLongTap = controlUsedAfterLongTap;
		}

		@Override
		public void onClick(View v) {
			if (this.controlUsedAfterLongTap) {
				NotePadActivity.this.controlUsedAfterLongTap(v);
			} else {
				NotePadActivity.this.controlUsedAfterDoubleTap(v);
			}
		}

	}

	/**
	 * Acts only while the selector view is attached. It detaches it, clears the conductor loop and
	 * the selector state, and shows the edit cursor again unless playback is running.
	 */
	@Override
	public void cancelMultipleSelection() {
		if (this.multipleSelectorView == null) {
			return;
		}
		if (this.multipleSelectorView.getParent() != null) {
			this.setSelectionDisplayed(false);
			this.getScoreRenderer().getScoreView().removeView(this.multipleSelectorView);
			this.conductor.clearLoop();
			if (this.selector != null) {
				this.selector.cancelMultipleSelection();
			}
			if (!this.isPlaying()) {
				this.showEditCursor();
			}
			this.updateControls();
		}
	}

	/**
	 * fullbar false selects the beat closest to where, and true selects the whole bar. Drag
	 * handles are then placed in that bar's renderer and the affected bars are redrawn.
	 */
	@Override
	public void prepareForNewSelectionOnFullBar(int barIndex, boolean fullbar, PointF where) {
		if (this.selector == null) {
			return;
		}
		this.selector.setBarIndexAtBegin(barIndex);
		BarRenderer renderer = this.getScoreRenderer().getBarRendererOnMainLayer(barIndex);
		this.selector.getClosestBeatAmongVoices(where, renderer.getBar(), true, true, fullbar);
		this.setSelectionDisplayed(true);
		this.selector.prepareDragViews(renderer);
		this.selector.refreshBarRenderersForMultipleSelection();
		this.updateMultipleSelectorView();
		this.updateControls();
	}

	/**
	 * storeIndexes gives the begin bar, end bar, begin index and end index. The selection is
	 * cancelled if an index falls outside its bar's voice 0, or the end bar comes before the begin
	 * bar. For example, index 4 in a bar of 4 beats fails. Bar index 0 is not checked.
	 */
	public void checkSelectionIntegrity() {
		int[] indexes = this.selector.storeIndexes();
		int indexOfBarAtBegin = indexes[0];
		int indexOfBarAtEnding = indexes[1];
		int voiceIndexAtBeginSelection = indexes[2];
		int voiceIndexAtEndingSelection = indexes[3];
		boolean needToRemoveSelection = false;
		if (indexOfBarAtBegin > 0) {
			Voice voice = this.getScore().getTrackByIndex(this.trackIndex()).firstBarOfFirstStaff().get(indexOfBarAtBegin).getVoiceAtIndex(0);
			if ((voiceIndexAtBeginSelection < 0) || (voiceIndexAtBeginSelection > voice.beatCount() - 1)) {
				needToRemoveSelection = true;
			}
		}
		if (indexOfBarAtEnding > 0) {
			if (indexOfBarAtEnding >= indexOfBarAtBegin) {
				Voice voice = this.getScore().getTrackByIndex(this.trackIndex()).firstBarOfFirstStaff().get(indexOfBarAtEnding).getVoiceAtIndex(0);
				needToRemoveSelection = needToRemoveSelection || (voiceIndexAtEndingSelection < 0) || (voiceIndexAtEndingSelection > voice.beatCount() - 1);
			} else {
				needToRemoveSelection = true;
			}
		}
		if (needToRemoveSelection) {
			this.cancelMultipleSelection();
			Log.d("DEBUG", "cancel selection because integrity broken");
		}
	}

	/**
	 * The selector menu is hidden while a handle is dragged and shown again on release.
	 */
	@Override
	public void onTouchDownDragView() {
		super.onTouchDownDragView();
		if (this.multipleSelectorView == null) {
			return;
		}
		this.multipleSelectorView.hideLoopSelectorView(false);
	}

	@Override
	public void onTouchUpDragView() {
		super.onTouchUpDragView();
		if (this.inSelectionMode && (this.multipleSelectorView != null)) {
			this.enableControlsForSelection();
			this.multipleSelectorView.showLoopSelectorView(false);
			this.multipleSelectorView.bringToFront();
		}
	}

	/**
	 * Follows the handle that moved last, the begin beat for the left one and the end beat for the
	 * right one. The phone layout lowers the anchor by one inter space.
	 */
	public void updateSelectorViewPosition() {
		if (this.selector == null) {
			return;
		}
		Beat refBeat = null;
		BarRenderer renderer = null;
		if (DragView.lastDragMovedIsFromLeft()) {
			renderer = this.getScoreRenderer().getBarRendererOnMainLayer(this.selector.getBarIndexAtBegin());
			if (renderer == null) {
				return;
			}
			refBeat = this.selector.loopBeatBeginOnMainVoice();
			if (refBeat == null) {
				return;
			}
		} else {
			renderer = this.getScoreRenderer().getBarRendererOnMainLayer(this.selector.getBarIndexAtEnding());
			if (renderer == null) {
				return;
			}
			refBeat = this.selector.loopBeatEndOnMainVoice();
			if (refBeat == null) {
				return;
			}
		}

		float posX = this.getScoreRenderer().computeAbsoluteBeatX(refBeat);
		float posY;
		if (this.tabletDisplayMode) {
			posY = renderer.getFrame().top;
		} else {
			posY = (renderer.getFrame().top + renderer.getInterSpace());
		}
		PointF where = new PointF(posX, posY);
		this.multipleSelectorView.setAnchor(where);
		this.multipleSelectorView.moveAtPositionInSuperView();
		this.multipleSelectorView.bringToFront();
	}

	/**
	 * The number of children tells which menu is open. One child means paste only. Three mean
	 * select beat, select bar and paste, in that order.
	 */
	public void controlUsedAfterLongTap(View v) {
		if (this.multipleSelectorView == null) {
			return;
		}
		int childCount = this.multipleSelectorView.control().getChildCount();
		int buttonIndex = this.multipleSelectorView.control().indexOfChild(v);
		switch (childCount) {
			case 1: {//1 button = only paste selection
				this.pasteCurrentSelection();
			}
			break;
			case 3: {//3 buttons => select beat, select bar and paste
				switch (buttonIndex) {
					case 0: {//select beat
						this.prepareForNewSelectionOnFullBar(this.loopBarIndex, false, this.selectionPoint);
					}
					break;
					case 1: {//select bar
						this.prepareForNewSelectionOnFullBar(this.loopBarIndex, true, this.selectionPoint);
					}
					break;
					case 2: {//selection paste
						this.pasteCurrentSelection();
					}
					break;
				}
			}
			break;
		}
	}

	/**
	 * Three children mean cut, copy and paste. The popups are closed after any of them.
	 */
	public void controlUsedAfterDoubleTap(View v) {
		if (this.multipleSelectorView == null) {
			return;
		}
		int childCount = this.multipleSelectorView.control().getChildCount();
		int buttonIndex = this.multipleSelectorView.control().indexOfChild(v);
		switch (childCount) {
			case 1: {//1 button = only paste selection
				this.pasteCurrentSelection();
			}
			break;
			case 3: {//3 buttons => cut copy and paste
				switch (buttonIndex) {
					case 0: {//cut
						this.cutCurrentSelection();
					}
					break;
					case 1: {//copy
						this.copyCurrrentSelection();
					}
					break;
					case 2: {//paste
						this.pasteCurrentSelection();
					}
					break;
				}
				this.hideAllPopupMenus();
			}
			break;
		}
	}

	/**
	 * Does nothing in the editor.
	 */
	@Override
	public void restartIdleTimer() {
	}

	//**** Properties listener *** //

	@Override
	public void onPropertiesItemSelected(int index, Track theTrack) {
		if (index == NotePadPropertiesActivity.INSTRUMENT_ROW_INDEX) {//instrument
			NotePadActivity.prepareInstrumentFragment(this, theTrack, false);
		} else if (index == NotePadPropertiesActivity.SOUNDBANK_R0W_INDEX) {
			NotePadActivity.prepareSoundbankFragment(this, theTrack);
		} else if (index == NotePadPropertiesActivity.STRING_ROW_INDEX) {//strings
			NotePadActivity.prepareStringsFragment(this, theTrack, false);
		} else if (index == NotePadPropertiesActivity.TUNING_ROW_INDEX) {//tuning
			NotePadActivity.prepareTuningFragment(this, theTrack);
		} else if (index == NotePadPropertiesActivity.CAPO_ROW_INDEX) {//capo
			this.refreshFretBoardImage();
			this.getScoreRenderer().buildCapoView();
			this.refreshCursorAnimated();
		}
	}

	@Override
	public void onPropertiesFragmentIsDismissed() {
		this.refreshScoreView();
	}

	@Override
	public void onScoreNavigationBarDidEndDragging() {
		this.updateTimesButtonImage();
		this.updateControls();
	}

	@Override
	public void onTuningItemSelected(Track theTrack) {
		NotePadActivity.prepareTuningPresetsFragment(this, theTrack);
	}

	/**
	 * While playing, undo and redo are kept disabled, as playAudio left them. Otherwise the score
	 * refreshes, and after an undo redo is possible.
	 */
	@Override
	public void hasUndone() {
		if (this.isPlaying()) {
			return;
		}
		this.refreshScoreView();
		this.enableUndoButton(NotePadEditManagement.commandManager.canUndo());
		this.enableRedoButton(true);
	}

	@Override
	public void hasRedone() {
		if (this.isPlaying()) {
			return;
		}
		this.refreshScoreView();
		this.enableUndoButton(true);
		this.enableRedoButton(NotePadEditManagement.commandManager.canRedo());
	}

	@Override
	public void hasStoredCommand() {
		this.enableUndoButton(true);
	}

	public void removeCopyCacheContent() {
		if (this.copyContent != null) {
			this.copyContent.clear();
		}
	}

	/**
	 * The argument is not read. Invalidating the menu makes onPrepareOptionsMenu recompute both
	 * items from commandManager.
	 */
	private void enableUndoButton(boolean enable) {
		invalidateOptionsMenu();
	}

	private void enableRedoButton(boolean enable) {
		invalidateOptionsMenu();
	}

	/**
	 * These player hooks are empty here.
	 */
	@Override
	public void forceShowControl() {
	}

	@Override
	public void buildClearLoopView(boolean requestLayout) {
	}

	@Override
	public void buildLoopInfoView(boolean requestLayout) {
	}

	/**
	 * Shows the controls when force is set or they are hidden, and marks them visible before
	 * placing them.
	 */
	@Override
	public void showControlsAnimated(boolean updateBottomToolbar, boolean force) {
		if (force || !this.controlsAreVisible) {
			this.controlsAreVisible = true;
			this.replaceControlsInPortraitMode(updateBottomToolbar);
		}
	}

	@Override
	public void hideControlsAnimated(boolean updateBottomToolbar) {
		if (!this.controlsAreVisible) {
			return;
		}
		this.controlsAreVisible = false;
		super.hideControlsTopViewAnimated(updateBottomToolbar);
	}

	/**
	 * Undo and redo from the select buttons go through doUndo and doRedo, which match the options
	 * menu handling.
	 */
	@Override
	public void selectButtonHasPressed(String tag, boolean visible) {
		super.selectButtonHasPressed(tag, visible);
		if (tag.equals("select_key_undo")) {
			this.doUndo();
		} else if (tag.equals("select_key_redo")) {
			this.doRedo();
		}
	}

	private void doRedo() {
		this.cancelMultipleSelection();
		this.hideAllPopupMenus();
		NotePadEditManagement.commandManager.redo();
		ScoreModelIndex previousCursorModelIndex = NotePadEditManagement.commandManager.getLastScoreModelIndex();
		if (previousCursorModelIndex != null) {
			this.currentBeat = this.getScore().findBeatFromScoreModelIndex(previousCursorModelIndex);
			this.moveEditCursorAtBeatOnString(this.currentBeat, this.currentString, false, true);
		}
	}

	private void doUndo() {
		this.cancelMultipleSelection();
		this.hideAllPopupMenus();
		NotePadEditManagement.commandManager.undo();
		ScoreModelIndex previousCursorModelIndex = NotePadEditManagement.commandManager.getLastScoreModelIndex();
		if (previousCursorModelIndex != null) {
			this.currentBeat = this.getScore().findBeatFromScoreModelIndex(previousCursorModelIndex);
			this.moveEditCursorAtBeatOnString(this.currentBeat, this.currentString, false, true);
		}
	}
}
