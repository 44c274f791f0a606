/*
 * Turns a Score into the list of bar indexes used to play it. Each master bar is mirrored into a
 * GPMasterBar holding its repeat marks and alternate-ending mask, linked to its neighbours. An
 * Unroller then receives these bars plus every navigation bar number and the anacrusis flag from
 * the score, and the playlist is read from it after updatePlayList().
 */
package com.prilevio.guitarpro.rse;

import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Score;

import java.util.List;
import java.util.Vector;

/**
 * 
 * This class builds up the playlist of bar numbers used to play a score.
 *
 */

public class PlaylistBuilder {
	
	/**
	 * @param score the given score
	 */
	public static List<Integer> buildPlaylistForScore(Score score) {
			
		int barCount = score.barCount();
		Unroller unroller;
		
		Vector<GPMasterBar> bars = new Vector<GPMasterBar>();
		GPMasterBar previous = null;

		// From 0 to barCount
		for (int i = 0; i < barCount; i++) {

			GPMasterBar current = new GPMasterBar(i);

			// The chain starts and ends with null links, so GPMasterBar's backward searches stop
			// at the null before bar 0.
			current.setPreviousMasterBar(previous);
			if (previous != null)
				previous.setNextMasterBar(current);
			previous = current;

			MasterBar mb = score.getMasterBarByIndex(i);
			current.setRepeatStart(mb.isRepeatBegin());
			current.setRepeatEnd(mb.isRepeatEnd());
			current.setRepeatCount(mb.getRepeatCount());
			// Bit n-1 marks ending n, so a mask of 5 (binary 101) marks endings 1 and 3.
			current.setAlternateEndingsMask(mb.getAlternateEndingMask());
			bars.add(current);
		}

		unroller = new Unroller();
		unroller.setCoda(score.getCodaBarNumber());
		unroller.setDoubleCoda(score.getDoubleCodaBarNumber());
		unroller.setSegno(score.getSegnoBarNumber());
		unroller.setSegnoSegno(score.getSegnoSegnoBarNumber());
		unroller.setFine(score.getFineBarNumber());
		unroller.setDaCapo(score.getDaCapoBarNumber());
		unroller.setDaCapoAlCoda(score.getDaCapoAlCodaBarNumber());
		unroller.setDaCapoAlDoubleCoda(score.getDaCapoAlDoubleCodaBarNumber());
		unroller.setDaCapoAlFine(score.getDaCapoAlFineBarNumber());
		unroller.setDaSegno(score.getDaSegnoBarNumber());
		unroller.setDaSegnoAlCoda(score.getDaSegnoAlCodaBarNumber());
		unroller.setDaSegnoAlDoubleCoda(score.getDaSegnoAlDoubleCodaBarNumber());
		unroller.setDaSegnoAlFine(score.getDaSegnoAlFineBarNumber());
		unroller.setDaSegnoSegno(score.getDaSegnoSegnoBarNumber());
		unroller.setDaSegnoSegnoAlCoda(score.getDaSegnoSegnoAlCodaBarNumber());
		unroller.setDaSegnoSegnoAlDoubleCoda(score.getDaSegnoSegnoAlDoubleCodaBarNumber());
		unroller.setDaSegnoSegnoAlFine(score.getDaSegnoSegnoAlFineBarNumber());
		unroller.setDaCoda(score.getDaCodaBarNumber());
		unroller.setDaDoubleCoda(score.getDaDoubleCodaBarNumber());
		unroller.setAnacrusis(score.isAnacrusis());
		unroller.setMasterBarList(bars);
		// Called only after every setter above and the bar list, and before playlist() is read.
		unroller.updatePlayList();
		
		List<Integer> result = unroller.playlist();
		return result;
	}
}
