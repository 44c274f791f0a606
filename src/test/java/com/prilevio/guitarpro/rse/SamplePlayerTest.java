/*
 * Checks the sample player on WAV data built in memory: a 500 Hz sine, optionally with a loop, is
 * loaded and rendered into blocks of samples. The tests check the pitch and level of a held note,
 * its fade to silence after release, a rejected non-WAV input, and a loop that keeps a note
 * sounding until a sample-count cap releases it.
 */
package com.prilevio.guitarpro.rse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamplePlayerTest {

    /** A mono PCM16 WAV of a 500 Hz sine at 32 kHz, with a smpl loop when loopEnd > 0. */
    private static byte[] wav(int frames, int loopBegin, int loopEnd) {
        // A smpl chunk is an 8-byte header, 36 bytes of fields and 24 bytes for its single loop:
        // 68 bytes.
        int smpl = loopEnd > 0 ? 8 + 36 + 24 : 0;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 2 + smpl).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts "WAVE" (4), the fmt chunk (24) and the data header (8), which make
        // 36, plus the samples and any smpl chunk.
        b.put("RIFF".getBytes()).putInt(36 + frames * 2 + smpl).put("WAVE".getBytes());
        // PCM format 1, one channel, 32000 Hz, 64000 bytes per second (32000 × 2), 2-byte frames,
        // 16 bits.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(32000).putInt(64000).putShort((short) 2).putShort((short) 16);
        if (loopEnd > 0) {
            b.put("smpl".getBytes()).putInt(60);
            // The sample period is 31250 ns, which is 1/32000 s, the unity note is 60, and one
            // loop follows.
            b.putInt(0).putInt(0).putInt(31250).putInt(60).putInt(0).putInt(0).putInt(0).putInt(1).putInt(0);
            // A forward loop from loopBegin to loopEnd with a play count of 0.
            b.putInt(0).putInt(0).putInt(loopBegin).putInt(loopEnd).putInt(0).putInt(0);
        }
        b.put("data".getBytes()).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            // At 500 Hz and 32 kHz one period is 64 frames; the peak is 10000.
            b.putShort((short) Math.round(10000 * Math.sin(2 * Math.PI * 500 * i / 32000.0)));
        }
        return b.array();
    }

    private static SamplePlayer load(String name, byte[] wav) {
        SamplePlayer player = new SamplePlayer();
        assertTrue(player.loadSample(name, new ByteArrayInputStream(wav)));
        return player;
    }

    private static short[] play(SamplePlayer player, int frames) {
        short[] out = new short[frames];
        player.fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel(out, frames, null, null, 1.0f);
        return out;
    }

    private static int crossings(short[] out) {
        int n = 0;
        for (int i = 1; i < out.length; i++) {
            // A sine changes sign twice per period, so 100 periods give about 200 crossings.
            if ((out[i - 1] < 0) != (out[i] < 0)) {
                n++;
            }
        }
        return n;
    }

    private static int peak(short[] out) {
        int p = 0;
        for (short s : out) {
            p = Math.max(p, Math.abs(s));
        }
        return p;
    }

    @Test
    public void noteSoundsAtThePitchAskedThenFadesToSilenceAfterRelease() {
        SamplePlayer player = load("sine-500", wav(32000, 0, 0));
        player.adjustFreqBySemitones(12); // 500 Hz at 32 kHz, an octave up: 1000 Hz at 16 kHz
        player.adjustAmplitude(0.5f);
        player.noteOn();

        short[] held = play(player, 1600); // 0.1 s: 100 periods
        assertEquals(200, crossings(held), 2);
        // Amplitude 0.5 of the 10000 peak.
        assertEquals(5000, peak(held), 100);

        player.noteOff();
        short[] release = play(player, 1600);
        assertTrue(peak(release) > 1000);
        assertTrue(player.isPlaying());
        short[] after = play(player, 512);
        assertFalse(player.isPlaying());
        assertEquals(0, peak(after));
    }

    @Test
    public void sampleThatIsNoWavFailsToLoad() {
        assertFalse(new SamplePlayer().loadSample("not-a-wav", new ByteArrayInputStream("not a wav".getBytes())));
    }

    @Test
    public void loopKeepsAHeldNoteSoundingUntilTheLetRingCap() {
        // 0.1 s of sample, looping over its last 64 periods
        SamplePlayer player = load("sine-500-loop", wav(3200, 128, 3199));
        player.adjustFreqBySemitones(0);
        player.noteOnWithMaximumSampleCount(8000); // 0.5 s

        for (int i = 0; i < 7; i++) { // 0.7 s past the end of the sample
            short[] out = play(player, 1000);
            assertEquals("block " + i, 10000, peak(out), 200);
        }
        // After 7000 frames, 2700 more reach 9700, past the 8000-frame cap and the fade that
        // follows it.
        play(player, 2700); // the cap releases the key at 0.5 s, then the 0.1 s fade ends
        assertFalse(player.isPlaying());
    }
}
