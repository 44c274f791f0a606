/*
 * Splits the bar at the selected beat or merges it into the next bar, changing the track's bars,
 * the score's master bars and the note pad bar registry together at the same index. The insert
 * flag flips after each completed run, so the next execute performs the opposite operation.
 */
package com.prilevio.guitarpro.huawei.notepad.commands;

import com.prilevio.guitarpro.huawei.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.huawei.scorestructure.Bar;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.MasterBar;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

public class BarInsertCommand extends ConcreteCommand {

	/**
	 * Chooses split (true) or merge (false); execute flips it once it has finished.
	 */
	private boolean insert;
	private final int voiceIndex;
	
	public BarInsertCommand(Beat selectedBeat, boolean insert, int voiceIndex){		 
		this.scoreModelIndex = new ScoreModelIndex(selectedBeat);
		this.insert = insert;	
		this.voiceIndex = voiceIndex;		
	}
	
	@Override
	public void execute() {		
		Beat selectedBeat = (Beat) score.findBeatFromScoreModelIndex(scoreModelIndex);		
		Bar selectedBar = selectedBeat.getParentVoice().getParentBar();		
		int barIndex = selectedBar.getIndex();
		Track track =  selectedBar.getParentTrack();
		
		if(insert){
			
			// splitting bar at insert cursor
			int beatIndex = selectedBeat.getIndex();
			Bar newBar = new Bar();
			newBar.setIndex(barIndex);
			Voice newVoice = new Voice();
			MasterBar newMasterBar = new MasterBar();
			// The time signature and triplet feel come from master bar 0, not from the selected
			// bar's master bar.
			MasterBar previousMasterBar = (MasterBar) score.getMasterBarByIndex(0); // copy time signature			
			if(previousMasterBar!=null){				
				newMasterBar.setSigNumerator(previousMasterBar.getSigNumerator());
				newMasterBar.setSigDenominator(previousMasterBar.getSigDenominator());
				newMasterBar.setTripletFeel(previousMasterBar.getTripletFeel());
			}
			// Example: with the cursor on beat 2 of bar 4, the new bar gets that voice's beats 0
			// and 1, and the selected bar keeps the beats from 2 onwards.
			newBar.setVoiceAtIndex(newVoice, voiceIndex);
			newBar.copyVoiceUntilBeatIndexAtVoiceIndex(selectedBar.getVoiceAtIndex(voiceIndex), beatIndex, voiceIndex);
			selectedBar.removeBeatsInVoiceBeforeIndexAtVoiceIndex(beatIndex, voiceIndex);			
			// Inserting at barIndex pushes the selected bar to barIndex + 1; the master bar goes
			// in at the same index so that bars and master bars stay aligned.
			track.insertBarAtIndex(newBar, barIndex);
			score.insertMasterBarAtIndex(newMasterBar, barIndex);	
			NotePadBarsManagement.insertNotePadBar(newBar);
						
		} else { // merging with next bar			
			Bar nextBar = selectedBar.getNextSibiling();			
			// With no next bar the method returns before the flag flips, so nothing changes.
			if(nextBar==null) return;				
			nextBar.mergeWithPreviousBarAtVoiceIndex(selectedBar, voiceIndex);
			track.removeBarAtIndex(barIndex);
			score.removeMasterBarAtIndex(barIndex);
			NotePadBarsManagement.removeNotePadBarWithIndex(barIndex);	
		}
		insert = !insert;
	}
}
