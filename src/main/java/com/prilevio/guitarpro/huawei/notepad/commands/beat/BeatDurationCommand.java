/*
 * Moves a beat's rhythm one step along a fixed list from whole to thirty-second, toward
 * thirty-second when the flag is set and toward whole otherwise. It then flips the flag so the
 * next run steps back.
 */
package com.prilevio.guitarpro.huawei.notepad.commands.beat;

import com.prilevio.guitarpro.huawei.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;

import java.util.Arrays;
import java.util.List;

public class BeatDurationCommand extends ConcreteCommand {
    private static final Beat.RhythmValue[] rhythms = {
            Beat.RhythmValue.NOTEVALUE_WHOLE,
            Beat.RhythmValue.NOTEVALUE_HALF,
            Beat.RhythmValue.NOTEVALUE_QUARTER,
            Beat.RhythmValue.NOTEVALUE_EIGHTH,
            Beat.RhythmValue.NOTEVALUE_SIXTEENTH,
            Beat.RhythmValue.NOTEVALUE_THIRTY_SECOND
    };
    private static final List<Beat.RhythmValue> onList = Arrays.asList(rhythms);
    private boolean plus;

    public BeatDurationCommand(Beat beatRef, boolean increaseDuration){
        scoreModelIndex = new ScoreModelIndex(beatRef);
        plus = increaseDuration;
    }

    public void execute() {
        Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);
        // A rhythm outside the list gives -1, so a set flag jumps to whole and a clear flag does
        // nothing.
        int currentIndex = onList.indexOf(beat.getRhythm());

        if (!plus && currentIndex > 0) {
            currentIndex--;
            beat.setRhythm(onList.get(currentIndex));
        } else if (plus && currentIndex < onList.size() - 1) {
            // For example, quarter at index 2 becomes eighth at index 3, and the next run returns
            // it to quarter.
            currentIndex++;
            beat.setRhythm(onList.get(currentIndex));
        } else {
            // At either end of the list, or for an unknown rhythm with a clear flag, nothing
            // changes and the flag is not flipped.
            return;
        }

        plus = !plus;
    }
}
