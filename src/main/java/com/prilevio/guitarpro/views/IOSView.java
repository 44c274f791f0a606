/*
 * Base view that keeps a frame rectangle, measures itself to that frame when it is non-empty, and
 * hands drawing to the abstract drawRect, which runs only while the view is visible. Setting a
 * different frame schedules a redraw through postInvalidate, which may be called from outside the
 * UI thread. An equal frame changes nothing.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public abstract class IOSView extends View {
    protected RectF frame = new RectF(0,0,0,0);

    public RectF getFrame() {
        return frame;
    }

    public void setFrame(RectF f) {
        if (f.equals(frame)) return;

        frame = f;
        setNeedsUpdate(true);
    }

    public RectF getBounds() {
        return new RectF(0,0,frame.width(),frame.height());
    }

    /**
     * Resizes while keeping the top-left corner; because this goes through setFrame, an unchanged
     * size causes no redraw.
     */
    public void setBounds(RectF b) {
        setFrame(new RectF(frame.left, frame.top, frame.left + b.width(), frame.top + b.height()));
    }

    public IOSView(Context context) {
        super(context);
    }

    public IOSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IOSView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract void drawRect(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        int visibility = getVisibility();
        if (visibility == INVISIBLE || visibility == GONE) return;

        drawRect(canvas);
    }

    public void setNeedsUpdate(boolean needs) {
        if (needs) postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A frame with zero or negative width or height counts as empty and falls back to standard
        // View measurement.
        if (!frame.isEmpty()) {
            setMeasuredDimension((int)frame.width(), (int)frame.height());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
