/*
 * Header entry holding only a title. equals, hashCode and equalIDs each add a title comparison to
 * the base-class check.
 */
package com.prilevio.guitarpro.data.model;

import java.util.Objects;

/**
 * Section header of a list. Its id is always -1, so headers are told apart by title.
 */
public class SectionDataModel extends DataModel {
    private final String title;

    public SectionDataModel(String title) {
        super(-1);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SectionDataModel)) return false;
        if (!super.equals(o)) return false;
        return Objects.equals(title, ((SectionDataModel) o).title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title);
    }

    @Override
    public boolean equalIDs(Object o) {
        if (!(o instanceof SectionDataModel) || !super.equalIDs(o)) return false;
        // Without the title check, equalIDs would rest on the id alone, which is the same -1 for
        // every header. With it, headers titled "A" and "B" count as different items.
        return Objects.equals(title, ((SectionDataModel) o).title);
    }
}
