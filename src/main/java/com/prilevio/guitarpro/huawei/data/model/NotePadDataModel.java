/*
 * Notepad list item holding a fixed title and a mutable last-opened date string on top of
 * DataModel. The public constants give a default file name prefix and default title, artist and
 * album strings. Equality extends the base id and location check with the title and the date, the
 * date compared null-safely. equalIDs is inherited, so it only checks that the other object is a
 * DataModel with the same id.
 */
package com.prilevio.guitarpro.huawei.data.model;

import java.util.Objects;

public class NotePadDataModel extends DataModel {

	public static final String FILE_NAME_PREFIX = "notepad";
	public static final String DEFAULT_SCORE_TITLE = "MyMusic";
	public static final String DEFAULT_SCORE_ARTIST = "NotePad";
	public static final String DEFAULT_SCORE_ALBUM = "NotePad";

	private final String title;
	private String lastOpenedDate;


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


	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof NotePadDataModel)) return false;
		if(!super.equals(other)) return false;
		NotePadDataModel otherNotePadDataModel = (NotePadDataModel) other;
		return title.equals(otherNotePadDataModel.title) &&
				Objects.equals(lastOpenedDate, otherNotePadDataModel.lastOpenedDate);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), title, lastOpenedDate);
	}
}
