/*
 * Draws a two-line header, a smaller score title above a larger track name, and hands touches to
 * the note pad screen. Both measuring and a changed layout rebuild the two TextViews from scratch.
 * Each rebuild then asks the current PlayerActivity, if there is one, to fill in their text, so
 * text set directly on the old views does not survive. onLayout splits the height by TITLE_RATIO,
 * with the title on top.
 */
package com.prilevio.guitarpro.huawei.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prilevio.guitarpro.huawei.notepad.NotePadActivity;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;

public class NavigationBar extends IOSLinearLayout  {

	/**
	 * Share of the bar's height given to the title line. With a height of 60, the title takes 0 to
	 * 30 and the track name 30 to 60.
	 */
	public static final float TITLE_RATIO = 0.5f;

	private TextView titleTextView;
	private TextView trackTextView;
	private boolean centered;
	
	
	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVars();
	}

	public NavigationBar(Context context) {
		super(context);
		initVars();
	}
	
	private void initVars() {
		setEnabled(false);
		setOrientation(VERTICAL);
		centered = true;
		
		// In the layout editor there is no activity to fill the text, so sample strings are shown.
		if(isInEditMode()) {
			buildTitleView(getContext());
			titleTextView.setText("Score title");
			trackTextView.setText("Acoustic Guitar");
		}
	}
	

	public TextView getTitleTextView() {
		return titleTextView;
	}

	
	public TextView getTrackTextView() {
		return trackTextView;
	}
	
	
	/**
	 * Only buildTitleView reads this, so it applies from the next rebuild.
	 */
	public void setCentered(boolean centered) {
		this.centered = centered;
	}
	
	
	
	public void buildTitleView(Context context) {
		// Drops the previous pair, so the getters return new views after each rebuild and stay
		// null until the first one.
		this.removeAllViews();
		
		titleTextView = new TextView(context);
		trackTextView = new TextView(context);
		
		titleTextView.setTextSize(12);
		trackTextView.setTextSize(16);
		
		titleTextView.setTextColor(Color.WHITE);
		trackTextView.setTextColor(Color.WHITE);
		
		titleTextView.setShadowLayer(1, 0, 1, Color.BLACK);
		trackTextView.setShadowLayer(1, 0, 1, Color.BLACK);
		
		titleTextView.setGravity(centered ? Gravity.CENTER_HORIZONTAL : Gravity.START);
		trackTextView.setGravity(centered ? Gravity.CENTER_HORIZONTAL : Gravity.START);
		
		titleTextView.setPadding(6, 16, 6, 0);
		trackTextView.setPadding(6, 0, 6, 0);
		
		titleTextView.setLines(1);
		titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		trackTextView.setLines(1);
		trackTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		this.addView(titleTextView);
		this.addView(trackTextView);
	}
	

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	NotePadActivity parentNotePad =  null;
    	
    	if(NotePadActivity.getInstance() instanceof NotePadActivity)
    	{
    		parentNotePad = (NotePadActivity)NotePadActivity.getInstance();
    		
	    	if(parentNotePad != null)
	        	parentNotePad.onTouchEvent(event);
    	}
        // Consumes every touch, whether or not a note pad exists to forward it to.
        return true;
    }
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int titleViewHeight = (int) ((b-t)*TITLE_RATIO);
    	PlayerActivity activity = null;
    	
    	if(changed)
    	{
			buildTitleView(getContext());
			
	    	activity = PlayerActivity.getInstance();
	    	if(activity != null)
	    		activity.fillTitleView();
    	}

    	for(int i=0; i < getChildCount(); i++)
    	{
    		View childItem = getChildAt(i);
    		
    		if(childItem == titleTextView)
    		{
    			titleTextView.layout(0, 0, r - l, titleViewHeight);
    		}
    		else if(childItem == trackTextView)
    		{
    			trackTextView.layout(0, titleViewHeight, r - l, b - t);
    		}
    	}
		
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the sizes from both specs as they are, whatever their mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    	
		buildTitleView(getContext());
		
    	PlayerActivity activity = PlayerActivity.getInstance();
    	if(activity != null)
    		activity.fillTitleView();
	}
	
	
}
