package com.prilevio.guitarpro.huawei.data.model;

/**
 * Does not override equals, so the purchase, tab-of-the-day and arrangement fields never take part
 * in comparisons made here.
 */
public class MsbScoreDataModel extends ScoreDataModel {

	public static final String FILE_NAME_PREFIX = "msb://";

	private boolean freeTabOfTheDay;
	private boolean purchased;
	private String arrangement;

	public MsbScoreDataModel(long id, String fileName) {
		super(id, fileName);
	}

	public boolean isFreeTabOfTheDay() {
		return freeTabOfTheDay;
	}

	public void setFreeTabOfTheDay(boolean freeTabOfTheDay) {
		this.freeTabOfTheDay = freeTabOfTheDay;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	public String getArrangement() {
		return arrangement;
	}

	public void setArrangement(String arrangement) {
		this.arrangement = arrangement;
	}


}
