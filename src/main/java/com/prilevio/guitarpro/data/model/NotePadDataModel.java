/*
 * Notepad item with a fixed title and a settable last-opened date string, plus constants giving
 * default title, artist and album for notepad scores.
 */
package com.prilevio.guitarpro.data.model;

import java.util.Objects;

public class NotePadDataModel extends DataModel {
    private final String title;
    private String lastOpenedDate;

    public static final String FILE_NAME_PREFIX = "notepad";
    public static final String DEFAULT_SCORE_TITLE = "MyMusic";
    public static final String DEFAULT_SCORE_ARTIST = "NotePad";
    public static final String DEFAULT_SCORE_ALBUM = "NotePad";

    public NotePadDataModel(long id, String title) {
        super(id);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getLastOpenedDate() {
        return lastOpenedDate;
    }

    public void setLastOpenedDate(String lastOpenedDate) {
        this.lastOpenedDate = lastOpenedDate;
    }

    /**
     * Also needs matching id and file location from DataModel. The title of this object must be
     * non-null because title.equals is called on it, while lastOpenedDate may be null on either
     * side.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotePadDataModel)) return false;
        if (!super.equals(o)) return false;
        NotePadDataModel that = (NotePadDataModel) o;
        return title.equals(that.title) &&
                Objects.equals(lastOpenedDate, that.lastOpenedDate);
    }

    /**
     * Uses the same fields as equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, lastOpenedDate);
    }
}
