/*
 * Room row for one score in the library: its file, timestamps, favorite flag, cached images and
 * arrangement details, plus nullable foreign keys to the name tables and to its playback
 * customization. ScoreDao filters on these columns, for example favorite for the favorites list
 * and lastOpenedDate for recents. Three @Ignore fields live only in memory and are never saved.
 */
package com.prilevio.guitarpro.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Every foreign key uses SET_NULL, so deleting a referenced title, artist, album or other parent
 * row keeps the score and clears that column. Each foreign-key column is indexed, which serves the
 * by-artist and by-album queries and spares the parent-delete check a full table scan.
 */
@Entity(tableName = "Score",
        foreignKeys = {
                @ForeignKey(entity = TitleEntity.class, parentColumns = "_id", childColumns = "title_id",
                        onDelete = ForeignKey.SET_NULL),
                @ForeignKey(entity = AlbumEntity.class, parentColumns = "_id", childColumns = "album_id",
                        onDelete = ForeignKey.SET_NULL),
                @ForeignKey(entity = ArtistEntity.class, parentColumns = "_id", childColumns = "artist_id",
                        onDelete = ForeignKey.SET_NULL),
                @ForeignKey(entity = CopyrightEntity.class, parentColumns = "_id", childColumns = "copyright_id",
                        onDelete = ForeignKey.SET_NULL),
                @ForeignKey(entity = LyricsEntity.class, parentColumns = "_id", childColumns = "lyrics_id",
                        onDelete = ForeignKey.SET_NULL),
                @ForeignKey(entity = MusicWriterEntity.class, parentColumns = "_id", childColumns = "musicwriter_id",
                        onDelete = ForeignKey.SET_NULL),
                @ForeignKey(entity = TabberEntity.class, parentColumns = "_id", childColumns = "tabber_id",
                        onDelete = ForeignKey.SET_NULL),
                @ForeignKey(entity = ScoreCustomizationEntity.class, parentColumns = "_id", childColumns = "scoreCustomization_id",
                        onDelete = ForeignKey.SET_NULL)},
        indices = {@Index("title_id"), @Index("artist_id"), @Index("album_id"), @Index("copyright_id"), @Index("lyrics_id"), @Index("musicwriter_id"), @Index("tabber_id"), @Index("scoreCustomization_id")})
public class ScoreEntity {
    // Null before insertion so SQLite assigns the id; ScoreDao.insert returns the generated value
    // instead of setting it here.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public Long id;

    // Public boxed references; null means no linked row, either because none was set or because
    // SET_NULL cleared it.
    @ColumnInfo(name = "title_id")
    public Long titleId;

    @ColumnInfo(name = "copyright_id")
    public Long copyrightId;

    @ColumnInfo(name = "artist_id")
    public Long artistId;

    @ColumnInfo(name = "album_id")
    public Long albumId;

    @ColumnInfo(name = "lyrics_id")
    public Long lyricsId;

    @ColumnInfo(name = "tabber_id")
    public Long tabberId;

    @ColumnInfo(name = "musicwriter_id")
    public Long musicWriterId;

    // Several ScoreDao queries and deletePrefixedScores use this as their lookup key, yet no
    // unique constraint is declared on it.
    private String filename;
    private Date databaseTime;
    private Date lastOpenedDate;
    private Date modificationTime;
    // Nullable and stored as 1, 0 or null; the DAO queries count only 1 as a favorite.
    private Boolean favorite;

    private String cachedLandscapeImage;
    private String cachedPortraitImage;

    /*
     * Id of the linked score customization entity: metronome, volume etc.
     */
    @ColumnInfo(name = "scoreCustomization_id")
    public Long scoreCustomization;

    private String arrangement;

    private Float detune;

    private String scoreType;

    private String originalFilename;

    // Room ignores these three fields, so they are null on every entity it reads back, and the
    // class gives them no accessors.
    @Ignore
    private String revision;

    @Ignore
    private String provider;

    @Ignore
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

    // Returns the boxed value, which can be null; unboxing it without a check throws
    // NullPointerException.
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

    // null or false becomes true, and true becomes false; for example, a score never marked (null)
    // becomes a favorite on the first toggle. The change is saved only by calling
    // update(ScoreEntity).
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
