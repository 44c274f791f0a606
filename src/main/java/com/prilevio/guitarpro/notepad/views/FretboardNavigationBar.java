/*
 * Draws a translucent cursor over a dark strip to show which part of the associated fretboard
 * editor is visible in its scroll view, and scrolls that view when the strip is dragged. Both
 * setters must be called before drawing or touch handling does anything. onDraw turns the scroll
 * offset and viewport width into fractions of the fretboard width, and onTouchEvent turns drag
 * distance back into a scroll position, then invalidates so the cursor redraws.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilevio.guitarpro.views.IOSLinearLayout;

public class FretboardNavigationBar extends IOSLinearLayout {

	final private Paint paint=new Paint();
	private FretboardEditor associatedFretboard = null;
	private FretboardScrollView associatedFretboardScrollView = null;
	private PointF previousMovedPoint = null;
	final private RectF cursorFrame = new RectF();

	public FretboardNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVars();
	}
	
	public FretboardNavigationBar(Context context) {
		super(context);
		initVars();
	}
	
	public void setAssociatedFretboard(FretboardEditor obj) {
		this.associatedFretboard = obj;
	}
	
	public void setAssociatedFretboardScrollView(FretboardScrollView obj) {
		this.associatedFretboardScrollView = obj;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Only draw if the associated objects are set
		if (this.associatedFretboard!=null && this.associatedFretboardScrollView != null) {
			float offX = this.associatedFretboardScrollView.getScrollX();
			float offW = this.associatedFretboardScrollView.getWidth();
			float max = this.getWidth();
			// Example: fretboard 1500 wide, scrolled to 300, viewport 500, bar 750 wide gives
			// fractions 0.2 and 0.533, so the cursor spans 150 to 400.
			float left = offX/this.associatedFretboard.getWidth();
			float right = (offX+offW)/this.associatedFretboard.getWidth();
			
			this.cursorFrame.set(left*max, 0, right*max,getHeight());
	        paint.setColor(Color.argb(50, 255, 255, 255));
	        canvas.drawRect(this.cursorFrame, paint);
		}
	}
	
	/**
	 * Takes the size from each spec whatever its mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MUST call this method with the computed width and height.
        setMeasuredDimension(
        			View.MeasureSpec.getSize(widthMeasureSpec),
        			View.MeasureSpec.getSize(heightMeasureSpec)
        );
	}

	private void initVars() {
        setBackgroundColor(Color.rgb(54, 54, 54));
		
        //-- Disable the default scroll bar
        setHorizontalScrollBarEnabled(false);
        
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any touch passing through the bar counts as a press for the fretboard's listener.
		if (this.associatedFretboard != null)
			this.associatedFretboard.hasPressedDown();
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if ((this.associatedFretboard == null) || (this.associatedFretboardScrollView == null))
			return true;
        
        // Clearing the point on a new press stops a drag from continuing from where the last
        // gesture ended.
        if ( event.getAction() == MotionEvent.ACTION_DOWN )	//-- Reset the previous moved point then
	   		 this.previousMovedPoint = null;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			PointF currentPoint = new PointF(event.getX(),event.getY());
			if (this.previousMovedPoint == null)                       
				previousMovedPoint = new PointF(event.getX(),event.getY());

			float deltaX = ( previousMovedPoint.x - currentPoint.x );
		    	
			// The stored point only advances past the 5 pixel threshold, so small moves add up
			// until they trigger a scroll.
			if (Math.abs(deltaX) > 5) {
				// A rightward drag gives a negative deltaX and moves the cursor right; the clamp
				// keeps the scroll within the fretboard's width.
				float alpha = (this.cursorFrame.left - deltaX ) / this.getWidth();
				if (alpha < 0 )  alpha = 0;
				if (alpha > 1 )  alpha = 1;
				this.associatedFretboardScrollView.scrollTo((int)( associatedFretboard.getWidth()*alpha) , this.associatedFretboardScrollView.getScrollY() );
				previousMovedPoint = currentPoint;
				this.invalidate();
			}
		}
		return true;
	}

}
