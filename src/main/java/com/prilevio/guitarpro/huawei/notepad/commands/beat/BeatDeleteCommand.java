/*
 * Removes one beat from its voice and puts it back, flipping the delete flag after each run so the
 * same command serves as do and undo. The constructor keeps a clone of the beat with its index and
 * a clone of the beat that follows. These snapshots are needed because tie and HoPo links are
 * broken on removal and must be rebuilt. When the beat is alone in its voice, a BarInsertCommand
 * runs before removal and again after reinsertion.
 */
package com.prilevio.guitarpro.huawei.notepad.commands.beat;

import com.prilevio.guitarpro.huawei.notepad.commands.BarInsertCommand;
import com.prilevio.guitarpro.huawei.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.Note;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

public class BeatDeleteCommand extends ConcreteCommand {
    private boolean delete;
    private Beat original;
    private Beat nextToOriginal;
    private final boolean needBar;

    public BeatDeleteCommand(Beat beatRef, boolean isDeleted){
        scoreModelIndex = new ScoreModelIndex(beatRef);
        delete = isDeleted;
        // True only when this beat is the voice's single beat; the value is fixed at construction.
        needBar = beatRef.getParentVoice().beatCount() == 1;
        try {
            original = beatRef.clone();
            // The clone's index is set by hand so both branches of execute can address the
            // original position.
            original.setIndex(beatRef.getIndex());
            Beat next = beatRef.nextBeat();
            nextToOriginal = next != null ? next.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void execute() {
        Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);

        if (delete) { // the beat  was deleted
            Voice parentVoice = beat.getParentVoice();
            if (needBar) {
                new BarInsertCommand(beat, false, parentVoice.getIndex()).execute();
                // The bar command changes the model, so the beat and its voice are looked up again
                // before removal.
                beat = score.findBeatFromScoreModelIndex(scoreModelIndex);
                parentVoice = beat.getParentVoice();
            }

            beat.breakHopoNotes();
            beat.breakTieNotes();
            // Read before removal: this is the beat that shifts into the deleted beat's place and
            // whose links are rebuilt below.
            Beat nextBeat = beat.nextBeat();
            parentVoice.removeBeatAtIndex(original.getIndex());

            // Each note of that beat gets back the HoPo and tie flags its snapshot had; strings
            // with no snapshot note are left alone.
            if (nextBeat != null && nextToOriginal != null) {
                for (Note note : nextBeat.getNotes()) {
                    Note originalNote = nextToOriginal.noteAtStringIndex(note.getString());
                    if (originalNote != null) {
                        note.restoreHoPoFromOriginAndDestination(originalNote.isHopoOrigin(), originalNote.isHopoDestination());
                        if (originalNote.isTieDestination()) {
                            note.buildTieNotesBefore();
                        }
                        if (originalNote.isTieOrigin()) {
                            note.buildTieNotesAfter();
                        }
                    }

                }
            }
        } else { // the beat was inserted
            // The beat now at the stored index will follow the reinserted one, so its links to the
            // previous beat are cut first.
            if (beat != null) {
                beat.breakHopoNotesFromPrevious();
                beat.breakTieNotesFromPrevious(true);
            }
            Voice voice = score.findVoiceFromScoreModelIndex(scoreModelIndex);
            // A fresh copy of the snapshot is inserted on every restore.
            Beat copy;
            try {
                copy = original.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                copy = original;
            }
            voice.insertBeatAtIndex(copy, original.getIndex());
            Beat beatAtIndex = voice.getBeatAtIndex(original.getIndex());

            // Links are rebuilt from the snapshot's flags, because inserting the copy does not
            // reconnect it to its neighbours.
            for (Note note : original.getNotes()) {
                Note restoredNote = beatAtIndex.noteAtStringIndex(note.getString());
                restoredNote.restoreHoPoFromOriginAndDestination(note.isHopoOrigin(), note.isHopoDestination());
                if (note.isTieDestination()) {
                    restoredNote.buildTieNotesBefore();
                }
                if (note.isTieOrigin()) {
                    restoredNote.buildTieNotesAfter();
                }
            }
            if (needBar) {
                new BarInsertCommand(beatAtIndex, true, voice.getIndex()).execute();
            }
        }
        delete = !delete;
    }
}
