/*
 * Sets the fret of the note on one string of a beat and, when asked, first adds a beat after it or
 * a new note. The next execute undoes this using a clone taken at construction. A typed digit can
 * combine with the current fret into a two-digit fret, and this uses a cursor flag read and
 * cleared through NotePadActivity. After setting the fret, execute unmutes the note and recomputes
 * its harmonic value. It also breaks HoPo links to neighbours that have the same fret and detaches
 * the tie from the previous note.
 */
package com.prilevio.guitarpro.notepad.commands.note;

import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.notepad.NotePadEditManagement;
import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

public class NoteFretCommand extends ConcreteCommand {
    private boolean addFret;
    private final boolean needNote;
    private final boolean needBeat;
    /**
     * This holds the typed digit at first and is replaced by the combined fret after a two-digit
     * entry.
     */
    private int fret;
    private final boolean fromFretboard;
    private final int string;
    private Note original;


    public NoteFretCommand(Beat beat, boolean addFret, int fret, boolean needNote, boolean needBeat, int string, boolean fromFretboard) {
        scoreModelIndex = new ScoreModelIndex(beat);
        this.addFret = addFret;
        this.needNote = needNote;
        this.needBeat = needBeat;
        this.fret = fret;
        this.fromFretboard = fromFretboard;
        this.string = string;

        Note note = beat.noteAtStringIndex(string);
        if (note != null)
            this.original = note.clone();
    }

    @Override
    public void execute() {
        Beat beatOfNote = score.findBeatFromScoreModelIndex(scoreModelIndex);
        if (beatOfNote==null) return;

        Note note = beatOfNote.noteAtStringIndex(string);
        if (addFret) {
            if (needBeat) NotePadBarsManagement.addEmptyBeatAfterBeat(beatOfNote);

            if (needNote) {
                note = new Note();
                note.setString(string);
                beatOfNote.addNote(note);
                // The note is fetched again so the fret is set on the note the beat actually
                // holds.
                note = beatOfNote.noteAtStringIndex(string);
            }

            int fretNote = note.getFret();
            // Allow 2 digit entry, unless from fretboard or cursor has moved
            if (!fromFretboard && ((fretNote == 1 && this.fret < 10) || (fretNote == 2 && this.fret < 6)) && !NotePadActivity.cursorHasMoved()) {
                fretNote = fretNote * 10 + this.fret;
                // Storing 14 here makes a redo after undo set 14 directly: the restored fret is 1,
                // and 14 fails the digit test, so the else branch applies.
                this.fret = fretNote;
            }
            else {
                fretNote = this.fret;
                NotePadActivity.setCursorHasMoved(false);
            }
            note.setFret(fretNote);
            note.setMute(false);
            note.fretToHarmonicValue();
            Note sibNote = note.previousNoteSameString();
            // A HoPo between two notes with the same fret is removed, on either side.
            if (sibNote != null && note.getFret() == sibNote.getFret()) {
                note.breakHoPoFromPrevious();
            }

            sibNote = note.nextNoteSameString();
            if (sibNote != null && note.getFret() == sibNote.getFret()) {
                note.breakHoPoToNext();
            }
            note.breakTieNoteFromPrevious(false);
            note.updateTieNotesFretValue();
        }
        else {
            if (needNote) {
                beatOfNote.removeNote(note);
            }
            else {
                if (original != null) {
                    // The undo restores the fret, mute state and slide mask, then rebuilds the
                    // ties the clone had.
                    note.setFret(original.getFret());
                    note.setMute(original.isMute());
                    note.setSlideMask(original.getSlideMask());
                    if (original.isTieDestination())
                        note.buildTieNotesBefore();
                    if (original.isTieOrigin())
                        note.buildTieNotesAfter();
                    if (original.getHarmonicType() != Note.HarmonicType.NO_HARMONIC) {
                        // Any earlier harmonic comes back as NATURAL, with its value recomputed
                        // from the restored fret.
                        note.setHarmonicType(Note.HarmonicType.NATURAL);
                        note.fretToHarmonicValue();
                    }
                    note.restoreHoPoFromOriginAndDestination(original.isHopoOrigin(), original.isHopoDestination());
                }
            }
            if (needBeat) {
                NotePadEditManagement.removeBeatIfEmpty(beatOfNote);
            }
        }

        addFret = !addFret;
    }
}
