/*
 * Holds the settings one bar position shares across every track of a score: time signature,
 * triplet feel, sharp count, double bar, repeats and an alternate-ending mask. Bars are chained
 * through previous and next links and carry their index, which computeLengthInTicks uses to find
 * each track's Bar. Length comes either from the time signature or from scanning the tracks, and
 * serialization stores only triplet feel, signature and index.
 */
package com.prilevio.guitarpro.scorestructure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

public class MasterBar implements Externalizable {
    private static final long serialVersionUID = -3560208550802798438L;

    public enum TripletFeel {
        NO_TRIPLET_FEEL, TRIPLET_8TH, TRIPLET_16TH, DOTTED_8TH, DOTTED_16TH, SCOTTISH_8TH, SCOTTISH_16TH
    }

    /**
     * Must be set before lengthInTicks is called, since the length computation dereferences it.
     */
    private Score parentScore = null;
    private int index = 0;

    private MasterBar prevSibiling = null;
    private MasterBar nextSibiling = null;

    int sigNumerator = 4;
    int sigDenominator = 4;
    TripletFeel tripletFeel = TripletFeel.NO_TRIPLET_FEEL;
    boolean doubleBar = false;
    int sharpCount = 0;

    boolean repeatBegin = false;
    boolean repeatEnd = false;
    int repeatCount = 0;

    int alternateEndingMask = 0;

    /**
     * lengthInTicks reads this flag but never sets it. The stored length is reused only after a
     * caller sets the flag; until then each call recomputes and overwrites length.
     */
    boolean lengthComputed = false;
    int length = 0;

    public Score getParentScore() {
        return parentScore;
    }

    public void setParentScore(Score parentScore) {
        this.parentScore = parentScore;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public MasterBar getPrevSibiling() {
        return prevSibiling;
    }

    public void setPrevSibiling(MasterBar prevSibiling) {
        this.prevSibiling = prevSibiling;
    }

    public MasterBar getNextSibiling() {
        return nextSibiling;
    }

    public void setNextSibiling(MasterBar nextSibiling) {
        this.nextSibiling = nextSibiling;
    }

    public int lengthInTicks() {
        if (!lengthComputed)
            length = computeLengthInTicks();
        return length;
    }

    /**
     * First and last are decided by the sibling links, not by index.
     */
    public boolean isFirst() {
        return prevSibiling == null;
    }

    public boolean isLast() {
        return nextSibiling == null;
    }

    public int getSigNumerator() {
        return sigNumerator;
    }

    public void setSigNumerator(int sigNumerator) {
        this.sigNumerator = sigNumerator;
    }

    public int getSigDenominator() {
        return sigDenominator;
    }

    public void setSigDenominator(int sigDenominator) {
        this.sigDenominator = sigDenominator;
    }

    public TripletFeel getTripletFeel() {
        return tripletFeel;
    }

    public void setTripletFeel(TripletFeel tripletFeel) {
        this.tripletFeel = tripletFeel;
    }

    public boolean isDoubleBar() {
        return doubleBar;
    }

    public void setDoubleBar(boolean doubleBar) {
        this.doubleBar = doubleBar;
    }

    public int getSharpCount() {
        return sharpCount;
    }

    public void setSharpCount(int sharpCount) {
        this.sharpCount = sharpCount;
    }

    public boolean isRepeatBegin() {
        return repeatBegin;
    }

    public void setRepeatBegin(boolean repeatBegin) {
        this.repeatBegin = repeatBegin;
    }

    public boolean isRepeatEnd() {
        return repeatEnd;
    }

    public void setRepeatEnd(boolean repeatEnd) {
        this.repeatEnd = repeatEnd;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getAlternateEndingMask() {
        return alternateEndingMask;
    }

    public void setAlternateEndingMask(int alternateEndingMask) {
        this.alternateEndingMask = alternateEndingMask;
    }

    public boolean isLengthComputed() {
        return lengthComputed;
    }

    public void setLengthComputed(boolean lengthComputed) {
        this.lengthComputed = lengthComputed;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Without scanning, the length is 1920 / denominator * numerator, with the division done
     * first. A 4/4 bar gives 480 * 4 = 1920 and a 6/8 bar gives 240 * 6 = 1440. A zero denominator
     * throws ArithmeticException.
     */
    private int computeLengthInTicks() {
        boolean isScannable;
        // Bars are measured from their content in editable mode, or for the first bar when the
        // score is an anacrusis.
        isScannable = parentScore.isEditableMode() || (parentScore.isAnacrusis() && index == 0);
        // 1920 ticks per whole note
        int defaultLength = 1920 / sigDenominator * sigNumerator;
        int computedLength;
        if (isScannable) {
            computedLength = 0;
            // Takes the longest Bar at this index over every staff of every track. With no tracks
            // the result stays 0.
            for (Track t : parentScore.getTracks()) {
                for (int i = 0; i < t.getStaffCount(); i++) {
                    Bar bar = t.getBarAtIndexAndStaffIndex(index, i);
                    int lengthTicks = bar.tickLength();
                    if (lengthTicks > computedLength)
                        computedLength = lengthTicks;
                }
            }
            // With an anacrusis, the scanned length is capped at the signature length: in 4/4 a
            // bar holding 480 ticks stays 480, and one holding 2400 is cut to 1920. In editable
            // mode without an anacrusis, no cap applies.
            if (parentScore.isAnacrusis()) {
                computedLength = Math.min(computedLength, defaultLength);
            }
        } else {
            computedLength = defaultLength;
        }
        return computedLength;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException,
            ClassNotFoundException {
        // Reads in exactly the order writeExternal writes. Fields that are not stored keep their
        // initial values, and parentScore and the sibling links stay null until they are set
        // again.
        tripletFeel = TripletFeel.valueOf((String) input.readObject());
        sigNumerator = input.readInt();
        sigDenominator = input.readInt();
        index = input.readInt();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeObject(tripletFeel.toString());
        output.writeInt(sigNumerator);
        output.writeInt(sigDenominator);
        output.writeInt(index);
    }

    /**
     * Writes one "name, value" line per declared field with writeUTF. It skips serialVersionUID,
     * parentScore and any field whose name contains "next" or "prev", which drops the sibling
     * links. Field order is whatever getDeclaredFields returns.
     */
    public void description(ObjectOutputStream oos)
            throws IllegalAccessException, IllegalArgumentException, IOException {
        for (Field field : getClass().getDeclaredFields()) {
            if (field.getName().equalsIgnoreCase("serialVersionUID")
                    || field.getName().equalsIgnoreCase("parentScore"))
                continue;
            if (!field.getName().contains("next")
                    && !field.getName().contains("prev"))
                oos.writeUTF(field.getName() + ", " + field.get(this) + "\n");
        }
    }
}
