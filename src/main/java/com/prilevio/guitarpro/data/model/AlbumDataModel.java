/*
 * Album list entry with a fixed id and name and an artist name set afterwards. equals and hashCode
 * add name and artist to the base-class check, while equalIDs looks only at type and id. Two
 * entries can therefore share an id and still differ in content.
 */
package com.prilevio.guitarpro.data.model;

import java.util.Objects;

/**
 * Album entry; the artist name is the one of its first score.
 */
public class AlbumDataModel extends DataModel {
    private final String name;
    private String artistName;

    public AlbumDataModel(long id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumDataModel)) return false;
        if (!super.equals(o)) return false;
        AlbumDataModel that = (AlbumDataModel) o;
        // artistName is mutable, so calling setArtistName changes this album's equality and hash.
        // An album stored in a hash set should not be changed that way.
        return Objects.equals(name, that.name) &&
                Objects.equals(artistName, that.artistName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, artistName);
    }

    /**
     * Matches only another album with the same id.
     */
    @Override
    public boolean equalIDs(Object o) {
        if (!(o instanceof AlbumDataModel) || !super.equalIDs(o)) return false;
        return true;
    }
}
