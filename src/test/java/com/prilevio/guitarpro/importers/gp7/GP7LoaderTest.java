package com.prilevio.guitarpro.importers.gp7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prilevio.guitarpro.testsupport.TestScores.zip;

import android.app.Activity;

import com.prilevio.guitarpro.exporters.GPXExporter;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GP7LoaderTest {

    /** A small GPIF score: one guitar track, two bars; the last ends on an empty beat, as in the notepad. */
    private static final String GPIF = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<GPIF>"
            + "<Score><Title><![CDATA[Round trip]]></Title><Artist><![CDATA[Tester]]></Artist></Score>"
            + "<MasterTrack><Tracks>0</Tracks></MasterTrack>"
            + "<Tracks><Track id=\"0\"><Name><![CDATA[Guitar]]></Name><Instrument ref=\"s-gtr6\"/><RSE><Bank>D-Steel</Bank></RSE>"
            + "<Properties><Property name=\"Tuning\"><Pitches>40 45 50 55 59 64</Pitches></Property></Properties>"
            + "</Track></Tracks>"
            + "<MasterBars><MasterBar><Time>4/4</Time><Bars>0</Bars></MasterBar>"
            + "<MasterBar><Time>3/4</Time><Bars>1</Bars></MasterBar></MasterBars>"
            + "<Bars><Bar id=\"0\"><Voices>0 -1 -1 -1</Voices></Bar><Bar id=\"1\"><Voices>1 -1 -1 -1</Voices></Bar></Bars>"
            + "<Voices><Voice id=\"0\"><Beats>0</Beats></Voice><Voice id=\"1\"><Beats>1 2 3</Beats></Voice></Voices>"
            + "<Beats><Beat id=\"0\"><Rhythm ref=\"0\"/><Notes>0 1</Notes></Beat>"
            + "<Beat id=\"1\"><Rhythm ref=\"1\"/><Notes>2</Notes></Beat>"
            + "<Beat id=\"2\"><Rhythm ref=\"1\"/><Notes>3</Notes></Beat>"
            + "<Beat id=\"3\"><Rhythm ref=\"1\"/></Beat></Beats>"
            + "<Notes>" + note(0, 0, 3) + note(1, 1, 2) + note(2, 5, 7) + note(3, 4, 9) + "</Notes>"
            + "<Rhythms><Rhythm id=\"0\"><NoteValue>Whole</NoteValue></Rhythm>"
            + "<Rhythm id=\"1\"><NoteValue>Quarter</NoteValue></Rhythm></Rhythms>"
            + "</GPIF>";

    private static String note(int id, int string, int fret) {
        return "<Note id=\"" + id + "\"><Properties>"
                + "<Property name=\"String\"><String>" + string + "</String></Property>"
                + "<Property name=\"Fret\"><Fret>" + fret + "</Fret></Property>"
                + "</Properties></Note>";
    }

    /** Title, tracks with tuning, then per bar the string:fret of each beat's notes. */
    private static String describe(Score score) {
        StringBuilder sb = new StringBuilder(score.getTitle());
        for (int t = 0; t < score.trackCount(); t++) {
            Track track = score.getTrackByIndex(t);
            sb.append(" | ").append(track.getName()).append(' ').append(track.getTuning());
            for (int b = 0; b < score.barCount(); b++) {
                Bar bar = track.getBarAtIndexAndStaffIndex(b, 0);
                sb.append(" |");
                for (Beat beat : bar.getVoiceAtIndex(0).getBeats()) {
                    sb.append(' ');
                    for (Note note : beat.getNotes()) {
                        sb.append(note.getString()).append(':').append(note.getFret()).append(',');
                    }
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void gpMadeWithAZipToolOpens() throws IOException {
        byte[] gp = zip("VERSION", "7.0", "meta.json", "{\"hasAudio\":true}", "Content/score.gpif", GPIF);
        GP7Loader loader = new GP7Loader();

        assertTrue(loader.canImportData(new ByteArrayInputStream(gp)));
        assertEquals(0, loader.dataLockType(new ByteArrayInputStream(gp)));
        assertTrue(loader.hasAudio(new ByteArrayInputStream(gp)));
        Score score = loader.loadScoreAt(new ByteArrayInputStream(gp));
        assertEquals("Round trip | Guitar [40, 45, 50, 55, 59, 64] | 0:3,1:2, | 5:7, 4:9, ", describe(score));
    }

    @Test
    public void gpExportedByTheAppOpensAgain() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As ApplicationModel.init does before any score is read.
        Conductor.loadSoundbanksDefinitions(activity.getResources());
        GP7Loader loader = new GP7Loader();
        Score score = loader.loadScoreAt(new ByteArrayInputStream(zip("Content/score.gpif", GPIF)));
        // As the editor does with the score it opens: the conductor's instruments give a track
        // that names no sound its default soundbank.
        new Conductor(1).setScore(score);
        GPXExporter exporter = new GPXExporter(7, activity);
        exporter.buildGPIF(score);
        String filename = exporter.save(activity);
        assertNotNull(filename);

        byte[] gp = Files.readAllBytes(activity.getFileStreamPath(filename).toPath());
        assertTrue(loader.canImportData(new ByteArrayInputStream(gp)));
        // the exporter leaves out the notepad's trailing empty beat
        assertEquals("Round trip | Guitar [40, 45, 50, 55, 59, 64] | 0:3,1:2, | 5:7, 4:9,",
                describe(loader.loadScoreAt(new ByteArrayInputStream(gp))));
    }

    @Test
    public void lockedGpIsRefusedAndOtherFilesAreNotTaken() throws IOException {
        // a score that is not plain GPIF: an encrypted one
        byte[] locked = zip("Content/score.gpif", "\u009a\u0013\u00f0\u0001 encrypted");
        GP7Loader loader = new GP7Loader();

        assertEquals(3, loader.dataLockType(new ByteArrayInputStream(locked)));
        assertNull(loader.loadLockedScoreAt(new ByteArrayInputStream(locked), "password"));
        assertFalse(loader.canImportData(new ByteArrayInputStream(zip("word/document.xml", "<w/>"))));
        assertFalse(loader.canImportData(new ByteArrayInputStream("BCFZ not a zip".getBytes(StandardCharsets.US_ASCII))));
    }
}
