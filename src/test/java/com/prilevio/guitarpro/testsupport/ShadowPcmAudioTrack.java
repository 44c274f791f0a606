package com.prilevio.guitarpro.testsupport;

import android.media.AudioTrack;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Keeps the 16-bit PCM that the program writes into its AudioTrack (the first {@link #CAPACITY}
 * samples after {@link #reset}). Once full, each write waits as long as its samples would sound,
 * so that the writing thread does not spin.
 */
@Implements(AudioTrack.class)
public class ShadowPcmAudioTrack extends ShadowAudioTrack {

    public static final int CAPACITY = 16000 * 8;
    private static final short[] pcm = new short[CAPACITY];
    private static int length;

    public static synchronized void reset() {
        length = 0;
    }

    /** The samples written so far, waiting (up to 60 s) until at least {@code count} are there. */
    public static short[] await(int count) throws InterruptedException {
        for (int i = 0; i < 2000 && written() < count; i++) {
            Thread.sleep(10);
        }
        synchronized (ShadowPcmAudioTrack.class) {
            return Arrays.copyOf(pcm, length);
        }
    }

    private static synchronized int written() {
        return length;
    }

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts,
            int format, boolean isBlocking) throws InterruptedException {
        int n;
        synchronized (ShadowPcmAudioTrack.class) {
            n = Math.min(sizeInShorts, CAPACITY - length);
            System.arraycopy(audioData, offsetInShorts, pcm, length, n);
            length += n;
        }
        if (n < sizeInShorts) {
            Thread.sleep(sizeInShorts / 16);
        }
        return sizeInShorts;
    }
}
