/*
 * Shows the countdown beat as a 1-based number, white on a translucent black rounded square.
 * setBeatIndex only stores the index, and the new number appears on the next draw.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;

public class CountdownView extends IOSView {
    private static final float  cornerRadius = 10.0f;
             private              int    beatIndex    = 0;
    @NonNull
    private final Paint                paint        = new Paint();

    public CountdownView(Context context) {
        super(context);

        initVars();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVars();
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initVars();
    }

    private void initVars() {
        beatIndex = 0;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(45);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setBeatIndex(int b) {
        beatIndex = b;
    }

    @Override
    protected void drawRect(Canvas canvas) {
        RectF rect = new RectF(0,0,getWidth(),getHeight());
        paint.setColor(Color.argb(0xC8,0x00,0x00,0x00));
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(Color.rgb(0xFF,0xFF,0xFF));
        // Text size scales with the view: a view 200 pixels tall uses size 100, centers the number
        // horizontally by its measured width, and puts the baseline at two thirds of the height.
        paint.setTextSize(rect.height()*0.5f);
        // beatIndex 0 is shown as "1".
        @NonNull
        String str = String.valueOf(beatIndex+1);
        float width = paint.measureText(str);
        float x = rect.width()/2.0f-width/2.0f;
        float y = rect.height()*2.f/3.f;
        canvas.drawText(str, x, y, paint);
    }

    /**
     * With a frame set, the parent measures to the frame size; otherwise the view takes a 100 dp
     * square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!frame.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int defaultWidth = (int)DisplayMetricsHelper.dpToPixel(100);
            setMeasuredDimension(defaultWidth, defaultWidth);
        }
    }
}
