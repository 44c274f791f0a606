/*
 * Serializable bag of one track's playback settings: track index, mute, solo and drum-kit flags,
 * volume, and sound bank and track names. With no constructor, a new instance starts with 0,
 * false, 0.0 and null until the setters are called.
 */
package com.prilevio.guitarpro.huawei.serializable;

import java.io.Serializable;

public class TrackSettingsSerializable implements Serializable {
    private static final long serialVersionUID = -4265237431163736372L;
    private int trackindex;
    private boolean mute;
    private boolean solo;
    private boolean drumkit;
    /**
     * Stored exactly as given, since this class enforces no range on the volume.
     */
    private float volume;
    private String soundbankName;
    private String soundbankFriendlyName;
    private String trackName;

    public int getTrackindex() {
        return trackindex;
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

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setSolo(boolean solo) {
        this.solo = solo;
    }

    public void setDrumkit(boolean drumkit) {
        this.drumkit = drumkit;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setSoundbankName(String soundbankName) {
        this.soundbankName = soundbankName;
    }

    public void setSoundbankFriendlyName(String soundbankFriendlyName) {
        this.soundbankFriendlyName = soundbankFriendlyName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setTrackindex(int trackindex) {
        this.trackindex = trackindex;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
