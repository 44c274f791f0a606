/*
 * Draws an on-screen note-pad keyboard, routes its key presses to the note-pad activity, and sizes
 * and places the keys itself. Keys are built once at construction from two tables read index by
 * index, buttonsID() and buttonsValue(). onMeasure then derives key and gap sizes from the given
 * width and the fixed keyboardHeight(), and onLayout places every key with the tablet or the phone
 * grid. onLayout reads the sizes onMeasure stored, so a measure pass must come first. Key sizes
 * are also written to static fields of NotePadConstants, and computedHeight and needToAdjustHeight
 * are static, so every instance shares them.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.notepad.NotePadConstants;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;

public class NotePadKeyboardView extends RelativeLayout implements NotePadKeyboardButton.OnNotePadKeyboardButtonPressedListener {

    /**
     * Callbacks that onButtonPressed invokes. A key that is not a push button first triggers
     * hasTappedOnNoPushButton, then exactly one of the other methods, chosen by the key's id.
     */
    public static interface OnNotePadKeyboardButtonClickListener {
        public void hasTappedOnFretButton(String value);
        public void hasTappedOnNoPushButton();
        public void hasTappedOnChangeTimeButton(String value);
        public void hasTappedOnDuplicateBeatButton();
        public void hasTappedOnAddBeatButton();
        public void hasTappedOnDeleteBeatButton();
        public void hasTappedOnAddBarButton();
        public void hasTappedOnDeleteNoteButton();
        public void hasTappedOnEffectsPopupButton();
        public void hasTappedOnTimesPopupButton();
        public void hasTappedOnNavigateButton(String value);
    }

    /**
     * Number of key widths the free width is split into, and the fraction of the width kept for
     * gaps. onMeasure sets both on every pass: 12 keys with 0.1 (portrait) or 0.3 (other
     * orientations) on large screens, 9 keys with 0.16 otherwise.
     */
    protected int buttonCountToComputeSize;
    protected float offsetOccupationRate;
    /**
     * Sizes in pixels from the last measure pass. The navigation sizes are derived from the
     * regular ones, so they change whenever the regular ones change.
     */
    protected int computedBtnWidth, computedBtnHeight, computedNavBtnWidth, computedNavBtnHeight;
    /**
     * Gaps between keys and around the grid. They start as the NotePadConstants offsets and are
     * scaled only by setComputedBtnHeight.
     */
    protected float computedOffsetX, computedOffsetY;
    /**
     * Static, so every instance shares it. onMeasure overwrites it with keyboardHeight(), and
     * computedHeight() returns that last value.
     */
    protected static int computedHeight;
    private boolean largeScreen;
	/**
	 * Static flag that initVars sets back to false each time an instance is built.
	 */
	private static boolean needToAdjustHeight;

	private boolean showFretboard;
	public static boolean needToAdjustHeight(){ return needToAdjustHeight; }
    public static int computedHeight(){ return computedHeight ; }

	/**
	 * The position in this array is the key's index in buttonsValue(), and buildComponents pairs
	 * the two by that index. A subclass that changes one table must keep the other the same length
	 * and order. A new array is returned on every call.
	 */
	protected int[] buttonsID(){
        return new int[]{R.id.nkbFret0, R.id.nkbFret1, R.id.nkbFret2, R.id.nkbFret3, R.id.nkbFret4,
                R.id.nkbFret5, R.id.nkbFret6, R.id.nkbFret7, R.id.nkbFret8, R.id.nkbFret9,
                R.id.nkbRemoveBeat, R.id.nkbAddBeat, R.id.nkbDuplicateBeat, R.id.nkbMinus, R.id.nkbTimes,
                R.id.nkbPlus, R.id.nkbEffect, R.id.nkbBar, R.id.nkbRemoveNote, R.id.nkbPadDown,
                R.id.nkbPadUp, R.id.nkbPadLeft, R.id.nkbPadRight, R.id.nkbRest, R.id.nkbTieNote, R.id.nkbDeadNote};
	}

	/**
	 * The optional flags are positional, so a row must fill the earlier flag slots to reach a
	 * later one. For example, the "NotePanel" row passes false for propagateToSuper just so it can
	 * set pushButton to true. The arrow rows pass false, false to enable only long press. Rows
	 * with just three entries keep the button's own defaults for all three flags.
	 */
	protected Object[][] buttonsValue(){
		/*
		 * Entries follow the order of buttonsID():
		 * value, image, pressed image, [propagateToSuper], [pushButton], [longPressEnabled]
		 */
		Object[][] objs = new Object[][]{

				// FRET BUTTONS
				{"0",R.drawable.touches_0,R.drawable.touchesgrey_0},
				{"1",R.drawable.touches_1,R.drawable.touchesgrey_1},
				{"2",R.drawable.touches_2,R.drawable.touchesgrey_2},
				{"3",R.drawable.touches_3,R.drawable.touchesgrey_3},
				{"4",R.drawable.touches_4,R.drawable.touchesgrey_4},
				{"5",R.drawable.touches_5,R.drawable.touchesgrey_5},
				{"6",R.drawable.touches_6,R.drawable.touchesgrey_6},
				{"7",R.drawable.touches_7,R.drawable.touchesgrey_7},
				{"8",R.drawable.touches_8,R.drawable.touchesgrey_8},
				{"9",R.drawable.touches_9,R.drawable.touchesgrey_9},

				// BEAT BUTTONS - DELETE ADD DUP
				{"",R.drawable.touchesdarkgrey_delete_beat,R.drawable.touchespusheddark_delete_beat},
				{"",R.drawable.touchesdarkgrey_add_beat,R.drawable.touchespusheddark_add_beat},
				{"",R.drawable.touchesdarkgrey_dupli_beat,R.drawable.touchespusheddark_dupli_beat},

				// FUNCTION BUTTONS - MINUS TIME PLUS EFFECT BAR DELETE NOTE
				{"-",R.drawable.touches_moins,R.drawable.touchesgrey_moins,false},
				{"NotePanel",R.drawable.touches_quarter,R.drawable.touchesgrey_quarter,false,true},
				{"+",R.drawable.touches_add,R.drawable.touchesgrey_add,false},
				{"", R.drawable.touches_effets, R.drawable.touchesgrey_effets,false,true},
				{"", R.drawable.touches_temps, R.drawable.touchesgrey_temps},
				{"", R.drawable.touches_delete, R.drawable.touchespushed_delete},

				// NAVIGATION BUTTONS
				// down, up, left, right
				{"Down",R.drawable.fleche_bottom,R.drawable.flechepushed_bottom,false,false,true},
				{"Up",R.drawable.fleche_top,R.drawable.flechepushed_top,false,false,true},
				{"Left",R.drawable.fleche_left,R.drawable.flechepushed_left,false,false,true},
				{"Right",R.drawable.fleche_right,R.drawable.flechepushed_right,false,false,true},

                { "Rest", R.drawable.touches_rest, R.drawable.touchesgrey_rest,true},
                { "TieNote", R.drawable.touches_tienote, R.drawable.touchesgrey_tienote,true},
                { "DeadNote", R.drawable.touches_doublesharp, R.drawable.touchesgrey_doublesharp,true},
		};
		return objs;
	}

	/**
	 * Assigned in initVars from the NotePadActivity singleton and cast back to NotePadActivity
	 * wherever activity methods are needed. onButtonPressed and onInterceptTouchEvent check it for
	 * null before using it.
	 */
	OnNotePadKeyboardButtonClickListener listener;

	/**
	 * Both constructors end in initVars, so all keys exist as soon as the view is constructed,
	 * whether it is inflated from XML or created in code.
	 */
	public NotePadKeyboardView(Context context, AttributeSet attrs){
		super(context,attrs);
		initVars();
	}

	public NotePadKeyboardView(Context context){
		super(context);
		initVars();
	}

    /**
     * Derives every size from one key width, with a height-to-width ratio of 1.2 on large screens
     * and 1.35 otherwise. For example, width 100 on a phone gives height 135, navigation width 110
     * and navigation height (int)(135*1.08) = 145. The offsets are reset to the unscaled
     * constants, which undoes any earlier scaling by setComputedBtnHeight.
     */
    protected void setComputedBtnWidth(int btnWidth){
        computedBtnWidth = btnWidth;
        computedBtnHeight = (int)(computedBtnWidth * (largeScreen ? 1.2f : 1.35f));

        // Publishes the sizes through static fields, so any reader of NotePadConstants sees the
        // size of the most recently measured keyboard.
        NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH = computedBtnWidth;
        NotePadConstants.CUSTOM_KEYBOARD_BUTTON_HEIGHT = computedBtnHeight;

        computedNavBtnWidth = (int)(computedBtnWidth * 1.1f); // navigation buttons are bigger than the other buttons
        computedNavBtnHeight = (int)(computedBtnHeight * 1.08f);

        computedOffsetX = NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X;
        computedOffsetY = NotePadConstants.CUSTOM_KEYBOARD_OFFSET_Y;
    }

    /**
     * Scales the current key height by newRatio and derives the width back from it with the same
     * aspect ratio. The ratio compounds on whatever height is stored, so setComputedBtnWidth must
     * run first to reset it. For example, height 135 with ratio 0.94 gives 126, and width
     * (int)(126/1.35) = 93.
     */
    protected void setComputedBtnHeight(float newRatio){
        computedBtnHeight = (int)(computedBtnHeight * (newRatio));
        computedBtnWidth = (int)(computedBtnHeight / (largeScreen ? 1.2f : 1.35f));

        NotePadConstants.CUSTOM_KEYBOARD_BUTTON_WIDTH = computedBtnWidth;
        NotePadConstants.CUSTOM_KEYBOARD_BUTTON_HEIGHT = computedBtnHeight;

        computedNavBtnWidth = (int)(computedBtnWidth * 1.1f); // navigation buttons are bigger than the other buttons
        computedNavBtnHeight = (int)(computedBtnHeight * 1.08f);

        // Gaps shrink by the same ratio as the keys, so the grid keeps its proportions.
        computedOffsetX = NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X * newRatio;
        computedOffsetY = NotePadConstants.CUSTOM_KEYBOARD_OFFSET_Y * newRatio;
    }

    /**
     * The listener is assigned before showFretboard is read, because showFretboard is read from
     * it. buildComponents runs before the background is set and the static flag is cleared.
     */
    protected void initVars(){
		listener = (NotePadActivity)NotePadActivity.getInstance();

		try {
        	listener = (NotePadActivity)listener;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(NotePadActivity.getInstance().toString()
	                + " must implement OnNotePadKeyboardButtonClickListener");
	    }

        // The screen class is fixed here at construction. onMeasure and onLayout branch on it from
        // then on, without checking the device again.
        largeScreen = DisplayMetricsHelper.isLargeScreen(getContext());
        showFretboard = ((NotePadActivity)listener).isShowNotePadFretboard();

		buildComponents();

		setBackgroundResource(R.drawable.keyboard_background);
		needToAdjustHeight = false;
	}

	/**
	 * Adds one NotePadKeyboardButton per id, so the view owns exactly buttonsID().length keys.
	 * buttonsValue() must have at least as many rows, or the loop index goes past its end. Each
	 * call inside the loop rebuilds the tables.
	 */
	protected void buildComponents(){
		NotePadKeyboardButton button;
		for(int i = 0; i < buttonsID().length ; i++){
			button = new NotePadKeyboardButton(getContext());
			button.setId(buttonsID()[i]);
			button.setValue((String)buttonsValue()[i][0]);
			button.setImageAndPressedImageIDs((Integer)buttonsValue()[i][1], (Integer)buttonsValue()[i][2]);

			// Each length check guards a cast of an optional entry. A shorter row leaves that flag
			// at the button's default.
			if(buttonsValue()[i].length > 3)
				button.setPropagateToSuper((Boolean)buttonsValue()[i][3]);

			if(buttonsValue()[i].length > 4)
				button.setPushButton((Boolean)buttonsValue()[i][4]);

			if(buttonsValue()[i].length > 5)
				button.setLongPressEnabled((Boolean)buttonsValue()[i][5]);

			// Every key reports to this view, which is how presses reach onButtonPressed and then
			// the listener.
			button.setListener(this);
			addView(button);
		}
	}

	/**
	 * Returning true takes the touch stream away from the keys and gives it to this view, so no
	 * key reacts while the activity is playing.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// Player eats all touches when it is playing.
		NotePadActivity notePadActivity = (NotePadActivity)listener;
		if((notePadActivity != null) && (notePadActivity.isPlaying())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/*
	 * CLICKS
	 */
	@Override
	public void onButtonPressed(NotePadKeyboardButton pb) {
		// Presses are dropped silently when there is no listener.
		if(listener == null)
			return;

		int id = pb.getId();
		// Push buttons (Times and Effect, the only rows that set the flag to true) skip this
		// notice. Every other key sends it before its own callback.
		if(!pb.isPushButton())
			listener.hasTappedOnNoPushButton();

		// Ids are checked in order and the first match wins. Minus and plus pass their values "-"
		// and "+", and the arrow keys pass "Down", "Up", "Left" or "Right". Any id not matched
		// here, including Rest, TieNote and DeadNote, reaches hasTappedOnFretButton with its value
		// string, such as "7" or "Rest".
		if(id == R.id.nkbRemoveBeat) // DELETE BEAT BUTTON
			listener.hasTappedOnDeleteBeatButton();		
		else if(id == R.id.nkbAddBeat) // ADD BEAT BUTTON
			listener.hasTappedOnAddBeatButton();
		else if(id == R.id.nkbDuplicateBeat) // DUPLICATE BEAT BUTTON
			listener.hasTappedOnDuplicateBeatButton();
		else if(id == R.id.nkbRemoveBeat)
			listener.hasTappedOnDeleteBeatButton();
		else if(id == R.id.nkbRemoveBeat)
			listener.hasTappedOnDeleteBeatButton();
		else if((id == R.id.nkbMinus) || (id == R.id.nkbPlus)) // MINUS AND PLUS, CHANGE TIME VALUE
			listener.hasTappedOnChangeTimeButton(pb.getValue());
		else if(id == R.id.nkbTimes) // TIMES POPUP BUTTON
			listener.hasTappedOnTimesPopupButton();
		else if((id == R.id.nkbPadLeft) || (id == R.id.nkbPadRight) || (id == R.id.nkbPadUp) || (id == R.id.nkbPadDown)) // NAVIGATE
			listener.hasTappedOnNavigateButton(pb.getValue());
		else if(id == R.id.nkbEffect) // EFFECT BUTTON
			listener.hasTappedOnEffectsPopupButton();
		else if(id == R.id.nkbBar)  // BAR BUTTON
			listener.hasTappedOnAddBarButton();
		else if(id == R.id.nkbRemoveNote) // DELETE NOTE BUTTON
			listener.hasTappedOnDeleteNoteButton();
		else // FRET BUTTONS
			listener.hasTappedOnFretButton(pb.getValue());
	}



	/*
	 * LAYOUT
	 */

 	protected void measureButtonForKeyboard(int keyboardWidth){
        // The key width is the width left after the gap share, divided by the key count. On a
        // phone 1080 px wide: (1080 - 0.16*1080) / 9 = 100.8, truncated to 100.
        setComputedBtnWidth((int)((keyboardWidth - (offsetOccupationRate * keyboardWidth)) / buttonCountToComputeSize));

        // Must follow setComputedBtnWidth, because the height check scales the sizes that call
        // just derived.
        adjustButtonHeightIfNeeded(); // adjust if needed according to height

        int id;
        boolean isNavigationButton;
        NotePadKeyboardButton pb;
        // Measures each key with EXACTLY specs of the computed size, so each key's measured size
        // matches what onLayout passes. Arrow keys get the larger navigation size.
        for(int i = 0; i < getChildCount(); i++){
            View v = getChildAt(i);
            if(v instanceof  NotePadKeyboardButton){
                pb = (NotePadKeyboardButton)v;
                id = pb.getId();

                isNavigationButton = (id == R.id.nkbPadLeft) || (id == R.id.nkbPadRight) || (id == R.id.nkbPadUp) || (id == R.id.nkbPadDown);
                measureChild(pb, MeasureSpec.makeMeasureSpec(isNavigationButton ? computedNavBtnWidth : computedBtnWidth, MeasureSpec.EXACTLY),
                                 MeasureSpec.makeMeasureSpec(isNavigationButton ? computedNavBtnHeight : computedBtnHeight, MeasureSpec.EXACTLY));
            }
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width comes from the parent. The height is always keyboardHeight(), whatever
		// the parent offers.
		int keyboardWidth = MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);

		// The keyboard height does not depend on the given height spec
		computedHeight = keyboardHeight();

        // The key count and gap share are set again on every pass, so a rotation that reaches
        // onMeasure updates the large-screen gap share.
        if(largeScreen){
            buttonCountToComputeSize = 12;
            offsetOccupationRate = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0.1f : 0.3f;
        }
        else{
            buttonCountToComputeSize = 9;
            offsetOccupationRate = 0.16f;
        }
        // Must run before onLayout, because the layout methods read the sizes and offsets computed
        // here.
        measureButtonForKeyboard(keyboardWidth); // calc always on width;

		setMeasuredDimension(keyboardWidth, computedHeight);
	}


	/**
	 * Positions depend on the sizes from the latest onMeasure, which picks one of two grids by the
	 * screen class fixed at construction.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// When the bounds have not changed, the keys keep the positions from the previous pass.
		if(!changed)
			return;

        if(largeScreen)
            layoutTabletKeyBoard();
        else
            layoutPhoneKeyBoard();
	}

	/**
	 * Three rows. On the top row, minus, times and plus plus the three beat keys count from the
	 * left, and the other six count from the right. Below them are two fret rows of five keys
	 * anchored to the right, with the arrow cluster on the left. A right-anchored key at index k
	 * starts at width minus xOriginAccordingToIndex(k). With width 1600, key 120 and gap 10, index
	 * 1 gives 1600 - 140 = 1460, so the key ends at 1580.
	 */
	protected void layoutTabletKeyBoard(){
        int computedWidth = getMeasuredWidth();
        // The top row sits one gap below the top edge. yOriginAccordingToIndex(1) puts the next
        // row one key height plus a gap lower.
        int yOrigin = (int)(computedOffsetY);

        /* TOP ROW */
        setLayoutForButton(R.id.nkbRest, computedWidth - xOriginAccordingToIndex(6),
                yOrigin, computedBtnWidth, computedBtnHeight);
        // Rest, DeadNote and TieNote take right-based indices 6, 5 and 4, just left of Bar, Effect
        // and RemoveNote (indices 3, 2 and 1).
        setLayoutForButton(R.id.nkbDeadNote, computedWidth - xOriginAccordingToIndex(5),
                yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbTieNote, computedWidth - xOriginAccordingToIndex(4),
                yOrigin, computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbRemoveBeat,  xOriginAccordingToIndex(3), yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbAddBeat, xOriginAccordingToIndex(4), yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbDuplicateBeat, xOriginAccordingToIndex(5), yOrigin, computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbMinus, xOriginAccordingToIndex(0), yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbTimes, xOriginAccordingToIndex(1), yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbPlus, xOriginAccordingToIndex(2), yOrigin, computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbBar,  computedWidth - xOriginAccordingToIndex(3), yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbEffect,  computedWidth - xOriginAccordingToIndex(2), yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbRemoveNote, computedWidth - xOriginAccordingToIndex(1), yOrigin, computedBtnWidth, computedBtnHeight);

        /* FIRST FRET ROW */
        setLayoutForButton(R.id.nkbFret0, computedWidth - xOriginAccordingToIndex(5),
                yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbFret1, computedWidth - xOriginAccordingToIndex(4),
                yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbFret2, computedWidth - xOriginAccordingToIndex(3),
                yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbFret3, computedWidth - xOriginAccordingToIndex(2),
                yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbFret4, computedWidth - xOriginAccordingToIndex(1),
                yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);

        /* SECOND FRET ROW */
        setLayoutForButton(R.id.nkbFret5, computedWidth - xOriginAccordingToIndex(5),
                yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbFret6, computedWidth - xOriginAccordingToIndex(4),
                yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbFret7, computedWidth - xOriginAccordingToIndex(3),
                yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbFret8, computedWidth - xOriginAccordingToIndex(2),
                yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);

        setLayoutForButton(R.id.nkbFret9, computedWidth - xOriginAccordingToIndex(1),
                yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);

        /* NAVIGATION KEYS */
        setLayoutForButton(R.id.nkbPadUp,  xOriginAccordingToNavButtonIndex(1), yOriginAccordingToIndex(1),
                computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbPadLeft,  xOriginAccordingToNavButtonIndex(0), yOriginAccordingToIndex(2),
                computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbPadDown, xOriginAccordingToNavButtonIndex(1), yOriginAccordingToIndex(2),
                computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbPadRight, xOriginAccordingToNavButtonIndex(2), yOriginAccordingToIndex(2),
                computedBtnWidth, computedBtnHeight);
    }

    /**
     * The top row has the beat keys on the left, minus, times and plus centred, and effect, bar
     * and delete-note on the right. Frets 0–6 fill the second row from the left. Frets 7–9, Rest,
     * DeadNote and TieNote fill the third row. The arrows form a cluster at the right edge.
     */
    private void layoutPhoneKeyBoard(){
        int computedWidth = getMeasuredWidth();

        int yOrigin = (int) computedOffsetY;

		/***** TOP ACTION BUTTONS ********/

        // Delete, add, duplicate beat
        setLayoutForButton(R.id.nkbRemoveBeat,  xOriginAccordingToIndex(0), yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbAddBeat, xOriginAccordingToIndex(1), yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbDuplicateBeat, xOriginAccordingToIndex(2), yOrigin, computedBtnWidth, computedBtnHeight);

        // Centered minus, times, plus
        setLayoutForButton(R.id.nkbMinus, (int)(computedWidth / 2 - computedBtnWidth / 2 - xOriginAccordingToIndex(1) + NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X), yOrigin, computedBtnWidth, computedBtnHeight);
        // Times is centred with integer division: left = width/2 - key/2. Plus starts one unscaled
        // constant gap to its right, and Minus sits left of Times as xOriginAccordingToIndex(1)
        // minus one constant gap. Both side gaps therefore equal the constant offset, even after
        // setComputedBtnHeight has scaled computedOffsetX.
        setLayoutForButton(R.id.nkbTimes, (int)(computedWidth / 2) - (int)(computedBtnWidth / 2) , yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbPlus, (int)(computedWidth / 2 + computedBtnWidth / 2 + NotePadConstants.CUSTOM_KEYBOARD_OFFSET_X), yOrigin, computedBtnWidth, computedBtnHeight);


        // Effects, Bar, DeleteNote
        setLayoutForButton(R.id.nkbEffect, computedWidth - xOriginAccordingToIndex(3), yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbBar, computedWidth - xOriginAccordingToIndex(2), yOrigin, computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbRemoveNote, computedWidth - xOriginAccordingToIndex(1),  yOrigin, computedBtnWidth, computedBtnHeight);

        /* NUM PAD */

        //TOP ROW
        setLayoutForButton(R.id.nkbFret0, xOriginAccordingToIndex(0), yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbFret1, xOriginAccordingToIndex(1), yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbFret2, xOriginAccordingToIndex(2), yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbFret3, xOriginAccordingToIndex(3), yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbFret4, xOriginAccordingToIndex(4), yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbFret5, xOriginAccordingToIndex(5), yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbFret6, xOriginAccordingToIndex(6), yOriginAccordingToIndex(1), computedBtnWidth, computedBtnHeight);
	
		//ROW 2
        setLayoutForButton(R.id.nkbFret7, xOriginAccordingToIndex(0), yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbFret8, xOriginAccordingToIndex(1), yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbFret9, xOriginAccordingToIndex(2), yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbRest, xOriginAccordingToIndex(3), yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbDeadNote, xOriginAccordingToIndex(4), yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);
        setLayoutForButton(R.id.nkbTieNote, xOriginAccordingToIndex(5), yOriginAccordingToIndex(2), computedBtnWidth, computedBtnHeight);

        // Navigation Keys
        setLayoutForButton(R.id.nkbPadUp,  computedWidth - xOriginAccordingToNavButtonIndex(2), yOriginAccordingToIndex(1), computedNavBtnWidth, computedNavBtnHeight);
        // The arrow keys use navigation sizes and are anchored to the right edge by navigation
        // index. Right is at index 1, Up and Down share index 2, and Left is at index 3, so Up
        // sits above Down in an inverted T.
        setLayoutForButton(R.id.nkbPadLeft,  computedWidth - xOriginAccordingToNavButtonIndex(3), yOriginAccordingToIndex(2), computedNavBtnWidth, computedNavBtnHeight);
        setLayoutForButton(R.id.nkbPadDown, computedWidth - xOriginAccordingToNavButtonIndex(2), yOriginAccordingToIndex(2), computedNavBtnWidth, computedNavBtnHeight);
        setLayoutForButton(R.id.nkbPadRight, computedWidth - xOriginAccordingToNavButtonIndex(1), yOriginAccordingToIndex(2), computedNavBtnWidth, computedNavBtnHeight);
    }

    /**
     * An id with no matching child is skipped, so a subclass with fewer keys can reuse these
     * layout methods.
     */
    protected void setLayoutForButton(int buttonResId, int left, int top, int width, int height){
        NotePadKeyboardButton btn = (NotePadKeyboardButton)findViewById(buttonResId);
        if(btn != null)
            btn.layout(left, top, left + width, top + height);
    }

    /**
     * The origin is index times (key width + gap), plus one leading gap. With key 100 and gap 10:
     * index 0 gives 10 and index 3 gives 340.
     */
    protected int xOriginAccordingToIndex(int index){
        return (int)(computedBtnWidth * index + (computedOffsetX * index) + computedOffsetX);
	}

    /**
     * Same spacing as xOriginAccordingToIndex, but it steps by the larger navigation key width.
     */
    protected int xOriginAccordingToNavButtonIndex(int index){
        return (int)(computedNavBtnWidth * index + (computedOffsetX * index) + computedOffsetX);
    }

    /**
     * The vertical counterpart of xOriginAccordingToIndex. Row 0 starts one gap down, and each
     * later row adds one key height plus one gap.
     */
    protected int yOriginAccordingToIndex(int index){
        return (int)(computedBtnHeight * index + (computedOffsetY * index) + computedOffsetY);
	}

    /**
     * Vertical spacing that steps by the navigation key height.
     */
    protected int yOriginAccordingToNavButtonIndex(int index){
        return (int)(computedNavBtnHeight * index + (computedOffsetY * index) + computedOffsetY);
    }

	/**
	 * The height is read from static activity instances, so it can be called without a view. It
	 * returns 0 when there is no PlayerActivity instance. Large screens get 244 dp in landscape
	 * with the fretboard, 310 dp in any other orientation with it, and 224 dp without it. Other
	 * screens always get 156 dp.
	 */
	public static int  keyboardHeight() {
        int h= 0;
        PlayerActivity current = PlayerActivity.getInstance();
        if(current != null){
            if(DisplayMetricsHelper.isLargeScreen(current)){
                int rotation = current.getResources().getConfiguration().orientation;

                //GET NOTE PAD
                NotePadActivity notePad = (NotePadActivity)(NotePadActivity.getInstance());
                // A missing note-pad instance counts as no fretboard, which gives the shorter 224
                // dp height.
                boolean showFretboard = notePad != null && notePad.isShowNotePadFretboard();
                h = (int) DisplayMetricsHelper.dpToPixel((showFretboard ? (rotation == Configuration.ORIENTATION_LANDSCAPE ? 244 : 310) : 224.0f));
            }
            else{
                h = (int) DisplayMetricsHelper.dpToPixel(156.0f);
            }
        }
        return h;
    }

    /**
     * Shrinks the keys only when two regular rows, one navigation row and four gaps do not fit.
     * For example, key height 135, navigation height 145 and gap 10 need 455 px. If 156 dp comes
     * to 429 px, the ratio is about 0.943 and the key height becomes 127. If keyboardHeight()
     * returns 0, the ratio is 0 and every key size becomes 0.
     */
    protected void adjustButtonHeightIfNeeded() {
        // Compute & set button size according to full computedHeight.
        int keyboardHeight = keyboardHeight();
        // The trailing offset adds the fourth gap: one above each of the three rows and one at the
        // bottom.
        int compHeight = (int)(computedBtnHeight * 2 + computedNavBtnHeight + (computedOffsetY * 3) + computedOffsetY); // 3 + 1 offset

        if (compHeight > keyboardHeight)
            setComputedBtnHeight((float)(keyboardHeight) / compHeight);
    }

}
