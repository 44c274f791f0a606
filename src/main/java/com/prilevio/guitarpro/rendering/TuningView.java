/*
 * Draws a list of note numbers as note names, either in a row or in a column, and sizes itself
 * from them when no frame is set. The three properties tuning, interSpace and horizontal feed
 * font() and idealBound(), so each setter redraws and asks for a new layout. onMeasure uses
 * idealBound() when the frame is empty, and drawRect paints with the same font, so measuring and
 * drawing agree on text size.
 */
package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.prilevio.guitarpro.views.IOSView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TuningView extends IOSView
{
    /**
     * Indexed by note modulo 12, so index 0 is C; for example 40 gives 4, which is E.
     */
    private static final String[] noteNames = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    // Params
    private List<Integer> tuning = new ArrayList<>();
    private float interSpace = 10f;
    private boolean horizontal = false;

    // init
    public TuningView(Context context)
    {
        super(context);
        initVars();
    }

    public TuningView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initVars();
    }

    public TuningView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initVars();
    }

    // Properties
    public List<Integer> getTuning()
    {
        return tuning;
    }

    public float getInterSpace()
    {
        return interSpace;
    }

    public boolean isHorizontal()
    {
        return horizontal;
    }

    // Class methods
    private String noteName(int note)
    {
        // A negative note gives a negative remainder in Java, which the range check turns into an
        // empty name.
        int index = note % 12;
        return ((index >= 0) && (index < noteNames.length)) ? noteNames[index] : "";
    }

    public Paint font()
    {
        // Text is as tall as the spacing in a row and 0.8 of it in a column, for example 16 for a
        // spacing of 20.
        float textSize = this.interSpace * (this.horizontal ? 1 : 0.8f);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        return paint;
    }

    // Idéal Frame
    public Rect idealBound()
    {
        final Paint font = font();

        float w = 0;
        float h = font.getTextSize();

        // A row is the summed name widths by one text height; a column is the widest name by one
        // spacing per note plus half a spacing, so 6 notes at spacing 20 give 6 * 20 + 10 = 130.
        if (this.horizontal)
        {
            for (int note : this.tuning) w += font.measureText(noteName(note));
        }
        else
        {
            for (int note : this.tuning) w = Math.max(w, font.measureText(noteName(note)));
            h = this.tuning.size() * this.interSpace + (int)(this.interSpace * 0.5);
        }

        // A quarter spacing of extra width is added in both layouts.
        w += this.interSpace / 4;

        return new Rect(0,0, (int)w, (int)h);
    }

    // Methods
    public void setTuning(List<Integer> value)
    {
        tuning = value;
        invalidate();
        requestLayout();
    }

    public void setInterSpace(float value)
    {
        interSpace = value;
        invalidate();
        requestLayout();
    }

    public void setHorizontal(boolean value)
    {
        horizontal = value;
        invalidate();
        requestLayout();
    }

    private void initVars()
    {
        // Default spacing is 10 dp converted to pixels; the editor preview overrides it with six
        // notes that read E A D G B E at spacing 20.
        interSpace = DisplayMetricsHelper.dpToPixel(10);

        if (this.isInEditMode())
        {
            tuning = Arrays.asList(40, 45, 50, 55, 59, 64);
            interSpace = 20f;
            horizontal = false;
        }
    }

    // Overridden methods
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (!frame.isEmpty())
        {
            // Frame is set use the default implementation
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            // Frame is empty, use Ideal Frame
            Rect idealFrame = this.idealBound();
            setMeasuredDimension(idealFrame.width(), idealFrame.height());
        }
    }

    @Override
    protected void drawRect(Canvas canvas)
    {
        int maxNoteNameLength = 1;

        for (int note : tuning) { maxNoteNameLength = Math.max(maxNoteNameLength, noteName(note).length()); }

        float x, y;
        x = 0;
        y = horizontal ? this.font().getTextSize() : this.interSpace;

        Paint paint = this.font();
        paint.setColor(Color.BLACK);

        // In a column the list is drawn last entry first, so the final entry sits on top, and each
        // baseline moves down one spacing from a start one spacing below the top; in a row the
        // baseline is one text height down and x advances by each drawn name's width.
        for (int n = 0; n < this.tuning.size(); n++)
        {
            int index = horizontal ? n : this.tuning.size() - 1 - n;
            String noteName = noteName(tuning.get(index));
            // Column names start 2 pixels from the left edge.
            canvas.drawText(noteName, horizontal ? x : 2, y, paint);

            if (horizontal) { x += paint.measureText(noteName); }
            else { y += this.interSpace; }
        }
    }
}
