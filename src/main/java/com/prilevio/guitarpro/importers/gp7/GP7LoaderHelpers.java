/*
 * Lookup tables for importing GP7 files: a list of instrument entries and an ordered map from GP6
 * drum kit element and variation numbers to GP7 element and articulation names. Both are filled
 * once when the class initializes and are read-only after that, so any number of loaders can share
 * them. The instrument list is built inline. The drum map is built in the static block through the
 * drum helper, so the order of its entries follows the order of those calls.
 */
package com.prilevio.guitarpro.importers.gp7;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables that turn the instrument sets and drum articulations of .gp (GP7) files into the GP6
 * instrument types and drum element/variation numbers the rest of the engine uses. Tables are
 * searched in order and the first match wins.
 */
class GP7LoaderHelpers {

    /**
     * GP6 instrument type, GP7 instrument set name, string count (-1 any), staff count.
     */
    static final List<GP7Instrument> Instruments = Collections.unmodifiableList(Arrays.asList(
            new GP7Instrument("e-gtr6", "Electric Guitar", 6),
            new GP7Instrument("e-gtr7", "Electric Guitar", 7),
            new GP7Instrument("e-gtr8", "Electric Guitar", 8),
            new GP7Instrument("e-gtr12", "Electric Guitar", 12),
            new GP7Instrument("s-gtr6", "Acoustic Guitar", 6),
            new GP7Instrument("s-gtr7", "Acoustic Guitar", 7),
            new GP7Instrument("s-gtr8", "Acoustic Guitar", 8),
            new GP7Instrument("s-gtr12", "Acoustic Guitar", 12),
            new GP7Instrument("n-gtr6", "Classical Guitar", 6),
            new GP7Instrument("n-gtr7", "Classical Guitar", 7),
            new GP7Instrument("n-gtr8", "Classical Guitar", 8),
            new GP7Instrument("r-gtr6", "Resonator Guitar", 6),
            new GP7Instrument("e-bass4", "Electric Bass", 4),
            new GP7Instrument("e-bass5", "Electric Bass", 5),
            new GP7Instrument("e-bass6", "Electric Bass", 6),
            new GP7Instrument("e-bass7", "Electric Bass", 7),
            new GP7Instrument("a-bass4", "Acoustic Bass", 4),
            new GP7Instrument("a-bass5", "Acoustic Bass", 5),
            new GP7Instrument("a-bass6", "Acoustic Bass", 6),
            new GP7Instrument("a-bass7", "Acoustic Bass", 7),
            new GP7Instrument("f-bass4", "Fretless Bass", 4),
            new GP7Instrument("f-bass5", "Fretless Bass", 5),
            new GP7Instrument("f-bass6", "Fretless Bass", 6),
            new GP7Instrument("f-bass7", "Fretless Bass", 7),
            new GP7Instrument("s-bass4", "Synth Bass", 4),
            new GP7Instrument("s-bass5", "Synth Bass", 5),
            new GP7Instrument("s-bass6", "Synth Bass", 6),
            new GP7Instrument("s-bass7", "Synth Bass", 7),
            new GP7Instrument("bnj4", "Banjo", 4),
            new GP7Instrument("bnj5-d", "Banjo", 5, 1, true),
            new GP7Instrument("bnj5", "Banjo", 5),
            new GP7Instrument("bnj6", "Banjo", 6),
            new GP7Instrument("mndln8", "Mandolin", 8),
            new GP7Instrument("ukll4", "Ukulele", 4),
            new GP7Instrument("vln", "Violin"),
            new GP7Instrument("vla", "Viola"),
            new GP7Instrument("cello", "Cello"),
            new GP7Instrument("ctbass", "Contrabass"),
            new GP7Instrument("harp-ss", "Harp", -1, 1),
            new GP7Instrument("harp-gs", "Harp", -1, 2),
            new GP7Instrument("a-piano-ss", "Acoustic Piano", -1, 1),
            new GP7Instrument("a-piano-gs", "Acoustic Piano", -1, 2),
            new GP7Instrument("e-piano-ss", "Electric Piano", -1, 1),
            new GP7Instrument("e-piano-gs", "Electric Piano", -1, 2),
            new GP7Instrument("em-organ-ss", "Organ", -1, 1),
            new GP7Instrument("em-organ-gs", "Organ", -1, 2),
            new GP7Instrument("drmkt", "Drums")));

    /**
     * GP6 drum kit element and variation for each GP7 drum element and articulation.
     */
    static final Map<GP6Articulation, GP7Articulation> Articulations;

    static {
        // A LinkedHashMap keeps insertion order, so iterating over Articulations meets the entries
        // in the order of the calls below, and a first-match search depends on that order.
        Map<GP6Articulation, GP7Articulation> map = new LinkedHashMap<GP6Articulation, GP7Articulation>();
        // Element numbers run from 0 to 16, and variations restart at 0 for each element; for
        // example Hi-Hat is element 10, with 0 Closed, 1 Half and 2 Open.
        drum(map, 0, 0, "Kick Drum", "Hit");
        drum(map, 1, 0, "Snare", "Hit");
        drum(map, 1, 1, "Snare", "Rim Shot");
        drum(map, 1, 2, "Snare", "Side Stick");
        drum(map, 2, 0, "Cowbell Low", "Hit");
        drum(map, 3, 0, "Cowbell Medium", "Hit");
        drum(map, 4, 0, "Cowbell High", "Hit");
        drum(map, 5, 0, "Very Low Floor Tom", "Hit");
        drum(map, 6, 0, "Low Floor Tom", "Hit");
        drum(map, 7, 0, "Low Tom", "Hit");
        drum(map, 8, 0, "Mid Tom", "Hit");
        drum(map, 9, 0, "High Tom", "Hit");
        drum(map, 10, 0, "Hi-Hat", "Closed");
        drum(map, 10, 1, "Hi-Hat", "Half");
        drum(map, 10, 2, "Hi-Hat", "Open");
        drum(map, 11, 0, "Pedal Hi-Hat", "Hit");
        drum(map, 12, 0, "Crash Medium", "Hit");
        drum(map, 12, 1, "Crash Medium", "Choke");
        drum(map, 13, 0, "Crash High", "Hit");
        drum(map, 13, 1, "Crash High", "Choke");
        drum(map, 14, 0, "Splash", "Hit");
        drum(map, 14, 1, "Splash", "Choke");
        drum(map, 15, 0, "Ride", "Middle");
        drum(map, 15, 1, "Ride", "Edge");
        drum(map, 15, 2, "Ride", "Bell");
        drum(map, 16, 0, "China", "Hit");
        drum(map, 16, 1, "China", "Choke");
        // The local map is referenced nowhere else, so once this wrapper is taken the table cannot
        // change, and any put on Articulations throws UnsupportedOperationException.
        Articulations = Collections.unmodifiableMap(map);
    }

    /**
     * Adds one entry under the drum kit type "drmkt", the same type string as the Drums entry of
     * Instruments. If a key equal to an earlier one were added, put would replace that entry's
     * value but keep its first position in the order.
     */
    private static void drum(Map<GP6Articulation, GP7Articulation> map, int element, int variation,
                             String gp7Element, String gp7Articulation) {
        map.put(new GP6Articulation("drmkt", element, variation), new GP7Articulation(gp7Element, gp7Articulation));
    }
}
