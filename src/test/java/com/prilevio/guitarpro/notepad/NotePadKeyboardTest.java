package com.prilevio.guitarpro.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Notes, durations and effects written with the editor's keyboard and its popups, as a user taps
 * them on a phone, each checked in the score model.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadKeyboardTest {

    private static Note only(Beat beat) {
        assertEquals(1, beat.getNotes().size());
        return beat.getNotes().get(0);
    }

    @Test
    public void keyboardWritesNotesDurationsAndEffects() throws Exception {
        EditorDriver d = new EditorDriver();

        // beat 0: a fifth fret, an eighth, dotted, in a triplet; harmonic, vibrato, palm mute, brush
        d.keys(R.id.nkbFret5);
        d.popup(R.id.nkbTimes, R.id.duration_pop_up_id, 3);
        d.popup(0, R.id.duration_pop_up_id, 6);
        d.popup(0, R.id.duration_pop_up_id, 7);
        d.keys(R.id.nkbTimes);
        Beat first = d.beat(0, 0);
        assertEquals(Beat.RhythmValue.NOTEVALUE_EIGHTH, first.getRhythm());
        assertEquals(1, first.getDots());
        assertEquals(3, first.getTupletNum());
        assertEquals(2, first.getTupletDen());

        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 0);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 2);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 6);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 5);
        d.popup(0, R.id.brush_pop_up_id, 0);
        d.keys(R.id.nkbEffect);
        Note five = only(first);
        assertEquals(5, five.getFret());
        assertEquals(Note.HarmonicType.NATURAL, five.getHarmonicType());
        assertTrue(five.isWideVibrato());
        assertTrue(first.isMute());
        assertTrue(first.isBrush());
        assertFalse(first.isBrushIsUp());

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

        // beat 5: a dead note, then beat 6 a rest
        d.keys(R.id.nkbPadRight, R.id.nkbPadRight, R.id.nkbFret2, R.id.nkbDeadNote);
        assertTrue(only(d.beat(0, 5)).isMute());
        d.keys(R.id.nkbPadRight, R.id.nkbFret4, R.id.nkbRest);
        assertTrue(d.beat(0, 6).isRest());

        // the - and + keys lengthen and shorten the beat under the cursor
        Beat.RhythmValue before = d.cursor().getRhythm();
        d.keys(R.id.nkbMinus);
        assertEquals(before.ordinal() - 1, d.cursor().getRhythm().ordinal());
        d.keys(R.id.nkbPlus, R.id.nkbPlus);
        assertEquals(before.ordinal() + 1, d.cursor().getRhythm().ordinal());
    }
}
