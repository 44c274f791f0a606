package com.prilevio.guitarpro.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.views.MultipleSelectorView;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/**
 * The brush and bend popups of the editor's keyboard, a beat cut from a selection, and a held
 * arrow key whose gesture is cancelled, as a user does them on a phone, checked in the score model.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadKeyboardTest {

    private static Note only(Beat beat) {
        assertEquals(1, beat.getNotes().size());
        return beat.getNotes().get(0);
    }

    @Test
    public void brushAndBendPopups() throws Exception {
        EditorDriver d = new EditorDriver();

        // beat 0: a fifth fret struck with an upstroke
        d.keys(R.id.nkbFret5);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 5);
        d.popup(0, R.id.brush_pop_up_id, 1);
        d.keys(R.id.nkbEffect);
        Beat first = d.beat(0, 0);
        assertEquals(5, only(first).getFret());
        assertTrue(first.isBrush());
        assertTrue(first.isBrushIsUp());

        // beat 1: a seventh fret bent, then bent and released
        d.keys(R.id.nkbPadRight, R.id.nkbFret7);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 1);
        d.popup(0, R.id.bend_pop_up_id, 0);
        d.keys(R.id.nkbEffect);
        Note seven = only(d.beat(0, 1));
        assertEquals(7, seven.getFret());
        assertEquals(Note.BendType.BEND, seven.getBendType());
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 1);
        d.popup(0, R.id.bend_pop_up_id, 1);
        assertEquals(Note.BendType.BEND_N_RELEASE, seven.getBendType());
        // + raises the bend; undo lowers it again
        float height = seven.getBendMiddle();
        d.popup(0, R.id.bend_pop_up_id, 2);
        assertTrue(seven.getBendMiddle() > height);
        d.keys(R.id.nkbEffect);
        d.editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        EditorDriver.idle();
        assertEquals(height, only(d.beat(0, 1)).getBendMiddle(), 0f);
    }

    @Test
    public void cutBeatAndUndo() throws Exception {
        EditorDriver d = new EditorDriver();
        d.keys(R.id.nkbFret3, R.id.nkbPadRight, R.id.nkbFret5, R.id.nkbPadLeft);
        int beats = d.beat(0, 0).getParentVoice().beatCount();

        // a double tap on the first beat selects it; the selector's first control cuts it
        d.editor.onHandleDoubleTapTouchAtPoint(new PointF(10, 10), 0);
        EditorDriver.idle();
        MultipleSelectorView selector = d.editor.findViewById(R.id.loopSelectorContent);
        selector.control().getChildAt(0).performClick();
        EditorDriver.idle();
        assertEquals(beats - 1, d.beat(0, 0).getParentVoice().beatCount());
        assertEquals(5, only(d.beat(0, 0)).getFret());

        d.editor.onOptionsItemSelected(new RoboMenuItem(R.id.undo_item_menu));
        EditorDriver.idle();
        assertEquals(beats, d.beat(0, 0).getParentVoice().beatCount());
        assertEquals(3, only(d.beat(0, 0)).getFret());
        assertEquals(5, only(d.beat(0, 1)).getFret());
    }

    @Test
    public void heldArrowStopsRepeatingWhenItsGestureIsCancelled() throws Exception {
        EditorDriver d = new EditorDriver();
        d.keys(R.id.nkbFret3, R.id.nkbPadRight, R.id.nkbFret3, R.id.nkbPadRight, R.id.nkbFret3);
        View left = d.editor.findViewById(R.id.nkbPadLeft);
        long now = SystemClock.uptimeMillis();
        left.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals(1, d.cursor().getIndex());
        // a parent taking over the gesture sends a cancel instead of a lift
        left.dispatchTouchEvent(MotionEvent.obtain(now, now + 450, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, d.cursor().getIndex());
    }
}
