/*
 * Keeps the note pad's score and its on-screen bars in step through static helpers that share the
 * activity, renderer and score captured by initObjects. The renderer's graphic layer holds two
 * parallel lists: upper bands at [0] and note pad bars at [1], one pair per bar at the same
 * position. The insert and add methods build a pair, link it to its neighbours and add both views,
 * and removal drops a pair. fixIndexesAndSiblings then rewrites every pair's flags and links by
 * position. Call initObjects before the other helpers and releaseObjects afterwards.
 */
package com.prilevio.guitarpro.notepad;

import com.prilevio.guitarpro.player.ScoreRenderer;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.rendering.Stylesheet;
import com.prilevio.guitarpro.rendering.UpperBand;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

public class NotePadBarsManagement {

    private static NotePadActivity notePad;
    private static NotePadRenderer notePadRenderer;
    private static Score score;

    /**
     * When no activity instance exists, the renderer and score keep whatever they held before.
     */
    public static void initObjects() {
        notePad = (NotePadActivity) NotePadActivity.getInstance();
        if (notePad != null) {
            notePadRenderer = notePad.getScoreRenderer();
            score = notePad.getScore();
        }
    }

    /**
     * Clears the static references so they no longer hold the activity, its renderer or its score.
     */
    public static void releaseObjects() {
        notePad = null;
        notePadRenderer = null;
        score = null;
    }

    /**
     * Builds the band and tablature pair for a bar already in the score and inserts it at the
     * bar's index; returns null until initObjects has found a score and a renderer.
     */
    public static NotePadBar insertNotePadBar(Bar bar) {
        if (score == null) {
            return null;
        }
        if (notePadRenderer == null) {
            return null;
        }
        ScoreRenderer.BarRendererList[] graphicLayer = notePadRenderer.getGraphicLayer();

        float zoom = notePadRenderer.computeBarRendererZoomFromPartitionSize();

        NotePadBar notePadBar = new NotePadBar(notePad, Stylesheet.notePadTablatureNotationSpacing(!notePadRenderer.isTablet()));
        notePadBar.setScoreRenderer(notePadRenderer);
        notePadBar.setZoom(zoom);
        notePadBar.setBar(bar);
        // The predecessor is the last tablature bar in the list, so for any bar past index 0 the
        // list must not be empty; fixIndexesAndSiblings later relinks each pair by position.
        NotePadBar previousNotePadBar = bar.getIndex() > 0 ? (NotePadBar) graphicLayer[1].get(graphicLayer[1].size() - 1) : null;
        notePadBar.setPreviousBarRenderer(previousNotePadBar);

        if (previousNotePadBar != null) {
            previousNotePadBar.setNextBarRenderer(notePadBar);
        }

        notePadBar.setLastBar(bar.getIndex() == score.barCount() - 1);
        // Numbering is shifted by one unless the score opens with an anacrusis: bar index 2 shows
        // 3, or 2 with an anacrusis.
        notePadBar.setDrawnBarIndex(bar.getIndex() + (score.isAnacrusis() ? 0 : 1));
        UpperBand band = new UpperBand(notePad, Stylesheet.bandNotationSpacing());
        band.setScoreRenderer(notePadRenderer);
        band.setZoom(zoom);

        band.setBar(bar);

        band.setLastBar(bar.getIndex() == score.barCount() - 1);

        UpperBand previousBand = bar.getIndex() > 0 ? (UpperBand) graphicLayer[0].get(graphicLayer[0].size() - 1) : null;

        band.setPreviousBarRenderer(previousBand);
        if (previousBand != null) {
            previousBand.setNextBarRenderer(band);
        }
        band.setDrawnBarIndex(bar.getIndex() + (score.isAnacrusis() ? 0 : 1));

        // Both lists get the new pair at the same index, which keeps band i and bar i together.
        graphicLayer[0].add(bar.getIndex(), band);
        graphicLayer[1].add(bar.getIndex(), notePadBar);

        notePadRenderer.getScoreView().addView(band);
        notePadRenderer.getScoreView().addView(notePadBar);
        return notePadBar;
    }

    /**
     * Creates a bar with one voice and one empty beat and inserts it, with a master bar, at the
     * activity's current bar index, or at 0 when the score has no bars. It then builds the
     * renderer pair as insertNotePadBar does.
     */
    public static NotePadBar addEmptyNotePadBar(int trackIndex) {
        if (score == null) {
            return null;
        }
        if (notePadRenderer == null) {
            return null;
        }
        ScoreRenderer.BarRendererList[] graphicLayer = notePadRenderer.getGraphicLayer();

        int barIndex = score.barCount() == 0 ? 0 : notePad.getCurrentBarIndex();
        Track track = score.getTrackByIndex(trackIndex);
        Bar bar = new Bar();
        track.adjustBarsClefAtStaffIndex(0);

        Voice voice = new Voice();
        MasterBar masterBar = new MasterBar();

        bar.setVoiceAtIndex(voice, 0);
        track.insertBarAtIndex(bar, barIndex);
        score.insertMasterBarAtIndex(masterBar, barIndex);

        Beat beat = new Beat();
        bar.getVoiceAtIndex(0).addBeat(beat);

        float zoom = notePadRenderer.computeBarRendererZoomFromPartitionSize();

        NotePadBar notePadBar = new NotePadBar(notePad, Stylesheet.notePadTablatureNotationSpacing(!notePadRenderer.isTablet()));
        notePadBar.setScoreRenderer(notePadRenderer);
        notePadBar.setZoom(zoom);
        notePadBar.setBar(bar);
        NotePadBar previousNotePadBar = bar.getIndex() > 0 ? (NotePadBar) graphicLayer[1].get(graphicLayer[1].size() - 1) : null;
        notePadBar.setPreviousBarRenderer(previousNotePadBar);

        if (previousNotePadBar != null) {
            previousNotePadBar.setNextBarRenderer(notePadBar);
        }

        notePadBar.setLastBar(bar.getIndex() == score.barCount() - 1);
        notePadBar.setDrawnBarIndex(bar.getIndex() + (score.isAnacrusis() ? 0 : 1));

        // Here UpperBand.prepare runs before the band is built, which insertNotePadBar does not
        // do.
        UpperBand.prepare();
        UpperBand band = new UpperBand(notePad, Stylesheet.bandNotationSpacing());
        band.setScoreRenderer(notePadRenderer);
        band.setZoom(zoom);

        band.setBar(bar);

        band.setLastBar(bar.getIndex() == score.barCount() - 1);

        UpperBand previousBand = bar.getIndex() > 0 ? (UpperBand) graphicLayer[0].get(graphicLayer[0].size() - 1) : null;

        band.setPreviousBarRenderer(previousBand);
        if (previousBand != null) {
            previousBand.setNextBarRenderer(band);
        }
        band.setDrawnBarIndex(bar.getIndex() + (score.isAnacrusis() ? 0 : 1));

        graphicLayer[0].add(bar.getIndex(), band);
        graphicLayer[1].add(bar.getIndex(), notePadBar);

        notePadRenderer.getScoreView().addView(band);
        notePadRenderer.getScoreView().addView(notePadBar);

        return notePadBar;
    }

    /**
     * Removes only the renderer pair and its views at barIndex, not the bar from the score. The
     * returned index steps back when barIndex equals the bar count: with 3 bars, index 3 returns 2
     * and index 1 returns 1. With no bars nothing is removed, and index 0 returns -1.
     */
    public static int removeNotePadBarWithIndex(int barIndex) {
        if (score == null) {
            return 0;
        }
        if (score.barCount() > 0) {
            ScoreRenderer.BarRendererList[] graphicLayer = notePadRenderer.getGraphicLayer();
            UpperBand band = (UpperBand) graphicLayer[0].get(barIndex);
            NotePadBar bar = (NotePadBar) graphicLayer[1].get(barIndex);

            graphicLayer[0].remove(band);
            graphicLayer[1].remove(bar);

            notePadRenderer.getScoreView().removeView(band);
            notePadRenderer.getScoreView().removeView(bar);
        }
        return barIndex == score.barCount() ? barIndex - 1 : barIndex;
    }

    /**
     * Matches on each bar's own index rather than its list position; returns null when nothing
     * matches.
     */
    public NotePadBar notePadBarAccordingToBarIndex(int index) {
        if (score == null) {
            return null;
        }
        if (score.barCount() == 0) {
            return null;
        }
        if (notePadRenderer == null) {
            return null;
        }

        ScoreRenderer.BarRendererList[] graphicLayer = notePadRenderer.getGraphicLayer();

        for (BarRenderer barRenderer : graphicLayer[1]) {
            if (barRenderer.getBar().getIndex() == index) {
                return (NotePadBar) barRenderer;
            }
        }

        return null;
    }

    /**
     * Reads by list position; returns null when there is no score, no bar or no renderer.
     */
    public static NotePadBar getNotePadBarAtIndex(int index) {
        if (score == null) {
            return null;
        }
        if (score.barCount() == 0) {
            return null;
        }
        if (notePadRenderer == null) {
            return null;
        }

        ScoreRenderer.BarRendererList[] graphicLayer = notePadRenderer.getGraphicLayer();
        return (NotePadBar) graphicLayer[1].get(index);
    }

    /**
     * Adds an empty beat to the given beat's voice, or to the first voice of the next bar when the
     * beat ends its bar and a next bar exists.
     */
    public static void addEmptyBeatAfterBeat(Beat beat) {
        if (beat == null) {
            return;
        }
        Beat newBeat;
        Voice voice = beat.getParentVoice();
        Bar parent = voice.getParentBar();

        if (beat.isLast() && parent.getNextSibiling() != null) {
            voice = parent.getNextSibiling().getVoiceAtIndex(0);
        }

        Beat beatBefore = beat.previousBeat();
        // When the keep flag is set, the given beat first takes the rhythm, dots and tuplet of the
        // beat before it; the flag is then set for the next call.
        if (beatBefore != null && notePad.isKeepLastBeatDuration()) {
            beat.setDots(beatBefore.getDots());
            beat.setRhythm(beatBefore.getRhythm());
            beat.setTupletNum(beatBefore.getTupletNum());
            beat.setTupletDen(beatBefore.getTupletDen());
        }
        notePad.setKeepLastBeatDuration(true);

        // The new beat copies only the rhythm, with no dots and tuplet 1/1.
        newBeat = new Beat();
        newBeat.setDots(0);
        newBeat.setRhythm(beat.getRhythm());
        newBeat.setTupletNum(1);
        newBeat.setTupletDen(1);
        voice.addBeat(newBeat);
    }

    /**
     * Sets the drawing flags for one pair: clef, signature and triplet feel only for bar index 0,
     * and bar numbers and the rhythmic band on every bar.
     */
    public static void fixAttributes(NotePadBar notePadBar, UpperBand upBand) {
        if (notePadBar == null) {
            return;
        }
        if (upBand == null) {
            return;
        }
        Bar bar = notePadBar.getBar();

        if (bar == null) {
            return;
        }
        boolean drawme = bar.getIndex() == 0;

        // Always index plus one here, whether or not the score has an anacrusis.
        notePadBar.setDrawnBarIndex(bar.getIndex() + 1);

        notePadBar.setDrawCle(drawme);
        notePadBar.setDrawSignature(drawme);
        notePadBar.setConsiderCle(drawme);
        notePadBar.setConsiderSignature(drawme);
        notePadBar.setDrawBarNumber(true);

        notePadBar.setShowRhythmicBand(true);

        notePadBar.setStaffIndexAssociated(0);

        upBand.setConsiderCle(drawme);
        upBand.setConsiderSignature(drawme);
        upBand.setDrawBarNumber(true);
        MasterBar masterBar = bar.masterBar();
        // Triplet feel is shown only on the first bar, and only when its master bar exists and has
        // a feel other than none.
        upBand.setDrawTripletFeel(drawme && masterBar != null && masterBar.getTripletFeel() != MasterBar.TripletFeel.NO_TRIPLET_FEEL);

        notePadBar.setBar(bar);
        upBand.setBar(upBand.getBar());
        upBand.setStaffIndexAssociated(0);
    }

    /**
     * Walks the pairs in list order, refreshing each pair's flags and linking it to its
     * neighbours. The first pair has no previous and the last has no next: with 3 pairs, index 0
     * links only to 1 and index 2 only to 1. UpperBand.prepare runs before the loop, each band is
     * declared before its flags are set, and UpperBand.finish closes the pass.
     */
    public static void fixIndexesAndSiblings() {
        if (score == null) {
            return;
        }
        ScoreRenderer.BarRendererList[] graphicLayer = notePadRenderer.getGraphicLayer();

        UpperBand.prepare();

        // Only the tablature list is counted, so graphicLayer[0] must hold at least as many bands.
        int n = graphicLayer[1].size();

        for (int i = 0; i < n; i++) {
            NotePadBar bar = (NotePadBar) graphicLayer[1].get(i);
            UpperBand band = (UpperBand) graphicLayer[0].get(i);

            UpperBand.declareHandledUpperBand(band);
            fixAttributes(bar, band);

            NotePadBar previousBar = i > 0 ? (NotePadBar) graphicLayer[1].get(i - 1) : null;
            NotePadBar nextBar = i < n - 1 ? (NotePadBar) graphicLayer[1].get(i + 1) : null;

            UpperBand previousBand = i > 0 ? (UpperBand) graphicLayer[0].get(i - 1) : null;
            UpperBand nextBand = i < n - 1 ? (UpperBand) graphicLayer[0].get(i + 1) : null;

            bar.setPreviousBarRenderer(previousBar);
            bar.setNextBarRenderer(nextBar);

            band.setPreviousBarRenderer(previousBand);
            band.setNextBarRenderer(nextBand);
        }
        UpperBand.finish();
    }

    /**
     * Seeds a score with one bar at index 0 of track 0: an F4 clef for a bass track and G2
     * otherwise, one voice holding one empty beat, and a master bar at index 0. Only the model
     * changes, not the renderers.
     */
    public static void addASingleBarOnScore(Score score) {
        Bar bar = new Bar();
        bar.setClef(score.getTrackByIndex(0).isBass() ? Bar.BarClef.F4 : Bar.BarClef.G2);
        Voice voice = new Voice();
        MasterBar masterBar = new MasterBar();
        bar.setVoiceAtIndex(voice, 0);
        score.getTrackByIndex(0).insertBarAtIndex(bar, 0);
        score.insertMasterBarAtIndex(masterBar, 0);
        Beat beat = new Beat();
        bar.getVoiceAtIndex(0).addBeat(beat);
    }
}
