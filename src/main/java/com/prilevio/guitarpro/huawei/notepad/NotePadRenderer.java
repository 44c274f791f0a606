/*
 * Draws a score as tablature for the note pad and turns taps on it into a beat and string for the
 * note pad activity. buildScoreView_mainThread wires the renderer to the activity's conductor and
 * listeners, registers the track's bars with NotePadBarsManagement, then builds tuning, capo and
 * bar placement. setStringsCoordinates must run before taps can resolve a string. Tap, long-tap
 * and double-tap handlers convert screen points to content coordinates, hit-test against the
 * renderers on the main layer, and forward the result to scoreViewTapListener. updateContentOffSet
 * keeps the edited beat visible on phones.
 */
package com.prilevio.guitarpro.huawei.notepad;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.notepad.views.EditCursorView;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;
import com.prilevio.guitarpro.huawei.player.PlayerSelectionManagement;
import com.prilevio.guitarpro.huawei.player.ScoreRenderer;
import com.prilevio.guitarpro.huawei.player.ScoreScrollViewPhone;
import com.prilevio.guitarpro.huawei.player.ScoreViewLayout;
import com.prilevio.guitarpro.huawei.rendering.BarRenderer;
import com.prilevio.guitarpro.huawei.rendering.CapoView;
import com.prilevio.guitarpro.huawei.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.huawei.rendering.HeaderView;
import com.prilevio.guitarpro.huawei.scorestructure.Bar;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;

public class NotePadRenderer extends ScoreRenderer
{
	/**
	 * Y offset of each string, relative to a bar renderer's top edge and indexed like the track
	 * tuning. setStringsCoordinates fills it, and tap handling reads it for every bar.
	 */
	private float[]	stringCoordinates;
	/**
	 * Tap hit-testing only looks at the first voice of a bar.
	 */
	private static final int VOICE_INDEX = 0;

	NotePadRenderer(Context context, Object proxy)
	{
		super(context, proxy);
	}

	/**
	 * Sets up six empty renderer layers; buildScoreView_mainThread replaces them again on each
	 * rebuild.
	 */
	@Override
	protected void initVars(Context context, Object proxy)
	{
		super.initVars(context, proxy);
        for(int i=0; i<6; i++)
            graphicLayer[i] = new BarRendererList();
	}

	public BarRendererList[] getGraphicLayer()
	{
		return (graphicLayer);
	}
	public float[] stringCoordinates()
	{
		return (stringCoordinates);
	}

	/**
	 * Picks dp sizes by partition size, and any size of 3 or more falls back to the first entry.
	 * For example, size 1 gives a 32 dp first-bar offset and a 16 dp tuning inter-space, while
	 * size 5 gives 26 dp and 13 dp.
	 */
	public void computeBarOffsets()
	{
		int[] firstOffsetPartition = { 26, 32, 48 };
		this.firstBarOffset = DisplayMetricsHelper.dpToPixel(this.partitionSize < 3 ? firstOffsetPartition[this.partitionSize] : firstOffsetPartition[0]);
		this.lastBarOffset = DisplayMetricsHelper.dpToPixel(30.0f);
        int[] interSpace = { 13, 16, 19 };
        this.tuningInterSpace = (int) DisplayMetricsHelper.dpToPixel(this.partitionSize < 3 ? interSpace[this.partitionSize] : interSpace[0]);
	}
	
	@Override
	public void setPartitionSize(int partitionSize)
	{
		this.partitionSize = partitionSize;
		computeBarOffsets();
	}

	@Override
	protected void computeMetricsVars()
	{
		super.computeMetricsVars();
		computeBarOffsets();
	}

	/**
	 * Left empty, so the base class builds no cursor view here.
	 */
	@Override
	protected void buildCursorView()
	{
	}

	@Override
	public void buildTuningView()
	{
		buildVerticalTuningView();
	}

    /**
     * Reuses the capo view from the layout, or creates one, before checking for a score, tuning
     * and stringed track. The view can therefore exist even when the method returns early. Its
     * height is 1.25 inter-spaces, so a 16 px inter-space gives a 20 px strip with a fixed width
     * of 400.
     */
    @Override
    public void buildCapoView()
    {
        if (this.capo == null) {
            this.capo = (CapoView) PlayerActivity.getInstance().findViewById(R.id.capoView);
            if (this.capo == null)
                this.capo = new CapoView(this.context);
        }

        // We need a valid score and valid tuning to get a capo
        if (this.score == null)
            return;
        if (this.tuning == null)
            return;

        Track tracko = this.score.getTrackByIndex(this.trackIndex);
        if (tracko.isStringed() == false)
            return;

        float capoSize = (this.tuningInterSpace * 1.25f);
        float leftHandSide, yCoord;
        if (this.isTablet) {
            leftHandSide = 24;
            // On tablets the capo sits at the bottom of the header. On phones it is centred
            // horizontally on the tuning view and sits at the bottom of the score view.
            yCoord = (this.header.getFrame().height() - capoSize);
        }
        else {
            leftHandSide = this.tuning.getFrame().left +this.tuning.getFrame().width()/2;
            yCoord = (this.scoreView.getHeight() - capoSize);
        }

        this.capo.setFrame(new RectF(leftHandSide, yCoord, leftHandSide + 400, yCoord + capoSize));
        this.capo.setInterSpace(this.tuningInterSpace);

        this.capo.setStringCount(tracko.stringCount());
        this.capo.setCapoFret(tracko.getCapo());
        this.capo.setPartialCapoMask(tracko.getPartialCapoMask());
        this.capo.setPartialCapoFret(tracko.getPartialCapo());

        // The capo is added only once. Later calls just request a new layout for the view that is
        // already attached.
        if (this.capo.getParent() == null && this.scoreView != null)
            this.scoreView.addView(this.capo);
        else
            this.capo.requestLayout();
    }


    @Override
	public void buildScoreView_mainThread(Score score, int trackIndex)
	{
		// Guards against a second build starting while one is in progress; every exit path below
		// clears the flag again.
		if(loading)
		{
			Log.d("DEBUG", "Already loading a score");
			return;
		}
		loading = true;

		Track track = score.getTrackByIndex(trackIndex);
		this.score = score;

		NotePadActivity na = (NotePadActivity) NotePadActivity.getInstance();
		if (na != null) {
			this.conductor = na.getConductor();
			this.buildScoreViewListener = na;
			this.scoreViewTapListener = na;
		}
		
		// Without the score layout there is nothing to build into, so the method resets the
		// loading flag and stops.
		this.scoreView = ((ScoreViewLayout) this.proxy.findViewById(R.id.scoreViewLayout));
		if(this.scoreView == null)
		{
			loading = false;
			return;
		}
		
		this.scoreView.setScoreRenderer(this);
        this.scoreView.removeAllViews();
		
		this.cursor = null;
		if(isTablet)
		{
			this.header = new HeaderView(this.context);
			this.header.setScore(score);
			this.scoreView.addView(this.header);
		}

		if (this.accolades != null)
			this.accolades.clear();

        // The note pad shows only the upper band and the tablature, so each staff contributes two
        // layers.
        this.hasUpperBand = true;
        this.hasTablature = true;
        this.hasSlash = false;
        this.hasStdNotation = false;

		this.layerCount = track.getStaffCount()* (((this.hasUpperBand ? 1 : 0) + (this.hasTablature ? 1 : 0) + (this.hasSlash ? 1 : 0) + (this.hasStdNotation ? 1
				: 0)));
		
		for(int i=0; i<6; i++)
			this.graphicLayer[i] = new BarRendererList();

		this.barCount = score.barCount();
        // Layer 1 is the main layer that tap hit-testing, string coordinates and drag-view lookups
        // use.
        this.mainLayerIndex = 1;

		//Building NotePadBars here
		if(this.barCount == 0)
		{
			NotePadBarsManagement.addEmptyNotePadBar(trackIndex);
			this.barCount = 1;
		}
		else
		{
			for(int i=0; i < this.barCount; i++)
			{
				for(int j=0; j<track.getStaffCount(); j++)
				{
					Bar bar = track.getBarAtIndexAndStaffIndex(i, j);
					if(bar == null)
						continue;
					NotePadBarsManagement.insertNotePadBar(bar);
				}
			}
		}
		
		// Tablets scroll up past the header. Phones scroll horizontally so the first bar lines up
		// with the cursor offset.
		if (isTablet)
			this.proxy.scrollTo(0, (int) -this.mTabletHeaderOffset);
		else
			this.proxy.scrollTo((int) (firstBarOffset() - this.mCursorOffset), 0);

		buildTuningView();
        buildCapoView();
		placeBarRenderersForOrientation(0);
        this.loaded = true;
		
		// The loading flag is cleared before the listener is notified, so the listener may start
		// another build.
		loading = false;
		this.buildScoreViewListener.onFinishBuildScoreView();
	}
	
	/**
	 * Recomputes the score's lookup data and the clefs on staff 0 after an edit, then reindexes
	 * the note pad bars to match the new bar count.
	 */
	public void refreshScoreView()
	{
		if(this.score == null)
			return;
		
		this.score.computeLookUpInformations();
		this.score.adjustBarsClefForTrackAtSaffIndex(0);
		this.barCount = this.score.barCount();
		NotePadBarsManagement.fixIndexesAndSiblings();
	}
	
	/**
	 * Measures the horizontal distance from the tap to each beat of voice 0 in the nearest bar,
	 * adding the renderer's left edge. For example, with the renderer at x=100 and beats at 10 and
	 * 50, a tap at 140 is 30 and 10 away, so the second beat is returned. The method returns null
	 * when there is no renderer or bar, or when the voice is empty.
	 */
	private Beat getBeatFromAbsolutePosition(PointF tapPos)
	{
		int nearestBarIndex = nearestBarIndexOfPoint(tapPos);
		BarRenderer renderer = this.graphicLayer[this.mainLayerIndex].get(nearestBarIndex);
		if(renderer == null)
			return (null);

		Bar bar = renderer.getBar();
		if(bar == null)
			return (null);
		//Find the nearest beat
		float rendererPosX = renderer.getFrame().left;
		int beatIndex = 0;
        if(bar.isVoiceEmpty(VOICE_INDEX))
            return null;
        Voice voice = bar.getVoiceAtIndex(VOICE_INDEX);
        Beat beat = voice.getBeatAtIndex(0);
		float cursorPos = beat.getxPosition() + rendererPosX;
		float minDistance = cursorPos;
		for (Beat b : voice.getBeats())
        {
			float distance = Math.abs(tapPos.x - (b.getxPosition() + rendererPosX));
			if(distance < minDistance)
			{
				minDistance = distance;
				beatIndex = b.getIndex();
			}
		}

        return voice.getBeatAtIndex(beatIndex);
	}
	
	/**
	 * Returns 0 when no renderer is found. It returns -1 when string coordinates were never
	 * computed or no longer match the tuning's string count.
	 */
	private int getNoteStringFromAbsolutePosition(PointF tapPos)
	{
		int nearestBarIndex = nearestBarIndexOfPoint(tapPos);
		if(nearestBarIndex < 0)
			nearestBarIndex = 0;
		BarRenderer renderer = this.graphicLayer[this.mainLayerIndex].get(nearestBarIndex);
		if(renderer == null)
			return (0);

		Track track = score.getTrackByIndex(trackIndex);
		int stringCount = track.getTuning().size();

		if(stringCoordinates == null)
			return -1;
		if(stringCount != stringCoordinates.length)
			return -1;

		//Find the nearest string
		float posY = renderer.getFrame().top;
		int stringIndex = -1;
		float minDistance = posY;
		// Scans from the highest string index down, and the strict comparison keeps the first
		// match on a tie.
		for(int i = stringCount - 1; i >= 0; i--)
		{
			float distance = Math.abs(tapPos.y - (stringCoordinates[i] + posY));
			if(distance < minDistance)
			{
				minDistance = distance;
				stringIndex = i;
			}
		}

		return (stringIndex);
	}
	
	/**
	 * Uses the first renderer on the main layer as the pattern for all bars. The highest string
	 * index gets the first line offset, and each lower index sits one inter-space further down.
	 * With 6 strings, an offset of 20 and an inter-space of 16, this gives [100, 84, 68, 52, 36,
	 * 20].
	 */
	public void setStringsCoordinates()
	{
		if(score == null || graphicLayer == null)
			return;
		
		Track track = score.getTrackByIndex(trackIndex);
		int stringCount = track.getTuning().size();
		stringCoordinates = new float[stringCount];

		BarRenderer renderer = this.graphicLayer[this.mainLayerIndex].get(0);
		float yPosition = renderer.getFirstLineOffset();
		for(int i=stringCount-1; i >= 0; i--)
		{
			stringCoordinates[i] = yPosition;
            yPosition += renderer.getInterSpace();
        }

	}

	/**
	 * Locates the edit cursor view by its tag and maps the top-left of its frame to a bar,
	 * returning 0 when no cursor is present.
	 */
	@Override
	public int barIndexOfCursorPosition()
	{
		EditCursorView ecv = (EditCursorView) this.scoreView.findViewWithTag("EDIT_CURSOR");
		if(ecv == null)
			return 0;
		
		if(this.isTablet)
		{
			PointF cursorPos = new PointF(ecv.getFrame().left, ecv.getFrame().top);
			return (barIndexOfPoint(cursorPos));
		}
		else
		{
			PointF cursorPos = new PointF(ecv.getFrame().left, ecv.getFrame().top);
			return (barIndexOfPoint(cursorPos));
		}
	}
	
	/**
	 * Uses the edit cursor's top-left corner, the same point as barIndexOfCursorPosition, to find
	 * the nearest sounding tick in the given bar.
	 */
	@Override
	public int nearestSoundingTickOfCursorInBar(int barIndex)
	{
		EditCursorView ecv = (EditCursorView) this.scoreView.findViewWithTag("EDIT_CURSOR");
		if(ecv == null)
			return 0;
		
		PointF cursorPos = new PointF(ecv.getFrame().left, ecv.getFrame().top);
		return (nearestSoundingTickOfPointInBar(cursorPos, barIndex));
	}

	/**
	 * Reports track 0 whatever the trackIndex field holds.
	 */
	@Override
	public int getTrackIndex()
	{
		return (0);
	}

	@Override
	public int getPartitionSize()
	{
		return (partitionSize);
	}

	/**
	 * Expects content coordinates, meaning the scroll offset has already been added. The listener
	 * may receive a null beat or a string of -1.
	 */
	@Override
	protected void handleTapAtPoint(PointF touchPoint)
	{
		int noteString = getNoteStringFromAbsolutePosition(touchPoint);
		Beat tappedBeat = getBeatFromAbsolutePosition(touchPoint);
		scoreViewTapListener.onHandleTapTouchAtPoint(tappedBeat, noteString);

	}

	@Override
	protected void handleLongTapAtPoint(PointF touchPoint)
	{
		// Shifts the caller's point into content coordinates in place.
		touchPoint.x += this.proxy.getScrollX();
		touchPoint.y += this.proxy.getScrollY();
		int barIndex = nearestBarIndexOfPoint(touchPoint);
		// A long tap on a valid bar first goes through the normal tap path, so the beat and string
		// are chosen before the long-tap callback.
		if(barIndex >= 0 && barIndex < barCount)
			handleTapAtPoint(touchPoint);
		if(barIndex == -1)
			return;

		BarRenderer renderer = getBarRendererOnMainLayer(barIndex);
		// Before the point reaches the listener, its y is snapped to the bar's top edge, plus one
		// inter-space on phones.
		if(renderer != null)
			touchPoint.y =  renderer.getFrame().top + (isTablet ? 0 : renderer.getInterSpace());

		scoreViewTapListener.onHandleLongTapTouchAtPoint(touchPoint, barIndex);
	}

	@Override
	protected void handleTapTouch(MotionEvent ev)
	{
		PointF tapPoint = new PointF(ev.getX() + this.proxy.getScrollX(), ev.getY() + this.proxy.getScrollY());
		handleTapAtPoint(tapPoint);
	}

	/**
	 * Ignores both flags. It drops the highlighted beat and lets the note pad activity redraw its
	 * cursor.
	 */
	@Override
	public void refreshCursorAnimated(boolean animated, boolean refreshBarShape)
	{
		BarRenderer.clearHighlightedBeat();

		NotePadActivity na = (NotePadActivity) NotePadActivity.getInstance();
		if(na == null)
			return;
		na.refreshCursorAnimated();
	}

	@Override
	public void onScrollChanged()
	{
		super.onScrollChanged();
		BarRenderer.clearHighlightedBeat();
	}

	/**
	 * Phone only. If the beat lies within STATIC_BEAT_INTERVAL of either edge of the viewport, the
	 * view re-centres on maxPosX, or snaps to 0 for the first beat of bar 0. Otherwise the current
	 * scroll stays. The vertical offset is never changed.
	 */
	public void updateContentOffSet(boolean animated, Beat currentBeat, float maxPosX)
	{
		if(currentBeat == null)
			return;
		if(this.isTablet)
			return;
		
		float beatPosX = currentBeat.getxPosition();
		Voice voice = currentBeat.getParentVoice();
		Bar bar = voice.getParentBar();
		BarRenderer renderer = getBarRendererOnMainLayer(bar.getIndex());
		if(renderer == null)
			return;
		
		float newOffsetX = 0, newOffsetY = 0;
		float beatScreenPosX = renderer.getLeft() + beatPosX;

		newOffsetX = this.proxy.getScrollX();
		newOffsetY = this.proxy.getScrollY();
		float bottomSpace = this.proxy.getWidth() + newOffsetX - (beatScreenPosX + NotePadConstants.STATIC_BEAT_INTERVAL);
		if (beatScreenPosX - newOffsetX <= NotePadConstants.STATIC_BEAT_INTERVAL || bottomSpace <= NotePadConstants.STATIC_BEAT_INTERVAL)
        {
			newOffsetX = 0;
			//Snap the proxy to "x=0" for the first beat of the first bar, otherwise center on the given position
			if (bar.getIndex() != 0 || !currentBeat.isFirst())
				newOffsetX = (int) (maxPosX - this.proxy.getWidth() / 2.0f);
		}

		if(animated)
		{
			// This cast needs a phone scroll view as the proxy, and tablets have already returned
			// above.
			ScoreScrollViewPhone proxyView = (ScoreScrollViewPhone) this.proxy;
			proxyView.setSmoothScrollingEnabled(true);
			proxyView.smoothScrollTo((int) newOffsetX, (int) newOffsetY);
		}
		else
			this.proxy.scrollTo((int) newOffsetX, (int) newOffsetY);
	}

    /**
     * Marks the renderers on layers 0 and 1 for redraw, the two layers built per staff.
     */
    public void redrawBarRendererAtIndex(int index)
    {
		BarRenderer renderer = getBarRenderer(index, 0);
        renderer.setNeedsDisplay();
        renderer = getBarRenderer(index, 1);
        renderer.setNeedsDisplay();
    }
	
	public void redrawBarRenderersInSelection()
	{
		PlayerActivity playerActivity = NotePadActivity.getInstance();
		if (playerActivity == null)
			return;

		PlayerSelectionManagement selectionManager = playerActivity.getSelector();
		if (selectionManager == null)
			return;

		// The range is inclusive at both ends, and both renderer layers are redrawn for each bar.
		for (int i = selectionManager.getBarIndexAtBegin(); i <= selectionManager.getBarIndexAtEnding(); i++)
        {
			BarRenderer renderer = getBarRenderer(i, 0);
			renderer.setNeedsDisplay();
            renderer = getBarRenderer(i, 1);
            renderer.setNeedsDisplay();
        }
	}
	
	/************ Overrides of the touch listeners *****************/
	
	@Override
	public boolean onSingleTapUp(MotionEvent ev)
	{
		// Suppresses single-tap handling while a double tap is being processed.
		if (doubleTapOccured)
			return false;
		
		return super.onSingleTapUp(ev);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
	    // Acts only when the second tap of the double tap is released, using the same y snapping
	    // as a long tap. The method returns true so it consumes every event of the gesture.
	    if (e.getAction() == MotionEvent.ACTION_UP)
		{
	    	PointF tapPoint = new PointF(e.getX() + this.proxy.getScrollX(), e.getY() + this.proxy.getScrollY());
	    	int barIndex = nearestBarIndexOfPoint(tapPoint);
	    	BarRenderer renderer = getBarRendererOnMainLayer(barIndex);
	    	if(renderer != null)
				tapPoint.y =  renderer.getFrame().top + (isTablet ? 0 : renderer.getInterSpace());
	    	scoreViewTapListener.onHandleDoubleTapTouchAtPoint(tapPoint, barIndex);
	    	doubleTapOccured = false;
	    }
    
	    return true;
	}
	/**
	 * Reports flings as unhandled and does nothing with them.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}
}
