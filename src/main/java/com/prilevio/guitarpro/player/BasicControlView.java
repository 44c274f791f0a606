/*
 * Shows a two-button player bar, rewind on the left half and play/pause on the right, and fades it
 * in or out. initVars finds both buttons among the child views and gives them icons, keys and the
 * PlayerActivity instance as their listener. The context-only constructor runs initVars at once,
 * while a view inflated from XML runs it in onFinishInflate, once its children exist. The visible
 * flag holds the wanted state: hide and show set it at once and onAnimationEnd applies it, so the
 * last call decides the final visibility even when an animation is cut short.
 */
package com.prilevio.guitarpro.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.IOSLinearLayout;
import com.prilevio.guitarpro.views.SelectButton;

public class BasicControlView extends IOSLinearLayout implements Animation.AnimationListener {

    private SelectButton play = null;
    private SelectButton rewind = null;

    private boolean visible = true;

    //------------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------------

    public BasicControlView(Context context) {
        super(context);
        initVars();
    }

    /**
     * Used by XML inflation; the children are not attached yet at this point, so initVars waits
     * for onFinishInflate.
     */
    public BasicControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initVars();
    }

    /**
     * Either button may be missing from the layout; each is set up only when found, and the
     * background is set either way.
     */
    private void initVars() {
        rewind = (SelectButton) findViewById(R.id.rewindSelectButton);
        play = (SelectButton) findViewById(R.id.playSelectButton);
        PlayerActivity mainActivity = PlayerActivity.getInstance();

        if (rewind != null) {
            rewind.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_rewind, -1);
            rewind.setListener(mainActivity);
            rewind.setKey("select_key_rewind");
        }
        if (play != null) {
            play.setAlignement(SelectButton.SelectButtonAlignement.LEFT);
            // Play shows the play icon normally and the pause icon when selected, so
            // setPlayStatePressed is what swaps the two.
            play.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_basic_play, R.drawable.ic_player_basic_pause);
            play.setListener(mainActivity);
            play.setKey("select_key_play");
        }

        setBackgroundResource(R.drawable.bg_player_basic_controls);
    }

    public void enableControls(boolean enable) {
        if (play != null) {
            play.setEnabled(enable);
        }
        if (rewind != null) {
            rewind.setEnabled(enable);
        }
    }

    /**
     * Selecting play while playing switches its icon to pause; nothing happens when the play
     * button is absent.
     */
    public void setPlayStatePressed(boolean playState) {
        if (play != null) {
            play.setSelected(playState);
        }
    }

    //------------------------------------------------------------------------------
    // Animations
    //------------------------------------------------------------------------------

    public void hide(boolean animated) {
        // Repeated hide calls return here, so a fade already running is not restarted.
        if (!visible) {
            return;
        }
        visible = false;

        // Cancels any show animation still running before the new state is applied.
        clearAnimation();

        // An animated hide stays visible until onAnimationEnd applies INVISIBLE; an unanimated one
        // switches at once.
        if (animated) {
            Animation animan = AnimationUtils.loadAnimation(getContext(), R.anim.loopselector_hide_anims);
            animan.setAnimationListener(this);
            startAnimation(animan);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public void show(boolean animated) {
        if (visible) {
            return;
        }
        visible = true;

        clearAnimation();

        if (animated) {
            Animation animan = AnimationUtils.loadAnimation(getContext(), R.anim.loopselector_show_anims);
            animan.setAnimationListener(this);
            startAnimation(animan);
        } else {
            setVisibility(VISIBLE);
        }
    }

    //------------------------------------------------------------------------
    // Layout et DrawView
    //------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the parent's specs; this view then takes exactly the spec
        // sizes, whatever their mode.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Splits the width in two, truncated to int: for 300 pixels the width is 150, rewind spans
        // x 0 to 150 and play starts at 152, leaving a 2-pixel gap.
        int width = (int) ((r - l) / 2.0f);
        int height = b - t;

        if (rewind != null) {
            rewind.layout(0, 0, width + 0, height + 0);
        }
        if (play != null) {
            play.layout(width + 2, 0, width + 2 + width, height);
        }
    }

    //---------------------------------------------
    // animation delegate Methods
    //-------------------------------------------

    public void onAnimationStart(Animation animation) {
    }

    /**
     * Reads the flag as it stands when the fade ends, so a show called during a hide leaves the
     * bar visible.
     */
    public void onAnimationEnd(Animation animation) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
