/*
 * Declares data access for a score library: lookups of scores, of the named records they point to,
 * of notepads, and of per-score and per-track customizations, plus insert, update and delete for
 * each kind. Reads come in two styles: LiveData for observers, and plain return values for direct
 * calls. Several reads accept a SupportSQLiteQuery that the caller builds with its own SQL and
 * bound arguments. The only method with a body, deletePrefixedScores, chains getPrefixedScores
 * into deleteScore, so its behaviour depends on how those two are implemented.
 */
package com.prilevio.guitarpro.huawei.database.dao;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.prilevio.guitarpro.huawei.database.entity.AlbumEntity;
import com.prilevio.guitarpro.huawei.database.entity.ArtistEntity;
import com.prilevio.guitarpro.huawei.database.entity.CopyrightEntity;
import com.prilevio.guitarpro.huawei.database.entity.LyricsEntity;
import com.prilevio.guitarpro.huawei.database.entity.MusicWriterEntity;
import com.prilevio.guitarpro.huawei.database.entity.NotePadEntity;
import com.prilevio.guitarpro.huawei.database.entity.ScoreCustomizationEntity;
import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;
import com.prilevio.guitarpro.huawei.database.entity.TabberEntity;
import com.prilevio.guitarpro.huawei.database.entity.TitleEntity;
import com.prilevio.guitarpro.huawei.database.entity.TrackCustomizationEntity;
import com.prilevio.guitarpro.huawei.database.relationship.AlbumWithScores;
import com.prilevio.guitarpro.huawei.database.relationship.ArtistWithScores;
import com.prilevio.guitarpro.huawei.database.relationship.CopyrightWithScores;
import com.prilevio.guitarpro.huawei.database.relationship.LyricsWithScores;
import com.prilevio.guitarpro.huawei.database.relationship.MusicWriterWithScores;
import com.prilevio.guitarpro.huawei.database.relationship.ScoreWithArtistAndAlbum;
import com.prilevio.guitarpro.huawei.database.relationship.ScoreWithInformations;
import com.prilevio.guitarpro.huawei.database.relationship.TabberWithScores;
import com.prilevio.guitarpro.huawei.database.relationship.TitleWithScores;

import java.util.List;

public interface ScoreDao {

    /*
     * Select queries
     */
    int getScoresCount();

    List<String> getScoreFilenames();

    String getScoreFilename(long scoreId);

    ScoreEntity getScore(String filename);

    ScoreEntity getScore(long id);

    /**
     * Returns a boxed Long, so a caller that assigns the result to a long must first check for
     * null, or unboxing throws NullPointerException; getTitleID and getNotePadId below share this.
     */
    Long getScoreId(String filename);

    ScoreWithInformations getScoreInformation(String filename);

    AlbumWithScores getAlbumWithScores(long albumId);

    ArtistWithScores getArtistWithScores(long artistId);

    List<AlbumWithScores> getAlbumsWithScores();

    List<ArtistWithScores> getArtistsWithScores();

    List<TitleWithScores> getTitlesWithScores();

    List<TabberWithScores> getTabbersWithScores();

    List<MusicWriterWithScores> getMusicWriterWithScores();

    /*
     * Select all queries
     */
    List<ScoreEntity> getScores();

    LiveData<List<NotePadEntity>> getNotePads();

    /**
     * The caller supplies both the SQL and its bound arguments; unlike the no-argument overload
     * above, the result is a plain list returned directly instead of LiveData.
     */
    List<NotePadEntity> getNotePads(SupportSQLiteQuery query);

    LiveData<List<AlbumWithScores>> getAlbums();

    LiveData<List<AlbumWithScores>> getAlbums(SupportSQLiteQuery query);

    /**
     * Has the same name as the two LiveData overloads, but a long argument selects this one, which
     * returns a single AlbumWithScores directly.
     */
    AlbumWithScores getAlbums(long albumId);

    LiveData<List<ScoreWithArtistAndAlbum>> getAlbumScores(long albumId);

    LiveData<List<ArtistWithScores>> getArtists();

    LiveData<List<ArtistWithScores>> getArtists(SupportSQLiteQuery query);

    /**
     * As with getAlbums(long), the long-id overload returns one result directly rather than
     * through LiveData.
     */
    ArtistWithScores getArtists(long artistId);

    LiveData<List<ScoreWithArtistAndAlbum>> getArtistScores(long artistId);

    LiveData<List<ScoreWithArtistAndAlbum>> getRecents();

    LiveData<List<ScoreWithArtistAndAlbum>> getFavorites();

    LiveData<List<ScoreWithArtistAndAlbum>> getScoresWithArtistAndAlbum();

    LiveData<List<ScoreWithArtistAndAlbum>> getScores(SupportSQLiteQuery query);

    /**
     * Returns its rows synchronously; deletePrefixedScores below relies on that to have the whole
     * list before it starts deleting.
     */
    List<ScoreEntity> getPrefixedScores(SupportSQLiteQuery query);

    /*
     * Top contributors queries
     */
    MusicWriterEntity getMusicWriter(String value);

    TabberEntity getTabber(String value);

    TitleEntity getTitle(String value);

    Long getTitleID(String value);

    TitleEntity getTitle(long id);

    ArtistEntity getArtist(String value);

    ArtistEntity getArtist(long id);

    AlbumEntity getAlbum(String value);

    AlbumEntity getAlbum(long id);

    NotePadEntity getNotePadTitle(String value);

    String getNotePadFilename(long notePadId);

    NotePadEntity getNotePad(long id);

    NotePadEntity getNotePad(String filename);

    Long getNotePadId(String filename);

    List<String> getNotePadFilenames();

    LyricsEntity getLyrics(String value);

    List<LyricsWithScores> getLyricsWithScores();

    CopyrightEntity getCopyright(String value);

    List<CopyrightWithScores> getCopyrightsWithScores();

    /*
     * Insert queries
     */
    long insert(TabberEntity obj);

    long insert(TitleEntity obj);

    long insert(ArtistEntity obj);

    long insert(AlbumEntity obj);

    long insert(NotePadEntity obj);

    long insert(MusicWriterEntity obj);

    long insert(CopyrightEntity obj);

    long insert(LyricsEntity obj);

    long insert(ScoreCustomizationEntity obj);

    long insert(TrackCustomizationEntity obj);

    long insert(ScoreEntity obj);

    /*
     * Update Queries
     */
    void update(TabberEntity obj);

    void update(MusicWriterEntity obj);

    void update(LyricsEntity obj);

    void update(CopyrightEntity obj);

    void update(NotePadEntity obj);

    void update(ScoreCustomizationEntity obj);

    void update(TrackCustomizationEntity obj);

    void update(ScoreEntity obj);

    /*
     * Delete queries
     */
    void delete(TrackCustomizationEntity obj);

    void delete(ScoreCustomizationEntity obj);

    /**
     * The single-score delete that deletePrefixedScores invokes once per match.
     */
    void deleteScore(ScoreEntity obj);

    void deleteLyrics(long id);

    void deleteTabber(long id);

    void deleteMusicWriter(long id);

    void deleteTitle(long id);

    void deleteAlbum(long id);

    void deleteArtist(long id);

    void deleteNotePad(long id);

    /**
     * Takes only an id, so a long argument resolves here and never to the entity-typed delete
     * overloads.
     */
    void delete(long id);

    void deleteCopyright(long id);

    /*
     * Relationships
     */
    List<TrackCustomizationEntity> getTrackCustomization(long scoreCustomization);

    ScoreCustomizationEntity getScoreCustomization(String scoreId);

    /**
     * Deletes every score whose filename starts with prefix. For example, the prefix "dl/" matches
     * "dl/song.gp" but not "x/dl/song.gp". An empty prefix matches every score
     * with a non-null filename. When nothing matches, nothing is deleted.
     */
    default void deletePrefixedScores(String prefix) {
        // The prefix is bound as a value, so it cannot close a string literal early.
        List<ScoreEntity> scores = getPrefixedScores(new SimpleSQLiteQuery("SELECT * FROM Score WHERE substr(filename, 1, length(?)) = ?", new Object[]{prefix, prefix}));
        // Deletes one row at a time through deleteScore rather than in a single statement, so each
        // removal goes through whatever that method does, and an empty result skips the loop. A
        // null prefix makes both comparisons with the bound value NULL, so no row matches and
        // nothing is deleted.
        for (ScoreEntity score : scores) {
            deleteScore(score);
        }
    }
}
