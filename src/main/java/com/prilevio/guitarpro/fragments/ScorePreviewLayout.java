/*
 * Lays out a preview pane whose children are sized by comparing the pane's width with the full
 * screen width. Display metrics are read from the running GuitarProActivity into a static field
 * shared by every instance, and are read again on each changed layout. Image children and
 * ScoreScrollViewTablet children are scaled to a screen-shaped box and centred vertically, text
 * views are centred in both axes, and any other child fills the pane. onDraw adds a thin grey line
 * down the left edge.
 */
package com.prilevio.guitarpro.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.guitarpro.GuitarProActivity;
import com.prilevio.guitarpro.player.ScoreScrollViewTablet;

public class ScorePreviewLayout extends RelativeLayout {

    private Paint paint = new Paint();
    /**
     * Horizontal inset in pixels: each scaled child starts 6 px in, and its right edge is pulled
     * in by twice that.
     */
    private final static int xOffset = 6;
    /**
     * Static, so one read of the screen metrics serves all instances; it stays null until initVars
     * finds an activity.
     */
    public static DisplayMetrics metrics;

    public ScorePreviewLayout(Context context) {
        super(context);
    }

    public ScorePreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initVars() {
        GuitarProActivity activity = GuitarProActivity.getInstance();
        if (activity != null) {
            metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        // A ViewGroup otherwise skips onDraw, and the left-edge line would never be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || metrics == null) {
            initVars();
        }
        final int paneWidth = right - left;
        final int paneHeight = bottom - top;

        int previewPaneChildrenCount = getChildCount();
        // Example: a 400 px pane on a 1200 px wide screen gives 0.333, so an image child gets
        // 1200*0.333 = 400 wide and, on a 1920 px tall screen, 640 high; in a 700 px pane it
        // starts at y = 350 - 320 = 30 and spans x 6 to 388.
        float scaleFactor = (float)paneWidth / metrics.widthPixels;
        float density = metrics.density;

        for (int i = 0; i < previewPaneChildrenCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                int width = (int)(metrics.widthPixels * scaleFactor);
                int height = (int)(metrics.heightPixels * scaleFactor);
                int topPosition = (paneHeight / 2) - (height / 2);
                child.layout(xOffset,
                        topPosition,
                        (width  - 2 * xOffset),
                        (topPosition + height));
            }
            else if (child instanceof ScoreScrollViewTablet) {
                // Same box divided by density: at density 2 the example above becomes 200 by 320.
                int width = (int)((metrics.widthPixels * scaleFactor) / density);
                int height = (int)((metrics.heightPixels * scaleFactor) / density);
                int topPosition = (paneHeight / 2) - (height / 2);
                child.layout(xOffset,
                        topPosition,
                        (width  - 2 * xOffset),
                        (topPosition + height));
            }
            else if (child instanceof TextView) {
                TextView textView = (TextView)child;
                // topPosition holds the left x here and bottomPosition the top y; both centre the
                // text by its measured size, which onMeasure sets through measureChildren.
                int topPosition = (paneWidth / 2) - (textView.getMeasuredWidth() / 2);
                int bottomPosition = (paneHeight / 2) - (textView.getMeasuredHeight() / 2);
                textView.layout(topPosition,
                        bottomPosition,
                        (topPosition+ textView.getMeasuredWidth()),
                        (bottomPosition + textView.getMeasuredHeight()));
                textView.setShadowLayer(0.6f, 0, 1, Color.GRAY);
            }
            else {
                child.layout(0, 0, paneWidth, paneHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (metrics == null) {
            initVars();
        }
        // The spec sizes are taken whatever their mode, so the pane claims the full size its
        // parent offers; children get the same specs so text views have measured sizes by
        // onLayout.
        final int wMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        final int hMeasureSize = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(wMeasureSize, hMeasureSize);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected void onDraw (Canvas canvas) {
        // A 2 px light grey line at x = 0 marks the pane's left edge.
        paint.setColor(0xFFCCCCCC);
        paint.setStrokeWidth(2.0f);
        canvas.drawLine(0, 0, 0, getHeight(), paint);
    }
}
