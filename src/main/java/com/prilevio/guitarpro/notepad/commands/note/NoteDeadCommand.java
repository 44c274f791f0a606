/*
 * Mutes the note on one string of a beat and, when asked, first adds a beat after it or a fret-0
 * note. The next execute reverses this using a clone taken at construction. Muting clears a
 * harmonic, breaks the HoPo links and detaches the tie from the previous note. Unmuting rebuilds
 * the ties, harmonic and HoPo flags from the clone and removes what this command added. The flag
 * flips after each execute, so calls must alternate between do and undo.
 */
package com.prilevio.guitarpro.notepad.commands.note;

import com.prilevio.guitarpro.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.notepad.NotePadEditManagement;
import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

public class NoteDeadCommand extends ConcreteCommand {
    private boolean dead;
    private final boolean needNote;
    private final boolean needBeat;
    private final int string;
    private Note original;

    public NoteDeadCommand(Beat beat, boolean dead, boolean needNote, boolean needBeat, int string) {
        scoreModelIndex = new ScoreModelIndex(beat);
        this.dead = dead;
        this.needNote = needNote;
        this.needBeat = needBeat;
        this.string = string;

        // There is no clone when the string has no note, and then both paths skip every step that
        // reads from the snapshot.
        Note note = beat.noteAtStringIndex(string);
        if (note != null)
            this.original = note.clone();
    }

    @Override
    public void execute() {
        Beat beatOfNote = score.findBeatFromScoreModelIndex(scoreModelIndex);
        Note note = beatOfNote.noteAtStringIndex(string);


        if (dead) {
            if (needBeat) NotePadBarsManagement.addEmptyBeatAfterBeat(beatOfNote);

            if (needNote) {
                note = new Note();
                note.setString(string);
                note.setFret(0);
                beatOfNote.addNote(note);
                // The note is looked up again so the edits below act on whatever note the beat now
                // holds for this string.
                note = beatOfNote.noteAtStringIndex(string);
            }
            note.setMute(true);
            if (original != null) {
                if (original != null && original.getHarmonicType()!=Note.HarmonicType.NO_HARMONIC) {
                    note.setHarmonicType(Note.HarmonicType.NO_HARMONIC);
                    note.setHarmonicValue(-1.0f);
                }
                // The note's HoPo links to its neighbours on both sides are broken before its tie
                // fret values are updated.
                note.breakHoPoFromPrevious();
                note.breakHoPoToNext();
                note.breakTieNoteFromPrevious(false);
                note.updateTieNotesFretValue();
            }
        }
        else {
            note.setMute(false);
            if (needNote) {
                // A note this command created is simply removed, since nothing of it needs
                // restoring.
                beatOfNote.removeNote(note);
            }
            else {
                if (original != null) {
                    if (original.isTieDestination())
                        note.buildTieNotesBefore();
                    if (original.isTieOrigin())
                        note.buildTieNotesAfter();
                    if (original.getHarmonicType()!=Note.HarmonicType.NO_HARMONIC) {
                        // The harmonic comes back with the type and value the snapshot had.
                        note.setHarmonicType(original.getHarmonicType());
                        note.setHarmonicValue(original.getHarmonicValue());
                    }
                    // The HoPo origin and destination flags are set back to what the clone had.
                    note.restoreHoPoFromOriginAndDestination(original.isHopoOrigin(), original.isHopoDestination());
                }
            }
            if (needBeat) {
                // This runs after the note has been removed, so a beat left empty can be dropped.
                NotePadEditManagement.removeBeatIfEmpty(beatOfNote);
            }

        }
        dead = !dead;
    }
}
