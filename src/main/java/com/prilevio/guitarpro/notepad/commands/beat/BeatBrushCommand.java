/*
 * Turns brushing on or off for one beat, as a command that is run again and again. The constructor
 * saves the beat's position as a ScoreModelIndex, along with its brush flag and brush direction.
 * On each call, execute finds the beat again from that index and sets brush, direction and brush
 * duration. It then flips the stored brush flag, so the next call takes the other path.
 */
package com.prilevio.guitarpro.notepad.commands.beat;

import com.prilevio.guitarpro.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

/**
 * 
 * ConcreteCommand: BeatBrush
 * 
 */
public class BeatBrushCommand extends ConcreteCommand {

	private final boolean brushDirection;
	/**
	 * Brush state saved at construction. Only the middle branch of execute reads it, to give a
	 * brushed beat back its first direction.
	 */
	private final boolean originalBrushState;
	private final boolean originalBrushDirectionState;
	private boolean brush;
	
	public BeatBrushCommand(Beat beat, boolean brush, boolean brushDirection) {
		super();
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.brush = brush;
		this.brushDirection = brushDirection;
		this.originalBrushState = beat.isBrush();
		this.originalBrushDirectionState = beat.isBrushIsUp();
	}

	@Override
	public void execute() {
		Beat b = super.score.findBeatFromScoreModelIndex(scoreModelIndex);
		if (this.brush) {
			b.setBrush(true);
			b.setBrushIsUp(this.brushDirection);
		} else if (this.originalBrushState && this.originalBrushDirectionState != this.brushDirection) {
			b.setBrush(true);
			b.setBrushIsUp(this.originalBrushDirectionState);
		} else {
			b.setBrush(false);
			b.setBrushIsUp(false);
		}
		// This reads the beat's brush flag as set above. The brush lasts a quarter of the beat, e.g. 480
		// ticks gives 120, and 0 when off.
		b.setBrushDurationInTicks(b.isBrush() ? (b.theoricTickDuration() / 4) : 0);
		// Flipping the flag makes the next call take the opposite branch.
		brush = !brush;
	}
}
