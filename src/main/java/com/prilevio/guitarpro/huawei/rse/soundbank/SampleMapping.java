/*
 * Describes one soundbank sample and when it should play. Constructors taking a pitch range build
 * a melodic mapping, selected by mappingDidMatchNoteForMidiPitch. Constructors taking element and
 * variation build a drumkit mapping, selected by mappingDidMatchNote, and each match method
 * rejects the other kind. An optional MappingExpr narrows either kind. The SamplePlayer is loaded
 * lazily, gets any loop points applied, and stays cached until purgeCachedSample releases it.
 */
package com.prilevio.guitarpro.huawei.rse.soundbank;

import com.prilevio.guitarpro.huawei.rse.SamplePlayer;
import com.prilevio.guitarpro.huawei.scorestructure.Note;

public class SampleMapping {
	private String sampleName;
	private MappingExpr constraints;

	private SamplePlayer samplePlayer = null;

	private boolean drumkit;

	/**
	 * -1 means no loop point is set; cacheSample applies only values other than -1.
	 */
	private int loopBegin = -1;
	private int loopEnd = -1;

	private int naturalPitch = 0;
	private int element = 0;
	private int variation = 0;
	private int minMidi = 0;
	private int maxMidi = 0;
	private float finetune = 0.0f;
	private float amplitude = 1.0f;
	private boolean mute = false;
	private int hopoPosition = 0;
	
	public SampleMapping(String sample, int naturalPitch, int minMidi, int maxMidi, MappingExpr constraints) {
		super();
		sampleName = sample;
		this.naturalPitch = naturalPitch;
		this.minMidi = minMidi;
		this.maxMidi = maxMidi;
		this.constraints = constraints;
		drumkit = false;
	}
	
	public SampleMapping(String sample, int naturalPitch, int minMidi, int maxMidi) {
		this(sample, naturalPitch, minMidi, maxMidi, null);
	}
	
	public SampleMapping(String sample, int element, int variation, MappingExpr constraints) {
		sampleName = sample;
		this.element = element;
		this.variation = variation;
		this.constraints = constraints;
		drumkit = true;
	}

	public SampleMapping(String sample, int element, int variation) {
		this(sample, element, variation, null);
	}

	public boolean mappingDidMatchNoteForMidiPitch(Note note, int midiPitch) {
		if (drumkit) return false;
		
		// A note counts as muted if it or its beat is muted, and that must equal the mapping's
		// mute flag. So a mute mapping matches only muted notes, and a normal mapping matches only
		// unmuted ones.
		if (mute ^ (note.isMute() | note.getParentBeat().isMute())) return false;

		// The range is inclusive: with minMidi 40 and maxMidi 52, both 40 and 52 match.
		if (midiPitch < minMidi || midiPitch > maxMidi) return false;
		
		if (constraints != null) {
			return constraints.conditionMatchForNote(note);
		}
		
		return true;
	}
	
	public boolean mappingDidMatchNote(Note note) {
		if (!drumkit) return false;
		
		if (note.getElement() != element) return false;
		if (note.getVariation() != variation) return false;
		
		if (constraints != null) {
			return constraints.conditionMatchForNote(note);
		}
		
		return true;
	}
	
	public float getFinetune() {
		return finetune;
	}

	public void setFinetune(float finetune) {
		this.finetune = finetune;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public int getLoopBegin() {
		return loopBegin;
	}

	public void setLoopBegin(int loopBegin) {
		this.loopBegin = loopBegin;
		// update loopBegin if the sampleplayer is already created
		if (samplePlayer != null)
			samplePlayer.setLoopBegin(loopBegin);
	}

	public int getLoopEnd() {
		return loopEnd;
	}

	public void setLoopEnd(int loopEnd) {
		this.loopEnd = loopEnd;
		// update loopEnd if the sampleplayer is already created
		if (samplePlayer != null)
			samplePlayer.setLoopEnd(loopEnd);
	}

	public int getHopoPosition() {
		return hopoPosition;
	}

	public void setHopoPosition(int hopoPosition) {
		this.hopoPosition = hopoPosition;
	}

	/**
	 * The first call loads the sample; later calls return the same player until it is purged.
	 */
	public SamplePlayer getSamplePlayer() {
		if (samplePlayer == null) cacheSample();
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

	public void setAmplitude(float amplitude) {
		this.amplitude = amplitude;
	}

	public void cacheSample() {
		if (samplePlayer == null) {
			samplePlayer = new SamplePlayer();
			samplePlayer.loadSample(sampleName, null);
			if (loopBegin != -1) samplePlayer.setLoopBegin(loopBegin);
			if (loopEnd != -1) samplePlayer.setLoopEnd(loopEnd);
		}
			
	}
	
	public void purgeCachedSample() {
		if (samplePlayer != null) {
			// Clearing the field lets a later getSamplePlayer or cacheSample call load the sample
			// again.
			SamplePlayer.purgeSample(samplePlayer);
			samplePlayer = null;
		}
	}
	
}
