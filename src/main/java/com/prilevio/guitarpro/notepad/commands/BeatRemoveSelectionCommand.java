/*
 * Removes a run of beats from one voice of one bar, first cutting HOPO and tie links on the beat
 * just before and just after the run. If the run covers every beat of the voice, the whole bar is
 * removed from the track, the score's master bars and the notepad view. Otherwise the voice is
 * replaced by a new one holding the remaining beats. Only the first index's bar, staff and voice
 * are used, with the beat span running from first to last.
 */
package com.prilevio.guitarpro.notepad.commands;

import com.prilevio.guitarpro.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

/**
 * Remove selected beat(s).
 *
 */
public class BeatRemoveSelectionCommand extends ConcreteCommand {
    /**
     * Read through isRemoveBarAtBegin by callers, which pass it back to BeatPasteSelectionCommand
     * as inNewBar to re-create the bar on undo; it stays false when execute returns early.
     */
    private boolean removeBarAtBegin;
    private final ScoreModelRange range;

    public BeatRemoveSelectionCommand(ScoreModelRange range) {
        this.range = range;
    }

    public boolean isRemoveBarAtBegin() {
        return removeBarAtBegin;
    }

    @Override
    public void execute() {
        ScoreModelIndex first = range.getFirst();
        ScoreModelIndex last = range.getLast();
        if (first == null || last == null)
            return;
        int currentBarIndex = first.getBarIndex();
        int beginIndex = first.getBeatIndex();
        int endIndex = last.getBeatIndex();
        int currentVoiceIndex = first.getVoiceIndex();
        Track track = score.getTrackByIndex(first.getTrackIndex());
        Bar currentBar = track.getBarAtIndexAndStaffIndex(currentBarIndex, first.getStaffIndex());
        if (currentBar.isVoiceEmpty(currentVoiceIndex))
            return;
        final Voice voice = currentBar.getVoiceAtIndex(currentVoiceIndex);
        // Refreshed before beatCount, previousBeat, nextBeat and getIndex are read below.
        voice.fixIndexesAndSiblings();
        // Example: in a 4-beat voice with beats 0 to 3 selected, 4 == 3 - 0 + 1, so the bar is
        // removed.
        removeBarAtBegin = voice.beatCount() == (endIndex - beginIndex + 1);
        // Break possible HOPO and TIE
        Beat beatBefore = null;
        if (voice.getBeatAtIndex(beginIndex) != null) {
            beatBefore = voice.getBeatAtIndex(beginIndex).previousBeat();
        }
        if (beatBefore != null) {
            beatBefore.breakHopoNotesToNext();
            // Save TIE for CTRL+Y
            beatBefore.breakTieNotesToNext(true);
        }
        Beat beatAfter = null;
        if (voice.getBeatAtIndex(endIndex) != null) {
            beatAfter = voice.getBeatAtIndex(endIndex).nextBeat();
        }
        if (beatAfter != null) {
            beatAfter.breakHopoNotesFromPrevious();
            // Save TIE for CTRL+Y
            beatAfter.breakTieNotesFromPrevious(true);
        }
        if (removeBarAtBegin) {
            // if the selection is entirely in a bar, remove the bar
            int index = currentBar.getIndex();
            track.removeBarAtIndex(index);
            score.removeMasterBarAtIndex(index);
            NotePadBarsManagement.removeNotePadBarWithIndex(index);
        } else {
            // copy all beats except those selected in a new voice
            Voice newVoice = new Voice();
            // Example: removing beats 1 to 2 from beats 0 to 4 keeps 0, 3 and 4, in that order.
            for (Beat beat : voice.getBeats()) {
                if (beat.getIndex() < beginIndex || beat.getIndex() > endIndex) {
                    newVoice.addBeat(beat);
                }
            }
            newVoice.fixIndexesAndSiblings();
            currentBar.setVoiceAtIndex(newVoice, currentVoiceIndex);
        }
    }
}
