/*
 * Linear layout that carries a frame rectangle. setFrame ignores a rectangle equal to the current
 * one; otherwise it stores it and invalidates, which redraws but does not request a new layout.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IOSLinearLayout extends LinearLayout {
    protected RectF frame = new RectF(0,0,0,0);

    public RectF getFrame() {
        return frame;
    }

    public void setFrame(RectF f) {
        if (f.equals(frame)) return;

        frame = f;
        invalidate();
    }

    public IOSLinearLayout(Context context) {
        super(context);
    }

    public IOSLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IOSLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
