/*
 * Turns a beat into a rest by clearing its brush, its mute and all of its notes, and undoes this
 * on the next call. The constructor saves the brush flag, brush direction, mute flag and clones of
 * the notes, because execute removes them from the beat. With needBeat set, resting also adds an
 * empty beat after this one. Undo then calls removeBeatIfEmpty on the beat at the stored index
 * instead of restoring the saved state.
 */
package com.prilevio.guitarpro.notepad.commands.beat;

import com.prilevio.guitarpro.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.notepad.NotePadEditManagement;
import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ConcreteCommand: BeatRest
 * 
 */
public class BeatRestCommand extends ConcreteCommand {
	private boolean rest;
	/**
	 * Set by the caller. It also decides which undo path is taken.
	 */
	private final boolean needBeat;
	private final boolean wasBrush;
	private final boolean wasBrushUp;
	private final boolean wasMute;
	private final List<Note> notes;

	public BeatRestCommand(Beat beat, boolean rest, boolean needBeat) {
		super();
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.rest = rest;
		this.needBeat = needBeat;
		this.wasBrush = beat.isBrush();
		this.wasBrushUp = beat.isBrushIsUp();
		this.wasMute = beat.isMute();
		notes = new ArrayList<Note>(beat.getNotes().size());
		for (Note note : beat.getNotes()) {
			notes.add(note.clone());
		}
	}

	@Override
	public void execute() {
		Beat b = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
		if (rest) {
			// Doing Pause
			if (needBeat) {
				NotePadBarsManagement.addEmptyBeatAfterBeat(b);
			}
			b.setBrush(false);
			b.setBrushIsUp(false);
			b.setMute(false);
			// Each note's hopo and tie links in both directions are broken before all of the notes
			// are removed.
			for (Note n : b.getNotes()) {
				n.breakHoPoFromPrevious();
				n.breakHoPoToNext();
				n.breakTieNoteFromPrevious(false);
				n.breakTieNoteToNext(true);
			}
			b.removeAllNote();
		} else {
			// Cancelling Pause
			if (needBeat) {
				// remove empty beat
				NotePadEditManagement.removeBeatIfEmpty(b);
			} else {
				// reuse beat
				b.setBrush(wasBrush);
				b.setBrushIsUp(wasBrushUp);
				b.setMute(wasMute);
				for (Note n : notes) {
					// The saved clone itself is added. The note then found on its string gets its
					// hopo and tie links rebuilt from the saved flags.
					b.addNote(n);
					final Note beatNote = b.noteAtStringIndex(n.getString());
					if (n.isHopoOrigin() || n.isHopoDestination()) {
						beatNote.restoreHoPoFromOriginAndDestination(n.isHopoOrigin(), n.isHopoDestination());
					}
					if (n.isTieDestination()) {
						beatNote.buildTieNotesBefore();
					}
					if (n.isTieOrigin()) {
						beatNote.buildTieNotesAfter();
					}
				}
			}
		}
		rest = !rest;
	}
}
