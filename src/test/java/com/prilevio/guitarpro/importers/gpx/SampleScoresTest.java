/*
 * Loads every bundled .gpx sample listed in SCORES through GPXLoader twice: once for the header
 * information the library lists, then as the full score the player opens. Each score must match
 * its expected title in both reads and have at least four bars and at least one track. Every
 * non-drum track must have a soundbank, and on every staff each bar's first voice must hold beats,
 * with notes in every bar after the first. Artists, albums and instrument types are gathered into
 * sets across all samples so the final checks can require variety among them.
 */
package com.prilevio.guitarpro.importers.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sample scores that the first launch copies into the library (res/raw/*.gpx). */
@RunWith(RobolectricTestRunner.class)
public class SampleScoresTest {

    /**
     * Pairs of raw resource id and the exact title both reads must return. Titles come from the
     * file contents, not from the resource names: bourree expects "Bouree" and hells_balls expects
     * "Hell's Ball". There are 26 pairs.
     */
    private static final Object[][] SCORES = {
            {R.raw.acoustic_blues, "Acoustic Blues"}, {R.raw.all_of_them_witches, "All Of Them Witches"},
            {R.raw.anatole, "Anatole"}, {R.raw.arpeggiated_chords, "Arpeggiated Chords"},
            {R.raw.arpeggio_practice, "Arpeggio Practice"}, {R.raw.beach_rock, "Beach Rock"},
            {R.raw.blues, "Blues"}, {R.raw.bourree, "Bouree"},
            {R.raw.chromatic_scale_practice, "Chromatic Scale Practice"}, {R.raw.classic_rock, "Classic Rock"},
            {R.raw.country_ride, "Country Ride"}, {R.raw.diablos_dance, "Diablos Dance"},
            {R.raw.electro_groove, "Electro Groove"}, {R.raw.funky, "Funky"},
            {R.raw.guitar_pro_5_jingle_variation, "GP5 Jingle Variation"}, {R.raw.guitar_pro_6_jingle, "GP6 Jingle"},
            {R.raw.hells_balls, "Hell's Ball"},
            {R.raw.i_can_see_you_through_the_clouds, "I Can See You Through The Clouds"},
            {R.raw.major_scale_practice, "Major Scale Practice"}, {R.raw.metal_solo, "Metal Solo"},
            {R.raw.moonlight_sonata, "Moonlight Sonata"}, {R.raw.piano_sonata, "Piano Sonata"},
            {R.raw.pop_rock, "Pop Rock"}, {R.raw.simple_pleasure, "Simple Pleasure"},
            {R.raw.sonata, "Sonata"}, {R.raw.strumming_practice, "Strumming Practice"},
    };

    @Test
    public void everySampleScoreOpensWithItsInformationTracksAndSounds() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Runs once, before any score in the loop is loaded, so every load below happens after the
        // soundbank definitions are read from the app resources.
        Conductor.loadSoundbanksDefinitions(res);
        GPXLoader loader = new GPXLoader();
        // Sets drop duplicates, so the size checks at the end count distinct artists, albums and
        // instrument types across the 26 samples, not one entry per file or track.
        Set<String> artists = new HashSet<>();
        Set<String> albums = new HashSet<>();
        Set<String> instruments = new HashSet<>();
        for (Object[] sample : SCORES) {
            String title = (String) sample[1];
            // what the library lists, then the score the player opens
            ScoreInformations info = loader.getScoreInformations(res.openRawResource((Integer) sample[0]));
            assertEquals(title, info.getTitle());
            artists.add(info.getArtist());
            albums.add(info.getAlbum());
            // A fresh stream is opened for the full load rather than reusing the one handed to
            // getScoreInformations; each openRawResource call returns a new stream.
            Score score = loader.loadScoreAt(res.openRawResource((Integer) sample[0]));
            assertEquals(title, score.getTitle());
            // Every assertion in the loop carries the title as its message, so a failure names the
            // sample that broke it.
            assertTrue(title, score.barCount() >= 4);
            assertFalse(title, score.getTracks().isEmpty());
            for (Track track : score.getTracks()) {
                instruments.add(track.getInstrType());
                // drum kits take their bank when they start playing; every other track gets one from
                // its RSE bank
                assertTrue(title + " " + track.getName(), track.isDrumkit() || track.getSoundbank() != null);
                for (int staff = 0; staff < track.getStaffCount(); staff++) {
                    // Every bar index up to score.barCount() is read on every staff of every
                    // track.
                    for (int b = 0; b < score.barCount(); b++) {
                        Bar bar = track.getBarAtIndexAndStaffIndex(b, staff);
                        Voice voice = bar.getVoiceAtIndex(0);
                        assertTrue(title + " bar " + b, voice != null && voice.beatCount() > 0);
                        int notes = 0;
                        for (Beat beat : voice.getBeats()) {
                            notes += beat.getNotes() == null ? 0 : beat.getNotes().size();
                        }
                        // Bar 0 is exempt from the note check. From bar 1 on, the beats of voice 0
                        // must carry at least one note between them, with a null note list counted
                        // as zero.
                        assertTrue(title + " bar " + b, b == 0 || notes > 0);
                    }
                }
            }
        }
        // These floors apply to distinct values across all samples: 5 artists, 5 albums and 12
        // instrument types.
        assertTrue(artists.size() >= 5);
        assertTrue(albums.size() >= 5);
        assertTrue(instruments.size() >= 12);
    }
}
