/*
 * Sets a beat's mute flag to the stored value, then flips that value so each later call sets the
 * opposite.
 */
package com.prilevio.guitarpro.notepad.commands.beat;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

/**
 * 
 * ConcreteCommand: BeatPalmMute
 * 
 */
public class BeatPalmMuteCommand extends ConcreteCommand {

	/**
	 * The value the next execute writes. It starts as the constructor argument.
	 */
	private boolean PMValue;

	public BeatPalmMuteCommand(Beat beat, boolean PMValue) {
		super();
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.PMValue = PMValue;
	}

	@Override
	public void execute() {
		Beat b = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
		b.setMute(PMValue);
		PMValue = !PMValue;
	}
}
