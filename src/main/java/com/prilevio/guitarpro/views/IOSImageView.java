/*
 * Image view that carries a frame rectangle, with bounds being the same size at origin zero.
 * setFrame stores the given object as is, without requesting a redraw or a layout.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class IOSImageView extends AppCompatImageView {
    protected RectF frame = new RectF(0,0,0,0);

    public RectF getFrame() {
        return frame;
    }

    public void setFrame(RectF f) {
        frame = f;
    }

    public RectF getBounds() {
        return new RectF(0,0,frame.width(),frame.height());
    }

    /**
     * Keeps the frame's top-left corner and takes only the width and height of the argument.
     */
    public void setBounds(RectF b) {
        setFrame(new RectF(frame.left,frame.top,frame.left+b.width(),frame.top+b.height()));
    }

    public IOSImageView(Context context) {
        super(context);
    }

    public IOSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IOSImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
