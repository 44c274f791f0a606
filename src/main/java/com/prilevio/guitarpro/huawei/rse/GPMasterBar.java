package com.prilevio.guitarpro.huawei.rse;

/**
 * 
 * A master bar with its repeat marks and alternate endings, linked to its
 * neighbours, used to unroll the score structure into a playlist.
 *
 */
public class GPMasterBar {

	/**
	 * 
	 * Index of this master bar in the score
	 */
	private final int _index;

	/**
	 * 
	 * Next / previous master-bar in a list.
	 */
	private GPMasterBar _previous, _next;

	/**
	 * 
	 * Repeat marks and alternate endings bit mask
	 */
	private boolean _repeatStart, _repeatEnd;
	private int _repeatCount, _alternateEndings;

    private boolean _isInPlayList;

	/**
	 * A new bar is unlinked, has no repeat marks, a repeat count of 1 and no endings.
	 */
	public GPMasterBar(int index) {	

		_previous = _next = null;

		_repeatStart = _repeatEnd = false;
		_repeatCount = 1;
		_alternateEndings = 0;

		_index = index;

        _isInPlayList = false;
	}

	/**
	 * @return index
	 */
	public int index() {
		return _index;
	}

	/**
	 * @param m previous MasterBar (cannot be provided when object created)
	 */
	public void setPreviousMasterBar(GPMasterBar m) { _previous = m; }

	/**
	 * @param m next MasterBar (cannot be provided when object created)
	 */
	public void setNextMasterBar(GPMasterBar m) { _next = m; }

	/**
	 * @return the previous MasterBar
	 */
	public GPMasterBar previousMasterBar() { return _previous; }

	/**
	 * @return the next MasterBar 
	 */
	public GPMasterBar nextMasterBar() { return _next; }

	/**
	 * @return true if repeat start is set.
	 */
	public boolean hasRepeatStart() { return _repeatStart; }

	/**
	 * @return true if repeat end is set.
	 */
	public boolean hasRepeatEnd() { return _repeatEnd; }

	/**
	 * @return true if any alternate ending is set
	 */
	public boolean hasAlternateEndings() { return _alternateEndings != 0; }

	/**
	 * @return total count of repeats on this master bar
	 * Defaults to 1.
	 */
	public int repeatCount() { return _repeatCount; }

	/**
	 * @param repeatStart repeat start (aka "repeat begin") requested
	 */
	public void setRepeatStart(boolean repeatStart) { _repeatStart = repeatStart; }

	/**
	 * @param repeatEnd repeat end (aka "repeat [x times]") requested
	 */
	public void setRepeatEnd(boolean repeatEnd) { _repeatEnd = repeatEnd; }

	/**
	 * @param nbRepeats total repeat count
	 */
	public void setRepeatCount(int nbRepeats) { _repeatCount = nbRepeats; }

	/**
	 * @param index start from 1
	 * -> will return the value of the bit in mask corresponding to index - 1
	 */
	public boolean isAlternateEndingSet(int index) {
		// Valid indexes are 1 to 32; index 3 tests mask bit 0b100. Java masks shift distances, so
		// index 0 tests bit 31.
		return ((_alternateEndings & (1 << (index - 1))) != 0x00000000);
	}

	/**
	 * @param mask alternate endings mask to set
	 */
	public void setAlternateEndingsMask(int mask) {
		_alternateEndings = mask;
	}

	/**
	 * @param index start from 1
	 * @param state set state
	 * 	Set the value on the bit in the mask corresponding to (index-1)
	 */
	public void setAlternateEndings(int index, boolean state) {
		// Same bit mapping as isAlternateEndingSet: index 1 is bit 0.
		if (state)
			_alternateEndings |= (1 << (index - 1));
		else
			_alternateEndings &= ~(1 << (index - 1));
	}

	/**
	 * @param index Alternate ending index, starting from 1
	 */
	public void setAlternateEndings(int index) {
		setAlternateEndings(index, true);
	}

	/**
	 * @param index start from 1
	 * Walks back to the nearest master bar with alternate endings, stopping at a repeat start,
	 * and returns the value of its bit for index.
	 */
	public boolean isExtendedAlternateEndingSet(int index) {
		GPMasterBar currentPattern = this;
		do {
			// A repeat-start bar's own endings are checked before the walk stops there. Example:
			// bar 4 starts a repeat and bar 5 has mask 0b01, so bar 6 asked about index 1 finds
			// bar 5 and returns true.
			if (currentPattern.hasAlternateEndings())
				return currentPattern.isAlternateEndingSet(index);
			if (currentPattern.hasRepeatStart())
				break;
			currentPattern = currentPattern.previousMasterBar();
		} while (currentPattern != null);

		return false;
	}

	/**
	 * @return true if the nearest master bar with alternate endings, looking back no further
	 * 		than the last repeat start, is not a repeat start directly following a repeat end.
	 */
	public boolean hasExtendedAlternateEndings() {
		GPMasterBar currentPattern = this;
		do {
			if (currentPattern.hasAlternateEndings())
				return (!currentPattern.hasRepeatStart() || !(currentPattern.previousMasterBar() != null && currentPattern.previousMasterBar().hasRepeatEnd()));
			if (currentPattern.hasRepeatStart())
				break;
			currentPattern = currentPattern.previousMasterBar();
		} while (currentPattern != null);

		return false;
	}

    public void setInPlayList(boolean b) { _isInPlayList = b; }

    public boolean isInPlayList() { return _isInPlayList; }
}
