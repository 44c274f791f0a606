/*
 * Sets or clears wide vibrato on one note, found again through its ScoreModelIndex, then flips the
 * stored flag so the next execute applies the opposite value.
 */
package com.prilevio.guitarpro.notepad.commands.note;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

public class NoteVibratoCommand extends ConcreteCommand {

    private boolean vibrato;

    public NoteVibratoCommand(Note note, boolean vibrato) {
        this.scoreModelIndex = new ScoreModelIndex(note);
        this.vibrato = vibrato;
    }

    @Override
    public void execute() {
        Note note =  score.findNoteFromScoreModelIndex(scoreModelIndex);
        note.setWideVibrato(vibrato);
        vibrato = !vibrato;
    }
}
