/*
 * Draws a chord box: the chord name shrunk to fit the width, a string and fret grid, the base fret
 * number, barres, fretted dots, open rings, crosses for muted strings, and optionally finger
 * numbers or note names. Every position is derived from interspace through xOffset, yOffset and
 * stringSpace, so setInterspace must run before drawing. The static helpers give the full diagram
 * size for an interspace and invert that formula from a target width or height. Touch-down either
 * fires the listener at once or posts it after 200 ms, and can play a press animation that
 * reverses on release or cancel.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.scorestructure.Chord;
import com.prilevio.guitarpro.scorestructure.GPTypes;
import com.prilevio.guitarpro.scorestructure.Track;

import java.util.Map;

public class ChordDiagramView extends IOSView {

    /**
     * The grid always shows five fret rows, whatever the chord's own fret count.
     */
    private static final int FRET_COUNT_FOR_DRAWING = 5;
    private Chord chord = null;
    private Track track = null;
    /**
     * Interspace stays 0 until setInterspace is called. nutHeight and nameHeight are then derived
     * from it.
     */
    private float interspace, nutHeight = 4, nameHeight = 0;
    private final Paint paint = new Paint();
    /**
     * Region drawn into. drawRect resets it to the view's own size unless its size matches the
     * frame.
     */
    private RectF drawRect = new RectF();

    private boolean drawfingering = true;
    private boolean drawNote = false;
    private boolean considerMargin = true;
    private boolean considerPadding = false;
    private boolean animationEnabled = false;
    private boolean soundEnabled = false;
    private boolean delayEnabled = true;
    private boolean colorEnabled = false;
    /**
     * Grid, name and finger-number colour. markColor is used for finger numbers drawn inside dots.
     */
    private int color;
    private int markColor;
    private final Handler handler = new Handler();
    /**
     * Posted by onTouchEvent when delay is on, so the click can fire 200 ms after touch-down.
     */
    private final Runnable runnable = this::handleDownTouchEvent;
    private OnChordDiagramViewOnClickListener mListener;

    public ChordDiagramView(Context context) {
        super(context);
        resetPaint();
        paint.setAntiAlias(true);
        color = 0xFF000000;
        markColor = 0xFFFFFFFF;
    }

    /**
     * Restores the defaults the draw methods change: bold, interspace-sized text and the main
     * colour.
     */
    private void resetPaint() {
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        paint.setTextSize(interspace);
        paint.setColor(color);
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public void setChord(Chord chord) {
        this.chord = chord;
    }

    public Chord getChord() {
        return chord;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Also overwrites nameHeight, so call setNameHeight after this method if a different name
     * height is wanted.
     */
    public void setInterspace(float interspace) {
        this.interspace = interspace;
        this.nutHeight = interspace * 0.25f;
        this.nameHeight = interspace;
        this.paint.setTextSize(interspace);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMarkColor(int color) {
        this.markColor = color;
    }

    public void setNameHeight(float value) {
        nameHeight = value;
    }

    public void setConsiderMargin(boolean value) {
        considerMargin = value;
    }

    public void setConsiderPadding(boolean value) {
        considerPadding = value;
    }

    public void setSoundEnabled(boolean value) {
        soundEnabled = value;
    }

    public void setAnimationEnabled(boolean value) {
        animationEnabled = value;
    }

    public void setDelayEnabled(boolean value) {
        delayEnabled = value;
    }

    public void setColorEnabled(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
    }

    /**
     * Strings sit 2 px closer together than fret rows are apart. The static size helpers build on
     * the same interspace - 2 step.
     */
    private float stringSpace() {
        return interspace - 2;
    }

    /**
     * Leaves three interspaces of left margin, or two, so the base fret number fits to the left of
     * the grid.
     */
    private float xOffset() {
        return drawRect.left + interspace * (considerMargin ? 3 : 2);
    }

    /**
     * The top grid line sits below the name plus one interspace, which leaves a row for open rings
     * and crosses.
     */
    private float yOffset() {
        float y = drawRect.top + nameHeight;
        y += interspace;
        return y + (considerPadding ? interspace / 2 : 0);
    }

    /**
     * Crosses and barres use a slightly smaller size (0.68) than dots and rings (0.75).
     */
    private float fretSize(int fret) {
        return interspace * (fret < 0 ? 0.68f : 0.75f);
    }

    /**
     * Fingerings and note names are mutually exclusive. Turning either one on turns the other off,
     * but turning one off leaves the other as it is.
     */
    public void setDrawfingering(boolean value) {
        drawfingering = value;
        if (drawfingering)
            drawNote = false;
    }

    public void setDrawNote(boolean value) {
        drawNote = value;
        if (drawNote)
            drawfingering = false;
    }

    public void drawRectWithBounds(Canvas canvas, RectF bounds)
    {
        // Stores the caller's RectF itself. The frame gets the same size so the size check in
        // drawRect keeps the bounds' offset instead of resetting to the origin.
        drawRect = bounds;
        frame.set(0,0,drawRect.width(),drawRect.height());
        drawRect(canvas);
    }
    @Override
    protected void drawRect(Canvas context) {
        if (chord == null) {
            return;
        }

        if (drawRect.isEmpty() || drawRect.width() != frame.width() || drawRect.height() != frame.height()) {
            drawRect = new RectF(0, 0, frame.width(), frame.height());
        }

        if (drawRect.isEmpty()) {
            return;
        }

        if (colorEnabled) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.argb(76, 87, 87, 87));
            context.drawRoundRect(drawRect, interspace, interspace, paint);
        }

        paint.setColor(this.color);

        String name = chord.getName();

        float textSize = nameHeight;
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float textWidth = paint.measureText(name);

        // Shrinks by 2 px per pass until the name fits the width.
        while (textWidth > drawRect.width()) {
            textSize -= 2;
            paint.setTextSize(textSize);
            textWidth = paint.measureText(name);
        }

        // Centred horizontally; the baseline sits one text size below the top, plus half an
        // interspace when padding is on.
        context.drawText(name, drawRect.left + frame.width() / 2 - textWidth / 2,
                drawRect.top + (considerPadding ? interspace / 2 : 0) + textSize, paint);

        drawGrid(context);

        if (chord.getBaseFret() > 0) {

            paint.setTextSize(interspace);
            // The base fret is stored from 0, so the label shows it plus one. It is right-aligned
            // half an interspace left of the grid, on the first fret row.
            String strFretNumber = String.valueOf(chord.getBaseFret() + 1);
            float strWidth = paint.measureText(strFretNumber);
            context.drawText(strFretNumber, xOffset() - strWidth - interspace / 2, yOffset() + interspace, paint);
        }

        try {
            int count;

            for (count = 0; count < FRET_COUNT_FOR_DRAWING; ++count) { //TODO: Can optimize to work with only populated obj.;
                // Scans all five barre slots, and a fret of 0 marks an empty slot.
                if (chord.getBarsFret()[count] != 0) { drawBar(context, chord.getBarsFret()[count], chord.getBarsStart()[count], chord.getBarsEnd()[count]); }
            }

            for (count = 0; count < chord.getFrets().size(); ++count) {
                int fret = Integer.parseInt(chord.getFrets().get(count).get("fret"));
                int string = Integer.parseInt(chord.getFrets().get(count).get("string"));
                // Skips notes already covered by a barre and any entry with a negative string.
                if (!chord.isThereBarAtFretAndString(fret, string) && string >= 0) {
                    drawPosition(context, fret, string);
                }
            }

            // Dead notes are drawn before the fingerings. In note mode, drawFingerings(true) puts
            // the finger number inside each dot and drawNote adds names under the grid.
            drawDeadNote(context);

            if (drawfingering) {
                drawFingerings(context, false);
            } else if (drawNote) {
                drawFingerings(context, true);
                drawNote(context);
            }

            resetPaint();
        } catch (NumberFormatException e) {
            // A non-numeric fret or string here ends the drawing at that point, and resetPaint is
            // skipped.
            Log.e("ChordView", e.getMessage());
        }
    }

    private void drawGrid(Canvas context) {
        float offset = yOffset();

        // A thick nut bar is drawn only when the chord starts at the first fret.
        if (chord.getBaseFret() == 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            context.drawRect(xOffset(), offset, xOffset() + (chord.getStringCount() - 1) * stringSpace(), offset + nutHeight, paint);
        }

        offset += nutHeight;

        float currentX = 0;

        for (int count = 0; count < chord.getStringCount(); ++count) {
            context.drawLine(xOffset() + currentX, offset, xOffset() + currentX, offset + interspace * FRET_COUNT_FOR_DRAWING, paint);
            currentX += stringSpace();
        }

        float currentY = 0;

        // Uses <= because five fret rows need six horizontal lines.
        for (int count = 0; count <= FRET_COUNT_FOR_DRAWING; ++count) {
            context.drawLine(xOffset(), offset + currentY, xOffset() + (chord.getStringCount() - 1) * stringSpace(), offset + currentY, paint);
            currentY += interspace;
        }
    }

    /**
     * fret < 0 draws a cross in the row above the nut. fret 0 draws an outlined ring in that same
     * row, pulled up by nutHeight. A positive fret draws a filled dot centred in that fret's cell,
     * for example fret 2 at yOffset + nutHeight + 1.5 × interspace.
     */
    private void drawPosition(Canvas context, int fret, int string) {
        float size = fretSize(fret);
        float dotX = xOffset() + stringSpace() * string;
        float rectX = dotX - size / 2;

        float dotY = yOffset();
        float rectY = dotY - interspace / 2 - size / 2;
        if (fret < 0) {
            context.drawLine(rectX, rectY, rectX + size, rectY + size, paint);
            context.drawLine(rectX, rectY + size, rectX + size, rectY, paint);
        } else {
            rectY += nutHeight + interspace * fret;
            RectF rect = new RectF(rectX, rectY, rectX + size, rectY + size);
            if (fret > 0) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                context.drawRoundRect(rect, size / 2, size / 2, paint);
            } else {
                rect.top -= nutHeight;
                rect.bottom -= nutHeight;
                paint.setStyle(Paint.Style.STROKE);
                context.drawRoundRect(rect, size / 2, size / 2, paint);
            }

        }

    }

    private void drawBar(Canvas context, int fret, int firstString, int lastString) {
        // The span is taken as an absolute difference, and a barre on a single string draws
        // nothing.
        int stringCount = Math.abs(lastString - firstString);
        if (stringCount == 0)
            return;

        float size = fretSize(-1);
        float offset = yOffset();
        offset += nutHeight + (fret * interspace) - interspace / 2 - size / 2;

        float currentX = xOffset() + stringSpace() * firstString - size / 2;
        // Starts half a dot left of firstString and extends to half a dot past the last string of
        // the span, with round ends.
        RectF rect = new RectF(currentX, offset, currentX + stringSpace() * stringCount + size, offset + size);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        context.drawRoundRect(rect, size / 2, size / 2, paint);

    }

    /**
     * dot true draws the numbers inside the dots in markColor. dot false draws them in one line
     * below the grid, at six interspaces, in the main colour.
     */
    private void drawFingerings(Canvas context, boolean dot) {
        float size = (dot ? 0.75f * stringSpace() : interspace - 2);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        paint.setTextSize(size);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float offset = yOffset();
        offset += nutHeight;
        float x = xOffset();
        paint.setColor(dot ? markColor : color);
        for (Map<String, String> fingering : chord.getFingerings()) {
            String strFinger = fingering.get("finger");
            // The values "255" and "None" are skipped, so only real finger labels are drawn.
            if (!strFinger.equalsIgnoreCase("255") && !strFinger.equalsIgnoreCase("None")) {
                int string = Integer.parseInt(fingering.get("string"));
                int fret;
                try {
                    // A fret that will not parse skips only this entry, but an unparseable string
                    // still throws to drawRect.
                    fret = Integer.parseInt(fingering.get("fret"));
                } catch (NumberFormatException e) {
                    continue;
                }
                if (dot) {
                    // (ascent + descent) / 2 is normally negative, so the baseline is raised above
                    // the fret line under the cell.
                    float height = (paint.descent() + paint.ascent()) / 2;
                    context.drawText(strFinger, x + string * stringSpace() - paint.measureText(strFinger) / 2,
                            offset + fret * interspace + height, paint);
                } else {
                    context.drawText(strFinger,
                            x + string * stringSpace() - paint.measureText(strFinger) / 2,
                            offset + 6 * interspace, paint);
                }
            }
        }
        paint.setColor(color);
    }

    /**
     * Writes each sounding note's name just under the bottom grid line. It uses the chord's sharp
     * or flat spelling, and pitch % 12 drops the octave.
     */
    private void drawNote(Canvas context) {
        float size = interspace * 0.64f;
        float offset = yOffset();
        float x = xOffset();
        paint.setTextSize(size);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (int count = 0; count < chord.getFrets().size(); ++count) {
            int fret = Integer.parseInt(chord.getFrets().get(count).get("fret"));
            int string = Integer.parseInt(chord.getFrets().get(count).get("string"));
            if (fret >= 0 && string >= 0) {
                int pitch = chord.pitchOfNoteWithStringAndFretOnTrack(string, fret, track);
                String noteName;

                if (chord.isSharp()) {
                    noteName = GPTypes.sharpNoteNames[pitch % 12];
                } else {
                    noteName  = GPTypes.flatNoteNames[pitch % 12];
                }
                float textX = x + string * stringSpace() - paint.measureText(noteName) / 2;
                float textY = offset + FRET_COUNT_FOR_DRAWING * interspace + nutHeight + size;
                context.drawText(noteName, textX, textY, paint);
            }
        }
    }

    private void drawDeadNote(Canvas context) {
        float size = fretSize(-1);
        float dotY = yOffset();
        dotY -= interspace / 2;
        float rectY = dotY - size / 2;
        float rectX = xOffset() - size / 2;

        for (Map<String, String> fingering : chord.getFingerings()) {
            // Only entries whose finger is "None" are candidates.
            if (!fingering.get("finger").equalsIgnoreCase("None"))
                continue;
            // Keeps 255 when the fret cannot be parsed. The entry is then crossed out unless the
            // chord's fret count exceeds 255.
            int fret = 255;
            try {
                fret = Integer.parseInt(fingering.get("fret"));
            } catch (NumberFormatException e) {
                // Take no action
            }
            // Frets inside the chord's fret count are not treated as dead, so they are skipped.
            if (fret < chord.getFretCount()) {
                continue;
            }
            int string = Integer.parseInt(fingering.get("string"));
            // Two diagonals make a cross above the nut on that string.
            context.drawLine(rectX + string * stringSpace(), rectY,
                    rectX + string * stringSpace() + size, rectY + size, paint);
            context.drawLine(rectX + string * stringSpace(), rectY + size,
                    rectX + string * stringSpace() + size, rectY, paint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; the size comes from the frame alone.
        setMeasuredDimension((int) this.frame.width(), (int) this.frame.height());
    }

    /**
     * With interspace 20, six strings and nameHeight 20, and no margin or padding, the size is 5 ×
     * 18 + 80 = 170 wide by 140 + 5 + 20 = 165 high. A margin adds two interspaces each way, and
     * padding adds one in height.
     */
    public static PointF diagramSizeWithInterspaceNameHeightAndStringCount(float interspace, float nameHeight, int stringCount, boolean considerMargin, boolean considerPadding) {
        PointF size = new PointF((stringCount - 1) * (interspace - 2) + interspace * 4, interspace * 7 + 0.25f * interspace + nameHeight);
        if (considerMargin) {
            size.x += 2 * interspace;
            size.y += 2 * interspace;
        }
        if (considerPadding) {
            size.y += interspace;
        }
        return size;

    }

    private void handleDownTouchEvent() {
        // Needs a listener set through setListener before any touch reaches it.
        if (!mListener.chordDiagramTouchIsEnabled(ChordDiagramView.this)) {
            return;
        }

        mListener.chordDiagramViewOnClick(ChordDiagramView.this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isEnabled()) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (delayEnabled) {
                // The callback is not removed on release, so the click still fires 200 ms after
                // touch-down.
                handler.postDelayed(this.runnable, 200);
            } else {
                handleDownTouchEvent();
            }

            if (animationEnabled) {
                startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.diagram_anims));
            }
            // A delayed down event is not consumed unless animation needs the release. Without
            // delay the click has already fired and the event is consumed.
            return !delayEnabled || animationEnabled;// If delay touch enabled
        }

        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && animationEnabled) {
            startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.diagram_reverse_anims));

        }

        // Every other event is consumed, which keeps the release events coming for the reverse
        // animation.
        return true;
    }

    public void setListener(Object listener) {
        try {
            // The cast is checked here, so a listener of the wrong type fails at registration
            // rather than on the first touch.
            mListener = (OnChordDiagramViewOnClickListener) listener;
        } catch (ClassCastException e) {
            // The listener doesn't implement the interface, throw exception
            throw new ClassCastException(listener + " must implement OnChordDiagramViewOnClickListener");
        }
    }

    public static float interSpaceWithDiagramHeightAndStringCount(
            float height, int stringCount, float nameViewHeight, boolean considerMargin, boolean considerPadding) {
        // Inverts the diagramSize height formula: height = nameHeight + interspace × (ratio +
        // 0.25). With height 165, nameHeight 20 and no margin or padding, the ratio is 7, giving
        // 145 / 7.25 = 20.
        int verticalRatio = considerMargin? 4 : 2;
        verticalRatio += FRET_COUNT_FOR_DRAWING;
        verticalRatio += (considerPadding? 1 : 0);
        return (height - nameViewHeight) / (verticalRatio + 0.25f);
    }

    /**
     * For example, width 170 with 6 strings and no margin gives 180 / 9 = 20.
     */
    public static float interSpaceWithDiagramWidthAndStringCount(
            float width, int stringCount, float nameViewHeight, boolean considerMargin) {
        if (considerMargin) {
            // Solves width = (n - 1)(s - 2) + 4s + 2s for s, where the margin's extra 2s turns the
            // divisor n + 3 into n + 5.
            return (width + stringCount * 2 - 2) / (stringCount + 5);
        } else {
            return (width + stringCount * 2 - 2) / (stringCount + 3);
        }
    }

    interface OnChordDiagramViewOnClickListener {
        boolean chordDiagramTouchIsEnabled(ChordDiagramView view);

        void chordDiagramViewOnClick(ChordDiagramView view);
    }
}
