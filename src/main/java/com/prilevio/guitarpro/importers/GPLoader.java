/*
 * Contract for a score format reader, where every query takes the raw file as an InputStream.
 * Callers such as ScoreImporter pass one stream to several of these methods in turn, for example
 * dataLockType followed by getScoreInformations, so an implementation has to leave the stream
 * readable again, as GP7Loader does by resetting it when marks are supported.
 */
package com.prilevio.guitarpro.importers;

import com.prilevio.guitarpro.scorestructure.Score;

import java.io.InputStream;
import java.util.List;

public interface GPLoader {

    Score loadScoreAt(InputStream in);

    Score loadLockedScoreAt(InputStream in, String password);

    ScoreInformations getScoreInformations(InputStream in);

    Score loadRestrictedScoreAt(InputStream in, int trackIndex, int measureIndex);

    List<String> defaultLoaderExtensions();

    boolean isFileLockingEnabled();

    boolean isAudioFeatureSupported();

    boolean hasAudio(InputStream is);

    boolean canImportData(InputStream in);

    int dataLockType(InputStream in);
    ScoreImporter.ScoreType getScoreType(InputStream in);

    int getActiveScoreviewIndex(Score score, InputStream in);
}
