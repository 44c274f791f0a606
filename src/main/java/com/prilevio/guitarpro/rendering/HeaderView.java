/*
 * Draws a score's title, subtitle and artist as centered lines stacked downward from a top margin,
 * with sizes taken from Stylesheet. A line whose value is null is skipped and takes no vertical
 * space.
 */
package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.views.IOSView;

public class HeaderView extends IOSView {

    private Paint paint;

    /**
     * Until setScore supplies a score, drawRect draws nothing.
     */
    private Score score = null;
    public HeaderView(Context context) {
        super(context);

        initVars();
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVars();
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initVars();
    }

    public void setScore(Score score) {
        this.score = score;
    }

    /**
     * Shared by all three constructors. Centered alignment makes the x passed to drawText the
     * middle of each line.
     */
    private void initVars() {
        setBackgroundColor(Color.TRANSPARENT);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create("Times New Roman", Typeface.NORMAL));
    }

    @Override
    public void drawRect(Canvas canvas) {
        if (score == null || paint == null) return;

        // y tracks the top of the next line. In the PDF context, where sizes are not converted,
        // the title baseline sits at 10 + 30 = 40, and y then moves to 10 + 30 + 4 = 44.
        float y = Stylesheet.titleTopMargin();
        float yInnerMargin = Stylesheet.headerInnerYMargin();

        if (score.getTitle() != null) {
            paint.setTextSize(Stylesheet.titleFontSize());
            canvas.drawText(score.getTitle(), getFrame().width() / 2.f, y + Stylesheet.titleFontSize(), paint);
            y += Stylesheet.titleFontSize() + yInnerMargin;
        }

        if (score.getSubTitle() != null) {
            paint.setTextSize(Stylesheet.subtitleFontSize());
            canvas.drawText(score.getSubTitle(), getFrame().width() / 2.f, y + Stylesheet.subtitleFontSize(), paint);
            y += Stylesheet.subtitleFontSize() + yInnerMargin;
        }

        // The artist is the last line, so y is not advanced.
        if (score.getArtist() != null) {
            paint.setTextSize(Stylesheet.artistFontSize());
            canvas.drawText(score.getArtist(), getFrame().width() / 2.f, y + Stylesheet.artistFontSize(), paint);
        }

    }
}
