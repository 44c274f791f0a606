/*
 * Inserts the beats of a copied voice into one voice of the score, optionally inside a new bar and
 * master bar, and relinks hopo and tie notes at both ends of the pasted run. Paste uses it with
 * revert false, and the cut and paste undo paths use it with revert true. The first and last
 * inserted beats are kept so callers can build the range that a later removal targets.
 */
package com.prilevio.guitarpro.huawei.notepad.commands;

import com.prilevio.guitarpro.huawei.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.huawei.scorestructure.Bar;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.MasterBar;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

import java.util.List;

public class BeatPasteSelectionCommand extends ConcreteCommand {
	/**
	 * Only the first element is read, cast to Voice; its beats are the ones inserted.
	 */
	private final List<Object> selection;
	/**
	 * When true the end beats get their hopo and tie links restored instead of broken.
	 */
	private final boolean revert;
	private final boolean inNewBar;
	/**
	 * When non-null its first index gives the insertion beat position; bar, staff and voice still
	 * come from scoreModelIndex.
	 */
	private final ScoreModelRange range;
	
	private Beat beginSavedBeat;
	private Beat endSavedBeat;
	
	// scoreModelIndex : coller ici
	public BeatPasteSelectionCommand(ScoreModelIndex smi, List<Object> selection, boolean inNewBar, boolean revert, ScoreModelRange range) {
		this.scoreModelIndex = smi;
		this.selection = selection;
		this.inNewBar = inNewBar;
		this.revert = revert;
		this.range = range;
	}
	
	public Beat getBeginSavedBeat() {
		return beginSavedBeat;
	}
	
	public Beat getEndSavedBeat() {
		return endSavedBeat;
	}

	@Override
	public void execute() {
		Track track = score.getTrackByIndex(scoreModelIndex.getTrackIndex());
		
		int beforeBeatIndex;
		Beat beforeBeat;
		
		if(range != null) {
			beforeBeatIndex = range.getFirst().getBeatIndex();
			beforeBeat = score.findBeatFromScoreModelIndex(range.getFirst());
		} else {
			beforeBeatIndex = scoreModelIndex.getBeatIndex();
			beforeBeat = score.findBeatFromScoreModelIndex(scoreModelIndex);			
		}
		
		int startingBarIndex = scoreModelIndex.getBarIndex();
		int voiceIndex = scoreModelIndex.getVoiceIndex();

		if(inNewBar) {
			Bar newBar = new Bar();
			newBar.setIndex(startingBarIndex);
			newBar.setVoiceAtIndex(new Voice(), voiceIndex);
    		
			// Time signature and triplet feel are copied from the master bar just before the new one,
			// or from the first master bar when the new bar goes in at index 0.
			MasterBar previousMasterBar = score.getMasterBars().get(Math.max(startingBarIndex - 1, 0));
			MasterBar newMasterBar = new MasterBar();
        	if(previousMasterBar != null) {
        		newMasterBar.setSigNumerator(previousMasterBar.getSigNumerator());
        		newMasterBar.setSigDenominator(previousMasterBar.getSigDenominator());
        		newMasterBar.setTripletFeel(previousMasterBar.getTripletFeel());
        	}
			
			track.insertBarAtIndex(newBar, startingBarIndex);
			score.insertMasterBarAtIndex(newMasterBar, startingBarIndex);
	
			NotePadBarsManagement.insertNotePadBar(newBar);
		}
		
		// The beat now at the insertion point ends up right after the pasted run, so its links to
		// what used to precede it are cut.
		if(beforeBeat != null) {
			beforeBeat.breakHopoNotesFromPrevious();
			beforeBeat.breakTieNotesFromPrevious(true);
		}

		Bar bar = track.getBarAtIndexAndStaffIndex(startingBarIndex, scoreModelIndex.getStaffIndex());
		Voice voice = bar.getVoiceAtIndex(voiceIndex);
		
		Voice selectionVoice = (Voice)selection.get(0);
		
		int selectionLastBeatIndex = selectionVoice.beatCount() - 1;

		// Insertion à l'envers, toujours au même index, pour garder l'ordre de la sélection
		for(int i = selectionLastBeatIndex; i >= 0; i--) {
			voice.insertBeatAtIndex(selectionVoice.getBeatAtIndex(i), beforeBeatIndex);
			Beat beat = voice.getBeatAtIndex(beforeBeatIndex);
			
			if(beat != null) {
				// Notes on strings the target track lacks are dropped.
				beat.removeNoteOutOfBounds(track.stringCount());
			
				if(i == 0) {
					if(revert) 
						beat.restoreHoPoAndTies();
					else {
						beat.breakHopoNotesFromPrevious();
						beat.breakTieNotesFromPrevious(false);
					}
					
					beginSavedBeat = beat;
				}
				
				// With a one-beat selection this and the i == 0 branch both run on the same beat,
				// so both saved beats point to it.
				if(i == selectionLastBeatIndex) {
					if(revert) 
						beat.restoreHoPoAndTies();
					else {
						beat.setNoteAsHopoDestination();
						beat.breakTieNotesToNext(false);
					}
					
					endSavedBeat = beat;
				}
			}
		}
	}
}
