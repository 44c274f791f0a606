/*
 * Score entry for the mySongBook service, extending ScoreDataModel with free-tab-of-the-day,
 * purchased and arrangement fields.
 */
package com.prilevio.guitarpro.data.model;

public class MsbScoreDataModel extends ScoreDataModel {
    /**
     * Both flags start false and arrangement starts null until their setters run.
     */
    private boolean freeTabOfTheDay;
    private boolean purchased;
    private String arrangement;

    /**
     * Prefix constant for these scores' file names, kept alongside the model.
     */
    public static final String FILE_NAME_PREFIX = "msb://";

    public MsbScoreDataModel(long id, String title) {
        super(id, title);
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
