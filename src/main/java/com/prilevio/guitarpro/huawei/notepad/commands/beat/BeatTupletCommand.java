/*
 * Switches a beat between a 3:2 tuplet ratio and a plain 1:1 ratio, choosing by the public flag
 * and flipping it after each run so the next run restores the other state.
 */
package com.prilevio.guitarpro.huawei.notepad.commands.beat;

import com.prilevio.guitarpro.huawei.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;

public class BeatTupletCommand extends ConcreteCommand {
    public boolean isTuplet;

    public BeatTupletCommand (Beat beat, boolean isActive) {
        scoreModelIndex = new ScoreModelIndex(beat);
        this.isTuplet = isActive;
    }

    @Override
    public void execute() {
        Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);
        if (isTuplet) {
            beat.setTupletNum(3);
            beat.setTupletDen(2);
        } else {
            beat.setTupletNum(1);
            beat.setTupletDen(1);
        }
        isTuplet = !isTuplet;
    }
}
