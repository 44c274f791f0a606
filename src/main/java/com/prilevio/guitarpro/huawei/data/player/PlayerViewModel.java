/*
 * Keeps one loaded Score together with the resource ID that keys its database rows, and routes the
 * player's reads and writes of score and track customizations, score information and note pads
 * through PlayerRepository. setScore takes a snapshot of the score's own track settings and
 * information as defaults. initScoreCustomization then lays saved customizations over the live
 * score, and resetScoreAndTrackCustomizations restores the snapshot. Most database-backed methods
 * return early or give a fallback value while resourceID is null, so setResourceID must be called
 * before customizations are read or stored. Note pad modification times are written on
 * RoomDatabase.databaseWriteExecutor rather than on the calling thread.
 */
package com.prilevio.guitarpro.huawei.data.player;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.prilevio.guitarpro.huawei.application.GlobalSettings;
import com.prilevio.guitarpro.huawei.database.RoomDatabase;
import com.prilevio.guitarpro.huawei.database.entity.NotePadEntity;
import com.prilevio.guitarpro.huawei.database.entity.ScoreCustomizationEntity;
import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;
import com.prilevio.guitarpro.huawei.database.entity.TrackCustomizationEntity;
import com.prilevio.guitarpro.huawei.importers.ScoreInformations;
import com.prilevio.guitarpro.huawei.network.msb.MsbTab;
import com.prilevio.guitarpro.huawei.rse.Conductor;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.scorestructure.Soundbank;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.serializable.ScoreInformationSerializable;
import com.prilevio.guitarpro.huawei.serializable.TrackSettingsSerializable;
import com.prilevio.guitarpro.huawei.storage.MsbStorageService;
import com.prilevio.guitarpro.huawei.util.ConvertHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayerViewModel extends AndroidViewModel {
    /**
     * Detune reported when there is no resource ID or no stored transposition.
     */
    private static final int DETUNE_DEFAULT_VALUE = 0;

    private Score score;
    private String resourceID = null;

    /**
     * Track settings captured in setScore before any saved customization is applied;
     * resetScoreAndTrackCustomizations uses them as the restore point.
     */
    private List<TrackSettingsSerializable> trackDefaultValues;
    /**
     * Score information captured in setScore; updateScoreInformations passes it to the repository
     * as the default values.
     */
    private ScoreInformationSerializable scoreDefaultValues;

    final PlayerRepository repository;

    public PlayerViewModel(Application application) {
        super(application);

        repository = PlayerRepository.getInstance(application);
    }

    public Score getScore() {
        return this.score;
    }

    /**
     * The reference check makes a repeat call with the same Score a no-op, so defaults are not
     * captured again after customizations have changed the tracks. The global representation is
     * applied before the snapshot is taken. Call this before initScoreCustomization so the
     * snapshot holds the file's own values.
     */
    public void setScore(Score score) {
        if (this.score != score) {
            this.score = score;
            score.setGlobalRepresentation(trackRepresentation());
            trackDefaultValues = getTrackSettings();
            scoreDefaultValues = getScoreInformations();
        }
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    /**
     * Looks up the score row by resource ID. When there is none and the loaded file is an Msb
     * file, it builds an entity from the stored MsbTab and updates that entity's access time
     * instead. Nothing happens if neither source yields an entity.
     */
    public void updateAccessTime() {
        if (resourceID == null) return;

        ScoreEntity scoreEntity = repository.getScore(resourceID);
        if (scoreEntity == null && score != null && ConvertHelper.isMsbFile(score.getFilename())) {
            long msbResId = ConvertHelper.extractMsbResId(score.getFilename());
            MsbTab msbTab = MsbStorageService.getInstance(getApplication()).getMsbTab(msbResId);
            if (msbTab != null)
                scoreEntity = repository.scoreEntityFromMsbTab(msbTab);
        }

        if (scoreEntity != null)
            repository.updateAccessTime(scoreEntity);
    }

    /**
     * The lookup and update run on the shared write executor, so this returns before the time is
     * stored, and any exception stays in the Future that submit returns.
     */
    public void updateNotePadModificationTime() {
        if (resourceID == null) return;

        RoomDatabase.databaseWriteExecutor.submit(() -> {
                    NotePadEntity notePadEntity = repository.getNotePad(resourceID);
                    if (notePadEntity != null)
                        repository.updateModificationTime(notePadEntity);
                });
    }

    /**
     * Prefers the entity's original filename, then its filename, else "Untitled". A fixed prefix
     * of 10 or 17 characters is cut when ConvertHelper classes the name as a private or public
     * external file.
     */
    public String getOriginalFilename() {
        String originalFilename = "Untitled";
        if (resourceID != null) {
            ScoreEntity scoreEntity = repository.getScore(resourceID);
            if (scoreEntity != null) {
                if (scoreEntity.getOriginalFilename() != null)
                    originalFilename = scoreEntity.getOriginalFilename();
                else if (scoreEntity.getFilename() != null)
                    originalFilename = scoreEntity.getFilename();

                // The private check runs first, so a name matching both checks loses only the
                // 10-character prefix.
                if (ConvertHelper.isPrivateExternalFile(originalFilename))
                    originalFilename = originalFilename.substring(10);
                else if (ConvertHelper.isPubliceExternalFile(originalFilename))
                    originalFilename = originalFilename.substring(17);
            }
        }
        return originalFilename;
    }

    /**
     * A stored transposition of 2.0f gives 2; intValue truncates toward zero, so -1.5f would give
     * -1.
     */
    public int getScoreDetune() {
        int detune = DETUNE_DEFAULT_VALUE;
        if (resourceID != null) {
            ScoreCustomizationEntity customEntity = repository.getScoreCustomization(resourceID);
            if (customEntity != null && customEntity.getTransposition() != null)
                detune = customEntity.getTransposition().intValue();
        }
        return detune;
    }

    /**
     * The live score and the stored customization change together; with no score or no resource ID
     * neither is touched.
     */
    public void setScoreDetune(int detune) {
        if (score != null && resourceID != null) {
            score.setDetune(detune);
            repository.setScoreDetune(resourceID, detune);
        }
    }

    /**
     * Track settings come back from the setScore snapshot and detune goes to 0. The repository
     * reset runs only when a resource ID is known, so without one only the in-memory score is
     * reset.
     */
    public void resetScoreAndTrackCustomizations() {
        if (score == null) return;

        if (trackDefaultValues != null) {
            for (TrackSettingsSerializable trackDefaultValue : trackDefaultValues) {
                Track track = score.getTrackByIndex(trackDefaultValue.getTrackindex());
                track.setCurrentVolume(trackDefaultValue.getVolume());
                track.setSolo(trackDefaultValue.isSolo());
                track.setMute(trackDefaultValue.isMute());

                // The soundbank is looked up again by its saved name rather than reused as an
                // object.
                track.setSoundbank(Conductor.soundBankByName(trackDefaultValue.getSoundbankName()));
            }
        }

        score.setDetune(0);


        if (resourceID != null)
            repository.resetScoreAndTrackCustomizations(resourceID);
    }

    /**
     * True only when a score customization row exists for the current resource ID.
     */
    public boolean hasCustomization() {
        return (resourceID != null)
                && (repository.getScoreCustomization(resourceID) != null);
    }

    /**
     * This and the next three setters change only the stored customization; the in-memory Track is
     * not touched here.
     */
    public void toggleSolo(int trackIndex, boolean isSolo) {
        if (resourceID == null) return;

        repository.toggleTrackSolo(resourceID, trackIndex, isSolo);
    }

    public void toggleMute(int trackIndex, boolean isMute) {
        if (resourceID == null) return;

        repository.toggleTrackMute(resourceID, trackIndex, isMute);
    }

    public void setTrackSoundbank(int trackIndex, String soundbankName) {
        if (resourceID == null) return;

        repository.setTrackSoundbank(resourceID, trackIndex, soundbankName);
    }

    public void setTrackVolume(int trackIndex, float volume) {
        if (resourceID == null) return;

        repository.setTrackVolume(resourceID, trackIndex, volume);
    }

    /**
     * Reads slot 0 of GlobalSettings as an enum constant name, defaulting to
     * TABLATURE_AND_STANDARD. Enum.valueOf throws IllegalArgumentException if the stored text
     * names no constant.
     */
    private Score.TrackRepresentation trackRepresentation() {
        return Score.TrackRepresentation
                .valueOf(GlobalSettings.getInstance(getApplication())
                        .readString(0, Score.TrackRepresentation.TABLATURE_AND_STANDARD.name()));
    }

    /**
     * Copies each track's playback state, soundbank names, name and drum-kit flag into a
     * serializable record. Tracks without a soundbank leave the record's soundbank fields unset.
     */
    private List<TrackSettingsSerializable> getTrackSettings() {
        if (score == null) return null;

        List<TrackSettingsSerializable> trackDefaultValues = new ArrayList<>(score.trackCount());

        for (Track track : score.getTracks()) {
            TrackSettingsSerializable trackSettingsSerializable = new TrackSettingsSerializable();
            trackSettingsSerializable.setTrackindex(track.getIndex());
            trackSettingsSerializable.setVolume(track.getCurrentVolume());
            trackSettingsSerializable.setSolo(track.isSolo());
            trackSettingsSerializable.setMute(track.isMute());

            Soundbank soundbank = track.getSoundbank();
            if (soundbank != null) {
                trackSettingsSerializable.setSoundbankName(soundbank.getName());
                trackSettingsSerializable.setSoundbankFriendlyName(soundbank.getFriendlyName());
            }

            trackSettingsSerializable.setTrackName(track.getName());
            trackSettingsSerializable.setDrumkit(track.isDrumkit());

            trackDefaultValues.add(trackSettingsSerializable);
        }

        return trackDefaultValues;
    }

    /**
     * Built from the score's current fields, so after the Score is edited it can differ from
     * scoreDefaultValues.
     */
    private ScoreInformationSerializable getScoreInformations() {
        if (score == null) return null;

        return new ScoreInformationSerializable(score.getTitle(), score.getArtist(), score.getAlbum(), score.getCopyright(),
                score.getTab(), score.getMusic(), score.getWords(), score.getComments(), score.getFilename());
    }

    /**
     * Passes values freshly read from the current score as defaults, whereas
     * updateScoreInformations uses the setScore snapshot. With no score loaded nothing is written.
     */
    public void resetScoreInformations(ScoreInformations scoreInformations) {
        if (resourceID == null) return;

        ScoreInformationSerializable defaultValues = getScoreInformations();
        if (defaultValues != null)
            repository.updateScoreInformation(resourceID, scoreInformations, defaultValues);
    }

    public void updateScoreInformations(ScoreInformations scoreInformations) {
        if (resourceID == null) return;

        repository.updateScoreInformation(resourceID, scoreInformations, scoreDefaultValues);
    }

    /**
     * Null means there is no resource ID or no customization row; otherwise it returns whatever
     * selected track the entity holds.
     */
    public Integer getCustomTrackIndex() {
        if (resourceID != null) {
            ScoreCustomizationEntity scoreCustomizationEntity = repository.getScoreCustomization(resourceID);
            if (scoreCustomizationEntity != null)
                return scoreCustomizationEntity.getSelectedTrack();
        }
        return null;
    }

    public void setCustomTrackIndex(int trackIdx) {
        if (resourceID == null) return;

        repository.setCustomTrackIndex(resourceID, trackIdx);
    }

    /**
     * Applies stored customizations to the live score and conductor. It does nothing without a
     * score, a resource ID or a customization row.
     */
    public void initScoreCustomization(Conductor conductor) {
        if (score == null || resourceID == null) return;

        ScoreCustomizationEntity scoreCustomizationEntity =
                repository.getScoreCustomization(resourceID);
        if (scoreCustomizationEntity == null) return;
        Float metronomeVolumeValue = scoreCustomizationEntity.getMetronomeVolumeValue();
        Float transposition = scoreCustomizationEntity.getTransposition();
        // A stored metronome bank only turns the metronome on; its absence never turns it off.
        if (scoreCustomizationEntity.getMetronomeBank() != null)
            conductor.setHasMetronome(true);
        if (metronomeVolumeValue != null)
            conductor.setMetronomeVolume(metronomeVolumeValue);
        if (transposition != null)
            score.setDetune(transposition.intValue());

        List<TrackCustomizationEntity> trackCustomizationEntities =
                repository.getTrackCustomization(scoreCustomizationEntity.id);
        // Each stored field overrides the track only when it is non-null, so partly filled rows
        // keep the file's other values. Rows whose index matches no track are skipped.
        for (TrackCustomizationEntity customTrack : trackCustomizationEntities) {
            Track track = score.getTrackByIndex(customTrack.getTrackIndex());
            if (track == null) continue;
            if (customTrack.getVolume() != null)
                track.setCurrentVolume(customTrack.getVolume());
            if (customTrack.isSolo() != null)
                track.setSolo(customTrack.isSolo());
            if (customTrack.isMute() != null)
                track.setMute(customTrack.isMute());
            // Empty or unknown bank names leave the track's current soundbank in place.
            String bankName = customTrack.getBank();
            if ((bankName != null) && (bankName.length() > 0)) {
                Soundbank sb = Conductor.soundBankByName(bankName);
                if (sb != null)
                    track.setSoundbank(sb);
            }
        }
    }

    /**
     * This and getTrack fall back to 0 or null while no score is set.
     */
    public int trackCount() {
        return (score != null) ? score.trackCount() : 0;
    }

    public Track getTrack(int trackIndex) {
        return (score != null) ? score.getTrackByIndex(trackIndex) : null;
    }

    /**
     * Unlike the overload without arguments, this looks up by note pad ID and does not depend on
     * resourceID.
     */
    public NotePadEntity getNotePad(long id) {
        return repository.getNotePad(id);
    }

    public NotePadEntity getNotePad() {
        if (resourceID == null) return null;

        return repository.getNotePad(resourceID);
    }

    public void updateNotePad(NotePadEntity notePadEntity) {
        repository.update(notePadEntity);
    }

}
