package com.prilevio.guitarpro.database.entity;

/**
 * Per-track settings owned by one ScoreCustomizationEntity and identified within it by trackIndex.
 */
public class TrackCustomizationEntity {
    public Long id;

    /**
     * Final, so a track row cannot move to another score customization after construction.
     */
    private final Long scoreCustomization;
    private Integer trackIndex;
    private Float volume;
    private Boolean mute;
    private Boolean solo;
    private String bank;

    /**
     * Takes a primitive long, so the owner id is never null. Volume, mute, solo and bank stay null
     * until set.
     */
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
