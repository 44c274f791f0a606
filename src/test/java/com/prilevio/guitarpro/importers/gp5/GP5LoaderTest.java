/*
 * Builds Guitar Pro 5, 4 and 3 files byte by byte with GPFileWriter and opens them the way the
 * program does: Core's registered loaders pick a loader from the stream, and that loader loads the
 * same stream. The GP5 song covers header texts, lyrics, directions, repeats, endings, a tempo and
 * volume mix table, two voices, bends, hammer-ons, ties, tuplets, a grace note, a trill and a
 * chord. The GP4 song covers the encodings that differ in that version, plus a drum track. Further
 * tests read GP3 header information from a stream that must then still load in full, send BCFZ
 * data to GPXLoader, reject truncated data, and stop a restricted load at its bar limit. Each test
 * relies on registerLoaders having run first.
 */
package com.prilevio.guitarpro.importers.gp5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilevio.guitarpro.core.Core;
import com.prilevio.guitarpro.importers.GPLoader;
import com.prilevio.guitarpro.importers.ScoreImporter;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.importers.gpx.GPXLoader;
import com.prilevio.guitarpro.scorestructure.Automation;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Files of each version are written byte by byte, then opened the way the program does: Core picks
 * the loader from the stream, which then loads the same stream.
 */
@RunWith(RobolectricTestRunner.class)
public class GP5LoaderTest {

    /**
     * Clearing first leaves the shared Core with just these two loaders, whatever was registered
     * before, so loaderByHandle can only answer GP5Loader or GPXLoader.
     */
    @Before
    public void registerLoaders() {
        // As ApplicationModel.init does
        Core core = Core.sharedInstance();
        core.clearLoaders();
        core.addLoader(new GP5Loader());
        core.addLoader(new GPXLoader());
    }

    private static Score open(InputStream in) {
        // The loader is chosen from the stream's content, and loadScoreAt then reads the same
        // stream. This only works if the choice leaves the stream at its start, which the last
        // test checks byte by byte.
        GPLoader loader = Core.sharedInstance().loaderByHandle(in);
        assertTrue(loader instanceof GP5Loader);
        return loader.loadScoreAt(in);
    }

    private static Beat beat(Track track, int bar, int voice, int index) {
        // Bar, voice and beat indexes are zero-based, and staff 0 is always used.
        return track.getBarAtIndexAndStaffIndex(bar, 0).getVoiceAtIndex(voice).getBeatAtIndex(index);
    }

    private static GPFileWriter gp5Song() {
        // The calls that follow write the GP5 sections in file order: header texts, notice lines,
        // lyrics, master volume and equalizer, page setup, tempo, key, channels, directions,
        // reverb, counts, master bars, the track, and then the beats of each bar voice by voice.
        GPFileWriter w = new GPFileWriter(510);
        for (String info : new String[] {"Song", "Sub", "Artist", "Album", "Words", "Music", "(c)", "Tabber", ""}) {
            w.intByteSizeString(info);
        }
        w.i(0); // notice lines
        // lyrics on track 1, line 1 from bar 1
        w.i(1).i(1).intSizeString("la la\n");
        for (int line = 1; line < 5; line++) {
            w.i(1).intSizeString("");
        }
        w.i(100, 0).blank(11); // master volume, equalizer
        w.i(210, 297, 10, 10, 15, 10, 100).s(0x01FF); // page setup
        for (int n = 0; n < 10; n++) {
            w.intByteSizeString("");
        }
        w.intByteSizeString("Moderate").i(90).b(0); // tempo name, tempo, hide
        w.b(2).i(0); // key (2 sharps), octave
        w.channels(25, 12);
        // directions: coda at bar 2, everything else unused
        w.s(2);
        for (int n = 1; n < 19; n++) {
            w.s(-1);
        }
        w.i(0); // master reverb
        w.i(2, 1); // measures, tracks

        // bar 1: 4/4, repeat start
        w.b(0x07).b(4, 4).blank(4).blank(1).b(0);
        // bar 2: 3/4, repeat end (played twice), marker, key 1 flat, first ending, triplet feel
        w.blank(1).b(0x01 | 0x08 | 0x10 | 0x20 | 0x40).b(3).b(2);
        // The marker that follows names bar 2 "Chorus", which sectionAtBarIndex(1) returns.
        w.intByteSizeString("Chorus").b(0, 0, 255, 0);
        w.b(-1, 0).blank(4).b(0x01).b(1);

        // The tuning is written from string 1 (64) down to string 6 (40). The track stores it low
        // string first, so string 1 becomes string index 5 and string 6 becomes index 0.
        w.track(0x00, "Guitar", 1, 2, 64, 59, 55, 50, 45, 40).gp5TrackSettings(0x0200);
        w.blank(1);

        // bar 1, voice 1: 4 quarter beats
        w.i(4);
        // a: down stroke, pick stroke down, notes on strings 1 and 6
        w.b(0x08).b(0).b(0x40, 0x02).b(0, 4).b(2);
        w.b(0x40 | 0x02);
        w.b(0x20 | 0x10 | 0x08).b(1).b(7).b(5).b(0); // string 1: ff, fret 5
        w.b(0x01 | 0x02, 0x40 | 0x02); // bend, hammer / vibrato, palm mute
        // The bend comes back with start 0, final 2, reached at 0.25 of the note.
        w.b(1).i(100).i(3).i(0, 0).b(0).i(15, 100).b(0).i(60, 100).b(0);
        w.b(0x20 | 0x04).b(1).b(3).b(0); // string 6: ghost, fret 3
        w.s(0);
        // b: mix table (volume 8, tempo 120), note on string 1 fret 7
        w.b(0x10).b(0);
        // This mix table sits on beat b, one quarter into bar 1, and carries volume 8 and tempo
        // 120. It yields the tempo automation at ratio 0.25 and the volume of 0.5 read at tick
        // 960.
        w.b(-1).blank(16).b(8, -1, -1, -1, -1, -1).intByteSizeString("").i(120);
        w.b(0).b(0, 0).b(0).b(-1).intByteSizeString("").intByteSizeString("");
        w.b(0x40).b(0x20).b(1).b(7).b(0).s(0);
        // c: tied note on string 1
        w.b(0x00).b(0).b(0x40).b(0x20).b(2).b(0).b(0).s(0);
        // d: rest
        w.b(0x40).b(2).b(0).b(0).s(0);
        // bar 1, voice 2: one empty beat
        w.i(1).b(0x40).b(0).b(0).b(0).s(0);
        w.b(0); // line break

        // bar 2, voice 1: three eighth triplets, then a half note with a chord
        w.i(4);
        // t1: shift slide and natural harmonic on string 2, fret 12
        w.b(0x20).b(1).i(3).b(0x20).b(0x20 | 0x08).b(1).b(12).b(0).b(0, 0x08 | 0x10).b(0x01).b(1).s(0);
        // t2: grace note (fret 5, hammered) before the note on string 2, fret 7
        w.b(0x20).b(1).i(3).b(0x20).b(0x20 | 0x08).b(1).b(7).b(0).b(0x10, 0).b(5, 6, 3, 2, 0).s(0);
        // t3: dead note with a trill to fret 9
        w.b(0x20).b(1).i(3).b(0x20).b(0x20 | 0x08).b(3).b(7).b(0).b(0, 0x20).b(9, 2).s(0);
        // half note: Am chord diagram and text
        w.b(0x02 | 0x04).b(-1);
        // This Am diagram is the only chord in the track, so the track's chord collection ends
        // with size 1.
        w.b(1).b(0).blank(3).b(9, 1, 0).i(9).i(0).b(0).byteSizeString("Am", 22).b(0, 0, 0).i(1);
        w.i(0, 1, 2, 2, 0, -1, -1);
        w.b(1).b(1, 0, 0, 0, 0).b(1, 0, 0, 0, 0).b(2, 0, 0, 0, 0).b(1, 1, 1, 1, 1, 1, 1).blank(1);
        w.b(-1, 1, 3, 2, -1, -1, -1).b(1);
        w.intByteSizeString("Am");
        w.b(0).s(0);
        // bar 2, voice 2: a quarter rest; files may end without the last line break byte
        w.i(1).b(0x40).b(2).b(0).b(0).s(0);
        return w;
    }

    @Test
    public void gp5FileOpensIntoTheScoreWithItsTracksBarsNotesAndEffects() {
        InputStream in = gp5Song().stream();
        // scoreType inspects the header, and open then reads the same stream from its beginning.
        assertEquals(ScoreImporter.ScoreType.GP5, Core.sharedInstance().scoreType(in));
        Score score = open(in);

        assertEquals("Song", score.getTitle());
        assertEquals("Artist", score.getArtist());
        assertEquals("Words", score.getWords());
        assertEquals("Music", score.getMusic());
        assertEquals("Tabber", score.getTab());
        assertEquals(90, score.tempo());
        // the mix table on the second quarter of bar 1 changes the tempo there
        Automation tempoChange = score.getTempoAutomations().get(1);
        // Index 1 is the mix-table change, while tempo() still reports the header's 90. Beat b
        // starts one quarter into a 4/4 bar, so its ratio position is 1/4 = 0.25.
        assertEquals(0, tempoChange.getBarIndex());
        assertEquals(0.25f, tempoChange.getRatioPosition(), 0.001f);
        assertEquals(120f, tempoChange.getValue(), 0.001f);

        assertEquals(2, score.barCount());
        MasterBar bar1 = score.getMasterBarByIndex(0);
        MasterBar bar2 = score.getMasterBarByIndex(1);
        assertEquals(4, bar1.getSigNumerator());
        assertTrue(bar1.isRepeatBegin());
        assertEquals(2, bar1.getSharpCount());
        assertEquals(3, bar2.getSigNumerator());
        assertEquals(4, bar2.getSigDenominator());
        assertTrue(bar2.isRepeatEnd());
        assertEquals(2, bar2.getRepeatCount());
        assertEquals(1, bar2.getAlternateEndingMask());
        assertEquals(-1, bar2.getSharpCount());
        assertEquals(MasterBar.TripletFeel.TRIPLET_8TH, bar2.getTripletFeel());
        assertEquals("Chorus", score.sectionAtBarIndex(1).getName());
        assertEquals(1, score.getCodaBarNumber());

        assertEquals(1, score.trackCount());
        Track track = score.getTrackByIndex(0);
        assertEquals("Guitar", track.getName());
        assertEquals(Arrays.asList(40, 45, 50, 55, 59, 64), track.getTuning());
        assertEquals(2, track.getCapo());
        assertTrue(track.isStringed());
        assertTrue(track.isAutoLetRing());
        assertEquals("s-gtr6", track.getInstrType());
        assertEquals(0.5f, track.evaluateVolumeInBarTickPosition(0, 960), 0.001f);

        // bar 1: the empty beat of voice 2 leaves that voice out
        Bar bar = track.getBarAtIndexAndStaffIndex(0, 0);
        // Voice 2 of bar 1 held a single beat with nothing in it and is left out, whereas bar 2's
        // voice 2, a quarter rest, keeps its beat.
        assertNull(bar.getVoiceAtIndex(1));
        assertEquals(4, bar.getVoiceAtIndex(0).beatCount());

        Beat a = beat(track, 0, 0, 0);
        assertEquals(Beat.RhythmValue.NOTEVALUE_QUARTER, a.getRhythm());
        assertTrue(a.isBrushIsDown());
        // The down stroke is read as a brush of 120 ticks.
        assertEquals(120, a.getBrushDurationInTicks());
        assertEquals(2, a.getPickStroke());
        assertTrue(a.isMute());
        assertEquals(Beat.DynamicValue.FF, a.getDynamic());
        assertEquals("la", a.lyricsAtLine(0));
        Note high = a.noteAtStringIndex(5);
        assertEquals(5, high.getFret());
        assertEquals(Note.BendType.BEND, high.getBendType());
        assertEquals(0f, high.getBendStart(), 0.001f);
        assertEquals(2f, high.getBendFinal(), 0.001f);
        assertEquals(0.25f, high.getBendFinalOffset(), 0.001f);
        assertTrue(high.isSlightVibrato());
        assertTrue(high.isHopoOrigin());
        Note low = a.noteAtStringIndex(0);
        assertEquals(3, low.getFret());
        assertTrue(low.isGhost());
        // A worked example: the open low string is 40, the capo adds 2 and the fret adds 3, giving
        // 45.
        assertEquals(40 + 2 + 3, low.midiFromFretAndString());

        Note hammered = beat(track, 0, 0, 1).noteAtStringIndex(5);
        assertTrue(hammered.isHopoDestination());
        // The hammer on beat a's string-1 note links to the same string on beat b, and that note
        // is in turn the origin of the tie on beat c.
        assertSame(hammered, high.nextHOPONote());
        assertEquals("la", beat(track, 0, 0, 1).lyricsAtLine(0));
        Note tied = beat(track, 0, 0, 2).noteAtStringIndex(5);
        assertTrue(tied.isTieDestination());
        assertTrue(hammered.isTieOrigin());
        assertEquals(7, tied.getFret());
        assertTrue(beat(track, 0, 0, 3).isRest());

        // bar 2: the grace beat sits before the second triplet
        Voice voice = track.getBarAtIndexAndStaffIndex(1, 0).getVoiceAtIndex(0);
        // Four beats are written but five are read, because the grace note before t2 becomes its
        // own beat at index 1 and shifts t2 to index 2.
        assertEquals(5, voice.beatCount());
        Beat t1 = voice.getBeatAtIndex(0);
        assertEquals(3, t1.getTupletNum());
        assertEquals(2, t1.getTupletDen());
        // The three eighths are played in the time of two, so each lasts 160 ticks.
        assertEquals(160, t1.theoricTickDuration());
        Note harmonic = t1.noteAtStringIndex(4);
        assertEquals(Note.SlideType.SHIFT.value(), harmonic.getSlideMask());
        assertEquals(Note.HarmonicType.NATURAL, harmonic.getHarmonicType());
        Beat grace = voice.getBeatAtIndex(1);
        assertEquals(Beat.GraceType.BEFOREBEAT, grace.getGraceType());
        // it sounds at the end of the first triplet
        assertEquals(160 - 60, grace.getSoundingTime());
        // A thirty-second lasts 60 ticks. Ending where t2 starts, at tick 160, the grace sounds
        // from tick 100.
        assertEquals(Beat.RhythmValue.NOTEVALUE_THIRTY_SECOND, grace.getRhythm());
        assertEquals(5, grace.noteAtStringIndex(4).getFret());
        assertTrue(grace.noteAtStringIndex(4).isHopoOrigin());
        assertTrue(voice.getBeatAtIndex(2).noteAtStringIndex(4).isHopoDestination());
        Note dead = voice.getBeatAtIndex(3).noteAtStringIndex(4);
        assertTrue(dead.isMute());
        assertTrue(dead.isTrill());
        assertEquals(9, dead.getTrillFret());
        assertEquals(3, dead.getTrillSpeed());
        Beat chordBeat = voice.getBeatAtIndex(4);
        assertEquals("Am", chordBeat.getText());
        assertEquals("Am", chordBeat.chord().getName());
        assertEquals(1, track.getChordCollection().size());
        assertEquals(1, track.getBarAtIndexAndStaffIndex(1, 0).getVoiceAtIndex(1).beatCount());
    }

    private static GPFileWriter gp4Song() {
        GPFileWriter w = new GPFileWriter(406);
        for (String info : new String[] {"Old", "", "Band", "", "Author", "", "", ""}) {
            w.intByteSizeString(info);
        }
        w.i(1).intByteSizeString("first notice");
        w.b(1); // triplet feel
        w.i(1).i(1).intSizeString("one two\n");
        for (int line = 1; line < 5; line++) {
            w.i(1).intSizeString("");
        }
        w.i(140).i(-3).b(0); // tempo, key, octave
        w.channels(33, 16);
        w.i(1, 2); // measures, tracks
        w.b(0x03 | 0x08 | 0x10).b(4, 4).b(1).b(2); // repeat end (once back), second ending
        w.track(0x00, "Bass", 1, 0, 43, 38, 33, 28);
        w.track(0x01, "Drums", 10, 0, 0, 0, 0, 0, 0, 0);
        // one bar: a whole note on string 4 with effects, a chord in GP4 format
        w.i(1);
        w.b(0x02 | 0x08).b(-2);
        w.b(1).b(0).blank(3).b(7, 0, 0).i(7).i(0).b(0).byteSizeString("G", 22).b(0, 0, 0).i(3);
        w.i(-1, -1, -1, 5, -1, -1, -1);
        w.b(0).blank(15).b(1, 1, 1, 1, 1, 1, 1).blank(1).b(-1, -1, -1, 1, -1, -1, -1).b(1);
        w.b(0x10, 0x01); // beat effects: fade in / rasgueado
        w.b(0x08); // string 4
        w.b(0x20 | 0x08).b(1).b(5);
        w.b(0x10, 0x04 | 0x08 | 0x10).b(-1, 6, 0, 2).b(2).b(-1).b(22);
        // drums: closed then open hi-hat, as General MIDI keys
        w.i(2).b(0).b(-1).b(0x40).b(0x20).b(1).b(42).b(0).b(-1).b(0x40).b(0x20).b(1).b(46);
        return w;
    }

    @Test
    public void gp4FileReadsItsOwnEncodingsOfRepeatsSlidesHarmonicsAndGraceNotes() {
        Score score = open(gp4Song().stream());

        // GP4 has a single author text, and it fills both words and music.
        assertEquals("Author", score.getWords());
        assertEquals("Author", score.getMusic());
        assertEquals("first notice", score.getComments());
        assertEquals(140, score.tempo());
        MasterBar bar = score.getMasterBarByIndex(0);
        assertEquals(-3, bar.getSharpCount());
        assertEquals(MasterBar.TripletFeel.TRIPLET_8TH, bar.getTripletFeel());
        assertEquals(2, bar.getRepeatCount());
        // GP4's ending byte 2 is read as mask 0x03, while the GP5 bar 2 above gave mask 1.
        assertEquals(0x03, bar.getAlternateEndingMask());

        Track track = score.getTrackByIndex(0);
        assertTrue(track.isBass());
        assertEquals("e-bass4", track.getInstrType());
        // The beat is at index 1 because the dead grace note written with the chord beat becomes
        // beat 0.
        Beat beat = beat(track, 0, 0, 1);
        assertTrue(beat.isFadeIn());
        assertTrue(beat.isRasgueado());
        assertTrue(beat.isTremolo());
        assertEquals(2, beat.getTremoloSpeed());
        assertEquals("G", beat.chord().getName());
        Note note = beat.noteAtStringIndex(0);
        assertEquals(5, note.getFret());
        assertEquals(Note.SlideType.INTO_FROM_BELOW.value(), note.getSlideMask());
        assertEquals(Note.HarmonicType.ARTIFICIAL, note.getHarmonicType());
        assertEquals(12f, note.getHarmonicValue(), 0.001f);
        // GP4 marks a dead grace note by fret -1
        Beat grace = beat(track, 0, 0, 0);
        assertTrue(grace.isGraceNote());
        assertTrue(grace.noteAtStringIndex(0).isMute());
        assertEquals(Beat.DynamicValue.F, grace.getDynamic());
        // lyrics start at their bar; the grace beat takes no syllable
        assertNull(grace.lyricsAtLine(0));
        // The first syllable "one" skips the grace beat and goes to the note beat.
        assertEquals("one", beat.lyricsAtLine(0));

        Track drums = score.getTrackByIndex(1);
        assertTrue(drums.isDrumkit());
        Note closed = beat(drums, 0, 0, 0).getNotes().get(0);
        Note open = beat(drums, 0, 0, 1).getNotes().get(0);
        // The General MIDI keys 42 and 46 both map to element 10, with variations 0 and 2.
        assertEquals(10, closed.getElement());
        assertEquals(0, closed.getVariation());
        assertEquals(10, open.getElement());
        assertEquals(2, open.getVariation());
    }

    @Test
    public void gp3HeaderGivesTheLibraryItsInformationAndTheStreamStaysReadable() {
        GPFileWriter w = new GPFileWriter(300);
        // The padded title "  Title " must come back trimmed as "Title".
        for (String info : new String[] {"  Title ", "Sub", "Artist", "Album", "Author", "(c)", "Tab", "Notes"}) {
            w.intByteSizeString(info);
        }
        w.i(0);
        w.b(0).i(120).i(0).channels(0, 13);
        w.i(1, 1);
        w.b(0x03).b(4, 4);
        w.track(0x00, "Lead", 1, 0, 64, 59, 55, 50, 45, 40);
        // a whole note, tapped, sliding, on string 2
        w.i(1).b(0x08).b(-2).b(0x20).b(1).i(0);
        w.b(0x20).b(0x20 | 0x08).b(1).b(8).b(0x04);
        InputStream in = w.stream();

        // scoreType, getScoreInformations and the full load all use one stream, so each must leave
        // it readable from its first byte.
        assertEquals(ScoreImporter.ScoreType.GP3, Core.sharedInstance().scoreType(in));
        ScoreInformations info = ScoreImporter.getScoreInformations(in, "handle");
        assertEquals("Title", info.getTitle());
        assertEquals("Artist", info.getArtist());
        assertEquals("Author", info.getMusicWriter());
        assertEquals("Tab", info.getTabber());
        assertEquals(ScoreImporter.ScoreType.GP3, info.getScoreType());

        // the same stream then loads in full
        Score score = Core.sharedInstance().loaderByExtension("GP3").loadScoreAt(in);
        Note note = beat(score.getTrackByIndex(0), 0, 0, 0).noteAtStringIndex(4);
        assertEquals(8, note.getFret());
        assertTrue(note.isTapping());
        assertEquals(Note.SlideType.SHIFT.value(), note.getSlideMask());
    }

    @Test
    public void otherDataIsLeftToTheNextLoaderAndBrokenFilesGiveNoScore() {
        // A BCFZ header with length 0 is handed to GPXLoader, and GP5Loader reports UNKNOWN for
        // it.
        byte[] gpx = {'B', 'C', 'F', 'Z', 0, 0, 0, 0};
        InputStream in = new ByteArrayInputStream(gpx);
        GPLoader loader = Core.sharedInstance().loaderByHandle(in);
        assertTrue(loader instanceof GPXLoader);
        assertEquals(ScoreImporter.ScoreType.UNKNOWN, new GP5Loader().getScoreType(new ByteArrayInputStream(gpx)));

        byte[] gp5 = gp5Song().bytes();
        // Cutting 40 bytes off the end of the beat data must make loadScoreAt return null rather
        // than throw.
        byte[] truncated = Arrays.copyOf(gp5, gp5.length - 40);
        assertNull(new GP5Loader().loadScoreAt(new ByteArrayInputStream(truncated)));

        // a restricted load stops at the bar limit
        Score preview = new GP5Loader().loadRestrictedScoreAt(new ByteArrayInputStream(gp5), 0, 1);
        assertEquals(1, preview.barCount());
        // The GP4 extension is served by the same GP5Loader class, and three zero bytes are not
        // enough for it to claim the data.
        assertTrue(Core.sharedInstance().loaderByExtension("GP4") instanceof GP5Loader);
        assertFalse(new GP5Loader().canImportData(new ByteArrayInputStream(new byte[3])));
        assertArrayEquals(gpx, readAll(in));
    }

    private static byte[] readAll(InputStream in) {
        // Reads at most 8 bytes, which is the whole GPX sample, and stops on a full buffer or at
        // end of stream. Arrays.copyOf trims the result to the bytes actually read, and an
        // IOException becomes a test failure.
        byte[] data = new byte[8];
        int n = 0;
        try {
            int r;
            while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) {
                n += r;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return Arrays.copyOf(data, n);
    }
}
