/*
 * Moves a beat's rhythm value one step along a fixed list that runs from whole to thirty-second.
 * With plus set it moves to the next shorter value, otherwise to the next longer one. Each step
 * that succeeds flips plus, so the next call steps back. At either end of the list nothing changes
 * and plus keeps its value.
 */
package com.prilevio.guitarpro.notepad.commands.beat;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * ConcreteCommand: BeatDuration
 * 
 */
public class BeatDurationCommand extends ConcreteCommand {

	/**
	 * Ordered from longest to shortest, so moving to index + 1 halves the value.
	 */
	private final static Beat.RhythmValue[] rhythms = { Beat.RhythmValue.NOTEVALUE_WHOLE, Beat.RhythmValue.NOTEVALUE_HALF, Beat.RhythmValue.NOTEVALUE_QUARTER, Beat.RhythmValue.NOTEVALUE_EIGHTH, Beat.RhythmValue.NOTEVALUE_SIXTEENTH, Beat.RhythmValue.NOTEVALUE_THIRTY_SECOND };
	private final static List<Beat.RhythmValue> onList = Arrays.asList(rhythms);
	private boolean plus = false;

	public BeatDurationCommand(Beat beat, boolean plus) {
		super();
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.plus = plus;
	}

	@Override
	public void execute() {
		Beat b = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
		Beat.RhythmValue curr = b.getRhythm();
		// A rhythm that is not in the list gives -1. A minus step then does nothing, and a plus
		// step jumps to whole.
		int ind = onList.indexOf(curr);
		if (!plus && ind > 0) {
			b.setRhythm(onList.get(--ind));
		} else if (plus && ind < onList.size() - 1) {
			b.setRhythm(onList.get(++ind));
		} else {
			return;
		}
		plus = !plus;
	}
}
