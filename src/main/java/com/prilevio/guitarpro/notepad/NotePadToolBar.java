/*
 * A toolbar for the notepad screen: it paints an opaque black background and, after the base
 * setup, wires the notepad buttons found in its layout. Each button that is present gets its
 * images, the current PlayerActivity instance as listener and a string key. Undo, redo and the
 * control toggle are also centered.
 */
package com.prilevio.guitarpro.notepad;

import android.content.Context;
import android.util.AttributeSet;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.player.Toolbar;
import com.prilevio.guitarpro.views.SelectButton;

public class NotePadToolBar extends Toolbar 
{
	public NotePadToolBar(Context context) 
	{
		super(context);
	}
	
	public NotePadToolBar( Context context, AttributeSet attrs ) 
	{
        super(context, attrs);
	}
	
    @Override
    protected void applyBackgroundColor()
    {
    	// ARGB value with full alpha and zero red, green and blue, giving opaque black.
    	this.setBackgroundColor(0xff000000);
    }
    
    @Override
    protected void initVars()
    {
    	// The base setup runs first, so the button settings below are applied after it.
    	super.initVars();
    	
    	SelectButton toggleControlSelectButton = (SelectButton)this.findViewById(R.id.toggleControlSelectButton);
    	SelectButton undoSelectButton = (SelectButton)this.findViewById(R.id.undoSelectButton);
    	SelectButton redoSelectButton = (SelectButton)this.findViewById(R.id.redoSelectButton);
    	SelectButton moreSelectButton = (SelectButton)this.findViewById(R.id.moreControlSelectButton);
    	
    	SelectButton mixtableSelectButton = (SelectButton)this.findViewById(R.id.mixTableSelectButton);
    	SelectButton settingsSelectButton = (SelectButton)this.findViewById(R.id.settingsSelectButton);
    	SelectButton infoSelectButton = (SelectButton)this.findViewById(R.id.infoSelectButton);

    	
    	// A single activity instance, taken from a static accessor, becomes the listener for all
    	// seven buttons.
    	PlayerActivity player = PlayerActivity.getInstance();
    	
    	// Each null check lets this code serve a layout that leaves out that button; a missing
    	// button is skipped.
    	if (toggleControlSelectButton != null)
    	{
    		// The toggle and the more button take a normal and a selected image; the other buttons
    		// get only a normal image.
    		toggleControlSelectButton.setNormalImageAndSelectedImageWithNames(R.drawable.ic_notepad_hide_control_off, R.drawable.ic_notepad_hide_control_on);
    		toggleControlSelectButton.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
    		toggleControlSelectButton.setListener(player);
    		toggleControlSelectButton.setKey("select_key_toggle");
    	}
    	
    	if (undoSelectButton != null)
    	{
    		undoSelectButton.setNormalImageWithName(R.drawable.ic_action_undo_on);
    		undoSelectButton.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
    		undoSelectButton.setListener(player);
    		undoSelectButton.setKey("select_key_undo");
    		
    	}
    	
    	if (redoSelectButton != null)
    	{
    		redoSelectButton.setNormalImageWithName(R.drawable.ic_action_redo_on);
    		redoSelectButton.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
    		redoSelectButton.setListener(player);
    		redoSelectButton.setKey("select_key_redo");
    	}
    	
    	if (moreSelectButton != null)
    	{
    		moreSelectButton.setNormalImageAndSelectedImageWithNames(R.drawable.ic_nav_more, R.drawable.ic_nav_more_on);
    		moreSelectButton.setListener(player);
    		moreSelectButton.setKey("select_key_more");
    	}
    	
    	// The mixer, settings and info buttons, like the more button, get no alignment call,
    	// unlike the three centered ones above.
    	if (mixtableSelectButton != null)
    	{
    		mixtableSelectButton.setNormalImageWithName(R.drawable.ic_ab_guitar);
    		mixtableSelectButton.setListener(player);
    		mixtableSelectButton.setKey("select_key_mixtable");
    	}
    	
    	if (settingsSelectButton != null)
    	{
    		settingsSelectButton.setNormalImageWithName(R.drawable.ic_ab_settings);
    		settingsSelectButton.setListener(player);
    		settingsSelectButton.setKey("select_key_settings");
    	}
    	
    	if (infoSelectButton != null)
    	{
    		infoSelectButton.setNormalImageWithName(R.drawable.ic_ab_info);
    		infoSelectButton.setListener(player);
    		infoSelectButton.setKey("select_key_info");
    	}
    }
}
