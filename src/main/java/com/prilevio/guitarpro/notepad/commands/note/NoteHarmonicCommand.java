/*
 * Turns a natural harmonic on or off for one note. Adding it clears any bend, and removing it
 * rebuilds the bend from a clone taken at construction; the flag flips after each execute.
 */
package com.prilevio.guitarpro.notepad.commands.note;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

public class NoteHarmonicCommand extends ConcreteCommand {
    private boolean harmonic;
    private final Note original;

    public NoteHarmonicCommand(Note note, boolean addHarmonic) {
        scoreModelIndex = new ScoreModelIndex(note);
        harmonic= addHarmonic;
        this.original = note.clone();
    }

    @Override
    public void execute() {
        Note note = score.findNoteFromScoreModelIndex(scoreModelIndex);
        if (harmonic) {
            if (note.getBendType() != Note.BendType.NO_BEND) {
                note.resetBend();
            }
            note.setHarmonicType(Note.HarmonicType.NATURAL);
            // The harmonic value is derived from the note's current fret.
            note.fretToHarmonicValue();
        }
        else {
            if (original.getBendType() != Note.BendType.NO_BEND) {
                note.buildBendFromNote(original);
            }
            note.setHarmonicType(Note.HarmonicType.NO_HARMONIC);
            // -1 is the harmonic value these commands use for a note with no harmonic.
            note.setHarmonicValue(-1.0f);
        }
        harmonic = !harmonic;
    }

}
