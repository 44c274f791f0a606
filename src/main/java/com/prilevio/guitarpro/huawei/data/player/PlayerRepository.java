/*
 * Stores per-score player state through one ScoreDao: last opened time, notepad edits, score and
 * track customizations, and score metadata. Writes are queued on
 * RoomDatabase.databaseWriteExecutor and return at once. Reads and the tab import are submitted to
 * the same executor and wait with get(), so they block the calling thread and return null on any
 * exception, including interruption. Customization setters rely on RoomDatabaseHelper to fetch or
 * create the row before changing it.
 */
package com.prilevio.guitarpro.huawei.data.player;

import android.app.Application;

import com.prilevio.guitarpro.huawei.application.LibraryRepository;
import com.prilevio.guitarpro.huawei.database.RoomDatabase;
import com.prilevio.guitarpro.huawei.database.RoomDatabaseHelper;
import com.prilevio.guitarpro.huawei.database.dao.ScoreDao;
import com.prilevio.guitarpro.huawei.database.entity.NotePadEntity;
import com.prilevio.guitarpro.huawei.database.entity.ScoreCustomizationEntity;
import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;
import com.prilevio.guitarpro.huawei.database.entity.TrackCustomizationEntity;
import com.prilevio.guitarpro.huawei.importers.ScoreInformations;
import com.prilevio.guitarpro.huawei.network.msb.MsbTab;
import com.prilevio.guitarpro.huawei.serializable.ScoreInformationSerializable;

import java.util.Date;
import java.util.List;

public class PlayerRepository {

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully built instance.
     */
    private static volatile PlayerRepository sInstance;

    private final ScoreDao scoreDao;


    /**
     * Double-checked lazy creation: the second check inside the lock stops two threads that both
     * saw null from building two repositories.
     */
    public static PlayerRepository getInstance(Application application) {

        if (sInstance == null) {
            synchronized ((LibraryRepository.class)) {
                if (sInstance == null) {
                    sInstance = new PlayerRepository(application);
                }
            }
        }
        return sInstance;
    }

    /**
     * Takes the ScoreDao from the shared database instance; all database access in this class goes
     * through it.
     */
    public PlayerRepository(Application application) {
        scoreDao = RoomDatabase.getInstance(application).scoreDao();
    }


    /**
     * The timestamp is set on the executor thread just before the update, so the caller's entity
     * changes only once the task runs.
     */
    public void updateAccessTime(final ScoreEntity scoreEntity) {

        RoomDatabase.databaseWriteExecutor.execute(() -> {

            scoreEntity.setLastOpenedDate(new Date(System.currentTimeMillis()));
            scoreDao.update(scoreEntity);
        });
    }

    /**
     * Mirrors updateAccessTime for notepads, stamping the modification time on the executor thread
     * before writing.
     */
    public void updateModificationTime(final NotePadEntity notePadEntity) {

        RoomDatabase.databaseWriteExecutor.execute(() -> {

            notePadEntity.setModificationTime(new Date(System.currentTimeMillis()));
            scoreDao.update(notePadEntity);
        });
    }

    /**
     * Converts the tab to a score row, inserts it and stores the returned row id in the entity
     * before handing it back. Returns null if conversion, insertion or the wait fails.
     */
    public ScoreEntity scoreEntityFromMsbTab(MsbTab msbTab) {

        try {

            return RoomDatabase.databaseWriteExecutor.submit(() -> {
                ScoreEntity scoreEntity = RoomDatabaseHelper.convertFromMsbTab(scoreDao, msbTab);
                scoreEntity.id = scoreDao.insert(scoreEntity);
                return scoreEntity;
            }).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches or creates the customization row for resourceId, sets the selected track and writes
     * the row back, all within one queued task.
     */
    public void setCustomTrackIndex(String resourceId, int trackIndex) {

        RoomDatabase.databaseWriteExecutor.execute(() -> {

            ScoreCustomizationEntity scoreCustomizationEntity =
                    RoomDatabaseHelper.retrieveOrAddScoreCustomizationEntity(scoreDao, resourceId);
            scoreCustomizationEntity.setSelectedTrack(trackIndex);
            scoreDao.update(scoreCustomizationEntity);
        });
    }

    /**
     * Follows the same fetch-or-create and update pattern as setCustomTrackIndex, storing detune
     * as the transposition value.
     */
    public void setScoreDetune(String resourceId, float detune) {

        RoomDatabase.databaseWriteExecutor.execute(() -> {

            ScoreCustomizationEntity scoreCustomizationEntity =
                    RoomDatabaseHelper.retrieveOrAddScoreCustomizationEntity(scoreDao, resourceId);
            scoreCustomizationEntity.setTransposition(detune);
            scoreDao.update(scoreCustomizationEntity);
        });
    }

    /**
     * Each track setter fetches or creates the row for the pair resourceId and trackIndex, changes
     * a single field, then updates the row in the same task.
     */
    public void toggleTrackSolo(String resourceId, int trackIndex, boolean isSolo) {

        RoomDatabase.databaseWriteExecutor.execute(() -> {

            TrackCustomizationEntity trackCustomizationEntity =
                    RoomDatabaseHelper.retrieveOrAddTrackCustomizationEntityFromScore(scoreDao, resourceId, trackIndex);
            trackCustomizationEntity.setSolo(isSolo);
            scoreDao.update(trackCustomizationEntity);
        });
    }

    public void toggleTrackMute(String resourceId, int trackIndex, boolean isMute) {

        RoomDatabase.databaseWriteExecutor.execute(() -> {

            TrackCustomizationEntity trackCustomizationEntity =
                    RoomDatabaseHelper.retrieveOrAddTrackCustomizationEntityFromScore(scoreDao, resourceId, trackIndex);
            trackCustomizationEntity.setMute(isMute);
            scoreDao.update(trackCustomizationEntity);
        });
    }

    public void setTrackSoundbank(String resourceId, int trackIndex, String soundBank) {

        RoomDatabase.databaseWriteExecutor.execute(() -> {

            TrackCustomizationEntity trackCustomizationEntity =
                    RoomDatabaseHelper.retrieveOrAddTrackCustomizationEntityFromScore(scoreDao, resourceId, trackIndex);
            trackCustomizationEntity.setBank(soundBank);
            scoreDao.update(trackCustomizationEntity);
        });
    }

    public void setTrackVolume(String resourceId, int trackIndex, float volume) {

        RoomDatabase.databaseWriteExecutor.execute(() -> {

            TrackCustomizationEntity trackCustomizationEntity =
                    RoomDatabaseHelper.retrieveOrAddTrackCustomizationEntityFromScore(scoreDao, resourceId, trackIndex);
            trackCustomizationEntity.setVolume(volume);
            scoreDao.update(trackCustomizationEntity);
        });
    }

    /**
     * Null-aware inequality: (null, null) gives false, (null, "a") gives true, and ("a", "a")
     * gives false.
     */
    private boolean areNotEquals(String string1, String string2) {

        if(string1 == null || string2 == null) {
            return (string1 != null || string2 != null);
        }
        return !string1.equals(string2);
    }

    /**
     * For each metadata field that differs between the new and old information, resolves the new
     * text to an id through RoomDatabaseHelper. The paired getters differ in name, for example
     * getLyricsWriter against getWords. Does nothing if no score row exists for resourceId.
     */
    public void updateScoreInformation(String resourceId,
                                       ScoreInformations newScoreInformations,
                                       ScoreInformationSerializable oldScoreInformations) {

        RoomDatabase.databaseWriteExecutor.execute(() -> {

            ScoreEntity scoreEntity = scoreDao.getScore(resourceId);
            if (scoreEntity != null) {

                boolean saveNeeded = false;

                if (areNotEquals(newScoreInformations.getTitle(), oldScoreInformations.getTitle())) {
                    scoreEntity.titleId = RoomDatabaseHelper.retrieveOrAddTitleEntity(scoreDao, newScoreInformations.getTitle());
                    saveNeeded = true;
                }

                if (areNotEquals(newScoreInformations.getArtist(), oldScoreInformations.getArtist())) {
                    scoreEntity.artistId = RoomDatabaseHelper.retrieveOrAddArtistEntity(scoreDao, newScoreInformations.getArtist());
                    saveNeeded = true;
                }
                if (areNotEquals(newScoreInformations.getAlbum(), oldScoreInformations.getAlbum())) {
                    scoreEntity.albumId = RoomDatabaseHelper.retrieveOrAddAlbumEntity(scoreDao, newScoreInformations.getAlbum());
                    saveNeeded = true;
                }
                if (areNotEquals(newScoreInformations.getCopyright(), oldScoreInformations.getCopyright())) {
                    scoreEntity.copyrightId = RoomDatabaseHelper.retrieveOrAddCopyrightEntity(scoreDao, newScoreInformations.getCopyright());
                    saveNeeded = true;
                }
                if (areNotEquals(newScoreInformations.getLyricsWriter(), oldScoreInformations.getWords())) {
                    scoreEntity.lyricsId = RoomDatabaseHelper.retrieveOrAddLyricsEntity(scoreDao, newScoreInformations.getLyricsWriter());
                    saveNeeded = true;
                }
                if (areNotEquals(newScoreInformations.getMusicWriter(), oldScoreInformations.getMusic())) {
                    scoreEntity.musicWriterId = RoomDatabaseHelper.retrieveOrAddMusicWriterEntity(scoreDao, newScoreInformations.getMusicWriter());
                    saveNeeded = true;
                }
                if (areNotEquals(newScoreInformations.getTabber(), oldScoreInformations.getTab())) {
                    scoreEntity.tabberId = RoomDatabaseHelper.retrieveOrAddTabberEntity(scoreDao, newScoreInformations.getTabber());
                    saveNeeded = true;
                }


                // Skips both the write and the deleteEmptyEntities cleanup when no field changed;
                // otherwise the cleanup follows the update within the same task.
                if (saveNeeded) {

                    scoreDao.update(scoreEntity);
                    RoomDatabaseHelper.deleteEmptyEntities(scoreDao);
                }
            }
        });
    }

    /**
     * Blocking read on the executor; returns null if the wait fails, and otherwise whatever the
     * DAO returns.
     */
    public ScoreCustomizationEntity getScoreCustomization(String resourceId) {

        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getScoreCustomization(resourceId)).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ScoreEntity getScore(String resourceId) {

        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getScore(resourceId)).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Performs two blocking reads on the calling thread, then queues one task that deletes every
     * track customization before the score customization itself. Nothing is deleted when no score
     * customization is found.
     */
    public void resetScoreAndTrackCustomizations(String resourceId) {

        ScoreCustomizationEntity scoreCustomizationEntity = getScoreCustomization(resourceId);
        if(scoreCustomizationEntity != null) {

            List<TrackCustomizationEntity> trackCustomizationEntities = getTrackCustomization(scoreCustomizationEntity.id);
            RoomDatabase.databaseWriteExecutor.execute(() -> {
                for(TrackCustomizationEntity trackCustomizationEntity : trackCustomizationEntities) {
                    scoreDao.delete(trackCustomizationEntity);
                }
                scoreDao.delete(scoreCustomizationEntity);
            });
        }
    }

    /**
     * Returns the track rows linked to the given score customization id, or null if the wait
     * fails.
     */
    public List<TrackCustomizationEntity> getTrackCustomization(long scoreCustomizationId) {

        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getTrackCustomization(scoreCustomizationId)).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up a notepad by resource id; the overload below looks it up by row id. Both block and
     * return null if the wait fails.
     */
    public NotePadEntity getNotePad(String resourceId) {

        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getNotePad(resourceId)).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public NotePadEntity getNotePad(long id) {

        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getNotePad(id)).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Queued without waiting; unlike updateModificationTime, it leaves the modification time
     * untouched.
     */
    public void update(NotePadEntity notePadEntity) {

        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.update(notePadEntity));
    }

    /**
     * Returns a boxed Long so that a failed wait can return null.
     */
    public Long getNotePadId(String filename) {

        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getNotePadId(filename)).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
