package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Standard notation of one bar on a five-line staff: clef, key and time signatures, notes placed
 * by their written pitch with accidentals, stems, flags and beams, rests, dots, ties and tuplets.
 * In slash mode every beat is one slash on the middle line, with its rhythm.
 */
public class StdBar extends BarRenderer {

    /**
     * Room above and below the staff, in interspaces, for ledger lines, stems and tuplets.
     */
    private static final float OUTER_SPACES = 4.f;
    /**
     * Diatonic number (octave * 7 + letter, C = 0) of the top line for each clef: F5, A3, G4, E4.
     */
    private static final int TOP_LINE_G2 = 38, TOP_LINE_F4 = 26, TOP_LINE_C3 = 32, TOP_LINE_C4 = 30;
    private static final int[] NATURAL_PITCH_CLASS = {0, 2, 4, 5, 7, 9, 11};
    /**
     * Letters in the order sharps and flats enter a key signature, and where each is drawn on a
     * treble staff (steps below the top line).
     */
    private static final int[] SHARP_ORDER = {3, 0, 4, 1, 5, 2, 6};
    private static final int[] FLAT_ORDER = {6, 2, 5, 1, 4, 0, 3};
    private static final int[] SHARP_STEPS = {0, 3, -1, 2, 5, 1, 4};
    private static final int[] FLAT_STEPS = {4, 1, 5, 2, 6, 3, 7};

    private boolean slashMode = false;

    public StdBar(Context context, float interSpace) {
        super(context, interSpace);
    }

    public void setSlashMode(boolean slashMode) {
        this.slashMode = slashMode;
        setNeedsUpdate(true);
    }

    @Override
    protected void updateLineOffsets() {
        firstLineOffset = OUTER_SPACES * interSpace;
        lastLineOffset = firstLineOffset + 4 * interSpace;
    }

    @Override
    protected void computeIdealHeight() {
        if (bar == null)
            return;
        idealHeight = (int) (lastLineOffset + OUTER_SPACES * interSpace);
    }

    /**
     * Room for the key signature: one accidental offset per sharp or flat, or per natural that
     * cancels the previous bar's key, plus one offset of margin.
     */
    @Override
    protected void computeAccidentalCountWidth() {
        if (bar == null)
            return;
        int count = accidentalCountOfKeySignature();
        accidentalWidth = count == 0 ? 0 : (count + 1) * ACCIDENTAL_OFFSET;
    }

    private int accidentalCountOfKeySignature() {
        MasterBar m = bar.masterBar();
        if (m == null)
            return 0;
        if (m.getSharpCount() == 0 && m.getPrevSibiling() != null)
            return Math.abs(m.getPrevSibiling().getSharpCount());
        return Math.abs(m.getSharpCount());
    }

    @Override
    protected void drawStringsWithContextAndStringCount(int count, Canvas context) {
        drawStaffLines(count, context);
    }

    @Override
    protected RectF beatBBoxForSelection(Beat aBeat) {
        return beatBoxOfFullHeight(aBeat);
    }

    private static int topLineOfClef(Bar.BarClef clef) {
        if (clef == Bar.BarClef.F4)
            return TOP_LINE_F4;
        if (clef == Bar.BarClef.C3)
            return TOP_LINE_C3;
        if (clef == Bar.BarClef.C4)
            return TOP_LINE_C4;
        return TOP_LINE_G2;
    }

    private static boolean isNatural(int pitch) {
        for (int pc : NATURAL_PITCH_CLASS) {
            if (pitch % 12 == pc)
                return true;
        }
        return false;
    }

    /**
     * The natural pitch a note is written on: the one its accidental type (null when the note
     * gives none) asks for (C# is written on C, Db on D), else the pitch itself, else the black key spelled with a sharp in sharp
     * keys and in C, with a flat in flat keys.
     */
    static int naturalOfPitch(int pitch, int sharpCount, Note.AccidentalType spelling) {
        int wanted = 0;
        if (spelling == Note.AccidentalType.SHARP)
            wanted = 1;
        else if (spelling == Note.AccidentalType.FLAT)
            wanted = -1;
        else if (spelling == Note.AccidentalType.DOUBLE_SHARP)
            wanted = 2;
        else if (spelling == Note.AccidentalType.DOUBLE_FLAT)
            wanted = -2;
        if (wanted != 0 && pitch - wanted >= 0 && isNatural(pitch - wanted))
            return pitch - wanted;
        if (isNatural(pitch))
            return pitch;
        return sharpCount < 0 ? pitch + 1 : pitch - 1;
    }

    /**
     * Octave * 7 + letter (C = 0 .. B = 6) of a natural pitch.
     */
    private static int diatonicOfNatural(int natural) {
        int letter = 0;
        while (NATURAL_PITCH_CLASS[letter] != natural % 12)
            letter++;
        return (natural / 12 - 1) * 7 + letter;
    }

    /**
     * Staff position of a written pitch (MIDI, 60 = C4), in half interspaces below the top line.
     * For example E4 on a treble staff gives 8 (the bottom line), G4 gives 6, C4 gives 10 (one
     * ledger line below); F#4 sits on F's space, 7, and Gb4 on G's line, 6.
     */
    static int stepOfPitch(int pitch, Bar.BarClef clef, int sharpCount, Note.AccidentalType spelling) {
        return topLineOfClef(clef) - diatonicOfNatural(naturalOfPitch(pitch, sharpCount, spelling));
    }

    /**
     * Alteration the key signature gives to a letter.
     */
    private static int keyAlterationOfLetter(int letter, int sharpCount) {
        int[] order = sharpCount < 0 ? FLAT_ORDER : SHARP_ORDER;
        for (int i = 0; i < Math.abs(sharpCount) && i < 7; i++) {
            if (order[i] == letter)
                return sharpCount < 0 ? -1 : 1;
        }
        return 0;
    }

    /**
     * Written pitch: the sounding pitch (from string and fret on stringed tracks, octave and tone
     * otherwise) less the track's transposition, so a guitar (-12) is written an octave up.
     */
    private int writtenPitchOfNote(Note note) {
        int pitch = trackIsStringed ? note.midiFromFretAndString() : note.getOctave() * 12 + note.getTone();
        return Math.max(0, pitch - bar.getParentTrack().getTranspositionPitch());
    }

    private int sharpCount() {
        MasterBar m = bar.masterBar();
        return m == null ? 0 : m.getSharpCount();
    }

    private float yOfStep(int step) {
        return firstLineOffset + step * interSpace / 2.f + .5f;
    }

    /**
     * Staff step of a note. Drum notes have no pitch:
     * each kit element takes its own step on the staff.
     */
    private int stepOfNote(Note note) {
        if (slashMode)
            return 4;
        if (trackIsDrumkit)
            return 8 - note.getElement() % 10;
        return stepOfPitch(writtenPitchOfNote(note), bar.getClef(), sharpCount(), note.getAccidentalType());
    }

    @Override
    public void drawRect(Canvas ctx) {
        if (bar == null)
            return;
        RectF bounds = getBounds();
        drawBarWithContextAndStringCount(bounds, ctx, 5);
        FontManager.sharedFontManager().setColor(NOTE_COLOR);
        float x = 0;
        if (considerCle) {
            if (drawCle && !slashMode)
                drawClef(ctx);
            x += KEY_SIZE;
        }
        if (considerAccidental) {
            if (drawAccidental && !slashMode)
                drawKeySignature(ctx, x);
            x += accidentalWidth;
        }
        if (considerSignature && drawSignature)
            drawTimeSignature(ctx, x + SIGNATURE_SIZE / 2.f);

        int usedVoices = 0;
        for (int v = 0; v < 4; v++) {
            if (!bar.isVoiceEmpty(v))
                usedVoices++;
        }
        // Slashes give the rhythm of the first voice only.
        Map<Integer, Integer> alterations = new HashMap<>();
        for (int v = 0; v < 4; v++) {
            Voice voice = bar.getVoiceAtIndex(v);
            if (voice == null || voice.beatCount() == 0)
                continue;
            drawVoice(ctx, voice, usedVoices > 1 && !slashMode, alterations);
            if (slashMode)
                break;
        }
        drawCursor(ctx);
    }

    private void drawClef(Canvas ctx) {
        Bar.BarClef clef = bar.getClef();
        FontElement fe = FontElement.G_CLEF;
        int step = 6;
        if (clef == Bar.BarClef.F4) {
            fe = FontElement.F_CLEF;
            step = 2;
        } else if (clef == Bar.BarClef.C3) {
            fe = FontElement.C_CLEF;
            step = 4;
        } else if (clef == Bar.BarClef.C4) {
            fe = FontElement.C_CLEF;
            step = 2;
        }
        drawFontElementAtPoint(ctx, fe, new PointF(KEY_SIZE * 0.2f * widthAspectRatio * zoom, yOfStep(step)));
    }

    /**
     * Sharps or flats of the key, or naturals cancelling the previous key when this one has none.
     */
    private void drawKeySignature(Canvas ctx, float left) {
        MasterBar m = bar.masterBar();
        if (m == null)
            return;
        int sharps = m.getSharpCount();
        FontElement fe = sharps > 0 ? FontElement.SHARP : FontElement.FLAT;
        if (sharps == 0 && m.getPrevSibiling() != null) {
            sharps = m.getPrevSibiling().getSharpCount();
            fe = FontElement.NATURAL;
        }
        int[] steps = sharps > 0 ? SHARP_STEPS : FLAT_STEPS;
        int shift = topLineOfClef(bar.getClef()) == TOP_LINE_G2 ? 0 : topLineOfClef(bar.getClef()) == TOP_LINE_F4 ? 2 : topLineOfClef(bar.getClef()) == TOP_LINE_C3 ? 1 : -1;
        for (int i = 0; i < Math.abs(sharps) && i < 7; i++) {
            float x = (left + (i + 1) * ACCIDENTAL_OFFSET) * widthAspectRatio * zoom;
            drawFontElementCenteredAtPoint(ctx, fe, new PointF(x, yOfStep(steps[i] + shift)));
        }
    }

    private void drawTimeSignature(Canvas ctx, float center) {
        MasterBar m = bar.masterBar();
        if (m == null)
            return;
        float x = center * widthAspectRatio * zoom;
        drawNumber(ctx, m.getSigNumerator(), x, yOfStep(2));
        drawNumber(ctx, m.getSigDenominator(), x, yOfStep(6));
    }

    private void drawNumber(Canvas ctx, int number, float x, float y) {
        String digits = Integer.toString(number);
        float step = bboxOfFontElement(FontElement.DIGIT_0).width() + interSpace / 4.f;
        float left = x - step * (digits.length() - 1) / 2.f;
        for (int i = 0; i < digits.length(); i++) {
            drawFontElementCenteredAtPoint(ctx, fontElementForDigit(digits.charAt(i) - '0'), new PointF(left + i * step, y));
        }
    }

    private static FontElement headOfBeat(Beat aBeat, boolean slash) {
        int value = aBeat.getRhythm().value();
        if (slash)
            return value <= Beat.RhythmValue.NOTEVALUE_HALF.value() ? FontElement.SLASH_WHOLE_HEAD : FontElement.SLASHHEAD;
        if (value <= Beat.RhythmValue.NOTEVALUE_WHOLE.value())
            return FontElement.WHOLE;
        if (value == Beat.RhythmValue.NOTEVALUE_HALF.value())
            return FontElement.HALF;
        return FontElement.QUARTER;
    }

    private static FontElement restOfBeat(Beat aBeat) {
        switch (aBeat.getRhythm()) {
            case NOTEVALUE_LONG:
            case NOTEVALUE_DWHOLE:
            case NOTEVALUE_WHOLE:
                return FontElement.WHOLE_REST;
            case NOTEVALUE_HALF:
                return FontElement.HALF_REST;
            case NOTEVALUE_QUARTER:
                return FontElement.QUARTER_REST;
            case NOTEVALUE_EIGHTH:
                return FontElement.EIGHTH_REST;
            case NOTEVALUE_SIXTEENTH:
                return FontElement.FONTELEMENT_16THREST;
            case NOTEVALUE_THIRTY_SECOND:
                return FontElement.FONTELEMENT_32THREST;
            default:
                return FontElement.FONTELEMENT_64THREST;
        }
    }

    /**
     * Stems go up for the first voice and down for the others when several voices share the bar;
     * a lone voice points its stems away from the side its notes lean to.
     */
    private void drawVoice(Canvas ctx, Voice voice, boolean severalVoices, Map<Integer, Integer> alterations) {
        int v = voice.getIndex();
        int color = colorOfVoice(v);
        boolean up;
        if (slashMode) {
            up = true;
        } else if (severalVoices) {
            up = v == 0;
        } else {
            int sum = 0, count = 0;
            for (Beat aBeat : voice.getBeats()) {
                for (Note note : aBeat.getNotes()) {
                    sum += stepOfNote(note);
                    count++;
                }
            }
            up = count == 0 || sum >= 4 * count;
        }

        List<Beat> beats = voice.getBeats();
        int n = beats.size();
        float[] stemX = new float[n], base = new float[n], tip = new float[n];
        boolean[] hasStem = new boolean[n];
        // Heads are centred on the beat; stems run along their edges, from the heights the head's
        // anchors give.
        PointF right = rightAnchorOfFontElement(FontElement.QUARTER);
        PointF left = leftAnchorOfFontElement(FontElement.QUARTER);
        float headHalf = bboxOfFontElement(FontElement.QUARTER).width() / 2;
        FontManager.sharedFontManager().setColor(color);
        for (int i = 0; i < n; i++) {
            Beat aBeat = beats.get(i);
            float x = computeXCoordinateOfDrawingTickOfVoice(aBeat.getDrawingTime(), v);
            stemX[i] = x;
            if (aBeat.isRest()) {
                float y = yOfStep(severalVoices ? (v == 0 ? 0 : 8) : 4);
                if (restOfBeat(aBeat) == FontElement.WHOLE_REST)
                    y = yOfStep(severalVoices ? (v == 0 ? 0 : 8) : 2);
                drawFontElementCenteredAtPoint(ctx, restOfBeat(aBeat), new PointF(x, y));
                drawDots(ctx, aBeat, x + headHalf, 3, color);
                base[i] = tip[i] = y + (up ? -2 : 2) * interSpace;
                continue;
            }
            int highest = Integer.MAX_VALUE, lowest = Integer.MIN_VALUE;
            if (slashMode) {
                highest = lowest = 4;
                drawFontElementCenteredAtPoint(ctx, headOfBeat(aBeat, true), new PointF(x, yOfStep(4)));
                drawDots(ctx, aBeat, x + headHalf, 4, color);
            } else {
                for (Note note : aBeat.getNotes()) {
                    int step = stepOfNote(note);
                    highest = Math.min(highest, step);
                    lowest = Math.max(lowest, step);
                    drawNoteHead(ctx, aBeat, note, x, step, headHalf, up, alterations, color);
                }
            }
            hasStem[i] = aBeat.getRhythm().value() >= Beat.RhythmValue.NOTEVALUE_HALF.value();
            // Stems start at the head's anchor on their side and reach at least the middle line.
            if (up) {
                stemX[i] = x + headHalf - Stylesheet.stemThickness() / 2;
                base[i] = yOfStep(lowest) + right.y;
                tip[i] = Math.min(yOfStep(highest) - 3.5f * interSpace, yOfStep(4));
            } else {
                stemX[i] = x - headHalf + Stylesheet.stemThickness() / 2;
                base[i] = yOfStep(highest) - left.y;
                tip[i] = Math.max(yOfStep(lowest) + 3.5f * interSpace, yOfStep(4));
            }
        }
        drawStemsOfVoice(ctx, voice, stemX, base, tip, hasStem, up, color);
    }

    /**
     * Ledger lines, accidental, head, dots and the tie from the previous note. The accidental is
     * drawn when the note's alteration differs from the one in force on its line or space in this
     * bar (the key's, until an earlier note changes it).
     */
    private void drawNoteHead(Canvas ctx, Beat aBeat, Note note, float x, int step, float headHalf, boolean up, Map<Integer, Integer> alterations, int color) {
        float y = yOfStep(step);
        paint.reset();
        paint.setColor(color);
        paint.setStrokeWidth(Stylesheet.staffLineThickness());
        for (int s = -2; s >= step; s -= 2)
            ctx.drawLine(x - headHalf * 1.6f, yOfStep(s), x + headHalf * 1.6f, yOfStep(s), paint);
        for (int s = 10; s <= step; s += 2)
            ctx.drawLine(x - headHalf * 1.6f, yOfStep(s), x + headHalf * 1.6f, yOfStep(s), paint);

        if (!trackIsDrumkit) {
            int pitch = writtenPitchOfNote(note);
            int sharps = sharpCount();
            int natural = naturalOfPitch(pitch, sharps, note.getAccidentalType());
            int diatonic = diatonicOfNatural(natural);
            int alteration = pitch - natural;
            Integer current = alterations.get(diatonic);
            if (current == null)
                current = keyAlterationOfLetter(diatonic % 7, sharps);
            if (alteration != current && !note.isTieDestination()) {
                FontElement fe = alteration == 1 ? FontElement.SHARP : alteration == -1 ? FontElement.FLAT
                        : alteration == 2 ? FontElement.DOUBLE_SHARP : alteration == -2 ? FontElement.DOUBLE_FLAT : FontElement.NATURAL;
                float width = bboxOfFontElement(fe).width();
                drawFontElementCenteredAtPoint(ctx, fe, new PointF(x - headHalf - width / 2 - interSpace * 0.3f, y));
            }
            alterations.put(diatonic, alteration);
        }

        FontManager.sharedFontManager().setColor(color);
        FontElement head = note.isMute() ? FontElement.DEADNOTE : trackIsDrumkit ? FontElement.CROSS : headOfBeat(aBeat, false);
        drawFontElementCenteredAtPoint(ctx, head, new PointF(x, y));
        drawDots(ctx, aBeat, x + headHalf, step, color);

        if (note.isTieDestination()) {
            Note origin = note.previousNoteSameString();
            if (origin != null) {
                // Without the previous bar's renderer at hand, the tie comes in from the bar start.
                float ox = computeXCoordinateOfBeat(origin.getParentBeat());
                if (ox >= x)
                    ox = 0;
                float side = up ? interSpace * 0.7f : -interSpace * 0.7f;
                drawArc(ctx, ox + headHalf, x - headHalf, y + side, !up, color);
            }
        }
    }

    /**
     * Dots sit in the space to the right of the head: a head on a line puts them in the space
     * above.
     */
    private void drawDots(Canvas ctx, Beat aBeat, float x, int step, int color) {
        if (aBeat.getDots() == 0)
            return;
        float y = yOfStep(step % 2 == 0 ? step - 1 : step);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        for (int d = 0; d < aBeat.getDots(); d++)
            ctx.drawCircle(x + interSpace * (0.6f + d * 0.5f), y, interSpace / 5, paint);
    }
}
