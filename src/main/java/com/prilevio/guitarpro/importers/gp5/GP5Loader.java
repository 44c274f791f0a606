/*
 * Parses Guitar Pro 3, 4 and 5 binary files into the app's Score model. Each entry point buffers
 * the whole stream with readAll, which rewinds to the caller's mark, and hands the bytes to a new
 * GPReader that walks them once with a single position cursor. readScore reads the sections in
 * file order: version, song info, lyrics, page setup, tempo and key, the MIDI channel table,
 * master bars, tracks, then bars interleaved measure by measure. Per-beat and per-string state
 * kept in the reader links later reads to earlier ones, so the read order cannot change.
 */
package com.prilevio.guitarpro.importers.gp5;

import com.prilevio.guitarpro.importers.GPLoader;
import com.prilevio.guitarpro.importers.ScoreImporter;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Automation;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Chord;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;
import com.prilevio.guitarpro.util.Logging;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loading of .gp3, .gp4 and .gp5 files. These are one binary stream, read in order, whose layout
 * depends on the version string at its start. Numbers are little-endian. The score is built with
 * the same model calls the GPIF parsers use.
 */
public class GP5Loader implements GPLoader {

    /**
     * Compared with startsWith, case-sensitively. A header whose text differs is reported as
     * UNKNOWN.
     */
    private static final String VERSION_PREFIX = "FICHIER GUITAR PRO ";

    /** Length byte plus the 30 bytes of the version string. */
    private static final int VERSION_SIZE = 31;

    @Override
    public Score loadScoreAt(InputStream in) {
        // -1 for both limits keeps every track and every bar.
        return loadRestrictedScoreAt(in, -1, -1);
    }

    @Override
    public Score loadLockedScoreAt(InputStream in, String password) {
        // These formats have no lock, so the password is not needed.
        return loadScoreAt(in);
    }

    @Override
    public ScoreInformations getScoreInformations(InputStream in) {
        // The whole stream is buffered here even though only the header and info block are parsed.
        byte[] data = readAll(in);
        if (data == null) {
            return null;
        }

        try {
            GPReader reader = new GPReader(data);
            // A header that fails the version check gives null, not an empty information object.
            if (!reader.readVersion()) {
                return null;
            }
            Score score = new Score();
            // readInfo needs only what readVersion set; everything after the info block stays
            // unread.
            reader.readInfo(score);

            ScoreInformations result = new ScoreInformations();
            result.setTitle(score.getTitle());
            result.setSubTitle(score.getSubTitle());
            result.setArtist(score.getArtist());
            result.setAlbum(score.getAlbum());
            // For GP3 and GP4, readInfo copies the single author into both words and music, so the
            // lyrics writer and music writer come out equal.
            result.setLyricsWriter(score.getWords());
            result.setMusicWriter(score.getMusic());
            result.setCopyright(score.getCopyright());
            result.setTabber(score.getTab());
            // scoreType depends on major, which readVersion set above.
            result.setScoreType(reader.scoreType());
            return result;
        } catch (IOException e) {
            Logging.e("Error while reading score information " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * A non-negative trackIndex keeps only that track, and a non-negative measureIndex keeps only
     * that many bars. Read errors are logged and give null.
     */
    @Override
    public Score loadRestrictedScoreAt(InputStream in, int trackIndex, int measureIndex) {
        byte[] data = readAll(in);
        if (data == null) {
            return null;
        }

        try {
            // A null Score here means the version check failed.
            Score score = new GPReader(data).readScore(trackIndex, measureIndex);
            if (score != null) {
                // Look-up information is built only after the reader has added all kept tracks and
                // master bars.
                score.computeLookUpInformations();
            }
            return score;
        } catch (IOException e) {
            Logging.e("Error while loadScore at " + e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    public List<String> defaultLoaderExtensions() {
        return Arrays.asList("gp3", "gp4", "gp5");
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
    public boolean canImportData(InputStream in) {
        // Uses the same header read as getScoreType, so the stream is rewound afterwards. A stream
        // that is too short or fails the version test is refused.
        return getScoreType(in) != ScoreImporter.ScoreType.UNKNOWN;
    }

    @Override
    public int dataLockType(InputStream in) {
        // Returns 0 for every stream, in line with isFileLockingEnabled returning false.
        return 0;
    }

    /**
     * Reads only the version string, then rewinds to the caller's mark, since this loader is asked
     * first and the next one reads the same stream.
     */
    @Override
    public ScoreImporter.ScoreType getScoreType(InputStream in) {
        if (in == null) {
            return ScoreImporter.ScoreType.UNKNOWN;
        }

        // 31 bytes: readVersion needs exactly these and nothing more.
        byte[] header = new byte[VERSION_SIZE];
        int size = 0;
        try {
            int read;
            // read may return fewer bytes than asked for, so the loop keeps filling from size
            // until all 31 bytes arrive or the stream ends.
            while (size < VERSION_SIZE && (read = in.read(header, size, VERSION_SIZE - size)) > 0) {
                size += read;
            }
            // Without mark support the stream stays advanced past the header.
            if (in.markSupported()) {
                in.reset();
            }
        } catch (IOException e) {
            Logging.e(e.getLocalizedMessage());
            return ScoreImporter.ScoreType.UNKNOWN;
        }

        // A stream shorter than the header cannot be one of these formats.
        if (size < VERSION_SIZE) {
            return ScoreImporter.ScoreType.UNKNOWN;
        }
        // readVersion consumes exactly these 31 bytes.
        GPReader reader = new GPReader(header);
        try {
            if (reader.readVersion()) {
                return reader.scoreType();
            }
        } catch (IOException e) {
            Logging.e(e.getLocalizedMessage());
        }
        return ScoreImporter.ScoreType.UNKNOWN;
    }

    /**
     * These files hold no part configuration, so the first view is used.
     */
    @Override
    public int getActiveScoreviewIndex(Score score, InputStream in) {
        return 0;
    }

    /**
     * The whole stream is buffered, then rewound to the caller's mark when the stream allows it.
     */
    private static byte[] readAll(InputStream in) {
        if (in == null) {
            return null;
        }

        // GP5 files are read fully into memory; GPReader then indexes the plain array by position.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int read;
            // The loop ends when read returns -1 at end of stream; it also ends on a read that
            // returns 0.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            if (in.markSupported()) {
                in.reset();
            }
        } catch (IOException e) {
            Logging.e(e.getLocalizedMessage());
            // Each caller turns this null into a null result.
            return null;
        }
        return out.toByteArray();
    }

    /**
     * One pass over a buffered file. version is 300, 400, 406, 500 or 510; major is its hundreds.
     */
    private static final class GPReader {

        // Note effects that a GP3/GP4/GP5 beat sets on all of its notes
        private static final int NOTES_VIBRATO = 0x01;
        /**
         * Bits of beatNoteEffects. Vibrato and both harmonic bits come only from GP3 beats; wide
         * vibrato and tapping come from every version.
         */
        private static final int NOTES_WIDE_VIBRATO = 0x02;
        private static final int NOTES_NATURAL_HARMONIC = 0x04;
        private static final int NOTES_ARTIFICIAL_HARMONIC = 0x08;
        private static final int NOTES_TAPPING = 0x10;

        /**
         * The whole file. Every read moves position forward and never back.
         */
        private final byte[] data;
        private int position = 0;
        /**
         * Set by readVersion, for example 510 for "5.10" with major 5. Checks such as version >
         * 500 tell the 5.10 layout apart from 5.00.
         */
        private int version = 0;
        private int major = 0;

        /**
         * Set only by readScore. readMasterBar, readDirections and applyMixTableEvent write into
         * it, so they cannot run before readScore sets it.
         */
        private Score score;
        /**
         * currentTrack, currentTrackIndex and currentBarIndex are set by readScore before each
         * readBar and read by every method called below it.
         */
        private Track currentTrack;
        private int currentTrackIndex;
        private int currentBarIndex;
        // Per track and voice: the last note read on each string, and whether it hammers on
        private Note[][][] lastNotes;
        /**
         * Indexed [track][voice][string]. A slot persists across beats and bars until a later note
         * on the same string replaces it.
         */
        private boolean[][][] hopoPending;
        // Beat-level effects read before the notes of the current beat
        private int beatNoteEffects;
        /**
         * Created by readGrace for the first grace note of a beat and shared by that beat's other
         * grace notes. readBeat clears it before reading notes.
         */
        private Beat graceBeat;

        GPReader(byte[] data) {
            this.data = data;
        }

        ScoreImporter.ScoreType scoreType() {
            // major stays 0 until readVersion succeeds, so a reader whose version was never read
            // reports UNKNOWN.
            switch (major) {
                case 3:
                    return ScoreImporter.ScoreType.GP3;
                case 4:
                    return ScoreImporter.ScoreType.GP4;
                case 5:
                    return ScoreImporter.ScoreType.GP5;
                default:
                    return ScoreImporter.ScoreType.UNKNOWN;
            }
        }

        //
        // Primitive reads

        private int readUnsignedByte() throws IOException {
            // Every read goes through this method or skip, both of which check bounds, so a
            // truncated file ends in EOFException rather than an array index error.
            if (position >= data.length) {
                throw new EOFException("unexpected end of file at " + position);
            }
            return data[position++] & 0xFF;
        }

        private int readSignedByte() throws IOException {
            // The cast sign-extends: 0xFF reads as -1, which many fields use for "unchanged" or
            // "none".
            return (byte) readUnsignedByte();
        }

        private boolean readBool() throws IOException {
            return readUnsignedByte() != 0;
        }

        private int readShort() throws IOException {
            // Low byte first. The cast to short sign-extends, so 0xFFFF gives -1.
            return (short) (readUnsignedByte() | (readUnsignedByte() << 8));
        }

        private int readInt() throws IOException {
            // Little-endian. Shifting the fourth byte by 24 fills the sign bit, so 0xFFFFFFFF
            // gives -1 without a cast.
            return readUnsignedByte() | (readUnsignedByte() << 8) | (readUnsignedByte() << 16)
                    | (readUnsignedByte() << 24);
        }

        private void skip(int count) throws IOException {
            // Bounds are checked before moving, so position never passes data.length.
            if (position + count > data.length) {
                throw new EOFException("unexpected end of file at " + position);
            }
            position += count;
        }

        private String readString(int size, int length) throws IOException {
            skip(size);
            // All size bytes are consumed, but only min(length, size) of them become text. For
            // example, length 6 in a 40-byte field keeps 6 characters. ISO-8859-1 gives one char
            // per byte.
            int used = Math.max(0, Math.min(length, size));
            return new String(data, position - size, used, StandardCharsets.ISO_8859_1);
        }

        /** A length byte, then size bytes of which the first length are the text. */
        private String readByteSizeString(int size) throws IOException {
            int length = readUnsignedByte();
            return readString(size, length);
        }

        /** An int counting the bytes that follow, a length byte, then the text. */
        private String readIntByteSizeString() throws IOException {
            // The int also counts the length byte, hence the -1. For example, an int of 6 is
            // followed by a length byte of 5 and 5 text bytes. An int of 0 or less reads nothing
            // more and gives "".
            int size = readInt() - 1;
            if (size < 0) {
                return "";
            }
            return readByteSizeString(size);
        }

        /** An int length, then the text. */
        private String readIntSizeString() throws IOException {
            int length = readInt();
            // A negative length consumes nothing and gives an empty string.
            return readString(Math.max(0, length), length);
        }

        //
        // Song

        boolean readVersion() throws IOException {
            // Consumes the length byte and 30 text bytes, the whole header.
            String text = readByteSizeString(VERSION_SIZE - 1);
            // The length check ensures a letter, a digit, a dot and at least one more digit follow
            // the prefix, so the substrings below cannot fail on length.
            if (!text.startsWith(VERSION_PREFIX) || text.length() < VERSION_PREFIX.length() + 5) {
                return false;
            }
            // "v5.10" or "L4.06": one letter, then major.minor
            String number = text.substring(VERSION_PREFIX.length() + 1);
            int dot = number.indexOf('.');
            // The major part must be exactly one digit.
            if (dot != 1) {
                return false;
            }
            try {
                major = Integer.parseInt(number.substring(0, 1));
                // The minor part takes at most two digits: "5.10" gives 500 + 10 = 510 and "4.06"
                // gives 400 + 6 = 406.
                version = major * 100 + Integer.parseInt(number.substring(2, Math.min(4, number.length())));
            } catch (NumberFormatException e) {
                return false;
            }
            // Even a parseable version outside 3 to 5 is refused, though major and version keep
            // the parsed values.
            return major >= 3 && major <= 5;
        }

        /**
         * GP3 and GP4 have a single author, used for both words and music. The notice lines
         * become the comments.
         */
        void readInfo(Score score) throws IOException {
            // The fields are read in a fixed order, each one moving position, so dropping any read
            // would misplace all later fields.
            score.setTitle(readIntByteSizeString());
            score.setSubTitle(readIntByteSizeString());
            score.setArtist(readIntByteSizeString());
            score.setAlbum(readIntByteSizeString());
            String words = readIntByteSizeString();
            score.setWords(words);
            // Only GP5 stores the music author as a field of its own.
            score.setMusic(major >= 5 ? readIntByteSizeString() : words);
            score.setCopyright(readIntByteSizeString());
            score.setTab(readIntByteSizeString());
            readIntByteSizeString(); // instructions
            int noticeCount = readInt();
            StringBuilder notice = new StringBuilder();
            // Lines are joined with newlines. With a count of 0 or less, the comments stay unset.
            for (int i = 0; i < noticeCount; i++) {
                if (i > 0) {
                    notice.append('\n');
                }
                notice.append(readIntByteSizeString());
            }
            if (noticeCount > 0) {
                score.setComments(notice.toString());
            }
        }

        Score readScore(int restrictToTrack, int maxBarCount) throws IOException {
            // A failed header check returns null with nothing else read.
            if (!readVersion()) {
                return null;
            }

            // Kept in a field because readMasterBar, readDirections and applyMixTableEvent add to
            // it while the file is read.
            score = new Score();
            readInfo(score);

            boolean tripletFeel = false;
            if (major < 5) {
                // GP3 and GP4 store one triplet feel for the whole song, which readMasterBar
                // copies onto every bar.
                tripletFeel = readBool();
            }

            // Lyrics: the 1-based track they belong to, then 5 lines with their first bar
            int lyricsTrack = 0;
            int[] lyricsBars = new int[5];
            String[] lyricsTexts = new String[5];
            if (major >= 4) {
                // GP3 has no lyrics block, which leaves lyricsTrack at 0 and skips lyrics
                // placement further down.
                lyricsTrack = readInt();
                for (int line = 0; line < 5; line++) {
                    lyricsBars[line] = readInt();
                    lyricsTexts[line] = readIntSizeString();
                }
            }

            if (version > 500) {
                // Master volume from 0 to 200, 100 being the default level
                int masterVolume = readInt();
                skip(4 + 11); // unknown int, 10-band equalizer and gain
                // For example, a stored 100 becomes 1.0, placed at bar 0, position 0.
                score.addMasterVolumeAutomationOnBarPositionWithValueLinear(0, 0.0f, masterVolume / 100.0f, false);
            }

            if (major >= 5) {
                // Page setup: size, margins, proportion, header/footer flags and their 10 texts
                skip(7 * 4 + 2);
                // The ten header and footer texts are read only to move past them; only the tempo
                // label is kept.
                for (int i = 0; i < 10; i++) {
                    readIntByteSizeString();
                }
                score.setTempoLabel(readIntByteSizeString());
            }

            score.setTempo(readInt());
            if (version > 500) {
                skip(1); // hide tempo
            }

            // The key is a signed byte in GP5 and an int before it. It becomes the first bar's
            // sharp count.
            int key;
            if (major >= 5) {
                key = readSignedByte();
                skip(4); // octave
            } else {
                key = readInt();
                if (major == 4) {
                    skip(1); // octave
                }
            }

            // 4 ports of 16 MIDI channels: program, volume (0..16), 5 other controls, 2 blanks
            int[] programs = new int[64];
            int[] volumes = new int[64];
            // 64 entries of 12 bytes each. readTrack later picks entry (port - 1) * 16 + (channel
            // - 1).
            for (int i = 0; i < 64; i++) {
                programs[i] = readInt();
                // Kept as read; readTrack divides it by 16.
                volumes[i] = readSignedByte();
                skip(5 + 2);
            }

            if (major >= 5) {
                readDirections();
                skip(4); // master reverb
            }

            int measureCount = readInt();
            int trackCount = readInt();

            List<MasterBar> masterBars = new ArrayList<MasterBar>();
            for (int i = 0; i < measureCount; i++) {
                // In GP5, every master bar after the first is preceded by one byte that is
                // skipped.
                if (major >= 5 && i > 0) {
                    skip(1);
                }
                // The bars read so far are passed in, so the new bar can inherit signature and key
                // and see earlier alternate endings.
                masterBars.add(readMasterBar(masterBars, key, tripletFeel));
            }

            List<Track> tracks = new ArrayList<Track>();
            for (int i = 0; i < trackCount; i++) {
                // The track index decides whether GP5's leading byte is there, so tracks must be
                // read in order.
                tracks.add(readTrack(i, programs, volumes));
            }
            if (major >= 5) {
                // After the track list, 5.00 has 2 bytes and 5.10 has 1.
                skip(version == 500 ? 2 : 1);
            }

            // Bars come measure by measure, each holding one bar per track
            int barCount = (maxBarCount < 0) ? measureCount : Math.min(maxBarCount, measureCount);
            // Both GP5 voices are always read; only GP5 stores a second one.
            int voiceCount = (major >= 5) ? 2 : 1;
            // 8 string slots cover the at most 7 strings that readTrack allows.
            lastNotes = new Note[trackCount][voiceCount][8];
            hopoPending = new boolean[trackCount][voiceCount][8];
            // Bars are stored measure by measure with one bar per track, so every track is parsed
            // even when restrictToTrack keeps only one. Reading stops after barCount measures and
            // leaves the rest of the file unread.
            for (int barIndex = 0; barIndex < barCount; barIndex++) {
                for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                    currentTrack = tracks.get(trackIndex);
                    currentTrackIndex = trackIndex;
                    currentBarIndex = barIndex;
                    readBar(masterBars.get(barIndex), voiceCount);
                }
            }

            for (int i = 0; i < trackCount; i++) {
                // Only the kept track is added; the others were parsed just to move past their
                // data.
                if (restrictToTrack < 0 || restrictToTrack == i) {
                    score.addTrack(tracks.get(i));
                }
            }
            // Master bars past barCount were parsed but are not added, so the score has as many
            // master bars as each track has bars.
            for (int i = 0; i < barCount; i++) {
                score.addMasterBar(masterBars.get(i));
            }

            // Runs over the added tracks only.
            for (Track track : score.getTracks()) {
                track.adjustBarsClefAtStaffIndex(0);
                track.adjustReferenceVolume();
            }

            // Lyrics are placed once the bars are in the score, from beat 0 of their first bar.
            if (lyricsTrack > 0 && lyricsTrack <= trackCount) {
                // lyricsTrack is 1-based, so a stored 1 selects tracks.get(0).
                Track track = tracks.get(lyricsTrack - 1);
                if (track.getParentScore() == score) {
                    for (int line = 0; line < 5; line++) {
                        if (lyricsTexts[line].length() != 0) {
                            // Bar numbers in the file are 1-based. A stored 0 or less is clamped
                            // to bar 0.
                            track.setLyricsGP5ModeAtLineBeginingAtBarIndexAndBeatIndex(lyricsTexts[line],
                                    line, Math.max(0, lyricsBars[line] - 1), 0);
                        }
                    }
                }
            }

            return score;
        }

        /**
         * 19 shorts, each the 1-based bar of a sign or jump, -1 when unused.
         */
        private void readDirections() throws IOException {
            int[] bars = new int[19];
            for (int i = 0; i < bars.length; i++) {
                // Subtracting 1 turns 1-based bars into 0-based ones; a stored 5 becomes bar 4. A
                // stored 0 or -1 ends below 0 and is skipped.
                bars[i] = readShort() - 1;
            }
            if (bars[0] >= 0) score.setCodaBarNumber(bars[0]);
            if (bars[1] >= 0) score.setDoubleCodaBarNumber(bars[1]);
            if (bars[2] >= 0) score.setSegnoBarNumber(bars[2]);
            if (bars[3] >= 0) score.setSegnoSegnoBarNumber(bars[3]);
            if (bars[4] >= 0) score.setFineBarNumber(bars[4]);
            if (bars[5] >= 0) score.setDaCapoBarNumber(bars[5]);
            if (bars[6] >= 0) score.setDaCapoAlCodaBarNumber(bars[6]);
            if (bars[7] >= 0) score.setDaCapoAlDoubleCodaBarNumber(bars[7]);
            if (bars[8] >= 0) score.setDaCapoAlFineBarNumber(bars[8]);
            if (bars[9] >= 0) score.setDaSegnoBarNumber(bars[9]);
            if (bars[10] >= 0) score.setDaSegnoAlCodaBarNumber(bars[10]);
            if (bars[11] >= 0) score.setDaSegnoAlDoubleCodaBarNumber(bars[11]);
            if (bars[12] >= 0) score.setDaSegnoAlFineBarNumber(bars[12]);
            if (bars[13] >= 0) score.setDaSegnoSegnoBarNumber(bars[13]);
            if (bars[14] >= 0) score.setDaSegnoSegnoAlCodaBarNumber(bars[14]);
            if (bars[15] >= 0) score.setDaSegnoSegnoAlDoubleCodaBarNumber(bars[15]);
            if (bars[16] >= 0) score.setDaSegnoSegnoAlFineBarNumber(bars[16]);
            if (bars[17] >= 0) score.setDaCodaBarNumber(bars[17]);
            if (bars[18] >= 0) score.setDaDoubleCodaBarNumber(bars[18]);
        }

        /**
         * Time signature and key carry over from the previous bar unless the flags change them. The
         * repeat count is the number of times the section is played.
         */
        private MasterBar readMasterBar(List<MasterBar> previousBars, int key, boolean tripletFeel) throws IOException {
            // The new bar's index is the number of bars read before it.
            int index = previousBars.size();
            MasterBar previous = (index > 0) ? previousBars.get(index - 1) : null;
            MasterBar masterBar = new MasterBar();
            if (previous != null) {
                masterBar.setSigNumerator(previous.getSigNumerator());
                masterBar.setSigDenominator(previous.getSigDenominator());
                masterBar.setSharpCount(previous.getSharpCount());
            } else {
                // Only the first bar takes the song key; later bars inherit it until flag 0x40
                // sets a new one.
                masterBar.setSharpCount(key);
            }

            int flags = readUnsignedByte();
            if ((flags & 0x01) != 0) {
                masterBar.setSigNumerator(readSignedByte());
            }
            if ((flags & 0x02) != 0) {
                masterBar.setSigDenominator(readSignedByte());
            }
            masterBar.setRepeatBegin((flags & 0x04) != 0);
            if ((flags & 0x08) != 0) {
                // GP5 stores the play count, GP3 and GP4 the number of repeats
                int count = readSignedByte();
                masterBar.setRepeatEnd(true);
                // For example, a GP4 byte of 1 gives a repeat count of 2, while the same byte in
                // GP5 stays 1.
                masterBar.setRepeatCount(major >= 5 ? count : count + 1);
            }
            if (major < 5 && (flags & 0x10) != 0) {
                // The ending number n stands for endings 1..n less those already taken since the
                // repeat start.
                int number = readUnsignedByte();
                // Collects the endings of the bars after the nearest repeat start, not counting
                // that start bar.
                int existing = 0;
                for (int i = index - 1; i >= 0; i--) {
                    MasterBar bar = previousBars.get(i);
                    if (bar.isRepeatBegin()) {
                        break;
                    }
                    existing |= bar.getAlternateEndingMask();
                }
                // For example, number 3 with ending 1 already taken gives (1 << 3) - 1 = 0b111,
                // minus 0b001, which leaves 0b110: endings 2 and 3.
                masterBar.setAlternateEndingMask(((1 << number) - 1) & ~existing);
            }
            if ((flags & 0x20) != 0) {
                String name = readIntByteSizeString();
                skip(4); // color
                // The section is added to the score at once, keyed by this bar's index.
                score.addSectionNamedWithMarkerAtBarIndex(name, null, index);
            }
            if ((flags & 0x40) != 0) {
                masterBar.setSharpCount(readSignedByte());
                skip(1); // major or minor
            }
            masterBar.setDoubleBar((flags & 0x80) != 0);

            if (major >= 5) {
                if ((flags & 0x03) != 0) {
                    // The beaming bytes are there only when the numerator or denominator flag is
                    // set.
                    skip(4); // beaming
                }
                // The alternate endings as a mask; the byte is there, blank, without them.
                int endings = readUnsignedByte();
                if ((flags & 0x10) != 0) {
                    // The mask is kept only when flag 0x10 marks endings; otherwise the byte is
                    // read and dropped.
                    masterBar.setAlternateEndingMask(endings);
                }
                int feel = readUnsignedByte();
                // Any byte other than 1 or 2 means no triplet feel.
                masterBar.setTripletFeel(feel == 1 ? MasterBar.TripletFeel.TRIPLET_8TH
                        : feel == 2 ? MasterBar.TripletFeel.TRIPLET_16TH : MasterBar.TripletFeel.NO_TRIPLET_FEEL);
            } else if (tripletFeel) {
                masterBar.setTripletFeel(MasterBar.TripletFeel.TRIPLET_8TH);
            }
            return masterBar;
        }

        /**
         * Tunings are stored from the highest string down; the model lists them from the lowest
         * up, and a note's string index counts from the lowest.
         */
        private Track readTrack(int number, int[] programs, int[] volumes) throws IOException {
            // In 5.00 every track starts with an extra byte; in 5.10 only the first track does.
            if (major >= 5 && (number == 0 || version == 500)) {
                skip(1);
            }
            int flags = readUnsignedByte();
            Track track = new Track();
            track.setStaffCount(1);
            track.setName(readByteSizeString(40));

            // Clamped to 0 to 7. The file holds 7 tuning ints whatever the count, so all 7 are
            // read.
            int stringCount = Math.max(0, Math.min(7, readInt()));
            int[] tuning = new int[7];
            for (int i = 0; i < 7; i++) {
                tuning[i] = readInt();
            }
            List<Integer> trackTuning = new ArrayList<Integer>();
            // Reversed. With 6 strings, tuning[5] becomes index 0 and tuning[0] becomes index 5;
            // slots past stringCount are dropped.
            for (int i = stringCount - 1; i >= 0; i--) {
                trackTuning.add(tuning[i]);
            }
            track.setTuning(trackTuning);

            int port = readInt();
            int channel = readInt();
            skip(4 + 4); // effect channel, fret count
            track.setCapo(readInt());
            skip(4); // color

            if (major >= 5) {
                track.setSolo((flags & 0x10) != 0);
                track.setMute((flags & 0x20) != 0);
                int settings = readShort();
                track.setAutoLetRing((settings & 0x0200) != 0);
                track.setAutoBrush((settings & 0x0400) != 0);
                skip(2); // auto accentuation, MIDI bank
                skip(1 + 12 + 12); // humanize and unknown data
                skip(version == 500 ? 15 : 16); // RSE instrument
                if (version > 500) {
                    skip(4); // equalizer
                    readIntByteSizeString(); // effect
                    readIntByteSizeString(); // effect category
                }
            }

            // Port and channel are 1-based: port 1, channel 1 is entry 0, and port 2, channel 3 is
            // entry 18.
            int channelIndex = (port - 1) * 16 + (channel - 1);
            boolean validChannel = channelIndex >= 0 && channelIndex < 64;
            int program = validChannel ? programs[channelIndex] : 0;
            // A channel outside the table falls back to program 0 and volume 13.
            int volume = validChannel ? volumes[channelIndex] : 13;

            // Either the drum flag or MIDI channel 10 makes a drum track, and the program is then
            // not used.
            if ((flags & 0x01) != 0 || channel == 10) {
                track.setInstrType("drmkt");
                track.setDrumkit(true);
                track.setStringed(false);
                track.setSoundbank(Conductor.soundBankByName("Drumkit"));
            } else {
                // Programs 32 to 39 make a bass; 32 alone gives "a-bass".
                boolean bass = program >= 32 && program <= 39;
                String type;
                if (bass) {
                    type = (program == 32) ? "a-bass" : "e-bass";
                } else if ((flags & 0x04) != 0) {
                    type = "bnj";
                } else if (program == 24) {
                    type = "n-gtr";
                } else if (program == 25) {
                    type = "s-gtr";
                } else {
                    type = "e-gtr";
                }
                // The string count is appended, for example "e-gtr6" or "e-bass4".
                track.setInstrType(type + stringCount);
                track.setStringed(true);
                track.setBass(bass);
                // Guitars and basses sound an octave below their written notes.
                track.setTranspositionPitch(-12);
                track.setSoundbank(Conductor.soundBankByMIDIValue(program));
            }

            // Channel volume runs from 0 to 16
            float trackVolume = Math.max(0.0f, Math.min(1.0f, volume / 16.0f));
            // For example, a channel volume of 13 gives 13 / 16 = 0.8125. Negative values clamp to
            // 0 and values over 16 clamp to 1.
            track.setReferenceVolume(trackVolume);
            track.setCurrentVolume(trackVolume);
            // The opening volume automation at bar 0 carries the same level as the reference
            // volume.
            Automation automation = new Automation();
            automation.setType(Automation.Type.Volume);
            automation.setBarIndex(0);
            automation.setValue(trackVolume);
            track.addVolumeAutomation(automation);
            return track;
        }

        //
        // Bars, beats and notes

        private void readBar(MasterBar masterBar, int voiceCount) throws IOException {
            Bar bar = new Bar();
            // 1920 ticks per whole note, divided before multiplying. 4/4 gives 1920 / 4 * 4 = 1920
            // and 6/8 gives 1920 / 8 * 6 = 1440.
            int barTicks = 1920 / masterBar.getSigDenominator() * masterBar.getSigNumerator();
            for (int voiceIndex = 0; voiceIndex < voiceCount; voiceIndex++) {
                Voice voice = new Voice();
                int beatCount = readInt();
                // tick is where each beat starts within the bar; readBeat uses it to place mix
                // table changes.
                int tick = 0;
                for (int i = 0; i < beatCount; i++) {
                    tick += readBeat(voice, voiceIndex, tick, barTicks);
                }
                // The second voice is kept only when it holds beats.
                if (voiceIndex == 0 || voice.beatCount() != 0) {
                    bar.setVoiceAtIndex(voice, voiceIndex);
                }
            }
            // Checking position lets a file that ends right after its last bar load without an
            // EOFException.
            if (major >= 5 && position < data.length) {
                // line break; files may end without the last one
                skip(1);
            }
            // Bars are appended, so each track's bars must arrive in bar order.
            currentTrack.addBarAtStaffIndex(bar, 0);
        }

        /**
         * Returns the beat's length in ticks; empty beats take no time and are not kept.
         */
        private int readBeat(Voice voice, int voiceIndex, int tick, int barTicks) throws IOException {
            int flags = readUnsignedByte();
            boolean empty = false;
            // Only bit 0x02 of the status byte counts; a status without it makes the beat empty.
            if ((flags & 0x40) != 0) {
                // 0 is an empty beat, 2 a rest
                empty = (readUnsignedByte() & 0x02) == 0;
            }

            Beat beat = new Beat();
            // The duration byte plus 4 indexes RhythmValue, clamped to the whole to 256th range so
            // an odd byte cannot go out of bounds.
            int duration = readSignedByte();
            int value = Math.max(Beat.RhythmValue.NOTEVALUE_WHOLE.value(),
                    Math.min(Beat.RhythmValue.NOTEVALUE_256TH.value(), duration + 4));
            beat.setRhythm(Beat.RhythmValue.values()[value]);
            // For example, a duration byte of 0 gives value 4 and 7680 >> 4 = 480 ticks, four of
            // which fill a 4/4 bar of 1920.
            int ticks = 7680 >> value;
            if ((flags & 0x01) != 0) {
                beat.setDots(1);
                // A dot adds half, so 480 becomes 720.
                ticks = ticks * 3 / 2;
            }
            if ((flags & 0x20) != 0) {
                int tuplet = readInt();
                // The normal count that the tuplet replaces: 3 in the time of 2, 5 to 7 in 4, and
                // 9 to 13 in 8. Any other count maps to itself, which leaves ticks unchanged.
                int times = (tuplet == 3) ? 2 : (tuplet >= 5 && tuplet <= 7) ? 4 : (tuplet >= 9 && tuplet <= 13) ? 8 : tuplet;
                if (tuplet > 0) {
                    beat.setTupletNum(tuplet);
                    beat.setTupletDen(times);
                    // For example, triplet eighths of 240 ticks become 240 * 2 / 3 = 160 each.
                    ticks = ticks * times / tuplet;
                }
            }
            if ((flags & 0x02) != 0) {
                readChord(beat);
            }
            if ((flags & 0x04) != 0) {
                beat.setText(readIntByteSizeString());
            }
            // Cleared for every beat, so the previous beat's effects do not carry into this beat's
            // notes.
            beatNoteEffects = 0;
            if ((flags & 0x08) != 0) {
                readBeatEffects(beat);
            }
            MixTableEvent event = null;
            if ((flags & 0x10) != 0) {
                event = readMixTableChange();
            }

            // Cleared so that the previous beat's grace beat is not added a second time.
            graceBeat = null;
            readNotes(beat, voiceIndex);

            if (major >= 5) {
                int displayFlags = readShort();
                if ((displayFlags & 0x0800) != 0) {
                    skip(1); // break secondary beams
                }
            }

            // Mix changes are applied even for empty beats. The beat index is the one this beat
            // will take when added.
            if (event != null) {
                event.setTrackIndex(currentTrackIndex);
                event.setBarIndex(currentBarIndex);
                event.setBeatIndex(voice.beatCount());
                // The position is a fraction of the bar; tick 960 of 1920 gives 0.5.
                applyMixTableEvent(event, tick / (float) barTicks);
            }

            // An empty beat also drops its grace beat and adds no ticks.
            if (empty) {
                return 0;
            }
            if (graceBeat != null) {
                // The grace beat is added ahead of its main beat, so it comes first in the voice.
                addBeat(voice, voiceIndex, graceBeat);
            }
            addBeat(voice, voiceIndex, beat);
            return ticks;
        }

        /**
         * The voice keeps a copy of the beat; the copy's notes are the ones later ties and
         * hammer-ons link to.
         */
        private void addBeat(Voice voice, int voiceIndex, Beat beat) {
            // Each string's slot is overwritten by the newest note, so a later tie links to the
            // latest note on that string in this voice, even across bars.
            voice.addBeat(beat);
            for (Note note : voice.lastBeat().getNotes()) {
                int string = note.getString();
                // Strings outside 0 to 7 are not tracked.
                if (string >= 0 && string < 8) {
                    lastNotes[currentTrackIndex][voiceIndex][string] = note;
                    // A note that is not a hammer-on origin clears the flag, so a hammer-on
                    // reaches only the next note played on that string.
                    hopoPending[currentTrackIndex][voiceIndex][string] = note.isHopoOrigin();
                }
            }
        }

        private void applyMixTableEvent(MixTableEvent event, float ratioPosition) {
            // The bar index comes from the event, which readBeat set from currentBarIndex.
            if (event.isTempoChange()) {
                score.addTempoAutomationOnBarPositionWithValueAndReferenceLinear(event.getBarIndex(),
                        ratioPosition, event.getTempo(), 2, false);
            }
            if (event.isVolumeChange()) {
                currentTrack.addVolumeAutomationOnBarPositionWithValueLinear(event.getBarIndex(),
                        ratioPosition, event.getVolume(), false);
            }
        }

        /**
         * Only tempo and volume changes are kept; instrument, pan and effect changes are skipped.
         */
        private MixTableEvent readMixTableChange() throws IOException {
            MixTableEvent event = new MixTableEvent();
            // No duration byte follows the instrument, so only this byte is consumed.
            readSignedByte(); // instrument
            if (major >= 5) {
                skip(16); // RSE instrument
            }
            // -1 marks a value as unchanged. Only changed values are followed by a duration byte
            // below, in the order volume, the five others, then tempo.
            int volume = readSignedByte();
            int[] others = new int[5]; // balance, chorus, reverb, phaser, tremolo
            for (int i = 0; i < others.length; i++) {
                others[i] = readSignedByte();
            }
            if (major >= 5) {
                readIntByteSizeString(); // tempo name
            }
            int tempo = readInt();

            // Each change is followed by its transition length in beats.
            if (volume >= 0) {
                // For example, 8 becomes 0.5; values above 16 clamp to 1.
                event.setVolume(Math.min(1.0f, volume / 16.0f));
                // Volume and tempo write the same duration field, so when both change, the tempo's
                // duration is the one kept.
                event.setDuration(readSignedByte());
            }
            // Skips the duration bytes of the five controls that are not used, in the order they
            // were read.
            for (int other : others) {
                if (other >= 0) {
                    skip(1);
                }
            }
            // A negative tempo means the tempo is unchanged.
            if (tempo >= 0) {
                event.setTempo(tempo);
                event.setDuration(readSignedByte());
                if (version > 500) {
                    skip(1); // hide tempo
                }
            }
            if (major >= 4) {
                skip(1); // all-tracks flags
            }
            if (major >= 5) {
                skip(1); // wah
                if (version > 500) {
                    readIntByteSizeString(); // effect
                    readIntByteSizeString(); // effect category
                }
            }
            return event;
        }

        /**
         * Chords of the same diagram share one entry of the track's chord collection.
         */
        private void readChord(Beat beat) throws IOException {
            Chord chord = new Chord();
            // The string count comes from the current track, set when readScore chose the track
            // for this bar.
            chord.setStringCount(currentTrack.stringCount());
            // The flag byte is read in every version, including GP5, where the new format applies
            // whatever it says.
            boolean newFormat = readBool() || major >= 5;

            if (!newFormat) {
                Chord.GP3Chord gp3Chord = new Chord.GP3Chord();
                gp3Chord.name = readIntByteSizeString();
                gp3Chord.baseFret = readInt();
                // A base fret of 0 means a chord name with no frets stored and no diagram shown.
                if (gp3Chord.baseFret != 0) {
                    // 6 strings up to GP4.00, 7 from GP4.06; the diagram keeps 6
                    int count = (version >= 406) ? 7 : 6;
                    // Every stored fret is read to keep position right; frets past the diagram's
                    // length are dropped.
                    for (int i = 0; i < count; i++) {
                        int fret = readInt();
                        if (i < gp3Chord.frets.length) {
                            gp3Chord.frets[i] = fret;
                        }
                    }
                } else {
                    chord.setUseDragram(false);
                }
                chord.buildGP3Chord(gp3Chord);
            } else if (major == 3) {
                Chord.GP3Chord gp3Chord = new Chord.GP3Chord();
                gp3Chord.sharp = readBool();
                // 3 padding bytes follow the sharp flag.
                skip(3);
                gp3Chord.root = readInt();
                gp3Chord.type = readInt();
                gp3Chord.ninthEleventhThirteenth = readInt();
                gp3Chord.bass = readInt();
                gp3Chord.dimaug = readInt();
                gp3Chord.add = readBool();
                gp3Chord.name = readByteSizeString(22);
                gp3Chord._5 = readInt();
                gp3Chord._9 = readInt();
                gp3Chord._11 = readInt();
                gp3Chord.baseFret = readInt();
                for (int i = 0; i < 6; i++) {
                    gp3Chord.frets[i] = readInt();
                }
                gp3Chord.nbBar = readInt();
                for (int i = 0; i < Chord.GP3_MAX_BARS_COUNT; i++) {
                    gp3Chord.barf[i] = readInt();
                }
                for (int i = 0; i < Chord.GP3_MAX_BARS_COUNT; i++) {
                    gp3Chord.barci[i] = readInt();
                }
                for (int i = 0; i < Chord.GP3_MAX_BARS_COUNT; i++) {
                    gp3Chord.barcf[i] = readInt();
                }
                gp3Chord.om1 = readBool();
                gp3Chord.om3 = readBool();
                gp3Chord.om5 = readBool();
                gp3Chord.om7 = readBool();
                gp3Chord.om9 = readBool();
                gp3Chord.om11 = readBool();
                gp3Chord.om13 = readBool();
                // One padding byte closes the block.
                skip(1);
                chord.buildGP3Chord(gp3Chord);
            } else {
                Chord.GP4Chord gp4Chord = new Chord.GP4Chord();
                gp4Chord.sharp = readBool();
                skip(3);
                gp4Chord.root = readSignedByte();
                gp4Chord.type = readUnsignedByte();
                gp4Chord.ninthEleventhThirteenth = readUnsignedByte();
                gp4Chord.bass = readInt();
                gp4Chord.dimaug = readInt();
                gp4Chord.add = readBool();
                gp4Chord.name = readByteSizeString(22);
                gp4Chord._5 = readUnsignedByte();
                gp4Chord._9 = readUnsignedByte();
                gp4Chord._11 = readUnsignedByte();
                gp4Chord.baseFret = readInt();
                for (int i = 0; i < 7; i++) {
                    gp4Chord.frets[i] = readInt();
                }
                gp4Chord.nbBar = readUnsignedByte();
                for (int i = 0; i < Chord.GP4_MAX_BARS_COUNT; i++) {
                    gp4Chord.barf[i] = readUnsignedByte();
                }
                for (int i = 0; i < Chord.GP4_MAX_BARS_COUNT; i++) {
                    gp4Chord.barci[i] = readUnsignedByte();
                }
                for (int i = 0; i < Chord.GP4_MAX_BARS_COUNT; i++) {
                    gp4Chord.barcf[i] = readUnsignedByte();
                }
                gp4Chord.om1 = readBool();
                gp4Chord.om3 = readBool();
                gp4Chord.om5 = readBool();
                gp4Chord.om7 = readBool();
                gp4Chord.om9 = readBool();
                gp4Chord.om11 = readBool();
                gp4Chord.om13 = readBool();
                skip(1);
                for (int i = 0; i < 7; i++) {
                    gp4Chord.fingering[i] = readSignedByte();
                }
                gp4Chord.showDiagFingering = readBool();
                chord.buildGP4Chord(gp4Chord);
            }

            // A chord matching an earlier one reuses that chord's id and adds no entry.
            List<Chord> chords = currentTrack.getChordCollection();
            for (Chord existing : chords) {
                if (existing.compare(chord)) {
                    beat.setChordId(existing.getIdentifier());
                    return;
                }
            }
            // A new chord's id is its index in the collection, so the third distinct chord gets
            // "2".
            chord.setIdentifier(String.valueOf(chords.size()));
            currentTrack.addChord(chord);
            beat.setChordId(chord.getIdentifier());
        }

        private void readBeatEffects(Beat beat) throws IOException {
            int flags1 = readUnsignedByte();
            // GP3 has only one flag byte, so every flags2 test below is false for it.
            int flags2 = (major >= 4) ? readUnsignedByte() : 0;

            // In GP4 and GP5, bit 0x01 is not read here; note vibrato is set per note in
            // readNoteEffects.
            if (major < 4 && (flags1 & 0x01) != 0) {
                beatNoteEffects |= NOTES_VIBRATO;
            }
            if ((flags1 & 0x02) != 0) {
                beatNoteEffects |= NOTES_WIDE_VIBRATO;
            }
            if (major < 4) {
                if ((flags1 & 0x04) != 0) {
                    beatNoteEffects |= NOTES_NATURAL_HARMONIC;
                }
                if ((flags1 & 0x08) != 0) {
                    beatNoteEffects |= NOTES_ARTIFICIAL_HARMONIC;
                }
            }
            beat.setFadeIn((flags1 & 0x10) != 0);

            if ((flags1 & 0x20) != 0) {
                // 0 tremolo bar (GP3 only), 1 tapping, 2 slapping, 3 popping
                int effect = readSignedByte();
                if (major < 4) {
                    // GP3 stores this int after every effect byte, but only the tremolo bar uses
                    // it.
                    int dip = readInt();
                    if (effect == 0) {
                        beat.setWhammyBar(true);
                        beat.setWhammyBarOrigin(0.0f);
                        // The dip becomes a negative middle point in semitones, so a dip of 100
                        // gives -2.0 before returning to 0.
                        beat.setWhammyBarMiddle(-dip / 50.0f);
                        beat.setWhammyBarDestination(0.0f);
                    }
                }
                if (effect == 1) {
                    beatNoteEffects |= NOTES_TAPPING;
                } else if (effect == 2) {
                    beat.setSlap(true);
                } else if (effect == 3) {
                    beat.setPop(true);
                }
            }
            if ((flags2 & 0x04) != 0) {
                // GP4 and GP5 tremolo bars use the same point format as note bends.
                float[] shape = readBend();
                if (shape != null) {
                    beat.setWhammyBar(true);
                    beat.setWhammyBarOrigin(shape[0]);
                    beat.setWhammyBarMiddle(shape[1]);
                    beat.setWhammyBarDestination(shape[2]);
                    beat.setWhammyBarOriginOffset(shape[3]);
                    beat.setWhammyBarMiddleOffset1(shape[4]);
                    beat.setWhammyBarMiddleOffset2(shape[5]);
                    beat.setWhammyBarDestinationOffset(shape[6]);
                }
            }
            if ((flags1 & 0x40) != 0) {
                // Speeds from 1 (128th) to 6 (quarter); GP5 swaps the two bytes.
                int first = readSignedByte();
                int second = readSignedByte();
                int down = (major >= 5) ? second : first;
                int up = (major >= 5) ? first : second;
                // An upstroke speed wins when both are set, and the brush is down only when no up
                // speed is given.
                int speed = (up > 0) ? up : down;
                if (speed > 0) {
                    beat.setBrush(true);
                    beat.setBrushIsDown(up <= 0);
                    // Speed 6 gives 480 ticks and each step below halves it, so speed 1 gives 15.
                    // Speeds above 6 count as 6.
                    beat.setBrushDurationInTicks(480 >> (6 - Math.min(6, speed)));
                }
            }
            if (major >= 4) {
                // Only GP4 and GP5 carry rasgueado and pick stroke.
                beat.setRasgueado((flags2 & 0x01) != 0);
                if ((flags2 & 0x02) != 0) {
                    // 1 up, 2 down, as the beat stores it
                    beat.setPickStroke(readSignedByte());
                }
            }
        }

        /**
         * Bend points run over 60 steps of the note's length, with 50 units a semitone. Returns
         * origin, middle and destination in semitones, then their offsets as fractions of the note:
         * origin offset, middle start, middle end and destination offset. Null when there are no
         * points.
         */
        private float[] readBend() throws IOException {
            readSignedByte(); // type
            readInt(); // height
            int count = readInt();
            // With no points, null is returned and the caller leaves the bend or tremolo bar
            // unset.
            if (count <= 0) {
                return null;
            }
            float[] positions = new float[count];
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                positions[i] = readInt() / 60.0f;
                values[i] = readInt() / 50.0f;
                skip(1); // vibrato
            }

            // For example, points (0, 0), (30, 100), (60, 100) give positions 0, 0.5, 1 and values
            // 0, 2, 2. That makes start 0, end 2, middle 1, middleEnd 2, startEnd 0 and endStart
            // 1, and the result {0, 2, 2, 0, 0.5, 0.5, 0.5}.
            float start = values[0];
            float end = values[count - 1];
            int middle = 0;
            // middle is the first point furthest from the start value; a tie keeps the earlier
            // point.
            for (int i = 1; i < count; i++) {
                if (Math.abs(values[i] - start) > Math.abs(values[middle] - start)) {
                    middle = i;
                }
            }
            int middleEnd = middle;
            // Extends over the following points equal to the peak, to find where the hold ends.
            while (middleEnd + 1 < count && values[middleEnd + 1] == values[middle]) {
                middleEnd++;
            }
            int startEnd = 0;
            while (startEnd + 1 < count && values[startEnd + 1] == start) {
                startEnd++;
            }
            int endStart = count - 1;
            while (endStart > 0 && values[endStart - 1] == end) {
                endStart--;
            }

            // Each offset is capped by the next one, so the four offsets never decrease.
            float endOffset = positions[endStart];
            float middleOffset2 = Math.min(positions[middleEnd], endOffset);
            float middleOffset1 = Math.min(positions[middle], middleOffset2);
            float startOffset = Math.min(positions[startEnd], middleOffset1);
            return new float[] {start, values[middle], end, startOffset, middleOffset1, middleOffset2, endOffset};
        }

        private void readNotes(Beat beat, int voiceIndex) throws IOException {
            // Bit 6 is string 1, down to bit 0 for string 7; bit 7 is not read.
            int stringFlags = readUnsignedByte();
            int stringCount = currentTrack.stringCount();
            // String 1 is the highest, flagged by bit 6.
            for (int gpString = 1; gpString <= stringCount; gpString++) {
                // The model index is stringCount - gpString, so on 6 strings file string 1 becomes
                // index 5.
                if ((stringFlags & (1 << (7 - gpString))) != 0) {
                    Note note = readNote(beat, voiceIndex, stringCount - gpString);
                    beat.addNote(note);
                }
            }
        }

        private Note readNote(Beat beat, int voiceIndex, int string) throws IOException {
            int flags = readUnsignedByte();
            Note note = new Note();
            note.setString(string);
            note.setGhost((flags & 0x04) != 0);
            note.setAccent((flags & 0x40) != 0);
            if (major >= 5) {
                note.setHeavyAccent((flags & 0x02) != 0);
            }

            // 1 normal, 2 tied, 3 dead
            int type = 1;
            // The type byte is there only when flag 0x20 is set; otherwise the note is normal.
            if ((flags & 0x20) != 0) {
                type = readUnsignedByte();
            }
            if (major < 5 && (flags & 0x01) != 0) {
                skip(2); // time-independent duration
            }
            if ((flags & 0x10) != 0) {
                // Dynamics from 1 (ppp) to 8 (fff)
                int dynamic = readSignedByte();
                // The dynamic goes on the beat, so when several notes carry one, the last note
                // read wins.
                if (dynamic >= 1 && dynamic <= 8) {
                    beat.setDynamic(Beat.DynamicValue.values()[dynamic - 1]);
                }
            }
            if ((flags & 0x20) != 0) {
                // Negative frets clamp to 0.
                note.setFret(Math.max(0, readSignedByte()));
            }
            if ((flags & 0x80) != 0) {
                skip(2); // left and right hand fingering
            }
            if (major >= 5) {
                if ((flags & 0x01) != 0) {
                    skip(8); // duration percent
                }
                skip(1); // accidental spelling
            }

            // The last note added on this string in this track and voice, possibly from an earlier
            // bar. It is null when there is none.
            Note previous = lastNotes[currentTrackIndex][voiceIndex][string];
            if (type == 2) {
                note.setTieDestination(true);
                if (previous != null) {
                    // A tied note takes the previous note's fret, replacing any fret read above.
                    note.setFret(previous.getFret());
                    previous.setTieOrigin(true);
                }
            } else if (type == 3) {
                note.setMute(true);
            }
            // Set when the previous note on this string was a hammer-on origin.
            if (hopoPending[currentTrackIndex][voiceIndex][string]) {
                note.setHopoDestination(true);
            }

            if ((beatNoteEffects & NOTES_VIBRATO) != 0) {
                note.setSlightVibrato(true);
            }
            if ((beatNoteEffects & NOTES_WIDE_VIBRATO) != 0) {
                note.setWideVibrato(true);
            }
            if ((beatNoteEffects & NOTES_TAPPING) != 0) {
                note.setTapping(true);
            }
            // The fret is already read, since setHarmonic may derive the value from it.
            if ((beatNoteEffects & NOTES_NATURAL_HARMONIC) != 0) {
                setHarmonic(note, Note.HarmonicType.NATURAL, 0);
            }
            if ((beatNoteEffects & NOTES_ARTIFICIAL_HARMONIC) != 0) {
                setHarmonic(note, Note.HarmonicType.ARTIFICIAL, 12);
            }

            // Note effects run after the beat-wide ones, so a note-level harmonic or vibrato can
            // replace what was set above.
            if ((flags & 0x08) != 0) {
                readNoteEffects(note, beat);
            }

            // The string and fret are final only at this point, after ties and effects.
            if (currentTrack.isDrumkit()) {
                setDrumElement(note);
            } else {
                // For example, tuning 40, capo 0 and fret 3 give pitch 43: octave 3, tone 7.
                int pitch = currentTrack.getTuning().get(string) + currentTrack.getCapo() + note.getFret();
                note.setOctave(pitch / 12);
                note.setTone(pitch % 12);
            }
            return note;
        }

        /**
         * On a drum track the fret is the General MIDI percussion key. It becomes the drum kit
         * element and variation; keys the kit has no element for get element -1 and stay silent.
         */
        private static void setDrumElement(Note note) {
            int element;
            int variation = 0;
            switch (note.getFret()) {
                case 35: case 36: element = 0; break;           // bass drums
                case 38: case 40: element = 1; break;           // snares
                case 37: element = 1; variation = 2; break;     // side stick
                case 56: element = 3; break;                    // cowbell
                case 41: element = 5; break;                    // low floor tom
                case 43: element = 6; break;                    // high floor tom
                case 45: element = 7; break;                    // low tom
                case 47: case 48: element = 8; break;           // mid toms
                case 50: element = 9; break;                    // high tom
                case 42: element = 10; break;                   // closed hi-hat
                case 46: element = 10; variation = 2; break;    // open hi-hat
                case 44: element = 11; break;                   // pedal hi-hat
                case 49: element = 12; break;                   // crash 1
                case 57: element = 13; break;                   // crash 2
                case 55: element = 14; break;                   // splash
                case 51: element = 15; break;                   // ride
                case 59: element = 15; variation = 1; break;    // ride 2
                case 53: element = 15; variation = 2; break;    // ride bell
                case 52: element = 16; break;                   // china
                default: element = -1; break;
            }
            note.setElement(element);
            note.setVariation(variation);
        }

        /**
         * A natural harmonic takes its value from the fret; other kinds take the given value.
         */
        private void setHarmonic(Note note, Note.HarmonicType type, float value) {
            note.setHarmonicType(type);
            // A natural harmonic keeps what fretToHarmonicValue set when it returns true;
            // otherwise its value falls back to the fret.
            if (type != Note.HarmonicType.NATURAL || !note.fretToHarmonicValue()) {
                note.setHarmonicValue(type == Note.HarmonicType.NATURAL ? note.getFret() : value);
            }
        }

        private void readNoteEffects(Note note, Beat beat) throws IOException {
            int flags1 = readUnsignedByte();
            int flags2 = (major >= 4) ? readUnsignedByte() : 0;

            // addBeat later copies this flag into hopoPending, and the next note on the string
            // becomes the hammer-on destination.
            note.setHopoOrigin((flags1 & 0x02) != 0);
            note.setLetRing((flags1 & 0x08) != 0);
            if ((flags1 & 0x01) != 0) {
                float[] shape = readBend();
                if (shape != null) {
                    // The tie status, set in readNote before this call, decides between HOLD and
                    // PREBEND and between other bend types.
                    note.setBendType(bendTypeFromShape(shape, note.isTieDestination()));
                    note.setBendStart(shape[0]);
                    note.setBendMiddle(shape[1]);
                    note.setBendFinal(shape[2]);
                    note.setBendStartOffset(shape[3]);
                    note.setBendMiddleOffset1(shape[4]);
                    note.setBendMiddleOffset2(shape[5]);
                    note.setBendFinalOffset(shape[6]);
                }
            }
            if ((flags1 & 0x10) != 0) {
                readGrace(note);
            }
            // GP3 has no second flag byte. Its slide bit becomes a shift slide, and reading ends
            // here.
            if (major < 4) {
                if ((flags1 & 0x04) != 0) {
                    note.setSlideMask(Note.SlideType.SHIFT.value());
                }
                return;
            }

            note.setStaccato((flags2 & 0x01) != 0);
            if ((flags2 & 0x02) != 0) {
                // Palm mute is kept per beat, as for GPIF files.
                beat.setMute(true);
            }
            if ((flags2 & 0x04) != 0) {
                // 1 eighth, 2 sixteenth, 3 thirty-second notes
                beat.setTremolo(true);
                beat.setTremoloSpeed(readSignedByte());
            }
            if ((flags2 & 0x08) != 0) {
                if (major >= 5) {
                    // Same bits as the model's slide mask
                    note.setSlideMask(readUnsignedByte());
                } else {
                    // GP4 stores a signed slide kind, which slideMaskFromGP4 turns into one mask
                    // bit.
                    note.setSlideMask(slideMaskFromGP4(readSignedByte()));
                }
            }
            if ((flags2 & 0x10) != 0) {
                readHarmonic(note);
            }
            if ((flags2 & 0x20) != 0) {
                // The trilled fret, then its period: 1 sixteenth, 2 thirty-second, 3 sixty-fourth
                note.setTrill(true);
                note.setTrillFret(readSignedByte());
                // The stored byte plus 1, clamped to 1 to 4; a byte of 1 becomes 2.
                note.setTrillSpeed(Math.max(1, Math.min(4, readSignedByte() + 1)));
            }
            if ((flags2 & 0x40) != 0) {
                note.setSlightVibrato(true);
            }
        }

        private int slideMaskFromGP4(int slide) {
            // Unknown values, including 0, give no slide.
            switch (slide) {
                case -2:
                    return Note.SlideType.INTO_FROM_ABOVE.value();
                case -1:
                    return Note.SlideType.INTO_FROM_BELOW.value();
                case 1:
                    return Note.SlideType.SHIFT.value();
                case 2:
                    return Note.SlideType.LEGATO.value();
                case 3:
                    return Note.SlideType.OUT_DOWN.value();
                case 4:
                    return Note.SlideType.OUT_UP.value();
                default:
                    return Note.SlideType.NONE.value();
            }
        }

        /**
         * GP4: 1 natural, 3 tapped, 4 pinch, 5 semi, 15/17/22 artificial (+5, +7, +12 frets).
         * GP5: 1 natural, 2 artificial (with its pitch), 3 tapped (with its fret), 4 pinch, 5 semi.
         */
        private void readHarmonic(Note note) throws IOException {
            int type = readSignedByte();
            switch (type) {
                case 1:
                    setHarmonic(note, Note.HarmonicType.NATURAL, 0);
                    break;
                case 2:
                    skip(3); // pitch class, accidental, octave
                    setHarmonic(note, Note.HarmonicType.ARTIFICIAL, 12);
                    break;
                case 3:
                    // GP5 gives the tapped fret; GP4 taps an octave up
                    int tappedFret = (major >= 5) ? readUnsignedByte() : note.getFret() + 12;
                    // For example, fret 5 tapped at 12 gives 7. A tapped fret at or below the
                    // note's fret is used as is. In GP4 the value is always 12.
                    setHarmonic(note, Note.HarmonicType.TAP,
                            tappedFret > note.getFret() ? tappedFret - note.getFret() : tappedFret);
                    break;
                case 4:
                    setHarmonic(note, Note.HarmonicType.PINCH, 12);
                    break;
                case 5:
                    setHarmonic(note, Note.HarmonicType.SEMI, 12);
                    break;
                case 15:
                    setHarmonic(note, Note.HarmonicType.ARTIFICIAL, 5);
                    break;
                case 17:
                    setHarmonic(note, Note.HarmonicType.ARTIFICIAL, 7);
                    break;
                case 22:
                    setHarmonic(note, Note.HarmonicType.ARTIFICIAL, 12);
                    break;
                // Unlisted types leave the note without a harmonic.
                default:
                    break;
            }
        }

        /**
         * A grace note becomes a grace beat placed before the beat, holding one note per graced
         * string.
         */
        private void readGrace(Note note) throws IOException {
            int fret = readSignedByte();
            int dynamic = readUnsignedByte();
            int transition = readSignedByte(); // 0 none, 1 slide, 2 bend, 3 hammer
            int duration = readUnsignedByte(); // 1 sixty-fourth, 2 thirty-second, 3 sixteenth
            // Before GP5, a negative fret marks a dead grace note.
            boolean dead = fret < 0;
            boolean onBeat = false;
            if (major >= 5) {
                // GP5 reads the fret as unsigned and takes the dead state from its flag byte
                // instead.
                fret &= 0xFF;
                int flags = readUnsignedByte();
                dead = (flags & 0x01) != 0;
                onBeat = (flags & 0x02) != 0;
            }

            // Rhythm, dynamic and on-beat placement come from the beat's first grace note; later
            // grace notes only add notes.
            if (graceBeat == null) {
                graceBeat = new Beat();
                graceBeat.setGraceType(onBeat ? Beat.GraceType.ONBEAT : Beat.GraceType.BEFOREBEAT);
                // Any duration other than 1 or 3 gives a thirty-second.
                graceBeat.setRhythm(duration == 3 ? Beat.RhythmValue.NOTEVALUE_SIXTEENTH
                        : duration == 1 ? Beat.RhythmValue.NOTEVALUE_SIXTY_FOURTH
                        : Beat.RhythmValue.NOTEVALUE_THIRTY_SECOND);
                if (dynamic >= 1 && dynamic <= 8) {
                    graceBeat.setDynamic(Beat.DynamicValue.values()[dynamic - 1]);
                }
            }

            Note grace = new Note();
            grace.setString(note.getString());
            grace.setFret(dead ? 0 : fret);
            grace.setMute(dead);
            // Only slide and hammer transitions change the notes; none and bend leave them plain.
            if (transition == 1) {
                grace.setSlideMask(Note.SlideType.LEGATO.value());
            } else if (transition == 3) {
                grace.setHopoOrigin(true);
                // The main note is marked here because hopoPending only links notes of earlier
                // beats.
                note.setHopoDestination(true);
            }
            if (currentTrack.isDrumkit()) {
                setDrumElement(grace);
            } else {
                // The same pitch rule as readNote, using the grace note's own fret.
                int pitch = currentTrack.getTuning().get(grace.getString()) + currentTrack.getCapo() + grace.getFret();
                grace.setOctave(pitch / 12);
                grace.setTone(pitch % 12);
            }
            graceBeat.addNote(grace);
        }

        private static Note.BendType bendTypeFromShape(float[] shape, boolean tieDestination) {
            float start = shape[0];
            float middle = shape[1];
            float end = shape[2];
            // For example, {2, 2, 2} is a prebend, or a hold when the note is tied.
            if (start == middle && middle == end) {
                return tieDestination ? Note.BendType.HOLD : Note.BendType.PREBEND;
            }
            if (start <= middle && middle <= end) {
                // For example, {0, 2, 2} is a plain bend. A rising shape from a non-zero start is
                // PREBEND_N_BEND unless the note is tied.
                return (start != 0.0f && !tieDestination) ? Note.BendType.PREBEND_N_BEND : Note.BendType.BEND;
            }
            if (start >= middle && middle >= end) {
                // Falling shapes such as {2, 2, 0} give RELEASE for a tied note and
                // PREBEND_N_RELEASE otherwise.
                return tieDestination ? Note.BendType.RELEASE : Note.BendType.PREBEND_N_RELEASE;
            }
            // Anything else, such as {0, 2, 0}, rises then falls.
            return Note.BendType.BEND_N_RELEASE;
        }
    }
}
