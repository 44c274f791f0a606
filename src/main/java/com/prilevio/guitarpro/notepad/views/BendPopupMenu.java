/*
 * Builds a popup row of four keyboard buttons for bends. The first two are push buttons for bend
 * and bend-and-release, at the positions named by BendPosition's ordinals (Index_Bend is 0,
 * Index_BendARelease is 1). The last two are "+" and "-" step buttons. Each button is tagged with
 * its string value, reports to this menu as its listener, and sits one button width plus a gap to
 * the right of the one before it.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadConstants;

public class BendPopupMenu extends PopupMenu {

    /**
     * Ordinals line up with the first two button indexes created in initVars, so an ordinal can be
     * used directly as a button index.
     */
    public enum BendPosition {
        Index_Bend,
        Index_BendARelease
    }

/*---------------------------------------------------------------------------------------------------------------------, init methods*/

    public BendPopupMenu(final Context context) {
        super(context);
    }

    public BendPopupMenu(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void initVars() {
        // The parent setup runs first, because the loop below adds to keyboardButtons and
        // contentView.
        super.initVars();
        final String[] bends = new String[] {"Bend", "BendAndRelease", "+", "-"};
        final int[] imagaIDs = new int[] {R.drawable.touches_bend, R.drawable.touches_doublebend, R.drawable.touches_add, R.drawable.touches_moins};
        final int[] imageUnvIDs = new int[] {R.drawable.touchesgrey_bend, R.drawable.touchesgrey_doublebend, R.drawable.touchesgrey_add, R.drawable.touchesgrey_moins};
        // The loop is bounded by this count, so imagaIDs and imageUnvIDs must stay as long as
        // bends; index i in all three arrays describes the same button.
        setItemsCount(bends.length);
        float x = NotePadConstants.CUSTOM_KEYBOARD_MARGIN_X;
        for (int i = 0; i < itemsCount; i++) {
            final NotePadKeyboardButton keyboardButton = new NotePadKeyboardButton(getContext());
            keyboardButton.setImageAndPressedImageIDs(imagaIDs[i], imageUnvIDs[i]);
            keyboardButton.setFrame(new RectF(x, NotePadConstants.CUSTOM_KEYBOARD_MARGIN_Y, x + NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH,
                                              NotePadConstants.CUSTOM_KEYBOARD_MARGIN_Y + NotePadConstants.CUSTOM_KEYBOARD_BUTTON_HEIGHT));
            keyboardButton.setListener(this);
            keyboardButton.setValue(bends[i]);
            // Indexes 0 and 1 are the bend choices and become push buttons; the "+" and "-"
            // buttons instead have propagation to the superclass turned off.
            if (i < 2) {
                keyboardButton.setPushButton(true);
            } else {
                keyboardButton.setPropagateToSuper(false);
            }
            keyboardButtons.add(keyboardButton);
            contentView.addView(keyboardButton);
            // Button i starts at CUSTOM_KEYBOARD_MARGIN_X + i × (button width + OFFSET_X); with
            // width 40 and gap 5, the third button starts at margin + 90.
            x += NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH + NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X;
        }
    }
}
