package com.prilevio.guitarpro.shadows;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Test stand-in for the platform's native write of 16-bit samples, which Robolectric leaves out:
 * it takes every sample, as the device does, and keeps the loudest one written since the last
 * {@link #takePeak()}, so that a test can hear whether anything sounded.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackData extends ShadowAudioTrack {

    private static volatile int peak;

    public static int takePeak() {
        int p = peak;
        peak = 0;
        return p;
    }

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
            boolean isBlocking) {
        int p = peak;
        for (int i = offsetInShorts; i < offsetInShorts + sizeInShorts; i++) {
            p = Math.max(p, Math.abs(audioData[i]));
        }
        peak = p;
        return sizeInShorts;
    }
}
