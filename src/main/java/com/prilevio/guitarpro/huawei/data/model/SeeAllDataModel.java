/*
 * List entry for a "see all" link, carrying a title, a filter string and a display code. The id is
 * fixed at -1, so equalIDs is true for any two instances. equals also needs the same title and
 * filter, and display takes no part in equality or hashing.
 */
package com.prilevio.guitarpro.huawei.data.model;

import java.util.Objects;

public class SeeAllDataModel extends DataModel {

	private final String title;
	private final String filter;
	private final int display;


	public SeeAllDataModel(String title, String filter, int display) {
		super(-1);
		this.title = title;
		this.filter = filter;
		this.display = display;
	}

	public String getFilter() {
		return filter;
	}

	public int getDisplay() {
		return display;
	}


	public String getTitle() {
		return title;
	}


	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof SeeAllDataModel)) return false;
		if(!super.equals(other)) return false;
		SeeAllDataModel otherSeeAllDataModel = (SeeAllDataModel) other;
		return title.equals(otherSeeAllDataModel.title) &&
				filter.equals(otherSeeAllDataModel.filter);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), title, filter);
	}

	@Override
	public boolean equalIDs(Object other) {
		if (!(other instanceof SeeAllDataModel)) return false;
		return super.equalIDs(other);
	}
}
