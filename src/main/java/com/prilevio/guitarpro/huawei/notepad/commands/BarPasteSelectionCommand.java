/*
 * Pastes a list of copied voices, one per bar, starting at the bar given by scoreModelIndex. The
 * first voice is appended to an existing bar or placed in a new bar, middle voices always get new
 * bars, and the last voice is prepended to an existing bar or placed in a new bar. Each new bar is
 * added to the track, gets a master bar at the same index and is registered with the note pad. The
 * beats at both edges of the pasted block are saved, and their ties and hammer-on/pull-off links
 * are then either cut or restored, depending on revert.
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

public class BarPasteSelectionCommand extends ConcreteCommand {
		
	/**
	 * Boundary beats of the pasted block, set during execute and read at its end to fix ties and
	 * hammer-on/pull-off links; the getters expose them to callers.
	 */
	private Beat beginSavedBeat;
	private Beat endSavedBeat;
	private final List<Object> selection;	
	private final boolean newBarAtBegin;
	private final boolean newBarAtEnd;
	private final boolean revert;	
	private final ScoreModelRange range;
	
	public BarPasteSelectionCommand(ScoreModelRange range, ScoreModelIndex scoreModelIndex, final List<Object> selection, boolean newBarAtBegin, boolean newBarAtEnd, boolean revert){		
		this.scoreModelIndex = scoreModelIndex;
		this.selection = selection;
		this.newBarAtBegin = newBarAtBegin;
		this.newBarAtEnd = newBarAtEnd;
		this.revert = revert;
		this.range = range;
	}
	
	public Beat getBeginSavedBeat(){
		return beginSavedBeat;
	}
	
	public Beat getEndSavedBeat(){
		return endSavedBeat;
	}
	
	@Override
	public void execute() {		
		
		Track track = score.getTrackByIndex(scoreModelIndex.getTrackIndex());	
		int firstBarIndex = scoreModelIndex.getBarIndex();
		int voiceIndex = scoreModelIndex.getVoiceIndex();
		
		int count = selection.size(); // number of selected bars		
		
		// beat just before the paste position
		Bar firstBar = track.getBarAtIndexAndStaffIndex(firstBarIndex, scoreModelIndex.getStaffIndex());		
		
		// The beat before the first bar's first beat loses its ties and hammer-on/pull-off links
		// to the next beat before anything is pasted.
		Beat emptyFirstBeat = firstBar.getVoiceAtIndex(voiceIndex).getBeatAtIndex(0).previousBeat();
		if(emptyFirstBeat!=null) {
			emptyFirstBeat.breakTieNotesToNext(true);
			emptyFirstBeat.breakHopoNotesToNext();
		}
		
		for(int i=0; i<count; i++){
			boolean mustInsert = false;
			Bar bar;
			Voice selectedVoice;
			
			try {
				// The clone is what goes into the score, not the voice held in selection; if
				// cloning fails, that bar is skipped.
				selectedVoice = (Voice) ((Voice) selection.get(i)).clone();
			} catch (CloneNotSupportedException e) {			
				continue;
			}			

			selectedVoice.fixIndexesAndSiblings();
			int beatCount = selectedVoice.beatCount();

			if(i==0){				
				
				int firstBarReplaced = firstBarIndex;
				
				// When revert is set, the range's first bar is used instead of the paste index.
				if(revert) firstBarReplaced = range.getFirst().getBarIndex();				

				if(newBarAtBegin){
					bar = new Bar();
					bar.setIndex(firstBarIndex);
					beginSavedBeat = selectedVoice.firstBeat();
					mustInsert = true;
				}				
				else {
					// append the pasted beats to the existing first bar
					bar = track.getBarAtIndexAndStaffIndex(firstBarReplaced, scoreModelIndex.getStaffIndex());
					Voice voice = bar.getVoiceAtIndex(voiceIndex);
					
					for(int bi=0; bi<beatCount; bi++){						
						voice.insertBeatAtIndex(selectedVoice.getBeatAtIndex(bi), voice.beatCount());
						Beat beat = voice.lastBeat();
						if(beat!=null) beat.removeNoteOutOfBounds(track.stringCount());	// remove notes out of bounds for safety!!
					}
					
					// Example: if the bar held 3 beats and the range starts at beat 3, the
					// appended beats take indexes 3 and 4, so this picks the first pasted beat.
					beginSavedBeat = voice.getBeatAtIndex(range.getFirst().getBeatIndex());
				}				
			}
			else { // i>0 -> insert or bar

				if(i<(count-1)){
					bar = new Bar(); // insert a new bar
					
					// Example: with firstBarIndex 4 and three voices, i = 1 inserts a new bar at
					// 5, and i = 2 is handled as the last bar below.
					bar.setIndex(!revert ? firstBarIndex + i : range.getFirst().getBarIndex() + i);
					mustInsert = true;
				}
				else {
					// Example: with firstBarIndex 4 and three voices, this is 6.
					int lastBarToReplace = firstBarIndex + count - 1;
					if(revert) lastBarToReplace = range.getLast().getBarIndex();
					
					if(newBarAtEnd){
						bar = new Bar();
						bar.setIndex(lastBarToReplace);
						endSavedBeat = selectedVoice.lastBeat();
						mustInsert = true;
					}
					else {
						// prepend the pasted beats to the existing last bar
						bar = track.getBarAtIndexAndStaffIndex(lastBarToReplace, range.getFirst().getStaffIndex());
						Voice voice = bar.getVoiceAtIndex(voiceIndex);
						for(int bi=0; bi<beatCount; bi++){							
							// Inserting beat bi at index bi keeps the pasted beats in their order
							// ahead of the bar's existing beats.
							voice.insertBeatAtIndex(selectedVoice.getBeatAtIndex(bi), bi);
							voice.getBeatAtIndex(bi).removeNoteOutOfBounds(track.stringCount());	// remove notes out of bounds for safety!!
						}
						endSavedBeat = voice.getBeatAtIndex(range.getLast().getBeatIndex());							
					}
				}
			}			

			if(mustInsert){				
				bar.setVoiceAtIndex(selectedVoice, voiceIndex);
				// copy time signature of 1st measure
				MasterBar m0 = (MasterBar) score.getMasterBars().get(0);
				MasterBar newMasterBar = new MasterBar();
				if(m0!=null){
					newMasterBar.setSigNumerator(m0.getSigNumerator());
					newMasterBar.setSigDenominator(m0.getSigDenominator());
					newMasterBar.setTripletFeel(m0.getTripletFeel());					
				}
				// The bar and its master bar are inserted at the same index, so later bars and
				// master bars shift together.
				track.insertBarAtIndex(bar, bar.getIndex());
				score.insertMasterBarAtIndex(newMasterBar, bar.getIndex());
				NotePadBarsManagement.insertNotePadBar(bar);			
				// ensure no notes out of bounds
				for(Beat beat : selectedVoice.getBeats()){							
					beat.removeNoteOutOfBounds(track.stringCount());	// remove notes out of bounds for safety!!
				}				
			}			
		}	
		
        // A revert restores the links of the boundary beats; a normal paste cuts the links into
        // and out of the block and marks the end beat as a hammer-on/pull-off destination.
        if(revert) {        	
        	beginSavedBeat.restoreHoPoAndTies();
        	endSavedBeat.restoreHoPoAndTies();
        }
        else {        	
	    	beginSavedBeat.breakTieNotesFromPrevious(false);
	        beginSavedBeat.breakHopoNotesFromPrevious();        
	        endSavedBeat.breakTieNotesToNext(false);
	        endSavedBeat.breakHopoNotesToNext();
	        endSavedBeat.setNoteAsHopoDestination();
        }        
	}
}
