/*
 * A RelativeLayout panel inflated from XML that finds its seek bar and text view by id. After
 * inflation it sets the seek bar to a range of 0 to 18 at position 8 and the text to "x 1.0". When
 * the panel itself is shown or hidden, it marks the associated TempoLabelView selected or not, so
 * the label shows whether the panel is open. It consumes every touch.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilevio.guitarpro.R;

public class TempoView extends RelativeLayout{

    /**
     * Kept only for callers through getFrame and setFrame; nothing here reads it.
     */
    protected RectF frame = new RectF(0, 0, 0, 0);
    private TempoLabelView tempoLabelAssociated = null;

    public TempoView(Context context) {
        super(context);
    }

    public TempoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TempoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RectF getFrame()
    {
        return frame;
    }

    public void setFrame(RectF frame)
    {
        this.frame = frame;
    }



    /**
     * Children exist only after inflation, so this runs from onFinishInflate; the null checks let
     * a layout without these ids pass.
     */
    private void initVars()
    {

        SeekBar tempoSeekBar = tempoSeekBar();
        if (tempoSeekBar != null)
        {
            tempoSeekBar.setMax(18);
            tempoSeekBar.setProgress(8);
        }

        TextView tempoTextView = tempoTextView();
        if (tempoTextView != null)
        {
            tempoTextView.setText("x 1.0");
        }
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initVars();
    }

    public SeekBar tempoSeekBar()
    {
        // Looked up on each call, so it returns null when the layout has no child with this id.
        return (SeekBar)findViewById(R.id.tempoSeekBar);
    }

    public TextView tempoTextView()
    {
        return (TextView)findViewById(R.id.tempoTextView);
    }


    public TempoLabelView getTempoLabelAssociated() {
        return tempoLabelAssociated;
    }

    public void setTempoLabelAssociated(TempoLabelView tempoLabelAssociated) {
        this.tempoLabelAssociated = tempoLabelAssociated;
    }

    protected void onVisibilityChanged (View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (tempoLabelAssociated != null)
        {
            // This callback also fires when an ancestor changes visibility, so only changes to the
            // panel itself update the label.
            if (changedView == this)
            {
                // update tempoLabelAssociated selected state
                tempoLabelAssociated.setSelected(visibility == View.VISIBLE);
            }
        }
    }


    ////////// gesture
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps taps on the panel from reaching views behind it.
        return true;
    }

}
