/*
 * Steps a note's bend height up or down one entry of a fixed height table and then writes a
 * derived final height. The direction flips after each step that actually moved, so running
 * execute again moves back, and the same method serves as both do and undo.
 */
package com.prilevio.guitarpro.notepad.commands.note;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

import java.util.Arrays;
import java.util.List;

public class NoteBendHeightCommand extends ConcreteCommand {
    private static final Float[] bendsHeight  = {0.25f, 0.5f, 1.0f, 1.5f, 2f, 2.5f, 3f};
    private static final List<Float> list = Arrays.asList(bendsHeight);
    private boolean plus;

    public NoteBendHeightCommand(Note note, boolean plus) {
        scoreModelIndex = new ScoreModelIndex(note);
        this.plus = plus;
    }

    @Override
    public void execute() {
        Note note = score.findNoteFromScoreModelIndex(scoreModelIndex);
        // A bend and release has its middle halved before the lookup and doubled back afterwards,
        // e.g. 2.0 becomes 1.0, steps up to 1.5 and is stored as 3.0.
        int bpmp = (note.getBendType() == Note.BendType.BEND_N_RELEASE)? 1:0;
        if (bpmp==1) {
            note.setBendMiddle(note.getBendMiddle() / 2.0F);
        }

        float value = note.getBendMiddle();
        List<Float> values = NoteBendHeightCommand.list;
        // A height missing from the table gives -1, so a step up lands on 0.25 and a step down
        // does nothing.
        int index = values.indexOf(value);
        boolean stepped = false;
        if (!plus && index>0 && note.getBendType() != Note.BendType.NO_BEND) {
            note.setBendMiddle(values.get(index-1));
            stepped = true;
        } else if (plus && index<values.size()-1 && note.getBendType() != Note.BendType.NO_BEND) {
            note.setBendMiddle(values.get(index+1));
            stepped = true;
        }

        if (bpmp==1) {
            note.setBendMiddle(note.getBendMiddle() * 2.0F);
        }
        else {
            note.setBendFinal(note.getBendMiddle() * 2.0F);
        }

        // At either end of the table, or on a note with no bend, nothing steps and the direction
        // is kept.
        if (stepped) {
            plus = !plus;
        }
    }
}
