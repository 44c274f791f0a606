/*
 * Score list entry with a fixed id and title. Its filename, artist, album, favorite and audio
 * fields are filled by setters after construction. equals and hashCode cover every field plus the
 * base-class part, so any setter call changes them. equalIDs matches another score on type and the
 * base id only.
 */
package com.prilevio.guitarpro.data.model;

import java.util.Objects;

/**
 * Score entry of the library lists. The filename is the stored name ("score-...", "@external/...",
 * "@public_external/..." or "msb://id") that opens the score.
 */
public class ScoreDataModel extends DataModel {
    private final String title;
    /**
     * Null until setFilename is called.
     */
    private String filename;
    private String artistName;
    private String albumName;
    private boolean favorite;
    private boolean audio;

    public ScoreDataModel(long id, String title) {
        super(id);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean hasAudio() {
        return audio;
    }

    public void setHasAudio(boolean audio) {
        this.audio = audio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScoreDataModel)) return false;
        if (!super.equals(o)) return false;
        ScoreDataModel that = (ScoreDataModel) o;
        // For example, two entries for the same score that differ only in favorite are not equal,
        // but equalIDs still matches them.
        return favorite == that.favorite &&
                audio == that.audio &&
                Objects.equals(title, that.title) &&
                Objects.equals(filename, that.filename) &&
                Objects.equals(artistName, that.artistName) &&
                Objects.equals(albumName, that.albumName);
    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals, so an entry changed after being put in a hash
        // set is no longer found there.
        return Objects.hash(super.hashCode(), title, filename, artistName, albumName, favorite, audio);
    }

    @Override
    public boolean equalIDs(Object o) {
        if (!(o instanceof ScoreDataModel) || !super.equalIDs(o)) return false;
        return true;
    }
}
