/*
 * Holds one shared selection over a score as bar and beat indices at both ends, and performs copy,
 * cut and paste on it along with the two on-screen handles that move its ends. The drag callbacks
 * turn touch points into new indices, stop the start from passing the end, and scroll the view.
 * performCopyOnSelection reads those indices to fill copyContent and can remove the selected beats
 * or bars. pasteCurrentSelection then inserts copyContent back into a track. All state is static
 * and shared by every caller, and -1 marks an unset beat index.
 */
package com.prilevio.guitarpro.notepad;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.notepad.views.DragView;
import com.prilevio.guitarpro.player.ScoreRenderer;
import com.prilevio.guitarpro.player.ScoreViewLayout;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotePadCopyAndPasteManagement {
	//copy and paste fields 
	private static int barIndexAtBegin, barIndexAtEnding;
	/**
	 * Set by performCopyOnSelection and cleared once pasteCurrentSelection gets past its
	 * empty-content check; while it is set, cancelMultipleSelection keeps the beat indices.
	 */
	private static boolean waitingForPaste;
	/**
	 * Handle views, created once in prepareDragViews and reused for later selections; they are
	 * only detached from the layout, never set back to null here.
	 */
	private static DragView leftDragView, rightDragView;
	/**
	 * Beat indices inside the first and last selected bar; -1 means unset, and
	 * performCopyOnSelection then does nothing.
	 */
	private static int beatIndexAtBegin, beatIndexAtEnding;
	/**
	 * Set when a replacing cut emptied the end of a bar and left the cursor one beat back, so the
	 * next paste inserts one position later.
	 */
	private static boolean replaceSelectionAtEndOfBar = false;
	
	/**
	 * Copied material, one Voice per covered bar in the multi-bar case or a single Voice holding
	 * the selected beats; paste treats a size of 1 as an in-bar insert and a larger size as whole
	 * bars. Copying appends, so old entries stay until removeCopyCacheContent clears them.
	 */
	public static List<Object> copyContent = new ArrayList<Object>();
	
	public static void removeCopyCacheContent(){
		if(copyContent != null) copyContent.clear();
	}
	
	/**
	 * Negative values are ignored; an unset end (-1) is filled with the same bar, so
	 * setBarIndexAtBegin(3) with end -1 yields a one-bar selection 3..3.
	 */
	public static void setBarIndexAtBegin(int value){
		if(value >= 0){
			barIndexAtBegin = value;
			if(barIndexAtEnding == -1) barIndexAtEnding = value;
		}
	}
	
	public static void setBarIndexAtEnding(int value){
		if(value >= 0)barIndexAtEnding = value;
	}
	
	public static int barIndexAtBegin(){
		return barIndexAtBegin;
	}
	
	public static int barIndexAtEnding(){
		return barIndexAtEnding;
	}
	
	public static int beatIndexAtBegin(){
		return beatIndexAtBegin;
	}
	
	public static int beatIndexAtEnding(){
		return beatIndexAtEnding;
	}
	
	/**
	 * No range check, so -1 can be stored here as the unset marker.
	 */
	public static void setBeatIndexAtBegin(int value){
		beatIndexAtBegin = value;
	}
	
	public static void setBeatIndexAtEnding(int value){
		beatIndexAtEnding = value;
	}
	
	public static boolean waitingForPaste(){
		return waitingForPaste;
	}

	/**
	 * doCopy appends the selection to copyContent, shouldRemove cuts it from the track, and
	 * isReplacing marks a cut made by a paste over the selection, which skips the view refresh and
	 * keeps the cursor in the same bar. Returns the beat the cursor should move to after a cut, or
	 * null when nothing was removed or no such beat exists.
	 */
	public static Beat performCopyOnSelection(Score score, boolean doCopy, boolean shouldRemove,
			boolean isReplacing, int stringIndex, int trackIndex, int voiceIndex){
		int beginIndex = barIndexAtBegin;
		int endingIndex = barIndexAtEnding;
		boolean placeCursorAtBeatBeginIndex = false;
		Beat cursorBeat = null;
		
		// Both beat ends must be set before anything is copied or removed.
		if(beatIndexAtBegin == -1 || beatIndexAtEnding == -1) return null;

		// Cleared first so that only this cut can raise it.
		replaceSelectionAtEndOfBar = false;
		
		Track track = score.getTrackByIndex(trackIndex);
		
		// Multi-bar selection: the first and last bars are partial, and the bars between them are
		// taken whole.
		if(beginIndex != endingIndex){
			int i, j, cpt;
			boolean firstBarIsRemoved = false;
			boolean lastBarIsRemoved = false;
			for(i = beginIndex; i <= endingIndex; i++){
				Bar b = track.getBarAtIndexAndStaffIndex(i, 0);
				Voice v = b.getVoiceAtIndex(voiceIndex);
				Voice newVoice = null;
				
				// In the first bar the selection runs from beatIndexAtBegin to the bar's end; on a
				// cut the bar keeps only the beats before that index.
				if(i == beginIndex){
					if(doCopy){
						newVoice = new Voice();
						for(j = beatIndexAtBegin; j < v.beatCount(); j++){
							Beat beat = v.getBeatAtIndex(j);
							if(beat != null) newVoice.addBeat(beat);
							
						}
					}
					if(shouldRemove){
						// A selection starting at beat 0 takes the whole first bar, so that bar is
						// deleted below instead of trimmed.
						firstBarIsRemoved = beatIndexAtBegin == 0 ? true : false;
						// The beat just before the cut loses its tie and hammer-on links into the
						// removed beats.
						Beat prevBeat = (v.getBeatAtIndex(beatIndexAtBegin) != null) ?
								v.getBeatAtIndex(beatIndexAtBegin).previousBeat() : null;
						if(prevBeat != null){
							/*break tie and hopo with prev note*/
							prevBeat.breakHopoNotesToNext();
							prevBeat.breakTieNotesToNext(true);
						}
						if(!lastBarIsRemoved){
							Voice tmpv = new Voice();
							Iterator<Beat> it = v.getBeats().iterator();
							while(it.hasNext()){
								Beat b1 = it.next();
								if(b1.getIndex() < beatIndexAtBegin) tmpv.addBeat(b1);
							}
							tmpv.fixIndexesAndSiblings();
							b.setVoiceAtIndex(tmpv, voiceIndex);
						}
					}
				}else if(i == endingIndex){
					if(doCopy){
						newVoice = new Voice();
						for(j = 0; j <= beatIndexAtEnding; j++) newVoice.addBeat(v.getBeatAtIndex(j));
					}
					if(shouldRemove){
						// Ending on the last beat means the whole last bar goes and is not
						// trimmed.
						lastBarIsRemoved = beatIndexAtEnding == v.beatCount()-1 ? true : false;
						Beat nextBeat = (v.getBeatAtIndex(beatIndexAtEnding) != null) ?
								v.getBeatAtIndex(beatIndexAtEnding).nextBeat(): null;
						if(nextBeat != null){
							nextBeat.breakHopoNotesFromPrevious();
							nextBeat.breakTieNotesFromPrevious(true);
						}
						if(!lastBarIsRemoved){
							Voice tmpv = new Voice();
							Iterator<Beat> it = v.getBeats().iterator();
							while(it.hasNext()){
								Beat b1 = it.next();
								if(b1.getIndex() > beatIndexAtEnding) tmpv.addBeat(b1);
							}
							tmpv.fixIndexesAndSiblings();
							b.setVoiceAtIndex(tmpv, voiceIndex);
						}
					}
				}else{
					// Middle bars are copied whole by cloning and are always deleted by the
					// removal loop below.
					if(doCopy){
						try {
							newVoice = (Voice) v.clone();
						} catch (CloneNotSupportedException e) {
							Log.e("DEBUG", e.getMessage());
						}
					}
				}
				// One entry per bar in selection order; it stays null if cloning failed.
				if(doCopy)copyContent.add(newVoice);

			}//end loop all processed bars
			
			// Narrows the range to the bars that must go entirely. For example, bars 2..5 starting
			// at beat 1 and ending on the last beat give range 3..5 and cpt 3. Removing at index 3
			// three times works because each removal shifts the later bars down. Track bar, master
			// bar and notepad bar are removed together so their indices stay aligned.
			if(shouldRemove){
				if(!firstBarIsRemoved) beginIndex++;
				if(!lastBarIsRemoved) endingIndex--;
				i = beginIndex;
				cpt = endingIndex - beginIndex + 1;
				while(i <= endingIndex && cpt > 0){
					track.removeBarAtIndex(beginIndex);
					score.removeMasterBarAtIndex(beginIndex);
					NotePadBarsManagement.removeNotePadBarWithIndex(beginIndex);
					cpt--;//only to remove processed number of bars
					i++;
				}
			}
		}else{
			// Single-bar selection: the work is done on a clone of the voice, and the bar is then
			// either given a trimmed voice or deleted.
			Bar b = track.getBarAtIndexAndStaffIndex(beginIndex, 0);
			Voice newVoice = null;
			if(b.isVoiceEmpty(voiceIndex)) return null;
			try {
				newVoice = (Voice) b.getVoiceAtIndex(voiceIndex).clone();
			} catch (CloneNotSupportedException e) {
				Log.e("DEBUG", e.getMessage());
				return null;
			}
			newVoice.fixIndexesAndSiblings();
			
			if(doCopy){
				Voice real = new Voice();
				// Only the beats from beatIndexAtBegin to beatIndexAtEnding inclusive are copied,
				// as a subList of the clone's beats.
				real.setBeats(newVoice.getBeats().subList(beatIndexAtBegin, beatIndexAtEnding +1));
				copyContent.add(real);
			}
								
			if(shouldRemove){
				// True when the selection covers every beat of the bar, in which case the bar
				// itself is deleted; otherwise the cursor goes to the first beat after the cut.
				boolean conditionsAreVerified = (newVoice.beatCount() == beatIndexAtEnding - beatIndexAtBegin + 1);
				placeCursorAtBeatBeginIndex = !conditionsAreVerified;
				Beat prevBeat = (newVoice.getBeatAtIndex(beatIndexAtBegin) != null) ?
						newVoice.getBeatAtIndex(beatIndexAtBegin).previousBeat() : null;
				if(prevBeat != null){
					/*break tie and hopo with prev note*/
					prevBeat.breakHopoNotesToNext();
					prevBeat.breakTieNotesToNext(true);
				}
				Beat nextBeat = (newVoice.getBeatAtIndex(beatIndexAtEnding) != null) ?
						newVoice.getBeatAtIndex(beatIndexAtEnding).nextBeat() : null;
				if(nextBeat != null){
					nextBeat.breakHopoNotesFromPrevious();
					nextBeat.breakTieNotesFromPrevious(true);
				}
				
				// Keeps the beats outside the range. For example, with 6 beats and a selection of
				// 2..3, beats 0, 1, 4 and 5 remain, and the new beat 2 is the old beat 4.
				if(!conditionsAreVerified){
					Voice tmpv = new Voice();
					Iterator<Beat> it = newVoice.getBeats().iterator();
					while(it.hasNext()){
						Beat b1 = it.next();
						if(b1.getIndex() < beatIndexAtBegin || b1.getIndex() > beatIndexAtEnding) tmpv.addBeat(b1);
					}
					tmpv.fixIndexesAndSiblings();
					b.setVoiceAtIndex(tmpv, voiceIndex);

				}else{
					int tmpBarIndex = b.getIndex();
					track.removeBarAtIndex(tmpBarIndex);
					score.removeMasterBarAtIndex(tmpBarIndex);
					NotePadBarsManagement.removeNotePadBarWithIndex(tmpBarIndex);
				}
			}
		}
		
		// Set even for a plain copy, so the selection survives cancelMultipleSelection until a
		// paste happens.
		waitingForPaste = true;
		
		if(!shouldRemove) return null;
		
		if(!isReplacing){//refresh view 
			NotePadActivity npa = (NotePadActivity)NotePadActivity.getInstance();
			npa.refreshScoreView();
		}
		
		Bar bar = null;
		Voice voice = null;
		// After a multi-bar cut, beginIndex already points past a kept first bar, so the cursor
		// lands on beat 0 of the first bar after the removed ones.
		int trueBarIndex = beginIndex;
		int beatIndex = 0;
		
		/*set the cursor on the next beat*/
		bar = track.getBarAtIndexAndStaffIndex(trueBarIndex, 0);
		if(bar == null || bar.isVoiceEmpty(voiceIndex)) return null;
		
		voice = bar.getVoiceAtIndex(voiceIndex);
		
		if(placeCursorAtBeatBeginIndex){
			beatIndex = beatIndexAtBegin;
			
			// The cut ran to the end of the bar. For example, 5 beats with a selection of 3..4
			// leaves 3 beats, and index 3 no longer exists. A normal cut moves to beat 0 of the
			// next bar. A replacing cut stays on beat 2 and raises the flag so the paste goes
			// after it.
			if(beatIndexAtBegin == voice.beatCount()){
				if(!isReplacing) {
					beatIndex = 0;
					trueBarIndex++;
					bar = track.getBarAtIndexAndStaffIndex(trueBarIndex, 0);
					if(bar == null || bar.isVoiceEmpty(voiceIndex)) return null;
					voice = bar.getVoiceAtIndex(voiceIndex);
				}else if(isReplacing) {
					beatIndex = beatIndexAtBegin - 1;
					replaceSelectionAtEndOfBar = true;
				}
			}
		}
		
		cursorBeat = voice.getBeatAtIndex(beatIndex);
		
		return cursorBeat;
	}
	
	/*Use performCopyOnselection()*/
	public static Beat pasteCurrentSelection(boolean gripViewIsDisplayed, Score score,
			int stringIndex, int trackIndex, int voiceIndex, int beatIndex, int barIndex){
		
		Beat targetedBeat = null;
		
		// With the grip view shown, the paste replaces the selection: it is cut without copying
		// first, and the cursor beat from that cut becomes the insert position.
		if(gripViewIsDisplayed){
			Beat replaceBeat = performCopyOnSelection(score, false, true, true, stringIndex,
					trackIndex, voiceIndex);
			
			if(replaceBeat != null) beatIndex = replaceBeat.getIndex();
		}
		
		if(copyContent == null || copyContent.size() == 0) return null;
		
		int numberOfItemsToBePasted = copyContent.size();
		Track track = score.getTrackByIndex(trackIndex);
		
		Bar targetedBar = null;
		
		// A single item keeps the cursor at the insert position; a multi-bar paste puts it on beat
		// 0 of the first pasted bar.
		boolean cursorIsOn1stBeat = numberOfItemsToBePasted == 1 ? true : false;
		
		if(numberOfItemsToBePasted == 1){//only one item, case 1
			// The replacing cut left the cursor on the bar's last remaining beat, so the insert
			// goes one position after it.
			if(gripViewIsDisplayed && replaceSelectionAtEndOfBar) beatIndex++;
			
			targetedBar = track.getBarAtIndexAndStaffIndex(barIndex, 0);
			Voice targetedVoice = (targetedBar != null) ? targetedBar.getVoiceAtIndex(voiceIndex) :
				null;
			targetedBeat = (targetedVoice != null) ? targetedVoice.getBeatAtIndex(beatIndex) : null;
			
			//break ties and hopo links
			if(targetedBeat != null){
				targetedBeat.breakHopoNotesFromPrevious(); //remove possible links
				targetedBeat.breakTieNotesFromPrevious(true);
			}
			
			Voice pastedVoice = (Voice)copyContent.get(0);
			int i;
			// Inserting from last to first at the same index keeps the original order. For
			// example, A, B, C pasted at 2 become C, then B before it, then A, which ends as A, B,
			// C at 2..4. After each insert, b is the beat just placed, so the first pasted beat
			// loses links from the previous beat and the last pasted beat loses links to the next
			// one.
			for(i = pastedVoice.beatCount()-1; i >= 0; i--){
				Beat b = pastedVoice.getBeatAtIndex(i);
				targetedVoice.insertBeatAtIndex(b, beatIndex);
				b = targetedVoice.getBeatAtIndex(beatIndex);
				if(i == 0){//on the first beat from its beginning
					//always break ties and hopo
					b.breakHopoNotesFromPrevious(); //remove possible links
					b.breakTieNotesFromPrevious(false);
				}
				if(i == pastedVoice.beatCount()-1){//on the first beat from its end
					//always break ties and hopo
					b.setNoteAsHopoDestination();
					b.breakTieNotesToNext(false);
				}
			}
		}else{//items contain several bars, case 2
			//remove ties and hopo with first bar targetedVoice)
			targetedBar = track.getBarAtIndexAndStaffIndex(barIndex, 0);
			Voice targetedVoice = (targetedBar != null) ? targetedBar.getVoiceAtIndex(voiceIndex) :
				null;
			if(targetedVoice != null){
				Beat firstBeat = (targetedVoice.getBeatAtIndex(0) != null) ?
					targetedVoice.getBeatAtIndex(0).previousBeat() : null;
				if(firstBeat != null){
					/*break tie and hopo with prev note*/
					firstBeat.breakHopoNotesToNext();
					firstBeat.breakTieNotesToNext(true);
				}
			}
			
			//add all bars contains in pastedContent
			int i;
			// Bars are inserted from last to first at barIndex, so they end up in copyContent
			// order. Empty or null voices are skipped. Each item is cloned, so copyContent stays
			// usable for another paste.
			for(i = numberOfItemsToBePasted -1; i >= 0; i--){
				Bar bar = new Bar();
				
				Voice newVoice = null;
				try {
					newVoice = (Voice) ((Voice)copyContent.get(i)).clone();
				} catch (CloneNotSupportedException e) {
					Log.e("DEBUG", e.getMessage());
					return null;
				}
				
				if(newVoice != null && newVoice.beatCount() != 0){
					newVoice.fixIndexesAndSiblings();
					bar.setVoiceAtIndex(newVoice, voiceIndex);
					track.insertBarAtIndex(bar, barIndex);
					//break ties and hopos with next beat
					if(i == 0){//first beat from its beginning
						Beat bar_newVoice_beatFirstBeat = newVoice.firstBeat();
						bar_newVoice_beatFirstBeat.breakTieNotesFromPrevious(false);
						bar_newVoice_beatFirstBeat.breakHopoNotesFromPrevious();
					}
					if(i == numberOfItemsToBePasted -1){//first beat from its end
						Beat bar_newVoice_beatLastBeat = newVoice.lastBeat();
						bar_newVoice_beatLastBeat.breakTieNotesToNext(false);
						bar_newVoice_beatLastBeat.setNoteAsHopoDestination();
					}

					// Each new bar gets a master bar that copies the time signature and triplet
					// feel of the score's first master bar, inserted at the same index so master
					// bars stay in step with the track.
					MasterBar firstMB = score.getMasterBars().get(0);
					MasterBar tmpMB = new MasterBar();
					
					if(firstMB != null){
						tmpMB.setSigNumerator(firstMB.getSigNumerator());
						tmpMB.setSigDenominator(firstMB.getSigDenominator());
						tmpMB.setTripletFeel(firstMB.getTripletFeel());
					}
					
					score.insertMasterBarAtIndex(tmpMB, barIndex);
					NotePadBarsManagement.insertNotePadBar(bar);
					
				}
			}
		}
		
		waitingForPaste = false;
		
		//set cursor beat on the next beat
		targetedBar = track.getBarAtIndexAndStaffIndex(barIndex, 0);
		targetedBeat = targetedBar.isVoiceEmpty(voiceIndex) ? null : 
					targetedBar.getVoiceAtIndex(voiceIndex).getBeatAtIndex(cursorIsOn1stBeat ? beatIndex : 0);
		
		return targetedBeat;
	}
	
	public static DragView leftDragView(){
		return leftDragView;
	}
	
	public static DragView rightDragView(){
		return rightDragView;
	}
	
	/**
	 * The handle stem height is the bar frame's height, minus 1.5 inter-spaces in phone mode; it
	 * is stored for every DragView. A null bar returns 0 and stores nothing.
	 */
	public static float adjustDragViewsStems(BarRenderer refBar){
		float stemHeigth = 0.f;
		
		if(refBar == null) return stemHeigth;
		
		stemHeigth = refBar.getFrame().height();
		
		if(PlayerActivity.deviceIsInPhoneMode())
			stemHeigth -= 1.5f*refBar.getInterSpace();
		
		DragView.setStemHeight(stemHeigth);
		
		return stemHeigth;
	}
	
	/**
	 * Creates each handle once, parked off-screen at -200, -200 until its first move. The frame
	 * width is half the selector image plus the horizontal offset, and the height is the image
	 * plus the stems. Only the left handle is drawn upward. A handle is attached to the parent
	 * only when it has no parent yet.
	 */
	public static void prepareDragViews(Context context, BarRenderer currentBar, Beat currentBeat, 
			ViewGroup parent){
		if(currentBar == null || currentBeat == null) return;

		float selectorImageWidth = NotePadConstants.SELECTOR_IMAGE_SIZE;
		float stemsHeight = adjustDragViewsStems(currentBar);
		float maxStemsHeigth = selectorImageWidth + stemsHeight;
			
		if (leftDragView == null){
			leftDragView = new DragView(context);
			RectF frame = new RectF(-200, -200, -200 + selectorImageWidth/2 + NotePadConstants.SELECTOR_OFFSET_X,
									maxStemsHeigth - 200);
			leftDragView.setFrame(frame);
			leftDragView.setDrawnUp(true);
		}
		if(rightDragView == null){
			rightDragView = new DragView(context);
			RectF frame = new RectF(-200, -200, -200 + selectorImageWidth/2 + NotePadConstants.SELECTOR_OFFSET_X,
									maxStemsHeigth - 200);
			rightDragView.setFrame(frame);
		}
		
		if(rightDragView.getParent() == null) parent.addView(rightDragView);
		if(leftDragView.getParent() == null) parent.addView(leftDragView);
	}

	/**
	 * Moves only the handle being dragged so that its top-left corner sits at point. Its height
	 * covers the stems, the selector image and twice the vertical offset. Layout is requested only
	 * when the top-left corner actually changed.
	 */
	public static void updateDragViewPosition(PointF point, boolean isDraggingLeftView, BarRenderer refBar){
		if(leftDragView == null || rightDragView == null) return;
		
		adjustDragViewsStems(refBar);
		
		RectF newFrame = new RectF();
		
		if(isDraggingLeftView){
			newFrame.left = point.x;
			newFrame.top = point.y;
			newFrame.right = point.x + leftDragView.getFrame().width();
			newFrame.bottom = point.y + DragView.getStemsHeight() + NotePadConstants.SELECTOR_IMAGE_SIZE 
					+ 2*NotePadConstants.SELECTOR_OFFSET_Y;
			
			RectF actualFrame = leftDragView.getFrame();
			
			if(!NotePadCopyAndPasteManagement.getSameCoordinates(actualFrame, newFrame)){
				leftDragView.setFrame(newFrame);
				leftDragView.requestLayout();
				leftDragView.bringToFront();//on the others views
			}

		}else{
			newFrame.left = point.x;
			newFrame.top = point.y;
			newFrame.right = point.x + rightDragView.getFrame().width();
			newFrame.bottom = point.y + DragView.getStemsHeight() + NotePadConstants.SELECTOR_IMAGE_SIZE
					+ 2*NotePadConstants.SELECTOR_OFFSET_Y;
			
			RectF actualFrame = rightDragView.getFrame();
			
			if(!NotePadCopyAndPasteManagement.getSameCoordinates(actualFrame, newFrame)){
				rightDragView.setFrame(newFrame);
				rightDragView.requestLayout();
				rightDragView.bringToFront();//on the others views
			}
		}
	}
		
	/**
	 * Compares only the top-left corner; the size is not compared.
	 */
	private static boolean getSameCoordinates(RectF rect1, RectF rect2){
		return (rect1.left == rect2.left && rect1.top == rect2.top );
	}
	
	/*Scroll the view horizontally when a drag view gets close to its left or right border*/
	public static void scrollScoreViewAfterDraggingOnPoint(PointF point, PointF prevPoint, FrameLayout scroll){
		// Runs only in phone mode and only while the point is not below the scroll container. It
		// scrolls 26 px toward an edge when the movement heads that way and the handle comes
		// within 26 px of it. For example, with scrollX 100, a point at x 140 moving left and a
		// handle width of 20, 140 - 100 - 20 = 20 ≤ 26, so scrollX becomes 74. The result is
		// clamped at 0.
		if(rightDragView == null) return;

		boolean isInTabletMode = PlayerActivity.deviceIsInTabletMode();
		if(isInTabletMode || point.y > scroll.getHeight() + scroll.getTop()) return;
		
		int xOffset = scroll.getScrollX();
		int yOffset = scroll.getScrollY();
		
		int percentSliding = 26;
		if(point.x <= prevPoint.x && point.x - xOffset - rightDragView.getWidth() <= percentSliding)
			xOffset -= percentSliding;
		else if(point.x > prevPoint.x && 
				point.x - xOffset + rightDragView.getWidth() >= scroll.getWidth() - percentSliding)
			xOffset += percentSliding;
		
		if(xOffset<0) xOffset = 0;
		if(yOffset<0) yOffset = 0;
		
		scroll.scrollTo(xOffset, yOffset);
	}
	
	/*Compute the absolute position of the beat at beatIndex*/
	public static PointF updateSelectorViewPosition(ScoreRenderer sco){
		BarRenderer br = null;
		Beat b = null;
		Voice v = null;
		PointF point = new PointF(0.f, 0.f);
		
		//compute absolute position
		if(DragView.lastDragMovedIsFromLeft()){
			br = sco.getBarRenderer(barIndexAtBegin, 1);
			if(br == null) return null;
			v = br.getBar().getVoiceAtIndex(0);
			if(v != null && beatIndexAtBegin != -1 && beatIndexAtBegin < v.beatCount()){
				b = v.getBeatAtIndex(beatIndexAtBegin);
				if(b == null) return null;
			}
		}else {
			br = sco.getBarRenderer(barIndexAtEnding, 1);
			if(br == null) return null;
			v = br.getBar().getVoiceAtIndex(0);
			if(v != null && beatIndexAtBegin != -1 && beatIndexAtEnding < v.beatCount()){
				// Falls back to the begin beat when the end beat is unset.
				b = v.getBeatAtIndex(beatIndexAtEnding != -1 ? beatIndexAtEnding : beatIndexAtBegin);
				if(b == null) return null;
			}
		}
		
		point.x = sco.computeAbsoluteBeatX(b);
		
		if(PlayerActivity.deviceIsInTabletMode()) point.y = br.getFrame().top;
		else point.y = br.getFrame().top + br.getInterSpace();
		
		return point;
	}
	
	/**
	 * Detaches both handles. The beat indices are reset to -1 only when no paste is pending, so a
	 * copied selection can still be pasted after the handles are hidden.
	 */
	public static void cancelMultipleSelection(ScoreViewLayout scoreView){
		if(leftDragView != null && leftDragView.getParent() != null) scoreView.removeView(leftDragView);
		if(rightDragView != null && rightDragView.getParent() != null) scoreView.removeView(rightDragView);
		if(!waitingForPaste){
			beatIndexAtBegin = -1;
			beatIndexAtEnding = -1;
		}
	}

	/**
	 * Snapshots all four indices and then takes the begin bar from the point. If the old begin
	 * bar's renderer is no longer attached, or the point maps to bar -1, the old bar is restored
	 * and false is returned. Otherwise the begin is moved to the beat under the point but never
	 * past the end. Returns true only when some index changed.
	 */
	public static boolean onMoveDragViewFromLeft(PointF point, PointF previousPoint,
			NotePadRenderer sco, Score score, boolean gripViewDisplayed, int vIndex){
		
		boolean performCorrection = true;
		
		//store the previous beats indexes to check if they changed
		int[] previousIndexes = NotePadCopyAndPasteManagement.storeIndexes();
		
		int oldIndex = NotePadCopyAndPasteManagement.barIndexAtBegin();
		
		//get new bar index
		barIndexAtBegin = sco.barIndexOfPoint(point);
			
		BarRenderer oldBR = sco.getBarRendererOnMainLayer(oldIndex);
		
		//check if bar have changed
		if(oldBR != null && oldBR.getParent() != null
				&& NotePadCopyAndPasteManagement.barIndexAtBegin() != -1){
			
			if(NotePadCopyAndPasteManagement.barIndexAtBegin() <= NotePadCopyAndPasteManagement.barIndexAtEnding()){
				/*Get the new beat at the position of the point*/
				Beat b = sco.getBeatFromAbsolutePosition(point);
				
				NotePadCopyAndPasteManagement.setBeatIndexAtBegin(b.getIndex());
				
				//ensure beat index won't be bigger than the last selcted one
				if(NotePadCopyAndPasteManagement.barIndexAtBegin() == 
						NotePadCopyAndPasteManagement.barIndexAtEnding() && NotePadCopyAndPasteManagement.
						beatIndexAtBegin() > NotePadCopyAndPasteManagement.beatIndexAtEnding()){
					// Within a single bar, the start beat cannot pass the end beat; it is pinned
					// to it.
					NotePadCopyAndPasteManagement.setBeatIndexAtBegin(NotePadCopyAndPasteManagement.
							beatIndexAtEnding());
				}
				
				performCorrection = true;
			}else{//limit at the last selected bar / beat
				// Dragging past the end bar pins the start to the end bar and beat and skips
				// scrolling.
				barIndexAtBegin = NotePadCopyAndPasteManagement.barIndexAtEnding();
				NotePadCopyAndPasteManagement.setBeatIndexAtBegin(NotePadCopyAndPasteManagement.beatIndexAtEnding());
				
				performCorrection = false;
			}
			
			if(performCorrection) 
				NotePadCopyAndPasteManagement.scrollScoreViewAfterDraggingOnPoint(
						point, previousPoint, sco.getProxy());
			
			// The caller redraws the selection only when this is true.
			return NotePadCopyAndPasteManagement.indexesHaveChanged(previousIndexes);//change the selection
		}else {
			barIndexAtBegin = oldIndex;
			return false;//has not changed
		}
		
	}
	
	/**
	 * Same as the left side for the selection end. The end also avoids the last beat of the last
	 * bar: it steps back one beat, or to the previous bar's last beat when that bar has one beat
	 * and the previous bar has a renderer. Example: 4 beats, dragging to beat 3 ends at 2.
	 */
	public static boolean onMoveDragViewFromRight(PointF point, PointF previousPoint,
			NotePadRenderer sco, Score score, boolean gripViewDisplayed, int vIndex){
		
		boolean performCorrection = true;
		
		//store the previous beats indexes to check if they changed
		int[] previousIndexes = NotePadCopyAndPasteManagement.storeIndexes();
		
		int oldIndex = NotePadCopyAndPasteManagement.barIndexAtEnding();
		
		//get new bar index
		barIndexAtEnding = sco.barIndexOfPoint(point);
			
		BarRenderer oldBR = sco.getBarRendererOnMainLayer(oldIndex);
		
		//check if bar have changed
		if(oldBR != null && oldBR.getParent() != null
				&& NotePadCopyAndPasteManagement.barIndexAtEnding() != -1){
			
			if(NotePadCopyAndPasteManagement.barIndexAtEnding() >= NotePadCopyAndPasteManagement.barIndexAtBegin()){
				
				/*Get the new beat at the position of the point*/
				Beat b = sco.getBeatFromAbsolutePosition(point);
				
				NotePadCopyAndPasteManagement.setBeatIndexAtEnding(b.getIndex());
				
				// The beat count of the voice holding the beat under the point, used to detect the
				// final beat of the score.
				int numOfBeatsOnVoice = b.getParentVoice().beatCount();
				
				if(NotePadCopyAndPasteManagement.barIndexAtEnding() == score.barCount() - 1 && 
						NotePadCopyAndPasteManagement.beatIndexAtEnding() == numOfBeatsOnVoice - 1 ){
					//last beat last bar
					if(numOfBeatsOnVoice == 1){//only one beat: end the selection on the previous bar
						BarRenderer lastBarRend = sco.getBarRendererOnMainLayer(NotePadCopyAndPasteManagement
								.barIndexAtEnding() - 1);
						if(lastBarRend != null){
							Bar lastBar = lastBarRend.getBar();
							barIndexAtEnding = lastBar.getIndex();
							// Uses voice vIndex of the previous bar, so the end becomes that bar's
							// last beat.
							NotePadCopyAndPasteManagement.setBeatIndexAtEnding(
									lastBar.getVoiceAtIndex(vIndex).beatCount() - 1);
						}
					}else{//step back one beat
						NotePadCopyAndPasteManagement.setBeatIndexAtEnding(NotePadCopyAndPasteManagement
								.beatIndexAtEnding()-1);
					}
				}
				
				
				//ensure beat index won't be smaller than the last selected one
				if(NotePadCopyAndPasteManagement.barIndexAtBegin() == 
						NotePadCopyAndPasteManagement.barIndexAtEnding() && NotePadCopyAndPasteManagement.
						beatIndexAtEnding() < NotePadCopyAndPasteManagement.beatIndexAtBegin()){
					// Within a single bar, the end beat cannot fall below the start beat.
					NotePadCopyAndPasteManagement.setBeatIndexAtEnding(NotePadCopyAndPasteManagement.
							beatIndexAtBegin());
				}
				
				performCorrection = true;
			}else {//limit at the last selected bar / beat
				// Dragging before the start bar pins the end to the start bar and beat and skips
				// scrolling.
				barIndexAtEnding = NotePadCopyAndPasteManagement.barIndexAtBegin();
				NotePadCopyAndPasteManagement.setBeatIndexAtEnding(NotePadCopyAndPasteManagement.beatIndexAtBegin());
				performCorrection = false;
			}
			
			if(performCorrection) 
				NotePadCopyAndPasteManagement.scrollScoreViewAfterDraggingOnPoint(
						point, previousPoint, sco.getProxy());
			
			return NotePadCopyAndPasteManagement.indexesHaveChanged(previousIndexes);//change the selection
		}else{
			barIndexAtEnding = oldIndex;
			return false;//has not changed
		}
	}
	
	/**
	 * Tests enlarged hit areas around both handles: 2 image widths to the left, 4 wider in total,
	 * one width above, and the vertical offset plus 3 widths tall. The right handle's area is
	 * shifted down by the stem height. When both areas match, the right handle is tested last, so
	 * the flag records it as the one being dragged.
	 */
	public static boolean isPointOnDragView(PointF point){
		boolean isOnDragView = false;
		
		float width = NotePadConstants.SELECTOR_IMAGE_SIZE;
		RectF tapArea, dragViewArea;
		DragView v;
		
		if((v = NotePadCopyAndPasteManagement.leftDragView()) != null){//a bubble more large 
			dragViewArea = v.getFrame();
			tapArea = new RectF(dragViewArea.left - 2*width,
					dragViewArea.top - width, 
					dragViewArea.left - 2*width + dragViewArea.width() + 4*width,
									dragViewArea.top - width + NotePadConstants.SELECTOR_OFFSET_Y + 3*width);
			if(tapArea.contains(point.x, point.y)){
				isOnDragView = true;
				DragView.setLastDragViewMovedIsFromLeft(true);
			}
			
		}
		if((v = NotePadCopyAndPasteManagement.rightDragView()) != null){//a bubble more large too
			dragViewArea = v.getFrame();
			tapArea = new RectF(dragViewArea.left - 2*width,
					dragViewArea.top + DragView.getStemsHeight() - width, 
					dragViewArea.left - 2*width + dragViewArea.width() + 4*width,
									dragViewArea.top + DragView.getStemsHeight() - width + 
									NotePadConstants.SELECTOR_OFFSET_Y + 3*width);
			if(tapArea.contains(point.x, point.y)) {
				isOnDragView = true;
				DragView.setLastDragViewMovedIsFromLeft(false);
			}
		}
		
		return isOnDragView;
	}
	
	/**
	 * previousIndexes must be in storeIndexes order: begin bar, end bar, begin beat, end beat.
	 */
	public static boolean indexesHaveChanged(int[] previousIndexes){
		boolean indexesHaveChanged = (previousIndexes[0] != barIndexAtBegin || 
				previousIndexes[1] != barIndexAtEnding || previousIndexes[2] != beatIndexAtBegin
				|| previousIndexes[3] != beatIndexAtEnding );
		
		return indexesHaveChanged;
	}
	
	public static int[] storeIndexes(){
		return new int[]{barIndexAtBegin, barIndexAtEnding, beatIndexAtBegin, beatIndexAtEnding};
	}
	
}
