/*
 * Renders a stringed instrument with one sample channel per string, layering per-string pitch
 * effects (vibrato, bend, slide, trill) and instrument-wide tremolo and whammy bar on the sampled
 * notes. noteOn resolves the sample for the fret and string, starts it and arms that string's
 * effect state; each render call then advances that state by the number of samples just rendered.
 * Frequency modifiers are built in a reusable scratch buffer: the whammy curve is copied in first,
 * then vibrato and bend write into it per string. Slides and trills instead change pitch by
 * shifting the player in whole semitones.
 */
package com.prilevio.guitarpro.rse.instruments;

import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.rse.SampleChannel;
import com.prilevio.guitarpro.rse.SamplePlayer;
import com.prilevio.guitarpro.rse.instruments.effects.Bend;
import com.prilevio.guitarpro.rse.instruments.effects.Vibrato;
import com.prilevio.guitarpro.scorestructure.EffectChain;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.RSEConstants;
import com.prilevio.guitarpro.scorestructure.Soundbank;

public class RSEGuitar extends RSEInstrument
{
    public static final int MAX_STRINGS = 12;
    private static final float VOLUME_ADJUST = 0.15f;
    /**
     * Only the first stringCount entries are created; the other entries stay null, which is why
     * every public method checks indexes against stringCount rather than MAX_STRINGS.
     */
    private final SampleChannel[] stringChannel = new SampleChannel[MAX_STRINGS];
    private final Vibrato[] vibrato = new Vibrato[MAX_STRINGS];
    private final Bend[] bend = new Bend[MAX_STRINGS];
    private final boolean sliding[] = new boolean[MAX_STRINGS];
    /**
     * Slide progress in ticks; it may start negative so the pitch holds before moving, and each
     * time it passes slideDurationByFret one fret is stepped.
     */
    private final float slidePosition[] = new float[MAX_STRINGS];
    private final int slideCurrentDeltaFret[] = new int[MAX_STRINGS];
    /**
     * Signed total of frets to travel; its sign gives the direction and slideCurrentDeltaFret
     * counts the steps taken so far.
     */
    private final int slideFretCount[] = new int[MAX_STRINGS];
    private final float slideDurationByFret[] = new float[MAX_STRINGS];
    private final boolean trilling[] = new boolean[MAX_STRINGS];
    /**
     * Samples rendered since the last trill alternation, compared against trillSampleSpeed.
     */
    private final int trillPosition[] = new int[MAX_STRINGS];
    private final int trillFretOffset[] = new int[MAX_STRINGS];
    private final int trillSampleSpeed[] = new int[MAX_STRINGS];
    /**
     * Tremolo is shared by all strings: every tremoloSampleSpeed samples each string's sample is
     * restarted from its beginning.
     */
    private boolean tremolo;
    private int tremoloPosition;
    private int tremoloSampleSpeed;
    private final int stringCount;
    private final Bend whammyBar;
    
    private static final int MAX_BUFFER_SIZE = 1024;
    /**
     * Scratch buffers reused on every render call; they hold at most MAX_BUFFER_SIZE values.
     */
    float _freqMod[]  = new float[MAX_BUFFER_SIZE];
    float _whammy[] = new float[MAX_BUFFER_SIZE];
    
    public RSEGuitar(int stringCount)
    {
        this.stringCount = stringCount;
        associatedTrack = null;
        
        for (int i=0;i<stringCount;i++)
        {
            stringChannel[i] = new SampleChannel();
            vibrato[i] = new Vibrato();
            bend[i] = new Bend();
            sliding[i] = false;
        }

        whammyBar = new Bend();
    }

    @Override
    public void fillBufferWithSampleCountAtMixingLevel(short buffer[], int count, float mixingLevel)
    {
        float ampMod[];
        float freqMod[];
        mixingLevel *= VOLUME_ADJUST;
        
        if (whammyBar.isBending())
        {
            // Only the frames being rendered are cleared before the bar's pitch curve is written;
            // the result is then reused for every string below.
            int l = Math.min(count, MAX_BUFFER_SIZE);
            for(int i=0;i<l;i++)
                _whammy[i] = 0;
            whammyBar.fillBufferValuesCount(_whammy, count);
        }
        
        // Advanced once per call before the strings, so all strings see the same position and
        // retrigger together; it is reset after the loop.
        if (tremolo)
            tremoloPosition += count;
        
        // Iterate over the used channels (strings)
        for (int i=0;i<stringCount;i++)
        {
            // A modifier buffer is built only when some pitch effect is active; otherwise null is
            // passed and the channel plays at its plain pitch.
            if (whammyBar.isBending() || !vibrato[i].isStopped() || bend[i].isBending())
            {
                if (whammyBar.isBending())
                    System.arraycopy(_whammy, 0, _freqMod, 0, count);
                else {
                    int l = Math.min(count, MAX_BUFFER_SIZE);
                    for(int j=0;j<l;j++)
                        _freqMod[j] = 0;
                }
                
                vibrato[i].fillBufferValuesCount(_freqMod, count);
                bend[i].fillBufferValuesCount(_freqMod,count);
                freqMod = _freqMod;
            }
            else
                freqMod = null;
            
            ampMod = null;
            
            SampleChannel stringChannel = this.stringChannel[i];
            if (tremolo)
            {
                if (tremoloPosition >= tremoloSampleSpeed)
                {
                    SamplePlayer player = stringChannel.samplePlayer();
                    if (player != null)
                        player.seekAt(0);
                }
            }

            stringChannel.fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel( buffer,
                    count,
                    ampMod,
                    freqMod,
                    mixingLevel );
            
            // Update the trills here
            if (trilling[i])
            {
                trillPosition[i] += count;
                if (trillPosition[i] >= trillSampleSpeed[i])
                {
                    // The trill alternates by adding the offset and then negating it, so the next
                    // step adds it back: fret 5 trilling to 7 goes +2 semitones, then -2.
                    stringChannel.samplePlayer().addSemitones(trillFretOffset[i]);
                    stringChannel.samplePlayer().seekAt(0);

                    trillPosition[i] = 0;
                    trillFretOffset[i] *= -1;
                }
            }
            
            // Update slides
            if (sliding[i])
            {
                float timeDelta = (float)count / 16.0f;
                // count = Currently rendered samples while 16 is the number of samples per ms
                // dt is in ms
                
                // Tempo is represented in bpm
                float tempoDelta = ((timeDelta/60000.0f)*associatedConductor.getCurrentTempo());
                
                // Beats are are quarter notes and normalized internacly to 480 pulses per note
                // so we need to multiply dt by 480
                tempoDelta *= RSEConstants.QUARTER_TICK;
                
                // The position is thus measured in ticks: at 120 bpm, 1024 samples are 64 ms,
                // which is 0.128 beats, or 0.128 × QUARTER_TICK ticks.
                slidePosition[i] += tempoDelta;
                // At most one fret is stepped per render call, even when the position is several
                // fret durations ahead; the remainder carries over to later calls.
                if (slidePosition[i] > slideDurationByFret[i])
                {
                    slidePosition[i] -= slideDurationByFret[i];
                    
                    int direction = slideFretCount[i] > 0 ? 1 : -1;
                    slideCurrentDeltaFret[i] += direction;
                    
                    stringChannel.samplePlayer().addSemitones(direction);
                
                    // Stops once the number of steps reaches the requested distance, whichever
                    // direction the slide runs.
                    if (Math.abs(slideCurrentDeltaFret[i]) >= Math.abs(slideFretCount[i]))
                        sliding[i] = false; // We reached the destination
                }
            }
        }
        
        // Reset only after every string has been checked, so all strings saw the same retrigger in
        // this call.
        if (tremolo)
        {
            if (tremoloPosition >= tremoloSampleSpeed)
                tremoloPosition = 0;
        }
    }

    @Override
    public void loadSamples()
    {
        // A default soundbank is picked only when the track has none: bass tracks get a bass bank,
        // other tracks a distorted bank if their first effect chain has any distortion, else a
        // nylon bank.
        boolean guitarEffect = false;
        
        if (associatedTrack.getSoundbank() == null)
        {
            EffectChain chain = associatedTrack.effectChainAtIndex(0);
            if (chain != null && chain.getDistortionAmount() > 0)
                guitarEffect = true;
                
            if (associatedTrack.isBass())
            {
                associatedTrack.setSoundbank( Conductor.soundBankByName("AcousticBass") );
            }
            else
            {
                if (guitarEffect)
                {
                    associatedTrack.setSoundbank( Conductor.soundBankByName("DistortionGuitar") );
                }
                else
                {
                    associatedTrack.setSoundbank( Conductor.soundBankByName("NylonGuitar") );
                }
            }
        }
    }
       
    @Override
    public void shutUp()
    {
        for (int i=0;i<stringCount;i++)
        {
            SampleChannel channel = stringChannel[i];
            
            // Vibrato is cleared along with the sound; bend, slide and trill state are left as
            // they are.
            vibrato[i].stopVibrato();
            channel.shutUp();
        }
    }
            
    /**
     * Starts a note on its string and arms that string's effects; it returns early, leaving that
     * string's earlier effect state untouched, when the note, string index, soundbank or sample
     * player is missing.
     */
    public void noteOn(Note note)
    {
        if (note == null)
            return;

        int string = note.getString();
        
        if (string < 0 || string >= stringCount)
            return;

        Soundbank soundbank = associatedTrack.getSoundbank();
        if (soundbank == null)
            return;

        int midi = note.midiFromFretAndString();
        SampleChannel channel = stringChannel[string];
        
        // The pitch is the fret and string MIDI value shifted by the score's detune; if no player
        // is found, the channel keeps its previous player.
        SamplePlayer player = soundbank.samplePlayerForNotePlayerAtMidiPitch(note, midi + associatedTrack.getParentScore().getDetune());
        if (player == null)
            return;

        channel.setPlayer(player);

        //
        // Tremolo
        //
        
        if (!note.getParentBeat().isTremolo())
            tremolo = false;
        else
        {
            // Samples per beat at the current tempo; the tremolo speed halves this once per step,
            // e.g. at 120 bpm and speed 2, SAMPLE_RATE/2 becomes SAMPLE_RATE/8 samples between
            // retriggers.
            float tremPer = RSEConstants.SAMPLE_RATE / (associatedConductor.getCurrentTempo()/60.f); 
            tremolo = true;
            tremoloPosition = 0;
            tremoloSampleSpeed = (int)(tremPer/(1 << note.getParentBeat().getTremoloSpeed()));
        }
        
        //
        // Trills
        //
        if (!note.isTrill())
            trilling[string] = false;
        else
        {
            trilling[string] = true;

            float trillPer = RSEConstants.SAMPLE_RATE / (associatedConductor.getCurrentTempo()/60.f);
            trillPosition[string] = 0;
            // Signed semitone distance to the trill fret; the render loop flips its sign after
            // each alternation.
            trillFretOffset[string] = note.getTrillFret() - note.getFret();
            // Uses the same per-beat period as tremolo, divided by 2 raised to the trill speed.
            trillSampleSpeed[string] = (int)(trillPer/(1 << note.getTrillSpeed()));
        }

        // Let-ring notes, set per note or through the track's auto let-ring, are capped at 2.25
        // times the beat's sounding duration converted from ticks to samples: a quarter note of
        // QUARTER_TICK ticks rings for at most 2.25 × SAMPLE_RATE samples.
        if (!note.isLetRing() && !note.getParentBeat().getParentVoice().getParentBar().getParentTrack().isAutoLetRing())
            player.noteOn();
        else
        {
            player.noteOnWithMaximumSampleCount( (int)((note.getParentBeat().getSoundingDuration() * RSEConstants.SAMPLE_RATE / RSEConstants.QUARTER_TICK) * 2.25f) );
        }
        
        if (note.isHopoDestination())
        {
            // If we are already playing, We go to the HOPO Position. 
            // Otherwise, we will probably go there at the next loop
            player.seekAtHOPOPosition();
        }                   
            
        //
        // Bend
        //
        bend[string].resetBend();
        
        // Muted notes are started and then released at once.
        if (note.isMute())
            player.noteOff();
        
        //
        // Slides
        //
        if (note.getSlideMask() == 0)
        {
            sliding[note.getString()] = false;
        }   
        else
        {
            // Legato and shift slides move toward the next note on the same string late in this
            // beat. The position starts at -0.67 of the duration, and each fret takes 0.33 of the
            // duration divided by the fret distance: 480 ticks from fret 5 to 8 start at -321.6,
            // with each fret taking 52.8 ticks.
            if ((note.getSlideMask() & (Note.SlideType.LEGATO.value() | Note.SlideType.SHIFT.value())) != 0)
            {
                // Up or down Slide to next note of same string
                Note nextNote = note.nextNoteSameString();
                if (nextNote != null)
                {
                    sliding[note.getString()] = true;
                    slidePosition[note.getString()] = note.getParentBeat().getSoundingDuration() * -0.66999996f; // Negative to take the supposed "sliding out" into account
                    slideCurrentDeltaFret[note.getString()] = 0;
                    slideFretCount[note.getString()] = nextNote.getFret() - note.getFret();
                    slideDurationByFret[note.getString()] = note.getParentBeat().getSoundingDuration() * 0.33f / Math.abs(nextNote.getFret() - note.getFret()); 
                }
            }
            
            // A slide out moves three frets up or down near the end of the beat: with 480 ticks,
            // the position starts at -72 and each fret takes 24 ticks.
            if ((note.getSlideMask() & (Note.SlideType.OUT_UP.value() | Note.SlideType.OUT_DOWN.value())) != 0)
            {
                sliding[note.getString()] = true;
                slidePosition[note.getString()] = note.getParentBeat().getSoundingDuration() * -0.15f;
                slideCurrentDeltaFret[note.getString()] = 0;
                int fretCount = 3;
                slideFretCount[note.getString()] = (note.getSlideMask() & (Note.SlideType.OUT_UP.value())) != 0 ? fretCount : -fretCount;
                slideDurationByFret[note.getString()] = note.getParentBeat().getSoundingDuration() * 0.15f / (float)(fretCount);
            }
            // A slide in starts the sound three frets away by shifting the player opposite to the
            // slide direction, then steps back one fret every 20 ticks: from below the player
            // starts at -3 semitones and climbs +1 per step to the written pitch.
            if ((note.getSlideMask() & (Note.SlideType.INTO_FROM_ABOVE.value() | Note.SlideType.INTO_FROM_BELOW.value())) != 0)
            {
                int fretCount = 3;
                sliding[note.getString()] = true;
                slidePosition[note.getString()] = 0.0f;
                slideCurrentDeltaFret[note.getString()] = 0;
                slideFretCount[note.getString()] = ((note.getSlideMask() & (Note.SlideType.INTO_FROM_BELOW.value())) != 0) ?  fretCount : -fretCount;
                slideDurationByFret[note.getString()] = 20.0f;
                player.addSemitones(-slideFretCount[note.getString()]);
            }
        }
    }    
    
    /**
     * Only a held key is released; a release also cancels any slide and vibrato on that string.
     */
    public void noteOff(int stringIndex)
    {
        if (stringIndex < 0 || stringIndex >= stringCount)
            return;
        
        SamplePlayer player = stringChannel[stringIndex].samplePlayer();
        if (player != null && player.isKeyPressed())
        {
            sliding[stringIndex] = false;
            vibrato[stringIndex].stopVibrato();
            player.noteOff();
        }
    }
    
    public void startVibrato(int stringIndex)
    {
        if (stringIndex < 0 || stringIndex >= stringCount)
            return;
        
        vibrato[stringIndex].startVibrato();
    }
    
    public void startWideVibrato(int stringIndex)
    {
        if (stringIndex < 0 || stringIndex >= stringCount)
            return;
        
        vibrato[stringIndex].startWideVibrato();
    }
    
    public void resetWhammyBar()
    {
        whammyBar.resetBend();
    }
    
    public void startBendingString(int stringIndex, float start, float startOffset, float middle, float middleOffset1, float middleOffset2, float final_value, float finalOffset, int sampleCount)
    {
        if (stringIndex < 0 || stringIndex >= stringCount)
            return;
        
        // A negative middle is replaced by the mean of start and final, e.g. 0 and 1 give 0.5.
        if (middle < 0)
            middle = (start + final_value)/2;
 
        // startBend takes the three values first and then the four offsets, so its argument order
        // differs from this method's parameters.
        bend[stringIndex].startBend( start, middle, final_value, startOffset, middleOffset1, middleOffset2, finalOffset, sampleCount );
    }
    
    public void startWhammy(float start, float startOffset, float middle, float middleOffset1, float middleOffset2, float final_value,
            float finalOffset, int sampleCount)
    {
        // The whammy affects every string at once, because the render loop copies its curve into
        // each string's modifier buffer.
        whammyBar.startBend(start, middle, final_value, startOffset, middleOffset1, middleOffset2, finalOffset, sampleCount);
    }


}
