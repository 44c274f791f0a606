/*
 * Sets a beat's tuplet ratio to 3 over 2, or back to 1 over 1, and flips the flag on each call so
 * successive calls alternate.
 */
package com.prilevio.guitarpro.notepad.commands.beat;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

/**
 * 
 * ConcreteCommand: BeatTuplet
 * 
 */
public class BeatTupletCommand extends ConcreteCommand {

	/**
	 * Public and flipped by every execute, so it always holds the choice the next call will apply.
	 */
	public boolean isTuplet;

	public BeatTupletCommand(Beat beat, boolean isTuplet) {
		super();
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.isTuplet = isTuplet;
	}

	@Override
	public void execute() {
		Beat b = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
		if (isTuplet) {
			b.setTupletNum(3);
			b.setTupletDen(2);
		} else {
			b.setTupletNum(1);
			b.setTupletDen(1);
		}
		isTuplet = !isTuplet;
	}
}
