package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.views.SelectButton;

public class FloatingToolBar extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener
{
    private Button              undoButton;
    private Button              redoButton;
    private boolean             visible;
    private OnFloatingToolBarListener listener;
    private SelectButton        loopSelectButton;
    private SelectButton        metronomeSelectButton;
    private SelectButton        countdownSelectButton;
    
	public interface OnFloatingToolBarListener 
	{
	    public void floatingToolBarHasClickOnUndoController();
	    public void floatingToolBarHasClickOnRedoController();
	}
	
	/**
	 * Constructor used by the layout inflater
	 * @param context pointer to the context of the class
	 * @param attrs pointer to the attributes of the class
	 */
	public FloatingToolBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * Constructor used to allocate dynamically the view
	 * @param context pointer to the context of the class
	 */
	public FloatingToolBar(Context context) 
	{
		super(context);
	}
	
	/**
	 * Override method used to initialise the layout properly
	 */
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		// Only inflated instances run initVars. A toolbar built with the single-argument
		// constructor has no buttons wired.
		initVars();
	}	
	
	/**
	 * Initialise all the internal vars
	 */
	private void initVars()
	{
	    // An alpha of 180 out of 255 gives a black about 70% opaque.
	    setBackgroundColor(Color.argb(180, 0, 0, 0));
	    undoButton = (Button) findViewById(R.id.undoButton);
	    redoButton = (Button) findViewById(R.id.redoButton);
	    // Undo and redo are not null-checked, so the inflated layout must contain both ids.
	    undoButton.setOnClickListener(this);
	    redoButton.setOnClickListener(this);

	    loopSelectButton = (SelectButton)findViewById(R.id.loopSelectButton);
	    metronomeSelectButton = (SelectButton)findViewById(R.id.metronomeSelectButton);
	    countdownSelectButton = (SelectButton)findViewById(R.id.countdownSelectButton);
	    
	    // The instance is read once here, and each select button keeps it as listener afterwards.
	    PlayerActivity player = PlayerActivity.getInstance();
	    // The select buttons are optional in the layout, and any missing one is skipped.
	    if (loopSelectButton != null)
	    {
	    	loopSelectButton.setNormalImageAndSelectedImageWithNames(R.drawable.repeat_off, R.drawable.repeat_on);
	    	loopSelectButton.setPressed(false);
	    	loopSelectButton.setAlignement(SelectButton.SelectButtonAlignement.RIGHT);
	    	loopSelectButton.setListener(player);
	    	loopSelectButton.setKey("loop");
	    }

	    if (metronomeSelectButton != null)
	    {
	    	metronomeSelectButton.setNormalImageAndSelectedImageWithNames(R.drawable.metronome_off, R.drawable.metronome_on);
	    	metronomeSelectButton.setPressed(false);
	    	metronomeSelectButton.setAlignement(SelectButton.SelectButtonAlignement.RIGHT);
	    	metronomeSelectButton.setListener(player);
	    	metronomeSelectButton.setKey("metronome");
	    }

	    if (countdownSelectButton != null)
	    {
	    	countdownSelectButton.setNormalImageAndSelectedImageWithNames(R.drawable.countdown_off, R.drawable.countdown_on);
			countdownSelectButton.setPressed(false);
	    	countdownSelectButton.setAlignement(SelectButton.SelectButtonAlignement.RIGHT);
    		countdownSelectButton.setListener(player);
	    	countdownSelectButton.setKey("countdown");
	    }
	}

	/**
	 * Set the listener's class of this view
	 * @param listener The listener object
	 */
	public void setListener(Object listener)
    {
	    // A null argument casts without error and clears the listener. After that, clicks are
	    // ignored.
	    try
	    {
	        this.listener = (OnFloatingToolBarListener)listener;
	    }
	    catch (ClassCastException e)
	    {
	        throw new ClassCastException(listener.toString() + " must implement OnFloatingToolBarListener");
	    }
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		/*
		 * Consume every touch event dispatched to this view so that it does not
		 * reach the views lying beneath the toolbar.
		 */
		return true;
	}

	/**
	 * Callback when the user click on the redo or undo controllers.
	 */
	@Override
	public void onClick(View v) 
	{
	    if (listener != null)
	    {
	        // Only the undo and redo buttons register this view as click listener, so any click
	        // that is not undo counts as redo.
	        if (v == undoButton)
	            listener.floatingToolBarHasClickOnUndoController();
	        else
	            listener.floatingToolBarHasClickOnRedoController();
	    }
	}


	@Override
	public void onAnimationEnd(Animation animation)
	{
		// The final visibility comes from the flag set by the latest show or hide call, not from
		// which animation ended. So a show quickly followed by hide ends GONE.
		if (this.visible)
		{
			this.setVisibility(View.VISIBLE);
		}
		else
		{
			this.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Hide the toolbar
	 * 
	 * @param animated whether the hiding is animated
	 */
	public void hide(boolean animated)
	{
	    if (animated)
	    {
	        Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.floatingbar_hide_anims);
	        anim.setAnimationListener(this);
	        this.startAnimation(anim);
	    }
	    else
	        this.setVisibility(View.GONE);
		// The flag is set after the hide animation starts, and the view stays visible until
		// onAnimationEnd applies GONE.
		this.visible=false;
	}

	/**
	 * Show the toolbar
	 * 
	 * @param animated whether the showing is animated
	 */
	public void show(boolean animated)
	{
	    if (animated)
	    {
	        Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.floatingbar_show_anims);
	        anim.setAnimationListener(this);
	        this.startAnimation(anim);
	    }
	    else
	        this.setVisibility(View.VISIBLE);
	    this.visible=true;
	}
}
