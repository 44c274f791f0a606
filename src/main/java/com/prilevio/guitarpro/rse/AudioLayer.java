/*
 * Feeds mono 16-bit audio from a Conductor to one AudioTrack, in the stream or static mode chosen
 * at construction. The constructor builds the track and its notifications; play() stores the
 * conductor weakly, marks the layer as playing and starts an AudioTask that fills and writes the
 * buffers, while stop() halts the track and clears the flag that ends the task's stream loop. The
 * track's callbacks report the playback head to the conductor in stream mode and pause it when the
 * static buffer's end marker is reached.
 */
package com.prilevio.guitarpro.rse;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.prilevio.guitarpro.scorestructure.RSEConstants;
import com.prilevio.guitarpro.util.Logging;

import java.lang.ref.WeakReference;

/**
 * Playback of music using an AudioTrack.  This
 * class handles the flow of audio frames from the rse engine to the
 * audio track, in either streaming or static mode.
 */
public class AudioLayer implements AudioTrack.OnPlaybackPositionUpdateListener
{
    // Attributes & properties
    private final int mMode;
    private int mBufferSize;
    private AudioTrack mAudioTrack = null;
    /**
     * Held weakly, so this layer does not keep the conductor alive; getConductor() returns null
     * once it is collected or after stop().
     */
    private WeakReference<Conductor> mConductor = null;

    /**
     * Read by AudioTask on its own thread to decide whether to keep writing stream buffers.
     */
    private boolean playing = false;

    // Constructors
    public AudioLayer(int mode) {
        mMode = mode;
        mBufferSize = setupAudioTrack();
    }

    // Properties
    public AudioTrack getAudioTrack()
    {
        return mAudioTrack;
    }

    public Conductor getConductor()
    {
        return mConductor != null ? mConductor.get() : null;
    }

    public boolean isPlaying()
    {
        return playing;
    }

    public int getBufferSize()
    {
        return mBufferSize;
    }

    public int getMode()
    {
        return mMode;
    }

    // Methods
    public void play(Conductor c) {
        if (this.playing) { return; }

        // Below API 23 a static track is released and rebuilt before each play, so every playback
        // gets a new track with its end marker set again.
        if (mMode == AudioTrack.MODE_STATIC && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAudioTrack.release();
            mBufferSize = setupAudioTrack();
        }

        // If the track failed to initialize, play returns without setting playing or starting a
        // task.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            return;
        }

        mConductor = new WeakReference<Conductor>(c);

        // A static track is started by AudioTask only after its one buffer is written; a stream
        // track starts here and is fed while it plays.
        if (mMode == AudioTrack.MODE_STREAM) {
            mAudioTrack.play();
        }

        // Set before the task starts so its stream loop runs from the first check.
        this.playing = true;

        new AudioTask().execute(this);
    }

    public void stop() {
        if (!this.playing) { return; }

        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            return;
        }

        // Clearing playing below makes the AudioTask stream loop exit after its current write.
        mAudioTrack.stop();

        if (mConductor != null) {
            mConductor.clear();
            mConductor = null;
        }

        this.playing = false;
    }

    // Stream mode uses four times the minimum buffer size, capped at MAX_BUFFER_SIZE; static mode always uses MAX_BUFFER_SIZE.
    private int effectiveBufferSize(int sampleRate, int channelConfiguration, int encoding) {
        if (mMode == AudioTrack.MODE_STREAM) {
            int size = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, encoding);

            // If the minimum cannot be queried, MIN_BUFFER_SIZE is used instead, which gives 1486 * 4 = 5944.
            if (size == AudioTrack.ERROR || size == AudioTrack.ERROR_BAD_VALUE) {
                size = RSEConstants.MIN_BUFFER_SIZE;
            }
            // For example, a minimum of 2048 gives 8192, and a minimum of 8000 gives 32000, which
            // is capped to MAX_BUFFER_SIZE (24576).
            size *= 4;
            if (size > RSEConstants.MAX_BUFFER_SIZE) {
                size = RSEConstants.MAX_BUFFER_SIZE;
            }
            return size;
        } else {
            return RSEConstants.MAX_BUFFER_SIZE;
        }
    }

    private static int getSamplePosition(AudioTrack at, int bufferSize) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && at.getState() == AudioTrack.STATE_INITIALIZED) {
            // Buffer length in frames as reported by the track; for mono 16-bit data a frame is
            // two bytes, which the fallback's halving of the byte size matches.
            return at.getBufferSizeInFrames();
        }

        // Fall back to half the buffer size.
        return (bufferSize / 2);
    }

    private int setupAudioTrack() {
        int size = effectiveBufferSize(RSEConstants.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        AudioFormat format = new AudioFormat.Builder().setSampleRate(RSEConstants.SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();

        mAudioTrack = new AudioTrack(attributes, format, size, mMode, AudioManager.AUDIO_SESSION_ID_GENERATE);

        if (mMode == AudioTrack.MODE_STATIC) {
            // Mark the end of the written samples on this AudioTrack.
            mAudioTrack.setPlaybackPositionUpdateListener(this);
            // The marker goes at the last frame of the static buffer, so onMarkerReached fires
            // once the written data has played.
            int position = getSamplePosition(mAudioTrack, size);
            if (mAudioTrack.setNotificationMarkerPosition(position) != AudioTrack.SUCCESS) {
                Logging.e("Unable to set notification marker position at " + position);
            }
        } else {
            mAudioTrack.setPlaybackPositionUpdateListener(this);
            // The head position is reported every 1600 frames; a failure is only logged and the
            // track is still used.
            int updatePeriod = 1600;
            if (mAudioTrack.setPositionNotificationPeriod(updatePeriod) != AudioTrack.SUCCESS) {
                Logging.e("Unable to set playback position update for " + updatePeriod);
            }
        }

        return size;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        // Only static tracks set a marker, so this pauses the conductor once the single buffer has
        // played.
        if (mMode == AudioTrack.MODE_STATIC && mConductor != null) {
            Conductor c = mConductor.get();
            if (c != null) {
                c.pause();
            }
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        // Periodic notifications are requested only for stream tracks, so this reaches the
        // conductor only in that mode.
        if (mConductor != null) {
            Conductor c = mConductor.get();
            if (c != null) {
                c.setRealPlaybackPosition(track.getPlaybackHeadPosition());
            }
        }
    }
}
