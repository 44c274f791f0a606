package com.prilevio.guitarpro.rse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.importers.gpx.GPXLoader;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.testsupport.ShadowPcmAudioTrack;
import com.prilevio.guitarpro.testsupport.TestScores;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A score played by the Conductor through its instruments and sample players into the AudioTrack. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmAudioTrack.class)
public class ConductorTest {

    private static final int QUARTER = 8000;
    private Score score;

    @Before
    public void loadScore() {
        ApplicationModel.getInstance(RuntimeEnvironment.getApplication());
        Conductor.loadSoundbanksDefinitions(RuntimeEnvironment.getApplication().getResources());
        ByteArrayInputStream in = new ByteArrayInputStream(TestScores.gpx(TestScores.GPIF));
        in.mark(0);
        score = new GPXLoader().loadScoreAt(in);
        assertNotNull(score);
    }

    /** The PCM of the first samples the conductor plays of the score. */
    private short[] play(Conductor conductor, int samples) throws InterruptedException {
        if (conductor.getScore() == null) {
            conductor.setScore(score);
        }
        ShadowPcmAudioTrack.reset();
        conductor.play();
        short[] pcm = ShadowPcmAudioTrack.await(samples);
        conductor.pause();
        // the writing thread may still be finishing its last buffer
        Thread.sleep(300);
        return pcm;
    }

    static double rms(short[] pcm, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (double) pcm[i] * pcm[i];
        }
        return Math.sqrt(sum / (to - from));
    }

    /** The frequency whose period best repeats the signal (autocorrelation, 40 Hz..1 kHz). */
    static double pitch(short[] pcm, int from, int to) {
        int best = 0;
        double bestScore = 0;
        double[] scores = new double[401];
        for (int lag = 16; lag <= 400; lag++) {
            double s = 0;
            for (int i = from; i < to - lag; i++) {
                s += (double) pcm[i] * pcm[i + lag];
            }
            scores[lag] = s;
            if (s > bestScore) {
                bestScore = s;
                best = lag;
            }
        }
        // the shortest lag that repeats nearly as well as the best one is the period
        for (int lag = 16; lag < best; lag++) {
            if (scores[lag] > 0.9 * bestScore && scores[lag] >= scores[lag - 1] && scores[lag] >= scores[lag + 1]) {
                best = lag;
                break;
            }
        }
        return 16000.0 / best;
    }

    @Test
    public void eachNoteSoundsAtItsPitchWhenDueAndRestsAreSilent() throws Exception {
        short[] pcm = play(new Conductor(1), 5 * QUARTER);
        // guitar, bar 1: A2 (110 Hz) on beat 1, A4 (440 Hz) on beat 3, each fading out in the rest after it
        assertEquals(110, pitch(pcm, 1000, 5000), 4);
        assertTrue(rms(pcm, QUARTER + 2000, 2 * QUARTER - 1000) < 1);
        assertEquals(440, pitch(pcm, 2 * QUARTER + 1000, 2 * QUARTER + 5000), 15);
        assertTrue(rms(pcm, 3 * QUARTER + 2000, 4 * QUARTER - 1000) < 1);
        // bar 2 starts over with A2
        assertTrue(rms(pcm, 4 * QUARTER, 4 * QUARTER + 2000) > 500);
    }

    @Test
    public void theTempoRatioSetsTheSpeedAndAMutedTrackIsSilent() throws Exception {
        Conductor conductor = new Conductor(1);
        conductor.setScore(score);
        conductor.setTempoRatio(2.0f);
        short[] pcm = play(conductor, 2 * QUARTER);
        // at twice the speed, the A4 of beat 3 comes after half the time
        assertTrue(rms(pcm, QUARTER / 2 + 2000, QUARTER - 1000) < 1);
        assertEquals(440, pitch(pcm, QUARTER + 500, QUARTER + 3000), 15);

        score.getTrackByIndex(0).setMute(true);
        pcm = play(new Conductor(1), 2 * QUARTER);
        assertTrue(rms(pcm, 0, 2 * QUARTER) < 1);
    }

    @Test
    public void aMidiProgramFindsTheNearestPitchedSoundbank() {
        // 31 (guitar harmonics) is played by the distortion guitar, 120 (guitar fret noise) by
        // the steel guitar, and program 0 by the piano rather than the drum kit that shares it
        assertEquals("DistortionGuitar", Conductor.soundBankByMIDIValue(31).getName());
        assertEquals("SteelGuitar", Conductor.soundBankByMIDIValue(120).getName());
        assertEquals("AcPiano", Conductor.soundBankByMIDIValue(0).getName());
        assertTrue(Conductor.soundBankByName("drumkit").isDrumkit());
    }
}
