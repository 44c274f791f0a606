/*
 * Draws the current countdown beat as a 1-based white number centred on a dark rounded rectangle.
 * setBeatIndex only stores the value, so the caller has to trigger the redraw. The size comes from
 * the frame when one is set and is otherwise a 100 dp square.
 */
package com.prilevio.guitarpro.huawei.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilevio.guitarpro.huawei.rendering.DisplayMetricsHelper;

public class CountdownView extends IOSView {
	private final Paint paint = new Paint();
	private int beatIndex = 0;

	private final static float cornerRadius = 10;

	public CountdownView(Context context) {
		super(context);
		initVars();
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVars();
	}

	public CountdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVars();
	}

	private void initVars() {
		beatIndex = 0;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// This size is only a starting value; drawRect replaces it on every draw with one derived
		// from the view height.
		paint.setTextSize(45f);
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setBeatIndex(int beatIndex) {
		this.beatIndex = beatIndex;
	}

	@Override
	protected void drawRect(Canvas canvas) {
		RectF r = new RectF(0, 0, getWidth(), getHeight());
		paint.setColor(Color.argb(200, 0, 0, 0));
		canvas.drawRoundRect(r, cornerRadius, cornerRadius, paint);

		paint.setColor(Color.rgb(255, 255, 255));
		// The text is half the height and its baseline sits at two thirds of the height, which
		// roughly centres the digits; a 100 px view gets 50 px text with its baseline at about
		// 66.7.
		paint.setTextSize(r.height() * 0.5f);

		// Beat index 0 is shown as "1".
		String text = String.valueOf(beatIndex + 1);
		float length = paint.measureText(text);

		canvas.drawText(text, r.width() / 2f - length / 2f, r.height() * 2f / 3f,
				paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a non-empty frame, IOSView measures the view to the frame's size.
		if (!frame.isEmpty()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int sizeDevice = (int) DisplayMetricsHelper.dpToPixel(100f);
			this.setMeasuredDimension(sizeDevice, sizeDevice);
		}
	}

}
