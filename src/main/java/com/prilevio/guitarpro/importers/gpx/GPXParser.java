/*
 * Builds a Score from a parsed GPIF XML tree. The constructor passes each top-level section to its
 * own parser. Those parsers only create model objects keyed by their string ids and record the id
 * lists that link them: master bar to bar columns, bar to voices, voice to beats, beat to notes
 * and beat to rhythm. Once every section has been read, crossInformations resolves those ids into
 * the object graph and fills the score. Passes over the finished score then adjust tied dead
 * notes, bends, trill frets, track volume and lyrics. Because linking waits until the end,
 * sections may appear in any order, but all of them must be present before linking starts.
 */
package com.prilevio.guitarpro.importers.gpx;

import android.util.Log;

import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Bar.BarClef;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Beat.DynamicValue;
import com.prilevio.guitarpro.scorestructure.Beat.GraceType;
import com.prilevio.guitarpro.scorestructure.Beat.RhythmValue;
import com.prilevio.guitarpro.scorestructure.Chord;
import com.prilevio.guitarpro.scorestructure.EffectChain;
import com.prilevio.guitarpro.scorestructure.GPTypes;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.MasterBar.TripletFeel;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Note.AccidentalType;
import com.prilevio.guitarpro.scorestructure.Note.BendType;
import com.prilevio.guitarpro.scorestructure.Note.HarmonicType;
import com.prilevio.guitarpro.scorestructure.Note.SlideType;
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

/**
 * All work happens in the constructor, and getScore only returns the result. The id maps are
 * instance state shared by the section parsers and crossInformations, so each instance parses
 * exactly one document.
 */
public class GPXParser {

	/**
	 * Stays null unless the loader reports an encoded document. While it is null, decodeNote
	 * returns every value unchanged.
	 */
	private byte[] decodeKey;
	/**
	 * Track ids in MasterTrack order. This order sets both the order of tracks in the score and
	 * which bar-id column each track's staves read. When restrictToTrack is set, crossInformations
	 * replaces it with a one-element list.
	 */
	private List<String> tracksMapping = new ArrayList<String>();
	/**
	 * Voice ids of each bar, split on single spaces. Their position in the array becomes the voice
	 * slot, from 0 to 3.
	 */
	private final Map<String, String[]> voicesMappingByBarId = new HashMap<String, String[]>();
	/**
	 * Beat ids of each voice, in the order the beats are added to the voice. Every parsed voice
	 * needs an entry here, because crossInformations iterates the array without a null check.
	 */
	private final Map<String, String[]> beatsMappingByVoiceId = new HashMap<String, String[]>();
	/**
	 * Note ids of each beat. A beat without a Notes child has no entry and stays without notes.
	 */
	private final Map<String, String[]> notesMappingByBeatId = new HashMap<String, String[]>();
	/**
	 * Rhythm ref of each beat. crossInformations looks up a rhythm for every beat in beatsById, so
	 * every beat is expected to carry a Rhythm ref that names a parsed Rhythm.
	 */
	private final Map<String, String> rhythmsMappingByBeatId = new HashMap<String, String>();
	/**
	 * Master bars in document order, capped at maxBarCount when that is positive.
	 */
	private final List<MasterBar> masterBarsArray = new ArrayList<MasterBar>();
	/**
	 * One array per parsed master bar that has a Bars child. Each array holds one bar id per
	 * staff, ordered track by track in MasterTrack order. crossInformations indexes these columns
	 * with a running staff counter.
	 */
	private final List<String[]> barsMappingByMasterBar = new ArrayList<String[]>();
	/**
	 * The maps below hold each parsed object under its id attribute. Each is cleared at the start
	 * of its own section, so a repeated section replaces what the earlier one stored.
	 */
	private final Map<String, Track> tracksById = new HashMap<String, Track>();
	private final Map<String, Voice> voicesById = new HashMap<String, Voice>();
	private final Map<String, Bar> barsById = new HashMap<String, Bar>();
	private final Map<String, Beat> beatsById = new HashMap<String, Beat>();
	private final Map<String, Note> notesById = new HashMap<String, Note>();
	private final Map<String, GPXRhythm> rhythmsById = new HashMap<String, GPXRhythm>();
	/**
	 * Lyrics lines are only collected while tracks are parsed. They are applied at the end of the
	 * constructor, once the tracks hold their bars.
	 */
	private final List<LyricsToProcess> lyricsToProcess = new ArrayList<LyricsToProcess>();
	/**
	 * Notes whose PalmMuted property is enabled. Palm mute is not stored on the note:
	 * crossInformations sets mute on any beat that contains one of these notes.
	 */
	private final List<Note> palmMutedNotes = new ArrayList<Note>();
	/**
	 * Instrument type lists used by parseTrackWithNode. The lists are checked in the order
	 * stringed, pitched, non-pitched. A type found in none of them leaves the track's drumkit,
	 * stringed and pitched flags as they were.
	 */
	private final List<String> stringedInstrumentTypes;
	private final List<String> pitchedInstrumentTypes;
	private final List<String> nonPitchedInstrumentTypes;
	/**
	 * Index into tracksMapping of the only track to keep. A negative value keeps all tracks.
	 */
	private final int restrictToTrack;
	/**
	 * A positive value stops master bar parsing after that many bars. Zero or a negative value
	 * means no cap.
	 */
	private final int maxBarCount;
	/**
	 * Created before any section is parsed, because the Score, MasterTrack and MasterBars parsers
	 * write straight into it.
	 */
	private Score score;

	/**
	 * The whole import happens here: the root is checked, the key is set up, the sections are
	 * parsed, then the linking and repair passes run. Pass -1 for both limits to import every
	 * track and every bar.
	 */
	public GPXParser(XMLNode dom, int restrictToTrack, int maxBarCount) throws UnableToParseGPIF {
		stringedInstrumentTypes = new ArrayList<String>(Arrays.asList( "e-gtr6", "e-gtr6", "e-gtr7", "e-gtr8",
				"e-gtr12", "n-gtr6", "n-gtr7", "n-gtr8", "s-gtr6", "s-gtr7", "s-gtr8", "s-gtr12", "r-gtr6",
				"m-gtr6", "m-gtr7", "m-gtr8", "m-gtr12", "bnj4", "bnj5", "bnj5-d", "bnj6", "mndln8",
				"ukll4", "e-bass4", "e-bass5", "e-bass6", "e-bass7", "a-bass4", "a-bass5", "a-bass6", "a-bass7",
				"f-bass4", "f-bass5", "f-bass6", "f-bass7", "s-bass4", "s-bass5", "s-bass6", "s-bass7", "m-bass4",
				"m-bass5", "m-bass6", "m-bass7", "vln", "vla", "cello", "ctbass"));

		pitchedInstrumentTypes = new ArrayList<String>(Arrays.asList( "a-piano-gs", "a-piano-ss", "e-piano-gs",
				"e-piano-ss", "em-organ-gs", "em-organ-ss", "hrpch-gs", "hrpch-ss", "snt-pad-gs", "snt-pad-ss",
				"snt-lead-gs", "snt-lead-ss", "snt-brass-gs", "snt-brass-ss", "snt-key-gs", "snt-key-ss", "snt-seq-gs",
				"snt-seq-ss", "snt-bass-gs", "snt-bass-ss", "trmpt-c", "trmpt-c-bass", "trmpt-bb", "trmpt-a",
				"trmpt-g", "trmpt-f", "trmpt-e", "trmpt-eb", "trmpt-d", "trmpt-flgh", "trmpt-d-bass", "trmpt-eb-bass",
				"trmbn-bb-treble", "trmbn-eb", "trmbn-bb", "trmbn-eb-bass", "trmbn-bb-bass", "fr-horn", "basstuba-eb",
				"basstuba-bb", "oboe", "bassn", "ctbassn", "en-horn", "clrnt-c", "clrnt-bb", "clrnt-a", "clrnt-d",
				"clrnt-eb", "clrnt-bb-bass", "sax-sop-bb", "sax-alt-eb", "sax-ten-bb", "sax-bar-eb", "sax-bass-eb",
				"sax-sop-f", "sax-sop-c", "sax-ten-c", "sax-ms-f", "bttlbw", "flt-c", "flt-g", "bass-flt-c",
				"pccl", "rec", "pnflt", "flt-whstl", "ocrn", "xlphn", "vbrphn", "clst-ss", "clst-gs", "tmpn",
				"sprn-s", "alt-s", "tnr-s", "brtn-s", "bass-s", "sprn-c", "alt-c", "tnr-c", "brtn-c", "bass-c",
				"harp-ss", "harp-gs"));

		nonPitchedInstrumentTypes = new ArrayList<String>(Arrays.asList( "trngl", "snr", "grcss", "ptt", "tnklbll",
				"taiko", "mldctm", "snthdrm", "china", "crash", "hihat", "pedalhihat", "ride", "splash", "rvs-cymb",
				"snare", "kick", "tom", "cowbell", "bongo", "conga", "cuica", "surdo", "tmbrn", "tmbl", "agogo",
				"bell-tree", "cbs", "cstnt", "clvs", "guiro", "hclap", "jngl-bell", "mrcs", "2Mrcs", "shkr",
				"vbrslp", "whstl", "wdblck", "bngKit", "cngKit", "agogoKit", "tmblKit", "wdblckKit", "cuicaKit",
				"whstlKit", "conbon", "sambaKit", "africaKit", "latinoKit", "drmkt"));

		this.restrictToTrack = restrictToTrack;
		this.maxBarCount = maxBarCount;
		// The root name is compared case-insensitively. A root with any other name throws before
		// any state is touched.
		if (!dom.getName().equalsIgnoreCase("GPIF"))
			throw new UnableToParseGPIF();
		// The key is read from the loader's static members before the loop. Notes parsed anywhere
		// in the loop therefore see it in decodeNote.
		if (GPXLoaderMSB.GPXLoader_isEncoded())
			setDecodeKey(GPXLoaderMSB.DecodeKey);
		score = new Score();
		// Children are handled in document order. Each branch only fills tables, except that
		// Section and Directions inside MasterBars write bar indexes straight into the score.
		for (XMLNode child : dom.getChildren()) {

			if (child.getName().equalsIgnoreCase("Score"))
				parseScore(child);

			if (child.getName().equalsIgnoreCase("MasterTrack"))
				parseMasterTrack(child);

			if (child.getName().equalsIgnoreCase("Tracks"))
				parseTracks(child);

			if (child.getName().equalsIgnoreCase("MasterBars"))
				parseMasterBars(child);

			if (child.getName().equalsIgnoreCase("Bars"))
				parseBars(child);

			if (child.getName().equalsIgnoreCase("Voices"))
				parseVoices(child);

			if (child.getName().equalsIgnoreCase("Beats"))
				parseBeats(child);

			if (child.getName().equalsIgnoreCase("Notes"))
				parseNotes(child);

			if (child.getName().equalsIgnoreCase("Rhythms"))
				parseRhythms(child);

			// Leaving here skips linking and every pass below, so getScore would return whatever
			// score holds at that point.
			if (score == null) {
				return;
			}

		}

		// Linking must come first. The three passes after it walk tracks, bars, voices and beats
		// through the score, and these exist only once crossInformations has added them.
		crossInformations();
		repairTiedDeadNotes();
		repairBendInformations();
		computeTrillFrets();

		// Runs per track after the RSE volume automations have been recorded for it in
		// parseRSETrackPropertiesWithNode.
		for (Track t : score.getTracks())
			t.adjustReferenceVolume();

		// Each recorded lyrics line starts at the bar given by its Offset, at beat index 0, and
		// uses the line number it had among its track's Line elements.
		for (LyricsToProcess ltp : lyricsToProcess)
			ltp.getTrack().setLyricsGP6ModeAtLineBeginingAtBarIndexAndBeatIndex(ltp.getLyrics(), ltp.getLine(), ltp.getBarIndex(), 0);
		
	}

	/**
	 * Replaces the raw Trill value of each trill note on stringed tracks with an offset in frets,
	 * clamped to 0..32. The offset is fret plus stored value minus the note's MIDI pitch from fret
	 * and string. For example, fret 5, stored value 67 and pitch 64 give 5 + 67 - 64 = 8. A result
	 * of -3 becomes 0, and 40 becomes 32.
	 */
	private void computeTrillFrets() {

		int barCount = score.barCount();

		for (Track track : score.getTracks()) {

			if (!track.isStringed()) continue;

			for (int b = 0; b < barCount; b++) {

				for (int staffIndex = 0; staffIndex < track.getStaffCount(); staffIndex++) {

					Bar bar = track.getBarAtIndexAndStaffIndex(b, staffIndex);

					if (bar == null) continue;

					// Each bar has four voice slots. A slot is null when the bar listed fewer
					// voices or an id matched no parsed voice, so empty slots are skipped.
					for (int v = 0; v < 4; v++) {

						Voice voice = bar.getVoiceAtIndex(v);

						if (voice == null) continue;

						Iterator<Beat> it = voice.getBeats().iterator();

						while (it.hasNext()) {

							Beat beat = it.next();

							for (Note note : beat.getNotes()) {
								
								if (!note.isTrill()) continue;
								
								// Despite its name, this holds the note's MIDI pitch, and it is
								// subtracted from fret plus stored value.
								int minimalFret = note.midiFromFretAndString();
								int trillTargetFret = note.getFret() + note.getTrillFret();
								
								trillTargetFret -= minimalFret;
								
								trillTargetFret = Math.min(trillTargetFret, 32);
								trillTargetFret = Math.max(0, trillTargetFret);
								
								note.setTrillFret(trillTargetFret);
								
							}

						}
					}
				}
			}
		}
	}
	
	/**
	 * Walks every bending note on stringed tracks. For each one it sets the bend type and writes
	 * back origin, middle and destination after filling values that are negative. The type is
	 * computed from the same resolved values before they are stored, so both agree for this note.
	 */
	private void repairBendInformations() {

		int barCount = score.barCount();

		for (Track track : score.getTracks()) {

			if (!track.isStringed()) continue;

			for (int b = 0; b < barCount; b++) {

				for (int staffIndex = 0; staffIndex < track.getStaffCount(); staffIndex++) {

					Bar bar = track.getBarAtIndexAndStaffIndex(b, staffIndex);

					if (bar == null) continue;

					for (int v = 0; v < 4; v++) {

						Voice voice = bar.getVoiceAtIndex(v);

						if (voice == null) continue;

						Iterator<Beat> it = voice.getBeats().iterator();

						while (it.hasNext()) {
							Beat beat = it.next();

							for (Note note : beat.getNotes()) {
								
								if (!note.bending()) continue;
								
								note.setBendType(retrieveBendTypeForNote(note));
								
								// Each of these calls reads the note's raw stored values, and
								// looks back along the string where needed. This is why they run
								// before the setters below overwrite the fields.
								float bs = retrieveBendOriginForNote(note), bm = retrieveBendMiddleForNote(note), bf = retrieveBendDestinationForNote(note);
								
								note.setBendStart(bs);
								note.setBendMiddle(bm);
								note.setBendFinal(bf);
								
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * A note that does not bend takes its destination from the previous note on the same string,
	 * following the chain back recursively. A bending note with a negative destination falls back
	 * to its own origin. For example, a plain note after a note that bends to 1.0 reports 1.0.
	 * With no previous note, the note's own stored value is used. The result is clamped at 0.
	 */
	private float retrieveBendDestinationForNote (Note note) {
		
		float bend = note.getBendFinal();
		
		if (!note.bending()) {
			
			Note previousNote = note.previousNoteSameString();
			
			if (previousNote != null)
				bend = retrieveBendDestinationForNote(previousNote);
			
		} else if (bend < 0 ) {
			bend = retrieveBendOriginForNote(note);
		}
		
		return Math.max(0, bend);
		
	}
	
	/**
	 * A negative middle is taken as the average of the resolved origin and destination: origin 0
	 * and destination 1 give 0.5. Both inputs are already at least 0, so the average is too.
	 */
	private float retrieveBendMiddleForNote (Note note) {
		float bm = note.getBendMiddle();
		if (bm < 0) 
			bm = (retrieveBendOriginForNote(note) + retrieveBendDestinationForNote(note)) / 2;
		return bm;
	}
	
	/**
	 * Only tied notes look back. A tied note starts where the previous note's bend ended when that
	 * note bends, otherwise at that note's origin. The result is never below 0.
	 */
	private float retrieveBendOriginForNote (Note note) {
		
		float bend = note.getBendStart();
		
		if (note.isTieDestination()) {
			
			Note previousNote = note.previousNoteSameString();
			
			if (previousNote != null && previousNote.bending())
				bend = retrieveBendDestinationForNote(previousNote);
			else if (previousNote != null)
				bend = retrieveBendOriginForNote(previousNote);
			
			
		}
		
		return Math.max(0, bend);
		
	}
	
	/**
	 * Classifies the bend from the resolved origin bs, middle bm and final bf. The all-equal test
	 * runs first because equal values would also pass the rising test. For example, 0, 0.5, 1 on
	 * an untied note is BEND. Starting at 0.5 instead gives PREBEND_N_BEND, and 1, 1, 1 gives
	 * PREBEND, or HOLD when the note is tied. A dip such as 1, 0, 1 matches no branch and stays
	 * NO_BEND.
	 */
	private BendType retrieveBendTypeForNote (Note note) {
		
		if (!note.bending()) return BendType.NO_BEND;
		
		BendType retType = BendType.NO_BEND;
		
		float bs = retrieveBendOriginForNote(note), bm = retrieveBendMiddleForNote(note);
		float bf = retrieveBendDestinationForNote(note);
		
		if (bs == bm && bm == bf ) { 
			if (note.isTieDestination())
				retType = BendType.HOLD;
			else
				retType = BendType.PREBEND;
		} else if ( bs <= bm && bm <= bf ) {
			// A rising curve only counts as pre-bend plus bend when the note starts above 0 and
			// does not continue a tie. A tied note that starts above 0 is a plain BEND from where
			// the previous note left off.
			if (!note.isTieDestination() && bs != 0)
				retType = BendType.PREBEND_N_BEND;
			else
				retType = BendType.BEND;
		} else if ( bs >= bm && bm >= bf ) {
			if (note.isTieDestination())
				retType = BendType.RELEASE;
			else
				retType = BendType.PREBEND_N_RELEASE;
		} else if ( bs <= bm && bm >= bf ) {
			retType = BendType.BEND_N_RELEASE;
		}
		
		return retType;
		
	}

	/**
	 * Marks a muted note as a tie origin when the next note on its string is a tie destination.
	 * This keeps a tie that starts on a dead note paired at both ends. Notes that are not muted,
	 * or are already tie origins, are left alone.
	 */
	private void repairTiedDeadNotes() {

		int barCount = score.barCount();

		for (Track track : score.getTracks()) {

			if (!track.isStringed()) continue;

			for (int b = 0; b < barCount; b++) {

				for (int staffIndex = 0; staffIndex < track.getStaffCount(); staffIndex++) {

					Bar bar = track.getBarAtIndexAndStaffIndex(b, staffIndex);

					if (bar == null) continue;

					for (int v = 0; v < 4; v++) {

						Voice voice = bar.getVoiceAtIndex(v);

						if (voice == null) continue;

						Iterator<Beat> it = voice.getBeats().iterator();

						while (it.hasNext()) {
							Beat beat = it.next();

							for (Note note : beat.getNotes()) {

								if (!note.isMute() || note.isTieOrigin()) continue;

								Note next = note.nextNoteSameString();

								if (next != null && next.isTieDestination() ) {
									note.setTieOrigin(true);
								}

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves the recorded ids into the object graph in four steps: beats get rhythm and notes,
	 * voices get beats, bars get voices, and tracks get bars per staff. Master bars are added
	 * last. HashMap iteration order does not matter here because each beat, voice and bar is
	 * filled independently of the others. A rhythm ref with no parsed Rhythm leaves rhythm null.
	 */
	private void crossInformations() {
		Iterator<String> it = beatsById.keySet().iterator();
		while (it.hasNext()) {
			String beatId = it.next();
			Beat beat = beatsById.get(beatId);
			String rhythmId = rhythmsMappingByBeatId.get(beatId);
			GPXRhythm rhythm = rhythmsById.get(rhythmId);
			beat.setRhythm(rhythm.getValue());
			beat.setTupletNum(rhythm.getTupletNumerator());
			beat.setTupletDen(rhythm.getTupletDenominator());
			beat.setDots(rhythm.getDots());
			// Notes are attached in the order the beat lists them. If any one of them was palm
			// muted, the whole beat is marked muted.
			if (notesMappingByBeatId.containsKey(beatId)) {
				String[] components = notesMappingByBeatId.get(beatId);
				for (String component : components) {
					Note note = notesById.get(component);
					beat.addNote(note);
					if (palmMutedNotes.contains(note))
						beat.setMute(true);
				}
			}
		}
		for (String voiceId : voicesById.keySet()) {
			Voice voice = voicesById.get(voiceId);
			// Beats are added in the order the voice lists them, and this becomes their playback
			// order within the voice.
			for (String beatId : beatsMappingByVoiceId.get(voiceId)) {
				voice.addBeat(beatsById.get(beatId));
			}
		}
		for (String barId : barsById.keySet()) {
			Bar bar = barsById.get(barId);
			if (voicesMappingByBarId.containsKey(barId)) {
				String[] components = voicesMappingByBarId.get(barId);
				int voiceIndex = 0;
				for (String voiceId : components) {
					// Only the first four listed voices get slots 0 to 3. Once voiceIndex reaches
					// 4 the loop keeps going but assigns nothing. An id with no parsed Voice puts
					// null into its slot.
					if (voiceIndex >= 0 && voiceIndex < 4) {
						bar.setVoiceAtIndex(voicesById.get(voiceId),
								voiceIndex);
						voiceIndex++;
					}
				}
			}
		}
		// The bar id columns run one per staff, in MasterTrack order. With tracks A (one staff)
		// and B (two staves), A reads column 0 and B reads columns 1 and 2. When restricted, the
		// track list shrinks to the one chosen id and reading starts at that track's first
		// column, after the staves of the tracks listed before it.
		int i = 0;
		// restrictToTrack must be a valid index into tracksMapping. For example, with staff counts
		// 2 and 1 for the first two tracks, restricting to index 2 starts reading at column 3.
		if (restrictToTrack >= 0) {
			String trackId = tracksMapping.get(restrictToTrack);
			for (int t = 0; t < restrictToTrack; t++)
				i += tracksById.get(tracksMapping.get(t)).getStaffCount();
			tracksMapping = new ArrayList<String>();
			tracksMapping.add(trackId);
		}
		// For each staff, one bar is taken from each master bar's column in turn, so every staff
		// gets as many bars as there are Bars lists. With maxBarCount 8, each staff therefore gets
		// at most 8 bars.
		for (String trackId : tracksMapping) {
			Track track = tracksById.get(trackId);
			score.addTrack(track);
			int staffCount = track.getStaffCount();
			for (int staffIndex = 0; staffIndex < staffCount; staffIndex++) {
				for (String[] components : barsMappingByMasterBar) {
					// Each master bar's Bars list must hold a column for every staff up to the
					// chosen track.
					String barId = components[i];
					track.addBarAtStaffIndex(barsById.get(barId), staffIndex);
				}
				i++;
			}
		}
		// Master bars follow the tracks and keep the order in which MasterBars listed them.
		for (MasterBar masterBar : masterBarsArray) {
			score.addMasterBar(masterBar);
		}
	}

	/**
	 * Clears earlier rhythms, then registers each Rhythm under its id before reading its children.
	 */
	private void parseRhythms(XMLNode node) {

		rhythmsById.clear();

		for (XMLNode child : node.getChildren()) {

			if (!child.getName().equalsIgnoreCase("Rhythm"))
				continue;

			GPXRhythm rhythm = new GPXRhythm();
			String rhythmId = child.getAttributes().get("id");
			rhythmsById.put(rhythmId, rhythm);
			parseRhythmWithNode(rhythm, child);

		}

	}

	/**
	 * Fills one rhythm from its children. A NoteValue name that is not recognised leaves the
	 * GPXRhythm default value. PrimaryTuplet needs integer num and den attributes, and
	 * AugmentationDot needs an integer count. Integer.parseInt throws on null or non-numeric text,
	 * which ends the whole parse.
	 */
	private void parseRhythmWithNode(GPXRhythm rhythm, XMLNode node) {

		for (XMLNode child : node.getChildren()) {

			if (child.getName().equalsIgnoreCase("NoteValue")) {

				if (child.getContent().equalsIgnoreCase("Long")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_LONG);
				} else if (child.getContent().equalsIgnoreCase("DoubleWhole")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_DWHOLE);
				} else if (child.getContent().equalsIgnoreCase("Whole")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_WHOLE);
				} else if (child.getContent().equalsIgnoreCase("Half")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_HALF);
				} else if (child.getContent().equalsIgnoreCase("Quarter")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_QUARTER);
				} else if (child.getContent().equalsIgnoreCase("Eighth")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_EIGHTH);
				} else if (child.getContent().equalsIgnoreCase("16th")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_SIXTEENTH);
				} else if (child.getContent().equalsIgnoreCase("32nd")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_THIRTY_SECOND);
				} else if (child.getContent().equalsIgnoreCase("64th")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_SIXTY_FOURTH);
				} else if (child.getContent().equalsIgnoreCase("128th")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_128TH);
				} else if (child.getContent().equalsIgnoreCase("256th")) {
					rhythm.setValue(RhythmValue.NOTEVALUE_256TH);
				}

			} else if (child.getName().equalsIgnoreCase("PrimaryTuplet")) {

				rhythm.setTupletNumerator(Integer.parseInt(child.getAttributes().get("num")));
				rhythm.setTupletDenominator(Integer.parseInt(child.getAttributes().get("den")));

			} else if (child.getName().equalsIgnoreCase("AugmentationDot")) {

				rhythm.setDots(Integer.parseInt(child.getAttributes().get("count")));

			}

		}

	}

	/**
	 * Note and PNote elements both become notes under their id. Only PNote ids are also stored as
	 * the note id, and that id is what lets decodeNote apply the key. For a PNote, the id
	 * attribute must therefore be numeric.
	 */
	private void parseNotes(XMLNode node) {
		notesById.clear();
		// Cleared together with the notes, because its entries point to notes from the section
		// being replaced.
		palmMutedNotes.clear();
		for (XMLNode child : node.getChildren()) {
			if (!child.getName().equalsIgnoreCase("Note") && !child.getName().equalsIgnoreCase("PNote"))
				continue;
			Note note = new Note();
			String noteId = child.getAttributes().get("id");
			if (child.getName().equalsIgnoreCase("PNote"))
				note.setNoteId(Integer.valueOf(noteId));
			notesById.put(noteId, note);
			parseNoteWithNode(note, child);
		}
	}

	/**
	 * Reads the note's flags and properties from its child elements. An AntiAccent of Normal marks
	 * a ghost note. Vibrato, Accidental and Accent values that are not recognised are ignored.
	 */
	private void parseNoteWithNode(Note note, XMLNode node) {
		for (XMLNode child : node.getChildren()) {
			if (child.getName().equalsIgnoreCase("Properties"))
				parseNotePropertiesWithNode(note, child);

			else if (child.getName().equalsIgnoreCase("XProperties"))
				parseNoteXPropertiesWithNode(note, child);

			else if (child.getName().equalsIgnoreCase("AntiAccent")) {
				if (child.getContent().equalsIgnoreCase("Normal"))
					note.setGhost(true);
			} else if (child.getName().equalsIgnoreCase("LetRing"))
				note.setLetRing(true);
			else if (child.getName().equalsIgnoreCase("Trill")) {
				// The Trill content is stored raw in the trill fret field, and computeTrillFrets
				// turns it into a fret offset later. Speed 1 is the default here, and it replaces
				// a speed set by an XProperties child that appeared before this element.
				note.setTrill(true);
				note.setTrillFret(Integer.parseInt(child.getContent()));
				note.setTrillSpeed(1);
			} else if (child.getName().equalsIgnoreCase("Accent")) {
				// Accent is a bit set: 0x01 is staccato, 0x04 is heavy accent and 0x08 is accent.
				// For example, 9 sets staccato and accent. Bit 0x02 is not read.
				int index = Integer.parseInt(child.getContent());
				if ((index & 0x01) != 0)
					note.setStaccato(true);
				if ((index & 0x04) != 0)
					note.setHeavyAccent(true);
				if ((index & 0x08) != 0)
					note.setAccent(true);
			} else if (child.getName().equalsIgnoreCase("Tie")) {
				// Absent attributes count as false, and a note can be both tie origin and tie
				// destination.
				String origin = child.getAttributes().get("origin");
				String destination = child.getAttributes().get("destination");
				if (origin != null && origin.equalsIgnoreCase("true"))
					note.setTieOrigin(true);
				if (destination != null
						&& destination.equalsIgnoreCase("true"))
					note.setTieDestination(true);
			} else if (child.getName().equalsIgnoreCase("Vibrato")) {
				if (child.getContent().equalsIgnoreCase("Slight")) {
					note.setSlightVibrato(true);
				}
				else if (child.getContent().equalsIgnoreCase("Wide"))
					note.setWideVibrato(true);
			}
			else if (child.getName().equalsIgnoreCase("Accidental")) {
				if (child.getContent().equalsIgnoreCase("Sharp"))
					note.setAccidentalType(AccidentalType.SHARP);
				else if (child.getContent().equalsIgnoreCase("Flat"))
					note.setAccidentalType(AccidentalType.FLAT);
				else if (child.getContent().equalsIgnoreCase("DoubleSharp"))
					note.setAccidentalType(AccidentalType.DOUBLE_SHARP);
				else if (child.getContent().equalsIgnoreCase("DoubleFlat"))
					note.setAccidentalType(AccidentalType.DOUBLE_FLAT);
			}
		}
	}

	/**
	 * Returns value unchanged unless the note has an id other than -1 and a key is set. Otherwise
	 * k1 = value - (noteId * magicMutiplier % magicFactor), because * and % bind left to right
	 * before the subtraction. The result is (k1 - unsigned key byte at offset2) / k2, where k2 is
	 * the unsigned byte at offset1, using truncating integer division. For example, id 2,
	 * multiplier 3, value 30, divisor byte 3 and other byte 6 give k1 = 24 and (24 - 6) / 3 = 6.
	 * Callers read offsets 0 to 9, so the key needs at least 10 bytes.
	 */
	private int decodeNote(Note note, int value, int magicMutiplier, int magicFactor,
			int offset1, int offset2) {
		int decoded = value;
		if (note.getNoteId() != -1 && decodeKey != null) {
			int k1 = decoded - note.getNoteId() * magicMutiplier % magicFactor;
			int k2 = decodeKey[offset1] & 0xFF;
			// A masked byte is never negative, so this only turns 0 into 1 and keeps the division
			// below from dividing by zero.
			if (k2 <= 0)
				k2 = 1;
			decoded = (k1 - (decodeKey[offset2] & 0xFF)) / k2;
		}
		return decoded;
	}

	/**
	 * A null argument is ignored, so a key that has already been set stays in place.
	 */
	public void setDecodeKey(byte[] decodeKey) {
		if (decodeKey != null)
			this.decodeKey = decodeKey;
	}

	/**
	 * Thrown by the constructor when the root element is not GPIF. As an inner class, each
	 * instance belongs to a GPXParser instance.
	 */
	public class UnableToParseGPIF extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Only one XProperty id is handled, and its Int child sets trill speed. Values of 240 and
	 * above give 1, 120 to 239 give 2, 60 to 119 give 3, and anything lower gives 4. For example,
	 * 150 gives 2. Every XProperty needs an integer id attribute, even when it is ignored.
	 */
	private void parseNoteXPropertiesWithNode(Note note, XMLNode node) {
		for (XMLNode child : node.getChildren()) {
			if (!child.getName().equalsIgnoreCase("XProperty"))
				continue;
			int value = Integer.parseInt(child.getAttributes().get("id"));
			if (value == 688062467) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Int")) {
						int speed = Integer.parseInt(subNode.getContent());
						if (speed >= 240) {
							note.setTrillSpeed(1);
						} else if (speed >= 120) {
							note.setTrillSpeed(2);
						} else if (speed >= 60) {
							note.setTrillSpeed(3);
						} else {
							note.setTrillSpeed(4);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the named Property children of a note. Each Property needs a name attribute, because
	 * the name is compared without a null check. String, Fret, Element, Variation and Octave go
	 * through decodeNote, each with its own constants and key byte offsets. Tone is stored as
	 * read.
	 */
	private void parseNotePropertiesWithNode(Note note, XMLNode node) {
		for (XMLNode child : node.getChildren()) {
			if (!child.getName().equalsIgnoreCase("Property"))
				continue;
			String name = child.getAttributes().get("name");
			if (name.equalsIgnoreCase("String")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("String")) {
						int value = Integer.parseInt(subNode.getContent());
						note.setString(decodeNote(note, value, 5, 73123, 2, 3));
					}
				}
			} else if (name.equalsIgnoreCase("Fret")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Fret")) {
						int value = Integer.parseInt(subNode.getContent());
						note.setFret(decodeNote(note, value, 3, 7436781, 0, 1));
					}
				}
			} else if (name.equalsIgnoreCase("Tapped")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Enable"))
						note.setTapping(true);
				}
			} else if (name.equalsIgnoreCase("HarmonicType")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("HType")) {
						if (subNode.getContent().equalsIgnoreCase("NoHarmonic"))
							note.setHarmonicType(HarmonicType.NO_HARMONIC);
						else if (subNode.getContent().equalsIgnoreCase("Natural"))
							note.setHarmonicType(HarmonicType.NATURAL);
						else if (subNode.getContent()
								.equalsIgnoreCase("Artificial"))
							note.setHarmonicType(HarmonicType.ARTIFICIAL);
						else if (subNode.getContent().equalsIgnoreCase("Pinch"))
							note.setHarmonicType(HarmonicType.PINCH);
						else if (subNode.getContent().equalsIgnoreCase("Tap"))
							note.setHarmonicType(HarmonicType.TAP);
						else if (subNode.getContent().equalsIgnoreCase("Semi"))
							note.setHarmonicType(HarmonicType.SEMI);
						else if (subNode.getContent().equalsIgnoreCase("Feedback"))
							note.setHarmonicType(HarmonicType.FEEDBACK);
					}
				}
			} else if (name.equalsIgnoreCase("HarmonicFret")) {
				// The harmonic value is parsed as a float, so fractional values are kept as they
				// are.
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("HFret")) {
						note.setHarmonicValue(Float.parseFloat(subNode
								.getContent()));
					}
				}
			} else if (name.equalsIgnoreCase("Muted")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Enable"))
						note.setMute(true);
				}
			} else if (name.equalsIgnoreCase("PalmMuted")) {
				// Palm mute is kept in a list rather than on the note. It becomes the beat's mute
				// flag during linking.
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Enable"))
						palmMutedNotes.add(note);
				}
			} else if (name.equalsIgnoreCase("Element")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Element")) {
						int value = Integer.parseInt(subNode.getContent());
						value = decodeNote(note, value, 3, 1235221, 4, 5);
						note.setElement(value);
					}
				}
			} else if (name.equalsIgnoreCase("Variation")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Variation")) {
						int value = Integer.parseInt(subNode.getContent());
						value = decodeNote(note, value, 3, 623221, 6, 7);
						note.setVariation(value);
					}
				}

			} else if (name.equalsIgnoreCase("Tone")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Step")) {
						note.setTone(Integer.parseInt(subNode.getContent()));
					}
				}
			} else if (name.equalsIgnoreCase("Octave")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Number")) {
						int value = Integer.parseInt(subNode.getContent());
						value = decodeNote(note, value, 3, 5432367, 8, 9);
						note.setOctave(value);
					}
				}
			} else if (name.equalsIgnoreCase("Bended")) {
				// This bend type is provisional. repairBendInformations later replaces it with a
				// type derived from the bend values.
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Enable"))
						note.setBendType(Note.BendType.BEND);
				}
			} else if (name.equalsIgnoreCase("BendOriginValue")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Float")) {
						// Bend values are stored as the read number divided by 50: a Float of 100
						// becomes 2.0. The three offsets below are divided by 100, so 60 becomes
						// 0.6.
						note.setBendStart(Float
								.parseFloat(subNode.getContent()) / 50f);
					}
				}
			} else if (name.equalsIgnoreCase("BendMiddleValue")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Float")) {
						note.setBendMiddle(Float.parseFloat(subNode
								.getContent()) / 50f);
					}
				}
			} else if (name.equalsIgnoreCase("BendDestinationValue")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Float")) {
						note.setBendFinal(Float.parseFloat(subNode
								.getContent()) / 50f);
					}
				}
			} else if (name.equalsIgnoreCase("BendOriginOffset")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Float")) {
						note.setBendStartOffset(Float.parseFloat(subNode
								.getContent()) / 100f);
					}
				}
			} else if (name.equalsIgnoreCase("BendMiddleOffset1")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Float")) {
						note.setBendMiddleOffset1(Float.parseFloat(subNode
								.getContent()) / 100f);
					}
				}
			} else if (name.equalsIgnoreCase("BendMiddleOffset2")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Float")) {
						note.setBendMiddleOffset2(Float.parseFloat(subNode
								.getContent()) / 100f);
					}
				}
			} else if (name.equalsIgnoreCase("BendDestinationOffset")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Float")) {
						note.setBendFinalOffset(Float.parseFloat(subNode
								.getContent()) / 100f);
					}
				}
			} else if (name.equalsIgnoreCase("HopoOrigin")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Enable"))
						note.setHopoOrigin(true);
				}
			} else if (name.equalsIgnoreCase("HopoDestination")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Enable"))
						note.setHopoDestination(true);
				}
			} else if (name.equalsIgnoreCase("Slide")) {
				for (XMLNode subNode : child.getChildren()) {
					if (subNode.getName().equalsIgnoreCase("Flags")) {
						// The mask is reset to NONE for each Flags element, and each known bit is
						// then ORed in. For example, Flags 5 gives SHIFT and OUT_DOWN. Bits above
						// 0x20 are ignored.
						note.setSlideMask(SlideType.NONE.value());
						int value = Integer.parseInt(subNode.getContent());
						if ((value & 0x01) != 0)
							note.setSlideMask(note.getSlideMask()
									| SlideType.SHIFT.value());
						if ((value & 0x02) != 0)
							note.setSlideMask(note.getSlideMask()
									| SlideType.LEGATO.value());
						if ((value & 0x04) != 0)
							note.setSlideMask(note.getSlideMask()
									| SlideType.OUT_DOWN.value());
						if ((value & 0x08) != 0)
							note.setSlideMask(note.getSlideMask()
									| SlideType.OUT_UP.value());
						if ((value & 0x10) != 0)
							note.setSlideMask(note.getSlideMask()
									| SlideType.INTO_FROM_BELOW.value());
						if ((value & 0x20) != 0)
							note.setSlideMask(note.getSlideMask()
									| SlideType.INTO_FROM_ABOVE.value());
					}
				}
			}
		}
	}

	/**
	 * Clears the beat tables and the note and rhythm links of beats, then registers each Beat
	 * under its id before reading its children.
	 */
	private void parseBeats(XMLNode node) {
		notesMappingByBeatId.clear();
		rhythmsMappingByBeatId.clear();
		beatsById.clear();
		for (XMLNode child : node.getChildren()) {
			if (!child.getName().equalsIgnoreCase("Beat"))
				continue;
			Beat beat = new Beat();
			String beatId = child.getAttributes().get("id");
			beatsById.put(beatId, beat);
			parseBeatWithNodeBeatId(beat, child, beatId);
		}
	}

	private void parseBeatWithNodeBeatId(Beat beat, XMLNode node, String beatId) {
		for (XMLNode child : node.getChildren()) {
			if (child.getName().equalsIgnoreCase("Notes")) {
				String content = child.getContent();
				// Ids are split on single spaces, in the order the beat lists them.
				String[] items = content.split(" ");
				if (items != null) {
					notesMappingByBeatId.put(beatId, items);
				}
			} else if (child.getName().equalsIgnoreCase("Rhythm")) {
				String ref = child.getAttributes().get("ref");
				rhythmsMappingByBeatId.put(beatId, ref);

			} else if (child.getName().equalsIgnoreCase("Tremolo")) {
				beat.setTremolo(true);
				// 1/2 gives speed 1, 1/4 gives 2 and 1/8 gives 3. Any other text also falls back
				// to speed 1.
				if (child.getContent().equalsIgnoreCase("1/2"))
					beat.setTremoloSpeed(1);
				else if (child.getContent().equalsIgnoreCase("1/4"))
					beat.setTremoloSpeed(2);
				else if (child.getContent().equalsIgnoreCase("1/8"))
					beat.setTremoloSpeed(3);
				else
					beat.setTremoloSpeed(1);
			} else if (child.getName().equalsIgnoreCase("Chord")) {
				// Only the chord id text is stored. The chord itself lives in the track's diagram
				// collection.
				beat.setChordId(child.getCdata());
			} else if (child.getName().equalsIgnoreCase("Arpeggio")) {
				// Arpeggio is stored as a brush as well. Any direction other than Up is treated as
				// down.
				beat.setBrush(true);
				beat.setBrushIsUp(child.getContent().equalsIgnoreCase("Up"));
				beat.setArpeggio(true);
			} else if (child.getName().equalsIgnoreCase("Properties")) {
				parseBeatPropertiesWithNode(beat, child);
			} else if (child.getName().equalsIgnoreCase("XProperties")) {
				parseBeatXPropertiesWithNode(beat, child);
			} else if (child.getName().equalsIgnoreCase("FreeText")) {
				beat.setText(child.getCdata());
			} else if (child.getName().equalsIgnoreCase("Dynamic")) {
				// Dynamic names must match exactly apart from case, and any other text leaves the
				// beat's default dynamic.
				if (child.getContent().equalsIgnoreCase("PPP"))
					beat.setDynamic(DynamicValue.PPP);
				else if (child.getContent().equalsIgnoreCase("PP"))
					beat.setDynamic(DynamicValue.PP);
				else if (child.getContent().equalsIgnoreCase("P"))
					beat.setDynamic(DynamicValue.P);
				else if (child.getContent().equalsIgnoreCase("MP"))
					beat.setDynamic(DynamicValue.MP);
				else if (child.getContent().equalsIgnoreCase("MF"))
					beat.setDynamic(DynamicValue.MF);
				else if (child.getContent().equalsIgnoreCase("F"))
					beat.setDynamic(DynamicValue.F);
				else if (child.getContent().equalsIgnoreCase("FF"))
					beat.setDynamic(DynamicValue.FF);
				else if (child.getContent().equalsIgnoreCase("FFF"))
					beat.setDynamic(DynamicValue.FFF);
			} else if (child.getName().equalsIgnoreCase("GraceNotes")) {
				if (child.getContent().equalsIgnoreCase("OnBeat"))
					beat.setGraceType(GraceType.ONBEAT);
				else if (child.getContent().equalsIgnoreCase("BeforeBeat"))
					beat.setGraceType(GraceType.BEFOREBEAT);
			}
		}
	}

	/**
	 * Both handled XProperty ids write the same brush duration in ticks, so whichever appears
	 * later in the document wins. Other ids are ignored.
	 */
	private void parseBeatXPropertiesWithNode(Beat beat, XMLNode node) {
		for (XMLNode child : node.getChildren()) {
			if (!child.getName().equalsIgnoreCase("XProperty"))
				continue;
			String id = child.getAttributes().get("id");
			if (id.equalsIgnoreCase("687935489")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Int")) {
						beat.setBrushDurationInTicks(Integer
								.parseInt(subChild.getContent()));
					}
				}
			} else if (id.equalsIgnoreCase("687931393")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Int")) {
						beat.setBrushDurationInTicks(Integer
								.parseInt(subChild.getContent()));
					}
				}
			}
		}
	}

	/**
	 * Reads a beat's named Property children, each of which needs a name attribute. Whammy values
	 * are divided by 50 and whammy offsets by 100, the same scaling used for note bends.
	 */
	private void parseBeatPropertiesWithNode(Beat beat, XMLNode node) {
		for (XMLNode child : node.getChildren()) {
			if (!child.getName().equalsIgnoreCase("Property"))
				continue;
			String name = child.getAttributes().get("name");
			if (name.equalsIgnoreCase("Brush")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Direction")) {
						beat.setBrush(true);
						beat.setBrushIsUp(subChild.getContent()
								.equalsIgnoreCase("Up"));
						// A Brush property resets the duration to 60 ticks. A duration from
						// XProperties therefore survives only when XProperties comes after
						// Properties in the beat.
						beat.setBrushDurationInTicks(60);
					}
				}
			} else if (name.equalsIgnoreCase("Slapped")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Enable")) {
						beat.setSlap(true);
					}
				}
			} else if (name.equalsIgnoreCase("Popped")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Enable")) {
						beat.setPop(true);
					}
				}
			} else if (name.equalsIgnoreCase("WhammyBar")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Enable")) {
						beat.setWhammyBar(true);
					}
				}
			} else if (name.equalsIgnoreCase("WhammyBarExtend")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Enable")) {
						beat.setWhammyBarExtended(true);
					}
				}
			} else if (name.equalsIgnoreCase("WhammyBarOriginValue")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Float")) {
						beat.setWhammyBarOrigin(Float.parseFloat(subChild
								.getContent()) / 50);
					}
				}
			} else if (name.equalsIgnoreCase("WhammyBarMiddleValue")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Float")) {
						beat.setWhammyBarMiddle(Float.parseFloat(subChild
								.getContent()) / 50);
					}
				}
			} else if (name.equalsIgnoreCase("WhammyBarDestinationValue")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Float")) {
						beat.setWhammyBarDestination(Float.parseFloat(subChild
								.getContent()) / 50);
					}
				}
			} else if (name.equalsIgnoreCase("WhammyBarOriginOffset")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Float")) {
						beat.setWhammyBarOriginOffset(Float.parseFloat(subChild
								.getContent()) / 100);
					}
				}
			} else if (name.equalsIgnoreCase("WhammyBarMiddleOffset1")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Float")) {
						beat.setWhammyBarMiddleOffset1(Float.parseFloat(subChild
								.getContent()) / 100);
					}
				}
			} else if (name.equalsIgnoreCase("WhammyBarMiddleOffset2")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Float")) {
						beat.setWhammyBarMiddleOffset2(Float.parseFloat(subChild
								.getContent()) / 100);
					}
				}
			} else if (name.equalsIgnoreCase("WhammyBarDestinationOffset")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Float")) {
						beat.setWhammyBarDestinationOffset(Float.parseFloat(subChild
								.getContent()) / 100);
					}
				}
			} else if (name.equalsIgnoreCase("PickStroke")) {
				for (XMLNode subChild : child.getChildren()) {
					if (subChild.getName().equalsIgnoreCase("Direction")) {
						// Up is stored as 1, and every other direction as 2.
						beat.setPickStroke(subChild.getContent()
								.equalsIgnoreCase("Up") ? 1 : 2);
					}
				}
			}
		}
	}

	/**
	 * Clears earlier voices and their beat links, then registers each Voice under its id.
	 */
	private void parseVoices(XMLNode node) {
		beatsMappingByVoiceId.clear();
		voicesById.clear();
		for (XMLNode child : node.getChildren()) {
			if (!child.getName().equalsIgnoreCase("Voice"))
				continue;
			Voice voice = new Voice();
			String voiceId = child.getAttributes().get("id");
			voicesById.put(voiceId, voice);
			parseVoiceWithNodeVoiceId(voice, child, voiceId);
		}
	}

	/**
	 * If a voice has several Beats children, the last one wins. A voice with none gets no entry,
	 * which the linking step needs.
	 */
	private void parseVoiceWithNodeVoiceId(Voice voice, XMLNode node,
			String voiceId) {
		for (XMLNode child : node.getChildren()) {
			if (!child.getName().equalsIgnoreCase("Beats"))
				continue;
			String content = child.getContent();
			String[] items = content.split(" ");
			beatsMappingByVoiceId.put(voiceId, items);
		}
	}

	/**
	 * Clears earlier bars and their voice links, then registers each Bar under its id.
	 */
	private void parseBars(XMLNode node) {
		voicesMappingByBarId.clear();
		barsById.clear();
		for (XMLNode child : node.getChildren()) {
			if (!child.getName().equalsIgnoreCase("Bar"))
				continue;
			Bar bar = new Bar();
			String barId = child.getAttributes().get("id");
			barsById.put(barId, bar);
			parseBarWithNodeBarId(bar, child, barId);
		}
	}

	private void parseBarWithNodeBarId(Bar bar, XMLNode node, String barId) {
		for (XMLNode child : node.getChildren()) {
			if (child.getName().equalsIgnoreCase("Voices")) {
				String content = child.getContent();
				String[] items = content.split(" ");
				voicesMappingByBarId.put(barId, items);
			} else if (child.getName().equalsIgnoreCase("Clef")) {
				// Only G2, F4, C4 and C3 are recognised, and other clef names keep the bar's
				// default clef.
				if (child.getContent().equalsIgnoreCase("G2"))
					bar.setClef(BarClef.G2);
				else if (child.getContent().equalsIgnoreCase("F4"))
					bar.setClef(BarClef.F4);
				else if (child.getContent().equalsIgnoreCase("C4"))
					bar.setClef(BarClef.C4);
				else if (child.getContent().equalsIgnoreCase("C3"))
					bar.setClef(BarClef.C3);
			} else if (child.getName().equalsIgnoreCase("SimileMark")) {
				// Simple is stored as 1. Either half of a double simile is stored as 2, with a
				// flag that tells which half it is.
				if (child.getContent().equalsIgnoreCase("Simple"))
					bar.setSimile(1);
				else if (child.getContent().equalsIgnoreCase("FirstOfDouble")) {
					bar.setSimile(2);
					bar.setSecondSimileOfDouble(false);
				} else if (child.getContent().equalsIgnoreCase("SecondOfDouble")) {
					bar.setSimile(2);
					bar.setSecondSimileOfDouble(true);
				}
			}
		}
	}

	/**
	 * Parses master bars in order and stops once maxBarCount of them have been kept. A bar's Bars
	 * column is recorded inside parseMasterBarWithNode before this check, so the column lists end
	 * at the same count. For example, with maxBarCount 8, exactly the first 8 master bars and
	 * their 8 columns are kept.
	 */
	private void parseMasterBars(XMLNode node) {
		masterBarsArray.clear();
		barsMappingByMasterBar.clear();
		for (XMLNode element : node.getChildren()) {

			if (!element.getName().equalsIgnoreCase("MasterBar"))
				continue;

			MasterBar masterBar = new MasterBar();
			parseMasterBarWithNode(masterBar, element);
			masterBarsArray.add(masterBar);

			if (maxBarCount > 0 && masterBarsArray.size() >= maxBarCount) break;

		}
	}

	/**
	 * Reads one master bar. It runs before the bar is added to masterBarsArray, so the array size
	 * is this bar's zero-based index: the third MasterBar sees 2. Section and Directions use that
	 * index.
	 */
	private void parseMasterBarWithNode(MasterBar masterBar, XMLNode node) {
		for (XMLNode child : node.getChildren()) {
			if (child.getName().equalsIgnoreCase("Time")) {
				String value = child.getContent();
				// Time must read numerator/denominator, for example 3/4, and both parts must be
				// integers.
				String[] items = value.split("/");
				masterBar.setSigNumerator(Integer.parseInt(items[0]));
				masterBar.setSigDenominator(Integer.parseInt(items[1]));
			} else if (child.getName().equalsIgnoreCase("DoubleBar")) {
				masterBar.setDoubleBar(true);
			} else if (child.getName().equalsIgnoreCase("Section")) {
				String text = null;
				String letter = null;
				for (XMLNode grandChild : child.getChildren()) {
					if (grandChild.getName().equalsIgnoreCase("Letter"))
						letter = grandChild.getCdata();
					else if (grandChild.getName().equalsIgnoreCase("Text"))
						text = grandChild.getCdata();
				}
				// The section is stored on the score directly, with text and letter each null when
				// their child is absent.
				score.addSectionNamedWithMarkerAtBarIndex(text, letter,
						masterBarsArray.size());
			} else if (child.getName().equalsIgnoreCase("Repeat")) {
				// The Repeat element must carry both start and end attributes, because both are
				// compared without a null check. The count attribute is optional.
				if (child.getAttributes().get("start").equalsIgnoreCase("true")) {
					masterBar.setRepeatBegin(true);
				}
				if (child.getAttributes().get("end").equalsIgnoreCase("true")) {
					masterBar.setRepeatEnd(true);
				}
				if (child.getAttributes().get("count") != null) {
					masterBar.setRepeatCount(Integer.parseInt(child.getAttributes().get("count")));
				}
			} else if (child.getName().equalsIgnoreCase("Directions")) {
				int barIndex = masterBarsArray.size();
				for (XMLNode grandChild : child.getChildren()) {
					// Target and Jump are handled alike. Each name is compared exactly apart from
					// case, so one element sets at most one of these bar numbers.
					if (grandChild.getName().equalsIgnoreCase("Target")
							|| grandChild.getName().equalsIgnoreCase("Jump")) {

						if (grandChild.getContent()
								.equalsIgnoreCase("Coda")) {
							score.setCodaBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DoubleCoda")) {
							score.setDoubleCodaBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"Segno")) {
							score.setSegnoBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"SegnoSegno")) {
							score.setSegnoSegnoBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"Fine")) {
							score.setFineBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DaCapo")) {
							score.setDaCapoBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DaCapoAlCoda")) {
							score.setDaCapoAlCodaBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DaCapoAlDoubleCoda")) {
							score.setDaCapoAlDoubleCodaBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DaCapoAlFine")) {
							score.setDaCapoAlFineBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DaSegno")) {
							score.setDaSegnoBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DaSegnoAlCoda")) {
							score.setDaSegnoAlCodaBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DaSegnoAlDoubleCoda")) {
							score.setDaSegnoAlDoubleCodaBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DaSegnoAlFine")) {
							score.setDaSegnoAlFineBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DaSegnoSegno")) {
							score.setDaSegnoSegnoBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
										"DaSegnoSegnoAlCoda")) {
							score.setDaSegnoSegnoAlCodaBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
										"DaSegnoSegnoAlDoubleCoda")) {
							score.setDaSegnoSegnoAlDoubleCodaBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
										"DaSegnoSegnoAlFine")) {
							score.setDaSegnoSegnoAlFineBarNumber(barIndex);
						}
						if (grandChild.getContent()
								.equalsIgnoreCase("DaCoda")) {
							score.setDaCodaBarNumber(barIndex);
						}
						if (grandChild.getContent().equalsIgnoreCase(
								"DaDoubleCoda")) {
							score.setDaDoubleCodaBarNumber(barIndex);
						}
					}
				}
			} else if (child.getName().equalsIgnoreCase("AlternateEndings")) {
				String content = child.getContent();
				String[] items = content.split(" ");
				int mask = 0;
				// Ending numbers start at 1 and map to bits: "1 3" sets bits 0 and 2, giving a
				// mask of 5.
				for (String item : items)
					mask |= 1 << (Integer.parseInt(item) - 1);
				masterBar.setAlternateEndingMask(mask);
			} else if (child.getName().equalsIgnoreCase("Bars")) {
				String content = child.getContent();
				String[] items = content.split(" ");
				// Appended only when a Bars child exists, so a master bar without one shifts the
				// columns of every later master bar.
				barsMappingByMasterBar.add(items);
			} else if (child.getName().equalsIgnoreCase("TripletFeel")) {
				if (child.getContent().equalsIgnoreCase("NoTripletFeel"))
					masterBar.setTripletFeel(TripletFeel.NO_TRIPLET_FEEL);
				else if (child.getContent().equalsIgnoreCase("Triplet8th"))
					masterBar.setTripletFeel(TripletFeel.TRIPLET_8TH);
				else if (child.getContent().equalsIgnoreCase("Triplet16th"))
					masterBar.setTripletFeel(TripletFeel.TRIPLET_16TH);
				else if (child.getContent().equalsIgnoreCase("Dotted8th"))
					masterBar.setTripletFeel(TripletFeel.DOTTED_8TH);
				else if (child.getContent().equalsIgnoreCase("Dotted16th"))
					masterBar.setTripletFeel(TripletFeel.DOTTED_16TH);
				else if (child.getContent().equalsIgnoreCase("Scottish8th"))
					masterBar.setTripletFeel(TripletFeel.SCOTTISH_8TH);
				else if (child.getContent().equalsIgnoreCase("Scottish16th"))
					masterBar.setTripletFeel(TripletFeel.SCOTTISH_16TH);
			} else if (child.getName().equalsIgnoreCase("Key")) {
				for (XMLNode grandChild : child.getChildren()) {
					if (grandChild.getName().equalsIgnoreCase("AccidentalCount")) {

						// A key count that is not a number becomes 0 sharps instead of ending the
						// parse.
						try {
							masterBar.setSharpCount(Integer.valueOf(grandChild.getContent()));
						} catch (NumberFormatException e) {
							masterBar.setSharpCount(0);
						}

					}
				}
			}
		}

	}

	/**
	 * Builds the track's chords from Item elements. Each chord is added to the track before its
	 * fields are read, so a chord whose diagram fails still stays on the track.
	 */
	private void parseDiagramItemsForTrack(XMLNode node, Track track) {
		for (XMLNode element : node.getChildren()) {
			if (!element.getName().equalsIgnoreCase("Item"))
				continue;
			Chord chord = new Chord();
			track.addChord(chord);
			chord.setIdentifier(element.getAttributes().get("id"));
			chord.setName(element.getAttributes().get("name"));
			for (XMLNode child : element.getChildren()) {

				if (child.getName().equalsIgnoreCase("Diagram")) {

					try {

						chord.setStringCount(Integer.valueOf(child.getAttributes().get("stringCount")));
						chord.setFretCount(Integer.valueOf(child.getAttributes().get("fretCount")));
						// A continue here skips the rest of this Diagram, including buildBarsFret
						// below, and leaves the diagram off. An empty Diagram is handled the same
						// way.
						if (child.getAttributes().get("baseFret") == null) {
							chord.setUseDragram(false);
							continue;
						}
						chord.setBaseFret(Integer.valueOf(child.getAttributes().get("baseFret")));

						if (child.getChildren().size() == 0) {
							chord.setUseDragram(false);
							continue;
						}

						for (XMLNode grandChild : child.getChildren()) {

							if (grandChild.getName().equalsIgnoreCase("Fret")) {
								// Each fret is kept as a small map of its string and fret
								// attribute texts, not as numbers.
								Map<String, String> getFret = new HashMap<String, String>(2);
								getFret.put("string", grandChild.getAttributes().get("string"));
								getFret.put("fret", grandChild.getAttributes().get("fret"));
								chord.getFrets().add(getFret);
							}
							if (grandChild.getName().equalsIgnoreCase("Fingering")) {
								for (XMLNode fingeringChild : grandChild.getChildren()) {
									Map<String, String> fingering = new HashMap<String, String>(3);
									fingering.put("finger", GPTypes.fingeringFromXML(fingeringChild.getAttributes().get("finger")));
									fingering.put("string", fingeringChild.getAttributes().get("string"));
									fingering.put("fret", fingeringChild.getAttributes().get("fret"));
									chord.getFingerings().add(fingering);
								}
							}
						}
					}
					catch(NumberFormatException e)
					{
						// After a bad number or absent attribute, only a log entry is written.
						// buildBarsFret then still runs with whatever fields had been set.
						Log.e("GPXParser",e.getMessage());
					}
					catch(NullPointerException e)
					{
						Log.e("GPXParser",e.getMessage());
					}
					chord.buildBarsFret();
				}
			}
		}
	}

	/**
	 * Clears earlier tracks, then registers each Track under its id before reading its children.
	 */
	private void parseTracks(XMLNode node) {
		tracksById.clear();
		for (XMLNode element : node.getChildren()) {
			if (element.getName().equalsIgnoreCase("Track")) {
				String trackId = element.getAttributes().get("id");
				Track track = new Track();
				tracksById.put(trackId, track);
				parseTrackWithNode(track, element);
			}
		}
	}
	
	/**
	 * Maps a bare instrument name to its -gs form, matching case-insensitively. This form gives
	 * two staves in parseTrackWithNode and matches an entry in the pitched list. For example, harp
	 * becomes harp-gs. Any other name comes back unchanged, including its case.
	 */
	private static String patchInstrumentName(String i)
	{
		if ( i.equalsIgnoreCase("a-piano")) return "a-piano-gs";
		if ( i.equalsIgnoreCase("e-piano")) return "e-piano-gs";
		if ( i.equalsIgnoreCase("em-organ")) return "em-organ-gs";
		if ( i.equalsIgnoreCase("hrpch")) return "hrpch-gs";
		if ( i.equalsIgnoreCase("snt-brass")) return "snt-brass-gs";
		if ( i.equalsIgnoreCase("snt-key")) return "snt-key-gs";
		if ( i.equalsIgnoreCase("snt-lead")) return "snt-lead-gs";
		if ( i.equalsIgnoreCase("snt-pad")) return "snt-pad-gs";
		if ( i.equalsIgnoreCase("snt-seq")) return "snt-seq-gs";
		if ( i.equalsIgnoreCase("snt-bass")) return "snt-bass-gs";
		if ( i.equalsIgnoreCase("harp")) return "harp-gs";
		if ( i.equalsIgnoreCase("clst")) return "clst-gs";
		return i;
	}

	private void parseTrackWithNode(Track track, XMLNode node) {
		// One staff is the default. An Instrument child may raise it to two.
		track.setStaffCount(1);
		for (XMLNode child : node.getChildren()) {
			if (child.getName().equalsIgnoreCase("Name"))
				track.setName(child.getCdata());
			if (child.getName().equalsIgnoreCase("ShortName"))
				track.setShortName(child.getCdata());
			if (child.getName().equalsIgnoreCase("LetRingThroughout"))
				track.setAutoLetRing(true);
			if (child.getName().equalsIgnoreCase("Lyrics")) {
				int i = 0;
				for (XMLNode grandChild : child.getChildren()) {
					if (!grandChild.getName().equalsIgnoreCase("Line"))
						continue;
					String line = null;
					int offset = 0;
					for (XMLNode grandGrandChild : grandChild.getChildren()) {
						if (grandGrandChild.getName().equalsIgnoreCase("Text")) {
							line = grandGrandChild.getCdata();
							if (line != null && line.length() == 0)
								line = null;
						}
						if (grandGrandChild.getName().equalsIgnoreCase(
								"Offset"))
							offset = Integer.parseInt(grandGrandChild
									.getContent());
					}
					if (line != null) {
						LyricsToProcess ltp = new LyricsToProcess();
						lyricsToProcess.add(ltp);
						ltp.setBarIndex(offset);
						ltp.setLine(i);
						ltp.setTrack(track);
						ltp.setLyrics(line);
					}
					i++;
				}
			}

			if (child.getName().equalsIgnoreCase("PlaybackState")) {
				// Solo and Mute exclude each other. Any other state clears both flags.
				track.setSolo(child.getContent().equalsIgnoreCase("Solo"));
				track.setMute(child.getContent().equalsIgnoreCase("Mute"));
			}
			if (child.getName().equalsIgnoreCase("Properties")) {
				parseTrackPropertiesWithNode(track, child);
			}
			if (child.getName().equalsIgnoreCase("Instrument")) {
				track.setInstrType(patchInstrumentName(child.getAttributes().get("ref")));
				// Two staves are used when the type ends in -gs or GrandStaff. For example, the
				// patched a-piano-gs gets two.
				track.setStaffCount(track.getInstrType().endsWith("-gs") || track.getInstrType().endsWith("GrandStaff") ? 2 : 1);
				// The lists are matched case-sensitively against the patched name. If a Tuning
				// property came earlier, this branch or the pitched and drumkit branches below
				// override its stringed flag.
				if (stringedInstrumentTypes.indexOf(track.getInstrType()) != -1) {
					track.setDrumkit(false);
					track.setStringed(true);
					track.setPitched(false);
					// The bass flag is only ever set, and it is read by
					// setSoundbankOfTrackForGpxId. The Instrument child must therefore come before
					// the RSE child for it to count.
					if (track.getInstrType().startsWith("a-bass") || track.getInstrType().startsWith("e-bass") || 
							track.getInstrType().startsWith("f-bass") || track.getInstrType().startsWith("s-bass"))
						track.setBass(true);
					if (track.getInstrType().startsWith("bnj5-d"))
						track.setBanjo5d(true);
				}
				else if (pitchedInstrumentTypes.indexOf(track.getInstrType()) != -1) {
					track.setDrumkit(false);
					track.setStringed(false);
					track.setPitched(true);
				}
				else if (nonPitchedInstrumentTypes.indexOf(track.getInstrType()) != -1) {
					track.setDrumkit(true);
					track.setStringed(false);
					track.setPitched(false);
				}
			}
			if (child.getName().equalsIgnoreCase("RSE"))
				parseRSETrackPropertiesWithNode(track, child);
			if (child.getName().equalsIgnoreCase("PartSounding")) {
				for (XMLNode grandChild : child.getChildren()) {
					if (grandChild.getName().equalsIgnoreCase("TranspositionPitch")) {
						// Integer.valueOf needs integer text here. Any other text throws and ends
						// the parse.
						track.setTranspositionPitch(Integer.valueOf(grandChild.getContent()));
					}
				}
			}
		}
	}

	/**
	 * Reads the track's named Property children, each of which needs a name attribute.
	 */
	private void parseTrackPropertiesWithNode(Track track, XMLNode node) {
		for (XMLNode child : node.getChildren()) {
			if (!child.getName().equalsIgnoreCase("Property"))
				continue;
			String name = child.getAttributes().get("name");
			if (name.equalsIgnoreCase("Tuning")) {

				for (XMLNode sub1Node : child.getChildren()) {
					if (sub1Node.getName().equalsIgnoreCase("Pitches")) {
						String value = sub1Node.getContent();
						// Pitches are space-separated integers, one per string. Any Tuning marks
						// the track as stringed, even when the instrument type is not in the
						// stringed list.
						String[] items = value.split(" ");
						List<Integer> tuning = new ArrayList<Integer>();
						for (String tEntry : items) {
							tuning.add(Integer.parseInt(tEntry));
						}
						track.setStringed(true);
						track.setTuning(tuning);
					}
				}
				
			} else if (name.equalsIgnoreCase("AutoBrush")) {

				for (XMLNode sub1Node : child.getChildren()) {
					if (sub1Node.getName().equalsIgnoreCase("Enable"))
						track.setAutoBrush(true);
				}

			} else if (name.equalsIgnoreCase("DiagramCollection")) {

				for (XMLNode sub1Node : child.getChildren()) {
					if (sub1Node.getName().equalsIgnoreCase("Items"))
						parseDiagramItemsForTrack(sub1Node, track);
				}

			} else if (name.equalsIgnoreCase("CapoFret")) {

				for (XMLNode sub1Node : child.getChildren()) {
					if (sub1Node.getName().equalsIgnoreCase("Fret")) {
						track.setCapo(Integer.parseInt(sub1Node.getContent()));
					}
				}

			} else if (name.equalsIgnoreCase("PartialCapoFret")) {

				for (XMLNode sub1Node : child.getChildren()) {
					if (sub1Node.getName().equalsIgnoreCase("Fret")) {
						track.setPartialCapo(Integer.parseInt(sub1Node.getContent()));
					}
				}

			} else if (name.equalsIgnoreCase("PartialCapoStringFlags")) {
				for (XMLNode sub1Node : child.getChildren()) {
					if (sub1Node.getName().equalsIgnoreCase("Flags")) {
						track.setPartialCapoMask(Integer.parseInt(sub1Node.getContent()));
					}
				}
			}

		}
	}

	/**
	 * Reads a track's RSE block. Effect chains are added to the track as they are read, and the
	 * Bank text is kept until the loop ends. The soundbank is chosen only afterwards, so it can
	 * use the first effect chain's distortion amount. The Bank child is expected: without one,
	 * gpxId stays null.
	 */
	private void parseRSETrackPropertiesWithNode(Track track, XMLNode node) {
		String gpxId = null;
		for (XMLNode child : node.getChildren()) {
			if (child.getName().equalsIgnoreCase("EffectChains")) {
				parseRSEEffectChainsWithNode(track, child);
			} else if (child.getName().equalsIgnoreCase("Bank")) {
				gpxId = child.getContent();
			}
			// Only ChannelStrip elements with version E56 are read, and each of them must carry a
			// version attribute.
			if (child.getName().equalsIgnoreCase("ChannelStrip") && child.getAttributes().get("version").equalsIgnoreCase("E56")) {
				for (XMLNode sub1Node : child.getChildren()) {
					if (sub1Node.getName().equalsIgnoreCase("Parameters")) {						
						// The thirteenth space-separated parameter, at index 12, becomes a
						// non-linear volume automation at bar 0, position 0.
						track.addVolumeAutomationOnBarPositionWithValueLinear(0, 0, Float.parseFloat(sub1Node.getContent().split(" ")[12]), false);
					}
					if (sub1Node.getName().equalsIgnoreCase("Automations")) {

						for (XMLNode sub2Node : sub1Node.getChildren()) {

							if (!sub2Node.getName().equalsIgnoreCase("Automation"))
								continue;

							// Defaults for fields an Automation leaves out: value 0.76, bar 0,
							// position 0, not linear. Only Type DSPParam_12 is recorded, and any
							// other type is dropped.
							float value = 0.76f, position = 0;
							int bar = 0;
							boolean ok = false, linear = false;

							for (XMLNode sub3Node : sub2Node.getChildren()) {
								
								if (sub3Node.getName().equalsIgnoreCase("Linear"))
									linear = sub3Node.getContent().equalsIgnoreCase("true");
								if (sub3Node.getName().equalsIgnoreCase("Value"))
									value = Float.parseFloat(sub3Node.getContent());
								if (sub3Node.getName().equalsIgnoreCase("Type"))
									ok = sub3Node.getContent().equalsIgnoreCase("DSPParam_12");
								if (sub3Node.getName().equalsIgnoreCase("Bar"))
									bar = Integer.parseInt(sub3Node.getContent());
								if (sub3Node.getName().equalsIgnoreCase("Position"))
									position = Float.parseFloat(sub3Node.getContent());
								
							}

							if (ok) track.addVolumeAutomationOnBarPositionWithValueLinear(bar, position, value, linear);

						}
					}
				}
			}

		}
		
		setSoundbankOfTrackForGpxId(track, gpxId);
		
	}

	/**
	 * Picks the track's soundbank from the Bank name. For non-bass tracks, the first effect
	 * chain's distortion amount also counts. The checks are independent ifs, but a bank name
	 * matches at most one of them, so at most one soundbank is set. A name not listed leaves the
	 * soundbank untouched.
	 */
	private void setSoundbankOfTrackForGpxId(Track track, String gpxId) {
		
		int esV = 0, esVI = 0;

		// Bass tracks skip this step, so both flags stay 0 and bass banks always take their clean
		// sound. A non-bass track with bank Pre-Bass and amount 1 gets DistortionGuitar.
		if (!track.isBass()) {

			EffectChain ec = track.effectChainAtIndex(0);
			
			if (ec != null) {

				// An amount of 2 or more sets esV and an amount of exactly 1 sets esVI, so at most
				// one flag is 1. With no chain, both stay 0.
				esV = (ec.getDistortionAmount() >= 2) ? 1 : 0;
				esVI = (ec.getDistortionAmount() == 1) ? 1 : 0;
			}
			
		}

		if(gpxId.equalsIgnoreCase("Alto-Sax")) //[1]
			track.setSoundbank(Conductor.soundBankByName("AltoSax"));

		if(gpxId.equalsIgnoreCase("Baritone-Sax")) //[2]
			track.setSoundbank(Conductor.soundBankByName("BaritoneSax"));

		if(gpxId.equalsIgnoreCase("BassClarinet-Solo")) //[3]
			track.setSoundbank(Conductor.soundBankByName("Clarinet"));

		if(gpxId.equalsIgnoreCase("BassTuba-Solo")) //[4]
			track.setSoundbank(Conductor.soundBankByName("Tuba"));

		if(gpxId.equalsIgnoreCase("Bassoon-Ensemble")) //[5]
			track.setSoundbank(Conductor.soundBankByName("Bassoon"));

		if(gpxId.equalsIgnoreCase("Bassoon-Solo")) //[6]
			track.setSoundbank(Conductor.soundBankByName("Bassoon"));

		if(gpxId.equalsIgnoreCase("Celesta-Tuned")) //[7]
			track.setSoundbank(Conductor.soundBankByName("Celesta"));

		if(gpxId.equalsIgnoreCase("Cello-Ensemble")) //[8]
			track.setSoundbank(Conductor.soundBankByName("StringEnsemble"));

		if(gpxId.equalsIgnoreCase("Cello-Solo")) //[9]
			track.setSoundbank(Conductor.soundBankByName("Cello"));

		if(gpxId.equalsIgnoreCase("Clarinet-Ensemble")) //[10]
			track.setSoundbank(Conductor.soundBankByName("Clarinet"));

		if(gpxId.equalsIgnoreCase("Clarinet-Solo")) //[11]
			track.setSoundbank(Conductor.soundBankByName("Clarinet"));

		if(gpxId.equalsIgnoreCase("Classic-Lead")) //[12]
			track.setSoundbank(Conductor.soundBankByName("SynthLead"));

		if(gpxId.equalsIgnoreCase("Contrabass-Ensemble")) //[13]
			track.setSoundbank(Conductor.soundBankByName("StringEnsemble"));

		if(gpxId.equalsIgnoreCase("Contrabass-Solo")) //[14]
			track.setSoundbank(Conductor.soundBankByName("Contrabass"));

		if(gpxId.equalsIgnoreCase("Contrabassoon-Solo")) //[15]
			track.setSoundbank(Conductor.soundBankByName("Bassoon"));

		if(gpxId.equalsIgnoreCase("DXPiano1-Key")) //[16]
			track.setSoundbank(Conductor.soundBankByName("SynthLead"));

		if(gpxId.equalsIgnoreCase("EnglishHorn-Solo")) //[17]
			track.setSoundbank(Conductor.soundBankByName("EnglishHorn"));

		if(gpxId.equalsIgnoreCase("FMSyn-Bass")) //[18]
			track.setSoundbank(Conductor.soundBankByName("SynthBass"));

		if(gpxId.equalsIgnoreCase("Flute-Ensemble")) //[19]
			track.setSoundbank(Conductor.soundBankByName("Flute"));

		if(gpxId.equalsIgnoreCase("Flute-Solo")) //[20]
			track.setSoundbank(Conductor.soundBankByName("Flute"));

		if(gpxId.equalsIgnoreCase("FrenchHorn-Ensemble")) //[21]
			track.setSoundbank(Conductor.soundBankByName("BrassSection"));

		if(gpxId.equalsIgnoreCase("FrenchHorn-Solo")) //[22]
			track.setSoundbank(Conductor.soundBankByName("FrenchHorn"));

		if(gpxId.equalsIgnoreCase("German-APiano")) //[23]
			track.setSoundbank(Conductor.soundBankByName("AcPiano"));

		if(gpxId.equalsIgnoreCase("Harp-Solo")) //[24]
			track.setSoundbank(Conductor.soundBankByName("Harp"));

		if(gpxId.equalsIgnoreCase("Harpsicord-Key")) //[25]
			track.setSoundbank(Conductor.soundBankByName("Harpsichord"));

		if(gpxId.equalsIgnoreCase("Harpy-Seq")) //[26]
			track.setSoundbank(Conductor.soundBankByName("SynthPad"));

		if(gpxId.equalsIgnoreCase("Huge-Pad")) //[27]
			track.setSoundbank(Conductor.soundBankByName("SynthPad"));

		if(gpxId.equalsIgnoreCase("Jazz-Organ")) //[28]
			track.setSoundbank(Conductor.soundBankByName("Organ"));

		if(gpxId.equalsIgnoreCase("JingleBell-Percu")) //[29]
			track.setSoundbank(Conductor.soundBankByName("TinkleBell"));

		if(gpxId.equalsIgnoreCase("Kit-Agogo")) //[30]
			track.setSoundbank(Conductor.soundBankByName("Agogo"));

		if(gpxId.equalsIgnoreCase("MarkI-EPiano")) //[31]
			track.setSoundbank(Conductor.soundBankByName("ElPiano"));

		if(gpxId.equalsIgnoreCase("Master-Hihat")) //[32]
			track.setSoundbank(Conductor.soundBankByName("ReverseCymbal"));

		if(gpxId.equalsIgnoreCase("MetaChoir-Pad")) //[33]
			track.setSoundbank(Conductor.soundBankByName("ChoirAahs"));

		if(gpxId.equalsIgnoreCase("Oboe-Ensemble")) //[34]
			track.setSoundbank(Conductor.soundBankByName("Oboe"));

		if(gpxId.equalsIgnoreCase("Oboe-Solo")) //[35]
			track.setSoundbank(Conductor.soundBankByName("Oboe"));

		if(gpxId.equalsIgnoreCase("Piccolo-Solo")) //[36]
			track.setSoundbank(Conductor.soundBankByName("Piccolo"));

		if(gpxId.equalsIgnoreCase("Recorder-Solo")) //[37]
			track.setSoundbank(Conductor.soundBankByName("Recorder"));

		if(gpxId.equalsIgnoreCase("Simple-Brass")) //[38]
			track.setSoundbank(Conductor.soundBankByName("SynthBrass"));

		if(gpxId.equalsIgnoreCase("Soprano-Sax")) //[39]
			track.setSoundbank(Conductor.soundBankByName("SopranoSax"));

		if(gpxId.equalsIgnoreCase("Tenor-Sax")) //[40]
			track.setSoundbank(Conductor.soundBankByName("TenorSax"));

		if(gpxId.equalsIgnoreCase("TimbaleHigh-Percu")) //[41]
			track.setSoundbank(Conductor.soundBankByName("MelodicTom"));

		if(gpxId.equalsIgnoreCase("TimbaleLow-Percu")) //[42]
			track.setSoundbank(Conductor.soundBankByName("TaikoDrum"));

		if(gpxId.equalsIgnoreCase("TimpaniHi-Tuned")) //[43]
			track.setSoundbank(Conductor.soundBankByName("Timpani"));

		if(gpxId.equalsIgnoreCase("TimpaniLo-Tuned")) //[44]
			track.setSoundbank(Conductor.soundBankByName("Timpani"));

		if(gpxId.equalsIgnoreCase("Trombone-Ensemble")) //[45]
			track.setSoundbank(Conductor.soundBankByName("BrassSection"));

		if(gpxId.equalsIgnoreCase("Trombone-Solo")) //[46]
			track.setSoundbank(Conductor.soundBankByName("Trombone"));

		if(gpxId.equalsIgnoreCase("Trumpet-Ensemble")) //[47]
			track.setSoundbank(Conductor.soundBankByName("BrassSection"));

		if(gpxId.equalsIgnoreCase("Trumpet-Solo")) //[48]
			track.setSoundbank(Conductor.soundBankByName("Trumpet"));

		if(gpxId.equalsIgnoreCase("Vibraphone-Tuned")) //[49]
			track.setSoundbank(Conductor.soundBankByName("Vibraphone"));

		if(gpxId.equalsIgnoreCase("Viola-Ensemble")) //[50]
			track.setSoundbank(Conductor.soundBankByName("StringEnsemble"));

		if(gpxId.equalsIgnoreCase("Viola-Solo")) //[51]
			track.setSoundbank(Conductor.soundBankByName("Viola"));

		if(gpxId.equalsIgnoreCase("Violin-Solo")) //[52]
			track.setSoundbank(Conductor.soundBankByName("Violin"));

		if(gpxId.equalsIgnoreCase("Violin1-Ensemble")) //[53]
			track.setSoundbank(Conductor.soundBankByName("StringEnsemble"));

		if(gpxId.equalsIgnoreCase("Vocal-Pad")) //[54]
			track.setSoundbank(Conductor.soundBankByName("SynthPad"));

		if(gpxId.equalsIgnoreCase("Xilophone-Tuned")) //[55]
			track.setSoundbank(Conductor.soundBankByName("Xylophone"));

		if(gpxId.equalsIgnoreCase("CowbellBig-Percu")) //[56]
			track.setSoundbank(Conductor.soundBankByName("Cowbell"));

		// Guitar-type banks choose by flags. For Strat-Guitar, no distortion gives CleanElGuitar,
		// amount 2 gives OverdriveGuitar, and amount 1 gives DistortionGuitar.
		if( esV  == 0 && esVI == 0 && gpxId.equalsIgnoreCase("Classic-Guitar")) //[57]
			track.setSoundbank(Conductor.soundBankByName("CleanElGuitar"));

		if( esV  == 0 && esVI == 0 && gpxId.equalsIgnoreCase("Strat-Guitar")) //[58]
			track.setSoundbank(Conductor.soundBankByName("CleanElGuitar"));

		if( esV  == 0 && esVI == 0 && gpxId.equalsIgnoreCase("ES-Guitar")) //[59]
			track.setSoundbank(Conductor.soundBankByName("JazzGuitar"));

		if( esV  == 1 && esVI == 0 && gpxId.equalsIgnoreCase("Classic-Guitar")) //[60]
			track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

		if( esV  == 1 && esVI == 0 && gpxId.equalsIgnoreCase("Strat-Guitar")) //[61]
			track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

		if( esV  == 1 && esVI == 0 && gpxId.equalsIgnoreCase("ES-Guitar")) //[62]
			track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

		if( esV  == 0 && esVI == 1 && gpxId.equalsIgnoreCase("Classic-Guitar")) //[63]
			track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

		if( esV  == 0 && esVI == 1 && gpxId.equalsIgnoreCase("Strat-Guitar")) //[64]
			track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

		if( esV  == 0 && esVI == 1 && gpxId.equalsIgnoreCase("ES-Guitar")) //[65]
			track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

		if( esV  == 0 && esVI == 0 && gpxId.equalsIgnoreCase("D-Steel")) //[66]
			track.setSoundbank(Conductor.soundBankByName("SteelGuitar"));

		if( esV  == 0 && esVI == 0 && gpxId.equalsIgnoreCase("Concerto-Nylon")) //[67]
			track.setSoundbank(Conductor.soundBankByName("NylonGuitar"));

		if( esV  == 0 && esVI == 0 && gpxId.equalsIgnoreCase("12-Steel")) //[68]
			track.setSoundbank(Conductor.soundBankByName("TwelveStringsAcGuitar"));

		if( esV  == 0 && esVI == 0 && gpxId.equalsIgnoreCase("5-Banjo")) //[69]
			track.setSoundbank(Conductor.soundBankByName("Banjo"));

		if( esV  == 0 && esVI == 0 && gpxId.equalsIgnoreCase("CC-Ukulele")) //[70]
			track.setSoundbank(Conductor.soundBankByName("Ukulele"));

		if( esV  == 1 && esVI == 0 && gpxId.equalsIgnoreCase("D-Steel")) //[71]
			track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

		if( esV  == 1 && esVI == 0 && gpxId.equalsIgnoreCase("Concerto-Nylon")) //[72]
			track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

		if( esV  == 1 && esVI == 0 && gpxId.equalsIgnoreCase("12-Steel")) //[73]
			track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

		if( esV  == 1 && esVI == 0 && gpxId.equalsIgnoreCase("5-Banjo")) //[74]
			track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

		if( esV  == 1 && esVI == 0 && gpxId.equalsIgnoreCase("CC-Ukulele")) //[75]
			track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

		if( esV  == 0 && esVI == 1 && gpxId.equalsIgnoreCase("D-Steel")) //[76]
			track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

		if( esV  == 0 && esVI == 1 && gpxId.equalsIgnoreCase("Concerto-Nylon")) //[77]
			track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

		if( esV  == 0 && esVI == 1 && gpxId.equalsIgnoreCase("12-Steel")) //[78]
			track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

		if( esV  == 0 && esVI == 1 && gpxId.equalsIgnoreCase("5-Banjo")) //[79]
			track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

		if( esV  == 0 && esVI == 1 && gpxId.equalsIgnoreCase("CC-Ukulele")) //[80]
			track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

		if( esV  == 0 && esVI == 0 && gpxId.equalsIgnoreCase("Pre-Bass")) //[81]
			track.setSoundbank(Conductor.soundBankByName("ElectricBassFinger"));

		if( esV  == 0 && esVI == 0 && gpxId.equalsIgnoreCase("Acoustic-Bass")) //[82]
			track.setSoundbank(Conductor.soundBankByName("AcousticBass"));

		if( esV  == 1 && esVI == 0 && gpxId.equalsIgnoreCase("Pre-Bass")) //[83]
			track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

		if( esV  == 1 && esVI == 0 && gpxId.equalsIgnoreCase("Acoustic-Bass")) //[84]
			track.setSoundbank(Conductor.soundBankByName("OverdriveGuitar"));

		if( esV  == 0 && esVI == 1 && gpxId.equalsIgnoreCase("Pre-Bass")) //[85]
			track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));

		if( esV  == 0 && esVI == 1 && gpxId.equalsIgnoreCase("Acoustic-Bass")) //[86]
			track.setSoundbank(Conductor.soundBankByName("DistortionGuitar"));
				
	}

	/**
	 * Builds one EffectChain per EffectChain element, in document order, so index 0 is the first
	 * one. Its distortion amount is only ever raised, never lowered. For example, an A08 at 0.5
	 * followed by an E03 keeps 2.
	 */
	private void parseRSEEffectChainsWithNode(Track track, XMLNode node) {

		for (XMLNode child : node.getChildren()) {

			if (!child.getName().equalsIgnoreCase("EffectChain"))
				continue;

			String effectReference;

			EffectChain effectChain = new EffectChain();

			for (XMLNode subChild : child.getChildren()) {

				if (subChild.getName().equalsIgnoreCase("Rail")) {

					for (XMLNode ssubChild : subChild.getChildren()) {

						if (!ssubChild.getName().equalsIgnoreCase("Effect"))
							continue;

						effectReference = ssubChild.getAttributes().get("id");

						if (effectReference == null)
							continue;

						// Only the first three characters of the effect id are compared, so every
						// id must be at least three characters long.
						String reference = effectReference.substring(0, 3);

						// Any of E01 to E14 present in the chain raises the amount to at least 1,
						// whatever its parameters.
						if (reference.equalsIgnoreCase("E01")
								|| reference.equalsIgnoreCase("E02")
								|| reference.equalsIgnoreCase("E03")
								|| reference.equalsIgnoreCase("E04")
								|| reference.equalsIgnoreCase("E05")
								|| reference.equalsIgnoreCase("E06")
								|| reference.equalsIgnoreCase("E07")
								|| reference.equalsIgnoreCase("E08")
								|| reference.equalsIgnoreCase("E09")
								|| reference.equalsIgnoreCase("E10")
								|| reference.equalsIgnoreCase("E11")
								|| reference.equalsIgnoreCase("E12")
								|| reference.equalsIgnoreCase("E13")
								|| reference.equalsIgnoreCase("E14")) {

							if (effectChain.getDistortionAmount() < 1) {

								effectChain.setDistortionAmount(1);

							}

						}

						if (reference.equalsIgnoreCase("A04")
								|| reference.equalsIgnoreCase("A06")
								|| reference.equalsIgnoreCase("A07")
								|| reference.equalsIgnoreCase("A09")) {

							for (XMLNode sssubChild : ssubChild.getChildren()) {

								if (!sssubChild.getName().equalsIgnoreCase(
										"Parameters"))
									continue;

								String[] values = sssubChild.getContent()
										.split(" ");

								if (values.length < 1)
									continue;

								// For these effects, the first space-separated parameter decides.
								// Exactly 1 raises the amount to at least 1.
								float value = Float.parseFloat(values[0]);

								if (value == 1 && effectChain.getDistortionAmount() < 1) {

									effectChain.setDistortionAmount(1);

								}

							}

						}

						if (reference.equalsIgnoreCase("A08")) {

							for (XMLNode sssubChild : ssubChild.getChildren()) {

								if (!sssubChild.getName().equalsIgnoreCase(
										"Parameters"))
									continue;

								String[] values = sssubChild.getContent()
										.split(" ");

								if (values.length < 1)
									continue;

								float value = Float.parseFloat(values[0]);
								// For A08, a first parameter of exactly 0.5 raises the amount to
								// 2, and 1 raises it to at least 1. Any other value changes
								// nothing.
								if (value == 0.5 && effectChain.getDistortionAmount() < 2) {

									effectChain.setDistortionAmount(2);

								}
								if (value == 1 && effectChain.getDistortionAmount() < 1)
									effectChain.setDistortionAmount(1);
							}

						}

					}

				}

			}

			track.addEffectChain(effectChain);

		}

	}

	/**
	 * Reads track order, the anacrusis flag and tempo automations. Track ids replace any earlier
	 * list, in the order given.
	 */
	private void parseMasterTrack(XMLNode node) {
		for (XMLNode child : node.getChildren()) {
			if (child.getName().equalsIgnoreCase("Tracks")) {
				String value = child.getContent();
				String[] items = value.split(" ");
				tracksMapping.clear();
				Collections.addAll(tracksMapping, items);
			} else if (child.getName().equalsIgnoreCase("Anacrusis"))
				score.setAnacrusis(true);
			else if (child.getName().equalsIgnoreCase("Automations")) {

				for (XMLNode subNode : child.getChildren()) {

					if (!subNode.getName().equalsIgnoreCase("Automation"))
						continue;

					int bar = 0;
					float position = 0, value = 0;
					int reference = 0;
					boolean isTempo = false, isLinear = false;

					for (XMLNode subSubNode : subNode.getChildren()) {

						if (subSubNode.getName().equalsIgnoreCase("Type")) {
							isTempo = subSubNode.getContent().equalsIgnoreCase("Tempo");
							// Reading of this automation stops as soon as its Type is not Tempo,
							// and the check after the loop drops it. An automation with no Type is
							// dropped too.
							if (!isTempo) break;															
						} else if (subSubNode.getName().equalsIgnoreCase("Linear")) {
							isLinear = subSubNode.getContent().equalsIgnoreCase("True");
						} else if (subSubNode.getName().equalsIgnoreCase("Bar")) {
							bar = Integer.parseInt(subSubNode.getContent());
						} else if (subSubNode.getName().equalsIgnoreCase("Position")) {
							position = Float.parseFloat(subSubNode.getContent());
						} else if (subSubNode.getName().equalsIgnoreCase("Value")) {

							// Value holds two space-separated numbers, a value and an integer
							// reference. For example, "120 2" gives value 120 and reference 2.
							String[] valueAndReference = subSubNode.getContent().split(" ");

							value = Float.parseFloat(valueAndReference[0]);
							reference = Integer.parseInt(valueAndReference[1]);

						}
					}
					
					if (!isTempo) continue;

					score.addTempoAutomationOnBarPositionWithValueAndReferenceLinear(bar, position, value, reference, isLinear);

				}

			}
		}

	}

	/**
	 * Copies the score's header texts from CDATA. WordsAndMusic sets both words and music when its
	 * CDATA is present. A Words or Music element that comes after it overwrites its half.
	 */
	private void parseScore(XMLNode node) {
		for (XMLNode child : node.getChildren()) {
			if (child.getName().equalsIgnoreCase("Title"))
				score.setTitle(child.getCdata());
			else if (child.getName().equalsIgnoreCase("SubTitle"))
				score.setSubTitle(child.getCdata());
			else if (child.getName().equalsIgnoreCase("Artist"))
				score.setArtist(child.getCdata());
			else if (child.getName().equalsIgnoreCase("Album"))
				score.setAlbum(child.getCdata());
			else if (child.getName().equalsIgnoreCase("Words"))
				score.setWords(child.getCdata());
			else if (child.getName().equalsIgnoreCase("Music"))
				score.setMusic(child.getCdata());
			else if (child.getName().equalsIgnoreCase("WordsAndMusic")
					&& child.getCdata() != null) {
				score.setWords(child.getCdata());
				score.setMusic(child.getCdata());
			} else if (child.getName().equalsIgnoreCase("Copyright"))
				score.setCopyright(child.getCdata());
			else if (child.getName().equalsIgnoreCase("Tabber"))
				score.setTab(child.getCdata());
		}
	}

	/**
	 * Returns the score built by the constructor.
	 */
	public Score getScore() {
		return score;
	}

	/**
	 * Imports every track and every master bar, since -1 disables both limits.
	 */
	public GPXParser(XMLNode dom) throws UnableToParseGPIF {
		this(dom, -1, -1);
	}

}
