/*
 * Sizes and stacks the player screen's children vertically: a navigation bar at the top, a score
 * scroll view in the middle, and a fretboard or note-pad keyboard at the bottom, with a tablet
 * toolbar strip below. The heights live in static fields shared by every instance and read by the
 * static getters. They are filled lazily from the PlayerActivity singleton's display metrics on
 * the first measure or layout. onMeasure recomputes the fretboard and keyboard heights before
 * measuring children, and onLayout reuses those values, so layout depends on a preceding measure
 * pass.
 */
package com.prilevio.guitarpro.player;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.prilevio.guitarpro.notepad.NotePadScrollViewPhone;
import com.prilevio.guitarpro.notepad.NotePadScrollViewTablet;
import com.prilevio.guitarpro.notepad.views.NotePadKeyboardView;
import com.prilevio.guitarpro.views.Fretboard;
import com.prilevio.guitarpro.views.ScoreNavigationBar;

public class GlobalPlayerLayout extends LinearLayout {
    /**
     * Static, so every instance and the static getters see whatever the last measuring instance
     * stored; all stay 0 until initVars finds a PlayerActivity.
     */
    private static int navigationHeight = 0;
    private static int fretboardHeight = 0;
    private static int notePadKeyboardHeight = 0;

    /**
     * Set from outside; onMeasure reads them to decide whether the fretboard and keyboard get any
     * height at all.
     */
    public static boolean fretboardShouldBeShown = false;
    public static  boolean notePadKeyboardShouldBeShown = false;

    private static boolean isTablet = false;
    /**
     * Null until the first onMeasure or onLayout and used as the "already initialised" marker;
     * getIdealNotePadKeyboardHeight returns 0 while it is null.
     */
    private DisplayMetrics metrics = null;

    public GlobalPlayerLayout(Context context) {
        super(context);
    }

    public GlobalPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * metrics is assigned even when PlayerActivity has no instance, so initVars is not retried and
     * the heights keep their previous values.
     */
    private void initVars() {
		metrics = new DisplayMetrics();
		PlayerActivity param = PlayerActivity.getInstance();
		if (param != null) {
			param.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			isTablet = PlayerActivity.deviceIsInTabletMode();
			fretboardHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 85.f, metrics);
			navigationHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					isTablet ? 32.f : 25.f, metrics);
		}
	}

    /**
     * Picks the keyboard height in priority order: 0 when hidden, the keyboard view's own computed
     * height when it asks for adjustment, otherwise a dp size. On a large screen that is 244dp in
     * landscape or 310dp in portrait with the fretboard shown, 224dp without it, and 156dp on
     * other screens. With metrics still null the previous value is kept.
     */
    private void updateKeyboardHeight() {
        if (notePadKeyboardShouldBeShown == false)
            notePadKeyboardHeight = 0;
        else if (NotePadKeyboardView.needToAdjustHeight())
            notePadKeyboardHeight = NotePadKeyboardView.computedHeight();
        else if (metrics != null) {
            PlayerActivity param = PlayerActivity.getInstance();
            int orientation = param.getResources().getConfiguration().orientation;
            if (param.isALargeScreen() == true) {
                notePadKeyboardHeight = (int) TypedValue
                        .applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                fretboardShouldBeShown ? (orientation==Configuration.ORIENTATION_LANDSCAPE) ? 244 : 310
                                        : 224.f, metrics);
            } else
                notePadKeyboardHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 156.f, metrics);
        }

    }

    public int getNotePadKeyboardHeight() {
        return notePadKeyboardHeight;
    }

    public static int getNavigationBarHeight() {
        return navigationHeight;
    }

    public static int getFretboardHeight()
    {
        return fretboardHeight;
    }

    /**
     * Same dp table as updateKeyboardHeight, but it ignores the visibility flag and the keyboard
     * view's own adjustment, so it gives the height the keyboard would get if shown.
     */
    public int getIdealNotePadKeyboardHeight() {
        int keyboardHeight = 0;
        if (metrics != null) {
            PlayerActivity param = PlayerActivity.getInstance();
            if (param != null) {
                int orientation = param.getResources().getConfiguration().orientation;

                if (param.isALargeScreen() == true)
                    keyboardHeight = (int) TypedValue
                            .applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    fretboardShouldBeShown ? (orientation == Configuration.ORIENTATION_LANDSCAPE ? 244
                                            : 310)
                                            : 224.f, metrics);
                else
                    keyboardHeight = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 156.f, metrics);
            }
        }
    	return keyboardHeight;
    }

    /**
     * Action bar height in pixels, or 0 below API 11, without a PlayerActivity, or while the bar
     * is hidden.
     */
    @SuppressLint("NewApi")
    public int actionBarHeight() {
        int actionBarHeight = 0;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            PlayerActivity param = PlayerActivity.getInstance();
            if (param != null) {
                ActionBar actionBar = param.getActionBar();
                if (actionBar.isShowing())
                    actionBarHeight = actionBar.getHeight();
            }
        }
        return actionBarHeight;
    }

    /**
     * Every visible child gets the full width and an exact height: the fixed bars get their stored
     * heights and the score view gets what remains. Example: on a phone 1000px tall, a 50px
     * navigation bar and a 150px fretboard leave 1000 - 150 - 50 = 800px for the score view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (metrics == null) {
    		initVars();
    	}

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

        // One eighth of the width (1200px gives 150px), replacing the 85dp value from initVars; it
        // is 0 when hidden, so the score view takes that space.
        fretboardHeight = fretboardShouldBeShown ? (int) ((float) width / 8.0f) : 0;
        // Runs before the children are measured, because the score view heights below subtract
        // notePadKeyboardHeight.
        updateKeyboardHeight();

        // From API 11 the incoming height spec is replaced by the parent's measured height, and
        // the parent must be a PlayerRelativeLayout for this cast; in tablet mode the toolbar
        // height is taken off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            PlayerRelativeLayout playerRelativeLayout = (PlayerRelativeLayout) this
                    .getParent();
            int playerHeight = playerRelativeLayout.getMeasuredHeight();

            // height available inside the parent, minus the tablet toolbar
            height = playerHeight
                    - (PlayerActivity.deviceIsInTabletMode() ? PlayerRelativeLayout.toolBarHeight() : 0);
        }
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view != null && view.getVisibility() != View.GONE) {
                if (view instanceof ScoreNavigationBar) {
                    measureChild(view,
                            MeasureSpec.makeMeasureSpec(width,
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(navigationHeight,
                                    MeasureSpec.EXACTLY));
                } else if (view instanceof Fretboard) {
                    measureChild(view,
                            MeasureSpec.makeMeasureSpec(width,
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(fretboardHeight,
                                    MeasureSpec.EXACTLY));
                } else if (view instanceof ScoreScrollViewPhone) {
                    // Note-pad views reserve the keyboard plus the toolbar instead of the
                    // fretboard.
                    boolean isNotePad = (view instanceof NotePadScrollViewPhone) ;
                    measureChild(view, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - (isNotePad ? (notePadKeyboardHeight
                            + PlayerRelativeLayout.toolBarHeight())
                            : fretboardHeight) - navigationHeight, MeasureSpec.EXACTLY));
                } else if (view instanceof ScoreScrollViewTablet) {
                    // Both tablet score view kinds also subtract the toolbar height here.
                    boolean isNotePad = (view instanceof NotePadScrollViewTablet) ;

                    measureChild(view, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - (isNotePad ? notePadKeyboardHeight
                            : fretboardHeight) - navigationHeight - PlayerRelativeLayout.toolBarHeight(), MeasureSpec.EXACTLY));
                } else if (view instanceof NotePadKeyboardView) {

                    measureChild(view,
                            MeasureSpec.makeMeasureSpec(width,
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(notePadKeyboardHeight,
                                    MeasureSpec.EXACTLY));
                } else {
                    measureChild(view,
                            MeasureSpec.makeMeasureSpec(width,
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height,
                                    MeasureSpec.EXACTLY));
                }
            }
        }
    	setMeasuredDimension(width, height);
    }

    /**
     * Mirrors onMeasure's reservations against the passed edges: navigation bar at the top,
     * fretboard and keyboard at the bottom above the toolbar, score view between them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	if (metrics == null) {
    		initVars();
    	}
        int nodeTabHeight = (notePadKeyboardShouldBeShown) ? notePadKeyboardHeight
                : 0;
        int toolBarHeight = PlayerRelativeLayout.toolBarHeight();

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            if (view instanceof ScoreNavigationBar) {
                view.layout(l, t, r, t + navigationHeight);
            } else if (view instanceof Fretboard) {
                // The fretboard is lifted above the toolbar only in tablet mode; on phones it sits
                // on the bottom edge.
                view.layout(
                        l,
                        b - fretboardHeight - (isTablet ? toolBarHeight : 0),
                        r, b - (isTablet ? toolBarHeight : 0));
            } else if (view instanceof ScoreScrollViewPhone) {
                boolean isNotePad = (view instanceof NotePadScrollViewPhone) ;
                view.layout(l, navigationHeight, r, b - (isNotePad ? (nodeTabHeight + toolBarHeight) : fretboardHeight));
            } else if (view instanceof ScoreScrollViewTablet) {
                boolean isNotePad = (view instanceof NotePadScrollViewTablet) ;
                view.layout(l, navigationHeight, r, b - (isNotePad ? nodeTabHeight : fretboardHeight) - toolBarHeight);
            } else if (view instanceof NotePadKeyboardView) {
                view.layout(l, b - nodeTabHeight - toolBarHeight, r, b
                        - toolBarHeight);
            } else {
                view.layout(l, t, r, b);
            }
        }
    }
}
