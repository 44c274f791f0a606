package com.prilevio.guitarpro.rse.instruments;

import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Track;

/**
 * An instrument of the audio engine, playing one track of the score for the conductor.
 */
public abstract class RSEInstrument
{
    protected Track associatedTrack = null;
    protected Conductor associatedConductor = null;

    public Track getAssociatedTrack()
    {
        return associatedTrack;
    }

    public void setAssociatedTrack(Track track)
    {
        associatedTrack = track;
    }

    public void setAssociatedConductor(Conductor conductor)
    {
        associatedConductor = conductor;
    }

    /**
     * Adds count samples of the instrument's sound into buffer, scaled by mixingLevel.
     */
    public abstract void fillBufferWithSampleCountAtMixingLevel(short buffer[], int count, float mixingLevel);

    /**
     * Gives the track its default soundbank when it has none.
     */
    public abstract void loadSamples();

    /**
     * Stops every sound at once.
     */
    public abstract void shutUp();
}
