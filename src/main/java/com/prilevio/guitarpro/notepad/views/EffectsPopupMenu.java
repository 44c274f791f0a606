/*
 * Builds a popup row of seven effect buttons. Each button's index equals the ordinal of the
 * matching EffectPosition constant, and each carries a string value naming its effect. The Bend
 * and Brush buttons are push buttons. Callers enable or disable buttons through the enum.
 * updatePopupPosition shifts the popup by the width of the whole row so it lines up with an anchor
 * point.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadConstants;

public class EffectsPopupMenu extends PopupMenu {

    /**
     * Declaration order must match the effects array in initVars, because ordinals are used as
     * indexes into keyboardButtons.
     */
    public enum EffectPosition {
        EffectButtonIndex_Harmonic,
        EffectButtonIndex_Bend,
        EffectButtonIndex_Vibrato,
        EffectButtonIndex_Slide,
        EffectButtonIndex_HoPo,
        EffectButtonIndex_Brush,
        EffectButtonIndex_PM
    }

    public EffectsPopupMenu(final Context context) {
        super(context);
    }

    public EffectsPopupMenu(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void initVars() {
        super.initVars();
        final String[] effects = new String[] {"Harmonic", "BendPopup", "Vibrato", "Slide", "HoPo", "BrushPopup", "PM"};
        final int[] imageIDs = new int[] {
                R.drawable.touches_natural, R.drawable.touches_bend, R.drawable.touches_widevibrato, R.drawable.touches_legatoslide, R.drawable.touches_hammeron, R.drawable.touches_downstroke, R.drawable.touches_palmmute
        };
        final int[] imageUnvIDs = new int[] {
                R.drawable.touchesgrey_natural, R.drawable.touchesgrey_bend, R.drawable.touchesgrey_widevibrato, R.drawable.touchesgrey_legatoslide, R.drawable.touchesgrey_hammeron, R.drawable.touchesgrey_downstroke, R.drawable.touchesgrey_palmmute
        };

        setItemsCount(effects.length);
        float x = NotePadConstants.CUSTOM_KEYBOARD_MARGIN_X;
        for (int i = 0; i < itemsCount; i++) {
            final NotePadKeyboardButton keyboardButton = new NotePadKeyboardButton(getContext());
            keyboardButton.setImageAndPressedImageIDs(imageIDs[i], imageUnvIDs[i]);
            keyboardButton.setFrame(new RectF(x, NotePadConstants.CUSTOM_KEYBOARD_MARGIN_Y, x + NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH,
                                              NotePadConstants.CUSTOM_KEYBOARD_MARGIN_Y + NotePadConstants.CUSTOM_KEYBOARD_BUTTON_HEIGHT));
            keyboardButton.setListener(this);
            keyboardButton.setValue(effects[i]);
            // Only the two entries whose values open further popups (BendPopup and BrushPopup)
            // become push buttons.
            if (i == EffectPosition.EffectButtonIndex_Bend.ordinal() || i == EffectPosition.EffectButtonIndex_Brush.ordinal()) {
                keyboardButton.setPushButton(true);
            }
            keyboardButtons.add(keyboardButton);
            contentView.addView(keyboardButton);
            x += NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH + NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X;
        }
    }

    public void enableButton(final EffectPosition position) {
        final int index = position.ordinal();
        // Only ordinals up to Brush (5) are accepted, so PM (6) is left unchanged. The list must
        // already be built by initVars, or get(index) would fail.
        if (index < 0 || index > EffectPosition.EffectButtonIndex_Brush.ordinal()) {
            return;
        }
        keyboardButtons.get(index).setEnabled(true);
    }

    public void disableButton(final EffectPosition position) {
        final int index = position.ordinal();
        // Same range as enableButton: Harmonic through Brush can be disabled, and PM is never
        // touched.
        if (index < 0 || index > EffectPosition.EffectButtonIndex_Brush.ordinal()) {
            return;
        }
        keyboardButtons.get(index).setEnabled(false);
    }

    @Override
    public void updatePopupPosition(final PointF anchor) {
        // Passes a copy rather than the caller's PointF.
        final PointF point = new PointF(anchor.x, anchor.y);
        final float offset = itemsCount - 1;
        // The offset spans every button but the last, plus half the margin. With 7 items, width
        // 40, gap 5 and margin 10: 6 × 45 + 5 = 275. The float cast keeps a half pixel when the
        // margin is odd.
        float x = (NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH + NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X) * offset + (float) NotePadConstants.CUSTOM_KEYBOARD_MARGIN_X / 2;
        setOffset(x);
        setAnchor(point);
    }
}
