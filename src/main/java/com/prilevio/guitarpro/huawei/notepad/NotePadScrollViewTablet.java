/*
 * Tablet counterpart of the phone note pad scroll view, giving it a NotePadRenderer with this view
 * as proxy. initVars always installs a fresh renderer, while initScoreRenderer creates one only if
 * none exists yet, so an existing renderer survives that call.
 */
package com.prilevio.guitarpro.huawei.notepad;

import android.content.Context;
import android.util.AttributeSet;

import com.prilevio.guitarpro.huawei.player.ScoreScrollViewTablet;

public class NotePadScrollViewTablet extends ScoreScrollViewTablet
{																	
	public NotePadScrollViewTablet(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public NotePadScrollViewTablet(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NotePadScrollViewTablet(Context context)
	{
		super(context);
	}

	@Override
	public void initScoreRenderer()
	{
		// Keeps any renderer already in place instead of replacing it.
		if(this.scoreRenderer == null)
			this.scoreRenderer = new NotePadRenderer(getContext(), this);
	}
	
	@Override
	protected void initVars()
	{
		this.scoreRenderer = new NotePadRenderer(getContext(), this);
		this.setSmoothScrollingEnabled(true);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_INSET);
	}
}
