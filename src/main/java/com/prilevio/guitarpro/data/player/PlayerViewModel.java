/*
 * Bridges a loaded Score and its resource ID to PlayerRepository, so player settings changed in
 * the UI are saved and restored per score. setScore takes a snapshot of each track's volume, solo,
 * mute and soundbank, plus the score's text information. The reset methods later restore from that
 * snapshot, so setScore must run before initScoreCustomization applies stored values; otherwise
 * the snapshot would hold customized values. Most persistence methods do nothing while resourceID
 * is null. Detune, per-track state, the selected track and notepad timestamps all go through the
 * repository.
 */
package com.prilevio.guitarpro.data.player;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.AndroidViewModel;

import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.database.RoomDatabase;
import com.prilevio.guitarpro.database.entity.NotePadEntity;
import com.prilevio.guitarpro.database.entity.ScoreCustomizationEntity;
import com.prilevio.guitarpro.database.entity.ScoreEntity;
import com.prilevio.guitarpro.database.entity.TrackCustomizationEntity;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.mysongbook.MsbTab;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Soundbank;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.serializable.ScoreInformationSerializable;
import com.prilevio.guitarpro.serializable.TrackSettingsSerializable;
import com.prilevio.guitarpro.storage.AnnotationFileDataSource;
import com.prilevio.guitarpro.storage.MsbStorageService;
import com.prilevio.guitarpro.storage.StorageAccessHelper;
import com.prilevio.guitarpro.util.ConvertHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayerViewModel extends AndroidViewModel {
    /**
     * Detune that resetScoreAndTrackCustomizations applies; it does not come from the snapshot.
     */
    private static final int DETUNE_DEFAULT_VALUE = 0;

    private Score score;
    /**
     * Key for every repository lookup; while it is null, the persistence methods return early or
     * return defaults.
     */
    private String resourceID = null;
    /**
     * Track state captured when the score was set; resetScoreAndTrackCustomizations restores it.
     */
    private List<TrackSettingsSerializable> trackDefaultValues;
    /**
     * Score text captured when the score was set; updateScoreInformations passes it as the
     * original values.
     */
    private ScoreInformationSerializable scoreDefaultValues;

    final PlayerRepository repository;

    public PlayerViewModel(@NonNull Application application) {
        super(application);

        repository = PlayerRepository.getInstance(application);
    }

    public Score getScore() {
        return score;
    }

    public void setScore(Score score) {
        // The check is by reference, so setting the same instance again keeps the earlier
        // snapshots instead of capturing customized values.
        if (this.score != score) {
            this.score = score;
            score.setGlobalRepresentation(trackRepresentation());

            // The snapshots are taken from the score as it is at this moment.
            trackDefaultValues = getTrackSettings();
            scoreDefaultValues = getScoreInformations();
        }
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public void updateAccessTime() {
        if (resourceID == null) return;

        // If no Score row exists for the resource, a score with an MSB-style filename falls back
        // to an entity derived from its stored tab, using the resource number taken from the
        // filename.
        ScoreEntity scoreEntity = repository.getScore(resourceID);
        if (scoreEntity == null) {
            if (score != null && ConvertHelper.isMsbFile(score.getFilename())) {
                long resId = ConvertHelper.extractMsbResId(score.getFilename());
                MsbStorageService service = MsbStorageService.getInstance(getApplication());
                MsbTab msbTab = service.getMsbTab(resId);
                if (msbTab != null) {
                    scoreEntity = repository.scoreEntityFromMsbTab(msbTab);
                }
            }
        }
        if (scoreEntity != null) {
            repository.updateAccessTime(scoreEntity);
        }
    }

    public void updateNotePadModificationTime() {
        if (resourceID == null) return;

        // Lookup and update run as one task on the shared write executor, not on the calling
        // thread.
        RoomDatabase.databaseWriteExecutor.submit(() -> {
            NotePadEntity notePadEntity = repository.getNotePad(resourceID);
            if (notePadEntity != null) {
                repository.updateModificationTime(notePadEntity);
            }
        });
    }

    /**
     * Picks the stored original filename, falls back to the stored filename, then to "Untitled".
     * It then strips a storage prefix so that only the user-facing name is returned.
     */
    public String getOriginalFilename() {
        String originalFilename = "Untitled";

        if (resourceID != null) {
            ScoreEntity score = repository.getScore(resourceID);
            if (score != null) {
                if (score.getOriginalFilename() != null)
                    originalFilename = score.getOriginalFilename();
                else if (score.getFilename() != null)
                    originalFilename = score.getFilename();

                // An app-specific path keeps only what follows its prefix.
                if (StorageAccessHelper.isExternalAppSpecificFile(originalFilename)) {
                    int index = AnnotationFileDataSource.externalAppSpecificPrefix().length();
                    originalFilename = originalFilename.substring(index);
                } else if (StorageAccessHelper.isSharedStorageFile(originalFilename)) {
                    int index = AnnotationFileDataSource.sharedStoragePrefix().length();
                    originalFilename = originalFilename.substring(index);
                    DocumentFile documentFile = DocumentFile.fromSingleUri(getApplication(), Uri.parse(originalFilename));
                    if (documentFile != null && documentFile.getName() != null)
                        originalFilename = documentFile.getName();
                }
            }
        }

        return originalFilename;
    }

    /**
     * Transposition is stored as a Float and truncated by intValue, so 2.0 gives 2 and -1.5 gives
     * -1; with no customization row the result is 0.
     */
    public int getScoreDetune() {
        int detune = 0;

        if (resourceID != null) {
            ScoreCustomizationEntity scoreCustomizationEntity = repository.getScoreCustomization(resourceID);
            if (scoreCustomizationEntity != null && scoreCustomizationEntity.getTransposition() != null) {
                detune = scoreCustomizationEntity.getTransposition().intValue();
            }
        }
        return detune;
    }

    public void setScoreDetune(int detune) {
        // Needs both a live score and a resource ID, so the audible detune and the stored value
        // never diverge through this method.
        if (score != null && resourceID != null) {
            score.setDetune(detune);
            repository.setScoreDetune(resourceID, detune);
        }
    }

    /**
     * Live tracks are matched to snapshot entries by track index; an index the score no longer has
     * is skipped.
     */
    public void resetScoreAndTrackCustomizations() {
        if (score == null) return;

        if (trackDefaultValues != null) {
            for (TrackSettingsSerializable t : trackDefaultValues) {
                Track track = score.getTrackByIndex(t.getTrackIndex());
                if (track != null) {
                    track.setCurrentVolume(t.getVolume());
                    track.setSolo(t.isSolo());
                    track.setMute(t.isMute());
                    track.setSoundbank(Conductor.soundBankByName(t.getSoundbankName()));
                }
            }
        }
        // Detune goes back to 0 and not to any value the score had when loaded.
        score.setDetune(DETUNE_DEFAULT_VALUE);

        if (resourceID != null)
            repository.resetScoreAndTrackCustomizations(resourceID);
    }

    /**
     * True as soon as a customization row exists, whatever its fields hold.
     */
    public boolean hasCustomization() {
        return resourceID != null && repository.getScoreCustomization(resourceID) != null;
    }

    /**
     * The solo, mute, soundbank and volume setters below only persist; the live Track objects are
     * not changed here.
     */
    public void toggleSolo(int trackIndex, boolean value) {
        if (resourceID == null) return;

        repository.toggleTrackSolo(resourceID, trackIndex, value);
    }

    public void toggleMute(int trackIndex, boolean value) {
        if (resourceID == null) return;

        repository.toggleTrackMute(resourceID, trackIndex, value);
    }

    public void setTrackSoundbank(int trackIndex, String soundbank) {
        if (resourceID == null) return;

        repository.setTrackSoundbank(resourceID, trackIndex, soundbank);
    }

    public void setTrackVolume(int trackIndex, float value) {
        if (resourceID == null) return;

        repository.setTrackVolume(resourceID, trackIndex, value);
    }

    /**
     * Reads the stored enum name, or TABLATURE_AND_STANDARD when none is stored. Enum valueOf
     * throws IllegalArgumentException for a string that is not a constant name.
     */
    private Score.TrackRepresentation trackRepresentation() {
        GlobalSettings globalSettings = GlobalSettings.getInstance(getApplication());
        String repr = globalSettings.readString(
                0,
                Score.TrackRepresentation.TABLATURE_AND_STANDARD.name());
        return Score.TrackRepresentation.valueOf(repr);
    }

    /**
     * Copies each track's mutable playback state into a serializable list; a track without a
     * soundbank leaves the soundbank names unset.
     */
    private List<TrackSettingsSerializable> getTrackSettings() {
        List<TrackSettingsSerializable> trackSettings;

        if (score == null)
            return null;

        trackSettings = new ArrayList<>(score.trackCount());

        for (Track track : score.getTracks()) {
            TrackSettingsSerializable tSettings = new TrackSettingsSerializable();

            tSettings.setTrackIndex(track.getIndex());
            tSettings.setVolume(track.getCurrentVolume());
            tSettings.setSolo(track.isSolo());
            tSettings.setMute(track.isMute());

            Soundbank soundbank = track.getSoundbank();
            if (soundbank != null) {
                tSettings.setSoundbankName(soundbank.getName());
                tSettings.setSoundbankFriendlyName(soundbank.getFriendlyName());
            }

            tSettings.setTrackName(track.getName());
            tSettings.setDrumkit(track.isDrumkit());

            trackSettings.add(tSettings);
        }
        return trackSettings;
    }

    /**
     * Built fresh from the score's current fields on each call; returns null with no score loaded.
     */
    private ScoreInformationSerializable getScoreInformations() {
        ScoreInformationSerializable scoreInformationSerializable;

        if (score == null)
            return null;

        scoreInformationSerializable = new ScoreInformationSerializable(score.getTitle(), score.getArtist(),
                score.getAlbum(), score.getCopyright(), score.getTab(), score.getMusic(), score.getWords(),
                score.getComments(), score.getFilename());

        return scoreInformationSerializable;
    }

    /**
     * Differs from updateScoreInformations by passing the score's text as it is now, rather than
     * as captured in setScore.
     */
    public void resetScoreInformations(ScoreInformations customInformations) {
        if (resourceID == null) return;

        ScoreInformationSerializable originalInformation = getScoreInformations();
        if (originalInformation != null) {
            repository.updateScoreInformation(resourceID, customInformations, originalInformation);
        }
    }

    public void updateScoreInformations(ScoreInformations customInformation) {
        if (resourceID == null) return;

        repository.updateScoreInformation(resourceID, customInformation, scoreDefaultValues);
    }

    /**
     * Null when there is no resource ID or no customization row.
     */
    public Integer getCustomTrackIndex() {
        if (resourceID != null) {
            ScoreCustomizationEntity scoreCustomizationEntity = repository.getScoreCustomization(resourceID);
            if (scoreCustomizationEntity != null) {
                return scoreCustomizationEntity.getSelectedTrack();
            }
        }
        return null;
    }

    public void setCustomTrackIndex(int value) {
        if (resourceID == null) return;

        repository.setCustomTrackIndex(resourceID, value);
    }

    /**
     * Applies stored customization to the live score and conductor. Each stored field is applied
     * only when it is non-null, so unset fields keep what the score already has.
     */
    public void initScoreCustomization(Conductor conductor) {
        if (score == null || resourceID == null) {
            return;
        }

        ScoreCustomizationEntity scoreCustomizationEntity = repository.getScoreCustomization(resourceID);
        if (scoreCustomizationEntity == null) {
            return;
        }

        Float volumeValue = scoreCustomizationEntity.getMetronomeVolumeValue();
        Float transposition = scoreCustomizationEntity.getTransposition();

        // A stored metronome bank only enables the metronome; nothing here disables it.
        if (scoreCustomizationEntity.getMetronomeBank() != null) {
            conductor.setHasMetronome(true);
        }

        if (volumeValue != null) {
            conductor.setMetronomeVolume(volumeValue);
        }
        if (transposition != null) {
            score.setDetune(transposition.intValue());
        }

        // Rows are matched to live tracks by index; rows for indices the score lacks are ignored.
        List<TrackCustomizationEntity> trackCustomizations = repository.getTrackCustomization(scoreCustomizationEntity.id);
        for (TrackCustomizationEntity t : trackCustomizations) {
            Track track = score.getTrackByIndex(t.getTrackIndex());
            if (track != null) {
                Float volume = t.getVolume();
                if (volume != null) {
                    track.setCurrentVolume(volume);
                }

                Boolean solo = t.isSolo();
                if (solo != null) {
                    track.setSolo(solo);
                }

                Boolean mute = t.isMute();
                if (mute != null) {
                    track.setMute(mute);
                }

                String bank = t.getBank();
                // An empty bank name, or one the conductor cannot resolve, leaves the track's
                // soundbank unchanged.
                if (bank != null && bank.length() > 0) {
                    Soundbank soundbank = Conductor.soundBankByName(bank);
                    if (soundbank != null) {
                        track.setSoundbank(soundbank);
                    }
                }
            }
        }
    }

    public int trackCount() { return score != null ? score.trackCount() : 0; }

    public Track getTrack(int index) {
        return score != null ? score.getTrackByIndex(index) : null;
    }

    /**
     * Looks up by song id, independent of the current resource ID.
     */
    public NotePadEntity getNotePad(long songId) {
        return repository.getNotePad(songId);
    }

    public NotePadEntity getNotePad() {
        return resourceID != null ? repository.getNotePad(resourceID) : null;
    }

    public void updateNotePad(NotePadEntity notePadEntity) {
        repository.update(notePadEntity);
    }
}
