/*
 * Fills its whole bounds with half-transparent orange (alpha 127 of 255), marking the cell being
 * edited.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilevio.guitarpro.views.IOSView;

public class EditCursorView extends IOSView {

    private Paint paint;

    /**
     * All three constructors call initVars, so paint exists before drawRect can run.
     */
    public EditCursorView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initVars();
    }

    public EditCursorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initVars();
    }

    public EditCursorView(final Context context) {
        super(context);
        initVars();
    }

    private void initVars() {
        paint = new Paint();
        paint.setColor(Color.argb(127, 255, 165, 0));
    }

    @Override
    protected void drawRect(final Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }
}
