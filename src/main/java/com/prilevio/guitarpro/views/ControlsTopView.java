/*
 * Player control bar holding loop, metronome and countdown select buttons over a translucent black
 * background. After inflation, each button found by id gets off and on images, an alignment, the
 * player activity as listener, a key and persistent state. Its selected state is read from the
 * stored settings. hide and show switch visibility with optional animations and track the intended
 * state in a flag, which the animation end callback applies.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.player.PlayerActivity;

public class ControlsTopView extends RelativeLayout implements Animation.AnimationListener {
    /**
     * Intended visibility, updated when hide or show is called rather than when an animation
     * finishes.
     */
    private              boolean visible  = true;

    public ControlsTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlsTopView(Context context) {
        super(context);
    }

    /**
     * Children exist only once inflation has finished, which is why the buttons are looked up here
     * rather than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initVars();
        applyBackgroundColor();
    }

    private void initVars() {
        SelectButton loopSelectButton      = findViewById(R.id.loopSelectButton);
        SelectButton metronomeSelectButton = findViewById(R.id.metronomeSelectButton);
        SelectButton countDownSelectButton = findViewById(R.id.countdownSelectButton);
        Context                  context     = getContext();
        // Listener is whatever PlayerActivity.getInstance returns at inflation time.
        PlayerActivity playerActivity = PlayerActivity.getInstance();
        GlobalSettings           prefs       = GlobalSettings.getInstance(context);

        // Each button is optional: a layout without the id skips that setup. Selected states
        // default to false when no setting is stored.
        if (loopSelectButton != null) {
            loopSelectButton.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_loop_off,
                                                                         R.drawable.ic_player_loop_on);
            loopSelectButton.setAlignement(SelectButton.SelectButtonAlignement.LEFT);
            loopSelectButton.setListener(playerActivity);
            loopSelectButton.setKey("select_key_loop");
            loopSelectButton.setPersistentState(true);

            //noinspection ConstantConditions
            loopSelectButton.setSelected(prefs.readBool(GlobalSettings.PLAYER_ENABLE_LOOP, false));
        }

        if (metronomeSelectButton != null) {
            metronomeSelectButton.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_metronome_off, R.drawable.ic_player_metronome_on);
            metronomeSelectButton.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            metronomeSelectButton.setListener(playerActivity);
            metronomeSelectButton.setPersistentState(true);
            metronomeSelectButton.setKey("select_key_metronome");

            //noinspection ConstantConditions
            metronomeSelectButton.setSelected(prefs.readBool(GlobalSettings.PLAYER_ENABLE_METRONOME, false));
        }

        if (countDownSelectButton != null) {
            countDownSelectButton.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_countdown_off,
                                                                          R.drawable.ic_player_countdown_on);
            countDownSelectButton.setAlignement(SelectButton.SelectButtonAlignement.RIGHT);
            countDownSelectButton.setListener(playerActivity);
            countDownSelectButton.setPersistentState(true);
            countDownSelectButton.setKey("select_key_countdown");

            //noinspection ConstantConditions
            countDownSelectButton.setSelected(prefs.readBool(GlobalSettings.PLAYER_ENABLE_COUNTDOWN, false));
        }
    }

    private void applyBackgroundColor() {
        // Black at alpha 0xBE (190 of 255) lets content behind show through faintly.
        setBackgroundColor(Color.argb(0xBE, 0, 0, 0));
    }

    /**
     * Does nothing when already hidden. When animated, the view stays visible while the animation
     * runs and goes GONE in onAnimationEnd; otherwise it goes GONE at once.
     */
    public void hide(boolean animated) {
        if (!visible) return;
        clearAnimation();
        if (animated) {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                                                               R.anim.navigationbar_hide_anims);
            animation.setAnimationListener(this);
            startAnimation(animation);
        } else {
            setVisibility(View.GONE);
        }
        visible = false;
    }

    /**
     * Does nothing when already shown. Visibility is set before the animation starts, because a
     * GONE view is not drawn and the show animation would not be seen.
     */
    public void show(boolean animated) {
        if (visible) return;
        clearAnimation();
        if (animated) {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                                                               R.anim.navigationbar_show_anims);
            animation.setAnimationListener(this);
            setVisibility(View.VISIBLE);
            startAnimation(animation);
        } else {
            setVisibility(View.VISIBLE);
        }
        visible = true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Applies the flag instead of checking which animation ended, so the final visibility follows
     * the latest hide or show call.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
