/*
 * Adds a bend of a given type and height to a note, or undoes it using a clone taken at
 * construction, and switches between the two on each execute. Adding clears any harmonic, and
 * undoing puts back the bend and harmonic that the clone held.
 */
package com.prilevio.guitarpro.notepad.commands.note;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

public class NoteBendTypeCommand extends ConcreteCommand {
    boolean addBend;
    float bendHeight;
    Note.BendType newBendType;
    Note original;

    public NoteBendTypeCommand(Note note, boolean addBend, float bendHeight, Note.BendType newBendType) {
        scoreModelIndex = new ScoreModelIndex(note);
        this.addBend = addBend;
        this.bendHeight = bendHeight;
        this.newBendType = newBendType;
        // Every undo reads the note's earlier bend and harmonic from this clone.
        original = note.clone();
    }

    @Override
    public void execute() {
        Note note = score.findNoteFromScoreModelIndex(scoreModelIndex);

        if (addBend) {
            note.setHarmonicType(Note.HarmonicType.NO_HARMONIC);
            note.setHarmonicValue(- 1.0F);
            note.setBendType(newBendType);
            note.setBendMiddle(bendHeight);
            note.setBendStart(0.0F);
            note.setBendStartOffset(0.0F);
            // A plain bend ends at twice the given height, e.g. height 1.0 gives a final of 2.0,
            // while a bend and release returns to 0 at offset 0.5.
            if (newBendType == Note.BendType.BEND) {
                note.setBendMiddleOffset1(0.12F);
                note.setBendMiddleOffset2(0.12F);
                note.setBendFinalOffset(0.25F);
                note.setBendFinal(bendHeight * 2);
            }
            else if (newBendType == Note.BendType.BEND_N_RELEASE) {
                note.setBendMiddleOffset1(0.17F);
                note.setBendMiddleOffset2(0.34F);
                note.setBendFinalOffset(0.5F);
                note.setBendFinal(0.0F);
            }
        }
        else {
            Note.BendType rebuldBendType = (newBendType == Note.BendType.BEND)? Note.BendType.BEND_N_RELEASE:Note.BendType.BEND;
            // With no earlier bend, or an earlier bend of the same type as the one added, the bend
            // is cleared. If the earlier bend was the other type, it is rebuilt from the clone,
            // and any other earlier type is left as the add step set it.
            if (original.getBendType() == Note.BendType.NO_BEND || original.getBendType() == newBendType) {
                note.resetBend();
            }
            else if (original.getBendType() == rebuldBendType) {
                note.buildBendFromNote(original);
            }
            if (original.getHarmonicType() != Note.HarmonicType.NO_HARMONIC) {
                note.setHarmonicType(original.getHarmonicType());
                // The harmonic value is recomputed from the current fret rather than copied from
                // the clone.
                note.fretToHarmonicValue();
            }
        }
        addBend = !addBend;
    }

}
