/*
 * Shows a one-line text describing a full capo and a partial capo, built from the capo fret, the
 * string count and a bit mask of covered strings. text() builds the string, onMeasure measures its
 * ink bounds into textBounds, and drawRect draws it so the ink starts at the view's top-left
 * corner. When there is no text the view measures 0 by 0 and draws nothing. Every setter requests
 * a new layout, so measuring runs again with the new text.
 */
package com.prilevio.guitarpro.huawei.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.prilevio.guitarpro.huawei.views.IOSView;

public class CapoView extends IOSView {

    private int stringCount = 0;
    private float interSpace = 10;

    private int capoFret; // > 0 means a capo on all strings

    /** Bit mask of the strings covered by the partial capo */
    private int partialCapoMask;
    private int partialCapoFret;

    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();

    public CapoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initVars();
    }

    public CapoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVars();
    }

    public CapoView(Context context) {
        super(context);

        initVars();
    }

    /* Getters */

    public int getStringCount() {
        return stringCount;
    }

    public float getInterSpace() {
        return interSpace;
    }

    public int getCapoFret() {
        return capoFret;
    }

    public int getPartialCapoMask() {
        return partialCapoMask;
    }

    public int getPartialCapoFret() {
        return partialCapoFret;
    }

    /* Setters */

    public void setStringCount(int stringCount) {
        this.stringCount = stringCount;
        requestLayout();
        invalidate();
    }

    public void setInterSpace(float space) {
        // The spacing doubles as the text size, so a space of 10 gives 10 px text.
        this.interSpace = space;

        paint.setTextSize(space);

        requestLayout();
        invalidate();
    }

    public void setCapoFret(int capoFret) {

        this.capoFret = capoFret;

        requestLayout();
    }

    public void setPartialCapoMask(int partialCapoMask) {

        this.partialCapoMask = partialCapoMask;

        requestLayout();
    }

    public void setPartialCapoFret(int partialCapoFret) {

        this.partialCapoFret = partialCapoFret;

        requestLayout();
        invalidate();
    }

    private void initVars() {
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        if (isInEditMode()) {
            // sample values for the layout editor
            capoFret = 3;
            stringCount = 6;
            partialCapoFret = 2;
            // With these values text() yields "Capo. fret 3, partial capo. fret 2 on strings
            // 1,2,5,6": mask bits 5, 4, 1 and 0 map to strings 6-5=1, 2, 5 and 6.
            partialCapoMask = 0x33;

            interSpace = 20;
        }
    }

    private String text() {
        if (stringCount == 0) return null;
        if (capoFret == 0 && partialCapoMask == 0) return null;

        StringBuilder b = new StringBuilder();

        if (capoFret > 0) {
            b.append("Capo. fret ");
            b.append(capoFret);
        }

        if (partialCapoMask > 0) {

            if (capoFret > 0) {
                b.append(", partial capo.");
            } else {
                b.append("Partial capo.");
            }

            b.append(" fret ");
            b.append(partialCapoFret);
            b.append(" on strings");

            // highest bit first, listed as string numbers counted from the top

            boolean first = true;

            // Only bits 0 to stringCount-1 are read, so higher bits are ignored; bit k names
            // string stringCount-k, so the highest bit is string 1 and bit 0 is the last string.
            for (int k = stringCount - 1; k >= 0; k--) {
                int mask = 1 << k;

                if ((partialCapoMask & mask) != 0) {
                    // The first number gets a leading space and later ones a comma without a
                    // space, as in "strings 1,2".
                    if (first) {
                        b.append(" ");
                        first = false;
                    } else {
                        b.append(",");
                    }

                    int stringNum = stringCount - k;

                    b.append(stringNum);
                }
            }

        }

        // Empty when neither branch appended anything, e.g. capoFret is -1 and the mask is 0,
        // which gets past the null check above.
        if (b.length() == 0) {
            return null;
        }

        return b.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // text bounds
        String t = text();

        if (t != null) {
            paint.getTextBounds(t, 0, t.length(), textBounds);
        } else {
            textBounds.setEmpty();
        }

        // If frame is not empty the superclass measures; otherwise the size is the ink size of the
        // text, 0 by 0 when text() is null.
        if (!frame.isEmpty()) {
            // a frame is set: default measuring
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {
            // size based only on the text

            setMeasuredDimension(textBounds.width(), textBounds.height());
        }
    }

    @Override
    protected void drawRect(Canvas canvas) {
        // remember we are in "top-left" perspective

        // start at bottom, x 0
        String t = text();

        // drawRect reuses textBounds from the last onMeasure instead of measuring again, so it
        // draws correctly only after measuring has run on the current text.
        if (t != null) {
            // Shifting by -left puts the first glyph's ink at x 0. The baseline sits at -top, so
            // the ink starts at y 0.
            canvas.drawText(t, -textBounds.left, -textBounds.top, paint);
        }
    }
}
