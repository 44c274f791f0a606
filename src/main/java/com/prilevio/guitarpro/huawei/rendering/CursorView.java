/*
 * Draws the playback cursor as a vertical line through the view's center, with thickness and color
 * from Stylesheet, and, while the anchor is shown, a bitmap centered above it. The bitmap is
 * static, so all instances share it: each constructor decodes it again, and
 * setShowCursorAnchor(false) on any one instance clears it for every instance.
 */
package com.prilevio.guitarpro.huawei.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.views.IOSView;

public class CursorView extends IOSView {

    private boolean showCursorAnchor = true; // default
    private static Bitmap bitmap;

    public CursorView(Context context) {
        super(context);

        initVars();
    }

    public CursorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVars();
    }

    public CursorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initVars();
    }

    public void setShowCursorAnchor(boolean v) {
        showCursorAnchor = v;

        if (showCursorAnchor) {
            // reload bitmap

            if (bitmap == null) {
                initVars();
            }

        } else {
            // get rid of bitmap

            bitmap = null;
        }
    }

    private void initVars() {
        // not touchable
        setEnabled(false);

        if (showCursorAnchor) {
            System.gc();
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
        }
    }

    @Override
    protected void drawRect(Canvas canvas) {

    	Paint p = new Paint();
    	float s = Stylesheet.playingCursorThickness();

        // Integer division: a width of 7 puts the line at x 3, and the bitmap's left edge uses the
        // same rounding.
        float x = getWidth()/2;

        p.setStrokeWidth(s);
    	p.setColor(getResources().getColor(Stylesheet.playingCursorColor()));
    	canvas.drawLine(x, 0, x, getHeight(), p);
    	p.reset();

    	if (showCursorAnchor && bitmap != null) {
    		// A negative offset of 2 dp lifts the bitmap's top above the view's top edge.
    		float y = -DisplayMetricsHelper.dpToPixel(2.5f-0.5f);
        	canvas.drawBitmap(bitmap, getWidth()/2 - bitmap.getWidth()/2, y, p);
    	}
    }
}
