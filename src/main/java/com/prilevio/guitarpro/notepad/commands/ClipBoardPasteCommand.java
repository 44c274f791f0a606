/*
 * Pastes clipboard content at a beat, optionally replacing a selected range first, and undoes that
 * paste when executed again. Each execute toggles paste. The first call copies and removes the old
 * selection when replaceSelection is set, then pastes beats or bars and records the pasted span in
 * range. The next call removes that span and pastes the saved old selection back with revert set.
 * CommandsManager calls execute for both undo and redo, so this toggle lines up with its stacks.
 */
package com.prilevio.guitarpro.notepad.commands;

import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.ScoreModelRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Paste a beat or bars to selection.
 *
 */
public class ClipBoardPasteCommand extends ConcreteCommand {
    private final List<Object> selection;
    // Compute if there are some beat or bars
    private final boolean pasteBeats;
    // true: the next execute pastes, false: the next execute undoes the paste
    private boolean paste = true;
    private boolean needBarAtBegin;
    // If there is a selection to replace, save the range
    private final ScoreModelRange oldRange;
    // Save the old selection to restore if undo/redo
    private List<Object> oldSelection;
    // The new range affected by replace
    private ScoreModelRange range;
    /**
     * Removal results for the replaced selection, passed back as bar-insertion flags when that
     * selection is restored on undo.
     */
    private boolean needBarAtBeginForOldSelection;
    private boolean needBarAtEndForOldSelection;
    private final boolean replaceSelection;

    public ClipBoardPasteCommand(List<Object> l, boolean needBarAtBegin, Beat currentBeat, boolean replaceSelection, ScoreModelRange oldRange) {
        // The list is copied so later changes to l do not alter what this command pastes.
        selection = new ArrayList<Object>(l);
        // One voice means beats inside a bar and more mean whole bars, matching
        // ClipBoardCopyCommand's one voice per bar.
        pasteBeats = selection.size() == 1;
        // The paste target is fixed here at construction and reused on every redo.
        scoreModelIndex = new ScoreModelIndex(currentBeat);
        this.needBarAtBegin = needBarAtBegin;
        this.oldRange = oldRange;
        this.replaceSelection = replaceSelection;
    }

    @Override
    public void execute() {
        if (paste) {
            // Remove the old selection and save it
            if (replaceSelection) {
                // The copy must run before the removal so the old beats still exist to be saved
                // for undo.
                ClipBoardCopyCommand copyCmd = new ClipBoardCopyCommand(oldRange);
                copyCmd.execute();
                oldSelection = copyCmd.getContent();
                // Test if bars or only beats of a bar are selected
                if (oldRange.getLast().getBarIndex() > oldRange.getFirst().getBarIndex()) {
                    BarRemoveSelectionCommand removeCmd = new BarRemoveSelectionCommand(oldRange);
                    removeCmd.execute();
                    needBarAtBeginForOldSelection = removeCmd.isRemoveBarAtBegin();
                    needBarAtEndForOldSelection = removeCmd.isRemoveBarAtEnd();
                } else {
                    BeatRemoveSelectionCommand removeCmd = new BeatRemoveSelectionCommand(oldRange);
                    removeCmd.execute();
                    needBarAtBeginForOldSelection = removeCmd.isRemoveBarAtBegin();
                }
            }
            if (pasteBeats) {
                // When oldRange is not null, BeatPasteSelectionCommand takes the target beat index
                // from its first index, so the paste lands where the replaced selection began.
                BeatPasteSelectionCommand pasteCmd = new BeatPasteSelectionCommand(scoreModelIndex, selection, needBarAtBegin, false, oldRange);
                pasteCmd.execute();
                ScoreModelIndex begin = new ScoreModelIndex(pasteCmd.getBeginSavedBeat());
                ScoreModelIndex end = new ScoreModelIndex(pasteCmd.getEndSavedBeat());
                // This range is what the undo branch removes.
                this.range = new ScoreModelRange(begin, end);
            } else {
                BarPasteSelectionCommand pasteCmd = new BarPasteSelectionCommand(oldRange, scoreModelIndex, selection, needBarAtBegin, true, false);
                pasteCmd.execute();
                ScoreModelIndex begin = new ScoreModelIndex(pasteCmd.getBeginSavedBeat());
                ScoreModelIndex end = new ScoreModelIndex(pasteCmd.getEndSavedBeat());
                this.range = new ScoreModelRange(begin, end);
            }
        } else if (!paste) {
            // Undo pasting
            if (pasteBeats) {
                BeatRemoveSelectionCommand removeCmd = new BeatRemoveSelectionCommand(this.range);
                removeCmd.execute();
            } else {
                BarRemoveSelectionCommand removeCmd = new BarRemoveSelectionCommand(this.range);
                removeCmd.execute();
            }
            // Restore the old selection if any
            if (replaceSelection) {
                if (oldRange.getLast().getBarIndex() > oldRange.getFirst().getBarIndex()) {
                    BarPasteSelectionCommand pasteCmd = new BarPasteSelectionCommand(oldRange, scoreModelIndex, oldSelection, needBarAtBeginForOldSelection, needBarAtEndForOldSelection, true);
                    pasteCmd.execute();
                } else {
                    // revert true makes the edge beats call restoreHoPoAndTies instead of cutting
                    // their links.
                    BeatPasteSelectionCommand pasteCmd = new BeatPasteSelectionCommand(scoreModelIndex, oldSelection, needBarAtBeginForOldSelection, true, oldRange);
                    pasteCmd.execute();
                }
            }
        }
        paste = !paste;
    }
}
