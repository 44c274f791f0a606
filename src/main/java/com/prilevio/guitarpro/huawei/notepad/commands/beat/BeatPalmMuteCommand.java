/*
 * Sets a beat's mute value to the stored flag and then flips the flag, so each later run reverses
 * the previous one; the beat is looked up again by its index on every run.
 */
package com.prilevio.guitarpro.huawei.notepad.commands.beat;

import com.prilevio.guitarpro.huawei.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;

public class BeatPalmMuteCommand extends ConcreteCommand {
    private boolean PMValue;

    public BeatPalmMuteCommand(Beat beat, boolean addPM){
        scoreModelIndex = new ScoreModelIndex(beat);
        PMValue = addPM;
    }

    public void execute() {
        score.findBeatFromScoreModelIndex(scoreModelIndex).setMute(PMValue);
        PMValue = !PMValue;
    }

}
