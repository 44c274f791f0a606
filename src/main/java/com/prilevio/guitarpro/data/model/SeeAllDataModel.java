/*
 * Entry for a "see all" item carrying a title, a filter string and an int display value, built on
 * DataModel with a fixed id.
 */
package com.prilevio.guitarpro.data.model;

import java.util.Objects;

public class SeeAllDataModel extends DataModel {
    private final String title;
    private final String filter;
    private final int display;

    public SeeAllDataModel(String title, String filter, int display) {
        // Every instance gets id -1, so equalIDs treats any two SeeAllDataModel objects as the
        // same.
        super(-1);
        this.title = title;
        this.filter = filter;
        this.display = display;
    }

    public String getFilter() {
        return filter;
    }

    public int getDisplay() { return display; }

    public String getTitle() {
        return title;
    }

    /**
     * Compares title, filter, id and location but not display, so entries differing only in
     * display are equal. Title and filter must be non-null on this object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SeeAllDataModel)) return false;
        if (!super.equals(o)) return false;
        SeeAllDataModel that = (SeeAllDataModel) o;
        return title.equals(that.title) &&
                filter.equals(that.filter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, filter);
    }

    /**
     * Narrows the id check to this type; since all ids are -1 the result depends only on the type.
     */
    @Override
    public boolean equalIDs(Object o) {
        if (!(o instanceof SeeAllDataModel) || !super.equalIDs(o)) return false;
        return true;
    }
}
