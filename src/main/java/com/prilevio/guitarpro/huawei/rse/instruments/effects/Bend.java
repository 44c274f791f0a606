/*
 * Produces a per-sample pitch-bend curve for a voice. startBend records the anchor values and the
 * offsets that split the curve into segments, sets the length in samples and arms the effect. Each
 * fillBufferValuesCount call then writes the next stretch of the curve from buffer index 0. The
 * position counter persists between calls, so successive calls continue the same curve. resetBend
 * disarms it, and fills do nothing until the next startBend.
 */
package com.prilevio.guitarpro.huawei.rse.instruments.effects;

public class Bend {
	private float start;
	private float middle;
	private float final_value;
	private float startOffset;
	private float middleOffset1;
	private float middleOffset2;
	private float finalOffset;
	private int duration;
	/**
	 * Samples produced since startBend; it keeps counting past duration.
	 */
	private int current;
	private boolean bending = false;
	
	public Bend() {
	}

	public void resetBend() {
		bending = false;
	}
	
	public void startBend(float start, float middle, float final_value, float startOffset, float middleOffset1,
			float middleOffset2, float finalOffset, int sampleCount) {

		this.start = start;
		this.middle = middle;
		this.final_value = final_value;
		this.startOffset = startOffset;
		this.middleOffset1 = middleOffset1;
		this.middleOffset2 = middleOffset2;
		this.finalOffset = finalOffset;
		this.current = 0;
		this.duration = sampleCount;
		this.bending = true;
	}

	public boolean isBending() {
		return this.bending;
	}

	/**
	 * Fills up to count slots and stops early at the buffer's end. Offsets are compared with
	 * bend_rate = current / duration, so they are fractions of the bend's length. For example,
	 * with duration 1000, current 250, startOffset 0, middleOffset1 0.5, start 0 and middle 1, the
	 * first segment gives 0 + (0.25 / 0.5) × 1 = 0.5.
	 */
	public void fillBufferValuesCount(float[] buffer, int count) {
		if (!bending)
			return;
		float bend_rate;
		float curr_val;
		int buffer_size = buffer.length;
		int i = 0;
		while ((count--) != 0) {
			if (i >= buffer_size)
				break;
			// A duration of 0 lands here from the first sample, so the division below never sees
			// it. Past the duration, the slot is set to final_value instead of added to.
			if (current >= duration) {
				buffer[i++] = final_value;
			}
			else {
				bend_rate = (float)current / (float)duration;
				// A multibend needs middleOffset1 and middleOffset2 both after startOffset and in
				// increasing order. It moves to middle, holds there until middleOffset2, then
				// moves to final_value.
				boolean ascending_bend = middleOffset1 > startOffset;
				boolean multibend = ascending_bend
						&& middleOffset2 > startOffset && middleOffset2 > middleOffset1;
				// Every divisor in the branches below is positive, because each branch's range
				// test ensures that its upper offset exceeds its lower one.
				if (multibend) {
					// multibend
					if (bend_rate >= startOffset && bend_rate < middleOffset1) {
						curr_val = middle > start ? start + transRaise((bend_rate - startOffset)/ (middleOffset1 - startOffset)) 
								* (middle - start)
								: this.start + transFall((bend_rate - startOffset)/ (middleOffset1 - startOffset))
										* (middle - start);
					}
					else if (bend_rate >= middleOffset1
							&& bend_rate < middleOffset2) {
						curr_val = this.middle;
					}
					else if (bend_rate >= this.middleOffset2
							&& bend_rate < this.finalOffset) {
						curr_val = this.final_value > this.middle ? this.middle
								+ transRaise((bend_rate - middleOffset2)/ (finalOffset - middleOffset2))
								* (final_value - middle) 
								: this.middle
										+ transFall((bend_rate - middleOffset2) / (finalOffset - middleOffset2))
										* (this.final_value - this.middle);
											
					}
					else {
						curr_val = this.final_value;
					}
							
				}
				else {
					// normal
					if (ascending_bend) {
						// start -> middle, then middle -> final
						if (bend_rate >= startOffset && bend_rate < middleOffset1) {
							curr_val = middle > start ? start + transRaise((bend_rate - startOffset) / (middleOffset1 - startOffset))
									* (middle - start)
									: start + transFall((bend_rate - startOffset) / (middleOffset1 - startOffset))
											* (middle - start);
						}
						else if (bend_rate >= middleOffset1
								&& bend_rate < finalOffset) {
							curr_val = final_value > middle ? middle + transRaise((bend_rate - middleOffset1) / (finalOffset - middleOffset1))
									* (final_value - middle)
									: middle + transFall((bend_rate - middleOffset1) / (finalOffset - middleOffset1))
											* (final_value - middle);
						}
						else {
							curr_val = this.final_value;
						}
					}
					else {
						// start -> final
						if (bend_rate >= startOffset && bend_rate < finalOffset) {
							curr_val = final_value > start ? start + transRaise((bend_rate - startOffset) / (finalOffset - startOffset))
									* (final_value - start)
									: start + transFall((bend_rate - startOffset) / (finalOffset - startOffset))
											* (final_value - start);
						}
						else {
							// With no middle point, samples before startOffset hold start, and
							// samples at or after finalOffset hold final_value.
							curr_val = bend_rate < startOffset ? start : final_value;
						}
					}
						
				}
				// Inside the bend, the value is added onto what the buffer already holds.
				buffer[i++] += curr_val;
			}
			// The counter advances for every written slot, including slots past duration.
			current++;
		}
	}
	/**
	 * Both easing hooks return their input unchanged, so the rising and falling branches above
	 * compute the same linear interpolation.
	 */
	private float transFall(float rate) {
		return rate;
	}
	
	private float transRaise(float rate) {
		return rate;
				
	}
}
