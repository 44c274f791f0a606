/*
 * Builds clipboard content from a range of beats in one track, staff and voice, as a list holding
 * one Voice per covered bar. A range inside a single bar yields one voice of cloned beats from the
 * first to the last beat index. A multi-bar range yields a partial voice for the first and last
 * bars and a cloned whole voice for each bar in between. ClipBoardPasteCommand and
 * ClipBoardCutCommand treat a one-element list as beats and a longer one as bars.
 * ClipBoardPasteCommand also keeps this content to restore a replaced selection.
 */
package com.prilevio.guitarpro.notepad.commands;

import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;
import com.prilevio.guitarpro.util.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * From the selected a range of beats, copy the selected beats in the clipboard.
 *
 */
public class ClipBoardCopyCommand extends ConcreteCommand {
    private final ScoreModelRange range;
    /**
     * Null until execute gets past its checks; left as an empty list when the single bar's voice
     * is empty.
     */
    private List<Object> content;

    public ClipBoardCopyCommand(ScoreModelRange range) {
        this.range = range;
    }

    /**
     * Return the clipboard content
     */
    public List<Object> getContent() {
        return content;
    }

    @Override
    public void execute() {
        ScoreModelIndex first = range.getFirst();
        ScoreModelIndex last = range.getLast();
        if (first == null || last == null)
            return;
        int beginIndex = first.getBarIndex();
        int endIndex = last.getBarIndex();
        int beatIndex1 = first.getBeatIndex();
        int beatIndex2 = last.getBeatIndex();
        Track track = score.getTrackByIndex(first.getTrackIndex());
        if (track == null)
            return;
        // create the content object
        content = new ArrayList<Object>(endIndex - beginIndex + 1);
        if (beginIndex == endIndex) {
            Bar currentBar = track.getBarAtIndexAndStaffIndex(beginIndex, first.getStaffIndex());
            if (currentBar.isVoiceEmpty(first.getVoiceIndex())) {
                return;
            }
            Voice voice = currentBar.getVoiceAtIndex(first.getVoiceIndex());
            try {
                Voice newVoice = new Voice();
                // Both indexes are inclusive, so beats 1 to 3 give a three-beat voice.
                for (int i = beatIndex1; i <= beatIndex2; i++) {
                    newVoice.addBeat
                            (voice.getBeatAtIndex(i).clone());
                }
                content.add(newVoice);
            } catch (CloneNotSupportedException e) {
                // A failed clone is logged, and content then holds no voice for this bar.
                Logging.e(e.getMessage());
            }
        } else {
            // one voice per selected bar
            for (int i = beginIndex; i <= endIndex; i++) {
                Bar currentBar = track.getBarAtIndexAndStaffIndex(i, first.getStaffIndex());
                Voice voice = currentBar.getVoiceAtIndex(first.getVoiceIndex());
                // Example: bars 3 to 5 with beat indexes 2 and 1 give bar 3 from beat 2 to its
                // end, all of bar 4, and beats 0 and 1 of bar 5, three voices in all.
                Voice newVoice = null; 
                if (i == beginIndex) {
                    // first bar, copy voice from beat1
                    newVoice = new Voice();
                    for (int j = beatIndex1; j < voice.beatCount(); j++) {
                        Beat beat = voice.getBeatAtIndex(j);
                        if (beat != null)
                            newVoice.addBeat(beat);
                    }
                } else if (i == endIndex) {
                    // last bar, copy voice up to beat2
                    newVoice = new Voice();
                    for (int j = 0; j <= beatIndex2; j++) {
                        newVoice.addBeat
                                (voice.getBeatAtIndex(j));
                    }
                } else {
                    // copy whole voice;
                    try {
                        newVoice = (Voice) voice.clone();
                    } catch (CloneNotSupportedException e) {
                        Logging.e(e.getMessage());
                    }
                }
                // A null entry is added when cloning a middle bar failed, which keeps one entry
                // per bar.
                content.add(newVoice);
            }
        }
    }
}
