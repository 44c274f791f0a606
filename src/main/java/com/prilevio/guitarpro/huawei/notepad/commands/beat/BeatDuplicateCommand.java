/*
 * Appends a copy of a beat to the end of its voice, or places it just before the voice's final
 * beat when the last-bar flag is set, and removes it again on the next run. The constructor picks
 * an anchor beat, either the last beat or the one before it, whose position execute works from. It
 * cuts the anchor's tie and HoPo links to the next beat at once and keeps a clone of that next
 * beat to restore them. The copy is stripped of ties, HoPo and slides so it joins no neighbour.
 */
package com.prilevio.guitarpro.huawei.notepad.commands.beat;

import com.prilevio.guitarpro.huawei.notepad.commands.ConcreteCommand;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.Note;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

public class BeatDuplicateCommand extends ConcreteCommand {
    private boolean duplicate;
    private Beat original;
    private Beat nextToOriginal;
    private final boolean lastBar;

    public BeatDuplicateCommand(Beat beatRef, boolean isDuplicated, boolean isLastBar){
        duplicate = isDuplicated;
        lastBar = isLastBar;
        try {
            Voice parentVoice = beatRef.getParentVoice();
            Beat beatAtIndex;
            if (isLastBar) {
                // With the last-bar flag, the anchor is the second-to-last beat, so the copy lands
                // before the closing beat.
                beatAtIndex = parentVoice.getBeatAtIndex(parentVoice.beatCount() - 2);
            } else {
                beatAtIndex = parentVoice.lastBeat();
            }
            if (beatAtIndex != null) {
                if (beatAtIndex.nextBeat() != null) {
                    nextToOriginal = beatAtIndex.nextBeat().clone();
                }
                // Execute looks up the anchor, not beatRef; with no anchor beatRef is used instead.
                scoreModelIndex = new ScoreModelIndex(beatAtIndex);
                // These links are cut at construction, before execute ever runs.
                beatAtIndex.breakTieNotesToNext(true);
                beatAtIndex.breakHopoNotesToNext();
            } else {
                scoreModelIndex = new ScoreModelIndex(beatRef);
            }
            original = beatRef.clone();
            for (Note note : original.getNotes()) {
                note.setTieOrigin(false);
                note.setTieDestination(false);
                note.setHopoOrigin(false);
                note.setHopoDestination(false);
                note.setSlideMask(Note.SlideType.NONE.ordinal());
                note.setHopoNoteOrigin(null);
                note.setHopoNoteDestination(null);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void execute() {
        Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);
        Voice parentVoice = beat.getParentVoice();
        // Both branches count from the end. With 4 beats and the last-bar flag, the copy goes to
        // index 3; on undo the count is 5, lastIndex is 4, and index 3 is removed.
        int lastIndex = parentVoice.beatCount() - 1;
        if (duplicate) {
            Beat nextBeat = beat.nextBeat();
            if (nextBeat != null) {
                nextBeat.breakHopoNotesFromPrevious();
                nextBeat.breakTieNotesFromPrevious(true);
            }
            if (lastBar) {
                parentVoice.insertBeatAtIndex(original, lastIndex);
            } else {
                // Without the flag the copy is appended, so with 4 beats it lands at index 4,
                // which undo removes as lastIndex; the same stripped copy is added on each redo.
                parentVoice.addBeat(original);
            }
        } else { // the beat was inserted
            parentVoice.removeBeatAtIndex(lastBar ? lastIndex - 1 : lastIndex);

            // Links of the anchor's following beat are rebuilt from the snapshot, and strings
            // absent from it are skipped.
            if (nextToOriginal != null && beat.nextBeat() != null)
            for (Note note : beat.nextBeat().getNotes()) {
                Note originalNote = nextToOriginal.noteAtStringIndex(note.getString());
                if (originalNote == null) {
                    continue;
                }
                note.restoreHoPoFromOriginAndDestination(originalNote.isHopoOrigin(), originalNote.isHopoDestination());
                if (originalNote.isTieDestination()) {
                    note.buildTieNotesBefore();
                }
                if (originalNote.isTieOrigin()) {
                    note.buildTieNotesAfter();
                }
            }
        }
        duplicate = !duplicate;
    }
}
