/*
 * Static entry points that choose a GPLoader from Core, read score metadata through it, normalise
 * the text fields and compare two files byte by byte. The public getScoreInformations overloads
 * differ only in how the loader is found, by a ScoreType's text or from the stream, and both hand
 * off to a private overload. That overload asks the loader for the lock type before reading
 * metadata, and then strips leading and trailing spaces and tabs from every text field.
 */
package com.prilevio.guitarpro.importers;

import com.prilevio.guitarpro.core.Core;
import com.prilevio.guitarpro.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public abstract class ScoreImporter {
    public enum ScoreType {
        UNKNOWN,
        GP3,
        GP4,
        GP5,
        GPX,
        GP,
        TEF,
        PTB;

        @Override
        public String toString() {
            switch (this) {
                case GP3:
                    return "GP3";
                case GP4:
                    return "GP4";
                case GP5:
                    return "GP5";
                case GPX:
                    return "GPX";
                case GP:
                    return "GP";
                case TEF:
                    return "TEF";
                case PTB:
                    return "PTB";
                case UNKNOWN:
                default:
                    return "UNKNOWN";
            }
        }
    }

    public static String makeFilename(String filename, ScoreType sc) {
        // Appends the lower-cased type as the extension, for example "song" with GP5 gives
        // "song.gp5".
        return filename.concat(".").concat(sc.toString().toLowerCase());
    }

    /**
     * A null value becomes "", and only spaces and tabs are removed from each end, unlike
     * String.trim. For example "\t Title  " becomes "Title", while a trailing newline is kept.
     */
    private static String stripString(String value) {
        if (value == null) {
            return "";
        }

        String returnVal = value;
        while ((returnVal.length() != 0) && (isSpace(returnVal.charAt(0)))) {
            returnVal = returnVal.substring(1);
        }

        while ((returnVal.length() != 0) && (isSpace(returnVal.charAt(returnVal.length() - 1)))) {
            returnVal = returnVal.substring(0, returnVal.length() - 1);
        }

        return returnVal;
    }

    private static ScoreInformations getScoreInformations(GPLoader loader, InputStream in, String gpHandle) {
        ScoreInformations si;
        // lock type 3: only the handle is usable as title
        if (loader.isFileLockingEnabled() && loader.dataLockType(in) == 3) {
            si = new ScoreInformations();
            si.setTitle(gpHandle);
        } else {
            si = loader.getScoreInformations(in);
        }

        // Normalises all eight text fields, so callers never see null or padded values; a null
        // result from the loader is passed through as is.
        if (si != null)
        {
            si.setTitle(stripString(si.getTitle()));
            si.setSubTitle(stripString(si.getSubTitle()));
            si.setArtist(stripString(si.getArtist()));
            si.setAlbum(stripString(si.getAlbum()));
            si.setLyricsWriter(stripString(si.getLyricsWriter()));
            si.setMusicWriter(stripString(si.getMusicWriter()));
            si.setTabber(stripString(si.getTabber()));
            si.setCopyright(stripString(si.getCopyright()));
        }
        return si;
    }

    /**
     * @param gpHandle : gpHandle is used as the score title if feature not handled
                         e.g: data protected by password.
     * @return null instead of an empty score information structure.
     */
    public static ScoreInformations getScoreInformations(InputStream in, String gpHandle, ScoreType sc) {
        ScoreInformations si = null;
        // The enum's text, for example "GP5", is the key used to find the loader.
        GPLoader loader = Core.sharedInstance().loaderByExtension(sc.toString());
        if (loader != null)
            si = getScoreInformations(loader, in, gpHandle);
        return si;
    }

    /**
     * @param gpHandle : gpHandle is used as the score title if feature not handled
     * @return null instead of an empty score information structure.
     */
    public static ScoreInformations getScoreInformations(final InputStream in, String gpHandle) {
        ScoreInformations si = null;
        // Here Core picks the loader from the stream itself rather than from a declared type.
        GPLoader loader = Core.sharedInstance().loaderByHandle(in);
        if (loader != null)
            si = getScoreInformations(loader, in, gpHandle);
        return si;
    }

    /**
     * Returns false as soon as the lengths differ, and true for two empty files, because the read
     * loop never runs.
     */
    public static boolean compareFilesbyByte(String file1, String file2) throws IOException {
        File f1 = new File(file1);
        File f2 = new File(file2);

        // Check if file sizes are different
        if (f1.length() != f2.length())
            return false;

        FileInputStream fis1 = new FileInputStream(f1);
        FileInputStream fis2 = new FileInputStream(f2);

        // Reads both files in chunks of at most 80 bytes, with the size taken from what the first
        // stream reports as available. A 200-byte file is compared as chunks of 80, 80 and 40
        // bytes.
        while(fis1.available() > 0)
        {
            int maxSize = 80;
            int available = fis1.available();
            if (available <= maxSize)
                maxSize = available;

            byte[] fbyte1 = new byte[maxSize];
            byte[] fbyte2 = new byte[maxSize];
            fis1.read(fbyte1);
            fis2.read(fbyte2);
            // At the first chunk that differs, both chunks are logged as text and both streams are
            // closed before returning false.
            if (!Arrays.equals(fbyte1, fbyte2))
            {
                Logging.d(file1 + " :\n\n " + new String(fbyte1));
                Logging.d(file2 + " : \n\n" + new String(fbyte2));
                fis1.close();
                fis2.close();
                return false;
            }
        }

        fis1.close();
        fis2.close();
        return true;
    }

    /**
     * Only a plain space and a tab count, so stripString leaves other whitespace in place.
     */
    private static boolean isSpace(char c)
    {
        return ( c == ' ') || (c == '\t');
    }
}
