/*
 * Shows a small grey rounded panel that describes the effect just applied. It holds two text
 * labels and an effect image, and their frames depend on which effect is current.
 * adjustContentSize computes the child frames and shrinks the panel's own frame to fit. setFrame
 * then updates the rounded background and, inside a ConstraintLayout, moves the panel by
 * translation. onLayout places each child at its own frame. show paints the background grey, and
 * hide makes it transparent and empties the labels and image.
 */
package com.prilevio.guitarpro.notepad.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadConstants;
import com.prilevio.guitarpro.views.IOSImageView;
import com.prilevio.guitarpro.views.IOSLinearLayout;

public class EffectInfoView extends IOSLinearLayout implements Animation.AnimationListener {

    private final Paint paint = new Paint();
    private final RectF roundedRect = new RectF();
    private LabelView optFirstLabel;
    private LabelView optSecondLabel;
    private IOSImageView effectImageView;
    /**
     * Chooses the layout branch in adjustContentSize, so set it before calling that method. It
     * starts as NONE, which gives a panel of zero width.
     */
    private FretboardEditor.EffectOccured currentEffect;

/*---------------------------------------------------------------------------------------------------------------------, getters and setters*/

    public void setCurrentEffect(final FretboardEditor.EffectOccured effect) {
        currentEffect = effect;
    }

/*---------------------------------------------------------------------------------------------------------------------, Override methods*/

    public EffectInfoView(final Context context) {
        super(context);
        initVars();
    }

    public EffectInfoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initVars();
    }

    @Override
    public void setFrame(final RectF frame) {
        super.setFrame(frame);
        // The background rect uses local coordinates, from 0,0 to the frame's size, because onDraw
        // draws relative to the view.
        roundedRect.set(0, 0, this.frame.width(), this.frame.height());
        final ViewParent viewParent = this.getParent();
        // The position is applied as a translation in the parent's constraint set, truncated to
        // whole pixels. Any other parent only gets the stored frame.
        if (viewParent instanceof ConstraintLayout) {
            final ConstraintLayout constraintLayout = (ConstraintLayout) viewParent;
            final ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.setTranslation(this.getId(), (int) this.frame.left, (int) this.frame.top);
            constraintSet.applyTo(constraintLayout);
        }
    }

    @Override
    public void onAnimationStart(final Animation animation) {}

    @Override
    public void onAnimationEnd(final Animation animation) {
        hide();
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {}

    private void initVars() {
        // A fixed id is needed because ConstraintSet looks views up by id in setFrame.
        setId(R.id.effectinfo_view_id);
        // Without this the layout would skip onDraw, and the rounded background would never be
        // painted.
        setWillNotDraw(false);
        currentEffect = FretboardEditor.EffectOccured.NONE;
        optFirstLabel = new LabelView(this.getContext());
        optSecondLabel = new LabelView(this.getContext());
        effectImageView = new IOSImageView(this.getContext());
        // Children are added first label, image, second label; onLayout still positions them by
        // frame, not by this order.
        this.addView(optFirstLabel);
        this.addView(effectImageView);
        this.addView(optSecondLabel);
        // Starts with the grey background visible.
        show();
        final Animation slideout = AnimationUtils.loadAnimation(this.getContext(), R.anim.effect_label_anims);
        slideout.setAnimationListener(this);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.drawRoundRect(roundedRect, 5, 5, paint);
    }

    /**
     * Clears both label texts and removes the image, by passing resource id 0.
     */
    public void clearSubviews() {
        optFirstLabel.setValue(null);
        optSecondLabel.setValue(null);
        effectImageView.setImageResource(0);
    }

    /**
     * Example with VIEW_HEIGHT 40, VIEW_OFFSET 10 and LABEL_WIDTH 30: the panel height is 40 − 10
     * = 30. For HOPO and SLIDE, the image spans 20..60, the second label 50..80, and the width is
     * 80, so the children overlap by the offset.
     */
    public void adjustContentSize() {
        float gWidth = NotePadConstants.VIEW_HEIGHT;
        float gHeight = NotePadConstants.VIEW_HEIGHT;
        float gdistLabels = NotePadConstants.VIEW_OFFSET;
        float maxWidth = 0;
        float maxHeight = gHeight - gdistLabels;
        RectF effectImageViewFrame = new RectF(0, 0, gWidth, gHeight);
        RectF optFirstLabelFrame = new RectF(0, 0, NotePadConstants.LABEL_WIDTH, maxHeight);
        RectF optSecondLabelFrame = new RectF(0, 0, NotePadConstants.LABEL_WIDTH, maxHeight);
        // BEND lays out only the first label, just right of an image at the origin. The panel ends
        // at that label's right edge, 30..65 with the numbers above.
        if (currentEffect == FretboardEditor.EffectOccured.BEND) {
            optFirstLabelFrame.left = gWidth - gdistLabels;
            optFirstLabelFrame.right = optFirstLabelFrame.left + NotePadConstants.LABEL_WIDTH + gdistLabels / 2;
            optFirstLabel.setFrame(optFirstLabelFrame);
            maxWidth = optFirstLabelFrame.right;
        } else if (currentEffect == FretboardEditor.EffectOccured.HOPO || currentEffect == FretboardEditor.EffectOccured.SLIDE) {
            effectImageViewFrame.left = optFirstLabelFrame.width() - gdistLabels;
            effectImageViewFrame.right = effectImageViewFrame.left + gWidth;
            optSecondLabelFrame.left = gWidth + effectImageViewFrame.left - gdistLabels;
            optSecondLabelFrame.right = optSecondLabelFrame.left + NotePadConstants.LABEL_WIDTH;
            optSecondLabel.setFrame(optSecondLabelFrame);
            if (currentEffect == FretboardEditor.EffectOccured.SLIDE) {
                // A slide raises the image by one offset, so it sits above the labels' baseline.
                effectImageViewFrame.top = -gdistLabels;
            }
            optFirstLabel.setFrame(optFirstLabelFrame);
            maxWidth = optSecondLabelFrame.left + optSecondLabelFrame.width();
            optFirstLabel.setOffset(gdistLabels / 2);
            optSecondLabel.setOffset(gdistLabels / 2);
        } else if (currentEffect == FretboardEditor.EffectOccured.BRUSH) {
            // BRUSH uses the image alone, so the width is one VIEW_HEIGHT.
            maxWidth = effectImageViewFrame.width();
        }
        effectImageView.setFrame(effectImageViewFrame);
        // Resizes the frame in place and passes it back through setFrame, so the background rect
        // and the constraint translation are refreshed too.
        this.frame.right = this.frame.left + maxWidth;
        this.frame.bottom = this.frame.top + maxHeight;
        this.setFrame(this.frame);
    }

    public void setEffectImageViewID(final int imageID) {
        effectImageView.setImageResource(imageID);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = this.getChildAt(i);
            if (view instanceof IOSImageView) {
                final RectF frame = ((IOSImageView) view).getFrame();
                view.layout((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);
            }
            if (view instanceof LabelView) {
                final RectF frame = ((LabelView) view).getFrame();
                view.layout((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Takes the spec sizes as they are, whatever their mode, then lets the children measure
        // against the same specs.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public void drawTextFirstLabel(final String text) {
        if (optFirstLabel == null) {
            return;
        }
        optFirstLabel.setValue(text);
    }

    public void drawTextSecondLabel(final String text) {
        if (optSecondLabel == null) {
            return;
        }
        optSecondLabel.setValue(text);
    }

    /**
     * Hiding repaints with a transparent fill and clears all content; the panel stays attached and
     * keeps its frame.
     */
    public void hide() {
        paint.setColor(Color.TRANSPARENT);
        invalidate();
        clearSubviews();
    }

    public void show() {
        // Does not invalidate; the grey fill shows on the next redraw.
        paint.setColor(Color.argb(190, 190, 190, 190));
    }

    /**
     * Hides immediately rather than running an animation.
     */
    public void performAnimation() {
        hide();
    }
}
