/*
 * Holds a beat rhythm as a Beat.RhythmValue, a dot count and a tuplet numerator and denominator,
 * through plain getters and setters that keep the fields independent of one another.
 */
package com.prilevio.guitarpro.importers.gpx;

import com.prilevio.guitarpro.scorestructure.Beat;

/**
 * Defaults describe a plain quarter note: tuplet ratio 1:1, meaning no tuplet, and no dots.
 */
public class GPXRhythm {
    private int tupletNumerator;
    private int tupletDenominator;
    private int dots;
    private Beat.RhythmValue value;

    public GPXRhythm() {
        tupletNumerator = 1;
        tupletDenominator = 1;
        dots = 0;
        value = Beat.RhythmValue.NOTEVALUE_QUARTER;
    }

    public int getTupletNumerator() {
        return tupletNumerator;
    }

    /**
     * No range check is made, so zero or negative tuplet parts and dot counts are stored as given.
     */
    public void setTupletNumerator(int tupletNumerator) {
        this.tupletNumerator = tupletNumerator;
    }

    public int getTupletDenominator() {
        return tupletDenominator;
    }

    public void setTupletDenominator(int tupletDenominator) {
        this.tupletDenominator = tupletDenominator;
    }

    public int getDots() {
        return dots;
    }

    public void setDots(int dots) {
        this.dots = dots;
    }

    public Beat.RhythmValue getValue() {
        return value;
    }

    /**
     * A null value is stored as given, replacing the constructor's quarter default.
     */
    public void setValue(Beat.RhythmValue value) {
        this.value = value;
    }
}
