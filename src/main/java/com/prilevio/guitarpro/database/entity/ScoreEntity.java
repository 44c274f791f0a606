package com.prilevio.guitarpro.database.entity;

import java.util.Date;

/**
 * A score row. The *Id fields refer to metadata rows by id and are boxed, so any of them may be
 * null when that metadata is absent.
 */
public class ScoreEntity {
    public Long id;

    public Long titleId;

    public Long copyrightId;

    public Long artistId;

    public Long albumId;

    public Long lyricsId;

    public Long tabberId;

    public Long musicWriterId;

    private String filename;
    private Date databaseTime;
    private Date lastOpenedDate;
    private Date modificationTime;
    /**
     * Boxed, so the flag can be null as well as true or false.
     */
    private Boolean favorite;

    private String cachedLandscapeImage;
    private String cachedPortraitImage;

    /*
     * Id of the linked score customization entity: metronome, volume etc.
     */
    public Long scoreCustomization;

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
     * May return null. Unboxing it directly throws NullPointerException.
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

    /**
     * Null counts as not favorite, so null or false becomes true and true becomes false. After a
     * call the flag is never null.
     */
    public void toggleFavorite() {
        this.favorite = this.favorite == null || !this.favorite;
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

}
