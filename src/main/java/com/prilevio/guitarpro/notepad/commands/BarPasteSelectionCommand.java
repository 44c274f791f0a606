/*
 * Pastes a list of copied voices into consecutive bars of one track. It starts at the bar in
 * scoreModelIndex or, when revert is set, at the bars recorded in range. The first copy is either
 * a new bar or appended to the existing bar. The last copy is either a new bar or placed before
 * the existing beats. Every middle copy becomes a new bar with its own master bar. execute records
 * the boundary beats so that ties and hopos around the pasted block can be cut or restored.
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
 * Paste selection into notepad<br>
 */
public class BarPasteSelectionCommand extends ConcreteCommand {

	/**
	 * Entries are cast to Voice and cloned; an entry whose clone throws CloneNotSupportedException
	 * is skipped.
	 */
	private final List<Object> selection;
	private final boolean newBarAtBegin;
	private final boolean newBarAtEnd;
	private final boolean revert;
	private final ScoreModelRange range;

	/**
	 * Boundary beats set by execute and returned by the getters; they stay null until execute
	 * runs.
	 */
	private Beat beginSavedBeat;
	private Beat endSavedBeat;

	public BarPasteSelectionCommand(ScoreModelRange range,
			ScoreModelIndex scoreModelIndex, List<Object> selection,
			boolean newBarAtBegin, boolean newBarAtEnd, boolean revert) {
		super();
		this.scoreModelIndex = scoreModelIndex;
		this.selection = selection;
		this.newBarAtBegin = newBarAtBegin;
		this.newBarAtEnd = newBarAtEnd;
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

		if (track == null) {
			return;
		}

		int fromBarIndex = scoreModelIndex.getBarIndex();
		int voiceIndex = scoreModelIndex.getVoiceIndex();

		int selectionSize = selection.size();

		Bar bar = track.getBarAtIndexAndStaffIndex(fromBarIndex,
				scoreModelIndex.getStaffIndex());
		Voice voice = bar.getVoiceAtIndex(voiceIndex);
		// The beat just before the target bar loses its ties and hopos to the next beat before
		// anything is pasted.
		Beat referenceBeat = voice.getBeatAtIndex(0).previousBeat();

		if (referenceBeat != null) {
			referenceBeat.breakTieNotesToNext(true);
			referenceBeat.breakHopoNotesToNext();
		}

		// Without revert, with fromBarIndex 4 and three voices: entry 0 goes to bar 4 (appended or
		// new), entry 1 always becomes new bar 5, and entry 2 goes to bar 6 (placed first or new).
		for (int i = 0; i < selectionSize; ++i) {

			Voice clonedVoice = null;
			try {
				clonedVoice = (Voice) ((Voice) selection.get(i)).clone();
			} catch (CloneNotSupportedException e) {
				continue;
			}
			clonedVoice.fixIndexesAndSiblings();
			int voiceBeatCount = clonedVoice.beatCount();

			int barIndex;
			boolean insert = false;

			if (i == 0) {

				barIndex = fromBarIndex;

				if (revert) {
					// Paste at first
					barIndex = range.getFirst().getBarIndex();
				}

				if (newBarAtBegin) {

					bar = new Bar();
					bar.setIndex(fromBarIndex);

					beginSavedBeat = clonedVoice.firstBeat();

					insert = true;

				} else {
					bar = track.getBarAtIndexAndStaffIndex(barIndex,
							scoreModelIndex.getStaffIndex());
					voice = bar.getVoiceAtIndex(voiceIndex);

					for (int currentBeatIndex = 0; currentBeatIndex < voiceBeatCount; ++currentBeatIndex) {

						// Inserting at beatCount() appends, so the copied beats follow the bar's
						// own beats in order, each trimmed to the track's string count.
						voice.insertBeatAtIndex(
								clonedVoice.getBeatAtIndex(currentBeatIndex),
								voice.beatCount());

						Beat currentBeat = voice.lastBeat();
						if (currentBeat != null) {
							currentBeat.removeNoteOutOfBounds(track
									.stringCount());
						}
					}

					beginSavedBeat = voice.getBeatAtIndex(range.getFirst()
							.getBeatIndex());

				}

			} else if (i == selectionSize - 1) {

				barIndex = fromBarIndex + selectionSize - 1;

				if (revert) {
					barIndex = range.getLast().getBarIndex();
				}

				if (newBarAtEnd) {
					bar = new Bar();
					bar.setIndex(barIndex);

					endSavedBeat = clonedVoice.lastBeat();

					insert = true;

				} else {
					bar = track.getBarAtIndexAndStaffIndex(barIndex, range
							.getFirst().getStaffIndex());
					voice = bar.getVoiceAtIndex(voiceIndex);

					for (int currentBeatIndex = 0; currentBeatIndex < voiceBeatCount; ++currentBeatIndex) {

						// Inserting copied beat n at index n puts the copied beats ahead of the
						// bar's existing beats, keeping their order.
						voice.insertBeatAtIndex(
								clonedVoice.getBeatAtIndex(currentBeatIndex),
								currentBeatIndex);

						Beat currentBeat = voice
								.getBeatAtIndex(currentBeatIndex);
						currentBeat.removeNoteOutOfBounds(track.stringCount());
					}

					endSavedBeat = voice.getBeatAtIndex(range.getLast()
							.getBeatIndex());
				}

			} else {

				barIndex = fromBarIndex + i;
				if (revert) {
					barIndex = range.getFirst().getBarIndex() + i;
				}
				bar = new Bar();
				bar.setIndex(barIndex);

				insert = true;

			}

			if (insert) {

				// Each new bar gets a MasterBar at the same index, with time signature and triplet
				// feel copied from master bar 0, so bar and master bar lists stay aligned.
				bar.setVoiceAtIndex(clonedVoice, voiceIndex);

				MasterBar NewMasterBar = new MasterBar();
				MasterBar masterBar = (MasterBar) score.getMasterBars().get(0);
				if (masterBar != null) {
					NewMasterBar.setSigNumerator(masterBar.getSigNumerator());
					NewMasterBar
							.setSigDenominator(masterBar.getSigDenominator());
					NewMasterBar.setTripletFeel(masterBar.getTripletFeel());
				}

				track.insertBarAtIndex(bar, bar.getIndex());
				score.insertMasterBarAtIndex(NewMasterBar, bar.getIndex());

				NotePadBarsManagement.insertNotePadBar(bar);

				for (Beat currentBeat : clonedVoice.getBeats()) {
					currentBeat.removeNoteOutOfBounds(track.stringCount());
				}
			}

		}

		// With revert, the saved beats get their ties and hopos back. Otherwise, links are cut
		// where the block meets the beats before and after it, and the last saved beat is marked
		// as a hopo destination.
		if (revert) {
			beginSavedBeat.restoreHoPoAndTies();
			endSavedBeat.restoreHoPoAndTies();
		} else {
			beginSavedBeat.breakTieNotesFromPrevious(false);
			beginSavedBeat.breakHopoNotesFromPrevious();
			endSavedBeat.breakTieNotesToNext(false);
			endSavedBeat.setNoteAsHopoDestination();
		}
	}

}
