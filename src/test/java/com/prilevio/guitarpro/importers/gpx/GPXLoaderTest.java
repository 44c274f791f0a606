/*
 * Checks that a GPIF document, wrapped in a .gpx container by the app's Filesystem and read back
 * through GPXLoader, becomes a Score with the expected metadata, tracks, durations, ties, bends,
 * slides and drum articulations. One shared GPIF string feeds most tests, and variants are made
 * with String.replace, so any change to its exact markup can stop a replace from matching. Other
 * tests cover restricted preview loading, lyrics, the score-information pass, encoded notes read
 * with a static decode key, computed sounding times and links, and a round trip through the score
 * archive.
 */
package com.prilevio.guitarpro.importers.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prilevio.guitarpro.filesystem.Filesystem;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A .gpx file read by its loader (GPSaxParser behind it), then the score's look-up information
 * and its notepad archive.
 */
@RunWith(RobolectricTestRunner.class)
public class GPXLoaderTest {

    /**
     * Puts the value inside a child element, e.g. property("Fret", "Fret", "3") gives <Property
     * name="Fret"><Fret>3</Fret></Property>.
     */
    private static String property(String name, String element, String value) {
        return "<Property name=\"" + name + "\"><" + element + ">" + value + "</" + element + "></Property>";
    }

    private static String note(int id, String inner) {
        return "<Note id=\"" + id + "\">" + inner + "</Note>";
    }

    /**
     * Extra markup goes before <Rhythm>; a null notes string leaves out <Notes> entirely, giving a
     * beat without notes, as for beat 7.
     */
    private static String beat(int id, int rhythm, String notes, String extra) {
        return "<Beat id=\"" + id + "\">" + extra + "<Rhythm ref=\"" + rhythm + "\"/>"
                + (notes != null ? "<Notes>" + notes + "</Notes>" : "") + "</Beat>";
    }

    /**
     * Three tracks over two master bars (4/4, 3/4): a guitar, a bass known only by its GP7
     * instrument set and a GP7 drum kit.
     */
    static final String GPIF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GPIF>"
            + "<Score><Title>Test Song</Title><SubTitle>Live</SubTitle><Artist>The Band</Artist>"
            + "<Album>First</Album><Words>Lyricist</Words><Music>Composer</Music>"
            + "<Copyright>2026</Copyright><Tabber>Me</Tabber></Score>"
            + "<MasterTrack><Tracks>0 1 2</Tracks><Automations><Automation><Type>Tempo</Type>"
            + "<Linear>false</Linear><Bar>0</Bar><Position>0</Position><Value>96 2</Value>"
            + "</Automation></Automations></MasterTrack>"
            + "<Tracks>"
            + "<Track id=\"0\"><Name>Lead</Name><Instrument ref=\"e-gtr6\"/><Properties>"
            + property("Tuning", "Pitches", "40 45 50 55 59 64") + "</Properties></Track>"
            + "<Track id=\"1\"><Name>Bass</Name><InstrumentSet><Name>Electric Bass</Name></InstrumentSet>"
            + "<Properties>" + property("Tuning", "Pitches", "23 28 33 38 43") + "</Properties></Track>"
            + "<Track id=\"2\"><Name>Kit</Name><InstrumentSet><Name>Drums</Name><Elements><Element>"
            + "<Name>Snare</Name><Articulations><Articulation><Name>Hit</Name></Articulation>"
            + "<Articulation><Name>Side Stick</Name></Articulation></Articulations></Element>"
            + "</Elements></InstrumentSet></Track>"
            + "</Tracks>"
            + "<MasterBars><MasterBar><Time>4/4</Time><Bars>0 1 2</Bars></MasterBar>"
            + "<MasterBar><Time>3/4</Time><Bars>3 4 5</Bars></MasterBar></MasterBars>"
            + "<Bars><Bar id=\"0\"><Clef>G2</Clef><Voices>0 -1 -1 -1</Voices></Bar>"
            + "<Bar id=\"1\"><Clef>F4</Clef><Voices>1 -1 -1 -1</Voices></Bar>"
            + "<Bar id=\"2\"><Voices>2 -1 -1 -1</Voices></Bar>"
            + "<Bar id=\"3\"><Clef>G2</Clef><Voices>3 -1 -1 -1</Voices></Bar>"
            + "<Bar id=\"4\"><Clef>F4</Clef><Voices>4 -1 -1 -1</Voices></Bar>"
            + "<Bar id=\"5\"><Voices>5 -1 -1 -1</Voices></Bar></Bars>"
            + "<Voices><Voice id=\"0\"><Beats>0 1</Beats></Voice><Voice id=\"1\"><Beats>2</Beats></Voice>"
            + "<Voice id=\"2\"><Beats>3</Beats></Voice><Voice id=\"3\"><Beats>4 5 6</Beats></Voice>"
            + "<Voice id=\"4\"><Beats>7</Beats></Voice><Voice id=\"5\"><Beats>8</Beats></Voice></Voices>"
            + "<Beats>"
            + beat(0, 0, "0", "") + beat(1, 0, "1 2", "") + beat(2, 1, "6", "")
            + beat(3, 1, "7", "")
            + beat(4, 4, "3", "<GraceNotes>BeforeBeat</GraceNotes>") + beat(5, 0, "4", "")
            + beat(6, 2, "5", "") + beat(7, 3, null, "") + beat(8, 3, "8", "")
            + "</Beats>"
            + "<Notes>"
            + note(0, "<Tie origin=\"true\" destination=\"false\"/><Properties>"
                    + property("String", "String", "0") + property("Fret", "Fret", "3") + "</Properties>")
            + note(1, "<Tie origin=\"false\" destination=\"true\"/><Properties>"
                    + property("String", "String", "0") + property("Fret", "Fret", "3") + "</Properties>")
            + note(2, "<Properties>" + property("String", "String", "2") + property("Fret", "Fret", "5")
                    + "<Property name=\"Bended\"><Enable/></Property>"
                    + property("BendOriginValue", "Float", "0") + property("BendMiddleValue", "Float", "50")
                    + property("BendDestinationValue", "Float", "100")
                    + property("BendDestinationOffset", "Float", "60") + "</Properties>")
            + note(3, "<Properties>" + property("String", "String", "1") + property("Fret", "Fret", "2") + "</Properties>")
            + note(4, "<Properties>" + property("String", "String", "1") + property("Fret", "Fret", "5")
                    + property("Slide", "Flags", "2") + "</Properties>")
            + note(5, "<Properties>" + property("String", "String", "1") + property("Fret", "Fret", "7") + "</Properties>")
            + note(6, "<Properties>" + property("String", "String", "0") + property("Fret", "Fret", "0") + "</Properties>")
            + note(7, "<InstrumentArticulation>1</InstrumentArticulation>")
            + note(8, "<InstrumentArticulation>0</InstrumentArticulation>")
            + "</Notes>"
            + "<Rhythms><Rhythm id=\"0\"><NoteValue>Half</NoteValue></Rhythm>"
            + "<Rhythm id=\"1\"><NoteValue>Whole</NoteValue></Rhythm>"
            + "<Rhythm id=\"2\"><NoteValue>Quarter</NoteValue></Rhythm>"
            + "<Rhythm id=\"3\"><NoteValue>Half</NoteValue><AugmentationDot count=\"1\"/></Rhythm>"
            + "<Rhythm id=\"4\"><NoteValue>32nd</NoteValue></Rhythm></Rhythms>"
            + "</GPIF>";

    /** The GPIF in a .gpx container, as the app writes one. */
    static byte[] gpx(String gpif) {
        // LinkedHashMap keeps insertion order when the container is built from the map; only
        // score.gpif is stored.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("score.gpif", gpif.getBytes(StandardCharsets.UTF_8));
        return new Filesystem().createGPXFromFiles(files);
    }

    static Score load(String gpif) {
        GPXLoader loader = new GPXLoader();
        InputStream in = new ByteArrayInputStream(gpx(gpif));
        // Marking position 0 lets reset() return to the start of the bytes; ByteArrayInputStream
        // ignores the read limit, so 0 does not cap it.
        in.mark(0);
        // Asserting here makes every test that loads through this helper also check that the
        // container is recognised.
        assertTrue(loader.canImportData(in));
        return loader.loadScoreAt(in);
    }

    static Score load() {
        return load(GPIF);
    }

    /**
     * Always reads staff 0 and voice 0, the only staff and voice that the test bars fill.
     */
    private static Beat beat(Track track, int bar, int beat) {
        return track.getBarAtIndexAndStaffIndex(bar, 0).getVoiceAtIndex(0).getBeatAtIndex(beat);
    }

    @Test
    public void gpifBecomesScoreWithTracksBarsBeatsAndNotes() {
        Score score = load();
        assertNotNull(score);

        assertEquals("Test Song", score.getTitle());
        assertEquals("The Band", score.getArtist());
        assertEquals("Me", score.getTab());
        // The tempo automation value "96 2" is expected to give 96, its first number.
        assertEquals(96, score.tempo());

        assertEquals(3, score.trackCount());
        // Two master bars, not the six per-track bar ids.
        assertEquals(2, score.barCount());
        assertEquals(4, score.getMasterBarByIndex(0).getSigNumerator());
        assertEquals(3, score.getMasterBarByIndex(1).getSigNumerator());
        assertEquals(4, score.getMasterBarByIndex(1).getSigDenominator());

        Track guitar = score.getTrackByIndex(0);
        assertEquals("Lead", guitar.getName());
        assertEquals(Arrays.asList(40, 45, 50, 55, 59, 64), guitar.getTuning());
        assertTrue(guitar.isStringed());
        assertEquals(Bar.BarClef.G2, guitar.getBarAtIndexAndStaffIndex(0, 0).getClef());
        assertEquals(Bar.BarClef.F4, score.getTrackByIndex(1).getBarAtIndexAndStaffIndex(0, 0).getClef());

        // Durations: half notes, then a grace note, a half and a quarter.
        Voice voice = guitar.getBarAtIndexAndStaffIndex(1, 0).getVoiceAtIndex(0);
        // The guitar's bar 1 is bar id 3, voice 3, beats 4, 5 and 6: a 32nd grace note, a half and
        // a quarter.
        assertEquals(3, voice.beatCount());
        assertEquals(Beat.GraceType.BEFOREBEAT, voice.getBeatAtIndex(0).getGraceType());
        assertEquals(Beat.RhythmValue.NOTEVALUE_HALF, voice.getBeatAtIndex(1).getRhythm());
        // A quarter is 480 ticks; the bass beat below uses the dotted half rhythm, 960 + 480 =
        // 1440.
        assertEquals(480, voice.getBeatAtIndex(2).theoricTickDuration());
        assertEquals(1440, beat(score.getTrackByIndex(1), 1, 0).theoricTickDuration());

        // Notes: string and fret, the tie, the bend.
        Note tieOrigin = beat(guitar, 0, 0).noteAtStringIndex(0);
        Note tieDestination = beat(guitar, 0, 1).noteAtStringIndex(0);
        // Notes 0 and 1 on string 0 at fret 3 carry the tie origin and destination flags; the
        // loader must also link them as neighbours on that string, in both directions.
        assertEquals(3, tieOrigin.getFret());
        assertTrue(tieOrigin.isTieOrigin());
        assertTrue(tieDestination.isTieDestination());
        assertSame(tieDestination, tieOrigin.nextNoteSameString());
        assertSame(tieOrigin, tieDestination.previousNoteSameString());

        // Beat 1 holds notes 1 and 2; note 2, on string 2, has the Bended property. The values are
        // expected scaled down: 0/50/100 become 0/1/2, and the offset 60 becomes 0.6.
        Note bend = beat(guitar, 0, 1).noteAtStringIndex(2);
        assertEquals(5, bend.getFret());
        assertEquals(Note.BendType.BEND, bend.getBendType());
        assertEquals(0f, bend.getBendStart(), 0f);
        assertEquals(1f, bend.getBendMiddle(), 0f);
        assertEquals(2f, bend.getBendFinal(), 0f);
        assertEquals(0.6f, bend.getBendFinalOffset(), 1e-6f);
        // A note without the Bended property must not report bending.
        assertFalse(tieOrigin.bending());

        // The legato slide across the bar's last two beats.
        Note slide = beat(guitar, 1, 1).noteAtStringIndex(1);
        // Note 4 (string 1, fret 5) has Slide flags 2, which must come out as the LEGATO slide
        // mask.
        assertEquals(Note.SlideType.LEGATO.value(), slide.getSlideMask());

        // GP7 instrument sets: the bass gets its GP6 type, the drum articulations their elements.
        Track bass = score.getTrackByIndex(1);
        // The bass has no Instrument ref, only an InstrumentSet named Electric Bass and five
        // tuning pitches, and is still expected to get the type e-bass5.
        assertEquals("e-bass5", bass.getInstrType());
        assertTrue(bass.isBass());
        Track kit = score.getTrackByIndex(2);
        assertEquals("drmkt", kit.getInstrType());
        assertTrue(kit.isDrumkit());
        // Beat 3 holds note 7 with articulation 1 (Side Stick, the second articulation of the
        // Snare element), expected as element 1, variation 2; note 8 in bar 1 uses articulation 0
        // (Hit), expected as element 1, variation 0.
        Note sideStick = beat(kit, 0, 0).getNotes().get(0);
        assertEquals(1, sideStick.getElement());
        assertEquals(2, sideStick.getVariation());
        Note hit = beat(kit, 1, 0).getNotes().get(0);
        assertEquals(1, hit.getElement());
        assertEquals(0, hit.getVariation());
    }

    @Test
    public void previewOfATrackAfterAPianoGetsItsOwnBarsUpToTheBarLimit() {
        // The first track becomes a two-staff piano, so each master bar lists four bar ids.
        String gpif = GPIF.replace("<Instrument ref=\"e-gtr6\"/>", "<Instrument ref=\"a-piano\"/>")
                .replace("<Bars>0 1 2</Bars>", "<Bars>0 0 1 2</Bars>").replace("<Bars>3 4 5</Bars>", "<Bars>3 3 4 5</Bars>");
        // Each master bar now lists the piano's bar id twice, once per staff, so the bass bar id
        // is third; the loader must count staves, not tracks, to find it.
        InputStream in = new ByteArrayInputStream(gpx(gpif));
        // As ScorePreviewFragment loads one track and the first bars.
        Score score = new GPXLoader().loadRestrictedScoreAt(in, 1, 1);

        // Asked for track index 1 and one bar, the loader is expected to keep only the bass and
        // only master bar 0.
        assertEquals(1, score.trackCount());
        assertEquals("Bass", score.getTrackByIndex(0).getName());
        assertEquals(1, score.barCount());
        assertEquals(4, score.getMasterBarByIndex(0).getSigNumerator());
        // F4 shows that bar id 1 was taken, not the piano's bar 0, which has G2.
        assertEquals(Bar.BarClef.F4, score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getClef());
        // Bars past the limit are absent, so index 1 returns null.
        assertNull(score.getTrackByIndex(0).getBarAtIndexAndStaffIndex(1, 0));
    }

    @Test
    public void lyricsKeepTheLastLetterOfTheText() {
        // The Lyrics line goes right after the Lead name; its text "la la" at offset 0 is expected
        // as one syllable per beat across beats 0 and 1 of bar 0.
        Score score = load(GPIF.replace("<Name>Lead</Name>",
                "<Name>Lead</Name><Lyrics><Line><Text>la la</Text><Offset>0</Offset></Line></Lyrics>"));
        Track guitar = score.getTrackByIndex(0);
        // The second syllable ends the text, so this checks that its last letter is not cut off.
        assertEquals("la", beat(guitar, 0, 0).getLyrics()[0]);
        assertEquals("la", beat(guitar, 0, 1).getLyrics()[0]);
    }

    @Test
    public void scoreInformationsStopAfterTheScoreSection() {
        // A fresh stream without a mark; every field checked comes from the <Score> element at the
        // start of the GPIF.
        ScoreInformations informations = new GPXLoader().getScoreInformations(new ByteArrayInputStream(gpx(GPIF)));
        assertEquals("Test Song", informations.getTitle());
        assertEquals("Live", informations.getSubTitle());
        assertEquals("Lyricist", informations.getLyricsWriter());
        assertEquals("Composer", informations.getMusicWriter());
        assertEquals("2026", informations.getCopyright());
    }

    @Test
    public void notesOfAWebServiceTabAreDecodedWithItsKey() {
        // Note 5 (string 1, fret 7) as the store encodes it: id-derived offset, then key bytes.
        String encoded = GPIF.replace(note(5, "<Properties>" + property("String", "String", "1")
                        + property("Fret", "Fret", "7") + "</Properties>"),
                "<PNote id=\"5\"><Properties>" + property("String", "String", "30")
                        + property("Fret", "Fret", "34") + "</Properties></PNote>");
        // The decode key is a static setting of GPXLoaderMSB; it is cleared in finally, so neither
        // a passing nor a failing load leaves it set for later tests.
        byte[] key = new byte[16];
        key[0] = 2;
        key[1] = 5;
        key[2] = 1;
        key[3] = 4;
        GPXLoaderMSB.setDecodeKey(key);
        Score score;
        try {
            score = load(encoded);
        } finally {
            GPXLoaderMSB.setDecodeKey(null);
        }
        Track guitar = score.getTrackByIndex(0);
        // Beat 6 holds note 5, the one replaced by the PNote element, which must come back as
        // string 1, fret 7.
        Note decoded = beat(guitar, 1, 2).getNotes().get(0);
        assertEquals(1, decoded.getString());
        assertEquals(7, decoded.getFret());
        // Plain notes of the same document keep their values.
        assertEquals(5, beat(guitar, 1, 1).noteAtStringIndex(1).getFret());
    }

    @Test
    public void lookUpInformationsGiveBeatTimesAndHammerOnLinks() {
        Score score = load();
        Track guitar = score.getTrackByIndex(0);

        // Sounding times are in ticks with a half note of 960: beat 0 at 0, and beat 1 at 960,
        // lasting 960.
        assertEquals(0, beat(guitar, 0, 0).getSoundingTime());
        assertEquals(960, beat(guitar, 0, 1).getSoundingTime());
        assertEquals(960, beat(guitar, 0, 1).getSoundingDuration());

        // A grace note before the first beat of a bar sounds before the bar's start, and is drawn
        // ahead of it.
        Beat grace = beat(guitar, 1, 0);
        // The 32nd grace note lasts 60 ticks and is placed 60 ticks before the bar starts, so the
        // half note after it still begins at 0 and the quarter at 960.
        assertEquals(-60, grace.getSoundingTime());
        assertEquals(60, grace.getSoundingDuration());
        assertEquals(0, beat(guitar, 1, 1).getSoundingTime());
        assertEquals(960, beat(guitar, 1, 2).getSoundingTime());
        Bar bar = guitar.getBarAtIndexAndStaffIndex(1, 0);
        // Drawing starts at the grace note's -60, while the bar's length stays 1440 ticks, three
        // quarters of 480, matching the 3/4 master bar.
        assertEquals(-60, bar.firstIntervoiceDrawingTick());
        assertEquals(1440, bar.tickLength());
        assertEquals(1440, score.getMasterBarByIndex(1).lengthInTicks());

        // The legato slide became a hammer-on/pull-off between the two notes.
        Note origin = beat(guitar, 1, 1).noteAtStringIndex(1);
        Note destination = beat(guitar, 1, 2).noteAtStringIndex(1);
        // The origin is note 4 with the legato slide, and the destination is note 5 on the same
        // string in the next beat; the link must be set from both ends.
        assertTrue(origin.isHopoOrigin());
        assertTrue(destination.isHopoDestination());
        assertSame(destination, origin.nextHOPONote());
        assertSame(destination, origin.getHopoNoteDestination());
        assertSame(origin, destination.getHopoNoteOrigin());
        // The grace note is not part of it.
        assertNull(beat(guitar, 1, 0).noteAtStringIndex(1).nextHOPONote());
    }

    @Test
    public void archivedScoreComesBackWithItsBarsBeatsAndNotes() {
        // Robolectric supplies the Context that archiving and unarchiving use; both calls go by
        // the filename set on the score.
        Context context = RuntimeEnvironment.getApplication();
        Score score = load();
        score.setFilename("archive-test");
        assertTrue(score.archiveScore(context));

        // Loaded back by filename alone, so everything checked below must come from the archive.
        Score restored = Score.unarchiveScoreWithFilename(context, "archive-test");
        assertNotNull(restored);
        assertEquals("Test Song", restored.getTitle());
        assertEquals(3, restored.trackCount());
        assertEquals(2, restored.barCount());
        assertEquals(3, restored.getMasterBarByIndex(1).getSigNumerator());

        Track guitar = restored.getTrackByIndex(0);
        assertEquals(Arrays.asList(40, 45, 50, 55, 59, 64), guitar.getTuning());
        assertEquals(Bar.BarClef.G2, guitar.getBarAtIndexAndStaffIndex(1, 0).getClef());

        // Parents and siblings are linked again, and the times computed again.
        Note tieOrigin = beat(guitar, 0, 0).noteAtStringIndex(0);
        // Walking from the note up to the track proves that each parent link was restored to the
        // same Track object that the score returns.
        assertSame(guitar, tieOrigin.getParentBeat().getParentVoice().getParentBar().getParentTrack());
        assertTrue(tieOrigin.nextNoteSameString().isTieDestination());
        assertEquals(960, beat(guitar, 0, 1).getSoundingTime());

        Note bend = beat(guitar, 0, 1).noteAtStringIndex(2);
        assertEquals(Note.BendType.BEND, bend.getBendType());
        assertEquals(2f, bend.getBendFinal(), 0f);
        Note origin = beat(guitar, 1, 1).noteAtStringIndex(1);
        assertEquals(5, origin.getFret());
        // The HOPO link is rebuilt too: the origin points to the same note object found in the
        // next beat.
        assertSame(beat(guitar, 1, 2).noteAtStringIndex(1), origin.getHopoNoteDestination());
    }
}
