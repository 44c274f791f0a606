/*
 * Contract for one score format: each method reads the raw input stream to report supported
 * extensions, whether the data can be imported, its header informations and type, and whether it
 * is locked. It then loads a full Score, a password-unlocked one or one limited to a measure
 * range.
 */
package com.prilevio.guitarpro.huawei.importers;

import com.prilevio.guitarpro.huawei.scorestructure.Score;

import java.io.InputStream;
import java.util.List;

public interface GPLoader
{
    List<String> defaultLoaderExtensions();
    boolean canImportData(InputStream requiredInputStream);

    ScoreInformations getScoreInformations(InputStream requiredInputStream);
    ScoreImporter.ScoreType getScoreType(InputStream requiredInputStream);

    boolean isFileLockingEnabled();
    boolean isDataLocked(InputStream requiredInputStream);

    Score loadScoreAt(InputStream requiredInputStream);
    Score loadLockedScoreAt(InputStream requiredInputStream, String password);
    Score loadRestrictedScoreAt(InputStream requiredInputStream, int minMeasure, int maxMeasure);

    int getActiveScoreviewIndex(Score requiredScore, InputStream inputStream);
}
