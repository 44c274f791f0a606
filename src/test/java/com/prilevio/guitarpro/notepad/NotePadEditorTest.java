package com.prilevio.guitarpro.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.ui.LibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The editor as a user meets it: the library's creation dialog makes a score and opens it in
 * the editor, a fret typed on the keyboard lands in the score, undo takes it out again, redo puts
 * it back, and leaving the editor saves it so that opening the notepad again shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadEditorTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the editor's loading thread has handed over the score. */
    private static Score waitForScore(NotePadActivity editor) throws InterruptedException {
        for (int i = 0; i < 200 && editor.getScore() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        idle();
        return editor.getScore();
    }

    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        button.dispatchTouchEvent(down);
        button.dispatchTouchEvent(up);
        idle();
    }

    private static Note firstNote(Score score) {
        Beat beat = score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0).firstBeat();
        return beat.getNotes().isEmpty() ? null : beat.getNotes().get(0);
    }

    @Test
    public void createEnterUndoRedoAndReopen() throws Exception {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        library.addNotePadFile();
        idle();
        Fragment dialog = library.getSupportFragmentManager()
                .findFragmentByTag(NotePadPropertiesActivity.class.getName());
        assertNotNull(dialog);
        dialog.requireView().findViewById(R.id.reset_button).performClick();
        idle();

        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals(NotePadActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<NotePadActivity> controller =
                Robolectric.buildActivity(NotePadActivity.class, open).setup();
        NotePadActivity editor = controller.get();
        Score score = waitForScore(editor);
        assertNotNull(score);
        assertNull(firstNote(score));

        tap(editor.findViewById(R.id.nkbFret3));
        Note note = firstNote(score);
        assertNotNull(note);
        assertEquals(3, note.getFret());

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        idle();
        assertNull(firstNote(score));
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.redo_item_menu));
        idle();
        assertEquals(3, firstNote(score).getFret());
        int string = firstNote(score).getString();

        controller.pause().stop().destroy();
        NotePadActivity reopened = Robolectric.buildActivity(NotePadActivity.class, open).setup().get();
        Score again = waitForScore(reopened);
        assertNotNull(again);
        Note kept = firstNote(again);
        assertNotNull(kept);
        assertEquals(3, kept.getFret());
        assertEquals(string, kept.getString());
    }
}
