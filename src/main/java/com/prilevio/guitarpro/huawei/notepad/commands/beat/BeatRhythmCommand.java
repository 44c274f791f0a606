/*
 * Sets a beat's rhythm and swaps the stored old and new values, so each run reverses the previous
 * one. For example, setting eighth on a quarter beat leaves quarter as the next value to set.
 */
package com.prilevio.guitarpro.huawei.notepad.commands.beat;

import com.prilevio.guitarpro.huawei.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;

public class BeatRhythmCommand extends ConcreteCommand {
    private Beat.RhythmValue oldValue;
    private Beat.RhythmValue newValue;

    public BeatRhythmCommand(Beat beat,  Beat.RhythmValue newRhythmValue) {
        scoreModelIndex = new ScoreModelIndex (beat);
        oldValue = beat.getRhythm();
        newValue = newRhythmValue;
    }

    @Override
    public void execute() {
        Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);
        beat.setRhythm(newValue);
        newValue  = oldValue;
        oldValue = beat.getRhythm();
    }
}
