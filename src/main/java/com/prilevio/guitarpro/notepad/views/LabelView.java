/*
 * Draws one string, horizontally centered, over the image view in white bold-italic text. setValue
 * stores the string and triggers a redraw, and onDraw draws nothing until a value has been set.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.prilevio.guitarpro.notepad.NotePadConstants;
import com.prilevio.guitarpro.views.IOSImageView;

public class LabelView extends IOSImageView {

    /**
     * Set up once in initVars, and shared by measuring and drawing so that the centering uses the
     * same font.
     */
    private final Paint paint = new Paint();
    private float offset = 0;
    private String value;

    public LabelView(Context context) {
        super(context);

        initVars();
    }

    public void setValue(String value) {
        this.value = value;

        invalidate();
    }

    // Vertical offset added to the text baseline
    public void setOffset(float offset) {
        this.offset = offset;
    }

    private void initVars() {
        paint.setTextSize(NotePadConstants.TEXT_SIZE);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.value == null) {
            return;
        }

        // Draw the label horizontally centered
        float textWidth = paint.measureText(this.value);
        // x = frame width / 2 - text width / 2, so a 100-wide frame and a 40-wide text start at
        // 30. y = text size + descent + offset is the baseline, so size 20, descent 5 and offset 0
        // put it at 25.
        canvas.drawText(this.value, frame.width() / 2.0f - textWidth / 2, paint.getTextSize() + paint.descent()  + offset, paint);
    }
}
