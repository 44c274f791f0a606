/*
 * A toggle image button: a LinearLayout holding one ImageView that shows a normal or a selected
 * bitmap, dimmed to alpha 102 while pressed or disabled. A touch that goes down and comes up
 * without leaving a slightly enlarged hit area flips the selected flag. It then reports the new
 * state and the button's string key to the listener Activity, on one of two callbacks chosen by
 * persistentState. setListener also sizes the image to 30 by 27 dp, so outside the layout editor
 * the image has zero size until it is called. onLayout places the image by hand: centred
 * vertically and placed horizontally by the alignment.
 */
package com.prilevio.guitarpro.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilevio.guitarpro.R;

public class SelectButton extends LinearLayout {

    // keys
    public static final String SELECT_KEY_PLAY = "select_key_play";
    public static final String SELECT_KEY_REWIND = "select_key_rewind";
    public static final String SELECT_KEY_TOGGLE = "select_key_toggle";
    public static final String SELECT_KEY_MORE = "select_key_more";
    public static final String SELECT_KEY_UNDO = "select_key_undo";
    public static final String SELECT_KEY_REDO = "select_key_redo";

    public static final String SELECT_KEY_COUNTDOWN = "select_key_countdown";
    public static final String SELECT_KEY_METRONOME = "select_key_metronome";
    public static final String SELECT_KEY_MIXTABLE = "select_key_mixtable";
    public static final String SELECT_KEY_LOOP = "select_key_loop";
    public static final String SELECT_KEY_INFO = "select_key_info";
    public static final String SELECT_KEY_CHORD = "select_key_chord";
    public static final String SELECT_KEY_TEMPO = "select_key_tempo";
    public static final String SELECT_KEY_SETTINGS = "select_key_settings";

    /**
     * pressed drives the dimming for the length of a touch; cancelTouch is set when a move leaves
     * the enlarged bounds and stops the release from toggling.
     */
    private boolean pressed = false;
    /**
     * A tap flips this field directly in onTouchEvent, so an override of setSelected is not run on
     * a tap.
     */
    protected boolean selected = false;
    private boolean cancelTouch = false;

    // if nothing defined selected image is the same as normal image
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;

    // key identifier
    private String key;

    // if set, presses are reported through persistentButtonHasPressed instead of selectButtonHasPressed
    private boolean persistentState = false;

    // listener
    private OnSelectButtonListener listener;


    /**
     * Implemented by the hosting Activity, which setListener casts to this type.
     */
    public interface OnSelectButtonListener
    {
        public void selectButtonHasPressed(String buttonKey, boolean isSelected);
        public void persistentButtonHasPressed(String buttonKey, boolean isSelected);
    }

    public SelectButton(Context context) {
        super(context);
        initVars();
    }

    public SelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVars();
    }

    public SelectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVars();
    }

    protected ImageView imageView;
    protected int imageWidth;
    protected int imageHeight;
    /**
     * This initializer runs after super() returns and before the constructor body calls initVars.
     */
    protected SelectButtonAlignement alignement = SelectButtonAlignement.CENTER;

    /**
     * In the layout editor setListener is never called, so a fixed pixel size and a sample image
     * are set here to make the preview visible.
     */
    protected void initVars() {
        imageView = new ImageView(getContext());
        addView(imageView);
        if (isInEditMode())
        {
            imageWidth = 105;
            imageHeight = 94;
            setNormalImageWithName(R.drawable.ic_player_loop_on);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPersistentState(boolean persistentState) {
        this.persistentState = persistentState;
    }

    /**
     * A selected id of -1 reuses the normal bitmap, so selecting the button then only matters
     * through the alpha.
     */
    public void setNormalImageAndSelectedImageWithNames(int nameNormal, int nameSelected)
    {
        normalBitmap = BitmapFactory.decodeResource(getResources(), nameNormal);
        if (nameSelected == -1)
        {
            selectedBitmap = normalBitmap;
        }
        else
        {
            selectedBitmap = BitmapFactory.decodeResource(getResources(), nameSelected);
        }
        updateImageAccordingToState();
    }

    public void setNormalImageWithName(int nameNormal)
    {
        this.setNormalImageAndSelectedImageWithNames(nameNormal, -1);
    }

    /**
     * LEFT is not matched in onLayout and keeps the default x of 0.
     */
    public static enum SelectButtonAlignement {
        LEFT,
        CENTER,
        RIGHT
    };

    public void setAlignement(SelectButtonAlignement value)
    {
        alignement = value;
        requestLayout();
    }

    public void updateImageAccordingToState()
    {
        // Full opacity only when enabled and not pressed; otherwise 102 of 255, which is 40
        // percent.
        int alpha = (isEnabled() && !pressed) ? 255 : 102;
        setAlphaOnAPI_16(alpha);
        if (selected)
        {
            imageView.setImageBitmap(selectedBitmap);
        }
        else
        {
            imageView.setImageBitmap(normalBitmap);
        }
    }

    /**
     * Subclasses override this to fade their own content by the same value.
     */
    protected void setAlphaOnAPI_16(int alpha) {
        imageView.setImageAlpha(alpha);
    }

    protected void setAlpha(int alpha) {
        imageView.setAlpha(alpha);
    }


    public void setSelected(boolean selected) {
        // set selected
        if (this.selected == selected) {
            // no modification
            return;
        }

        this.selected = selected;
        // update ui
        updateImageAccordingToState();
    }

    public void setEnabled(boolean enabled) {
        // super runs first so isEnabled already returns the new value when the alpha is worked
        // out.
        super.setEnabled(enabled);
        updateImageAccordingToState();

    }


    public void setListener(Activity activity)
    {
        // A null activity leaves the listener unset, so presses toggle the state but report
        // nothing.
        if (activity == null)
        {
            return;
        }
        try
        {
            listener = (OnSelectButtonListener) activity;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Converts dp to pixels with the display density and truncates to int; at density 2.0
            // this gives 60 by 54 px.
            imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);
            imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, displayMetrics);

        }
        catch (ClassCastException e)
        {
            // Rethrown with a message naming the activity that lacks the interface.
            throw new ClassCastException(activity + " must implement OnSelectButtonListener");
        }
    }

    /**
     * Replaces LinearLayout's own arrangement and places only the image. For a 200 by 100 view and
     * a 60 by 54 image, y is 50 - 27 = 23 and CENTER gives x = 100 - 30 = 70, RIGHT gives 140,
     * LEFT keeps 0.
     */
    protected void onLayout (boolean changed, int left, int top, int right, int bottom)
    {
        int selfHeight = bottom - top;
        int selfWidth = right - left;

        int x = 0;
        int y = selfHeight / 2 - imageHeight / 2;
        switch (alignement)
        {
            case CENTER:
                x = selfWidth / 2 - imageWidth / 2;
                break;
            case RIGHT:
                x = selfWidth - imageWidth;
        }


        imageView.layout(x, y, x + imageWidth, y + imageHeight);
    }

    /*

    ///////////////////////////////////////
    // MARK: Gesture recognition
    ///////////////////////////////////////
    */
    private RectF augmentedBounds()
    {
        // The rectangle runs from -6 to width + 12 and height + 12 in view pixels, so it reaches 6
        // px past the left and top edges and 12 px past the right and bottom edges.
        float incr = 6;
        return new RectF(-1 * incr, -1 * incr, getWidth() + incr * 2, getHeight() + incr * 2);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button still consumes the event but neither dims nor toggles.
        if (!isEnabled()) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Clears any cancel left over from an earlier gesture.
            cancelTouch = false;
            pressed = true;
            // refresh ui
            updateImageAccordingToState();
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            // Only an UP that was not cancelled toggles; CANCEL just restores the undimmed image.
            if (!cancelTouch && event.getAction() == MotionEvent.ACTION_UP) {
                selected = !selected;
                if (listener != null) {
                    // selected has already been flipped, so the callback receives the new state.
                    if (persistentState) {
                        listener.persistentButtonHasPressed(key, selected);
                    } else {
                        listener.selectButtonHasPressed(key, selected);
                    }
                }
            }
            cancelTouch = false;
            updateImageAccordingToState();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Recomputed on every move, so dragging back inside before release makes the tap count
            // again.
            cancelTouch = (!augmentedBounds().contains(event.getX(), event.getY()));
        }
        // Always true so the view keeps receiving the rest of the gesture after DOWN.
        return true;
    }
}
