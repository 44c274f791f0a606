/*
 * Fills the control container of a loop selector with a row of transparent text buttons, picking
 * the set by selection type: Select, Select Bar and Paste; Cut, Copy and Paste; or Paste alone.
 * Each content setter clears the container and then adds buttons in a fixed order. Because of
 * this, the indices given to enableOrDisableControllAtIndex depend on which setter ran last.
 * setOnSelectorPressListener only reaches the buttons that exist when it is called, so it has to
 * follow the content setter. Rebuilding the content creates new buttons that have no listener.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.IOSLinearLayout;
import com.prilevio.guitarpro.views.LoopSelectorView;

public class MultipleSelectorView extends LoopSelectorView {

    public enum MultipleSelectorType {
        SELECTION_AND_PASTE,
        CUT_COPY_AND_PASTE,
        ONLY_PASTE
    }

    public MultipleSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultipleSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleSelectorView(Context context) {
        super(context);
    }

    /**
     * The branches are exclusive. A null type matches none of them and leaves the current buttons
     * in place.
     */
    public void setControlsNumber(MultipleSelectorType selectionType) {
        if (selectionType == MultipleSelectorType.SELECTION_AND_PASTE) {
            setContentAfterLongPress();
        }
        if (selectionType == MultipleSelectorType.CUT_COPY_AND_PASTE) {
            setContentAfterDoublePress(false);
        }
        if (selectionType == MultipleSelectorType.ONLY_PASTE) {
            setContentAfterDoublePress(true);
        }
    }

    /**
     * Resulting indices are 0 Select, 1 Select Bar and 2 Paste.
     */
    public void setContentAfterLongPress() {
        removeControls();
        IOSLinearLayout controlContainer = control();
        // With no container there is nothing to fill, and the earlier removal already did nothing.
        if (controlContainer == null) {
            return;
        }
        addButton(R.string.Select, controlContainer);
        addButton(R.string.SelectBar, controlContainer);
        addButton(android.R.string.paste, controlContainer);
    }

    /**
     * When empty is true there is a single Paste button at index 0. Otherwise the order is Cut 0,
     * Copy 1, Paste 2.
     */
    public void setContentAfterDoublePress(boolean empty) {
        removeControls();
        IOSLinearLayout controlContainer = control();
        if (controlContainer == null) {
            return;
        }
        if (empty) {
            addButton(android.R.string.paste, controlContainer);
        } else {
            addButton(android.R.string.cut, controlContainer);
            addButton(android.R.string.copy, controlContainer);
            addButton(android.R.string.paste, controlContainer);
        }
    }

    private void removeControls() {
        IOSLinearLayout controlContainer = control();
        if (controlContainer != null) {
            controlContainer.removeAllViews();
        }
    }

    /**
     * Text comes from a string resource and is drawn in the primary colour on a transparent
     * background, so only the label shows.
     */
    private void addButton(int stringID, ViewGroup container) {
        Button button = new Button(getContext());
        Resources resources = getResources();
        button.setTextColor(resources.getColor(R.color.colorPrimary));
        button.setBackgroundColor(resources.getColor(android.R.color.transparent));
        button.setText(stringID);
        container.addView(button);
    }

    /**
     * The index must be below the current child count. Otherwise getChildAt returns null and the
     * call throws.
     */
    public void enableOrDisableControllAtIndex(int index, boolean enable) {
        IOSLinearLayout controllsContainer = control();
        if (controllsContainer != null) {
            controllsContainer.getChildAt(index).setEnabled(enable);
        }
    }

    /**
     * Every button gets the same listener, so the listener has to tell buttons apart by the
     * clicked view.
     */
    public void setOnSelectorPressListener(View.OnClickListener listener) {
        IOSLinearLayout controllsContainer = control();
        if (controllsContainer == null) {
            return;
        }
        for (int i = 0; i < controllsContainer.getChildCount(); i++) {
            controllsContainer.getChildAt(i).setOnClickListener(listener);
        }
    }
}
