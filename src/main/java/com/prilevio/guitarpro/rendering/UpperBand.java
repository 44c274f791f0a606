/*
 * Lays out and paints the annotation band drawn above one bar of a staff: tempo marks, triplet
 * feel, alternate endings, directions, section names, five lyric lines, chord names or diagrams,
 * let ring, palm mute, tap/slap/pop letters, harmonics, free text, trill, vibrato and pick
 * strokes. A layout pass runs in a fixed order. prepare() opens the static renderer list, and each
 * constructor registers its instance there. setBar() flags which row types the bar needs and which
 * beats each type occupies. finish() stacks the used types into rows across every registered
 * renderer, lets types whose beats never collide share a row, pads each band to the tallest one
 * and then closes the list. drawRect() later paints each flagged type at its row offset, through
 * the canvas it stores for the private helpers.
 */
package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.prilevio.guitarpro.scorestructure.Automation;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Chord;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Section;
import com.prilevio.guitarpro.scorestructure.Voice;
import com.prilevio.guitarpro.views.ChordDiagramView;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits from BarRenderer the bar, the shared paint, interSpace, idealWidth, idealHeight,
 * keySpacing and the x-coordinate helpers used throughout. Vertical sizes in this class are kept
 * in interspaces and multiplied by interSpace only when drawing.
 */
public class UpperBand extends BarRenderer {

    private static final int MAX_BEATS_PER_BAND = 128;
    // Height of each band type, in interspaces, indexed by UpperBandType.value()
    private static final float[] typicalBandHeight = {2.5f, 3.6f, 2.0f, 3.0f, 2.5f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.5f,
            1.8f, 1.8f, 1.8f, 2.0f, 2.0f, 2.0f, 1.4f, 1.4f, 0.0f, 0.0f};
    /**
     * One flag per UpperBandType.value(), true when this bar needs that row. Only flagged rows get
     * an offset in computePositions, and drawRect uses the flags to choose which per-beat helpers
     * run.
     */
    private final boolean[] usedUpperBandType;
    /**
     * Beat occupancy per type. Four 32-bit words give 128 bits, and bit b is set when the beat
     * with intervoice drawing index b uses the type; ~0 in every word marks a type that spans the
     * whole bar. computePositions lets two types share a row only when their bits never overlap.
     */
    private final int[][] usedUpperBandTypePerBeat;
    /**
     * Top of each used row, in interspaces from the top of the band. computePositions fills it,
     * and finish() then shifts it down by the padding needed to match the tallest band.
     */
    private final float[] bandOffset;
    /**
     * Row height in interspaces. It is set for types that get their own row and for types merged
     * into a shared row.
     */
    private final float[] bandHeight;
    /**
     * Total height of the stacked rows in interspaces. computePositions sets it to the stack
     * height, finish() overwrites it with the common maximum, and computeIdealHeight turns it into
     * pixels.
     */
    private float upperBandTotalHeight;
    /**
     * Canvas of the current drawRect call, kept so the private helpers can draw without taking it
     * as a parameter. It stays null until the first drawRect that has a bar.
     */
    private Canvas ctx;
    /**
     * When false, the let ring throughout text, alternate endings, tempo marks and directions are
     * not drawn. setBar also skips reserving rows for the let ring marker, alternate endings and
     * directions, but it still reserves the tempo row.
     */
    private boolean belongToFirstStaff;
    /**
     * Read only when drawing; setBar reserves the section row whenever the score has a section at
     * this bar, whatever this flag says.
     */
    private boolean drawSection;
    /**
     * Read by setBar, which reserves the triplet feel row for the whole bar, and by drawRect. It
     * must be set before setBar, or the row is never reserved.
     */
    private boolean drawTripletFeel;

    /**
     * Renderers registered between prepare() and finish(). computeMaskAccordingToTempoAutomation
     * indexes it by bar index, so it relies on the renderer for bar n sitting at position n.
     * Outside a layout pass it is null, and new renderers are then not registered.
     */
    private static List<UpperBand> upperBandsRenderers = null;

    /**
     * Row kinds of the band. value() maps each one to the index used by every per-type table here,
     * and that order is also the stacking order in computePositions: unmerged rows with lower
     * values end up nearer the top.
     */
    private enum UpperBandType {
        TEMPO_AUTOMATION,
        TRIPLET_FEEL,
        ALTERNATE_ENDINGS,
        DIRECTION,
        SECTION,
        LYRICS_0,
        LYRICS_1,
        LYRICS_2,
        LYRICS_3,
        LYRICS_4,
        CHORD,
        LETRING,
        PALMMUTE,
        TSP,
        HARMONIC,
        FREETEXT,
        TRILL,
        VIBRATO,
        PICKSTROKE,
        CHORD_DIAGRAM,
        ;

        /**
         * Returns 0 to 19 in declaration order; TEMPO_AUTOMATION takes the default branch and maps
         * to 0.
         */
        public int value(){
            switch(this){
                case TRIPLET_FEEL: return 1;
                case ALTERNATE_ENDINGS: return 2;
                case DIRECTION: return 3;
                case SECTION: return 4;
                case LYRICS_0: return 5;
                case LYRICS_1: return 6;
                case LYRICS_2: return 7;
                case LYRICS_3: return 8;
                case LYRICS_4: return 9;
                case CHORD: return 10;
                case LETRING: return 11;
                case PALMMUTE: return 12;
                case TSP: return 13;
                case HARMONIC: return 14;
                case FREETEXT: return 15;
                case TRILL: return 16;
                case VIBRATO: return 17;
                case PICKSTROKE: return 18;
                case CHORD_DIAGRAM: return 19;
                default: return 0;
            }
        }

        /**
         * Inverse of value(); any number outside 0 to 19 yields null.
         */
        public static UpperBandType fromValue(int value){
            UpperBandType result;
            switch(value){
                case 0: result = TEMPO_AUTOMATION; break;
                case 1: result = TRIPLET_FEEL; break;
                case 2: result = ALTERNATE_ENDINGS; break;
                case 3: result = DIRECTION; break;
                case 4: result = SECTION; break;
                case 5: result = LYRICS_0; break;
                case 6: result = LYRICS_1; break;
                case 7: result = LYRICS_2; break;
                case 8: result = LYRICS_3; break;
                case 9: result = LYRICS_4; break;
                case 10: result = CHORD; break;
                case 11: result = LETRING; break;
                case 12: result = PALMMUTE; break;
                case 13: result = TSP; break;
                case 14: result = HARMONIC; break;
                case 15: result = FREETEXT; break;
                case 16: result = TRILL; break;
                case 17: result = VIBRATO; break;
                case 18: result = PICKSTROKE; break;
                case 19: result = CHORD_DIAGRAM; break;
                default: result = null;
            }
            return result;
        }

        /**
         * Gives a readable label for each row kind; every declared constant has its own case, so
         * the fallback label is never reached for them.
         */
        @Override
        public String toString(){
            String name;
            switch(this){
                case TEMPO_AUTOMATION: name = "Tempo"; break;
                case TRIPLET_FEEL: name = "Triplet feel"; break;
                case ALTERNATE_ENDINGS: name = "Alternate Endings"; break;
                case DIRECTION: name = "Direction"; break;
                case SECTION: name = "Section"; break;
                case LYRICS_0: name = "Lyrics 0"; break;
                case LYRICS_1: name = "Lyrics 1"; break;
                case LYRICS_2: name = "Lyrics 2"; break;
                case LYRICS_3: name = "Lyrics 3"; break;
                case LYRICS_4: name = "Lyrics 4"; break;
                case CHORD: name = "Chord"; break;
                case LETRING: name = "Let Ring"; break;
                case PALMMUTE: name = "Palm Mute"; break;
                case TSP: name = "TSP"; break;
                case HARMONIC: name = "Harmonic"; break;
                case FREETEXT: name = "Free Text"; break;
                case TRILL: name = "Trill"; break;
                case VIBRATO: name = "Vibrato"; break;
                case PICKSTROKE: name = "Pick Stroke"; break;
                case CHORD_DIAGRAM: name = "Chord diagram"; break;
                default: name = "<unknown>";
            }
            return name;
        }

        /**
         * Must equal the number of constants, because every per-type array is sized by it and
         * every per-type loop runs up to it.
         */
        public static int count(){
            return 20;
        }
    }

    /**
     * Allocates the per-type tables at count() entries and registers itself with the current
     * layout pass. Call setBelongToFirstStaff and setDrawTripletFeel before setBar, which reads
     * both.
     */
    public UpperBand(Context ctx, float interSpace) {
        super(ctx, interSpace);
        usedUpperBandType = new boolean[UpperBandType.count()];
        usedUpperBandTypePerBeat = new int[UpperBandType.count()][4];
        bandOffset = new float[UpperBandType.count()];
        bandHeight = new float[UpperBandType.count()];
        upperBandTotalHeight = 0.0f;
        this.ctx = null;
        belongToFirstStaff = true;
        drawSection = true;
        drawTripletFeel = false;
        // Registration only happens between prepare() and finish(). Otherwise this renderer never
        // takes part in row layout and keeps zero offsets and zero total height.
        declareHandledUpperBand(this);
    }

    public void setBelongToFirstStaff(boolean flag) {
        belongToFirstStaff = flag;
    }

    public void setDrawSection(boolean flag) {
        drawSection = flag;
    }

    public void setDrawTripletFeel(boolean flag) {
        drawTripletFeel = flag;
    }

    /**
     * Builds a fresh anti-aliased Arial paint at the given pixel size on each call, so callers can
     * change its typeface, colour or path effect without touching the inherited shared paint.
     */
    private Paint textPainter(float size) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    /**
     * Paints the background over the inherited bounds, then the per-beat items voice by voice,
     * then the bar-level items. Each per-beat helper runs only when its row is flagged, and each
     * still checks the beat, because a flag set for the bar, or copied in by the tempo mask, says
     * nothing about a given beat.
     */
    @Override
    public void drawRect(Canvas ctx) {

        // Without a bar nothing is drawn, not even the background.
        if (bar == null) {
            return;
        }

        // Stored before any helper runs, because every private draw method reads this field
        // instead of taking the canvas.
        this.ctx = ctx;

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        RectF rect = getBounds();

        if (inALoop) {
            paint.setColor(BACKGROUND_LOOP);
            ctx.drawRect(rect, paint);
        } else {
            paint.setColor(BACKGROUND);
            ctx.drawRect(rect, paint);
        }

        paint.setColor(NOTE_COLOR);
        // The lyric rows LYRICS_0 to LYRICS_4 have consecutive values, so one scan over the five
        // decides whether drawLyricsAtForBeat runs for each beat.
        boolean hasLyrics = false;
        for (int i = 0; i < 5; i++) {
            if (usedUpperBandType[UpperBandType.LYRICS_0.value() + i]) {
                hasLyrics = true;
                break;
            }
        }

        // On a track with auto let ring, the marker is drawn once, at the left edge of the first
        // bar, by passing a null beat. The per-beat let ring brackets below are skipped for such
        // tracks.
        if (bar.getParentTrack().isAutoLetRing() && bar.getIndex() == 0 && usedUpperBandType[UpperBandType.LETRING.value()]) {
            drawLetRingAtForBeat(rect.left, null);
        }


        // A bar has at most four voices, and a missing voice is skipped. Each beat's x comes from
        // its drawing time within its own voice.
        for (int i = 0; i < 4; ++i) {
            Voice voice = bar.getVoiceAtIndex(i);

            if (voice == null) {
                continue;
            }

            for (Beat beat : voice.getBeats()) {

                float x = computeXCoordinateOfDrawingTickOfVoice(beat.getDrawingTime(), i);

                if (usedUpperBandType[UpperBandType.VIBRATO.value()]) {
                    drawVibratoAtForBeat(x, beat);
                }

                if (usedUpperBandType[UpperBandType.TRILL.value()]) {
                    drawTrillAtForBeat(x, beat);
                }

                if (!bar.getParentTrack().isAutoLetRing() && usedUpperBandType[UpperBandType.LETRING.value()]) {
                    drawLetRingAtForBeat(x, beat);
                }

                if (usedUpperBandType[UpperBandType.PALMMUTE.value()]) {
                    drawPalmMuteAtForBeat(x, beat);
                }

                if (usedUpperBandType[UpperBandType.HARMONIC.value()]) {
                    drawHarmonicAtForBeat(x, beat);
                }

                if (usedUpperBandType[UpperBandType.CHORD.value()]) {
                    drawChordAtForBeat(x, beat);
                }

                if (usedUpperBandType[UpperBandType.FREETEXT.value()]) {
                    drawFreeTextAtForBeat(x, beat);
                }

                if (usedUpperBandType[UpperBandType.TSP.value()]) {
                    drawTSPAtForBeat(x, beat);
                }

                if (usedUpperBandType[UpperBandType.PICKSTROKE.value()]) {
                    drawPickStrokeForBeat(x, beat);
                }

                if (usedUpperBandType[UpperBandType.CHORD_DIAGRAM.value()]) {
                    drawChordDiagramAtForBeatWithContext(x, beat, ctx);
                }

                if (hasLyrics) {
                    drawLyricsAtForBeat(x, beat);
                }

            }

        }

        // Bar-level items are drawn after all the beats, with the shared paint switched to FILL.
        paint.setStyle(Paint.Style.FILL);
        drawDirectionsInRect(rect);
        drawAlternateEndingsInRect(rect);
        drawSectionInRect(rect);
        drawTripletFeels(rect);
        drawTempoAutomationsInRect(rect);

    }

    /**
     * Starts a layout pass by replacing the static list. Renderers built after this register
     * themselves, and finish() expects this call to have happened first.
     */
    public static void prepare() {
        upperBandsRenderers = new ArrayList<>();
    }

    @SuppressWarnings("ForLoopReplaceableByForEach")
    protected static void computeMaskAccordingToTempoAutomation() {

        UpperBand mainUpperBand = upperBandsRenderers.get(0);
        Score score = mainUpperBand.bar.getParentTrack().getParentScore();
        // The diagram size comes from the first registered renderer's interspace, name height and
        // string count; only its height (y) is kept.
        float wantedBandHeight = ChordDiagramView.diagramSizeWithInterspaceNameHeightAndStringCount(
                mainUpperBand.interspaceForDiagram(), mainUpperBand.nameHeightForDiagram(),
                mainUpperBand.trackStringCount, true, false).y;
        // Writes into the static table, so the new chord diagram row height applies to every
        // UpperBand. The value is the diagram height divided by interSpace.
        typicalBandHeight[UpperBandType.CHORD_DIAGRAM.value()] = wantedBandHeight
                / mainUpperBand.interSpace;
        boolean[] mask = new boolean[UpperBandType.count()];

        List<Automation> automationList = score.getTempoAutomations();
        int amountOfAutomation = automationList.size();
        for (int i = 0; i < amountOfAutomation; ++i) {
            Automation automation = automationList.get(i);
            // A non-linear automation draws no line, and the last one has no successor for a line
            // to reach.
            if (!automation.isLinear() || i == amountOfAutomation - 1) {
                continue;
            }
            Automation nextAutomation = automationList.get(i + 1);
            // When both automations fall in the same bar, the span stays inside one bar and needs
            // no cross-bar alignment.
            if (nextAutomation.getBarIndex() == automation.getBarIndex()) {
                continue;
            }
            // Finds the span's first bar by bar index, then walks the nextBarRenderer chain.
            // Example: a linear automation in bar 2 followed by one in bar 4 visits bars 2, 3 and
            // 4.
            UpperBand bandRenderer = upperBandsRenderers.get(automation.getBarIndex());
            for (int j = automation.getBarIndex(); j <= nextAutomation.getBarIndex(); ++j) {
                for (int k = 0; k < UpperBandType.count(); ++k) {
                    mask[k] |= bandRenderer.usedUpperBandType[k];
                }
                bandRenderer = (UpperBand) bandRenderer.nextBarRenderer;
            }
        }
        for (int i = 0; i < amountOfAutomation; ++i) {
            Automation automation = automationList.get(i);
            if (!automation.isLinear() || i == amountOfAutomation - 1) {
                continue;
            }
            Automation nextAutomation = automationList.get(i + 1);
            if (nextAutomation.getBarIndex() == automation.getBarIndex()) {
                continue;
            }
            UpperBand bandRenderer = upperBandsRenderers.get(automation.getBarIndex());
            for (int j = automation.getBarIndex(); j <= nextAutomation.getBarIndex(); ++j) {
                // Overwrites the flags wholesale, so a bar in a span can gain rows it has no beats
                // for. Those rows keep all-zero per-beat masks.
                System.arraycopy(mask, 0, bandRenderer.usedUpperBandType, 0, UpperBandType.count());
                bandRenderer = (UpperBand) bandRenderer.nextBarRenderer;
            }
        }
    }


    /**
     * Ends a layout pass, and the order of steps matters. The tempo mask must settle the flags
     * before computePositions stacks rows, and every idealHeight must exist before the maximum is
     * taken. Each band shorter than the tallest then moves all its used rows down by the
     * difference and takes the common total height. Example: tallest 40 px, this band 30 px,
     * interSpace 10 gives a shift of 1.0 interspace.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static void finish() {

        // With nothing registered, the method returns at once and leaves the list as it is instead
        // of clearing it.
        if (upperBandsRenderers.size() == 0){
            return;
        }
        computeMaskAccordingToTempoAutomation();
        for (UpperBand bandRenderer : upperBandsRenderers) {
            bandRenderer.computePositions();
        }
        for (UpperBand bandRenderer : upperBandsRenderers) {
            bandRenderer.computeIdealHeight();
        }
        float maxHeight = 0;
        for (UpperBand bandRenderer : upperBandsRenderers) {
            maxHeight = Math.max(maxHeight, bandRenderer.idealHeight);
        }
        for (UpperBand bandRenderer : upperBandsRenderers) {
            // The pixel gap is converted to interspaces because bandOffset is kept in interspaces.
            float diff = (maxHeight - bandRenderer.idealHeight) / bandRenderer.interSpace;
            for (int i = 0; i < UpperBandType.count(); ++i) {
                if (bandRenderer.usedUpperBandType[i]) {
                    bandRenderer.bandOffset[i] += diff;
                }
            }
            bandRenderer.upperBandTotalHeight = maxHeight / bandRenderer.interSpace;
            bandRenderer.computeIdealHeight();
        }
        // Clearing the list stops renderers built later from registering until the next prepare().
        upperBandsRenderers = null;
    }

    /**
     * Resets the flags and per-beat masks, then appends the renderer to the list. A null list
     * means no pass is open, and the call does nothing.
     */
    public static void declareHandledUpperBand(UpperBand upperBandRenderer) {
        if (upperBandsRenderers == null) {
            return;
        }
        for (int i = 0; i < UpperBandType.count(); ++i) {
            upperBandRenderer.usedUpperBandType[i] = false;
            for (int j = 0; j < 4; ++j) {
                upperBandRenderer.usedUpperBandTypePerBeat[i][j] = 0;
            }
        }
        upperBandsRenderers.add(upperBandRenderer);
    }

    @Override
    protected void computeIdealHeight() {
        idealHeight = (int) (upperBandTotalHeight * interSpace + (interSpace / 4.0f));
    }

    /**
     * Two types can share a row only when no beat sets both, checked word by word over the four
     * 32-bit words. Example: bits {0, 1} and {2} can merge. A whole-bar type (~0) merges with
     * nothing that has any bit, while a type with no bits merges with anything.
     */
    private boolean bandTypeIsMergeableWithType(int type1, int type2) {
        for (int i = 0; i < 4; ++i) {
            if ((usedUpperBandTypePerBeat[type1][i] & usedUpperBandTypePerBeat[type2][i]) != 0){
                return false;
            }
        }
        return true;
    }

    /**
     * Stacks the used types greedily in value order. Each one looks back for the nearest earlier
     * used type it can merge with and takes that type's offset. If it is taller, that row grows:
     * the used types stacked between them move down by the difference, and the running total grows
     * with them. A type with no partner opens a new row at the current bottom. Example: TSP on
     * beat 1 and HARMONIC on beat 4 share offset 0, and the row grows from 1.8 to 2.0.
     */
    private void computePositions() {
        // Local running bottom of the stack; it shadows the field of the same name.
        float bandOffset = 0;
        for (int i = 0; i < UpperBandType.count(); ++i) {
            if (!usedUpperBandType[i]) {
                continue;
            }
            boolean handled = false;
            // Searching downward from i - 1 means the nearest earlier mergeable type is chosen.
            for (int j = i - 1; j >= 0; --j) {
                if (!usedUpperBandType[j]) {
                    continue;
                }
                if (bandTypeIsMergeableWithType(i, j)) {
                    this.bandOffset[i] = this.bandOffset[j];
                    // A positive difference means the new type is taller than the shared row, so
                    // everything stacked below that row must move down.
                    float heightDifference = typicalBandHeight[i] - this.bandHeight[j];
                    if (heightDifference > 0) {
                        for (int k = j + 1; k < i; ++k) {
                            if (usedUpperBandType[k]) {
                                this.bandOffset[k] += heightDifference;
                            }
                        }
                        bandOffset += heightDifference;
                        this.bandHeight[j] = typicalBandHeight[i];
                    }
                    this.bandHeight[i] = this.bandHeight[j];
                    // Both masks get the union, so later types are tested against everything now
                    // in this row.
                    for (int k = 0; k < 4; ++k)
                        usedUpperBandTypePerBeat[i][k] = usedUpperBandTypePerBeat[j][k] = usedUpperBandTypePerBeat[i][k]
                                | usedUpperBandTypePerBeat[j][k];
                    handled = true;
                    break;
                }
            }
            // No earlier row fits, so the type opens a new row of its typical height at the
            // current bottom.
            if (!handled) {
                this.bandOffset[i] = bandOffset;
                this.bandHeight[i] = typicalBandHeight[i];
                bandOffset += typicalBandHeight[i];
            }
        }
        this.upperBandTotalHeight = bandOffset;
    }

    /**
     * Draws only at the first beat of a run, where the previous sibling lacks that kind of
     * vibrato. The wave runs up to the x of the first following beat without it, or to idealWidth
     * if the run reaches the end of the sibling chain. Slight and wide vibrato are handled
     * separately with their own glyphs, both centred vertically in the same row.
     */
    private void drawVibratoAtForBeat(float x, Beat beat) {
        if (!beat.someNoteHasVibrato()){
            return;
        }
        float bandHeight;
        float bandStart;

        if (beat.someNoteHasSlightVibrato() && (beat.getPrevSibiling() == null || !beat.getPrevSibiling().someNoteHasSlightVibrato())) {
            bandStart = bandOffset[UpperBandType.VIBRATO.value()] * interSpace;
            bandHeight = typicalBandHeight[UpperBandType.VIBRATO.value()] * interSpace;
            // Find end of vibrato
            Beat nextBeat = beat.getNextSibiling();
            while (nextBeat != null && nextBeat.someNoteHasSlightVibrato()) {
                nextBeat = nextBeat.getNextSibiling();
            }
            float maxEndPos = nextBeat != null ? computeXCoordinateOfBeat(nextBeat) : idealWidth;
            RectF vibratoBox = bboxOfFontElement(FontElement.VIBRATO);

            // Glyphs are tiled one pixel closer than their width so neighbours overlap, and at
            // least one is drawn. Example: a 50 px run with an 11 px glyph steps by 10 px, giving
            // 5 glyphs from x+40 down to x.
            int nbSteps = (int) ((maxEndPos - x) / (vibratoBox.width() - 1.0f));
            if (nbSteps < 1) {
                nbSteps = 1;
            }
            // The loop counts down, so the last glyph of the run is drawn first and the one at x
            // is drawn last.
            while (nbSteps-- != 0) {
                drawFontElementCenteredAtPoint(ctx, FontElement.VIBRATO, new PointF(x + (vibratoBox.width() - 1) * nbSteps, bandStart + bandHeight / 2.0f));
            }
        }

        if (beat.someNoteHasWideVibrato() && (beat.getPrevSibiling() == null || !beat.getPrevSibiling().someNoteHasWideVibrato())) {
            bandStart = bandOffset[UpperBandType.VIBRATO.value()] * interSpace;
            bandHeight = typicalBandHeight[UpperBandType.VIBRATO.value()] * interSpace;
            // Find end of vibrato
            Beat nextBeat = beat.getNextSibiling();
            while (nextBeat != null && nextBeat.someNoteHasWideVibrato()) {
                nextBeat = nextBeat.getNextSibiling();
            }
            float maxEndPos = nextBeat != null ? computeXCoordinateOfBeat(nextBeat) : idealWidth;
            RectF vibratoBox = bboxOfFontElement(FontElement.WIDEVIBRATO);
            int nbSteps = (int) ((maxEndPos - x) / (vibratoBox.width() - 1.0f));
            if (nbSteps < 1) {
                nbSteps = 1;
            }
            while (nbSteps-- != 0) {
                drawFontElementCenteredAtPoint(ctx, FontElement.WIDEVIBRATO, new PointF(x + (vibratoBox.width() - 1) * nbSteps, bandStart + bandHeight / 2.0f));
            }
        }

    }

    /**
     * A null beat draws the auto let ring text. A non-null beat draws only at the start of a let
     * ring run: italic "let ring" two band heights left of the beat, then a dashed line with a
     * short solid tick at its end. The line ends one interspace past the run's last beat, or at
     * idealWidth - 1 when the run reaches the end of the sibling chain.
     */
    private void drawLetRingAtForBeat(float x, Beat beat) {

        float bandStart, bandHeight;
        // A null beat stands for the "let ring throughout" marker of an auto let ring track
        if (beat == null) {
            // Only the first staff shows this text; other staves return without drawing.
            if (belongToFirstStaff) {
                bandStart = bandOffset[UpperBandType.LETRING.value()] * interSpace;
                float fontSize = typicalBandHeight[UpperBandType.LETRING.value()] * interSpace * 0.80f;
                Paint textPainter = textPainter(fontSize);
                textPainter.setTypeface(Typeface.create("Georgia", Typeface.ITALIC));

                ctx.drawText("let ring throughout", x, bandStart + fontSize, textPainter);
            }
            return;
        }

        if (!beat.someNoteHasLetRing()) {
            return;
        }

        if (beat.someNoteHasLetRing() && (beat.getPrevSibiling() == null || !beat.getPrevSibiling().someNoteHasLetRing())) {

            bandStart = bandOffset[UpperBandType.LETRING.value()] * interSpace;
            bandHeight = typicalBandHeight[UpperBandType.LETRING.value()] * interSpace * 0.80f;
            // Find end of LetRing
            Beat nextBeat = beat.getNextSibiling();
            Beat prevBeat = beat;
            while (nextBeat != null && nextBeat.someNoteHasLetRing()) {
                prevBeat = nextBeat;
                nextBeat = nextBeat.getNextSibiling();
            }
            float maxEndPos;
            if (nextBeat != null) {
                maxEndPos = computeXCoordinateOfBeat(prevBeat) + interSpace;
            } else {
                maxEndPos = idealWidth - 1;
            }
            Paint textPainter = textPainter(bandHeight);
            textPainter.setTypeface(Typeface.create("Georgia", Typeface.ITALIC));
            ctx.drawText("let ring", x - 2.0f * bandHeight, bandStart + bandHeight, textPainter);

            // The line is drawn only when its end lies beyond x + 2.5 interspaces, where the line
            // starts, so a short run shows the text alone.
            if (maxEndPos > x + interSpace * 2.5f) {
                float dash_[] = {interSpace / 2.0f, interSpace / 4.0f};
                float lineStart = x + interSpace * 2.5f;
                // Rounding down and adding 0.5 puts the line on a pixel centre.
                float lineHeight = (float) (Math.floor(bandStart + bandHeight / 1.3f)) + 0.5f;
                textPainter.setPathEffect(new DashPathEffect(dash_, 0));
                textPainter.setColor(Color.BLACK);
                ctx.drawLine(lineStart, lineHeight, maxEndPos, lineHeight, textPainter);
                // The path effect is removed so the closing tick is drawn solid.
                textPainter.setPathEffect(null);
                ctx.drawLine(maxEndPos, lineHeight - interSpace / 2.0f, maxEndPos, lineHeight + interSpace / 2.0f, textPainter);
            }
        }
    }

    /**
     * At the start of a trill run, draws italic "tr", moves two interspaces right and tiles the
     * vibrato glyph at 0.7 scale. The tiles run up to the next non-trill beat, or to idealWidth.
     * The step is (width - 1) * 0.7, with at least two glyphs. Example: 42 px of run and an 11 px
     * glyph give 7 px steps and 6 glyphs.
     */
    private void drawTrillAtForBeat(float x, Beat beat) {

        if (!beat.someNoteHasTrill()){
            return;
        }
        float bandHeight;
        float bandStart;

        if (beat.someNoteHasTrill() && (beat.getPrevSibiling() == null || !beat.getPrevSibiling().someNoteHasTrill())) {
            bandStart = bandOffset[UpperBandType.TRILL.value()] * interSpace;
            bandHeight = typicalBandHeight[UpperBandType.TRILL.value()] * interSpace * 0.80f;
            // Find end of trill
            Beat nextBeat = beat.getNextSibiling();
            while (nextBeat != null && nextBeat.someNoteHasTrill()) {
                nextBeat = nextBeat.getNextSibiling();
            }
            float maxEndPos = nextBeat != null ? computeXCoordinateOfBeat(nextBeat) : idealWidth;
            Paint textPainter = textPainter(bandHeight);
            textPainter.setTypeface(Typeface.create("Georgia", Typeface.ITALIC));
            FontManager.drawText(ctx, "tr", x, bandStart, textPainter);
            x += 2 * interSpace;
            float ratio = 0.70f;
            RectF trillBox = bboxOfFontElement(FontElement.VIBRATO);

            int nbSteps = (int) ((maxEndPos - x) / ((trillBox.width() - 1.0f) * ratio));
            if (nbSteps < 2) {
                nbSteps = 2;
            }
            while (nbSteps-- != 0) {
                drawFontElementCenteredAtPointWithRatio(ctx, FontElement.VIBRATO, new PointF(x + ((trillBox.width() - 1) * ratio) * nbSteps, bandStart + bandHeight / 1.6f), ratio);
            }
        }

    }

    /**
     * Draws "P.M." at the first beat of a muted run only. When the run spans more than one beat, a
     * dashed line runs from two interspaces right of x to one interspace past the last muted beat.
     * A solid vertical tick over the middle half of the row closes it, and its x is measured in
     * this beat's voice.
     */
    private void drawPalmMuteAtForBeat(float x, Beat beat) {

        if (!beat.isMute()){
            return;
        }

        Beat prev = beat.getPrevSibiling();

        if (prev != null && prev.isMute()) {
            return;
        }

        float bandStart, bandHeight;
        bandStart = bandOffset[UpperBandType.PALMMUTE.value()] * interSpace;
        bandHeight = typicalBandHeight[UpperBandType.PALMMUTE.value()] * interSpace;

        // Find end of palm mute
        Beat nextBeat = beat.getNextSibiling();
        Beat prevBeat = beat;
        while (nextBeat != null && nextBeat.isMute()) {
            prevBeat = nextBeat;
            nextBeat = nextBeat.getNextSibiling();
        }

        Paint textPainter = textPainter(bandHeight);
        ctx.drawText("P.M.", x - interSpace * 2.0f, bandStart + bandHeight - 1.0f, textPainter);
        // A run of a single beat gets the text alone, with no line.
        if (prevBeat != null && prevBeat != beat) {
            int voiceIndex = beat.getParentVoice().getIndex();
            float endX;
            if (prevBeat != null) {
                endX = computeXCoordinateOfDrawingTickOfVoice(prevBeat.getDrawingTime(), voiceIndex);
            } else {
                endX = idealWidth;
            }
            float dash_[] = {interSpace / 2.0f, interSpace / 2.0f + 2};
            textPainter.setPathEffect(new DashPathEffect(dash_, 0));
            ctx.drawLine(x + interSpace * 2.0f, bandStart + bandHeight / 2.0f, endX + interSpace, bandStart + bandHeight / 2.0f, textPainter);
            textPainter.setPathEffect(null);
            ctx.drawLine(endX + interSpace, bandStart + bandHeight / 4.0f, endX + interSpace, bandStart + bandHeight * 3.0f / 4.0f, textPainter);

        }

    }

    /**
     * Draws the alternate-ending bracket and its numbers, only on the first staff and only when
     * the master bar has a non-zero ending mask.
     */
    private void drawAlternateEndingsInRect(RectF rect) {

        if (!belongToFirstStaff) {
            return;
        }

        MasterBar masterBar = bar.masterBar();

        if (masterBar == null) {
            return;
        }

        int mask = masterBar.getAlternateEndingMask();

        if (mask == 0) {
            return;
        }


        float bandStart, bandHeight;
        bandStart = bandOffset[UpperBandType.ALTERNATE_ENDINGS.value()] * interSpace + 2.0f;
        bandHeight = typicalBandHeight[UpperBandType.ALTERNATE_ENDINGS.value()] * interSpace - 4.0f;

        // Draws the left and top edges of the bracket; the top edge stops one row height short of
        // the right edge.
        ctx.drawLine(rect.left, rect.top + bandStart + bandHeight, rect.left, rect.top + bandStart, paint);
        ctx.drawLine(rect.left, rect.top + bandStart, rect.left + rect.width() - bandHeight, rect.top + bandStart, paint);
        StringBuilder builder = new StringBuilder();
        // Bit i stands for ending i + 1. Runs of three or more set bits print as a range, shorter
        // runs one number at a time. Trace: mask 0b111 gives "1-3.". Mask 0b011 finds end = 1, not
        // greater than start = 1, so it prints "1." and then "2.". Mask 0b101 gives "1.3.".
        for(int i=0; i<32; ++i){
            if (((1<<i) & mask) != 0){
                int start = i + 1;
                int end = i;
                for(int j = start; j<32 && (mask & (1<<j)) != 0;++j){
                    end = j;
                }
                if (end > start ){
                    builder.append(start).append("-").append(end+1)
                            .append(".");
                } else {
                    builder.append(start).append(".");
                    end = i;
                }
                // Jumping to the run's last bit stops the numbers already in a range from being
                // printed again.
                i = end;
            }
        }
        // Changes the typeface, size and style of the inherited shared paint, and the change stays
        // in effect for later drawing with it.
        Typeface font = Typeface.create("Arial", Typeface.NORMAL);
        paint.setTypeface(font);
        paint.setTextSize(bandHeight);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        FontManager.drawText(ctx, builder.toString(), rect.left + interSpace, rect.top + bandStart + bandHeight / 2.0f - 1.0f, paint);

    }

    /**
     * Pick stroke 1 draws a V pointing to the bottom of the row, 0.78 row heights wide. Value 2
     * draws two verticals joined by a filled bar over the top 30 % of the row, 1.16 row heights
     * wide. Any other value draws nothing. Anti-aliasing is switched on for the shared paint.
     */
    private void drawPickStrokeForBeat(float positionInScore, Beat beat) {

        float bandStart = bandOffset[UpperBandType.PICKSTROKE.value()] * interSpace;
        float bandHeight = typicalBandHeight[UpperBandType.PICKSTROKE.value()] * interSpace;
        paint.setAntiAlias(true);

        if (beat.getPickStroke() == 1) {
            float width = bandHeight * 0.78f;
            ctx.drawLine(positionInScore - width / 2.0f, bandStart, positionInScore, bandStart + bandHeight, paint);
            ctx.drawLine(positionInScore, bandStart + bandHeight, positionInScore + width / 2.0f, bandStart, paint);
        }

        if (beat.getPickStroke() == 2) {
            float width = bandHeight * 1.16f;
            ctx.drawLine(positionInScore - width / 2.0f, bandStart + bandHeight, positionInScore - width / 2.0f, bandStart, paint);
            ctx.drawLine(positionInScore + width / 2.0f, bandStart, positionInScore + width / 2.0f, bandStart + bandHeight, paint);
            ctx.drawRect(new RectF(positionInScore - width / 2.0f, bandStart, positionInScore - width / 2.0f + width, bandStart + (bandHeight * 0.3f)), paint);
        }

    }

    /**
     * Draws the feel as "(  =  )" with four quarter-note glyphs at fixed fractions of the measured
     * string width, so they scale with the font. It starts at keySpacing and runs only when
     * drawTripletFeel is set and the master bar exists. The left pair always gets one beam, plus a
     * second for the 16th feels. The right pair's beams, partial beams, flag, dots and "3" bracket
     * depend on the feel.
     */
    private void drawTripletFeels(RectF rect) {

        if (!drawTripletFeel) {
            return;
        }

        MasterBar masterBar = bar.masterBar();

        if (masterBar == null) {
            return;
        }

        float bandStart, bandHeight;
        bandStart = bandOffset[UpperBandType.TRIPLET_FEEL.value()] * interSpace;
        bandHeight = typicalBandHeight[UpperBandType.TRIPLET_FEEL.value()] * interSpace;
        float key = keySpacing;
        MasterBar.TripletFeel feel = masterBar.getTripletFeel();
        float charWidth = bboxOfFontElementWithRatio(FontElement.QUARTER, 0.90f).width();
        float fontHeight = bandHeight * 0.4f;
        Paint textPainter = textPainter(fontHeight);
        textPainter.setTypeface(Typeface.create("Arial", Typeface.BOLD));

        ctx.drawText("(          =          )", key, bandStart + bandHeight - textPainter.getTextSize() / 2.0f, textPainter);

        float height2 = bandStart + bandHeight * 0.20f;
        float stringWidth = textPainter.measureText("(          =          )");
        float parenthesisPos[] = {0.06f * stringWidth, 0.26f * stringWidth, 0.6f * stringWidth, 0.80f * stringWidth};
        for (int i = 0; i < 4; ++i) {
            ctx.drawLine((float) (Math.floor(key + parenthesisPos[i] + charWidth)), bandStart + bandHeight * 0.75f,
                    (float) (Math.floor(key + parenthesisPos[i] + charWidth)), height2, textPainter);
            drawFontElementCenteredAtPointWithRatio(ctx, FontElement.QUARTER, new PointF(key + parenthesisPos[i] + charWidth / 2.0f, bandStart + bandHeight * 0.75f), 0.90f);
        }


        float endKey = key + parenthesisPos[0] + charWidth;
        ctx.drawRect(new RectF(endKey, height2, endKey + parenthesisPos[1] - parenthesisPos[0], height2 + bandHeight * 0.05f), textPainter);

        // The three 16th feels add a second beam to the left pair.
        if (feel == MasterBar.TripletFeel.DOTTED_16TH
                || feel == MasterBar.TripletFeel.SCOTTISH_16TH
                || feel == MasterBar.TripletFeel.TRIPLET_16TH) {
            ctx.drawRect(new RectF(endKey, height2 + bandHeight * 0.10f, endKey + parenthesisPos[1] - parenthesisPos[0], height2 + bandHeight * 0.15f), textPainter);
        }

        // Triplet 8th leaves the right pair unbeamed, with a flag on the last note; every other
        // feel beams the right pair.
        if (feel == MasterBar.TripletFeel.TRIPLET_8TH) {
            drawFontElementAtPointWithRatio(ctx, FontElement.FLAG, new PointF(key + parenthesisPos[3] + charWidth, height2), 0.45f);
        } else {

            endKey = key + parenthesisPos[2] + charWidth;
            float endWidth = parenthesisPos[3] - parenthesisPos[2];
            ctx.drawRect(new RectF(endKey, height2, endKey + parenthesisPos[3] - parenthesisPos[2], height2 + bandHeight * 0.05f), textPainter);

            if (feel == MasterBar.TripletFeel.DOTTED_16TH
                    || feel == MasterBar.TripletFeel.SCOTTISH_16TH) {
                ctx.drawRect(new RectF(endKey, height2 + bandHeight * 0.10f, endKey + endWidth, height2 + bandHeight * 0.15f), textPainter);
            }

            // Dotted 8th and triplet 16th add a half-length second beam under the right half of
            // the right pair.
            if (feel == MasterBar.TripletFeel.DOTTED_8TH
                    || feel == MasterBar.TripletFeel.TRIPLET_16TH) {
                endKey = key + parenthesisPos[2] + charWidth;
                ctx.drawRect(new RectF(endKey + (endWidth / 2.0f), height2 + bandHeight * 0.10f, endKey + endWidth, height2 + bandHeight * 0.15f), textPainter);
            }

            // Scottish 8th puts its half-length second beam under the left half instead.
            if (feel == MasterBar.TripletFeel.SCOTTISH_8TH) {
                ctx.drawRect(new RectF(endKey, height2 + bandHeight * 0.10f, endKey + (endWidth / 2.0f), height2 + bandHeight * 0.15f), textPainter);
            }

            // The two 16th dotted and Scottish feels add a third, half-length beam, on the left
            // half for Scottish and on the right half for dotted.
            if (feel == MasterBar.TripletFeel.SCOTTISH_16TH) {
                ctx.drawRect(new RectF(endKey, height2 + bandHeight * 0.20f, endKey + (endWidth / 2.0f), height2 + bandHeight * 0.25f), textPainter);
            }

            if (feel == MasterBar.TripletFeel.DOTTED_16TH) {
                endKey = key + parenthesisPos[2] + charWidth;
                ctx.drawRect(new RectF(endKey + (endWidth / 2.0f), height2 + bandHeight * 0.20f, endKey + endWidth, height2 + bandHeight * 0.25f), textPainter);
            }

        }

        // Dotted feels put a dot after the first note of the right pair, Scottish feels after the
        // second.
        if (feel == MasterBar.TripletFeel.DOTTED_8TH
                || feel == MasterBar.TripletFeel.DOTTED_16TH) {
            ctx.drawText(".", key + parenthesisPos[2] + charWidth, bandStart + bandHeight - textPainter.getTextSize() / 2.0f, textPainter);
        }

        if (feel == MasterBar.TripletFeel.SCOTTISH_8TH
                || feel == MasterBar.TripletFeel.SCOTTISH_16TH) {
            ctx.drawText(".", key + parenthesisPos[3] + charWidth, bandStart + bandHeight - textPainter.getTextSize() / 2.0f, textPainter);
        }

        // Both triplet feels draw a bracket that rises from the two right-pair notes to the top of
        // the row, plus a "3" label.
        if (feel == MasterBar.TripletFeel.TRIPLET_8TH
                || feel == MasterBar.TripletFeel.TRIPLET_16TH) {
            textPainter.setTypeface(Typeface.create("Arial", Typeface.ITALIC));
            textPainter.setTextSize(fontHeight);
            textPainter.setStrokeWidth(0.5f);

            float yPos = bandStart + bandHeight * 0.0f;
            float xPos = key + parenthesisPos[2] + charWidth / 2.0f;
            ctx.drawLine(xPos, height2, xPos, yPos, textPainter);
            ctx.drawLine(xPos, yPos, xPos + charWidth, yPos, textPainter);

            xPos = key + parenthesisPos[3] + charWidth * 2.0f * 0.875f;
            ctx.drawLine(xPos, height2, xPos, yPos, textPainter);
            ctx.drawLine(xPos, yPos, xPos - charWidth, yPos, textPainter);

            ctx.drawText("3", key + parenthesisPos[2] + (parenthesisPos[3] - parenthesisPos[2]) - textPainter.measureText("3") / 2.0f + 0.5f, bandStart + bandHeight * 0.15f, textPainter);
        }
    }

    /**
     * Draws the tempo marks, on the first staff only. It walks the score's tempo automations in
     * list order and relies on them being sorted by bar index. Earlier bars only record whether
     * the latest one was linear, so a dashed continuation line can start at this bar's left edge.
     * Automations in this bar draw a note value, "=" and the number. The first later one ends the
     * walk, after extending the dashed line to the right edge if the last seen was linear.
     */
    private void drawTempoAutomationsInRect(RectF rect) {

        // Only draw the Tempo Automation if we are working on the first staff of the system
        if (!belongToFirstStaff) {
            return;
        }
        if (!usedUpperBandType[UpperBandType.TEMPO_AUTOMATION.value()]){
            return;
        }

        float bandStart = bandOffset[UpperBandType.TEMPO_AUTOMATION.value()] * interSpace;
        float bandHeight = typicalBandHeight[UpperBandType.TEMPO_AUTOMATION.value()] * interSpace;
        // The dashed line sits at three quarters of the row height left after the 1.2-interspace
        // text allowance.
        float height = (bandHeight - interSpace * 1.2f) * 0.75f;
        float dash_[] = {interSpace, interSpace};

        Score score = bar.getParentTrack().getParentScore();

        int posx = (int) rect.left;
        Paint textPainter = textPainter(interSpace * 1.7f);
        boolean lastWasLinear = false;

        for (Automation automation : score.getTempoAutomations()) {
            if (automation.getBarIndex() > bar.getIndex()) {
                if (lastWasLinear) {
                    textPainter.setPathEffect(new DashPathEffect(dash_, 0));
                    ctx.drawLine(posx, bandStart + height, rect.left + rect.width(), bandStart + height, textPainter);
                    textPainter.setPathEffect(null);
                }
                break;
            } else if (automation.getBarIndex() < bar.getIndex()) {
                lastWasLinear = automation.isLinear();
                continue;
            }

            float xp;
            // Only the very start of the score is pinned to the left edge. Other automations are
            // placed at their ratio of the bar length in ticks, measured on voice 0.
            if (automation.getBarIndex() == 0 && automation.getRatioPosition() == 0.0f) {
                xp = rect.left;
            } else {
                xp = computeXCoordinateOfDrawingTickOfVoice((int) (automation.getRatioPosition() * bar.masterBar().lengthInTicks()),
                        0);
            }

            // Dashed line from where the previous marking ended, or the left edge, to one
            // interspace before this mark.
            if (lastWasLinear) {
                textPainter.setPathEffect(new DashPathEffect(dash_, 0));
                ctx.drawLine(posx, bandStart + height, xp - interSpace, bandStart + height, textPainter);
                textPainter.setPathEffect(null);
            }
            lastWasLinear = automation.isLinear();

            // Valid references are 1 to 5; anything else is drawn as reference 2.
            int reference = automation.getReference();
            if (reference < 1 || reference > 5) {
                reference = 2;
            }

            float tempoNumerator = automation.getValue();
            int unit = reference;
            // Indexed by reference, index 0 never being reached. Value 120 shows "=240" with
            // reference 1, "=80" with 3 and "=60" with 4.
            float ratios[] = {1.0f, 0.5f, 1.0f, 1.5f, 2.0f, 3.0f};
            final float scaleFactor = 0.80f;

            RectF quarterBox = bboxOfFontElementWithRatio(FontElement.QUARTER, scaleFactor);
            // References 4 and 5 draw a half note, 1 to 3 a quarter. Reference 1 adds a flag, and
            // 3 and 5 add a dot; each addition pushes the text further right.
            if (unit >= 4) {
                // Draw a half note
                drawFontElementAtPointWithRatio(ctx, FontElement.HALF, new PointF(xp, bandStart + bandHeight - interSpace * scaleFactor), scaleFactor);
            } else {
                // Draw a quarter note
                drawFontElementAtPointWithRatio(ctx, FontElement.QUARTER, new PointF(xp, bandStart + bandHeight - interSpace * scaleFactor), scaleFactor);
            }
            ctx.drawLine(xp + quarterBox.width(), bandStart + bandHeight - interSpace * scaleFactor, xp + quarterBox.width(), bandStart + bandHeight - interSpace * scaleFactor - interSpace * 1.6f, textPainter);

            if (unit == 1) {
                // Draw a flag
                drawFontElementAtPointWithRatio(ctx, FontElement.FLAG, new PointF(xp + interSpace * scaleFactor, bandStart + bandHeight - interSpace * scaleFactor - interSpace * 1.6f), 0.60f * scaleFactor);
                xp += interSpace * 1.2f;
            }
            if (unit == 3 || unit == 5) {
                // Draw a dot
                float radius = interSpace * 1.0f / 6.0f;
                xp += interSpace * 0.5f;
                ctx.drawCircle(xp + interSpace - radius, bandStart + bandHeight - interSpace * scaleFactor, radius, textPainter);
                xp += interSpace;
            }

            // The quotient is truncated: value 100 with reference 3 shows "=66".
            String text = "=" + (int) (tempoNumerator / ratios[unit]);
            FontManager.drawText(ctx, text, xp + interSpace, bandStart + bandHeight - interSpace * 1.7f - interSpace * 0.5f, textPainter);

            // posx marks where a following dashed line or accel./rall. text begins.
            posx = (int) (xp + interSpace * 5.5f);

            lastWasLinear = automation.isLinear();
            // A linear automation with a successor prints "accel." when the next value is higher,
            // and "rall." otherwise, equal values included.
            if (automation.isLinear()) {
                int pos = score.getTempoAutomations().indexOf(automation);
                if (pos != -1 && pos < score.getTempoAutomations().size() - 1) {
                    Automation nextAutomation = score.getTempoAutomations().get(pos + 1);
                    textPainter.setTypeface(Typeface.create("Arial", Typeface.ITALIC));
                    textPainter.setTextSize(interSpace * 1.7f);
                    if (nextAutomation.getValue() > automation.getValue()) {
                        FontManager.drawText(ctx, "accel.", posx, bandStart + bandHeight - interSpace * 1.7f - interSpace * 0.6f, textPainter);
                        posx += interSpace * 5.0f;
                    } else {
                        FontManager.drawText(ctx, "rall.", posx, bandStart + bandHeight - interSpace * 1.7f - interSpace * 0.6f, textPainter);
                        posx += interSpace * 3.0f;
                    }
                }
            }
        }
    }

    /**
     * Draws the section of this bar at the top left. A non-empty marker is drawn inside a stroked
     * box sized to the marker's own text bounds, followed by the name if there is one. Without a
     * marker only the name is drawn, and nothing at all if that is null.
     */
    private void drawSectionInRect(RectF rect) {

        if (!drawSection) {
            return;
        }

        Section section = bar.getParentTrack().getParentScore().sectionAtBarIndex(bar.getIndex());

        if (section == null) {
            return;
        }
        float bandStart = bandOffset[UpperBandType.SECTION.value()] * interSpace + 2.0f;
        float bandHeight = typicalBandHeight[UpperBandType.SECTION.value()] * interSpace - 4.0f;
        Paint textPainter = textPainter(bandHeight);
        PointF pos = new PointF((float) (rect.left) + interSpace, rect.top + bandStart);

        String textToDraw;

        if (section.getMarker() != null && section.getMarker().length() != 0) {
            textToDraw = section.getMarker();
            if (section.getName() != null){
                textToDraw += " " + section.getName();
            }
            Rect outline = new Rect();
            textPainter.getTextBounds(section.getMarker(), 0, section.getMarker().length(), outline);
            textPainter.setStyle(Paint.Style.STROKE);
            ctx.drawRect(pos.x - 2.0f, pos.y, pos.x - 2.0f + outline.width() + 4.0f,
                    pos.y + outline.height() + 2.0f, textPainter);
        } else {
            textToDraw = section.getName();
        }
        if (textToDraw != null) {
            textPainter.setStyle(Paint.Style.FILL_AND_STROKE);
            FontManager.drawText(ctx, textToDraw, pos.x, pos.y, textPainter);
        }

    }

    /**
     * Labels the first note, skipping tie destinations, whose harmonic type has a label (tap,
     * semi, pinch, feedback, artificial), then returns. A beat therefore shows one label at most,
     * and notes with natural or no harmonic fall through to the next note.
     */
    private void drawHarmonicAtForBeat(float x, Beat beat) {

        float bandStart = bandOffset[UpperBandType.HARMONIC.value()] * interSpace + 2.0f;
        float bandHeight = typicalBandHeight[UpperBandType.HARMONIC.value()] * interSpace - 4.0f;
        Paint textPainter = textPainter(bandHeight);

        for (Note note : beat.getNotes()) {

            if (note.isTieDestination()){
                continue;
            }

            Note.HarmonicType type = note.getHarmonicType();

            switch (type) {
                case TAP:
                    FontManager.drawText(ctx, "T.H.", x - interSpace * 1.5f, bandStart - 1.0f, textPainter);
                    return;
                case SEMI:
                    FontManager.drawText(ctx, "S.H.", x - interSpace * 1.5f, bandStart - 1.0f, textPainter);
                    return;
                case PINCH:
                    FontManager.drawText(ctx, "P.H.", x - interSpace * 1.5f, bandStart - 1.0f, textPainter);
                    return;
                case FEEDBACK:
                    FontManager.drawText(ctx, "Fdbk.", x - interSpace * 2.0f, bandStart - 1.0f, textPainter);
                    return;
                case ARTIFICIAL:
                    FontManager.drawText(ctx, "A.H.", x - interSpace * 1.5f, bandStart - 1.0f, textPainter);
                    return;
                default:
            }

        }

    }

    /**
     * Draws the chord name in bold, 1.5 interspaces left of the beat. A missing chord or a null
     * name draws nothing.
     */
    private void drawChordAtForBeat(float x, Beat beat) {

        Chord chord = beat.chord();

        if (chord == null) {
            return;
        }

        String chordString = chord.getName();

        if (chordString == null) {
            return;
        }

        float bandStart = bandOffset[UpperBandType.CHORD.value()] * interSpace + 2.0f;
        float bandHeight = typicalBandHeight[UpperBandType.CHORD.value()] * interSpace - 4.0f;
        Paint textPainter = textPainter(bandHeight);
        textPainter.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        FontManager.drawText(ctx, chordString, x - interSpace * 1.5f, bandStart - 1.0f, textPainter);

    }

    /**
     * Builds a new ChordDiagramView for each beat and has it draw into the given canvas, centred
     * on x. It only runs for chords flagged to use a diagram. The box uses the same interspace and
     * name height that set the row height, so the diagram matches its row.
     */
    private void drawChordDiagramAtForBeatWithContext(float x, Beat beat, Canvas ctx) {

        Chord chord = beat.chord();

        if (chord == null || !chord.isUseDragram()) {
            return;
        }

        PointF size = ChordDiagramView.diagramSizeWithInterspaceNameHeightAndStringCount(interspaceForDiagram(),
                nameHeightForDiagram(), trackStringCount, true, false);

        ChordDiagramView cdv = new ChordDiagramView(getContext());

        cdv.setInterspace(interspaceForDiagram());
        cdv.setNameHeight(nameHeightForDiagram());
        cdv.setChord(chord);

        float left = x - size.x / 2.0f;
        float top = bandOffset[UpperBandType.CHORD_DIAGRAM.value()] * interSpace - 2;

        cdv.drawRectWithBounds(ctx, new RectF(left, top, left + size.x, top + size.y));

    }

    /**
     * Any non-null text is drawn, matching the check that reserved the row in setBar.
     */
    private void drawFreeTextAtForBeat(float x, Beat beat) {

        String freeText = beat.getText();

        if (freeText == null) {
            return;
        }

        float bandStart = bandOffset[UpperBandType.FREETEXT.value()] * interSpace + 2.0f;
        float bandHeight = typicalBandHeight[UpperBandType.FREETEXT.value()] * interSpace - 4.0f;
        Paint textPainter = textPainter(bandHeight);
        FontManager.drawText(ctx, freeText, x - interSpace * 1.5f, bandStart - 1.0f, textPainter);

    }

    /**
     * Draws one letter per beat, with tapping taking priority over slap and slap over pop.
     */
    private void drawTSPAtForBeat(float x, Beat beat) {

        String text = null;

        if (beat.someNoteHasTapping()) {
            text = "T";
        } else if (beat.isSlap()) {
            text = "S";
        } else if (beat.isPop()) {
            text = "P";
        }

        if (text == null) {
            return;
        }

        float bandStart = bandOffset[UpperBandType.TSP.value()] * interSpace + 2.0f;
        float bandHeight = typicalBandHeight[UpperBandType.TSP.value()] * interSpace - 4.0f;
        Paint textPainter = textPainter(bandHeight);
        FontManager.drawText(ctx, text, x - interSpace * 1.5f, bandStart - 1.0f, textPainter);
    }

    /**
     * Each of the five lyric lines sits in its own row. The paint is built once from the first
     * non-empty line's row height and reused, and all five lyric rows share the same typical
     * height.
     */
    private void drawLyricsAtForBeat(float x, Beat beat) {
        String lyric;
        Paint textPainter = null;

        for (int i = 0; i < 5; ++i) {
            lyric = beat.lyricsAtLine(i);
            if (lyric == null || lyric.length() == 0){
                continue;
            }
            float bandStart = bandOffset[UpperBandType.LYRICS_0.value() + i] * interSpace + 2.0f;
            float bandHeight = typicalBandHeight[UpperBandType.LYRICS_0.value() + i] * interSpace - 4.0f;
            if (textPainter == null) {
                textPainter = textPainter(bandHeight);
            }
            FontManager.drawText(ctx, lyric, x - interSpace * 1.5f, bandStart - 1.0f, textPainter);
        }

    }

    /**
     * Right-aligns the text so it ends at currentPosEnd, measured from rect.left. It returns a new
     * end one interspace left of the text start, so successive calls stack leftward. Example: end
     * 200 and a 60 px text draw at 140 and return 130. It changes the shared paint's typeface,
     * size and style.
     */
    private float drawDirectionString(Paint paint, RectF rect, String direction, float currentPosEnd) {

        float fontHeight = typicalBandHeight[UpperBandType.DIRECTION.value()] * interSpace * 0.65f;

        paint.setTypeface(Typeface.create("Georgia", Typeface.ITALIC));
        paint.setTextSize(fontHeight);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Rect textBox = new Rect();
        paint.getTextBounds(direction, 0, direction.length(), textBox);
        float xPosition = currentPosEnd - textBox.width();

        FontManager.drawText(ctx, direction, rect.left + xPosition, rect.top + bandOffset[UpperBandType.DIRECTION.value()]
                * interSpace + typicalBandHeight[UpperBandType.DIRECTION.value()]
                * interSpace - fontHeight * 0.75f, paint);
        xPosition -= interSpace;
        return xPosition;
    }

    /**
     * On the first staff, and only when the direction row is flagged, draws the direction symbols
     * and texts. Coda and segno symbols go in from the left edge moving right, and the double
     * forms draw their glyph twice. Fine goes at the right edge, and each jump text is
     * right-aligned to the left of the previous one through drawDirectionString.
     */
    private void drawDirectionsInRect(RectF rect) {

        // Only draw the direction if we are working on the first staff of the system
        if (!belongToFirstStaff) {
            return;
        }

        if (!usedUpperBandType[UpperBandType.DIRECTION.value()]){
            return;
        }

        float currentPosStart = 0;
        float currentPosEnd = rect.width();

        MasterBar mb = bar.masterBar();
        Score score = bar.getParentTrack().getParentScore();
        if (score.getCodaBarNumber() == mb.getIndex()) {
            drawFontElementAtPoint(ctx, FontElement.CODA, new PointF(rect.left + currentPosStart, rect.top + (bandOffset[UpperBandType.DIRECTION.value()]
                    + typicalBandHeight[UpperBandType.DIRECTION.value()]) * interSpace - 2));
            currentPosStart += interSpace * 3;
        }

        if (score.getDoubleCodaBarNumber() == mb.getIndex()) {
            drawFontElementAtPoint(ctx, FontElement.CODA, new PointF(rect.left + currentPosStart, rect.top + (bandOffset[UpperBandType.DIRECTION.value()]
                    + typicalBandHeight[UpperBandType.DIRECTION.value()]) * interSpace - 2));
            currentPosStart += interSpace * 2;
            drawFontElementAtPoint(ctx, FontElement.CODA, new PointF(rect.left + currentPosStart, rect.top + (bandOffset[UpperBandType.DIRECTION.value()]
                    + typicalBandHeight[UpperBandType.DIRECTION.value()]) * interSpace - 2));
            currentPosStart += interSpace * 3;
        }

        if (score.getSegnoBarNumber() == mb.getIndex()) {
            drawFontElementAtPoint(ctx, FontElement.SEGNO, new PointF(rect.left + currentPosStart, rect.top + (bandOffset[UpperBandType.DIRECTION.value()]
                    + typicalBandHeight[UpperBandType.DIRECTION.value()]) * interSpace - 2));
            currentPosStart += interSpace * 3;
        }

        if (score.getSegnoSegnoBarNumber() == mb.getIndex()) {
            drawFontElementAtPoint(ctx, FontElement.SEGNO, new PointF(rect.left + currentPosStart, rect.top + (bandOffset[UpperBandType.DIRECTION.value()]
                    + typicalBandHeight[UpperBandType.DIRECTION.value()]) * interSpace - 2));
            currentPosStart += interSpace * 2;
            drawFontElementAtPoint(ctx, FontElement.SEGNO, new PointF(rect.left + currentPosStart, rect.top + (bandOffset[UpperBandType.DIRECTION.value()]
                    + typicalBandHeight[UpperBandType.DIRECTION.value()]) * interSpace - 2));
        }

        if (score.getFineBarNumber() == mb.getIndex()) {
            // Fine takes four interspaces at the right edge, plus a one-interspace gap before any
            // jump text.
            currentPosEnd -= interSpace * 4.0f;
            drawFontElementAtPoint(ctx, FontElement.FINE, new PointF(rect.left + currentPosEnd, rect.top + (bandOffset[UpperBandType.DIRECTION.value()]
                    + typicalBandHeight[UpperBandType.DIRECTION.value()]) * interSpace - 2));
            currentPosEnd -= interSpace;
        }


        if (score.getDaCapoBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "Da Capo", currentPosEnd);
        }

        if (score.getDaCapoAlCodaBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "D.C. al Coda", currentPosEnd);
        }

        if (score.getDaCapoAlDoubleCodaBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "D.C. al Double Coda", currentPosEnd);
        }

        if (score.getDaCapoAlFineBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "D.C. al Fine", currentPosEnd);
        }

        if (score.getDaSegnoBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "Da Segno", currentPosEnd);
        }

        if (score.getDaSegnoAlCodaBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "D.S. al Coda", currentPosEnd);
        }

        if (score.getDaSegnoAlDoubleCodaBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "D.S. al Double Coda", currentPosEnd);
        }

        if (score.getDaSegnoAlFineBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "D.S. al Fine", currentPosEnd);
        }

        if (score.getDaSegnoSegnoBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "Da Segno Segno", currentPosEnd);
        }

        if (score.getDaSegnoSegnoAlCodaBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "D.S.S. al Coda", currentPosEnd);
        }

        if (score.getDaSegnoSegnoAlDoubleCodaBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "D.S.S. al Double Coda", currentPosEnd);
        }

        if (score.getDaSegnoSegnoAlFineBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "D.S.S. al Fine", currentPosEnd);
        }

        if (score.getDaCodaBarNumber() == bar.masterBar().getIndex()) {
            currentPosEnd = drawDirectionString(paint, rect, "Da Coda", currentPosEnd);
        }

        if (score.getDaDoubleCodaBarNumber() == bar.masterBar().getIndex()) {
            // This is the last possible direction, so the returned position is not needed.
            drawDirectionString(paint, rect, "Da Double Coda", currentPosEnd);
        }

    }

    /**
     * Sets all 128 beat bits, so the type never shares a row with a type that occupies any beat.
     */
    private void fillWholeBeatForType(int type){
        usedUpperBandType[type] = true;
        for(int i=0;i<4;++i){
            usedUpperBandTypePerBeat[type][i] = ~0;
        }
    }

    private void fillWholeBeatForType(UpperBandType type){
        fillWholeBeatForType(type.value());
    }

    /**
     * The word index is beatIndex / 32 and the bit is beatIndex % 32. Example: index 37 sets bit 5
     * of word 1. Indices of 128 and up are dropped and do not flag the type as used.
     */
    private void setUsedTypeForIntervoiceBeatIndex(UpperBandType type, int beatIndex){
        int indexOfIntervoiceBeat = beatIndex >> 5;
        if (indexOfIntervoiceBeat >= 4){
            return;
        }
        usedUpperBandType[type.value()] = true;
        usedUpperBandTypePerBeat[type.value()][indexOfIntervoiceBeat] |= (1 << (beatIndex & 31));
    }

    /**
     * This interspace and the name height below are used both for the row height in
     * computeMaskAccordingToTempoAutomation and for drawing, so the diagram matches its row.
     */
    private float interspaceForDiagram(){
        return interSpace * 1.2f;
    }

    private float nameHeightForDiagram(){
        return interSpace * 1.5f;
    }

    /**
     * Records which rows this bar needs and on which beats, after the base class stores the bar.
     * It must run before finish(). Per-beat items set one bit at the beat's intervoice drawing
     * index, so they can share rows with items on other beats. Chords, diagrams, free text, lyrics
     * and bar-level items take the whole row.
     */
    @Override
    public void setBar(Bar b) {
        super.setBar(b);
        // The auto let ring marker is drawn only in the first bar, so only that bar on the first
        // staff reserves the let ring row for the whole bar.
        if (b.getIndex() == 0 && b.getParentTrack().isAutoLetRing() && belongToFirstStaff) {
            fillWholeBeatForType(UpperBandType.LETRING);
        }
        if (drawTripletFeel) {
            fillWholeBeatForType(UpperBandType.TRIPLET_FEEL);
        }

        for (int i = 0; i < 4; ++i) {
            Voice voice = bar.getVoiceAtIndex(i);

            if (voice == null){
                continue;
            }

            for (Beat beat : voice.getBeats()) {

                // Only non-natural harmonics reserve a bit, matching the labels drawn by
                // drawHarmonicAtForBeat.
                for (Note note : beat.getNotes()) {
                    if (note.getHarmonicType() != Note.HarmonicType.NO_HARMONIC
                            && note.getHarmonicType() != Note.HarmonicType.NATURAL) {
                        setUsedTypeForIntervoiceBeatIndex(UpperBandType.HARMONIC, beat.getIntervoiceDrawingIndex());
                    }
                }

                if (beat.someNoteHasTrill()) {
                    setUsedTypeForIntervoiceBeatIndex(UpperBandType.TRILL, beat.getIntervoiceDrawingIndex());
                }

                // Vibrato also marks the next sibling's beat, because the wave is drawn up to that
                // beat's x.
                if (beat.someNoteHasVibrato()) {
                    setUsedTypeForIntervoiceBeatIndex(UpperBandType.VIBRATO, beat.getIntervoiceDrawingIndex());
                    if (beat.getNextSibiling() != null) {
                        setUsedTypeForIntervoiceBeatIndex(UpperBandType.VIBRATO, beat.getNextSibiling().getIntervoiceDrawingIndex());
                    }
                }

                if (beat.someNoteHasLetRing()) {
                    setUsedTypeForIntervoiceBeatIndex(UpperBandType.LETRING, beat.getIntervoiceDrawingIndex());
                }

                if (beat.isMute()) {
                    setUsedTypeForIntervoiceBeatIndex(UpperBandType.PALMMUTE, beat.getIntervoiceDrawingIndex());
                }

                // A chord with a valid name reserves the diagram row when it uses a diagram and
                // the score renderer draws diagrams, and the chord-name row otherwise.
                if (beat.chord() != null && beat.chord().hasAValidName()) {
                    if (beat.chord().isUseDragram() && scoreRenderer.isDrawDiagramsInScore()) {
                        fillWholeBeatForType(UpperBandType.CHORD_DIAGRAM);
                    } else {
                        fillWholeBeatForType(UpperBandType.CHORD);
                    }
                }

                if (beat.getText() != null) {
                    fillWholeBeatForType(UpperBandType.FREETEXT);
                }

                if (beat.someNoteHasTapping() || beat.isSlap() || beat.isPop()) {
                    setUsedTypeForIntervoiceBeatIndex(UpperBandType.TSP, beat.getIntervoiceDrawingIndex());
                }

                for (int k = 0; k < 5; ++k) {
                    if (beat.hasLyricsAtLine(k)) {
                        fillWholeBeatForType(UpperBandType.LYRICS_0.value() + k);
                    }
                }

                if (beat.getPickStroke() != 0) {
                    setUsedTypeForIntervoiceBeatIndex(UpperBandType.PICKSTROKE, beat.getIntervoiceDrawingIndex());
                }

            }

        }

        Score score = b.getParentTrack().getParentScore();
        // Directions reserve their row only on the first staff, for a bar whose index matches one
        // of the score's direction bar numbers.
        if (belongToFirstStaff && (score.getCodaBarNumber() == b.getIndex()
                || score.getDoubleCodaBarNumber() == b.getIndex()
                || score.getSegnoBarNumber() == b.getIndex()
                || score.getSegnoSegnoBarNumber() == b.getIndex()
                || score.getFineBarNumber() == b.getIndex()
                || score.getDaCapoBarNumber() == b.getIndex()
                || score.getDaCapoAlCodaBarNumber() == b.getIndex()
                || score.getDaCapoAlDoubleCodaBarNumber() == b.getIndex()
                || score.getDaCapoAlFineBarNumber() == b.getIndex()
                || score.getDaSegnoBarNumber() == b.getIndex()
                || score.getDaSegnoAlCodaBarNumber() == b.getIndex()
                || score.getDaSegnoAlDoubleCodaBarNumber() == b.getIndex()
                || score.getDaSegnoAlFineBarNumber() == b.getIndex()
                || score.getDaSegnoSegnoBarNumber() == b.getIndex()
                || score.getDaSegnoSegnoAlCodaBarNumber() == b.getIndex()
                || score.getDaSegnoSegnoAlDoubleCodaBarNumber() == b.getIndex()
                || score.getDaSegnoSegnoAlFineBarNumber() == b.getIndex()
                || score.getDaCodaBarNumber() == b.getIndex()
                || score.getDaDoubleCodaBarNumber() == b.getIndex())) {
            fillWholeBeatForType(UpperBandType.DIRECTION);
        }
        // Any tempo automation in the score reserves the tempo row in every bar, whether or not
        // this staff draws it.
        if (score.getTempoAutomations().size() != 0) {
            fillWholeBeatForType(UpperBandType.TEMPO_AUTOMATION);
        }

        MasterBar masterBar = b.masterBar();
        if (masterBar != null && masterBar.getAlternateEndingMask() != 0 && belongToFirstStaff) {
            fillWholeBeatForType(UpperBandType.ALTERNATE_ENDINGS);
        }
        // Reserved whenever the score has a section here, even when drawSection is false.
        if (b.getParentTrack().getParentScore().sectionAtBarIndex(bar.getIndex()) != null) {
            fillWholeBeatForType(UpperBandType.SECTION);
        }
    }


}
