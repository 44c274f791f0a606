/*
 * Deletes the beats covered by range from one voice of a track. When the selection starts or ends
 * inside the first or last bar, that bar is trimmed; every bar between them is removed along with
 * its master bar and notepad bar. Ties and hopos crossing the selection edges are cut first. The
 * two flags, read through the getters, record whether the first and last bar were removed whole.
 */
package com.prilevio.guitarpro.notepad.commands;

import com.prilevio.guitarpro.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.ScoreModelRange;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

public class BarRemoveSelectionCommand extends ConcreteCommand {

	private boolean removeBarAtBegin;
	private boolean removeBarAtEnd;
	private final ScoreModelRange range;

	public BarRemoveSelectionCommand(ScoreModelRange range) {
		super();
		this.range = range;
	}

	public boolean isRemoveBarAtBegin() {
		return removeBarAtBegin;
	}

	public boolean isRemoveBarAtEnd() {
		return removeBarAtEnd;
	}

	@Override
	public void execute() {

		ScoreModelIndex firstScoreModelIndex = range.getFirst();
		ScoreModelIndex lastScoreModelIndex = range.getLast();

		if ((firstScoreModelIndex == null) || (lastScoreModelIndex == null)) {
			return;
		}

		int beginBarIndex = firstScoreModelIndex.getBarIndex();
		int endBarIndex = lastScoreModelIndex.getBarIndex();
		int beginBeatIndex = firstScoreModelIndex.getBeatIndex();
		int endBeatIndex = lastScoreModelIndex.getBeatIndex();
		int voiceIndex = firstScoreModelIndex.getVoiceIndex();

		Track track = score.getTrackByIndex(firstScoreModelIndex
				.getTrackIndex());
		if (track == null) {
			return;
		}

		for (int currentBarIndex = beginBarIndex; currentBarIndex <= endBarIndex; ++currentBarIndex) {

			Bar currentBar = track.getBarAtIndexAndStaffIndex(currentBarIndex,
					firstScoreModelIndex.getStaffIndex());

			// An empty voice has no beats to trim. Its bar is skipped here and, inside the
			// selection, removed below with the other whole bars.
			if (currentBar.isVoiceEmpty(voiceIndex)) {
				continue;
			}

			Voice currentVoice = currentBar.getVoiceAtIndex(voiceIndex);

			if (currentBarIndex == beginBarIndex) {

				// Starting on beat 0 removes the whole first bar; otherwise only beats before
				// beginBeatIndex are kept.
				removeBarAtBegin = beginBeatIndex == 0;

				Beat beginReferenceNoteAdjust = null;
				if (currentVoice.getBeatAtIndex(beginBeatIndex) != null) {
					beginReferenceNoteAdjust = currentVoice.getBeatAtIndex(
							beginBeatIndex).previousBeat();
				}

				// Cuts ties and hopos from the beat before the selection into it.
				if (beginReferenceNoteAdjust != null) {
					beginReferenceNoteAdjust.breakHopoNotesToNext();
					beginReferenceNoteAdjust.breakTieNotesToNext(true);
				}

				if (!removeBarAtBegin) {
					// Remove beats
					Voice newVoice = new Voice();
					for (Beat beat : currentVoice.getBeats()) {
						if (beat.getIndex() < beginBeatIndex) {
							newVoice.addBeat(beat);
						}
					}
					newVoice.fixIndexesAndSiblings();
					currentBar.setVoiceAtIndex(newVoice, voiceIndex);
				}
			}

			// currentVoice still holds the untrimmed voice here. So when both ends fall in one
			// bar, the filter below uses the original beat indices and keeps beats on both sides.
			if (currentBarIndex == endBarIndex) {

				// A selection ending on the last beat removes the whole last bar. Otherwise the
				// beats after it are kept, and also those before it when it starts in this bar.
				removeBarAtEnd = endBeatIndex == currentVoice.beatCount() - 1;

				Beat beginReferenceNoteAdjust = null;
				if (currentVoice.getBeatAtIndex(endBeatIndex) != null) {
					beginReferenceNoteAdjust = currentVoice.getBeatAtIndex(
							endBeatIndex).nextBeat();
				}

				if (beginReferenceNoteAdjust != null) {
					beginReferenceNoteAdjust.breakHopoNotesFromPrevious();
					beginReferenceNoteAdjust.breakTieNotesFromPrevious(true);
				}

				if (!removeBarAtEnd) {
					// Remove beats
					Voice newVoice = new Voice();
					for (Beat beat : currentVoice.getBeats()) {
						if (beat.getIndex() > endBeatIndex
								|| (currentBarIndex == beginBarIndex && beat.getIndex() < beginBeatIndex)) {
							newVoice.addBeat(beat);
						}
					}
					newVoice.fixIndexesAndSiblings();
					currentBar.setVoiceAtIndex(newVoice, voiceIndex);
				}
			}
		}

		// For a selection of beats 0 and 1 in bar 2 of four beats, removeBarAtBegin is true and
		// removeBarAtEnd is false. That gives start 2 and end 1, so no bar is removed and beats 2
		// and 3 stay.
		int startBarIndex = removeBarAtBegin ? beginBarIndex
				: beginBarIndex + 1;

		endBarIndex = removeBarAtEnd ? endBarIndex : endBarIndex - 1;

		for (int currentBarIndex = startBarIndex, remainingBars = endBarIndex
				- startBarIndex + 1; currentBarIndex <= endBarIndex
				&& remainingBars > 0; --remainingBars, ++currentBarIndex) {
			// Each removal shifts later bars down, so startBarIndex is removed remainingBars
			// times. For bars 2 to 5 with both ends trimmed, index 3 is removed twice, taking out
			// the old bars 3 and 4.
			track.removeBarAtIndex(startBarIndex);
			score.removeMasterBarAtIndex(startBarIndex);
			NotePadBarsManagement.removeNotePadBarWithIndex(startBarIndex);
		}
	}

}
