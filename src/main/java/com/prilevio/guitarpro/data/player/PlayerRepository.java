/*
 * Singleton that gives the player screen its database access through ScoreDao: score rows,
 * per-score and per-track customizations, and notepads. Every DAO call runs on
 * RoomDatabase.databaseWriteExecutor. Setters use execute and return immediately. Getters submit a
 * task and block on future.get(), returning null if the task throws. The customization setters all
 * go through the RoomDatabaseHelper retrieve-or-add helpers, so the first change for a score or
 * track creates its row.
 */
package com.prilevio.guitarpro.data.player;

import android.app.Application;

import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.database.RoomDatabase;
import com.prilevio.guitarpro.database.RoomDatabaseHelper;
import com.prilevio.guitarpro.database.dao.ScoreDao;
import com.prilevio.guitarpro.database.entity.NotePadEntity;
import com.prilevio.guitarpro.database.entity.ScoreCustomizationEntity;
import com.prilevio.guitarpro.database.entity.ScoreEntity;
import com.prilevio.guitarpro.database.entity.TrackCustomizationEntity;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.mysongbook.MsbTab;
import com.prilevio.guitarpro.serializable.ScoreInformationSerializable;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

public class PlayerRepository {

    /**
     * Double-checked locking on a volatile field builds one instance; the application argument is
     * used only on the first call and ignored afterwards.
     */
    public static PlayerRepository getInstance(Application application) {
        if (sInstance == null) {
            synchronized (LibraryRepository.class) {
                if (sInstance == null) {
                    sInstance = new PlayerRepository(application);
                }
            }
        }

        return sInstance;
    }

    // DATA
    private static volatile PlayerRepository sInstance;
    private final ScoreDao scoreDao;

    /**
     * Public, so calling it directly creates an instance separate from the one returned by
     * getInstance.
     */
    public PlayerRepository(Application application) {
        scoreDao = RoomDatabase.getInstance(application).scoreDao();
    }

    /**
     * The timestamp is set inside the task, so the caller's entity is changed when the task runs,
     * not when this method returns.
     */
    public void updateAccessTime(ScoreEntity scoreEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            scoreEntity.setLastOpenedDate(new Date(System.currentTimeMillis()));
            scoreDao.update(scoreEntity);
        });
    }

    public void updateModificationTime(NotePadEntity notePadEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            notePadEntity.setModificationTime(new Date(System.currentTimeMillis()));
            scoreDao.update(notePadEntity);
        });
    }

    /**
     * Blocks the caller until the converted score is inserted, then stores the generated row id on
     * the entity. Returns null if conversion or insert fails, so callers must check for null.
     */
    public ScoreEntity scoreEntityFromMsbTab(MsbTab msbTab) {
        Future<ScoreEntity> future = RoomDatabase.databaseWriteExecutor.submit(() -> {
            ScoreEntity scoreEntity = RoomDatabaseHelper.convertFromMsbTab(scoreDao, msbTab);
            scoreEntity.id = scoreDao.insert(scoreEntity);
            return scoreEntity;
        });
        ScoreEntity scoreEntity = null;
        try {
            scoreEntity = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return scoreEntity;
    }

    /**
     * Creates the score customization row on first use, then stores which track is selected.
     */
    public void setCustomTrackIndex(String resourceId, int trackIndex) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            ScoreCustomizationEntity scoreCustomizationEntity = RoomDatabaseHelper.retrieveOrAddScoreCustomizationEntity(scoreDao, resourceId);
            scoreCustomizationEntity.setSelectedTrack(trackIndex);
            scoreDao.update(scoreCustomizationEntity);
        });
    }

    /**
     * Stores the detune value in the customization's transposition field.
     */
    public void setScoreDetune(String resourceId, float detune) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            ScoreCustomizationEntity scoreCustomizationEntity = RoomDatabaseHelper.retrieveOrAddScoreCustomizationEntity(scoreDao, resourceId);
            scoreCustomizationEntity.setTransposition(detune);
            scoreDao.update(scoreCustomizationEntity);
        });
    }

    public void toggleTrackSolo(String resourceId, int trackIndex, boolean solo) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            TrackCustomizationEntity trackCustomizationEntity = RoomDatabaseHelper.retrieveOrAddTrackCustomizationEntityFromScore(scoreDao, resourceId, trackIndex);
            trackCustomizationEntity.setSolo(solo);
            // As Track.setSolo: a solo track is no longer muted, and the row keeps what is heard.
            if (solo) trackCustomizationEntity.setMute(false);
            scoreDao.update(trackCustomizationEntity);
        });
    }

    /**
     * Mirrors toggleTrackSolo: muting clears solo, while unmuting leaves solo unchanged.
     */
    public void toggleTrackMute(String resourceId, int trackIndex, boolean mute) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            TrackCustomizationEntity trackCustomizationEntity = RoomDatabaseHelper.retrieveOrAddTrackCustomizationEntityFromScore(scoreDao, resourceId, trackIndex);
            trackCustomizationEntity.setMute(mute);
            if (mute) trackCustomizationEntity.setSolo(false);
            scoreDao.update(trackCustomizationEntity);
        });
    }

    /**
     * The program name is stored in the bank field.
     */
    public void setTrackSoundbank(String resourceId, int trackIndex, String programName) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            TrackCustomizationEntity trackCustomizationEntity = RoomDatabaseHelper.retrieveOrAddTrackCustomizationEntityFromScore(scoreDao, resourceId, trackIndex);
            trackCustomizationEntity.setBank(programName);
            scoreDao.update(trackCustomizationEntity);
        });
    }

    public void setTrackVolume(String resourceId, int trackIndex, float volumeRatio) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            TrackCustomizationEntity trackCustomizationEntity = RoomDatabaseHelper.retrieveOrAddTrackCustomizationEntityFromScore(scoreDao, resourceId, trackIndex);
            trackCustomizationEntity.setVolume(volumeRatio);
            scoreDao.update(trackCustomizationEntity);
        });
    }

    /**
     * Null-safe inequality: ("A", null) gives true, (null, null) gives false and ("A", "A") gives
     * false.
     */
    private boolean areNotEquals(String s1, String s2) {
        if (s1 != null && s2 != null)
            return !s1.equals(s2);
        return !(s1 == null && s2 == null);
    }

    /**
     * Compares each field of the new information with the old snapshot, pairing lyrics writer with
     * getWords, music writer with getMusic and tabber with getTab. Only changed fields get a new
     * id from the retrieve-or-add helpers. If the score row is missing or nothing changed, no
     * write happens.
     */
    public void updateScoreInformation(String resourceId, ScoreInformations scoreInformations, ScoreInformationSerializable oldScoreInformations) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            boolean modified = false;
            ScoreEntity scoreEntity = scoreDao.getScore(resourceId);
            if (scoreEntity != null) {
                if (areNotEquals(scoreInformations.getTitle(), oldScoreInformations.getTitle())) {
                    scoreEntity.titleId = RoomDatabaseHelper.retrieveOrAddTitleEntity(scoreDao, scoreInformations.getTitle());
                    modified = true;
                }

                if (areNotEquals(scoreInformations.getArtist(), oldScoreInformations.getArtist())) {
                    scoreEntity.artistId = RoomDatabaseHelper.retrieveOrAddArtistEntity(scoreDao, scoreInformations.getArtist());
                    modified = true;
                }

                if (areNotEquals(scoreInformations.getAlbum(), oldScoreInformations.getAlbum())) {
                    scoreEntity.albumId = RoomDatabaseHelper.retrieveOrAddAlbumEntity(scoreDao, scoreInformations.getAlbum());
                    modified = true;
                }

                if (areNotEquals(scoreInformations.getCopyright(), oldScoreInformations.getCopyright())) {
                    scoreEntity.copyrightId = RoomDatabaseHelper.retrieveOrAddCopyrightEntity(scoreDao, scoreInformations.getCopyright());
                    modified = true;
                }

                if (areNotEquals(scoreInformations.getLyricsWriter(), oldScoreInformations.getWords())) {
                    scoreEntity.lyricsId = RoomDatabaseHelper.retrieveOrAddLyricsEntity(scoreDao, scoreInformations.getLyricsWriter());
                    modified = true;
                }

                if (areNotEquals(scoreInformations.getMusicWriter(), oldScoreInformations.getMusic())) {
                    scoreEntity.musicWriterId = RoomDatabaseHelper.retrieveOrAddMusicWriterEntity(scoreDao, scoreInformations.getMusicWriter());
                    modified = true;
                }

                if (areNotEquals(scoreInformations.getTabber(), oldScoreInformations.getTab())) {
                    scoreEntity.tabberId = RoomDatabaseHelper.retrieveOrAddTabberEntity(scoreDao, scoreInformations.getTabber());
                    modified = true;
                }

                if (modified) {
                    scoreDao.update(scoreEntity);
                    // Runs after the update, so the score no longer points at any replaced title,
                    // artist or other rows when the cleanup runs.
                    RoomDatabaseHelper.deleteEmptyEntities(scoreDao);
                }
            }
        });
    }

    /**
     * Blocking read; returns null when no customization exists or the query fails.
     */
    public ScoreCustomizationEntity getScoreCustomization(String resourceId) {
        Future<ScoreCustomizationEntity> future = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getScoreCustomization(resourceId));

        ScoreCustomizationEntity scoreCustomizationEntity = null;
        try {
            scoreCustomizationEntity = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return scoreCustomizationEntity;
    }

    public ScoreEntity getScore(String resourceId) {
        Future<ScoreEntity> future = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getScore(resourceId));

        ScoreEntity scoreEntity = null;
        try {
            scoreEntity = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return scoreEntity;
    }

    /**
     * Reads the score and track customizations synchronously on the calling thread, then deletes
     * them in a background task. Track rows are deleted before the score customization they belong
     * to.
     */
    public void resetScoreAndTrackCustomizations(String resourceId) {
        ScoreCustomizationEntity scoreCustomizationEntity = getScoreCustomization(resourceId);
        if (scoreCustomizationEntity != null) {
            List<TrackCustomizationEntity> trackCustomizationEntities = getTrackCustomization(scoreCustomizationEntity.id);
            RoomDatabase.databaseWriteExecutor.execute(() -> {
                for (TrackCustomizationEntity trackCustomizationEntity : trackCustomizationEntities) {
                    scoreDao.delete(trackCustomizationEntity);
                }
                scoreDao.delete(scoreCustomizationEntity);
            });
        }
    }

    /**
     * Track customizations are keyed by the score customization's row id, not by the score's
     * resource id.
     */
    public List<TrackCustomizationEntity> getTrackCustomization(long scoreCustomizationId) {
        Future<List<TrackCustomizationEntity>> future = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getTrackCustomization(scoreCustomizationId));

        List<TrackCustomizationEntity> trackCustomizationEntities = null;
        try {
            trackCustomizationEntities = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trackCustomizationEntities;
    }

    /**
     * Looks the notepad up by file name; the overload below uses the model id.
     */
    public NotePadEntity getNotePad(String filename) {
        Future<NotePadEntity> future = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getNotePad(filename));

        NotePadEntity notePad = null;
        try {
            notePad = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notePad;
    }

    public NotePadEntity getNotePad(long modelId) {
        Future<NotePadEntity> future = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getNotePad(modelId));

        NotePadEntity notePad = null;
        try {
            notePad = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notePad;
    }

    /**
     * Saves the notepad as given, without changing its modification time as updateModificationTime
     * does.
     */
    public void update(NotePadEntity notePadEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.update(notePadEntity));
    }

    /**
     * Returns a boxed Long, which is null when the query fails.
     */
    public Long getNotePadId(String filename) {
        Future<Long> future = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getNotePadId(filename));

        Long id = null;
        try {
            id = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

}
