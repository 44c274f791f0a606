/*
 * Mutable holder for a score file's metadata: a loader fills it through setters and callers read
 * it back. Every field starts as null, so anything the loader never sets reads as null rather than
 * as an empty string. The GP5 loader fills the writers from the score's words and music. It never
 * sets arrangement or MSBid.
 */
package com.prilevio.guitarpro.importers;

/**
 * The metadata of a score file, as the library lists it.
 */
public class ScoreInformations {

    private String title = null;
    private String subTitle = null;
    private String artist = null;
    private String album = null;
    private String lyricsWriter = null;
    private String musicWriter = null;
    private String tabber = null;
    private String copyright = null;
    private String arrangement = null;
    /**
     * Boxed so that "never set" can be told apart from 0.
     */
    private Integer MSBid = null;
    /**
     * Set by loaders from the detected format, for example GP5 for a version 5 header.
     */
    private ScoreImporter.ScoreType scoreType = null;

    public ScoreInformations() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getLyricsWriter() {
        return lyricsWriter;
    }

    public void setLyricsWriter(String lyricsWriter) {
        this.lyricsWriter = lyricsWriter;
    }

    public String getMusicWriter() {
        return musicWriter;
    }

    public void setMusicWriter(String musicWriter) {
        this.musicWriter = musicWriter;
    }

    public String getTabber() {
        return tabber;
    }

    public void setTabber(String tabber) {
        this.tabber = tabber;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getArrangement() {
        return arrangement;
    }

    public void setArrangement(String arrangement) {
        this.arrangement = arrangement;
    }

    public Integer getMSBid() {
        return MSBid;
    }

    /**
     * Takes a primitive, so once this is called getMSBid can no longer return null.
     */
    public void setMSBid(int MSBid) {
        this.MSBid = MSBid;
    }

    public ScoreImporter.ScoreType getScoreType() {
        return scoreType;
    }

    public void setScoreType(ScoreImporter.ScoreType scoreType) {
        this.scoreType = scoreType;
    }
}
