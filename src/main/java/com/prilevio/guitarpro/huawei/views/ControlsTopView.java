/*
 * A top bar with a translucent black background. After inflation it configures its loop, metronome
 * and countdown toggle buttons: it sets their images and alignment, sets the player activity
 * instance as their listener, gives each a persistence key and restores its selection from
 * GlobalSettings. hide and show switch the bar's visibility, optionally with an animation. The
 * visible flag records the requested state, and onAnimationEnd applies it when an animation ends.
 */
package com.prilevio.guitarpro.huawei.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.GlobalSettings;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;

public class ControlsTopView extends RelativeLayout implements
		Animation.AnimationListener {
	/**
	 * The target visibility of the bar; during an animation it already holds the final state
	 * rather than the current one.
	 */
	private boolean visible = true;

	public ControlsTopView(Context context) {
		super(context);
	}

	public ControlsTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Runs here because the child buttons can only be found by id once inflation has created
		// them.
		initVars();

		applyBackgroundColor();

	}

	private void initVars() {
		SelectButton loopSelectButton = (SelectButton) findViewById(R.id.loopSelectButton);
		SelectButton metronomeSelectButton = (SelectButton) findViewById(R.id.metronomeSelectButton);
		SelectButton countdownSelectButton = (SelectButton) findViewById(R.id.countdownSelectButton);

		Context context = getContext();
		PlayerActivity a = PlayerActivity.getInstance();
		GlobalSettings gs = GlobalSettings.getInstance(context);

		// Each button is configured only if the inflated layout contains it.
		if (loopSelectButton != null) {
			loopSelectButton
					.setNormalImageAndSelectedImageWithNames(
							R.drawable.ic_player_loop_off,
							R.drawable.ic_player_loop_on);
			loopSelectButton
					.setAlignement(SelectButton.SelectButtonAlignement.LEFT);
			loopSelectButton.setListener(a);
			loopSelectButton.setKey("select_key_loop");
			loopSelectButton.setPersistentState(true);
			// The stored flag, read with false as the default, sets the button's initial
			// selection.
			loopSelectButton.setSelected(gs.readBool(3, false));
		}

		if (metronomeSelectButton != null) {
			metronomeSelectButton.setNormalImageAndSelectedImageWithNames(
					R.drawable.ic_player_metronome_off,
					R.drawable.ic_player_metronome_on);
			metronomeSelectButton
					.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
			metronomeSelectButton.setListener(a);
			metronomeSelectButton.setPersistentState(true);
			metronomeSelectButton.setKey("select_key_metronome");
			metronomeSelectButton.setSelected(gs.readBool(5, false));
		}

		if (countdownSelectButton != null) {
			countdownSelectButton.setNormalImageAndSelectedImageWithNames(
					R.drawable.ic_player_countdown_off,
					R.drawable.ic_player_countdown_on);
			countdownSelectButton
					.setAlignement(SelectButton.SelectButtonAlignement.RIGHT);
			countdownSelectButton.setListener(a);
			countdownSelectButton.setPersistentState(true);
			countdownSelectButton.setKey("select_key_countdown");
			countdownSelectButton.setSelected(gs.readBool(4, false));
		}
	}

	private void applyBackgroundColor() {
		setBackgroundColor(Color.argb(190, 0, 0, 0));
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Applies the state recorded by the latest hide or show call, so a finished hide animation
		// leaves the bar GONE.
		if (visible) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	public void hide(boolean animated) {
		// Repeated hide calls do nothing once the bar is hidden.
		if (!visible) {
			return;
		}
		// Any hide or show animation still running is cancelled before the new one starts.
		clearAnimation();
		if (animated) {
			Context context = getContext();
			Animation hideAnim = AnimationUtils.loadAnimation(context,
					R.anim.navigationbar_hide_anims);
			hideAnim.setAnimationListener(this);
			// The bar stays VISIBLE while the animation plays and only becomes GONE in
			// onAnimationEnd.
			startAnimation(hideAnim);
		} else {
			setVisibility(GONE);
		}
		// The flag is set at once, even when animating, so onAnimationEnd reads the target state.
		visible = false;
	}

	public void show(boolean animated) {
		if (visible) {
			return;
		}
		clearAnimation();
		if (animated) {
			Context context = getContext();
			Animation showAnim = AnimationUtils.loadAnimation(context,
					R.anim.navigationbar_show_anims);
			showAnim.setAnimationListener(this);
			// The bar is made visible before the animation starts, so the show animation can be
			// seen.
			setVisibility(VISIBLE);
			startAnimation(showAnim);
		} else {
			setVisibility(VISIBLE);
		}
		visible = true;
	}

}
