/*
 * Each test starts from createNotePad, which clicks through the library's creation dialog and
 * returns the intent the library tried to start. The test then builds NotePadActivity from that
 * intent and waits for its score. Keyboard keys receive a synthetic down/up touch pair, menu
 * commands are passed to onOptionsItemSelected as RoboMenuItems, and popups are found by type and
 * their buttons matched by value. The main looper is idled after every action, so assertions read
 * the editor's own Score object, usually track 0, staff 0, voice 0, only after the change is
 * applied.
 */
package com.prilevio.guitarpro.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.notepad.views.EffectsPopupMenu;
import com.prilevio.guitarpro.notepad.views.FretboardEditor;
import com.prilevio.guitarpro.notepad.views.FretboardScrollView;
import com.prilevio.guitarpro.notepad.views.MultipleSelectorView;
import com.prilevio.guitarpro.notepad.views.NotePadKeyboardButton;
import com.prilevio.guitarpro.notepad.views.PopupMenu;
import com.prilevio.guitarpro.notepad.views.TimesPopupMenu;
import com.prilevio.guitarpro.player.PlayerActivityTest;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Voice;
import com.prilevio.guitarpro.ui.LibraryActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The editor as a user meets it: the library's creation dialog makes a score and opens it in the
 * editor, a fret typed on the keyboard lands in the score, undo takes it out again, redo puts it
 * back, and leaving the editor saves it so that opening the notepad again shows it; the duration
 * keys, the beat keys, the note deletion key and the rest key change the beat under the cursor,
 * each undone by undo; two digits make a fret above 9 and the tie key ties the next beat's note
 * to it; a beat is duplicated and deleted; the menu's track properties set the capo; the editor
 * backs the score up every 30 seconds; an edit on a selection is undone at once; a copied beat is
 * pasted on the last beat; the times popup sets durations, dots and triplets, the dead note key
 * mutes the note; the bar key closes the bar after the cursor; the effects popup sets vibrato,
 * harmonic, palm mute, slide and hammer-on; on large screens a tap on the fretboard enters the
 * note.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadEditorTest {

    /**
     * Runs the main-looper work due now; without it, work scheduled by a tap or menu command would
     * not yet be visible to the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the editor's loading thread has handed over the score. */
    private static Score waitForScore(NotePadActivity editor) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds. It returns null if the score never
        // arrives, so a caller that skips assertNotNull fails on first use instead.
        for (int i = 0; i < 200 && editor.getScore() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        idle();
        return editor.getScore();
    }

    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        // Both events go to the same view, down then up 50 ms later at (1,1), and the idle
        // afterwards applies what the tap scheduled.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        button.dispatchTouchEvent(down);
        button.dispatchTouchEvent(up);
        idle();
    }

    private static Note firstNote(Score score) {
        // Returns null for an empty first beat, so tests can assert that no note has been entered
        // yet.
        Beat beat = score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0).firstBeat();
        return beat.getNotes().isEmpty() ? null : beat.getNotes().get(0);
    }

    /** The library's notepad button and the creation dialog's button: the editor's intent. */
    private static Intent createNotePad() {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // addNotePadFile shows the properties dialog, found under its class-name tag. Its reset
        // button then leads to the started editor intent checked below.
        library.addNotePadFile();
        idle();
        Fragment dialog = library.getSupportFragmentManager()
                .findFragmentByTag(NotePadPropertiesActivity.class.getName());
        assertNotNull(dialog);
        dialog.requireView().findViewById(R.id.reset_button).performClick();
        idle();

        // Robolectric records the start instead of launching, so each test builds NotePadActivity
        // from this intent itself.
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals(NotePadActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void createEnterUndoRedoAndReopen() throws Exception {
        Intent open = createNotePad();
        ActivityController<NotePadActivity> controller =
                Robolectric.buildActivity(NotePadActivity.class, open).setup();
        NotePadActivity editor = controller.get();
        Score score = waitForScore(editor);
        assertNotNull(score);
        // A newly created score begins with an empty first beat.
        assertNull(firstNote(score));

        tap(editor.findViewById(R.id.nkbFret3));
        Note note = firstNote(score);
        assertNotNull(note);
        assertEquals(3, note.getFret());

        // Undo and redo go straight to the options-item handler as bare RoboMenuItems; no visible
        // menu is needed.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        assertNull(firstNote(score));
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.redo_item_menu));
        idle();
        assertEquals(3, firstNote(score).getFret());
        // The string is kept so the reopened score is checked for the same string as well as the
        // same fret.
        int string = firstNote(score).getString();

        // The first editor runs down to destroy before the second is built, so the reopened editor
        // reads what was stored when the first one left.
        controller.pause().stop().destroy();
        NotePadActivity reopened = Robolectric.buildActivity(NotePadActivity.class, open).setup().get();
        Score again = waitForScore(reopened);
        assertNotNull(again);
        Note kept = firstNote(again);
        assertNotNull(kept);
        assertEquals(3, kept.getFret());
        assertEquals(string, kept.getString());
    }

    @Test
    public void durationAndBeatInsertion() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        Voice voice = score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0);

        tap(editor.findViewById(R.id.nkbFret5));
        assertEquals(5, voice.firstBeat().getNotes().get(0).getFret());
        // After plus, the beat's value is an eighth; the selection test shows a quarter is the
        // value it starts from.
        tap(editor.findViewById(R.id.nkbPlus));
        assertEquals(Beat.RhythmValue.NOTEVALUE_EIGHTH, voice.firstBeat().getRhythm());

        int beats = voice.beatCount();
        // The inserted beat is empty and takes index 0, pushing the fret-5 beat to index 1, so the
        // count rises by one.
        tap(editor.findViewById(R.id.nkbAddBeat));
        assertEquals(beats + 1, voice.beatCount());
        Beat inserted = voice.firstBeat();
        assertTrue(inserted.getNotes().isEmpty());
        assertEquals(5, voice.getBeatAtIndex(1).getNotes().get(0).getFret());

        // One undo removes the inserted beat and brings fret 5 back to the first beat.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        assertEquals(beats, voice.beatCount());
        assertEquals(5, voice.firstBeat().getNotes().get(0).getFret());
    }

    @Test
    public void noteDeletionAndRest() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        Voice voice = score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0);

        tap(editor.findViewById(R.id.nkbFret7));
        assertEquals(7, voice.firstBeat().getNotes().get(0).getFret());
        tap(editor.findViewById(R.id.nkbRemoveNote));
        assertTrue(voice.firstBeat().getNotes().isEmpty());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        assertEquals(7, voice.firstBeat().getNotes().get(0).getFret());

        // Rest both marks the beat as a rest and clears its notes. A single undo restores fret 7,
        // so the rest is one undoable step.
        tap(editor.findViewById(R.id.nkbRest));
        assertTrue(voice.firstBeat().isRest());
        assertTrue(voice.firstBeat().getNotes().isEmpty());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        assertEquals(7, voice.firstBeat().getNotes().get(0).getFret());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void fretboardEntryOnLargeScreens() throws Exception {
        // The setting is written before the activity is built so that setup already sees it. The
        // test also runs under the xlarge landscape qualifiers.
        GlobalSettings.getInstance(RuntimeEnvironment.getApplication()).writeBool(GlobalSettings.PLAYER_SHOW_NOTEPADFRETBOARD, true);
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        FretboardEditor fretboard = PlayerActivityTest.find(editor.getWindow().getDecorView(), FretboardEditor.class);
        assertNotNull(fretboard);
        assertTrue(fretboard.getParent() instanceof FretboardScrollView);

        // Scans x from 0 rightwards to the first position fretReached maps to fret 3. The loop
        // only ends when such an x exists.
        int x = 0;
        while (fretboard.fretReached(x) != 3) {
            x++;
        }
        // Half the view's height; whichever string stringReached maps it to is the string the
        // entered note must carry.
        float y = fretboard.getHeight() / 2f;
        int string = fretboard.stringReached(y);
        long now = SystemClock.uptimeMillis();
        // The touch pair goes straight to the fretboard at the computed point rather than through
        // tap(), which always touches (1,1).
        fretboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        fretboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        Note note = firstNote(score);
        assertNotNull(note);
        assertEquals(3, note.getFret());
        assertEquals(string, note.getString());
    }

    @Test
    public void selectionEditCopyAndPaste() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        Voice voice = score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0);
        tap(editor.findViewById(R.id.nkbFret3));

        // A double tap on the first beat selects it and offers cut, copy and paste.
        editor.onHandleDoubleTapTouchAtPoint(new PointF(10, 10), 0);
        idle();
        // With the beat selected, plus changes it to an eighth, and one undo returns the quarter.
        tap(editor.findViewById(R.id.nkbPlus));
        assertEquals(Beat.RhythmValue.NOTEVALUE_EIGHTH, voice.firstBeat().getRhythm());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        assertEquals(Beat.RhythmValue.NOTEVALUE_QUARTER, voice.firstBeat().getRhythm());

        // A second double tap selects the beat again to reach the selector's actions.
        editor.onHandleDoubleTapTouchAtPoint(new PointF(10, 10), 0);
        idle();
        MultipleSelectorView selector = PlayerActivityTest.find(editor.getWindow().getDecorView(), MultipleSelectorView.class);
        assertNotNull(selector);
        // Child 1 is the second action offered. The later paste reproduces fret 3, which shows
        // this click copied the beat.
        selector.control().getChildAt(1).performClick();
        idle();

        // On the last beat a long tap offers paste alone.
        tap(editor.findViewById(R.id.nkbPadRight));
        assertEquals(voice.lastBeat(), editor.getCurrentBeat());
        int beats = voice.beatCount();
        editor.onHandleLongTapTouchAtPoint(new PointF(10, 10), 0);
        idle();
        // Only one action is offered on the last beat, so child 0 is the paste.
        assertEquals(1, selector.control().getChildCount());
        selector.control().getChildAt(0).performClick();
        idle();
        // Paste inserts rather than overwrites: the count goes from 2 to 3, and the copy lands at
        // index 1 ahead of the empty last beat.
        assertEquals(beats + 1, voice.beatCount());
        assertEquals(3, voice.getBeatAtIndex(0).getNotes().get(0).getFret());
        assertEquals(3, voice.getBeatAtIndex(1).getNotes().get(0).getFret());
    }

    /** Opens a popup from its keyboard key unless it is open, and taps its button of that value. */
    private static void popup(NotePadActivity editor, int key, Class<? extends PopupMenu> type,
            String value) {
        // An open popup of this type is reused, so several choices in a row from one popup do not
        // tap its key again.
        PopupMenu popup = PlayerActivityTest.find(editor.getWindow().getDecorView(), type);
        if (popup == null) {
            tap(editor.findViewById(key));
            popup = PlayerActivityTest.find(editor.getWindow().getDecorView(), type);
        }
        assertNotNull(popup);
        for (NotePadKeyboardButton button : popup.getKeyboardButtons()) {
            // Buttons are matched by their value string, not by position, and the first match is
            // tapped.
            if (value.equals(button.getValue())) {
                tap(button);
                return;
            }
        }
        // A value with no button in the popup fails the test with that value in the message.
        throw new AssertionError("no button " + value);
    }

    private static void effect(NotePadActivity editor, String value) {
        popup(editor, R.id.nkbEffect, EffectsPopupMenu.class, value);
    }

    @Test
    public void effectsFromThePopup() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        tap(editor.findViewById(R.id.nkbFret5));

        // Vibrato, harmonic and palm mute are chosen in a row; popup() reuses the effects popup
        // once it is open.
        effect(editor, "Vibrato");
        assertTrue(firstNote(score).isWideVibrato());
        effect(editor, "Harmonic");
        assertEquals(Note.HarmonicType.NATURAL, firstNote(score).getHarmonicType());
        effect(editor, "PM");
        assertTrue(firstNote(score).getParentBeat().isMute());

        // One undo takes back only the last effect, palm mute; the harmonic set before it remains.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        assertFalse(firstNote(score).getParentBeat().isMute());
        assertEquals(Note.HarmonicType.NATURAL, firstNote(score).getHarmonicType());
    }

    @Test
    public void durationsDotTripletAndDeadNote() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        tap(editor.findViewById(R.id.nkbFret3));

        popup(editor, R.id.nkbTimes, TimesPopupMenu.class, "NoteHalf");
        Beat beat = firstNote(score).getParentBeat();
        assertEquals(Beat.RhythmValue.NOTEVALUE_HALF, beat.getRhythm());
        popup(editor, R.id.nkbTimes, TimesPopupMenu.class, "Note_Dotted");
        assertEquals(1, firstNote(score).getParentBeat().getDots());
        popup(editor, R.id.nkbTimes, TimesPopupMenu.class, "Note_Ntuplet3");
        beat = firstNote(score).getParentBeat();
        // A triplet is recorded as 3 in the time of 2: numerator 3, denominator 2.
        assertEquals(3, beat.getTupletNum());
        assertEquals(2, beat.getTupletDen());

        tap(editor.findViewById(R.id.nkbDeadNote));
        assertTrue(firstNote(score).isMute());
        // Undoing the dead note leaves the triplet in place, so undo reverts only the last change.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        assertFalse(firstNote(score).isMute());
        assertEquals(3, firstNote(score).getParentBeat().getTupletNum());
    }

    @Test
    public void barKeyClosesTheBarAfterTheCursor() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        // Fret 3, move right, fret 5 gives one bar of three beats: the two notes and a trailing
        // empty beat.
        tap(editor.findViewById(R.id.nkbFret3));
        tap(editor.findViewById(R.id.nkbPadRight));
        tap(editor.findViewById(R.id.nkbFret5));
        assertEquals(1, score.barCount());
        assertEquals(3, score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0).beatCount());

        // Bar splits after the cursor's fret-5 beat. Bar 0 keeps both notes, the empty beat
        // becomes bar 1's only beat, and the cursor stays on the fret-5 beat.
        tap(editor.findViewById(R.id.nkbBar));
        assertEquals(2, score.barCount());
        Voice first = score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0);
        Voice second = score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(1, 0).getVoiceAtIndex(0);
        assertEquals(2, first.beatCount());
        assertEquals(3, first.firstBeat().getNotes().get(0).getFret());
        assertEquals(5, first.lastBeat().getNotes().get(0).getFret());
        assertEquals(1, second.beatCount());
        assertSame(first.lastBeat(), editor.getCurrentBeat());

        // One undo merges the bars back into a single bar of three beats.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        assertEquals(1, score.barCount());
        assertEquals(3, score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0).beatCount());
    }

    @Test
    public void beatDuplicationAndDeletion() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        Voice voice = score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0);
        tap(editor.findViewById(R.id.nkbFret3));
        // One fret entry leaves two beats: the note's beat and an empty one after it.
        assertEquals(2, voice.beatCount());

        // Duplicate puts a copy of the cursor's beat right after it, so beats 0 and 1 hold fret 3
        // and the empty beat stays last.
        tap(editor.findViewById(R.id.nkbDuplicateBeat));
        assertEquals(3, voice.beatCount());
        assertEquals(3, voice.getBeatAtIndex(0).getNotes().get(0).getFret());
        assertEquals(3, voice.getBeatAtIndex(1).getNotes().get(0).getFret());
        assertTrue(voice.lastBeat().getNotes().isEmpty());

        // Removing a beat brings the count back to 2 with fret 3 first, and undo restores the
        // third beat.
        tap(editor.findViewById(R.id.nkbRemoveBeat));
        assertEquals(2, voice.beatCount());
        assertEquals(3, voice.firstBeat().getNotes().get(0).getFret());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        assertEquals(3, voice.beatCount());
    }

    @Test
    public void twoDigitFretAndTie() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        Voice voice = score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0);
        tap(editor.findViewById(R.id.nkbFret1));
        // Typing 1 then 2 on the same beat makes fret 12 on a single note, as the size check
        // shows, not two notes.
        tap(editor.findViewById(R.id.nkbFret2));
        Note origin = voice.firstBeat().getNotes().get(0);
        assertEquals(12, origin.getFret());
        assertEquals(1, voice.firstBeat().getNotes().size());

        tap(editor.findViewById(R.id.nkbPadRight));
        // The tie key on the next beat creates a note on the origin's string with fret 12 and
        // marks both ends of the tie.
        tap(editor.findViewById(R.id.nkbTieNote));
        Note tied = voice.getBeatAtIndex(1).noteAtStringIndex(origin.getString());
        assertNotNull(tied);
        assertTrue(tied.isTieDestination());
        assertEquals(12, tied.getFret());
        assertTrue(voice.firstBeat().getNotes().get(0).isTieOrigin());
    }

    @Test
    public void trackPropertiesFromTheMenu() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        // A platform PopupMenu supplies a real Menu for onCreateOptionsMenu to fill; the menu's
        // items are then looked up by id.
        Menu menu = new android.widget.PopupMenu(editor, new View(editor)).getMenu();
        editor.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.settings_item_menu));
        assertNotNull(menu.findItem(R.id.info_item_menu));
        // The mix-table item opens the track properties fragment, found under
        // NotePadPropertiesActivity.TAG.
        editor.onOptionsItemSelected(menu.findItem(R.id.mixtable_item_menu));
        idle();
        Fragment properties = editor.getSupportFragmentManager()
                .findFragmentByTag(NotePadPropertiesActivity.TAG);
        assertNotNull(properties);

        ViewGroup table = properties.requireView().findViewById(R.id.setting_table);
        View capoRow = table.getChildAt(NotePadPropertiesActivity.CAPO_ROW_INDEX);
        // Each click runs the plus handler on the capo row, and after two clicks the first track's
        // capo reads 2.
        capoRow.findViewById(R.id.tuningPlus).performClick();
        capoRow.findViewById(R.id.tuningPlus).performClick();
        assertEquals(2, score.getTrackByIndex(0).getCapo());
    }

    @Test
    public void editsAreBackedUpEveryThirtySeconds() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        tap(editor.findViewById(R.id.nkbFret4));

        // Moving the main looper's clock 31 seconds ahead runs everything scheduled up to then,
        // passing the 30-second mark once. The score is then read back from storage under its own
        // filename.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Score saved = Score.unarchiveScoreWithFilename(editor, score.getFilename());
        assertNotNull(saved);
        assertEquals(4, firstNote(saved).getFret());
    }

    @Test
    public void slideAndHammerOnToTheNextNote() throws Exception {
        NotePadActivity editor = Robolectric.buildActivity(NotePadActivity.class, createNotePad())
                .setup().get();
        Score score = waitForScore(editor);
        // Fret 3, right, fret 5, left: two notes on consecutive beats, with the cursor back on the
        // first one, where the slide starts.
        tap(editor.findViewById(R.id.nkbFret3));
        tap(editor.findViewById(R.id.nkbPadRight));
        tap(editor.findViewById(R.id.nkbFret5));
        tap(editor.findViewById(R.id.nkbPadLeft));

        effect(editor, "Slide");
        Note origin = firstNote(score);
        // Slide stores LEGATO as its ordinal in the slide mask and also links the pair as
        // hammer-on/pull-off origin and destination.
        assertEquals(Note.SlideType.LEGATO.ordinal(), origin.getSlideMask());
        assertTrue(origin.isHopoOrigin());
        assertTrue(origin.nextNoteSameString().isHopoDestination());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        // Undoing the slide also clears the hopo origin, so both were recorded as one step.
        assertFalse(firstNote(score).isHopoOrigin());

        // HoPo on its own then links the first note to the fret-5 note that follows it.
        effect(editor, "HoPo");
        assertTrue(firstNote(score).isHopoOrigin());
        assertEquals(5, firstNote(score).getHopoNoteDestination().getFret());
    }
}
