/*
 * Displays a two-line header with a small score title above a larger track name, each taking half
 * of the bar's height. Every measure pass, and every layout pass whose bounds changed, rebuilds
 * both TextViews and asks the PlayerActivity instance to fill them. Touches are passed to the
 * NotePadActivity instance when there is one, and all of them are consumed.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.player.PlayerActivity;

public class NavigationBar extends IOSLinearLayout  {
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
		setOrientation(LinearLayout.VERTICAL);
		centered = true;
		
		// In the layout editor preview no activity fills the text, so sample strings are shown.
		if (isInEditMode()) {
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
	public void setCentered(boolean isCentered) {
		centered = isCentered;
	}
	/**
	 * Replaces every child with new TextViews, so references taken earlier through the getters
	 * become stale. The centered flag is read here, so setCentered takes effect only at the next
	 * rebuild.
	 */
	public void buildTitleView(Context context) {
		removeAllViews();
	    titleTextView = new TextView(context);
	    trackTextView = new TextView(context);
	    
	    titleTextView.setTextSize(12f);
	    trackTextView.setTextSize(16f);
	    
	    titleTextView.setTextColor(0xFFFFFFFF);
	    trackTextView.setTextColor(0xFFFFFFFF);
		
	    titleTextView.setShadowLayer(1.0f, 0.0f, 1.0f, 0xFF000000);
	    trackTextView.setShadowLayer(1.0f, 0.0f, 1.0f, 0xFF000000);

	    titleTextView.setGravity(centered ? Gravity.CENTER_HORIZONTAL : Gravity.START);
	    trackTextView.setGravity(centered ? Gravity.CENTER_HORIZONTAL : Gravity.START);

	    titleTextView.setPadding(6, 16, 6, 0);
	    trackTextView.setPadding(6, 0, 6, 0);
	    
	    titleTextView.setLines(1);
	    titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	    
		trackTextView.setLines(1);
	    trackTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	    
	    addView(titleTextView);
	    addView(trackTextView);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The instanceof test fails for null, so events are forwarded only when a NotePadActivity
		// instance exists.
		if (NotePadActivity.getInstance() instanceof NotePadActivity) {
			NotePadActivity npa = (NotePadActivity)NotePadActivity.getInstance();
			if (npa!=null) {
				npa.onTouchEvent(event);
			}
		}
		// Returns true every time, so touches never pass through the bar.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int height = bottom - top;
		// For example, a height of 88 gives the title 0 to 44 and the track 44 to 88.
		int titleHeight = (int) (height * TITLE_RATIO);
		
		if (changed) {
			buildTitleView(getContext());
			PlayerActivity playerActity = PlayerActivity.getInstance();
			if (playerActity != null) {
				playerActity.fillTitleView();
			}
		}		
		
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);

			if (view == titleTextView) {
				titleTextView.layout(0, 0, right - left, titleHeight);
			} else if (view == trackTextView) {
				trackTextView.layout(0, titleHeight, right - left, height);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes without checking the mode. Children are never measured here,
		// because onLayout gives them explicit bounds.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Rebuilds and refills on every measure pass, which replaces the TextViews and discards
		// their previous text.
		buildTitleView(getContext());
		PlayerActivity playerActity = PlayerActivity.getInstance();
		if (playerActity != null) {
			playerActity.fillTitleView();
		}
	}
	
}
