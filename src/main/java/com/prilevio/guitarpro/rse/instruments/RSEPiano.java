/*
 * Plays notes on a pool of ten sample channels, giving each new note a free slot or, when all are
 * busy, the one assigned longest ago. Each slot remembers the Note object it plays, so noteOff
 * finds the slot by identity; a tied note is first mapped to the same-pitch note of the previous
 * beat. Slot ages are counters bumped on every noteOn, not clock time, and slots whose player has
 * stopped are freed at that same moment. Only slots that hold a note are mixed.
 */
package com.prilevio.guitarpro.rse.instruments;

import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.rse.SampleChannel;
import com.prilevio.guitarpro.rse.SamplePlayer;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;

public class RSEPiano extends RSEInstrument
{
    private final int POLYPHONY = 10;
    private final float VOLUME_ADJUST = 0.09f;
    /**
     * Non-null while the slot counts as busy; cleared by shutUp, or by updateDates once the slot's
     * player has stopped.
     */
    Note polyphonicChannelUsed[] = new Note[POLYPHONY];
    /**
     * Number of noteOn calls since the slot was last assigned; a larger value means an older slot.
     */
    int polyphonicDate[] = new int[POLYPHONY];
    SampleChannel polyphonicChannel[] = new SampleChannel[POLYPHONY];
    
    public RSEPiano()
    {
        for (int i=0;i<POLYPHONY;i++)
            polyphonicChannel[i] = new SampleChannel();
    }

    @Override
    public void fillBufferWithSampleCountAtMixingLevel( short buffer[], int count, float mixingLevel)
    {
        mixingLevel *= VOLUME_ADJUST;

        for (int i=0; i < POLYPHONY; i++)
        {
            // Freed slots are skipped even if their channel still holds a player.
            if (polyphonicChannelUsed[i] != null)
            {
                float[] ampMod = null;
                float[] freqMod = null;
                polyphonicChannel[i].fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel( buffer, count, ampMod, freqMod, mixingLevel );
            }
        }
    }
    
    @Override
    public void loadSamples()
    {
        if (associatedTrack.getSoundbank() == null)
            associatedTrack.setSoundbank( Conductor.soundBankByName("AcPiano") );
    }

    @Override
    public void shutUp()
    {
        for (int i=0; i<POLYPHONY; i++)
        {
            SampleChannel channel = polyphonicChannel[i];
            if (channel != null)
            {
                channel.shutUp();
                polyphonicChannelUsed[i] = null;
            }
        }
    }
            
    public void noteOn(Note note)
    {
        if (associatedTrack == null || associatedTrack.getSoundbank() == null)
            return;
            
        int channelIndex = findFreeChannel();
        // The slot is claimed before the player lookup and stays claimed even if no player is
        // found.
        polyphonicChannelUsed[channelIndex] = note;

        SampleChannel channel = polyphonicChannel[channelIndex];

        // The key is octave × 12 + tone, e.g. octave 4 and tone 9 give 57, and is then shifted by
        // the score's detune.
        int key = note.getOctave() * 12 + note.getTone();
        
        SamplePlayer player = associatedTrack.getSoundbank().samplePlayerForNotePlayerAtMidiPitch( note, key + associatedTrack.getParentScore().getDetune() );
        channel.setPlayer( player );
        if (player == null)
            return;

        player.noteOn();
    }    
    
    public void noteOff(Note note)
    {
        // if we have a tied note, we need to find the corresponding beat with end a tied note
        if (note.isTieDestination())
        {
            Beat beat = note.getParentBeat().previousBeat();
            if (beat != null)
            {
                int key = note.getOctave() * 12 + note.getTone();

                // We have a beat, now look for the note with the same pitch
                for (Note n : beat.getNotes())
                {
                    // Matches by pitch only; the first matching note of the previous beat wins.
                    if (n.getOctave() * 12 + n.getTone() == key)
                    {
                        note = n;
                        break;
                    }
                }

            }
        }
        
        for (int i=0; i<POLYPHONY; i++)
        {
            // Compares identity, so only the exact Note given to noteOn, or its tie origin,
            // releases a slot; the slot itself stays claimed until updateDates sees its player
            // stop.
            if (polyphonicChannelUsed[i] == note)
            {
                SamplePlayer player = polyphonicChannel[i].samplePlayer();
                if (player != null)
                    player.noteOff();
                return;
            }
        }
    }
            
    private void updateDates()
    {
        for (int i=0; i<POLYPHONY; i++)
        {
            polyphonicDate[i]++;
            SampleChannel channel = polyphonicChannel[i];
            if (channel != null)
            {
                SamplePlayer player = channel.samplePlayer();
                if (player != null && !player.isPlaying())
                    polyphonicChannelUsed[i] = null;
            }                
        }
    }
            
    private int oldestChannelIndex()
    {
        int index = 0;
        int date = -1;
        for (int i=0; i<POLYPHONY; i++)
        {
            // Keeps the largest counter; on a tie the lower index stays, since only a strictly
            // greater count replaces it.
            if (date < 0 || polyphonicDate[i] > date)
            {
                date = polyphonicDate[i];
                index = i;
            }
        }
        
        return index;
    }
    
    private int findFreeChannel()
    {
        // Ages and frees slots first, so a note that has just finished is reused before any
        // playing note is taken over.
        updateDates();
        // Return the first channel that is free
        for (int i=0; i<POLYPHONY; i++)
        {
            if (polyphonicChannelUsed[i] == null)
            {
                // A counter of zero makes this slot the youngest, so it is taken last when the
                // pool is full.
                polyphonicDate[i] = 0;
                return i;
            }
        }
        
        // Or the oldest channel in use
        int c = oldestChannelIndex();
        polyphonicDate[c] =  0;
        return c;
    }
}
