/*
 * Sets a beat's rhythm value and then swaps the stored old and new values. Successive calls
 * therefore alternate between the given value and the value the beat had at construction.
 */
package com.prilevio.guitarpro.notepad.commands.beat;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

/**
 * 
 * ConcreteCommand: BeatRhythm
 * 
 */
public class BeatRhythmCommand extends ConcreteCommand {

	private Beat.RhythmValue oldValue;
	private Beat.RhythmValue newValue;

	public BeatRhythmCommand(Beat beat, Beat.RhythmValue rhythm) {
		super();
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.oldValue = beat.getRhythm();
		this.newValue = rhythm;
	}

	@Override
	public void execute() {
		Beat b = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
		b.setRhythm(newValue);
		newValue = oldValue;
		// oldValue takes the value just written, so the next call writes the previous rhythm back.
		oldValue = b.getRhythm();
	}
}
