/*
 * Draws a tuning, a list of integer pitches, as note names, either side by side in one row or
 * stacked in a column, and reports the size that text needs. Each value is named by its remainder
 * modulo 12, so 40 and 52 both read E. font() derives the text size from interSpace, and
 * idealBound() and drawRect() both use it, so measured and drawn text agree. Every setter repaints
 * and requests a new layout, and onMeasure() falls back to idealBound() when the inherited frame
 * is empty.
 */
package com.prilevio.guitarpro.huawei.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.prilevio.guitarpro.huawei.views.IOSView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TuningView extends IOSView {

    private static final String[] noteNames = {
            "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"
    };

    /**
     * Held by reference, not copied: setTuning stores the caller's list and getTuning returns that
     * same object.
     */
    private List<Integer> tuning = new ArrayList<>();
    private float interSpace = 10;
    private boolean horizontal = false;

    public List<Integer> getTuning() {
        return tuning;
    }

    public float getInterSpace() {
        return interSpace;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public TuningView(Context context) {
        super(context);
        initVars();
    }

    public TuningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVars();
    }

    public TuningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVars();
    }

    private String noteName(int value) {
        // Java's remainder keeps the sign, so a negative value such as -1 gives -1 and falls into
        // the empty-name branch below.
        int noteIndex = value % 12;

        if (noteIndex < 0 || noteIndex >= noteNames.length) {
            return "";
        }

        return noteNames[noteIndex];
    }

    public Paint font() {
        Paint paint;
        float fontSize = interSpace;
        if (!horizontal) {
            // Stacked names are shrunk to 80% so each fits its interSpace-tall slot; interSpace 20
            // gives 16-pixel text.
            fontSize *= 0.8f;
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        return paint;
    }

    public Rect idealBound() {
        Paint font = font();
        float w = 0;
        float h = font.getTextSize();

        if (horizontal) {
            for (Integer i : tuning) {
                w += font.measureText(noteName(i));
            }
        } else {
            for (Integer i : tuning) {
                w = Math.max(w, font.measureText(noteName(i)));
            }
            float f = tuning.size();
            // Column height is one slot per value plus half a slot; with six values and interSpace
            // 20 that is 6 * 20 + 10 = 130.
            h = f * interSpace + (int)(interSpace * 0.5);
        }

        w += interSpace / 4;

        return new Rect(0, 0, (int)w, (int)h);
    }

    public void setTuning(List<Integer> tuning) {
        this.tuning = tuning;
        invalidate();
        requestLayout();
    }

    public void setInterSpace(float interSpace) {
        this.interSpace = interSpace;
        invalidate();
        requestLayout();
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        invalidate();
        requestLayout();
    }

    private void initVars() {
        interSpace = DisplayMetricsHelper.dpToPixel(10);
        if (this.isInEditMode()) {
            tuning = Arrays.asList(40, 45, 50, 55, 59, 64);
            interSpace = 20;
            horizontal = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!frame.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            Rect r = idealBound();
            setMeasuredDimension(r.width(), r.height());
        }
    }

    @Override
    protected void drawRect(Canvas context) {
        int maxnc = 1;
        for (Integer n : tuning) {
            String nn = noteName(n);
            maxnc = Math.max(maxnc, nn.length());
        }

        Paint paint = font();

        paint.setColor(Color.BLACK);
        float currentX = 0;
        // Rows start one text height down and columns one slot down, since drawText places the
        // text's baseline at y.
        float currentY = horizontal ? paint.getTextSize() : interSpace;

        int i = 0;
        while (i < tuning.size()) {
            // The column is drawn from the end of the list, so the last value appears on top: 40,
            // 45, 50, 55, 59, 64 reads E, B, G, D, A, E from the top.
            int currentIndex = horizontal ? i : tuning.size() - 1 - i;
            String nn = noteName(tuning.get(currentIndex));
            context.drawText(nn, horizontal ? currentX : (float)2, currentY, paint);
            if (horizontal) {
                currentX += paint.measureText(nn);
            } else {
                currentY += interSpace;
            }
            ++i;
        }

    }
}
