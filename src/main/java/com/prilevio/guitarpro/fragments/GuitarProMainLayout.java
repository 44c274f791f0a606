package com.prilevio.guitarpro.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.prilevio.guitarpro.GuitarProActivity;
import com.prilevio.guitarpro.R;

/**
 * Lays out the tab host and its content on the left and the score preview on the right. The
 * preview column exists only while ScorePreviewFragment has a live instance; otherwise the tabs
 * take the full width.
 */
public class GuitarProMainLayout extends LinearLayout {
    private int minListWidth, minPreviewWidth;

    public GuitarProMainLayout(Context context) {
        super(context);

        initVars();
    }

    public GuitarProMainLayout(Context context, AttributeSet attribs) {
        super(context, attribs);

        initVars();
    }

    private void initVars() {
        // Set the min widths for the list and the preview
        DisplayMetrics metrics = new DisplayMetrics();
        // GuitarProActivity must already have an instance when this view is inflated, or this call
        // fails during construction.
        GuitarProActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Minimums are in dp and converted to pixels once. At density 2.0 the list needs 640px and
        // the preview 520px. A later density change is not picked up.
        minListWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, metrics);
        minPreviewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, metrics);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout our children, which are the tabHost and the ContentView
        final int count = getChildCount();

        int height = bottom - top;
        int width = right - left;

        int previewWidth = 0;

        // Adjust the score preview
        if (ScorePreviewFragment.getInstance() != null) {
            // 1/3 for the tracks view, 2/3 for the score preview
            previewWidth = (int) (width * 2.0f / 3.0f);

            // If our tracks view is smaller than what we need
            if ((width - previewWidth) < (minListWidth)) {
                // Worked numbers at density 2.0: width 1200 gives 800 for the preview and 400 for
                // the list, below 640, so the preview shrinks to 560. That is at least 520, so it
                // is kept. Width 1000 leaves 360, so the preview is dropped.
                previewWidth = width - minListWidth;

                // No place for the preview further
                if (previewWidth < minPreviewWidth) {
                    previewWidth = 0;
                }
            }
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The tabContentv11 view is sized like the tab host, not like the preview.
            if ((child instanceof TabHost) || (child.getId() == R.id.tabContentv11)) {
                // The tabHost or its content must occupy all the spaces but the preview
                child.layout(0, 0, width - previewWidth, height);
            } else {
                // This is the preview layout, placed on the right
                if (child instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) child;
                    // A FrameLayout counts as the preview only when its first child is a
                    // RelativeLayout. Any other FrameLayout is treated as full-size content.
                    if(frameLayout.getChildAt(0) instanceof RelativeLayout) {
                        child.layout(width - previewWidth, 0, width, height);
                    } else {
                        // children is not a RelativeLayout - no preview found - give it all the space we have
                        child.layout(0, 0, width, height);
                    }
                }  else if (child instanceof ScorePreviewLayout) {
                    child.layout(width - previewWidth, 0, width, height);
                }  else {
                    child.layout(0, 0, width, height);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First, get the available size
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The measured size always equals the spec sizes, whatever the spec mode.
        setMeasuredDimension(widthSize, heightSize);

        // First, compute the ratio for the score preview, if any
        int previewWidth = 0;
        // This must match the split in onLayout. If the two differ, children are measured for one
        // width and placed in another.
        if (ScorePreviewFragment.getInstance() != null) {
            // 1/3 for the tracks view, 2/3 for the score preview
            previewWidth = (int) (widthSize * 2.0f / 3.0f);

            // If our tracks view is smaller than what we need
            if ((widthSize - previewWidth) < (minListWidth)) {
                // Is place for the preview further ?
                if ((widthSize - (minListWidth)) < (minPreviewWidth)) {
                    // Sorry, seems to be a too small device
                    previewWidth = 0;
                    // Only onMeasure updates previewIsShown from the available width. The plain
                    // two-thirds branch leaves whatever value the fragment lifecycle set.
                    ScorePreviewFragment.previewIsShown = false;
                } else {
                    previewWidth = widthSize - (minListWidth);
                    // From here on widthSize means the list width used for the tab children, not
                    // this view's width.
                    widthSize = minListWidth;
                    ScorePreviewFragment.previewIsShown = true;
                }
            } else {
                widthSize = widthSize - previewWidth;
            }
        }

        // Measure our children, which are the tabHost and the ContentView
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if ((child instanceof TabHost) || (child.getId() == R.id.tabContentv11)) {
                // The tabHost or its content must occupy all the spaces but the preview
                measureChild(child,
                        MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            } else {
                if (child instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) child;
                    if(frameLayout.getChildAt(0) instanceof RelativeLayout) {
                        // The preview must occupy the space specified by the ratio
                        measureChild(child,
                                MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                                heightMeasureSpec);
                    } else {
                        // frameLayout children is not a RelativeLayout, so no preview found
                        // this frameLayout must occupy the whole place
                        measureChild(child, widthMeasureSpec, heightMeasureSpec);
                    }
                }  else {
                    // Outside a FrameLayout, any RelativeLayout child gets the preview width.
                    if(child instanceof RelativeLayout) {
                        // The preview must occupy the space specified by the ratio
                        measureChild(child,
                                MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                                heightMeasureSpec);
                    } else {
                        // no preview found
                        measureChild(child, widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        }
    }
}
