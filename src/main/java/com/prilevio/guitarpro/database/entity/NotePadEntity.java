/*
 * Room row for a notepad: a title, the file it is stored in, three timestamps, an associated file
 * string and two cached image strings, read and written through the NotePad queries in ScoreDao.
 */
package com.prilevio.guitarpro.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "NotePad")
public class NotePadEntity {
    /**
     * Boxed so a new notepad can be inserted with a null id and have one generated; getId unboxes
     * it and throws NullPointerException while it is still null.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public Long id;

    /**
     * getNotePadTitle looks this up with =, so a notepad with a null title can never be found that
     * way.
     */
    private String title;
    /**
     * Key for getNotePad(String) and getNotePadId; nothing here makes it unique, so with
     * duplicates those methods return just one of the rows.
     */
    private String filename;
    /**
     * Room needs a type converter for the Date fields; DateConverter stores them as epoch
     * milliseconds and keeps null as null.
     */
    private Date databaseTime;
    private Date lastOpenedDate;
    private Date modificationTime;
    private String gpFileAssociated;
    private String cachedLandscapeImage;
    private String cachedPortraitImage;

    public long getId() {
        return id;
    }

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
