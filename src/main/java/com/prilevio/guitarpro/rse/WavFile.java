/*
 * Parses a RIFF/WAVE image held entirely in a byte array into 16-bit PCM samples, sampler loops,
 * cue points, labels and region lengths. The constructor passes the array to parseMemory, which
 * walks the chunks through one shared cursor (_fileDataIndex) using fread/fseek/ftell-style
 * helpers that stay within the array bounds. Once parsing is done, the getters answer from the
 * collected vectors. Cue points are joined to labels and ltxt region lengths by cue id, and the
 * loop accessors work on the first entry of _loops.
 */
package com.prilevio.guitarpro.rse;

import android.util.Pair;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WavFile {
    /**
     * Scratch space for the little-endian readers. Being static, it is one array shared by every
     * WavFile instance.
     */
    static private final byte[] byteBuffer = new byte[8];

    public class WAVEchunk {
        int size;
        byte[] name;

        public WAVEchunk() {
            size = 0;
            name = new byte[4];
        }

    }

    public class WAVEheader {
        WAVEchunk chunk;
        byte[] magic;

        public WAVEheader() {
            chunk = new WAVEchunk();
            magic = new byte[4];
        }
    }

    public enum Compression {
        PCM(1),
        OFLC(0x4243);


        private final int value;

        Compression(int i) {
            value = i;
        }

        public int value() {
            return value;
        }
    }

    public class WAVEfmt {
        WAVEchunk chunk;
        short compression;
        short chans;
        int rate;
        int bytesPerSeconds; // = frequency * BlockAlign
        short blockAlign;    // SignificantBitsPerSample / 8 * NumChannels
        short significantBits;// 8, 16, 24 or 32

        public WAVEfmt() {
            chunk = new WAVEchunk();
        }
    }

    public class WAVESampler {
        int manufacturer;
        int product;
        int samplePeriod;
        int MIDIUnityNote;
        int MIDIPitchFraction;
        int SMPTEFormat;
        int SMPTEOffset;
        int numSampleLoops;
        int sampleData;
        List<WAVELoop> loops = new ArrayList<>();
    }

    public class WAVELoop {
        int cueID;
        int type;
        int start;
        int end;
        int fraction;
        int playCount;
    }

    public class WAVECuePoint {
        int id;
        int position;
        int dataChunkID;
        int dataOffset;
        int blockOffset;    //ByteOffset
        int sampleOffset;
    }

    public class WAVELabel {
        int cuepoint;        // CuePoint.id
        String name = "";
    }

    private enum Whence {
        SEEK_SET,
        SEEK_CUR,
        SEEK_END
    }

    private final WAVEfmt _format = new WAVEfmt();
    private final WAVESampler _sampler = new WAVESampler();
    private final Vector<WAVELabel> _labels = new Vector<>();
    private final Vector<WAVECuePoint> _points = new Vector<>();
    /**
     * Loop bounds as (start, end) sample pairs. They come from smpl loops or addLoop, and the
     * get/set accessors touch only index 0.
     */
    private final Vector<Pair<Integer, Integer>> _loops = new Vector<>();
    /**
     * Maps a cue id to the sample length read from an ltxt entry.
     */
    private final SparseIntArray _regions = new SparseIntArray(); // key = CuePoint.id

    private int _nbSamples = 0;
    private short[] _datas = null;
    private boolean _hasLoop = false;

    private final String _filename = null;
    private byte[] _fileDatas = null;
    /**
     * Read cursor into _fileDatas, advanced by every reader and moved by wav_fseek.
     */
    private int _fileDataIndex = 0;

    public WavFile(byte[] datas) {
        try {
            parseMemory(datas);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including the RIFF/WAVE/fmt checks, reaches the caller as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Every caller passes count 1, so one pass copies min(size, bytes left) bytes. Reading 4 with
     * 2 left copies 2 and still returns 1; with none left it returns 0 and leaves the buffer
     * untouched.
     */
    private int wav_fread(byte[] buffer, int size, int count) {
        int ctr = 0;
        int bufIndex = 0;
        for ( ; ctr < count; ++ctr) {
            int nbBytesRead = Math.min(size * count, _fileDatas.length - _fileDataIndex);
            if (nbBytesRead <= 0)
                break;
            int i = 0;
            while (i< nbBytesRead) {
                buffer[bufIndex++] = _fileDatas[_fileDataIndex++];
                i++;
            }
        }
        if (ctr != count) {
            return ctr;
        }
        return count;
    }

    private byte wav_readByte() {
        byte[] temp = byteBuffer;
        wav_fread(temp, 1, 1);
        return temp[0];
    }

    private short wav_readShort() {
        byte[] temp = byteBuffer;
        wav_fread(temp, 2, 1);
        // Little-endian. Bytes 0x34, 0x12 give 0x1234. If the data ran out, the high positions
        // keep the previous read's bytes.
        return (short) ((temp[1] & 0xff) << 8 | (temp[0] & 0xff));
    }

    private int wav_readInt() {
        byte[] temp = byteBuffer;
        wav_fread(temp, 4, 1);
        return (temp[3] & 0xff) << 24 | (temp[2] & 0xff) << 16 | (temp[1] & 0xff) << 8 | (temp[0] & 0xff);
    }

    /**
     * Unlike C fseek, this returns the position before the move and clamps the target into [0,
     * length]. For example, SEEK_CUR -50 at position 20 lands on 0.
     */
    private int wav_fseek(long offset, Whence whence) {
        int currentPos = _fileDataIndex;
        switch (whence) {
            case SEEK_SET:
                _fileDataIndex = (int) Math.min(Math.max(0, offset), _fileDatas.length);
                break;
            case SEEK_CUR:
                _fileDataIndex = (int) Math.min(Math.max(0, _fileDataIndex + offset), _fileDatas.length);
                break;
            case SEEK_END:
                _fileDataIndex = (int) Math.min(Math.max(0, _fileDatas.length - offset), _fileDatas.length);
                break;
        }
        return currentPos;
    }

    private int wav_ftell() {
        return _fileDataIndex;
    }

    /**
     * Follows C's convention: true means the strings differ, so callers test !strncmp for a match.
     * Each byte is compared with a char, so only ASCII tags can match.
     */
    private boolean strncmp(byte[] str1, String str2, int num) {
        for (int i = 0; i < num; i++) {
            if (str1[i] != str2.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    private void parseMemory(byte[] datas) throws Exception {
        WAVEheader header = new WAVEheader();
        _fileDatas = datas;
        _fileDataIndex = 0;

        // Check RIFF
        wav_fread(header.chunk.name, 4, 1);
        // This value is later compared against absolute offsets as the end of the RIFF body.
        header.chunk.size = wav_readInt();

        // Check WAVE
        wav_fread(header.magic, 4, 1);
        if (strncmp(header.chunk.name, "RIFF", 4))
            throw new Exception("Cannot parse RIFF");
        if (strncmp(header.magic, "WAVE", 4))
            throw new Exception("Cannot parse WAVE");

        // Find fmt, skipping any chunks before it
        _format.chunk.name[0] = 0;	// flag in order to check "fmt "
        while (strncmp(_format.chunk.name, "fmt ", 4) && wav_ftell() < _fileDatas.length) {
            wav_fread(_format.chunk.name, 4, 1);
            _format.chunk.size = wav_readInt();
            if (strncmp(_format.chunk.name, "fmt ", 4))
                wav_fseek(_format.chunk.size & 0xFFFFFFFFL, Whence.SEEK_CUR);
        }
        // Fields are read in the order of the standard 16-byte fmt body, before the tag check, so
        // a missing fmt still consumes 16 bytes before the throw.
        _format.compression		= wav_readShort();
        _format.chans			= wav_readShort();
        _format.rate			= wav_readInt();
        _format.bytesPerSeconds	= wav_readInt();
        _format.blockAlign		= wav_readShort();
        _format.significantBits	= wav_readShort();
        if (strncmp(_format.chunk.name, "fmt ", 4))
            throw new Exception("Cannot parse fmt");
        // Skips fmt bytes past the basic 16. A size of 18 skips the 2-byte extension length.
        wav_fseek(_format.chunk.size - 16, Whence.SEEK_CUR);

        while (wav_ftell() < header.chunk.size && wav_ftell() < _fileDatas.length) {
            WAVEchunk entryChunk = new WAVEchunk();
            wav_fread(entryChunk.name, 4, 1);
            entryChunk.size = wav_readInt();

            if (!strncmp(entryChunk.name, "data", 4)) {
                // Only PCM (compression 1) at 16 bits is decoded. Any other format leaves _datas
                // null, so getLength reports 0.
                if (_format.compression != 1 || _format.significantBits != 16) {// PCM 16bits only
                    wav_fseek(entryChunk.size & 0xFFFFFFFFL, Whence.SEEK_CUR);
                    continue;
                }
                // Clamped to the bytes actually present, so a truncated file yields fewer samples
                // instead of an out-of-bounds read.
                int dataSize = Math.max(0, Math.min(entryChunk.size, _fileDatas.length - _fileDataIndex));
                // An odd trailing byte is dropped. For example, 1001 bytes give 500 samples.
                _nbSamples = dataSize / 2;
                _datas = new short[_nbSamples];

                for (int i = 0; i < _nbSamples; ++i) {
                    // Low byte masked, high byte left signed, so 0xFF 0x7F gives 32767 and 0x00
                    // 0x80 gives -32768.
                    _datas[i] = (short)((_fileDatas[_fileDataIndex++] & 0xFF) | (_fileDatas[_fileDataIndex++] << 8));
                }
            }
            else if (!strncmp(entryChunk.name, "LIST", 4)) {
                int start = wav_ftell();
                // start already points past the LIST size field, so listEnd is the first byte
                // after the list body.
                long listEnd = start + (entryChunk.size & 0xFFFFFFFFL);
                // Skips the 4-byte list type tag in front of the subchunks.
                wav_fseek(4, Whence.SEEK_CUR);
                // populate labels and region sizes
                while (wav_ftell() < listEnd && wav_ftell() < _fileDatas.length) {
                    WAVEchunk chunkInfo = new WAVEchunk();
                    wav_fread(chunkInfo.name, 4, 1);
                    chunkInfo.size = wav_readInt();

                    // Subchunks are padded to even offsets. Data starting at 100 with size 7 ends
                    // at 107, and the next subchunk begins at 108.
                    long fileCursor = wav_ftell() + (chunkInfo.size & 0xFFFFFFFFL);
                    if (((fileCursor & 1)==0) != true)
                        ++fileCursor;

                    if (!strncmp(chunkInfo.name, "labl", 4)) {
                        WAVELabel label = new WAVELabel();
                        // A label holds the cue id followed by NUL-terminated text. Each byte
                        // becomes a char in the 0–255 range.
                        label.cuepoint = wav_readInt();
                        boolean end = false;
                        while (!end && wav_ftell() < _fileDatas.length) {
                            byte c = wav_readByte();
                            if (c == 0)
                                end = true;
                            else
                                label.name += (char) (c & 0xff);
                        }
                        _labels.add(label);
                    } else if (!strncmp(chunkInfo.name, "ltxt", 4)) {
                        // Only the cue id and sample length of an ltxt entry are kept. The seek to
                        // fileCursor skips the rest.
                        int idx = wav_readInt();
                        int nbSamples = wav_readInt();
                        _regions.put(idx, nbSamples);
                    }

                    // Moving to the padded end, whatever was read, keeps unknown or short
                    // subchunks from misaligning the next header.
                    wav_fseek(fileCursor, Whence.SEEK_SET);
                }

                // Leaves the list at its declared end even if the inner loop stopped early at the
                // array end.
                wav_fseek(listEnd, Whence.SEEK_SET);
            }
            else if (!strncmp(entryChunk.name, "cue ", 4)) {
                // Each cue point is six ints (24 bytes). The declared count is capped by what
                // fits, so 1000 points with 48 bytes left reads 2.
                int pointsCount = Math.min(wav_readInt(), (_fileDatas.length - _fileDataIndex) / 24);
                for (int i = 0; i < pointsCount; ++i) {
                    WAVECuePoint cuePoint = new WAVECuePoint();
                    cuePoint.id				= wav_readInt();
                    cuePoint.position		= wav_readInt();
                    cuePoint.dataChunkID	= wav_readInt();
                    cuePoint.dataOffset		= wav_readInt();
                    cuePoint.blockOffset	= wav_readInt();
                    cuePoint.sampleOffset	= wav_readInt();
                    _points.add(cuePoint);
                }
            }
            else if (!strncmp(entryChunk.name, "smpl", 4)) {
                _sampler.manufacturer		= wav_readInt();
                _sampler.product			= wav_readInt();
                _sampler.samplePeriod		= wav_readInt();
                _sampler.MIDIUnityNote		= wav_readInt();
                _sampler.MIDIPitchFraction	= wav_readInt();
                _sampler.SMPTEFormat		= wav_readInt();
                _sampler.SMPTEOffset		= wav_readInt();
                _sampler.numSampleLoops		= wav_readInt();
                _sampler.sampleData			= wav_readInt();
                // After the 36-byte smpl header, each loop record is 24 bytes and the count is
                // capped the same way as cue points. Each loop also becomes a (start, end) pair in
                // _loops.
                int loopCount = Math.min(_sampler.numSampleLoops, (_fileDatas.length - _fileDataIndex) / 24);
                for (int i = 0; i < loopCount; ++i) {
                    WAVELoop loop = new WAVELoop();
                    loop.cueID		= wav_readInt();
                    loop.type		= wav_readInt();
                    loop.start		= wav_readInt();
                    loop.end		= wav_readInt();
                    loop.fraction	= wav_readInt();
                    loop.playCount	= wav_readInt();
                    _sampler.loops.add(loop);
                    _loops.add(new Pair<>(loop.start, loop.end));
                    _hasLoop = true;
                }
            }
            else  {				// skip other chunks
                wav_fseek(entryChunk.size & 0xFFFFFFFFL, Whence.SEEK_CUR);
            }
        }
    }

    public int getLength() {
        // Counts 16-bit values, not frames. A two-channel file contributes two values per frame.
        return _datas == null ? 0 : _datas.length;
    }

    public boolean hasLoop() {
        return _hasLoop;
    }

    String getFilename() {
        return _filename;
    }

    int getNbChannels() {
        return _format.chans;
    }

    int getSamplingRate() {
        return _format.rate;
    }

    short[] getDataPointer() {
        return _datas;
    }

    /**
     * Returns -1 when no loop came from smpl or addLoop.
     */
    int getLoopStart() {
        if (!_hasLoop) {
            return -1;
        }
        return _loops.get(0).first;
    }

    int getLoopEnd() {
        if (!_hasLoop) {
            return -1;
        }
        // Clamped to the decoded sample count. An end of 5000 on a 4000-sample file gives 4000.
        return Math.min(_loops.get(0).second, _nbSamples);
    }

    void setLoopStart(int start) {
        if (!_hasLoop) return;

        // Pair is immutable, so the first entry is replaced by a new pair that keeps the old end.
        Pair<Integer, Integer> loop = new Pair<>(start, _loops.get(0).second);
        _loops.remove(0);
        _loops.add(0, loop);
    }

    void setLoopEnd(int end) {
        if (!_hasLoop) return;

        Pair<Integer, Integer> loop = new Pair<>(_loops.get(0).first, end);
        _loops.remove(0);
        _loops.add(0, loop);
    }

    void addLoop(int start, int end) {
        // When no loop exists yet, this pair becomes index 0 and the one the get/set accessors
        // use.
        _loops.add(new Pair<>(start, end));
        _hasLoop = true;
    }

    int getNbCuePoints() {
        return _points.size();
    }

    /**
     * Returns the text of the first label whose cue id matches, or "" for a bad index or an
     * unlabelled point.
     */
    String getCuePointName(int idx) {
        if (idx >= 0 && idx < _points.size()) {
            int id = _points.get(idx).id;
            for (int i = 0; i < _labels.size(); ++i) {
                if (_labels.get(i).cuepoint == id) {
                    return _labels.get(i).name;
                }
            }
        }

        return "";
    }

    int getCuePointRegionSize(int idx) {
        if (idx >= 0 && idx < _points.size(	)) {
            // SparseIntArray.get gives 0 for an id with no ltxt entry, so -1 only signals a bad
            // index.
            return _regions.get(_points.get(idx).id);
        }

        return -1;
    }

    /**
     * Uses the first label with this exact name. An unknown name gives -1, and a label without an
     * ltxt entry gives 0.
     */
    int getCuePointRegionSize(String name) {
        int i = 0;
        while (i < _labels.size() && !_labels.get(i).name.equals(name)) {
            ++i;
        }

        if (i == _labels.size()) {
            return -1;
        }

        return _regions.get(_labels.get(i).cuepoint);
    }

    int getCuePointPosition(int idx) {
        if (idx < 0 || idx >= _points.size()) {
            return -1;
        }
        return _points.get(idx).position;
    }

    /**
     * Finds the first label with this name, then the first cue point with its id. The result is -1
     * if either lookup fails.
     */
    int getCuePointPosition(String name) {
        int i = 0;
        while (i < _labels.size()	&& !_labels.get(i).name.equals(name)) {
            ++i;
        }

        if (i == _labels.size()) {
            return -1;
        }

        for (int j = 0; j < _points.size(); ++j) {
            if (_labels.get(i).cuepoint == _points.get(j).id) {
                return _points.get(j).position;
            }
        }

        return -1;
    }
}
