/*
 * Draws a half-transparent grey pill with a white X across it. The X is inset from every edge by
 * crossOffset and stroked with round caps at strokeWidth. The sizes default to 2 and 8 pixels and
 * take larger fixed values in the layout editor. applyMetrics replaces them with 2 and 8 dp
 * converted to pixels for the activity's display.
 */
package com.prilevio.guitarpro.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;

public class ClearLoopView extends IOSView {
    @NonNull
    private final Paint            paint        = new Paint();
    @NonNull
    private final RectF            contentFrame = new RectF();
             private int            strokeWidth  = 2;
             private int            crossOffset  = 8;

    public ClearLoopView(Context context) {
        super(context);

        initVars();
    }

    public ClearLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVars();
    }

    public ClearLoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initVars();
    }

    private void initVars() {
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        if (isInEditMode()) {
            strokeWidth = 6;
            crossOffset = 24;
        }
    }

    /**
     * Needs to run before drawing for density-correct sizes; at display density 3 it gives a
     * stroke of 6 and an offset of 24 pixels.
     */
    public void applyMetrics(Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        crossOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
    }

    @Override
    protected void drawRect(Canvas canvas) {
        int    w         = getMeasuredWidth();
        int    h         = getMeasuredHeight();
        float  offset    = crossOffset;
        // A radius of half the height fully rounds the short ends, so a square view becomes a
        // circle.
        float  radius    = h / 2.0f;

        // draw background
        paint.setARGB(0x7F, 110, 110, 110);
        paint.setStyle(Paint.Style.FILL);
        contentFrame.set(0, 0, w, h);
        canvas.drawRoundRect(contentFrame, radius, radius, paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        // One diagonal runs from the top-left inset point to the bottom-right one, the other from
        // bottom-left to top-right, both using the same inset.
        canvas.drawLine(offset, offset,     w - offset, h - offset, paint);
        canvas.drawLine(offset, h - offset, w - offset, offset,     paint);
    }
}
