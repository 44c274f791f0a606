/*
 * Loads scores from .gpx containers: Filesystem pulls the embedded GPIF XML stream out of the
 * data, and a GPSaxParser turns it into a Score. Full loads and locked loads both go through
 * loadRestrictedScoreAt, and loadScoreAt passes -1 for both the track and the bar limit.
 * getScoreInformations runs the same parser with its third argument set to true, keeping the
 * partial score when a SAXTerminatorException ends the read. A separate part configuration stream
 * supplies the saved score view index. A debug routine parses the same bytes with both the SAX
 * parser and the DOM-based GPXParser and compares their snapshots.
 */
package com.prilevio.guitarpro.importers.gpx;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import com.prilevio.guitarpro.filesystem.Filesystem;
import com.prilevio.guitarpro.importers.GPLoader;
import com.prilevio.guitarpro.importers.ScoreImporter;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.scorestructure.Score;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Loading of .gpx score files.
 */
public class GPXLoader implements GPLoader {
    private static final String LOG_TAG = "GPXLoader";

    /**
     * Returns the text between the first occurrence of tagBegin and the first occurrence of
     * tagEnd, or an empty string when either is missing; both indexOf calls scan from the start of
     * text. For example, "a<t>x</t>" with "<t>" and "</t>" gives begin 1 and end 5, so the result
     * is substring(4, 5) = "x".
     */
    public static String extractTag(String text, String tagBegin, String tagEnd) {
        int begin = text.indexOf(tagBegin);
        int end = text.indexOf(tagEnd);

        if (begin == -1 || end == -1) {
            return "";
        }

        return text.substring(begin + tagBegin.length(), end);
    }

    /**
     * Filesystem returns the GPIF entry of the container as its own stream, or null; callers treat
     * null as "nothing to parse". Being protected, a subclass can override where the stream comes
     * from.
     */
    protected InputStream extractGPIF(InputStream data) {
        return new Filesystem().getGPIFStreamOfGPXFile(data);
    }

    /**
     * Source of the stream that getActiveScoreviewIndex decodes; null means the container has no
     * such entry.
     */
    protected InputStream extractPartConfiguration(InputStream data) {
        return new Filesystem().getPartConfigurationOfGPXFile(data);
    }

    /**
     * Parses the GPIF XML as UTF-8 with a parser limited to the given track and bar count, then
     * computes the score's lookup data. On a SAX or I/O error it logs the error and returns null,
     * so callers must check the result.
     */
    protected Score loadRestrictedScoreFromGPIF(InputStream inputStream, int track, int maxBarCount) {
        Score score = null;

        try {
            GPSaxParser parser = new GPSaxParser(track, maxBarCount, false);
            Xml.parse(inputStream, Xml.Encoding.UTF_8, parser);
            score = parser.getScore();
            score.computeLookUpInformations();
        } catch (SAXException e) {
            Log.e(LOG_TAG, "Error while loadScore at " + e.getLocalizedMessage());
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error while loadScore at " + e.getLocalizedMessage());
        }

        return score;
    }

    @Override
    public Score loadRestrictedScoreAt(InputStream data, int track, int maxBarCount) {
        Score score = null;

        // When the container yields no GPIF stream, no parse is attempted and null is returned.
        InputStream gpif = extractGPIF(data);
        if(gpif != null) {
            score = loadRestrictedScoreFromGPIF(gpif, track, maxBarCount);
        }

        return score;
    }

    @Override
    public Score loadScoreAt(InputStream data) {
        // The same -1 values are passed for the limits in getScoreInformations.
        return loadRestrictedScoreAt(data, -1, -1);
    }

    @Override
    public Score loadLockedScoreAt(InputStream inputStream, String unlockKey) {
        // The key is ignored because .gpx files are never locked here, as isFileLockingEnabled and
        // dataLockType always report.
        return loadScoreAt(inputStream);
    }

    @Override
    public ScoreInformations getScoreInformations(InputStream data) {
        InputStream gpif = extractGPIF(data);
        if(gpif == null) {
            return null;
        }

        // The third argument is true here, while every loading path in this class passes false.
        GPSaxParser parser = new GPSaxParser(-1, -1, true);
        Score score = null;

        try {
            Xml.parse(gpif, Xml.Encoding.UTF_8, parser);
            score = parser.getScore();
            score.computeLookUpInformations();
        } catch (GPSaxParser.SAXTerminatorException e) {
            score = parser.getScore();
        } catch (SAXException e) {
            Log.e(LOG_TAG, "Error while loadScore at " + e.getLocalizedMessage());
            score = null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error while loadScore at " + e.getLocalizedMessage());
            score = null;
        }

        // Null here covers a missing GPIF stream, SAX and I/O errors, and a parser that produced
        // no score.
        if (score == null) {
            return null;
        }

        // Each field passes through extractScoreInfo, so a missing value becomes an empty string
        // rather than null.
        ScoreInformations result = new ScoreInformations();
        result.setTitle(extractScoreInfo(score.getTitle()));
        result.setSubTitle(extractScoreInfo(score.getSubTitle()));
        result.setAlbum(extractScoreInfo(score.getAlbum()));
        result.setArtist(extractScoreInfo(score.getArtist()));
        result.setCopyright(extractScoreInfo(score.getCopyright()));
        result.setTabber(extractScoreInfo(score.getTab()));
        result.setMusicWriter(extractScoreInfo(score.getMusic()));
        result.setLyricsWriter(extractScoreInfo(score.getWords()));
        return result;
    }

    @Override
    public List<String> defaultLoaderExtensions() {
        return Collections.singletonList("gpx");
    }

    @Override
    public boolean isFileLockingEnabled() {
        return false;
    }

    @Override
    public boolean isAudioFeatureSupported() {
        return false;
    }

    @Override
    public boolean hasAudio(InputStream is) {
        return false;
    }

    @Override
    public int dataLockType(InputStream data) {
        return 0;
    }

    @Override
    public boolean canImportData(InputStream data) {
        boolean isGPX = false;

        try {
            byte []firstFourBytes = new byte[4];
            data.read(firstFourBytes);

            // The stream is rewound only when marks are supported, so a caller that wants to reuse
            // it must have marked it first; otherwise the four bytes stay consumed.
            if (data.markSupported()) {
                data.reset();
            }

            // The container is recognised only by the ASCII signature "BCFZ" in its first four
            // bytes; any other start, or an IOException, gives false.
            isGPX = (firstFourBytes[0] == 'B') &&
                    (firstFourBytes[1] == 'C') &&
                    (firstFourBytes[2] == 'F') &&
                    (firstFourBytes[3] == 'Z');

        } catch (IOException e){
            e.printStackTrace();
        }

        return isGPX;
    }

    @Override
    public ScoreImporter.ScoreType getScoreType(InputStream data) {
        // Detection goes through canImportData, so it consumes or rewinds the stream in the same
        // way.
        if(canImportData(data)) {
            return ScoreImporter.ScoreType.GPX;
        }

        return ScoreImporter.ScoreType.UNKNOWN;
    }

    /**
     * The part configuration holds an int count, then one entry per count made of a byte and an
     * int length followed by that many bytes, all skipped, and then an int holding the selected
     * track stored 1-based.
     */
    @Override
    public int getActiveScoreviewIndex(Score score, InputStream data) {
        try {
            InputStream partConfiguration = extractPartConfiguration(data);
            if (partConfiguration != null) {
                DataInputStream dataInputStream = new DataInputStream(partConfiguration);
                int storedValues = dataInputStream.readInt();
                // The usable table is capped at trackCount + 1 entries; for example, 3 tracks and
                // 5 stored values give 4, so maxTrack becomes 3.
                int valuesInTable = Math.min(score.trackCount() + 1, storedValues);

                for (int i = 0; i < storedValues; i++) {
                    dataInputStream.readByte();
                    int vectorLength = dataInputStream.readInt();

                    for (int j = 0; j < vectorLength; j++) {
                        dataInputStream.readByte();
                    }
                }

                int selectedTrack = dataInputStream.readInt() - 1;
                int maxTrack = valuesInTable - 1;

                // Clamps the index to 0..maxTrack: a stored 7 with maxTrack 3 gives 3, and a
                // stored 0 gives -1, which is raised to 0. A missing stream or an IOException
                // yields 0.
                return Math.max(0, Math.min(selectedTrack, maxTrack));
            }
        }catch (IOException e){
            e.printStackTrace();
        }

        return 0;
    }

    private static String extractScoreInfo(String data) {
        if (data == null) {
            return "";
        } else {
            return data;
        }
    }

    /**
     * Debug routine comparing the output of the SAX parser and the DOM based parser.
     * @param data the data to be read
     * @param track the track passed to both parsers
     * @param maxBarCount the bar limit passed to both parsers
     * @param activity an activity used to write the score snapshots
     * @return the result of comparing both snapshot files, false on error
     */
    public static boolean compareParsers(InputStream data, int track, int maxBarCount, Activity activity) {
        String SAXFileName = null;
        String GPFileName = null;
        XMLNode DOMNode = null;

        Filesystem filesystem = new Filesystem();

        // The whole input is buffered so that each Filesystem call below reads the same bytes from
        // its own ByteArrayInputStream, since each call consumes the stream it is given.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        byte []buffer = new byte[1024];
        int len;

        try {
            while ((len = data.read(buffer)) > -1) {
                byteOut.write(buffer, 0, len);
            }

            byteOut.flush();
        } catch (IOException e){
            e.printStackTrace();
        }

        ByteArrayInputStream fakeIn = new ByteArrayInputStream(byteOut.toByteArray());
        ByteArrayInputStream fakeIn2 = new ByteArrayInputStream(byteOut.toByteArray());
        InputStream gpif = filesystem.getGPIFStreamOfGPXFile(fakeIn);

        if (gpif != null) {
            Score SAXScore = null;

            try {
                GPSaxParser parser = new GPSaxParser(track, maxBarCount, false);
                Xml.parse(gpif, Xml.Encoding.UTF_8, parser);
                SAXScore = parser.getScore();
                SAXScore.computeLookUpInformations();
            } catch (SAXException e) {
                Log.e(LOG_TAG, "Error while loadScore at " + e.getLocalizedMessage());
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error while loadScore at " + e.getLocalizedMessage());
            }

            // Snapshots are named from the score title with a _sax.txt or _gp.txt suffix, written
            // by Score.makeScoreSnapshot, and read back from the activity's files directory for
            // the comparison.
            if (SAXScore != null) {
                SAXFileName = SAXScore.getTitle() + "_sax.txt";
                Score.makeScoreSnapshot(SAXScore, SAXFileName, activity);
            }

           String gpifContent = filesystem.getGPIFContentOfGPXFile(fakeIn2);
            if (gpifContent != null) {
                DOMNode = XMLNode.parseString(gpifContent);

                Score GPScore = null;

                try {
                    // The DOM path catches any Exception and treats it as a failed parse, while
                    // the SAX path above catches only SAX and I/O errors.
                    GPScore = new GPXParser(DOMNode, track, maxBarCount).getScore();
                    GPScore.computeLookUpInformations();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error while loadScore at " + e.getMessage());
                    GPScore = null;
                }

                if (GPScore != null) {
                    GPFileName = GPScore.getTitle() + "_gp.txt";
                    Score.makeScoreSnapshot(GPScore, GPFileName, activity);
                }
            } else {
               return false;
            }
        }else {
            return false;
        }

        try {
            // An IOException from the byte comparison is logged under the DEBUG tag, and the
            // method then returns false.
            return ScoreImporter.compareFilesbyByte(activity.getFilesDir() + "/" + SAXFileName, activity.getFilesDir() + "/" + GPFileName);
        } catch (IOException ex) {
            Log.d("DEBUG", ex.getMessage());
        }

        return false;
    }
}
