/*
 * Builds a popup row of two stroke-direction buttons, downstroke then upstroke, laid out left to
 * right like the other keyboard popups. Buttons are created only when buildComponents is called,
 * not at construction. The two flags decide which of them start in the pressed state.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadConstants;

public class BrushPopupMenu extends PopupMenu {

/*---------------------------------------------------------------------------------------------------------------------, init methods*/

    public BrushPopupMenu(final Context context) {
        super(context);
    }

    public BrushPopupMenu(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Calls the parent's initVars itself, so the caller must invoke this once to get any buttons.
     * The flags map to indexes 0 and 1, and both may be true at once.
     */
    public void buildComponents(boolean isDownstrokePressed, boolean isUpstrokePressed) {
        super.initVars();
        final String[] downups = new String[] {"Note_Downstroke", "Note_Upstroke"};
        final int[] imageIDs = new int[] {R.drawable.touches_downstroke, R.drawable.touches_upstroke};
        final int[] imageUnvIDs = new int[] {R.drawable.touchesgrey_downstroke, R.drawable.touchesgrey_upstroke};
        setItemsCount(downups.length);
        float x = NotePadConstants.CUSTOM_KEYBOARD_MARGIN_X;
        for (int i = 0; i < itemsCount; i++) {
            final NotePadKeyboardButton keyboardButton = new NotePadKeyboardButton(getContext());
            keyboardButton.setImageAndPressedImageIDs(imageIDs[i], imageUnvIDs[i]);
            keyboardButton.setFrame(new RectF(x, NotePadConstants.CUSTOM_KEYBOARD_MARGIN_Y, x + NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH,
                                              NotePadConstants.CUSTOM_KEYBOARD_MARGIN_Y + NotePadConstants.CUSTOM_KEYBOARD_BUTTON_HEIGHT));
            keyboardButton.setListener(this);
            keyboardButton.setValue(downups[i]);
            // The two checks are independent rather than else-if, but each matches only its own
            // index, so at most one setPressed call runs per button.
            if (i == 0 && isDownstrokePressed) {
                keyboardButton.setPressed(true);
            } if (i == 1 && isUpstrokePressed) {
                keyboardButton.setPressed(true);
            }
            keyboardButtons.add(keyboardButton);
            contentView.addView(keyboardButton);
            // Advances x by one button width plus the gap, so the upstroke button starts exactly
            // WIDTH + OFFSET_X to the right of the downstroke one.
            x += NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH + NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X;
        }
    }
}
