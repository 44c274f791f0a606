/*
 * Plays a Conductor's mono 16-bit output through one AudioTrack on a background thread, with all
 * state kept in static fields so one playback runs at a time. play() starts the thread and blocks
 * on a semaphore until the thread has created and started its track, or failed; stop() sets a flag
 * the stream loop checks and joins the thread. Stream mode writes buffers until stop is requested,
 * while static mode writes one buffer, starts it and lets the thread end. The track's periodic
 * callbacks pass the playback head position to the conductor.
 */
package com.prilevio.guitarpro.rse;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.prilevio.guitarpro.scorestructure.RSEConstants;

import java.util.ConcurrentModificationException;
import java.util.concurrent.Semaphore;

/**
 * Playback of music using an AudioTrack.  This
 * class handles the flow of audio frames from the rse engine to the
 * audio track, in either streaming or static mode.
 */
public class AudioThread implements Runnable, AudioTrack.OnPlaybackPositionUpdateListener
{
    // Attributes & properties
    private static AudioThread instance = null;
    private static Thread thread = null;

    private static AudioTrack audioTrack = null;
    private static Conductor conductor = null;

    /**
     * Starts with no permits, so play() waits until the audio thread releases one.
     */
    private static final Semaphore semaphore = new Semaphore(0);
    private static volatile boolean playing = false;
    private static volatile boolean stopRequested = false;
    private static boolean streamMode = true;

    private AudioThread() { }

    // Class methods
    public short[] recursiveFilter(short[] src, int bufferSize)
    {
        double fc = 0.2f;
        double param = -3;
        double softness = 3;
        // Two-pole recursive filter coefficients; with these constants term is about 1.854 and wa
        // about 0.497, giving a0 about 0.229, a1 about 0.459, a2 about 0.229 and b1 about 0.160.
        double term = (param + Math.sqrt( Math.pow(param,2) - 36 * (1-Math.pow(2,1D)) )) / 2D;
        double wa = Math.tan(1 / Math.sqrt(term) * Math.PI * fc);
        double a0, a1, a2, b1, b2;
        a0 = softness * Math.pow(wa,2) / ( 1 + softness * wa + softness*Math.pow(wa,2));
        a1 = 2 * a0;
        a2 = a0;
        b1 = (2 * a0) * (1 / (softness * Math.pow(wa,2))-1);
        // b2 makes all five coefficients sum to 1, so b2 is about -0.077 and a constant input
        // comes out at the same level.
        b2 = 1 - (a0+a1+a2+b1);

        short[] dst = new short[bufferSize];
        // The first two samples are copied unchanged because each output needs the two before it;
        // src must hold at least bufferSize samples and bufferSize must be at least 2.
        System.arraycopy(src, 0, dst, 0, 2);
        for(int i=2; i<bufferSize; i++)
        {
            dst[i] = (short)(a0*src[i] + a1*src[i-1]+a2*src[i-2]+b1*dst[i-1]+b2*dst[i-2]);
        }

        return dst;
    }

    private void runOnStreamMode()
    {
        try
        {
            int mBufferSize = createAudioTrack();
            short[] buffer = new short[mBufferSize];

            // The track is started and playing is set before the semaphore is released, so play()
            // returns with isPlaying() true.
            audioTrack.play();
            stopRequested = false;
            playing = true;
            semaphore.release();

            while (!stopRequested)
            {
                for (int i = 0; i < mBufferSize; i++) {
                    buffer[i] = 0;
                }

                // Each buffer is zeroed and handed to the conductor before being written; the
                // write blocks until the track has room.
                conductor.callback(buffer, 1.0f);
                audioTrack.write(buffer, 0, buffer.length);
            }

            audioTrack.stop();
        } catch (IllegalStateException | IllegalArgumentException e) {
            // If the failure came before the permit was released, one is released here so play()
            // does not stay blocked.
            if (!playing) {
                semaphore.release();
            }
        }

        playing = false;
        if (audioTrack != null) {
            audioTrack.release();
        }
        audioTrack = null;
        instance = null;
    }

    private void runOnStaticMode()
    {
        try
        {
            int bufferSize = createAudioTrack();
            short[] buffer = new short[bufferSize];

            for (int i = 0; i < bufferSize; i++) {
                buffer[i] = 0;
            }

            // play() is released here, before the buffer is filled.
            semaphore.release();

            playing = true;
            try
            {
                synchronized (conductor)
                {
                    conductor.callback(buffer, 1.0f);
                    audioTrack.write(buffer, 0, buffer.length);
                    audioTrack.play();
                }
            } catch (IllegalStateException | NullPointerException | ConcurrentModificationException e) { }
        } catch (IllegalArgumentException e) { }

        // The thread ends right after starting a static track, so playing is false again while the
        // buffer plays and stop() has nothing to join.
        playing = false;
        audioTrack = null;
        instance = null;
    }

    @Override
    public void run()
    {
        if (streamMode)
            runOnStreamMode();
        else
            runOnStaticMode();
    }

    private int createAudioTrack()
    {
        // Stream mode uses four times the minimum size, capped at MAX_BUFFER_SIZE, with
        // MIN_BUFFER_SIZE when the query fails. Static mode keeps MAX_BUFFER_SIZE.
        int bufferSize = RSEConstants.MAX_BUFFER_SIZE;
        int mode = AudioTrack.MODE_STATIC;

        if (streamMode)
        {
            bufferSize = AudioTrack.getMinBufferSize(RSEConstants.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

            if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
                bufferSize = RSEConstants.MIN_BUFFER_SIZE;
            }

            bufferSize *= 4;

            if (bufferSize > RSEConstants.MAX_BUFFER_SIZE) {
                bufferSize = RSEConstants.MAX_BUFFER_SIZE;
            }

            mode = AudioTrack.MODE_STREAM;
        }

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, RSEConstants.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, mode);
        audioTrack.setPlaybackPositionUpdateListener(this);
        // Both modes ask for a head position callback every 1600 frames.
        audioTrack.setPositionNotificationPeriod(1600);

        return bufferSize;
    }

    public static boolean isPlaying()
    {
        return playing;
    }

    public static void setStreamMode(boolean mode)
    {
        streamMode = mode;
    }

    public static void play(Conductor c)
    {
        if (playing)
        {
            // Calling play again with the conductor already playing does nothing; another
            // conductor stops the current playback first.
            if (c == conductor)
                return;
            else
                stop();
        }

        conductor = c;

        instance = new AudioThread();
        thread = new Thread(instance);

        thread.start();

        try {
            AudioThread.semaphore.acquire();
        } catch (InterruptedException  e) { }
    }

    public static void stop()
    {
        if (!playing) { return; }

        stopRequested = true;
        try
        {
            final Thread t = thread;
            if (t != null) {
                // Waits for the stream loop to notice stopRequested and release its track.
                t.join();
            }
        } catch (InterruptedException  e) { }
        thread = null;
    }

    /**
     * createAudioTrack sets no marker position, so nothing is expected to arrive here.
     */
    @Override
    public void onMarkerReached(AudioTrack track) { }

    @Override
    public void onPeriodicNotification(AudioTrack track)
    {
        // Copied once so a concurrent releaseObjects() cannot null it between the check and the
        // call.
        Conductor c = conductor;
        if (c != null) {
            c.setRealPlaybackPosition(track.getPlaybackHeadPosition());
        }
    }

    public static void releaseObjects()
    {
        // Only drops references; it neither stops nor joins the thread and leaves playing
        // unchanged.
        instance = null;
        audioTrack = null;
        conductor = null;
    }
}
