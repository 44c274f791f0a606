package com.prilevio.guitarpro.importers.gpx;

import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;

/** A small GPIF score (one guitar track, two bars) and a text summary of a loaded score. */
public final class TestScores {

    public static final String GPIF = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<GPIF>"
            + "<Score><Title><![CDATA[Round trip]]></Title><Artist><![CDATA[Tester]]></Artist></Score>"
            + "<MasterTrack><Tracks>0</Tracks></MasterTrack>"
            + "<Tracks><Track id=\"0\"><Name><![CDATA[Guitar]]></Name><Instrument ref=\"s-gtr6\"/>"
            + "<Properties><Property name=\"Tuning\"><Pitches>40 45 50 55 59 64</Pitches></Property></Properties>"
            + "</Track></Tracks>"
            + "<MasterBars><MasterBar><Time>4/4</Time><Bars>0</Bars></MasterBar>"
            + "<MasterBar><Time>3/4</Time><Bars>1</Bars></MasterBar></MasterBars>"
            + "<Bars><Bar id=\"0\"><Voices>0 -1 -1 -1</Voices></Bar><Bar id=\"1\"><Voices>1 -1 -1 -1</Voices></Bar></Bars>"
            + "<Voices><Voice id=\"0\"><Beats>0</Beats></Voice><Voice id=\"1\"><Beats>1 2</Beats></Voice></Voices>"
            + "<Beats><Beat id=\"0\"><Rhythm ref=\"0\"/><Notes>0 1</Notes></Beat>"
            + "<Beat id=\"1\"><Rhythm ref=\"1\"/><Notes>2</Notes></Beat>"
            + "<Beat id=\"2\"><Rhythm ref=\"1\"/><Notes>3</Notes></Beat></Beats>"
            + "<Notes>" + note(0, 0, 3) + note(1, 1, 2) + note(2, 5, 7) + note(3, 4, 9) + "</Notes>"
            + "<Rhythms><Rhythm id=\"0\"><NoteValue>Whole</NoteValue></Rhythm>"
            + "<Rhythm id=\"1\"><NoteValue>Quarter</NoteValue><AugmentationDot count=\"1\"/></Rhythm></Rhythms>"
            + "</GPIF>";

    private static String note(int id, int string, int fret) {
        return "<Note id=\"" + id + "\"><Properties>"
                + "<Property name=\"String\"><String>" + string + "</String></Property>"
                + "<Property name=\"Fret\"><Fret>" + fret + "</Fret></Property>"
                + "</Properties></Note>";
    }

    /** Title, tracks with tuning, then per bar the string:fret of each beat's notes. */
    public static String describe(Score score) {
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

    private TestScores() {
    }
}
