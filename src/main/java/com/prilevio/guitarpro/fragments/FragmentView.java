/*
 * Layout that holds one child and takes every touch. isTablet is only ever set to false here, so
 * the child fills the whole area. The tablet branches would shrink the child to two thirds and
 * place it one sixth in from the right and bottom extents.
 */
package com.prilevio.guitarpro.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilevio.guitarpro.views.IOSLinearLayout;

public class FragmentView extends IOSLinearLayout {

    private boolean isTablet;

    public FragmentView(Context activity, AttributeSet attrs) {
        super(activity, attrs);

        initVars();
    }

    public FragmentView(Context activity) {
        super(activity);

        initVars();
    }

    private void initVars() {
        isTablet = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            float scale = 1f;
            if (isTablet) {
                scale = 2f / 3;
            }

            // Ignores the given l and t and uses r and b as the extent. With tablet mode, r=900
            // and b=1200, the child would cover (150,200) to (750,1000).
            l = isTablet ? r / 6 : 0;
            t = isTablet ? b / 6 : 0;
            child.layout(l, t, l + (int) (r * scale), t + (int) (b * scale));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec), height = View.MeasureSpec.getSize(heightMeasureSpec);

        float scale = 1f;
        if (isTablet) {
            scale = 2f / 3;
        }

        // Measures only the first child, with exact specs scaled by the same factor that onLayout
        // uses.
        measureChild(getChildAt(0), View.MeasureSpec.makeMeasureSpec((int) (width * scale), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) (height * scale), View.MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true takes every touch, so events never reach views underneath.
        return true;
    }
}
