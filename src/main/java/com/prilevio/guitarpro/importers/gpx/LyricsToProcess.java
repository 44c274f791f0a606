/*
 * Holds one lyrics line of a GPIF track, with its bar index, line number and track, until it can
 * be applied. Until the setters run, the numbers are 0 and the references are null.
 */
package com.prilevio.guitarpro.importers.gpx;

import com.prilevio.guitarpro.scorestructure.Track;

/**
 * One lyrics line read from a GPIF track, kept until the track has its bars.
 */
class LyricsToProcess {

    private int barIndex = 0;
    private int line = 0;
    private Track track = null;
    private String lyrics = null;

    public int getBarIndex() {
        return barIndex;
    }

    public void setBarIndex(int barIndex) {
        this.barIndex = barIndex;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }
}
