/*
 * Turns a list of master bars into a linear playlist of bar indices by playing through repeats,
 * alternate endings and navigation marks (segno, coda, fine, da capo and their variants). Each
 * navigation mark is stored as one bar index, and -1 means the mark is absent. Callers give the
 * bars through setMasterBarList and set every mark before calling updatePlayList. updatePlayList
 * walks the bars and appends each one it plays; on a jump, GOTO appends a -1 marker and rebuilds
 * the repeat bookkeeping (repeatStart, repeatEnd, pass_count, current_repeat_start_index) that it
 * shares with the main loop. A cleanup pass then drops skipped coda sections, alternate endings
 * not meant for the current pass, and the -1 markers, and flags every remaining bar as in the
 * playlist.
 */
package com.prilevio.guitarpro.rse;

import android.util.SparseIntArray;

import java.util.HashSet;
import java.util.Vector;

//____________________________________________________________________
// Unroller:

public class Unroller {



	// constructor 
public Unroller(){
	// Only the playlist is created here. The mark fields keep Java's default of 0, which every
	// check reads as bar 0, so each absent mark has to be set to -1 through its setter before
	// updatePlayList runs.
	_playlist=new PlayList();
}

public boolean hasAnacrusis() {/*@class Unroller*/
	// When set, updatePlayList treats bar 1 rather than bar 0 as the implicit repeat start, unless
	// bar 0 has its own repeat start.
	return(_anacrusis);

}

public void setAnacrusis (boolean flag) {/*@class Unroller*/
	_anacrusis=flag;

}

/**
 * value() and fromInt() are inverse mappings over 0..19. The code uses those numbers as indices
 * into boolean arrays of size count(), so reordering the constants or changing a number would
 * shift every lookup into directionUsed and ignore.
 */
public enum Directions {
	Coda, DoubleCoda, Segno, SegnoSegno, Fine,
	DaCapo, DaCapoAlCoda, DaCapoAlDbleCoda, DaCapoAlFine,
	DaSegno, DaSegnoAlCoda, DaSegnoAlDbleCoda, DaSegnoAlFine,
	DaSegnoSegno, DaSegnoSegnoAlCoda, DaSegnoSegnoAlDbleCoda, DaSegnoSegnoAlFine,
	DaCoda, DaDbleCoda, NoDirection;

	public int value() {
		switch (this) {
		case Coda:
			return 0;
		case DoubleCoda:
			return 1;
		case Segno:
			return 2;
		case SegnoSegno:
			return 3;
		case Fine:
			return 4;

		case DaCapo:
			return 5;
		case DaCapoAlCoda:
			return 6;
		case DaCapoAlDbleCoda:
			return 7;
		case DaCapoAlFine:
			return 8;

		case DaSegno:
			return 9;
		case DaSegnoAlCoda:
			return 10;
		case DaSegnoAlDbleCoda:
			return 11;
		case DaSegnoAlFine:
			return 12;

		case DaSegnoSegno:
			return 13;
		case DaSegnoSegnoAlCoda:
			return 14;
		case DaSegnoSegnoAlDbleCoda:
			return 15;
		case DaSegnoSegnoAlFine:
			return 16;

		case DaCoda:
			return 17;
		case DaDbleCoda:
			return 18;

		case NoDirection:
		default:
			return 19;
		}

	}

	/**
	 * Any number outside 0..18, including negatives, maps to NoDirection.
	 */
	public static Directions fromInt(int x) {
		switch (x) {
		case 0:
			return Coda;
		case 1:
			return DoubleCoda;
		case 2:
			return Segno;
		case 3:
			return SegnoSegno;
		case 4:
			return Fine;

		case 5:
			return DaCapo;
		case 6:
			return DaCapoAlCoda;
		case 7:
			return DaCapoAlDbleCoda;
		case 8:
			return DaCapoAlFine;

		case 9:
			return DaSegno;
		case 10:
			return DaSegnoAlCoda;
		case 11:
			return DaSegnoAlDbleCoda;
		case 12:
			return DaSegnoAlFine;

		case 13:
			return DaSegnoSegno;
		case 14:
			return DaSegnoSegnoAlCoda;
		case 15:
			return DaSegnoSegnoAlDbleCoda;
		case 16:
			return DaSegnoSegnoAlFine;

		case 17:
			return DaCoda;
		case 18:
			return DaDbleCoda;
		case 19:
		default:
			return NoDirection;
		}
	}

	/**
	 * This returns 19, the number of real directions without NoDirection. Loops from 0 to
	 * count()-1 therefore cover Coda through DaDbleCoda, and arrays of this size are never indexed
	 * with NoDirection's value 19.
	 */
	public static int count() {
		return 19;
	}

}

/*@class Unroller*/
public void setCoda(int x) {
	// Each setter below stores one bar index per mark, so a score can hold each mark on only one
	// bar. Storing -1 disables the mark for updatePlayList, unrollUnusedDaCoda and
	// unrollUnusedDaDoubleCoda.
	_coda = x;
}
/*@class Unroller*/
public void setDoubleCoda(int x) {
	_doubleCoda = x;
}
/*@class Unroller*/
public void setSegno(int x) {
	_segno = x;
}
/*@class Unroller*/
public void setSegnoSegno(int x) {
	_segnoSegno = x;
}
/*@class Unroller*/
public void setFine(int x) {
	_fine = x;
}

/*@class Unroller*/
public void setDaCapo(int x) {
	_daCapo = x;
}
/*@class Unroller*/
public void setDaCapoAlCoda(int x) {
	_daCapoAlCoda = x;
}
/*@class Unroller*/
public void setDaCapoAlDoubleCoda(int x) {
	_daCapoAlDoubleCoda = x;
}
/*@class Unroller*/
public void setDaCapoAlFine(int x) {
	_daCapoAlFine = x;
}

/*@class Unroller*/
public void setDaSegno(int x) {
	_daSegno = x;
}
/*@class Unroller*/
public void setDaSegnoAlCoda(int x) {
	_daSegnoAlCoda = x;
}
/*@class Unroller*/
public void setDaSegnoAlDoubleCoda(int x) {
	_daSegnoAlDoubleCoda = x;
}
/*@class Unroller*/
public void setDaSegnoAlFine(int x) {
	_daSegnoAlFine = x;
}
/*@class Unroller*/
public void setDaSegnoSegno(int x) {
	_daSegnoSegno = x;
}
/*@class Unroller*/
public void setDaSegnoSegnoAlCoda(int x) {
	_daSegnoSegnoAlCoda = x;
}
/*@class Unroller*/
public void setDaSegnoSegnoAlDoubleCoda(int x) {
	_daSegnoSegnoAlDoubleCoda = x;
}
/*@class Unroller*/
public void setDaSegnoSegnoAlFine(int x) {
	_daSegnoSegnoAlFine = x;
}


/*@class Unroller*/
public void setDaCoda(int x) {
	_daCoda = x;
}
/*@class Unroller*/
public void setDaDoubleCoda(int x) {
	_daDoubleCoda = x;
}

/**
 * This compares the bar against all nineteen stored mark positions, so it is true when any mark,
 * target or jump, sits on that bar.
 */
public boolean barHasDirection(int barIndex){
	return barIndex == _coda
			|| barIndex == _doubleCoda
			|| barIndex == _segno
			|| barIndex == _segnoSegno
			|| barIndex == _fine

			|| barIndex == _daCapo
			|| barIndex == _daCapoAlCoda
			|| barIndex == _daCapoAlDoubleCoda
			|| barIndex == _daCapoAlFine

			|| barIndex == _daSegno
			|| barIndex == _daSegnoAlCoda
			|| barIndex == _daSegnoAlDoubleCoda
			|| barIndex == _daSegnoAlFine

			||  barIndex == _daSegnoSegno
			||  barIndex == _daSegnoSegnoAlCoda
			||  barIndex == _daSegnoSegnoAlDoubleCoda
			||  barIndex == _daSegnoSegnoAlFine

			|| barIndex == _daCoda
			|| barIndex == _daDoubleCoda
			;
}

/**
 * Each barHasX test is an equality check against one stored index. The getters further down return
 * the raw index, which is -1 when the mark is absent.
 */
public boolean barHasCoda(int barIndex) { /* @class Unroller*/
	return barIndex == _coda;
}

public boolean barHasDoubleCoda(int barIndex) {/* @class Unroller*/
	return barIndex == _doubleCoda;
}

public boolean barHasSegno(int barIndex) {/* @class Unroller*/
	return barIndex == _segno;
}

public boolean barHasSegnoSegno(int barIndex) {/* @class Unroller*/
	return barIndex == _segnoSegno;
}

public boolean barHasFine(int barIndex) {/* @class Unroller*/
	return barIndex == _fine;
}

public boolean barHasDaCapo(int barIndex) {/* @class Unroller*/
	return barIndex == _daCapo;
}

public boolean barHasDaCapoAlCoda(int barIndex) {/* @class Unroller*/
	return barIndex == _daCapoAlCoda;
}

public boolean barHasDaCapoAlDoubleCoda(int barIndex) {/* @class Unroller*/
	return barIndex == _daCapoAlDoubleCoda;
}

public boolean barHasDaCapoAlFine(int barIndex) {/* @class Unroller*/
	return barIndex == _daCapoAlFine;
}

public boolean barHasDaSegno(int barIndex) {/* @class Unroller*/
	return barIndex == _daSegno;
}

public boolean barHasDaSegnoAlCoda(int barIndex) {/* @class Unroller*/
	return barIndex == _daSegnoAlCoda;
}

public boolean barHasDaSegnoAlDoubleCoda(int barIndex) {/* @class Unroller*/
	return barIndex == _daSegnoAlDoubleCoda;
}

public boolean barHasDaSegnoAlFine(int barIndex) {/* @class Unroller*/
	return barIndex == _daSegnoAlFine;
}

public boolean barHasDaSegnoSegno(int barIndex) {/* @class Unroller*/
	return barIndex == _daSegnoSegno;
}

public boolean barHasDaSegnoSegnoAlCoda(int barIndex) {/* @class Unroller*/
	return barIndex == _daSegnoSegnoAlCoda;
}

public boolean barHasDaSegnoSegnoAlDoubleCoda(int barIndex) {/* @class Unroller*/
	return barIndex == _daSegnoSegnoAlDoubleCoda;
}

public boolean barHasDaSegnoSegnoAlFine(int barIndex) {/* @class Unroller*/
	return barIndex == _daSegnoSegnoAlFine;
}

public boolean barHasDaCoda(int barIndex) {/* @class Unroller*/
	return barIndex == _daCoda;
}

public boolean barHasDaDoubleCoda(int barIndex) {/* @class Unroller*/
	return barIndex == _daDoubleCoda;
}

/**
 * updatePlayList reads these getters as jump targets, and a negative result means no jump is
 * taken.
 */
public int getBarIndexThatHasCoda() {/* @class Unroller*/
	return _coda;
}

public int getBarIndexThatHasDoubleCoda() {/* @class Unroller*/
	return _doubleCoda;
}

public int getBarIndexThatHasSegno() {/* @class Unroller*/
	return _segno;
}

public int getBarIndexThatHasSegnoSegno() {/* @class Unroller*/
	return _segnoSegno;
}

public int getBarIndexThatHasFine() {/* @class Unroller*/
	return _fine;
}

public int getBarIndexThatHasDaCapo() {/* @class Unroller*/
	return _daCapo;
}

public int getBarIndexThatHasDaCapoAlCoda() {/* @class Unroller*/
	return _daCapoAlCoda;
}

public int getBarIndexThatHasDaCapoAlDoubleCoda() {/* @class Unroller*/
	return _daCapoAlDoubleCoda;
}

public int getBarIndexThatHasDaCapoAlFine() {/* @class Unroller*/
	return _daCapoAlFine;
}

public int getBarIndexThatHasDaSegno() {/* @class Unroller*/
	return _daSegno;
}

public int getBarIndexThatHasDaSegnoAlCoda() {/* @class Unroller*/
	return _daSegnoAlCoda;
}

public int getBarIndexThatHasDaSegnoAlDoubleCoda() {/* @class Unroller*/
	return _daSegnoAlDoubleCoda;
}

public int getBarIndexThatHasDaSegnoAlFine() {/* @class Unroller*/
	return _daSegnoAlFine;
}

public int getBarIndexThatHasDaSegnoSegno() {/* @class Unroller*/
	return _daSegnoSegno;
}

public int getBarIndexThatHasDaSegnoSegnoAlCoda() {/* @class Unroller*/
	return _daSegnoSegnoAlCoda;
}

public int getBarIndexThatHasDaSegnoSegnoAlDoubleCoda() {/* @class Unroller*/
	return _daSegnoSegnoAlDoubleCoda;
}

public int getBarIndexThatHasDaSegnoSegnoAlFine() {/* @class Unroller*/
	return _daSegnoSegnoAlFine;
}

public int getBarIndexThatHasDaCoda() {/* @class Unroller*/
	return _daCoda;
}

public int getBarIndexThatHasDaDoubleCoda() {/* @class Unroller*/
	return _daDoubleCoda;
}

final static  private boolean IGNORE_REPEAT_ATER_CODA=false;

/**
 * This checks whether the bar belongs to a repeat section that uses alternate endings and is
 * closed by a repeat end. A bar with its own alternate endings scans forward and returns true at a
 * repeat end, or false if a new repeat start comes first. Otherwise, or if the list ends, it walks
 * backward through earlier bars and runs the same forward scan from each bar that has alternate
 * endings.
 */
public boolean hasAlternateEnding(GPMasterBar mb) {/*@class Unroller*/
		if (mb.hasAlternateEndings()){
			GPMasterBar bar=mb;

			// The repeat-start test runs only after moving to the next bar, so a repeat start on
			// mb itself does not stop the scan.
			for (;;){
				if (bar.hasRepeatEnd()) return true;

				bar=bar.nextMasterBar();
				if (bar==null) break;
				if (bar.hasRepeatStart()) return false;

			}
		}
	// The backward walk starts at the previous bar, so mb itself is not looked at again here.
	GPMasterBar bar=mb.previousMasterBar();

	for (;;){
		if (bar==null) break;
		// A repeat end on an earlier bar closes a previous section, so endings further back cannot
		// belong to mb's section.
		if (bar.hasRepeatEnd()) break;

		if (bar.hasAlternateEndings()){
			GPMasterBar bar2=bar;

			for (;;){
				if (bar2.hasRepeatEnd()) return true;
				bar2=bar2.nextMasterBar();
				if (bar2==null) break;
				if (bar2.hasRepeatStart()) return false;

			}
		}

		// This test follows the alternate-ending check, so a repeat-start bar that carries endings
		// is still examined before the walk stops.
		if (bar.hasRepeatStart()) break;

		// A coda or double coda bar also bounds the backward search.
		if (barHasCoda(bar.index()) || barHasDoubleCoda(bar.index()))
				break;

		bar=bar.previousMasterBar();

	}

	return false;
}

/**
 * This walks downward from bar_index, inclusive, and returns the first bar that has a repeat
 * start, or -1 if none does. For example, with a repeat start only on bar 2, a call with 5 returns
 * 2 and a call with 1 returns -1. bar_index has to be below the number of master bars, or
 * masterBar throws.
 */
public int lowerRepeatStartIndex(int bar_index){/*@class Unroller*/
	for ( ; bar_index>=0; bar_index--){
		GPMasterBar bar=masterBar(bar_index);
		if (bar.hasRepeatStart()) {
			break;
		}

	}/*@for*/
	if (bar_index <0) bar_index=-1;
	return bar_index;
}




/**
 * Step one walks backward until bar 0 or a repeat start. A repeat end found on an earlier bar
 * before either of those means mb lies after a closed section, and the method returns false. Step
 * two walks forward from mb itself.
 */
public boolean isInsideLoop(GPMasterBar mb){/*@class Unroller*/


	// 1- determinar si entramos por la izquierda (encontramos para mas abajo un repeat start)
	GPMasterBar bar=mb;
	for (;bar!= null;){
		if (bar.index()==0) break;
		if (bar.hasRepeatStart()) break;
		bar=bar.previousMasterBar();
		if (bar!= null && bar.hasRepeatEnd()) return false;
	}
	// 2 entramos por la izquierda, determinar si salimos por la derecha .

	while (mb!=null){
		// The repeat-end test runs before the repeat-start test on each bar, so a bar that both
		// starts and ends a repeat counts as inside a loop.
		if (mb.hasRepeatEnd()) return true;
		if (mb.hasRepeatStart()) return false;
		mb=mb.nextMasterBar();
	}
	return false;



}

/**
 * This answers whether the bar may be played on pass number pass. Bars outside any loop, or before
 * begin_bar, are always allowed. Otherwise the alternate ending on the bar itself, or failing that
 * on the nearest earlier bar at or after begin_bar, decides. If no such bar is found, the bar is
 * allowed.
 */
public boolean isValidAlternateEndingForPassInRange(GPMasterBar mb, int pass, int begin_bar, int last_bar){/*@class Unroller*/
	if (!isInsideLoop(mb))
		return true;

	if (mb.index() < begin_bar) return true;

	// A bar's own alternate endings take priority over those of any earlier bar.
	if (mb.hasAlternateEndings())
		return mb.isAlternateEndingSet(pass);


	mb=mb.previousMasterBar();
	while ( mb!= null){
		if (mb.index()<begin_bar)
			return true;

		if (mb.hasAlternateEndings()){
			return mb.isAlternateEndingSet(pass);
		}
		mb=mb.previousMasterBar();
	}
	return true;
}

/**
 * This tells whether one jump mark on this bar would fire in the current state. ignore is indexed
 * by Directions.value() and needs at least count() entries. The boolean flags carry
 * updatePlayList's state: which Segno-Segno and Double-Coda jumps are unlocked, and which "al"
 * targets are armed.
 */
public boolean _hasActiveDirectionJump(GPMasterBar master_bar, Directions direction,
		boolean[]ignore, boolean daSegnoSegnoAllowed, boolean daCodaActivated, boolean daDoubleCodaActivated, boolean daDoubleCodaAllowed, boolean fineActivated) { /*@class Unroller*/

	int index=master_bar.index();

	// Coda, DoubleCoda, Segno and SegnoSegno match no case and fall through to false, because they
	// are only targets and never jumps.
	switch (direction){
	// Fine ignores the ignore array and counts only after an "al Fine" jump or a Da Coda / Da
	// Double Coda jump has set fineActivated.
	case Fine:
		if (fineActivated)
			if (barHasFine(index)) return true;

		break;

	case DaCapo:
		if (ignore[Directions.DaCapo.value()]) break;
		if (barHasDaCapo(index)) return true;
		break;

	case DaCapoAlCoda:
		if (ignore[Directions.DaCapoAlCoda.value()]) break;
		if (barHasDaCapoAlCoda(index)) return true;
		break;

	case DaCapoAlDbleCoda:
		if (ignore[Directions.DaCapoAlDbleCoda.value()]) break;
		if (barHasDaCapoAlDoubleCoda(index)) return true;
		break;

	case DaCapoAlFine:
		if (ignore[Directions.DaCapoAlFine.value()]) break;
		if (barHasDaCapoAlFine(index)) return true;
		break;

	case DaSegno:
		if (ignore[Directions.DaSegno.value()]) break;
		if (barHasDaSegno(index)) return true;
		break;

	case DaSegnoSegno:
		if (ignore[Directions.DaSegnoSegno.value()]) break;
		if (barHasDaSegnoSegno(index) && daSegnoSegnoAllowed ) return true;
		break;

	case DaSegnoAlCoda:
		if (ignore[Directions.DaSegnoAlCoda.value()]) break;
		if (barHasDaSegnoAlCoda(index)) return true;
		break;

	case DaSegnoSegnoAlCoda:
		if (ignore[Directions.DaSegnoSegnoAlCoda.value()]) break;
		if (barHasDaSegnoSegnoAlCoda(index) && daSegnoSegnoAllowed) return true;
		break;

	case DaSegnoAlDbleCoda:
		if (ignore[Directions.DaSegnoAlDbleCoda.value()]) break;
		if (barHasDaSegnoAlDoubleCoda(index))  return true;
		break;

	case DaSegnoSegnoAlDbleCoda:
		if (ignore[Directions.DaSegnoSegnoAlDbleCoda.value()]) break;
		if (barHasDaSegnoSegnoAlDoubleCoda(index) && daSegnoSegnoAllowed )return true;
		break;

	case DaSegnoAlFine:
		if (ignore[Directions.DaSegnoAlFine.value()]) break;
		if (barHasDaSegnoAlFine(index)) return true;
		break;

	case DaSegnoSegnoAlFine:
		if (ignore[Directions.DaSegnoSegnoAlFine.value()]) break;
		if (barHasDaSegnoSegnoAlFine(index)  && daSegnoSegnoAllowed) return true;
		break;

	// Da Coda needs a prior "al Coda" jump to have armed it, and Da Double Coda additionally needs
	// daDoubleCodaAllowed.
	case DaCoda:
		if (!daCodaActivated) break;
		if (ignore[Directions.DaCoda.value()]) break;
		if (barHasDaCoda(index)) return true;
		break;

	case DaDbleCoda:
		if (!daDoubleCodaActivated) break;
		if (ignore[Directions.DaDbleCoda.value()]) break;
		if (barHasDaDoubleCoda(index) && daDoubleCodaAllowed) return true;

		break;

	// This returns before any array lookup, so value() 19 is never used as an index.
	case NoDirection:
		return false;
	}/*@switch*/

	return false;
}/*@_hasActiveDirectionJump*/

/**
 * This is true if any of the nineteen real directions would fire at this bar. The loop stops at
 * the first match, in enum order.
 */
public boolean _hasAnyActiveDirectionJump(GPMasterBar master_bar, 
		boolean[]ignore, boolean daSegnoSegnoAllowed, 
		boolean daCodaActivated, boolean daDoubleCodaActivated, boolean daDoubleCodaAllowed, boolean fineActivated){/*@class Unroller*/
	for (int i=0; i<Directions.count(); i++){
		Directions direction=Directions.fromInt(i);
		if( _hasActiveDirectionJump(master_bar, direction, ignore,daSegnoSegnoAllowed, daCodaActivated, daDoubleCodaActivated, daDoubleCodaAllowed, fineActivated))
			return true;
	}/*@for*/
	return false;
}

/**
 * If the Da Coda jump never fired, playback ran straight on from the Da Coda bar to the Coda. This
 * removes the playlist entries after the last Da Coda bar, up to but not including the next Coda
 * bar. For example, playlist [0,1,2,3,4,5] with Da Coda on 2 and Coda on 5 becomes [0,1,2,5]. If
 * the Coda bar never follows, everything after the Da Coda bar is removed.
 */
void unrollUnusedDaCoda(){/*@class Unroller*/
	if (_coda ==-1) return;/*@ loop possible only if there is a Coda*/
	if (_daCoda ==-1) return;  /*@ if there is no "da coda" the rule cannot be applied*/
	// The rule applies only when the Coda comes after the Da Coda in bar order.
	if (_coda <= _daCoda) return;

	Vector<Integer> to_erase=new Vector<Integer>();
	// -1 (not found) becomes 0 after the increment, and the next test uses 0 as the signal to
	// stop.
	int index=lastOccurenceInPlaylist(_daCoda);
	index+=1;
	if (index==0)
		return;
	/*@ erase everything between the last "da coda" and the coda*/
	for (int i=index;i<_playlist.size();i++){
		int master_bar_index=_playlist.get(i);
		if (master_bar_index==_coda) break;
		to_erase.add(i);
	}/*@for*/
	// to_erase is filled in ascending order, which eraseFromPlaylist requires.
	eraseFromPlaylist(to_erase);
}

/**
 * Same rule as unrollUnusedDaCoda, applied to the Double Coda pair.
 */
void unrollUnusedDaDoubleCoda(){/*@class Unroller*/
	if (_doubleCoda ==-1) return;/*@ loop possible only if there is a DoubleCoda*/
	if (_daDoubleCoda ==-1) return;  /*@ if there is no "da double coda" the rule cannot be applied*/
	if (_doubleCoda <= _daDoubleCoda) return;

	Vector<Integer> to_erase=new Vector<Integer>();
	int index=lastOccurenceInPlaylist(_daDoubleCoda);
	index+=1;
	if (index==0)
		return;
	/*@ erase everything between the last "da double coda" and the double coda*/
	for (int i=index;i<_playlist.size();i++){
		int master_bar_index=_playlist.get(i);
		if (master_bar_index==_doubleCoda) break;
		to_erase.add(i);
	}/*@for*/
	eraseFromPlaylist(to_erase);
}

/**
 * The pre-decrement makes the first index checked size()-1. The method returns -1 when the bar is
 * absent, including on an empty playlist.
 */
int lastOccurenceInPlaylist(int barIndex) {/*@class Unroller*/
	int i=_playlist.size();
	for (; --i>=0;){
		if (_playlist.get(i)==barIndex){
			return(i);
		}
	}/*@for*/
	return -1;
}

/**
 * This is the forward counterpart of lastOccurenceInPlaylist and returns the position of the first
 * match or -1.
 */
int firstOccurenceInPlaylist(int barIndex) {/*@class Unroller*/
	int i=0;
	for (int pl: _playlist){
		if (barIndex==pl){
			return(i);
		}
		i++;
	}/*@for*/
	return -1;
}

/**
 * to_erase holds playlist positions in ascending order and is changed in place. Each removal
 * shifts later elements left by one, so every pending position is decremented afterward. For
 * example, positions [3,4] remove 3, then 4 becomes 3 and removes the element that moved there.
 * Positions in descending or mixed order would remove the wrong entries.
 */
void eraseFromPlaylist(Vector<Integer> to_erase){/*@class Unroller*/
	for (int i=0; i< to_erase.size(); i++){
		int j=to_erase.get(i);
		_playlist.removeElementAt(j);
		/*@ update the others erase requests*/
		for (int k=i; k<to_erase.size(); k++)
			to_erase.set(k, to_erase.get(k).intValue()-1);

	}/*@for*/

}


/**
 * Phases: reset the state, record which jump families the score has, build the repeat tables,
 * simulate playback bar by bar while taking repeats and jumps, then filter the result. The method
 * needs setMasterBarList first and rebuilds _playlist from scratch on every call.
 */
public void updatePlayList (){/*@class Unroller*/
	// fase (.0) operations
	_playlist.clear();
	for (GPMasterBar mb: _masterBars)
		mb.setInPlayList(false);/*@reset all*/

	repeatStart= new Vector<Integer>();
	repeatEnd= new SparseIntArray();

	// fase (.1) directions present in the score
	boolean hasDaSegno=false;
	// If the score has any plain Da Segno variant, Segno-Segno jumps stay locked until one of
	// those jumps has been reached. Likewise, any Da Coda locks Da Double Coda until the Da Coda
	// jump fires.
	if (_daSegno !=-1 ||
			(_daSegnoAlCoda) !=-1 ||
			(_daSegnoAlDoubleCoda) !=-1 ||
			(_daSegnoAlFine) !=-1
			)
		hasDaSegno=true;
	boolean hasDaCoda= (_daCoda !=-1);

	boolean daSegnoSegnoAllowed=!hasDaSegno;/*@ convenience*/
	boolean daDoubleCodaAllowed= !hasDaCoda;
	// directionUsed makes each jump fire at most once per unroll, which keeps the while loop from
	// cycling forever between a jump and its target.
	boolean[] directionUsed= new boolean[Directions.count()];
	for (int i=0; i< Directions.count(); i++)
		directionUsed[i]=false;
	// fase (.2) initialisation

	score_concrete_start=0;
	// With a pickup bar and no repeat start on bar 0, repeats that have no explicit start return
	// to bar 1, so the pickup plays only once.
	if (hasAnacrusis())
		if (_masterBars.size()!=0
				&&(!_masterBars.get(0).hasRepeatStart())
				)
			score_concrete_start=1;


	int nmb=_masterBars.size();
	for ( int index = 0; index < nmb; index++) {
		GPMasterBar master_bar=_masterBars.get(index);
		// repeatEnd maps a bar to its remaining extra passes, repeatCount-1. A count of 1 stores
		// 0, which the later get(index)!=0 test cannot tell apart from a bar with no repeat end,
		// so that bar never jumps back.
		if (master_bar.hasRepeatEnd())
			repeatEnd.put(index, master_bar.repeatCount()-1);
		// repeatStart is filled in ascending bar order, and the backward jump search depends on
		// that order.
		if (master_bar.hasRepeatStart())
			repeatStart.add(index);
		else if (index==score_concrete_start)
			repeatStart.add(index);
	}/*@ for */

	// These three flags are the armed state: "al Coda" and "al Double Coda" jumps arm the later Da
	// Coda / Da Double Coda bars, and "al Fine" jumps arm the Fine bar.
	boolean daCodaActivated=false, daDoubleCodaActivated=false, fineActivated=false;

	pass_count=-1; current_repeat_start_index=-1;
	int i=0;
	int index;
	int nbm =_masterBars.size();
	boolean repeat_pending = false; // true while another repeat section follows the one just played
	while (i<nbm) {

		index=i;
		GPMasterBar master_bar = _masterBars.get(index);

		// Reaching a repeat start counts passes. A new section resets the count to 1, and jumping
		// back to the same start increments it, so the second time through sees pass_count 2.
		if (index==0
				||(master_bar.hasRepeatStart())) {
			if (current_repeat_start_index!=index) {
				current_repeat_start_index = index;
				pass_count=1;
			}/*@increment the pass count*/
			else pass_count++;
		}

		// The bar is appended before any exit or jump, so the Fine bar, repeat-end bars and jump
		// bars are themselves played.
		_playlist.add(index); // WE HAVE TO PLAY THIS MASTER_BAR!!

		if (fineActivated) {
			if (barHasFine(index)) break; // we will leave the tune

		}

		// SparseIntArray.get returns 0 for keys it lacks, so this single test excludes bars
		// without a repeat end and bars whose repeats are used up.
		if (repeatEnd.get(index)!=0) {
					int repeat_status= repeatEnd.get(index);

			boolean repeat_blocked = false;

			// When the current pass lands on this bar's own alternate ending and a jump mark on it
			// can fire now, the repeat is suppressed so the jump below is taken instead.
			if (current_repeat_start_index>=0
					&&(master_bar.hasAlternateEndings()
							&&master_bar.hasExtendedAlternateEndings()
							&&master_bar.isAlternateEndingSet(pass_count)
							)
							){
						/*@ a direction jump still pending on this ending wins over the repeat*/
						if (_hasAnyActiveDirectionJump(
								master_bar,
								directionUsed, daSegnoSegnoAllowed,
								daCodaActivated, daDoubleCodaActivated, daDoubleCodaAllowed, fineActivated))
							repeat_blocked=true;

					}
			if (!repeat_blocked) {
			int repeatIndex=Math.max(current_repeat_start_index, 0);

			// This scans the section from its start to this bar. The repeat is blocked only if
			// some bar in the range has extended alternate endings and none of them is set for
			// this pass; the first bar set for the pass clears the block.
			for (; repeatIndex<=index; ++repeatIndex){
				GPMasterBar mb = _masterBars.get(repeatIndex);
				if (!mb.hasAlternateEndings()|| !mb.hasExtendedAlternateEndings()) continue;
				if ( mb.isAlternateEndingSet(pass_count)) {
					repeat_blocked=false;
					break;
				}
				else  repeat_blocked=true;

			}/*@for*/

			}




			// Taking the repeat uses up one stored pass and restarts the section. For example,
			// repeatCount 3 stores 2, allowing two jumps back, so the section plays three times.
			if ( !repeat_blocked && repeat_status>0){

			repeat_pending=true;

			repeat_status-=1;
			repeatEnd.put(index, repeat_status);


			/*@ jump back to the closest repeat start at or before this bar*/
			int repeat_start=0;
			// The search picks the largest repeat start at or before this bar. For example, with
			// starts [0,4] and index 7, playback resumes at bar 4.
			for (int repeat:repeatStart){
				if (repeat<=index)
					repeat_start=repeat;
				else break;
			}/*@ for each repeat*/

			i=repeat_start;
			continue;

		}
			else {
				// Once the repeat is not taken, its counter is restored to the full value, so the
				// section repeats again if playback returns to it after a jump.
				int default_repeat =  _masterBars.get(index).repeatCount()-1;
				repeatEnd.put(index,default_repeat);
				// repeat_pending stays true only if another repeat end comes before the next
				// repeat start after this bar.
				if (repeat_pending){
					repeat_pending=false;
					int nmb2 = _masterBars.size();
					for (int index2 = index+1; index2< nmb2; index2++){
						if (_masterBars.get(index2).hasRepeatEnd()){
							repeat_pending=true;
							break;
						}
						if (_masterBars.get(index2).hasRepeatStart()) break;
					}
				}
			}
		} /*@ if there a REPEAT end ...*/

		// Repeat handling runs before any jump, so a bar with both a repeat end and a jump mark
		// repeats first and jumps only on a later visit. When a bar has several marks, only the
		// first one that matches in this fixed order fires.
		if (directionUsed[Directions.DaCapo.value()]==false){    /* DaCapo  	was NOT USED yet*/
			if (barHasDaCapo(index)){
				directionUsed[Directions.DaCapo.value()]=true;
				int repeat_start=0;

				// Da Capo variants always go to bar 0, not to score_concrete_start, so a pickup
				// bar is played again.
				GOTO(repeat_start);
				i=repeat_start;
				continue;
			}}

		// Besides jumping, each "al Fine" variant arms the Fine test, so playback stops once it
		// next reaches the Fine bar.
		if (directionUsed[Directions.DaCapoAlFine.value()]==false){ /*@ AlFine was not played*/
			if (barHasDaCapoAlFine(index)){
				directionUsed[Directions.DaCapoAlFine.value()]=true;
				int repeat_start=0;
				GOTO(repeat_start);
				i=repeat_start;
				fineActivated=true;
				continue;
			}
		}

		// "al Coda" and "al Double Coda" jumps only arm the later Da Coda or Da Double Coda bar;
		// the jump to the coda happens when playback reaches that bar again.
		if (directionUsed[Directions.DaCapoAlCoda.value()]==false){ /*@ Coda was not played*/
			if (barHasDaCapoAlCoda(index)){
				daCodaActivated=true;
				directionUsed[Directions.DaCapoAlCoda.value()]=true;
				int repeat_start=0;
				GOTO(repeat_start);
				i=repeat_start;
				continue;
			}
		}
		if (directionUsed[Directions.DaCapoAlDbleCoda.value()]==false){ /*@ Coda was not played*/
			if (barHasDaCapoAlDoubleCoda(index)){
				daDoubleCodaActivated=true;
				directionUsed[Directions.DaCapoAlDbleCoda.value()]=true;
				int repeat_start=0;
				GOTO(repeat_start);
				i=repeat_start;
				continue;
			}
		}

		/*@ DA SEGNO NOT USED*/
		if (directionUsed[Directions.DaSegno.value()]==false)
			/*@ DA SEGNO *not* USED*/
		{
			// Reaching any Da Segno unlocks Segno-Segno jumps. If no Segno bar is set, playback
			// goes on without a jump and the remaining checks still run for this bar.
			if (barHasDaSegno(index)){
				directionUsed[Directions.DaSegno.value()]=true;
				int repeat_start=0;
				int ll=getBarIndexThatHasSegno();
				if (ll>=0){
					repeat_start=ll;
					GOTO(repeat_start);
					i=repeat_start;
					daSegnoSegnoAllowed=true;
					continue;
				}
				daSegnoSegnoAllowed=true;
			}
		}

		if (directionUsed[Directions.DaSegnoSegno.value()]==false){/*@ Segno was not played*/
			// daSegnoSegnoAllowed starts false only when the score has a plain Da Segno variant;
			// otherwise Segno-Segno jumps fire on first reach.
			if (barHasDaSegnoSegno(index) && daSegnoSegnoAllowed){
				directionUsed[Directions.DaSegnoSegno.value()]=true;
				int repeat_start=0;
				int ll=getBarIndexThatHasSegnoSegno();
				if (ll>=0){
					repeat_start=ll;
					GOTO(repeat_start);
					i=repeat_start;
					continue;
				}
			}
		}

		if (directionUsed[Directions.DaSegnoAlFine.value()]==false){/*@Segno was not played*/
			if (barHasDaSegnoAlFine(index)){
				directionUsed[Directions.DaSegnoAlFine.value()]=true;
				int repeat_start=0;
				int ll=getBarIndexThatHasSegno();
				if (ll>=0){
					repeat_start=ll;
					GOTO(repeat_start);
					i=repeat_start;
					daSegnoSegnoAllowed=true;
					fineActivated=true;
					continue;
				}
				daSegnoSegnoAllowed=true;
				fineActivated=true;
			}
		}

		if (directionUsed[Directions.DaSegnoSegnoAlFine.value()]==false){/*@ Segno was not played*/
			if (barHasDaSegnoSegnoAlFine(index)  && daSegnoSegnoAllowed){
				directionUsed[Directions.DaSegnoSegnoAlFine.value()]=true;
				int repeat_start=0;
				int ll=getBarIndexThatHasSegnoSegno();
				if (ll>=0){
					repeat_start=ll;
					GOTO(repeat_start);
					i=repeat_start;
					fineActivated=true;
					continue;
				}
				fineActivated=true;
			}
		}

		// Here the flags are set before the target lookup, so a missing Segno still arms Da Coda
		// and unlocks Segno-Segno.
		if (directionUsed[Directions.DaSegnoAlCoda.value()]==false){ /*@ Coda was not played*/
			if (barHasDaSegnoAlCoda(index)){
				directionUsed[Directions.DaSegnoAlCoda.value()]=true;
				int repeat_start=0;
				daSegnoSegnoAllowed=true;
				daCodaActivated=true;
				int ll=getBarIndexThatHasSegno();
				if (ll>=0){
					repeat_start=ll;
					GOTO(repeat_start);
					i=repeat_start;
					continue;
				}
			}
		}

		if (directionUsed[Directions.DaSegnoSegnoAlCoda.value()]==false){/*@ Coda was not played*/
			if (barHasDaSegnoSegnoAlCoda(index)  && daSegnoSegnoAllowed){
				directionUsed[Directions.DaSegnoSegnoAlCoda.value()]=true;
				int repeat_start=0;
				daCodaActivated=true;
				int ll=getBarIndexThatHasSegnoSegno();
				if (ll>=0){
					repeat_start=ll;
					GOTO(repeat_start);
					i=repeat_start;
					continue;
				}
			}
		}

		if (directionUsed[Directions.DaSegnoAlDbleCoda.value()]==false){/*@ Coda was not played*/
			if (barHasDaSegnoAlDoubleCoda(index)){
				directionUsed[Directions.DaSegnoAlDbleCoda.value()]=true;
				int repeat_start=0;
				int ll=getBarIndexThatHasSegno();
				if (ll>=0){
					repeat_start=ll;
					GOTO(repeat_start);
					i=repeat_start;
					daSegnoSegnoAllowed=true;
					daDoubleCodaActivated=true; /*@ trigger the double coda*/
					continue;
				}
				daSegnoSegnoAllowed=true;
				daDoubleCodaActivated=true; /*@ trigger the double coda*/
			}
		}


		if (directionUsed[Directions.DaSegnoSegnoAlDbleCoda.value()]==false){/*@ Coda was not played*/
			if (barHasDaSegnoSegnoAlDoubleCoda(index)  &&  daSegnoSegnoAllowed){
				directionUsed[Directions.DaSegnoSegnoAlDbleCoda.value()]=true;
				int repeat_start=0;
				int ll=getBarIndexThatHasSegnoSegno();
				if (ll>=0){
					repeat_start=ll;
					GOTO(repeat_start);
					i=repeat_start;
					daDoubleCodaActivated=true; /*@ trigger the double coda*/
					continue;
				}
				daDoubleCodaActivated=true; /*@ trigger the double coda*/
			}
		}
		// Da Coda fires only after an "al Coda" jump has armed it. Firing unlocks Da Double Coda
		// and arms Fine for the rest of the unroll.
		if (daCodaActivated == true){
			if (directionUsed[Directions.DaCoda.value()]==false){ /*@ Coda was not played*/
				if (barHasDaCoda(index)){
					directionUsed[Directions.DaCoda.value()]=true;
					int repeat_start=0;

					int ll= getBarIndexThatHasCoda();
					if (ll>=0){
						// daDoubleCodaAllowed is set true in both branches, whether or not a Coda
						// bar exists.
						daDoubleCodaAllowed=true;
						repeat_start=ll;
						GOTO(repeat_start);
						i=repeat_start;
						fineActivated=true;
						continue;
					}
					daDoubleCodaAllowed=true;
					fineActivated=true;
				}
			}
		}

		// Da Double Coda needs both arming by an "al Double Coda" jump and, if the score has a Da
		// Coda, that jump having fired first.
		if (daDoubleCodaActivated == true){
			if (directionUsed[Directions.DaDbleCoda.value()]==false){/*@ Coda was not played*/
				if (barHasDaDoubleCoda(index)  &&daDoubleCodaAllowed){
					directionUsed[Directions.DaDbleCoda.value()]=true;
					int repeat_start=0;
					/*@ we pass via the dbl coda  */
					int ll=getBarIndexThatHasDoubleCoda();
					if (ll>=0){
						repeat_start=ll;
						GOTO(repeat_start);
						i=repeat_start;
						fineActivated=true;
						continue;
					}
					fineActivated=true;
				}
			}
		}

		// This is a normal advance. Every jump above sets i itself and skips this line with
		// continue.
		i=index+1;

	}/*@while*/

		/*@drop the unused coda sections and the alternate endings not played on the current pass*/

		if (!daCodaActivated)
			if ((!directionUsed[Directions.DaCoda.value()]))
				unrollUnusedDaCoda();

		// Like the Da Coda cleanup just above, the Double Coda section is removed only when no "al
		// Double Coda" jump armed it and the Da Double Coda jump never fired.
		if (!daDoubleCodaActivated)
			if ((!directionUsed[Directions.DaDbleCoda.value()]))
				unrollUnusedDaDoubleCoda();

		// This filtering pass tracks the current repeat section: first_index is its start bar,
		// repeat_count is the bar of its last repeat end before the next repeat start (the
		// section's upper bound), and AltRepeatCount is the pass number inside it. i is the
		// playlist position of the current entry.
		int first_index=-1; int repeat_count=-1;
		i=0;
		int AltRepeatCount=-1;

		Vector<Integer> playlist_to_erase=new Vector<Integer>();
		index=0;
		for (int _index :_playlist){
			index=_index;
			// A -1 marks a jump. It resets section tracking and is itself queued for removal, so
			// no -1 remains in the final playlist.
			if (index ==-1){
				first_index=-1; repeat_count=-1; AltRepeatCount=-1;
				playlist_to_erase.add(i);i++;

				continue;
			}

			boolean MustAddToFinalPlaylist=true;
			GPMasterBar mspb=_masterBars.get(index);
			// Moving past the section's last repeat end ends the tracking, so the next repeat
			// start opens a fresh section at pass 1.
			if (first_index>=0&&(index>repeat_count)) first_index=-1;
			// Coming back to the same start bar after a repeat keeps the running pass count. Only
			// a different start resets it to 1 and recomputes the bound.
			if (mspb.hasRepeatStart()||index==score_concrete_start ){
				if ((first_index!=index )){
					first_index=index;
					AltRepeatCount=1;
					/*@ repeat_count becomes the last repeat end before the next repeat start*/
					repeat_count=index;
					// The bound stays at the start bar if no repeat end comes before the next
					// repeat start or the end of the score.
					for (GPMasterBar mb=mspb.nextMasterBar(); mb!=null; mb=mb.nextMasterBar()){
						if (mb.hasRepeatStart()) break;
						if (mb.hasRepeatEnd())
							repeat_count=mb.index();
					}/*@for*/

				}

			}


			if (first_index>=0 &&
					(index>=first_index && index<=repeat_count))

			{
				if (mspb.hasExtendedAlternateEndings()){ // if we have to jump to the a ending we must suppress
					// Inside the section, a bar with extended alternate endings that does not list
					// the current pass is dropped. For example, with section 2..5, ending 1 on bar
					// 4 and ending 2 on bar 5, pass 1 keeps 4 and drops 5, and pass 2 drops 4 and
					// keeps 5.
					if (!mspb.isExtendedAlternateEndingSet(AltRepeatCount)) {
						MustAddToFinalPlaylist=false;
						playlist_to_erase.add(i);
					}
				}
			}
			// count the passes through the repeat
			if(MustAddToFinalPlaylist || mspb.index()==repeat_count){
				// The pass count moves on at each kept repeat end, and also at the section's bound
				// bar even when that bar was dropped, so later passes still count correctly.
				if (mspb.hasRepeatEnd()) {
					AltRepeatCount+=1;
				}
			}
			i++;
		}/*@foreach*/

		// The positions were collected in ascending order while iterating, and removing them after
		// the loop avoids changing _playlist during the for-each.
		if (!playlist_to_erase.isEmpty()) eraseFromPlaylist(playlist_to_erase);

		// The flags were all cleared at the start, so after this loop exactly the bars in the
		// final playlist are marked.
		for (int index2:_playlist)
			_masterBars.get(index2).setInPlayList(true);

	}
/**
 * This prepares state for a jump to bar_index. The caller then sets i to the same bar and
 * continues, so the main loop plays it next.
 */
private void GOTO(int bar_index){/*@class Unroller*/

		// pass_count starts at 0 so that, when the target is itself the repeat start found below,
		// arriving there increments it to 1.
		pass_count=0;
		repeatStart.clear();
		repeatEnd.clear();
		current_repeat_start_index= (bar_index !=0) ? 0: -1;

		GPMasterBar bar=_masterBars.get(bar_index);

		// This sets the section to the nearest repeat start at or below the target, or -1 if there
		// is none. When the main loop then reaches bar 0 or a repeat start, it resets the count to
		// 1.
		current_repeat_start_index=lowerRepeatStartIndex(bar_index);

		// When the jump lands on an extended alternate ending, the pass count starts at the lowest
		// ending number from 0 to 7 that the bar is set for.
		if (bar!=null &&  bar.hasExtendedAlternateEndings()){
			for (int i=0; i<8; i++) {
				if (bar.isExtendedAlternateEndingSet(i)){
					pass_count=i;
					break;
				}
			}
		}


		// -1 marks a jump in the playlist
		_playlist.add(-1);

		// The repeat tables are rebuilt with full counts, so every repeat plays its whole count
		// again after a jump.
		for (int i=0; i<_masterBars.size(); i++){
			GPMasterBar bar2=_masterBars.get(i);
			if (bar2.hasRepeatEnd())
				repeatEnd.put(i, bar2.repeatCount()-1);
			/* -1 es perfectamente legal como REPEAT_COUNT*/
			if (bar2.hasRepeatStart())
				repeatStart.add(i);
			else if (i==score_concrete_start)
				repeatStart.add(i);

		}/*@ for */
	}
/**
 * The live list is returned, so a later updatePlayList call changes what the caller holds.
 */
public PlayList playlist() {
	return _playlist;
}


/**
 * Bar indices of repeat starts, plus score_concrete_start, in ascending order.
 */
private Vector<Integer> repeatStart;
/**
 * Bar index to remaining extra passes for each repeat-end bar. updatePlayList decrements and
 * restores the counts, and GOTO resets them.
 */
private SparseIntArray repeatEnd;



/**
 * This is 0, or 1 when a pickup bar without its own repeat start is present. It acts as an
 * implicit repeat start in both the repeat tables and the filtering pass.
 */
private int score_concrete_start;


/**
 * This is null until setMasterBarList runs, and every unroll method indexes into it.
 */
Vector<GPMasterBar> _masterBars=null;

/**
 * Only the reference is stored, so later changes to the caller's list affect the next unroll.
 */
public void setMasterBarList(Vector<GPMasterBar> masterBarList) {
	_masterBars=masterBarList;
}

public GPMasterBar masterBar(int index) {
	return(_masterBars.get(index));
}

/* section 3 : unroller state*/

public class PlayList extends Vector<Integer>{
	private static final long serialVersionUID = 1L;
}/*@PlayList*/



public class DirectionSet extends HashSet<Directions> {
	private static final long serialVersionUID = 1L;

}/*@DirectionSet*/

/**
 * Holds bar indices in play order. During updatePlayList it also holds -1 jump markers, which the
 * filtering pass removes.
 */
PlayList _playlist;

/**
 * Each mark field holds the bar index carrying that mark, or -1 when the score has none.
 */
int _coda;
int _doubleCoda;
int _segno;
int _segnoSegno;
int _fine;

int _daCapo;
int _daCapoAlCoda;
int _daCapoAlDoubleCoda;
int _daCapoAlFine;

int _daSegno;
int _daSegnoAlCoda;
int _daSegnoAlDoubleCoda;
int _daSegnoAlFine;

int _daSegnoSegno;
int _daSegnoSegnoAlCoda;
int _daSegnoSegnoAlDoubleCoda;
int _daSegnoSegnoAlFine;

int _daCoda;
int _daDoubleCoda;

/**
 * This is read through hasAnacrusis to decide score_concrete_start.
 */
boolean _anacrusis;

private final static  int RUPTURE=-1;

/**
 * This is the start bar of the repeat section being played, or -1. It is shared between
 * updatePlayList and GOTO.
 */
private int current_repeat_start_index;
/**
 * This is the pass number through the current repeat section. It is compared against alternate
 * endings to decide whether a repeat is taken.
 */
private int pass_count;
}/*@unroller*/
