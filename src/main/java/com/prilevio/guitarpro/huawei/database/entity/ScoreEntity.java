package com.prilevio.guitarpro.huawei.database.entity;

import java.util.Date;

public class ScoreEntity {
    public Long id;

    /**
     * All link ids are boxed Long, so each may be null; nothing here checks that a linked record
     * exists.
     */
    public Long albumId;
    public Long artistId;
    public Long titleId;
    public Long tabberId;
    public Long musicWriterId;
    public Long copyrightId;
    public Long lyricsId;
    public Long scoreCustomization;

    private String filename;

    private Date databaseTime;
    private Date lastOpenedDate;
    private Date modificationTime;
    /**
     * Boxed, so it has three states: true, false or null.
     */
    private Boolean favorite;
    private String cachedLandscapeImage;
    private String cachedPortraitImage;
    private String arrangement;
    private Float detune;
    private String scoreType;
    private String originalFilename;
    private String revision;
    private String provider;
    private String directory;

    public void setDatabaseTime(Date databaseTime) {
        this.databaseTime = databaseTime;
    }

    public void setLastOpenedDate(Date lastOpenedDate) {
        this.lastOpenedDate = lastOpenedDate;
    }

    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Date getDatabaseTime() {
        return databaseTime;
    }

    public Date getLastOpenedDate() {
        return lastOpenedDate;
    }

    public Date getModificationTime() {
        return modificationTime;
    }

    /**
     * Returns the boxed flag as is; using it directly in a condition while it is null throws
     * NullPointerException on unboxing.
     */
    public Boolean isFavorite() {
        return favorite;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCachedLandscapeImage() {
        return cachedLandscapeImage;
    }

    public void setCachedLandscapeImage(String cachedLandscapeImage) {
        this.cachedLandscapeImage = cachedLandscapeImage;
    }

    public String getCachedPortraitImage() {
        return cachedPortraitImage;
    }

    public void setCachedPortraitImage(String cachedPortraitImage) {
        this.cachedPortraitImage = cachedPortraitImage;
    }

    public String getArrangement() {
        return arrangement;
    }

    public void setArrangement(String arrangement) {
        this.arrangement = arrangement;
    }

    public Float getDetune() {
        return detune;
    }

    public void setDetune(Float detune) {
        this.detune = detune;
    }

    public String getScoreType() {
        return scoreType;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    /**
     * Treats null as not favorite: null becomes true, true becomes false and false becomes true,
     * so after any call the flag is never null.
     */
    public void toggleFavorite() {
        favorite = favorite == null || !favorite;
    }
}
