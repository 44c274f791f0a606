/*
 * Builds a clipboard snapshot of a beat selection as a list of cloned voices, one per bar the
 * range spans. A single-bar range yields one voice holding just the selected beats; a multi-bar
 * range yields the tail of the first bar, whole clones of the middle bars and the head of the last
 * bar. The cut and paste commands treat a one-element list as a beat selection and longer ones as
 * a bar selection.
 */
package com.prilevio.guitarpro.huawei.notepad.commands;

import android.util.Log;

import com.prilevio.guitarpro.huawei.scorestructure.Bar;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

import java.util.ArrayList;
import java.util.List;

public class ClipBoardCopyCommand extends ConcreteCommand {
	/**
	 * Null until execute runs, and still null if either range end is null; empty when the single
	 * bar's voice is empty.
	 */
	private List<Object> content;
	private final ScoreModelRange range;
	
	// scoreModelIndex : ne pas valoriser
	public ClipBoardCopyCommand(ScoreModelRange range) {
		this.range = range;
	}
	
	public List<Object> getContent() {
		return content;
	}
	
	@Override
	public void execute() {
		ScoreModelIndex firstSelectedMeasureBeat = range.getFirst();
		ScoreModelIndex lastSelectedMeasureBeat = range.getLast();
		if(firstSelectedMeasureBeat == null || lastSelectedMeasureBeat == null)
			return;
		
		int barIndex = firstSelectedMeasureBeat.getBarIndex();
		int lastBarIndex = lastSelectedMeasureBeat.getBarIndex();
		int beatIndex = firstSelectedMeasureBeat.getBeatIndex();
		int lastBeatIndex = lastSelectedMeasureBeat.getBeatIndex();
		
		Track track = score.getTrackByIndex(firstSelectedMeasureBeat.getTrackIndex());
		// Capacity is the number of bars spanned, matching the one voice added per bar.
		content = new ArrayList<Object>(lastBarIndex - barIndex + 1);
		
		if(barIndex == lastBarIndex) {
			Bar bar = track.getBarAtIndexAndStaffIndex(barIndex, firstSelectedMeasureBeat.getStaffIndex());			
			
			if(bar.isVoiceEmpty(firstSelectedMeasureBeat.getVoiceIndex())) {
				return;
			}
			
			Voice voice = bar.getVoiceAtIndex(firstSelectedMeasureBeat.getVoiceIndex());
			
			// A failed clone here leaves content empty, with nothing added.
			try {
				Voice voiceToCopy = new Voice();
			
				int i = beatIndex;
				while(i <= lastBeatIndex) {
					Beat beatToCopy = voice.getBeatAtIndex(i);
					voiceToCopy.addBeat((Beat)beatToCopy.clone());
					i++;
				}
				
				content.add(voiceToCopy);
			} catch(CloneNotSupportedException e) {
			}
		} else {
			// Example: bars 3 to 5 from beat 2 to beat 1 copy bar 3 from beat 2 to its end, all of
			// bar 4, and beats 0 and 1 of bar 5.
			for(int i = barIndex; i <= lastBarIndex; i++) {
				Bar bar = track.getBarAtIndexAndStaffIndex(i, firstSelectedMeasureBeat.getStaffIndex());
				Voice voice = bar.getVoiceAtIndex(firstSelectedMeasureBeat.getVoiceIndex());
				
				Voice voiceToCopy = null;
				if(i == barIndex) {
					voiceToCopy = new Voice();
					int j = beatIndex;
					
					while(j < voice.beatCount()) {
						Beat beatToCopy = voice.getBeatAtIndex(j);
						
						if(beatToCopy != null) {
							try {
								voiceToCopy.addBeat((Beat)beatToCopy.clone());
							} catch (CloneNotSupportedException e) {
								Log.e("DEBUG", e.getMessage());
							}
						}
						
						j++;
					}
				}
				else if(i == lastBarIndex) {
					voiceToCopy = new Voice();
					
					int j = 0;
					while(j <= lastBeatIndex) {
						Beat beatToCopy = voice.getBeatAtIndex(j);
						try {
							voiceToCopy.addBeat(beatToCopy == null ? null : (Beat)beatToCopy.clone());
						} catch (CloneNotSupportedException e) {
							Log.e("DEBUG", e.getMessage());
						}
						j++;
					}
				}
				else {
					try {
						// Middle bars are cloned whole; if that fails a null entry is still added.
						voiceToCopy = (Voice)voice.clone();
					} catch (CloneNotSupportedException e) {
						Log.e("DEBUG", e.getMessage());
					}
				}
				
				content.add(voiceToCopy);
			}
		}
	}
}
