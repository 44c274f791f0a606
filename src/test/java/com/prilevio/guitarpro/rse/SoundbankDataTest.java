/*
 * Loads the soundbank definitions once per test and checks that the bundled sound data covers what
 * playback asks for. Every named melodic bank must yield a substantial sample within six semitones
 * of each pitch from 23 to 102. Every MIDI program except 9 must map to a bank, and the drum kit
 * must yield a sample for each element and variation. The twelve metronome sounds must load as 16
 * kHz one-shot samples.
 */
package com.prilevio.guitarpro.rse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.rse.instruments.RSEDrumKit;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Soundbank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The soundbank definitions (raw/soundbank_desc), their samples (raw/soundbank) and the metronome sounds. */
@RunWith(RobolectricTestRunner.class)
public class SoundbankDataTest {

    /** Every bank the importers, the instruments' defaults, the editor and the exporter ask for by name. */
    private static final String[] NAMES = {"AltoSax", "BaritoneSax", "Clarinet", "Tuba", "Bassoon", "Celesta",
            "StringEnsemble", "Cello", "SynthLead", "Contrabass", "EnglishHorn", "SynthBass", "Flute", "BrassSection",
            "FrenchHorn", "AcPiano", "Harp", "Harpsichord", "SynthPad", "Organ", "TinkleBell", "Agogo", "ElPiano",
            "ReverseCymbal", "ChoirAahs", "Oboe", "Piccolo", "Recorder", "SynthBrass", "SopranoSax", "TenorSax",
            "MelodicTom", "TaikoDrum", "Timpani", "Trombone", "Trumpet", "Vibraphone", "Viola", "Violin", "Xylophone",
            "Cowbell", "CleanElGuitar", "JazzGuitar", "OverdriveGuitar", "DistortionGuitar", "SteelGuitar",
            "NylonGuitar", "TwelveStringsAcGuitar", "Banjo", "Ukulele", "Mandolin", "ElectricBassFinger",
            "AcousticBass", "SlapBass", "ElectricBassPick", "FretlessBass"};

    private Application app;

    @Before
    public void loadDefinitions() {
        app = RuntimeEnvironment.getApplication();
        // the samples are read from the raw soundbank through the application model's resources
        ApplicationModel.getInstance(app);
        Conductor.loadSoundbanksDefinitions(app.getResources());
    }

    /**
     * The note is placed in a beat and read back from that beat, as notes are when they come from
     * a score.
     */
    private static Note note(int element, int variation) {
        Note note = new Note();
        note.setElement(element);
        note.setVariation(variation);
        Beat beat = new Beat();
        beat.addNote(note);
        return beat.getNotes().get(0);
    }

    @Test
    public void everyNamedBankPlaysEachPitchFromItsNearestSample() {
        for (String name : NAMES) {
            Soundbank bank = Conductor.soundBankByName(name);
            assertNotNull(name, bank);
            assertFalse(name, bank.isDrumkit());
            // MIDI 23 to 102 is the pitch range each bank must cover.
            for (int pitch = 23; pitch <= 102; pitch++) {
                SamplePlayer player = bank.samplePlayerForNotePlayerAtMidiPitch(note(0, 0), pitch);
                assertNotNull(name + " " + pitch, player);
                // More than 1000 samples of data rule out an empty or stub sample.
                assertTrue(name + " " + pitch, player.sampleData.length > 1000);
                // A limit of six semitones means no pitch is played from a sample more than half
                // an octave away.
                assertTrue(name + " " + pitch, Math.abs(player.getSemitones()) <= 6);
            }
        }
    }

    @Test
    public void everyMidiProgramOfAnImportedTrackFindsABank() {
        // All 128 General MIDI programs, 0 to 127.
        for (int program = 0; program < 128; program++) {
            // the glockenspiel has no bank of its own; its track takes the instrument's default
            if (program != 9) {
                assertNotNull("program " + program, Conductor.soundBankByMIDIValue(program));
            }
        }
    }

    @Test
    public void drumKitPlaysEveryElementAndVariation() {
        // The kit is looked up under "Drumkit" here.
        Soundbank kit = Conductor.soundBankByName("Drumkit");
        assertTrue(kit.isDrumkit());
        // Every pair of element and variation must resolve, ELEMENT_COUNT × VARIATION_COUNT
        // lookups in all.
        for (int element = 0; element < RSEDrumKit.ELEMENT_COUNT; element++) {
            for (int variation = 0; variation < RSEDrumKit.VARIATION_COUNT; variation++) {
                SamplePlayer player = kit.samplePlayerForNote(note(element, variation));
                assertNotNull(element + "/" + variation, player);
                assertTrue(element + "/" + variation, player.sampleData.length > 100);
            }
        }
    }

    @Test
    public void metronomeSoundsLoadAsTheConductorLoadsThem() {
        Resources res = app.getResources();
        // Six sounds from the two plain metronomes and five strong/soft pairs.
        int[] sounds = {R.raw.metronome1, R.raw.metronome2, R.raw.metronome_bongo_strong, R.raw.metronome_bongo_soft,
                R.raw.metronome_claves_strong, R.raw.metronome_claves_soft, R.raw.metronome_cowbell_strong,
                R.raw.metronome_cowbell_soft, R.raw.metronome_hihat_strong, R.raw.metronome_hihat_soft,
                R.raw.metronome_snare_strong, R.raw.metronome_snare_soft};
        for (int id : sounds) {
            SamplePlayer player = new SamplePlayer();
            // Each sound is named by its resource's string value.
            assertTrue(player.loadSample(res.getString(id), res.openRawResource(id)));
            assertEquals(16000, player.sampleRateOfWav);
            assertTrue(player.sampleData.length > 100);
            // A click without a loop ends when its data runs out rather than ringing on.
            assertFalse(player.isLoop());
        }
    }
}
