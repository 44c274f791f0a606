/*
 * Base for list models: an immutable id plus a file location code that starts as
 * AnnotationLocation.UNKNOWN. equals and hashCode both use id and location, so changing the
 * location of an object held in a hash set stops it being found there.
 */
package com.prilevio.guitarpro.huawei.data.model;

import java.util.Objects;

public class DataModel {

	private final long id;
	private int fileLocation;

	public DataModel(long id) {
		this.id = id;
		this.fileLocation = AnnotationLocation.UNKNOWN;
	}

	public long getId() {
		return id;
	}

	public int getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(int fileLocation) {
		this.fileLocation = fileLocation;
	}


	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof DataModel)) return false;
		DataModel otherDataModel = (DataModel) other;
		return id == otherDataModel.id &&
				fileLocation == otherDataModel.fileLocation;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, fileLocation);
	}

	/**
	 * Compares only the id, ignoring file location and any subclass fields.
	 */
	public boolean equalIDs(Object other) {
		if (this == other) return true;
		if (!(other instanceof DataModel)) return false;
		DataModel otherDataModel = (DataModel) other;
		return id == otherDataModel.id;
	}
}
