/*
 * Draws a selector bitmap centred inside its frame, used as a draggable handle, and declares the
 * callbacks a drag listener receives. Stem height and which side the last drag came from are kept
 * in static fields, so every DragView instance reads and writes the same values. When no frame has
 * been set, the view measures itself to the bitmap's size.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.IOSView;

public class DragView extends IOSView {

    /**
     * Callbacks for touch down and up, cancelling a drag back to its start point, and moving from
     * either the right or the left edge.
     */
    public interface onTouchDragViewListener {
        void onTouchDownDragView();
        void onTouchUpDragView();
        void onCancelDragging(PointF startPosition);
        void onMoveDragViewFromRight(PointF startPosition, PointF lastPosition);
        void onMoveDragViewFromLeft(PointF startPosition, PointF lastPosition);
    }

    /**
     * Static fields shared by all instances, so setting them through one view changes what every
     * other view reports.
     */
    private static float stemsHeight = 0;
    private static boolean lastDragFromLeft;
    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();
    private Bitmap selectorImage;

/*---------------------------------------------------------------------------------------------------------------------, setters and getters*/

    public static void setStemHeight(final float height) {
        stemsHeight = height;
    }

    public static float getStemsHeight() {
        return stemsHeight;
    }

    public static boolean lastDragMovedIsFromLeft() {
        return lastDragFromLeft;
    }

    public static void setLastDragViewMovedIsFromLeft(final boolean onTheLeft) {
        lastDragFromLeft = onTheLeft;
    }

/*---------------------------------------------------------------------------------------------------------------------, Override methods*/

    public DragView(Context context) {
        super(context);
        initVars();
    }

    @Override
    protected void drawRect(Canvas canvas) {
        if (paint != null && selectorImage != null) {
            // Centres the image: with a frame 100 wide and an image 40 wide, left = 50 − 20 = 30.
            // drawBitmap below uses only left and top.
            bounds.left = frame.width() / 2 - (float) selectorImage.getWidth() / 2;
            bounds.top = frame.height() / 2 - (float) selectorImage.getHeight() / 2;
            bounds.right = selectorImage.getWidth();
            bounds.bottom = selectorImage.getHeight();
            canvas.drawBitmap(selectorImage, bounds.left, bounds.top, paint);
        }
    }

    @Override
    public void setFrame(final RectF frame) {
        // Stores the given rect itself as the frame; an equal frame keeps the current object.
        if (frame.equals(this.frame)) {
            return;
        }
        this.frame = frame;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With an empty frame, the view takes the bitmap's pixel size as its measured size instead
        // of following the layout specs.
        if (!frame.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (selectorImage != null) {
                setMeasuredDimension(selectorImage.getWidth(), selectorImage.getHeight());
            }
        }
    }

    private void initVars() {
        paint.setStrokeWidth(2);
        paint.setColor(Color.rgb(66, 107, 242));
        selectorImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_loop_selector);
        // Asks the runtime for a garbage collection right after the bitmap has been decoded.
        System.gc();
    }
}
