/*
 * Base record for library items: an immutable id plus a mutable file location code from
 * AnnotationLocation, starting as UNKNOWN. It offers two comparisons: equals and hashCode over id
 * and location, and equalIDs over id alone, which subclasses narrow by type.
 */
package com.prilevio.guitarpro.data.model;

import java.util.Objects;

public class DataModel {
    private final long id;
    private int fileLocation;

    public DataModel(long id) {
        this.id = id;
        // A new item counts as UNKNOWN until setFileLocation runs.
        fileLocation = AnnotationLocation.UNKNOWN;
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DataModel)) return false;
        DataModel dataModel = (DataModel) o;
        return id == dataModel.id &&
                fileLocation == dataModel.fileLocation;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, fileLocation);
    }

    /**
     * Compares ids only, so the same id stored in two locations matches here while equals returns
     * false.
     */
    public boolean equalIDs(Object o) {
        if (this == o) return true;
        if (!(o instanceof DataModel)) return false;
        DataModel dataModel = (DataModel) o;
        return id == dataModel.id;
    }
}
