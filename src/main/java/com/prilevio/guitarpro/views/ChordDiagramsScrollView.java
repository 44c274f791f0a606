package com.prilevio.guitarpro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal strip of chord diagrams. It tells whether it is scrolling, so that a touch that
 * moves the strip does not also select the diagram under the finger.
 */
public class ChordDiagramsScrollView extends HorizontalScrollView {

    // The strip counts as scrolling until its position has stayed still this long.
    private static final long SCROLL_END_DELAY_MS = 100;

    private boolean scrolling = false;

    private final Runnable scrollEnded = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
        }
    };

    public ChordDiagramsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrolling = true;
        removeCallbacks(scrollEnded);
        postDelayed(scrollEnded, SCROLL_END_DELAY_MS);
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
