/*
 * A horizontal scroll container for the phone score. It forwards scrolls and ordinary touches to
 * its own ScoreRenderer, and turns touches on a selection drag handle into drag callbacks. Every
 * constructor creates the renderer through initVars. In selection mode, each ACTION_DOWN decides
 * whether the gesture belongs to the drag handle. If it does, the rest of the gesture is consumed
 * and reported to the listener in content coordinates, and scrolling stays off until the next down
 * event outside the handle.
 */
package com.prilevio.guitarpro.huawei.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.notepad.views.DragView;

public class ScoreScrollViewPhone extends HorizontalScrollView {
	
	protected boolean inSelectionMode;
	private boolean enableScroll;
	protected ScoreRenderer scoreRenderer;

	public void setInSelectionMode(boolean value) {
		this.inSelectionMode = value;
	}
	public ScoreRenderer getScoreRenderer() {
		return scoreRenderer;
	}

	public void setScoreRenderer(ScoreRenderer scoreRenderer) {
		this.scoreRenderer = scoreRenderer;
	}
	protected DragView.onTouchDragViewListener mListener;
	
	private PointF previousMovedPoint;
	
	/**
	 * If the activity does not implement the drag listener, the error is logged and the previous
	 * listener stays in place.
	 */
	public void setListener(Activity activity) {
		if(activity == this.mListener) return;
		try {
			this.mListener = (DragView.onTouchDragViewListener) activity;
		} catch (ClassCastException e) {
			Log.e("DEBUG", activity.getClass().getName() + " must implement onTouchDragViewListener");
	   }
	}
	
	public ScoreScrollViewPhone(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initVars();
	}

	public ScoreScrollViewPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVars();
	}

	public ScoreScrollViewPhone(Context context) {
		super(context);
		initVars();
	}
	protected void initVars(){
		// The renderer is given this view as its scroll view.
		scoreRenderer=new ScoreRenderer(this.getContext(),this);
		setSmoothScrollingEnabled(true);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The renderer is notified before the base class handles the scroll.
		scoreRenderer.onScrollChanged();
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with an unspecified width and the parent's height spec, so the
		// score content can be wider than the view and scroll horizontally.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		int n = this.getChildCount();
		for (int i = 0; i < n; i++) {
			this.getChildAt(i).measure(
			MeasureSpec.makeMeasureSpec(0, 0),
			heightMeasureSpec);
		}
		
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		ScoreViewLayout scoreViewLayout=(ScoreViewLayout) findViewById(R.id.scoreViewLayout);
		
		if(scoreViewLayout!=null){
			// Placement is invalidated before re-measuring, so the layout does not reuse positions
			// computed for the old size.
			scoreViewLayout.invalidateBarRenderersPlacement();
			scoreViewLayout.measure(MeasureSpec.makeMeasureSpec(0, 0),
		     		MeasureSpec.makeMeasureSpec(scoreViewLayout.getMeasuredHeight(), MeasureSpec.EXACTLY)); 
		}
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    if (inSelectionMode) {
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	            // The scroll offsets are added so the point is in content coordinates rather than
	            // view coordinates.
	            PointF touchPoint = new PointF((this.getScrollX() + ev.getX()), (this.getScrollY() + ev.getY()));
	            // This assumes the listener is a PlayerActivity. enableScroll is recomputed only
	            // on ACTION_DOWN, so the choice holds for the whole gesture.
	            this.enableScroll = ((PlayerActivity)mListener).getSelector().isPointOnDragView(touchPoint)?false:true;
	        }
	    } else {
	    	this.enableScroll = true;
	    }
	
	    if (!this.enableScroll) {
	        PointF touchPoint = new PointF((this.getScrollX() + ev.getX()), (this.getScrollY() + ev.getY()));
	
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	            mListener.onTouchDownDragView();
	        }
	
	        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
	        	// While the selection manager forces cancellation, moves are consumed without a
	        	// callback.
	        	if(PlayerSelectionManagement.forceCancelEvent) return true;
	        	// On the first move of a gesture the previous point equals the current one, so the
	        	// first delta is zero.
	        	if(previousMovedPoint==null) previousMovedPoint=touchPoint;
	            if (DragView.lastDragMovedIsFromLeft()) {
	                mListener.onMoveDragViewFromLeft(touchPoint,previousMovedPoint);
	            } else {
	                mListener.onMoveDragViewFromRight(touchPoint,previousMovedPoint);
	            }
	            previousMovedPoint= new PointF((this.getScrollX() + ev.getX()), (this.getScrollY() + ev.getY()));
	        }
	
	        if (ev.getAction() == MotionEvent.ACTION_UP
	            || ev.getAction() == MotionEvent.ACTION_CANCEL
	            || ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
	            mListener.onTouchUpDragView();
	            // Reset so the next gesture does not start from a stale previous point.
	            previousMovedPoint = null;
	        }
	
	        return true;
	    } else {
	        if(scoreRenderer!=null) scoreRenderer.onTouchEvent(ev);
	        return super.onTouchEvent(ev);
	    }
	}
}
