package com.prilevio.guitarpro.notepad.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.notepad.NotePadConstants;
import com.prilevio.guitarpro.views.IOSImageView;
import com.prilevio.guitarpro.views.IOSLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup bar of keyboard buttons: a rounded content view with an arrow image below it. Its size
 * comes from the keyboard constants and itemsCount.
 */
public class PopupMenu extends IOSLinearLayout implements NotePadKeyboardButton.OnNotePadKeyboardButtonPressedListener
{
	/**
	 * Interface called by the popup menu to notify the activity when a button has been pressed.
	 */
	public interface OnPopupMenuItemPressed
	{
    /**
     * Function to call by the popup menu to notify the activity.
     *
     * @param	button	The button which has been tapped.
     */
	  public void hasTappedOnPopupMenuItem (NotePadKeyboardButton button);
	}

	/**
	 * The listener on the popup menu. Will be notified when a button has been pressed.
	 */
	protected OnPopupMenuItemPressed			          listener;
	/**
	 * The buttons of the popup menu.
	 */
	protected List<NotePadKeyboardButton>			      keyboardButtons;
	/**
	 * The number of items in the popup menu.
	 */
	protected int						                          itemsCount;
  /**
   * Horizontal distance from the popup's left edge to the anchor point.
   */
  float offset;
  /**
   * After setAnchor this holds the arrow's origin in popup coordinates, not the point that was
   * passed in.
   */
  PointF anchor;
  int width, height;
  protected RoundLinearLayout								contentView;				// The content view of the popup menu is a rounded view.
  private Bitmap bitmap;
  private IOSImageView arrowView;
  
  /**
   * Constructor
   *
   * @param 	context The view context.
   */
  public PopupMenu (Context context)
  {
    super(context);
    keyboardButtons = new ArrayList<NotePadKeyboardButton>();
    
    initVars();
  }
  
  /**
   * Constructor
   *
   * @param 	context The view context.
   * @param 	attrs	  The layout attributes.
   */
  public PopupMenu (Context context, AttributeSet attrs)
  {
    super(context, attrs);
    keyboardButtons = new ArrayList<NotePadKeyboardButton>();
    
    initVars();
  }
  
  public List<NotePadKeyboardButton> getKeyboardButtons ()
  {
    return keyboardButtons;
  }
  
  /**
   * Init the view.
   */
  protected void		initVars ()
  {
    // Without this, the layout skips its own drawing pass.
    setWillNotDraw(false);
    
    contentView = new RoundLinearLayout(getContext());
    contentView.setOrientation(HORIZONTAL);
    contentView.setBackgroundColor(Color.argb(255, 108, 119, 131));
    setBackgroundColor(Color.argb(0, 0, 0, 0));
    
    // The bitmap is not decoded yet and itemsCount is 0, so the arrow height counts as 0 here.
    // setAnchor and onMeasure recompute the size later.
    updatePopupFrame ();
    
    // Throws ClassCastException if the activity does not implement OnPopupMenuItemPressed. A null
    // instance leaves listener null, because casting null succeeds.
    setListener(NotePadActivity.getInstance());
    addView(contentView);
    
    // The bitmap is used only for the arrow's width and height. arrowView draws the same drawable
    // as its background.
    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_bubble);
    System.gc();
    
    arrowView = new IOSImageView (getContext());
    arrowView.setBackgroundResource(R.drawable.arrow_bubble);
    addView(arrowView);
  }
  
  public void updatePopupPosition (PointF position)
  {
    // Pass a copy, because setAnchor rewrites anchor.x and anchor.y.
    PointF point = new PointF (position.x, position.y);
    setOffset(NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH + (NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X * 1.5f));
    setAnchor(point);
  }
  
  /**
   * Update the number of items for the popup view. Also update the frame of the popup.
   *
   * @param 	_itemsCount	The number of items.
   */
  public void			setItemsCount (int _itemsCount)
  {
    itemsCount = _itemsCount;
    
    updatePopupFrame ();
  }
  
  /**
   * Update the frame of the view.
   */
  public void			updatePopupFrame ()
  {
    // One button height, plus a top and bottom margin, plus the arrow height.
    height = (int) ((NotePadConstants.CUSTOM_KEYBOARD_BUTTON_HEIGHT + (NotePadConstants.CUSTOM_KEYBOARD_MARGIN_Y * 2)) + (bitmap != null ? bitmap.getHeight() : 0));
    // One gap fewer than buttons. For example, with 8 items, width 40, gap 5 and margin 10: 320 +
    // 35 + 20 = 375.
    width = (int) ((NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH * itemsCount) + (NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X * (itemsCount - 1)) + (NotePadConstants.CUSTOM_KEYBOARD_MARGIN_X * 2));
  }
  
  /**
   * Get the offset of the popup view.
   *
   * @return	The offset.
   */
  public float		getOffset ()
  {
    return offset;
  }
  
  /**
   * Update the offset of the popup view.
   *
   * @param 	_offset	The new offset to set.
   */
  public void			setOffset (float _offset)
  {
    offset = _offset;
  }
  
  /**
   * Change the anchor of the popup view. Will update its frame to fit the current anchor.
   *
   * @param 	_anchor		The new anchor to set.
   */
  public void			setAnchor (PointF _anchor)
  {
    // x and y below depend on the current width and height, so recompute them first.
    updatePopupFrame ();
    
    anchor = _anchor;
    int arrowHeight = (bitmap != null) ? bitmap.getHeight() : 0;
    int arrowWidth = (bitmap != null) ? bitmap.getWidth() : 0;
    
    float x = anchor.x - offset;
    // The popup's bottom, including the arrow, ends half a button height above the anchor.
    float y = anchor.y - height - (NotePadConstants.CUSTOM_KEYBOARD_BUTTON_HEIGHT / 2);
    
    // If the popup would start left of 0, it is shifted instead and the arrow goes to the left
    // edge. Otherwise the arrow is centred on offset.
    if (x < 0) {
      x = anchor.x - (NotePadConstants.CUSTOM_KEYBOARD_BUTTON_HEIGHT / 4);
      anchor.x = -1;
    } else {
      anchor.x = offset - (arrowWidth / 2.0f);
    }
    RectF frame = new RectF (x, y, x + width, y + height);
    setFrame(frame);
    
    contentView.setFrame(new RectF (0, 0, width, height - arrowHeight));
    // The arrow sits directly below the content view.
    anchor.y = height - arrowHeight;
    arrowView.setFrame(new RectF (anchor.x, anchor.y, anchor.x + arrowWidth, anchor.y + arrowHeight));
  }
  
  /**
   * Unpressed all the buttons except the one with the given value.
   *
   * @param 	value	The value of the button to avoid.
   */
  public void unpressedAllButtonExceptCurrent (String value)
  {
    // value must not be null when there are buttons, because it is dereferenced for each one.
    if (keyboardButtons == null || keyboardButtons.size() == 0)
    {
      return;
    }
    
    for (NotePadKeyboardButton button : keyboardButtons)
    {
      // Only selection-taking buttons are released. Other buttons keep their pressed state.
      if (!value.equals(button.getValue()) && button.isTakingTheSelection())
      {
        button.setPressed(false);
      }
    }
  }
  
  /**
   * Unpressed all the buttons of the menu.
   */
  public void resetButtonsState ()
  {
    if (keyboardButtons == null || keyboardButtons.size() == 0)
    {
      return;
    }
    
    for (NotePadKeyboardButton button : keyboardButtons)
    {
      button.setPressed(false);
      // This also re-enables buttons that were disabled while the menu was in use.
      button.setEnabled(true);
    }
  }
  
  /**
   * Called by a notepad keyboard button in the menu when pressed. Will send the button to the listener.
   *
   * @param 	button	The button which has been pressed.
   */
  @Override
  public void			onButtonPressed (NotePadKeyboardButton button)
  {
    if (listener != null)
    {
      listener.hasTappedOnPopupMenuItem(button);
    }
  }
  
  /**
   * Change the delegate of  the popup menu.
   *
   * @param	activity	The activity to notify when a button in the menu is pressed.
   */
  public void setListener (Activity activity)
  {
    try	 {
      listener = (OnPopupMenuItemPressed) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException (activity.toString() + " must implement OnPopupMenuItemPressed");
    }
  }
  
  /**
   * Will layout the view. Called when something from the root changed. Used here to layout the content view.
   *
   *	@param changed Whether the bounds have change or not.
   *	@param l The left.
   *	@param t The top.
   *	@param r The right.
   *	@param b The bottom.
   */
  @Override
  protected void onLayout (boolean changed, int l, int t, int r, int b)
  {
    // Children are placed at the frames set in setAnchor. The bounds passed in are ignored.
    int count = getChildCount();
    
    for (int i = 0; i < count; i++)
    {
      View child = getChildAt(i);
      if (child == contentView) {
        RectF rect = contentView.getFrame();
        contentView.layout((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
      }
      if (child == arrowView) {
        RectF rect = arrowView.getFrame();
        arrowView.layout((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
      }
    }
  }
  
  /**
   * Will measure the view. Used here to measure the content view.
   *
   *	@param widthMeasureSpec The specs for the width.
   *	@param heightMeasureSpec The specs for the height.
   */
  @Override
  protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
  {
    // The specs are ignored, so the view always takes the size computed from the constants and
    // itemsCount.
    updatePopupFrame ();
    
    setMeasuredDimension(width, height);
    
    int arrowHeight = (bitmap != null) ? bitmap.getHeight() : 0;
    int arrowWidth = (bitmap != null) ? bitmap.getWidth() : 0;
    
    for (int i = 0; i < getChildCount(); i++)
    {
      View child = getChildAt(i);
      if (child == contentView) {
        measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - arrowHeight, MeasureSpec.EXACTLY));
      }
      if (child == arrowView) {
        measureChild(child, MeasureSpec.makeMeasureSpec(arrowWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(arrowHeight, MeasureSpec.EXACTLY));
      }
    }
  }
  
  /**
   * Called when the view is removed from its parent.
   */
  @Override
  protected void onDetachedFromWindow ()
  {
    // Buttons are cleared before detaching so the menu reopens with nothing pressed.
    resetButtonsState ();
    
    super.onDetachedFromWindow();
  }
  
}
