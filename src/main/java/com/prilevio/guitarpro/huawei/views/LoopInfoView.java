/*
 * Draws the loop range as 1-based "begin : end" bar numbers in bold white text on a translucent
 * rounded rectangle. Nothing is drawn while either index is -1. Each setter requests a new layout
 * and a redraw only when its value changes. applyMetrics converts the offset, corner radius and
 * text size from dp to pixels; otherwise the pixel defaults apply, and the layout editor shows a
 * sample range at double size.
 */
package com.prilevio.guitarpro.huawei.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class LoopInfoView extends IOSView {
	private int loopBarIndexBegin = 0;
	private int loopBarIndexEnd = 0;

	private final RectF contentFrame = new RectF();
	private final Paint paint = new Paint();
	/**
	 * Shrinks the background at the top and right and shifts the text; applyMetrics sets it to 0
	 * dp.
	 */
	private int offset = 0;
	private int radius = 12;
	private int textSize = 16;

	public LoopInfoView(Context context) {
		super(context);
		initVars();
	}

	public LoopInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVars();
	}

	public LoopInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVars();
	}

	private void initVars() {
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		paint.setAntiAlias(true);
		if (isInEditMode()) {
			loopBarIndexBegin = 2;
			loopBarIndexEnd = 26;
			radius = 24;
			textSize = 32;
		}
	}

	public void applyMetrics(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
				metrics);
		radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				metrics);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				16, metrics);
	}

	public void setLoopBarIndexBegin(int loopBarIndexBegin) {
		if (this.loopBarIndexBegin != loopBarIndexBegin) {
			this.loopBarIndexBegin = loopBarIndexBegin;
			// Only an actual change triggers a new layout and a redraw.
			requestLayout();
			invalidate();
		}
	}

	public void setLoopBarIndexEnd(int loopBarIndexEnd) {
		if (this.loopBarIndexEnd != loopBarIndexEnd) {
			this.loopBarIndexEnd = loopBarIndexEnd;
			requestLayout();
			invalidate();
		}
	}

	@Override
	protected void drawRect(Canvas canvas) {
		// A value of -1 in either index means no loop is set.
		if ((loopBarIndexBegin != -1) && (loopBarIndexEnd != -1)) {
			float w = getMeasuredWidth();
			float h = getMeasuredHeight();

			// Rounded background rectangle
			paint.setARGB(127, 110, 110, 110);
			paint.setStyle(Paint.Style.FILL);
			// The rectangle runs from y = offset to the full height and from x = 0 to the width
			// minus offset.
			contentFrame.set(0, offset, w - offset, h);
			canvas.drawRoundRect(contentFrame, radius, radius, paint);

			// Bars begin & end text
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setTextSize(textSize);
			// For example, indices 2 and 26 are shown as "3 : 27".
			String textBarsBeginEnd = (loopBarIndexBegin + 1) + " : "
					+ (loopBarIndexEnd + 1);
			// The ascent is negative, so this half-sum is the distance from the baseline to the
			// text's vertical middle; subtracting it centres the text on the y used.
			float textHeight = (paint.descent() + paint.ascent()) / 2.0f;
			float availableSpace = w - paint.measureText(textBarsBeginEnd);
			// The text starts half of the leftover space (the width minus offset, less the text
			// width) in from the left, which centres it horizontally.
			canvas.drawText(textBarsBeginEnd, (availableSpace - offset) / 2.0f,
					(h + offset) / 2 - textHeight, paint);

		}
	}
}
