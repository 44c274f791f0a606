/*
 * Phone scroll container that hosts a NotePadRenderer in place of the default score renderer.
 * initVars creates the renderer with this view as its proxy, so scrolling and hit tests go through
 * this view.
 */
package com.prilevio.guitarpro.notepad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.prilevio.guitarpro.player.ScoreScrollViewPhone;

public class NotePadScrollViewPhone extends ScoreScrollViewPhone {

	public NotePadScrollViewPhone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public NotePadScrollViewPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotePadScrollViewPhone(Context context) {
		super(context);
	}
	
	@Override
	protected void initVars() {
		scoreRenderer = new NotePadRenderer(getContext(), this);
		setSmoothScrollingEnabled(true);
		setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
	}
}
