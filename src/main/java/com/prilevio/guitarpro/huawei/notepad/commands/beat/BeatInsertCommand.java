/*
 * Inserts an empty beat before a given beat and removes it again, flipping its flag after each
 * run. The new beat copies rhythm, dots and tuplet values from the beat before the given one, if
 * there is one. A clone of the given beat keeps its tie and HoPo flags, which are cut on insert
 * and rebuilt on undo.
 */
package com.prilevio.guitarpro.huawei.notepad.commands.beat;

import com.prilevio.guitarpro.huawei.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.Note;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

public class BeatInsertCommand extends ConcreteCommand {
    private boolean insert;
    private Beat original;
    private Beat nextToOriginal;

    public BeatInsertCommand(Beat beatRef, boolean isInserted){
        scoreModelIndex = new ScoreModelIndex(beatRef);
        insert = isInserted;
        Beat newEmptyBeat = new Beat();
        Beat previousBeat = beatRef.previousBeat();
        if (previousBeat != null) {
            newEmptyBeat.setRhythm(previousBeat.getRhythm());
            newEmptyBeat.setDots(previousBeat.getDots());
            newEmptyBeat.setTupletNum(previousBeat.getTupletNum());
            newEmptyBeat.setTupletDen(previousBeat.getTupletDen());
        }
        try {
            original = newEmptyBeat;
            nextToOriginal = beatRef.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute() {

        Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);
        // A missing beat ends the run without flipping the flag.
        if (beat == null) {
            return;
        }
        Voice parentVoice = beat.getParentVoice();
        if (insert) { // the action was insert
            // don't keep HoPo when adding a beat in a bar
            beat.breakHopoNotesFromPrevious();
            beat.breakTieNotesFromPrevious(true);
            // The new beat takes the given beat's index and pushes it one place right; the same
            // empty beat object is inserted on each redo.
            parentVoice.insertBeatAtIndex(original, beat.getIndex());
            Beat beatAtIndex = parentVoice.getBeatAtIndex(original.getIndex());
            // Notes on strings beyond the track's string count are removed from the inserted beat.
            beatAtIndex.removeNoteOutOfBounds(score.getTrackByIndex(scoreModelIndex.getTrackIndex()).stringCount());
        } else { // the action was delete
            // On undo the stored index points at the inserted beat, so the beat after it is the
            // one whose links are restored from the clone.
            Beat nextBeat = beat.nextBeat();
            parentVoice.removeBeatAtIndex(beat.getIndex());
            for (Note note : nextBeat.getNotes()) {
                Note originalNote = nextToOriginal.noteAtStringIndex(note.getString());
                note.restoreHoPoFromOriginAndDestination(originalNote.isHopoOrigin(), originalNote.isHopoDestination());
                if (originalNote.isTieDestination()) {
                    note.buildTieNotesBefore();
                }
                if (originalNote.isTieOrigin()) {
                    note.buildTieNotesAfter();
                }
            }
        }
        insert = !insert;
    }
}
