package com.prilevio.guitarpro.database;

import com.prilevio.guitarpro.database.dao.ScoreDao;
import com.prilevio.guitarpro.database.entity.AlbumEntity;
import com.prilevio.guitarpro.database.entity.ArtistEntity;
import com.prilevio.guitarpro.database.entity.CopyrightEntity;
import com.prilevio.guitarpro.database.entity.LyricsEntity;
import com.prilevio.guitarpro.database.entity.MusicWriterEntity;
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
import com.prilevio.guitarpro.database.relationship.TabberWithScores;
import com.prilevio.guitarpro.database.relationship.TitleWithScores;
import com.prilevio.guitarpro.mysongbook.MsbTab;
import com.prilevio.guitarpro.util.ConvertHelper;

import java.util.Date;
import java.util.List;

public class RoomDatabaseHelper {
    public static final String LOCKED_PASSWORD_INTENT_KEY = "LOCKED_PASSWORD_INTENT_KEY";
    public static final String PRIMARY_KEY_INTENT_KEY = "PRIMARY_KEY_INTENT_KEY";
    public static final String RESOURCE_ID_INTENT_KEY = "RESOURCE_ID_INTENT_KEY";

    public static final String EMPTY_TITLE = "Untitled";
    public static final String EMPTY_ARTIST = "Unknown artist";
    public static final String EMPTY_ALBUM = "Unknown album";

    /**
     * Null, empty and whitespace-only strings are invalid; "  " fails, while " a " passes.
     */
    public static boolean isValidString(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * A valid title is returned untrimmed; null or blank maps to the shared placeholder, so all
     * untitled scores point at one title row.
     */
    public static String nonNullableTitle(String title) {
        return isValidString(title) ? title : EMPTY_TITLE;
    }

    public static String nonNullableArtist(String artist) {
        return isValidString(artist) ? artist : EMPTY_ARTIST;
    }

    public static String nonNullableAlbum(String album) {
        return isValidString(album) ? album : EMPTY_ALBUM;
    }


    /**
     * The title is normalized first, so the lookup and the insert both use the placeholder for
     * blank input. The result is the existing row's id or the id returned by insert.
     */
    public static long retrieveOrAddTitleEntity(ScoreDao scoreDao, String titleParam) {
        titleParam = nonNullableTitle(titleParam);

        TitleEntity title = scoreDao.getTitle(titleParam);
        if (title != null) {
            return title.id;
        } else {
            return scoreDao.insert(new TitleEntity(titleParam));
        }
    }

    public static long retrieveOrAddArtistEntity(ScoreDao scoreDao, String artistParam) {
        artistParam = nonNullableArtist(artistParam);

        ArtistEntity artist = scoreDao.getArtist(artistParam);
        if (artist != null) {
            return artist.id;
        } else {
            return scoreDao.insert(new ArtistEntity(artistParam));
        }
    }

    public static long retrieveOrAddAlbumEntity(ScoreDao scoreDao, String albumParam) {
        albumParam = nonNullableAlbum(albumParam);

        AlbumEntity album = scoreDao.getAlbum(albumParam);
        if (album != null) {
            return album.id;
        } else {
            return scoreDao.insert(new AlbumEntity(albumParam));
        }
    }

    public static long retrieveOrAddCopyrightEntity(ScoreDao scoreDao, String originalCopyright) {
        CopyrightEntity copyright = scoreDao.getCopyright(originalCopyright);
        if (copyright != null) {
            return copyright.id;
        } else {
            return scoreDao.insert(new CopyrightEntity(originalCopyright));
        }
    }

    public static long retrieveOrAddLyricsEntity(ScoreDao scoreDao, String originalLyrics) {
        LyricsEntity lyrics = scoreDao.getLyrics(originalLyrics);
        if (lyrics != null) {
            return lyrics.id;
        } else {
            return scoreDao.insert(new LyricsEntity(originalLyrics));
        }
    }

    public static long retrieveOrAddMusicWriterEntity(ScoreDao scoreDao, String originalMusicWriter) {
        MusicWriterEntity musicWriter = scoreDao.getMusicWriter(originalMusicWriter);
        if (musicWriter != null) {
            return musicWriter.id;
        } else {
            return scoreDao.insert(new MusicWriterEntity(originalMusicWriter));
        }
    }

    public static long retrieveOrAddTabberEntity(ScoreDao scoreDao, String originalTabber) {
        TabberEntity tabber = scoreDao.getTabber(originalTabber);
        if (tabber != null) {
            return tabber.id;
        } else {
            return scoreDao.insert(new TabberEntity(originalTabber));
        }
    }

    /**
     * Creates an empty customization row when none is found for the resource and links it to the
     * resource's Score row. If that Score row does not exist, the new row is returned unlinked.
     */
    public static ScoreCustomizationEntity retrieveOrAddScoreCustomizationEntity
            (ScoreDao scoreDao, String resourceID) {

        ScoreCustomizationEntity score = scoreDao.getScoreCustomization(resourceID);
        if (score == null) {
            score = new ScoreCustomizationEntity();
            score.id = scoreDao.insert(score);

            ScoreEntity entity = scoreDao.getScore(resourceID);
            if (entity == null) return score;

            entity.scoreCustomization = score.id;
            scoreDao.update(entity);
        }

        return score;
    }

    /**
     * Scans the score's track rows linearly for the given index and returns the first match.
     * Otherwise it inserts a new row and stores the generated id on it before returning.
     */
    private static TrackCustomizationEntity retrieveOrAddTrackCustomizationEntity
            (ScoreDao scoreDao, long scoreCustomizationId, int index) {

        List<TrackCustomizationEntity> customizationList = scoreDao
                .getTrackCustomization(scoreCustomizationId);
        for (TrackCustomizationEntity t : customizationList) {
            if (t.getTrackIndex() == index) {
                return t;
            }
        }

        TrackCustomizationEntity t =
                new TrackCustomizationEntity(scoreCustomizationId, index);
        t.id = scoreDao.insert(t);

        return t;
    }

    public static TrackCustomizationEntity retrieveOrAddTrackCustomizationEntityFromScore
            (ScoreDao scoreDao, String resourceID, int index) {

        ScoreCustomizationEntity score = retrieveOrAddScoreCustomizationEntity(scoreDao, resourceID);

        return retrieveOrAddTrackCustomizationEntity(scoreDao, score.id, index);
    }

    /**
     * Tries "Untitled", then "Untitled 1", "Untitled 2" and so on against the title table. If the
     * first two exist, the loop runs twice and returns "Untitled 2".
     */
    public static String getNextUntitledTitle(ScoreDao scoreDao) {
        int i = 0;
        String candidateName = "";
        String baseName = "Untitled";

        while (scoreDao.getTitleID(baseName.concat(candidateName)) != null) {
            i += 1;
            candidateName = " " + i;
        }
        return baseName + candidateName;
    }

    /**
     * Same numbering as for titles, checked against notepad titles with base "MyMusic".
     */
    public static String getNextDefaultNotePadTitle(ScoreDao scoreDao) {
        int i = 0;
        String candidateName = "";
        String baseName = "MyMusic";

        while (scoreDao.getNotePadTitle(baseName.concat(candidateName)) != null) {
            i += 1;
            candidateName = " " + i;
        }
        return baseName + candidateName;
    }

    /**
     * The returned entity is not inserted here, but the title, artist and album lookups may insert
     * metadata rows as a side effect.
     */
    public static ScoreEntity convertFromMsbTab(ScoreDao scoreDao, MsbTab msbTab) {
        ScoreEntity scoreEntity = new ScoreEntity();
        scoreEntity.setFilename(ConvertHelper.makeMsbFilename(msbTab.getResId()));

        // Database, modification and last-opened times all take the same instant.
        Date todayDate = new Date(System.currentTimeMillis());
        scoreEntity.setDatabaseTime(todayDate);
        scoreEntity.setModificationTime(todayDate);
        scoreEntity.setLastOpenedDate(todayDate);

        scoreEntity.titleId = retrieveOrAddTitleEntity(scoreDao, msbTab.getTitle());
        scoreEntity.artistId = retrieveOrAddArtistEntity(scoreDao, msbTab.getArtist());
        scoreEntity.albumId = retrieveOrAddAlbumEntity(scoreDao, msbTab.getAlbum());

        scoreEntity.setFavorite(false);
        scoreEntity.setArrangement(msbTab.getArrangement());

        return scoreEntity;
    }

    /**
     * Each deleteEmpty helper loads every metadata row with its scores and deletes the rows whose
     * score list is empty.
     */
    private static void deleteEmptyTitles(ScoreDao scoreDao) {
        List<TitleWithScores> titles = scoreDao.getTitlesWithScores();
        for (TitleWithScores t : titles) {
            if (t.scoreEntities.isEmpty()) {
                scoreDao.deleteTitle(t.id);
            }
        }
    }

    private static void deleteEmptyArtists(ScoreDao scoreDao) {
        List<ArtistWithScores> artists = scoreDao.getArtistsWithScores();
        for (ArtistWithScores a : artists) {
            if (a.scoreEntities.isEmpty()) {
                scoreDao.deleteArtist(a.id);
            }
        }
    }

    private static void deleteEmptyAlbums(ScoreDao scoreDao) {
        List<AlbumWithScores> albums = scoreDao.getAlbumsWithScores();
        for (AlbumWithScores a : albums) {
            if (a.scoreEntities.isEmpty()) {
                scoreDao.deleteAlbum(a.id);
            }
        }
    }

    private static void deleteEmptyCopyrights(ScoreDao scoreDao) {
        List<CopyrightWithScores> copyrights = scoreDao.getCopyrightsWithScores();
        for (CopyrightWithScores c : copyrights) {
            if (c.scoreEntities.isEmpty()) {
                scoreDao.deleteCopyright(c.id);
            }
        }
    }

    private static void deleteEmptyLyrics(ScoreDao scoreDao) {
        List<LyricsWithScores> lyrics = scoreDao.getLyricsWithScores();
        for (LyricsWithScores l : lyrics) {
            if (l.scoreEntities.isEmpty()) {
                scoreDao.deleteLyrics(l.id);
            }
        }
    }

    private static void deleteEmptyMusicWriter(ScoreDao scoreDao) {
        List<MusicWriterWithScores> musicWriters = scoreDao.getMusicWriterWithScores();
        for (MusicWriterWithScores m : musicWriters) {
            if (m.scoreEntities.isEmpty()) {
                scoreDao.deleteMusicWriter(m.id);
            }
        }
    }

    private static void deleteEmptyTabbers(ScoreDao scoreDao) {
        List<TabberWithScores> tabbers = scoreDao.getTabbersWithScores();
        for (TabberWithScores t : tabbers) {
            if (t.scoreEntities.isEmpty()) {
                scoreDao.deleteTabber(t.id);
            }
        }
    }

    /**
     * Runs the seven orphan cleanups one after another, covering every metadata table the helpers
     * above can populate.
     */
    public static void deleteEmptyEntities(ScoreDao scoreDao) {
        deleteEmptyTitles(scoreDao);
        deleteEmptyAlbums(scoreDao);
        deleteEmptyArtists(scoreDao);
        deleteEmptyCopyrights(scoreDao);
        deleteEmptyLyrics(scoreDao);
        deleteEmptyMusicWriter(scoreDao);
        deleteEmptyTabbers(scoreDao);
    }
}
