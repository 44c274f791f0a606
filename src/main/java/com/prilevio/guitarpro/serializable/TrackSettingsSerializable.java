/*
 * Carries one track's playback settings as a Serializable bean with a getter and setter per field:
 * index, mute, solo, drum kit flag, volume, sound bank names and track name. No constructor is
 * declared, so instances start with zero, false and null defaults until the setters fill them.
 */
package com.prilevio.guitarpro.serializable;

import java.io.Serializable;

/**
 * A track setting object to store a track settings.
 */
public class TrackSettingsSerializable implements Serializable{

	private static final long serialVersionUID = -4265237431163736372L;

	private int trackIndex;
	private boolean mute, solo, drumkit;
	/**
	 * Volume is a float with no range check, so any value passed to setVolume is kept as is.
	 */
	private float volume;

	private String soundbankName, soundbankFriendlyName;
	private String trackName;


	public int getTrackIndex() {
		return trackIndex;
	}

	public boolean isMute() {
		return mute;
	}

	public boolean isSolo() {
		return solo;
	}

	public boolean isDrumkit() {
		return drumkit;
	}

	public float getVolume() {
		return volume;
	}

	public String getSoundbankName() {
		return soundbankName;
	}

	public String getSoundbankFriendlyName() {
		return soundbankFriendlyName;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setMute(boolean mute){
		this.mute = mute;
	}

	public void setSolo(boolean solo){
		this.solo = solo;
	}

	public void setDrumkit(boolean drumkit){
		this.drumkit = drumkit;
	}

	public void setVolume(float volume){
		this.volume = volume;
	}

	public void setSoundbankName(String s){
		this.soundbankName = s;
	}

	public void setSoundbankFriendlyName(String s){
		this.soundbankFriendlyName = s;
	}

	public void setTrackName(String s){
		this.trackName = s;
	}

	/**
	 * Takes the value under the parameter name index but stores it in trackIndex.
	 */
	public void setTrackIndex(int index){
		this.trackIndex = index;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
