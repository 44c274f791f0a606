/*
 * Tablet scroll container that uses a NotePadRenderer as its score renderer. initScoreRenderer
 * creates one only when none exists, while initVars always installs a new one with this view as
 * proxy.
 */
package com.prilevio.guitarpro.notepad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.prilevio.guitarpro.player.ScoreScrollViewTablet;

public class NotePadScrollViewTablet extends ScoreScrollViewTablet{

	public NotePadScrollViewTablet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public NotePadScrollViewTablet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotePadScrollViewTablet(Context context) {
		super(context);
	}
	
	@Override
	public void initScoreRenderer() {
		// The null check keeps an existing renderer and its state.
		if(scoreRenderer == null) {
			scoreRenderer = new NotePadRenderer(getContext(), this);
		}
	}
	
	@Override
	protected void initVars() {
		scoreRenderer = new NotePadRenderer(getContext(), this);
		setSmoothScrollingEnabled(true);
		setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
	}
}
