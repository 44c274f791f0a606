package com.prilevio.guitarpro.notepad.commands;

import com.prilevio.guitarpro.notepad.NotePadBarsManagement;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

/**
 * Insert or remove a bar from notepad<br>
 */
public class BarInsertCommand extends ConcreteCommand {

	private boolean insert;
	private final int voiceIndex;

	/**
	 * Only the beat's position is kept. The beat is looked up again on every execute.
	 */
	public BarInsertCommand(Beat beat, boolean insert, int voiceIndex) {
		super();
		this.scoreModelIndex = new ScoreModelIndex(beat);
		this.insert = insert;
		this.voiceIndex = voiceIndex;
	}

	@Override
	public void execute() {
		Beat beat = score.findBeatFromScoreModelIndex(scoreModelIndex);

		Voice voice = beat.getParentVoice();
		Bar currentBar = voice.getParentBar();

		int barIndex = currentBar.getIndex();
		Track track = currentBar.getParentTrack();

		if (insert) {

			// The bar closes after this beat: it and the beats before it move into the new bar,
			// the ones after it stay in the current bar.
			int currentBeatIndex = beat.getIndex() + 1;

			// Crée une nouvelle mesure
			Bar newBar = new Bar();
			newBar.setIndex(barIndex);

			// Crée une nouvelle voix
			Voice newVoiceInNewBar = new Voice();
			
			MasterBar NewMasterBar = new MasterBar();
			// The signature and triplet feel are always taken from the first master bar, not from
			// the bar being split. With no master bars, the new one keeps its defaults.
			MasterBar masterBar = score.getMasterBarByIndex(0);
			if (masterBar != null) {
				NewMasterBar.setSigNumerator(masterBar.getSigNumerator());
				NewMasterBar.setSigDenominator(masterBar.getSigDenominator());
				NewMasterBar.setTripletFeel(masterBar.getTripletFeel());
			}
			
			newBar.setVoiceAtIndex(newVoiceInNewBar, voiceIndex);

			// déplace les beats dans la nouvelle mesure
			newBar.copyVoiceUntilBeatIndexAtVoiceIndex(
					currentBar.getVoiceAtIndex(voiceIndex), currentBeatIndex,
					voiceIndex);
			currentBar.removeBeatsInVoiceBeforeIndexAtVoiceIndex(
					currentBeatIndex, voiceIndex);

			// ajoute la nouvelle mesure à la piste
			track.insertBarAtIndex(newBar, barIndex);
			// Both inserts use barIndex, so the new bar comes first and the current bar shifts to
			// barIndex + 1. The track and master bar lists stay aligned.
			score.insertMasterBarAtIndex(NewMasterBar, barIndex);

			NotePadBarsManagement.insertNotePadBar(newBar);

		} else {

			// fusionne la mesure avec la suivante
			Bar bar2 = currentBar.getNextSibiling();

			if (bar2 == null) {
				// With no next bar, this returns before the flag flips, so the command stays in
				// remove mode.
				return;
			}

			// The next bar absorbs this bar's beats, then this bar is removed at barIndex.
			bar2.mergeWithPreviousBarAtVoiceIndex(currentBar, voiceIndex);
			track.removeBarAtIndex(barIndex);
			score.removeMasterBarAtIndex(barIndex);

			NotePadBarsManagement.removeNotePadBarWithIndex(barIndex);
		}

		// Flipping the flag makes the next execute undo this one: a split is followed by a merge,
		// and a merge by a split.
		insert = !insert;
	}

}
