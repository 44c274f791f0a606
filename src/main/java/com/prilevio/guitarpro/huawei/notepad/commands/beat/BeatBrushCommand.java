/*
 * Sets or clears the brush stroke of one beat and flips its flag after every run, so the same
 * object both redoes and undoes. The constructor snapshots the beat's brush state and direction
 * for the path that turns the brush off.
 */
package com.prilevio.guitarpro.huawei.notepad.commands.beat;

import com.prilevio.guitarpro.huawei.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;

public class BeatBrushCommand extends ConcreteCommand {
    private boolean brush;
    private final boolean brushDirection;
    private final boolean originalBrushState;
    private final boolean originalBrushDirectionState;

    public BeatBrushCommand(Beat beatRef, boolean addBrush,boolean addBrushUp){
        scoreModelIndex = new ScoreModelIndex(beatRef);
        brush = addBrush;
        brushDirection = addBrushUp;
        originalBrushState = beatRef.isBrush();
        originalBrushDirectionState = beatRef.isBrushIsUp();
    }

    @Override
    public void execute() {
        Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);
        if (brush) {
            beat.setBrush(true);
            beat.setBrushIsUp(brushDirection);
        } else {
            // Turning the brush off when the original direction differs from the requested one
            // puts the original brush back instead of clearing it.
            if (originalBrushState && originalBrushDirectionState != brushDirection ) {
                beat.setBrush(true);
                beat.setBrushIsUp(originalBrushDirectionState);
            } else {
                beat.setBrush(false);
                beat.setBrushIsUp(false);
            }
        }
        // The flag is read before it flips, so a beat of 480 ticks gets a 120-tick brush; every
        // run that clears or restores the brush sets 0.
        beat.setBrushDurationInTicks(brush ? beat.theoricTickDuration()/4 : 0);
        brush = !brush;
    }
}
