/*
 * Deletes the beats between range.getFirst and range.getLast in one voice of a track. A partly
 * selected first or last bar keeps only the beats outside the selection. Bars that end up fully
 * covered are removed from the track, from the score's master bars and from the note pad registry.
 * The ties and hammer-on/pull-off links into and out of the deleted span are cut. If any bar in
 * the range has an empty voice, nothing is changed.
 */
package com.prilevio.guitarpro.huawei.notepad.commands;

import com.prilevio.guitarpro.huawei.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.huawei.scorestructure.Bar;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

public class BarRemoveSelectionCommand extends ConcreteCommand {
			
	private boolean removeBarAtBegin;
	private boolean removeBarAtEnd;
	private final ScoreModelRange range;

	public BarRemoveSelectionCommand(ScoreModelRange range){	
		this.range = range;
	}
	
	/**
	 * These report whether the first or last bar was removed whole, which is set only after
	 * execute has run.
	 */
	public boolean isRemoveBarAtBegin(){
		return removeBarAtBegin;
	}
	
	public boolean isRemoveBarAtEnd(){
		return removeBarAtEnd;
	}
	
	@Override
	public void execute() { 
		
		ScoreModelIndex first = (ScoreModelIndex) range.getFirst();
		ScoreModelIndex last = (ScoreModelIndex) range.getLast();
		if(first==null || last==null) return;
		
		int firstBarIndex = first.getBarIndex();
		int lastBarIndex = last.getBarIndex();
		
		int beatBeginIndex = first.getBeatIndex();
		int beatEndIndex = last.getBeatIndex();
		
		int voiceIndex = first.getVoiceIndex();
		Track track = score.getTrackByIndex(first.getTrackIndex());
		
		for(int i=firstBarIndex; i<=lastBarIndex; i++){
			// Every bar in the range is checked before any change is made, so an empty voice
			// leaves the score untouched.
			if(track.getBarAtIndexAndStaffIndex(i, first.getStaffIndex()).isVoiceEmpty(voiceIndex)) return;
		}
		
		for(int i=firstBarIndex; i<=lastBarIndex; i++){
			
			Bar bar = track.getBarAtIndexAndStaffIndex(i, first.getStaffIndex());
			Voice voice;
			
			// An empty voice in any bar ends execute before anything is changed; the bars are
			// all checked before this loop.
			boolean voiceEmpty = bar.isVoiceEmpty(voiceIndex);			
			if(voiceEmpty) return;
			else voice = bar.getVoiceAtIndex(voiceIndex);
			
			if(i==firstBarIndex){
				// The first bar goes whole only if the selection starts at its beat 0.
				removeBarAtBegin = beatBeginIndex==0;
				Beat beat = voice.getBeatAtIndex(beatBeginIndex)!=null ? voice.getBeatAtIndex(beatBeginIndex).previousBeat() : null;
				if(beat!=null) {
					beat.breakHopoNotesToNext();
					beat.breakTieNotesToNext(true);
				}				
				if(!removeBarAtBegin){
					// keep only the beats before the selection
					Voice voiceCopy = new Voice();
					for(Beat selectedBeat : voice.getBeats()){
						if(selectedBeat.getIndex() < beatBeginIndex) {
							voiceCopy.addBeat(selectedBeat);							
						}
					}
					voiceCopy.fixIndexesAndSiblings();
					bar.setVoiceAtIndex(voiceCopy, voiceIndex);				
				}		
			}
			
			if(i==lastBarIndex){
				// The last bar goes whole only if the selection ends on its last beat.
				removeBarAtEnd = beatEndIndex==voice.beatCount()-1;
				Beat beat = voice.getBeatAtIndex(beatEndIndex)!=null? voice.getBeatAtIndex(beatEndIndex).nextBeat(): null;				
				if(beat!=null) {
					beat.breakHopoNotesFromPrevious();
					beat.breakTieNotesFromPrevious(true);
				}
				
				if(!removeBarAtEnd){
					// keep only the beats after the selection
					Voice voiceCopy = new Voice();
					for(Beat selectedBeat : voice.getBeats()){
						if(selectedBeat.getIndex()>beatEndIndex) {
							voiceCopy.addBeat(selectedBeat);							
						}
					}
					voiceCopy.fixIndexesAndSiblings();
					bar.setVoiceAtIndex(voiceCopy, voiceIndex);
				}
			}
		}		

		// Example: bars 2 to 5, starting at beat 1 and ending on the last beat, give start 3 and
		// end 5, so 3 bars are removed; one partly selected bar gives a count of -1, so nothing is
		// removed.
		int startCountAt = removeBarAtBegin ? firstBarIndex : firstBarIndex + 1;  
		int endCountAt = removeBarAtEnd ? lastBarIndex : lastBarIndex - 1;

		// removing fully selected measures: 
		int countMeasuresToRemove = endCountAt - startCountAt + 1;
		
		int index = startCountAt;

		while(index<=endCountAt && countMeasuresToRemove>0){
			// The removal is always at startCountAt, because each removal shifts the later bars
			// down into that index.
			track.removeBarAtIndex(startCountAt);
			score.removeMasterBarAtIndex(startCountAt);
			NotePadBarsManagement.removeNotePadBarWithIndex(startCountAt);		
			index++;
			countMeasuresToRemove--;
		}
	}	
}
