/*
 * Undoable paste that toggles like the cut command: the first execute pastes, the next undoes, and
 * so on. On paste it can first snapshot and remove an old selection being replaced, then inserts
 * the clipboard content as beats or bars and records the range the pasted beats occupy. On undo it
 * removes that range and, when a selection was replaced, pastes the snapshot back with revert set.
 */
package com.prilevio.guitarpro.huawei.notepad.commands;

import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelRange;

import java.util.ArrayList;
import java.util.List;

public class ClipBoardPasteCommand extends ConcreteCommand {
	private List<Object> selection;
	private final boolean pasteBeats;

	private final boolean replaceSelection;
	/**
	 * Selection being replaced; also given to the beat paste, where it supplies the insertion beat
	 * position.
	 */
	private final ScoreModelRange oldRange;
	
	/**
	 * Clone of the replaced content, filled only when replaceSelection is true.
	 */
	private List<Object> oldSelection;
	/**
	 * Range of the pasted beats, built from the first and last beats the paste command saved; undo
	 * removes exactly this range.
	 */
	private ScoreModelRange range;
	
	private boolean needBarAtBegin;
	private boolean needBarAtBeginForOldSelection;
	private boolean needBarAtEndForOldSelection;

	private boolean paste;
	
	public ClipBoardPasteCommand(List<Object> selection, boolean needBarAtBegin, Beat beat, boolean replaceSelection, ScoreModelRange oldRange) {
		this.paste = true;
		this.pasteBeats = selection.size() == 1;
		
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.needBarAtBegin = needBarAtBegin;
		this.selection = new ArrayList<Object>(selection);
		
		this.replaceSelection = replaceSelection;
		this.oldRange = oldRange;
	}
	
	@Override
	public void execute() {
		if(paste) {
			if(replaceSelection) {
				// On garde l'ancienne sélection pour pouvoir la restaurer
				ClipBoardCopyCommand command = new ClipBoardCopyCommand(oldRange);
				command.execute();

				oldSelection = command.getContent();

				// A range spanning several bars is removed as bars, otherwise as beats within one
				// bar.
				if(oldRange.getLast().getBarIndex() > oldRange.getFirst().getBarIndex()) {
					BarRemoveSelectionCommand command2 = new BarRemoveSelectionCommand(oldRange);
					command2.execute();
					
					this.needBarAtBeginForOldSelection = command2.isRemoveBarAtBegin();
					this.needBarAtEndForOldSelection = command2.isRemoveBarAtEnd();
				} else {
					BeatRemoveSelectionCommand command2 = new BeatRemoveSelectionCommand(oldRange);
					command2.execute();

					this.needBarAtBeginForOldSelection = command2.isRemoveBarAtBegin();
				}
			}
	
			if(pasteBeats) {
				BeatPasteSelectionCommand command2 = new BeatPasteSelectionCommand(scoreModelIndex, selection, needBarAtBegin, false, oldRange);
				command2.execute();
				
				ScoreModelIndex smi1 = new ScoreModelIndex(command2.getBeginSavedBeat());
				ScoreModelIndex smi2 = new ScoreModelIndex(command2.getEndSavedBeat());
				
				this.range = new ScoreModelRange(smi1, smi2);
			} else {
				BarPasteSelectionCommand command3 = new BarPasteSelectionCommand(range, scoreModelIndex, selection, needBarAtBegin, true, false);
				command3.execute();
				
				ScoreModelIndex smi1 = new ScoreModelIndex(command3.getBeginSavedBeat());
				ScoreModelIndex smi2 = new ScoreModelIndex(command3.getEndSavedBeat());
				
				this.range = new ScoreModelRange(smi1, smi2);
			}
		} else {
			// The pasted beats go first, returning the score to its state just after the old
			// selection's removal before that selection is pasted back.
			if(this.pasteBeats) {
				BeatRemoveSelectionCommand command2 = new BeatRemoveSelectionCommand(this.range);
				command2.execute();
			} else {
				BarRemoveSelectionCommand command2 = new BarRemoveSelectionCommand(this.range);
				command2.execute();
			}
						
			if(replaceSelection) {
				if(oldRange.getLast().getBarIndex() > oldRange.getFirst().getBarIndex()) 
					new BarPasteSelectionCommand(oldRange, scoreModelIndex, oldSelection, needBarAtBeginForOldSelection, needBarAtEndForOldSelection, true).execute();
				else
					new BeatPasteSelectionCommand(scoreModelIndex, oldSelection, needBarAtBeginForOldSelection, true, oldRange).execute();
			}
		}
		
		this.paste ^= true;
	}
}
