package com.prilevio.guitarpro.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Transaction;
import androidx.room.Update;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.prilevio.guitarpro.database.entity.AlbumEntity;
import com.prilevio.guitarpro.database.entity.ArtistEntity;
import com.prilevio.guitarpro.database.entity.CopyrightEntity;
import com.prilevio.guitarpro.database.entity.LyricsEntity;
import com.prilevio.guitarpro.database.entity.MusicWriterEntity;
import com.prilevio.guitarpro.database.entity.NotePadEntity;
import com.prilevio.guitarpro.database.entity.ScoreCustomizationEntity;
import com.prilevio.guitarpro.database.entity.ScoreEntity;
import com.prilevio.guitarpro.database.entity.TabberEntity;
import com.prilevio.guitarpro.database.entity.TitleEntity;
import com.prilevio.guitarpro.database.entity.TrackCustomizationEntity;
import com.prilevio.guitarpro.database.relationship.AlbumWithScores;
import com.prilevio.guitarpro.database.relationship.ArtistWithScores;
import com.prilevio.guitarpro.database.relationship.CopyrightWithScores;
import com.prilevio.guitarpro.database.relationship.LyricsWithScores;
import com.prilevio.guitarpro.database.relationship.MusicWriterWithScores;
import com.prilevio.guitarpro.database.relationship.ScoreWithArtistAndAlbum;
import com.prilevio.guitarpro.database.relationship.ScoreWithInformations;
import com.prilevio.guitarpro.database.relationship.TabberWithScores;
import com.prilevio.guitarpro.database.relationship.TitleWithScores;

import java.util.List;

@Dao
public interface ScoreDao {
    /**
     * Observed list of every artist with its scores; Room emits a new list whenever the tables it
     * reads change.
     */
    @Transaction
    @Query("SELECT * FROM Artist")
    LiveData<List<ArtistWithScores>> getArtists();

    /**
     * Same rows as getArtists(), but read once as a blocking snapshot instead of being observed.
     */
    @Transaction
    @Query("SELECT * FROM Artist")
    List<ArtistWithScores> getArtistsWithScores();

    /**
     * Returns null when no artist has this id; the query is identical to
     * getArtistWithScores(long).
     */
    @Transaction
    @Query("SELECT * FROM Artist WHERE _id = :id")
    ArtistWithScores getArtists(long id);

    @Query("SELECT * FROM Artist WHERE _id = :id")
    ArtistEntity getArtist(long id);

    /**
     * IS rather than = lets a null argument match a row whose name is null, which = never would.
     * Returns null when nothing matches, and a single row even if several share the name.
     */
    @Query("SELECT * FROM Artist WHERE name IS :name")
    ArtistEntity getArtist(String name);

    @Transaction
    @Query("SELECT * FROM Artist WHERE _id = :id")
    ArtistWithScores getArtistWithScores(long id);

    /**
     * The caller builds the SQL. Any value placed in it must be escaped or bound.
     */
    @Transaction
    @RawQuery(observedEntities = {ArtistEntity.class, ScoreEntity.class})
    LiveData<List<ArtistWithScores>> getArtists(SupportSQLiteQuery query);

    @Transaction
    @Query("SELECT * FROM Album")
    LiveData<List<AlbumWithScores>> getAlbums();

    @Transaction
    @Query("SELECT * FROM Album")
    List<AlbumWithScores> getAlbumsWithScores();

    @Transaction
    @Query("SELECT * FROM Album WHERE _id = :id")
    AlbumWithScores getAlbums(long id);

    @Query("SELECT * FROM Album WHERE _id = :id")
    AlbumEntity getAlbum(long id);

    @Query("SELECT * FROM Album WHERE name IS :name")
    AlbumEntity getAlbum(String name);

    @Transaction
    @Query("SELECT * FROM Album WHERE _id = :id")
    AlbumWithScores getAlbumWithScores(long id);

    /**
     * Room re-runs this only when Album or Score changes, so changes to other tables that the
     * caller's SQL reads do not trigger an update.
     */
    @Transaction
    @RawQuery(observedEntities = {AlbumEntity.class, ScoreEntity.class})
    LiveData<List<AlbumWithScores>> getAlbums(SupportSQLiteQuery query);

    /**
     * Finds scores through artist_id, which is indexed. A score whose artist was deleted has
     * artist_id set to null and no longer appears here.
     */
    @Transaction
    @Query("SELECT * FROM Score WHERE artist_id = :id")
    LiveData<List<ScoreWithArtistAndAlbum>> getArtistScores(long id);

    @Transaction
    @Query("SELECT * FROM Score WHERE album_id = :id")
    LiveData<List<ScoreWithArtistAndAlbum>> getAlbumScores(long id);

    @Transaction
    @Query("SELECT * FROM Tabber")
    List<TabberWithScores> getTabbersWithScores();

    @Query("SELECT * FROM Tabber WHERE name IS :name")
    TabberEntity getTabber(String name);

    @Transaction
    @Query("SELECT * FROM MusicWriter")
    List<MusicWriterWithScores> getMusicWriterWithScores();

    @Query("SELECT * FROM MusicWriter WHERE name IS :name")
    MusicWriterEntity getMusicWriter(String name);

    @Transaction
    @Query("SELECT * FROM Copyright")
    List<CopyrightWithScores> getCopyrightsWithScores();

    @Query("SELECT * FROM Copyright WHERE name IS :name")
    CopyrightEntity getCopyright(String name);

    @Transaction
    @Query("SELECT * FROM Lyrics")
    List<LyricsWithScores> getLyricsWithScores();

    @Query("SELECT * FROM Lyrics WHERE name IS :name")
    LyricsEntity getLyrics(String name);

    @Transaction
    @Query("SELECT * FROM Title")
    List<TitleWithScores> getTitlesWithScores();

    /**
     * Boolean columns are stored as 1 or 0, so only scores marked true match; a null favorite is
     * left out, just as false is.
     */
    @Transaction
    @Query("SELECT * FROM Score WHERE favorite = 1")
    LiveData<List<ScoreWithArtistAndAlbum>> getFavorites();

    @Query("SELECT * FROM Score WHERE favorite = 1")
    List<ScoreEntity> getFavoriteScores();

    /**
     * Dates are stored as epoch milliseconds, so DESC puts the most recently opened score first,
     * and scores never opened (null) are excluded.
     */
    @Transaction
    @Query("SELECT * FROM Score WHERE lastOpenedDate IS NOT NULL ORDER BY lastOpenedDate DESC")
    LiveData<List<ScoreWithArtistAndAlbum>> getRecents();

    @Query("SELECT * FROM NotePad")
    LiveData<List<NotePadEntity>> getNotePads();

    /**
     * No observedEntities is needed because the result is a one-off list, not LiveData; the
     * caller's SQL must return NotePad columns so Room can map the rows.
     */
    @RawQuery
    List<NotePadEntity> getNotePads(SupportSQLiteQuery query);

    /**
     * Re-runs when any of the four listed tables changes; changes to other tables that the
     * caller's SQL reads do not trigger it.
     */
    @Transaction
    @RawQuery(observedEntities = {ScoreEntity.class, TitleEntity.class, ArtistEntity.class, AlbumEntity.class})
    LiveData<List<ScoreWithArtistAndAlbum>> getScores(SupportSQLiteQuery query);

    /**
     * Synchronous raw lookups; deletePrefixedScores feeds getPrefixedScores a query with the
     * prefix bound as a value.
     */
    @RawQuery
    List<ScoreEntity> getLocalPrefixedScores(SupportSQLiteQuery query);

    @RawQuery
    List<ScoreEntity> getPrefixedScores(SupportSQLiteQuery query);

    @Transaction
    @Query("SELECT * FROM Score")
    LiveData<List<ScoreWithArtistAndAlbum>> getScoresWithArtistAndAlbum();

    @Query("SELECT * FROM Score")
    List<ScoreEntity> getScores();

    @Query("SELECT * FROM Score WHERE _id = :id")
    ScoreEntity getScore(long id);

    @Query("SELECT * FROM NotePad WHERE _id = :id")
    NotePadEntity getNotePad(long id);

    @Query("SELECT * FROM NotePad WHERE filename = :filename")
    NotePadEntity getNotePad(String filename);

    @Query("SELECT * FROM NotePad WHERE title = :title")
    NotePadEntity getNotePadTitle(String title);

    /**
     * Returns a boxed Long, so an unknown filename gives null rather than 0.
     */
    @Query("SELECT _id FROM Score WHERE filename = :filename")
    Long getScoreId(String filename);

    @Query("SELECT * FROM Score WHERE filename = :filename")
    ScoreEntity getScore(String filename);

    /**
     * The subquery resolves the score's customization id. If the filename is unknown or the score
     * has no customization, _id is compared with NULL, which is never true, and the method returns
     * null.
     */
    @Query("SELECT * FROM ScoreCustomization WHERE _id = (SELECT scoreCustomization_id FROM Score WHERE filename = :filename)")
    ScoreCustomizationEntity getScoreCustomization(String filename);

    /**
     * Every track row for one customization, in no declared order; the index on
     * scoreCustomization_id serves this lookup.
     */
    @Query("SELECT * FROM TrackCustomization WHERE scoreCustomization_id = :id")
    List<TrackCustomizationEntity> getTrackCustomization(long id);

    @Transaction
    @Query("SELECT * FROM Score WHERE filename = :filename")
    ScoreWithInformations getScoreInformation(String filename);

    @Query("SELECT * FROM Title WHERE _id = :id")
    TitleEntity getTitle(long id);

    @Query("SELECT * FROM Title WHERE name IS :name")
    TitleEntity getTitle(String name);

    @Query("SELECT COUNT(*) FROM Score")
    int getScoresCount();

    @Query("SELECT filename FROM Score")
    List<String> getScoreFilenames();

    @Query("SELECT filename FROM NotePad")
    List<String> getNotePadFilenames();

    @Query("SELECT filename FROM Score WHERE _id = :id")
    String getScoreFilename(long id);

    @Query("SELECT filename FROM NotePad WHERE _id = :id")
    String getNotePadFilename(long id);

    /**
     * Uses = where getTitle(String) uses IS, so a null name returns null instead of a title row
     * whose name is null.
     */
    @Query("SELECT _id FROM Title WHERE name = :name")
    Long getTitleID(String name);

    @Query("SELECT _id FROM NotePad WHERE filename = :filename")
    Long getNotePadId(String filename);

    @Delete
    void delete(TrackCustomizationEntity track);

    /**
     * While foreign keys are enforced, a customization that track rows still reference cannot be
     * deleted, so delete its tracks first.
     */
    @Delete
    void delete(ScoreCustomizationEntity scoreCustomization);

    /**
     * Each insert returns the new row id, and Room does not write it back into the entity. The
     * default conflict strategy aborts, so inserting an existing primary key throws.
     */
    @Insert
    long insert(TabberEntity name);

    @Insert
    long insert(AlbumEntity albumEntity);

    @Insert
    long insert(ArtistEntity artistEntity);

    @Insert
    long insert(CopyrightEntity copyrightEntity);

    @Insert
    long insert(LyricsEntity lyricsEntity);

    @Insert
    long insert(MusicWriterEntity musicWriterEntity);

    @Insert
    long insert(TitleEntity titleEntity);

    @Insert
    long insert(ScoreEntity scoreEntity);

    @Insert
    long insert(ScoreCustomizationEntity scoreCustomizationEntity);

    @Insert
    long insert(TrackCustomizationEntity trackCustomizationEntity);

    @Insert
    long insert(NotePadEntity notePadEntity);

    @Update
    void update(NotePadEntity notePadEntity);

    /**
     * Deletes only the Score row; the ScoreCustomization row it points to is left in place.
     */
    @Query("DELETE FROM Score WHERE _id = :id")
    void delete(long id);

    /**
     * Scores that point at this artist remain, with artist_id cleared by the SET_NULL foreign key;
     * the same happens for the other name tables deleted below.
     */
    @Query("DELETE FROM Artist WHERE _id = :id")
    void deleteArtist(long id);

    @Query("DELETE FROM Album WHERE _id = :id")
    void deleteAlbum(long id);

    @Query("DELETE FROM NotePad WHERE _id = :id")
    void deleteNotePad(long id);

    /**
     * Rows are matched by primary key; entities whose ids match no row are skipped.
     */
    @Delete
    void deleteScores(List<ScoreEntity> list);

    @Query("DELETE FROM Title WHERE _id = :id")
    void deleteTitle(long id);

    @Query("DELETE FROM Tabber WHERE _id = :id")
    void deleteTabber(long id);

    @Query("DELETE FROM Lyrics WHERE _id = :id")
    void deleteLyrics(long id);

    @Query("DELETE FROM Copyright WHERE _id = :id")
    void deleteCopyright(long id);

    @Query("DELETE FROM MusicWriter WHERE _id = :id")
    void deleteMusicWriter(long id);

    /**
     * Updates match rows by primary key; an entity whose id matches no row changes nothing.
     */
    @Update
    void update(CopyrightEntity copyrightEntity);

    @Update
    void update(LyricsEntity lyricsEntity);

    @Update
    void update(MusicWriterEntity musicWriterEntity);

    @Update
    void update(TabberEntity tabberEntity);

    @Update
    void update(ScoreEntity some);

    @Update
    void update(ScoreCustomizationEntity some);

    @Update
    void update(TrackCustomizationEntity some);

    // Deletes every score whose filename starts with the given prefix
    default void deletePrefixedScores(String prefix) {
        // The prefix is bound as a value and compared literally, so a '%' or '_' in it matches
        // only itself.
        List<ScoreEntity> scores = getPrefixedScores(new SimpleSQLiteQuery("SELECT * FROM Score WHERE substr(filename, 1, length(?)) = ?", new Object[]{prefix, prefix}));
        // deleteScores removes the fetched rows by primary key. Example: with the prefix scores/
        // (length 7), the filename scores/a.gp has substr scores/ and is deleted, while a null
        // filename or a null prefix gives NULL and matches nothing.
        deleteScores(scores);
    }
}
