/*
 * Represents one chord degree as an interval, an alteration and an omitted flag. The one-argument
 * constructor picks a default alteration, symbol() turns the pair into a short chord-symbol
 * suffix, and compareTo sorts degrees by interval value alone. GPTypes.degreeToTone reads the same
 * interval and alteration to work out a pitch class.
 */
package com.prilevio.guitarpro.scorestructure;

public class Degree implements Comparable<Degree> {
    public static final int MAX_DEGREE_COUNT = 7;

    private GPTypes.Interval interval;
    private GPTypes.Alteration alteration;
    private boolean omitted;

    public Degree(GPTypes.Interval i) {
        interval = i;
        // Second, third, sixth and seventh default to Major, and every other interval defaults to
        // Perfect. So new Degree(Third) gives symbol "3" and new Degree(Fifth) gives "5".
        if (i == GPTypes.Interval.Third || i == GPTypes.Interval.Seventh
                || i == GPTypes.Interval.Second || i == GPTypes.Interval.Sixth)
            alteration = GPTypes.Alteration.Major;
        else
            alteration = GPTypes.Alteration.Perfect;
        omitted = false;
    }

    public Degree(GPTypes.Interval i, GPTypes.Alteration a) {
        interval = i;
        alteration = a;
        omitted = false;
    }

    /**
     * Only the interval and alteration pairs listed below have a symbol. Any other pair, such as a
     * minor second, an augmented third or any Octave (which has no case), falls out of the switch
     * and yields the empty string. The omitted flag does not affect the result.
     */
    public String symbol() {
        switch (interval) {
            case Unison:
                if (alteration == GPTypes.Alteration.Perfect)
                    return "T";
                break;
            case Second:
                if (alteration == GPTypes.Alteration.Major)
                    return "2";
                break;
            case Third:
                if (alteration == GPTypes.Alteration.Minor)
                    return "m3";
                else if (alteration == GPTypes.Alteration.Major)
                    return "3";
                break;
            case Fourth:
                if (alteration == GPTypes.Alteration.Perfect)
                    return "4";
                break;
            case Fifth:
                if (alteration == GPTypes.Alteration.Diminished)
                    return "b5";
                else if (alteration == GPTypes.Alteration.Augmented)
                    return "#5";
                else if (alteration == GPTypes.Alteration.Perfect)
                    return "5";
                break;
            case Sixth:
                if (alteration == GPTypes.Alteration.Major)
                    return "6";
                break;
            // For a seventh, Minor gives "7" and Major gives "7M", while Perfect or Augmented give
            // the empty string.
            case Seventh:
                if (alteration == GPTypes.Alteration.Diminished)
                    return "dim7";
                else if (alteration == GPTypes.Alteration.Minor)
                    return "7";
                else if (alteration == GPTypes.Alteration.Major)
                    return "7M";
                break;
            case Ninth:
                if (alteration == GPTypes.Alteration.Diminished)
                    return "b9";
                else if (alteration == GPTypes.Alteration.Augmented)
                    return "#9";
                else if (alteration == GPTypes.Alteration.Perfect)
                    return "9";
                break;
            case Eleventh:
                if (alteration == GPTypes.Alteration.Diminished)
                    return "b11";
                else if (alteration == GPTypes.Alteration.Augmented)
                    return "#11";
                else if (alteration == GPTypes.Alteration.Perfect)
                    return "11";
                break;
            case Thirteenth:
                if (alteration == GPTypes.Alteration.Diminished)
                    return "b13";
                else if (alteration == GPTypes.Alteration.Augmented)
                    return "#13";
                else if (alteration == GPTypes.Alteration.Perfect)
                    return "13";
                break;
        }
        return "";
    }

    public GPTypes.Interval getInterval() {
        return interval;
    }

    public GPTypes.Alteration getAlteration() {
        return alteration;
    }

    public boolean isOmitted() {
        return omitted;
    }

    public void setInterval(GPTypes.Interval i) {
        interval = i;
    }

    public void setAlteration(GPTypes.Alteration a) {
        alteration = a;
    }

    public void setOmitted(boolean o) {
        omitted = o;
    }

    /**
     * Orders by interval value only, so a minor third and a major third compare equal, and the
     * omitted flag is ignored. Values lie between 0 and 12, so the subtraction cannot overflow. A
     * null argument throws NullPointerException.
     */
    @Override
    public int compareTo(Degree other) {
        GPTypes.Interval otherInterval = other.getInterval();
        return (interval.value() - otherInterval.value());
    }
}
