/*
 * Positions and shows a floating loop-selector popup: a control panel laid out at the top, with an
 * anchor image directly beneath it, placed so the anchor points at a point set through setAnchor.
 * onMeasure sizes the view from its children. onLayout hands all placement to
 * moveAtPositionInSuperView, which clamps the point and the popup to the parent's size before
 * calling setFrame. Show and hide flip _visible at once, and the shared animation listener applies
 * the final visibility when an animation ends, so the most recent call decides it.
 */
package com.prilevio.guitarpro.huawei.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilevio.guitarpro.huawei.R;

public class LoopSelectorView extends IOSLinearLayout implements Animation.AnimationListener {
	
	/**
	 * Target point in parent coordinates. setAnchor keeps the caller's object, so the clamping in
	 * moveAtPositionInSuperView changes that same PointF.
	 */
	private PointF _anchor;
	private boolean _visible;

	public LoopSelectorView(Context context) {
		super(context);
		
		_anchor = new PointF();
		_visible = false;
	}
	
	public LoopSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_anchor = new PointF();
		_visible = false;
	}
	
	public LoopSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		_anchor = new PointF();
		_visible = false;
	}
	
	public void setAnchor(PointF anchor)
	{
		_anchor = anchor;
	}
	
	public void moveAtPositionInSuperView()
	{
		IOSImageView aAnchor = anchor();
		IOSLinearLayout aControl = control();
		ViewGroup superView = null;
		
		if(getParent() instanceof ViewGroup)
		{
			superView = (ViewGroup)getParent();
		}
		
		if(superView != null && aAnchor != null && aControl != null)
		{
			RectF superViewFrame = new RectF(superView.getLeft(), superView.getTop(), superView.getRight(), superView.getBottom());			
						
			// Keeps the point at least one anchor width from either parent edge. Example: with a
			// parent 320 wide and an anchor 20 wide, x = 10 becomes 20 and x = 310 becomes 300.
			if(_anchor.x < aAnchor.getMeasuredWidth())
				_anchor.x = aAnchor.getMeasuredWidth();
			if(_anchor.x > (superViewFrame.width()-aAnchor.getMeasuredWidth()))
				_anchor.x = superViewFrame.width()-aAnchor.getMeasuredWidth();
			
			// la vue flottante s'aligne sur l'anchor
			int left = (int) (_anchor.x - (getMeasuredWidth()/2));
			// This top puts the anchor image's bottom on the point, with the control stacked above
			// it.
			int top = (int) (_anchor.y - aControl.getMeasuredHeight() - aAnchor.getMeasuredHeight());
			
			// verification pour ne pas depasser la zone fenetre
			if(left < 0) left = 0;
			if(top < 0) top = 0;
			if(left > (superViewFrame.width()-aControl.getMeasuredWidth()))
				left = (int) (superViewFrame.width()-aControl.getMeasuredWidth());
			if(top > (superViewFrame.height()-aControl.getMeasuredHeight()-aAnchor.getMeasuredHeight()))
				top = (int) (superViewFrame.height()-aControl.getMeasuredHeight()-aAnchor.getMeasuredHeight());
			
			// on deplace l'anchor
			int anchorLeft = (int) (_anchor.x - left - (aAnchor.getMeasuredWidth()/2));
			// on deplace la vue
			aControl.layout(0, 0, aControl.getMeasuredWidth(), aControl.getMeasuredHeight());
			// Continuing the example with this view 200 wide, left = 20 - 100 = -80 is clamped to
			// 0, so anchorLeft = 20 - 0 - 10 = 10 and the arrow stays under the point.
			aAnchor.layout(anchorLeft, aControl.getMeasuredHeight(), anchorLeft+aAnchor.getMeasuredWidth(), aControl.getMeasuredHeight()+aAnchor.getMeasuredHeight());
			
			setFrame(new RectF(left, top, left+ aControl.getMeasuredWidth(), top + aControl.getMeasuredHeight() + aAnchor.getMeasuredHeight()));
		}
	}
	
	public IOSImageView anchor()
	{
		return (IOSImageView)findViewById(R.id.anchorImageView);
	}
	
	public IOSLinearLayout content()
	{
		return (IOSLinearLayout)findViewById(R.id.loopSelectorContent);
	}
	
	public IOSLinearLayout control()
	{
		return (IOSLinearLayout)findViewById(R.id.loopSelectorControl);
	}
	
	public void hideLoopSelectorView(boolean animated)
	{
		if(!_visible) return;
		
		clearAnimation();
		if(animated)
		{
			Animation anims = AnimationUtils.loadAnimation(getContext(), R.anim.loopselector_hide_anims);
			anims.setAnimationListener(this); 
			startAnimation(anims);
		}
		else
		{
			setVisibility(View.GONE);
		}
		
		// It is cleared before the animation ends, so onAnimationEnd reads false and sets GONE.
		_visible = false;
	}
	
	public void showLoopSelectorView(boolean animated)
	{
		if(_visible) return;
		
		clearAnimation();
		if(animated)
		{
			Animation anims = AnimationUtils.loadAnimation(getContext(), R.anim.loopselector_show_anims);
			anims.setAnimationListener(this); 
			// The view is made visible before the animation starts, since a GONE view draws no
			// animation.
			setVisibility(View.VISIBLE);
			startAnimation(anims);
		}
		else
		{
			setVisibility(View.VISIBLE);
		}
		
		_visible = true;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		moveAtPositionInSuperView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		
		// Width is the first child's, so at least one child is required; height is all children
		// stacked.
		int widthSize = getChildAt(0).getMeasuredWidth();
		int heightSize = 0;
		int i = 0;
		
		for(i=0; i < getChildCount(); i++)
			heightSize += getChildAt(i).getMeasuredHeight();
		
		setMeasuredDimension(widthSize, heightSize);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if(_visible)
		{
			setVisibility(View.VISIBLE);
		}
		else
		{
			setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) {	}

}
