/*
 * Adds a 5 Hz sine vibrato onto a buffer and ramps its depth rather than switching it. The start
 * and stop calls only set a target depth and enter the slope state. fillBufferValuesCount then
 * moves the amplitude 0.01 per sample until it reaches the target, then settles into sustain, or
 * into stopped when the target is zero.
 */
package com.prilevio.guitarpro.huawei.rse.instruments.effects;

public class Vibrato {
	private static final float VIBRATO_FREQ_HZ = 5f;

	/**
	 * Radians per sample: 2π × 5 / 16000 ≈ 0.00196, so one vibrato cycle spans 3200 samples.
	 */
	public static double PHASE_INC = phaseIncValue();
	private static final float VIBRATO_SLOPE_SPEED = 0.01f;

	private enum VibratoState {
		STOPPED, SLOPE, SUSTAIN
	}

	private VibratoState state;
	private float currentAmp;
	private float target;
	private float phase;

	public Vibrato() {
		state = VibratoState.STOPPED;
		currentAmp = 0.0f;
		target = 0.0f;
		phase = 0.0f;
	}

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
		target = 0.0f;
		state = VibratoState.SLOPE;
	}
	
	public boolean isStopped() {
		return state == VibratoState.STOPPED;
	}
	
	public void fillBufferValuesCount(float[] buffer, int count) {
		if (state == VibratoState.STOPPED) {
			// Resetting phase makes the next vibrato begin at sin(0) = 0, with no jump.
			phase = 0f;
			return;
		}

		int buffer_size = buffer.length;
		int i = 0;
		
		if (state == VibratoState.SLOPE) {
			while ((count--) > 0) {
				if (i >= buffer_size)
					break;

				buffer[i++] += currentAmp * Math.sin(phase);

				phase += PHASE_INC;
				
				// handle slope
				float error = target - currentAmp;
				// Within one step of the target, the amplitude snaps to it; rising from 0 to 0.35
				// takes about 35 samples. The break passes the remaining count and index on to the
				// sustain loop below.
				if (Math.abs(error) <= VIBRATO_SLOPE_SPEED) {
					currentAmp = target;
					if (currentAmp == 0.0)
						state = VibratoState.STOPPED;
					else
						state = VibratoState.SUSTAIN;
					break;
				}
				else {
					if (error > 0)
						currentAmp += VIBRATO_SLOPE_SPEED;
					else
						currentAmp -= VIBRATO_SLOPE_SPEED;
				}
			}
		}

		while ((count--) > 0) {
			if (i >= buffer_size)
				break;
			buffer[i] += currentAmp * Math.sin(phase);
			phase += PHASE_INC;
			i++;
		}
	}

	
	private static double phaseIncValue() {
		// phase step per sample at a 16 kHz sample rate
		return 2 * Math.PI * VIBRATO_FREQ_HZ / 16000;
	}
}
