/*
 * Holds per-score playback settings: a metronome bank and volume, a selected track and a
 * transposition. Each is boxed, so it may be null.
 */
package com.prilevio.guitarpro.huawei.database.entity;

public class ScoreCustomizationEntity {

    /**
     * Has no accessor; code reads and assigns this public field directly.
     */
    public Long id;
    private Integer metronomeBank;
    private Float metronomeVolumeValue;

    private Integer selectedTrack;
    private Float transposition;

    public Integer getMetronomeBank() {
        return metronomeBank;
    }

    /**
     * The setters store the given value without range checks, so any int or float, including null,
     * is kept as is.
     */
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
