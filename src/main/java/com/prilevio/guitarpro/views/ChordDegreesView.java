/*
 * Draws the degree list of a chord: each note name in bold, its degree symbol in italic, and a
 * final "Bass" line when the root is inverted. In vertical mode the degrees go down in rows, with
 * every symbol aligned after the widest name. In horizontal mode they go across in columns, with
 * each symbol under its name. The view's frame is sized from fixed worst-case estimates rather
 * than the actual chord, and it is recomputed by setChord and setInterSpace. Set the orientation
 * before the chord, because the frame size depends on it.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.rendering.FontManager;
import com.prilevio.guitarpro.scorestructure.Chord;
import com.prilevio.guitarpro.scorestructure.Degree;
import com.prilevio.guitarpro.scorestructure.GPTypes;

public class ChordDegreesView extends IOSView {

    /**
     * Static, so constructing any instance rewrites these values for all instances from that
     * instance's screen size.
     */
    public static int DEGREEVIEW_X_MARGIN;
    public static int DEGREEVIEW_OFFSET;

    private Chord chord;
    private final Paint paint;
    /**
     * Line height in pixels. It also drives the text size in setInterSpace, and each row advances
     * by this value plus 2.
     */
    private float interSpace = 14f;
    private boolean onVertical;

    public ChordDegreesView(Context context) {
        super(context);
        setBackgroundColor(0);
        this.chord = null;
        this.onVertical = true;
        initMetricVars();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }


    /**
     * Large screens use 30/10/18 dp for margin, offset and spacing; other screens use 8/6/14 dp.
     */
    private void initMetricVars () {
        boolean isLargeScreen = DisplayMetricsHelper.isLargeScreen(getContext());
        DEGREEVIEW_X_MARGIN = (int) DisplayMetricsHelper.dpToPixel(isLargeScreen? 30 : 8);
        DEGREEVIEW_OFFSET = (int) DisplayMetricsHelper.dpToPixel(isLargeScreen? 10 : 6);
        interSpace = DisplayMetricsHelper.dpToPixel(isLargeScreen? 18 : 14);
    }

    @Override
    protected void drawRect(Canvas canvas) {
        if (chord == null || chord.degreeCount() == 0) {
            return;
        }

        // drawText takes a baseline y, so the first row starts one line down to keep its glyphs
        // inside the view.
        int row = (int) interSpace;
        int column = 0;

        // In vertical mode every symbol is aligned after the widest note name
        float nameLength = 0;
        if (onVertical) {
            // Measured in bold, the same typeface the names are drawn in, so the symbols clear the
            // widest name.
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            for (Degree degree : chord.getDegrees()) {
                nameLength = Math.max(nameLength, paint.measureText(chord.noteNameWithDegree(degree)));
            }
        }

        int colOnSurfaceAttr = FontManager.getColorAttribute(getContext(), R.attr.colorOnSurface);

        for (Degree degree : chord.getDegrees()) {
            String degreeName = chord.noteNameWithDegree(degree);
            String degreeSymbol = degree.symbol();

            paint.setColor(colOnSurfaceAttr);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            canvas.drawText(degreeName, column, row, paint);

            // An omitted degree keeps the on-surface colour for its symbol; every other degree
            // uses the theme colour.
            if (!degree.isOmitted()) {
                paint.setColor(getResources().getColor(R.color.GP7ThemeColor));
            }

            paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            if (onVertical) {
                canvas.drawText(degreeSymbol, column + nameLength + DEGREEVIEW_OFFSET, row, paint);
                // The extra 2 px is a gap between rows; computeIdealHeight uses the same step.
                row += interSpace + 2;
            } else {
                // Horizontal mode: symbol goes under the name, columns advance by the wider of the two
                nameLength = Math.max(paint.measureText(degreeName), paint.measureText(degreeSymbol));
                // Row stays fixed, so every symbol sits one line plus 2 px below the names.
                canvas.drawText(degreeSymbol, column, interSpace + row + 2, paint);
                column += DEGREEVIEW_OFFSET + nameLength;
            }
        }

        if (chord.isRootInverted()) {
            paint.setColor(colOnSurfaceAttr);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            int pitch = GPTypes.pitchFromNoteNameAndAccidental(chord.getBassNote().getName(), chord.getBassNote().getAccidental());
            // Taking pitch % 12 folds any octave onto the 12-entry name table.
            String sharpNoteName = GPTypes.sharpNoteNames[pitch % 12];

            if (onVertical) {
                // Row has already been advanced past the last degree, so the bass line lands one
                // more line below it.
                canvas.drawText("Bass " + sharpNoteName, 0, row + interSpace, paint);
            } else {
                // Placed below the symbol line: two row steps plus the offset under the name
                // baseline.
                canvas.drawText("Bass " + sharpNoteName, 0, row + (interSpace + 2) * 2 + DEGREEVIEW_OFFSET, paint);
            }
            // Restores bold, the typeface that the next draw expects for names.
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    /**
     * Keeps the frame's left and top and replaces only its size.
     */
    private void updateFrame() {
        RectF rect = frame;
        float h = computeIdealHeight();
        float w = computeIdealWidth();
        rect = new RectF(rect.left, rect.top, rect.left + w, rect.top + h);
        setFrame(rect);
    }

    /**
     * Sizes for sample strings ("G#", "dim7", "Bass G#") rather than the real chord, so the frame
     * does not change between chords of the same orientation.
     */
    private float computeIdealWidth() {
        float h = 0;
        if (chord != null && chord.isRootInverted()) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            h = paint.measureText("Bass G#");
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        float w = 0;
        if (onVertical) {
            w = paint.measureText("G#") + paint.measureText("dim7") + DEGREEVIEW_OFFSET;
        } else {
            // Reserves seven columns, each as wide as "dim7" plus the offset.
            for (int i = 0; i < 7; i++) {
                w += paint.measureText("dim7") + DEGREEVIEW_OFFSET;
            }
        }

        return Math.max(w, h);
    }

    /**
     * With interSpace 14 px, vertical gives 16 × 7 = 112, and an inverted root adds 32 for 144.
     * Horizontal gives 32, plus 16 + offset for an inverted root.
     */
    private float computeIdealHeight() {
        float h;
        if (onVertical) {
            h = (interSpace + 2) * 7;

            if (chord != null && chord.isRootInverted()) {
                h += (interSpace + 2) * 2;
            }
        } else {
            h = (interSpace + 2) * 2;

            if (chord != null && chord.isRootInverted()) {
                h += interSpace + 2 + DEGREEVIEW_OFFSET;
            }
        }
        return h;
    }

    public Chord getChord() {
        return this.chord;
    }

    public float getInterSpace() {
        return this.interSpace;
    }

    public void setChord(Chord value) {
        this.chord = value;
        updateFrame();
    }

    /**
     * Re-derives the spacing as 20 dp on large screens or 14 dp otherwise, which also resets the
     * text size and frame for the new orientation.
     */
    public void setOnVertical(boolean value) {
        this.onVertical = value;
        setInterSpace(DisplayMetricsHelper.isLargeScreen(getContext()) ? 20 : 14);
    }

    public void setInterSpace(float value) {
        // The value is in dp and is stored in pixels; the paint's text size follows it, so text
        // height equals line height.
        this.interSpace = DisplayMetricsHelper.dpToPixel(value);
        this.paint.setTextSize(this.interSpace);
        updateFrame();
    }

}
