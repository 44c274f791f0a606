/*
 * Appends a copy of a beat to its voice, or places it just before the final beat when lastBar is
 * set, and removes it on the next call. The constructor clones the beat and clears every tie, hopo
 * and slide link on the clone. It stores the index of the anchor beat that the copy will follow
 * and already cuts that anchor's links to its next beat. It also keeps a clone of that next beat,
 * so undo can give it its links back.
 */
package com.prilevio.guitarpro.notepad.commands.beat;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.Voice;

/**
 * 
 * ConcreteCommand: BeatDuplicate
 * 
 */
public class BeatDuplicateCommand extends ConcreteCommand {

	private Beat original;
	private boolean duplicate;
	private Beat nextToOriginal;
	private final boolean lastBar;

	public BeatDuplicateCommand(Beat beat, boolean duplicate, boolean lastBar) {
		super();
		this.duplicate = duplicate;
		this.lastBar = lastBar;
		try {
			final Voice v = beat.getParentVoice();
			// With lastBar the anchor is the second-to-last beat. For example, a voice of 5 beats
			// gives index 3.
			Beat last = lastBar ? v.getBeatAtIndex(v.beatCount() - 2) : v.lastBeat();
			if (last != null) {
				if (last.nextBeat() != null) {
					this.nextToOriginal = last.nextBeat().clone();
				}
				this.scoreModelIndex = new ScoreModelIndex(last);
				// These links are cut in the constructor itself, before execute ever runs.
				last.breakTieNotesToNext(true);
				last.breakHopoNotesToNext();
			}
			this.original = beat.clone();
			// The copy carries no tie, hopo or slide links of its own.
			for (Note n : original.getNotes()) {
				n.setTieOrigin(false);
				n.setTieDestination(false);
				n.setHopoOrigin(false);
				n.setHopoDestination(false);
				n.setSlideMask(Note.SlideType.NONE.ordinal());
				n.setHopoNoteOrigin(null);
				n.setHopoNoteDestination(null);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void execute() {
		Beat b = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
		Voice v = b.getParentVoice();
		// The index of the voice's last beat, for example 4 in a voice of 5 beats.
		int selectedIndex = v.beatCount() - 1;
		if (duplicate) {
			// Doing duplication
			final Beat lb = b.nextBeat();
			// Whatever beat follows the anchor loses its links from it, because the copy is placed
			// after the anchor.
			if (lb != null) {
				lb.breakHopoNotesFromPrevious();
				lb.breakTieNotesFromPrevious(true);
			}
			if (lastBar) {
				v.insertBeatAtIndex(original, selectedIndex);
			} else {
				v.addBeat(original);
			}
		} else {
			// undo duplication
			v.removeBeatAtIndex(lastBar ? selectedIndex - 1 : selectedIndex);
			// The beat after the anchor gets back the hopo and tie flags saved in nextToOriginal,
			// matched by string.
			b = b.nextBeat();
			for (Note n : b.getNotes()) {
				Note ref = nextToOriginal.noteAtStringIndex(n.getString());
				if (ref != null) {
					n.restoreHoPoFromOriginAndDestination(ref.isHopoOrigin(), ref.isHopoDestination());
					if (ref.isTieDestination()) {
						n.buildTieNotesBefore();
					}
					if (ref.isTieOrigin()) {
						n.buildTieNotesAfter();
					}
				}
			}
		}
		duplicate = !duplicate;
	}
}
