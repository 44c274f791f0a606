/*
 * Room row holding a score's playback settings. Score.scoreCustomization_id points to it, and
 * TrackCustomization rows reference it by scoreCustomization_id.
 */
package com.prilevio.guitarpro.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "ScoreCustomization")
public class ScoreCustomizationEntity {
    /**
     * Public boxed id, left null at insert so SQLite assigns it; there is no getter, so callers
     * read the field directly.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public Long id;

    /**
     * Stored under the column names metronome and metronomeValue, not the field names, so raw SQL
     * must use those column names.
     */
    @ColumnInfo(name = "metronome")
    private Integer metronomeBank;
    @ColumnInfo(name = "metronomeValue")
    private Float metronomeVolumeValue;
    private Integer selectedTrack;
    private Float transposition;

    public Integer getMetronomeBank() {
        return metronomeBank;
    }

    public void setMetronomeBank(Integer metronomeBank) {
        this.metronomeBank = metronomeBank;
    }

    public Float getMetronomeVolumeValue() {
        return metronomeVolumeValue;
    }

    public void setMetronomeVolumeValue(Float metronomeVolumeValue) {
        this.metronomeVolumeValue = metronomeVolumeValue;
    }

    public Integer getSelectedTrack() {
        return selectedTrack;
    }

    public void setSelectedTrack(Integer selectedTrack) {
        this.selectedTrack = selectedTrack;
    }

    public Float getTransposition() {
        return transposition;
    }

    public void setTransposition(Float transposition) {
        this.transposition = transposition;
    }
}
