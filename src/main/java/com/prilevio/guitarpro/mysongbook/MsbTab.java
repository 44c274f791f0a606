/*
 * Mutable bean for one catalogue tab: identifier, descriptive text, user flags, creation date,
 * price and download URL. Each field is read and written only through its getter and setter pair,
 * with no checks or conversion. The int and boolean fields start at 0 and false, and the others at
 * null, until they are set.
 */
package com.prilevio.guitarpro.mysongbook;

import java.util.Date;

/**
 * A tab of the MySongBook catalogue, as read by MsbConvertHelpers.tabFromJson. The favorite,
 * purchased and free-tab flags are refreshed from the user's lists.
 */
public class MsbTab {
    /**
     * Resource identifier; until it is set it reads 0, the default for an int.
     */
    private int resId;
    private String title;
    private String artist;
    private String album;
    private String arrangement;
    /**
     * The getter for this flag is named getFavorite, not isFavorite like the other flags, so any
     * code that looks up properties by name must use that name.
     */
    private boolean favorite;
    private boolean purchased;
    private boolean freeTabOfTheDay;
    /**
     * The Date is stored and returned as the same reference, with no copy, so changing the object
     * a caller passed in or got back also changes this tab.
     */
    private Date createdAt;
    /**
     * Price in credits; it reads 0 until set, so a value of 0 alone does not show whether a price
     * was ever read.
     */
    private int creditPrice;
    private String tabUrl;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArrangement() {
        return arrangement;
    }

    public void setArrangement(String arrangement) {
        this.arrangement = arrangement;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isFreeTabOfTheDay() {
        return freeTabOfTheDay;
    }

    public void setFreeTabOfTheDay(boolean freeTabOfTheDay) {
        this.freeTabOfTheDay = freeTabOfTheDay;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getCreditPrice() {
        return creditPrice;
    }

    public void setCreditPrice(int creditPrice) {
        this.creditPrice = creditPrice;
    }

    public String getTabUrl() {
        return tabUrl;
    }

    public void setTabUrl(String tabUrl) {
        this.tabUrl = tabUrl;
    }
}
