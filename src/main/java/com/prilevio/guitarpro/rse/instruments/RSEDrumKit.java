/*
 * Plays drum hits through a fixed grid of sample channels, one per element and variation pair, so
 * each drum sound can ring on its own. noteOn picks the cell from the note's element and
 * variation, asks the track's soundbank for a player and starts it; noteOffVariation releases
 * whatever player that cell holds. Mixing walks every cell and adds its output to the shared
 * buffer at a reduced level. The track's soundbank must be set, normally by loadSamples, before
 * noteOn does anything.
 */
package com.prilevio.guitarpro.rse.instruments;

import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.rse.SampleChannel;
import com.prilevio.guitarpro.rse.SamplePlayer;
import com.prilevio.guitarpro.scorestructure.Note;

public class RSEDrumKit extends RSEInstrument 
{
    public static final int ELEMENT_COUNT = 17;
    public static final int VARIATION_COUNT = 3;
    
    private static final float VOLUME_ADJUST = 0.2f;
    
    /**
     * Indexed as [element][variation] and filled completely in the constructor, so no cell is
     * null.
     */
    private final SampleChannel elements[][];
    
    public RSEDrumKit()
    {
        elements = new SampleChannel[ELEMENT_COUNT][VARIATION_COUNT];
        
        for (int i=0;i<ELEMENT_COUNT;i++)
        {
            for (int j=0;j<VARIATION_COUNT;j++)
                elements[i][j] = new SampleChannel();
        }
    }

    @Override
    public void fillBufferWithSampleCountAtMixingLevel(short[] buffer, int count, float mixingLevel)
    {
        for (int i=0;i<ELEMENT_COUNT;i++)
        {
            for (int j=0;j<VARIATION_COUNT;j++)
            {
                // Each cell writes into the same buffer with no amplitude or frequency modulation,
                // at the mixing level scaled by VOLUME_ADJUST, e.g. 1.0 becomes 0.2.
                elements[i][j].fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel( buffer, count, null, null, mixingLevel*VOLUME_ADJUST );
            }
        }
    }

    @Override
    public void loadSamples()
    {
        if (associatedTrack.getSoundbank() == null)
            associatedTrack.setSoundbank( Conductor.soundBankByName("Drumkit") );
    }

    @Override
    public void shutUp()
    {
    }

    public void noteOn(Note note)
    {
        if (associatedTrack == null || associatedTrack.getSoundbank() == null)
            return;
        
        int element = note.getElement();
        int variation = note.getVariation();
        
        // Out-of-range element or variation numbers are ignored rather than indexing past the
        // grid.
        if (element < 0 || variation < 0)
            return;
        if (element >= ELEMENT_COUNT)
            return;
        if (variation >= VARIATION_COUNT)
            return;
        
        SampleChannel channel = elements[element][variation];
        SamplePlayer player = associatedTrack.getSoundbank().samplePlayerForNote( note );
        // The player is assigned before the null check, so a failed lookup leaves this cell
        // holding null.
        channel.setPlayer( player );
        
        if (player == null)
            return;

        player.noteOn();
    }
    
    public void noteOffVariation(int element, int variation)
    {
        if (element < 0 || variation < 0)
            return;
        if (element >= ELEMENT_COUNT)
            return;
        if (variation >= VARIATION_COUNT)
            return;
        
        SampleChannel channel = elements[element][variation];
        SamplePlayer player = channel.samplePlayer();
        if (player != null)
            player.noteOff();
    }
}
