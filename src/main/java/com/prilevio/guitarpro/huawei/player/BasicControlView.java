/*
 * Shows a rewind and a play/pause button side by side over a background, and lets them be enabled,
 * toggled and faded in or out. After inflation, initVars looks up the two buttons among the
 * children and gives each its images, a key and the PlayerActivity instance as listener; onLayout
 * then splits the width between them. The visible flag records the requested state and changes at
 * once. The view's actual visibility is applied either immediately or by onAnimationEnd when the
 * animation finishes.
 */
package com.prilevio.guitarpro.huawei.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.views.IOSLinearLayout;
import com.prilevio.guitarpro.huawei.views.SelectButton;

public class BasicControlView extends IOSLinearLayout implements Animation.AnimationListener {

	/**
	 * Requested visibility; it is updated before any animation runs, so a repeated hide or show
	 * call returns early.
	 */
	private boolean visible=true;

	private SelectButton play=null;
	private SelectButton rewind=null;


	/**
	 * Inflation path: the children do not exist yet, so button setup waits for onFinishInflate.
	 */
	public BasicControlView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public BasicControlView(Context context) {
		super(context);
		initVars();
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		initVars();
	}

	/**
	 * Each button is optional: a missing id leaves its field null, and the methods that touch the
	 * buttons check for null first.
	 */
	private void initVars() {
		this.rewind = (SelectButton) findViewById(R.id.rewindSelectButton);
		this.play=(SelectButton) findViewById(R.id.playSelectButton);

		PlayerActivity instance=PlayerActivity.getInstance();
		if(rewind!=null){
			rewind.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_rewind,-1);
			rewind.setListener(instance);
			rewind.setKey("select_key_rewind");
		}
		if(play!=null){
			play.setAlignement(SelectButton.SelectButtonAlignement.LEFT);
			play.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_basic_play,R.drawable.ic_player_basic_pause);
			play.setListener(instance);
			play.setKey("select_key_play");
		}
		setBackgroundResource(R.drawable.bg_player_basic_controls);
	}

	public void enableControls(boolean enable) {
		if(play!=null){
			play.setEnabled(enable);
		}
		if(rewind!=null){
			rewind.setEnabled(enable);
		}
	}

	/**
	 * Selecting play swaps it to its second drawable, the pause icon.
	 */
	public void setPlayStatePressed(boolean flag) {
		if(play!=null){
			play.setSelected(flag);
		}
	}

	public void hide(boolean anime) {
		if(visible==false) return;
		visible=false;
		// Stops any animation still running before the new one starts; onAnimationEnd reads the
		// flag set just above, so it applies the new state.
		clearAnimation();
		if(anime){

			Animation animation = AnimationUtils
					.loadAnimation(getContext(), R.anim.loopselector_hide_anims);
			animation.setAnimationListener(this);
			this.startAnimation(animation);

		}else{
			this.setVisibility(INVISIBLE);
		}
	}
	public void show(boolean anime) {
		if(visible==true) return;
		visible=true;
		clearAnimation();
		if(anime){

			Animation animation = AnimationUtils
					.loadAnimation(getContext(), R.anim.loopselector_show_anims);
			animation.setAnimationListener(this);
			this.startAnimation(animation);

		}else{
			this.setVisibility(VISIBLE);
		}
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Takes exactly the size offered by the parent, after measuring the children with the same
		// specs.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each button gets half the width and the full height, and play starts 2 pixels past the
		// midpoint: for a width of 200, rewind spans 0–100 and play spans 102–202.
		int width=(int)((r-l)/2f);
		int height=(b-t);
		if(rewind!=null){
			rewind.layout(0, 0, 0+width, 0+height);
		}
		if(play!=null){
			play.layout(2+width, 0, width+2+width, 0+height);
		}
	}


	@Override
	public void onAnimationEnd(Animation arg0) {
		// Applies the final visibility after either animation, so a hide animation ends invisible
		// and a show animation ends visible.
		if(visible) setVisibility(VISIBLE);
		else setVisibility(INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}



}
