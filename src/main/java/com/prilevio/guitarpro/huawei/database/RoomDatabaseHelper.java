package com.prilevio.guitarpro.huawei.database;

import com.prilevio.guitarpro.huawei.database.dao.ScoreDao;
import com.prilevio.guitarpro.huawei.database.entity.AlbumEntity;
import com.prilevio.guitarpro.huawei.database.entity.ArtistEntity;
import com.prilevio.guitarpro.huawei.database.entity.CopyrightEntity;
import com.prilevio.guitarpro.huawei.database.entity.LyricsEntity;
import com.prilevio.guitarpro.huawei.database.entity.MusicWriterEntity;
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
import com.prilevio.guitarpro.huawei.database.relationship.TabberWithScores;
import com.prilevio.guitarpro.huawei.database.relationship.TitleWithScores;
import com.prilevio.guitarpro.huawei.network.msb.MsbTab;
import com.prilevio.guitarpro.huawei.util.ConvertHelper;

import java.util.Date;
import java.util.List;

public class RoomDatabaseHelper {
    /**
     * Also the base of the numbered names from getNextUntitledTitle.
     */
    public static final String EMPTY_TITLE = "Untitled";
    private static final String EMPTY_ARTIST = "Unknown artist";
    private static final String EMPTY_ALBUM = "Unknown album";

    public static final String RESOURCE_ID_INTENT_KEY = "RESOURCE_ID_INTENT_KEY";
    public static final String PRIMARY_KEY_INTENT_KEY = "PRIMARY_KEY_INTENT_KEY";
    public static final String LOCKED_PASSWORD_INTENT_KEY = "LOCKED_PASSWORD_INTENT_KEY";


    /**
     * False for null, "" and whitespace-only text such as "  ", which all count as missing.
     */
    public static boolean isValidString(String candidate) {
        return ((candidate != null) && (!candidate.trim().isEmpty()));
    }

    /**
     * For example, "  " and null give "Untitled", while " Song " is kept as is, untrimmed.
     */
    public static String nonNullableTitle(String s) {
        return (!isValidString(s)) ? EMPTY_TITLE : s;
    }

    public static String nonNullableArtist(String s) {
        return (!isValidString(s)) ? EMPTY_ARTIST : s;
    }

    public static String nonNullableAlbum(String s) {
        return (!isValidString(s)) ? EMPTY_ALBUM : s;
    }

    /**
     * Looks up the normalized name and inserts it only when missing, so all blank titles share one
     * "Untitled" row. Returns the existing row ID or the ID from the insert.
     */
    public static long retrieveOrAddTitleEntity(ScoreDao scoreDao, String title) {
        final String titleName = nonNullableTitle(title);
        TitleEntity titleEntity = scoreDao.getTitle(titleName);
        long titleRowId = (titleEntity != null) ?
                titleEntity.id : scoreDao.insert(new TitleEntity(titleName));
        return titleRowId;
    }

    public static long retrieveOrAddArtistEntity(ScoreDao scoreDao, String artist) {
        final String artistName = nonNullableArtist(artist);
        ArtistEntity artistEntity = scoreDao.getArtist(artistName);
        long artistRowId = (artistEntity != null)
                ? artistEntity.id
                : scoreDao.insert(new ArtistEntity(artistName));
        return artistRowId;
    }

    public static long retrieveOrAddAlbumEntity(ScoreDao scoreDao, String album) {
        final String albumName = nonNullableAlbum(album);
        AlbumEntity albumEntity = scoreDao.getAlbum(albumName);
        long albumRowId = (albumEntity != null) ?
                albumEntity.id : scoreDao.insert(new AlbumEntity(albumName));
        return albumRowId;
    }

    /**
     * Unlike title, artist and album, the value is not normalized, so null and blank strings reach
     * getCopyright and the new entity unchanged. The same holds for lyrics, music writer and
     * tabber.
     */
    public static long retrieveOrAddCopyrightEntity(ScoreDao scoreDao, String copyright) {
        final String copyrightName = copyright;
        CopyrightEntity copyrightEntity = scoreDao.getCopyright(copyrightName);
        long copyrightRowId = (copyrightEntity != null) ?
                copyrightEntity.id : scoreDao.insert(new CopyrightEntity(copyrightName));
        return copyrightRowId;
    }

    public static long retrieveOrAddLyricsEntity(ScoreDao scoreDao, String lyrics) {
        final String lyricsString = lyrics;
        LyricsEntity lyricsEntity = scoreDao.getLyrics(lyricsString);
        long lyricsRowId = (lyricsEntity != null) ?
                lyricsEntity.id : scoreDao.insert(new LyricsEntity(lyricsString));
        return lyricsRowId;
    }

    public static long retrieveOrAddMusicWriterEntity(ScoreDao scoreDao, String musicWriter) {
        final String musicWriterString = musicWriter;
        MusicWriterEntity musicWriterEntity = scoreDao.getMusicWriter(musicWriterString);
        long musicWriterRowId = (musicWriterEntity != null) ?
                musicWriterEntity.id : scoreDao.insert(new MusicWriterEntity(musicWriterString));
        return musicWriterRowId;
    }

    public static long retrieveOrAddTabberEntity(ScoreDao scoreDao, String tabber) {
        final String tabberString = tabber;
        TabberEntity tabberEntity = scoreDao.getTabber(tabberString);
        long tabberRowId = (tabberEntity != null) ?
                tabberEntity.id : scoreDao.insert(new TabberEntity(tabberString));
        return tabberRowId;
    }

    /**
     * When no customization exists for the resource ID, an empty one is inserted, its generated ID
     * is stored on the entity, and the score row is updated to point at it. If there is no score
     * row, the new customization stays unlinked.
     */
    public static ScoreCustomizationEntity retrieveOrAddScoreCustomizationEntity(
            ScoreDao scoreDao, String scoreResourceID) {
        ScoreCustomizationEntity scoreCustomizationEntity =
                scoreDao.getScoreCustomization(scoreResourceID);
        if (scoreCustomizationEntity == null) {
            scoreCustomizationEntity = new ScoreCustomizationEntity();
            scoreCustomizationEntity.id = scoreDao.insert(scoreCustomizationEntity);

            ScoreEntity scoreEntity = scoreDao.getScore(scoreResourceID);
            if (scoreEntity != null) {
                scoreEntity.scoreCustomization = scoreCustomizationEntity.id;
                scoreDao.update(scoreEntity);
            }
        }

        return scoreCustomizationEntity;
    }

    /**
     * Scans the track rows of the score customization and returns the first one with a matching
     * index. Otherwise it inserts a new row for that index and fills in its generated ID.
     */
    private static TrackCustomizationEntity retrieveOrAddTrackCustomizationEntity(
            ScoreDao scoreDao, long scoreCustomizationID, int trackIndex) {

        List<TrackCustomizationEntity> trackCustomizationEntities =
                scoreDao.getTrackCustomization(scoreCustomizationID);
        for (TrackCustomizationEntity tce : trackCustomizationEntities) {
            if (tce.getTrackIndex() == trackIndex) return tce;
        }

        TrackCustomizationEntity newTrackCustomizationEntity =
                new TrackCustomizationEntity(scoreCustomizationID, trackIndex);
        newTrackCustomizationEntity.id = scoreDao.insert(newTrackCustomizationEntity);

        return newTrackCustomizationEntity;
    }

    /**
     * The score-level row is ensured first because track rows are keyed by its ID.
     */
    public static TrackCustomizationEntity retrieveOrAddTrackCustomizationEntityFromScore(
            ScoreDao scoreDao, String scoreResourceID, int trackIndex) {
        long scoreCustomizationID = retrieveOrAddScoreCustomizationEntity(
                scoreDao, scoreResourceID).id;
        return retrieveOrAddTrackCustomizationEntity(scoreDao, scoreCustomizationID, trackIndex);
    }

    /**
     * Tries "Untitled", then "Untitled 1", "Untitled 2" and so on. If "Untitled" and "Untitled 1"
     * are taken, the pre-increment makes the third check "Untitled 2", which is returned when
     * free.
     */
    public static String getNextUntitledTitle(ScoreDao scoreDao) {
        String extender = "";
        int extensionIndex = 0;
        while (scoreDao.getTitleID(EMPTY_TITLE + extender) != null)
            extender = " " + ++extensionIndex;

        return EMPTY_TITLE + extender;
    }

    /**
     * Same numbering as getNextUntitledTitle, with "MyMusic" as the base and checked against note
     * pad titles.
     */
    public static String getNextDefaultNotePadTitle(ScoreDao scoreDao) {
        String defaultTitle = "MyMusic";
        String extender = "";
        int extensionIndex = 0;
        while (scoreDao.getNotePadTitle(defaultTitle + extender) != null)
            extender = " " + ++extensionIndex;

        return defaultTitle + extender;
    }

    /**
     * The returned entity is not inserted yet, but its title, artist and album rows are found or
     * created now, so those rows exist even if the caller never saves it. All three dates share
     * one instant.
     */
    public static ScoreEntity convertFromMsbTab(ScoreDao scoreDao, MsbTab msbTab) {
        ScoreEntity scoreEntity = new ScoreEntity();

        scoreEntity.setFilename(ConvertHelper.makeMsbFilename(msbTab.getResId()));

        Date now = new Date(System.currentTimeMillis());
        scoreEntity.setDatabaseTime(now);
        scoreEntity.setModificationTime(now);
        scoreEntity.setLastOpenedDate(now);

        scoreEntity.titleId = retrieveOrAddTitleEntity(scoreDao, msbTab.getTitle());
        scoreEntity.artistId = retrieveOrAddArtistEntity(scoreDao, msbTab.getArtist());
        scoreEntity.albumId = retrieveOrAddAlbumEntity(scoreDao, msbTab.getAlbum());
        scoreEntity.setFavorite(false);
        scoreEntity.setArrangement(msbTab.getArrangement());

        return scoreEntity;
    }

    /**
     * A metadata row is deleted when its related score list is empty; each sweep below works the
     * same way.
     */
    private static void deleteEmptyTitles(ScoreDao dao) {
        for (TitleWithScores titleWithScores : dao.getTitlesWithScores())
            if (titleWithScores.scoreEntities.isEmpty())
                dao.deleteTitle(titleWithScores.id);
    }

    private static void deleteEmptyArtists(ScoreDao dao) {
        for (ArtistWithScores artistWithScores : dao.getArtistsWithScores())
            if (artistWithScores.scoreEntities.isEmpty())
                dao.deleteArtist(artistWithScores.id);
    }

    private static void deleteEmptyAlbums(ScoreDao dao) {
        for (AlbumWithScores albumWithScores : dao.getAlbumsWithScores())
            if (albumWithScores.scoreEntities.isEmpty())
                dao.deleteAlbum(albumWithScores.id);
    }

    private static void deleteEmptyCopyrights(ScoreDao dao) {
        for (CopyrightWithScores copyrightWithScores : dao.getCopyrightsWithScores()) {
            if (copyrightWithScores.scoreEntities.isEmpty())
                dao.deleteCopyright(copyrightWithScores.id);
        }
    }

    private static void deleteEmptyLyrics(ScoreDao dao) {
        for (LyricsWithScores lyricsWithScores : dao.getLyricsWithScores()) {
            if (lyricsWithScores.scoreEntities.isEmpty())
                dao.deleteLyrics(lyricsWithScores.id);
        }
    }

    private static void deleteEmptyMusicWriter(ScoreDao dao) {
        for (MusicWriterWithScores musicWriterWithScores : dao.getMusicWriterWithScores()) {
            if (musicWriterWithScores.scoreEntities.isEmpty())
                dao.deleteMusicWriter(musicWriterWithScores.id);
        }
    }

    private static void deleteEmptyTabbers(ScoreDao dao) {
        for (TabberWithScores tabberWithScores : dao.getTabbersWithScores())
            if (tabberWithScores.scoreEntities.isEmpty())
                dao.deleteTabber(tabberWithScores.id);
    }

    /**
     * Each sweep queries and deletes on its own. Run this after scores are removed or relinked so
     * the rows they left behind are cleared.
     */
    public static void deleteEmptyEntities(ScoreDao dao) {
        // delete metadata entries no longer referenced by any score

        deleteEmptyTitles(dao);
        deleteEmptyAlbums(dao);
        deleteEmptyArtists(dao);
        deleteEmptyCopyrights(dao);
        deleteEmptyLyrics(dao);
        deleteEmptyMusicWriter(dao);
        deleteEmptyTabbers(dao);
    }
}
