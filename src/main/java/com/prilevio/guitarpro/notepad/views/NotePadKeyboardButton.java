/*
 * An image button for the note pad keyboard that swaps between a normal and a pressed image, dims
 * itself when disabled, and reports taps to one listener. onTouchEvent tracks the pressed state
 * through down, move, up and cancel in two modes. Momentary buttons are pressed only while
 * touched, and push buttons toggle and keep their state. When long press is on, a Handler repeats
 * the listener callback while the finger is held, and the release then skips the usual tap
 * callback. A static flag shared by all instances can suppress the release tap callback for every
 * button.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prilevio.guitarpro.views.IOSImageView;

public class NotePadKeyboardButton extends IOSImageView {

    /**
     * Holding for one second fires callbacks at 400, 600, 800 and 1000 ms, four in total.
     */
    private static final long
        LONGPRESS_OCCURED_DURATION = 400,
        PERFORM_LONGPRESS_ACTION_RATE = 200;

    /**
     * Static, so one call to disableAllButtons affects every instance. It is checked only when a
     * tap is reported on release.
     */
    static boolean buttonsAreEnabled = true;

    private boolean isEnabled;
    private boolean isPressed;
    private String value;
    private boolean isPushButton;
    /**
     * Pressed state captured at ACTION_DOWN. A push button returns to it when the touch leaves the
     * bounds or is cancelled.
     */
    private boolean originalState;
    /**
     * Only momentary buttons forward ACTION_DOWN to the superclass, and only when this is true.
     */
    private boolean propagateToSuper;
    private boolean longPressEnabled;
    /**
     * Set by the repeating long-press callback and reset on each ACTION_DOWN. It stops the same
     * touch from also reporting a tap.
     */
    private boolean longPressOccured;
    /**
     * A push button that is already pressed skips toggling and long-press scheduling on
     * ACTION_DOWN, so tapping it again keeps it pressed.
     */
    private boolean takeTheSelection;

    private int normalImage;
    /**
     * A value of -1 means there is no pressed image, and the normal image is shown even while
     * pressed.
     */
    private int pressedImage;

    OnNotePadKeyboardButtonPressedListener listener;

    protected Handler longPressHandler = new Handler();
    protected Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressedFired();
        }
    };

    public NotePadKeyboardButton(Context context) {
        super(context);

        initVars();
    }

    public NotePadKeyboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVars();
    }

    private void initVars() {
        isEnabled = true;
        isPressed = false;
        isPushButton = false;
        propagateToSuper = true;
        longPressEnabled = false;
        takeTheSelection = false;
    }

    /**
     * A disabled button shows the normal image at alpha 102 of 255, about 40%. An enabled one
     * shows full alpha and uses the pressed image only when one is set.
     */
    private void updateImageAccordingToState() {
        int alpha;
        if (!isEnabled) {
            setImageResource(normalImage);
            alpha = 102;
        } else {
            if (isPressed && pressedImage != -1) {
                setImageResource(pressedImage);
            } else {
                setImageResource(normalImage);
            }
            alpha = 255;
        }
        setAlphaOnAPI_16(alpha);
    }

    public String getValue() {
        return this.value;
    }

    public boolean isPushButton() {
        return this.isPushButton;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Any object is accepted. A failed cast is rethrown with a message naming the object. A null
     * listener casts fine and simply clears the callback.
     */
    public void setListener(Object listener) {
        try {
            this.listener = (OnNotePadKeyboardButtonPressedListener)listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement OnNotePadKeyboardButtonPressedListener");
        }
    }

    public void setPropagateToSuper(boolean propagateToSuper) {
        this.propagateToSuper = propagateToSuper;
    }

    public void setImageAndPressedImageIDs(int imageID, int pressedImageID) {
        this.normalImage = imageID;
        this.pressedImage = pressedImageID;

        updateImageAccordingToState();
    }

    public void setLongPressEnabled(boolean enabled) {
        this.longPressEnabled = enabled;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.isPressed = pressed;

        updateImageAccordingToState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!isPushButton) { // Force the pushed state to be false
            isPressed = false;
        }
        this.isEnabled = enabled;

        updateImageAccordingToState();
    }

    public void setPushButton(boolean pushButton) {
        this.isPushButton = pushButton;
    }

    public boolean isTakingTheSelection() {
        return takeTheSelection;
    }

    public void setTakeTheSelection(boolean takeTheSelection) {
        this.takeTheSelection = takeTheSelection;
    }

    /**
     * Grows the hit area 5 px to the left and top. A 100x50 button yields (-5, -5, 110, 60).
     */
    private RectF augmentedBounds() {
        return new RectF(-5, -5, getWidth() + 10, getHeight() + 10);
    }

    public static void disableAllButtons() {
        buttonsAreEnabled = false;
    }

    public static void enableAllButtons() {
        buttonsAreEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled buttons consume every event and drop any pending long-press callback.
        if (!isEnabled) {
            longPressHandler.removeCallbacks(longPressRunnable);
            return true;
        }

        // Multi-touch events are consumed without changing state.
        if (event.getPointerCount() > 1) {
            return true;
        }

        boolean touchBeganAndStopInTheButton = augmentedBounds().contains(event.getX(), event.getY()); // Increase a little the bounds

        // Each new gesture clears the long-press mark and records the starting state for later
        // restoring.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longPressOccured = false;
            originalState = isPressed;
            if (isPressed && takeTheSelection) {
                return true;
            }
            if (longPressEnabled) {
                longPressHandler.postDelayed(longPressRunnable, LONGPRESS_OCCURED_DURATION);
            }
            // Push buttons flip on touch. Momentary buttons become pressed.
            if (isPushButton) {
                isPressed = !isPressed;
            } else {
                isPressed = true;
                if (propagateToSuper) {
                    super.onTouchEvent(event);
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (longPressEnabled) {
                longPressHandler.removeCallbacks(longPressRunnable);
            }
            // A momentary button always releases. A push button keeps its flipped state only if
            // released inside the grown bounds.
            if (!isPushButton) {
                isPressed = false;
            } else if (!touchBeganAndStopInTheButton) {
                isPressed = originalState;
            }
            // A tap needs the shared flag, a release inside the bounds, and no long-press callback
            // during this touch.
            if (buttonsAreEnabled && touchBeganAndStopInTheButton && !longPressOccured) {
                if (listener != null) {
                    listener.onButtonPressed(this);
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            longPressHandler.removeCallbacks(longPressRunnable);
            // Cancel releases a momentary button and puts a push button back to its starting
            // state.
            isPressed = isPushButton && originalState;
        }
        // For a push button that started unpressed, moving inside shows it pressed and moving
        // outside shows it unpressed. A momentary button follows the finger.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isPushButton) {
                if (touchBeganAndStopInTheButton) {
                    isPressed = !originalState || takeTheSelection;
                } else {
                    isPressed = originalState;
                }
            } else {
                isPressed = touchBeganAndStopInTheButton;
            }
        }

        // The image is refreshed after every handled event. Returning true keeps the whole gesture
        // on this button.
        updateImageAccordingToState();

        return true;
    }

    /**
     * Runs on the handler while the finger is held. Every callback counts as a press for the
     * listener.
     */
    private void longPressedFired() {
        if (listener != null) {
            listener.onButtonPressed(this);
        }
        longPressOccured = true;
        // Reschedules itself, so callbacks keep coming every 200 ms until the touch ends and removes them.
        longPressHandler.postDelayed(longPressRunnable, PERFORM_LONGPRESS_ACTION_RATE);
    }

    private void setAlphaOnAPI_16(int alpha) {
        setImageAlpha(alpha);
    }

    public interface OnNotePadKeyboardButtonPressedListener {
        void onButtonPressed(NotePadKeyboardButton button);
    }
}
