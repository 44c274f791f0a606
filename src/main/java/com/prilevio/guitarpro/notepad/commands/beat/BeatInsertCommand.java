/*
 * Inserts a new empty beat in front of a target beat and removes it again on the next call. When
 * the target has a previous beat, the new beat copies its rhythm, dots and tuplet ratio. A clone
 * of the target is kept so that, on removal, the target's notes can get their hopo and tie links
 * back. Before the insert, the stored index points at the target. After the insert it points at
 * the new beat, which is how the removal branch finds the beat to remove.
 */
package com.prilevio.guitarpro.notepad.commands.beat;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.Voice;

/**
 * 
 * ConcreteCommand: BeatInsert
 * 
 */
public class BeatInsertCommand extends ConcreteCommand {

	private Beat original;
	private boolean insert;
	private Beat nextToOriginal;

	public BeatInsertCommand(Beat beat, boolean insert) {
		super();
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.insert = insert;
		final Beat original = new Beat();
		final Beat previous = beat.previousBeat();
		if (previous != null) {
			original.setRhythm(previous.getRhythm());
			original.setDots(previous.getDots());
			original.setTupletNum(previous.getTupletNum());
			original.setTupletDen(previous.getTupletDen());
		}
		try {
			this.original = original;
			// The clone records the target's tie and hopo flags before the insert cuts them.
			this.nextToOriginal = beat.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void execute() {
		Beat beat = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
		// If there is no beat at the stored index, nothing happens and the flag is not flipped.
		if (beat == null) {
			return;
		}
		Voice v = beat.getParentVoice();
		if (insert) {
			// The target's links from its previous beat are cut, because the new beat now sits
			// between them.
			beat.breakHopoNotesFromPrevious();
			beat.breakTieNotesFromPrevious(true);
			v.insertBeatAtIndex(this.original, beat.getIndex());
			// The inserted beat is trimmed to the string count of the track at the stored track
			// index.
			v.getBeatAtIndex(original.getIndex()).removeNoteOutOfBounds(super.score.getTrackByIndex(this.scoreModelIndex.getTrackIndex()).stringCount());
		} else {
			// Here the stored index finds the inserted beat, so its next beat is the target. The
			// target's notes are matched by string to the saved clone.
			final Beat other = beat.nextBeat();
			v.removeBeatAtIndex(beat.getIndex());
			for (Note n : other.getNotes()) {
				final Note ref = nextToOriginal.noteAtStringIndex(n.getString());
				n.restoreHoPoFromOriginAndDestination(ref.isHopoOrigin(), ref.isHopoDestination());
				if (ref.isTieDestination()) {
					n.buildTieNotesBefore();
				}
				if (ref.isTieOrigin()) {
					n.buildTieNotesAfter();
				}
			}
		}
		insert = !insert;
	}
}
