package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.List;

/**
 * Tablature of one bar: a line per string (the last tuning entry at the top), the fret numbers on
 * their strings, and below them, when no staff above shows it, the rhythm band with stems.
 */
public class TabBar extends BarRenderer {

    /**
     * Room above the first string, in interspaces, for the bends.
     */
    private static final float TOP_SPACES = 3.f;
    private boolean showRhythmicBand = false;
    private final Paint fretPaint = new Paint();

    public TabBar(Context context, float interSpace) {
        super(context, interSpace);
        fretPaint.setAntiAlias(true);
        fretPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        fretPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowRhythmicBand(boolean show) {
        showRhythmicBand = show;
        computeIdealHeight();
    }

    @Override
    protected void updateLineOffsets() {
        firstLineOffset = TOP_SPACES * interSpace;
        lastLineOffset = firstLineOffset + (trackStringCount - 1) * interSpace;
    }

    /**
     * The strings, then the rhythm band with its tuplet marks (3.5 interspaces) when shown, and
     * one interspace below.
     */
    @Override
    protected void computeIdealHeight() {
        updateLineOffsets();
        if (bar == null)
            return;
        idealHeight = (int) (lastLineOffset + (showRhythmicBand ? 4.5f : 1.f) * interSpace);
    }

    /**
     * Height of the string line of a string index (0 is the lowest string).
     */
    protected float yOfString(int string) {
        return firstLineOffset + (trackStringCount - 1 - string) * interSpace + .5f;
    }

    /**
     * Height of a bend of the given value (in semitones) above the first string: half an
     * interspace per semitone over a base of half an interspace, at most two interspaces.
     */
    protected float bendValueToY(float value) {
        return -interSpace * Math.min(2.f, 0.5f + value / 2.f);
    }

    @Override
    protected void drawStringsWithContextAndStringCount(int count, Canvas context) {
        drawStaffLines(count, context);
    }

    @Override
    protected RectF beatBBoxForSelection(Beat aBeat) {
        return beatBoxOfFullHeight(aBeat);
    }

    @Override
    public void drawRect(Canvas ctx) {
        if (bar == null)
            return;
        RectF bounds = getBounds();
        drawBarWithContextAndStringCount(bounds, ctx, trackStringCount);
        drawClefAndTimeSignature(ctx);
        fretPaint.setTextSize(interSpace * 1.1f);

        for (int v = 0; v < 4; v++) {
            Voice voice = bar.getVoiceAtIndex(v);
            if (voice == null || voice.beatCount() == 0)
                continue;
            int color = colorOfVoice(v);
            for (Beat aBeat : voice.getBeats()) {
                float x = computeXCoordinateOfDrawingTickOfVoice(aBeat.getDrawingTime(), v);
                for (Note note : aBeat.getNotes()) {
                    drawNote(ctx, note, x, color);
                }
            }
            if (showRhythmicBand) {
                drawRhythmOfVoice(ctx, voice, color);
            }
        }
        drawCursor(ctx);
    }

    /**
     * The TAB clef centred on the strings in the clef's room and, without a staff above, the time
     * signature, its digits spread over the strings.
     */
    private void drawClefAndTimeSignature(Canvas ctx) {
        float middle = firstLineOffset + (trackStringCount - 1) * interSpace / 2.f;
        FontManager.sharedFontManager().setColor(NOTE_COLOR);
        if (considerCle && drawCle) {
            drawFontElementCenteredAtPoint(ctx, FontElement.TAB_CLEF, new PointF(KEY_SIZE / 2.f * widthAspectRatio * zoom, middle));
        }
        if (!considerSignature || !drawSignature || bar.masterBar() == null)
            return;
        float x = ((considerCle ? KEY_SIZE : 0) + accidentalWidth * (considerAccidental ? 1 : 0) + SIGNATURE_SIZE / 2.f) * widthAspectRatio * zoom;
        drawNumber(ctx, bar.masterBar().getSigNumerator(), x, middle - interSpace);
        drawNumber(ctx, bar.masterBar().getSigDenominator(), x, middle + interSpace);
    }

    private void drawNumber(Canvas ctx, int number, float x, float y) {
        String digits = Integer.toString(number);
        RectF box = bboxOfFontElement(FontElement.DIGIT_0);
        float step = box.width() + interSpace / 4.f;
        float left = x - step * (digits.length() - 1) / 2.f;
        for (int i = 0; i < digits.length(); i++) {
            drawFontElementCenteredAtPoint(ctx, fontElementForDigit(digits.charAt(i) - '0'), new PointF(left + i * step, y));
        }
    }

    private void drawNote(Canvas ctx, Note note, float x, int color) {
        if (note.getString() < 0 || note.getString() >= trackStringCount)
            return;
        float y = yOfString(note.getString());
        Beat beat = note.getParentBeat();
        boolean firstOfBar = beat.getIndex() == 0;

        // A tied note repeats no fret but hangs from the tie, except where a bar starts with it.
        if (note.isTieDestination()) {
            Note origin = note.previousNoteSameString();
            if (origin != null) {
                // Without the previous bar's renderer at hand, the tie comes in from the bar start.
                float ox = computeXCoordinateOfBeat(origin.getParentBeat());
                if (ox >= x)
                    ox = 0;
                drawArc(ctx, ox, x, y + interSpace / 2, false, color);
            }
            if (!firstOfBar)
                return;
        }

        String text;
        if (note.isMute()) {
            text = null;
        } else if (note.isTieDestination()) {
            text = "(" + note.getFret() + ")";
        } else if (note.isGhost()) {
            text = "(" + note.getFret() + ")";
        } else if (note.getHarmonicType() == Note.HarmonicType.NATURAL) {
            text = "<" + note.getFret() + ">";
        } else {
            text = Integer.toString(note.getFret());
        }

        // The string line is cleared behind the number.
        float half = text == null ? interSpace / 2 : fretPaint.measureText(text) / 2 + 1;
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        RectF box = new RectF(x - half, y - interSpace / 2, x + half, y + interSpace / 2);
        ctx.drawRect(box, paint);
        if (inALoop) {
            paint.setColor(BACKGROUND_LOOP);
            ctx.drawRect(box, paint);
        }

        if (text == null) {
            FontManager.sharedFontManager().setColor(color);
            drawFontElementCenteredAtPointWithRatio(ctx, FontElement.DEADNOTE, new PointF(x, y), 0.8f);
        } else {
            fretPaint.setColor(color);
            ctx.drawText(text, x, y - (fretPaint.ascent() + fretPaint.descent()) / 2, fretPaint);
        }

        if (note.isHopoOrigin()) {
            drawHopo(ctx, note, x, y, half, color);
        }
        if (note.getSlideMask() != 0) {
            drawSlides(ctx, note, x, y, half, color);
        }
        if (note.bending()) {
            drawBend(ctx, note, x + half, y - interSpace / 2, color);
        }
    }

    /**
     * Arc over the strings to the destination, with H when it goes up and P when it goes down.
     */
    private void drawHopo(Canvas ctx, Note note, float x, float y, float half, int color) {
        Note destination = note.getHopoNoteDestination();
        if (destination == null)
            destination = note.nextHOPONote();
        if (destination == null)
            return;
        float dx = computeXCoordinateOfBeat(destination.getParentBeat());
        float top = y - interSpace / 2;
        drawArc(ctx, x, dx, top, true, color);
        Paint letter = new Paint(fretPaint);
        letter.setTextSize(interSpace * 0.8f);
        letter.setTypeface(Typeface.DEFAULT);
        String label = destination.getFret() >= note.getFret() ? "H" : "P";
        ctx.drawText(label, (x + dx) / 2, top - interSpace, letter);
    }

    /**
     * Shift and legato slides run to the next note on the string, rising when its fret is higher;
     * slides out of and into a note are short strokes after and before it.
     */
    private void drawSlides(Canvas ctx, Note note, float x, float y, float half, int color) {
        int mask = note.getSlideMask();
        float rise = interSpace / 3;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(Math.max(1.f, interSpace / 10.f));
        if ((mask & (Note.SlideType.SHIFT.value() | Note.SlideType.LEGATO.value())) != 0) {
            Note next = note.nextNoteSameString();
            if (next != null) {
                float nx = computeXCoordinateOfBeat(next.getParentBeat());
                float dir = next.getFret() > note.getFret() ? -1 : 1;
                ctx.drawLine(x + half, y - dir * rise, nx - half, y + dir * rise, paint);
            }
        }
        float length = interSpace * 1.2f;
        if ((mask & Note.SlideType.OUT_DOWN.value()) != 0)
            ctx.drawLine(x + half, y - rise, x + half + length, y + rise, paint);
        if ((mask & Note.SlideType.OUT_UP.value()) != 0)
            ctx.drawLine(x + half, y + rise, x + half + length, y - rise, paint);
        if ((mask & Note.SlideType.INTO_FROM_BELOW.value()) != 0)
            ctx.drawLine(x - half - length, y + rise, x - half, y - rise, paint);
        if ((mask & Note.SlideType.INTO_FROM_ABOVE.value()) != 0)
            ctx.drawLine(x - half - length, y - rise, x - half, y + rise, paint);
    }

    /**
     * The bend curve runs over the beat's width, from point to point of the bend (offsets are
     * fractions of the beat, values semitones), up to bendValueToY above the first string, with an
     * arrow and the amount at each peak. A pre-bend rises straight up at the note first.
     */
    private void drawBend(Canvas ctx, Note note, float x, float noteTop, int color) {
        Note.BendType type = note.getBendType();
        float width = Math.max(interSpace * 2, pixelWidthForBeat(note.getParentBeat()) - interSpace * 1.5f);
        float[][] points;
        switch (type) {
            case BEND_N_RELEASE:
                points = new float[][]{{0, 0}, {offsetOr(note.getBendMiddleOffset1(), 0.3f), note.getBendMiddle()}, {offsetOr(note.getBendFinalOffset(), 1.f), note.getBendFinal()}};
                break;
            case PREBEND:
                points = new float[][]{{0, note.getBendStart()}};
                break;
            case PREBEND_N_BEND:
            case PREBEND_N_RELEASE:
            case RELEASE:
            case HOLD:
                points = new float[][]{{0, note.getBendStart()}, {offsetOr(note.getBendFinalOffset(), 1.f), note.getBendFinal()}};
                break;
            default:
                points = new float[][]{{0, 0}, {offsetOr(note.getBendFinalOffset(), 1.f), note.getBendFinal()}};
                break;
        }
        boolean prebend = type == Note.BendType.PREBEND || type == Note.BendType.PREBEND_N_BEND || type == Note.BendType.PREBEND_N_RELEASE;

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.f, interSpace / 10.f));
        if (prebend) {
            float top = heightOfBend(points[0][1], noteTop);
            ctx.drawLine(x, noteTop, x, top, paint);
            drawBendArrowAndLabel(ctx, x, top, true, points[0][1], color);
        }
        for (int i = 0; i + 1 < points.length; i++) {
            float x1 = x + points[i][0] * width, y1 = heightOfBend(points[i][1], noteTop);
            float x2 = x + points[i + 1][0] * width, y2 = heightOfBend(points[i + 1][1], noteTop);
            Path path = new Path();
            path.moveTo(x1, y1);
            if (y1 == y2) {
                path.lineTo(x2, y2);
                paint.setPathEffect(new DashPathEffect(new float[]{3, 3}, 0));
            } else {
                path.quadTo(x2, y1, x2, y2);
                paint.setPathEffect(null);
            }
            ctx.drawPath(path, paint);
            paint.setPathEffect(null);
            if (y1 != y2)
                drawBendArrowAndLabel(ctx, x2, y2, y2 < y1, points[i + 1][1], color);
        }
    }

    private static float offsetOr(float offset, float fallback) {
        return offset < 0 ? fallback : Math.min(1.f, offset);
    }

    /**
     * A zero bend comes back to the note; any other value goes to its height over the strings.
     */
    private float heightOfBend(float value, float noteTop) {
        return value <= 0 ? noteTop : firstLineOffset + bendValueToY(value);
    }

    private void drawBendArrowAndLabel(Canvas ctx, float x, float y, boolean up, float value, int color) {
        float a = interSpace / 3;
        float dir = up ? 1 : -1;
        Path arrow = new Path();
        arrow.moveTo(x, y);
        arrow.lineTo(x - a, y + dir * a * 1.5f);
        arrow.lineTo(x + a, y + dir * a * 1.5f);
        arrow.close();
        paint.setStyle(Paint.Style.FILL);
        ctx.drawPath(arrow, paint);
        paint.setStyle(Paint.Style.STROKE);
        if (up) {
            Paint label = new Paint(fretPaint);
            label.setTypeface(Typeface.DEFAULT);
            label.setTextSize(interSpace * 0.8f);
            label.setColor(color);
            ctx.drawText(bendLabel(value), x, y - a, label);
        }
    }

    /**
     * Bend amounts in tones: "full" for 2 semitones, "1/2" for 1, "1½" for 3, "1/4" for a half.
     */
    static String bendLabel(float semitones) {
        int quarters = Math.round(semitones * 2);
        int whole = quarters / 4;
        String fraction = new String[]{"", "1/4", "1/2", "3/4"}[quarters % 4];
        if (whole == 0)
            return fraction;
        if (fraction.isEmpty())
            return whole == 1 ? "full" : Integer.toString(whole);
        return whole + " " + fraction;
    }

    /**
     * Stems hang below the last string: half an interspace under it to two and a half (one and a
     * half for halves), none for wholes; dots beside the stem end.
     */
    private void drawRhythmOfVoice(Canvas ctx, Voice voice, int color) {
        List<Beat> beats = voice.getBeats();
        int count = beats.size();
        float[] x = new float[count], base = new float[count], tip = new float[count];
        boolean[] hasStem = new boolean[count];
        float top = lastLineOffset + interSpace * 0.5f;
        for (int i = 0; i < count; i++) {
            Beat aBeat = beats.get(i);
            x[i] = computeXCoordinateOfDrawingTickOfVoice(aBeat.getDrawingTime(), voice.getIndex());
            base[i] = top;
            boolean half = aBeat.getRhythm() == Beat.RhythmValue.NOTEVALUE_HALF;
            tip[i] = top + (half ? 1.f : 2.f) * interSpace;
            hasStem[i] = !aBeat.isRest() && aBeat.getRhythm().value() >= Beat.RhythmValue.NOTEVALUE_HALF.value();
        }
        drawStemsOfVoice(ctx, voice, x, base, tip, hasStem, false, color);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        for (int i = 0; i < count; i++) {
            Beat aBeat = beats.get(i);
            if (aBeat.isRest()) {
                continue;
            }
            for (int d = 0; d < aBeat.getDots(); d++) {
                ctx.drawCircle(x[i] + interSpace * (0.5f + d * 0.4f), tip[i] - interSpace / 2, interSpace / 8, paint);
            }
        }
    }
}
