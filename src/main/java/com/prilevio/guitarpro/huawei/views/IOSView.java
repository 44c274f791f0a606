/*
 * Abstract base for custom-drawn views. Subclasses paint in drawRect, which onDraw calls only
 * while the view is visible. A non-empty frame fixes the measured size. setFrame and
 * setNeedsUpdate schedule a redraw, through postInvalidate, only when the frame changes.
 */
package com.prilevio.guitarpro.huawei.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public abstract class IOSView extends View {
	protected RectF frame = new RectF(0, 0, 0, 0);

	public IOSView(Context context) {
		super(context);
	}

	public IOSView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IOSView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RectF getFrame() {
		return frame;
	}

	public void setFrame(RectF frame) {
		// Coordinates are compared, so a rectangle changed in place and passed again triggers no
		// redraw.
		if (frame.equals(this.frame)) {
			return;
		}
		this.frame = frame;
		setNeedsUpdate(true);
	}

	public RectF getBounds() {
		return new RectF(0, 0, frame.width(), frame.height());
	}

	public void setBounds(RectF bounds) {
		// Keeps the top-left corner and takes only the width and height from the given bounds.
		setFrame(new RectF(frame.left, frame.top, frame.left + bounds.width(),
				frame.top + bounds.height()));
	}

	protected abstract void drawRect(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		final int visible = getVisibility();
		// Drawing is skipped while the view is INVISIBLE or GONE.
		if (visible == INVISIBLE || visible == GONE) {
			return;
		}

		drawRect(canvas);
	}

	public void setNeedsUpdate(boolean update) {
		if (update) {
			// postInvalidate, unlike invalidate, may also be called from threads other than the UI
			// thread.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An empty frame, with zero or negative width or height, falls back to standard View
		// measuring.
		if (!frame.isEmpty()) {
			setMeasuredDimension((int) frame.width(), (int) frame.height());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
