/*
 * Shows a popover made of a control panel with an arrow image beneath it, placed in its parent so
 * the arrow's tip lands on an anchor point. The placement is kept inside the parent's bounds. Each
 * layout pass calls moveAtPositionInSuperView, which lays out both children and sets this view's
 * frame from the anchor set by setAnchor. The show and hide calls record the wanted state in
 * _visible at once. When the change is animated, onAnimationEnd applies the final visibility from
 * that flag.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilevio.guitarpro.R;

public class LoopSelectorView extends IOSLinearLayout implements Animation.AnimationListener {

	/**
	 * Stores the caller's PointF by reference, so the clamping below also changes the caller's
	 * object.
	 */
	private PointF _anchor = new PointF();
	private boolean _visible = false;
	
	public LoopSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LoopSelectorView(Context context) {
		super(context);
	}

	public LoopSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setAnchor(PointF anchor) {
		_anchor = anchor;
	}
	
	public void moveAtPositionInSuperView() {
		IOSImageView anchorImageView = anchor();
		IOSLinearLayout control = control();
		
		ViewGroup superView = null;
		if (getParent() instanceof ViewGroup) {
			superView = (ViewGroup)getParent();
		}
		
		if (superView != null && anchorImageView != null && control != null) {

			RectF superRect = new RectF(superView.getLeft(), superView.getTop(), superView.getRight(), superView.getBottom());
			// Keeps anchor.x at least one arrow width away from each side of the parent's width.
			if (_anchor.x < anchorImageView.getMeasuredWidth()) {
				_anchor.x = anchorImageView.getMeasuredWidth();
			}
			if (_anchor.x > superRect.width() - anchorImageView.getMeasuredWidth()) {
				_anchor.x = superRect.width() - anchorImageView.getMeasuredWidth();
			}
			
			// origin x
			int originX = (int) (_anchor.x - this.getMeasuredWidth() / 2);
			// origin y
			int originY = (int) (_anchor.y - control.getMeasuredHeight() - anchorImageView.getMeasuredHeight());
			if (originX < 0) {
				originX = 0;
			} 
			if (originY < 0) {
				originY = 0;
			} 
			// The right and bottom clamps come after the clamps at zero, so they win when the
			// parent is smaller than the popover.
			if (originX > (superRect.width()) - control.getMeasuredWidth()) {
				originX = (int) (superRect.width() - control.getMeasuredWidth());
			}
			if (originY > (superRect.height())- control.getMeasuredHeight() - anchorImageView.getMeasuredHeight()) {
				originY = (int) (superRect.height() - control.getMeasuredHeight() - anchorImageView.getMeasuredHeight());
			}

			// get the anchor position in this view
			int anchorX = (int) (_anchor.x - originX - anchorImageView.getMeasuredWidth() / 2);
			
			control.layout(0, 0, control.getMeasuredWidth(), control.getMeasuredHeight());
			anchorImageView.layout(anchorX, control.getMeasuredHeight(),  anchorX + anchorImageView.getMeasuredWidth(), control.getMeasuredHeight() + anchorImageView.getMeasuredHeight());

			setFrame(new RectF(originX, originY, originX + control.getMeasuredWidth(), originY + control.getMeasuredHeight() + anchorImageView.getMeasuredHeight()));
		}
	}
	
	public IOSImageView anchor() {
		return (IOSImageView)this.findViewById(R.id.anchorImageView);
	}
	
	public IOSLinearLayout content() {
		return (IOSLinearLayout)this.findViewById(R.id.loopSelectorContent);
	}
	public IOSLinearLayout control() {
		return (IOSLinearLayout)this.findViewById(R.id.loopSelectorControl);
	}
	
	public void hideLoopSelectorView(boolean animated) {
		if (!_visible) {
			return;
		}
		// Cancels any running show or hide animation so that its onAnimationEnd applies the new
		// state.
		this.clearAnimation();
		if (animated) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.loopselector_hide_anims);
			anim.setAnimationListener(this);
			startAnimation(anim);
		} else {
			// Without animation the view is hidden at once. With animation, GONE is applied in
			// onAnimationEnd.
			this.setVisibility(View.GONE);
		}
		// The flag is set before the animation ends, so a show call made during the hide animation
		// goes ahead.
		_visible = false;
	}
	
	public void showLoopSelectorView(boolean animated) {
		if (_visible) {
			return;
		}
		clearAnimation();
		
		if (animated) {
			this.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.loopselector_show_anims);
			anim.setAnimationListener(this);
			startAnimation(anim);
		} else {
			this.setVisibility(View.VISIBLE);
		}
		_visible = true;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		moveAtPositionInSuperView();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		// Uses the first child's width, and with no children getChildAt returns null and this
		// throws. The height is the sum of all children's heights.
		int width = getChildAt(0).getMeasuredWidth();
		int height = 0;
		for (int i = 0 ; i < getChildCount() ; i++) {
			height += getChildAt(i).getMeasuredHeight();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Applies whichever state was last requested, so a hide followed by a show still ends up
		// visible.
		if (_visible) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	
	
	
}
