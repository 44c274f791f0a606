/*
 * Checks the bar order that PlaylistBuilder.buildPlaylistForScore returns for scores built in
 * code, one with a counted repeat and one with a da capo al fine jump; each entry is a master bar
 * index.
 */
package com.prilevio.guitarpro.rse;

import static org.junit.Assert.assertEquals;

import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Score;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bar order a score is played in, as the Conductor has it built by PlaylistBuilder. */
@RunWith(RobolectricTestRunner.class)
public class UnrollerTest {

    /**
     * Returns a score of barCount default master bars, indexed 0 to barCount - 1 in the order they
     * were added.
     */
    private static Score scoreOf(int barCount) {
        Score score = new Score();
        for (int i = 0; i < barCount; i++) {
            score.addMasterBar(new MasterBar());
        }
        return score;
    }

    @Test
    public void repeatedBarsArePlayedAsManyTimesAsTheRepeatCountSays() {
        Score score = scoreOf(3);
        // Bar 1 ends a repeat, so bars 0 and 1 form the repeated section.
        score.getMasterBarByIndex(1).setRepeatEnd(true);
        // A count of 3 means the section is heard three times in all, so 0, 1 appears three times
        // before bar 2 plays once.
        score.getMasterBarByIndex(1).setRepeatCount(3);
        assertEquals(Arrays.asList(0, 1, 0, 1, 0, 1, 2), PlaylistBuilder.buildPlaylistForScore(score));
    }

    @Test
    public void daCapoAlFineReplaysFromTheStartAndStopsAtFine() {
        Score score = scoreOf(3);
        // Fine is at bar 0 and D.C. al Fine at bar 2, so after bar 2 the order jumps back to bar 0
        // and stops there, giving 0, 1, 2, 0.
        score.setFineBarNumber(0);
        score.setDaCapoAlFineBarNumber(2);
        assertEquals(Arrays.asList(0, 1, 2, 0), PlaylistBuilder.buildPlaylistForScore(score));
    }
}
