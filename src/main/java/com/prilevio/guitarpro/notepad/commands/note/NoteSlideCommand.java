/*
 * Joins a note to the next note on its string with a slide, marked by the LEGATO slide mask, and
 * when asked first adds a following beat or a note in it. The next execute undoes this. The
 * constructor records whether the note was a tie origin and whether the next note in the next beat
 * was muted. When the pair already had a HoPo, doing only sets the mask and undoing only clears
 * it. Otherwise doing also sets the next note's fret, builds the HoPo link and unmutes that note,
 * and undoing breaks the link.
 */
package com.prilevio.guitarpro.notepad.commands.note;

import com.prilevio.guitarpro.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.notepad.NotePadEditManagement;
import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

public class NoteSlideCommand extends ConcreteCommand {
    private boolean slide;
    private final boolean needNote;
    private final boolean needBeat;
    private final boolean wasHoPo;
    private final int fret;
    private final boolean wasTiedOrigin;
    private boolean nextNoteWasMute;

    public NoteSlideCommand(Note note, boolean slide, int fret, boolean needNote, boolean needBeat, boolean wasHoPo) {
        scoreModelIndex = new ScoreModelIndex(note);
        this.slide = slide;
        this.needNote = needNote;
        this.needBeat = needBeat;
        this.wasHoPo = wasHoPo;
        this.fret= fret;
        wasTiedOrigin= note.isTieOrigin();
        Note nextNote = note.nextNoteSameStringNextBeat();
        if (nextNote != null) {
            nextNoteWasMute = nextNote.isMute();
        }
    }

    @Override
    public void execute() {
        Note note = score.findNoteFromScoreModelIndex(scoreModelIndex);
        if (slide) {
            if (needBeat) {
                NotePadBarsManagement.addEmptyBeatAfterBeat(note.getParentBeat());
            }
            if (needNote) {
                Beat beat = note.getParentBeat().nextBeat();
                Note newNote = new Note();
                newNote.setString(note.getString());
                beat.addNote(newNote);
            }
            if (wasHoPo) {
                note.setSlideMask(Note.SlideType.LEGATO.ordinal());
            }
            else {
                Note nextNote = note.nextNoteSameString();
                // A next note on this string must exist here.
                nextNote.setFret(fret);
                note.setSlideMask(Note.SlideType.LEGATO.ordinal());
                note.buildHoPoFromRestoring(false);
                nextNote.setMute(false);
            }
            // The tie to the next note is cleared at both ends, and the undo sets it again from
            // wasTiedOrigin.
            if (wasTiedOrigin) {
                note.setTieOrigin(false);
                Note nextNote = note.nextNoteSameString();
                if (nextNote != null) {
                    nextNote.setTieDestination(false);
                }
            }
        }
        else {
            // With an earlier HoPo the link is kept, so the undo returns the pair to that plain
            // HoPo.
            if (!wasHoPo)
                note.breakHoPoToNext();
            note.setSlideMask(Note.SlideType.NONE.ordinal());
            Note nextNote = note.nextNoteSameString();
            if (nextNote != null) {
                // Mute and tie come back from the values recorded at construction.
                nextNote.setMute(nextNoteWasMute);
                if (wasTiedOrigin) {
                    note.setTieOrigin(true);
                    nextNote.setTieDestination(true);
                }
            }
            if (needNote){
                Beat beat = note.getParentBeat().nextBeat();
                // The note is removed before the emptiness check below, so a beat this command
                // added can be dropped.
                beat.removeNote(beat.noteAtStringIndex(note.getString()));
            }
            if (needBeat) {
                NotePadEditManagement.removeBeatIfEmpty(note.getParentBeat().nextBeat());
            }
        }
        slide = !slide;
    }

}
