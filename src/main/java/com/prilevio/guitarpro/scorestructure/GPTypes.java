/*
 * Gathers the enums for intervals, alterations, note names, accidentals and chord types, with
 * static helpers that convert into them. The XML helpers match names case-insensitively and fall
 * back to a default for null or unknown input, and the GP5 helpers map small integer codes. Pitch
 * arithmetic works on pitch classes 0 to 11: pitchFromNoteNameAndAccidental turns a spelled note
 * into one, and degreeToTone uses it to pick a row of degreeToPitch and then shifts the result for
 * the alteration.
 */
package com.prilevio.guitarpro.scorestructure;

public class GPTypes {
    /**
     * Both arrays are indexed by pitch class and differ only in how the black keys are spelled.
     * For example, index 1 is "C#" here and "Db" in flatNoteNames.
     */
    public static final String[] sharpNoteNames = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    public static final String[] flatNoteNames = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};

    /**
     * Values are not contiguous after Octave: Ninth is 8, Eleventh 10 and Thirteenth 12.
     * degreeToTone folds them with % 7, so Ninth, Eleventh and Thirteenth read the same scale
     * column as Second, Fourth and Sixth.
     */
    public enum Interval {
        Unison(0), Second(1), Third(2), Fourth(3), Fifth(4), Sixth(5), Seventh(6), Octave(7), Ninth(8), Eleventh(10), Thirteenth(12);
        private final int value;

        Interval(int v) {
            value = v;
        }

        public int value() {
            return value;
        }
    }

    public enum Alteration {
        DoublyDiminished, Diminished, Minor, Perfect, Major, Augmented, DoublyAugmented
    }

    /**
     * The ordinals of C to B (0 to 6) index noteNameToPitch. Invalid has ordinal 7, past the end
     * of that table, so it must not reach pitchFromNoteNameAndAccidental.
     */
    public enum NoteName {
        C, D, E, F, G, A, B, Invalid
    }

    public enum NoteAccidental {
        DoubleFlat, Flat, Natural, Sharp, DoubleSharp
    }

    /**
     * Each constant carries an integer code, with Type_None at -1 and the rest numbered from 0.
     * setValue changes the code on the shared enum constant, so a change is seen everywhere that
     * constant is used.
     */
    public enum ChordType {
        Type_None(-1), Type_M(0), Type_7(1), Type_7M(2), Type_6(3), Type_m(4), Type_m7(5), Type_m7M(6), Type_m6(7),
        Type_sus2(8), Type_sus4(9), Type_7sus2(10), Type_7sus4(11), Type_dim(12), Type_aug(13), Type_5(14),
        Type_dim7(15), Type_7Msus2(16), Type_7Msus4(17), Type_9(18), Type_7M9(19), Type_m9(20), Type_m7M9(21),
        Type_11(22), Type_7M11(23), Type_m11(24), Type_m7M11(25), Type_13(26), Type_7M13(27), Type_m13(28),
        Type_m7M13(29);
        private int value;

        ChordType(int v) {
            value = v;
        }

        public int value() {
            return value;
        }

        void setValue(int v) {
            value = v;
        }
    }

    /**
     * Null and any unrecognised name, including "Unison" itself, return the initial Unison.
     */
    public static Interval intervalFromXML(String intervalName) {
        Interval interval = Interval.Unison;
        if (intervalName == null)
            interval = Interval.Unison;
        else if (intervalName.equalsIgnoreCase("Second"))
            interval = Interval.Second;
        else if (intervalName.equalsIgnoreCase("Third"))
            interval = Interval.Third;
        else if (intervalName.equalsIgnoreCase("Fourth"))
            interval = Interval.Fourth;
        else if (intervalName.equalsIgnoreCase("Fifth"))
            interval = Interval.Fifth;
        else if (intervalName.equalsIgnoreCase("Sixth"))
            interval = Interval.Sixth;
        else if (intervalName.equalsIgnoreCase("Seventh"))
            interval = Interval.Seventh;
        else if (intervalName.equalsIgnoreCase("Octave"))
            interval = Interval.Octave;
        else if (intervalName.equalsIgnoreCase("Ninth"))
            interval = Interval.Ninth;
        else if (intervalName.equalsIgnoreCase("Eleventh"))
            interval = Interval.Eleventh;
        else if (intervalName.equalsIgnoreCase("Thirteenth"))
            interval = Interval.Thirteenth;
        return interval;
    }

    /**
     * Null and unrecognised names, "Perfect" among them, return Perfect.
     */
    public static Alteration alterationFromXML(String alterationName) {
        Alteration a = Alteration.Perfect;
        if (alterationName == null)
            a = Alteration.Perfect;
        else if (alterationName.equalsIgnoreCase("DoublyDiminished"))
            a = Alteration.DoublyDiminished;
        else if (alterationName.equalsIgnoreCase("Diminished"))
            a = Alteration.Diminished;
        else if (alterationName.equalsIgnoreCase("Minor"))
            a = Alteration.Minor;
        else if (alterationName.equalsIgnoreCase("Major"))
            a = Alteration.Major;
        else if (alterationName.equalsIgnoreCase("Augmented"))
            a = Alteration.Augmented;
        else if (alterationName.equalsIgnoreCase("DoublyAugmented"))
            a = Alteration.DoublyAugmented;
        return a;
    }

    /**
     * Code 1 means Diminished and 2 means Augmented. Every other value, including 0 and negatives,
     * gives Perfect.
     */
    public static Alteration alterationFromGP5Stream(int value) {
        Alteration a = Alteration.Perfect;
        if (value == 2)
            a = Alteration.Augmented;
        else if (value == 1)
            a = Alteration.Diminished;
        return a;
    }

    /**
     * Null stays null, and the five finger names become "T" or "1" to "4". Any other string is
     * returned unchanged in its original case.
     */
    public static String fingeringFromXML(String fingerName) {
        if (fingerName == null)
            return null;
        if (fingerName.equalsIgnoreCase("Thumb"))
            fingerName = "T";
        else if (fingerName.equalsIgnoreCase("Index"))
            fingerName = "1";
        else if (fingerName.equalsIgnoreCase("Middle"))
            fingerName = "2";
        else if (fingerName.equalsIgnoreCase("Ring"))
            fingerName = "3";
        else if (fingerName.equalsIgnoreCase("Pinky"))
            fingerName = "4";
        return fingerName;
    }

    /**
     * Accepts 0 to 4: 0 becomes "T" and 1 to 4 become their digit, matching fingeringFromXML.
     * Values outside that range give the literal "None", not null.
     */
    public static String fingeringFromGP5Stream(int value) {
        if (value < 0 || value > 4)
            return "None";
        if (value == 0)
            return "T";
        else
            return String.valueOf(value);
    }

    /**
     * Null or unknown letters return Invalid rather than throwing.
     */
    public static NoteName noteNameFromXML(String noteName) {
        NoteName name = NoteName.Invalid;
        if (noteName == null)
            name = NoteName.Invalid;
        else if (noteName.equalsIgnoreCase("C"))
            name = NoteName.C;
        else if (noteName.equalsIgnoreCase("D"))
            name = NoteName.D;
        else if (noteName.equalsIgnoreCase("E"))
            name = NoteName.E;
        else if (noteName.equalsIgnoreCase("F"))
            name = NoteName.F;
        else if (noteName.equalsIgnoreCase("G"))
            name = NoteName.G;
        else if (noteName.equalsIgnoreCase("A"))
            name = NoteName.A;
        else if (noteName.equalsIgnoreCase("B"))
            name = NoteName.B;
        return name;
    }

    /**
     * Null or unknown names fall back to Natural.
     */
    public static NoteAccidental noteAccidentalFromXML(String accidentalName) {
        NoteAccidental a = NoteAccidental.Natural;
        if (accidentalName == null)
            a = NoteAccidental.Natural;
        else if (accidentalName.equalsIgnoreCase("DoubleFlat"))
            a = NoteAccidental.DoubleFlat;
        else if (accidentalName.equalsIgnoreCase("Flat"))
            a = NoteAccidental.Flat;
        else if (accidentalName.equalsIgnoreCase("Natural"))
            a = NoteAccidental.Natural;
        else if (accidentalName.equalsIgnoreCase("DoubleSharp"))
            a = NoteAccidental.DoubleSharp;
        else if (accidentalName.equalsIgnoreCase("Sharp"))
            a = NoteAccidental.Sharp;
        return a;
    }

    /**
     * Semitones above C for C, D, E, F, G, A and B, indexed by NoteName ordinal.
     */
    public static final int noteNameToPitch[] = {
            0, 2, 4, 5, 7, 9, 11};

    /**
     * Maps a pitch class to a letter using sharp spelling. Read together with
     * pitchToMajorAccidental, pitch 1 is C with Sharp and pitch 6 is F with Sharp.
     */
    static final NoteName pitchToMajorNoteName[] = {
            NoteName.C, NoteName.C,
            NoteName.D, NoteName.D,
            NoteName.E, NoteName.F,
            NoteName.F, NoteName.G,
            NoteName.G, NoteName.A,
            NoteName.A, NoteName.B};

    /**
     * Flat-spelled counterpart: with pitchToMinorAccidental, pitch 1 is D with Flat and pitch 10
     * is B with Flat.
     */
    static final NoteName pitchToMinorNoteName[] = {
            NoteName.C, NoteName.D,
            NoteName.D, NoteName.E,
            NoteName.E, NoteName.F,
            NoteName.G, NoteName.G,
            NoteName.A, NoteName.A,
            NoteName.B, NoteName.B};

    static final NoteAccidental pitchToMajorAccidental[] = {
            NoteAccidental.Natural, NoteAccidental.Sharp,
            NoteAccidental.Natural, NoteAccidental.Sharp,
            NoteAccidental.Natural, NoteAccidental.Natural,
            NoteAccidental.Sharp, NoteAccidental.Natural,
            NoteAccidental.Sharp, NoteAccidental.Natural,
            NoteAccidental.Sharp, NoteAccidental.Natural};

    static final NoteAccidental pitchToMinorAccidental[] = {
            NoteAccidental.Natural, NoteAccidental.Flat,
            NoteAccidental.Natural, NoteAccidental.Flat,
            NoteAccidental.Natural, NoteAccidental.Natural,
            NoteAccidental.Flat, NoteAccidental.Natural,
            NoteAccidental.Flat, NoteAccidental.Natural,
            NoteAccidental.Flat, NoteAccidental.Natural};

    /**
     * Returns a pitch class from 0 to 11. Flats add 11 and double flats add 10 before taking % 12,
     * which lowers the pitch without going negative: C flat is (0 + 11) % 12 = 11, B sharp is (11
     * + 1) % 12 = 0, and D double flat is (2 + 10) % 12 = 0.
     */
    public static int pitchFromNoteNameAndAccidental(NoteName name,
                                                     NoteAccidental acc) {
        int p = noteNameToPitch[name.ordinal()];
        switch (acc) {
            case Flat:
                p += 11;
                p %= 12;
                break;
            case Sharp:
                ++p;
                p %= 12;
                break;
            case DoubleFlat:
                p += 10;
                p %= 12;
                break;
            case DoubleSharp:
                p += 2;
                p %= 12;
                break;
            default:
                break;
        }
        return p;
    }

    /**
     * Row r lists the major-scale pitches on root pitch class r, from the root up to the seventh.
     * Each row is the C row shifted by r modulo 12; for example, row 9 (A) is 9, 11, 1, 2, 4, 6,
     * 8.
     */
    static final int degreeToPitch[][] = {
            {0, 2, 4, 5, 7, 9, 11}, // C
            {1, 3, 5, 6, 8, 10, 0}, // C#
            {2, 4, 6, 7, 9, 11, 1}, // D
            {3, 5, 7, 8, 10, 0, 2}, // D#
            {4, 6, 8, 9, 11, 1, 3}, // E
            {5, 7, 9, 10, 0, 2, 4}, // F
            {6, 8, 10, 11, 1, 3, 5}, // F#
            {7, 9, 11, 0, 2, 4, 6}, // G
            {8, 10, 0, 1, 3, 5, 7}, // G#
            {9, 11, 1, 2, 4, 6, 8}, // A
            {10, 0, 2, 3, 5, 7, 9}, // A#
            {11, 1, 3, 4, 6, 8, 10} // B
    };

    /**
     * Finds the root's pitch class, reads the major-scale pitch for the degree, then moves it for
     * the alteration. Any alteration not handled below, such as a minor sixth or an augmented
     * third, keeps the major-scale pitch. Example: root A gives row 9, and a minor seventh reads
     * column 6 = 8 and drops to 7, while a diminished seventh drops to 6.
     */
    public static int degreeToTone(Degree d, Chord.PitchClass root) {
        int rootPitch = pitchFromNoteNameAndAccidental(root.getName(),
                root.getAccidental());
        // The column is the interval value mod 7, so Octave folds onto column 0.
        int degreePitch = degreeToPitch[rootPitch][d.getInterval().value() % 7];
        // Alteration correction
        switch (d.getInterval()) {
            case Third:
            case Second:
                if (d.getAlteration() == Alteration.Minor) {
                    --degreePitch;
                    // Adding 12 before % 12 keeps wrap-arounds in range. Root A sharp has its
                    // second at 0, and a minor second becomes (-1 + 12) % 12 = 11.
                    degreePitch = (degreePitch + 12) % 12;
                }
                break;
            case Seventh:
                if (d.getAlteration() == Alteration.Diminished) {
                    degreePitch -= 2;
                    degreePitch = (degreePitch + 12) % 12;
                } else if (d.getAlteration() == Alteration.Minor) {
                    --degreePitch;
                    degreePitch = (degreePitch + 12) % 12;
                }
                break;
            case Fifth:
            case Ninth:
            case Eleventh:
            case Thirteenth:
                if (d.getAlteration() == Alteration.Diminished) {
                    --degreePitch;
                    degreePitch = (degreePitch + 12) % 12;
                } else if (d.getAlteration() == Alteration.Augmented) {
                    ++degreePitch;
                    // The raised value is at most 12, so % 12 alone keeps it in range.
                    degreePitch %= 12;
                }
                break;
            default:
                break;
        }
        return degreePitch;
    }
}
