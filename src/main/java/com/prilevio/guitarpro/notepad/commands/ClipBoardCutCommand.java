package com.prilevio.guitarpro.notepad.commands;

import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.ArrayList;
import java.util.List;

/**
 * Cut selection to clipboard.
 *
 */
public class ClipBoardCutCommand extends ConcreteCommand {
    /**
     * Successive execute calls alternate: the first cuts, the next pastes the saved selection
     * back, and so on.
     */
    private final ScoreModelRange range;
    private final List<Object> selection;
    // Is selection is a beat or bar(s)
    private final boolean cutBeats;
    // Need to remove the bar at the beginning because all selection is cut
    private boolean needBarAtBegin = false;
    private boolean needBarAtEnd = false;
    private boolean cut = true;

    public ClipBoardCutCommand(ScoreModelRange range, List<Object> l) {
        this.range = range;
        // The list is copied so later changes to the caller's list do not change what a restore
        // pastes.
        this.selection = new ArrayList<Object>(l);
        // A single entry means beats within one bar; more entries mean one voice per bar.
        cutBeats = l.size() == 1;
    }

    @Override
    public void execute() {
        if (cut) {
            if (cutBeats) {
                BeatRemoveSelectionCommand command = new BeatRemoveSelectionCommand(range);
                command.execute();
                // Recorded so the restore paste reinserts any bar the cut removed.
                needBarAtBegin = command.isRemoveBarAtBegin();
            } else {
                BarRemoveSelectionCommand command = new BarRemoveSelectionCommand(range);
                command.execute();
                needBarAtBegin = command.isRemoveBarAtBegin();
                needBarAtEnd = command.isRemoveBarAtEnd();
            }
            // Set the beat after the cut
            setBeatAfterCut();
        } else if (scoreModelIndex != null) {
            if (cutBeats) {
                // revert true restores the HOPO and ties saved when the beats were removed.
                BeatPasteSelectionCommand command = new BeatPasteSelectionCommand(scoreModelIndex, selection, needBarAtBegin, true, range);
                command.execute();
            } else {
                BarPasteSelectionCommand command = new BarPasteSelectionCommand(range, scoreModelIndex, selection, needBarAtBegin, needBarAtEnd, true);
                command.execute();
            }
        }
        cut = !cut;
    }

    /**
     * Set the beat after the cut as the new selected beat.
     * It is the first beat of the bar if the bar has been removed
     * or the selection spans several bars.
     */
    private void setBeatAfterCut() {
        if (range == null)
            return;
        ScoreModelIndex first = range.getFirst();
        Track track = score.getTrackByIndex(first.getTrackIndex());
        if (track == null)
            return;
        Bar bar = track.getBarAtIndexAndStaffIndex(first.getBarIndex(), first.getStaffIndex());
        if (bar == null)
            return;
        Voice voice = bar.getVoiceAtIndex(first.getVoiceIndex());
        if (voice == null)
            return;
        // 0, the first beat of the bar, is kept when the bar was removed or the range spans
        // several bars.
        int indexBeatAfter = 0;
        int selectedbeatIndex = first.getBeatIndex();
        if (!needBarAtBegin &&
                first.getBarIndex() == range.getLast().getBarIndex()) {
            // The cut selection ended the bar: take the previous beat
            if (selectedbeatIndex == voice.beatCount()) {
                indexBeatAfter = selectedbeatIndex - 1;
            } else {
                indexBeatAfter = selectedbeatIndex;
            }
        }
        Beat beatPointer = voice.getBeatAtIndex(indexBeatAfter);
        if (beatPointer != null) {
            scoreModelIndex = new ScoreModelIndex(beatPointer);
        }
    }

}
