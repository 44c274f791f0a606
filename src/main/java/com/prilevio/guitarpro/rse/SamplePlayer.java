/*
 * Plays back 16-bit PCM samples for the synthesizer. Each instance holds one sample's data and its
 * playback state, and a static map from sample name to a loaded instance serves as a shared cache.
 * Samples come from a packed soundbank stream of entries, each a zero-terminated name, a 4-byte
 * little-endian length and that many bytes of WAV data parsed by WavFile. The bulk loaders fill
 * the cache, while loadSample either copies a cached entry or reads one entry itself. A caller
 * sets pitch and amplitude, starts the sample with noteOn, then calls the fill method repeatedly
 * to mix it into an output buffer through native routines.
 */
package com.prilevio.guitarpro.rse;

import android.content.res.Resources;
import android.util.Log;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.RSEConstants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SamplePlayer
{
    /**
     * Constant true, so the fill method always runs its mixing branch. If it were false, the fill
     * method would compute its modifiers and then mix nothing.
     */
    private final boolean NATIVE_VERSION = true;

    // 16 bit signed int sample data
    protected short[] sampleData=null;
    /**
     * Sampling rate read from the WAV header. It is divided by the engine rate to get the base
     * playback speed.
     */
    protected int sampleRateOfWav = 0;
    /**
     * Pitch offset last applied. It is kept so speed can be rebuilt from the base rate whenever
     * the rate is recomputed.
     */
    protected float semitones=0.0f;

    /**
     * Coefficient.
     */
    protected float speed = 1.0f;
    /**
     * Linear gain set by adjustAmplitude. It is reset to 1.0 by loadSample but not by noteOn.
     */
    protected float ampAdjust = 1.0f;
    /**
     * Extra gain of 1.0, lowered to 0.75 by seekAtHOPOPosition until the next noteOn restores it.
     */
    protected float hopoAmpAdjust = 1.0f;
    protected boolean loop = false;
    /**
     * A negative value means no loop point. The fill method uses this to choose between its
     * loop-aware and sample-end bounds checks.
     */
    protected int loopBegin = -1;
    protected int loopEnd = -1;
    protected int hopoPosition = 0;

    // these are static so they are calculated once
    protected static final int RELEASE_TIME_MS = 100;
    /**
     * Computed in the static initializer and again by computeReleaseSamplesValue.
     * FAST_RELEASE_SAMPLES is always half of it.
     */
    protected static int RELEASE_TIME_SAMPLES;
    protected static int FAST_RELEASE_SAMPLES;
    
    /**
     * Cache keyed by sample name. The bulk loaders and loadSample put into it, and instances
     * copied from it share the same sampleData array.
     */
    protected static Map<String, SamplePlayer> loadedSamples;

    protected int sampleFrameCount = 0;
    protected boolean releaseSimulated = false;
    /**
     * True when sampleData was taken from another instance rather than parsed from a stream by
     * this one.
     */
    protected boolean cacheCopy = false;
    protected boolean playing = false;
    protected boolean keyPressed = false;
    protected int release = 0;
    /**
     * Fractional read position in source frames. It lets non-integer speeds step through the
     * sample.
     */
    protected float position = 0.0f;
    protected boolean fastRelease = false;
    /**
     * Set to -1 by noteOn and overwritten by noteOnWithMaximumSampleCount.
     */
    protected int maxSampleCount = 0;

    public static void computeReleaseSamplesValue()
    {
        // Integer division first, so a rate of 44100 gives 44 * 100 = 4400 samples rather than
        // 4410.
        RELEASE_TIME_SAMPLES = releaseTimeSamplesValue();
        FAST_RELEASE_SAMPLES = RELEASE_TIME_SAMPLES/2;
    }

    /**
     * Rebuilds every cached sample's speed from its own WAV rate, the current engine rate and its
     * stored semitones, so cached pitch offsets survive a rate change.
     */
    public static void adjustSampleRateOfAllLoadedSamples(int rateHz)
    {
        for(SamplePlayer s : loadedSamples.values())
            s.adjustFreqBySemitones(s.semitones);
    }

    private static String readString(InputStream r)
    {
        // Reads bytes up to a zero terminator and casts each one to a char. If an IOException
        // occurs, it returns an empty string instead of a partial name.
        String ruta = "";
        byte b;
        boolean siguiente = true;
        try {
            while (siguiente) {
                b = (byte)r.read();
                siguiente = b != 0;
                if (siguiente) {
                    ruta += (char)b;
                }
            }
        } catch (java.io.IOException ex) {
            ruta = "";
        }
        return ruta;
    }

    /**
     * A single shared scratch buffer for all static readers, so concurrent loads would overwrite
     * each other's bytes.
     */
    private static final byte[] byteBuffer = new byte[8];
    /**
     * Reads byteCount bytes into byteBuffer only if the stream reports that many available.
     * Otherwise it leaves the buffer unchanged and returns false.
     */
    private static boolean readBytes(InputStream r, final int byteCount)
    {
        boolean ok = false;
        try {
            if (r.available() >= byteCount) {
                ok = true;
                try {
                    int c=0;
                    while(c<byteCount) {
                        byteBuffer[c] = (byte)r.read();
                        c++;
                    }
                } catch (java.io.IOException ex) {
                    ok = false;
                }
            }
        } catch (java.io.IOException ex) {
            ok = false;
        }
        return ok;
    }

    /**
     * Assembles four bytes in little-endian order. For example, bytes 0x10 0x27 0x00 0x00 give
     * 0x2710 = 10000. Masking with 0xff stops sign extension of bytes at or above 0x80.
     */
    private static int readUnsignedInt(InputStream r)
    {
        int value=0;
        readBytes(r, 4);
        final int b0 = (int)byteBuffer[0]&0x00ff;
        final int b1 = (int)byteBuffer[1]&0x00ff;
        final int b2 = (int)byteBuffer[2]&0x00ff;
        final int b3 = (int)byteBuffer[3]&0x00ff;
        value = b0 | (b1<<8) | (b2<<16) | (b3<<24);
        return value;
    }

    /**
     * Empties the cache and requests a collection. Instances already holding a sampleData
     * reference keep it alive.
     */
    public static void purgeLoadedSamples()
    {
        loadedSamples.clear();
        System.gc();
    }

    public static void purgeSamples(List<String> rutasSamplesAEliminar)
    {
        for(String ruta : rutasSamplesAEliminar) {
            // Names not present in the cache are ignored by HashMap.remove.
            loadedSamples.remove(ruta);
        }
    }
    
    /**
     * Loads every soundbank entry into the cache, replacing any existing entry with the same name.
     * An IOException prints the stack trace and exits the process.
     */
    public static void loadSamplesWithLoadingScreen(InputStream r, Object loadingScreen)
    {
        byte[] buffer = new byte[200*1024]; // 200KB
        try {
            while (r.available() > 0) {
                String ruta = readString(r);
                int len = readUnsignedInt(r);
                // The 200KB buffer is replaced only when an entry is larger than it. Later entries
                // then reuse the enlarged buffer.
                if (len > buffer.length) {
                    buffer = new byte[len];
                }
                int leidos = 0;
                // A single read may return fewer bytes than requested, so this loops until len
                // bytes arrive or the stream ends.
                while (leidos < len) {
                    int n = r.read(buffer, leidos, len - leidos);
                    if (n < 0) {
                        break;
                    }
                    leidos += n;
                }
                WavFile wf = new WavFile(buffer);
                SamplePlayer data = new SamplePlayer();
                data.sampleData = wf.getDataPointer();
                data.sampleFrameCount = wf.getLength();
                data.loop = wf.hasLoop();
                data.loopBegin = wf.getLoopStart();
                data.loopEnd = wf.getLoopEnd();
                data.cacheCopy = false;
                data.releaseSimulated = false;
                data.sampleRateOfWav = wf.getSamplingRate();

                loadedSamples.put(ruta, data);
            }
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
            System.exit(0);
        }
        java.lang.System.gc();
    }

    /**
     * Removing through values() drops a single mapping whose value equals s. Without an equals
     * override, that means the same instance.
     */
    public static void purgeSample(SamplePlayer s)
    {
        if (loadedSamples.containsValue(s)) {
            loadedSamples.values().remove(s);
        }
    }

    private void PROGRESS(float p, Object l)
    {
    }

    /**
     * Like the full loader, but only entries whose names appear in rutasPreload are parsed. All
     * other payloads are skipped by length, so the stream stays aligned on entry headers.
     */
    public static void preloadSampleList(InputStream r, List<String> rutasPreload )
    {
        byte[] buffer = new byte[200*1024]; // 200KB
        try {
            while (r.available() > 0) {
                String ruta = readString(r);
                int len = readUnsignedInt(r);
                if (rutasPreload.contains(ruta)) {
                    r.read(buffer, 0, len);
                    WavFile wf = new WavFile(buffer);
                    SamplePlayer data = new SamplePlayer();
                    data.sampleData = wf.getDataPointer();
                    data.sampleFrameCount = wf.getLength();
                    data.loop = wf.hasLoop();
                    data.loopBegin = wf.getLoopStart();
                    data.loopEnd = wf.getLoopEnd();
                    data.cacheCopy = false;
                    data.releaseSimulated = false;
                    data.sampleRateOfWav = wf.getSamplingRate();

                    loadedSamples.put(ruta, data);
                } else {
                    r.skip(len);
                }
            }
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
            System.exit(0);
        }
        java.lang.System.gc();
    }

    /**
     * Builds a new player sharing the source's sampleData array and copying its loop, pitch and
     * rate settings. Amplitude and playback state start from their defaults.
     */
    public static SamplePlayer samplePlayerWithPlayer(SamplePlayer clone)
    {
        SamplePlayer newSound = null;
        //copy the sound
        newSound = new SamplePlayer();
        newSound.sampleData = clone.sampleData;
        newSound.loop = clone.loop;
        newSound.loopBegin = clone.loopBegin;
        newSound.loopEnd = clone.loopEnd;
        newSound.hopoPosition = clone.hopoPosition;
        newSound.sampleFrameCount = clone.sampleFrameCount;
        newSound.releaseSimulated = clone.releaseSimulated;
        newSound.sampleRateOfWav = clone.sampleRateOfWav;
        newSound.speed = clone.speed;
        newSound.semitones = clone.semitones;
        newSound.cacheCopy = true;
        return newSound;
    }

    /**
     * Opens the bundled soundbank resource and walks its entries until a name matches. The
     * application resources are tried first, then the player activity's.
     */
    private InputStream findInputStreamInGlobalSoundbankForFile(String file)
    {
        InputStream r = null;
        Resources res = ApplicationModel.getResources();
        if (res==null && PlayerActivity.getInstance()!=null) { 
            res = PlayerActivity.getInstance().getResources();
        }
        if (res!=null) {
            r = res.openRawResource(R.raw.soundbank);
            try {
                boolean fileFound = false;
                while(r.available() > 0 && !fileFound) {
                    String nombreFile = readString(r);
                    int lengthDeSampleBS = readUnsignedInt(r);
                    fileFound = nombreFile.equals(file);
                    if (!fileFound) {
                        // Skipping the payload leaves the stream positioned at the next entry's
                        // name.
                        r.skip(lengthDeSampleBS);
                    } else {
                        // On a match, the stream is positioned at the start of the WAV payload.
                        // The buffer is sized to that entry's length.
                        r = new BufferedInputStream(r, lengthDeSampleBS);
                    }
                }
                // A stream that ran out without a match is closed here, and null tells the caller
                // that no entry matched.
                if (!fileFound) {
                    r.close();
                    r = null;
                }
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
                try {
                    r.close();
                } catch (java.io.IOException e) {
                }
                r = null;
            }
        }
        return r;
    }

    /**
     * Loads sample data from an InputStream.
     */
    public boolean loadSample(String file, InputStream inputResource)
    {
        // Playback state is reset before either branch, so a reused instance never keeps a
        // previous sample's position or speed.
        speed=1.0f;
        ampAdjust=1.0f;
        position=0.0f;
        playing=false;
        sampleData=null;

        SamplePlayer cached = loadedSamples.get(file);

        if (cached!=null) {
            // On a cache hit, the array reference is shared rather than copied, and cacheCopy
            // marks this instance as borrowing it.
            sampleData = cached.sampleData;
            sampleFrameCount = cached.sampleFrameCount;
            loop = cached.loop;
            loopBegin = cached.loopBegin;
            loopEnd = cached.loopEnd;
            sampleRateOfWav = cached.sampleRateOfWav;
            speed = cached.speed;
            semitones = cached.semitones;
            cacheCopy = true;
        } else {
            // Only a stream opened here from the soundbank is closed in the finally block. A
            // caller's stream is left open.
            boolean abiertoAqui = inputResource==null;
            if (inputResource==null)
                inputResource = findInputStreamInGlobalSoundbankForFile(file);
            if (inputResource!=null) {
                byte[] buffer = new byte[200*1024]; // 200KB
                try {
                    // A single read into the 200KB buffer. WavFile then parses whatever bytes
                    // arrived.
                    inputResource.read(buffer);
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                    return false;
                } finally {
                    if (abiertoAqui) {
                        try {
                            inputResource.close();
                        } catch (java.io.IOException e) {
                        }
                    }
                }
                WavFile wf;
                try {
                    wf = new WavFile(buffer);
                } catch (IllegalArgumentException ex) {
                    // A payload that WavFile rejects makes the load fail without touching the
                    // cache.
                    return false;
                }
                sampleData = wf.getDataPointer();
                sampleFrameCount = wf.getLength();
                loop = wf.hasLoop();
                loopBegin = wf.getLoopStart();
                loopEnd = wf.getLoopEnd();
                cacheCopy = false;
                releaseSimulated = false;
                sampleRateOfWav = wf.getSamplingRate();

                // The instance itself becomes the cache entry, so later loadSample calls for the
                // same name copy fields from it.
                loadedSamples.put(file, this);
            } else {
                // No stream could be found for the name.
                return false;
            }
        }
        return true;
    }

    /**
     * Adjusts the pitch as per number of semitones sent in
     */
    public void adjustFreqBySemitones(float semitones)
    {
        // Speed is the WAV rate over the engine rate, scaled by the semitone ratio. A WAV at the
        // engine rate raised 12 semitones gets speed 2.0. A WAV at half that rate with 0 semitones
        // gets 0.5.
        this.semitones = semitones;
        speed = ((float)sampleRateOfWav) / RSEConstants.SAMPLE_RATE;
        speed *= (float)Math.pow(1.0594631433486937911739206523148f, semitones);
    }

    public void addSemitones(float semitones)
    {
        // Accumulates rather than replaces. Two calls with 2 give semitones 4, and speed is still
        // rebuilt from the base rate so no rounding compounds.
        this.semitones += semitones;
        speed = ((float)sampleRateOfWav) / RSEConstants.SAMPLE_RATE;
        speed *= (float)Math.pow(1.0594631433486937911739206523148f, this.semitones);
    }

    /**
     * Amp value linear, 1.0 will not adjust, 0.0 silences the sample
     */
    public void adjustAmplitude(float amp)
    {
        ampAdjust = amp;
    }

    public void noteOn()
    {
        // Restarts from frame 0 with the release counter and HOPO gain reset, so a retriggered
        // note always starts at full gain.
        release = 0;
        position = 0.0f;
        playing = true;
        keyPressed = true;
        fastRelease = false;
        maxSampleCount = -1;
        hopoAmpAdjust = 1.0f;
    }

    public void noteOnWithMaximumSampleCount(int maximo)
    {
        noteOn();
        // Must follow noteOn, because noteOn sets maxSampleCount to -1.
        maxSampleCount = maximo;
    }

    /**
     * Only the key flag changes and playing stays true. The fill method keeps mixing through the
     * non-fast branches until shutUp.
     */
    public void noteOff()
    {
        keyPressed = false;
        fastRelease = false;
        release = 0;
    }

    public void fastNoteOff()
    {
        // noteOff clears fastRelease, so the flag has to be set after that call.
        noteOff();
        fastRelease = true;
    }

    /**
     * Real frame (mono)
     */
    public void seekAt(int frame)
    {
        position = (float)frame;
    }

    public void seekAtHOPOPosition()
    {
        position = (float)hopoPosition;
        // The reduced gain applies until the next noteOn resets it to 1.0.
        hopoAmpAdjust = 0.75f;
    }

    protected static final int MAX_BUFFER_SIZE = 512;

    /**
     * Sums the audio sample data into the output buffer, using the averaged
     * amplitude and frequency modifiers.
     */
    public void fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel(short[] output, int outputCount, float[] ampModifier, float[] freqModifier, float mixingLevel)
    {
        // A stopped player, missing data or an empty request adds nothing to the output. The
        // outputCount check also prevents a division by zero in the averages below.
        if (!playing)
            return;
        if (sampleData==null)
            return;
        if (outputCount<=0) return;

        float ampMod = 1.0f;
        if (ampModifier!=null) {
            // Only the first min(512, outputCount) modifier values are averaged. For example,
            // outputCount 1024 averages entries 0 to 511, so one averaged value drives the whole
            // block.
            int ampModifierCount = MAX_BUFFER_SIZE;
            if (ampModifierCount>outputCount)
                ampModifierCount = outputCount;
            float ampModElevado=0.0f;
            for(int a=0;a<ampModifierCount;a++) {
                final float m = ampModifier[a];
                ampModElevado += m;
            }
            ampModElevado /= ampModifierCount;
            ampMod = ampModElevado;
        }

        float freqMod = 1.0f;
        if (freqModifier!=null) {
            int freqModifierCount = MAX_BUFFER_SIZE;
            if (freqModifierCount>outputCount)
                freqModifierCount = outputCount;
            float freqModElevado=0.0f;
            for(int a=0;a<freqModifierCount;a++) {
                final float m = freqModifier[a];
                freqModElevado += m;
            }
            freqModElevado /= freqModifierCount;
            freqMod = freqModElevado;
            // the averaged modifier is in semitones, convert it to a speed ratio
            float tt = (float)Math.pow(1.0594631433486937911739206523148f, freqMod);
            freqMod = tt;
        }
        
        // All gains are folded into one factor. For example, mixing level 0.5, averaged modifier
        // 1.0, ampAdjust 0.8 and HOPO gain 0.75 give 0.3.
        float mAmpMod = ampMod*ampAdjust*hopoAmpAdjust;
        float my_speed = speed*freqMod;
        final float my_ampAdj_mixComb = mixingLevel*mAmpMod;

        if (NATIVE_VERSION) {
            if (keyPressed) {
                // the fast path is only possible while the read stays before the loop start or the sample end
                final int currentCount = (int)(my_speed*(float)outputCount)+1;
                if (loopBegin>=0) {
                    // With position 1000 and loopBegin 1500, 1000 + 385 < 1500, so the whole block
                    // is mixed in one native call and position advances by 384.
                    boolean posible = position+currentCount < loopBegin;
                    if (posible) {
                        fastNativeMix(RSEConstants.SAMPLE_RATE, sampleData, output,
                                fastRelease, (float)release, my_ampAdj_mixComb, outputCount, position, my_speed);
                        position += ((float)outputCount)*my_speed;
                    } else {
                        // do the old way
                        int copied = 0;
                        // Chunked path: calls the native mixer once per 512-frame slice. For
                        // example, 1300 output frames give chunks of 512, 512 and 276. Unlike the
                        // fast path, position is not advanced here.
                        int currentCount2 = outputCount;
                        while(currentCount2>0) {
                            int toCopy2 = currentCount2;
                            if (toCopy2>MAX_BUFFER_SIZE)
                                toCopy2=MAX_BUFFER_SIZE;
                            nativeMix(RSEConstants.SAMPLE_RATE, sampleData, output,
                                    outputCount, my_ampAdj_mixComb, copied, my_speed);
                            copied += toCopy2;
                            currentCount2 -= toCopy2;
                        }
                    }
                } else {
                    // With no loop point, the bound is the end of the data array instead of the
                    // loop start.
                    boolean posible = position+currentCount < sampleData.length;
                    if (posible) {
                        fastNativeMix(RSEConstants.SAMPLE_RATE, sampleData, output,
                                fastRelease, (float)release, my_ampAdj_mixComb, outputCount, position, my_speed);
                        position += ((float)outputCount)*my_speed;
                    } else {
                        // do the old way
                        int copied = 0;
                        int currentCount2 = outputCount;
                        while(currentCount2>0) {
                            int toCopy2 = currentCount2;
                            if (toCopy2>MAX_BUFFER_SIZE)
                                toCopy2=MAX_BUFFER_SIZE;
                            nativeMix(RSEConstants.SAMPLE_RATE, sampleData, output,
                                    outputCount, my_ampAdj_mixComb, copied, my_speed);
                            copied += toCopy2;
                            currentCount2 -= toCopy2;
                        }
                    }
                }
            } else {
                // A released key never takes the fast path, so release handling always goes
                // through the chunked native calls.
                if (loopBegin>=0) {
                    // do the old way
                    int copied = 0;
                    int currentCount2 = outputCount;
                    while(currentCount2>0) {
                        int toCopy2 = currentCount2;
                        if (toCopy2>MAX_BUFFER_SIZE)
                            toCopy2=MAX_BUFFER_SIZE;
                        nativeMix(RSEConstants.SAMPLE_RATE, sampleData, output,
                                outputCount, my_ampAdj_mixComb, copied, my_speed);
                        copied += toCopy2;
                        currentCount2 -= toCopy2;
                    }
                } else {
                    // use the old code repeated n times with MAX_BUFFER_SIZE elements each time
                    int copied = 0;
                    int currentCount2 = outputCount;
                    while(currentCount2>0) {
                        int toCopy2 = currentCount2;
                        if (toCopy2>MAX_BUFFER_SIZE)
                            toCopy2=MAX_BUFFER_SIZE;
                        nativeMix(RSEConstants.SAMPLE_RATE, sampleData, output,
                                outputCount, my_ampAdj_mixComb, copied, my_speed);
                        copied += toCopy2;
                        currentCount2 -= toCopy2;
                    }
                }
            }
        }
    }

    public void shutUp()
    {
        noteOff();
        // Clearing playing makes later fill calls return at once.
        playing = false;
    }

    public int getLoopBegin() {
        return loopBegin;
    }

    public void setLoopBegin(int loopBegin) {
        this.loopBegin = loopBegin;
    }

    public int getLoopEnd() {
        return loopEnd;
    }

    public void setLoopEnd(int loopEnd) {
        this.loopEnd = loopEnd;
    }

    public int getHopoPosition() {
        return hopoPosition;
    }

    public void setHopoPosition(int hopoPosition) {
        this.hopoPosition = hopoPosition;
    }

    public float getSemitones() {
        return semitones;
    }

    public boolean isLoop()
    {
        return loop;
    }

    public boolean isPlaying()
    {
        return playing;
    }

    public boolean isKeyPressed()
    {
        return keyPressed;
    }
    
    /**
     * Native mixers from the library loaded in the static initializer. The fast one gets the
     * position, release state and speed, and the other gets the chunk offset.
     */
    private native void fastNativeMix(int sampleRate, short[] ctl, short[] out, boolean fastrl, float releasepos,float amp,int ndp,float pos,float speed);
    private native void nativeMix(int sampleRate, short[] ctl, short[] out, int ndp, float amp, int osts,float speed);
    private static int releaseTimeSamplesValue() {
        return (RSEConstants.SAMPLE_RATE/1000)*RELEASE_TIME_MS;
    }
    static {
        try {
            // If the library fails to load, the error is only logged. The class still initializes,
            // and calls to the native mixers fail later.
            System.loadLibrary( "nativeSamplePlayer" );
        }
        catch (UnsatisfiedLinkError ste) {
            Log.e("SamplePlayer", ste.getMessage());
        }
        RELEASE_TIME_SAMPLES = releaseTimeSamplesValue();
        FAST_RELEASE_SAMPLES = RELEASE_TIME_SAMPLES/2;
        // Created during class initialization, so the cache exists before any static loader can
        // use it.
        loadedSamples = new HashMap<String, SamplePlayer>();
    }
}
