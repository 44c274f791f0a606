/*
 * Checks the editor's instrument, tuning and General MIDI lists and the exporter's raw XML files
 * against each other, all read from the test application's resources. The first test walks every
 * listed instrument and needs its sound bank to be registered, its General MIDI entry to be
 * numeric, and each of its string counts to have a tuning set with one pitch per string. The
 * second test reads each RSE preset and the master track, lyric and misc fragments through
 * GPXExporter.getContentFromXML and checks for the elements the export needs.
 */
package com.prilevio.guitarpro.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.rse.Conductor;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor's instrument, string and tuning lists and the exporter's data files. */
@RunWith(RobolectricTestRunner.class)
public class EditorDataFilesTest {

    @Test
    public void everyListedInstrumentHasItsBankProgramAndATuningForEachStringCount() {
        Application app = RuntimeEnvironment.getApplication();
        // Soundbank definitions have to be loaded before the soundBankByName lookups inside the
        // loop, or every lookup would find nothing.
        Conductor.loadSoundbanksDefinitions(app.getResources());
        List<Hashtable<String, String>> instruments = GPXExporter.getInstrumentTypesFromString(app);
        Hashtable<String, List<Hashtable<String, String>>> tunings = GPXExporter.getTuningFromString(app);
        Hashtable<String, String[]> generalMidi = GPXExporter.getGeneralMIDIFromString(app);

        // the instrument list puts its last section header at position 19
        assertTrue(instruments.size() >= 15);
        for (Hashtable<String, String> instrument : instruments) {
            String bank = instrument.get("soundbank");
            // The bank name from the list has its spaces removed before the registry lookup, and
            // the bank name itself is the assertion message.
            assertNotNull(bank, Conductor.soundBankByName(bank.replace(" ", "")));
            // This line has no assertion but still checks: a bank missing from the General MIDI
            // table throws a NullPointerException, and a non-numeric first field throws a
            // NumberFormatException.
            Integer.parseInt(generalMidi.get(bank)[0]);
            assertNotNull(bank, instrument.get("gp6prefix"));
            String defaultType = instrument.get("defaultType");
            boolean defaultOffered = false;
            for (String count : instrument.get("stringsCount").split(" ")) {
                String key = instrument.get("tuning") + count;
                defaultOffered |= key.equals(defaultType);
                List<Hashtable<String, String>> set = tunings.get(key);
                assertFalse(key, set == null || set.isEmpty());
                // "5-d" is the only non-numeric count accepted here and means five strings; any
                // other text makes parseInt throw.
                int strings = count.equals("5-d") ? 5 : Integer.parseInt(count);
                // the editor's fretboard has an image for 4 to 8 strings
                assertTrue(key, strings >= 4 && strings <= 8);
                for (Hashtable<String, String> tuning : set) {
                    assertNotNull(key, tuning.get("name"));
                    // Each tuning holds one pitch per string, so "40 45 50 55 59 64" splits into 6
                    // parts and can only sit under a six-string key.
                    assertEquals(key, strings, tuning.get("tuning").split(" ").length);
                }
            }
            assertTrue(bank, defaultOffered);
        }
        // the new score of the editor starts on a steel guitar in standard tuning
        assertEquals("Standard", tunings.get("gtr6").get(0).get("name"));
        assertEquals("40 45 50 55 59 64", tunings.get("gtr6").get(0).get("tuning"));
        assertTrue(instruments.stream().anyMatch(i -> i.get("soundbank").equals("SteelGuitar")));
    }

    @Test
    public void exporterFragmentsAndPresetsAreReadable() {
        Application app = RuntimeEnvironment.getApplication();
        int[] presets = {R.raw.acoustic_bass, R.raw.slap_bass, R.raw.synth_bass, R.raw.electric_bass_pick,
                R.raw.fretless_bass, R.raw.electric_bass_finger, R.raw.distortion_guitar, R.raw.overdrive_guitar,
                R.raw.nylon_guitar, R.raw.clean_el_guitar, R.raw.jazz_guitar, R.raw.twelve_strings_ac_guitar,
                R.raw.mandolin, R.raw.ukulele, R.raw.banjo, R.raw.contrabass, R.raw.violin, R.raw.cello,
                R.raw.viola, R.raw.steel_guitar};
        for (int id : presets) {
            // Read with true, each preset must contain a Bank element and no text ending in
            // "Root>"; misc.xml, read with false, only has to come back non-null.
            String rse = GPXExporter.getContentFromXML(app, id, true);
            assertTrue(rse, rse.contains("<Bank>") && !rse.contains("Root>"));
        }
        assertTrue(GPXExporter.getContentFromXML(app, R.raw.steel_guitar, true).contains("<Bank>D-Steel</Bank>"));
        assertTrue(GPXExporter.getContentFromXML(app, R.raw.master_track, true).contains("<RSE>"));
        assertTrue(GPXExporter.getContentFromXML(app, R.raw.gpx_default_lyric, true).contains("<Lyrics"));
        assertNotNull(GPXExporter.getContentFromXML(app, R.raw.misc, false));
    }
}
