/*
 * Loads instrument sound banks from an XML mapping document and, at play time, picks and tunes a
 * sample player for a note. readBanksFromXML creates one Soundbank per mapping element;
 * parseMapping reads its attributes and then hands each sample child to parseSample, which appends
 * one SampleMapping in document order. The two samplePlayerFor methods scan those mappings in that
 * order, copy the first match's player and scale its pitch and amplitude. retainSoundbank and
 * releaseSoundbank keep a reference count that decides when samples are cached or purged, gated by
 * a static flag shared by every instance.
 */
package com.prilevio.guitarpro.scorestructure;

import com.prilevio.guitarpro.rse.SamplePlayer;
import com.prilevio.guitarpro.rse.soundbank.MappingConstraint;
import com.prilevio.guitarpro.rse.soundbank.MappingExpr;
import com.prilevio.guitarpro.rse.soundbank.MappingExpr.ConstraintMode;
import com.prilevio.guitarpro.rse.soundbank.SampleMapping;
import com.prilevio.guitarpro.util.Logging;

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
	 * Static, so enablePreloadingSample and disablePreloasingSample switch caching on or off for
	 * all banks at once; when false, preloadSamples and purgeSamples do nothing.
	 */
	private static boolean ENABLE_PRELOADING_SAMPLE = true;
	
	/**
	 * Set by parseMapping before any sample is parsed, because parseSample uses it to choose
	 * between the element/variation and the pitch/range form of SampleMapping.
	 */
	private boolean drumkit = false;
	private String name = null;
	private String friendlyName = null;
	private int midiInstr = 0;
	private final List<SampleMapping> mapping = new ArrayList<SampleMapping>();
	
	/**
	 * Number of outstanding retainSoundbank calls not yet matched by releaseSoundbank; it is
	 * clamped so it never stays below zero.
	 */
	private int retainCount = 0;
	
	/**
	 * Samples are cached only on the transition from zero users: two retains give a count of 2 but
	 * only one preload.
	 */
	public void retainSoundbank() {
		if(retainCount <= 0) {
			retainCount = 0;
			preloadSamples();
		}
		retainCount++;
	}
	/**
	 * Purges when the last user releases, e.g. a count of 2 needs two releases before purging; an
	 * unmatched release drives it to -1, is reset to 0 and purges again.
	 */
	public void releaseSoundbank() {
		retainCount--;
		if(retainCount <= 0) {
			retainCount = 0;
			purgeSamples();
		}
	}
	
	public void purgeSamples() {
		if(ENABLE_PRELOADING_SAMPLE) {
			Logging.d("Purging samples from soundbank " + name);
			for(SampleMapping sampleMapping : mapping) {
				sampleMapping.purgeCachedSample();
			}
		}
	}
	
	public void preloadSamples() {
		if(ENABLE_PRELOADING_SAMPLE) {
			Logging.d("Preloading samples from soundbank " + name);
			for(SampleMapping sampleMapping : mapping) {
				sampleMapping.cacheSample();
			}
		}
	}
	
	/**
	 * The first mapping in document order that matches wins. The shift is the distance from the
	 * sample's natural pitch plus finetune, e.g. midiPitch 52, naturalPitch 48, finetune 0.5
	 * shifts by 4.5 semitones.
	 */
	public SamplePlayer samplePlayerForNotePlayerAtMidiPitch(Note note, int midiPitch) {
		float sampleAmplitude = volumeForEffectsOnNote(note);
		for(SampleMapping sampleMapping : mapping) {
			if(sampleMapping.mappingDidMatchNoteForMidiPitch(note, midiPitch)) {
				// A new player is built from the mapping's player so per-note pitch, amplitude and
				// hopo changes are applied to the new player rather than to the mapping's player.
				SamplePlayer samplePlayer = SamplePlayer.samplePlayerWithPlayer(sampleMapping.getSamplePlayer());
				samplePlayer.adjustFreqBySemitones(midiPitch - sampleMapping.getNaturalPitch() + sampleMapping.getFinetune());
				samplePlayer.adjustAmplitude(sampleMapping.getAmplitude() * sampleAmplitude);
				samplePlayer.setHopoPosition(sampleMapping.getHopoPosition());
				return samplePlayer;
			}
		}
		// When no mute sample matches, the note falls back to its unmuted sample. The recursive
		// call sees both flags false, so it cannot take this branch again and recurses at most
		// once.
		if(note.isMute() || note.getParentBeat().isMute()) {
			// try again with mute off
			boolean muteNote = note.isMute();
			boolean muteBeat = note.getParentBeat().isMute();
			note.setMute(false);
			note.getParentBeat().setMute(false);
			SamplePlayer samplePlayer = samplePlayerForNotePlayerAtMidiPitch(note, midiPitch);
			// Note and beat flags are put back so the lookup leaves the score unchanged.
			note.setMute(muteNote); // restore mute state
			note.getParentBeat().setMute(muteBeat); // restore mute state
			return samplePlayer;
		}
		return null;
	}
	
	/**
	 * Drum kit lookup: matching uses the note alone and only finetune shifts the pitch, since drum
	 * samples are not transposed to a key.
	 */
	public SamplePlayer samplePlayerForNote(Note note) {
		float sampleAmplitude = volumeForEffectsOnNote(note);
		for(SampleMapping sampleMapping : mapping) {
			if(sampleMapping.mappingDidMatchNote(note)) {
				SamplePlayer samplePlayer = SamplePlayer.samplePlayerWithPlayer(sampleMapping.getSamplePlayer());
				samplePlayer.adjustFreqBySemitones(sampleMapping.getFinetune());
				samplePlayer.adjustAmplitude(sampleMapping.getAmplitude() * sampleAmplitude);
				return samplePlayer;
			}
		}
		return null;
	}
	
	/**
	 * Starts from the beat's dynamic level and multiplies each flag independently, e.g. dynamic
	 * 1.0 on a ghost note that is also accented gives 1.0 × 0.65 × 1.4 = 0.91.
	 */
	private float volumeForEffectsOnNote(Note note) {
		float sampleAmplitude = note.getParentBeat().dynamicAmplitude();
		if (note.isGhost()) {
			sampleAmplitude *= 0.65f;
		}
		if (note.isAccent()) {
			sampleAmplitude *= 1.4f;
		}
		if (note.isHeavyAccent()) {
			sampleAmplitude *= 1.8f;
		}
		return sampleAmplitude;
	}

	/**
	 * Only mapping elements directly under a top-level mappings element are read, with names
	 * compared case-insensitively. A parse or I/O error is logged and the banks built so far are
	 * returned, so the caller gets a partial or empty list rather than an exception.
	 */
	public static List<Soundbank> readBanksFromXML(InputStream inputStream) {
		List<Soundbank> soundBanks = new ArrayList<Soundbank>();
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		try {
			// keep external entities and DTDs from being resolved; parsers lacking these features already skip them
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			Logging.w(e.getLocalizedMessage());
		}
		domFactory.setExpandEntityReferences(false);
		try {
		    DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
		    Document doc = domBuilder.parse(inputStream);
		    NodeList resourceListNode = doc.getChildNodes();
		    for(int i=0; i<resourceListNode.getLength(); i++) {
		    	Node node = resourceListNode.item(i);
		    	if(node.getNodeName().equalsIgnoreCase("mappings")) {
		    		NodeList drumKitNodes = node.getChildNodes();
		    		for(int j=0; j<drumKitNodes.getLength(); j++) {
		    			node = drumKitNodes.item(j);
		    			if(node.getNodeName().equalsIgnoreCase("mapping")) {
		    				Soundbank soundbank = new Soundbank();
		    				soundbank.parseMapping(node);
		    				soundBanks.add(soundbank);
		    			}
		    		}
		    	}
		    }
		} catch (ParserConfigurationException e) {
			Logging.e(e.getLocalizedMessage());
		} catch (SAXException e) {
			Logging.e(e.getLocalizedMessage());
		} catch (IOException e) {
			Logging.e(e.getLocalizedMessage());
		}
		return soundBanks;
	}
	
	/**
	 * The name attribute must be present, since its text is read without a null check; a
	 * non-numeric midiInstr makes Integer.parseInt throw NumberFormatException. drumkit counts as
	 * true only for the value yes in any case.
	 */
	private void parseMapping(Node mappingNode) {
		name = mappingNode.getAttributes().getNamedItem("name").getTextContent();
		if(mappingNode.getAttributes().getNamedItem("drumkit") != null) {
			drumkit = mappingNode.getAttributes().getNamedItem("drumkit").getTextContent().equalsIgnoreCase("yes");
		}
		else {
			drumkit = false;
		}
		if(mappingNode.getAttributes().getNamedItem("friendlyName") != null) {
			friendlyName = mappingNode.getAttributes().getNamedItem("friendlyName").getTextContent();
		}
		if(mappingNode.getAttributes().getNamedItem("midiInstr") != null) {
			midiInstr = Integer.parseInt(mappingNode.getAttributes().getNamedItem("midiInstr").getTextContent());
		}
		NodeList sampleNodes = mappingNode.getChildNodes();
		for(int i=0; i<sampleNodes.getLength(); i++) {
			Node node = sampleNodes.item(i);
			if(node.getNodeName().equalsIgnoreCase("sample")) {
				parseSample(node);
			}
		}
	}
	
	/**
	 * Loop points missing from the attributes become -1, which later means the SampleMapping keeps
	 * its own loop settings.
	 */
	private void parseSample(Node sampleNode) {
		final String sampleFile = sampleNode.getAttributes().getNamedItem("filename").getTextContent();
		final Node loopBeginNode = sampleNode.getAttributes().getNamedItem("loopBegin");
		final Node loopEndNode = sampleNode.getAttributes().getNamedItem("loopEnd");
		int loopBegin, loopEnd;
		if(loopBeginNode != null) {
			loopBegin = Integer.valueOf(loopBeginNode.getTextContent());
		}
		else {
			loopBegin = -1;
		}
		if(loopEndNode != null) {
			loopEnd = Integer.valueOf(loopEndNode.getTextContent());
		}
		else {
			loopEnd = -1;
		}
		
		// Parse sample attributes
		
		NodeList nodes = sampleNode.getChildNodes();
		
		// default values
		int naturalPitch = 48;
		// Without a keyRange element the sample covers the full MIDI range 0 to 127.
		int minRange = 0;
		int maxRange = 127;
		boolean mute = false;
		MappingExpr constraints = null;
		int element = 0;
		int variation = 0;
		float amplitude = 1.0f;
		float finetune = 0.0f;
		int hopoPosition = 0;
		
		for(int i=0; i<nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if(node.getNodeName().equalsIgnoreCase("naturalPitch")) {
				naturalPitch = Integer.parseInt(node.getTextContent());
			}
			else if(node.getNodeName().equalsIgnoreCase("mute")) {
				// The mute element's presence alone marks the sample as mute; its text is ignored.
				mute = true;
			}
			else if(node.getNodeName().equalsIgnoreCase("amplitude")) {
				amplitude = Float.parseFloat(node.getTextContent());
			}
			else if(node.getNodeName().equalsIgnoreCase("hopo")) {
				hopoPosition= Integer.parseInt(node.getTextContent());
			}
			else if(node.getNodeName().equalsIgnoreCase("finetune")) {
				finetune = Float.parseFloat(node.getTextContent());
			}
			else if(node.getNodeName().equalsIgnoreCase("element")) {
				element = Integer.parseInt(node.getTextContent());
			}
			else if(node.getNodeName().equalsIgnoreCase("variation")) {
				variation = Integer.parseInt(node.getTextContent());
			}
			else if(node.getNodeName().equalsIgnoreCase("keyRange")) {
				String range = node.getTextContent();
				// Exactly two space-separated numbers are needed: "40 60" sets 40 to 60, while
				// "40" or a double space fails the check and returns before anything is added, so
				// that sample is dropped.
				String[] rangeEls = range.split(" ");
				if(rangeEls.length != 2) {
					Logging.e("Bad range " + range + " for sample " + sampleFile);
					return;
				}
				minRange = Integer.parseInt(rangeEls[0]);
				maxRange = Integer.parseInt(rangeEls[1]);
			}
			else if(node.getNodeName().equalsIgnoreCase("allowedStrings")) {
				String range = node.getTextContent();
				String[] strings = range.split(" ");
				// Each listed string becomes one "string" constraint joined by OR, e.g. "1 2 3"
				// allows strings 1, 2 or 3. A non-numeric entry makes Integer.valueOf throw
				// NumberFormatException.
				for(String string : strings) {
					if(constraints == null) {
						constraints = new MappingExpr(ConstraintMode.OR);
					}
					else if(constraints.getMode() != ConstraintMode.OR) {
						Logging.w("Warning, incompatibles constraints mode for sample " + sampleFile);
					}
					MappingConstraint mappingConstraint = new MappingConstraint("string", Integer.valueOf(string));
					constraints.addConstraint(mappingConstraint);
				}
			}
			else if(node.getNodeName().equalsIgnoreCase("constraints")) {
				String modeString = null;
				if(node.getAttributes().getNamedItem("mode") != null) {
					modeString = node.getAttributes().getNamedItem("mode").getTextContent();
				}
				// A missing or empty mode attribute means AND; an unknown mode skips this
				// constraints element entirely via continue.
				ConstraintMode mode = ConstraintMode.AND;
				if(modeString != null && modeString.length() != 0) {
					if(modeString.equalsIgnoreCase("And")) {
						mode = ConstraintMode.AND;
					}
					else if(modeString.equalsIgnoreCase("Or")) {
						mode = ConstraintMode.OR;
					}
					else {
						Logging.e("Unknown constraint mode " + modeString + " for sample " + sampleFile);
						continue;
					}
				}
				if(constraints == null) {
					constraints = new MappingExpr(mode);
				}
				else if(constraints.getMode() != mode) {
					Logging.w("Warning, incompatibles constraints mode for sample " + sampleFile);
				}
				NodeList constraintsNodes = node.getChildNodes();
				// Every child node goes through parseConstraint, whitespace text nodes included; a
				// null result is logged and nothing is added.
				for(int j=0; j<constraintsNodes.getLength(); j++) {
					Node constraintNode = constraintsNodes.item(j);
					MappingConstraint constraint = parseConstraint(constraintNode);
					if(constraint != null) {
						constraints.addConstraint(constraint);
					}
					else {
						Logging.e("Badly formated constraint for sample " + sampleFile);
					}
				}
			}
		}
		
		// drumkit is known here because parseMapping read it before looping over the samples.
		if(drumkit) {
			addSampleFileOfElementAndVariationAndConstraints(sampleFile, element, variation, constraints);
		}
		else {
			addSampleFileOfPitchForMidiFromToAndConstraints(sampleFile, naturalPitch, minRange, maxRange, constraints);
		}
		
		// Apply the parsed attributes to the mapping just added
		final SampleMapping mappingMatch = mapping.get(mapping.size()-1);
		mappingMatch.setFinetune(finetune);
		mappingMatch.setAmplitude(amplitude);
		mappingMatch.setMute(mute);
		mappingMatch.setHopoPosition(hopoPosition);
		if(loopBegin != -1) {
			mappingMatch.setLoopBegin(loopBegin);
		}
		if(loopEnd != -1) {
			mappingMatch.setLoopEnd(loopEnd);
		}
	}
	
	/**
	 * Appends a pitched sample that covers MIDI notes midiFrom to midiTo, both bounds passed as
	 * parsed.
	 */
	private void addSampleFileOfPitchForMidiFromToAndConstraints(String sampleFile, int pitch, int midiFrom, int midiTo, MappingExpr constraints) {
		SampleMapping sampleMapping = new SampleMapping(sampleFile, pitch, midiFrom, midiTo, constraints);
		mapping.add(sampleMapping);
	}

	/**
	 * Appends a drum kit sample selected by element and variation instead of by a pitch range.
	 */
	private void addSampleFileOfElementAndVariationAndConstraints(String sampleFile, int element, int variation, MappingExpr constraints) {
		SampleMapping sampleMapping = new SampleMapping(sampleFile, element, variation, constraints);
		mapping.add(sampleMapping);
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
		return drumkit;
	}
	
	public String getName() {
		return name;
	}
	
	public void description(StringBuilder buf) {
		buf.append("soundbank, " + getName() + "\n");
	}
	
	public static void enablePreloadingSample() {
		ENABLE_PRELOADING_SAMPLE = true;
	}
	
	public static void disablePreloasingSample() {
		ENABLE_PRELOADING_SAMPLE = false;
	}
	
	// constraint elements are not supported; always yields null
	private MappingConstraint parseConstraint(Node constraintNode) {
		return null;
	}
}
