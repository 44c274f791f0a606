/*
 * Button that gives itself a fixed look in each of its constructors: a label drawable background,
 * 14 sp centred text, a text colour from resources, a minimum width of 86 pixels and 8 pixels of
 * horizontal padding.
 */
package com.prilevio.guitarpro.huawei.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.prilevio.guitarpro.huawei.R;

public class LabelButton extends AppCompatButton {

	public LabelButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initVars();
	}

	public LabelButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initVars();
	}

	public LabelButton(final Context context) {
		super(context);
		initVars();
	}

	private void initVars() {
		setBackgroundResource(R.drawable.label_button_drawable);
		// setTextSize with a float takes scaled pixels, while setMinWidth and setPadding below
		// take raw pixels.
		setTextSize(14f);
		setTextColor(getResources().getColor(R.color.label_button_text));
		setGravity(Gravity.CENTER);
		setMinWidth(86);
		setPadding(8, 0, 8, 0);
	}
}
