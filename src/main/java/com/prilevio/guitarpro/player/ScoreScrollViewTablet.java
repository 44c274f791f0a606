/*
 * Scrolls the score vertically and splits touches between scrolling and dragging selection
 * handles, as the horizontal phone view does. Children are measured at this view's width with a
 * free height, and the renderer then recomputes the scroll height. initScoreRenderer creates the
 * renderer only when none is set, and every constructor calls it. Scroll changes are forwarded to
 * the renderer when one is set. The previous drag point is cleared on ACTION_DOWN rather than on
 * release.
 */
package com.prilevio.guitarpro.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.views.DragView;

public class ScoreScrollViewTablet extends ScrollView {

    // mListener pour la communication avec l'activite qui affiche le scoreView
    protected DragView.onTouchDragViewListener mListener;

    private boolean enableScroll;
    protected boolean inSelectionMode;
    private PointF previousMovedPoint;

    /**
     * A repeated activity returns early; an activity lacking the interface is logged, and the old
     * listener is kept.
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

    /**
     * Creating the renderer only when none is set means a second call keeps the existing renderer.
     */
    public void initScoreRenderer() {
        if (scoreRenderer == null) {
            scoreRenderer = new ScoreRenderer(getContext(), this);
        }
    }

    //------------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------------

    public ScoreScrollViewTablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVars();
    }

    public ScoreScrollViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVars();
    }

    public ScoreScrollViewTablet(Context context) {
        super(context);
        initVars();
    }

    protected void initVars() {
        initScoreRenderer();
        setSmoothScrollingEnabled(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
    }

    //------------------------------------------------------------------------
    //                        Autres events
    //------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size offered; children keep the width spec but get an unspecified height, so
        // the score can be taller than the screen.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        // update computed height
        if (scoreRenderer != null) {
            // Runs after the children are measured, so the renderer works from their new sizes.
            scoreRenderer.computeScoreViewScrollHeight();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Invalidates the bar placement and re-measures the score layout at its current width with
        // its height left free.
        final ScoreViewLayout scoreViewLayout = (ScoreViewLayout) findViewById(R.id.scoreViewLayout);
        if (scoreViewLayout != null) {
            scoreViewLayout.invalidateBarRenderersPlacement();
            scoreViewLayout.measure(MeasureSpec.makeMeasureSpec(scoreViewLayout.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scoreRenderer != null) {
            scoreRenderer.onScrollChanged();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (inSelectionMode) {

            // In selection mode the scroll decision is made only on ACTION_DOWN; leaving selection
            // mode re-enables scrolling on the very next event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // regarder si onDown etait sur un DragView.
                PointF pdown = new PointF(this.getScrollX()+event.getX(), this.getScrollY()+event.getY());
                enableScroll = !((PlayerActivity)mListener).getSelector().isPointOnDragView(pdown);
            }

        } else {
            // not in SelectionMode : scroll enabled
            enableScroll = true;
        }

        // Every event of a handle drag is consumed here, so neither the ScrollView nor the
        // renderer sees it.
        if (!enableScroll) {
            PointF point = new PointF(this.getScrollX()+event.getX(), this.getScrollY()+event.getY());

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Cleared at the start of each drag, so the first move reports no movement.
                previousMovedPoint = null;
                mListener.onTouchDownDragView();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) { // move Point A
                // Moves are swallowed while forceCancelEvent is set.
                if (PlayerSelectionManagement.forceCancelEvent) {
                    return true; // événement a été consommé
                }
                if (previousMovedPoint == null) {
                    previousMovedPoint = point;
                }

                // The drag direction comes from DragView's last recorded drag.
                if (DragView.lastDragMovedIsFromLeft()) {
                    mListener.onMoveDragViewFromLeft(point, previousMovedPoint);
                }

                else {
                    mListener.onMoveDragViewFromRight(point, previousMovedPoint);
                }
                previousMovedPoint = new PointF(this.getScrollX() + event.getX(), this.getScrollY() + event.getY());
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_UP) { // touche relaché
                // Release notifies the listener; previousMovedPoint stays as it is until the next
                // ACTION_DOWN clears it.
                mListener.onTouchUpDragView();
            }

            return true;
        }

        // Outside a drag, the renderer sees the event before the ScrollView scrolls.
        if (scoreRenderer != null) {
            scoreRenderer.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }
   
}
