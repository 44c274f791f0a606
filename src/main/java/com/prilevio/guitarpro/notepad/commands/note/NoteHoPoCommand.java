/*
 * Joins a note to the next note on its string with a HoPo and, when asked, first adds a following
 * beat or a note in it. The next execute undoes this. The constructor records whether the note was
 * a tie origin and whether the next note on the string in the next beat was muted, so the undo can
 * restore both. When the pair was joined by a slide, doing only clears the slide mask and undoing
 * sets LEGATO back.
 */
package com.prilevio.guitarpro.notepad.commands.note;

import com.prilevio.guitarpro.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.notepad.NotePadEditManagement;
import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

public class NoteHoPoCommand extends ConcreteCommand {
    private boolean hoPo;
    private final boolean needNote;
    private final boolean needBeat;
    private final boolean wasSlided;
    private final int fret;
    private final boolean wasTiedOrigin;
    private boolean nextNoteWasMute;

    public NoteHoPoCommand(Note note, boolean hoPo, int fret, boolean needNote, boolean needBeat, boolean wasSlided) {
        scoreModelIndex = new ScoreModelIndex(note);
        this.hoPo = hoPo;
        this.needNote = needNote;
        this.needBeat = needBeat;
        this.wasSlided = wasSlided;
        this.fret= fret;
        wasTiedOrigin = note.isTieOrigin();
        // This is read at construction, before execute may add a note there, and with no note
        // present the recorded mute stays false.
        Note nextNote = note.nextNoteSameStringNextBeat();
        if (nextNote != null) {
            nextNoteWasMute = nextNote.isMute();
        }
    }

    @Override
    public void execute() {
        Note note = score.findNoteFromScoreModelIndex(scoreModelIndex);
        if (hoPo) {
            if (needBeat) {
                NotePadBarsManagement.addEmptyBeatAfterBeat(note.getParentBeat());
            }
            if (needNote) {
                // The created note goes into the beat right after the note's beat, which the step
                // above may just have added.
                Beat beat = note.getParentBeat().nextBeat();
                Note newNote = new Note();
                newNote.setString(note.getString());
                beat.addNote(newNote);
            }
            if (wasSlided) {
                note.setSlideMask(Note.SlideType.NONE.ordinal());
            }
            else {
                Note nextNote = note.nextNoteSameString();
                // A next note on this string must exist here; it takes the target fret and is
                // unmuted before the link is built.
                nextNote.setFret(fret);
                nextNote.setMute(false);
                note.buildHoPoFromRestoring(false);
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
            if (wasSlided) {
                note.setSlideMask(Note.SlideType.LEGATO.ordinal());
            }
            else {
                note.setSlideMask(Note.SlideType.NONE.ordinal());
                note.breakHoPoToNext();
            }
            Note nextNote = note.nextNoteSameString();
            if (nextNote != null) {
                // Mute and tie are restored first, then a note this command created is removed.
                nextNote.setMute(nextNoteWasMute);
                if (wasTiedOrigin) {
                    note.setTieOrigin(true);
                    nextNote.setTieDestination(true);
                }
            }
            if (needNote){
                Beat beat = note.getParentBeat().nextBeat();
                beat.removeNote(beat.noteAtStringIndex(note.getString()));
            }
            if (needBeat) {
                // This checks the beat after the note's beat, which is the one a needBeat execute
                // added.
                NotePadEditManagement.removeBeatIfEmpty(note.getParentBeat().nextBeat());
            }
        }
        hoPo = !hoPo;
    }
}
