/*
 * Renders a single-track tablature editor on top of ScoreRenderer and turns touches into beat and
 * string hits for the note-pad screen. buildScoreView_mainThread resets the view and refills
 * graphicLayer with bar renderers through NotePadBarsManagement. It then builds the tuning and
 * capo views, places the bars and notifies the build listener. setStringsCoordinates must run once
 * the main layer holds a bar, so that a tap's y position can be matched to a string. Taps, long
 * taps and double taps are shifted into scrolled content coordinates and handed to
 * scoreViewTapListener, which the build sets to the NotePadActivity instance when one exists.
 */
package com.prilevio.guitarpro.notepad;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.views.EditCursorView;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.player.PlayerSelectionManagement;
import com.prilevio.guitarpro.player.ScoreRenderer;
import com.prilevio.guitarpro.player.ScoreScrollViewPhone;
import com.prilevio.guitarpro.player.ScoreViewLayout;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.rendering.CapoView;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.rendering.HeaderView;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;

public class NotePadRenderer extends ScoreRenderer {
	
	/**
	 * Tap lookup only searches the first voice of a bar.
	 */
	private static final int VOICE_INDEX = 0;
	/**
	 * Y offsets of each string from a bar renderer's top, indexed like the track tuning. It stays
	 * null until setStringsCoordinates runs, and the string lookup returns -1 while it is null or
	 * its length differs from the tuning size.
	 */
	private float[] stringCoordinates;
	
	
	NotePadRenderer(Context c, Object proxyView) {
		super(c, proxyView);	
	}

	@Override
	protected void initVars(Context c, Object proxyView) {
		super.initVars(c, proxyView);
		
		// Six layers are allocated here so graphicLayer is filled before any build;
		// buildScoreView_mainThread replaces them with fresh lists.
		for(int i = 0; i < 6; i++)
			graphicLayer[i] = new BarRendererList();
	}

	public BarRendererList[] getGraphicLayer() {
		return graphicLayer;
	}
	
	public float[] stringCoordinates() {
		return stringCoordinates;
	}
	
	/**
	 * Picks pixel offsets from three dp presets indexed by partitionSize; sizes of 3 or more fall
	 * back to the first preset. For example, partitionSize 1 gives a 32 dp first-bar offset and a
	 * 16 dp tuning inter-space, while partitionSize 5 gives 26 dp and 13 dp.
	 */
	public void computeBarOffsets() {
		// BAR offsets to take cursor and tuning into account
		int[] firstBarOffsets = {26,32,48};
		int[] interSpace = {13,16,19};
		
		this.firstBarOffset = DisplayMetricsHelper.dpToPixel(partitionSize < 3 ? firstBarOffsets[partitionSize] : firstBarOffsets[0]);
		this.lastBarOffset = DisplayMetricsHelper.dpToPixel(30);
		this.tuningInterSpace = (int)DisplayMetricsHelper.dpToPixel(partitionSize < 3 ? interSpace[partitionSize] : interSpace[0]);
	}
	
	@Override
	public void setPartitionSize(int partitionSize) {
		this.partitionSize = partitionSize;
		// Offsets are recomputed as soon as the size changes so the next layout uses matching
		// spacing.
		computeBarOffsets();
	}
	
	@Override
	protected void computeMetricsVars() {
		super.computeMetricsVars();
		
		computeBarOffsets();
	}

	@Override
	public void buildTuningView() {		
		// only vertical tuning
		buildVerticalTuningView();
	}

	@Override
	public void buildCapoView() {
		// The capo view is taken from the activity layout if present, otherwise created once and
		// kept for later calls.
		if(capo == null) {
			capo = (CapoView)PlayerActivity.getInstance().findViewById(R.id.capoView);
			
			if(capo == null)
				capo = new CapoView(context);
		}
		if(score == null)
			return;
		
		if(tuning == null)
			return;

		Track track = score.getTrackByIndex(trackIndex);
		
		if(!track.isStringed())
			return;
		
		float interSpace = tuningInterSpace;
		// The capo band is 1.25 string spacings tall; a 16 px inter-space gives a 20 px band,
		// anchored to the bottom of the header on tablets and of the score view on phones.
		float capoHeigth = 1.25f * interSpace;
		float capoLeft, capoTop;

		if(isTablet) {
			capoLeft = 24f;
			capoTop = header.getFrame().height() - capoHeigth;
		} else {
			capoLeft = tuning.getFrame().left + tuning.getFrame().width() / 2f;
			capoTop = scoreView.getHeight() - capoHeigth;
		}

		capo.setFrame(new RectF(capoLeft, capoTop, capoLeft + 400, capoTop + capoHeigth));
		capo.setInterSpace(interSpace);
		capo.setStringCount(track.stringCount());
		
		capo.setCapoFret(track.getCapo());
		capo.setPartialCapoMask(track.getPartialCapoMask());
		capo.setPartialCapoFret(track.getPartialCapo());

		// if capo is not added to scoreView, let's add it
		if(capo.getParent() != null || scoreView == null)
			capo.requestLayout();
		else
			scoreView.addView(capo);
	}
	@Override
	public void buildScoreView_mainThread(Score score, int trackIndex) {
		// The loading flag rejects a second build while one runs; it is cleared both on the early
		// return for a missing scoreView and at the normal end.
		if(loading) {
			Log.d("DEBUG", "Already loading a score");
			return;
		}
		loading = true;
		
		Track track = score.getTrackByIndex(trackIndex);
		this.score = score;
		
		NotePadActivity notePadActivity = (NotePadActivity) NotePadActivity.getInstance();
		if(notePadActivity != null) {
			conductor = notePadActivity.getConductor();
			buildScoreViewListener = notePadActivity;
			scoreViewTapListener = notePadActivity;
		}
		
		scoreView = (ScoreViewLayout) proxy.findViewById(R.id.scoreViewLayout);
		if(scoreView == null) {
			loading = false;
			return;
		}
		
		scoreView.setScoreRenderer(this);
		scoreView.removeAllViews();
		// removeAllViews just detached the old cursor, so the reference is dropped.
		cursor = null;

		// Header for Tablets
		if(isTablet) {
			header = new HeaderView(context);
			header.setScore(score);
			scoreView.addView(header);
		}	
		
		// Accolades
		if(accolades != null)
			accolades.clear();
		
		hasUpperBand = true; // start the layerCount offset
		hasTablature = true;
		hasSlash = false;
		hasStdNotation = false;
		// With only the upper band and tablature enabled, each staff counts two layers; a
		// two-staff track gives layerCount 4.
		layerCount = track.getStaffCount() * ((hasUpperBand?1:0) + (hasTablature?1:0) + (hasSlash?1:0) + (hasStdNotation?1:0));
		
		// create the layers
		for(int i = 0; i < 6; i++)
			graphicLayer[i] = new BarRendererList();
		
		// Init bar renderer list
		this.barCount = score.barCount(); 
		// Layer 1 is the main layer used for hit tests, string coordinates and bar lookup.
		mainLayerIndex = 1;
		
		// An empty score gets one empty bar so the editor always has a bar for the cursor, and
		// barCount is forced to 1 to match.
		if(barCount == 0) {// if empty track / score
			NotePadBarsManagement.addEmptyNotePadBar(trackIndex);
			barCount = 1;
		}
		else {
			// from the barCount, add all BarRenderers
			Bar bar = null;
			for(int i = 0; i < barCount; i++) {
				for(int j = 0; j < track.getStaffCount(); j++) {
					// Bars missing for a staff are skipped rather than replaced.
					bar = track.getBarAtIndexAndStaffIndex(i, j);
					if(bar != null)
						NotePadBarsManagement.insertNotePadBar(bar);
				}
			}
		}

		// Adjust Scroller offset
		if(isTablet)
			proxy.scrollTo(0, (int) -mTabletHeaderOffset);
		else
			proxy.scrollTo((int)(firstBarOffset()-mCursorOffset), 0);

		// Tuning View
		buildTuningView();
		buildCapoView();
		
		// Bars are placed only after the tuning and capo views exist, since the capo frame reads
		// the tuning frame on phones.
		placeBarRenderersForOrientation(0);						

		loaded = true;
		loading = false;
		
		buildScoreViewListener.onFinishBuildScoreView();
	}
	
	public void refreshScoreView() {
		if(score == null)
			return;
				
		// After edits, this recomputes lookup data and the staff-0 clefs, then reloads barCount
		// before fixing bar indexes and siblings, so the fix sees the new count.
		score.computeLookUpInformations();
		
		score.adjustBarsClefForTrackAtSaffIndex(0);
		
		barCount = score.barCount();
		
		// fix indexes and siblings
		NotePadBarsManagement.fixIndexesAndSiblings();
	}

	private Beat getBeatFromAbsolutePosition(PointF pt) {
		
		// Finds the beat of voice 0 nearest pt.x in the tapped bar; it returns null if the
		// renderer, the bar or the voice is missing or empty. Because the comparison is strict,
		// the first of two equally close beats wins.
		int barIndex = nearestBarIndexOfPoint(pt);
		
		BarRenderer barRenderer = graphicLayer[mainLayerIndex].get(barIndex);
		if(barRenderer == null)
			return null;
		
		Bar bar = barRenderer.getBar();
		if(bar == null)
			return null;
		
		float xOrigin = barRenderer.getFrame().left;
		
		int voiceIndex = VOICE_INDEX;
		if(bar.isVoiceEmpty(voiceIndex))
			return null;
		
		// take first beat as init default value
		int nearestIndex = 0;
		float dst = Math.abs(pt.x - (bar.getVoiceAtIndex(voiceIndex).getBeatAtIndex(0).getxPosition() + xOrigin));
		float leastDst = dst;
		float absPos = 0;
		
		for(Beat beat : bar.getVoiceAtIndex(voiceIndex).getBeats()) {
			absPos = beat.getxPosition() + xOrigin;
			dst = Math.abs(pt.x - absPos);
			
			if( dst < leastDst) {
				leastDst = dst;
				nearestIndex = beat.getIndex();
			}
		}
		
		return bar.getVoiceAtIndex(voiceIndex).getBeatAtIndex(nearestIndex);
	}
	
	private int getNoteStringFromAbsolutePosition(PointF pt) {
		
		int barIndex = nearestBarIndexOfPoint(pt);
		
		// A negative bar index is clamped to the first bar.
		if(barIndex < 0)
			barIndex = 0;
		
		BarRenderer barRenderer = graphicLayer[mainLayerIndex].get(barIndex);
		if(barRenderer == null)
			return 0;
		
		int stringCount = this.score.getTrackByIndex(trackIndex).getTuning().size();
		
		if(stringCoordinates == null)
			return -1;
		
		if(stringCount != stringCoordinates.length)
			return -1;
		
		float yOrigin = barRenderer.getFrame().top;
		float leastDst = Float.MAX_VALUE;
		float dst;
		int index = -1;
		
		// Strings are scanned from the highest index down with a strict comparison, so on a tie
		// the higher index is kept.
		for(int i = stringCount-1; i >= 0; i--) {
			dst = Math.abs(pt.y - (yOrigin + stringCoordinates[i]));
			
			if( dst < leastDst) {
				leastDst = dst;
				index = i;
			}
		}
		
		return index;
	}
	
	/**
	 * Places string i at the first-line offset plus (stringCount-1-i) inter-spaces, taken from the
	 * main layer's first bar. For example, with 6 strings, a first-line offset of 10 and an
	 * inter-space of 8, string 5 sits at 10 and string 0 at 50.
	 */
	public void setStringsCoordinates()
	{
		if(this.score != null && graphicLayer != null)
		{			
			int stringCount = this.score.getTrackByIndex(this.trackIndex).getTuning().size();
			this.stringCoordinates = new float[stringCount];

			// BarRenderer
			BarRenderer barRenderer = graphicLayer[mainLayerIndex].get(0);
			float yCoord = barRenderer.getFirstLineOffset();
			
			for(int i = stringCount-1; i >= 0; i--)
			{
				this.stringCoordinates[i] = yCoord;
				yCoord += barRenderer.getInterSpace();
			}
		}
	}
	
	@Override
	public int barIndexOfCursorPosition() {
		
		// The edit cursor is found by its view tag; without it bar 0 is reported.
		EditCursorView cursor = (EditCursorView) scoreView.findViewWithTag("EDIT_CURSOR");
		if(cursor == null) 
			return 0;
		
		if(isTablet)
			return barIndexOfPoint(new PointF(cursor.getFrame().left, cursor.getFrame().top));
		
		return barIndexOfPoint(new PointF(cursor.getFrame().left, cursor.getFrame().top));
	}
	
	@Override
	public int nearestSoundingTickOfCursorInBar(int barIndex) {
		
		// cursor goes from left to right in Notepad
		
		EditCursorView cursor = (EditCursorView) scoreView.findViewWithTag("EDIT_CURSOR");
		if(cursor == null) 
			return 0;
		
		// Uses the cursor's top-left corner to find the nearest sounding tick inside the given
		// bar.
		return nearestSoundingTickOfPointInBar(new PointF(cursor.getFrame().left, cursor.getFrame().top), barIndex);
	}
	
	@Override
	public int getPartitionSize() {
		return partitionSize;
	}
	
	@Override
	protected void handleTapAtPoint(PointF tapPoint) {
		// Both results go to the listener even when the beat is null or the string is -1.
		int stringIndex = getNoteStringFromAbsolutePosition(tapPoint);
		
		Beat beat = getBeatFromAbsolutePosition(tapPoint);
		scoreViewTapListener.onHandleTapTouchAtPoint(beat, stringIndex);
	}
	
	@Override
	protected void handleLongTapAtPoint(PointF tapPoint) {
		
		// The point arrives in view coordinates and is shifted by the scroll in place, so the
		// caller's object is changed.
		tapPoint.x += proxy.getScrollX();
		tapPoint.y += proxy.getScrollY();
		
		int barIndex = nearestBarIndexOfPoint(tapPoint);
		// The tap is handled only for a bar in range, yet the long-tap callback still runs for any
		// index other than -1.
		if(barIndex >= 0 && barIndex < barCount)
			handleTapAtPoint(tapPoint);
		
		if(barIndex == -1)
			return;
		
		BarRenderer barRenderer = getBarRendererOnMainLayer(barIndex);
		if(barRenderer != null)
			tapPoint.y = barRenderer.getFrame().top + (isTablet?0:barRenderer.getInterSpace());
		
		scoreViewTapListener.onHandleLongTapTouchAtPoint(tapPoint, barIndex);
	}
	
	@Override
	protected void handleTapTouch(MotionEvent evt) {
		PointF tapPoint = new PointF();
		tapPoint.x = evt.getX() + proxy.getScrollX();
		tapPoint.y = evt.getY() + proxy.getScrollY();
		handleTapAtPoint(tapPoint);
	}
	
	@Override
	protected void buildCursorView() {
		// No cursor view for EditCursor in NotePad
	}

	@Override
	public int getTrackIndex() {
		// Only index 0 for Notepad
		return 0;
	}
	
	public void redrawBarRendererAtIndex(int barIndex) {
		
		// Both layer 0 and layer 1 of the bar are marked for redraw.
		getBarRenderer(barIndex, 0).setNeedsDisplay();
		getBarRenderer(barIndex, 1).setNeedsDisplay();
	}
	
	public void redrawBarRenderersInSelection() {
		
		PlayerActivity instance = NotePadActivity.getInstance();
		if(instance == null)
			return;
		
		PlayerSelectionManagement selection = instance.getSelector();
		if(selection == null)
			return;
		
		// The selection range is inclusive at both ends.
		for(int i = selection.getBarIndexAtBegin(); i <= selection.getBarIndexAtEnding(); i++) {
			getBarRenderer(i, 0).setNeedsDisplay();
			getBarRenderer(i, 1).setNeedsDisplay();
		}
	}
	
	@Override
	public void refreshCursorAnimated(boolean isSelectionActivated, boolean animated) {
		
		BarRenderer.clearHighlightedBeat();
		
		NotePadActivity activity = (NotePadActivity) NotePadActivity.getInstance();
		if(activity == null)
			return;
		
		activity.refreshCursorAnimated();
	}

	@Override
	public void onScrollChanged() {
		super.onScrollChanged();
		
		// Any scroll clears the highlighted beat.
		BarRenderer.clearHighlightedBeat();
	}
	
	/**
	 * Scrolls horizontally on phones only when the beat falls within one margin of either edge of
	 * the visible area. Example: a width of 400, a scroll of 100, a beat at 480 and a margin of 30
	 * give rightDst = 400+100-510 = -10. Since that is at most the margin, the view recenters on
	 * xPosAbs minus 200.
	 */
	public void updateContentOffSet(boolean isAnimated, Beat beat, float xPosAbs) {

		if(beat == null)
			return;
		
		if(isTablet)
			return;

		// Will not scroll horizontally as long as the cursor moves in the contentRect of the scrollerView
		float beatXPos = beat.getxPosition();
		Bar bar = beat.getParentVoice().getParentBar();
		BarRenderer barRenderer = getBarRendererOnMainLayer(bar.getIndex());
		
		if(barRenderer == null)
			return;
		
		float xPos = beatXPos + barRenderer.getLeft();
		int oldOffset = proxy.getScrollX();  
		int oldOffSetY = proxy.getScrollY();
		
		float margin = NotePadConstants.STATIC_BEAT_INTERVAL;
		
		int newOffSet = oldOffset;
		float rightDst = proxy.getWidth() + oldOffset - (xPos + margin);
		float leftDst = xPos - oldOffset;
		
		if(leftDst <= margin || rightDst <= margin) {
			
			// The first beat of the first bar scrolls fully left instead of being centered.
			if(bar.getIndex() == 0 && beat.isFirst())
				newOffSet = 0;
			else
				newOffSet = (int)(xPosAbs - (proxy.getWidth()/2.0f));
		}

		if(isAnimated) {
			// Animated scrolling casts the proxy to ScoreScrollViewPhone, which
			// NotePadScrollViewPhone extends.
			ScoreScrollViewPhone proxy = (ScoreScrollViewPhone) this.proxy;
			proxy.setSmoothScrollingEnabled(true);
			proxy.smoothScrollTo(newOffSet,  oldOffSetY);
		}
		else
			proxy.scrollTo(newOffSet,  oldOffSetY);
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap is ignored while a double tap is flagged.
		return !doubleTapOccured && super.onSingleTapUp(e);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
		// Returning false leaves flings unhandled here.
		return false;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// Acts only when the second tap is released, then clears the double-tap flag.
		if(e.getAction() == MotionEvent.ACTION_UP) {
			PointF pt = new PointF();
			pt.x = e.getX() + proxy.getScrollX();
			pt.y = e.getY() + proxy.getScrollY();

			int barIndex = nearestBarIndexOfPoint(pt);
			
			
			BarRenderer barRenderer = getBarRendererOnMainLayer(barIndex);
			if(barRenderer != null)
				pt.y = barRenderer.getFrame().top + (isTablet?0:barRenderer.getInterSpace());
			
			scoreViewTapListener.onHandleDoubleTapTouchAtPoint(pt, barIndex);
			
			doubleTapOccured = false;
		}
		return true;
	}
}
