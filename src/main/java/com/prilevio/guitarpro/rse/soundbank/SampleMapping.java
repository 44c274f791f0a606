/*
 * Describes when a sound-bank sample applies to a note and owns the player that plays it. A
 * mapping is either pitched, matched by MIDI pitch range through mappingDidMatchNoteForMidiPitch,
 * or a drum-kit entry, matched by element and variation through mappingDidMatchNote. The method of
 * the other kind always returns false for it, and both also check the optional MappingExpr. The
 * SamplePlayer is created and loaded lazily, and purgeCachedSample releases it so that the next
 * getSamplePlayer reloads it.
 */
package com.prilevio.guitarpro.rse.soundbank;

import com.prilevio.guitarpro.rse.SamplePlayer;
import com.prilevio.guitarpro.scorestructure.Note;

public class SampleMapping {

	private String      sampleName;
	private MappingExpr constraints;

	private int     naturalPitch;
	private int     minMidi;
	private int     maxMidi;
	private boolean drumkit;

	private int   element   = 0;
	private int   variation = 0;
	private float finetune  = 0;

	private float   amplitude     = 1;
	private boolean mute          = false;
	private int     hopoPosition  = 0;

	/**
	 * -1 means no loop point; cacheSample passes only values that have been set to a new player.
	 */
	private int loopBegin = -1;
	private int loopEnd   = -1;

	private SamplePlayer samplePlayer = null;

	public SampleMapping(String pSampleName, int pNatural, int pMinMidi, int pMaxMidi, MappingExpr expr) {
		super();
		this.sampleName = pSampleName;
		this.naturalPitch = pNatural;
		this.minMidi = pMinMidi;
		this.maxMidi = pMaxMidi;
		this.constraints = expr;
		this.drumkit = false;
	}

	public SampleMapping(String pSampleName, int pElement, int pVariation, MappingExpr expr) {
		super();
		this.sampleName = pSampleName;
		this.element = pElement;
		this.variation = pVariation;
		this.constraints = expr;
		this.drumkit = true;
	}

	public SampleMapping(String pSampleName, int pNatural, int pMinMidi, int pMaxMidi) {
		this(pSampleName, pNatural, pMinMidi, pMaxMidi, null);
	}

	public SampleMapping(String pSampleName, int pElement, int pVariation) {
		this(pSampleName, pElement, pVariation, null);
	}

	public boolean mappingDidMatchNoteForMidiPitch(Note note, int midiPitch) {
		// drumkit mappings are matched by element and variation instead
		if (drumkit == true) {
			return false;
		}

		// is the note mute ?
		if (mute ^ (note.isMute() | note.getParentBeat().isMute())) {
			return false;
		}

		// is the midi pitch with the note natural pitch allowed ?
		if ((midiPitch < minMidi) || (midiPitch > maxMidi)) {
			return false;
		}

		// is the constraint case respected ?
		if (constraints != null && (!constraints.conditionMatchForNote(note))) {
			return false;
		}

		// everything correct
		return true;
	}

	public boolean mappingDidMatchNote(Note note) {
		// only drumkit mappings are matched by element and variation
		if (drumkit == false) {
			return false;
		}

		// the element must be correct
		if (note.getElement() != element) {
			return false;
		}

		// the variation must be correct
		if (note.getVariation() != variation) {
			return false;
		}

		// is the constraint case respected ?
		if (constraints != null && (!constraints.conditionMatchForNote(note))) {
			return false;
		}

		// everything correct
		return true;
	}

	public float getFinetune() {
		return finetune;
	}

	public void setFinetune(float pFinetune) {
		this.finetune = pFinetune;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean pMute) {
		this.mute = pMute;
	}

	public int getLoopBegin() {
		return loopBegin;
	}

	public void setLoopBegin(int pLoopBegin) {
		this.loopBegin = pLoopBegin;
		// Keeps an already loaded player in step; if none is loaded yet, cacheSample applies the
		// stored value when it creates one.
		if (samplePlayer != null) {
			samplePlayer.setLoopBegin(pLoopBegin);
		}
	}

	public int getLoopEnd() {
		return loopEnd;
	}

	public void setLoopEnd(int pLoopEnd) {
		this.loopEnd = pLoopEnd;
		if (samplePlayer != null) {
			samplePlayer.setLoopEnd(pLoopEnd);
		}
	}

	public int getHopoPosition() {
		return hopoPosition;
	}

	public void setHopoPosition(int pHopoPosition) {
		this.hopoPosition = pHopoPosition;
	}

	public SamplePlayer getSamplePlayer() {
		if (samplePlayer == null) {
			cacheSample();
		}
		return samplePlayer;
	}

	public int getNaturalPitch() {
		return naturalPitch;
	}

	public int getElement() {
		return element;
	}

	public int getVariation() {
		return variation;
	}

	public float getAmplitude() {
		return amplitude;
	}

	public void setAmplitude(float pAmplitude) {
		this.amplitude = pAmplitude;
	}

	public void cacheSample() {
		// if the sampler was not already created
		if (samplePlayer == null) {
			samplePlayer = new SamplePlayer();
			// preload the sample file
			samplePlayer.loadSample(sampleName, null);

			// loop infos
			if (loopBegin != -1) {
				samplePlayer.setLoopBegin(loopBegin);
			}
			if (loopEnd != -1) {
				samplePlayer.setLoopEnd(loopEnd);
			}
		}
	}

	public void purgeCachedSample() {
		if (samplePlayer != null) {
			// Clearing the reference after purging makes the next getSamplePlayer or cacheSample
			// create and load a fresh player.
			SamplePlayer.purgeSample(samplePlayer);
			samplePlayer = null;
		}
	}
}
