/*
 * Inserts the beats of a pasted voice into a voice of the score at a target beat. It can first
 * insert a new empty bar, and it reworks HOPO and tie links at both edges of the pasted run. The
 * target bar, staff and voice come from scoreModelIndex. The target beat comes from range's first
 * index when a range is given. ClipBoardPasteCommand and ClipBoardCutCommand run it directly, with
 * revert false for a fresh paste and true when restoring beats on undo, and then read
 * beginSavedBeat and endSavedBeat to learn the pasted span.
 */
package com.prilevio.guitarpro.notepad.commands;

import com.prilevio.guitarpro.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.List;

/**
 * When clicking on a beat, paste a selection of beat(s).
 *
 */
public class BeatPasteSelectionCommand extends ConcreteCommand {
    /**
     * Only the first element is read, cast to Voice; a one-element list is what the clipboard
     * commands treat as a beat paste.
     */
    private final List<Object> selection;
    private final boolean inNewBar;
    private final boolean revert;
    private final ScoreModelRange range;
    /**
     * Set during execute to the first and last pasted beats. Both point at the same beat when one
     * beat is pasted, and they are not set when the pasted voice has no beats.
     */
    private Beat beginSavedBeat;
    private Beat endSavedBeat;

    public BeatPasteSelectionCommand(ScoreModelIndex smi, List<Object> l, boolean newBar, boolean revert, ScoreModelRange range) {
        scoreModelIndex = smi;
        selection = l;
        inNewBar = newBar;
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
        if (track == null)
            return;
        int currentBeatIndex;
        Beat currentBeat;
        if (range != null) {
            currentBeatIndex = range.getFirst().getBeatIndex();
            currentBeat = score.findBeatFromScoreModelIndex(range.getFirst());
        } else {
            currentBeatIndex = scoreModelIndex.getBeatIndex();
            currentBeat = score.findBeatFromScoreModelIndex(scoreModelIndex);
        }
        // The bar and voice always come from scoreModelIndex, even when range supplies the beat
        // index.
        int currentBarIndex = scoreModelIndex.getBarIndex();
        int currentVoiceIndex = scoreModelIndex.getVoiceIndex();
        // Need to insert a bar before the paste
        if (inNewBar) {
            // The new bar goes in at currentBarIndex in the track, the master bar list and the
            // notepad view, so the voice lookup below finds this empty bar.
            Bar currentBar = new Bar();
            currentBar.setIndex(currentBarIndex);

            // Add an empty voice at the index
            currentBar.setVoiceAtIndex(new Voice(), currentVoiceIndex);

            // Use first bar signature for the newly added bar
            MasterBar firstMasterBar = (MasterBar) score.getMasterBars().get(0);
            MasterBar newBar = new MasterBar();
            if (firstMasterBar != null) {
                newBar.setSigNumerator(firstMasterBar.getSigNumerator());
                newBar.setSigDenominator(firstMasterBar.getSigDenominator());
                newBar.setTripletFeel(firstMasterBar.getTripletFeel());
            }
            track.insertBarAtIndex(currentBar, currentBarIndex);
            score.insertMasterBarAtIndex(newBar, currentBarIndex);

            // Insert the bar in the notepad view
            NotePadBarsManagement.insertNotePadBar(currentBar);
        }
        // Break HOPO and TIE in progress
        if (currentBeat != null) {
            // currentBeat was resolved before any bar was inserted, so it is the beat that sat at
            // the target position before the paste.
            currentBeat.breakHopoNotesFromPrevious();
            currentBeat.breakTieNotesFromPrevious(true);
        }
        Voice currentVoice = track.getBarAtIndexAndStaffIndex(currentBarIndex, scoreModelIndex.getStaffIndex()).getVoiceAtIndex(currentVoiceIndex);
        Voice pasteVoice = (Voice) selection.get(0);
        // lastIndex is -1 for a voice with no beats, so the loop below does not run.
        int lastIndex = pasteVoice.beatCount() - 1;
        // Beats are inserted in reverse order at the same index
        for (int i = lastIndex; i >= 0; i--) {
            // Example: pasting A, B, C at index 2 inserts C, then B, then A at index 2, leaving A,
            // B, C at indexes 2 to 4; the beat read back at currentBeatIndex is the one just
            // inserted.
            currentVoice.insertBeatAtIndex(pasteVoice.getBeatAtIndex(i), currentBeatIndex);
            Beat beat = currentVoice.getBeatAtIndex(currentBeatIndex);
            if (beat != null) {
                // Notes outside this track's string count are removed.
                beat.removeNoteOutOfBounds(track.stringCount());
                // Restore previous HOPO and TIE when reverting
                if (i == 0) {
                    // A fresh paste cuts the first pasted beat's links from the beat before it; a
                    // revert calls restoreHoPoAndTies instead.
                    if (revert) {
                        beat.restoreHoPoAndTies();
                    } else {
                        beat.breakHopoNotesFromPrevious();
                        beat.breakTieNotesFromPrevious(false);
                    }
                    beginSavedBeat = beat;
                }
                // With a single pasted beat, both this branch and the i == 0 branch run on the
                // same beat.
                if (i == lastIndex) {
                    if (revert) {
                        beat.restoreHoPoAndTies();
                    } else {
                        beat.setNoteAsHopoDestination();
                        beat.breakTieNotesToNext(false);
                    }
                    endSavedBeat = beat;
                }
            }
        }

    }
}
