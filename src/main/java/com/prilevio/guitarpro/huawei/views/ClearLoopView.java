/*
 * Draws a half-transparent grey pill with a white X across it. The X's stroke width and its inset
 * from the corners are pixel values of 2 and 8 by default, or 6 and 24 in the layout editor.
 * applyMetrics replaces them with the same 2 and 8 converted from dp for the activity's display.
 */
package com.prilevio.guitarpro.huawei.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ClearLoopView extends IOSView {
	private final Paint paint = new Paint();
	private final RectF contentFrame = new RectF();
	private int strokeWidth = 2;
	private int crossOffset = 8;

	public ClearLoopView(Context context) {
		super(context);
		initVars();
	}

	public ClearLoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVars();
	}

	public ClearLoopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVars();
	}

	private void initVars() {
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		if (isInEditMode()) {
			strokeWidth = 6;
			crossOffset = 24;
		}
	}

	public void applyMetrics(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
		crossOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
	}

	@Override
	protected void drawRect(Canvas canvas) {
		float w = getMeasuredWidth();
		float h = getMeasuredHeight();

		// Using half the height as the corner radius fully rounds the short ends whenever the view
		// is at least as wide as it is tall.
		float halfPageDimension = h / 2f;

		// An alpha of 127 of 255 leaves the background about half transparent.
		paint.setARGB(127, 110, 110, 110);
		paint.setStyle(Paint.Style.FILL);
		contentFrame.set(0, 0, w, h);
		canvas.drawRoundRect(contentFrame, halfPageDimension, halfPageDimension, paint);

		float offset = crossOffset;

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(strokeWidth);

		// The two diagonals each run between points inset by crossOffset from opposite corners,
		// forming an X.
		canvas.drawLine(offset, offset, w - offset, h - offset, paint);
		canvas.drawLine(offset, h - offset, w - offset, offset, paint);

	}
}
