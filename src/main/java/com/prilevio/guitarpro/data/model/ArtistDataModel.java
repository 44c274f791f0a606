/*
 * Artist entry built on DataModel's id and file location, adding an immutable name and a mutable
 * score count.
 */
package com.prilevio.guitarpro.data.model;

import java.util.Objects;

public class ArtistDataModel extends DataModel {
    private final String name;
    private int scoresCount;

    public ArtistDataModel(long id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getScoresCount() {
        return scoresCount;
    }

    public void setScoresCount(int scoresCount) {
        this.scoresCount = scoresCount;
    }

    /**
     * Requires the same id, file location, name and score count, so updating the count makes two
     * otherwise identical artists unequal; hashCode mixes the same fields to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArtistDataModel)) return false;
        if (!super.equals(o)) return false;
        ArtistDataModel that = (ArtistDataModel) o;
        return scoresCount == that.scoresCount &&
                Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, scoresCount);
    }

    /**
     * Matches only another ArtistDataModel with the same id, ignoring name, count and location,
     * unlike equals.
     */
    @Override
    public boolean equalIDs(Object o) {
        if (!(o instanceof ArtistDataModel) || !super.equalIDs(o)) return false;
        return true;
    }
}
