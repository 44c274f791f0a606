/*
 * Scrolls the score horizontally and decides, gesture by gesture, whether a touch scrolls the
 * score or drags a selection handle. In selection mode, a press that lands on a drag view, as
 * found through the PlayerActivity selector, turns scrolling off for that gesture. The down, move
 * and release events then go to the listener in content coordinates. Otherwise the ScoreRenderer
 * sees each event before the scroll view handles it, and scroll changes are forwarded to the
 * renderer too. Every constructor creates the renderer, and setListener must be given an activity
 * that implements onTouchDragViewListener before selection drags can work.
 */
package com.prilevio.guitarpro.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.views.DragView;

public class ScoreScrollViewPhone extends HorizontalScrollView {

    // mListener pour la communication avec l'activite qui affiche le scoreView
    protected DragView.onTouchDragViewListener mListener;

    private boolean enableScroll;
    protected boolean inSelectionMode;
    private PointF previousMovedPoint;

    /**
     * A repeated activity returns early; an activity that does not implement the interface is
     * logged, and the previous listener is kept.
     */
    public void setListener(Activity activity) {
        if (activity == mListener) {
            return;
        }

        // Do Check before assigning mListener
        try {
            mListener = (DragView.onTouchDragViewListener) activity;
        } catch (ClassCastException e) {
            Log.e("DEBUG", activity.getClass().getName() + " must implement onTouchDragViewListener");
        }
    }

    /**
     * Turning selection mode on takes effect at the next ACTION_DOWN; turning it off re-enables
     * scrolling on the very next event.
     */
    public void setInSelectionMode(boolean inSelectionMode) {
        this.inSelectionMode = inSelectionMode;
    }

    //------------------------------------------------------------------------------
    // Affichage
    //------------------------------------------------------------------------------

    protected ScoreRenderer scoreRenderer;

    public ScoreRenderer getScoreRenderer() {
        return scoreRenderer;
    }

    public void setScoreRenderer(ScoreRenderer scoreRenderer) {
        this.scoreRenderer = scoreRenderer;
    }

    //------------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------------

    public ScoreScrollViewPhone(Context context, AttributeSet attrs, int defStyle) {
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

    /**
     * Every constructor runs this, so scoreRenderer is set before any scroll or touch callback;
     * the renderer gets this view as its delegate.
     */
    protected void initVars() {
        scoreRenderer = new ScoreRenderer(getContext(), this);
        setSmoothScrollingEnabled(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
    }

    //------------------------------------------------------------------------------
    // Layout
    //------------------------------------------------------------------------------

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        scoreRenderer.onScrollChanged();
        super.onScrollChanged(l, t, oldl, oldt);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered; children get an unspecified width, so the score can be
        // wider than the screen and scroll sideways, while keeping the parent's height spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // On a size change the bar placement is invalidated, and the score layout is re-measured
        // at its current height with its width left free.
        final ScoreViewLayout scoreViewLayout = (ScoreViewLayout) findViewById(R.id.scoreViewLayout);
        if (scoreViewLayout != null) {
            scoreViewLayout.invalidateBarRenderersPlacement();
            scoreViewLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(scoreViewLayout.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    //------------------------------------------------------------------------------
    // Events Management
    //------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (inSelectionMode) {

            // In selection mode the scroll decision is made only on ACTION_DOWN and kept in
            // enableScroll for the rest of the gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // regarder si onDown etait sur un DragView.
                PointF pdown = new PointF(this.getScrollX()+event.getX(), this.getScrollY()+event.getY());
                enableScroll = !((PlayerActivity)mListener).getSelector().isPointOnDragView(pdown);
            }

        } else {
            // not in SelectionMode : scroll enabled
            enableScroll = true;
        }

        // During a handle drag every event is consumed here, so the view never scrolls and the
        // renderer never sees the event.
        if (!enableScroll) {
            PointF point = new PointF(this.getScrollX()+event.getX(), this.getScrollY()+event.getY());

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mListener.onTouchDownDragView();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) { // move Point A
                // While forceCancelEvent is set, moves are swallowed without reaching the
                // listener.
                if (PlayerSelectionManagement.forceCancelEvent) {
                    return true; // événement a été consommé
                }
                // The first move of a drag uses the current point as the previous one, so the
                // listener sees no movement on that step.
                if (previousMovedPoint == null) {
                    previousMovedPoint = point;
                }

                // Which handle moves comes from DragView's record of the last drag, not from this
                // event.
                if (DragView.lastDragMovedIsFromLeft()) {
                    mListener.onMoveDragViewFromLeft(point, previousMovedPoint);
                }

                else {
                    mListener.onMoveDragViewFromRight(point, previousMovedPoint);
                }
                // Becomes the previous point for the next move; it equals point but is a separate
                // object.
                previousMovedPoint = new PointF(this.getScrollX() + event.getX(), this.getScrollY() + event.getY());
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_UP)
            { // touche relaché
                // Clearing the previous point on release means the next drag starts with no
                // movement carried over.
                previousMovedPoint = null;
                mListener.onTouchUpDragView();
            }

            return true;
        }

        // Outside a drag, the renderer sees the event first and the base class then scrolls.
        if (scoreRenderer != null) {
            scoreRenderer.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any

        return super.performClick();
    }
   
}
