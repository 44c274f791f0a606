/*
 * Mutable record of one mix table change at a track, bar and beat position, with a duration and
 * optional tempo and volume values. Setting the tempo or volume also raises its change flag, and
 * nothing clears those flags. The is...Change methods therefore report whether the matching setter
 * was ever called.
 */
package com.prilevio.guitarpro.importers.gp5;

public class MixTableEvent {
	
	private int trackIndex = 0;
	private int barIndex = 0;
	private int beatIndex = 0;
	private int duration = 0;
	
	private boolean tempoChange = false;
	private int tempo = 0;
	
	private boolean volumeChange = false;
	private float volume = 0.0f;
	
	public MixTableEvent() { }
	
	/* getters and setters */
	public int getTrackIndex() {
		return this.trackIndex;
	}
	public void setTrackIndex(int track) {
		this.trackIndex = track;
	}

	public int getBarIndex() {
		return this.barIndex;
	}
	public void setBarIndex(int bar) {
		this.barIndex = bar;
	}

	public int getBeatIndex() {
		return this.beatIndex;
	}
	public void setBeatIndex(int beat) {
		this.beatIndex = beat;
	}

	public int getDuration() {
		return this.duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isTempoChange() {
		return this.tempoChange;
	}
	public int getTempo() {
		return this.tempo;
	}
	public void setTempo(int tempo) {
		// The flag is raised for any value, so setTempo(0) still counts as a tempo change even
		// though 0 is also the default.
		this.tempoChange = true;
		this.tempo = tempo;
	}
	
	public boolean isVolumeChange() {
		return this.volumeChange;
	}
	public float getVolume() {
		return this.volume;
	}
	public void setVolume(float volume) {
		// The same rule applies here: any call, including setVolume(0.0f), marks a volume change.
		this.volumeChange = true;
		this.volume = volume;
	}

}
