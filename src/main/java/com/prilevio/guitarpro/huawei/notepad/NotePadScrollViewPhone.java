/*
 * Hosts the note pad score on phones: initVars attaches a NotePadRenderer that uses this view as
 * its proxy, turns on smooth scrolling and draws the scroll bars outside the padded area.
 */
package com.prilevio.guitarpro.huawei.notepad;

import android.content.Context;
import android.util.AttributeSet;

import com.prilevio.guitarpro.huawei.player.ScoreScrollViewPhone;

public class NotePadScrollViewPhone extends ScoreScrollViewPhone
{
	public NotePadScrollViewPhone(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public NotePadScrollViewPhone(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NotePadScrollViewPhone(Context context)
	{
		super(context);
	}
	
	@Override
	protected void initVars()
	{
		this.scoreRenderer = new NotePadRenderer(getContext(), this);
		this.setSmoothScrollingEnabled(true);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_INSET);
	}
}
