/*
 * Horizontal control bar with rewind and play buttons wired to the PlayerActivity singleton, plus
 * a show/hide state that can animate. The visible flag flips as soon as showToolbar or hideToolbar
 * is called. onAnimationEnd then reads it to set the final visibility, so an animation ends in
 * whichever state was last requested. The background is solid black in tablet mode and translucent
 * black otherwise.
 */
package com.prilevio.guitarpro.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.SelectButton;

public class Toolbar extends LinearLayout implements Animation.AnimationListener {
	/**
	 * Holds the requested state, which changes when an animated hide or show starts, before the
	 * animation ends.
	 */
	boolean visible = true;

	public Toolbar(Context context) {
		super(context);
		applyBackgroundColor();
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyBackgroundColor();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The buttons are looked up here because the children exist only once inflation has
		// finished.
		initVars();
	}
	
	protected void initVars() {
		SelectButton rewindSelectButton = findViewById(R.id.rewindSelectButton);
		SelectButton playSelectButton = findViewById(R.id.playSelectButton);
		PlayerActivity playerActivity = PlayerActivity.getInstance();
		
		if(rewindSelectButton != null) {
			rewindSelectButton.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_rewind, -1);
			rewindSelectButton.setListener(playerActivity);
			rewindSelectButton.setKey("select_key_rewind");
		}
		
		if(playSelectButton != null) {
			// The pause drawable is play's selected image, which setPlayStatePressed toggles.
			// Rewind gets -1 instead.
			playSelectButton.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_play, R.drawable.ic_player_pause);
			// The listener is whatever PlayerActivity.getInstance returned at inflation time.
			playSelectButton.setListener(playerActivity);
			playSelectButton.setKey("select_key_play");
		}
	}

	protected void applyBackgroundColor() {
		if(PlayerActivity.deviceIsInTabletMode()) {
			this.setBackgroundColor(Color.BLACK);
		} else {
			// Alpha 190 of 255 makes the black about 75% opaque.
			this.setBackgroundColor(Color.argb(190, 0, 0, 0));
		}
	}

	/**
	 * Affects direct children only. Nested views keep their own enabled state.
	 */
	public void enableControls(boolean enable) {
		int childCount = this.getChildCount();
		
		for(int i = 0; i < childCount; i++){
			View view = this.getChildAt(i);
			view.setEnabled(enable);
		}
	}
	
	public void setPlayStatePressed(boolean playing) {
		SelectButton playSelectButton = findViewById(R.id.playSelectButton);
		
		if(playSelectButton != null)
			playSelectButton.setSelected(playing);
	}
	
	public void hideToolbar(boolean animated) {
		// A call in the current requested state does nothing, so a second hide during a hide
		// animation does not restart it.
		if(!visible)
			return;
		
		// Stops any running show or hide animation before the new one starts.
		clearAnimation();
		
		if(animated) {
			Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.toolbaranims);
			hideAnimation.setAnimationListener(this);
			
			startAnimation(hideAnimation);
		} else {
			setVisibility(View.GONE);
		}
		
		// Set even when animated, before the animation finishes. onAnimationEnd reads it.
		visible = false;
	}
	
	public void showToolbar(boolean animated) {
		if(visible)
			return;
		
		clearAnimation();
		
		if(animated) {
			Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.toolbarsreverseanims);
			hideAnimation.setAnimationListener(this);
			
			startAnimation(hideAnimation);
		} else {
			setVisibility(View.VISIBLE);
			// Draws the bar above its siblings.
			this.bringToFront();
		}
		
		visible = true;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * @category Touch handler
	 * */
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the final up triggers performClick. The returned value says whether a click
		// listener is set (so the rest of the touch comes here) or ran.
		if(event.getActionMasked() != MotionEvent.ACTION_UP)
			return hasOnClickListeners();
		return this.performClick();
	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * @name Animation delegate
	 * */

	@Override
	public void onAnimationEnd(Animation animation) {
		// The end state follows the latest request, not the direction of the animation that
		// finished.
		if(visible) {	
			setVisibility(View.VISIBLE);
			bringToFront();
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
