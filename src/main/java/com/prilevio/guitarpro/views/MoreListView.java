/*
 * A panel that left-aligns its direct LabelButton children on inflation and shows or hides itself
 * through a tracked flag. When its own visibility changes, it sets the attached SelectButton as
 * selected exactly when the panel is VISIBLE.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class MoreListView extends LinearLayout {

	/**
	 * Starts false whatever the inflated visibility, so the first show() always calls
	 * setVisibility(VISIBLE).
	 */
	private boolean visible = false;
	private SelectButton moreSelectButtonAttached = null;

	public MoreListView(Context context) {
		super(context);
	}

	public MoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		int len = getChildCount();
		// Only direct children are checked; nested LabelButtons keep their gravity.
		for (int i = 0; i < len; ++i) {
			View v = getChildAt(i);
			if (v instanceof LabelButton) {
				((LabelButton) v).setGravity(Gravity.LEFT);
			}
		}
		super.onFinishInflate();
	}

	public void show() {
		if (!visible) {
			visible = true;
			this.setVisibility(VISIBLE);
		}
	}

	public void hide() {
		if (visible) {
			visible = false;
			this.setVisibility(GONE);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setAttachedControl(SelectButton b) {
		moreSelectButtonAttached = b;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Ancestor visibility changes are ignored, so hiding a parent leaves the button selected.
		if ((moreSelectButtonAttached != null) && (changedView == this)) {
			moreSelectButtonAttached.setSelected(visibility == View.VISIBLE);
		}
	}

}
