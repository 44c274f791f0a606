/*
 * Displays the loop's bar range as "first : last" in 1-based numbers, in bold white text on a
 * half-transparent grey rounded box. The begin and end indexes are set separately, and nothing is
 * drawn while either of them is -1. Sizes default to fixed pixels, take larger sample values in
 * the layout editor, and are converted from dp for the activity's display by applyMetrics.
 */
package com.prilevio.guitarpro.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;

public class LoopInfoView extends IOSView {
             private int            loopBarIndexBegin   = 0;
             private int            loopBarIndexEnd     = 0;
    @NonNull
    private final RectF            contentFrame        = new RectF();
    @NonNull
    private final Paint            paint               = new Paint();
             private int            offset              = 0;
             private int            radius              = 12;
             private int            textSize            = 16;

    public LoopInfoView(Context context) {
        super(context);

        initVars();
    }

    public LoopInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVars();
    }

    public LoopInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initVars();
    }

    private void initVars() {
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        paint.setAntiAlias(true);

        if (isInEditMode()) {
            loopBarIndexBegin = 2;
            loopBarIndexEnd = 26;
            radius = 24;
            textSize = 32;
        }
    }

    public void applyMetrics(Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converting 0 dp always gives 0, so the box fills the whole view.
        offset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics);
        radius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
    }

    public void setLoopBarIndexBegin(int value) {
        // Only a real change requests a new layout and a redraw.
        if (loopBarIndexBegin != value) {
            loopBarIndexBegin = value;
            requestLayout();
            invalidate();
        }
    }

    public void setLoopBarIndexEnd(int value) {
        if (loopBarIndexEnd != value) {
            loopBarIndexEnd = value;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void drawRect(Canvas canvas) {
        // Either index at -1 leaves the view blank, background included.
        if (loopBarIndexBegin == -1 || loopBarIndexEnd == -1) return;

        int    w         = getMeasuredWidth();
        int    h         = getMeasuredHeight();

        // draw background
        paint.setARGB(0x7F, 110, 110, 110);
        paint.setStyle(Paint.Style.FILL);
        contentFrame.set(0, offset, w - offset, h);
        canvas.drawRoundRect(contentFrame, radius, radius, paint);

        // draw text
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(textSize);
        // Indexes are 0-based, so begin 2 and end 26 read "3 : 27".
        String text = String.valueOf((loopBarIndexBegin+1)+" : "+(loopBarIndexEnd+1));
        // Half of descent plus ascent is negative, so subtracting it moves the baseline down and
        // centers the glyphs vertically in the box; x centers the measured text width.
        float offsetY = (paint.descent() + paint.ascent()) / 2;
        float offsetX = paint.measureText(text);
        canvas.drawText(text, (w-offsetX-offset)/2.0f, (h+offset)/2.0f-offsetY, paint);
    }
}
