package com.prilevio.guitarpro.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Effects between notes written with the editor's keyboard and its popups, as a user taps them on
 * a phone: brush, bend, slide, tie and hammer-on, each checked in the score model.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadKeyboardTest {

    private static Note only(Beat beat) {
        assertEquals(1, beat.getNotes().size());
        return beat.getNotes().get(0);
    }

    @Test
    public void keyboardWritesBrushBendSlideTieAndHammerOn() throws Exception {
        EditorDriver d = new EditorDriver();

        // beat 0: a fifth fret struck with an upstroke
        d.keys(R.id.nkbFret5);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 5);
        d.popup(0, R.id.brush_pop_up_id, 1);
        d.keys(R.id.nkbEffect);
        Beat first = d.beat(0, 0);
        Note five = only(first);
        assertTrue(first.isBrush());
        assertTrue(first.isBrushIsUp());

        // beat 1: a seventh fret bent; then the fifth slides to it
        d.keys(R.id.nkbPadRight, R.id.nkbFret7);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 1);
        d.popup(0, R.id.bend_pop_up_id, 0);
        d.keys(R.id.nkbEffect);
        Note seven = only(d.beat(0, 1));
        assertEquals(7, seven.getFret());
        assertEquals(Note.BendType.BEND, seven.getBendType());
        d.keys(R.id.nkbPadLeft);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 3);
        assertEquals(Note.SlideType.LEGATO.value(), five.getSlideMask());

        // beat 2 ties to the seventh fret; beats 3 and 4 are joined by a hammer-on
        d.keys(R.id.nkbPadRight, R.id.nkbPadRight, R.id.nkbTieNote);
        Note tied = only(d.beat(0, 2));
        assertTrue(tied.isTieDestination());
        assertEquals(7, tied.getFret());
        assertSame(tied, seven.nextNoteSameString());
        d.keys(R.id.nkbPadRight, R.id.nkbFret3, R.id.nkbPadRight, R.id.nkbFret5, R.id.nkbPadLeft);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 4);
        assertTrue(only(d.beat(0, 3)).isHopoOrigin());
        assertTrue(only(d.beat(0, 4)).isHopoDestination());
    }
}
