/*
 * Contract for code that places bar renderers and maps between bars, ticks and positions. It
 * converts bar indexes to absolute positions and rectangles, finds the bar or nearest sounding
 * tick under a point or the cursor, refreshes which renderers are visible, and builds the tuning
 * view in vertical or horizontal form.
 */
package com.prilevio.guitarpro.player;

import android.graphics.PointF;
import android.graphics.RectF;

public interface BarRendererManagement {

	public void putCursorAtPoint(PointF point);
	public float absolutePositionOfBar(int bar);
	public float absolutePositionOfBar(int bar, int tickInBar, boolean alignLeft);
	public RectF absoluteRectOfBar(int bar);
	public PointF placeBarRenderersForOrientation(int orientation);
	public int barIndexOfPoint(PointF point);
	public int barIndexOfCursorPosition();
	public int nearestSoundingTickOfPointInBar(PointF point,int barIndex);
	public int nearestSoundingTickOfCursorInBar(int barIndex);
	public void updateVisibleBarRenderer();
	public void updateVisibleBarRendererAddingBetweenRenderers();
	public void updateVisibleBarRendererAllowingAddAndALlowingRemove(boolean allowAdd ,boolean allowRemove);
	public void updateVisibleBarRendererAllowingAddAndAllowingRemove(boolean allowAdd ,boolean allowRemove,RectF newVisibleRext);
	public void updateVisibleBarRendererForVisibleRect(RectF visibleRect);
	public void buildTuningView();
	public void buildVerticalTuningView();
	public void buildHorizontalTuningView();
}
