package com.prilevio.guitarpro.testsupport;

import com.prilevio.guitarpro.filesystem.Filesystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Small scores for the player and audio tests, in the .gpx and .gp containers the app reads. */
public final class TestScores {

    private TestScores() {
    }

    private static String note(int id, int string, int fret) {
        return "<Note id=\"" + id + "\"><Properties><Property name=\"String\"><String>" + string
                + "</String></Property><Property name=\"Fret\"><Fret>" + fret + "</Fret></Property>"
                + "</Properties></Note>";
    }

    /**
     * Two 4/4 bars at 120 bpm (a quarter lasts 8000 samples at 16 kHz) on a guitar and a bass
     * track. Guitar, in each bar: A2 (string 0, fret 5), a quarter rest, A4 (string 5, fret 5),
     * a quarter rest. The bass rests throughout.
     */
    public static final String GPIF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GPIF>"
            + "<Score><Title>Two Notes</Title><Artist>Tester</Artist><Album>Tests</Album></Score>"
            + "<MasterTrack><Tracks>0 1</Tracks><Automations><Automation><Type>Tempo</Type>"
            + "<Linear>false</Linear><Bar>0</Bar><Position>0</Position><Value>120 2</Value>"
            + "</Automation></Automations></MasterTrack>"
            + "<Tracks><Track id=\"0\"><Name>Guitar</Name><Instrument ref=\"s-gtr6\"/><Properties>"
            + "<Property name=\"Tuning\"><Pitches>40 45 50 55 59 64</Pitches></Property></Properties></Track>"
            + "<Track id=\"1\"><Name>Bass</Name><Instrument ref=\"e-bass4\"/><Properties>"
            + "<Property name=\"Tuning\"><Pitches>28 33 38 43</Pitches></Property></Properties></Track></Tracks>"
            + "<MasterBars><MasterBar><Time>4/4</Time><Bars>0 1</Bars></MasterBar>"
            + "<MasterBar><Time>4/4</Time><Bars>0 1</Bars></MasterBar></MasterBars>"
            + "<Bars><Bar id=\"0\"><Clef>G2</Clef><Voices>0 -1 -1 -1</Voices></Bar>"
            + "<Bar id=\"1\"><Clef>F4</Clef><Voices>1 -1 -1 -1</Voices></Bar></Bars>"
            + "<Voices><Voice id=\"0\"><Beats>0 1 2 1</Beats></Voice><Voice id=\"1\"><Beats>3</Beats></Voice></Voices>"
            + "<Beats><Beat id=\"0\"><Rhythm ref=\"0\"/><Notes>0</Notes></Beat>"
            + "<Beat id=\"1\"><Rhythm ref=\"0\"/></Beat>"
            + "<Beat id=\"2\"><Rhythm ref=\"0\"/><Notes>1</Notes></Beat>"
            + "<Beat id=\"3\"><Rhythm ref=\"1\"/></Beat></Beats>"
            + "<Notes>" + note(0, 0, 5) + note(1, 5, 5) + "</Notes>"
            + "<Rhythms><Rhythm id=\"0\"><NoteValue>Quarter</NoteValue></Rhythm>"
            + "<Rhythm id=\"1\"><NoteValue>Whole</NoteValue></Rhythm></Rhythms>"
            + "</GPIF>";

    public static byte[] gpx(String gpif) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("score.gpif", gpif.getBytes(StandardCharsets.UTF_8));
        return new Filesystem().createGPXFromFiles(files);
    }

    /** A .gp (zip) container of the given entry names and contents, each byte a char of the string. */
    public static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return out.toByteArray();
    }
}
