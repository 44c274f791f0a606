/*
 * Container that sizes and places its first child. isTablet is set only by initVars, to false, so
 * the ratio is always 1 and the indent 0, and the child fills the whole area. It consumes every
 * touch event that reaches it.
 */
package com.prilevio.guitarpro.huawei.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilevio.guitarpro.huawei.views.IOSLinearLayout;

public class FragmentView extends IOSLinearLayout {


    private boolean isTablet;

    public FragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVars();
    }



    public FragmentView(Context context) {
        super(context);
        initVars();
    }

    private void initVars(){
        isTablet=false;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child=getChildAt(0);
        if(child!=null) {
            float radiusRatio=isTablet?(2f/3f):1f;
            // In the tablet branch, with r=900 and b=600, the child would span (150,100) to
            // (750,500): two thirds of each size, offset by one sixth. Here r and b serve as the
            // width and height, and l and t are ignored.
            int xIndent=isTablet?(r/(6)):0;
            int yIndent=isTablet?(b/(6)):0;
            child.layout(xIndent, yIndent, (int) (radiusRatio * r) + xIndent, (int) (radiusRatio * b) + yIndent);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        float radiusRatio=isTablet?(2f/3f):1f;

        View child=getChildAt(0);
        measureChild(child,MeasureSpec.makeMeasureSpec((int)(radiusRatio*width),MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec((int)(radiusRatio*height),MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes each touch, so touches do not pass on to views behind this one.
        return true;
    }


}
