/*
 * Sets the dot count of one beat to a stored value, then switches that value between 1 and 0 for
 * the next run; for example, a starting value of 2 sets 2, and 1 follows.
 */
package com.prilevio.guitarpro.huawei.notepad.commands.beat;

import com.prilevio.guitarpro.huawei.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;

public class BeatDottedCommand extends ConcreteCommand {

    private int dots;

    public BeatDottedCommand(Beat beatRef, int buttonId){
        scoreModelIndex = new ScoreModelIndex(beatRef);
        dots = buttonId;
    }

    public void execute() {
        Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);
        // TODO : do we need to handle double dot ?
        beat.setDots(dots);
        // toggle the value
        dots = (dots == 1) ? 0 : 1;
    }
}
