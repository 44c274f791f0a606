/*
 * Loads instrument sample mappings from an XML document and, for a given note, returns a sample
 * player built from the first mapping that matches it. readBanksFromXML creates one Soundbank per
 * mapping element, parseMapping reads that element's attributes, and parseSample appends one
 * SampleMapping per sample element. Each sample is keyed either by pitch range or by element and
 * variation, depending on the drumkit flag. Lookups shift the player's pitch by semitones and
 * scale its amplitude by the mapping amplitude times a volume taken from the beat's dynamics and
 * the note's ghost and accent flags. A retain count decides when decoded samples are cached and
 * purged, gated by a static preloading switch.
 */
package com.prilevio.guitarpro.huawei.scorestructure;

import android.util.Log;

import com.prilevio.guitarpro.huawei.rse.SamplePlayer;
import com.prilevio.guitarpro.huawei.rse.soundbank.MappingConstraint;
import com.prilevio.guitarpro.huawei.rse.soundbank.MappingExpr;
import com.prilevio.guitarpro.huawei.rse.soundbank.MappingExpr.ConstraintMode;
import com.prilevio.guitarpro.huawei.rse.soundbank.SampleMapping;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Soundbank {
	
	/**
	 * Static, so it is shared by every Soundbank, and it is read at call time by both
	 * preloadSamples and purgeSamples. Its value when a bank is released therefore decides whether
	 * that bank's cached samples are purged.
	 */
	private static boolean ENABLE_PRELOADING_SAMPLE = true;
	private boolean drumkit = false;
	private String name = null;
	private String friendlyName = null;
	private int midiInstr = 0;
	
	/**
	 * Lookups return the first mapping that matches, so samples listed earlier in the XML take
	 * precedence. parseSample relies on the last entry being the mapping it has just added.
	 */
	private final List<SampleMapping> mapping = new ArrayList<SampleMapping>();
	
	/*
	 * SoundBank decoded samples caching
	 */
	
	private int retainCount = 0;
	
	public void retainSoundbank() {
		// Only the first retain caches samples: two retains leave the count at 2 with one preload.
		// A count that has gone negative is reset to 0 first.
		if (retainCount <= 0) {
			retainCount = 0;
			preloadSamples();
		}
		retainCount += 1;
	}
	
	public void releaseSoundbank() {
		retainCount -= 1;
		// Going from 2 to 1 keeps the cache; going from 1 to 0 purges it. A release at 0 drops to
		// -1, is clamped back to 0, and purges again.
		if (retainCount <= 0) {
			retainCount = 0;
			purgeSamples();
		}			
	}
	
	public void purgeSamples() {
		if (ENABLE_PRELOADING_SAMPLE) {
			for (SampleMapping m : mapping) {
				m.purgeCachedSample();
			}
		}
	}

	public void preloadSamples() {		
		if (ENABLE_PRELOADING_SAMPLE) {
			for (SampleMapping m : mapping) {
			  m.cacheSample();
			}
		}
	}
	
	/*
	 * Mapping management
	 */
	
	//Return samplePlayer for note, howmany = number semitones
	public SamplePlayer samplePlayerForNotePlayerAtMidiPitch(Note note, int pitch) {		
		
		// The note volume does not depend on the mapping, so it is computed once before the scan.
		float noteAmp = volumeForEffectsOnNote(note);

		for (SampleMapping currentMap : mapping) {
			if (currentMap.mappingDidMatchNoteForMidiPitch(note, pitch)) {
				SamplePlayer samplePlayer = SamplePlayer.samplePlayerWithPlayer(currentMap.getSamplePlayer());
				// The shift is taken relative to the sample's recorded pitch: for pitch 64,
				// natural pitch 60 and finetune 0.5, the player is raised by 4.5 semitones.
				float howmany = pitch - currentMap.getNaturalPitch() + currentMap.getFinetune();
				samplePlayer.adjustFreqBySemitones(howmany);
				samplePlayer.adjustAmplitude(currentMap.getAmplitude() * noteAmp);
				samplePlayer.setHopoPosition(currentMap.getHopoPosition());
				return samplePlayer;
			}
		}
		// The recursive call runs with both mute flags false, so it cannot reach this branch again
		// and ends after one extra scan. It returns null if no unmuted mapping matches either.
		if (note.isMute() || note.getParentBeat().isMute()) {
			// no muted sample matched: temporarily unmute the note and its beat
			// to look up a similar sound, then restore the mute flags
			boolean noteM = note.isMute();
			boolean voiceM = note.getParentBeat().isMute();
			note.setMute(false);
			note.getParentBeat().setMute(false);
			SamplePlayer siblingPlayer = samplePlayerForNotePlayerAtMidiPitch(note, pitch);
			note.setMute(noteM);
			note.getParentBeat().setMute(voiceM);
			return siblingPlayer;
		}
		return null;
	}
	
	/**
	 * Unlike the pitch variant, this applies only the finetune with no pitch-based shift, sets no
	 * hopo position and has no mute fallback. It returns null when no mapping matches.
	 */
	public SamplePlayer samplePlayerForNote(Note note) {		
		
		float amp = volumeForEffectsOnNote(note);
		
		for (SampleMapping currentMap : mapping) {
			if (currentMap.mappingDidMatchNote(note)) {
				SamplePlayer samplePlayer = SamplePlayer.samplePlayerWithPlayer(currentMap.getSamplePlayer());
				samplePlayer.adjustFreqBySemitones(currentMap.getFinetune());
				samplePlayer.adjustAmplitude(currentMap.getAmplitude() * amp);
				return samplePlayer;
			}
		}
		return null;
	}
	
	private float volumeForEffectsOnNote(Note note) {
		// The flags multiply independently: a dynamic amplitude of 0.8 on a ghost note that is
		// also accented gives 0.8 × 0.65 × 1.4 = 0.728.
		float volume = note.getParentBeat().dynamicAmplitude();
		if (note.isGhost()) {
			volume *= 0.65f;
		}
		if (note.isAccent()) {
			volume *= 1.4f;
		}
		if (note.isHeavyAccent()) {
			volume *= 1.8f;
		}
		return volume;
	}
	
	public static List<Soundbank> readBanksFromXML(InputStream stream) {
 	    List<Soundbank> banks = new ArrayList<Soundbank>();
 	    
 	    // These features stop the parser from resolving external entities. If a parser rejects a
 	    // feature, the exception is ignored and parsing continues with the parser's default.
 	    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
 	    try {
 	        // do not resolve external entities
 	        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
 	        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
 	    } catch (ParserConfigurationException e) {
 	        // feature not supported by this parser
 	    }
 	    DocumentBuilder dBuilder;
 	    try {
 	        dBuilder = dbFactory.newDocumentBuilder();
 	        Document doc = dBuilder.parse(stream);
 	        // The document's children include its root element, so banks are read only when the
 	        // root is named "mappings" (case-insensitively), and only from its direct "mapping"
 	        // children.
 	        NodeList list = doc.getChildNodes();
 	        for (int i = 0; i < list.getLength(); i++) {
 	        	Node node = list.item(i);
 	            if (node.getNodeName().equalsIgnoreCase("mappings")) {
 	            	NodeList banksElem = node.getChildNodes();
 	            	for (int j = 0; j < banksElem.getLength(); j++) {
 	            		node = banksElem.item(j);
 	            		if (node.getNodeName().equalsIgnoreCase("mapping")) {
 	            			Soundbank aBank = new Soundbank();
 	            			aBank.parseMapping(node);
							banks.add(aBank);
 	            		}
 	            	}
 	            }
 	        }
 	    } catch (ParserConfigurationException e) {
 	        // Parse and I/O failures are printed and produce an empty list. Runtime exceptions
 	        // thrown by parseMapping are not caught here and leave the method.
 	        e.printStackTrace();
 	    } catch (SAXException e) {
 	        e.printStackTrace();
 	    } catch (IOException e) {
 	        e.printStackTrace();
 	    }
 	    return banks;
 	}
	
	private void parseMapping(Node node) {
		// A mapping without a "name" attribute makes getNamedItem return null, so this line fails.
		this.name = node.getAttributes().getNamedItem("name").getTextContent();
		Node attr = node.getAttributes().getNamedItem("drumkit");
		if (attr != null) {
			// Only "yes", in any case, turns drumkit on. This must be set before the samples are
			// parsed, because parseSample chooses how to key each mapping from it.
			this.drumkit = node.getAttributes().getNamedItem("drumkit").getTextContent().equalsIgnoreCase("yes");
		} else {
			this.drumkit = false;
		}
		
		attr = node.getAttributes().getNamedItem("friendlyName");
		if (attr != null) {
			this.friendlyName = node.getAttributes().getNamedItem("friendlyName").getTextContent();
		}
		attr = node.getAttributes().getNamedItem("midiInstr");
		if (attr != null) {
			// A non-integer midiInstr value throws NumberFormatException.
			this.midiInstr = Integer.valueOf(node.getAttributes().getNamedItem("midiInstr").getTextContent());
		}
		NodeList samples = node.getChildNodes();
		for (int i = 0; i < samples.getLength(); i++) {
			node = samples.item(i);
			if (node.getNodeName().equalsIgnoreCase("sample")) {
				parseSample(node);
			}
		}
	}
	
	private void parseSample(Node node) {

		String filename = node.getAttributes().getNamedItem("filename").getTextContent();

		// These defaults are used when the child elements are absent: natural pitch 48, the full
		// MIDI range 0..127, and amplitude 1. A loop value of -1 means the attribute was not
		// given.
		int naturalPitch = 48, minMIDI = 0, maxMIDI = 127;
		MappingExpr expr = null;
		int variation = 0, element = 0;
		float finetune = 0, amplitude = 1.0f;
		boolean mute = false;
		int hopo = 0;
		int loopBegin = -1;
		int loopEnd = -1;
		Node attr = node.getAttributes().getNamedItem("loopBegin");
		if (attr != null) {
			loopBegin = Integer.valueOf(attr.getTextContent());
		}
		attr = node.getAttributes().getNamedItem("loopEnd");
		if (attr != null) {
			loopEnd = Integer.valueOf(attr.getTextContent());
		}
				
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			if (node.getNodeName().equalsIgnoreCase("naturalPitch")) {
				naturalPitch = Integer.valueOf(node.getTextContent());
			} else if 	(node.getNodeName().equalsIgnoreCase("mute")) {
				// The mere presence of a mute element sets the flag; its content is ignored.
				mute = true;
			} else if	(node.getNodeName().equalsIgnoreCase("amplitude")) {
				amplitude = Float.valueOf(node.getTextContent());
			} else if 	(node.getNodeName().equalsIgnoreCase("hopo")) {
				hopo = Integer.valueOf(node.getTextContent());
			} else if 	(node.getNodeName().equalsIgnoreCase("finetune")) {
				finetune = Float.valueOf(node.getTextContent());
			}  else if 	(node.getNodeName().equalsIgnoreCase("element")) {
				element = Integer.valueOf(node.getTextContent());
			}  else if 	(node.getNodeName().equalsIgnoreCase("variation")) {
				variation = Integer.valueOf(node.getTextContent());
			}  else if 	(node.getNodeName().equalsIgnoreCase("keyRange")) {
				// Text such as "40 52" gives a range of 40..52. Any other number of
				// single-space-separated parts logs an error and returns before a mapping is
				// added, so the whole sample is dropped.
				String[] rangeVect = node.getTextContent().split(" ");
				if (rangeVect.length != 2) {
					Log.e("SoundBanks", "Bad range " + node.getTextContent() + " for sample " + filename);
					return;
				}
				minMIDI = Integer.valueOf(rangeVect[0]);
				maxMIDI = Integer.valueOf(rangeVect[1]);
			} else if	(node.getNodeName().equalsIgnoreCase("allowedStrings")) {
				// Text such as "1 2 3" adds three "string" constraints. If a constraints element
				// has already created an AND expression, a warning is logged but these constraints
				// join that expression and its mode stays unchanged.
				String[] strNb = node.getTextContent().split(" ");
				for (String nb : strNb) {
					if (expr == null) {
						expr = new MappingExpr(ConstraintMode.OR);
					} else {
						if (expr.getMode() != ConstraintMode.OR) {
							Log.w("SoundBanks", "Warning, incompatibles constraints mode for sample " + filename);
						}
					}
					expr.addConstraint(new MappingConstraint("string", Integer.valueOf(nb)));
				}
			} else if	(node.getNodeName().equalsIgnoreCase("constraints")) {
				
				//mode default value is And
				String modeStr = null;
				if (node.getAttributes().getNamedItem("mode") != null) {
					modeStr = node.getAttributes().getNamedItem("mode").getTextContent();
				}
				
				// A missing or empty mode attribute leaves the mode at AND.
				MappingExpr.ConstraintMode mode = ConstraintMode.AND;				
				if ((modeStr != null) && (modeStr.length() != 0)) {
					if (modeStr.equalsIgnoreCase("And")) {
						mode =  ConstraintMode.AND;
					} else if (modeStr.equalsIgnoreCase("Or")) {
						mode =  ConstraintMode.OR;
					} else {
						Log.e("SoundBanks", "Unknown constraint mode " + modeStr + " for sample " + filename);
						// An unknown mode skips this constraints element, including all its child
						// constraints.
						continue;
					}
				}
				if (expr == null) {
					expr = new MappingExpr(mode);
				} else {
					if (expr.getMode() != mode) {
						Log.w("SoundBanks", "Warning, incompatibles constraints mode for sample " + filename);
					}
				}
				
				Node ctr = node;

				NodeList constraints = ctr.getChildNodes();
				for (int j = 0; j < constraints.getLength(); j++) {
					ctr = constraints.item(j);
					// Each child node, including whitespace text, is passed to parseConstraint,
					// and a null result is logged instead of being added.
					MappingConstraint c = parseConstraint(ctr);
					if (c != null) {
						expr.addConstraint(c);
					} else {
						Log.e("SoundBanks", "Badly formated constraint for sample " + filename);
					}
				}
			} 
		}
		// Drum kits key samples by element and variation and ignore the natural pitch and key
		// range; other banks do the reverse.
		if (drumkit) {
			addSampleFileOfElementAndVariationAndConstraints(filename, element, variation, expr);
		} else {
			addSampleFileOfPitchForMidiFromToAndConstraints(filename, naturalPitch, minMIDI, maxMIDI, expr);
		}
		SampleMapping smp = this.mapping.get(this.mapping.size() - 1);
		smp.setFinetune(finetune);
		smp.setAmplitude(amplitude);
		smp.setMute(mute);
		smp.setHopoPosition(hopo);
		// Because of the -1 sentinel, setLoopBegin and setLoopEnd are called only when the
		// attribute was present, so otherwise the mapping keeps its own loop settings.
		if (loopBegin != -1) {
			smp.setLoopBegin(loopBegin);
		}
		if (loopEnd != -1) {
			smp.setLoopEnd(loopEnd);
		}
	}
	
	private MappingConstraint parseConstraint(Node node) {
		return null;
	}

	private void addSampleFileOfPitchForMidiFromToAndConstraints(String filename, 
			int defaultPitch, int fromMidi, int toMidi, MappingExpr constraints) {
		SampleMapping newMap = new SampleMapping(filename, defaultPitch, fromMidi, toMidi, constraints);
		mapping.add(newMap);
	}

	private void addSampleFileOfElementAndVariationAndConstraints(String filename,
			int element, int variation, MappingExpr constraints) {
		SampleMapping newMap = new SampleMapping(filename, element, variation, constraints);
		mapping.add(newMap);
	}
	
	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public int getMidiInstr() {
		return midiInstr;
	}

	public void setMidiInstr(int midiInstr) {
		this.midiInstr = midiInstr;
	}

	public boolean isDrumkit() {
	 	return this.drumkit;
	 }

	 public String getName() {
	 	return this.name;
	 }

	public void description(StringBuilder str) {
		// Only the bank's name is written, not its mappings.
		str.append("soundbank, " + this.getName() + "\n");
	}

	/**
	 * This is a class-wide switch that affects every bank's later preload and purge calls.
	 */
	public static void enablePreloadingSample() {
		ENABLE_PRELOADING_SAMPLE = true;
	}
	
	public static void disablePreloasingSample() {
		ENABLE_PRELOADING_SAMPLE = false;
	}
}
