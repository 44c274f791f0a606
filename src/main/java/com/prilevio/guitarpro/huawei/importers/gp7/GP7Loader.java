/*
 * Loader for the "gp" format built on GPXLoader. Each stream-taking entry point reads the raw
 * stream into a byte array, rewinds it when mark is supported, and hands the bytes to native
 * routines from the NativeGP7Loader library. Those routines test, unzip, unlock or extract part
 * configuration, and the resulting bytes are wrapped in a ByteArrayInputStream for the inherited
 * GPIF parsing. Static helpers map GP7 instrument set names and articulations back to GP6 values
 * using the tables in GP7LoaderHelpers.
 */
package com.prilevio.guitarpro.huawei.importers.gp7;

import android.util.Log;

import com.prilevio.guitarpro.huawei.importers.ScoreImporter;
import com.prilevio.guitarpro.huawei.importers.gpx.GPXLoader;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.scorestructure.Track;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GP7Loader extends GPXLoader {

    @Override
    protected InputStream extractGPIF(InputStream requiredInputStream) {
        // Reads the whole stream into memory, up to end of stream. It rewinds when mark is
        // supported, so the stream can be read again.
        if (requiredInputStream != null) {
            try {
                byte[] buffer = readFully(requiredInputStream);

                if (requiredInputStream.markSupported()) {
                    requiredInputStream.reset();
                }
                // The native unzip receives the whole file, and its output is what the inherited
                // parser reads as GPIF.
                return new ByteArrayInputStream(extractZip(buffer));
            } catch (IOException e) {
                // An IOException is printed and the method returns null.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected InputStream extractPartConfiguration(InputStream requiredInputStream) {
        if (requiredInputStream != null) {
            try {
                // The buffer is sized from available() and filled with a single read call.
                byte[] buffer = new byte[requiredInputStream.available()];
                requiredInputStream.read(buffer);

                // reset returns the stream to the caller's mark, so later loader calls can read
                // the same bytes again.
                if (requiredInputStream.markSupported())
                    requiredInputStream.reset();

                byte[] data = loadPartConfiguration(buffer);
                // A null native result means no part configuration, so the method returns null.
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public List<String> defaultLoaderExtensions() {
        return Collections.singletonList("gp");
    }

    /**
     * Native counterpart that checks the bytes; the public overload below only reads the stream
     * and delegates here.
     */
    native private boolean canImportData(byte[] buffer);

    @Override
    public boolean canImportData(InputStream requiredInputStream) {
        if (requiredInputStream != null) {
            try {
                byte[] buffer = new byte[requiredInputStream.available()];
                requiredInputStream.read(buffer);

                if (requiredInputStream.markSupported()) {
                    requiredInputStream.reset();
                }
                return canImportData(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    native private byte[] extractZip(byte[] buffer);
    native private byte[] loadLockedData(byte[] buffer, String password);
    native private byte[] loadPartConfiguration(byte[] buffer);
    native private boolean isDataLocked(byte[] buffer);

    static {
        try {
            System.loadLibrary("NativeGP7Loader");
        }
        catch (ExceptionInInitializerError | UnsatisfiedLinkError e) {
            Log.e("GP7Loader", e.getLocalizedMessage());
        }
    }

    @Override
    public Score loadLockedScoreAt(InputStream requiredInputStream, String password) {
        if (requiredInputStream != null) {
            try {
                byte[] buffer = new byte[requiredInputStream.available()];
                requiredInputStream.read(buffer);

                if (requiredInputStream.markSupported()) {
                    requiredInputStream.reset();
                }
                // The password goes to native code together with the file bytes, and a null
                // result, such as from a wrong password, makes the method return null.
                byte[] data = loadLockedData(buffer, password);
                if (data != null) {
                    return loadRestrictedScoreFromGPIF(new ByteArrayInputStream(data), -1, -1);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean isFileLockingEnabled() {
        // Always true, so ScoreImporter asks isDataLocked before reading informations from this
        // format.
        return true;
    }

    @Override
    public boolean isDataLocked(InputStream requiredInputStream) {
        if (requiredInputStream != null) {
            try {
                byte[] buffer = new byte[requiredInputStream.available()];
                requiredInputStream.read(buffer);

                if (requiredInputStream.markSupported()) {
                    requiredInputStream.reset();
                }
                return isDataLocked(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public ScoreImporter.ScoreType getScoreType(InputStream requiredInputStream) {
        // This consumes and rewinds the stream through canImportData, so it costs a full read.
        return canImportData(requiredInputStream) ? ScoreImporter.ScoreType.GP : ScoreImporter.ScoreType.UNKNOWN;
    }

    public static String gp6InstrumentTypeFromGP7InstrumentSetName(String gp7InstrumentSetName, Track track) {
        // The string count is taken only for single-staff tracks. For multi-staff tracks it stays
        // -1, so entries with a specific string count never match them.
        int stringCount = -1;
        int staffCount = track.getStaffCount();
        if (staffCount == 1) {
            stringCount = track.stringCount();
        }
        // Table order matters because the first match wins; for example, a one-staff six-string
        // track matches the first entry with this set name, staffCount 1, a string count of -1 or
        // 6, and no short-drone flag.
        for (GP7Instrument instr : GP7LoaderHelpers.Instruments) {
            if (!instr.instrumentSetType.equals(gp7InstrumentSetName)) {
                continue;
            }
            if (instr.stringCount != -1 && instr.stringCount != stringCount) {
                continue;
            }
            if (instr.staffCount == staffCount) {
                if (instr.stringShortDrone)
                    continue;
                return instr.instrumentType;
            }
        }
        // Null means no table entry fits the set name and track shape.
        return null;
    }

    public static GP6Articulation gp6ElementAndVariationFromGP7Articulation(String gp7Element, String gp7Variation, String gp6InstrumentType) {
        // The inputs are wrapped only to compare names against each table value.
        GP7Articulation art = new GP7Articulation(gp7Element, gp7Variation);
        // The first entry in the map's iteration order whose GP6 instrument type matches and whose
        // GP7 element and articulation names both equal the inputs is returned; otherwise the
        // result is null.
        for (Map.Entry<GP6Articulation, GP7Articulation> entry : GP7LoaderHelpers.Articulations.entrySet()) {
            GP6Articulation gp6Value = entry.getKey();
            if (!gp6Value.instrumentType.equals(gp6InstrumentType)) {
                continue;
            }
            GP7Articulation value = entry.getValue();
            if (art.articulationName.equals(value.articulationName) &&
                    art.elementName.equals(value.elementName))
                return gp6Value;
        }
        return null;
    }
}
