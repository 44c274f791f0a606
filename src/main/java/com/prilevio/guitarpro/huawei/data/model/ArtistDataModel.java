/*
 * Artist list item built on DataModel, adding a name and a mutable score count. Full equality
 * covers id, file location, name and count, while equalIDs matches any two artists sharing an id.
 */
package com.prilevio.guitarpro.huawei.data.model;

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


	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof ArtistDataModel)) return false;
		if(!super.equals(other)) return false;
		ArtistDataModel otherArtistDataModel = (ArtistDataModel) other;
		return scoresCount == otherArtistDataModel.scoresCount &&
				Objects.equals(name, otherArtistDataModel.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), name, scoresCount);
	}

	/**
	 * Two artists with id 7 but counts 3 and 4 are not equal, yet equalIDs returns true.
	 */
	@Override
	public boolean equalIDs(Object other) {
		if (!(other instanceof ArtistDataModel)) return false;
		return super.equalIDs(other);
	}
}
