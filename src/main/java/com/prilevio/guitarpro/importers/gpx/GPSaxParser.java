/*
 * Builds a Score from a GPIF XML document streamed through a SAX parser. startDocument creates the
 * empty Score. startElement pushes each tag onto a TagManager stack, switches the section mode
 * kept in currentTagName, and creates tracks, master bars, bars, voices, beats, notes and rhythms
 * keyed by their id attributes. characters collects element text, and endElement applies it to the
 * object currently open, then clears the text and pops the stack. Each level is listed in its own
 * section and linked to the others only through id lists, so endDocument first joins the levels
 * through the mapping tables in crossInformations, then runs passes for ties, bends, trill frets,
 * volumes, lyrics and drum notation. The constructor options can keep a single track, cap the
 * number of master bars, or stop the parse right after the score header.
 */
package com.prilevio.guitarpro.importers.gpx;

import android.util.Log;

import com.prilevio.guitarpro.core.sound.SoundbankPatch;
import com.prilevio.guitarpro.importers.gp7.GP6Articulation;
import com.prilevio.guitarpro.importers.gp7.GP7Articulation;
import com.prilevio.guitarpro.importers.gp7.GP7Loader;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Chord;
import com.prilevio.guitarpro.scorestructure.EffectChain;
import com.prilevio.guitarpro.scorestructure.GPTypes;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance handles one parse. Its id maps, mapping tables and per-element cursors persist
 * across callbacks. Only the section tables are cleared, and only when their section starts.
 * lyricsToProcess and gp7notationPatches are only ever added to, so each document needs its own
 * instance.
 */
public class GPSaxParser extends DefaultHandler {


    /**
     * Thrown from endElement when the Score section closes and extractScoreInfoOnly is set. It
     * aborts the SAX parse, so only the header fields are read and the linking in endDocument does
     * not run.
     */
    public static class SAXTerminatorException extends SAXException {

        private static final long serialVersionUID = 1;


    }


    /**
     * Byte table used by decodeNote. It stays null unless the constructor installs
     * GPXLoaderMSB.DecodeKey. While it is null, every decodeNote call returns its input unchanged.
     */
    private byte[] decodeKey;
    /**
     * Created in startDocument and filled both by the SAX callbacks (header, sections, tempo
     * automation, directions) and by endDocument. getScore returns it as it is, so it is null
     * before parsing starts.
     */
    private Score score = null;
    /**
     * Track ids in the order listed by the MasterTrack's Tracks element. crossInformations adds
     * tracks to the score in this order and uses it to count staff columns. It replaces the list
     * with a one-element list when a single track is kept.
     */
    private List<String> tracksMapping = new ArrayList<String>();
    /**
     * Id lists read from the Voices, Beats and Notes child elements, keyed by the id of the bar,
     * voice or beat that held them. They only record links; the objects themselves live in the
     * byId maps below.
     */
    private final Map<String, String[]> voicesMappingByBarId = new HashMap<String, String[]>();
    private final Map<String, String[]> beatsMappingByVoiceId = new HashMap<String, String[]>();
    private final Map<String, String[]> notesMappingByBeatId = new HashMap<String, String[]>();
    /**
     * The ref attribute of each beat's Rhythm element, keyed by beat id. crossInformations looks
     * up every beat here and copies the rhythm's fields, so each beat is expected to carry one.
     */
    private final Map<String, String> rhythmsMappingByBeatId = new HashMap<String, String>();
    /**
     * Master bars in document order, at most maxBarCount of them when that cap is not negative.
     * Its size minus one serves as the index of the latest kept master bar for sections and
     * directions.
     */
    private final List<MasterBar> masterBarsArray = new ArrayList<MasterBar>();
    /**
     * One row per kept master bar, holding the bar ids from its Bars element. There is one id per
     * staff column across all tracks, in tracksMapping order, and crossInformations indexes a row
     * by column.
     */
    private final List<String[]> barsMappingByMasterBar = new ArrayList<String[]>();
    /**
     * Objects created as their start tags are read, keyed by their id attribute, so that
     * crossInformations can resolve the id lists. A repeated id replaces the earlier object in its
     * map.
     */
    private final Map<String, Track> tracksById = new HashMap<String, Track>();
    private final Map<String, Voice> voicesById = new HashMap<String, Voice>();
    private final Map<String, Bar> barsById = new HashMap<String, Bar>();
    private final Map<String, Beat> beatsById = new HashMap<String, Beat>();
    private final Map<String, Note> notesById = new HashMap<String, Note>();
    private final Map<String, GPXRhythm> rhythmsById = new HashMap<String, GPXRhythm>();


    /**
     * Lyrics lines gathered while reading tracks. They are applied in endDocument, because a track
     * has no bars until crossInformations attaches them.
     */
    private final List<LyricsToProcess> lyricsToProcess = new ArrayList<LyricsToProcess>();


    /**
     * Notes whose PalmMuted property was enabled. Palm mute is set on the whole beat in
     * crossInformations, since a note's beat is not known while the note is being read.
     */
    private final List<Note> palmMutedNotes = new ArrayList<Note>();

    /**
     * Stack of open element names. It is pushed at each start tag and popped as the last step of
     * each end tag. During endElement its top is therefore the closing element, and previousTag is
     * that element's parent.
     */
    TagManager tagManager = new TagManager();

    /**
     * Copy of the latest start tag's attributes. It is copied because SAX parsers may reuse the
     * Attributes object. endElement reads it for Repeat, Tie, Rhythm, PrimaryTuplet and
     * AugmentationDot, which relies on those elements having no child elements that would replace
     * it.
     */
    private Attributes currentAttributes = null;
    /**
     * Which top-level section is being read. It drives the dispatch in endElement and goes back to
     * None when that section's own end tag is seen.
     */
    private TagName currentTagName = TagName.None;
    /**
     * Text collected by characters since the last end tag. It is null when nothing was collected,
     * and the string helpers then report null.
     */
    private StringBuilder elementValue = null;


    /**
     * Flags for open regions that span several elements. Each is set at a start tag and cleared at
     * the matching end tag. They decide which branch applies to inner elements with generic names
     * such as Value, Type, Item or Chord.
     */
    private boolean automationOn = false;
    private boolean effectChainOn = false;
    private boolean rseTrackOn = false;
    private boolean channelStripOn = false;
    private boolean diagramCollectionOn = false;
    private boolean chordItemOn = false;

    /**
     * Objects most recently opened by a start tag. endElement writes child values into them, so
     * each must have been opened before its children end.
     */
    private Track currentTrack = null;
    private MasterBar currentMasterBar = null;
    private Bar currentBar = null;
    private Beat currentBeat = null;
    private Note currentNote = null;
    private GPXRhythm currentRhythm = null;
    private Chord currentChord = null;


    /**
     * Ids of the bar, voice and beat being read. They are the keys under which the child id lists
     * are stored when those lists end.
     */
    private String currentBarId = null;
    private String currentVoiceId = null;
    private String currentBeatId = null;

    /**
     * Index of the master bar whose Directions are open. It is set when Directions starts and
     * reset to 0 when Directions ends, and each Target and Jump is stored against it.
     */
    private int barNumber = 0;

    /**
     * Effect chain being built inside the track's RSE block, and the three-character prefix of the
     * current Effect's id. parseRSEEffectChain reads the prefix to raise the chain's distortion
     * amount.
     */
    private EffectChain effectChain = null;
    private String effectId = null;

    /**
     * Scratch values for one automation entry, filled by its child elements and used when the
     * Automation element closes. MasterTrack tempo automation and channel-strip volume automation
     * both use value, position and linear, and the fields are reset after each use.
     */
    private boolean tempo = false;
    private boolean linear = false;
    private boolean typeVolume = false;
    private int bar = 0;
    private float position = 0;
    private float value = 0;
    private int reference = 0;

    /**
     * Lyrics state: lineIndex counts Line elements within Lyrics, text holds the line's non-empty
     * Text, and barIndex holds the line's Offset. barIndex is also reused as the bar of a
     * channel-strip volume automation.
     */
    private int lineIndex = 0;
    private String text = null;
    private int barIndex = 0;
    /**
     * Section name and letter collected from a master bar's Section children. Both are cleared
     * when a Section starts, so a missing child leaves null.
     */
    private String sectionName = null;
    private String sectionMarker = null;
    /**
     * Soundbank id of the track being read, taken from Bank, SoundbankPatch or SoundbankSet. It is
     * consumed at the end of Track, and cleared both when the track's RSE starts and after use.
     */
    private String bankId = null;

    /**
     * Name of the enclosing Property, or id of the enclosing XProperty. Generic children such as
     * Enable, Float, Fret or Int are interpreted according to it, and it is cleared when its
     * element ends.
     */
    private String nameProperty = null;
    private String nameXProperty = null;
    /**
     * Set once the first element has been confirmed to be GPIF, so the root check runs only for
     * the first start tag.
     */
    private boolean GPIFContentChecked = false;


    /**
     * Transposition in semitones, applied to the track at its end tag. TranspositionPitch sets it,
     * and each Transpose Octave and Chromatic adds to it, at twelve per octave.
     */
    private int transpositionPitch = 0;

    /**
     * Name of the track's InstrumentSet. It is converted into an instrument type at the end of
     * Track and then cleared. The name Drums also opens a notation patch.
     */
    private String instrumentSetName = null;


    /**
     * Articulation list of a drum instrument set. An articulation's position in the list is the
     * index stored in a note's element, which setGP7ElementsAndVariationForNotes maps back to an
     * element and variation. A lineCount of -1 means no LineCount was read.
     */
    private static class GP7NotationPatch {

        public String name;
        public int lineCount;
        List<GP7Articulation> articulations = new ArrayList<GP7Articulation>();

        public GP7NotationPatch() {
            name = null;
            lineCount = -1;
        }

    }

    private final String INSTRUMENT_SET_KEY = "InstrumentSet";
    /**
     * Patch, articulation and element name being collected inside an InstrumentSet. Each
     * articulation takes the element name last read when the articulation ends, so it is credited
     * to the Element that encloses it.
     */
    private GP7NotationPatch currentNotationPatch = null;
    private GP7Articulation currentArticulation = null;
    private String currentNotationPatchElementName = null;


    /**
     * Completed drum notation patches, keyed by the id of the track they were read in.
     */
    private final HashMap<String, GP7NotationPatch> gp7notationPatches = new HashMap<String, GP7NotationPatch>();


    /**
     * Pitch class of the current note in semitones above C. It comes from the Tone Step or from
     * ConcertPitch Step plus Accidental, and is normalised into 0 to 11 when the note ends.
     */
    private int currentNoteTone = 0;


    /**
     * Number of Staff elements seen since the last Staves end. It becomes the track's staff count.
     */
    private int currentStavesCount = 0;


    /**
     * Instrument type ids used by setTrackInstrumentTypes to classify a track as stringed, pitched
     * or a drum kit. An id found in none of these lists leaves the track's flags as they were.
     */
    private final List<String> stringedInstrumentTypes;
    private final List<String> pitchedInstrumentTypes;
    private final List<String> nonPitchedInstrumentTypes;


    /**
     * Options from the constructor. A negative track index keeps every track, a negative bar cap
     * keeps every master bar, and extractScoreInfoOnly stops the parse after the score header.
     */
    private final int restrictToTrack;
    private final int maxBarCount;
    private final boolean extractScoreInfoOnly;

    /**
     * Semitones above C for each natural step name, used with Accidentals to build currentNoteTone
     * from a ConcertPitch. For example, step E with accidental b gives 4 - 1 = 3.
     */
    private static final HashMap<String, Integer> Tones = new HashMap<String, Integer>() {{
        put("C", 0);
        put("D", 2);
        put("E", 4);
        put("F", 5);
        put("G", 7);
        put("A", 9);
        put("B", 11);
    }};
    private static final HashMap<String, Integer> Accidentals = new HashMap<String, Integer>() {{
        put("##", 2);
        put("#", 1);
        put("b", -1);
        put("bb", -2);
    }};


    /**
     * Top-level sections of the document. startElement enters a section other than Score only from
     * None. Same-named elements nested in another section, such as Tracks in MasterTrack or Bars
     * in MasterBar, therefore do not switch sections.
     */
    public static enum TagName {
        None,
        Score,
        MasterTrack,
        Tracks,
        MasterBars,
        Bars,
        Voices,
        Beats,
        Notes,
        Rhythms
    }


    /**
     * Thrown by startElement when the first element is not GPIF, which stops the parse before any
     * content is read.
     */
    private static class UnableToParseGPIF extends SAXException {
        private static final long serialVersionUID = 1;
    }


    /**
     * Builds the classification lists and stores the options. The decode key is installed only
     * when GPXLoaderMSB reports encoded content at construction time, so that state must be set
     * before the parser is created.
     */
    public GPSaxParser(final int track, final int maxBar,
                       final boolean extractScoreInfo) {
        stringedInstrumentTypes = new ArrayList<String>(Arrays.asList("e-gtr6",
                "e-gtr6", "e-gtr7", "e-gtr8", "e-gtr12", "n-gtr6", "n-gtr7",
                "n-gtr8", "s-gtr6", "s-gtr7", "s-gtr8", "s-gtr12", "r-gtr6",
                "m-gtr6", "m-gtr7", "m-gtr8", "m-gtr12", "bnj4", "bnj5",
                "bnj5-d", "bnj6", "mndln8", "ukll4", "e-bass4", "e-bass5",
                "e-bass6", "e-bass7", "a-bass4", "a-bass5", "a-bass6",
                "a-bass7", "f-bass4", "f-bass5", "f-bass6", "f-bass7",
                "s-bass4", "s-bass5", "s-bass6", "s-bass7", "m-bass4",
                "m-bass5", "m-bass6", "m-bass7", "vln", "vla", "cello",
                "ctbass", "harp-ss", "harp-gs"));

        pitchedInstrumentTypes = new ArrayList<String>(
                Arrays.asList("a-piano-gs",
                        "a-piano-ss",
                        "e-piano-gs",
                        "e-piano-ss",
                        "em-organ-gs",
                        "em-organ-ss",
                        "hrpch-gs",
                        "hrpch-ss",
                        "snt-pad-gs",
                        "snt-pad-ss",
                        "snt-lead-gs",
                        "snt-lead-ss",
                        "snt-brass-gs",
                        "snt-brass-ss",
                        "snt-key-gs",
                        "snt-key-ss",
                        "snt-seq-gs",
                        "snt-seq-ss",
                        "snt-bass-gs",
                        "snt-bass-ss",
                        "trmpt-c",
                        "trmpt-c-bass",
                        "trmpt-bb",
                        "trmpt-a",
                        "trmpt-g",
                        "trmpt-f",
                        "trmpt-e",
                        "trmpt-eb",
                        "trmpt-d",
                        "trmpt-flgh",
                        "trmpt-d-bass",
                        "trmpt-eb-bass",
                        "trmbn-bb-treble",
                        "trmbn-eb",
                        "trmbn-bb",
                        "trmbn-eb-bass",
                        "trmbn-bb-bass",
                        "fr-horn", "basstuba-eb",
                        "basstuba-bb",
                        "oboe",
                        "bassn",
                        "ctbassn",
                        "en-horn",
                        "clrnt-c", "clrnt-bb",
                        "clrnt-a", "clrnt-d",
                        "clrnt-eb",
                        "clrnt-bb-bass",
                        "sax-sop-bb",
                        "sax-alt-eb",
                        "sax-ten-bb",
                        "sax-bar-eb",
                        "sax-bass-eb",
                        "sax-sop-f",
                        "sax-sop-c",
                        "sax-ten-c",
                        "sax-ms-f",
                        "bttlbw",
                        "flt-c", "flt-g",
                        "bass-flt-c", "pccl",
                        "rec", "pnflt",
                        "flt-whstl", "ocrn",
                        "xlphn", "vbrphn",
                        "clst-ss", "clst-gs",
                        "tmpn",
                        "sprn-s", "alt-s",
                        "tnr-s", "brtn-s",
                        "bass-s", "sprn-c",
                        "alt-c", "tnr-c",
                        "brtn-c", "bass-c"));
        nonPitchedInstrumentTypes = new ArrayList<String>(Arrays.asList("trngl",
                "snr",
                "grcss",
                "ptt",
                "tnklbll",
                "taiko",
                "mldctm",
                "snthdrm",
                "china",
                "crash",
                "hihat",
                "pedalhihat",
                "ride",
                "splash",
                "rvs-cymb",
                "snare",
                "kick", "tom",
                "cowbell", "bongo",
                "conga", "cuica",
                "surdo", "tmbrn",
                "tmbl", "agogo",
                "bell-tree", "cbs",
                "cstnt", "clvs",
                "guiro", "hclap",
                "jngl-bell", "mrcs",
                "2Mrcs", "shkr",
                "vbrslp", "whstl",
                "wdblck", "bngKit",
                "cngKit",
                "agogoKit",
                "tmblKit",
                "wdblckKit",
                "cuicaKit",
                "whstlKit",
                "conbon",
                "sambaKit",
                "africaKit",
                "latinoKit",
                "drmkt"));
        restrictToTrack = track;
        maxBarCount = maxBar;
        extractScoreInfoOnly = extractScoreInfo;


        if (GPXLoaderMSB.GPXLoader_isEncoded())
            setDecodeKey(GPXLoaderMSB.DecodeKey);

    }

    /**
     * For every trill note on a stringed track, turns the stored trill value into a fret: fret
     * plus trill value minus what midiFromFretAndString returns, clamped to 0..32. For example, a
     * note at fret 5 that reports 64 with a trill value of 66 gets trill fret 5 + 66 - 64 = 7. It
     * needs the bars attached by crossInformations. It runs once from endDocument, since a second
     * run would shift the fret again.
     */
    private void computeTrillFrets() {
        final int barCount = score.barCount();


        for (final Track track : score.getTracks()) {

            if (!track.isStringed())
                continue;

            // Every bar index and staff is visited. Missing bars, and voice slots that were never
            // filled, are skipped.
            for (int iBar = 0; iBar < barCount; ++iBar) {
                for (int iStaff = 0; iStaff < track.getStaffCount(); ++iStaff) {
                    final Bar bar = track.getBarAtIndexAndStaffIndex(iBar, iStaff);
                    if (bar == null)
                        continue;
                    // A bar holds at most four voices, matching the four slots that
                    // crossInformations fills.
                    for (int iVoice = 0; iVoice < 4; ++iVoice) {
                        final Voice voice = bar.getVoiceAtIndex(iVoice);
                        if (voice == null)
                            continue;
                        for (final Beat beat : voice.getBeats())
                            for (final Note note : beat.getNotes()) {
                                if (!note.isTrill())
                                    continue;
                                final int trillBaseFret = note.midiFromFretAndString();
                                final int trillFinalFret = note.getFret()
                                        + note.getTrillFret() - trillBaseFret;
                                note.setTrillFret(Math.max(0,
                                        Math.min(trillFinalFret, 32)));
                            }
                    }
                }
            }
        }
    }

    /**
     * Gives every bending note on a stringed track a concrete bend type and start, middle and end
     * values. Ties are followed back through earlier notes on the same string.
     */
    private void repairBendInformations() {
        final int barCount = score.barCount();


        for (final Track track : score.getTracks()) {

            if (!track.isStringed())
                continue;

            for (int iBar = 0; iBar < barCount; ++iBar) {
                for (int iStaff = 0; iStaff < track.getStaffCount(); ++iStaff) {
                    final Bar bar = track.getBarAtIndexAndStaffIndex(iBar, iStaff);
                    if (bar == null)
                        continue;
                    for (int iVoice = 0; iVoice < 4; ++iVoice) {
                        final Voice voice = bar.getVoiceAtIndex(iVoice);
                        if (voice == null)
                            continue;
                        for (final Beat beat : voice.getBeats())
                            for (final Note note : beat.getNotes()) {
                                if (!note.bending())
                                    continue;
                                // Must come before the setters below. retrieveBendTypeForNote
                                // derives the same three values itself, from the fields as read
                                // from the file.
                                final Note.BendType bendType = retrieveBendTypeForNote(note);
                                note.setBendType(bendType);
                                final float bendStart = retrieveBendOriginForNote(note);
                                final float bendMiddle = retrieveBendMiddleForNote(note);
                                final float bendFinal = retrieveBendDestinationForNote(note);

                                note.setBendStart(bendStart);
                                note.setBendMiddle(bendMiddle);
                                note.setBendFinal(bendFinal);

                            }
                    }
                }
            }
        }
    }

    /**
     * Bend end value of a note. A non-bending note inherits it from the previous note on the same
     * string, recursively. For a bending note, a negative end falls back to its origin. The result
     * is never below zero, and a non-bending note with no earlier note on its string returns its
     * own end value clamped.
     */
    private float retrieveBendDestinationForNote(final Note note) {
        float result = note.getBendFinal();

        if (!note.bending()) {
            final Note prev = note.previousNoteSameString();
            if (prev != null)
                result = retrieveBendDestinationForNote(prev);
        } else if (result < 0f)
            result = retrieveBendOriginForNote(note);

        return Math.max(0f, result);
    }

    /**
     * A negative middle means none was given, and it is taken as the mean of origin and
     * destination. For example, origin 0 and destination 1 give 0.5. A given middle is returned
     * unchanged.
     */
    private float retrieveBendMiddleForNote(final Note note) {
        float result = note.getBendMiddle();
        if (result < 0f)
            result = (retrieveBendOriginForNote(note) + retrieveBendDestinationForNote(note))
                    / 2f;
        return result;
    }

    /**
     * A tie destination starts where the tied-from note left off: the previous note's destination
     * if that note bends, otherwise its origin, returned without a further clamp. Any other note
     * uses its own start value, clamped to zero or more.
     */
    private float retrieveBendOriginForNote(final Note note) {
        float result = note.getBendStart();
        if (note.isTieDestination()) {
            final Note prev = note.previousNoteSameString();
            if (prev != null) {
                if (prev.bending())
                    result = retrieveBendDestinationForNote(prev);
                else
                    result = retrieveBendOriginForNote(prev);
                return result;
            }
        }
        return Math.max(0f, result);
    }

    /**
     * Classifies the bend shape from origin, middle and destination, tested in this order. All
     * equal is HOLD on a tie destination and PREBEND otherwise. Non-decreasing is BEND, or
     * PREBEND_N_BEND when it starts above zero on a note that is not tied into. Non-increasing is
     * RELEASE when tied into and PREBEND_N_RELEASE otherwise. Rising then falling is
     * BEND_N_RELEASE; for example, 0, 1, 0 fails both monotone tests and gives BEND_N_RELEASE. Any
     * other shape stays NO_BEND.
     */
    private Note.BendType retrieveBendTypeForNote(final Note note) {
        if (!note.bending())
            return Note.BendType.NO_BEND;

        final float bendStart = retrieveBendOriginForNote(note);
        final float bendMiddle = retrieveBendMiddleForNote(note);
        final float bendFinal = retrieveBendDestinationForNote(note);

        Note.BendType result = Note.BendType.NO_BEND;
        if ((bendStart == bendMiddle) && (bendMiddle == bendFinal)) {
            if (note.isTieDestination())
                result = Note.BendType.HOLD;
            else
                result = Note.BendType.PREBEND;
        } else if ((bendStart <= bendMiddle) && (bendMiddle <= bendFinal))
            if (!note.isTieDestination() && (bendStart != 0f))
                result = Note.BendType.PREBEND_N_BEND;
            else
                result = Note.BendType.BEND;
        else if ((bendStart >= bendMiddle) && (bendMiddle >= bendFinal))
            if (note.isTieDestination())
                result = Note.BendType.RELEASE;
            else
                result = Note.BendType.PREBEND_N_RELEASE;
        else if ((bendStart <= bendMiddle) && (bendMiddle >= bendFinal))
            result = Note.BendType.BEND_N_RELEASE;

        return result;
    }

    /**
     * Marks a muted note as a tie origin when the next note on the same string is a tie
     * destination. A tie that ends on a note then also starts on the dead note before it. Notes
     * already marked as origins are left alone.
     */
    private void repairTiedDeadNotes() {
        final int barCount = score.barCount();


        for (final Track track : score.getTracks()) {

            if (!track.isStringed())
                continue;

            for (int iBar = 0; iBar < barCount; ++iBar) {
                for (int iStaff = 0; iStaff < track.getStaffCount(); ++iStaff) {
                    final Bar bar = track.getBarAtIndexAndStaffIndex(iBar, iStaff);
                    if (bar == null)
                        continue;
                    for (int iVoice = 0; iVoice < 4; ++iVoice) {
                        final Voice voice = bar.getVoiceAtIndex(iVoice);
                        if (voice == null)
                            continue;
                        for (final Beat beat : voice.getBeats())
                            for (final Note note : beat.getNotes()) {
                                if (!note.isMute() || note.isTieOrigin())
                                    continue;
                                final Note next = note.nextNoteSameString();
                                if ((next != null) && next.isTieDestination())
                                    note.setTieOrigin(true);
                            }
                    }
                }
            }
        }
    }

    /**
     * Joins the separately read sections into one tree, bottom up. Beats get their rhythm and
     * notes, voices get beats, bars get voices, tracks get bars per staff, and finally the score
     * gets the master bars. Each step looks objects up by the ids collected while parsing, so it
     * runs once, after the whole document is read.
     */
    private void crossInformations() {

        for (final String beatId : beatsById.keySet()) {
            final Beat beat = beatsById.get(beatId);


            // Every beat is looked up in the rhythm tables, and the rhythm's value, tuplet
            // numerator and denominator, and dots are copied onto the beat.
            final String rhythmId = rhythmsMappingByBeatId.get(beatId);
            final GPXRhythm rhythm = rhythmsById.get(rhythmId);


            beat.setRhythm(rhythm.getValue());
            beat.setTupletNum(rhythm.getTupletNumerator());
            beat.setTupletDen(rhythm.getTupletDenominator());
            beat.setDots(rhythm.getDots());


            if (notesMappingByBeatId.containsKey(beatId)) {
                final String[] noteIds = notesMappingByBeatId.get(beatId);
                // Notes are added in the order their ids were listed. A single palm-muted note is
                // enough to mark the whole beat as muted.
                for (final String noteId : noteIds) {
                    final Note note = notesById.get(noteId);
                    beat.addNote(note);
                    if (palmMutedNotes.contains(note))
                        beat.setMute(true);
                }
            }
        }


        for (final String voiceId : voicesById.keySet()) {
            final Voice voice = voicesById.get(voiceId);


            // Beats are appended in the order of the voice's id list, which gives the voice its
            // order in time.
            final String[] beatIds = beatsMappingByVoiceId.get(voiceId);
            for (final String beatId : beatIds) {
                final Beat beat = beatsById.get(beatId);
                voice.addBeat(beat);
            }
        }


        for (final String barId : barsById.keySet()) {
            final Bar bar = barsById.get(barId);

            if (!voicesMappingByBarId.containsKey(barId))
                continue;

            final String[] voiceIds = voicesMappingByBarId.get(barId);
            // Voices fill slots 0 to 3 in list order. Ids with no voice object are skipped without
            // using up a slot, and any voice past the fourth is ignored. For example, ids 10, -1,
            // 12 with no voice -1 put 10 in slot 0 and 12 in slot 1.
            int iVoiceInBar = 0;
            for (final String voiceId : voiceIds) {
                if ((iVoiceInBar < 0) || (iVoiceInBar >= 4))
                    continue;
                final Voice voice = voicesById.get(voiceId);
                if (voice == null)
                    continue;
                bar.setVoiceAtIndex(voice, iVoiceInBar);
                ++iVoiceInBar;
            }
        }


        // Keeping track 1 after a two-staff track 0 gives firstColumn 2. tracksMapping is then
        // narrowed to that one id, so only that track is added to the score.
        int trackIndex = restrictToTrack;
        int firstColumn = 0;
        if (trackIndex >= 0) {

            final String filteredTrackId = tracksMapping.get(trackIndex);
            for (int i = 0; i < trackIndex; ++i)
                firstColumn += tracksById.get(tracksMapping.get(i)).getStaffCount();
            tracksMapping = new ArrayList<String>();
            tracksMapping.add(filteredTrackId);
        }
        // The column starts after the staves of the tracks before the kept one, otherwise at 0.
        trackIndex = firstColumn;
        // Columns are consumed in order: each track takes one column per staff from every bar row.
        // A one-staff track followed by a two-staff track therefore reads column 0, then columns 1
        // and 2.
        for (final String trackId : tracksMapping) {

            final Track track = tracksById.get(trackId);
            score.addTrack(track);
            final int staffCount = track.getStaffCount();


            for (int staffIdx = 0; staffIdx < staffCount; ++staffIdx) {

                for (final String[] barMapping : barsMappingByMasterBar) {


                    // Each row must hold an id for every staff column up to the last track read.
                    // The bar found under that id is appended to the staff, so staves receive bars
                    // in master bar order.
                    final String barId = barMapping[trackIndex];
                    track.addBarAtStaffIndex(barsById.get(barId), staffIdx);
                }
                ++trackIndex;
            }
        }


        // Master bars go in last, in document order, limited to the kept ones.
        for (final MasterBar masterBar : masterBarsArray) {
            score.addMasterBar(masterBar);
        }
    }

    /**
     * Adjusts a value read for a PNote when a decode key is installed. It subtracts the note id
     * times the multiplier, reduced by the given modulus, then the key byte at deltaIndex1, and
     * divides by the key byte at deltaIndex0. Bytes are read as unsigned, and zero is treated as
     * one so the division cannot fail. A note with id -1, or no key, gets the value back
     * unchanged. Integer division truncates toward zero.
     */
    private int decodeNote(final Note note, int value, final int multiplicator,
                           final int modulo, final int deltaIndex0, final int deltaIndex1) {
        if ((note.getNoteId() != -1) && (decodeKey != null)) {
            int delta1 = note.getNoteId() * multiplicator;
            delta1 %= modulo;
            value -= delta1;
            int delta2 = decodeKey[deltaIndex0] & 0xFF;
            delta2 = delta2 <= 0 ? 1 : delta2;
            delta1 = decodeKey[deltaIndex1] & 0xFF;
            value -= delta1;
            value /= delta2;
        }
        return value;
    }

    /**
     * A null key leaves any earlier key in place.
     */
    private void setDecodeKey(final byte[] key) {
        if (key != null)
            decodeKey = key;
    }

    /**
     * Maps bare instrument ids, compared without case, to their -gs form; for example, a-piano
     * becomes a-piano-gs. Other ids and null pass through unchanged. The suffix matters: the
     * Instrument handler gives -gs ids two staves, and the classification lists contain only the
     * suffixed forms.
     */
    private static String patchInstrumentName(String trackInstrID) {
        if (trackInstrID != null) {
            if (trackInstrID.equalsIgnoreCase("a-piano"))
                trackInstrID = "a-piano-gs";
            else if (trackInstrID.equalsIgnoreCase("e-piano"))
                trackInstrID = "e-piano-gs";
            else if (trackInstrID.equalsIgnoreCase("em-organ"))
                trackInstrID = "em-organ-gs";
            else if (trackInstrID.equalsIgnoreCase("hrpch"))
                trackInstrID = "hrpch-gs";
            else if (trackInstrID.equalsIgnoreCase("snt-brass"))
                trackInstrID = "snt-brass-gs";
            else if (trackInstrID.equalsIgnoreCase("snt-key"))
                trackInstrID = "snt-key-gs";
            else if (trackInstrID.equalsIgnoreCase("snt-lead"))
                trackInstrID = "snt-lead-gs";
            else if (trackInstrID.equalsIgnoreCase("snt-pad"))
                trackInstrID = "snt-pad-gs";
            else if (trackInstrID.equalsIgnoreCase("snt-seq"))
                trackInstrID = "snt-seq-gs";
            else if (trackInstrID.equalsIgnoreCase("snt-bass"))
                trackInstrID = "snt-bass-gs";
            else if (trackInstrID.equalsIgnoreCase("harp"))
                trackInstrID = "harp-gs";
            else if (trackInstrID.equalsIgnoreCase("clst"))
                trackInstrID = "clst-gs";
        }
        return trackInstrID;
    }

    /**
     * Picks the track's soundbank from a soundbank id. For non-bass tracks, the first effect
     * chain's distortion amount selects the tone: 1 means distortion, 2 or more means overdrive,
     * and anything else or no chain means clean. Bass tracks always count as clean here.
     * Orchestral and synth ids map directly, while most guitar-family and bass ids choose between
     * a clean, overdrive or distortion bank. Each check is independent, and an id matching none of
     * them leaves the soundbank unchanged.
     */
    private void setSoundbankOfTrackForGpxId(final Track track, final String gpxId) {
        boolean distortion = false;
        boolean overdrive = false;

        // effectChainAtIndex(0) exists only once the RSE block's EffectChain has closed.
        // endElement calls this method at the end of Track, which comes after that.
        if (!track.isBass()) {
            final EffectChain guitarTrackEffectChain = track
                    .effectChainAtIndex(0);
            if (guitarTrackEffectChain != null) {
                if (guitarTrackEffectChain.getDistortionAmount() == 1)
                    distortion = true;
                else if (guitarTrackEffectChain.getDistortionAmount() >= 2)
                    overdrive = true;
            }
        }

        if (gpxId.equalsIgnoreCase("Alto-Sax"))
            track.setSoundbank(Conductor.soundBankByName("AltoSax"));
        if (gpxId.equalsIgnoreCase("Baritone-Sax"))
            track.setSoundbank(Conductor.soundBankByName("BaritoneSax"));
        if (gpxId.equalsIgnoreCase("BassClarinet-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Clarinet"));
        if (gpxId.equalsIgnoreCase("BassTuba-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Tuba"));
        if (gpxId.equalsIgnoreCase("Bassoon-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("Bassoon"));
        if (gpxId.equalsIgnoreCase("Bassoon-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Bassoon"));
        if (gpxId.equalsIgnoreCase("Celesta-Tuned"))
            track.setSoundbank(Conductor.soundBankByName("Celesta"));
        if (gpxId.equalsIgnoreCase("Cello-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("StringEnsemble"));
        if (gpxId.equalsIgnoreCase("Cello-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Cello"));
        if (gpxId.equalsIgnoreCase("Clarinet-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("Clarinet"));
        if (gpxId.equalsIgnoreCase("Clarinet-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Clarinet"));
        if (gpxId.equalsIgnoreCase("Classic-Lead"))
            track.setSoundbank(Conductor.soundBankByName("SynthLead"));
        if (gpxId.equalsIgnoreCase("Contrabass-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("StringEnsemble"));
        if (gpxId.equalsIgnoreCase("Contrabass-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Contrabass"));
        if (gpxId.equalsIgnoreCase("Contrabassoon-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Bassoon"));
        if (gpxId.equalsIgnoreCase("DXPiano1-Key"))
            track.setSoundbank(Conductor.soundBankByName("SynthLead"));
        if (gpxId.equalsIgnoreCase("EnglishHorn-Solo"))
            track.setSoundbank(Conductor.soundBankByName("EnglishHorn"));
        if (gpxId.equalsIgnoreCase("FMSyn-Bass"))
            track.setSoundbank(Conductor.soundBankByName("SynthBass"));
        if (gpxId.equalsIgnoreCase("Flute-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("Flute"));
        if (gpxId.equalsIgnoreCase("Flute-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Flute"));
        if (gpxId.equalsIgnoreCase("FrenchHorn-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("BrassSection"));
        if (gpxId.equalsIgnoreCase("FrenchHorn-Solo"))
            track.setSoundbank(Conductor.soundBankByName("FrenchHorn"));
        if (gpxId.equalsIgnoreCase("German-APiano"))
            track.setSoundbank(Conductor.soundBankByName("AcPiano"));
        if (gpxId.equalsIgnoreCase("Harp-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Harp"));
        if (gpxId.equalsIgnoreCase("Harpsicord-Key"))
            track.setSoundbank(Conductor.soundBankByName("Harpsichord"));
        if (gpxId.equalsIgnoreCase("Harpy-Seq"))
            track.setSoundbank(Conductor.soundBankByName("SynthPad"));
        if (gpxId.equalsIgnoreCase("Huge-Pad"))
            track.setSoundbank(Conductor.soundBankByName("SynthPad"));
        if (gpxId.equalsIgnoreCase("Jazz-Organ"))
            track.setSoundbank(Conductor.soundBankByName("Organ"));
        if (gpxId.equalsIgnoreCase("JingleBell-Percu"))
            track.setSoundbank(Conductor.soundBankByName("TinkleBell"));
        if (gpxId.equalsIgnoreCase("Kit-Agogo"))
            track.setSoundbank(Conductor.soundBankByName("Agogo"));
        if (gpxId.equalsIgnoreCase("MarkI-EPiano"))
            track.setSoundbank(Conductor.soundBankByName("ElPiano"));
        if (gpxId.equalsIgnoreCase("Master-Hihat"))
            track.setSoundbank(Conductor.soundBankByName("ReverseCymbal"));
        if (gpxId.equalsIgnoreCase("MetaChoir-Pad"))
            track.setSoundbank(Conductor.soundBankByName("ChoirAahs"));
        if (gpxId.equalsIgnoreCase("Oboe-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("Oboe"));
        if (gpxId.equalsIgnoreCase("Oboe-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Oboe"));
        if (gpxId.equalsIgnoreCase("Piccolo-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Piccolo"));
        if (gpxId.equalsIgnoreCase("Recorder-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Recorder"));
        if (gpxId.equalsIgnoreCase("Simple-Brass"))
            track.setSoundbank(Conductor.soundBankByName("SynthBrass"));
        if (gpxId.equalsIgnoreCase("Soprano-Sax"))
            track.setSoundbank(Conductor.soundBankByName("SopranoSax"));
        if (gpxId.equalsIgnoreCase("Tenor-Sax"))
            track.setSoundbank(Conductor.soundBankByName("TenorSax"));
        if (gpxId.equalsIgnoreCase("TimbaleHigh-Percu"))
            track.setSoundbank(Conductor.soundBankByName("MelodicTom"));
        if (gpxId.equalsIgnoreCase("TimbaleLow-Percu"))
            track.setSoundbank(Conductor.soundBankByName("TaikoDrum"));
        if (gpxId.equalsIgnoreCase("TimpaniHi-Tuned"))
            track.setSoundbank(Conductor.soundBankByName("Timpani"));
        if (gpxId.equalsIgnoreCase("TimpaniLo-Tuned"))
            track.setSoundbank(Conductor.soundBankByName("Timpani"));
        if (gpxId.equalsIgnoreCase("Trombone-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("BrassSection"));
        if (gpxId.equalsIgnoreCase("Trombone-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Trombone"));
        if (gpxId.equalsIgnoreCase("Trumpet-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("BrassSection"));
        if (gpxId.equalsIgnoreCase("Trumpet-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Trumpet"));
        if (gpxId.equalsIgnoreCase("Vibraphone-Tuned"))
            track.setSoundbank(Conductor.soundBankByName("Vibraphone"));
        if (gpxId.equalsIgnoreCase("Viola-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("StringEnsemble"));
        if (gpxId.equalsIgnoreCase("Viola-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Viola"));
        if (gpxId.equalsIgnoreCase("Violin-Solo"))
            track.setSoundbank(Conductor.soundBankByName("Violin"));
        if (gpxId.equalsIgnoreCase("Violin1-Ensemble"))
            track.setSoundbank(Conductor.soundBankByName("StringEnsemble"));
        if (gpxId.equalsIgnoreCase("Vocal-Pad"))
            track.setSoundbank(Conductor.soundBankByName("SynthPad"));
        if (gpxId.equalsIgnoreCase("Xilophone-Tuned"))
            track.setSoundbank(Conductor.soundBankByName("Xylophone"));
        if (gpxId.equalsIgnoreCase("CowbellBig-Percu"))
            track.setSoundbank(Conductor.soundBankByName("Cowbell"));


        // Guitar-family ids with no effect distortion get their natural bank. The overdrive and
        // distortion flags never both hold, because distortion is set only when the amount is
        // exactly 1.
        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Classic-Guitar"))
                track.setSoundbank(Conductor.soundBankByName("CleanElGuitar"));
        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Strat-Guitar"))
                track.setSoundbank(Conductor.soundBankByName("CleanElGuitar"));
        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("ES-Guitar"))
                track.setSoundbank(Conductor.soundBankByName("JazzGuitar"));

        if (overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Classic-Guitar"))
                track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));
        if (overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Strat-Guitar"))
                track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));
        if (overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("ES-Guitar"))
                track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

        if (!overdrive && distortion)
            if (gpxId.equalsIgnoreCase("Classic-Guitar"))
                track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));
        if (!overdrive && distortion)
            if (gpxId.equalsIgnoreCase("Strat-Guitar"))
                track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));
        if (!overdrive && distortion)
            if (gpxId.equalsIgnoreCase("ES-Guitar"))
                track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("D-Steel"))
                track.setSoundbank(Conductor.soundBankByName("SteelGuitar"));
        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Concerto-Nylon"))
                track.setSoundbank(Conductor.soundBankByName("NylonGuitar"));
        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("12-Steel"))
                track.setSoundbank(Conductor.soundBankByName("TwelveStringsAcGuitar"));
        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("5-Banjo"))
                track.setSoundbank(Conductor.soundBankByName("Banjo"));
        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("CC-Ukulele"))
                track.setSoundbank(Conductor.soundBankByName("Ukulele"));
        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Mandolin"))
                track.setSoundbank(Conductor.soundBankByName("Mandolin"));

        if (overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("D-Steel"))
                track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));
        if (overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Concerto-Nylon"))
                track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));
        if (overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("12-Steel"))
                track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));
        if (overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("5-Banjo"))
                track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));
        if (overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("CC-Ukulele"))
                track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

        if (!overdrive && distortion)
            if (gpxId.equalsIgnoreCase("D-Steel"))
                track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));
        if (!overdrive && distortion)
            if (gpxId.equalsIgnoreCase("Concerto-Nylon"))
                track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));
        if (!overdrive && distortion)
            if (gpxId.equalsIgnoreCase("12-Steel"))
                track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));
        if (!overdrive && distortion)
            if (gpxId.equalsIgnoreCase("5-Banjo"))
                track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));
        if (!overdrive && distortion)
            if (gpxId.equalsIgnoreCase("CC-Ukulele"))
                track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

        // Bass ids follow the same clean, overdrive and distortion split. For tracks already
        // flagged as bass, both flags stay false, so only the clean mappings can apply.
        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Pre-Bass"))
                track.setSoundbank(Conductor
                        .soundBankByName("ElectricBassFinger"));
        if (!overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Acoustic-Bass"))
                track.setSoundbank(Conductor.soundBankByName("AcousticBass"));

        if (overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Pre-Bass"))
                track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));
        if (overdrive && !distortion)
            if (gpxId.equalsIgnoreCase("Acoustic-Bass"))
                track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

        if (!overdrive && distortion)
            if (gpxId.equalsIgnoreCase("Pre-Bass"))
                track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));
        if (!overdrive && distortion)
            if (gpxId.equalsIgnoreCase("Acoustic-Bass"))
                track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));
    }


    /**
     * Raises the chain's distortion amount from the current effect and never lowers it. Any call
     * whose prefix is E01 to E14 makes it at least 1. For a Parameters element of an A04, A06,
     * A07, A08 or A09 effect, a first parameter of exactly 1 makes it at least 1. For A08, a first
     * parameter of 0.5 makes it at least 2, which setSoundbankOfTrackForGpxId later reads as
     * overdrive. Returns the same chain it was given.
     */
    EffectChain parseRSEEffectChain(EffectChain effectChain, String effectId, String localName) {

        String[] slightEffectIDs = {"E01", "E02", "E03", "E04", "E05",
                "E06", "E07", "E08", "E09", "E10", "E11", "E12",
                "E13", "E14"};
        String[] slightDistortionEffects = {"A04", "A06", "A07", "A08", "A09"};
        boolean guitarWithEffectSlightDistortion = false;


        {
            for (final String slightEffectID : slightEffectIDs) {
                if (effectId.equalsIgnoreCase(slightEffectID)) {
                    guitarWithEffectSlightDistortion = true;
                    break;
                }
            }

            if (guitarWithEffectSlightDistortion)
                if (effectChain.getDistortionAmount() < 1)
                    effectChain.setDistortionAmount(1);

        }


        if (localName.equalsIgnoreCase("Parameters")) {
            final int stringInfoSize = slightDistortionEffects.length;
            for (int i = 0; i < stringInfoSize; i++)
                if (effectId.equalsIgnoreCase(slightDistortionEffects[i])) {
                    // Parameters text is a space-separated list. Only its first value is used, and
                    // unreadable text counts as 0.
                    final String[] parameterStrings = splitCurrentElement(" ");
                    if (parameterStrings != null && parameterStrings.length > 0) {
                        final float parameter0 = floatFromString(parameterStrings[0]);
                        if (parameter0 == 1)
                            if (effectChain.getDistortionAmount() < 1)
                                effectChain.setDistortionAmount(1);

                        if (effectId.equalsIgnoreCase("A08"))
                            if (parameter0 == 0.5f)
                                if (effectChain.getDistortionAmount() < 2)
                                    effectChain.setDistortionAmount(2);
                    }
                    break;
                }
        }
        return effectChain;
    }


    /**
     * Sets the drum kit, stringed and pitched flags from the list that contains the track's
     * instrument type. It also sets the bass flag for the a-bass, e-bass, f-bass and s-bass
     * prefixes, the ukulele flag for ukll, and setBanjo5d for bnj5-d. Those three flags are only
     * ever set to true, never cleared, and a type in no list changes nothing.
     */
    void setTrackInstrumentTypes(Track track) {
        if (stringedInstrumentTypes.indexOf(track.getInstrType()) != -1) {
            track.setDrumkit(false);
            track.setStringed(true);
            track.setPitched(false);
            if (track.getInstrType().startsWith("a-bass")
                    || track.getInstrType().startsWith("e-bass")
                    || track.getInstrType().startsWith("f-bass")
                    || track.getInstrType().startsWith("s-bass"))
                track.setBass(true);
            if (track.getInstrType().startsWith("ukll"))
                track.setUkulele(true);
            if (track.getInstrType().startsWith("bnj5-d"))
                track.setBanjo5d(true);
        } else if (pitchedInstrumentTypes.indexOf(track.getInstrType()) != -1) {
            track.setDrumkit(false);
            track.setStringed(false);
            track.setPitched(true);
        } else if (nonPitchedInstrumentTypes.indexOf(track.getInstrType()) != -1) {
            track.setDrumkit(true);
            track.setStringed(false);
            track.setPitched(false);
        }
    }


    /**
     * For each drum notation patch, walks every staff and voice of the track the patch was stored
     * under and treats each note's element as an index into the patch's articulations. An index in
     * range is converted by GP7Loader, using the track's instrument type, into an element and
     * variation that overwrite the note's. Out-of-range indexes and null conversions leave the
     * note unchanged. It relies on tracksById and on the bars attached in crossInformations.
     */
    void setGP7ElementsAndVariationForNotes() {
        int voiceInBarIndex;
        final int barCount = score.barCount();

        for (Map.Entry<String, GP7NotationPatch> entry : gp7notationPatches.entrySet()) {
            Track track = tracksById.get(entry.getKey());
            if (track == null)
                continue;

            GP7NotationPatch patch = entry.getValue();

            for (int iBar = 0; iBar < barCount; ++iBar) {
                for (int iStaff = 0; iStaff < track.getStaffCount(); ++iStaff) {
                    final Bar bar = track.getBarAtIndexAndStaffIndex(iBar, iStaff);
                    if (bar == null)
                        continue;
                    for (voiceInBarIndex = 0; voiceInBarIndex < 4; ++voiceInBarIndex) {
                        final Voice voice = bar.getVoiceAtIndex(voiceInBarIndex);
                        if (voice == null)
                            continue;
                        for (final Beat beat : voice.getBeats())
                            for (final Note note : beat.getNotes()) {
                                int elementIndex = note.getElement();
                                if (elementIndex >= 0 && elementIndex < patch.articulations.size()) {
                                    GP7Articulation articulation = patch.articulations.get(elementIndex);
                                    GP6Articulation elementAndVariation =
                                            GP7Loader.gp6ElementAndVariationFromGP7Articulation(articulation.elementName,
                                                    articulation.articulationName, track.getInstrType());
                                    if (elementAndVariation != null) {
                                        note.setElement(elementAndVariation.element);
                                        note.setVariation(elementAndVariation.variation);
                                    }
                                }
                            }
                    }
                }
            }

        }

    }


    /**
     * Meaningful only after the parse. Before endDocument, tracks and master bars have not yet
     * been attached to it.
     */
    public Score getScore() {
        return score;
    }


    /**
     * Returns null when no text arrived since the last end tag, which callers treat as a missing
     * value.
     */
    private String strBuilderToString() {
        String result = null;
        if (elementValue != null) {
            result = elementValue.toString();
        }
        return result;
    }

    /**
     * Case-insensitive comparison with the collected text; false when there is none.
     */
    private boolean currentElementIsEqualToString(String string) {
        final String current = strBuilderToString();
        return ((current != null) && current.equalsIgnoreCase(string));
    }

    /**
     * The argument is a regular expression passed to String.split; the single space and the slash
     * used here match literally. Returns null when there is no text. Consecutive separators yield
     * empty strings, which integerFromString turns into 0.
     */
    private String[] splitCurrentElement(String string) {
        final String current = strBuilderToString();

        String[] result = null;
        if (current != null) {
            result = current.split(string);
        }
        return result;
    }

    /**
     * Parses a decimal int, logging and returning 0 for null or malformed input. A missing value
     * therefore looks the same as a real 0.
     */
    private int integerFromString(String string) {
        int result = 0;
        try {
            result = Integer.parseInt(string);
        } catch (final NumberFormatException e) {
            Log.e("GPXSaxParser", e.getLocalizedMessage());
        } catch (final NullPointerException ex) {
            Log.e("GPXSaxParser", ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Float counterpart of integerFromString: 0 on null or malformed input.
     */
    private float floatFromString(String string) {
        float result = 0;
        try {
            result = Float.parseFloat(string);
        } catch (final NumberFormatException e) {
            Log.e("GPXSaxParser", e.getLocalizedMessage());
        } catch (final NullPointerException ex) {
            Log.e("GPXSaxParser", ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Opens an element. It pushes the tag, keeps a copy of the attributes, checks the root,
     * switches section mode for top-level containers, and creates objects or resets collectors.
     * Element values themselves are only applied at the end tag.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Pushed first, so that hasParentTag in this call already sees the element being opened.
        tagManager.push(qName);
        currentAttributes = new AttributesImpl(attributes);
        final TagName previousTagName = currentTagName;

        // The first element must be GPIF; anything else aborts with UnableToParseGPIF.
        if (!GPIFContentChecked) {
            if (!qName.equalsIgnoreCase("GPIF"))
                throw new UnableToParseGPIF();
            else
                GPIFContentChecked = true;
        }

        // Score switches mode wherever it appears. The other containers switch only from None, and
        // doing so clears their tables, so a section's data replaces any earlier copy.
        if (qName.equalsIgnoreCase("Score"))
            currentTagName = TagName.Score;
        else if (qName.equalsIgnoreCase("MasterTrack")
                && (previousTagName == TagName.None)) {
            currentTagName = TagName.MasterTrack;
            tracksMapping.clear();
        } else if (qName.equalsIgnoreCase("Tracks")
                && (previousTagName == TagName.None)) {
            tracksById.clear();
            currentTagName = TagName.Tracks;
        } else if (qName.equalsIgnoreCase("Staves")
                && (previousTagName == TagName.None)) {

            currentStavesCount = 0;
        } else if (qName.equalsIgnoreCase("MasterBars")
                && (previousTagName == TagName.None)) {
            currentTagName = TagName.MasterBars;
            masterBarsArray.clear();
            barsMappingByMasterBar.clear();
        } else if (qName.equalsIgnoreCase("Bars")
                && (previousTagName == TagName.None)) {
            currentTagName = TagName.Bars;
            voicesMappingByBarId.clear();
            barsById.clear();
        } else if (qName.equalsIgnoreCase("Voices")
                && (previousTagName == TagName.None)) {
            currentTagName = TagName.Voices;
            beatsMappingByVoiceId.clear();
            voicesById.clear();
        } else if (qName.equalsIgnoreCase("Beats")
                && (previousTagName == TagName.None)) {
            currentTagName = TagName.Beats;
            notesMappingByBeatId.clear();
            rhythmsMappingByBeatId.clear();
            beatsById.clear();
        } else if (qName.equalsIgnoreCase("Notes")
                && (previousTagName == TagName.None)) {
            currentTagName = TagName.Notes;
            notesById.clear();
            palmMutedNotes.clear();
        } else if (qName.equalsIgnoreCase("Rhythms")
                && (previousTagName == TagName.None)) {
            currentTagName = TagName.Rhythms;
            rhythmsById.clear();
        } else if (qName.equalsIgnoreCase("Automation"))
            automationOn = true;


        // A new track defaults to one staff; Instrument and Staves may change that later.
        if (qName.equalsIgnoreCase("Track")) { // encountered a <track> tag
            final String k = attributes.getValue("id");
            final Track track = new Track();
            tracksById.put(k, track);
            currentTrack = track;
            track.setStaffCount(1);

        } else if (qName.equalsIgnoreCase("MasterBar")) {
            // A negative maxBarCount means no limit. Once the limit is reached, master bars are no
            // longer kept, and each skipped one is read into a discarded object.
            if ((maxBarCount < 0) || (masterBarsArray.size() < maxBarCount)) {
                final MasterBar masterBar = new MasterBar();
                masterBarsArray.add(masterBar);
                currentMasterBar = masterBar;
            } else
                currentMasterBar = new MasterBar();


        } else if (qName.equalsIgnoreCase("Bar")) {
            // Bars, voices and beats are registered under their id attribute so crossInformations
            // can resolve the id lists. At this point a bar is not yet tied to a track or staff.
            final Bar bar = new Bar();
            final String identifier = attributes.getValue("id");
            barsById.put(identifier, bar);
            currentBar = bar;
            currentBarId = identifier;

        } else if (qName.equalsIgnoreCase("Voice")) {
            final Voice voice = new Voice();

            final String identifier = attributes.getValue("id");
            voicesById.put(identifier, voice);
            currentVoiceId = identifier;
        } else if (qName.equalsIgnoreCase("Beat")) {
            final Beat beat = new Beat();

            final String identifier = attributes.getValue("id");
            beatsById.put(identifier, beat);
            currentBeat = beat;
            currentBeatId = identifier;

        } else if (qName.equalsIgnoreCase("Note")
                || qName.equalsIgnoreCase("PNote")) {
            final Note note = new Note();
            final String identifier = attributes.getValue("id");
            // Only PNote elements get a note id, parsed from their id attribute. The property
            // handlers check that id before calling decodeNote.
            if (qName.equalsIgnoreCase("PNote")) {
                final String str = identifier;

                note.setNoteId(integerFromString(str));
            }
            notesById.put(identifier, note);
            currentNote = note;
        } else if (qName.equalsIgnoreCase("Rhythm")) {

            final GPXRhythm rhythm = new GPXRhythm();
            final String identifier = attributes.getValue("id");
            rhythmsById.put(identifier, rhythm);
            currentRhythm = rhythm;

        } else if (qName.equalsIgnoreCase("Line")) {

            // A Line start resets the lyric text and offset, so a line without them does not
            // inherit the previous line's values.
            text = null;
            barIndex = 0;

        } else if (qName.equalsIgnoreCase("Section")) {
            sectionName = null;
            sectionMarker = null;
        } else if (qName.equalsIgnoreCase("Property")) {
            // The Property name selects how generic children such as Enable or Float are read;
            // XProperty uses its id attribute instead.
            nameProperty = currentAttributes.getValue("name");
        } else if (qName.equalsIgnoreCase("XProperty")) {
            nameXProperty = currentAttributes.getValue("id");
        } else if (qName.equalsIgnoreCase("RSE")
                && (currentTagName == TagName.Tracks)) {
            // RSE is tracked only inside the Tracks section. There it opens the per-track sound
            // settings and discards any soundbank id set before it.
            rseTrackOn = true;
            bankId = null;
        } else if (qName.equalsIgnoreCase("EffectChain")) {
            effectChain = new EffectChain();
            // Each EffectChain start begins a new chain, which is handed to the track when the
            // chain ends inside RSE.
            effectChainOn = true;
        } else if (qName.equalsIgnoreCase("Effect")) {
            // Only the first three characters of an Effect id are kept, and only when the id is
            // longer than three characters. A shorter id leaves effectId as it was, which is null
            // after the previous Effect ended.
            final String effectName = currentAttributes.getValue("id");
            if (effectName != null)
                if (effectName.length() > 3)
                    effectId = effectName.substring(0, 3);
        } else if (qName.equalsIgnoreCase("Directions") && currentTagName == TagName.MasterBars) {
            // Directions bind to the most recently started kept master bar, whose index is the
            // list size minus one.
            barNumber = masterBarsArray.size() - 1;

        } else if (qName.equalsIgnoreCase("ChannelStrip") && currentTagName == TagName.Tracks) {
            // Only a channel strip with version E56 has its Parameters and Automation read for
            // volume.
            channelStripOn = attributes.getValue("version").equalsIgnoreCase("E56");
        } else if (qName.equalsIgnoreCase("Items") && nameProperty.equalsIgnoreCase("DiagramCollection")) {
            diagramCollectionOn = true;
        } else if (diagramCollectionOn && qName.equalsIgnoreCase("Item")) {
            // Each Item is one chord. Its diagram, fret, fingering and spelling children fill it
            // until Item ends, which adds it to the track.
            currentChord = new Chord();
            currentChord.setIdentifier(attributes.getValue("id"));
            currentChord.setName(attributes.getValue("name"));
            currentChord.setUseDragram(false);
        } else if (diagramCollectionOn && qName.equalsIgnoreCase("Diagram")) {
            try {
                // Diagram attributes give the string and fret counts. baseFret is optional and is
                // set only when present.
                currentChord.setStringCount(integerFromString(attributes.getValue("stringCount")));
                currentChord.setFretCount(integerFromString(attributes.getValue("fretCount")));
                String baseFretStr = attributes.getValue("baseFret");
                if (baseFretStr != null) {
                    currentChord.setBaseFret(integerFromString(baseFretStr));
                }
            } catch (NumberFormatException ex) {
                Log.e("GPXParser", ex.getMessage());
            }
        } else if (diagramCollectionOn && qName.equalsIgnoreCase("Fret")) {
            // Frets and fingerings are kept as maps of their attributes. A chord counts as having
            // a diagram when at least one Fret was read.
            Map<String, String> fret = new HashMap<>(2);
            fret.put("string", attributes.getValue("string"));
            fret.put("fret", attributes.getValue("fret"));
            currentChord.getFrets().add(fret);
        } else if (diagramCollectionOn && qName.equalsIgnoreCase("Position")) {
            Map<String, String> pos = new HashMap<>(3);
            pos.put("finger", GPTypes.fingeringFromXML(attributes.getValue("finger")));
            pos.put("string", attributes.getValue("string"));
            pos.put("fret", attributes.getValue("fret"));
            currentChord.getFingerings().add(pos);
        } else if (diagramCollectionOn && qName.equalsIgnoreCase("Chord")) {
            // Marks the spelling part of a diagram item, which is read from KeyNote, BassNote and
            // Degree until Chord ends.
            chordItemOn = true;
        } else if (chordItemOn && qName.equalsIgnoreCase("KeyNote")) {
            Chord.PitchClass pc = new Chord.PitchClass();
            pc.setAccidental(GPTypes.noteAccidentalFromXML(attributes.getValue("accidental")));
            pc.setName(GPTypes.noteNameFromXML(attributes.getValue("step")));
            currentChord.setKeyNote(pc);
        } else if (chordItemOn && qName.equalsIgnoreCase("BassNote")) {
            Chord.PitchClass pc = new Chord.PitchClass();
            pc.setAccidental(GPTypes.noteAccidentalFromXML(attributes.getValue("accidental")));
            pc.setName(GPTypes.noteNameFromXML(attributes.getValue("step")));
            currentChord.setBassNote(pc);
        } else if (chordItemOn && qName.equalsIgnoreCase("Degree")) {
            String intervalAttr = attributes.getValue("interval");
            String alterationAttr = attributes.getValue("alteration");
            boolean omitted = attributes.getValue("omitted").equalsIgnoreCase("true");
            // Each Degree adds an interval with its alteration, together with whether the omitted
            // attribute was true.
            currentChord.addDegree(GPTypes.intervalFromXML(intervalAttr), GPTypes.alterationFromXML(alterationAttr), omitted);
        } else if (qName.equalsIgnoreCase(INSTRUMENT_SET_KEY)) {
            // the parent instrumentSet will be set at track level later
        } else if (qName.equalsIgnoreCase("Transpose")) {
            // the parent track will be transposed later
        } else if (qName.equalsIgnoreCase("NotationPatch")) {
            // nothing to set up when a notation patch starts
        } else if (currentNotationPatch != null && tagManager.hasParentTag(INSTRUMENT_SET_KEY) && qName.equalsIgnoreCase("Articulation")) {
            // Articulations are collected only inside an InstrumentSet that opened a drum notation
            // patch. hasParentTag also sees tags deeper than the direct parent.
            currentArticulation = new GP7Articulation();
        } else if (qName.equalsIgnoreCase("ConcertPitch")) {
            // A ConcertPitch start clears the tone, so Step and Accidental can add to it from
            // zero.
            currentNoteTone = 0;
        }


    }


    /**
     * Applies the text collected for the closing element to the object open in the current
     * section, then clears the text and pops the tag. The first chain handles Score and
     * MasterTrack, and the second the remaining sections. A section ends when its own container
     * tag closes.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The stack still holds the closing tag here, so this is the parent of the closing
        // element.
        final String previousTag = tagManager.previousTag();

        if (currentTagName == TagName.Score) {
            if (qName.equalsIgnoreCase("Title"))
                score.setTitle(strBuilderToString());
            else if (qName.equalsIgnoreCase("SubTitle"))
                score.setSubTitle(strBuilderToString());
            else if (qName.equalsIgnoreCase("Artist"))
                score.setArtist(strBuilderToString());
            else if (qName.equalsIgnoreCase("Album"))
                score.setAlbum(strBuilderToString());
            else if (qName.equalsIgnoreCase("Words"))
                score.setWords(strBuilderToString());
            else if (qName.equalsIgnoreCase("Music"))
                score.setMusic(strBuilderToString());
            else if (qName.equalsIgnoreCase("WordsAndMusic")) {
                // Words and music share one value when they are given together, and are left unset
                // when the text is empty.
                if (strBuilderToString() != null) {
                    score.setWords(strBuilderToString());
                    score.setMusic(strBuilderToString());
                }
            } else if (qName.equalsIgnoreCase("Copyright"))
                score.setCopyright(strBuilderToString());
            else if (qName.equalsIgnoreCase("Tabber"))
                score.setTab(strBuilderToString());
            else if (qName.equalsIgnoreCase("Score")) {
                currentTagName = TagName.None;
                // Leaving Score with extractScoreInfoOnly set aborts the parse here, so nothing
                // after the header is read.
                if (extractScoreInfoOnly)
                    throw new SAXTerminatorException();
            }
        } else if (currentTagName == TagName.MasterTrack) {
            if (qName.equalsIgnoreCase("Tracks")) {

                // Space-separated track ids. They define the order of tracks and of staff columns
                // in each master bar's bar list.
                final String[] tracksId = splitCurrentElement(" ");
                if (tracksId != null)
                    Collections.addAll(tracksMapping, tracksId);
            } else if (qName.equalsIgnoreCase("Anacrusis"))
                score.setAnacrusis(true);
            else if (qName.equalsIgnoreCase("Automation")) {
                automationOn = false;

                // An Automation block becomes a tempo change only when its Type was Tempo. The
                // scratch values are reset whether or not it was used.
                if (tempo)
                    score.addTempoAutomationOnBarPositionWithValueAndReferenceLinear(bar, position, value, reference, linear);





                tempo = false;
                linear = false;
                bar = 0;
                position = 0;
                value = 0;
                reference = 0;
            } else if (qName.equalsIgnoreCase("Type") && automationOn) {
                tempo = currentElementIsEqualToString("Tempo");
            } else if (qName.equalsIgnoreCase("Linear") && automationOn
                    && tempo) {
                linear = currentElementIsEqualToString("True");
            } else if (qName.equalsIgnoreCase("Bar") && automationOn && tempo) {
                final String roundedValueToIntegerStr = strBuilderToString();
                bar = integerFromString(roundedValueToIntegerStr);
            } else if (qName.equalsIgnoreCase("Position") && automationOn
                    && tempo) {
                position = floatFromString(strBuilderToString());
            } else if (qName.equalsIgnoreCase("Value") && automationOn && tempo) {

                // Value text is the tempo followed by an optional integer reference. For example,
                // 120 2 gives value 120 and reference 2.
                final String[] attribs = splitCurrentElement(" ");
                if (attribs != null) {

                    if (attribs.length >= 1)
                        value = floatFromString(attribs[0]);

                    if (attribs.length >= 2)
                        reference = integerFromString(attribs[1]);

                }
            } else if (qName.equalsIgnoreCase("MasterTrack"))
                currentTagName = TagName.None;

        }


        if (currentTagName == TagName.MasterBars) {

            if (qName.equalsIgnoreCase("Time")) {
                // Time text is numerator/denominator; for example, 6/8 sets 6 and 8. A missing
                // half leaves that side unchanged.
                final String[] value = splitCurrentElement("/");
                if (value != null) {
                    if (value.length >= 1) {

                        currentMasterBar
                                .setSigNumerator(integerFromString(value[0]));
                    }
                    if (value.length >= 2) {

                        currentMasterBar
                                .setSigDenominator(integerFromString(value[1]));
                    }
                }
            } else if (qName.equalsIgnoreCase("DoubleBar")) {

                currentMasterBar.setDoubleBar(true);
            } else if (qName.equalsIgnoreCase("Section")) {


                // The section is attached to the latest kept master bar, using the name and letter
                // collected from its children.
                score.addSectionNamedWithMarkerAtBarIndex(sectionName,
                        sectionMarker, masterBarsArray.size() - 1);
            } else if (qName.equalsIgnoreCase("Letter")) {

                // Line breaks are removed from the letter and the text, because characters keeps
                // newlines once text has started.
                sectionMarker = strBuilderToString();
                if (sectionMarker != null)
                    sectionMarker = sectionMarker.replace("\n", "");
            } else if (qName.equalsIgnoreCase("Text")) {

                sectionName = strBuilderToString();
                if (sectionName != null)
                    sectionName = sectionName.replace("\n", "");
            } else if (qName.equalsIgnoreCase("Repeat")) {

                if (currentAttributes.getValue("start").equalsIgnoreCase("true"))
                    currentMasterBar.setRepeatBegin(true);
                if (currentAttributes.getValue("end").equalsIgnoreCase("true"))
                    currentMasterBar.setRepeatEnd(true);
                if (currentAttributes.getValue("count") != null)
                    currentMasterBar.setRepeatCount(integerFromString(currentAttributes.getValue("count")));
            } else if (qName.equalsIgnoreCase("Directions")) {

                barNumber = 0;
            } else if (qName.equalsIgnoreCase("Target") || qName.equalsIgnoreCase("Jump")) {

                // The direction text is compared with each known name without case. The matching
                // score field receives the bar index set when Directions started.
                boolean coda = currentElementIsEqualToString("Coda");
                boolean doubleCoda = currentElementIsEqualToString("DoubleCoda");
                boolean segno = currentElementIsEqualToString("Segno");
                boolean segnoSegno = currentElementIsEqualToString("SegnoSegno");
                boolean fine = currentElementIsEqualToString("Fine");
                boolean daCapo = currentElementIsEqualToString("DaCapo");
                boolean daCapoAlCoda = currentElementIsEqualToString("DaCapoAlCoda");
                boolean daCapoAlDoubleCoda = currentElementIsEqualToString("DaCapoAlDoubleCoda");
                boolean daCapoAlFine = currentElementIsEqualToString("DaCapoAlFine");
                boolean daSegno = currentElementIsEqualToString("DaSegno");
                boolean daSegnoAlCoda = currentElementIsEqualToString("DaSegnoAlCoda");
                boolean daSegnoAlDoubleCoda = currentElementIsEqualToString("DaSegnoAlDoubleCoda");
                boolean daSegnoAlFine = currentElementIsEqualToString("DaSegnoAlFine");
                boolean daSegnoSegno = currentElementIsEqualToString("DaSegnoSegno");
                boolean daSegnoSegnoAlCoda = currentElementIsEqualToString("DaSegnoSegnoAlCoda");
                boolean daSegnoSegnoAlDoubleCoda = currentElementIsEqualToString("DaSegnoSegnoAlDoubleCoda");
                boolean daSegnoSegnoAlFine = currentElementIsEqualToString("DaSegnoSegnoAlFine");
                boolean daCoda = currentElementIsEqualToString("DaCoda");
                boolean daDoubleCoda = currentElementIsEqualToString("DaDoubleCoda");

                if (coda)
                    score.setCodaBarNumber(barNumber);
                if (doubleCoda)
                    score.setDoubleCodaBarNumber(barNumber);
                if (segno)
                    score.setSegnoBarNumber(barNumber);
                if (segnoSegno)
                    score.setSegnoSegnoBarNumber(barNumber);
                if (fine)
                    score.setFineBarNumber(barNumber);
                if (daCapo)
                    score.setDaCapoBarNumber(barNumber);
                if (daCapoAlCoda)
                    score.setDaCapoAlCodaBarNumber(barNumber);
                if (daCapoAlDoubleCoda)
                    score.setDaCapoAlDoubleCodaBarNumber(barNumber);
                if (daCapoAlFine)
                    score.setDaCapoAlFineBarNumber(barNumber);
                if (daSegno)
                    score.setDaSegnoBarNumber(barNumber);
                if (daSegnoAlCoda)
                    score.setDaSegnoAlCodaBarNumber(barNumber);
                if (daSegnoAlDoubleCoda)
                    score.setDaSegnoAlDoubleCodaBarNumber(barNumber);
                if (daSegnoAlFine)
                    score.setDaSegnoAlFineBarNumber(barNumber);
                if (daSegnoSegno)
                    score.setDaSegnoSegnoBarNumber(barNumber);
                if (daSegnoSegnoAlCoda)
                    score.setDaSegnoSegnoAlCodaBarNumber(barNumber);
                if (daSegnoSegnoAlDoubleCoda)
                    score.setDaSegnoSegnoAlDoubleCodaBarNumber(barNumber);
                if (daSegnoSegnoAlFine)
                    score.setDaSegnoSegnoAlFineBarNumber(barNumber);
                if (daCoda)
                    score.setDaCodaBarNumber(barNumber);
                if (daDoubleCoda)
                    score.setDaDoubleCodaBarNumber(barNumber);
            } else if (qName.equalsIgnoreCase("AlternateEndings")) {
                // Each listed ending number n sets bit n - 1, so the text 1 3 gives binary 101,
                // which is 5.
                int alternateEndingMask = 0;

                final String[] values = splitCurrentElement(" ");
                if (values != null) {
                    for (final String valueStr : values) {
                        final int value = integerFromString(valueStr);
                        alternateEndingMask |= 1 << (value - 1);
                    }
                }

                currentMasterBar.setAlternateEndingMask(alternateEndingMask);
            } else if (qName.equalsIgnoreCase("Bars")) {

                // The bar id row is kept only while the bar cap has not been reached, so the rows
                // stay aligned with the kept master bars.
                final String[] barsIds = splitCurrentElement(" ");
                if ((barsIds != null) && ((maxBarCount < 0)
                        || (barsMappingByMasterBar.size() < maxBarCount)))
                    barsMappingByMasterBar.add(barsIds);
            } else if (qName.equalsIgnoreCase("TripletFeel")) {
                // Triplet feel names map one to one. Unknown text leaves the master bar's value
                // unchanged.
                if (currentElementIsEqualToString("NoTripletFeel"))
                    currentMasterBar
                            .setTripletFeel(MasterBar.TripletFeel.NO_TRIPLET_FEEL);
                else if (currentElementIsEqualToString("Triplet8th"))
                    currentMasterBar
                            .setTripletFeel(MasterBar.TripletFeel.TRIPLET_8TH);
                else if (currentElementIsEqualToString("Triplet16th"))
                    currentMasterBar
                            .setTripletFeel(MasterBar.TripletFeel.TRIPLET_16TH);
                else if (currentElementIsEqualToString("Dotted8th"))
                    currentMasterBar
                            .setTripletFeel(MasterBar.TripletFeel.DOTTED_8TH);
                else if (currentElementIsEqualToString("Dotted16th"))
                    currentMasterBar
                            .setTripletFeel(MasterBar.TripletFeel.DOTTED_16TH);
                else if (currentElementIsEqualToString("Scottish8th"))
                    currentMasterBar
                            .setTripletFeel(MasterBar.TripletFeel.SCOTTISH_8TH);
                else if (currentElementIsEqualToString("Scottish16th"))
                    currentMasterBar
                            .setTripletFeel(MasterBar.TripletFeel.SCOTTISH_16TH);

            } else if (qName.equalsIgnoreCase("AccidentalCount")) {
                try {
                    final String value = strBuilderToString();
                    final int sharpCount = integerFromString(value);
                    currentMasterBar.setSharpCount(sharpCount);
                } catch (final NumberFormatException e) {
                    currentMasterBar.setSharpCount(0);
                }
            } else if (qName.equalsIgnoreCase("MasterBars"))
                currentTagName = TagName.None;
        } else if (currentTagName == TagName.Tracks) {

            // Only the Name directly under Track is the track name. Other Name elements, such as
            // those in InstrumentSet or Articulation, are handled further down.
            if (qName.equalsIgnoreCase("Name") && previousTag.equals("Track")) {

                currentTrack.setName(strBuilderToString());
            } else if (qName.equalsIgnoreCase("ShortName")) {

                currentTrack.setShortName(strBuilderToString());
            } else if (qName.equalsIgnoreCase("LetRingThroughout")) {

                currentTrack.setAutoLetRing(true);
            } else if (qName.equalsIgnoreCase("Lyrics")) {

                lineIndex = 0;
                barIndex = 0;
            } else if (qName.equalsIgnoreCase("Line")) {
                // A Line with text becomes one lyrics entry for the current track at its offset
                // bar. lineIndex still advances for empty lines, so later lines keep their line
                // numbers.
                if (text != null) {

                    final LyricsToProcess l = new LyricsToProcess();
                    lyricsToProcess.add(l);
                    l.setBarIndex(barIndex);
                    l.setLine(lineIndex);
                    l.setTrack(currentTrack);
                    l.setLyrics(text);
                }
                ++lineIndex;

                text = null;
            } else if (qName.equalsIgnoreCase("Text")) {
                // Empty text is treated as no text, so the enclosing line is skipped.
                text = strBuilderToString();
                if (text != null)
                    if (text.length() == 0)
                        text = null;
            } else if (qName.equalsIgnoreCase("Offset")) {
                final String offsetStr = strBuilderToString();
                barIndex = integerFromString(offsetStr);

            } else if (qName.equalsIgnoreCase("PlaybackState")) {

                // PlaybackState holds one word, so solo and mute cannot both be set from it.
                currentTrack.setSolo(currentElementIsEqualToString("Solo"));
                currentTrack.setMute(currentElementIsEqualToString("Mute"));
            } else if (qName.equalsIgnoreCase("Instrument")) {


                // The ref id is normalised first. Ids ending in -gs or GrandStaff give two staves;
                // for example, a-piano becomes a-piano-gs with 2 staves.
                final String instrumentId = patchInstrumentName(currentAttributes.getValue("ref"));

                if (instrumentId != null) {

                    final int staffCount = (instrumentId.endsWith("-gs") || instrumentId
                            .endsWith("GrandStaff")) ? 2 : 1;
                    currentTrack.setStaffCount(staffCount);

                    currentTrack.setInstrType(instrumentId);

                }

            } else if (qName.equalsIgnoreCase("RSE")) {

                rseTrackOn = false;
            } else if (qName.equalsIgnoreCase("TranspositionPitch")) { // set the transpose pitch of the last written track

                transpositionPitch = integerFromString(strBuilderToString());

            } else if (qName.equalsIgnoreCase("Property")) { // Property tag end

                nameProperty = null;

            } else if (qName.equalsIgnoreCase("Items") && diagramCollectionOn) {

                diagramCollectionOn = false;

            } else if (qName.equalsIgnoreCase("Tracks"))
                currentTagName = TagName.None;
            else if (qName.equalsIgnoreCase("Item") && diagramCollectionOn) {
                if (currentChord != null) {
                    currentChord.setUseDragram(currentChord.getFrets().size() > 0);
                    currentChord.buildBarsFret();
                    currentTrack.addChord(currentChord);
                }
                currentChord = null;
            } else if (diagramCollectionOn && qName.equalsIgnoreCase("Chord")) {
                chordItemOn = false;
            } else if (qName.equalsIgnoreCase("Track")) { // one track end read, apply
                // the instrument-set if there is

                currentTrack.setTranspositionPitch(transpositionPitch);
                // At the end of a track its collected settings are applied in order. First the
                // instrument set name, when present, replaces the instrument type through
                // GP7Loader. Then the soundbank id is normalised and turned into a soundbank.
                // Finally the type flags are set from the resulting instrument type.
                if (instrumentSetName != null) {
                    final String convertedInstrumentTypeID = GP7Loader.gp6InstrumentTypeFromGP7InstrumentSetName(instrumentSetName, currentTrack);
                    currentTrack.setInstrType(convertedInstrumentTypeID);
                    instrumentSetName = null;
                }
                if (bankId != null) {
                    final String normalizedID = SoundbankPatch.fallbackAddOnSoundbankIDToStandardID(bankId);
                    bankId = normalizedID;
                    setSoundbankOfTrackForGpxId(currentTrack, normalizedID);
                    bankId = null;
                }

                // Runs after the instrument set conversion, so the flags follow the final
                // instrument type.
                setTrackInstrumentTypes(currentTrack);


            } else if (qName.equalsIgnoreCase(INSTRUMENT_SET_KEY) && currentNotationPatch != null) { // set the end instrument set
                // The patch is stored under the id that maps to the current track, found by
                // scanning tracksById.
                Iterator<Map.Entry<String, Track>> it = tracksById.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Track> entry = it.next();
                    if (currentTrack.equals(entry.getValue())) {
                        gp7notationPatches.put(entry.getKey(), currentNotationPatch);
                        break;
                    }
                }
                currentNotationPatchElementName = null;
                currentNotationPatch = null;
            } else if (qName.equalsIgnoreCase("Name") && tagManager.previousTag().equals(INSTRUMENT_SET_KEY)) { // instrument set name
                instrumentSetName = strBuilderToString();

                // Only an instrument set named Drums opens a notation patch, so articulations are
                // collected for drum sets alone.
                if (instrumentSetName.equalsIgnoreCase("Drums")) { // We need to save the Notation patch
                    currentNotationPatch = new GP7NotationPatch();
                }
            } else if (qName.equalsIgnoreCase("Staves")) {
                // Counting Staff elements lets the Staves block override the staff count derived
                // from the Instrument id.
                currentTrack.setStaffCount(currentStavesCount);
                currentStavesCount = 0;
            } else if (qName.equalsIgnoreCase("Staff")) {
                currentStavesCount++;
            } else if (qName.equalsIgnoreCase("Transpose")) { // end of the part that defines the instrument transposition
            } else if (qName.equalsIgnoreCase("Octave") && tagManager.previousTag().equals("Transpose")) {
                final int octaveValue = integerFromString(strBuilderToString());
                // Each octave adds twelve semitones; for example, Octave -1 and Chromatic -2
                // together add -14.
                transpositionPitch += octaveValue * 12;
            } else if (qName.equalsIgnoreCase("Chromatic") && tagManager.previousTag().equals("Transpose")) {
                final int chromaticValue = integerFromString(strBuilderToString());
                transpositionPitch += chromaticValue;
            } else if (currentNotationPatch != null && qName.equalsIgnoreCase("NotationPatch")) {
                // the notation patch is kept until the end of the instrument set
            } else if (qName.equalsIgnoreCase("Name") && previousTag.equals(INSTRUMENT_SET_KEY) && currentNotationPatch != null) {
                currentNotationPatch.name = strBuilderToString();
            } else if (qName.equalsIgnoreCase("LineCount") && previousTag.equals(INSTRUMENT_SET_KEY) && currentNotationPatch != null) {
                currentNotationPatch.lineCount = integerFromString(strBuilderToString());
            } else if (currentArticulation != null && qName.equalsIgnoreCase("Articulation")) {
                if (currentNotationPatch != null) {
                    // The articulation takes the name of the Element read last within the
                    // instrument set.
                    currentArticulation.elementName = currentNotationPatchElementName;
                    currentNotationPatch.articulations.add(currentArticulation);
                }
                currentArticulation = null;
            } else if (currentArticulation != null && qName.equalsIgnoreCase("Name") && previousTag.equals("Articulation")) {
                currentArticulation.articulationName = strBuilderToString();
            } else if (currentArticulation != null && qName.equalsIgnoreCase("StaffLine") && previousTag.equals("Articulation")) {
                currentArticulation.staffLine = integerFromString(strBuilderToString());
            } else if (currentNotationPatch != null && qName.equalsIgnoreCase("Name") && tagManager.previousTag().equals("Element") && tagManager.hasParentTag(INSTRUMENT_SET_KEY)) {
                currentNotationPatchElementName = strBuilderToString();
            } else if ((bankId == null && qName.equalsIgnoreCase("SoundbankPatch")) || qName.equalsIgnoreCase("SoundbankSet")) {


                // A SoundbankPatch is taken only when no id is set yet, while a SoundbankSet
                // always replaces the id.
                bankId = strBuilderToString();

            }


            // Property children are checked after the main chain, so one end tag can be handled by
            // both.
            if (nameProperty != null) {

                if (nameProperty.equalsIgnoreCase("Tuning")
                        && qName.equalsIgnoreCase("Pitches")) {

                    // Pitches is a space-separated list with one integer per string. A Tuning
                    // property also marks the track as stringed.
                    final String[] strings = splitCurrentElement(" ");
                    if (strings != null) {

                        List<Integer> tuning = new ArrayList<Integer>();
                        for (String str : strings) {
                            tuning.add(integerFromString(str));
                        }
                        currentTrack.setTuning(tuning);
                    }
                    currentTrack.setStringed(true);
                } else if (nameProperty.equalsIgnoreCase("AutoBrush")
                        && qName.equalsIgnoreCase("Enable")) {

                    // AutoBrush, capo fret, partial capo fret and partial capo string flags are
                    // stored as read, the flags as an integer mask.
                    currentTrack.setAutoBrush(true);
                } else if (nameProperty.equalsIgnoreCase("CapoFret")
                        && qName.equalsIgnoreCase("Fret")) {

                    final String value = strBuilderToString();
                    currentTrack.setCapo(integerFromString(value));
                } else if (nameProperty.equalsIgnoreCase("PartialCapoFret")
                        && qName.equalsIgnoreCase("Fret")) {

                    final String value = strBuilderToString();
                    currentTrack.setPartialCapo(integerFromString(value));
                } else if (nameProperty
                        .equalsIgnoreCase("PartialCapoStringFlags")
                        && qName.equalsIgnoreCase("Flags")) {

                    final String value = strBuilderToString();
                    currentTrack.setPartialCapoMask(integerFromString(value));
                }
            }
            // Inside the track's RSE, the channel-strip volume, the soundbank and the effect chain
            // are read.
            if (rseTrackOn) {

                if (channelStripOn) {
                    if (qName.equalsIgnoreCase("Parameters")) {
                        final String[] values = splitCurrentElement(" ");

                        if (values != null)
                            if (values.length > 12) {
                                // The thirteenth channel-strip parameter becomes the track's
                                // starting volume, added as an automation at bar 0, position 0.
                                float volume = floatFromString(values[12]);
                                currentTrack.addVolumeAutomationOnBarPositionWithValueLinear(0,
                                        0, volume, false);
                            }
                    } else if (qName.equalsIgnoreCase("Automation")) {
                        // Channel-strip automation counts only when its Type was DSPParam_12.
                        // Afterwards the scratch fields are reset, with value set to 0.76 rather
                        // than 0.
                        if (typeVolume)
                            currentTrack.addVolumeAutomationOnBarPositionWithValueLinear(barIndex, position, value,
                                    linear);

                        linear = false;
                        value = 0.76f;
                        typeVolume = false;
                        position = 0;
                        barIndex = 0;
                    } else if (qName.equalsIgnoreCase("Linear")) {

                        linear = currentElementIsEqualToString("True");
                    } else if (qName.equalsIgnoreCase("Value")) {
                        value = floatFromString(strBuilderToString());
                    } else if (qName.equalsIgnoreCase("Type")) {
                        typeVolume = currentElementIsEqualToString("DSPParam_12");
                    } else if (qName.equalsIgnoreCase("Bar")) {

                        final String roundedValueToIntegerStr = strBuilderToString();
                        barIndex = integerFromString(roundedValueToIntegerStr);
                    } else if (qName.equalsIgnoreCase("Position")) {
                        position = floatFromString(strBuilderToString());
                    }
                }


                // Bank sets the soundbank id used at the end of Track.
                if (qName.equalsIgnoreCase("Bank")) {
                    bankId = strBuilderToString();
                }
                if (qName.equalsIgnoreCase("ChannelStrip")) {
                    channelStripOn = false;
                }
                if (qName.equalsIgnoreCase("EffectChain")) {
                    // The finished chain is handed to the track, where setSoundbankOfTrackForGpxId
                    // reads the first one as index 0.
                    currentTrack.addEffectChain(effectChain);
                    effectChain = null;
                    effectChainOn = false;
                }

                // effectId is set when an Effect starts, used for its Parameters and when it ends,
                // and then cleared.
                if (effectChainOn) {
                    // parseRSEEffectChain runs for both the Parameters and the Effect end tags
                    // while an effect id is known.
                    if (qName.equalsIgnoreCase("Effect") || qName.equalsIgnoreCase("Parameters")) {
                        if (effectId != null) {

                            effectChain = parseRSEEffectChain(effectChain, effectId, qName);
                            if (qName.equalsIgnoreCase("Effect"))
                                effectId = null;
                        }
                    }
                }

            }
        } else if (currentTagName == TagName.Bars) {


            // The bar's voice ids are stored as read and resolved later in crossInformations.
            if (qName.equalsIgnoreCase("Voices")) {
                final String[] voicesIds = splitCurrentElement(" ");
                voicesMappingByBarId.put(currentBarId, voicesIds);


            } else if (qName.equalsIgnoreCase("Clef")) {
                if (currentElementIsEqualToString("G2"))
                    currentBar.setClef(Bar.BarClef.G2);
                else if (currentElementIsEqualToString("F4"))
                    currentBar.setClef(Bar.BarClef.F4);
                else if (currentElementIsEqualToString("C4"))
                    currentBar.setClef(Bar.BarClef.C4);
                else if (currentElementIsEqualToString("C3"))
                    currentBar.setClef(Bar.BarClef.C3);

            } else if (qName.equalsIgnoreCase("SimileMark")) {
                if (currentElementIsEqualToString("Simple")) {
                    currentBar.setSimile(1);
                } else if (currentElementIsEqualToString("FirstOfDouble")) {
                    currentBar.setSimile(2);
                    currentBar.setSecondSimileOfDouble(false);
                } else if (currentElementIsEqualToString("SecondOfDouble")) {
                    currentBar.setSimile(2);
                    currentBar.setSecondSimileOfDouble(true);
                }
            } else if (qName.equalsIgnoreCase("Bars"))
                currentTagName = TagName.None;

        } else if (currentTagName == TagName.Voices) {
            if (qName.equalsIgnoreCase("Beats")) {
                final String[] beatIds = splitCurrentElement(" ");
                beatsMappingByVoiceId.put(currentVoiceId, beatIds);
            } else if (qName.equalsIgnoreCase("Voices"))
                currentTagName = TagName.None;
        } else if (currentTagName == TagName.Beats) {
            if (qName.equalsIgnoreCase("Notes")) {
                final String[] notesId = splitCurrentElement(" ");
                // A beat with no Notes text gets no entry, so crossInformations adds no notes to
                // it.
                if (notesId != null)
                    notesMappingByBeatId.put(currentBeatId, notesId);
            } else if (qName.equalsIgnoreCase("Rhythm")) {
                // The rhythm is referenced by id through the Rhythm element's ref attribute.
                final String identifier = currentAttributes.getValue("ref");
                rhythmsMappingByBeatId.put(currentBeatId, identifier);

            } else if (qName.equalsIgnoreCase("Tremolo")) {
                currentBeat.setTremolo(true);
                // Tremolo 1/2, 1/4 and 1/8 map to speeds 1, 2 and 3; any other text uses 1.
                if (currentElementIsEqualToString("1/2"))
                    currentBeat.setTremoloSpeed(1);
                else if (currentElementIsEqualToString("1/4"))
                    currentBeat.setTremoloSpeed(2);
                else if (currentElementIsEqualToString("1/8"))
                    currentBeat.setTremoloSpeed(3);
                else
                    currentBeat.setTremoloSpeed(1);
            } else if (qName.equalsIgnoreCase("Chord")) {
                final String chordId = strBuilderToString();
                currentBeat.setChordId(chordId);
            } else if (qName.equalsIgnoreCase("Arpeggio")) {
                // An arpeggio is also stored as a brush in the given direction.
                currentBeat.setBrush(true);
                currentBeat.setBrushIsUp(currentElementIsEqualToString("Up"));
                currentBeat.setArpeggio(true);
            } else if (qName.equalsIgnoreCase("FreeText")) {
                final String text = strBuilderToString();
                currentBeat.setText(text);
            } else if (qName.equalsIgnoreCase("Dynamic")) {
                // Dynamic text is matched without case against the eight levels. Anything else
                // leaves the beat's dynamic unchanged.
                if (currentElementIsEqualToString("PPP"))
                    currentBeat.setDynamic(Beat.DynamicValue.PPP);
                else if (currentElementIsEqualToString("PP"))
                    currentBeat.setDynamic(Beat.DynamicValue.PP);
                else if (currentElementIsEqualToString("P"))
                    currentBeat.setDynamic(Beat.DynamicValue.P);
                else if (currentElementIsEqualToString("MP"))
                    currentBeat.setDynamic(Beat.DynamicValue.MP);
                else if (currentElementIsEqualToString("MF"))
                    currentBeat.setDynamic(Beat.DynamicValue.MF);
                else if (currentElementIsEqualToString("F"))
                    currentBeat.setDynamic(Beat.DynamicValue.F);
                else if (currentElementIsEqualToString("FF"))
                    currentBeat.setDynamic(Beat.DynamicValue.FF);
                else if (currentElementIsEqualToString("FFF"))
                    currentBeat.setDynamic(Beat.DynamicValue.FFF);
            } else if (qName.equalsIgnoreCase("GraceNotes")) {
                if (currentElementIsEqualToString("OnBeat"))
                    currentBeat.setGraceType(Beat.GraceType.ONBEAT);
                else if (currentElementIsEqualToString("BeforeBeat"))
                    currentBeat.setGraceType(Beat.GraceType.BEFOREBEAT);
            } else if (qName.equalsIgnoreCase("Property")) { // Property tag end

                nameProperty = null;

            } else if (qName.equalsIgnoreCase("XProperty")) {
                nameXProperty = null;

            } else if (qName.equalsIgnoreCase("Beats"))
                currentTagName = TagName.None;


            // Property and XProperty children of a beat are interpreted according to the name or
            // id of the enclosing element.
            if (nameProperty != null) {

                if (nameProperty.equalsIgnoreCase("Brush")
                        && qName.equalsIgnoreCase("Direction")) {
                    currentBeat.setBrush(true);
                    currentBeat.setBrushIsUp(currentElementIsEqualToString("Up"));
                    // A brush gets a default duration of 60 ticks. A duration XProperty read
                    // afterwards overrides it.
                    currentBeat.setBrushDurationInTicks(60);
                } else if (nameProperty.equalsIgnoreCase("Slapped")
                        && qName.equalsIgnoreCase("Enable")) {
                    currentBeat.setSlap(true);
                } else if (nameProperty.equalsIgnoreCase("Popped")
                        && qName.equalsIgnoreCase("Enable")) {
                    currentBeat.setPop(true);
                } else if (nameProperty.equalsIgnoreCase("WhammyBar")
                        && qName.equalsIgnoreCase("Enable")) {
                    currentBeat.setWhammyBar(true);
                } else if (nameProperty.equalsIgnoreCase("WhammyBarExtend")
                        && qName.equalsIgnoreCase("Enable")) {
                    currentBeat.setWhammyBarExtended(true);
                } else if (nameProperty.equalsIgnoreCase("WhammyBarOriginValue")
                        && qName.equalsIgnoreCase("Float")) {
                    final float pitch = floatFromString(strBuilderToString());
                    // Whammy values are divided by 50 and offsets by 100. For example, a value of
                    // 100 becomes 2.0 and an offset of 50 becomes 0.5.
                    currentBeat.setWhammyBarOrigin(pitch / 50.0f);
                } else if (nameProperty.equalsIgnoreCase("WhammyBarMiddleValue")
                        && qName.equalsIgnoreCase("Float")) {
                    final float pitch = floatFromString(strBuilderToString());
                    currentBeat.setWhammyBarMiddle(pitch / 50.0f);
                } else if (nameProperty
                        .equalsIgnoreCase("WhammyBarDestinationValue")
                        && qName.equalsIgnoreCase("Float")) {
                    final float pitch = floatFromString(strBuilderToString());
                    currentBeat.setWhammyBarDestination(pitch / 50.0f);
                } else if (nameProperty
                        .equalsIgnoreCase("WhammyBarOriginOffset")
                        && qName.equalsIgnoreCase("Float")) {
                    final float pitch = floatFromString(strBuilderToString());
                    currentBeat.setWhammyBarOriginOffset(pitch / 100.0f);
                } else if (nameProperty
                        .equalsIgnoreCase("WhammyBarMiddleOffset1")
                        && qName.equalsIgnoreCase("Float")) {
                    final float pitch = floatFromString(strBuilderToString());
                    currentBeat.setWhammyBarMiddleOffset1(pitch / 100.0f);
                } else if (nameProperty
                        .equalsIgnoreCase("WhammyBarMiddleOffset2")
                        && qName.equalsIgnoreCase("Float")) {
                    final float pitch = floatFromString(strBuilderToString());
                    currentBeat.setWhammyBarMiddleOffset2(pitch / 100.0f);
                } else if (nameProperty
                        .equalsIgnoreCase("WhammyBarDestinationOffset")
                        && qName.equalsIgnoreCase("Float")) {
                    final float pitch = floatFromString(strBuilderToString());
                    currentBeat.setWhammyBarDestinationOffset(pitch / 100.0f);
                } else if (nameProperty.equalsIgnoreCase("PickStroke")
                        && qName.equalsIgnoreCase("Direction")) {

                    // Up gives pick stroke 1; any other direction gives 2.
                    currentBeat
                            .setPickStroke(currentElementIsEqualToString("Up") ? 1
                                    : 2);
                }
            }
            if (nameXProperty != null) {

                if (nameXProperty.equalsIgnoreCase("687935489")
                        && qName.equalsIgnoreCase("Int")) {
                    final String roundedValueToIntegerStr = strBuilderToString(); // brush duration
                    final int brushDurationInTicks = integerFromString(roundedValueToIntegerStr);
                    currentBeat.setBrushDurationInTicks(brushDurationInTicks);

                } else if (nameXProperty.equalsIgnoreCase("687931393")
                        && qName.equalsIgnoreCase("Int")) {
                    final String roundedValueToIntegerStr = strBuilderToString();
                    final int nbGraceBeats = integerFromString(roundedValueToIntegerStr);

                    currentBeat.setBrushDurationInTicks(nbGraceBeats);

                }
            }


        } else if (currentTagName == TagName.Notes) {


            // An AntiAccent of Normal marks the note as ghost.
            if (qName.equalsIgnoreCase("AntiAccent")) {
                if (currentElementIsEqualToString("Normal"))
                    currentNote.setGhost(true);
            } else if (qName.equalsIgnoreCase("LetRing")) {
                currentNote.setLetRing(true);
            } else if (qName.equalsIgnoreCase("Trill")) {
                // The trill text is stored as read. The speed defaults to 1 until the trill-speed
                // XProperty sets it, and computeTrillFrets turns the value into a fret after the
                // parse.
                currentNote.setTrill(true);
                final String fretStr = strBuilderToString();
                final int fret = integerFromString(fretStr);
                currentNote.setTrillFret(fret);
                currentNote.setTrillSpeed(1);
            } else if (qName.equalsIgnoreCase("Accent")) {
                final String valueStr = strBuilderToString();
                final int value = integerFromString(valueStr);
                // Accent bits: 1 is staccato, 4 heavy accent and 8 accent, so 9 sets staccato and
                // accent. Bit 2 is not read.
                if ((value & 0x01) != 0)
                    currentNote.setStaccato(true);
                if ((value & 0x04) != 0)
                    currentNote.setHeavyAccent(true);
                if ((value & 0x08) != 0)
                    currentNote.setAccent(true);
            } else if (qName.equalsIgnoreCase("Tie")) {

                // Tie origin and destination come from attributes, read from the copy made when
                // the Tie tag started.
                final String origin = currentAttributes.getValue("origin");
                final String destination = currentAttributes.getValue("destination");
                if ((origin != null) && origin.equalsIgnoreCase("true"))
                    currentNote.setTieOrigin(true);
                if ((destination != null) && destination.equalsIgnoreCase("true"))
                    currentNote.setTieDestination(true);
            } else if (qName.equalsIgnoreCase("Vibrato")) {
                if (currentElementIsEqualToString("Slight"))
                    currentNote.setSlightVibrato(true);
                else if (currentElementIsEqualToString("Wide"))
                    currentNote.setWideVibrato(true);
            } else if (qName.equalsIgnoreCase("Accidental")) {

                if (currentElementIsEqualToString("Sharp"))
                    currentNote.setAccidentalType(Note.AccidentalType.SHARP);
                else if (currentElementIsEqualToString("Flat"))
                    currentNote.setAccidentalType(Note.AccidentalType.FLAT);
                else if (currentElementIsEqualToString("DoubleSharp"))
                    currentNote.setAccidentalType(Note.AccidentalType.DOUBLE_SHARP);
                else if (currentElementIsEqualToString("DoubleFlat"))
                    currentNote.setAccidentalType(Note.AccidentalType.DOUBLE_FLAT);
            } else if (qName.equalsIgnoreCase("Property")) {
                nameProperty = null;
            } else if (qName.equalsIgnoreCase("XProperty")) {
                nameXProperty = null;
            } else if (qName.equalsIgnoreCase("Notes")) {
                currentTagName = TagName.None;
            } else if (qName.equalsIgnoreCase("InstrumentArticulation")) {
                final String strValue = strBuilderToString();
                final int value = integerFromString(strValue);
                // Sets the element index that setGP7ElementsAndVariationForNotes later maps
                // through the track's notation patch.
                currentNote.setElement(value);
            } else if (qName.equalsIgnoreCase("Note") || qName.equalsIgnoreCase("PNote")) {
                // A negative tone borrows an octave. For example, C with accidental b gives -1, so
                // the octave drops by one and the tone becomes 11. The tone is then reset for the
                // next note.
                if (currentNoteTone < 0) {
                    currentNote.setOctave(currentNote.getOctave() - 1);
                    currentNoteTone += 12;
                }
                currentNote.setTone(currentNoteTone);
                currentNoteTone = 0;
            }


            if (nameProperty != null) {

                if (nameProperty.equalsIgnoreCase("String")
                        && qName.equalsIgnoreCase("String")) {
                    final String value = strBuilderToString();
                    int intValue = integerFromString(value);
                    // Only notes whose id is not -1 are decoded, and only when a key is installed.
                    // Each property uses its own multiplier, modulus and pair of key bytes.
                    if (currentNote.getNoteId() != -1)
                        if (decodeKey != null) {
                            intValue = decodeNote(currentNote, intValue, 5,
                                    (int) 73123L, 2, 3);

                        }
                    currentNote.setString(intValue);
                } else if (nameProperty.equalsIgnoreCase("Fret")
                        && qName.equalsIgnoreCase("Fret")) {
                    final String value = strBuilderToString();
                    int intValue = integerFromString(value);


                    if (currentNote.getNoteId() != -1)
                        if (decodeKey != null) {


                            intValue = decodeNote(currentNote, intValue, 3,
                                    (int) 7436781L, 0, 1);


                        }
                    currentNote.setFret(intValue);
                } else if (nameProperty.equalsIgnoreCase("Tapped")
                        && qName.equalsIgnoreCase("Enable"))
                    currentNote.setTapping(true);
                else if (nameProperty.equalsIgnoreCase("HarmonicType")
                        && qName.equalsIgnoreCase("HType")) {
                    if (currentElementIsEqualToString("NoHarmonic"))
                        currentNote.setHarmonicType(Note.HarmonicType.NO_HARMONIC);
                    else if (currentElementIsEqualToString("Natural"))
                        currentNote.setHarmonicType(Note.HarmonicType.NATURAL);
                    else if (currentElementIsEqualToString("Artificial"))
                        currentNote.setHarmonicType(Note.HarmonicType.ARTIFICIAL);
                    else if (currentElementIsEqualToString("Pinch"))
                        currentNote.setHarmonicType(Note.HarmonicType.PINCH);
                    else if (currentElementIsEqualToString("Tap"))
                        currentNote.setHarmonicType(Note.HarmonicType.TAP);
                    else if (currentElementIsEqualToString("Semi"))
                        currentNote.setHarmonicType(Note.HarmonicType.SEMI);
                    else if (currentElementIsEqualToString("Feedback"))
                        currentNote.setHarmonicType(Note.HarmonicType.FEEDBACK);
                } else if (nameProperty.equalsIgnoreCase("HarmonicFret")
                        && qName.equalsIgnoreCase("HFret")) {

                    final String value = strBuilderToString();
                    final float harmonicValue = floatFromString(value);
                    // The harmonic fret is kept as a float.
                    currentNote.setHarmonicValue(harmonicValue);
                } else if (nameProperty.equalsIgnoreCase("Muted")
                        && qName.equalsIgnoreCase("Enable")) {

                    currentNote.setMute(true);
                } else if (nameProperty.equalsIgnoreCase("PalmMuted")
                        && qName.equalsIgnoreCase("Enable")) {

                    // Palm mute is recorded per note and applied to the beat in crossInformations.
                    palmMutedNotes.add(currentNote);
                } else if (nameProperty.equalsIgnoreCase("Element")
                        && qName.equalsIgnoreCase("Element")) {

                    final String value = strBuilderToString();
                    int intValue = integerFromString(value);
                    if (currentNote.getNoteId() != -1)
                        if (decodeKey != null) {
                            intValue = decodeNote(currentNote, intValue, 3,
                                    (int) 1235221L, 4, 5);
                        }
                    currentNote.setElement(intValue);
                } else if (nameProperty.equalsIgnoreCase("Variation")
                        && qName.equalsIgnoreCase("Variation")) {

                    final String value = strBuilderToString();
                    int intValue = integerFromString(value);

                    if (currentNote.getNoteId() != -1)
                        if (decodeKey != null) {


                            intValue = decodeNote(currentNote, intValue, 3,
                                    (int) 623221L, 6, 7);

                        }
                    currentNote.setVariation(intValue);
                } else if (nameProperty.equalsIgnoreCase("Tone") && qName.equalsIgnoreCase("Step")) {
                    // may be upscaled after
                    currentNoteTone = integerFromString(strBuilderToString());
                } else if (nameProperty.equalsIgnoreCase("Octave") && qName.equalsIgnoreCase("Number")) {
                    final String value = strBuilderToString();
                    int intValue = integerFromString(value);
                    if (currentNote.getNoteId() != -1)
                        if (decodeKey != null) {
                            intValue = decodeNote(currentNote, intValue, 3,
                                    (int) 5432367L, 8, 9);

                        }

                    currentNote.setOctave(intValue);
                } else if (nameProperty.equalsIgnoreCase("Bended")
                        && qName.equalsIgnoreCase("Enable")) {
                    // Sets bend type BEND. repairBendInformations later replaces the type for
                    // every note that reports bending.
                    currentNote.setBendType(Note.BendType.BEND);
                } else if (nameProperty.equalsIgnoreCase("BendOriginValue")
                        && qName.equalsIgnoreCase("Float")) {
                    final String value = strBuilderToString();
                    final float floatValue = floatFromString(value);
                    // Bend values are divided by 50 and offsets by 100, as in the whammy handling;
                    // for example, 100 becomes 2.0.
                    currentNote.setBendStart(floatValue / 50.0f);
                } else if (nameProperty.equalsIgnoreCase("BendMiddleValue")
                        && qName.equalsIgnoreCase("Float")) {
                    final String value = strBuilderToString();
                    final float floatValue = floatFromString(value);
                    currentNote.setBendMiddle(floatValue / 50.0f);
                } else if (nameProperty.equalsIgnoreCase("BendDestinationValue")
                        && qName.equalsIgnoreCase("Float")) {
                    final String value = strBuilderToString();
                    final float floatValue = floatFromString(value);
                    currentNote.setBendFinal(floatValue / 50.0f);
                } else if (nameProperty.equalsIgnoreCase("BendOriginOffset")
                        && qName.equalsIgnoreCase("Float")) {
                    final String value = strBuilderToString();
                    final float floatValue = floatFromString(value);
                    currentNote.setBendStartOffset(floatValue / 100.0f);
                } else if (nameProperty.equalsIgnoreCase("BendMiddleOffset1")
                        && qName.equalsIgnoreCase("Float")) {
                    final String value = strBuilderToString();
                    final float floatValue = floatFromString(value);
                    currentNote.setBendMiddleOffset1(floatValue / 100.0f);
                } else if (nameProperty.equalsIgnoreCase("BendMiddleOffset2")
                        && qName.equalsIgnoreCase("Float")) {
                    final String value = strBuilderToString();
                    final float floatValue = floatFromString(value);
                    currentNote.setBendMiddleOffset2(floatValue / 100.0f);
                } else if (nameProperty
                        .equalsIgnoreCase("BendDestinationOffset")
                        && qName.equalsIgnoreCase("Float")) {
                    final String value = strBuilderToString();
                    final float floatValue = floatFromString(value);
                    currentNote.setBendFinalOffset(floatValue / 100.0f);
                } else if (nameProperty.equalsIgnoreCase("HopoOrigin")
                        && qName.equalsIgnoreCase("Enable")) {
                    currentNote.setHopoOrigin(true);
                } else if (nameProperty.equalsIgnoreCase("HopoDestination")
                        && qName.equalsIgnoreCase("Enable")) {
                    currentNote.setHopoDestination(true);
                } else if (nameProperty.equalsIgnoreCase("Slide")
                        && qName.equalsIgnoreCase("Flags")) {
                    // The slide mask is rebuilt from zero: 0x01 shift, 0x02 legato, 0x04 out down,
                    // 0x08 out up, 0x10 into from below, 0x20 into from above. For example, 5
                    // gives shift plus out down.
                    currentNote.setSlideMask(Note.SlideType.NONE.value());
                    final String flagsStr = strBuilderToString();
                    final int flags = integerFromString(flagsStr);
                    if ((flags & 0x01) != 0)
                        currentNote.setSlideMask(currentNote.getSlideMask()
                                | Note.SlideType.SHIFT.value());
                    if ((flags & 0x02) != 0)
                        currentNote.setSlideMask(currentNote.getSlideMask()
                                | Note.SlideType.LEGATO.value());
                    if ((flags & 0x04) != 0)
                        currentNote.setSlideMask(currentNote.getSlideMask()
                                | Note.SlideType.OUT_DOWN.value());
                    if ((flags & 0x08) != 0)
                        currentNote.setSlideMask(currentNote.getSlideMask()
                                | Note.SlideType.OUT_UP.value());
                    if ((flags & 0x10) != 0)
                        currentNote.setSlideMask(currentNote.getSlideMask()
                                | Note.SlideType.INTO_FROM_BELOW.value());
                    if ((flags & 0x20) != 0)
                        currentNote.setSlideMask(currentNote.getSlideMask()
                                | Note.SlideType.INTO_FROM_ABOVE.value());
                } else if (nameProperty.equalsIgnoreCase("ConcertPitch") && qName.equalsIgnoreCase("Octave")) {
                    // OctaveNumber
                    final String value = strBuilderToString();
                    // ConcertPitch Octave is decoded with the same parameters as the Octave
                    // property.
                    int intValue = integerFromString(value);
                    if (currentNote.getNoteId() != -1)
                        if (decodeKey != null) {
                            intValue = decodeNote(currentNote, intValue, 3,
                                    (int) 5432367L, 8, 9);
                        }
                    currentNote.setOctave(intValue);
                } else if (nameProperty.equalsIgnoreCase("ConcertPitch") && qName.equalsIgnoreCase("Step")) {
                    // Tone
                    final String value = strBuilderToString();
                    if (value != null) {
                        // Step and Accidental names are looked up exactly, including case. Unknown
                        // names add nothing.
                        Integer tone = Tones.get(value);
                        if (tone != null) {
                            currentNoteTone += tone;
                        }
                    }
                } else if (nameProperty.equalsIgnoreCase("ConcertPitch") && qName.equalsIgnoreCase("Accidental")) {
                    // Accidental
                    final String value = strBuilderToString();
                    if (value != null) {
                        Integer accidental = Accidentals.get(value);
                        if (accidental != null) {
                            currentNoteTone += accidental;
                        }
                    }
                }


            }

            if (nameXProperty != null)

                if (integerFromString(nameXProperty) == 688062467) {
                    if (qName.equalsIgnoreCase("Int")) { // note trill

                        final String speedStr = strBuilderToString();
                        final int speed = integerFromString(speedStr);
                        // Trill speed is bucketed by threshold: 240 or more gives 1, 120 to 239
                        // gives 2, 60 to 119 gives 3, and lower gives 4. For example, 90 gives 3.
                        if (speed >= 240)
                            currentNote.setTrillSpeed(1);
                        else if (speed >= 120)
                            currentNote.setTrillSpeed(2);
                        else if (speed >= 60)
                            currentNote.setTrillSpeed(3);
                        else
                            currentNote.setTrillSpeed(4);
                    }
                }

        } else if (currentTagName == TagName.Rhythms) {

            // Note value names map one to one. Unknown text leaves the rhythm's value as
            // constructed.
            if (qName.equalsIgnoreCase("NoteValue")) {
                if (currentElementIsEqualToString("Long"))
                    currentRhythm.setValue(Beat.RhythmValue.NOTEVALUE_LONG);
                else if (currentElementIsEqualToString("DoubleWhole"))
                    currentRhythm.setValue(Beat.RhythmValue.NOTEVALUE_DWHOLE);
                else if (currentElementIsEqualToString("Whole"))
                    currentRhythm.setValue(Beat.RhythmValue.NOTEVALUE_WHOLE);
                else if (currentElementIsEqualToString("Half"))
                    currentRhythm.setValue(Beat.RhythmValue.NOTEVALUE_HALF);
                else if (currentElementIsEqualToString("Quarter"))
                    currentRhythm.setValue(Beat.RhythmValue.NOTEVALUE_QUARTER);
                else if (currentElementIsEqualToString("Eighth"))
                    currentRhythm.setValue(Beat.RhythmValue.NOTEVALUE_EIGHTH);
                else if (currentElementIsEqualToString("16th"))
                    currentRhythm
                            .setValue(Beat.RhythmValue.NOTEVALUE_SIXTEENTH);
                else if (currentElementIsEqualToString("32nd"))
                    currentRhythm
                            .setValue(Beat.RhythmValue.NOTEVALUE_THIRTY_SECOND);
                else if (currentElementIsEqualToString("64th"))
                    currentRhythm
                            .setValue(Beat.RhythmValue.NOTEVALUE_SIXTY_FOURTH);
                else if (currentElementIsEqualToString("128th"))
                    currentRhythm.setValue(Beat.RhythmValue.NOTEVALUE_128TH);
                else if (currentElementIsEqualToString("256th"))
                    currentRhythm.setValue(Beat.RhythmValue.NOTEVALUE_256TH);

            } else if (qName.equalsIgnoreCase("PrimaryTuplet")) {
                // Tuplet numerator and denominator come from attributes, and missing ones become
                // 0.
                final String numStr = currentAttributes.getValue("num");
                final int num = integerFromString(numStr);
                currentRhythm.setTupletNumerator(num);

                final String denStr = currentAttributes.getValue("den");
                final int den = integerFromString(denStr);
                currentRhythm.setTupletDenominator(den);
            } else if (qName.equalsIgnoreCase("AugmentationDot")) {
                final String countStr = currentAttributes.getValue("count");
                final int count = integerFromString(countStr);
                currentRhythm.setDots(count);
            } else if (qName.equalsIgnoreCase("Rhythms"))
                currentTagName = TagName.None;

        }
        // Clearing here means text is collected per element: text written before a child element
        // is dropped when that child ends.
        elementValue = null;
        tagManager.pop();

    }

    /**
     * Collects element text. A chunk is dropped when it is empty, contains a tab, or contains a
     * newline before any text was collected, which discards the indentation between elements. Once
     * text has started, newlines are kept. A parser may deliver one text node in several chunks,
     * so chunks are appended.
     */
    @Override
    public void characters(char[] ch, int start, int length) {

        final String chars = new String(ch, start, length);

        if ((length == 0) || chars.contains("\t")
                || (chars.contains("\n") && (elementValue == null)))

            return;

        if (elementValue == null)
            elementValue = new StringBuilder();
        elementValue.append(chars);

    }

    /**
     * A new Score for each document. The handler's other collections are not reset here.
     */
    @Override
    public void startDocument() {
        score = new Score();

    }

    /**
     * crossInformations must run first, because every later pass walks tracks and bars that exist
     * only after it. Then come the tie, bend and trill passes, the per-track reference volume, and
     * the lyrics. The notation patches are applied last.
     */
    @Override
    public void endDocument() {
        if (score != null) {
            crossInformations();
            repairTiedDeadNotes();
            repairBendInformations();
            computeTrillFrets();
            // adjustReferenceVolume runs once the channel-strip volume automations read during
            // parsing are on the tracks.
            for (Track t : score.getTracks()) {
                t.adjustReferenceVolume();
            }

            // Each lyrics entry starts at its Offset bar and at beat 0 of its line.
            for (final LyricsToProcess l : lyricsToProcess) {
                l.getTrack()
                        .setLyricsGP6ModeAtLineBeginingAtBarIndexAndBeatIndex(
                                l.getLyrics(), l.getLine(), l.getBarIndex(), 0);
            }


            // set element - variation for GP6 patterns

            setGP7ElementsAndVariationForNotes();

        }
    }


    /**
     * Stack of open element names, kept in step by startElement and endElement.
     */
    static class TagManager {


        private final List<String> tags = new ArrayList<String>();

        void push(String tag) {
            tags.add(tag);
        }

        void pop() {
            if (!tags.isEmpty())
                tags.remove(tags.size() - 1);
        }

        /**
         * Top of the stack, or the empty string when nothing is open.
         */
        String currentTag() {
            String tag = "";
            if (!tags.isEmpty())
                tag = tags.get(tags.size() - 1);
            return tag;
        }


        /**
         * Element just below the top, which is the parent of the top element, or the empty string
         * at the root.
         */
        String previousTag() {
            String tag = "";
            if (tags.size() > 1)
                tag = tags.get(tags.size() - 2);
            return tag;
        }

        /**
         * Element just before the first occurrence of the given tag, counting from the bottom of
         * the stack. Returns null when the tag is absent or at the root.
         */
        String previousTag(String startTag) {
            String tag = null;
            int startTagIndex = tags.indexOf(startTag);
            if (startTagIndex > 0)
                tag = tags.get(startTagIndex - 1);
            return tag;
        }

        /**
         * True when the tag is anywhere on the stack, including the top.
         */
        boolean hasParentTag(String parent) {
            return tags.contains(parent);
        }
    }


}
