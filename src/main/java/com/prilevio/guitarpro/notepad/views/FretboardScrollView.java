package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Holds the fretboard editor, wider than the screen. The fretboard keeps every touch (taps,
 * slides and bends are gestures on it); it is scrolled by the FretboardNavigationBar.
 */
public class FretboardScrollView extends HorizontalScrollView {

	public FretboardScrollView(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
