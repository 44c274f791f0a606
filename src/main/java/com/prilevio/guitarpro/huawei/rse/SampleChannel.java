/*
 * Plays one SamplePlayer and cross-fades when setPlayer() swaps it: for the next 64 samples the
 * previous player keeps rendering into a scratch buffer at its last mixing level and is added into
 * the output with a weight falling linearly to zero.
 */
package com.prilevio.guitarpro.huawei.rse;

public class SampleChannel {

	private static final int INTERP_LENGTH = 64; // samples

	private SamplePlayer oldPlayer, currentPlayer;
	/**
	 * Static, so one scratch buffer is shared by every channel.
	 */
	private static final short[] interpBuffer = new short[INTERP_LENGTH];
	private int interpRemain;
	private float lastLevel, interpLevel;

	public SampleChannel() {
		super();
		oldPlayer = currentPlayer = null;
		interpRemain = 0;
		interpLevel = lastLevel = 0.0f;
	}

	public void setPlayer(SamplePlayer player) {
		if (player == null)
			return;

		oldPlayer = currentPlayer;
		currentPlayer = player;
		interpRemain = INTERP_LENGTH;
		interpLevel = lastLevel;
	}

	public SamplePlayer samplePlayer() { return currentPlayer; }

	public void fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel(
			short[] buffer, int numSamples, float[] ampModifier,
			float[] freqModifier, float level)
	{
		lastLevel = level;

		if (currentPlayer != null)
			currentPlayer.fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel(buffer, numSamples, ampModifier, freqModifier, level);

		if (interpRemain > 0 && oldPlayer != null)
		{
			// With 40-sample calls, the first call mixes 40 samples of the fade and the second the
			// last 24.
			int interpLength = interpRemain > numSamples ? numSamples : interpRemain;
			int i;

			for (i = 0; i < INTERP_LENGTH; ++i)
				interpBuffer[i] = 0;

			// The old player renders only as many samples as are mixed in.
			oldPlayer.fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel(interpBuffer, interpLength, ampModifier, freqModifier, interpLevel);

			for (i = 0; i < interpLength; ++i)
			{
				// The weight carries across calls: at the start of that second call mix is (64 -
				// 24) / 64 = 0.625, so the old player contributes 0.375.
				float mix = (float)(INTERP_LENGTH - interpRemain + i) / (float)INTERP_LENGTH;
				// The sum is clamped to the short range before it is narrowed.
				float sum = buffer[i] + (interpBuffer[i] * (1.0f-mix));
				buffer[i] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
			}

			interpRemain -= interpLength;
			if (interpRemain == 0)
				oldPlayer = null;
		}
	}

	public void shutUp() {
		if (currentPlayer != null)
			currentPlayer.shutUp();
		if (oldPlayer != null)
			oldPlayer.shutUp();
	}
}
