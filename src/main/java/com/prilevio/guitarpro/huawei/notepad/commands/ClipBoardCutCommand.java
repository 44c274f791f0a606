/*
 * Undoable cut of a beat or bar selection, built from the removal and paste commands. Each execute
 * flips between cutting and restoring: the first call removes the range, the next pastes the saved
 * selection back with revert set, and so on. Bar-removal flags from the cut let the restore
 * recreate the same bars, and the cursor position after the cut is kept in scoreModelIndex, which
 * the restore uses as its paste target.
 */
package com.prilevio.guitarpro.huawei.notepad.commands;

import com.prilevio.guitarpro.huawei.scorestructure.Bar;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

import java.util.ArrayList;
import java.util.List;

public class ClipBoardCutCommand extends ConcreteCommand {
	private final List<Object> selection;
	private final ScoreModelRange range;
	
	/**
	 * True when the next execute cuts, false when it restores.
	 */
	private boolean cut;

	private final boolean cutBeats;
	
	private boolean needBarAtBegin = false;
	private boolean needBarAtEnd = false;

	// scoreModelIndex : ne pas valoriser
	public ClipBoardCutCommand(ScoreModelRange range, List<Object> selection) {
		this.cut = true;
		
		this.range = range;
		this.selection = new ArrayList<Object>(selection);
		
		// A one-voice selection is a single-bar beat cut; more voices mean a bar cut.
		cutBeats = (selection.size() == 1);
	}	
	
	@Override
	public void execute() {
		if(cut) { 
			if(cutBeats) {
				BeatRemoveSelectionCommand command = new BeatRemoveSelectionCommand(range);
				command.execute();
				
				this.needBarAtBegin = command.isRemoveBarAtBegin();
			} else {
				BarRemoveSelectionCommand command = new BarRemoveSelectionCommand(range);
				command.execute();
				
				this.needBarAtBegin = command.isRemoveBarAtBegin();
				this.needBarAtEnd = command.isRemoveBarAtEnd();
			}

			setBeatAfterCut(); 
		} else {
			if(cutBeats) {
				BeatPasteSelectionCommand command = new BeatPasteSelectionCommand(scoreModelIndex, selection, this.needBarAtBegin, true, range);
				command.execute();
			} else {
				BarPasteSelectionCommand command = new BarPasteSelectionCommand(range, scoreModelIndex, selection, this.needBarAtBegin, this.needBarAtEnd, true);
				command.execute();
			}
		}
				
		cut ^= true;
	}

	private void setBeatAfterCut() {
		if(range == null)
			return;

		int beatIndex = 0; 
		ScoreModelIndex firstSelectedMeasureBeat = range.getFirst();
		
		Track track = score.getTrackByIndex(firstSelectedMeasureBeat.getTrackIndex());
		if(track != null) {
			Bar bar = track.getBarAtIndexAndStaffIndex(firstSelectedMeasureBeat.getBarIndex(), firstSelectedMeasureBeat.getStaffIndex());
			if(bar != null) {
				Voice voice = bar.getVoiceAtIndex(firstSelectedMeasureBeat.getVoiceIndex());
				
				if(voice != null) {
					// Whole-bar or multi-bar cuts place the cursor on beat 0; otherwise it stays
					// at the cut start, stepping back one at the voice end: five beats with 3..4
					// cut leave three, index 3 equals the count, so beat 2 is chosen.
					if(needBarAtBegin || firstSelectedMeasureBeat.getBarIndex() != range.getLast().getBarIndex())
						beatIndex = 0;
					else if(voice != null && firstSelectedMeasureBeat.getBeatIndex() == voice.beatCount()) 
						beatIndex = firstSelectedMeasureBeat.getBeatIndex() - 1;
					else 
						beatIndex = firstSelectedMeasureBeat.getBeatIndex();
					
					Beat beat = voice.getBeatAtIndex(beatIndex);
					if(beat != null) {
						scoreModelIndex = new ScoreModelIndex(beat);
					}
				}
			}
		}
	}	
}
