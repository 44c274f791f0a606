/*
 * Draws the playing cursor: a vertical line through the view's horizontal center in Stylesheet's
 * thickness and color, topped by an optional anchor bitmap.
 */
package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.IOSView;

public class CursorView extends IOSView {

    /**
     * Static, so every CursorView shares one decoded bitmap, and turning the anchor off in any
     * instance clears it for all of them.
     */
    private static Bitmap bitmap;

    private boolean showCursorAnchor = true;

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

    public void setShowCursorAnchor(boolean showCursorAnchor) {
        this.showCursorAnchor = showCursorAnchor;
        if (showCursorAnchor) {
            // Reload the anchor bitmap if it was released
            if (bitmap == null)
                initVars();
        } else {
            bitmap = null;
        }
    }

    private void initVars() {
        setEnabled(false);

        if (showCursorAnchor) {
            System.gc();
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
        }
    }

    @Override
    protected void drawRect(Canvas canvas) {
        final Paint paint = new Paint();

        final float thickness = Stylesheet.playingCursorThickness();
        // The integer division runs before the float conversion, so a view 21 px wide gets its
        // line at x 10, not 10.5.
        final float vlineX = getWidth() / 2;

        paint.setStrokeWidth(thickness);
        paint.setColor(getResources().getColor(Stylesheet.playingCursorColor()));

        canvas.drawLine(vlineX, 0, vlineX, getHeight(), paint);
        // Reset so the bitmap is drawn with a default paint rather than the line's stroke and
        // color.
        paint.reset();

        if(showCursorAnchor && bitmap != null) {
            final float offset = DisplayMetricsHelper.dpToPixel(2);
            // Centered horizontally and raised 2 dp above the view's top edge.
            canvas.drawBitmap(bitmap, getWidth() / 2 - bitmap.getWidth() / 2, -offset, paint);
        }
    }
}
