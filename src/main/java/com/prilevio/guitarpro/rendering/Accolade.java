/*
 * Draws a vertical line down the middle of the view and, unless linear is set, a filled curly
 * brace on its left. The brace is one closed path of four cubic curves. The outer edge runs from
 * the top center to a tip 48/7 px left of center at mid height, then on to the bottom. The inner
 * edge returns through a point 1.2 px left of that tip, and the paint's default fill style fills
 * the sliver between the two edges.
 */
package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilevio.guitarpro.views.IOSView;

public class Accolade extends IOSView {

    private Paint paint;
    private boolean linear = false;

    public Accolade(Context context) {
        super(context);
        initVars();
    }

    public Accolade(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVars();
    }

    public Accolade(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVars();
    }
    
    public void setLinear(boolean linear) {
        this.linear = linear;
    }

    private void initVars() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
    }
    
    @Override
    public void drawRect(Canvas canvas) {

        RectF rect = getBounds();

        // Snapping x to floor(center) + 0.5 centers the hairline on one pixel column. With left 0
        // and width 21, the center 10.5 floors to 10, giving x 10.5.
        canvas.drawLine((float)Math.floor(rect.left + rect.width() / 2) + 0.5f, rect.top, (float)Math.floor(rect.left + rect.width() / 2) + 0.5f, rect.top + rect.height(), paint);

        if (!linear) {
            PointF delta1 = new PointF(-9.f, 6.f);
            PointF delta2 = new PointF(-12.f, 6.f);
            PointF delta3 = new PointF(-13.5f, 9.f);
            PointF delta4 = new PointF(-12.f, 12.f);

            float x1 = rect.left + rect.width() / 2;
            float y1 = rect.top;
            float x2 = rect.left + rect.width() / 2;
            float y2 = rect.top + rect.height();
            float x21 = x2 - 48.f / 7.f;
            float y21 = (y1 + y2) / 2;

            Path path = new Path();

            path.moveTo(x1, y1);
            path.cubicTo(x1 + delta1.x, y1 + delta1.y, x21 - delta2.x, y21 - delta2.y, x21, y21);
            path.cubicTo(x21 - delta2.x, y21 + delta2.y, x1 + delta1.x, y2 - delta1.y, x2, y2);

            path.cubicTo(x2 + delta3.x, y2 - delta3.y, x21 - delta4.x, y21 + delta4.y, x21 - 1.2f, y21);
            path.cubicTo(x21 - delta4.x, y21 - delta4.y, x1 + delta3.x, y1 + delta3.y, x1, y1);

            canvas.drawPath(path, paint);
        }
    }
}
