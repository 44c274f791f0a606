/*
 * Round-trips a hand-written GPIF score through the program's own reader and writer. The GPIF text
 * is packed into a .gpx by Filesystem and loaded with GPXLoader. It is then exported by
 * GPXExporter, saved, reopened through FileListDataSource and loaded again. The test then checks
 * that header texts, both tempo automations, the vibrato and the bend survive the loader,
 * exporter, loader sequence.
 */
package com.prilevio.guitarpro.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prilevio.guitarpro.filesystem.Filesystem;
import com.prilevio.guitarpro.importers.gpx.GPXLoader;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.ui.LibraryActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the exporter writes comes back the same through the .gpx loader. */
@RunWith(RobolectricTestRunner.class)
public class GPXExporterTest {

    private static String prop(String name, String element, String value) {
        return "<Property name=\"" + name + "\"><" + element + ">" + value + "</" + element + "></Property>";
    }

    /**
     * Two 4/4 bars on one six-string track. Bar 0 has a single half-note beat with a vibrato note
     * on string 2 at fret 7. Bar 1 has a bent note on string 1 at fret 8, then a rest beat with no
     * Notes element. Tempo automations give 96 at bar 0 and 140 at bar 1.
     */
    private static final String GPIF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GPIF>"
            + "<Score><Title>Slips</Title><Words>Lyricist</Words><Music>Composer</Music>"
            + "<Copyright>2026 Owner</Copyright></Score>"
            + "<MasterTrack><Tracks>0</Tracks><Automations>"
            + "<Automation><Type>Tempo</Type><Linear>false</Linear><Bar>0</Bar><Position>0</Position><Value>96 2</Value></Automation>"
            + "<Automation><Type>Tempo</Type><Linear>false</Linear><Bar>1</Bar><Position>0</Position><Value>140 2</Value></Automation>"
            + "</Automations></MasterTrack>"
            + "<Tracks><Track id=\"0\"><Name>Guitar</Name><Instrument ref=\"s-gtr6\"/><Properties>"
            + prop("Tuning", "Pitches", "40 45 50 55 59 64") + "</Properties></Track></Tracks>"
            + "<MasterBars><MasterBar><Time>4/4</Time><Bars>0</Bars></MasterBar>"
            + "<MasterBar><Time>4/4</Time><Bars>1</Bars></MasterBar></MasterBars>"
            + "<Bars><Bar id=\"0\"><Voices>0 -1 -1 -1</Voices></Bar><Bar id=\"1\"><Voices>1 -1 -1 -1</Voices></Bar></Bars>"
            + "<Voices><Voice id=\"0\"><Beats>0</Beats></Voice><Voice id=\"1\"><Beats>1 2</Beats></Voice></Voices>"
            + "<Beats><Beat id=\"0\"><Rhythm ref=\"0\"/><Notes>0</Notes></Beat>"
            + "<Beat id=\"1\"><Rhythm ref=\"0\"/><Notes>1</Notes></Beat><Beat id=\"2\"><Rhythm ref=\"0\"/></Beat></Beats>"
            + "<Notes><Note id=\"0\"><Vibrato>Slight</Vibrato><Properties>" + prop("String", "String", "2")
            + prop("Fret", "Fret", "7") + "</Properties></Note>"
            + "<Note id=\"1\"><Properties>" + prop("String", "String", "1") + prop("Fret", "Fret", "8")
            + "<Property name=\"Bended\"><Enable/></Property>" + prop("BendOriginValue", "Float", "25")
            + prop("BendMiddleValue", "Float", "50") + prop("BendDestinationValue", "Float", "100")
            + "</Properties></Note></Notes>"
            + "<Rhythms><Rhythm id=\"0\"><NoteValue>Half</NoteValue></Rhythm></Rhythms></GPIF>";

    private static Score load(InputStream in) {
        GPXLoader loader = new GPXLoader();
        // ByteArrayInputStream ignores the read limit, so this mark at the first byte stays valid
        // however far canImportData reads before loadScoreAt runs on the same stream.
        in.mark(0);
        assertTrue(loader.canImportData(in));
        return loader.loadScoreAt(in);
    }

    private static Note note(Score score, int bar) {
        // Returns the first note of the first beat of voice 0 in staff 0 of track 0, so it only
        // suits bars whose first beat has a note; bars 0 and 1 here both do.
        return score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(bar, 0).getVoiceAtIndex(0).firstBeat().getNotes().get(0);
    }

    @Test
    public void copyrightTempoChangesVibratoAndBendComeBack() {
        // The built activity is the context both for the exporter and for reopening the saved file
        // through its application.
        Activity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        byte[] gpx = new Filesystem().createGPXFromFiles(
                Collections.singletonMap("score.gpif", GPIF.getBytes(StandardCharsets.UTF_8)));
        Score score = load(new ByteArrayInputStream(gpx));
        score.getTrackByIndex(0).setSoundbank(Conductor.soundBankByName("SteelGuitar"));

        GPXExporter exporter = new GPXExporter(6, activity);
        exporter.buildGPIF(score);
        // save returns the name under which the exported bytes are reopened; a null name fails
        // here, before any read-back is attempted.
        String filename = exporter.save(activity);
        assertNotNull(filename);
        Score back = load(FileListDataSource.fileByteArrayInputStream(activity.getApplication(), filename));

        assertEquals("2026 Owner", back.getCopyright());
        assertEquals("Lyricist", back.getWords());
        assertEquals("Composer", back.getMusic());
        // tempo() reports the first automation's 96, while 140 is only found from bar 1 at tick 0,
        // so both automations must come back in their own bars.
        assertEquals(96, back.tempo());
        assertEquals(140f, back.evaluateTempoInBarTickPosition(1, 0), 0f);
        assertTrue(note(back, 0).isSlightVibrato());
        Note bend = note(back, 1);
        // The bend type is compared with the first load rather than a constant. The GPIF values
        // 25, 50 and 100 must come back as 0.5, 1 and 2, one fiftieth each.
        assertEquals(note(score, 1).getBendType(), bend.getBendType());
        assertEquals(0.5f, bend.getBendStart(), 0f);
        assertEquals(1f, bend.getBendMiddle(), 0f);
        assertEquals(2f, bend.getBendFinal(), 0f);
    }
}
