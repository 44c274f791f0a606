/*
 * Note-pad variant of selection handling. On the score's last bar,
 * applyRestrictionOnTheSelectedBar finds the highest intervoice drawing index among the last beats
 * of the four voices. It fills beats for the voices whose last beat has that index and returns
 * true; on other bars it returns false and leaves beats untouched. cancelMultipleSelection clears
 * the loop beats and bar range, redraws the bar renderers and detaches the drag handles. Drag-view
 * updates ask NotePadActivity to reposition its selector view.
 */
package com.prilevio.guitarpro.notepad;

import com.prilevio.guitarpro.notepad.views.DragView;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.player.PlayerSelectionManagement;
import com.prilevio.guitarpro.player.ScoreRenderer;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Voice;

public class NotePadSelectionManagement extends PlayerSelectionManagement {
	
	@Override
	protected boolean applyRestrictionOnTheSelectedBar(Bar bar, Beat[] beats) {

		boolean IsFound = false;
		
		if(player != null) {
			Score score = player.getScore();
			if(score != null) {
				// Only the score's final bar gets this restriction.
				if(bar.getIndex() == score.barCount()-1) {
                	
                    // will indicate the beats with the biggest intervoice drawing index of all bars/voices
                	
                    int intervoiceIndexCursor = 0;
                    
                    for(int i = 0; i < 4; i++) {
                		Voice vc = bar.getVoiceAtIndex(i);
                		if(vc == null)
                			continue;
                		
                		Beat bt = vc.getBeatAtIndex(vc.beatCount()-1);
                		if(bt == null)
                			continue;
                		
                		// The >= comparison keeps the maximum. For example, last beats with
                		// indices 3, 5 and 5 give 5, so the second loop fills only the two voices
                		// at 5.
                		if(bt.getIntervoiceDrawingIndex() >= intervoiceIndexCursor)
                			intervoiceIndexCursor = bt.getIntervoiceDrawingIndex();
                    }
                    
                    // now take the biggest intervoice drawing index and set the beats of all voices corresponding to it
                	
                    for(int i = 0; i < 4; i++) {
                		Voice vc = bar.getVoiceAtIndex(i);
                		if(vc == null)
                			continue;
                		
                		Beat bt = vc.getBeatAtIndex(vc.beatCount()-1);
                		if(bt == null)
                			continue;
                		
                		if(bt.getIntervoiceDrawingIndex() == intervoiceIndexCursor)
                			beats[i] = bt;
                    }
	                // The result is true on the last bar even if no voice had a beat to store.
	                IsFound = true;
	        	}
	        }
		}

		return IsFound;
	}
	
	@Override
	public float adjustDragViewsStems(BarRenderer beatBarRenderer) {
		
		if(beatBarRenderer == null || player == null)
			return 0;
		
		ScoreRenderer renderer = player.getScoreRenderer();
		Bar bar = beatBarRenderer.getBar();
		// The stem height is the system height, reduced by 1.5 inter-spaces in phone mode; a 200
		// px system with a 16 px inter-space gives 184. It is stored statically in DragView, so it
		// applies to every drag view.
		float stemHeight = renderer.computeSystemHeightForBarIndex(bar.getIndex());
		if(PlayerActivity.deviceIsInPhoneMode())
			stemHeight -= 1.5f * beatBarRenderer.getInterSpace();
		DragView.setStemHeight(stemHeight);
		
		return stemHeight;
	}
	
	@Override
	public void cancelMultipleSelection() {
		
		for(int i = 0; i < 4; i++) {
			loopBeatBegin[i] = null;
			loopBeatEnd[i] = null;
		}
		loopVoiceBegin = 0;
		loopVoiceEnd = 0;
		// Remove selection on BarViews
		barIndexAtBegin = -1;
		// -1 marks the absence of a selected bar range.
		barIndexAtEnding = -1;
		
		// Runs after the range is reset so the renderers redraw without selection marks.
		refreshBarRenderersForMultipleSelection();
		
		// Re init Multi-beat Array
		refOfbeatsInSelection.clear();
		
		// Only handles attached to a parent are removed from the score view.
		if(leftDragView != null && leftDragView.getParent() != null) {
			player.getScoreRenderer().getScoreView().removeView(leftDragView);
		}

		if(rightDragView != null && rightDragView.getParent() != null) {
			player.getScoreRenderer().getScoreView().removeView(rightDragView);
		}
	}

	@Override
	public void updateLeftDragViewFromRenderer(BarRenderer barRenderer, boolean alignToTop) {
		super.updateLeftDragViewFromRenderer(barRenderer, alignToTop);
		((NotePadActivity)player).updateSelectorViewPosition();
	}
	
	@Override
	public void updateRightDragViewFromRenderer(BarRenderer barRenderer, boolean alignToTop) {
		super.updateRightDragViewFromRenderer(barRenderer, alignToTop);
		((NotePadActivity)player).updateSelectorViewPosition();
	}
}
