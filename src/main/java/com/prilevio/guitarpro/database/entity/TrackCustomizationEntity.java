/*
 * Room row for the volume, mute, solo and bank settings of one track, identified by trackIndex and
 * tied to a score customization through scoreCustomization_id.
 */
package com.prilevio.guitarpro.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The foreign key sets no onDelete, so it defaults to NO_ACTION: the parent customization cannot
 * be deleted while rows here still reference it.
 */
@Entity(tableName = "TrackCustomization",
        foreignKeys = @ForeignKey(entity = ScoreCustomizationEntity.class, parentColumns = "_id",
                childColumns = "scoreCustomization_id"),
        indices = @Index("scoreCustomization_id"))
public class TrackCustomizationEntity {
    /**
     * No autoGenerate, so the id is whatever the caller assigns before insert.
     */
    @PrimaryKey
    @ColumnInfo(name = "_id")
    public Long id;

    /**
     * Final and set only in the constructor; Room fills it by matching the constructor parameter
     * name to the field name.
     */
    @ColumnInfo(name = "scoreCustomization_id")
    private final Long scoreCustomization;
    private Integer trackIndex;
    private Float volume;
    private Boolean mute;
    private Boolean solo;
    private String bank;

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
