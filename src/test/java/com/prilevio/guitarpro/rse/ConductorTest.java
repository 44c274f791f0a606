package com.prilevio.guitarpro.rse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.importers.gpx.GPXLoader;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.testsupport.ShadowPcmAudioTrack;
import com.prilevio.guitarpro.testsupport.TestScores;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A score played by the Conductor through its instruments and sample players into the AudioTrack. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmAudioTrack.class)
public class ConductorTest {

    private static final int QUARTER = 8000;
    private Score score;

    /**
     * The test score with a third track, a drum kit: a kick (element 0) on beat 2 and a snare
     * (element 1) on beat 4 of each bar, between the guitar's notes.
     */
    private static final String WITH_DRUMS = TestScores.GPIF
            .replace("<Tracks>0 1</Tracks>", "<Tracks>0 1 2</Tracks>")
            .replace("</Track></Tracks>", "</Track><Track id=\"2\"><Name>Drums</Name><Instrument ref=\"drmkt\"/>"
                    + "</Track></Tracks>")
            .replace("<Bars>0 1</Bars>", "<Bars>0 1 2</Bars>")
            .replace("</Bar></Bars>", "</Bar><Bar id=\"2\"><Clef>Neutral</Clef><Voices>2 -1 -1 -1</Voices></Bar></Bars>")
            .replace("</Voice></Voices>", "</Voice><Voice id=\"2\"><Beats>1 4 1 5</Beats></Voice></Voices>")
            .replace("</Beat></Beats>", "</Beat><Beat id=\"4\"><Rhythm ref=\"0\"/><Notes>2</Notes></Beat>"
                    + "<Beat id=\"5\"><Rhythm ref=\"0\"/><Notes>3</Notes></Beat></Beats>")
            .replace("</Notes><Rhythms>", drum(2, 0) + drum(3, 1) + "</Notes><Rhythms>");

    private static String drum(int id, int element) {
        return "<Note id=\"" + id + "\"><Properties><Property name=\"Element\"><Element>" + element
                + "</Element></Property><Property name=\"Variation\"><Variation>0</Variation></Property>"
                + "</Properties></Note>";
    }

    /** The player the conductor reports to; it keeps the count-in beats it is told. */
    public static class CountingPlayer extends PlayerActivity {
        final List<String> counts = new ArrayList<>();

        @Override
        public void countdownNotification(int currentCounting, int maximum) {
            counts.add(currentCounting + "/" + maximum);
        }
    }

    @Before
    public void loadScore() {
        ApplicationModel.getInstance(RuntimeEnvironment.getApplication());
        Conductor.loadSoundbanksDefinitions(RuntimeEnvironment.getApplication().getResources());
        score = load(TestScores.GPIF);
    }

    private static Score load(String gpif) {
        ByteArrayInputStream in = new ByteArrayInputStream(TestScores.gpx(gpif));
        in.mark(0);
        Score loaded = new GPXLoader().loadScoreAt(in);
        assertNotNull(loaded);
        return loaded;
    }

    /** A conductor playing for a player, as the player activity makes it, with the guitar muted. */
    private Conductor clicking(CountingPlayer player) {
        Conductor conductor = new Conductor(1);
        conductor.setPlayer(player);
        conductor.setScore(score);
        conductor.setHasMetronome(true);
        conductor.setMetronomeVolume(1.0f);
        score.getTrackByIndex(0).setMute(true);
        return conductor;
    }

    private static CountingPlayer player() {
        return Robolectric.buildActivity(CountingPlayer.class).get();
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
    public static double pitch(short[] pcm, int from, int to) {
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
    public void aBendHeldBetweenItsMiddleOffsetsStaysAtItsMiddlePitch() throws Exception {
        // A2 bent up a tone over the first 30% of the quarter, held to 70%, then released
        score = load(TestScores.GPIF.replace("<Fret>5</Fret></Property></Properties></Note><Note id=\"1\"",
                "<Fret>5</Fret></Property>" + bend("Bended", "<Enable/>") + bend("BendOriginValue", 0)
                        + bend("BendMiddleValue", 100) + bend("BendDestinationValue", 0) + bend("BendMiddleOffset1", 30)
                        + bend("BendMiddleOffset2", 70) + bend("BendDestinationOffset", 100)
                        + "</Properties></Note><Note id=\"1\""));
        short[] pcm = play(new Conductor(1), QUARTER);
        assertEquals(123.5, pitch(pcm, 3000, 5000), 2);
    }

    private static String bend(String name, Object value) {
        return "<Property name=\"" + name + "\">" + (value instanceof String ? value : "<Float>" + value + "</Float>")
                + "</Property>";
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

    /** The loudness of the click or hit due on beat {@code q} (a slice of 256 samples may start it early). */
    private static double hit(short[] pcm, int q) {
        int from = Math.max(0, q * QUARTER - 300);
        return rms(pcm, from, from + 1300);
    }

    @Test
    public void aDrumTrackSoundsItsElementsAndASoloSilencesTheOtherTracks() throws Exception {
        score = load(WITH_DRUMS);
        short[] pcm = play(new Conductor(1), 4 * QUARTER);
        // the guitar's A2 on beat 1, the kick on beat 2, the snare on beat 4
        assertEquals(110, pitch(pcm, 1000, 5000), 4);
        assertTrue(hit(pcm, 1) > 500);
        assertTrue(hit(pcm, 3) > 500);

        // the drums alone: silence where the guitar plays, and two elements that sound apart
        score.getTrackByIndex(2).setSolo(true);
        pcm = play(new Conductor(1), 4 * QUARTER);
        assertTrue(rms(pcm, 0, QUARTER - 300) < 1);
        assertTrue(rms(pcm, 2 * QUARTER, 3 * QUARTER - 300) < 1);
        double kick = pitch(pcm, QUARTER - 300, QUARTER + 2000);
        double snare = pitch(pcm, 3 * QUARTER - 300, 3 * QUARTER + 2000);
        assertTrue(hit(pcm, 1) > 500 && hit(pcm, 3) > 500);
        assertTrue(kick + " " + snare, Math.abs(kick - snare) > 100);
    }

    @Test
    public void theMetronomeClicksEachBeatWithTheChosenSoundAndAnAccentWhenAsked() throws Exception {
        CountingPlayer player = player();
        Conductor conductor = clicking(player);
        short[] pcm = play(conductor, 4 * QUARTER + 1000);
        for (int q = 0; q < 4; q++) {
            assertTrue(hit(pcm, q) > 1000);
            assertTrue(rms(pcm, q * QUARTER + 1500, (q + 1) * QUARTER - 300) < 1);
        }
        // unaccented, the first click is the others' click
        assertEquals(hit(pcm, 1), hit(pcm, 0), 0.1 * hit(pcm, 1));
        double click = pitch(pcm, QUARTER - 300, QUARTER + 800);

        conductor = clicking(player);
        conductor.setAccentuateFirstBeat(true);
        pcm = play(conductor, 2 * QUARTER);
        assertTrue(hit(pcm, 0) > 1.3 * hit(pcm, 1));

        conductor = clicking(player);
        conductor.setMetronomeBank(3);
        pcm = play(conductor, 2 * QUARTER);
        assertTrue(hit(pcm, 1) > 1000);
        assertTrue(Math.abs(pitch(pcm, QUARTER - 300, QUARTER + 800) - click) > 100);
    }

    @Test
    public void countInNotifiesItsBeatsBeforeTheMusicAndALoopRestartsAtItsFirstBar() throws Exception {
        CountingPlayer player = player();
        Conductor conductor = new Conductor(1);
        conductor.setPlayer(player);
        conductor.setScore(score);
        conductor.setShouldCountdown(true);
        short[] pcm = play(conductor, 6 * QUARTER);
        // the audio output reports that it has played the count-in bar, and the player polls the cursor
        conductor.setRealPlaybackPosition(4 * QUARTER);
        conductor.getDelayedCursorPos();
        assertEquals(List.of("0/3", "1/3", "2/3", "3/3"), player.counts);
        // a bar of clicks alone, then the score from its first note
        assertTrue(hit(pcm, 0) > 200 && hit(pcm, 3) > 200);
        assertTrue(rms(pcm, 1500, QUARTER - 300) < 1);
        assertEquals(110, pitch(pcm, 4 * QUARTER + 1000, 4 * QUARTER + 5000), 4);

        // the guitar rests in bar 2; a loop on bar 1 plays its A2 again in its place
        score = load(TestScores.GPIF.replaceFirst("(<MasterBar>.*?</MasterBar><MasterBar><Time>4/4</Time><Bars>)0",
                "$12").replace("</Bar></Bars>", "</Bar><Bar id=\"2\"><Clef>G2</Clef><Voices>1 -1 -1 -1</Voices></Bar></Bars>"));
        pcm = play(new Conductor(1), 5 * QUARTER);
        assertTrue(rms(pcm, 4 * QUARTER, 5 * QUARTER) < 1);
        conductor = new Conductor(1);
        conductor.setScore(score);
        conductor.setLoopBegin(0);
        conductor.setLoopThroughScore(true);
        pcm = play(conductor, 5 * QUARTER);
        assertEquals(110, pitch(pcm, 4 * QUARTER + 1000, 4 * QUARTER + 5000), 4);
    }
}
