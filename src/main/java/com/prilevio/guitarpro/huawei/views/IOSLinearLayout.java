/*
 * LinearLayout that carries a frame rectangle for callers to read. setFrame ignores a rectangle
 * equal to the current one; otherwise it stores the new one and invalidates the view.
 */
package com.prilevio.guitarpro.huawei.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IOSLinearLayout extends LinearLayout {
	protected RectF frame = new RectF(0, 0, 0, 0);

	public IOSLinearLayout(Context context) {
		super(context);
	}

	public IOSLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IOSLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RectF getFrame() {
		return frame;
	}

	public void setFrame(RectF frame) {
		// RectF.equals compares coordinates, so passing the same object after changing it in place
		// counts as equal and skips invalidate.
		if (frame.equals(this.frame)) {
			return;
		}
		this.frame = frame;
		invalidate();
	}
}
