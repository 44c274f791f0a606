package com.prilevio.guitarpro.testutil;

import android.app.Application;

import com.prilevio.guitarpro.core.Core;
import com.prilevio.guitarpro.importers.GPLoader;
import com.prilevio.guitarpro.importers.ScoreImporter;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.storage.FileListDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads "TXT1 title|artist|album" documents: a score format of the tests, registered in Core like
 * the program's loaders, so files go through the library's own add and sync path.
 */
public class TextScoreLoader implements GPLoader {
    private static String read(InputStream in) {
        try {
            in.mark(Integer.MAX_VALUE);
            byte[] data = in.readAllBytes();
            in.reset();
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
    public Score loadScoreAt(InputStream in) { return null; }
    public Score loadLockedScoreAt(InputStream in, String password) { return null; }
    public ScoreInformations getScoreInformations(InputStream in) {
        String[] fields = read(in).substring(5).split("\\|");
        ScoreInformations informations = new ScoreInformations();
        informations.setTitle(fields[0]);
        informations.setArtist(fields[1]);
        informations.setAlbum(fields[2]);
        return informations;
    }
    public Score loadRestrictedScoreAt(InputStream in, int trackIndex, int measureIndex) { return null; }
    public List<String> defaultLoaderExtensions() { return List.of("txt1"); }
    public boolean isFileLockingEnabled() { return false; }
    public boolean isAudioFeatureSupported() { return false; }
    public boolean hasAudio(InputStream is) { return false; }
    public boolean canImportData(InputStream in) { return read(in).startsWith("TXT1 "); }
    public int dataLockType(InputStream in) { return 0; }
    public ScoreImporter.ScoreType getScoreType(InputStream in) { return ScoreImporter.ScoreType.UNKNOWN; }
    public int getActiveScoreviewIndex(Score score, InputStream in) { return 0; }

    /** Stores a document the way the library adds a file and returns its stored name. */
    public static String add(Application application, String text, String name) {
        if (Core.sharedInstance().loaderByExtension("txt1") == null) {
            Core.sharedInstance().addLoader(new TextScoreLoader());
        }
        return FileListDataSource.addDataWithContext(("TXT1 " + text).getBytes(StandardCharsets.UTF_8), name, application);
    }
}
