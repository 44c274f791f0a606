/*
 * Renders a one-line capo caption, such as "Capo. fret 3, partial capo. fret 2 on strings
 * 1,2,5,6", and sizes the view to the text's ink bounds. text() builds the caption from the capo
 * fret, the partial capo fret, the partial capo string mask and the string count. onMeasure
 * measures the caption into textBounds, and drawRect uses those bounds to place the text. Every
 * setter stores its value and requests a new layout, so the size is recomputed.
 */
package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.prilevio.guitarpro.views.IOSView;

public class CapoView extends IOSView {

    private int capoFret;
    private int partialCapoFret;
    private int partialCapoMask;
    private int stringCount = 0;
    /**
     * This also serves as the text size, because setInterSpace copies each new value into the
     * paint's text size.
     */
    private float interSpace = 10;

    private final Paint paint;
    private final Rect textBounds;

    public CapoView(Context context) {
        super(context);
        paint = new Paint();
        textBounds = new Rect();
        initVars();
    }

    public CapoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        textBounds = new Rect();
        initVars();
    }

    public CapoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        textBounds = new Rect();
        initVars();
    }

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

    public void setStringCount(int value) {
        stringCount = value;
        requestLayout();
        invalidate();
    }

    public void setInterSpace(float interSpace) {
        this.interSpace = interSpace;
        paint.setTextSize(interSpace);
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

        // Sample values so the layout editor preview shows a caption.
        if (isInEditMode()) {
            capoFret = 3;
            stringCount = 6;
            partialCapoFret = 2;
            partialCapoMask = 0x33;
            interSpace = 20;
        }
    }

    private String text() {
        // No strings, or no capo of either kind, means no caption, which onMeasure turns into a
        // zero size when the frame is empty.
        if (stringCount == 0)
            return null;

        if (capoFret == 0 && partialCapoMask == 0)
            return null;

        StringBuilder str = new StringBuilder();

        if (capoFret > 0) {
            str.append("Capo. fret ").append(capoFret);
        }
        if (partialCapoMask > 0) {
            boolean isFirst = true;

            if (capoFret > 0) {
                str.append(", partial capo.");
            } else {
                str.append("Partial capo.");
            }
            str.append(" fret ").append(partialCapoFret).append(" on strings");
            // Bit i of the mask stands for string number stringCount - i, so walking i downward
            // lists strings in ascending order, and bits at or above stringCount are ignored. With
            // 6 strings and mask 0x33, bits 5, 4, 1 and 0 give " 1,2,5,6".
            for (int i = stringCount - 1; i >= 0; i--) {
                if ((partialCapoMask & (1 << i)) != 0) {
                    if (isFirst) {
                        str.append(" ");
                        isFirst = false;
                    } else {
                        str.append(",");
                    }
                    str.append(stringCount - i);
                }
            }
        }

        return str.length() != 0? str.toString(): null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // textBounds is filled here and read by drawRect, so drawing relies on an earlier measure
        // pass over the same text.
        String text = text();

        if (text != null) {
            // When text is null, textBounds is emptied, so the measured size shrinks to zero.
            paint.getTextBounds(text, 0, text.length(), textBounds);
        } else {
            textBounds.setEmpty();
        }

        // A non-empty inherited frame takes precedence over the text size.
        if (!frame.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(textBounds.width(), textBounds.height());
        }
    }

    @Override
    protected void drawRect(Canvas canvas) {
        String text = text();

        if (text != null) {
            // Shifting by -left puts the first glyph's ink at x 0. The baseline is placed at -top,
            // so the ink's top sits at y 0.
            canvas.drawText(text, -textBounds.left, -textBounds.top, paint);
        }
    }
}
