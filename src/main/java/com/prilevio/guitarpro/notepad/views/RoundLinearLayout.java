package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.prilevio.guitarpro.views.IOSLinearLayout;

/**
 * The content of a popup menu: a linear layout whose background colour is drawn as a
 * rectangle with rounded corners.
 */
public class RoundLinearLayout extends IOSLinearLayout {

	private static final float CORNER_RADIUS = 8;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public RoundLinearLayout(Context context) {
		super(context);
		setWillNotDraw(false);
		paint.setColor(Color.TRANSPARENT);
	}

	@Override
	public void setBackgroundColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = CORNER_RADIUS * getResources().getDisplayMetrics().density;
		bounds.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(bounds, radius, radius, paint);
		super.onDraw(canvas);
	}
}
