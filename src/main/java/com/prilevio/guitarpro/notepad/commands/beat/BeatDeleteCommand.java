/*
 * Removes a beat from its voice and puts a saved copy back on the next call, switching on the
 * delete flag. The constructor clones the beat with its index, and also the beat after it. After a
 * delete, the hopo and tie flags from that clone are rebuilt on the next beat. After a restore,
 * the same flags from the saved beat are rebuilt on the reinserted beat. When the beat is the only
 * one in its voice, a BarInsertCommand with false runs before the delete, and one with true runs
 * after the restore.
 */
package com.prilevio.guitarpro.notepad.commands.beat;

import com.prilevio.guitarpro.notepad.commands.BarInsertCommand;
import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.Voice;

/**
 * 
 * ConcreteCommand: BeatDelete
 * 
 */
public class BeatDeleteCommand extends ConcreteCommand {

	private Beat original;
	private boolean delete;
	private Beat nextToOriginal;
	private final boolean needBar;

	public BeatDeleteCommand(Beat beat, boolean delete) {
		super();
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.delete = delete;
		// True when the beat is alone in its voice, which brings in the bar insert around both the
		// delete and the restore.
		this.needBar = beat.getParentVoice().beatCount() == 1 ? true : false;
		try {
			this.original = beat.clone();
			this.original.setIndex(beat.getIndex());
			this.nextToOriginal = beat.nextBeat() != null ? beat.nextBeat().clone() : null;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void execute() {
		Beat b = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
		if (delete) {
			// Deleting
			Voice v = b.getParentVoice();
			Beat other = null;
			if (needBar) {
				new BarInsertCommand(b, false, v.getIndex()).execute();
				// The bar insert changes the model, so the beat and its voice are looked up again
				// from the stored index.
				b = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
				v = b.getParentVoice();
			}
			// The beat's hopo and tie links are broken, and its next beat is read while the beat
			// is still in the voice.
			b.breakHopoNotes();
			b.breakTieNotes();
			other = b.nextBeat();
			v.removeBeatAtIndex(original.getIndex());
			// The next beat's notes are matched by string to the saved clone and get back its hopo
			// and tie flags. Strings that have no note in the clone are left unchanged.
			if (other != null && nextToOriginal != null) {
				for (Note n : other.getNotes()) {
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
		} else {
			// Cancelling deletion
			if (b != null) {
				// If a beat now sits at the stored index, its links from the previous beat are cut
				// before the saved copy is inserted ahead of it.
				b.breakHopoNotesFromPrevious();
				b.breakTieNotesFromPrevious(true);
			}
			Voice v = super.score.findVoiceFromScoreModelIndex(scoreModelIndex);
			v.insertBeatAtIndex(this.original, original.getIndex());
			// The notes of the reinserted beat, found by string, have their hopo and tie links
			// rebuilt from the saved flags.
			final Beat beat = v.getBeatAtIndex(original.getIndex());
			for (Note n : original.getNotes()) {
				Note other = beat.noteAtStringIndex(n.getString());
				other.restoreHoPoFromOriginAndDestination(n.isHopoOrigin(), n.isHopoDestination());
				if (n.isTieDestination()) {
					other.buildTieNotesBefore();
				}
				if (n.isTieOrigin()) {
					other.buildTieNotesAfter();
				}
			}
			if (needBar) {
				new BarInsertCommand(beat, true, v.getIndex()).execute();
			}
		}
		delete = !delete;
	}
}
