/*
 * Turns a beat into a rest by clearing brush, mute and all notes, and reverses that on the next
 * run, flipping its flag each time. The constructor snapshots brush, brush direction, mute and
 * clones of the notes for the reverse path. When the need-beat flag is set, adding the rest also
 * adds an empty beat after it. In that case, reversing calls the empty-beat removal instead of
 * restoring the snapshot.
 */
package com.prilevio.guitarpro.huawei.notepad.commands.beat;

import com.prilevio.guitarpro.huawei.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.huawei.notepad.NotePadEditManagement;
import com.prilevio.guitarpro.huawei.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.Note;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;

import java.util.ArrayList;
import java.util.List;

public class BeatRestCommand extends ConcreteCommand {
    private boolean rest;
    private final boolean needBeat;
    private final boolean wasBrush;
    private final boolean wasBrushUp;
    private final boolean wasMute;
    private final List<Note> notes;

    public BeatRestCommand(Beat beat, boolean addRest, boolean needNewBeat){
        scoreModelIndex = new ScoreModelIndex(beat);
        rest = addRest;
        needBeat = needNewBeat;
        wasBrush = beat.isBrush();
        wasBrushUp = beat.isBrushIsUp();
        wasMute = beat.isMute();
        notes = new ArrayList<Note>(beat.getNotes().size());
        for (Note note : beat.getNotes()) {
            notes.add(note.clone());
        }
    }

    public void execute() {
        Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);

        if (rest) { // the action was add rest
            if (needBeat) {
                NotePadBarsManagement.addEmptyBeatAfterBeat(beat);
            }
            beat.setBrush(false);
            beat.setBrushIsUp(false);
            beat.setMute(false);
            // Every note's HoPo and tie links on both sides are broken before the notes are
            // dropped, so neighbours keep no link into the rest.
            for (Note note : beat.getNotes()) {
                note.breakHoPoFromPrevious();
                note.breakHoPoToNext();
                note.breakTieNoteFromPrevious(false);
                note.breakTieNoteToNext(true);
            }
            beat.removeAllNote();
        } else { // the action was remove rest
            if (needBeat) {
                NotePadEditManagement.removeBeatIfEmpty(beat);
            } else {
                beat.setBrush(wasBrush);
                beat.setBrushIsUp(wasBrushUp);
                beat.setMute(wasMute);
                for (Note note : notes) {
                    // A fresh clone is added each time, so the stored snapshot notes never enter
                    // the beat and can be reused on later runs.
                    beat.addNote(note.clone());
                    Note restoredNote = beat.noteAtStringIndex(note.getString());
                    // HoPo is rebuilt only for notes that had a HoPo link, while ties are rebuilt
                    // per flag below.
                    if(note.isHopoOrigin() || note.isHopoDestination()) {
                        restoredNote.restoreHoPoFromOriginAndDestination(note.isHopoOrigin(),
                                note.isHopoDestination());
                    }
                    if (note.isTieDestination()) {
                        restoredNote.buildTieNotesBefore();
                    }
                    if (note.isTieOrigin()) {
                        restoredNote.buildTieNotesAfter();
                    }
                }
            }
        }
        rest = !rest;
    }

}
