/*
 * Drives one 16 kHz mono 16-bit AudioTrack, in stream or static mode, fed from a Conductor. The
 * constructor builds the track; play() keeps a weak reference to the conductor, starts a stream
 * track and hands itself to an AudioTask that renders samples in the background, and stop() halts
 * the track and drops the reference. The track reports back through the listener methods: in
 * static mode a marker at the end of the buffer pauses the conductor, and periodic notifications
 * pass it the play-head position.
 */
package com.prilevio.guitarpro.huawei.rse;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;

public class AudioLayer implements AudioTrack.OnPlaybackPositionUpdateListener {

    private AudioTrack mAudioTrack = null;
    private boolean playing = false;
    /**
     * Weak so this layer does not keep the conductor alive; both listener callbacks tolerate it
     * being null or collected.
     */
    private WeakReference<Conductor> mConductor = null;
    /**
     * In bytes; AudioTask halves it to get a count of 16-bit samples.
     */
    private int mBufferSize;
    private final int mMode;

    public AudioLayer(int mode) {
        super();
        mMode = mode;
        mBufferSize = setupAudioTrack();
    }

    public AudioTrack getAudioTrack() { return mAudioTrack; }
    public Conductor getConductor() { return mConductor != null ? mConductor.get() : null; }
    public boolean isPlaying() { return playing; }
    public int getBufferSize() { return mBufferSize; }
    public int getMode() { return mMode; }

    public void play(Conductor conductor) {
        if (playing)
            return;

        // Static-mode tracks are rebuilt before each play on API levels below M.
        if ((mMode == AudioTrack.MODE_STATIC) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M))
            mBufferSize = setupAudioTrack();

        // A track that failed to initialise leaves playing false, so a later play() call goes
        // through these checks again.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
            return;

        mConductor = new WeakReference<>(conductor);

        // In static mode AudioTask calls play() itself after writing the buffer, because static
        // data must be loaded before playback starts.
        if (mMode == AudioTrack.MODE_STREAM)
            mAudioTrack.play();

        AudioTask task = new AudioTask();
        task.execute(this);

        playing = true;
    }

    public void stop() {
        if (!playing || (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED))
            return;

        mAudioTrack.stop();

        if (mConductor != null) {
            mConductor.clear();
            mConductor = null;
        }

        playing = false;
    }

    private int effectiveBufferSize(int sampleRate, int channelConfig, int audioFormat) {
        int bufferSize = MAX_BUFF_SIZE;
        if (mMode == AudioTrack.MODE_STREAM) {
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // Fallback when the platform cannot report a minimum, giving 4 * 1486 = 5944 bytes.
            if ((minBufferSize == AudioTrack.ERROR) || (minBufferSize == AudioTrack.ERROR_BAD_VALUE))
                minBufferSize = 1486;
            // Stream buffers are four times the minimum, capped at MAX_BUFF_SIZE: a 2048-byte
            // minimum gives 8192, an 8192-byte one is capped at 24576. Static tracks always get
            // the full 24576 bytes.
            bufferSize = Math.min(4 * minBufferSize, MAX_BUFF_SIZE);
        }

        return bufferSize;
    }

    private int setupAudioTrack() {
        // Releases the previous track before replacing it, since play() rebuilds static tracks on
        // older API levels.
        if (mAudioTrack != null)
            mAudioTrack.release();
        int sampleRate = 16000;
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = effectiveBufferSize(sampleRate, channelConfig, audioFormat);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFormat af = new AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setChannelMask(channelConfig)
                    .setEncoding(audioFormat)
                    .build();
            mAudioTrack = new AudioTrack(aa, af, bufferSize, mMode, AudioManager.AUDIO_SESSION_ID_GENERATE);
        } else {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, bufferSize, mMode);
        }

        if (mMode == AudioTrack.MODE_STATIC) {
            mAudioTrack.setPlaybackPositionUpdateListener(this);
            // The marker sits at the end of the static buffer, counted in frames; before M it is
            // derived as bytes / 2, one frame per 16-bit mono sample, so 24576 bytes gives 12288.
            int markerPosition = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? mAudioTrack.getBufferSizeInFrames() : bufferSize / 2;
            if (mAudioTrack.setNotificationMarkerPosition(markerPosition) != AudioTrack.SUCCESS)
                Log.e(getClass().getName(), "Unable to set notification marker position at " + markerPosition);
        } else {
            mAudioTrack.setPlaybackPositionUpdateListener(this);
            // 1600 frames at 16000 Hz is a position update ten times a second.
            int updatePeriod = 1600;
            if (mAudioTrack.setPositionNotificationPeriod(updatePeriod) != AudioTrack.SUCCESS)
                Log.e(getClass().getName(), "Unable to set playback position update for " + updatePeriod);
        }

        return bufferSize;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        if (mMode == AudioTrack.MODE_STATIC) {
            if (mConductor != null) {
                Conductor conductor = mConductor.get();
                if (conductor != null)
                    conductor.pause();
            }
        }

    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        if (mConductor != null) {
            Conductor conductor = mConductor.get();
            if (conductor != null)
                conductor.setRealPlaybackPosition(track.getPlaybackHeadPosition());
        }
    }

    private final static int MAX_BUFF_SIZE = 0x6000; // 24k
}
