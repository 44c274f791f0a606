/*
 * Holds settings for one track, keyed by a customization id and a track index given at
 * construction. Bank, mute, solo and volume start as null and are filled in later through setters.
 */
package com.prilevio.guitarpro.huawei.database.entity;

public class TrackCustomizationEntity {
    public Long id;
    /**
     * Final and set from a primitive long in the constructor, so it is never null and cannot
     * change afterwards, unlike trackIndex, which has a setter and may be null.
     */
    private final Long scoreCustomization;

    private String bank;
    private Boolean mute;
    private Boolean solo;
    private Integer trackIndex;
    private Float volume;

    public TrackCustomizationEntity(long scoreCustomization, Integer trackIndex) {
        this.scoreCustomization = scoreCustomization;
        this.trackIndex = trackIndex;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    /**
     * Returns the boxed flag, which stays null until setMute is called with a value; isSolo
     * behaves the same way.
     */
    public Boolean isMute() {
        return mute;
    }

    public void setMute(Boolean mute) {
        this.mute = mute;
    }

    public Boolean isSolo() {
        return solo;
    }

    public void setSolo(Boolean solo) {
        this.solo = solo;
    }

    public Integer getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(Integer trackIndex) {
        this.trackIndex = trackIndex;
    }

    public Float getVolume() {
        return volume;
    }

    public void setVolume(Float volume) {
        this.volume = volume;
    }


    public Long getScoreCustomization() {
        return scoreCustomization;
    }
}
