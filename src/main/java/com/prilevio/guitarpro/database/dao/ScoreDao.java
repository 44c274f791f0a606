package com.prilevio.guitarpro.database.dao;

import android.database.DatabaseUtils;

import androidx.lifecycle.LiveData;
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

/**
 * Data access for scores, note pads and the named metadata linked to them. LiveData-returning
 * methods deliver results to observers; List and entity returns come back directly to the caller.
 */
public interface ScoreDao {
    LiveData<List<ArtistWithScores>> getArtists();

    List<ArtistWithScores> getArtistsWithScores();

    ArtistWithScores getArtists(long id);

    ArtistEntity getArtist(long id);

    ArtistEntity getArtist(String name);

    ArtistWithScores getArtistWithScores(long id);

    /**
     * The caller builds the SQL. Any value placed in it must be escaped, as deletePrefixedScores
     * does.
     */
    LiveData<List<ArtistWithScores>> getArtists(SupportSQLiteQuery query);

    LiveData<List<AlbumWithScores>> getAlbums();

    List<AlbumWithScores> getAlbumsWithScores();

    AlbumWithScores getAlbums(long id);

    AlbumEntity getAlbum(long id);

    AlbumEntity getAlbum(String name);

    AlbumWithScores getAlbumWithScores(long id);

    LiveData<List<AlbumWithScores>> getAlbums(SupportSQLiteQuery query);

    LiveData<List<ScoreWithArtistAndAlbum>> getArtistScores(long id);

    LiveData<List<ScoreWithArtistAndAlbum>> getAlbumScores(long id);

    List<TabberWithScores> getTabbersWithScores();

    TabberEntity getTabber(String name);

    List<MusicWriterWithScores> getMusicWriterWithScores();

    MusicWriterEntity getMusicWriter(String name);

    List<CopyrightWithScores> getCopyrightsWithScores();

    CopyrightEntity getCopyright(String name);

    List<LyricsWithScores> getLyricsWithScores();

    LyricsEntity getLyrics(String name);

    List<TitleWithScores> getTitlesWithScores();

    LiveData<List<ScoreWithArtistAndAlbum>> getFavorites();

    List<ScoreEntity> getFavoriteScores();

    LiveData<List<ScoreWithArtistAndAlbum>> getRecents();

    LiveData<List<NotePadEntity>> getNotePads();

    List<NotePadEntity> getNotePads(SupportSQLiteQuery query);

    /**
     * Raw query results are mapped to ScoreWithArtistAndAlbum, so the SELECT must return the
     * columns that type needs.
     */
    LiveData<List<ScoreWithArtistAndAlbum>> getScores(SupportSQLiteQuery query);

    List<ScoreEntity> getLocalPrefixedScores(SupportSQLiteQuery query);

    List<ScoreEntity> getPrefixedScores(SupportSQLiteQuery query);

    LiveData<List<ScoreWithArtistAndAlbum>> getScoresWithArtistAndAlbum();

    List<ScoreEntity> getScores();

    ScoreEntity getScore(long id);

    NotePadEntity getNotePad(long id);

    NotePadEntity getNotePad(String filename);

    NotePadEntity getNotePadTitle(String title);

    /**
     * Returns a boxed Long, so callers must handle null rather than unboxing it straight away.
     */
    Long getScoreId(String filename);

    ScoreEntity getScore(String filename);

    ScoreCustomizationEntity getScoreCustomization(String filename);

    List<TrackCustomizationEntity> getTrackCustomization(long id);

    ScoreWithInformations getScoreInformation(String filename);

    TitleEntity getTitle(long id);

    TitleEntity getTitle(String name);

    /**
     * Counts rows in the Score table, so note pads are not included.
     */
    int getScoresCount();

    List<String> getScoreFilenames();

    List<String> getNotePadFilenames();

    String getScoreFilename(long id);

    String getNotePadFilename(long id);

    Long getTitleID(String name);

    Long getNotePadId(String filename);

    void delete(TrackCustomizationEntity track);

    void delete(ScoreCustomizationEntity scoreCustomization);

    /**
     * Each insert returns a long, which callers use as the row id for linking, for example
     * ScoreEntity.titleId.
     */
    long insert(TabberEntity name);

    long insert(AlbumEntity albumEntity);

    long insert(ArtistEntity artistEntity);

    long insert(CopyrightEntity copyrightEntity);

    long insert(LyricsEntity lyricsEntity);

    long insert(MusicWriterEntity musicWriterEntity);

    long insert(TitleEntity titleEntity);

    long insert(ScoreEntity scoreEntity);

    long insert(ScoreCustomizationEntity scoreCustomizationEntity);

    long insert(TrackCustomizationEntity trackCustomizationEntity);

    long insert(NotePadEntity notePadEntity);

    void update(NotePadEntity notePadEntity);

    void delete(long id);

    void deleteArtist(long id);

    void deleteAlbum(long id);

    void deleteNotePad(long id);

    /**
     * Takes whole entities rather than ids, so the list usually comes from a query such as
     * getPrefixedScores.
     */
    void deleteScores(List<ScoreEntity> list);

    void deleteTitle(long id);

    void deleteTabber(long id);

    void deleteLyrics(long id);

    void deleteCopyright(long id);

    void deleteMusicWriter(long id);

    void update(CopyrightEntity copyrightEntity);

    void update(LyricsEntity lyricsEntity);

    void update(MusicWriterEntity musicWriterEntity);

    void update(TabberEntity tabberEntity);

    void update(ScoreEntity some);

    void update(ScoreCustomizationEntity some);

    void update(TrackCustomizationEntity some);

    // Deletes every score whose filename starts with the given prefix
    default void deletePrefixedScores(String prefix) {
        // The "%" is appended before escaping, so the quotes wrap the whole pattern. For example,
        // prefix "demo/" becomes 'demo/%' and "it's" becomes 'it''s%'. A '%' or '_' inside prefix
        // still acts as a LIKE wildcard.
        List<ScoreEntity> scores = getPrefixedScores(new SimpleSQLiteQuery("SELECT * FROM Score WHERE filename LIKE " + DatabaseUtils.sqlEscapeString(prefix + "%")));
        // An empty match list deletes nothing.
        deleteScores(scores);
    }
}
