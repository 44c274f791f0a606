/*
 * Deletes one note from its beat or puts it back, and flips direction after each execute that
 * finds the beat. The constructor clones the note and records the beat's brush, brush-up and mute
 * flags for the undo. Deleting clears the tie flags on the neighbouring notes of the same string
 * and breaks the HoPo links before the note is removed. Restoring adds the clone back and sets the
 * neighbours' ties from the clone's own tie flags.
 */
package com.prilevio.guitarpro.notepad.commands.note;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

public class NoteDeleteCommand extends ConcreteCommand {
    private boolean delete;
    private final Note originalNote;
    private final boolean wasBrush;
    private final boolean wasBrushUp;
    private final boolean wasMute;

    public NoteDeleteCommand(Note note, boolean deleteNote) {
        scoreModelIndex = new ScoreModelIndex(note);
        delete=deleteNote;
        originalNote = note.clone();
        Beat beat = note.getParentBeat();
        wasBrush = beat.isBrush();
        wasBrushUp = beat.isBrushIsUp();
        wasMute = beat.isMute();
    }

    @Override
    public void execute() {
        Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);
        // Returning here skips the flip, so the next execute tries the same direction again.
        if (beat==null) return;

        if (delete) {
            Note note = score.findNoteFromScoreModelIndex(scoreModelIndex);
            if (note != null) {
                Note sibNote = note.nextNoteSameString();
                if (sibNote != null) {
                    sibNote.setTieDestination(false);
                }
                sibNote = note.previousNoteSameString();
                if (sibNote != null) {
                    sibNote.setTieOrigin(false);
                }
                note.breakHoPoFromPrevious();
                note.breakHoPoToNext();
                beat.removeNote(note);
            }

            // A beat left with no notes drops its mute and brush flags, and the undo brings them
            // back from the recorded values.
            if (beat.isRest()) {
                beat.setMute(false);
                beat.setBrush(false);
                beat.setBrushIsUp(false);
            }

        }
        else {
            beat.addNote(originalNote);
            Note note = beat.noteAtStringIndex(originalNote.getString());
            Note sibnote = note.nextNoteSameString();
            if (sibnote != null)
                sibnote.setTieDestination(originalNote.isTieOrigin());
            sibnote = note.previousNoteSameString();
            if (sibnote != null)
                sibnote.setTieOrigin(originalNote.isTieDestination());
            note.restoreHoPoFromOriginAndDestination(originalNote.isHopoOrigin(), originalNote.isHopoDestination());
            beat.setMute(wasMute);
            beat.setBrush(wasBrush);
            beat.setBrushIsUp(wasBrushUp);
        }
        delete = !delete;
    }

}
