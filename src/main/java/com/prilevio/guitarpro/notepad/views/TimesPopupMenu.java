/*
 * Builds a popup of eight note-value buttons in one row inside the rounded content view, each
 * reporting presses to this menu, which forwards them to the activity listener. initVars runs from
 * the superclass constructor after keyboardButtons exists, and super.initVars must run first so
 * contentView is ready.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadConstants;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;

public class TimesPopupMenu extends PopupMenu {
  
  public TimesPopupMenu (Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public TimesPopupMenu (Context context)
  {
    super(context);
  }
  
  @Override
  protected void		initVars ()
  {
    super.initVars();
    
    // The three arrays are parallel by index and must each hold as many entries as the count
    // passed to setItemsCount.
    final String keyboardButtonValuesType[] = {"NoteWhole" , "NoteHalf", "NoteQuarter" ,
      "NoteEight" ,"NoteSixteenth" ,"NoteThirtySecond","Note_Dotted","Note_Ntuplet3"};
    final int keyboardImagesLargeScreens[] = {  R.drawable.touches_whole, R.drawable.touches_half, R.drawable.touches_quarter,
      R.drawable.touches_eight, R.drawable.touches_sixteenth, R.drawable.touches_thirtysecond, R.drawable.touches_doted, R.drawable.touches_ntuplet3};
    
    final int keyboardPressedImagesLargeScreens[] = { R.drawable.touchesgrey_whole, R.drawable.touchesgrey_half, R.drawable.touchesgrey_quarter,
      R.drawable.touchesgrey_eight, R.drawable.touchesgrey_sixteenth, R.drawable.touchesgrey_thirtysecond, R.drawable.touchesgrey_doted, R.drawable.touchesgrey_ntuplet3};
    
    // Sets itemsCount for the loop below and recomputes width from 8 buttons, 7 gaps and two side
    // margins.
    setItemsCount (8);
    
    float originX = NotePadConstants.CUSTOM_KEYBOARD_MARGIN_X;
    for (int i = 0; i < itemsCount; i++)
    {
      NotePadKeyboardButton button = new NotePadKeyboardButton (getContext());
      button.setImageAndPressedImageIDs (keyboardImagesLargeScreens[i], keyboardPressedImagesLargeScreens[i]);
      button.setFrame(new RectF(originX, NotePadConstants.CUSTOM_KEYBOARD_MARGIN_Y, (originX + NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH), (NotePadConstants.CUSTOM_KEYBOARD_MARGIN_Y + NotePadConstants.CUSTOM_KEYBOARD_BUTTON_HEIGHT)));
      button.setListener (this);
      button.setValue(keyboardButtonValuesType[i]);
      // Only the duration buttons are mutually exclusive
      if (i < 6)
      {
        // Indexes 0–5 become eligible for release by unpressedAllButtonExceptCurrent, while dotted
        // and triplet at 6 and 7 keep their own pressed state.
        button.setTakeTheSelection (true);
      }
      button.setPushButton (true);
      keyboardButtons.add(button);
      contentView.addView(button);
      // The i-th left edge is MARGIN_X + i*(BUTTON_WIDTH + OFFSET_X).
      originX += NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH + NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X;
    }
  }
  
  @Override
  public void updatePopupPosition (PointF position)
  {
    // setAnchor overwrites the point's fields, so a copy keeps the caller's point intact.
    PointF point = new PointF (position.x, position.y);
    if (DisplayMetricsHelper.isLargeScreen(getContext()))
    {
      setOffset(NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH + (NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X * 2));
    }
    else
    {
      // Centres the arrow under the menu, using the width from setItemsCount.
      setOffset(width / 2.0f);
    }
    setAnchor(point);
  }
}
