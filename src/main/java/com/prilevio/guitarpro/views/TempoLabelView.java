/*
 * Extends the toggle button with a text label, such as "x 1.0", drawn over the right half of the
 * image and past it. The text is tinted with the theme color when selected through setSelected and
 * white otherwise, and it fades with the image through the alpha hooks. Its own onLayout puts the
 * image at the left edge and starts the text at half the image width.
 */
package com.prilevio.guitarpro.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilevio.guitarpro.R;

public class TempoLabelView extends SelectButton{

    /**
     * Also the default text; when it is null, onLayout returns without placing any child.
     */
    private String tempoValue = "x 1.0";
    private TextView valueTextView;

    public TempoLabelView(Context context) {
        super(context);
        initVars();
    }

    public TempoLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVars();
    }

    public TempoLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVars();
    }

    /**
     * super.initVars runs first so the image view is the first child and the text view the second.
     */
    protected void initVars() {
        super.initVars();

        valueTextView = new TextView(getContext());
        addView(valueTextView);
    }

    public void setTempoValue(String value)
    {
        this.tempoValue = value;
        valueTextView.setText(value);
        requestLayout();
    }

    /**
     * TempoView calls this when its panel is shown or hidden.
     */
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        // change text color according selected state
        if (selected)
        {
            valueTextView.setTextColor(getResources().getColor(R.color.GP7ThemeColor));
        }
        else
        {
            valueTextView.setTextColor(Color.WHITE);
        }
    }

    public void setNormalImageAndSelectedImageWithNames(int nameNormal, int nameSelected)
    {
        super.setNormalImageAndSelectedImageWithNames(nameNormal, nameSelected);
        // Reapplies the current text and requests a new layout after the images change.
        setTempoValue(tempoValue);
    }

    @Override
    public void setListener(Activity activity)
    {
        super.setListener(activity);
        valueTextView.setTextSize(8);

    }

    /**
     * With a 20 px font, a 120 by 60 view and a 60 by 54 image, the image sits at y 3 and the text
     * box at x 30, y 15, 90 wide and 30 tall, ending at the right edge.
     */
    protected void onLayout (boolean changed, int left, int top, int right, int bottom)
    {
        if (tempoValue == null) {
            return;
        }

        int selfHeight = bottom - top;
        int selfWidth = right - left;
        float valueFontSize = valueTextView.getTextSize();
        float valueHeight = valueFontSize * 1.5f;
        float valueWidth = selfWidth - imageWidth / 2f;
        // image view
        int x = 0;
        int y = (int)((selfHeight - imageHeight) / 2f);
        imageView.layout(x, y, x + imageWidth, y + imageHeight);

        x = imageWidth/2;
        y = (int)((selfHeight - valueHeight) / 2f);
        valueTextView.layout(x, y, (int)(x + valueWidth), (int)(y + valueHeight));
    }

    @Override
    protected void setAlpha(int alpha)
    {
        super.setAlpha(alpha);
        if (valueTextView != null)
        {
            valueTextView.setAlpha(alpha);
            // withAlpha rebuilds the color state list with the given alpha on each color.
            valueTextView.setTextColor(valueTextView.getTextColors().withAlpha(alpha));
        }
    }

    @Override
    protected void setAlphaOnAPI_16(int alpha)
    {
        // Changes only the text color's alpha, so the label dims along with the image.
        super.setAlphaOnAPI_16(alpha);
        if (valueTextView != null) {
            valueTextView.setTextColor(valueTextView.getTextColors().withAlpha(alpha));
        }
    }

}
