/*
 * A keyboard variant that adds a scrollable fretboard editor and its navigation bar to twelve
 * keyboard buttons. initVars creates the three children and links the navigation bar to both the
 * fretboard and its scroll view. onMeasure sizes the buttons through the base keyboard, then gives
 * the scroll view and navigation bar the remaining content area. The tablet layout methods place
 * the buttons and the fretboard according to orientation. In portrait the buttons form one row
 * above a full-width fretboard, and in landscape they stand in columns on both sides of a centered
 * fretboard.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadConstants;

public class NotePadKeyboardWithFretboard extends NotePadKeyboardView {

	// Fretboard editor
	private FretboardEditor fretboard;
	/**
	 * Scrolls the fretboard and is linked to the scroll view, so both views must exist before the
	 * links are made in initVars.
	 */
	private FretboardNavigationBar navigationBar;
	private FretboardScrollView fretboardScrollView;

	/**
	 * Size of the fretboard area computed in onMeasure. The landscape layout reads it, so
	 * measuring must come before layout.
	 */
	private int contentWidth, contentHeight;


	public NotePadKeyboardWithFretboard(Context context) {
		super(context);
	}

	public NotePadKeyboardWithFretboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public FretboardEditor getFretboard() {
		return fretboard;
	}

    /**
     * Lists the same twelve buttons in the same order as the rows of buttonsValue.
     */
    protected int[] buttonsID() {
    	return new int[] {R.id.nkbRemoveBeat, R.id.nkbAddBeat, R.id.nkbDuplicateBeat,
    			R.id.nkbMinus, R.id.nkbTimes, R.id.nkbPlus, R.id.nkbEffect, R.id.nkbBar,
    			R.id.nkbPadLeft, R.id.nkbPadRight, R.id.nkbTieNote, R.id.nkbDeadNote};
    }
    
    /**
     * Each row holds a tag, a normal drawable and a pushed drawable. Rows have three to six
     * entries, so the trailing booleans are optional.
     */
    protected Object[][] buttonsValue() {
		Object valuesLocal[][] = {
			// Tag	normal	- 	pushed
	       	{"", R.drawable.touchesdarkgrey_delete_beat, R.drawable.touchespusheddark_delete_beat},
	       	{"",R.drawable.touchesdarkgrey_add_beat, R.drawable.touchespusheddark_add_beat},
	       	{"",R.drawable.touchesdarkgrey_dupli_beat, R.drawable.touchespusheddark_dupli_beat},
	       	{"-",R.drawable.touches_moins, R.drawable.touchesgrey_moins, false},
	       	{"NotePanel",R.drawable.touches_quarter, R.drawable.touchesgrey_quarter, true, true},
	       	{"+",R.drawable.touches_add, R.drawable.touchesgrey_add, false},
	       	{"",R.drawable.touches_effets, R.drawable.touchesgrey_effets, false, true},
	       	{"",R.drawable.touches_temps, R.drawable.touchesgrey_temps},
	       	{"Left",R.drawable.fleche_left, R.drawable.flechepushed_left, false, false, true},
	       	{"Right",R.drawable.fleche_right, R.drawable.flechepushed_right, false, false, true},
	       	{"TieNote",R.drawable.touches_tienote, R.drawable.touchesgrey_tienote, false},
	       	{"DeadNote",R.drawable.touches_doublesharp, R.drawable.touchesgrey_doublesharp, false}
    	};

    	return valuesLocal;
    }

    /**
     * The fretboard lives inside the scroll view, and the scroll view is added before the
     * navigation bar.
     */
    protected void initVars() {
    	super.initVars();

		fretboardScrollView = new FretboardScrollView(getContext());
		fretboard = new FretboardEditor(getContext());
		navigationBar = new FretboardNavigationBar(getContext());

		navigationBar.setAssociatedFretboard(fretboard);
		navigationBar.setAssociatedFretboardScrollView(fretboardScrollView);

		addView(fretboardScrollView);
		fretboardScrollView.addView(fretboard);
		addView(navigationBar);
    }

	/**
	 * Navigation buttons copy the keyboard button size each time the base class recomputes it.
	 */
	protected void setComputedBtnWidth(int width) {
		super.setComputedBtnWidth(width);

		computedNavBtnWidth = computedBtnWidth;
		computedNavBtnHeight = computedBtnHeight;	
	}

	/**
	 * Called when the height is scaled down, so the navigation buttons shrink along with the
	 * keyboard buttons.
	 */
	protected void setComputedBtnHeight(float ratio) {
		super.setComputedBtnHeight(ratio);

		computedNavBtnWidth = computedBtnWidth;
		computedNavBtnHeight = computedBtnHeight;	
	}
	
	/**
	 * Width comes from the parent spec, while height always comes from keyboardHeight(), whatever
	 * the parent asks for.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = keyboardHeight();

		setMeasuredDimension(widthSpecSize, heightSpecSize);

		boolean isPortraitMode = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPortraitMode) {
			// Both orientations use twelve buttons and a 6% offset rate for sizing.
			buttonCountToComputeSize = 12;
			offsetOccupationRate = 0.06f;
		} else {
			buttonCountToComputeSize = 12;
			offsetOccupationRate = 0.06f;
		}

		// Must run first, because the content size below depends on computedBtnHeight,
		// computedOffsetY and xOriginAccordingToIndex.
		measureButtonForKeyboard(widthSpecSize);

		// In landscape, leaves a margin of xOriginAccordingToIndex(2) on each side. With width 1000
		// and a margin of 150, contentWidth is 700. In portrait the full width is used.
		contentWidth = isPortraitMode ? widthSpecSize : widthSpecSize - 2 * xOriginAccordingToIndex(2);
		// Portrait removes the navigation bar plus one button row with its top and bottom offsets.
		// Height 500, bar 40, button 60 and offset 10 give 500 - 40 - 80 = 380. Landscape removes
		// only the bar.
		contentHeight = (int)(heightSpecSize - NotePadConstants.FRETBOARD_NAV_BAR_HEIGHT -
				(isPortraitMode ? computedBtnHeight + 2 * computedOffsetY: 0));

		// Both children are measured exactly to the content size so that their later layout boxes
		// match.
		if (fretboardScrollView != null) {
			measureChild(fretboardScrollView,
					MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		}
		if (navigationBar != null) {
			measureChild(navigationBar,
					MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(NotePadConstants.FRETBOARD_NAV_BAR_HEIGHT, MeasureSpec.EXACTLY));
		}
	}

	protected void layoutTabletKeyBoard() {
        boolean isPortraitMode = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		if (isPortraitMode) {
			layoutTabletKeyBoardInPortrait();
		} else {
			layoutTabletKeyBoardInLandscape();
		}
    }

	/**
	 * All buttons share one row at topY. Some are placed from the left edge, and others at width
	 * minus an index-based origin, counting in from the right edge.
	 */
	private void layoutTabletKeyBoardInPortrait() {
        int width = getMeasuredWidth();
    	int fretBoardHeight = getMeasuredHeight();

		int topY = (int)computedOffsetY;

        // With width 1000 and xOriginAccordingToIndex(5) = 450, this button starts at x = 550.
        setLayoutForButton(R.id.nkbDeadNote, width - xOriginAccordingToIndex(5),
        		topY, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbTieNote, width - xOriginAccordingToIndex(4),
        		topY, computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbRemoveBeat, xOriginAccordingToIndex(4),
        		topY, computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbAddBeat, xOriginAccordingToIndex(5),
				topY, computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbDuplicateBeat, xOriginAccordingToIndex(6),
				topY, computedBtnWidth, computedBtnHeight);

		setLayoutForButton(R.id.nkbMinus, xOriginAccordingToIndex(1),
				topY, computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbTimes, xOriginAccordingToIndex(2),
				topY, computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbPlus, xOriginAccordingToIndex(3),
				topY, computedBtnWidth, computedBtnHeight);

		setLayoutForButton(R.id.nkbBar, width - xOriginAccordingToIndex(3),
				topY, computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbEffect, width - xOriginAccordingToIndex(2),
				topY, computedBtnWidth, computedBtnHeight);

		setLayoutForButton(R.id.nkbPadLeft, xOriginAccordingToIndex(0),
				topY, computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbPadRight, width - xOriginAccordingToIndex(0),
				topY, computedBtnWidth, computedBtnHeight);

		setLayoutForButton(R.id.nkbPadLeft, xOriginAccordingToIndex(0),
				topY, computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbPadRight, width - xOriginAccordingToIndex(1),
				topY, computedBtnWidth, computedBtnHeight);

		// The fretboard runs from the second row origin down to the top of the navigation bar,
		// across the full width.
		fretboardScrollView.layout(0, yOriginAccordingToIndex(1),
				width, fretBoardHeight - NotePadConstants.FRETBOARD_NAV_BAR_HEIGHT);
		navigationBar.layout(0, fretBoardHeight - NotePadConstants.FRETBOARD_NAV_BAR_HEIGHT,
				width, fretBoardHeight);
	}

	/**
	 * Buttons sit in three rows, at topY, yOriginAccordingToIndex(1) and
	 * yOriginAccordingToIndex(2). Columns 0 and 1 are on the left, and the columns at width minus
	 * origins 1 and 2 are on the right.
	 */
	private void layoutTabletKeyBoardInLandscape() {
		int width = getMeasuredWidth();
		int fretBoardHeight = getMeasuredHeight();

		int topY = (int)computedOffsetY;

		setLayoutForButton(R.id.nkbDeadNote, xOriginAccordingToIndex(1),
				yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);

		setLayoutForButton(R.id.nkbTieNote, xOriginAccordingToIndex(1),
				topY, computedBtnWidth, computedBtnHeight);

		setLayoutForButton(R.id.nkbRemoveBeat, width - xOriginAccordingToIndex(1),
				yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbAddBeat, width - xOriginAccordingToIndex(1),
				topY, computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbDuplicateBeat, width - xOriginAccordingToIndex(1),
				yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);

		setLayoutForButton(R.id.nkbMinus, xOriginAccordingToIndex(0),
				yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbTimes, xOriginAccordingToIndex(0),
				topY, computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbPlus, xOriginAccordingToIndex(0),
				yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);

		setLayoutForButton(R.id.nkbBar, width - xOriginAccordingToIndex(2),
				yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbEffect, width - xOriginAccordingToIndex(2),
				topY, computedBtnWidth, computedBtnHeight);

		setLayoutForButton(R.id.nkbPadLeft, xOriginAccordingToIndex(1),
				yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);
		setLayoutForButton(R.id.nkbPadRight, width - xOriginAccordingToIndex(2),
				yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);

		// The fretboard starts at the top, offset by the left margin. The navigation bar below it
		// has the same width and ends at the bottom.
		fretboardScrollView.layout(xOriginAccordingToIndex(2), 0,
				xOriginAccordingToIndex(2) + contentWidth, contentHeight);
		navigationBar.layout(xOriginAccordingToIndex(2),
				fretBoardHeight - NotePadConstants.FRETBOARD_NAV_BAR_HEIGHT,
				xOriginAccordingToIndex(2) + contentWidth, fretBoardHeight);
	}

	/**
	 * Checks whether the buttons and fretboard fit in keyboardHeight() and, if not, scales the
	 * button height down by a ratio.
	 */
	protected void adjustButtonHeightIfNeeded() {
    	int heightSpecSize = keyboardHeight();
        boolean isPortraitMode = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        float buttonsRowHeight = computedBtnHeight + computedOffsetY + computedOffsetY;
        int totalHeight;
		if (isPortraitMode) {
			// Portrait needs one button row with its two offsets, plus the fixed fretboard and
			// navigation bar heights.
			totalHeight = (int) buttonsRowHeight + NotePadConstants.FRETBOARD_HEIGHT + NotePadConstants.FRETBOARD_NAV_BAR_HEIGHT;
		} else {
			// Landscape needs three button rows with four offsets, that is 3 * (height + offset) +
			// offset.
			totalHeight = (int) (3 * computedBtnHeight + 3 * computedOffsetY + computedOffsetY);
		}

        if (totalHeight > heightSpecSize) {
            // In portrait only the row shrinks, so total 600, available 560 and a 100-high row
            // give 1 - 40/100 = 0.6. In landscape everything scales, so 300 available out of 400
            // gives 0.75.
            float ratio = isPortraitMode ? 1 - (totalHeight - heightSpecSize) / buttonsRowHeight : (float) heightSpecSize / totalHeight;
            setComputedBtnHeight(ratio);
	 	}
	}
}
