/*
 * Sets a beat's dot count, then switches between one dot and none on every later call.
 */
package com.prilevio.guitarpro.notepad.commands.beat;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

/**
 * 
 * ConcreteCommand: BeatDotted
 * 
 */
public class BeatDottedCommand extends ConcreteCommand {

	private int dots;

	public BeatDottedCommand(Beat beat, int dots) {
		super();
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.dots = dots;
	}

	@Override
	public void execute() {
		Beat b = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
		b.setDots(dots);
		// Any count other than 1 leads to one dot next. For example, a start of 2 sets 2, then 1,
		// then 0, then 1.
		dots = dots == 1 ? 0 : 1;
	}
}
