/*
 * Generates a pitch bend curve one sample at a time and adds it into a caller's buffer. startBend
 * stores a start, middle and final value, plus offsets given as fractions of the bend's duration
 * in samples, and rewinds the sample counter. Each fillBufferValuesCount call continues from where
 * the previous one stopped, so consecutive calls form one continuous curve. Nothing is written
 * until startBend has been called, and resetBend stops output again.
 */
package com.prilevio.guitarpro.rse.instruments.effects;

public class Bend {

	private float start;
	private float middle;
	private float final_value;

	private float startOffset;
	private float middleOffset1;
	private float middleOffset2;
	private float finalOffset;

	private boolean bending = false;

	/**
	 * Length of the bend in samples; current counts the samples produced since startBend and is
	 * divided by it to find the position in the curve.
	 */
	private int duration;
	private int current;

	public void resetBend() {
		bending = false;
	}

	public void startBend(float pStart, float pMiddleValue, float pFinal_value, float pStartOffset,
			float pMiddleOffset1, float pMiddleOffset2, float pFinalOffset, int duration) {
		start = pStart;
		middle = pMiddleValue;
		final_value = pFinal_value;

		startOffset = pStartOffset;
		middleOffset1 = pMiddleOffset1;
		middleOffset2 = pMiddleOffset2;
		finalOffset = pFinalOffset;

		current = 0;
		this.duration = duration;
		bending = true;
	}

	public boolean isBending() {
		return bending;
	}

	public void fillBufferValuesCount(float[] buffer, int count) {
		if (bending == false) {
			return;
		}

		float value = 0;

		int i = 0;
		int bufferLength = buffer.length;
		while ((count-- != 0) && (i < bufferLength)) {
			// if we are above the total duration of the bend
			if (current >= duration) {
				buffer[i++] = final_value;
			}
			// otherwise we compute the appropriate value for the current moment
			else {
				float currentPercentage = (float) current / (float) duration;

				// The offsets select one of three shapes. If both middle offsets rise after
				// startOffset, the curve ramps to middle, holds it between the two middle offsets,
				// then ramps to final. If only middleOffset1 is after startOffset, it ramps to
				// middle and straight on to final. Otherwise it ramps from start to final.
				// Example: duration 100, offsets 0, 0.5, 0.5, 1, start 0, middle 1: at current 25
				// the second shape applies, giving percent 0.5 and value 0.5.
				boolean isFullBend = (middleOffset1 > startOffset) && (middleOffset2 > startOffset)
						&& (middleOffset2 > middleOffset1);
				if (isFullBend) {
					if (currentPercentage >= startOffset && currentPercentage < middleOffset1) {
						float percent = (currentPercentage - startOffset) / (middleOffset1 - startOffset);
						if (middle > start) {
							value = start + transRaise(percent) * (middle - start);
						} else {
							value = start + transFall(percent) * (middle - start);
						}
					} else if (currentPercentage >= middleOffset1 && currentPercentage < middleOffset2) {
						value = middle;
					} else if (currentPercentage >= middleOffset2 && currentPercentage < finalOffset) {
						float percent = (currentPercentage - middleOffset2) / (finalOffset - middleOffset2);
						if (final_value > middle) {
							value = middle + transRaise(percent) * (final_value - middle);
						} else {
							value = middle + transFall(percent) * (final_value - middle);
						}
					} else {
						value = final_value;
					}
				} else {
					isFullBend = (middleOffset1 > startOffset);
					if (isFullBend) {
						if (currentPercentage >= startOffset && currentPercentage < middleOffset1) {
							float percent = (currentPercentage - startOffset) / (middleOffset1 - startOffset);
							if (middle > start) {
								value = start + transRaise(percent) * (middle - start);
							} else {
								value = start + transFall(percent) * (middle - start);
							}
						} else if (currentPercentage >= middleOffset1 && currentPercentage < finalOffset) {
							float percent = (currentPercentage - middleOffset1) / (finalOffset - middleOffset1);
							if (final_value > middle) {
								value = middle + transRaise(percent) * (final_value - middle);
							} else {
								value = middle + transFall(percent) * (final_value - middle);
							}
						} else {
							value = final_value;
						}
					} else {
						if (currentPercentage >= startOffset && currentPercentage < finalOffset) {
							float percent = (currentPercentage - startOffset) / (finalOffset - startOffset);
							if (final_value > start) {
								value = start + transRaise(percent) * (final_value - start);
							} else {
								value = start + transFall(percent) * (final_value - start);
							}
						} else {
							// Before the ramp begins the curve holds start, and after finalOffset
							// it holds final_value.
							if (currentPercentage < startOffset) {
								value = start;
							} else {
								value = final_value;
							}
						}
					}
				}

				buffer[i++] += value;
			}
			current++;
		}
	}

	/**
	 * Both easing functions return percent unchanged, so every ramp is linear whichever of the two
	 * a rising or falling segment picks.
	 */
	private float transRaise(float percent) {
		return percent;
	}

	private float transFall(float percent) {
		return percent;
	}

}
