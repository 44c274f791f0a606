/*
 * Single static audio player: play() starts a thread that builds a 16 kHz mono AudioTrack and
 * blocks on a zero-permit semaphore until that thread has set it up, and stop() sets a flag and
 * joins the thread. In stream mode the thread loops, filling a buffer from the conductor and
 * writing it, until stop is requested; in static mode it writes one buffer, starts playback and
 * exits, leaving onMarkerReached to release the track. All state is static and shared across
 * threads.
 */
package com.prilevio.guitarpro.huawei.rse;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ConcurrentModificationException;
import java.util.concurrent.Semaphore;

public class AudioThread implements Runnable, AudioTrack.OnPlaybackPositionUpdateListener {

	/**
	 * Volatile because the player thread and callers of play(), stop() and isPlaying() both read
	 * and write them.
	 */
	private static volatile boolean playing = false, stopRequested = false, streamMode = true;
	private static final Semaphore semaphore = new Semaphore(0);
	private static AudioTrack audioTrack = null;
	private static Thread thread = null;
	private static Conductor conductor = null;
	private static AudioThread instance = null;

	private AudioThread() {
	}

	// Biquad low-pass filter; the first two samples are copied unchanged.
	public short[] recursiveFilter(short[] inputSample, int size) {
		double pi = 3.141592653589793;
		double realPartPole = -3;
		double poleRadius = Math.sqrt((realPartPole + Math.sqrt(Math.pow(realPartPole, 2) - 36 * (1 - Math.pow(2, 1)))) / 2);
		double k = Math.tan(1 / poleRadius * pi * 0.2f);

		double q = 3;
		// With poleRadius about 1.362 and k about 0.497, this gives b0 about 0.229, b1 about 0.459
		// and a1 about 0.160.
		double b0 = Math.pow(k, 2) * q / (q * k + 1 + Math.pow(k, 2) * q);
		double b1 = b0 * 2;
		double a1 = (1 / (q * Math.pow(k, 2)) - 1) * b1;
		// a2 makes all five coefficients sum to 1, so a constant input settles to the same
		// constant output.
		double a2 = 1 - (b0 + b1 + b0 + a1);

		short[] filteredSignal = new short[size];
		// size must be at least 2 and no more than inputSample's length, or this copy or the loop
		// throws.
		System.arraycopy(inputSample, 0, filteredSignal, 0, 2);
		for (int n = 2; n < size; ++n) {
			filteredSignal[n] = (short) (int) (inputSample[n] * b0
					+ inputSample[n - 1] * b1
					+ inputSample[n - 2] * b0
					+ filteredSignal[n - 1] * a1
					+ filteredSignal[n - 2] * a2);
		}

		return filteredSignal;
	}

	private void runOnStreamMode() {
		try {
			int byteBuffSize = createAudioTrack();
			short inputSample[] = new short[byteBuffSize];

			audioTrack.play();
			stopRequested = false;
			playing = true;
			// Released only after the track is playing and the flags are set, so play() returns
			// with isPlaying() true.
			semaphore.release();

			while (!stopRequested) {
				for (int i = 0; i < byteBuffSize; ++i)
					inputSample[i] = (short) 0;
				conductor.callback(inputSample, 1f);
				audioTrack.write(inputSample, 0, byteBuffSize);
			}

			audioTrack.stop();
		} catch (IllegalStateException e) {
		}
		// Reached after a stop request or an IllegalStateException; the track is released and the
		// statics cleared so the next play() builds a new one.
		if (null != audioTrack) {
			audioTrack.setPlaybackPositionUpdateListener(null);
			audioTrack.release();
		}

		playing = false;

		audioTrack = null;
		instance = null;
	}

	private void runOnStaticMode() {
		short inputSample[];
		try {
			int byteBuffSize = createAudioTrack() / 2; // 16-bit samples that fit in the buffer
			inputSample = new short[byteBuffSize];

			for (int i = 0; i < byteBuffSize; ++i)
				inputSample[i] = (short) 0;

			semaphore.release();
			playing = true;

			try {
				synchronized (conductor) {
					conductor.callback(inputSample, 1f);
					audioTrack.write(inputSample, 0, byteBuffSize);
					// With mono 16-bit data one sample is one frame, so the marker falls on the
					// last written sample and onMarkerReached then releases the track.
					audioTrack.setNotificationMarkerPosition(byteBuffSize);
					audioTrack.play();
				}
			} catch (IllegalStateException | NullPointerException | ConcurrentModificationException e) {
			}
		} catch (IllegalArgumentException e) {
			// The semaphore is still released when the track cannot be built, so play() does not
			// wait forever.
			semaphore.release();
		}

		playing = false;

		audioTrack = null;
		instance = null;
	}

	@Override
	public void run() {
		if (streamMode)
			runOnStreamMode();
		else
			runOnStaticMode();
	}

	// Returns buffer size
	private int createAudioTrack() {
		int mustPlayStreaming = streamMode ? AudioTrack.MODE_STREAM : AudioTrack.MODE_STATIC;

		int byteBuffSize = MAX_BUFF_SIZE;
		if (streamMode) {
			int minBuffSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if ((minBuffSize == AudioTrack.ERROR) || (minBuffSize == AudioTrack.ERROR_BAD_VALUE))
				minBuffSize = 1486;
			byteBuffSize = Math.min(4 * minBuffSize, MAX_BUFF_SIZE);
		}

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
									16000,
									AudioFormat.CHANNEL_OUT_MONO,
									AudioFormat.ENCODING_PCM_16BIT,
									byteBuffSize,
									mustPlayStreaming);
		audioTrack.setPlaybackPositionUpdateListener(this);
		audioTrack.setPositionNotificationPeriod(1600);
		return byteBuffSize;
	}

	public static boolean isPlaying() {
		return playing;
	}

	public static void setStreamMode(boolean stream) {
		streamMode = stream;
	}

	public static void play(Conductor cond) {
		if (playing) {
			// Replaying the current conductor does nothing; a different one stops the running
			// thread first.
			if (cond == conductor)
				return;

			stop();
		}

		conductor = cond;

		instance = new AudioThread();
		thread = new Thread(instance);
		thread.start();

		try {
			// Blocks until the new thread releases a permit; an interrupt ends the wait early.
			semaphore.acquire();
		} catch (InterruptedException ie) {
		}
	}

	public static void stop() {
		if (!playing)
			return;

		stopRequested = true;
		try {
			if (null != thread)
				thread.join();
		} catch (InterruptedException e) {
		}

		thread = null;
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		// Only static tracks set a marker, at the end of their buffer.
		track.setPlaybackPositionUpdateListener(null);
		track.release();
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		if (null != conductor)
			conductor.setRealPlaybackPosition(track.getPlaybackHeadPosition());
	}

	/**
	 * Drops the static references without stopping or releasing the track.
	 */
	public static void releaseObjects() {
		instance = null;
		audioTrack = null;
		conductor = null;
	}

	private final static int MAX_BUFF_SIZE = 0x6000; // 24k
}
