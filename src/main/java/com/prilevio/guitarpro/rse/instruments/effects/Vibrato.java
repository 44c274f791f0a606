/*
 * Adds a sine pitch wobble to a buffer, fading its amplitude in or out before holding it steady.
 * The start and stop methods only set a target amplitude and enter SLOPE. fillBufferValuesCount
 * then moves the amplitude toward the target by a fixed step per sample, switching to SUSTAIN at a
 * nonzero target or to STOPPED at zero; in STOPPED the next call resets the phase.
 */
package com.prilevio.guitarpro.rse.instruments.effects;

public class Vibrato {

	private static final float VIBRATO_SLOPE_SPEED = 0.01f;
	private static final float VIBRATO_FREQ_HZ = 5.f;
	/**
	 * Public and recomputed by computePhaseIncValue, so all instances share one per-sample phase
	 * step.
	 */
	public static double PHASE_INC = phaseIncValue();

	private float currentAmp = 0;
	private float phase = 0;

	private enum VibratoState {
		STOPPED,
		SLOPE,
		SUSTAIN
	}

	private VibratoState state = VibratoState.STOPPED ;
	private float target = 0;

	public static void computePhaseIncValue() {
		PHASE_INC = phaseIncValue();
	}

	public void startVibrato() {
		target = 0.35f;
		state = VibratoState.SLOPE;
	}

	public void startWideVibrato() {
		target = 0.5f;
		state = VibratoState.SLOPE;
	}

	public void stopVibrato() {
		target = 0;
		state = VibratoState.SLOPE;
	}

	public boolean isStopped() {
		return state == VibratoState.STOPPED;
	}

	public void fillBufferValuesCount(float[] buffer, int count) {
		if (state == VibratoState.STOPPED) {
			phase = 0;
			return;
		}

		int bufferLength = buffer.length;
		int i = 0;

		if (state == VibratoState.SLOPE) {
			while ((count-- > 0) && (i < bufferLength)) {
				buffer[i++] += currentAmp * Math.sin(phase);
				// advance the phase
				phase += PHASE_INC;

				float diff = target - currentAmp;
				// Within one step of the target the amplitude snaps to it, so a ramp from 0 to
				// 0.35 takes about 35 samples. Breaking out hands the rest of the count to the
				// constant-amplitude loop below.
				if (Math.abs(diff) <= VIBRATO_SLOPE_SPEED) {
					currentAmp = target;
					state = (currentAmp == 0.) ? VibratoState.STOPPED : VibratoState.SUSTAIN;
					break;
				} else if (diff > 0) {
					currentAmp += VIBRATO_SLOPE_SPEED;
				} else {
					currentAmp -= VIBRATO_SLOPE_SPEED;
				}
			}
		}

		while ((count-- > 0) && (i < bufferLength)) {
			buffer[i++] += currentAmp * Math.sin(phase);
			// advance the phase
			phase += PHASE_INC;
		}
	}

	private static double phaseIncValue() {
		// 2 * PI * VIBRATO_FREQ_HZ at a 16 kHz sample rate
		return 0.001963495408493621;
	}

}
