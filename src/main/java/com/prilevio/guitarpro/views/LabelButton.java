/*
 * Button with a fixed look applied in every constructor after the superclass has read the XML
 * attributes, so these values override the layout's. It gets a drawable background, 14 sp text,
 * text color from resources, centered text, a minimum width of 86 pixels and 8 pixels of
 * horizontal padding.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.prilevio.guitarpro.R;

public class LabelButton extends AppCompatButton {

    private void initVars() {
        setBackgroundResource(R.drawable.label_button_drawable);
        setTextSize(14.0f);
        setTextColor(getResources().getColor(R.color.label_button_text));
        setGravity(Gravity.CENTER);
        setMinWidth(86);
        setPadding(8, 0, 8, 0);
    }

    public LabelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initVars();
    }

    public LabelButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVars();
    }

    public LabelButton(Context context) {
        super(context);

        initVars();
    }
}
