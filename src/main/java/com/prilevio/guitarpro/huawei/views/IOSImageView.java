/*
 * Image view that carries a frame rectangle. Bounds are a rectangle of the frame's size placed at
 * the origin, and setBounds resizes the frame while keeping its top-left corner. Here setFrame
 * neither compares nor redraws, and the frame does not affect measuring.
 */
package com.prilevio.guitarpro.huawei.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class IOSImageView extends AppCompatImageView {
	protected RectF frame = new RectF(0, 0, 0, 0);

	public IOSImageView(Context context) {
		super(context);
	}

	public IOSImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IOSImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RectF getFrame() {
		return frame;
	}

	public void setFrame(RectF frame) {
		// The given rectangle itself is kept, so the caller's later changes to it show through.
		this.frame = frame;

	}

	public RectF getBounds() {
		return new RectF(0, 0, frame.width(), frame.height());
	}

	public void setBounds(RectF bounds) {
		// For example, frame (10,20,110,70) with 50x30 bounds becomes (10,20,60,50).
		setFrame(new RectF(frame.left, frame.top, frame.left + bounds.width(),
				frame.top + bounds.height()));
	}
}
