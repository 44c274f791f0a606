/*
 * Toggles a tie on the note at one string of a beat, as a command whose execute alternates between
 * tying and untying by flipping `tied` at the end of each call. The beat is looked up again
 * through the stored ScoreModelIndex on every call. Tying may add a beat or note, finds the
 * nearest earlier note on the same string, copies its fret and mute, and fills each empty beat in
 * between with an intermediate tied note whose index goes into `ranges`. Untying removes the
 * created note or restores settings from the constructor's clone, then deletes the recorded
 * intermediates, so it depends on state gathered at construction and by the preceding tying call.
 */
package com.prilevio.guitarpro.notepad.commands.note;

import com.prilevio.guitarpro.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.notepad.NotePadEditManagement;
import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

import java.util.ArrayList;
import java.util.List;

public class NoteTiedCommand extends ConcreteCommand {

    /** The String number*/
    private final int string;
    /** Whether the note will be tied or not*/
    private boolean tied;
    /** List of indexes representing ties creatd */
    private final List<ScoreModelIndex> ranges = new ArrayList<>();
    /** Whether a new note need to be created */
    private final boolean needNote;
    /** Whether a new beat need to be created */
    private final boolean needBeat;
    /** The original note */
    private Note original;

    /**
     * Only the beat's index is kept, and execute resolves it through score each time; the note is
     * cloned here, before any change.
     */
    public NoteTiedCommand(Beat beat, boolean tied, boolean needNote, boolean needBeat, int string) {
        this.scoreModelIndex = new ScoreModelIndex(beat);
        this.tied = tied;
        this.needNote = needNote;
        this.needBeat = needBeat;
        this.string = string;
        Note note = beat.noteAtStringIndex(string);
        if (note != null){
            this.original = note.clone();
        }
    }

    @Override
    public void execute() {
        Beat beat =  score.findBeatFromScoreModelIndex(scoreModelIndex);
        Note note = beat.noteAtStringIndex(string);
        if (tied) {
            if (needBeat) {
                // Inserts an empty beat after the target when the caller asked for one; the tie
                // below still uses the target beat.
                NotePadBarsManagement.addEmptyBeatAfterBeat(beat);
            }
            if (needNote) {
                note = new Note();
                note.setString(string);
                beat.addNote(note);
                // Reads the note back from the beat so later steps change whatever instance the
                // beat now holds at this string.
                note = beat.noteAtStringIndex(string);
            } else {
                // An existing note drops its HoPo links on both sides before becoming a tie
                // destination; untying restores them from `original`.
                note.breakHoPoFromPrevious();
                note.breakHoPoToNext();
            }
            // Walks back one beat at a time to the nearest beat with a note on this string; if
            // none exists, no tie origin is set and the note keeps its own fret.
            Beat prev = beat.previousBeat();
            Note tiedNote = note;
            boolean foundTiedNote = false;
            while (prev != null) {
                tiedNote = prev.noteAtStringIndex(string);
                if (tiedNote != null) {
                    foundTiedNote = true;
                    break;
                }
                prev = prev.previousBeat();
            }
            if (foundTiedNote) {
                int fret = tiedNote.getFret();
                tiedNote.setTieOrigin(true);
                note.setFret(fret);
                note.setTieDestination(true);
                note.setMute(tiedNote.isMute());
                prev = beat.previousBeat();
                // Second walk back to the origin: each beat passed is empty, since the first walk
                // stopped at the nearest note. Example: origin at beat 1 and target at beat 4 give
                // new tied notes on beats 3 and 2 with beat 1's fret, both added to `ranges`.
                while (prev != null) {
                    Note curNote = prev.noteAtStringIndex(string);
                    if (curNote == null && curNote != tiedNote) {
                        // fill the gap with an intermediate tied note
                        curNote = new Note();
                        curNote.setString(string);
                        prev.addNote(curNote);
                        curNote = prev.noteAtStringIndex(string);
                        curNote.setTieOrigin(true);
                        curNote.setTieDestination(true);
                        curNote.setMute(note.isMute());
                        curNote.setFret(fret);
                    }
                    if (curNote == tiedNote) {
                        break;
                    } else {
                        ranges.add(new ScoreModelIndex(curNote));
                    }
                    prev = prev.previousBeat();
                }
            }
            // Spreads the fret value along the tie chain now linking origin, intermediates and
            // this note.
            note.updateTieNotesFretValue();
        } else {
            if (needNote) {
                // The note exists only because tying created it, so undoing removes it.
                note.getParentBeat().removeNote(note);
            } else {
                note.breakTieNoteFromPrevious(true);
                note.updateTieNotesFretValue();
                // A harmonic on the original is set again and its fret converted to the harmonic
                // value.
                if (original.getHarmonicType() != Note.HarmonicType.NO_HARMONIC) {
                    note.setHarmonicType(original.getHarmonicType());
                    note.fretToHarmonicValue();
                }
                note.restoreHoPoFromOriginAndDestination(original.isHopoOrigin(), original.isHopoDestination());
                note.setMute(original.isMute());
                note.setSlideMask(original.getSlideMask());
            }
            // Intermediates already gone from the score resolve to null and are skipped.
            if (ranges.size() > 0) {
                Note curNote;
                for (ScoreModelIndex index : ranges) {
                    curNote = score.findNoteFromScoreModelIndex(index);
                    if (curNote != null) {
                        curNote.breakTieNoteFromPrevious(false);
                        curNote.breakTieNoteToNext(false);
                        curNote.getParentBeat().removeNote(curNote);
                    }
                }
            }
            // Only when tying inserted a beat is the note's beat removed, and only if it is empty.
            if (needBeat){
                NotePadEditManagement.removeBeatIfEmpty(note.getParentBeat());
            }
        }
        tied = !tied;
    }

}
