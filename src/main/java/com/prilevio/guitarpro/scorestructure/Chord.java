/*
 * Models a guitar chord: its diagram geometry (string and fret counts, base fret, up to five bars,
 * per-string fret and fingering maps) and its harmony (type, root and bass pitch classes, degree
 * list). buildGP3Chord and buildGP4Chord fill it from a raw parsed GP3Chord or GP4Chord record in
 * a fixed order: spell root and bass, add the fifth and extensions, refine the type with setType,
 * add the base degrees with buildDegrees, apply omit flags, copy bars, build the fret maps, then
 * convert bars with fixBarsIndexesForGP5Chord and sort degrees. stringCount must be set before a
 * build, because string indexes and bar mirroring are computed from it. Each build appends to
 * frets and fingerings, so building the same instance twice duplicates entries.
 */
package com.prilevio.guitarpro.scorestructure;

import com.prilevio.guitarpro.util.Logging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chords define the notes to be played on a particular string and fret.
 */
public class Chord {

    /** Maximum count of bars. */
    public static final int MAX_BARS_COUNT = 5;

    /** GP3 maximum count of bars. */
    public static final int GP3_MAX_BARS_COUNT = 2;

    /** GP4 maximum count of bars. */
    public static final int GP4_MAX_BARS_COUNT = 5;

    /**
     * Null means unnamed; compareChordName treats two null names as equal.
     */
    private String name = null;
    private int stringCount = 0;
    private int fretCount = 0;
    private int baseFret = 0;
    /**
     * barsFret, barsStart and barsEnd are parallel arrays indexed by bar slot; a slot whose fret
     * is 0 never matches in isThereBarAtFretAndString, so untouched slots act as absent bars.
     */
    private int[] barsFret = new int[MAX_BARS_COUNT];
    private int[] barsStart = new int[MAX_BARS_COUNT];
    private int[] barsEnd = new int[MAX_BARS_COUNT];
    private boolean useDragram = true;
    /**
     * One map per string with decimal-string values under the keys "string" and "fret"; compare
     * parses the "fret" value back to an int.
     */
    private final List<Map<String, String>> frets = new ArrayList<>();
    /**
     * One map per string with keys "finger", "string" and "fret"; buildBarsFret reads these to
     * infer bars.
     */
    private final List<Map<String, String>> fingerings = new ArrayList<>();

    /**
     * Starts as Type_M; the builders overwrite it only when the record's type code matches a
     * ChordType value.
     */
    private GPTypes.ChordType type = GPTypes.ChordType.Type_M;
    private PitchClass keyNote;
    private PitchClass bassNote;
    /**
     * Holds at most one Degree per interval, because both addDegree overloads skip an interval
     * that is already present.
     */
    private final List<Degree> degrees = new ArrayList<>();
    /**
     * Selects the major or minor spelling tables in the builders and the sharp or flat name table
     * in noteNameWithDegree.
     */
    private boolean sharp;
    private String identifier = null;

    /**
     * Has a valid name.
     * @return true if the name is not empty
     */
    public boolean hasAValidName() {
        // An empty string counts as invalid, the same as null.
        return name != null && name.length() > 0;
    }

    /**
     * Identifier as a string.
     * @return the identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Sets the identifier.
     * @param identifier the identifier
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Name of the chord.
     * @return the name of the chord
     */
    public String getName() {
        return name;
    }

    /**
     * Information whether to use sharps.
     * @return true if we should use sharps
     */
    public boolean isSharp() {
        return sharp;
    }

    /**
     * Sets the name.
     * @param name the name of the chord
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns number of strings.
     */
    public int getStringCount() {
        return stringCount;
    }

    /**
     * Returns number of frets.
     */
    public int getFretCount() {
        return fretCount;
    }

    /**
     * Base fret.
     *
     * @return Base fret
     */
    public int getBaseFret() {
        return baseFret;
    }

    /**
     * Bars fret.
     *
     * @return barsFret
     */
    public int[] getBarsFret() {
        return barsFret;
    }

    /**
     * Bars start.
     *
     * @return barsStart
     */
    public int[] getBarsStart() {
        return barsStart;
    }

    /**
     * Bars end.
     *
     * @return barsEnd
     */
    public int[] getBarsEnd() {
        return barsEnd;
    }

    /**
     * Information if to use diagram.
     *
     * @return true is diagram should be used
     */
    public boolean isUseDragram() {
        return useDragram;
    }

    /**
     * Returns frets.
     *
     * @return frets list
     */
    public List<Map<String, String>> getFrets() {
        return frets;
    }

    /**
     * Returns fingerings list.
     *
     * @return fingerings
     */
    public List<Map<String, String>> getFingerings() {
        return fingerings;
    }

    public void setStringCount(int count) {
        stringCount = count;
    }
    public void setFretCount(int count) {
        fretCount = count;
    }
    public void setBaseFret(int fret) {
        baseFret = fret;
    }
    /**
     * Stores the caller's array itself; it needs at least MAX_BARS_COUNT entries because
     * buildBarsFret and isThereBarAtFretAndString index every slot up to MAX_BARS_COUNT - 1.
     */
    public void setBarsFret(int[] values) {
        barsFret = values;
    }
    public void setBarsStart(int[] values) {
        barsStart = values;
    }
    public void setBarsEnd(int[] values) {
        barsEnd = values;
    }
    public void setUseDragram(boolean value) {
        useDragram = value;
    }
    public void setBassNote(PitchClass note) {
        bassNote = note;
    }


    /**
     * Turns the first nbBar bars from absolute frets into frets relative to baseFret and mirrors
     * their string range, so string s becomes stringCount - s. Example with stringCount 6,
     * baseFret 4: fret 5, start 1, end 3 becomes fret 1, start 3, end 5.
     */
    public void fixBarsIndexesForGP5Chord(int nbBar) {
        for (int i = 0; i < nbBar; i++) {
            barsFret[i] -= baseFret;
            // The old start is saved first because barsStart is overwritten before the new barsEnd
            // is computed from it.
            int temp = barsStart[i];
            barsStart[i] = stringCount - barsEnd[i];
            barsEnd[i] = stringCount - temp;
        }
    }

    /**
     * Builds the bars fret data.
     */
    public void buildBarsFret() {
        // Infers bars from the fingering maps: entries are grouped by finger, with "T" mapped to
        // slot 0 and numeric fingers clamped to at most slot 4. For each finger it keeps the fret
        // of its first entry, its lowest string and how many entries use it.
        int[] countTab = new int[MAX_BARS_COUNT];
        for (int i = 0; i < MAX_BARS_COUNT; i++) {
            countTab[i] = 0;
        }
        int[] fretTab = new int[MAX_BARS_COUNT];
        for (int i = 0; i < MAX_BARS_COUNT; i++) {
            fretTab[i] = 0;
        }
        int[] stringTab = new int[MAX_BARS_COUNT];
        for (int i = 0; i < MAX_BARS_COUNT; i++) {
            stringTab[i] = 0;
        }
        for (Map<String, String> fingering : fingerings) {
            String finger = fingering.get("finger");
            // Entries with no finger, or a finger of "None" in any letter case, take no part in
            // bar detection.
            if (finger != null && !finger.equalsIgnoreCase("None")) {
                int fret = 0;
                int string = 0;
                int index;
                try {
                    fret = Integer.parseInt(fingering.get("fret"));
                    string = Integer.parseInt(fingering.get("string"));
                    if (finger.equalsIgnoreCase("T")) {
                        index = 0;
                    } else {
                        index = Integer.parseInt(finger);
                    }
                    index = Math.min(index, MAX_BARS_COUNT - 1);
                } catch (NumberFormatException e) {
                    Logging.e(e.getLocalizedMessage());
                    index = 0;
                }
                // Later entries for the same finger only lower the start string; the fret is not
                // compared again, so the first entry's fret stands for the whole group.
                if (countTab[index] > 0) {
                    stringTab[index] = Math.min(string, stringTab[index]);
                    countTab[index] += 1;
                } else {
                    countTab[index] = 1;
                    fretTab[index] = fret;
                    stringTab[index] = string;
                }
            }
        }
        // Only fingers used on two or more strings become bars, each running from the lowest
        // string to stringCount - 1. Example: finger "1" on strings 2, 3 and 4 at fret 3 with six
        // strings gives slot 1 fret 3, start 2, end 5. Slots without a bar keep their earlier
        // values.
        for (int i = 0; i < MAX_BARS_COUNT; i++) {
            if (countTab[i] > 1) {
                barsFret[i] = fretTab[i];
                barsStart[i] = stringTab[i];
                barsEnd[i] = stringCount - 1;
            }
        }
    }

    /**
     * Checks whether there is a bar on the provided fret and string.
     *
     * @param fret fret to be checked
     * @param string string to be checked
     * @return true if such bar exists
     */
    public boolean isThereBarAtFretAndString(int fret, int string) {
        // Fret 0 is an open string and never lies under a bar, which also keeps zero-filled unused
        // slots from matching.
        if (fret == 0) {
            return false;
        }
        for (int i = 0; i < MAX_BARS_COUNT; i++) {
            if (fret == barsFret[i]) {
                // The string range is inclusive at both ends.
                if (string >= barsStart[i] && string <= barsEnd[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when both names are null or both are equal strings; false when exactly one is null.
     */
    private boolean compareChordName(String otherName) {
        if (name != null || otherName != null) {
            if (name != null) {
                return name.equals(otherName);
            }
            return false;
        }
        return true;
    }

    /**
     * Compares the chord with given chord.
     *
     * @param other Chord
     * @return true if chord fret positions and like are the same
     */
    public boolean compare(Chord other) {
        // Returns true only when name, fret count, string count, base fret and the per-position
        // "fret" values all match. The "string" keys, fingerings, bars, type and degrees are not
        // compared.
        if (other == null) {
            return false;
        }
        if (!compareChordName(other.getName())) {
            return false;
        }
        if (fretCount != other.fretCount) {
            return false;
        }
        if (stringCount != other.stringCount) {
            return false;
        }
        if (baseFret != other.baseFret) {
            return false;
        }
        if (frets.size() != other.frets.size()) {
            return false;
        }
        for (int i = 0; i < frets.size(); i++) {
            Map<String, String> myFret = frets.get(i);
            Map<String, String> otherFret = other.frets.get(i);
            // A null map on either side counts as a mismatch; a non-numeric "fret" value makes
            // parseInt throw out of this method.
            if (myFret != null && otherFret != null) {
                int myString = Integer.parseInt(myFret.get("fret"));
                int otherString = Integer.parseInt(otherFret.get("fret"));
                if (myString != otherString) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * True when root and bass are both set and resolve to different pitches through
     * GPTypes.pitchFromNoteNameAndAccidental; false when either is missing.
     */
    public boolean isRootInverted() {
        if (keyNote != null && bassNote != null) {
            int keyPitch = GPTypes.pitchFromNoteNameAndAccidental(keyNote.name, keyNote.accidental);
            int bassPitch = GPTypes.pitchFromNoteNameAndAccidental(bassNote.name, bassNote.accidental);
            return keyPitch != bassPitch;
        }
        return false;
    }

    /**
     * Sets and prepares the chord.
     *
     * @param newChord Chord info
     */
    public void buildGP4Chord(Chord.GP4Chord newChord) {
        // Fills this chord from a GP4 record; fretCount is fixed at 7 to match the seven-entry
        // frets array of GP4Chord, and baseFret is stored one lower than the record's value.
        name = newChord.name;
        sharp = newChord.sharp;
        fretCount = 7;
        baseFret = newChord.baseFret - 1;
        // Linear search over ChordType; an unmatched code leaves the current type, Type_M on a
        // fresh instance.
        for (GPTypes.ChordType t : GPTypes.ChordType.values())
            if (t.value() == newChord.type)
                type = t;

        if (keyNote == null) {
            keyNote = new PitchClass();
        }
        if (bassNote == null) {
            bassNote = new PitchClass();
        }
        // Root and bass outside 0..11 are written back as 0 into the caller's record, so the pitch
        // tables are indexed only within 0..11.
        if (newChord.root > 11 || newChord.root < 0) {
            newChord.root = 0;
        }
        if (newChord.bass > 11 || newChord.bass < 0) {
            newChord.bass = 0;
        }

        // The sharp flag picks the major tables, otherwise the minor tables, for both the note
        // name and the accidental of root and bass.
        if (sharp) {
            keyNote.name = GPTypes.pitchToMajorNoteName[newChord.root];
            bassNote.name = GPTypes.pitchToMajorNoteName[newChord.bass];
            keyNote.accidental = GPTypes.pitchToMajorAccidental[newChord.root];
            bassNote.accidental = GPTypes.pitchToMajorAccidental[newChord.bass];
        } else {
            keyNote.name = GPTypes.pitchToMinorNoteName[newChord.root];
            bassNote.name = GPTypes.pitchToMinorNoteName[newChord.bass];
            keyNote.accidental = GPTypes.pitchToMinorAccidental[newChord.root];
            bassNote.accidental = GPTypes.pitchToMinorAccidental[newChord.bass];
        }

        boolean add = newChord.add;
        // The alteration decoded from dimaug is used for the thirteenth in the non-add case and
        // for the single extension added in the add case below.
        GPTypes.Alteration _13_alt = GPTypes.alterationFromGP5Stream(newChord.dimaug);

        GPTypes.Interval[] degreeIntervals = {
                GPTypes.Interval.Ninth,
                GPTypes.Interval.Eleventh,
                GPTypes.Interval.Thirteenth
        };
        GPTypes.Alteration[] degreeAlts = {
                GPTypes.alterationFromGP5Stream(newChord._9),
                GPTypes.alterationFromGP5Stream(newChord._11),
                _13_alt
        };

        // The fifth is added before buildDegrees; since addDegree keeps the first degree per
        // interval, this alteration is the one that stays.
        addDegree(new Degree(GPTypes.Interval.Fifth, GPTypes.alterationFromGP5Stream(newChord._5)));
        // The count is clamped to 3, and values of 0 or below add no extension. Example: count 2
        // without add adds the eleventh then the ninth; with add only the eleventh is added,
        // carrying the dimaug alteration.
        if (newChord.ninthEleventhThirteenth > 0) {
            int n = Math.min(3, newChord.ninthEleventhThirteenth);
            if (add) {
                addDegree(new Degree(degreeIntervals[n - 1], _13_alt));
            } else {
                for (int i = n - 1; i >= 0; i--) {
                    addDegree(new Degree(degreeIntervals[i], degreeAlts[i]));
                }
            }
        }

        // Must follow the extension degrees, because setType inspects them to refine the type, and
        // must precede buildDegrees, which fills the third and seventh according to the refined
        // type.
        setType(type); // Use the stored type
        buildDegrees();

        // Each record flag is inverted before being stored as the degree's omitted state;
        // intervals not present in the degree list are left alone by setOmitted.
        setOmitted(!newChord.om1, GPTypes.Interval.Unison);
        setOmitted(!newChord.om3, GPTypes.Interval.Third);
        setOmitted(!newChord.om5, GPTypes.Interval.Fifth);
        setOmitted(!newChord.om7, GPTypes.Interval.Seventh);
        setOmitted(!newChord.om9, GPTypes.Interval.Ninth);
        setOmitted(!newChord.om11, GPTypes.Interval.Eleventh);
        setOmitted(!newChord.om13, GPTypes.Interval.Thirteenth);

        // At most five bars are copied, and start and end are ordered so that start is the lower
        // string value whichever order the record used.
        int nbBars = Math.min(newChord.nbBar, Chord.GP4_MAX_BARS_COUNT);
        for (int i = 0; i < nbBars; i++) {
            barsFret[i] = newChord.barf[i];
            barsStart[i] = Math.min(newChord.barcf[i], newChord.barci[i]);
            barsEnd[i] = Math.max(newChord.barcf[i], newChord.barci[i]);

        }
        if (useDragram) {
            // String index counts down from stringCount - 1 as the record index rises; with
            // stringCount 7, entry 0 is string 6. Frets above baseFret become relative: record
            // baseFret 5 gives baseFret 4, so fret 7 becomes 3 while fret 0 stays 0.
            for (int i = 0; i < fretCount; i++) {
                int string = stringCount - i - 1;

                int fret = newChord.frets[i];
                if (fret > baseFret) {
                    fret -= baseFret;
                }
                Map<String, String> strFrets = new HashMap<>(2);
                strFrets.put("string", String.valueOf(string));
                strFrets.put("fret", String.valueOf(fret));
                frets.add(strFrets);
            }

            // One fingering per string, reading the fret entry at the same list position so both
            // maps share the same reversed string index. This requires stringCount to be no more
            // than the seven fret entries and the seven-entry fingering array.
            for (int string = 0; string < stringCount; string++) {
                Map<String, String> values = new HashMap<>(3);
                values.put("finger", GPTypes.fingeringFromGP5Stream(newChord.fingering[string]));
                values.put("string", String.valueOf(stringCount - string - 1));
                values.put("fret", String.valueOf(frets.get(string).get("fret")));
                fingerings.add(values);
            }

        }
        // Bars are converted only after being copied as absolute values, and degrees are sorted
        // last so the list follows Degree's natural ordering.
        fixBarsIndexesForGP5Chord(nbBars);
        sortDegrees();
    }

    /**
     * Builds chord from GP3 stream format.
     *
     * @param newChord chord data
     */
    public void buildGP3Chord(Chord.GP3Chord newChord) {
        // Same flow as buildGP4Chord with a six-entry diagram, at most two bars and no fingering
        // maps.
        name = newChord.name;
        sharp = newChord.sharp;
        fretCount = 6;
        baseFret = newChord.baseFret - 1;
        for (GPTypes.ChordType t : GPTypes.ChordType.values())
            if (t.value() == newChord.type)
                type = t;

        if (keyNote == null) {
            keyNote = new PitchClass();
        }
        if (bassNote == null) {
            bassNote = new PitchClass();
        }
        if (newChord.root > 11 || newChord.root < 0) {
            newChord.root = 0;
        }
        if (newChord.bass > 11 || newChord.bass < 0) {
            newChord.bass = 0;
        }
        if (sharp) {
            keyNote.name = GPTypes.pitchToMajorNoteName[newChord.root];
            bassNote.name = GPTypes.pitchToMajorNoteName[newChord.bass];
            keyNote.accidental = GPTypes.pitchToMajorAccidental[newChord.root];
            bassNote.accidental = GPTypes.pitchToMajorAccidental[newChord.bass];
        } else {
            keyNote.name = GPTypes.pitchToMinorNoteName[newChord.root];
            bassNote.name = GPTypes.pitchToMinorNoteName[newChord.bass];
            keyNote.accidental = GPTypes.pitchToMinorAccidental[newChord.root];
            bassNote.accidental = GPTypes.pitchToMinorAccidental[newChord.bass];
        }
        boolean add = newChord.add;
        GPTypes.Alteration _13_alt = GPTypes.alterationFromGP5Stream(newChord.dimaug);

        GPTypes.Interval[] degreeIntervals = {
                GPTypes.Interval.Ninth,
                GPTypes.Interval.Eleventh,
                GPTypes.Interval.Thirteenth
        };
        GPTypes.Alteration[] degreeAlts = {
                GPTypes.alterationFromGP5Stream(newChord._9),
                GPTypes.alterationFromGP5Stream(newChord._11),
                _13_alt
        };

        addDegree(new Degree(GPTypes.Interval.Fifth, GPTypes.alterationFromGP5Stream(newChord._5)));
        if (newChord.ninthEleventhThirteenth > 0) {
            int n = Math.min(3, newChord.ninthEleventhThirteenth);
            // Unlike the GP4 path, the single added extension here takes its own alteration from
            // degreeAlts.
            if (add) {
                addDegree(new Degree(degreeIntervals[n - 1], degreeAlts[n - 1]));
            } else {
                for (int i = n - 1; i >= 0; i--) {
                    addDegree(new Degree(degreeIntervals[i], degreeAlts[i]));
                }
            }
        }

        setType(type); // Use the stored type
        buildDegrees();

        setOmitted(!newChord.om1, GPTypes.Interval.Unison);
        setOmitted(!newChord.om3, GPTypes.Interval.Third);
        setOmitted(!newChord.om5, GPTypes.Interval.Fifth);
        setOmitted(!newChord.om7, GPTypes.Interval.Seventh);
        setOmitted(!newChord.om9, GPTypes.Interval.Ninth);
        setOmitted(!newChord.om11, GPTypes.Interval.Eleventh);
        setOmitted(!newChord.om13, GPTypes.Interval.Thirteenth);

        int nbBars = Math.min(newChord.nbBar, Chord.GP3_MAX_BARS_COUNT);
        for (int i = 0; i < nbBars; i++) {
            barsFret[i] = newChord.barf[i];
            barsStart[i] = Math.min(newChord.barcf[i], newChord.barci[i]);
            barsEnd[i] = Math.max(newChord.barcf[i], newChord.barci[i]);
        }

        if (useDragram) {
            for (int i = 0; i < fretCount; i++) {
                int string = stringCount - i - 1;
                int fret = newChord.frets[i];
                if (fret > baseFret) {
                    fret -= baseFret;
                }
                Map<String, String> strFrets = new HashMap<>(2);
                strFrets.put("string", String.valueOf(string));
                strFrets.put("fret", String.valueOf(fret));
                frets.add(strFrets);
            }
        }

        // Runs even when useDragram is false, since bars are stored independently of the fret
        // maps.
        fixBarsIndexesForGP5Chord(nbBars);
        sortDegrees();
    }

    // Utility function to compute the pitch of a note with the provided guitar string number and fret number
    public int pitchOfNoteWithStringAndFretOnTrack(int string, int fret, Track track) {
        // Sums fret, the string's tuning and the capo, plus baseFret for fretted notes only, since
        // open strings do not move with the diagram position. A null track yields 0.
        if (track == null) {
            return 0;
        }

        int absoluteFret = fret;
        absoluteFret += track.getTuning().get(string);
        absoluteFret += track.getCapo();
        if (fret > 0) {
            absoluteFret += baseFret;
        }

        // Partial capo
        int partialCapoValue = 1 << string;
        if ((partialCapoValue & track.getPartialCapoMask()) != 0) {
            // Partial capo is applied on the fret, shifting the note on the corresponding string
            if (fret == 0) {
                absoluteFret += track.getPartialCapo();
            } else {
                if (fret < track.getPartialCapo()) {
                    absoluteFret += (track.getPartialCapo() - fret);
                }
            }
        }

        // A transposition pitch of 0 lowers the result by one octave.
        if (track.getTranspositionPitch() == 0) {
            absoluteFret -= 12;
        }
        return absoluteFret;
    }

    /**
     * Duplicates are detected by interval alone, so a later degree with a different alteration is
     * dropped.
     */
    public void addDegree(Degree degree) {
        if (hasDegree(degree)) {
            return;
        }
        degrees.add(degree);
    }

    /**
     * Same first-wins rule; the omitted flag is applied only to a newly created degree.
     */
    public void addDegree(GPTypes.Interval interval, GPTypes.Alteration alteration, boolean omitted) {
        if (hasDegree(interval)) {
            return;
        }
        Degree d = new Degree(interval, alteration);
        d.setOmitted(omitted);
        degrees.add(d);
    }

    /**
     * Matches on interval only; the alteration of the argument is ignored.
     */
    public boolean hasDegree(Degree degree) {
        for (Degree d : degrees) {
            if (d.getInterval() == degree.getInterval()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDegree(GPTypes.Interval interval) {
        for (Degree d : degrees) {
            if (d.getInterval() == interval) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates only the first degree with that interval and does nothing when none exists.
     */
    public void setOmitted(boolean omitted, GPTypes.Interval interval) {
        for (Degree d : degrees) {
            if (d.getInterval() == interval) {
                d.setOmitted(omitted);
                return;
            }
        }
    }

    public String noteNameWithDegree(Degree degree) {
        // GPTypes.degreeToTone gives a pitch relative to keyNote, reduced modulo 12 to index the
        // sharp or flat name table chosen by the sharp flag.
        int pitch = GPTypes.degreeToTone(degree, keyNote);
        if (sharp) {
            return GPTypes.sharpNoteNames[pitch % 12];
        } else {
            return GPTypes.flatNoteNames[pitch % 12];
        }
    }

    public int degreeCount() {
        return degrees.size();
    }

    /**
     * keyNote must be non-null; sharp becomes false only for flat and double-flat accidentals, and
     * the unison degree is added if missing.
     */
    public void setKeyNote(PitchClass keyNote) {
        this.keyNote = keyNote;
        sharp = !(keyNote.getAccidental() == GPTypes.NoteAccidental.Flat
                || keyNote.getAccidental() == GPTypes.NoteAccidental.DoubleFlat);
        // Add unison degree by default
        addDegree(new Degree(GPTypes.Interval.Unison));
    }

    public PitchClass getBassNote() {
        return bassNote;
    }

    public List<Degree> getDegrees() {
        return degrees;
    }

    public void sortDegrees() {
        Collections.sort(degrees);
    }

    /**
     * Reassigns this.type only when a refinement applies, and the argument itself is never stored,
     * so callers pass the already stored type. Checks run in order ninth, eleventh, thirteenth, so
     * the highest present extension wins: Type_m with ninth and eleventh becomes Type_m11.
     */
    public void setType(GPTypes.ChordType type) {
        if (type == GPTypes.ChordType.Type_M) {
            if (hasDegree(GPTypes.Interval.Ninth)) {
                this.type = GPTypes.ChordType.Type_9;
            }
            if (hasDegree(GPTypes.Interval.Eleventh)) {
                this.type = GPTypes.ChordType.Type_11;
            }
            if (hasDegree(GPTypes.Interval.Thirteenth)) {
                this.type = GPTypes.ChordType.Type_13;
            }
        } else if (type == GPTypes.ChordType.Type_m) {
            if (hasDegree(GPTypes.Interval.Ninth)) {
                this.type = GPTypes.ChordType.Type_m9;
            }
            if (hasDegree(GPTypes.Interval.Eleventh)) {
                this.type = GPTypes.ChordType.Type_m11;
            }
            if (hasDegree(GPTypes.Interval.Thirteenth)) {
                this.type = GPTypes.ChordType.Type_m13;
            }
        } else if (type == GPTypes.ChordType.Type_7M) {
            if (hasDegree(GPTypes.Interval.Ninth)) {
                this.type = GPTypes.ChordType.Type_7M9;
            }
            if (hasDegree(GPTypes.Interval.Eleventh)) {
                this.type = GPTypes.ChordType.Type_7M11;
            }
            if (hasDegree(GPTypes.Interval.Thirteenth)) {
                this.type = GPTypes.ChordType.Type_7M13;
            }
        } else if (type == GPTypes.ChordType.Type_m7M) {
            if (hasDegree(GPTypes.Interval.Ninth)) {
                this.type = GPTypes.ChordType.Type_m7M9;
            }
            if (hasDegree(GPTypes.Interval.Eleventh)) {
                this.type = GPTypes.ChordType.Type_m7M11;
            }
            if (hasDegree(GPTypes.Interval.Thirteenth)) {
                this.type = GPTypes.ChordType.Type_m7M13;
            }
        } else if (type == GPTypes.ChordType.Type_dim) {
            if (hasDegree(GPTypes.Interval.Seventh)) {
                this.type = GPTypes.ChordType.Type_dim7;
            }
        } else if (type == GPTypes.ChordType.Type_sus2) {
            if (hasDegree(GPTypes.Interval.Seventh)) {
                this.type = GPTypes.ChordType.Type_7sus2;
            }
        } else if (type == GPTypes.ChordType.Type_sus4) {
            if (hasDegree(GPTypes.Interval.Seventh)) {
                this.type = GPTypes.ChordType.Type_7sus4;
            }
        }
    }

    /**
     * Adds the unison, then the third, sixth, second, fourth or seventh implied by the current
     * type; existing intervals are kept because addDegree skips duplicates. Fifths and extensions
     * are not added here, and the builders supply them beforehand. Types without a case get only
     * the unison.
     */
    public void buildDegrees() {
        // All chords have a unison degree
        addDegree(new Degree(GPTypes.Interval.Unison));
        // Fill other degrees
        switch (type) {
            case Type_M:
                addDegree(new Degree(GPTypes.Interval.Third));
                break;
            case Type_7:
                addDegree(new Degree(GPTypes.Interval.Third));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Minor));
                break;
            case Type_7M:
                addDegree(new Degree(GPTypes.Interval.Third));
                addDegree(new Degree(GPTypes.Interval.Seventh));
                break;
            case Type_6:
                addDegree(new Degree(GPTypes.Interval.Third));
                addDegree(new Degree(GPTypes.Interval.Sixth));
                break;
            case Type_m:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                break;
            case Type_m7:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Minor));
                break;
            case Type_m7M:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                addDegree(new Degree(GPTypes.Interval.Seventh));
                break;
            case Type_m6:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                addDegree(new Degree(GPTypes.Interval.Sixth));
                break;
            case Type_sus2:
                addDegree(new Degree(GPTypes.Interval.Second));
                break;
            case Type_sus4:
                addDegree(new Degree(GPTypes.Interval.Fourth));
                break;
            case Type_7sus2:
                addDegree(new Degree(GPTypes.Interval.Second));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Minor));
                break;
            case Type_7sus4:
                addDegree(new Degree(GPTypes.Interval.Fourth));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Minor));
                break;
            case Type_7Msus2:
                addDegree(new Degree(GPTypes.Interval.Second));
                addDegree(new Degree(GPTypes.Interval.Seventh));
                break;
            case Type_7Msus4:
                addDegree(new Degree(GPTypes.Interval.Fourth));
                addDegree(new Degree(GPTypes.Interval.Seventh));
                break;
            case Type_dim:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                break;
            case Type_dim7:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Diminished));
                break;
            case Type_aug:
                addDegree(new Degree(GPTypes.Interval.Third));
                break;
            case Type_9:
                addDegree(new Degree(GPTypes.Interval.Third));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Minor));
                break;
            case Type_7M9:
                addDegree(new Degree(GPTypes.Interval.Third));
                addDegree(new Degree(GPTypes.Interval.Seventh));
                break;
            case Type_m9:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Minor));
                break;
            case Type_m7M9:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                addDegree(new Degree(GPTypes.Interval.Seventh));
                break;
            case Type_11:
                addDegree(new Degree(GPTypes.Interval.Third));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Minor));
                break;
            case Type_7M11:
                addDegree(new Degree(GPTypes.Interval.Third));
                addDegree(new Degree(GPTypes.Interval.Seventh));
                break;
            case Type_m11:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Minor));
                break;
            case Type_m7M11:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                addDegree(new Degree(GPTypes.Interval.Seventh));
                break;
            case Type_13:
                addDegree(new Degree(GPTypes.Interval.Third));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Minor));
                break;
            case Type_7M13:
                addDegree(new Degree(GPTypes.Interval.Third));
                addDegree(new Degree(GPTypes.Interval.Seventh));
                break;
            case Type_m13:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                addDegree(new Degree(GPTypes.Interval.Seventh, GPTypes.Alteration.Minor));
                break;
            case Type_m7M13:
                addDegree(new Degree(GPTypes.Interval.Third, GPTypes.Alteration.Minor));
                addDegree(new Degree(GPTypes.Interval.Seventh));
                break;
        }
    }


    /**
     * Appends one "name, value" line for every field declared on the runtime class, static
     * constants included; array fields print with their default toString.
     */
    public void description(StringBuilder level0) throws IllegalAccessException {
        for (Field field : getClass().getDeclaredFields()) {
            level0.append(field.getName());
            level0.append(", ");
            level0.append(field.get(this));
            level0.append("\n");
        }
    }

    /**
     * Pitch class given as a note name plus accidental; the builders assign its fields directly
     * rather than through the setters.
     */
    public static class PitchClass {
        private GPTypes.NoteName name;
        private GPTypes.NoteAccidental accidental;

        public GPTypes.NoteName getName() {
            return name;
        }

        public GPTypes.NoteAccidental getAccidental() {
            return accidental;
        }

        public void setName(GPTypes.NoteName name) {
            this.name = name;
        }

        public void setAccidental(GPTypes.NoteAccidental accidental) {
            this.accidental = accidental;
        }
    }

    /**
     * GP3 chords.
     */
    public static final class GP3Chord {

        public String name;
        public boolean sharp;
        public int blank1;
        public int blank2;
        public int blank3;
        public int blank4;
        public int baseFret;
        /**
         * Absolute frets per diagram position; buildGP3Chord makes values above baseFret relative
         * to it.
         */
        public int[] frets = new int[6];
        public int nbBar;
        public int[] barf = new int[GP3_MAX_BARS_COUNT];
        public int[] barci = new int[GP3_MAX_BARS_COUNT];
        public int[] barcf = new int[GP3_MAX_BARS_COUNT];
        public int blank5, blank6;
        public int type;
        /**
         * Expected in 0..11; buildGP3Chord overwrites out-of-range root and bass with 0 in this
         * record.
         */
        public int root;
        public int bass;
        public int dimaug;
        public int _9;
        public int _11;
        public int _5;
        public boolean add;
        public boolean om1;
        public boolean om3;
        public boolean om5;
        public boolean om7;
        public boolean om9;
        public boolean om11;
        public boolean om13;
        /**
         * Number of stacked extensions from the ninth upward; values above 3 are treated as 3 and
         * values of 0 or below add none.
         */
        public int ninthEleventhThirteenth;

    }

    /**
     * GP4 chords.
     */
    public static final class GP4Chord {

        public String name;
        public boolean sharp;
        public int blank1;
        public int blank2;
        public int blank3;
        public int blank4;
        public int baseFret;
        public int[] frets = new int[7];
        public int nbBar;
        public int[] barf = new int[Chord.GP4_MAX_BARS_COUNT];
        public int[] barci = new int[Chord.GP4_MAX_BARS_COUNT];
        public int[] barcf = new int[Chord.GP4_MAX_BARS_COUNT];
        public boolean showDiagFingering;
        public int blank5, blank6;
        public int type;
        public int root;
        public int bass;
        public int dimaug;
        public int _9;
        public int _11;
        public int _5;
        public boolean add;
        public boolean om1;
        public boolean om3;
        public boolean om5;
        public boolean om7;
        public boolean om9;
        public boolean om11;
        public boolean om13;
        public int ninthEleventhThirteenth;
        public int[] fingering = new int[7];
    }

}
