/*
 * Draws a hairline vertical rule through the horizontal center of the view's bounds and, unless
 * linear is set, a filled brace-shaped path whose tip points left of that rule at mid-height. The
 * curve offsets are fixed pixel values, so the brace keeps the same width for any bounds while its
 * height follows them.
 */
package com.prilevio.guitarpro.huawei.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilevio.guitarpro.huawei.views.IOSView;

public class Accolade extends IOSView {
        
    private boolean linear = false; // if true no accolade; just a line
        
    private Paint paint;
    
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
    
    /* Properties */
    
    public void setLinear(boolean value) {
    	linear = value;
    }
    
    public boolean getLinear() {
    	return linear;
    }
    
    private void initVars() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
    }
    
    @Override
    public void drawRect(Canvas canvas) {
        
        RectF b = getBounds();
        // Flooring the center and adding 0.5 places the hairline on a pixel center: left 0 with
        // width 9 or width 8 both give x 4.5.
        canvas.drawLine((float)Math.floor(b.left + b.width()/2)+0.5f,b.top,(float)Math.floor(b.left + b.width()/2)+0.5f,b.top+b.height(), paint);
        
        if (!linear) {
        	
        	float s = 1.2f;
	        
	        PointF c1 = new PointF(-9,6);
	        PointF c2 = new PointF(-12,6);
	        
	        PointF c3 = new PointF(-13.5f,9);
	        PointF c4 = new PointF(-12,12);
	        
	        float x = b.left+b.width()/2;
	        float y1 = b.top, y2 = b.top + b.height(), ym = (y1+y2)/2;
	        
	        Path path = new Path();
			path.moveTo(x, b.top);
			
			// The two outer curves meet at line and the two inner ones at line - s, so with the
			// Paint's default fill style the brace is 1.2 px thick at its tip and tapers to a
			// point at top and bottom.
			float line = x - 6.857143f;
			
			path.cubicTo(x+c1.x, y1+c1.y, line-c2.x, ym-c2.y, line, ym);
			path.cubicTo(line-c2.x, ym+c2.y, x+c1.x, y2-c1.y, x, y2);
			path.cubicTo(x+c3.x, y2-c3.y, line-c4.x, ym+c4.y, line-s, ym);
			path.cubicTo(line-c4.x, ym-c4.y, x+c3.x, y1+c3.y, x, y1);
	        
			canvas.drawPath(path, paint);
        }
    }
}
