/*
 * Lays out and draws one bar of one staff as an Android view. It turns note durations into
 * horizontal spacing, stores each beat's x position on the beat, and draws staff lines, barlines,
 * repeat and simile signs, bar numbers, stems, beams, tuplet marks, the playback cursor and the
 * loop selection highlight. setBar must run before any drawing, because it fills the track data
 * and then computes spacing, key spacing, beat positions and ideal size in a fixed order.
 * Renderers of consecutive bars are chained through previous/next links, and those links give the
 * offsets between bars. The highlighted beat is static, so every renderer shares it, and redraws
 * are requested through the current PlayerActivity's ScoreRenderer.
 */
package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.prilevio.guitarpro.notepad.NotePadConstants;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.player.PlayerSelectionManagement;
import com.prilevio.guitarpro.player.ScoreRenderer;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;
import com.prilevio.guitarpro.views.IOSView;

import java.util.List;

/**
 * Subclasses supply the staff-specific parts through the empty hooks computeAccidentalCountWidth,
 * drawStringsWithContextAndStringCount and beatBBoxForSelection, and may override
 * updateLineOffsets.
 */
public abstract class BarRenderer extends IOSView {

    public static final float SPACING_FACTOR = 30.0f; // 30
    public static final float BK = 1.0f;
    /**
     * Left margin before the first beat. It is added to keySpacing, and the sum is scaled by
     * widthAspectRatio and zoom wherever a voice's start x is computed.
     */
    public static final float MARGIN_BEGINNING = 24.f;
    /**
     * Added unscaled after the widest voice in computeIdealWidth.
     */
    public static final float MARGIN_END = 10.f;
    /**
     * Lower bound for idealWidth, so even an empty bar keeps some width and setFrame never divides
     * by a zero idealWidth once computeIdealWidth has run.
     */
    public static final float MINIMAL_BAR_WIDTH = 60.f;
    /**
     * REPEAT_SIZE, KEY_SIZE and SIGNATURE_SIZE are unscaled widths summed into keySpacing;
     * REPEAT_SIZE is also subtracted back to find where the repeat-begin sign starts.
     */
    public static final int REPEAT_SIZE = 20;
    public static final int KEY_SIZE = 46;
    public static final int SIGNATURE_SIZE = 40;
    public static final int ACCIDENTAL_OFFSET = 10;
    /**
     * Floor for one beat's width, applied only when spacing is non-linear (exponent other than 1),
     * before aspect and zoom scaling.
     */
    protected static final float MINIMAL_SPACE = 20.f;
    /**
     * Note colors
     */
    public static final int BACKGROUND = Color.argb(0, 255, 255, 255);
    /**
     * Alpha 51 of 255, about 20% opaque, so the loop selection and the playback cursor tint the
     * notes without hiding them.
     */
    public static final int BACKGROUND_LOOP = Color.argb(51, 25, 142, 244);
    public static final int NOTE_COLOR = Color.rgb(0, 0, 0);
    public static final int STAFFLINE_COLOR = Color.rgb(153, 153, 153);
    /**
     * These spacings are multiplied by zoom before use, measured leftward from the bar's right
     * edge.
     */
    private static final float REPEAT_BAR_X_SPACING = 4.f;
    private static final float DOUBLE_BAR_X_SPACING = 4.f;
    private static final float FINAL_BAR_X_SPACING = 7.5f;
    /**
     * Shared by all renderers. A null beat with highlightedBarIndex of 0 or more means the whole
     * bar is highlighted; an index of -1 means nothing is.
     */
    protected static Beat highlightedBeat = null;
    protected static int highlightedBarIndex = -1;
    protected static final int SECONDARY_VOICE_COLOR = Color.rgb(141, 141, 141);
    protected Paint paint = new Paint();
    protected Bar bar = null;
    protected ScoreRenderer scoreRenderer;
    protected boolean trackIsStringed = false;
    protected boolean trackIsPitched = false;
    protected boolean trackIsDrumkit = false;
    protected boolean trackIsBass = false;
    protected int trackStringCount = 0;
    /**
     * Holds tuning for up to 12 strings; setBar fills the first trackStringCount entries from the
     * track.
     */
    protected int[] trackTuning = new int[12];
    /**
     * Reset at the start of each drawBarWithContextAndStringCount and set by
     * computeSelectionBoundsToDraw when this bar lies in the loop range.
     */
    protected boolean inALoop = false;
    /**
     * Neighbouring renderers on the same layer; walked by barRendererAtIndex and
     * barRendererOffsetForBarIndex, which assume bar indices step by one along the chain.
     */
    protected BarRenderer previousBarRenderer = null;
    protected BarRenderer nextBarRenderer = null;
    /**
     * The consider flags reserve width through computeKeySpacing; the draw flags only decide what
     * is painted.
     */
    protected boolean considerSignature = false;
    protected boolean considerCle = false;
    protected boolean considerAccidental = false;
    protected boolean drawSignature = false;
    protected boolean drawCle = false;
    protected boolean drawBarNumber = false;
    protected boolean drawAccidental = false;
    protected boolean lastBar = false;
    protected boolean lastBarOfSystem = false;
    /**
     * Bar number printed by drawBarWithContextAndStringCount; a value of 0 or less prints nothing.
     */
    protected int drawnBarIndex = 0;
    /**
     * Set by computeExponent and read by pixelWidthForTickLength: width = spacingFactor * (ticks /
     * shortestNote) ^ exponent.
     */
    protected float exponent = 1.f;
    protected float shortestNote = 1.f;
    protected float spacingFactor = 1.f;
    /**
     * Unscaled width reserved before the first beat for clef, signature, accidentals and repeat
     * sign; multiplied by widthAspectRatio and zoom when used.
     */
    protected float keySpacing = 0.f;
    /**
     * Width the bar wants at ratio 1; setFrame compares the real frame width with it.
     */
    protected int idealWidth = 0;
    protected int idealHeight = 0;
    /**
     * Stretch applied to all horizontal spacing so the bar fills its frame; reset to 1 before
     * idealWidth is recomputed so that width is measured unstretched.
     */
    protected float widthAspectRatio = 1.f;
    protected float zoom = 1.f;
    protected RectF selectionBounds;
    /**
     * Spacing in pixels between two staff lines
     */
    protected float interSpace = 10.f;
    /**
     * Spacing at zoom 1; setZoom derives interSpace from it, so zoom changes never compound.
     */
    protected float naturalInterSpace = 10.f;
    /**
     * Both are reset to interSpace by updateLineOffsets, placing the first line one interspace
     * below the view's top.
     */
    protected float firstLineOffset = 10.f;
    protected float lastLineOffset = 10.f;
    /**
     * vertical position alignment for lyrics, tempo markers and marker signs for standard notation score
     */
    protected float textualSignsYOffset = 0.f;
    /**
     * vertical position offset for beginning and ending staff line
     */
    protected float barSignsOffset = 0.f;
    protected float accidentalWidth = 0.f;
    /**
     * Stays -1 until assigned; the loop selection is only computed when it equals the selector's
     * loop staff index.
     */
    private int staffIndexAssociated = -1;
    /**
     * Voice index drawn in NOTE_COLOR by colorOfVoice; every other voice gets the secondary
     * colour.
     */
    protected int voiceHighlighted = 0;

    /**
     * Sets both the current and the natural spacing, then the line offsets, because both offsets
     * derive from interSpace.
     */
    public BarRenderer(Context context, float inter) {
        super(context);
        this.interSpace = inter;
        this.naturalInterSpace = inter;
        this.updateLineOffsets();
    }

    private BarRenderer(Context context) {
        super(context);
    }

    private BarRenderer() {
        this(null);
    }

    /**
     * Glyph size equals the staff spacing, so every font element scales with zoom through
     * interSpace.
     */
    protected final float FONTSIZE() {
        return interSpace;
    }

    @Override
    public void setFrame(RectF rect) {
        super.setFrame(rect);
        widthAspectRatio = rect.width() / idealWidth;
        this.updateBeatPosition();
    }

    /**
     * Changes only the current spacing; naturalInterSpace and the line offsets stay as they are,
     * and the next setZoom recomputes interSpace from naturalInterSpace.
     */
    public void setInterSpace(float space) {
        interSpace = space;
    }

    /**
     * Follows previous links back to the head of the chain.
     */
    private BarRenderer firstBarRenderer() {
        BarRenderer current = this;
        while (current.previousBarRenderer != null)
            current = current.previousBarRenderer;
        return current;
    }

    private BarRenderer lastBarRenderer() {
        BarRenderer current = this;
        while (current.nextBarRenderer != null)
            current = current.nextBarRenderer;
        return current;
    }

    /**
     * Flags the renderer of the given bar on every layer for redraw. Returns without effect when
     * there is no PlayerActivity or no ScoreRenderer; layers without a renderer for that bar are
     * skipped.
     */
    public static void invalidateBarIndex(int barIndex) {
        PlayerActivity playerActivity = PlayerActivity.getInstance();
        if (playerActivity == null) {
            return;
        }
        ScoreRenderer render = playerActivity.getScoreRenderer();
        if (render == null) {
            return;
        }

        int staffCount = render.getLayerCount();
        for (int staffIndex = 0; staffIndex < staffCount; staffIndex++) {
            BarRenderer barRenderer = render.getBarRenderer(barIndex, staffIndex);
            if (barRenderer != null) {
                barRenderer.setNeedsUpdate(true);
            }
        }
        // Yields the current thread twice after flagging, giving other threads a chance to run.
        java.lang.Thread.yield();
        java.lang.Thread.yield();
    }

    public static void invalidateBarContainingBeat(Beat b) {
        // A null beat falls back to the highlighted bar index, or to bar 0 if none is set; a beat
        // uses its own bar's index. Example: null beat with highlightedBarIndex 5 invalidates bar
        // 5.
        invalidateBarIndex(b == null ? highlightedBarIndex >= 0 ? highlightedBarIndex : 0 : b.getParentVoice().getParentBar().getIndex());
    }

    /**
     * Invalidates the old bar before resetting the fields, because with a null beat
     * invalidateBarContainingBeat reads highlightedBarIndex to find that bar.
     */
    public static void clearHighlightedBeat() {
        Beat aBeat = highlightedBeat;
        if (aBeat != null || highlightedBarIndex != -1) {
            invalidateBarContainingBeat(aBeat);
            highlightedBeat = null;
            highlightedBarIndex = -1;
        }
    }

    /**
     * Setting the same non-null beat again does nothing; a null beat is always processed, since it
     * stands for whole-bar highlighting.
     */
    public static void setHighlightedBeat(Beat aBeat, int barIndex) {
        if (aBeat != null && aBeat == highlightedBeat) {
            return;
        }
        // Clears first so the previously highlighted bar is redrawn without its cursor.
        clearHighlightedBeat();
        // The fields are stored before invalidating, so a null beat invalidates the new barIndex.
        highlightedBarIndex = barIndex;
        highlightedBeat = aBeat;
        invalidateBarContainingBeat(aBeat);
    }

    public void setScoreRenderer(ScoreRenderer scoreRenderer) {
        this.scoreRenderer = scoreRenderer;
    }

    public void setNeedsDisplay() {
        this.invalidate();
    }

    public Bar getBar() {
        return bar;
    }

    /**
     * aBar must be non-null. If it has no parent track, the bar is stored but track data and
     * layout are not recomputed.
     */
    public void setBar(Bar aBar) {
        // Setup measure info
        if (bar != aBar) {
            bar = aBar;
        }
        Track tk = aBar.getParentTrack();
        if (tk == null) {
            return;
        }
        trackStringCount = tk.stringCount();
        for (int i = 0; i < trackStringCount; i++) {
            // Get tuning for converting tablature measure
            trackTuning[i] = (Integer) tk.getTuning().get(i);
        }
        trackIsStringed = tk.isStringed();
        trackIsBass = tk.isBass();
        trackIsPitched = tk.isPitched();
        trackIsDrumkit = tk.isDrumkit();

        // Layout below is computed unstretched; setFrame later stretches it.
        widthAspectRatio = 1.0f;

        // Order matters: computeExponent sets the spacing used by every width, computeKeySpacing
        // sets the left offset, and only then can beat positions and the ideal width be computed
        // from them.
        computeAccidentalCountWidth();
        computeExponent();
        computeKeySpacing();
        updateBeatPosition();
        computeIdealWidth();
        computeIdealHeight();

        setNeedsUpdate(true);
    }

    /**
     * Recomputes layout without computeExponent, because only the clef's space changes, not the
     * durations.
     */
    public void considerCleForFirstBarOnSystem(boolean consider) {
        considerCle = consider;
        drawCle = consider;
        widthAspectRatio = 1.0f;
        computeKeySpacing();
        updateBeatPosition();
        computeIdealWidth();
    }

    public int getTrackStringCount() {
        return trackStringCount;
    }

    public void setTrackStringCount(int trackStringCount) {
        this.trackStringCount = trackStringCount;
    }

    public BarRenderer getPreviousBarRenderer() {
        return previousBarRenderer;
    }

    public void setPreviousBarRenderer(BarRenderer previousBarRenderer) {
        this.previousBarRenderer = previousBarRenderer;
    }

    public BarRenderer getNextBarRenderer() {
        return nextBarRenderer;
    }

    public void setNextBarRenderer(BarRenderer nextBarRenderer) {
        this.nextBarRenderer = nextBarRenderer;
    }

    public boolean isConsiderSignature() {
        return considerSignature;
    }

    public void setConsiderSignature(boolean considerSignature) {
        this.considerSignature = considerSignature;
    }

    public void setConsiderAccidental(boolean considerAccidental) {
        this.considerAccidental = considerAccidental;
    }

    public void setDrawAccidental(boolean drawAccidental) {
        this.drawAccidental = drawAccidental;
    }

    /**
     * Recomputes keySpacing only; beat positions and ideal width keep their old values until
     * updateBeatPosition and computeIdealWidth run again.
     */
    public void setAccidentalWidth(float accidentalWidth) {
        this.accidentalWidth = accidentalWidth;
        computeKeySpacing();
    }

    public float getAccidentalWidth() {
        return accidentalWidth;
    }

    public boolean isConsiderCle() {
        return considerCle;
    }

    public void setConsiderCle(boolean considerCle) {
        this.considerCle = considerCle;
    }

    public boolean isDrawSignature() {
        return drawSignature;
    }

    public void setDrawSignature(boolean drawSignature) {
        this.drawSignature = drawSignature;
    }

    public boolean isDrawCle() {
        return drawCle;
    }

    public void setDrawCle(boolean drawCle) {
        this.drawCle = drawCle;
    }

    public boolean isDrawBarNumber() {
        return drawBarNumber;
    }

    public void setDrawBarNumber(boolean drawBarNumber) {
        this.drawBarNumber = drawBarNumber;
    }

    public boolean isLastBar() {
        return lastBar;
    }

    public void setLastBar(boolean lastBar) {
        this.lastBar = lastBar;
    }

    public boolean isLastBarOfSystem() {
        return lastBarOfSystem;
    }

    public void setLastBarOfSystem(boolean lastBarOfSystem) {
        this.lastBarOfSystem = lastBarOfSystem;
    }

    public int getDrawnBarIndex() {
        return drawnBarIndex;
    }

    public void setDrawnBarIndex(int drawnBarIndex) {
        this.drawnBarIndex = drawnBarIndex;
    }

    public int getIdealWidth() {
        return idealWidth;
    }

    public void setIdealWidth(int idealWidth) {
        this.idealWidth = idealWidth;
    }

    public int getIdealHeight() {
        return idealHeight;
    }

    public void setIdealHeight(int idealHeight) {
        this.idealHeight = idealHeight;
    }

    public float getWidthAspectRatio() {
        return widthAspectRatio;
    }

    public void setWidthAspectRatio(float widthAspectRatio) {
        this.widthAspectRatio = widthAspectRatio;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Returns early on an unchanged zoom. Otherwise interSpace is derived again from the unzoomed
     * spacing, and the line offsets, spacing, positions and sizes are rebuilt in the same order as
     * in setBar.
     */
    public void setZoom(float aZoom) {
        if (aZoom == zoom)
            return;

        zoom = aZoom;
        widthAspectRatio = 1.0f;
        interSpace = naturalInterSpace * aZoom;
        updateLineOffsets();
        computeAccidentalCountWidth();
        computeExponent();
        updateBeatPosition();
        computeIdealWidth();
        computeIdealHeight();

        // keySpacing is not recomputed because it stays unscaled and is multiplied by zoom where
        // it is used.
        setNeedsDisplay();
    }

    public float getFirstLineOffset() {
        return firstLineOffset;
    }

    public void setFirstLineOffset(float firstLineOffset) {
        this.firstLineOffset = firstLineOffset;
    }

    public float getLastLineOffset() {
        return lastLineOffset;
    }

    public void setLastLineOffset(float lastLineOffset) {
        this.lastLineOffset = lastLineOffset;
    }

    public float getInterSpace() {
        return interSpace;
    }

    public RectF getSelectionBounds() {
        return selectionBounds;
    }

    public void setStaffIndexAssociated(int aStaffIndexAssociated) {
        staffIndexAssociated = aStaffIndexAssociated;
    }

    /**
     * True when sum equals num written notes of one length from 30 to 1920 ticks, plain, dotted
     * (x1.5) or double dotted (x1.75). Example: three triplet eighths sum to 720 = 240 * 3. The
     * multiplications happen in int arithmetic, so the dotted products are truncated.
     */
    public static boolean sumIsValidTupletForNumerator(float sum, int num) {
        int[] durations = new int[]{30, 60, 120, 240, 480, 960, 1920};
        for (int i = 0; i < 7; i++) {
            if (sum == durations[i] * num)
                return true;
            if (sum == durations[i] * num * 3 / 2)
                return true;
            if (sum == durations[i] * num * 7 / 4)
                return true;
        }
        return false;
    }

    protected void computeAccidentalCountWidth() {

    }

    protected void drawStringsWithContextAndStringCount(int count, Canvas context) {

    }

    /**
     * Maps 1 to 4 flags to a glyph; any other count, including 0, gets the quadruple flag.
     */
    protected static FontElement fontElementFlagForFlagCount(int count) {
        switch (count) {
            case 1:
                return FontElement.FLAG;
            case 2:
                return FontElement.DOUBLE_FLAG;
            case 3:
                return FontElement.TRIPLE_FLAG;
            case 4:
                return FontElement.QUADRUPLE_FLAG;
        }
        return FontElement.QUADRUPLE_FLAG;
    }

    /**
     * Same mapping for down stems, whose flags hang below the tip.
     */
    protected static FontElement invertedFontElementFlagForFlagCount(int count) {
        switch (count) {
            case 1:
                return FontElement.INVERTED_FLAG;
            case 2:
                return FontElement.INVERTED_DOUBLE_FLAG;
            case 3:
                return FontElement.INVERTED_TRIPLE_FLAG;
            case 4:
                return FontElement.INVERTED_QUADRUPLE_FLAG;
        }
        return FontElement.INVERTED_QUADRUPLE_FLAG;
    }

    /**
     * Draws only the numerator, centred by shifting left half a scaled interspace. In notepad mode
     * the size ignores factor (1.7 * 0.4) and the text is skewed. The y shift is orientation when
     * positive and 3 * orientation otherwise, e.g. -3 gives -9, which moves up-stem numbers
     * farther above the tips.
     */
    public void drawSingleNoteTupletAtAndDenominatorWithOffsetAndFactor(Canvas context, PointF anchor, int num, int den, int orientation, float factor, int voice) {
        float fontRatio = 1.7f * factor;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(NOTE_COLOR);
        if (notepadMode()) {
            fontRatio = 1.7f * 0.4f;
            paint.setTextSkewX(-0.25f);
        }
        paint.setTextSize(fontRatio * interSpace);
        FontManager.drawText(context, num + "", anchor.x - interSpace * factor / 2, anchor.y + (orientation > 0 ? 1 : 3) * orientation, paint);
    }

    /**
     * Draws a bracket between two tips: short end hooks from orientation to 2 * orientation past
     * each tip, and two slanted arms that stop interSpace * factor on either side of the midpoint,
     * leaving a gap for the number. slope holds dy per unit dx.
     */
    public void drawMultipleNotesTupletFromToWithNumeratorAndDenominatorWithOffsetAndFactor(Canvas context, PointF from, PointF to, int num, int den, int orientation, float factor, int voice) {
        PointF anchor = new PointF((from.x + to.x) / 2, (from.y + to.y) / 2);
        PointF slope = new PointF(1, (to.y - from.y) / (to.x - from.x));

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(NOTE_COLOR);

        context.drawLine(from.x, from.y + orientation, from.x, from.y + 2 * orientation, paint);
        context.drawLine(from.x, from.y + 2 * orientation, anchor.x - slope.x * interSpace * factor, anchor.y + 2 * orientation - slope.y * interSpace * factor, paint);
        context.drawLine(anchor.x + slope.x * interSpace * factor, anchor.y + 2 * orientation + slope.y * interSpace * factor, to.x, to.y + 2 * orientation, paint);
        context.drawLine(to.x, to.y + 2 * orientation, to.x, to.y + orientation, paint);
        float fontRatio = 1.7f * factor;
        if (notepadMode()) {
            fontRatio = 1.7f * 0.4f;
            paint.setTextSkewX(-0.25f);
        }
        paint.setTextSize(fontRatio * interSpace);
        // Centres the smaller number in the gap: with interSpace 10 and factor 0.6, offset is 2,
        // so the text starts 3 pixels left of the midpoint.
        float offset = interSpace * (1 - factor) / 2;
        FontManager.drawText(context, num + "", anchor.x - interSpace / 2 + offset, anchor.y + (orientation > 0 ? 1 : 3) * orientation * factor, paint);
    }

    /**
     * Only drawn while playing. With no highlighted beat the cursor sits in the middle of the
     * highlighted bar; otherwise it sits at the beat's x, and only if that beat belongs to this
     * bar.
     */
    public void drawCursor(Canvas context) {
        boolean wholeBar = false;
        if (highlightedBeat == null) {
            if (highlightedBarIndex < 0 || highlightedBarIndex != getBar().getIndex()) {
                return;
            }
            wholeBar = true;
        }

        PlayerActivity playerActivity = PlayerActivity.getInstance();
        if (playerActivity == null || !playerActivity.isPlaying()) {
            return;
        }

        // The cursor is 30 * zoom wide, with 7-pixel corner radii, and inset vertically by a
        // quarter of spacingFactor.
        float cursorWidth = zoom * 30.0f;
        float r = spacingFactor / 4.f;
        RectF bounds = getBounds();
        float cursorX;
        if (wholeBar) {
            cursorX = bounds.width() / 2.f;
        } else {
            if (highlightedBeat.getParentVoice().getParentBar().getIndex() != bar.getIndex()) {
                return;
            }
            cursorX = computeXCoordinateOfBeat(highlightedBeat);
        }
        paint.setColor(BACKGROUND_LOOP);
        float halfWidth = cursorWidth / 2.f;
        context.drawRoundRect(new RectF(cursorX - halfWidth, bounds.top + r, cursorX + halfWidth, bounds.bottom - r), 7.f, 7.f, paint);
    }

    /**
     * Colour of a voice's marks: the voice being worked on in the note colour, the others in the
     * secondary voice colour.
     */
    protected int colorOfVoice(int voiceIndex) {
        return voiceIndex == voiceHighlighted ? NOTE_COLOR : SECONDARY_VOICE_COLOR;
    }

    /**
     * Flags (or beams) a beat needs: 1 for an eighth, 2 for a sixteenth, 0 for a quarter or longer.
     */
    protected static int flagCountOfBeat(Beat aBeat) {
        // Relies on rhythm values rising by one for each halving of duration; the clamp gives 0
        // for a half or whole note.
        return Math.max(0, aBeat.getRhythm().value() - Beat.RhythmValue.NOTEVALUE_QUARTER.value());
    }

    /**
     * Beams group eighths and shorter by beat: a dotted quarter (720 ticks) in 6/8, 9/8 and 12/8,
     * a quarter (480) otherwise.
     */
    protected int beamGroupTicks() {
        // A null master bar gives 480. Any x/8 with x divisible by 3 groups by 720, so 3/8 does
        // too, while 4/8 gives 480.
        MasterBar m = bar.masterBar();
        if (m != null && m.getSigDenominator() == 8 && m.getSigNumerator() % 3 == 0)
            return 720;
        return 480;
    }

    /**
     * Tuplet group number of each beat, -1 outside a tuplet. A group closes when the written
     * lengths of its beats (without the tuplet ratio) make a whole tuplet, as
     * sumIsValidTupletForNumerator tells: three triplet eighths give 720 = 240 * 3.
     */
    protected static int[] tupletGroupsOfBeats(List<Beat> beats) {
        // Multipliers for 0, 1 and 2 dots; more than two dots are treated as two.
        float[] dotFactors = {1.f, 1.5f, 1.75f};
        int[] groups = new int[beats.size()];
        int group = -1;
        boolean open = false;
        float sum = 0;
        for (int i = 0; i < beats.size(); i++) {
            Beat aBeat = beats.get(i);
            int num = aBeat.getTupletNum();
            groups[i] = -1;
            // A beat with no tuplet, or a ratio of 1 such as 3:3, closes any open group.
            if (num <= 1 || num == aBeat.getTupletDen()) {
                open = false;
                continue;
            }
            Beat previous = i > 0 ? beats.get(i - 1) : null;
            // At i = 0 the group is never open, so previous is only read when it exists. A change
            // of ratio starts a new group even if the last one never filled.
            if (!open || previous.getTupletNum() != num || previous.getTupletDen() != aBeat.getTupletDen()) {
                group++;
                sum = 0;
                open = true;
            }
            groups[i] = group;
            // 7680 >> value gives the written length in ticks, the eighth giving 240 as in the
            // example above.
            sum += (7680 >> aBeat.getRhythm().value()) * dotFactors[Math.min(2, aBeat.getDots())];
            // Once a group fills, the next beat with the same ratio starts a new group: six
            // triplet eighths become groups 0,0,0,1,1,1.
            if (sumIsValidTupletForNumerator(sum, num)) {
                open = false;
            }
        }
        return groups;
    }

    /**
     * Draws the stems of a voice's beats from baseY (the note farthest from the tip) to tipY,
     * joins the beamed beats with beams at one height, puts flags on the others, and marks the
     * tuplets past the tips. Arrays follow the voice's beats; x and tipY are also given for
     * beats without a stem (rests, whole notes), for the tuplet marks.
     */
    protected void drawStemsOfVoice(Canvas ctx, Voice voice, float[] x, float[] baseY, float[] tipY, boolean[] hasStem, boolean up, int color) {
        // x is rewritten in place to pixel centres and tipY to the tip actually drawn, so callers
        // see the beamed heights afterwards.
        List<Beat> beats = voice.getBeats();
        int count = beats.size();
        int[] tuplets = tupletGroupsOfBeats(beats);
        int groupTicks = beamGroupTicks();
        boolean[] beamedWithNext = new boolean[count];
        // Like the barlines, stems lie on pixel centres.
        for (int i = 0; i < count; i++)
            x[i] = (float) Math.floor(x[i]) + 0.5f;
        // Two neighbours are beamed only when both have stems, both have flags and neither is a
        // grace note. Inside a tuplet they must share its group. Otherwise they must fall in the
        // same beam group: with 480 ticks, times 0 and 240 share group 0, but 240 and 480 do not.
        for (int i = 0; i + 1 < count; i++) {
            Beat a = beats.get(i), b = beats.get(i + 1);
            if (!hasStem[i] || !hasStem[i + 1] || flagCountOfBeat(a) == 0 || flagCountOfBeat(b) == 0 || a.isGraceNote() || b.isGraceNote())
                continue;
            beamedWithNext[i] = tuplets[i] >= 0 || tuplets[i + 1] >= 0 ? tuplets[i] == tuplets[i + 1]
                    : a.getDrawingTime() / groupTicks == b.getDrawingTime() / groupTicks;
        }

        float beamThickness = interSpace / 2.f;
        // beamStep moves each further beam level toward the notes: down the screen for up stems,
        // up for down stems.
        float beamStep = interSpace * 0.75f * (up ? 1 : -1);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        int first = 0;
        // beamedWithNext is never true for the last beat, so the inner while always stops inside
        // the array.
        while (first < count) {
            int last = first;
            while (beamedWithNext[last])
                last++;
            // The beam of a group lies at the tip farthest from the notes.
            float beamY = tipY[first];
            for (int i = first; i <= last; i++)
                beamY = up ? Math.min(beamY, tipY[i]) : Math.max(beamY, tipY[i]);
            for (int i = first; i <= last; i++) {
                if (!hasStem[i])
                    continue;
                // A lone beat keeps its own tip; every stem in a beamed group stretches to the
                // beam.
                float tip = first == last ? tipY[i] : beamY;
                tipY[i] = tip;
                // Stems are drawn without anti-aliasing, like the staff lines, so they stay sharp.
                paint.setAntiAlias(false);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Stylesheet.stemThickness());
                ctx.drawLine(x[i], baseY[i], x[i], tip, paint);
                paint.setAntiAlias(true);
                int flags = flagCountOfBeat(beats.get(i));
                // Flags only go on beats with no beam partner.
                if (first == last && flags > 0) {
                    FontElement flag = up ? fontElementFlagForFlagCount(flags) : invertedFontElementFlagForFlagCount(flags);
                    drawFontElementAtPoint(ctx, flag, new PointF(x[i], tip));
                }
            }
            paint.setStyle(Paint.Style.FILL);
            // For each level of beat i, a full beam joins the next beat if that beat also reaches
            // the level. Otherwise a stub is drawn only when the previous beat does not reach it
            // either, so a level already joined from the left gets no stub. Down-stem beams grow
            // upward from y.
            for (int i = first; i < last; i++) {
                int flags = flagCountOfBeat(beats.get(i));
                for (int level = 0; level < flags; level++) {
                    float y = beamY + level * beamStep;
                    float top = up ? y : y - beamThickness;
                    if (flagCountOfBeat(beats.get(i + 1)) > level) {
                        ctx.drawRect(x[i], top, x[i + 1], top + beamThickness, paint);
                    } else if (i == first || flagCountOfBeat(beats.get(i - 1)) <= level) {
                        // A level no neighbour shares gets a short stub toward the next beat.
                        ctx.drawRect(x[i], top, x[i] + interSpace, top + beamThickness, paint);
                    }
                }
            }
            // The last beat's own deeper levels point back toward the previous beat.
            if (first < last) {
                int lastFlags = flagCountOfBeat(beats.get(last));
                for (int level = flagCountOfBeat(beats.get(last - 1)); level < lastFlags; level++) {
                    float y = beamY + level * beamStep;
                    float top = up ? y : y - beamThickness;
                    ctx.drawRect(x[last] - interSpace, top, x[last], top + beamThickness, paint);
                }
            }
            first = last + 1;
        }

        // Tuplet numbers sit past the tips, bracketed over more than one beat.
        int orientation = (int) (up ? -interSpace / 3 : interSpace / 3);
        float margin = up ? -interSpace / 2 : interSpace / 2;
        for (int i = 0; i < count; i++) {
            // Only the first beat of each group starts a mark; j runs to the group's last beat,
            // which may be a rest since groups include beats without stems.
            if (tuplets[i] < 0 || (i > 0 && tuplets[i - 1] == tuplets[i]))
                continue;
            int j = i;
            while (j + 1 < count && tuplets[j + 1] == tuplets[i])
                j++;
            Beat aBeat = beats.get(i);
            if (i == j) {
                drawSingleNoteTupletAtAndDenominatorWithOffsetAndFactor(ctx, new PointF(x[i], tipY[i] + margin), aBeat.getTupletNum(), aBeat.getTupletDen(), orientation, 0.6f, voice.getIndex());
            } else {
                drawMultipleNotesTupletFromToWithNumeratorAndDenominatorWithOffsetAndFactor(ctx, new PointF(x[i], tipY[i] + margin), new PointF(x[j], tipY[j] + margin), aBeat.getTupletNum(), aBeat.getTupletDen(), orientation, 0.6f, voice.getIndex());
            }
        }
    }

    /**
     * Arc from x1 to x2 bulging up (above) or down from y, for ties and hammer-ons.
     */
    protected void drawArc(Canvas ctx, float x1, float x2, float y, boolean above, int color) {
        // Stroke is at least 1 pixel. The control point lies one interspace from y, so the curve's
        // peak is half an interspace from y.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.f, interSpace / 8.f));
        Path path = new Path();
        path.moveTo(x1, y);
        path.quadTo((x1 + x2) / 2, y + (above ? -interSpace : interSpace), x2, y);
        ctx.drawPath(path, paint);
    }

    /**
     * Selection box of a beat: from just before it to just before the next beat, full height.
     */
    protected RectF beatBoxOfFullHeight(Beat aBeat) {
        // Starts one interspace left of the beat and spans pixelWidthForBeat, so it ends one
        // interspace before where the next beat would start.
        float x = computeXCoordinateOfDrawingTickOfVoice(aBeat.getDrawingTime(), aBeat.getParentVoice().getIndex());
        return new RectF(x - interSpace, 0, x - interSpace + pixelWidthForBeat(aBeat), getBounds().height());
    }

    /**
     * Staff or string lines, one interspace apart from the first line offset, on pixel centres.
     */
    protected void drawStaffLines(int count, Canvas context) {
        // Uses the current paint, so callers must set colour and stroke first.
        float width = getBounds().width();
        for (int i = 0; i < count; i++) {
            float y = firstLineOffset + i * interSpace + .5f;
            context.drawLine(0, y, width, y, paint);
        }
    }

    /**
     * Paint order matters: the loop fill goes first so lines and signs are drawn on top of it.
     */
    public void drawBarWithContextAndStringCount(RectF bounds, Canvas context, int aStringCount) {
        inALoop = false;
        computeSelectionBoundsToDraw(bounds);

        PlayerActivity playerActivity = PlayerActivity.getInstance();
        if (inALoop && playerActivity != null) {
            if (playerActivity.isSelectionDisplayed()) {
                paint.setColor(BACKGROUND_LOOP);
                paint.setStyle(Paint.Style.FILL);
                context.drawRect(selectionBounds, paint);
                // Reset after the fill so the stroke settings below start from defaults.
                paint.reset();
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(STAFFLINE_COLOR);
        paint.setStrokeWidth(Stylesheet.staffLineThickness());

        // y0 and y1 are the centres of the first and last lines: 6 strings with offset 10 and
        // interSpace 10 give 10.5 and 60.5.
        float y0 = firstLineOffset + 0.5f;
        float y1 = y0 + (aStringCount - 1) * interSpace;

        drawStringsWithContextAndStringCount(aStringCount, context);

        paint.setColor(NOTE_COLOR);
        // Each barline reaches barSignsOffset interspaces beyond the outer lines.
        context.drawLine(0.5f, y0 - barSignsOffset * interSpace, 0.5f, y1 + barSignsOffset * interSpace, paint);

        // A right barline is drawn at the end of the score or of a system, except in notepad mode;
        // on a tablet a system end that is not the score end still gets one.
        boolean drawBothVerticals = (lastBar || lastBarOfSystem) && !notepadMode();
        if (!drawBothVerticals && lastBarOfSystem && scoreRenderer.isTablet() && !lastBar) {
            drawBothVerticals = true;
        }
        if (drawBothVerticals) {
            // Places the line on the centre of the last whole pixel column: width 200.4 gives
            // 199.5.
            float rightBarPosition = (float) Math.floor(bounds.width() - 1.f) + 0.5f;
            context.drawLine(rightBarPosition, y0 - barSignsOffset * interSpace, rightBarPosition, y1 + barSignsOffset * interSpace, paint);
        }

        // A second thin line, DOUBLE_BAR_X_SPACING from the right edge, marks that the next bar
        // starts a section, unless this bar ends a repeat, which draws its own sign.
        MasterBar m = bar.masterBar();
        if (m != null) {
            Score aScore = bar.getParentTrack().getParentScore();
            boolean nextMeasureInSection = bar.getIndex() + 1 < aScore.barCount();
            if (nextMeasureInSection) {
                if (aScore.sectionAtBarIndex(bar.getIndex() + 1) == null) {
                    nextMeasureInSection = false;
                }
            }
            if (!m.isRepeatEnd() && nextMeasureInSection) {
                float rightBarPosition = (float) Math.floor(bounds.width() - zoom * DOUBLE_BAR_X_SPACING) + 0.5f;
                context.drawLine(rightBarPosition, y0 - barSignsOffset * interSpace, rightBarPosition, y1 + barSignsOffset * interSpace, paint);
            }
        }
        if (lastBar && !notepadMode()) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            float x = bounds.width() - zoom * REPEAT_BAR_X_SPACING;
            float x2 = bounds.width() - zoom * FINAL_BAR_X_SPACING;
            context.drawRect(x, y0 - barSignsOffset * interSpace, bounds.width(), y1 + barSignsOffset * interSpace, paint);
            context.drawLine(x2, y0 - barSignsOffset * interSpace, x2, y1 + barSignsOffset * interSpace, paint);
            paint.setStyle(Paint.Style.STROKE);
        }
        // Glyph size is interSpace * ratio = 14 * zoom whatever the staff spacing. Simile 1
        // centres a one-bar mark; simile 2 centres the double mark on the barline shared by the
        // two bars, at the right edge of the first and the left edge of the second.
        float simileMarkSize = zoom * 14.f;
        if (bar.getSimile() == 1) {
            PointF center = new PointF(bounds.left + bounds.width() / 2.f, firstLineOffset + interSpace * (aStringCount - 1) / 2.0f);
            drawFontElementAtPointWithRatio(context, FontElement.SIMILEMARK, center, simileMarkSize / interSpace);
        }
        if (bar.getSimile() == 2) {
            PointF center;
            if (bar.isSecondSimileOfDouble()) {
                center = new PointF(bounds.left, firstLineOffset + interSpace * (aStringCount - 1) / 2.0f);
            } else {
                center = new PointF(bounds.left + bounds.width(), firstLineOffset + interSpace * (aStringCount - 1) / 2.0f);
            }
            drawFontElementAtPointWithRatio(context, FontElement.SIMILEMARK_DOUBLE, center, simileMarkSize / interSpace);
        }
        if (drawBarNumber && drawnBarIndex > 0) {
            // Don't draw bar number if a repeat end of the previous bar is drawn on the same system
            boolean previousBarNeedsRepeatWidth = false;
            if (m != null) {
                MasterBar m2 = m.getPrevSibiling();
                if (m2 != null && m2.isRepeatEnd()) {
                    // If the previous bar ends its system, its repeat sign is on another line, so
                    // the number is still drawn.
                    if (!previousBarIsLastOfSystem()) {
                        previousBarNeedsRepeatWidth = true;
                    }
                }
            }
            if (!previousBarNeedsRepeatWidth) {
                float barNumFontSize = zoom * 10.f;
                paint.setTextSize(barNumFontSize);
                paint.setColor(STAFFLINE_COLOR);
                paint.setStyle(Paint.Style.FILL);
                String numberString = "" + drawnBarIndex;
                paint.setAntiAlias(true);
                // The number sits just right of the reserved key spacing, one font size plus a
                // pixel above the first line, shifted by textualSignsYOffset interspaces.
                FontManager.drawText(context, numberString, bounds.left + keySpacing * widthAspectRatio * zoom + 2.0f, y0 - barNumFontSize - 1.0f + textualSignsYOffset * interSpace, paint);
                paint.setAntiAlias(false);
            }
        }

        // Repeat and double-bar signs are drawn last so they cover the plain barlines.
        drawBarRepeatSignsWithContextAndStringCount(bounds, context, aStringCount);

    }

    /**
     * Zero ticks give no width. In notepad mode on a phone every beat gets the same fixed
     * interval, unscaled. Otherwise, for example, exponent 0.5, shortestNote 240 and spacingFactor
     * 27.5616 give 27.56 for 240 ticks and 38.98 for 480, before aspect and zoom scaling.
     */
    public float pixelWidthForTickLength(int bcd) {
        if (bcd == 0) {
            return 0.f;
        }
        if (notepadMode()) {
            if (!scoreRenderer.isTablet()) {
                return NotePadConstants.STATIC_BEAT_INTERVAL;
            }
        }
        float result = (float) (spacingFactor * Math.pow((double) bcd / shortestNote, exponent));
        if (exponent != 1.f && result < MINIMAL_SPACE) {
            return MINIMAL_SPACE * widthAspectRatio * zoom;
        }
        return result * widthAspectRatio * zoom;
    }

    public float pixelWidthForBeat(Beat aBeat) {
        return pixelWidthForTickLength(aBeat.getDrawingDuration());
    }

    /**
     * Walks forward or back one renderer per bar of index difference; returns null if the chain
     * ends first.
     */
    BarRenderer barRendererAtIndex(int index) {
        int diff = index - bar.getIndex();
        BarRenderer r = this;

        if (diff >= 0) {
            while (diff-- > 0 && r != null)
                r = r.nextBarRenderer;
            return r;
        } else {
            diff = -diff;
            while (diff-- > 0 && r != null)
                r = r.previousBarRenderer;
            return r;
        }
    }

    /**
     * Forward, adds the widths of this renderer and each following one until the target: index + 2
     * gives width(this) + width(next). Backward, subtracts the preceding renderers' widths. If the
     * chain ends early, the partial sum is returned.
     */
    public float barRendererOffsetForBarIndex(int index) {
        int diff = index - bar.getIndex();
        float r = 0.f;
        BarRenderer bRenderer = this;

        if (diff >= 0) {
            while (diff-- > 0) {
                r += bRenderer.frame.width();
                bRenderer = bRenderer.nextBarRenderer;
                if (bRenderer == null) {
                    return r;
                }
            }
            return r;
        } else {
            diff = -diff;
            while (diff-- > 0) {
                bRenderer = bRenderer.previousBarRenderer;
                if (bRenderer == null) {
                    return r;
                }
                r -= bRenderer.frame.width();
            }
            return r;
        }
    }

    /**
     * A tick that starts a beat returns that beat's stored x, floored. Any other tick is placed by
     * walking the voice again and interpolating linearly between beat starts, clamped to
     * 0..barWidth.
     */
    public float computeXCoordinateOfDrawingTickOfVoiceInterpolatingToNextBar(int tick, int voice, boolean interpolateToNextBar) {
        float r = 0.f;
        if (bar == null)
            return r;
        // Trivial case
        if (!bar.isVoiceEmpty(voice)) {
            for (Beat aBeat : bar.getVoiceAtIndex(voice).getBeats()) {
                if (aBeat.getDrawingTime() == tick)
                    return (float) Math.floor(aBeat.getxPosition());
            }
        }
        // With interpolation on, the range reaches past this frame by the next bar's first beat x,
        // so ticks after the last beat move toward that beat.
        float barWidth = frame.width() + (nextBarRenderer != null && interpolateToNextBar ? nextBarRenderer.computeXCoordinateOfFirstBeatOfVoice(voice) : 0.f);

        // Start x matches updateBeatPosition: scaled margin plus key spacing, plus the width for
        // the gap before the earliest beat of any voice.
        float currentX = (MARGIN_BEGINNING + keySpacing) * widthAspectRatio * zoom + pixelWidthForTickLength(-bar.firstIntervoiceDrawingTick());

        Voice currentVoiceData = bar.getVoiceAtIndex(voice);
        if (currentVoiceData != null) {
            Beat firstBeat = currentVoiceData.firstBeat();
            // A first beat carrying a chord diagram, when diagrams are drawn in the score, pushes
            // the voice start right by a third of that beat's width.
            if (firstBeat != null && firstBeat.chord() != null && firstBeat.chord().isUseDragram() && scoreRenderer.isDrawDiagramsInScore()) {
                currentX += pixelWidthForBeat(firstBeat) * 1.f / 3.f;
            }
        }

        // Empty bar case
        if (bar.isVoiceEmpty(voice)) {
            // Empty voice: the tick maps linearly over the bar. Example: start 30, barWidth 230,
            // tick 960 of 1920 gives 130. The master bar must exist here.
            return Math.max(0, Math.min(barWidth, currentX + (barWidth - currentX) * tick / bar.masterBar().lengthInTicks()));
        }

        int prevBeatTick = 0;
        float previousX = 0;
        for (Beat aBeat : bar.getVoiceAtIndex(voice).getBeats()) {
            int time = aBeat.getDrawingTime();
            if (tick == time) {
                return currentX;
            }
            if (time > tick) {
                // The divisor is at least 1, so beats at equal times cannot divide by zero. Before
                // the first beat, interpolation starts from x 0 at tick 0.
                float tickRatio = ((float) tick - (float) prevBeatTick) / (float) (time < prevBeatTick + 1 ? 1 : time - prevBeatTick);
                return (float) Math.floor(Math.max(0, Math.min(barWidth, previousX + (currentX - previousX) * tickRatio)));
            } else {
                previousX = currentX;
                currentX += pixelWidthForBeat(aBeat);
                prevBeatTick = time;
            }
        }
        // Last resort
        Beat lastBeat = bar.getVoiceAtIndex(voice).lastBeat();
        int time = lastBeat.getDrawingTime();
        int lastBeatTickLength = lastBeat.getDrawingDuration();

        float tickRatio = ((float) tick - (float) prevBeatTick) / ((float) (time + lastBeatTickLength - prevBeatTick <= 1 ? 1 : time + lastBeatTickLength - prevBeatTick));
        return (float) Math.floor(Math.max(0, Math.min(barWidth, previousX + (barWidth - previousX) * tickRatio)));
    }

    public float computeXCoordinateOfDrawingTickOfVoice(int tick, int voice) {
        return computeXCoordinateOfDrawingTickOfVoiceInterpolatingToNextBar(tick, voice, false);
    }

    /**
     * An empty or missing voice returns the position where its first beat would go.
     */
    public float computeXCoordinateOfFirstBeatOfVoice(int voice) {
        Voice voiceData = bar.getVoiceAtIndex(voice);
        if (voiceData == null || voiceData.beatCount() == 0) {
            return (MARGIN_BEGINNING + keySpacing) * widthAspectRatio * zoom + pixelWidthForTickLength(-bar.firstIntervoiceDrawingTick());
        }
        return voiceData.firstBeat().getxPosition();
    }

    public float computeXCoordinateOfLastBeatOfVoice(int voice) {
        Voice voiceData = bar.getVoiceAtIndex(voice);
        if (voiceData == null || voiceData.beatCount() == 0) {
            return (MARGIN_BEGINNING + keySpacing) * widthAspectRatio * zoom + pixelWidthForTickLength(-bar.firstIntervoiceDrawingTick());
        }
        return voiceData.lastBeat().getxPosition();
    }

    /**
     * Gives the beat's x relative to this renderer's left edge, even when the beat lies in another
     * bar of the chain.
     */
    public float computeXCoordinateOfBeat(Beat aBeat) {
        float barPosition = barRendererOffsetForBarIndex(aBeat.getParentVoice().getParentBar().getIndex());
        return aBeat.getxPosition() + barPosition;
    }

    public void drawFontElementCenteredAtPoint(Canvas ctxt, FontElement fe, PointF destPoint) {
        RectF gb = bboxOfFontElement(fe);
        // Subtracting the glyph box's centre puts the box's middle, not the glyph origin, on the
        // point.
        PointF p = new PointF(destPoint.x - (gb.left + gb.width() / 2), destPoint.y - (gb.top + gb.height() / 2)); // Center on point
        drawFontElementAtPoint(ctxt, fe, p);
    }

    public void drawFontElementCenteredAtPointWithRatio(Canvas ctxt, FontElement fe, PointF destPoint, float ratio) {
        RectF gb = bboxOfFontElementWithRatio(fe, ratio);
        PointF p = new PointF(destPoint.x - (gb.left + gb.width() / 2), destPoint.y - (gb.top + gb.height() / 2)); // Center on point
        drawFontElementAtPointWithRatio(ctxt, fe, p, ratio);
    }

    public void drawFontElementAtPoint(Canvas ctxt, FontElement fe, PointF destPoint) {
        FontManager.sharedFontManager().drawFontElementAtPointOfSize(ctxt, fe, destPoint, FONTSIZE());
    }

    public void drawFontElementAtPointWithRatio(Canvas ctxt, FontElement fe, PointF destPoint, float ratio) {
        FontManager.sharedFontManager().drawFontElementAtPointOfSize(ctxt, fe, destPoint, FONTSIZE() * ratio);
    }

    public PointF leftAnchorOfFontElement(FontElement fe) {
        return FontManager.sharedFontManager().leftAnchorOfFontElementForSize(fe, FONTSIZE());
    }

    public PointF rightAnchorOfFontElement(FontElement fe) {
        return FontManager.sharedFontManager().rightAnchorOfFontElementForSize(fe, FONTSIZE());
    }

    public RectF bboxOfFontElement(FontElement fe) {
        return FontManager.sharedFontManager().bboxOfFontElementForSize(fe, FONTSIZE());
    }

    public PointF leftAnchorOfFontElementWithRatio(FontElement fe, float ratio) {
        return FontManager.sharedFontManager().leftAnchorOfFontElementForSize(fe, FONTSIZE() * ratio);
    }

    public PointF rightAnchorOfFontElementWithRatio(FontElement fe, float ratio) {
        return FontManager.sharedFontManager().rightAnchorOfFontElementForSize(fe, FONTSIZE() * ratio);
    }

    public RectF bboxOfFontElementWithRatio(FontElement fe, float ratio) {
        return FontManager.sharedFontManager().bboxOfFontElementForSize(fe, FONTSIZE() * ratio);
    }

    /**
     * Places both the first and last line offsets one interspace from the edges; subclasses may
     * replace this.
     */
    protected void updateLineOffsets() {
        lastLineOffset = firstLineOffset = interSpace;
    }

    /**
     * Stores x positions on the beats of up to four voices. Each voice starts after the width of
     * its first beat's distance from the bar's earliest beat, so a voice entering later starts
     * further right; each next beat follows after the previous beat's width.
     */
    public void updateBeatPosition() {
        int voiceBarIndex, totalVoices = 4;
        Voice voiceData;
        float currentX;
        if (bar == null)
            return;
        for (voiceBarIndex = 0; voiceBarIndex < totalVoices; voiceBarIndex++) {
            voiceData = bar.getVoiceAtIndex(voiceBarIndex);
            if (voiceData != null) {
                if (voiceData.beatCount() == 0)
                    continue;
                Beat firstBeat = voiceData.firstBeat();
                currentX = (MARGIN_BEGINNING + keySpacing) * widthAspectRatio * zoom + pixelWidthForTickLength(firstBeat.getDrawingTime() - bar.firstIntervoiceDrawingTick());

                for (Beat aBeat : voiceData.getBeats()) {
                    aBeat.setxPosition(currentX);
                    currentX += pixelWidthForBeat(aBeat);
                }
            }
        }
    }

    /**
     * Example: clef, signature and repeat begin reserve 46 + 40 + 20 = 106 unscaled pixels. A null
     * bar leaves 0.
     */
    public void computeKeySpacing() {
        keySpacing = 0.f;
        if (bar == null)
            return;
        if (considerCle)
            keySpacing += KEY_SIZE;
        if (considerSignature)
            keySpacing += SIGNATURE_SIZE;
        if (considerAccidental)
            keySpacing += accidentalWidth;
        MasterBar m = bar.masterBar();
        if (m != null) {
            if (m.isRepeatBegin())
                keySpacing += REPEAT_SIZE;
        }
    }

    /**
     * Notepad mode is the score's editable mode; without a renderer or score it is off.
     */
    public boolean notepadMode() {
        if (scoreRenderer != null && (scoreRenderer.getScore() != null)) {
            return scoreRenderer.getScore().isEditableMode();
        }
        return false;
    }

    /**
     * Bar 0 always starts a system. Elsewhere only a tablet asks the previous renderer whether it
     * ended a system; otherwise false.
     */
    protected boolean firstBarOfSystem() {
        if (bar.getIndex() == 0)
            return true;
        if (previousBarRenderer != null && scoreRenderer.isTablet()) {
            return previousBarRenderer.lastBarOfSystem;
        }
        return false;
    }

    private boolean previousBarIsLastOfSystem() {
        return previousBarRenderer != null ? previousBarRenderer.lastBarOfSystem : false;
    }

    /**
     * Defaults apply when there is no bar. Otherwise it scans the bar at this index on every staff
     * of the track, in up to four voices, for the shortest drawn duration, skipping grace notes.
     */
    protected void computeExponent() {
        exponent = 0.5f;
        shortestNote = 1920;
        spacingFactor = 45.936f;
        if (bar != null) {
            int voiceBarIndex, totalVoices = 4, totalVoicesCount = 0;
            Voice voiceData;
            Beat previousBeat;
            for (int staffIndex = 0; (staffIndex < bar.getParentTrack().getStaffCount()); staffIndex++) {
                Bar b = bar.getParentTrack().getBarAtIndexAndStaffIndex(bar.getIndex(), staffIndex);
                if (b != null) {
                    for (voiceBarIndex = 0; voiceBarIndex < totalVoices; voiceBarIndex++) {
                        voiceData = b.getVoiceAtIndex(voiceBarIndex);
                        if (voiceData != null) {
                            totalVoicesCount++;
                            for (Beat aBeat : voiceData.getBeats()) {
                                // In notepad mode the last beat of the last bar is excluded; the
                                // beat before it stands in for its duration.
                                boolean isNotepadBeat = notepadMode() && lastBar && aBeat == voiceData.lastBeat();
                                if (!aBeat.isGraceNote() && !isNotepadBeat) {
                                    shortestNote = Math.min(shortestNote, aBeat.getDrawingDuration());
                                } else {
                                    if (isNotepadBeat) {
                                        previousBeat = aBeat.previousBeat();
                                        if (previousBeat != null) {
                                            shortestNote = Math.min(shortestNote, previousBeat.getDrawingDuration());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // More than one non-null voice across the staves, even an empty one, switches to
            // linear spacing.
            if (totalVoicesCount > 1)
                exponent = 1.0f;

            // Later checks override earlier ones, so the smallest threshold reached wins:
            // shortestNote 120 gives 22.968.
            if (shortestNote <= 480.f) {
                spacingFactor = 38.28f;
            }
            if (shortestNote <= 240.f) {
                spacingFactor = 27.5616f;
            }
            if (shortestNote <= 120.f) {
                spacingFactor = 22.968f;
            }
            if (shortestNote <= 60.f) {
                spacingFactor = 18.374401f;
            }
        }
    }

    /**
     * The widest of the four voices plus MARGIN_END, at least 60, truncated to int. A missing
     * voice still counts its start offset.
     */
    protected void computeIdealWidth() {
        int voiceBarIndex, totalVoices = 4;
        float totalWidth = 0;
        Voice voiceData;
        if (bar == null)
            return;
        for (voiceBarIndex = 0; voiceBarIndex < totalVoices; voiceBarIndex++) {
            voiceData = bar.getVoiceAtIndex(voiceBarIndex);
            float currentVoiceWidth = (MARGIN_BEGINNING + keySpacing) * widthAspectRatio * zoom + pixelWidthForTickLength(-bar.firstIntervoiceDrawingTick());
            if (voiceData != null) {
                for (Beat aBeat : voiceData.getBeats()) {
                    currentVoiceWidth += pixelWidthForBeat(aBeat);
                }
            }
            totalWidth = Math.max(totalWidth, currentVoiceWidth + MARGIN_END);
        }
        idealWidth = (int) (totalWidth < MINIMAL_BAR_WIDTH ? MINIMAL_BAR_WIDTH : totalWidth);
    }

    protected void computeIdealHeight() {
        if (bar == null)
            return;
        idealHeight = 80;
    }

    /**
     * Thick and thin lines run between y0 and y1, extended by barSignsOffset. Dots go in the
     * spaces around the middle: with 5 lines at 10.5 to 50.5 they sit at 25.5 and 35.5; a single
     * line gets them half an interspace above and below it.
     */
    protected void drawBarRepeatSignsWithContextAndStringCount(RectF bounds, Canvas context, int aStringCount) {
        paint.reset();
        MasterBar m = bar.masterBar();
        if (m != null) {
            float repeatWidth = zoom * REPEAT_BAR_X_SPACING;
            boolean atLeastThreeStrings = true;

            float y0 = 0.5f + firstLineOffset - barSignsOffset * interSpace;
            float y1 = y0 + (aStringCount - 1) * interSpace + 2 * barSignsOffset * interSpace;
            float y2 = 0, y3 = 0;
            if (aStringCount == 1) {
                y2 = firstLineOffset - interSpace / 2;
                y3 = firstLineOffset + interSpace / 2;
            } else if (aStringCount >= 5) {
                y2 = y0 + 3 * interSpace / 2;
                y3 = y1 - 3 * interSpace / 2;

            } else {
                y2 = y0 + interSpace / 2;
                y3 = y1 - interSpace / 2;
            }
            float holeRadius = interSpace / 5;

            float x;
            paint.setColor(NOTE_COLOR);
            if (m.isRepeatBegin()) {
                // keySpacing ends with the REPEAT_SIZE slot, so subtracting it gives where that
                // slot starts.
                x = bounds.left + (this.keySpacing - REPEAT_SIZE) * widthAspectRatio * zoom;

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // line adjustment with previous
                if (keySpacing == 0 && !(bar.getIndex() == 0) && bar.getPrevSibiling().masterBar().isRepeatEnd()) {
                    if (!previousBarIsLastOfSystem()) {
                        x -= repeatWidth + -1;
                    } else {
                        context.drawRect(x, y0, x + repeatWidth, y1, paint);
                    }
                } else {
                    context.drawRect(x, y0, x + repeatWidth, y1, paint);
                }
                // Thin line one repeat width after the thick bar; the dots follow to its right.
                context.drawRect(x + 2 * repeatWidth - 1, y0, x + 2 * repeatWidth, y1, paint);
                paint.setAntiAlias(true);
                float centerDotX = (float) (x + 2 * holeRadius + 2.5 * repeatWidth - 1);
                context.drawCircle(centerDotX, y2, holeRadius, paint);
                context.drawCircle(centerDotX, y3, holeRadius, paint);
                paint.setAntiAlias(false);
                paint.setStyle(Paint.Style.STROKE);
            }

            if (m.isRepeatEnd()) {
                // Repeat end mirrors the begin sign from the right edge: thick bar at the edge,
                // thin line to its left, dots further left.
                x = bounds.left + bounds.width() - repeatWidth;

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                context.drawRect(x, y0, x + repeatWidth, y1, paint);
                context.drawRect(x - repeatWidth, y0, x - repeatWidth + 1, y1, paint);
                paint.setAntiAlias(true);
                float centerDotX = x - 2 * repeatWidth - 1;
                context.drawCircle(centerDotX, y2, holeRadius, paint);
                context.drawCircle(centerDotX, y3, holeRadius, paint);
                paint.setAntiAlias(false);

                // Counts above 2 are printed above the staff, moved 10 * zoom further left when
                // the bar ends the score or a system.
                if (m.getRepeatCount() > 2) {
                    float txtPosX = x;
                    if (lastBarOfSystem || lastBar) {
                        txtPosX -= 10.0f * zoom;
                    }
                    String repeatString = m.getRepeatCount() + "";
                    float repeatCountFontSize = zoom * 10;
                    paint.setTextSize(repeatCountFontSize);
                    FontManager.drawText(context, repeatString, txtPosX, firstLineOffset - repeatCountFontSize - 2.0f + textualSignsYOffset * interSpace, paint);
                }
            }

            // A thin line one repeat width before the right edge is drawn when the bar is a double
            // bar, is the bar of any jump instruction, or when the time signature changed from the
            // previous bar or the key changes in the next.
            Score aScore = m.getParentScore();
            // Daxxx
            boolean isSomeSymbol = m.isDoubleBar();

            isSomeSymbol = isSomeSymbol || (aScore.getDaCapoBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaCapoAlCodaBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaCapoAlDoubleCodaBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaCapoAlFineBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaSegnoBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaSegnoAlCodaBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaSegnoAlDoubleCodaBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaSegnoAlFineBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaSegnoSegnoBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaSegnoSegnoAlCodaBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaSegnoSegnoAlDoubleCodaBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaSegnoSegnoAlFineBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaCodaBarNumber() == m.getIndex());
            isSomeSymbol = isSomeSymbol || (aScore.getDaDoubleCodaBarNumber() == m.getIndex());

            // Double bar line when the time signature differs from the previous bar
            if (((m.getPrevSibiling() != null) && ((m.getPrevSibiling().getSigNumerator() != m.getSigNumerator()) || (m.getPrevSibiling().getSigDenominator() != m.getSigDenominator())))) {
                isSomeSymbol = true;
            }
            // Double bar line when the next bar changes the key signature
            if ((m.getNextSibiling() != null) && !(m.getNextSibiling().getSharpCount() == m.getSharpCount() && atLeastThreeStrings)) {
                isSomeSymbol = true;
            }
            x = bounds.left + bounds.width() - repeatWidth;
            if (isSomeSymbol) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                context.drawRect(x, y0, x + 1, y1, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
            // A previous bar's repeat end on the same system has its count drawn here, just left
            // of this bar, matching the suppressed bar number.
            if ((m.getPrevSibiling() != null) && m.getPrevSibiling().isRepeatEnd() && !previousBarIsLastOfSystem()) {
                x = bounds.left - repeatWidth;
                float repeatCountFontSize = zoom * 10;
                if (m.getPrevSibiling().getRepeatCount() > 2) {
                    String repeatString = m.getPrevSibiling().getRepeatCount() + "";
                    paint.setTextSize(repeatCountFontSize);
                    FontManager.drawText(context, repeatString, x, firstLineOffset - repeatCountFontSize - 2.0f + textualSignsYOffset * interSpace, paint);
                }
            }
        }
    }

    /**
     * Values outside 0 to 9 return the 0 glyph.
     */
    public static FontElement fontElementForDigit(int d) {
        switch (d) {
            case 0:
                return FontElement.DIGIT_0;
            case 1:
                return FontElement.DIGIT_1;
            case 2:
                return FontElement.DIGIT_2;
            case 3:
                return FontElement.DIGIT_3;
            case 4:
                return FontElement.DIGIT_4;
            case 5:
                return FontElement.DIGIT_5;
            case 6:
                return FontElement.DIGIT_6;
            case 7:
                return FontElement.DIGIT_7;
            case 8:
                return FontElement.DIGIT_8;
            case 9:
                return FontElement.DIGIT_9;
        }
        return FontElement.DIGIT_0;
    }

    /**
     * Returns an empty box; subclasses give each beat's real box, read by
     * computeSelectionBoundsToDraw.
     */
    protected RectF beatBBoxForSelection(Beat aBeat) {
        return new RectF();
    }

    /**
     * Sets inALoop when the bar lies in the selector's bar range, inclusive, and builds
     * selectionBounds from the full bounds, trimmed at the loop's first and last bars. Does not
     * clear inALoop itself. Drag views are refreshed when the result changes at either end.
     */
    public void computeSelectionBoundsToDraw(RectF bounds) {
        boolean beginBarPosition, endBarPosition;
        RectF oldSelection = null;
        Beat beginBeat = null, endBeat = null;
        Voice beginVoice;
        if (selectionBounds != null) {
            // Copy of the old box so a change can be detected after selectionBounds is rebuilt.
            oldSelection = new RectF(selectionBounds);
        }
        selectionBounds = null;
        PlayerActivity playerActivity = PlayerActivity.getInstance();
        if (playerActivity == null) {
            return;
        }
        PlayerSelectionManagement selector = playerActivity.getSelector();
        if (selector == null) {
            return;
        }

        if (staffIndexAssociated != selector.getLoopStaffIndex()) {
            return;
        }

        int beginIndex = selector.getBarIndexAtBegin();
        int endIndex = selector.getBarIndexAtEnding();
        int currentBarIndex = bar.getIndex();

        beginBarPosition = currentBarIndex == beginIndex;
        endBarPosition = currentBarIndex == endIndex;

        if (currentBarIndex >= beginIndex && currentBarIndex <= endIndex) {
            inALoop = true;
        }
        if (inALoop && playerActivity.isSelectionDisplayed()) {
            selectionBounds = new RectF(bounds);
            beginBeat = selector.loopBeatBeginOnMainVoice();
            endBeat = selector.loopBeatEndOnMainVoice();

            // No non-empty voice: keep the whole bar selected
            if (bar.firstNonEmptyVoice() == null) {
                if ((rectsAreNoEquals(oldSelection, selectionBounds) && currentBarIndex == beginIndex) || (currentBarIndex == endIndex)) {
                    selector.updateDragViewsIfNeeded(this);
                }
                return;
            } else if (beginBeat == null || endBeat == null) {
                return;
            }
            // Tablature under standard notation takes its beat boxes from the main layer
            BarRenderer selectionBarRenderer = this;
            // With both notations shown, a tab layer measures beats on the main layer's renderer
            // so both highlights line up.
            if (scoreRenderer.hasStdNotation() && scoreRenderer.hasTablature()) {
                if (this instanceof TabBar) {
                    selectionBarRenderer = scoreRenderer.getBarRendererOnMainLayer(currentBarIndex);
                }
            }

            RectF beginBox = selectionBarRenderer.beatBBoxForSelection(beginBeat);
            RectF endBox = selectionBarRenderer.beatBBoxForSelection(endBeat);

            beginVoice = beginBeat.getParentVoice();
            Voice endVoice = endBeat.getParentVoice();
            // On a phone in notepad mode the box is trimmed by the largest layer interspace at the
            // top and half of it at the bottom.
            if (!scoreRenderer.isTablet() && notepadMode()) {
                float correctedAmount = scoreRenderer.getMaxInterspaceFromRendererLayers();
                selectionBounds.top += correctedAmount;
                selectionBounds.bottom -= correctedAmount * 0.5;
            }

            // choose the right box to check for 0 and last position cases
            if (beginBarPosition && beginBeat.getIndex() < beginVoice.beatCount()) {
                selectionBounds.left = beginBox.left;
                if (beginBarPosition == endBarPosition) {
                    if (beginBeat.getIntervoiceDrawingIndex() == endBeat.getIntervoiceDrawingIndex()) {
                        selectionBounds.right = beginBox.right;
                    } else if (beginBeat.getIntervoiceDrawingIndex() < endBeat.getIntervoiceDrawingIndex()) {
                        // Since left equals beginBox.left, this sets right to endBox.right. An end
                        // beat earlier than the begin beat leaves the right edge at the bar's
                        // edge.
                        selectionBounds.right = selectionBounds.left + endBox.left + endBox.width() - beginBox.left;
                    }
                }
            } else if (endBarPosition && endBeat.getIndex() < endVoice.beatCount()) {
                // In the end bar only, the box runs from the bar's left edge to the end beat's
                // right edge.
                selectionBounds.right = selectionBounds.left + endBox.right;
            }

            if (rectsAreNoEquals(oldSelection, selectionBounds)) {
                if (beginBarPosition || endBarPosition) {
                    selector.updateDragViewsIfNeeded(this);
                }
            }
        }
    }

    /**
     * Either rect being null counts as changed; otherwise any differing edge does.
     */
    private static boolean rectsAreNoEquals(RectF a, RectF b) {

        return (a == null || b == null) || (a.left != b.left || a.top != b.top ||
                a.right != b.right || a.bottom != b.bottom);
    }


}
