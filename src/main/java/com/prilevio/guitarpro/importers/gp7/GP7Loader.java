/*
 * Loader for "gp" files. It builds on GPXLoader, and every stream operation first copies the whole
 * stream into a byte array sized by available(). The stream is then reset when it supports marks,
 * so the next call sees it from the start, and the bytes go to a routine in the NativeGP7Loader
 * library, loaded once in the static block. Two static helpers translate GP7 instrument set names
 * and articulations into GP6 ones by scanning the tables in GP7LoaderHelpers.
 */
package com.prilevio.guitarpro.importers.gp7;

import com.prilevio.guitarpro.importers.ScoreImporter;
import com.prilevio.guitarpro.importers.gpx.GPXLoader;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.util.Logging;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GP7Loader extends GPXLoader {

    native private boolean canImportData(byte[] binaryData);

    native private int isDataLocked(byte[] binaryData);

    native private byte[] loadMetaFile(byte[] binaryData);

    native private byte[] extractZip(byte[] binaryData);

    native private byte[] loadPartConfiguration(byte[] binaryData);

    native private byte[] loadLockedData(byte[] binaryData, String password);

    @Override
    public boolean isFileLockingEnabled() {
        return true;
    }

    @Override
    public boolean isAudioFeatureSupported() {
        return true;
    }

    @Override
    protected InputStream extractGPIF(InputStream in) {
        if (in != null) {
            try {
                byte [] binaryData = new byte[in.available()];
                in.read(binaryData);
                if (in.markSupported())
                    in.reset();
                byte [] extractData = extractZip(binaryData);
                return new ByteArrayInputStream(extractData);
            } catch (IOException e) {
                Logging.e(e.getLocalizedMessage());
            }
        }
        return null;
    }
    
    @Override
    protected InputStream extractPartConfiguration(InputStream in) {
        if (in != null) {
            try {
                byte [] binaryData = new byte[in.available()];
                in.read(binaryData);
                if (in.markSupported())
                    in.reset();
                byte [] extractData = loadPartConfiguration(binaryData);
                if (extractData != null)
                {
                    return new ByteArrayInputStream(extractData);
                }
            } catch (IOException e) {
                Logging.e(e.getLocalizedMessage());
            }
        }
        return null;
    }

    @Override
    public List<String> defaultLoaderExtensions() {
        return Collections.singletonList("gp");
    }

    @Override
    public boolean canImportData(InputStream in) {
        if (in != null) {
            try {
                int size = in.available();
                byte [] binaryData = new byte[size];
                in.read(binaryData);
                if (in.markSupported())
                    in.reset();
                // An empty stream is rejected here without calling the native check.
                if (size > 0)
                    return canImportData(binaryData);
            } catch (IOException e) {
                Logging.e(e.getLocalizedMessage());
            }
        }
        return false;
    }

    @Override
    public Score loadLockedScoreAt(InputStream in, String password) {
        if (in != null) {
            try {
                byte [] binaryData = new byte[in.available()];
                in.read(binaryData);
                if (in.markSupported())
                    in.reset();
                // The password goes to the native routine together with the raw bytes. A null
                // result, or an IOException, makes this method return null.
                byte[] extractData = loadLockedData(binaryData, password);

                if (extractData != null) {
                    InputStream inGPIF = new ByteArrayInputStream(extractData);
                    // The decoded bytes are parsed with -1 as both the track and the measure
                    // index.
                    return loadRestrictedScoreFromGPIF(inGPIF, -1, -1);
                }
            } catch (IOException e) {
                Logging.e(e.getLocalizedMessage());
            }
        }
        return null;
    }

    @Override
    public int dataLockType(InputStream in) {
        // Stays 0 when the stream is null or cannot be read, otherwise it takes the native result.
        // ScoreImporter treats the value 3 specially.
        int declineCase = 0;
        if (in != null) {
            try {
                byte [] binaryData = new byte[in.available()];
                in.read(binaryData);
                if (in.markSupported())
                    in.reset();
                declineCase = isDataLocked(binaryData);
            } catch (IOException e) {
                Logging.e(e.getLocalizedMessage());
            }
        }
        return declineCase;
    }

    @Override
    public ScoreImporter.ScoreType getScoreType(InputStream in) {
        // Only two outcomes exist here: GP when the native check accepts the data, UNKNOWN
        // otherwise.
        return canImportData(in) ? ScoreImporter.ScoreType.GP : ScoreImporter.ScoreType.UNKNOWN;
    }

    public static String gp6InstrumentTypeFromGP7InstrumentSetName(String gp7InstrumentSetName, Track gp6TrackReference)
    {
        // The track's string count is used only for a single-staff track. With more staves
        // stringCount stays -1, so only table entries with the -1 wildcard can match; for example
        // a two-staff track matches only an entry with staffCount 2 and stringCount -1.
        int numberOfStaff = gp6TrackReference.getStaffCount();
        int stringCount = -1;
        if (numberOfStaff == 1)
            stringCount = gp6TrackReference.stringCount();

        // The first entry in table order that fits is returned, and entries flagged
        // stringShortDrone are always skipped.
        for (GP7Instrument it: GP7LoaderHelpers.Instruments)
        {
            if (it.instrumentSetType.equals(gp7InstrumentSetName))
            {
                if ((it.stringCount == -1 || it.stringCount == stringCount) &&
                        (it.staffCount == numberOfStaff) &&
                        (!it.stringShortDrone)) {
                    return it.instrumentType;
                }

            }
        }
        // no matching instrument found
        return null;
    }

    public static GP6Articulation gp6ElementAndVariationFromGP7Articulation(String element, String variation, String gp6InstrumentSetName)
    {
        GP7Articulation gp7 = new GP7Articulation(element, variation);

        // Runs a linear scan over the mapping. The GP6 key must belong to the given instrument
        // set, and both the element name and the variation must be equal. The first hit in the
        // map's iteration order wins, and null is returned when nothing matches.
        for (Map.Entry<GP6Articulation,GP7Articulation> entry : GP7LoaderHelpers.Articulations.entrySet()) {
            if (entry.getKey().instrumentType.equals(gp6InstrumentSetName)) {
                GP7Articulation gp7a = entry.getValue();
                if (gp7.articulationName.equals(gp7a.articulationName) && gp7.elementName.equals(gp7a.elementName)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public boolean hasAudio(InputStream in) {
        // Stays false when the stream is empty, when no meta file is found, when the JSON has no
        // "hasAudio" key, or when reading or parsing fails.
        boolean hasAudio = false;
        try {
            int size = in.available();
            byte[] bytes = new byte[size];
            int read = in.read(bytes);
            if (read != 0) {
                // The reset only runs in this branch, after a non-empty read.
                if (in.markSupported())
                    in.reset();
                byte[] bzMetaFile = loadMetaFile(bytes);
                if (bzMetaFile != null) {
                    // The meta file bytes are decoded as UTF-8 JSON text.
                    JSONObject json = new JSONObject(new String(bzMetaFile, StandardCharsets.UTF_8));
                    if (json.has("hasAudio")) {
                        hasAudio = json.getBoolean("hasAudio");
                    }
                }
            } else {
                Logging.e("empty stream!");
            }
        } catch (IOException | JSONException e) {
            Logging.e(e.getLocalizedMessage());
        }

        return hasAudio;
    }

    static {
        // A load failure is only logged, so the class still initialises, but any later call to one
        // of its native methods throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("NativeGP7Loader");
        } 
        catch (ExceptionInInitializerError | UnsatisfiedLinkError e) {
            Logging.e(e.getLocalizedMessage()); 
        }
    }
}
