package com.prilevio.guitarpro.rse;

/**
 * Plays one SamplePlayer and, when the player changes, fades out the previous one over 64 samples.
 */
public class SampleChannel
{
    private SamplePlayer oldPlayer = null;
    private SamplePlayer currentPlayer = null;
    private int interpRemain = 0;
    private float lastLevel = 0.0F;
    private float interpLevel = 0.0F;
    
    private final static int INTERP_LENGTH = 64;

    /**
     * This scratch buffer is static, so every SampleChannel instance shares it.
     */
    private final static short[] __interpBuffer = new short[INTERP_LENGTH];

    /**
     * Change the sampleplayer pointed to by the channel.
     * Creates interpolation between the old sampler and the new one.
     */
    public void setPlayer(SamplePlayer newPlayer)
    {
        // do nothing if player is null
        if (newPlayer == null) { return; }
        
        // keep the previous player for interpolation
        oldPlayer = currentPlayer;
        currentPlayer = newPlayer;
        
        // start background interpolation sequence
        this.interpRemain = INTERP_LENGTH;
        // The outgoing player keeps the mixing level it had when it was replaced.
        this.interpLevel = this.lastLevel;
    }
    
    public SamplePlayer samplePlayer() 
    {
        return this.currentPlayer;
    }

    public void fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel(short[] buffer, int length, float[] ampMod, float[] freqMod, float level)
    {
        this.lastLevel = level;
        
        // fill up the buffers
        if (this.currentPlayer != null) {
            this.currentPlayer.fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel(buffer, length, ampMod, freqMod, level);
        }

        // apply interpolation between consecutive waveforms
        if ((this.interpRemain > 0) && (this.oldPlayer != null)) {
            // The fade can span several calls, and each call uses at most the samples still
            // remaining.
            final int len = (this.interpRemain > length ? length : this.interpRemain);
            for (int i = 0; i < INTERP_LENGTH; ++i) {
                __interpBuffer[i] = 0;
            }
            // The old player is asked only for the samples mixed in this call.
            this.oldPlayer.fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel(__interpBuffer, len, ampMod, freqMod, this.interpLevel);
            for (int i = 0; i < len; ++i) {
            	// The gain falls linearly across the fade. For example, with 32 samples per call
            	// it goes from 1.0 to about 0.52, then continues from 0.5 on the next call.
            	float t = (i + INTERP_LENGTH - this.interpRemain);
            	float lev = 1.0f - (t / (float)INTERP_LENGTH);
                // The sum is clamped to the short range before the cast. The new player's
                // samples are not faded in.
                float s = buffer[i] + (__interpBuffer[i]) * lev;
                buffer[i] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
            }
            this.interpRemain -= len;
            if (this.interpRemain == 0) {
                this.oldPlayer = null;
            }
        }
    }
    
    public void shutUp()
    {
        if (this.currentPlayer != null) {
            this.currentPlayer.shutUp();
        }
        if (this.oldPlayer != null) {
            this.oldPlayer.shutUp();
        }
    }
}
