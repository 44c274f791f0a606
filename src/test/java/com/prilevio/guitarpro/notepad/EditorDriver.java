/*
 * Builds an editable score the way a user would: fresh install state, the library, the drawer's
 * notepad entry, the list's + button, a title, then the dialog's reset button. It then launches
 * NotePadActivity with the intent the library tried to start. The constructor leaves library,
 * open, controller, editor and score set for the test that owns the driver. The helpers tap views
 * with a synthetic down/up pair and idle the main looper afterwards, so each tap's effects are
 * applied before the caller asserts.
 */
package com.prilevio.guitarpro.notepad;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.views.PopupMenu;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.testsupport.AppState;
import com.prilevio.guitarpro.ui.LibraryActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: a score made from the library's creation dialog, open in the editor, and taps on its keys. */
final class EditorDriver {

    final LibraryActivity library;
    /**
     * The intent the library started, kept so another NotePadActivity can be built on the same
     * score.
     */
    final Intent open;
    final ActivityController<NotePadActivity> controller;
    final NotePadActivity editor;
    final Score score;

    /** From a fresh start: the drawer's NotePad, its + button, a title, then Create. */
    EditorDriver() throws InterruptedException {
        AppState.freshInstall();
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        AppState.drawer(library, R.id.navigation_notepad_dest);
        // requireView needs the list fragment to have a view, so the drawer step above must run
        // first.
        notePadList().requireView().findViewById(R.id.fab).performClick();
        // Idling runs pending main-looper work so the creation dialog exists before its views are
        // looked up.
        idle();
        ((EditText) AppState.dialogView(library, R.id.info_editText)).setText("New Song");
        AppState.dialogView(library, R.id.reset_button).performClick();
        idle();
        // Robolectric records the started intent instead of launching, so the editor is built by
        // hand from it.
        open = shadowOf(library).getNextStartedActivity();
        controller = Robolectric.buildActivity(NotePadActivity.class, open).setup();
        editor = controller.get();
        score = waitForScore(editor);
        assertNotNull(score);
    }

    /** The fragment the library's navigation shows. */
    Fragment notePadList() {
        // After the drawer step, the nav host's primary navigation fragment is the one whose +
        // button the constructor clicks.
        NavHostFragment host = (NavHostFragment) library.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Score waitForScore(NotePadActivity editor) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, idling the looper each round. A final
        // idle runs whatever the score's arrival scheduled; null comes back if the score never
        // arrived.
        for (int i = 0; i < 200 && editor.getScore() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        idle();
        return editor.getScore();
    }

    static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        // Down and up land at (1,1) in the view's coordinates, 50 ms apart in event time, so the
        // view receives one short tap.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Taps the keyboard keys with these ids, in order. */
    void keys(int... ids) {
        for (int id : ids) tap(editor.findViewById(id));
    }

    /** Opens a popup with its keyboard key (or the popup's parent item) and taps its item. */
    void popup(int key, int popupId, int item) {
        // A key of 0 skips opening, for a popup that is already showing, so only the item is
        // tapped.
        if (key != 0) keys(key);
        PopupMenu menu = editor.findViewById(popupId);
        // item is a position in the popup's button list, not a view id.
        tap(menu.getKeyboardButtons().get(item));
    }

    Beat beat(int bar, int beat) {
        // Always reads track 0, staff 0, voice 0; other tracks and voices are out of reach of this
        // helper.
        return score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(bar, 0).getVoiceAtIndex(0).getBeatAtIndex(beat);
    }

    Beat cursor() {
        return editor.getCurrentBeat();
    }
}
