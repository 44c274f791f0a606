/*
 * Holds the beam and tuplet layout state of one beat: the beat, its rhythm value, its tick
 * position and length, begin and end flags for two beam levels, and one tuplet ratio with its own
 * begin and end flags. Every field is reached only through a plain getter and setter; the class
 * computes and checks nothing, so the flags can be set in any combination. A new instance has a
 * null beat and value, zero ticks and every flag false.
 */
package com.prilevio.guitarpro.huawei.rendering;

import com.prilevio.guitarpro.huawei.scorestructure.Beat;

public class BeatBeamingAttrib {
    // just a beat
    private Beat beat;
    
    /* Stuff in common */
    private Beat.RhythmValue value; // current value
    
    /**
     * Both tick values are stored as given, with no range check, so a zero or negative length is
     * kept.
     */
    private int tickOffset; // account for accumulated tick offset
    private int tickLength;
    
    /* Beams */
    private boolean firstLevelGrouped;
    /**
     * Begin and end are separate flags, so a beat that forms a group by itself can carry both at
     * once.
     */
    private boolean beginOfFirstLevelBeamingGroup;
    private boolean endOfFirstLevelBeamingGroup;
    
    /**
     * The second level repeats the first level's three flags, and nothing here links the two, so a
     * beat may be second-level grouped while not first-level grouped.
     */
    private boolean secondLevelGrouped;
    private boolean beginOfSecondLevelBeamingGroup;
    private boolean endOfSecondLevelBeamingGroup;
    
    /* Tuplet */
    private boolean hasPrimaryTuplet;
    /**
     * Both parts stay 0 until set, even when hasPrimaryTuplet is true, so a reader dividing by the
     * denominator has to guard against 0.
     */
    private int primaryTupletNumerator;
    private int primaryTupletDenominator;
    
    /**
     * Like the beam flags, these do not depend on hasPrimaryTuplet and are kept exactly as set.
     */
    private boolean beginOfPrimaryTuplet;
    private boolean endOfPrimaryTuplet;
    
    /* Setters - Getters */
    
    public Beat getBeat() {
        return beat;
    }
    
    public void setBeat(Beat beat) {
        this.beat = beat;
    }

    public Beat.RhythmValue getValue() {
        return value;
    }

    public void setValue(Beat.RhythmValue value) {
        this.value = value;
    }

    public int getTickOffset() {
        return tickOffset;
    }

    public void setTickOffset(int tickOffset) {
        this.tickOffset = tickOffset;
    }

    public int getTickLength() {
        return tickLength;
    }

    public void setTickLength(int tickLength) {
        this.tickLength = tickLength;
    }

    public boolean isFirstLevelGrouped() {
        return firstLevelGrouped;
    }

    public void setFirstLevelGrouped(boolean firstLevelGrouped) {
        this.firstLevelGrouped = firstLevelGrouped;
    }

    public boolean isBeginOfFirstLevelBeamingGroup() {
        return beginOfFirstLevelBeamingGroup;
    }

    public void setBeginOfFirstLevelBeamingGroup(boolean beginOfFirstLevelBeamingGroup) {
        this.beginOfFirstLevelBeamingGroup = beginOfFirstLevelBeamingGroup;
    }

    public boolean isEndOfFirstLevelBeamingGroup() {
        return endOfFirstLevelBeamingGroup;
    }

    public void setEndOfFirstLevelBeamingGroup(boolean endOfFirstLevelBeamingGroup) {
        this.endOfFirstLevelBeamingGroup = endOfFirstLevelBeamingGroup;
    }

    public boolean isSecondLevelGrouped() {
        return secondLevelGrouped;
    }

    public void setSecondLevelGrouped(boolean secondLevelGrouped) {
        this.secondLevelGrouped = secondLevelGrouped;
    }

    public boolean isBeginOfSecondLevelBeamingGroup() {
        return beginOfSecondLevelBeamingGroup;
    }

    public void setBeginOfSecondLevelBeamingGroup(boolean beginOfSecondLevelBeamingGroup) {
        this.beginOfSecondLevelBeamingGroup = beginOfSecondLevelBeamingGroup;
    }

    public boolean isEndOfSecondLevelBeamingGroup() {
        return endOfSecondLevelBeamingGroup;
    }

    public void setEndOfSecondLevelBeamingGroup(boolean endOfSecondLevelBeamingGroup) {
        this.endOfSecondLevelBeamingGroup = endOfSecondLevelBeamingGroup;
    }

    public boolean isHasPrimaryTuplet() {
        return hasPrimaryTuplet;
    }

    public void setHasPrimaryTuplet(boolean hasPrimaryTuplet) {
        this.hasPrimaryTuplet = hasPrimaryTuplet;
    } 

    public int getPrimaryTupletNumerator() {
        return primaryTupletNumerator;
    }

    public void setPrimaryTupletNumerator(int primaryTupletNumerator) {
        this.primaryTupletNumerator = primaryTupletNumerator;
    }

    public int getPrimaryTupletDenominator() {
        return primaryTupletDenominator;
    }

    public void setPrimaryTupletDenominator(int primaryTupletDenominator) {
        this.primaryTupletDenominator = primaryTupletDenominator;
    }

    public boolean isBeginOfPrimaryTuplet() {
        return beginOfPrimaryTuplet;
    }

    public void setBeginOfPrimaryTuplet(boolean beginOfPrimaryTuplet) {
        this.beginOfPrimaryTuplet = beginOfPrimaryTuplet;
    }

    public boolean isEndOfPrimaryTuplet() {
        return endOfPrimaryTuplet;
    }

    public void setEndOfPrimaryTuplet(boolean endOfPrimaryTuplet) {
        this.endOfPrimaryTuplet = endOfPrimaryTuplet;
    }
    
}
