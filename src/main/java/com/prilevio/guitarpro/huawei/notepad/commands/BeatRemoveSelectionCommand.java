/*
 * Removes a run of beats from one voice of one bar and cuts the hopo and tie links on the beats
 * just outside the run. When the run covers every beat of the voice, the whole bar, its master bar
 * and its notepad bar are removed instead, and isRemoveBarAtBegin reports it so a later paste can
 * recreate the bar. Only the first index's bar is used, so the run must lie in a single bar.
 */
package com.prilevio.guitarpro.huawei.notepad.commands;

import com.prilevio.guitarpro.huawei.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.huawei.scorestructure.Bar;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

public class BeatRemoveSelectionCommand extends ConcreteCommand {
	private final ScoreModelRange range;
	
	/**
	 * Stays false when execution returns early, for example on an empty voice.
	 */
	private boolean removeBarAtBegin;

	// scoreModelIndex : ne pas valoriser
	public BeatRemoveSelectionCommand(ScoreModelRange range) {
		this.range = range;
	}
	
	public boolean isRemoveBarAtBegin() {
		return this.removeBarAtBegin;
	}	

	@Override
	public void execute() {
		 ScoreModelIndex firstSelectedMeasureBeat = range.getFirst();
		 ScoreModelIndex lastSelectedMeasureBeat = range.getLast();

		if(firstSelectedMeasureBeat == null || lastSelectedMeasureBeat == null)
			return;
		
		int barIndexToRemove = firstSelectedMeasureBeat.getBarIndex();
		
		int startBeatIndex = firstSelectedMeasureBeat.getBeatIndex();
		int lastBeatIndex = lastSelectedMeasureBeat.getBeatIndex();
	
		int voiceIndex = firstSelectedMeasureBeat.getVoiceIndex();
		
		Track track = score.getTrackByIndex(firstSelectedMeasureBeat.getTrackIndex());
		Bar bar = track.getBarAtIndexAndStaffIndex(barIndexToRemove, firstSelectedMeasureBeat.getStaffIndex());
		if(bar.isVoiceEmpty(voiceIndex))
			return;
		
		Voice voice = bar.getVoiceAtIndex(voiceIndex);
		// The rebuild below compares beat.getIndex() with the run positions, and previousBeat and
		// nextBeat are read next, so indexes and neighbours are refreshed first.
		voice.fixIndexesAndSiblings();

		// Tous les temps de la voix sont sélectionnés : on retire la mesure entière
		boolean lastBeatOfBar = (voice.beatCount() == (lastBeatIndex - startBeatIndex + 1));
		
		this.removeBarAtBegin = lastBeatOfBar;
		
		Beat leftBeat = null;
		if(voice.getBeatAtIndex(startBeatIndex) != null) 
			leftBeat = voice.getBeatAtIndex(startBeatIndex).previousBeat();
		
		// Coupe les liaisons du temps précédant la sélection
		if(leftBeat != null) {
			leftBeat.breakHopoNotesToNext();
			leftBeat.breakTieNotesToNext(true);
		}
		
		Beat rightBeat = null;
		if(voice.getBeatAtIndex(lastBeatIndex) != null) 
			rightBeat = voice.getBeatAtIndex(lastBeatIndex).nextBeat();
		
		// Coupe les liaisons du temps suivant la sélection
		if(rightBeat != null) {
			rightBeat.breakHopoNotesFromPrevious();
			rightBeat.breakTieNotesFromPrevious(true);
		}
			
		// Example: four beats with the run 1..2 keep beats 0 and 3, reindexed to 0 and 1; with the
		// run 0..3 the count 4 equals the run length and the bar is removed.
		if(lastBeatOfBar) {
			int barIndex = bar.getIndex();
			
			track.removeBarAtIndex(barIndex);
			score.removeMasterBarAtIndex(barIndex);
			NotePadBarsManagement.removeNotePadBarWithIndex(barIndex);
		} else {
            // The voice is rebuilt from the beats outside the run rather than edited in place.
            Voice cut = new Voice();
            for (Beat beat : voice.getBeats()) {
                if (beat.getIndex() < startBeatIndex || beat.getIndex() > lastBeatIndex) {
                    cut.addBeat(beat);
                }
            }
            cut.fixIndexesAndSiblings();
            bar.setVoiceAtIndex(cut, voiceIndex);
		}
	}
}
