/*
 * Holds one notepad record as mutable fields: an id, a title, a filename, three timestamps, an
 * associated file name and two cached image strings. Each field is read and written through plain
 * accessors with no checks.
 */
package com.prilevio.guitarpro.huawei.database.entity;

import java.util.Date;

public class NotePadEntity {
    /**
     * Public and boxed, so it can be null and can be set without the setter, while the accessors
     * below use a primitive long.
     */
    public Long id;
    private String title;

    private String filename;

    /**
     * Any of the three dates may be null, and the setters store whatever reference they are given.
     */
    private Date databaseTime;
    private Date lastOpenedDate;
    private Date modificationTime;
    private String gpFileAssociated;
    private String cachedLandscapeImage;
    private String cachedPortraitImage;

    /**
     * Unboxes id, so calling this while id is still null throws NullPointerException.
     */
    public long getId() {
        return id;
    }

    /**
     * Boxes the primitive, so after this call id is never null until the field is assigned
     * directly.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Date getDatabaseTime() {
        return databaseTime;
    }

    public void setDatabaseTime(Date databaseTime) {
        this.databaseTime = databaseTime;
    }

    public Date getLastOpenedDate() {
        return lastOpenedDate;
    }

    public void setLastOpenedDate(Date lastOpenedDate) {
        this.lastOpenedDate = lastOpenedDate;
    }

    public Date getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    public String getGpFileAssociated() {
        return gpFileAssociated;
    }

    public void setGpFileAssociated(String gpFileAssociated) {
        this.gpFileAssociated = gpFileAssociated;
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
}
