/*
 * Adjusts the player's multi-bar selection for the note pad. Only the last bar of the score can be
 * selected, and it is selected at its final beats. Drag-view stems are sized from the system
 * height. Clearing a selection resets all loop state and detaches the drag views, and every
 * drag-view update also moves the activity's selector view.
 */
package com.prilevio.guitarpro.huawei.notepad;

import com.prilevio.guitarpro.huawei.notepad.views.DragView;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;
import com.prilevio.guitarpro.huawei.player.PlayerSelectionManagement;
import com.prilevio.guitarpro.huawei.player.ScoreRenderer;
import com.prilevio.guitarpro.huawei.rendering.BarRenderer;
import com.prilevio.guitarpro.huawei.scorestructure.Bar;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

public class NotePadSelectionManagement extends PlayerSelectionManagement
{
	/**
	 * Only the score's last bar is selectable. The first pass finds the highest intervoice drawing
	 * index among the last beats of the four voices. The second pass stores the last beat of each
	 * voice that reaches that index. For example, if voice 0 ends at index 7 and voice 1 at 5,
	 * only voice 0 gets a beat. Other bars return false and leave beatSelected unchanged.
	 */
	@Override
	protected boolean applyRestrictionOnTheSelectedBar(Bar bar, Beat[] beatSelected)
	{
		boolean barIsSelectable = false;

		if(this.player == null)
			return (false);

		/* The last bar is selected to its last beat */
		if (bar.getIndex() == this.player.getScore().barCount() - 1)
        {
			barIsSelectable = true;
			int lastIntervoiceDrawingIndex = 0;
			for (int voiceIndex = 0; voiceIndex < 4; voiceIndex++) {
				Voice voice = bar.getVoiceAtIndex(voiceIndex);
				if (voice == null)
					continue;
				Beat lastBeat = voice.getBeatAtIndex(voice.beatCount() - 1);
				if (lastBeat == null)
					continue;
				if (lastBeat.getIntervoiceDrawingIndex() >= lastIntervoiceDrawingIndex)
					lastIntervoiceDrawingIndex = lastBeat.getIntervoiceDrawingIndex();
			}
			for (int voiceIndex = 0; voiceIndex < 4; voiceIndex++) {
				Voice voice = bar.getVoiceAtIndex(voiceIndex);
				if (voice == null)
					continue;

				Beat lastBeat = voice.getBeatAtIndex(voice.beatCount() - 1);
				if (lastBeat == null)
					continue;
				if (lastBeat.getIntervoiceDrawingIndex() == lastIntervoiceDrawingIndex)
					beatSelected[voiceIndex] = lastBeat;
			}
		}

		return (barIsSelectable);
	}
	
	/**
	 * Starts from the system height of the renderer's bar. In phone mode it subtracts 1.5
	 * inter-spaces, so a height of 300 with a 16 px inter-space gives 276. The result is stored in
	 * DragView and returned, or 0 when the renderer or player is missing.
	 */
	@Override
	public float adjustDragViewsStems(BarRenderer renderer)
	{
		float stemHeight = 0.0f;
		if(renderer == null || this.player == null)
			return (stemHeight);
		
		ScoreRenderer scoreRenderer = this.player.getScoreRenderer();
		
		stemHeight = scoreRenderer.computeSystemHeightForBarIndex(renderer.getBar().getIndex());
		
		/* In phone mode, lower the stem height */
		if (PlayerActivity.deviceIsInPhoneMode())
			stemHeight -= renderer.getInterSpace() * 1.5f;
	    DragView.setStemHeight(stemHeight);
	
	    return (stemHeight);
	}
	
	@Override
	public void cancelMultipleSelection()
	{
	    for (int i = 0; i < 4; i++) {
	        this.loopBeatBegin[i] = null;
	        this.loopBeatEnd[i] = null;
	    }
	    
	    this.loopVoiceBegin = 0;
	    this.loopVoiceEnd = 0;
	    
	    this.barIndexAtBegin = -1;
	    this.barIndexAtEnding = -1;
	    
	    // Renderers are refreshed after the loop state is reset, so they redraw with no selection
	    // before the beat list is cleared.
	    refreshBarRenderersForMultipleSelection();
	    
	    this.refOfbeatsInSelection.clear();
	    
	    // Each drag view is removed only while it is attached to a parent.
	    if (this.leftDragView != null && this.leftDragView.getParent() != null)
	        this.player.getScoreRenderer().getScoreView().removeView(this.leftDragView);
	    if (this.rightDragView != null && this.rightDragView.getParent() != null)
	        this.player.getScoreRenderer().getScoreView().removeView(this.rightDragView);
	}
	
	@Override
	public void updateLeftDragViewFromRenderer(BarRenderer barRenderer, boolean setNeedsPlacement)
	{
		// After the base class places the drag view, the note pad activity repositions its
		// selector to follow it. This cast needs the player to be a NotePadActivity.
		super.updateLeftDragViewFromRenderer(barRenderer, setNeedsPlacement);
		((NotePadActivity)player).updateSelectorViewPosition();
	}
	
	@Override
	public void updateRightDragViewFromRenderer(BarRenderer barRenderer, boolean setNeedsPlacement)
	{
		super.updateRightDragViewFromRenderer(barRenderer, setNeedsPlacement);
		((NotePadActivity)player).updateSelectorViewPosition();
	}
	
}
