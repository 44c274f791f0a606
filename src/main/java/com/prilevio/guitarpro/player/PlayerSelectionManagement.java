package com.prilevio.guitarpro.player;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.prilevio.guitarpro.notepad.views.DragView;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to manage the multiple selection of the player
 *
 */

public class PlayerSelectionManagement {

    //Parent
    protected PlayerActivity player = null;

    // Track of the current selection
    protected Track track = null;

    protected int loopStaffIndex = 0;

    // Index of the first and last bar to loop
    protected int barIndexAtBegin = -1;
    protected int barIndexAtEnding = -1;

    // Previous index of the first and last bar to loop
    private int prevBarIndexAtBegin = -1;
    private int prevBarIndexAtEnding = -1;

    // References of the beats which are selected
    protected List<Beat> refOfbeatsInSelection = new ArrayList<Beat>();

    // References to the beat that defines the Begin and the End of the
    // selection
    protected Beat[] loopBeatBegin = new Beat[4];
    /**
     * One slot per voice, indexed by voice index 0..3. The slots of the main voices give the loop
     * beats handed to the conductor.
     */
    protected Beat[] loopBeatEnd = new Beat[4];

    // The main voice is the voice that defines the begin and the end of the
    // selection.
    protected int loopVoiceBegin = 0;
    protected int loopVoiceEnd = 0;

    // Whether autoscroll is enable
    private boolean enableAutoScroll = false;

    // Settings used for auto scroll
    private static final int AUTOSCROLL_MARGIN = 70;
    /**
     * Milliseconds between auto-scroll runs. AUTOSCROLL_MARGIN is the pixel band next to the
     * visible edge that triggers scrolling.
     */
    private static final long AUTOSCROLL_DELAY = 100;

    private boolean isTablet;

    private PointF lastSelectionLocation = null;
    private PointF prevLastSelectionLocation = null;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper. This object must
     * be created on a thread that has one, and auto-scroll runs on that thread.
     */
    protected Handler autoScrollHandler = new Handler();
    protected Runnable autoScrollRunnable =
            () -> {
                autoScroll();
            };

    // Whether a DragView needs to be placed on its bar renderer
    private boolean needToPlaceLeftDragView = false;
    private boolean needToPlaceRightDragView = false;

    // Whether to cancel the event in progress
    public static boolean forceCancelEvent = false;

    // Handlers
    private final Handler dragViewHandler = new Handler();

    // DragView of the bar in left
    protected DragView leftDragView;

    // DragView of the bar in right
    protected DragView rightDragView;

    //=============================================================================
    // region Constructor

    public PlayerSelectionManagement() {
        initVars();
    }

    private void initVars() {
        // Read once, at construction. autoScroll reads the tablet mode again on each run; the drag
        // handlers use this stored value.
        player = PlayerActivity.getInstance();
        isTablet = PlayerActivity.deviceIsInTabletMode();
    }

    // region Getters / Setters

    public void setTrack(Track track) {
        this.track = track;
    }

    public List<Beat> getRefOfBeatsInSelection() {
        return refOfbeatsInSelection;
    }

    public void setNeedToPlaceLeftDragView(boolean needToPlaceLeftDragView) {
        this.needToPlaceLeftDragView = needToPlaceLeftDragView;
    }

    public void setNeedToPlaceRightDragView(boolean needToPlaceRightDragView) {
        this.needToPlaceRightDragView = needToPlaceRightDragView;
    }

    public void setPrevBarIndexAtBegin(int prevBarIndexAtBegin) {
        this.prevBarIndexAtBegin = prevBarIndexAtBegin;
    }

    public void setPrevBarIndexAtEnding(int prevBarIndexAtEnding) {
        this.prevBarIndexAtEnding = prevBarIndexAtEnding;
    }

    public void setBarIndexAtBegin(int barIndexAtBegin) {
        // Negative values are ignored, so -1 can only come back through cancelMultipleSelection.
        if (barIndexAtBegin >= 0) {
            this.barIndexAtBegin = barIndexAtBegin;

            // If the end index is not been set, set it too
            if (this.barIndexAtEnding == -1) {
                // Seeds the end, so a new selection starts on a single bar.
                this.setBarIndexAtEnding(barIndexAtBegin);
            }

            if (this.player.getLoopInfo() != null) {
                this.player.getLoopInfo().setLoopBarIndexBegin(this.barIndexAtBegin);
            }
        }
    }

    public void setBarIndexAtEnding(int barIndexAtEnding) {
        if (barIndexAtEnding >= 0) {
            this.barIndexAtEnding = barIndexAtEnding;

            if (this.player.getLoopInfo() != null) {
                this.player.getLoopInfo().setLoopBarIndexEnd(this.barIndexAtEnding);
            }
        }
    }

    public int getBarIndexAtBegin() {
        return this.barIndexAtBegin;
    }

    public int getBarIndexAtEnding() {
        return this.barIndexAtEnding;
    }

    public int getLoopStaffIndex() {
        return this.loopStaffIndex;
    }

    // endregion

    /**
     * Refresh BarRenderers on Main Layer when Multiple Selection is being
     * updated
     */
    public void refreshBarRenderersForMultipleSelection() {
        // Clean selection
        cleanSelection();

        // Update all beats which are selected
        if (player.isSelectionDisplayed()) {
            // Runs after cleanSelection. Beats from the previous range are unflagged before the
            // new range is flagged, and the list holds no stale entries.
            updateBeatsSelected();
        }

        // Refresh bar renderer on main layer, from first
        // to end
        player.getScoreRenderer().refreshBarsRenderersForMultipleSelection(this.barIndexAtBegin, this.barIndexAtEnding,
                this.prevBarIndexAtBegin,
                this.prevBarIndexAtEnding);
    }

    /**
     * Clean the beats selection list
     */
    public void cleanSelection() {
        // If there is currently nothing in selection
        List<Beat> beatsInSelection = this.refOfbeatsInSelection;
        if (beatsInSelection == null) {
            return;
        }

        // Set every beat as not selected
        for (final Beat beat : beatsInSelection) {
            beat.setInASelection(false);
        }

        // Clean list
        this.refOfbeatsInSelection.clear();
    }

    /**
     * Update the list of beats selected
     */
    public void updateBeatsSelected() {
        // If bar index are not initialized
        if (this.barIndexAtBegin == -1 || this.barIndexAtEnding == -1) {
            // Both indexes are -1 before any selection and after cancelMultipleSelection. A
            // refresh then only clears.
            return;
        }

        // Store the staff index
        this.loopStaffIndex =
                (this.track.getStaffCount() > 1 &&
                        this.player.getScoreRenderer().getMainLayerIndex() > 1) ?
                        1 :
                        0;

        // The staff index is 1 only when the track has more than one staff and the main layer
        // index is above 1. Bars are read from that staff.
        List<Bar> bars = this.track.barsAtStaffIndex(this.loopStaffIndex);

        // For every voice that is involved in the selection
        for (int i = 0; i < 4; i++) {
            // Get beats involved in the selection in the current voice
            final Beat beatBegin = this.loopBeatBegin[i];
            final Beat beatEnd = this.loopBeatEnd[i];

            // If one of the extremes beats has not been found, go to the next
            // voice
            if (beatBegin == null || beatEnd == null) {
                // A voice with a missing begin or end beat is left out of the selection entirely.
                continue;
            }

            // Get indexes of preliminary and last bars to review
            int barIndexPrelim = beatBegin.getParentVoice().getParentBar()
                    .getIndex();
            final int barIndexLast = beatEnd.getParentVoice().getParentBar()
                    .getIndex();

            // For every bar of the range, select the beats
            for (int j = barIndexPrelim; j <= barIndexLast; j++) {
                // Bars are looked up by bar index in this staff's list. The list position must
                // match Bar.getIndex().
                Bar bar = bars.get(j);

                // If the bar does not exist
                if (bar == null) {
                    continue;
                }

                Voice voice = bar.getVoiceAtIndex(i);

                // If the voice does not exist
                if (voice == null) {
                    continue;
                }

                final int beatCount = voice.beatCount();
                // If the beat count is equals to 0
                if (beatCount == 0) {
                    continue;
                }

                // These defaults hold when begin and end are in the same bar. Example: begin at
                // bar 3 beat 2 and end at bar 5 beat 1 flags bar 3 from beat 2 to its last beat,
                // all of bar 4, and beats 0 to 1 of bar 5.
                int indexPrelim = beatBegin.getIndex();
                int indexLast = beatEnd.getIndex();

                // Find the begin index if currently on the First bar to loop
                if (bar.getIndex() == barIndexPrelim) {
                    // If the last beat to loop is located on another bar
                    if (bar.getIndex() != barIndexLast) {
                        indexLast = beatCount - 1;
                    }
                }
                // If currently in the last bar
                else if (bar.getIndex() == barIndexLast) {
                    indexPrelim = 0;
                }
                // If this is another bar in the selection
                else if (bar.getIndex() > barIndexPrelim &&
                        bar.getIndex() < barIndexLast) {
                    indexPrelim = 0;
                    indexLast = beatCount - 1;
                }

                for (int k = indexPrelim; k <= indexLast; k++) {
                    Beat beat = voice.getBeatAtIndex(k);

                    // Ask to be displayed in selection
                    beat.setInASelection(true);

                    // Add a reference of this beat to the list
                    this.refOfbeatsInSelection.add(beat);
                }
            }
        }
    }

    /**
     * This method get the closest beat among all voices. The first or last beat
     * is determined by the fromBeatBegin boolean
     *
     * @param fromPoint     point where the beat is looked for
     * @param bar           bar on which get the closest beat
     * @param fromBeatBegin Whether the begin of the selection is moved
     * @param atStart       Whether the selection is being started
     * @param onFullBar     Whether the whole bar is selected
     * @return whether the selection has changed
     */
    public boolean getClosestBeatAmongVoices(
            PointF fromPoint,
            Bar bar,
            boolean fromBeatBegin,
            boolean atStart,
            boolean onFullBar) {

        // Cleared when the move is rejected or nothing changed. The drag handlers refresh the bar
        // renderers only when this ends up true.
        boolean repaint = true;
        this.enableAutoScroll = true;

        int voiceLoopBegin = this.loopVoiceBegin;
        int voiceLoopEnd = this.loopVoiceEnd;

        // Store previous beats
        Beat prevBeatBegin = this.loopBeatBegin[voiceLoopBegin];
        // Captured before any change. A rejected move restores the previous begin or end from
        // these, and the no-repaint checks compare against them.
        Beat prevBeatEnd = this.loopBeatEnd[voiceLoopEnd];

        Beat closestBeatAmongVoices = null;

        boolean voiceCountIsZero = bar.voiceUsedCount() == 0 ? true : false;

        // Refers to beat Index which will be restricted
        Beat[] beatRestricted = {null, null, null, null};
        // Called before anything is modified. A subclass that returns true must put a non-null
        // beat in beatRestricted[0], because it is dereferenced below. Only slot 0 is read.
        boolean restrictiontriggered =
                applyRestrictionOnTheSelectedBar(bar, beatRestricted);

        if (voiceCountIsZero) {
            if (fromBeatBegin) {
                // Skip the empty bars before the end of the selection
                while (bar.voiceUsedCount() == 0 &&
                        bar.getIndex() < this.barIndexAtEnding) {
                    // The walk stops at the end bar. A begin handle dropped on empty bars
                    // therefore snaps to the first non-empty bar that is not after the selection
                    // end.
                    bar = bar.getNextSibiling();
                }

                closestBeatAmongVoices = findNearestBeatIndexOnBar(bar, true);
            } else {
                // Skip the empty bars after the begin of the selection
                while (bar.voiceUsedCount() == 0 &&
                        bar.getIndex() > this.barIndexAtBegin) {
                    // The walk stops at the begin bar. An end handle dropped on empty bars
                    // therefore snaps back to the last non-empty bar that is not before the
                    // selection begin.
                    bar = bar.getPrevSibiling();
                }

                closestBeatAmongVoices = findNearestBeatIndexOnBar(bar, false);
            }
        } else if (onFullBar) {
            closestBeatAmongVoices = findNearestBeatIndexOnBar(bar, true);
        } else {
            // Only this path uses fromPoint. Empty bars and full-bar selections ignore the touch
            // position.
            closestBeatAmongVoices = findNearestBeatIndexOnBar(bar, fromPoint);
        }

        // If the voice count is zero
        if (voiceCountIsZero) {

            // When nothing is found, or the found beat lies beyond the opposite end, every voice
            // loses both its begin and end beats, not only the moved one.
            if (closestBeatAmongVoices == null
                    || (fromBeatBegin && closestBeatAmongVoices
                    .getParentVoice()
                    .getParentBar()
                    .getIndex() > this.barIndexAtEnding)
                    || (!fromBeatBegin
                    && closestBeatAmongVoices.getParentVoice()
                    .getParentBar()
                    .getIndex() < this.barIndexAtBegin)) {
                // Reset whole selection
                for (int i = 0; i < 4; i++) {
                    this.loopBeatEnd[i] = null;
                    this.loopBeatBegin[i] = null;
                }
            }

        }
        // If the voice count is not zero
        else {
            // Check for Begin
            if (fromBeatBegin) {
                // The main voice follows the voice of the chosen beat. With no beat it falls back
                // to voice 0 and stores null there.
                this.loopVoiceBegin =
                        closestBeatAmongVoices != null ?
                                closestBeatAmongVoices.getParentVoice().getIndex() :
                                0;

                // Store the beat of the main voice
                this.loopBeatBegin[this.loopVoiceBegin] = closestBeatAmongVoices;
            }
            // Check for End
            else {
                this.loopVoiceEnd =
                        closestBeatAmongVoices != null ?
                                closestBeatAmongVoices.getParentVoice().getIndex() :
                                0;
                // Store the beat of the main voice
                this.loopBeatEnd[this.loopVoiceEnd] = closestBeatAmongVoices;
            }
        }

        // A fresh selection from the begin handle starts as a single beat: the end takes the same
        // voice and the same beat as the begin.
        if (atStart && !onFullBar) {
            // When starting the selection, the end is the begin beat
            if (fromBeatBegin) {
                // Assign main voice begin as end voice
                this.loopVoiceEnd = this.loopVoiceBegin;

                this.loopBeatEnd[this.loopVoiceEnd] = closestBeatAmongVoices;
            }
        } else if (fromBeatBegin && this.loopBeatEnd[this.loopVoiceEnd] == null) {
            // The opposite end was lost, for example by the reset above. It is rebuilt from the
            // last non-empty bar at or before the end bar, walking back no further than the begin
            // bar. A renderer must exist on the main layer for barIndexAtEnding.
            Bar closestBar = this.player.getScoreRenderer().getBarRendererOnMainLayer(this.barIndexAtEnding).getBar();

            // If closest bar is empty
            while (closestBar.voiceUsedCount() == 0 &&
                    closestBar.getIndex() > this.barIndexAtBegin) {
                closestBar = closestBar.getPrevSibiling();
            }

            // Get last beat in the bar we just found
            Beat beatEnd = findNearestBeatIndexOnBar(closestBar, false);

            if (beatEnd != null) {
                this.loopVoiceEnd =
                        beatEnd.getParentVoice().getIndex();
                this.loopBeatEnd[this.loopVoiceEnd] = beatEnd;
            }
        } else if (!fromBeatBegin && this.loopBeatBegin[this.loopVoiceBegin] == null) {
            // Mirror of the end rebuild above. The begin is rebuilt from the first non-empty bar
            // at or after the begin bar, walking forward no further than the end bar.
            Bar closestBar = this.player.getScoreRenderer()
                    .getBarRendererOnMainLayer(this.barIndexAtBegin)
                    .getBar();

            // If closest bar is empty
            while (closestBar.voiceUsedCount() == 0 &&
                    closestBar.getIndex() < this.barIndexAtEnding) {
                closestBar = closestBar.getNextSibiling();
            }

            // Get first beat in the bar we just found
            Beat beatBegin = findNearestBeatIndexOnBar(closestBar, true);

            if (beatBegin != null) {
                this.loopVoiceBegin =
                        beatBegin.getParentVoice().getIndex();
                this.loopBeatBegin[this.loopVoiceBegin] = beatBegin;
            }
        }

        // If the beat detected in , restriction selection, get it back
        if (restrictiontriggered) {
            Beat beat = beatRestricted[0];
            // If the beat detected is The first beat
            // Go back to a beat
            if (beat.getIndex() == 0) {
                // The pre-decrement changes the field first, so the setter receives the
                // decremented value and forwards it to the loop info. The replacement beat is the
                // last beat of voice 0 in the previous bar, whatever the main voice is.
                this.setBarIndexAtEnding(--this.barIndexAtEnding);
                Bar bar2 = bar.getPrevSibiling();

                // Get last beat on previous Bar
                closestBeatAmongVoices =
                        bar2.getVoiceAtIndex(0).getBeatAtIndex(bar2
                                .getVoiceAtIndex(0)
                                .beatCount() - 1);
            } else if (closestBeatAmongVoices != null &&
                    closestBeatAmongVoices.getIndex() == beat.getIndex()) {
                // A restricted beat elsewhere in the bar pushes the chosen beat back by one only
                // when both have the same beat index.
                closestBeatAmongVoices =
                        closestBeatAmongVoices.getPrevSibiling();
            }
        }

        // The begin move is rejected when the begin bar is past the end bar. It is also rejected
        // when the previous end is in the begin bar and is drawn before the new begin. Intervoice
        // drawing indexes are only compared within one bar.
        if (fromBeatBegin) {
            // We make sure that the first bar isn't on the other side of the
            // last bar
            if (this.barIndexAtBegin > this.barIndexAtEnding

                    || (prevBeatEnd != null &&
                    prevBeatEnd.getParentVoice().getParentBar().getIndex() ==
                            this.barIndexAtBegin &&
                    prevBeatEnd.getIntervoiceDrawingIndex() <
                            closestBeatAmongVoices.getIntervoiceDrawingIndex())) {
                // Keep the previous begin
                if (prevBeatBegin != null) {
                    // Set index at begining
                    this.setBarIndexAtBegin(prevBeatBegin.getParentVoice()
                            .getParentBar()
                            .getIndex());
                }

                else
                {
                    // setBarIndexAtBegin ignores negative values. With prevBarIndexAtBegin at -1,
                    // the begin bar stays where the drag put it.
                    this.setBarIndexAtBegin(this.prevBarIndexAtBegin);
                }

                // Restore the previous main voice
                this.loopVoiceBegin = voiceLoopBegin;

                // prevBeatBegin may be null. The main voice slot is then cleared, and the
                // per-voice realignment below is skipped.
                closestBeatAmongVoices = prevBeatBegin;
                this.loopBeatBegin[voiceLoopBegin] = closestBeatAmongVoices;
                // Disabling autoscroll ends the scroll chain on its next run, so a rejected move
                // does not keep scrolling.
                this.enableAutoScroll = false;
                repaint = false;
            }
        } else {
            // We make sure that the first bar isn't on the other side of the
            // last bar
            if (this.barIndexAtBegin > this.barIndexAtEnding

                    || (prevBeatBegin != null &&
                    prevBeatBegin.getParentVoice().getParentBar().getIndex() ==
                            this.barIndexAtEnding &&
                    prevBeatBegin.getIntervoiceDrawingIndex() >
                            closestBeatAmongVoices.getIntervoiceDrawingIndex())) {
                // Keep the previous end
                if (prevBeatEnd != null) {
                    // Set index at ending
                    this.setBarIndexAtEnding(prevBeatEnd.getParentVoice()
                            .getParentBar()
                            .getIndex());
                } else {
                    // setBarIndexAtEnding ignores negative values. With prevBarIndexAtEnding at
                    // -1, the end bar stays where the drag put it.
                    this.setBarIndexAtEnding(this.prevBarIndexAtEnding);
                }

                // Restore the previous main voice
                this.loopVoiceEnd = voiceLoopEnd;

                closestBeatAmongVoices = prevBeatEnd;
                this.loopBeatEnd[voiceLoopEnd] = closestBeatAmongVoices;
                repaint = false;
                this.enableAutoScroll = false;
            }
        }

        if (closestBeatAmongVoices != null) {
            // Define everything to loop on
            int index = closestBeatAmongVoices.getIntervoiceDrawingIndex();
            Bar bar2 = closestBeatAmongVoices.getParentVoice().getParentBar();
            // Every voice, the main one included, is realigned to the chosen beat's intervoice
            // drawing index. All four voices then begin, or end, at the same drawn position.
            for (int i = 0; i < 4; i++) {
                // Check for Begin
                if (fromBeatBegin)
                    findFirstBeatBounded(index, bar2, i);
                else
                    findLastBeatBounded(index, bar2, i);
            }
        }

        // No repaint if the moved beat and bar did not change
        if (fromBeatBegin &&
                closestBeatAmongVoices == prevBeatBegin &&
                !voiceCountIsZero &&
                this.barIndexAtBegin == this.prevBarIndexAtBegin)

        {
            // Moves onto empty bars always repaint, even when the beat and the bar are unchanged.
            repaint = false;
        }

        if (!fromBeatBegin &&
                closestBeatAmongVoices == prevBeatEnd &&
                !voiceCountIsZero &&
                this.barIndexAtEnding == this.prevBarIndexAtEnding) {
            repaint = false;
        }

        if (repaint) {
            // The conductor receives new bounds only on repaint. A rejected or unchanged move
            // leaves playback looping on the previous range.
            Conductor conductor = this.player.getConductor();
            // Update selection on Conductor
            conductor.setLoopBegin(this.barIndexAtBegin);
            conductor.setLoopEnd(this.barIndexAtEnding);
            conductor.setLoopBeatBegin(
                    this.loopBeatBegin[this.loopVoiceBegin]);
            conductor.setLoopBeatEnd(this.loopBeatEnd[this.loopVoiceEnd]);
        }

        return repaint;
    }

    /**
     * Find the nearest beat among all voices on a bar
     */
    private Beat findNearestBeatIndexOnBar(Bar bar, boolean firstBeat) {
        // For the last beat, the voice whose last beat has the highest drawing index wins. Because
        // the test is >=, a tie goes to the higher voice index. Starting at 0 lets any existing
        // voice qualify.
        int minDiff = 0;
        Beat nearestBeat = null;

        // Otherwize explore applicable voices
        for (int i = 0; i < 4; i++) {

            // Get current voice
            Voice voice = bar.getVoiceAtIndex(i);

            // If voice exist and holds beats
            if (voice != null && voice.beatCount() > 0) {
                Beat beat =
                        firstBeat ? voice.getBeatAtIndex(0) :
                                voice.getBeats().get(voice.getBeats().size() - 1);

                // For the first beat, the lowest voice whose opening beat is at drawing index 0 is
                // returned at once. If no voice starts there, the result is null.
                if (firstBeat && beat.getIntervoiceDrawingIndex() == 0) {
                    return beat;
                } else if (!firstBeat &&
                        beat.getIntervoiceDrawingIndex() >= minDiff) {
                    minDiff = beat.getIntervoiceDrawingIndex();
                    nearestBeat = beat;
                }
            }
        }

        return nearestBeat;
    }

    /**
     * Find the nearest beat among all voices on a bar
     */
    private Beat findNearestBeatIndexOnBar(Bar bar, PointF pt) {
        // 16777215, which is 2^24 - 1. A beat this far from the point or farther is never chosen.
        int minDiff = (1 << 24) - 1; // Max possible is 24 bits
        Beat nearestBeat = null;

        // Otherwize explore applicable voices
        for (int i = 0; i < 4; i++) {
            float minDiffIndex = (1 << 24) - 1; // Max possible is 24 bits
            Beat beatCurrent = null;
            Beat beatNearest = null;

            // Get current voice
            Voice voice = bar.getVoiceAtIndex(i);

            // If voice exist
            if (voice == null) {
                continue;
            }

            // Iterate through beats to get closest beat
            for (Beat beat : voice.getBeats()) {

                beatCurrent = beat;

                float d = Math.abs(
                        pt.x -
                                this.player.getScoreRenderer()
                                        .computeAbsoluteBeatX(beatCurrent));
                // The strict < keeps the earlier beat, in the voice's order, when two beats are
                // equally distant.
                if (d < minDiffIndex) {
                    minDiffIndex = d;
                    beatNearest = beatCurrent;
                }
            }
            // Check for smaller values
            if (minDiffIndex < minDiff && minDiffIndex >= 0) {
                // Distances are truncated when stored. Voice 0 at 3.7 px stores 3: voice 1 at 3.2
                // px does not replace it, but voice 1 at 2.9 px does. Ties keep the lower voice.
                minDiff = (int) minDiffIndex;
                nearestBeat = beatNearest;
            }
        }

        return nearestBeat;
    }

    /**
     * Find the first bounded beat of the given voice
     */
    private void findFirstBeatBounded(int index, Bar bar, int i) {
        Beat prevBeatEnd = this.loopBeatEnd[this.loopVoiceEnd];

        Voice voice = bar.getVoiceAtIndex(i);

        // Check for Begin
        if (i != this.loopVoiceBegin) {
            // Non-main voices are cleared first, so a voice with no beat in range ends up with no
            // begin. The main voice keeps its beat until it is replaced.
            loopBeatBegin[i] = null;
        }

        // First beat of the voice, if any
        Beat beatMin = voice != null ? voice.getBeatAtIndex(0) : null;

        if (beatMin != null) {
            // Explore forward until the index at which we are
            while (beatMin.getIntervoiceDrawingIndex() < index) {
                // Walks forward to the first beat at or after the target drawing index. It stops
                // on the last beat if the bar ends first.
                Beat nextBeat = beatMin.getNextSibiling();
                if (nextBeat == null) {
                    break;
                }
                beatMin = nextBeat;
            }

            // If no beat of the bar reaches the index, look on the next bars
            if (beatMin.getIntervoiceDrawingIndex() < index) {
                // No beat reached the index in this bar. The first beat of the next bar with a
                // non-empty voice at this index is used instead.
                Voice nextVoice = bar.firstNonEmptyVoiceOnNextBarsAtVoiceIndex(i);
                beatMin = nextVoice != null ? nextVoice.getBeatAtIndex(0) : null;
            }
        } else {
            voice = bar.firstNonEmptyVoiceOnNextBarsAtVoiceIndex(i);

            // If a voice could be found
            if (voice != null) {
                beatMin = voice.getBeatAtIndex(0);
            }
        }

        if (beatMin != null) {
            // A beat in a bar after the end, or in the end bar but drawn after the main end beat,
            // lies outside the selection. This voice then keeps no end beat.
            int indexM = beatMin.getParentVoice().getParentBar().getIndex();
            int mdindex = beatMin.getIntervoiceDrawingIndex();

            // If the beat is after the end of the selection
            if (indexM >= this.barIndexAtEnding &&
                    (mdindex > prevBeatEnd.getIntervoiceDrawingIndex() ||
                            indexM != this.barIndexAtEnding)) {
                if (this.loopBeatEnd[i] != null) {
                    this.loopBeatEnd[i] = null;
                }
            } else {
                this.loopBeatBegin[i] = beatMin;


                // Recursion goes at most one level deep. loopBeatBegin[i] is set just above, so
                // findLastBeatBounded does not call back here.
                if (beatMin != null && prevBeatEnd != null && this.loopBeatEnd[i] == null) {
                    findLastBeatBounded(prevBeatEnd.getIntervoiceDrawingIndex(), prevBeatEnd.getParentVoice().getParentBar(), i);

                }
            }
        }
    }

    /**
     * Find the last bounded beat of the given voice
     */
    private void findLastBeatBounded(int index, Bar bar, int i) {
        // With no begin beat on the main voice, the main end beat serves as the lower bound
        // instead.
        Beat prevBeatBegin = this.loopBeatBegin[this.loopVoiceBegin];

        // Fall back on the end beat of the main voice
        if (prevBeatBegin == null) {
            prevBeatBegin = this.loopBeatEnd[this.loopVoiceEnd];
        }

        Voice voice = bar.getVoiceAtIndex(i);

        // Check for End
        if (i != this.loopVoiceEnd) {
            // Non-main voices are cleared first, so a voice with no beat in range ends up with no
            // end.
            loopBeatEnd[i] = null;
        }

        // Last beat of the voice, if any
        Beat beatMin =
                voice != null ? voice.getBeatAtIndex(voice.beatCount() - 1) :
                        null;

        if (beatMin != null) {
            // Explore backward until the index at which we are
            while (beatMin.getIntervoiceDrawingIndex() > index) {
                // Walks backward to the last beat at or before the target drawing index. It stops
                // on the first beat if the bar starts first.
                Beat prevBeat = beatMin.getPrevSibiling();
                if (prevBeat == null) {
                    break;
                }
                beatMin = prevBeat;
            }

            // If no beat of the bar reaches the index, look on the previous bars
            if (beatMin.getIntervoiceDrawingIndex() > index) {
                // No beat reached the index in this bar. The last beat of the nearest earlier bar
                // with a non-empty voice at this index is used instead.
                Voice prevVoice = bar.firstNonEmptyVoiceOnPreviousBarsAtVoiceIndex(i);
                beatMin = prevVoice != null ? prevVoice.getBeatAtIndex(prevVoice.beatCount() - 1) : null;
            }
        } else {
            voice = bar.firstNonEmptyVoiceOnPreviousBarsAtVoiceIndex(i);

            // If a voice could be found
            if (voice != null) {
                beatMin = voice.getBeatAtIndex(voice.beatCount() - 1);
            }
        }

        if (beatMin != null) {
            // A beat in a bar before the begin, or in the begin bar but drawn before the main
            // begin beat, lies outside the selection. This voice then keeps no begin beat.
            int indexM = beatMin.getParentVoice().getParentBar().getIndex();
            int mdindex = beatMin.getIntervoiceDrawingIndex();

            // If the beat is before the begin of the selection
            if (indexM <= this.barIndexAtBegin &&
                    (mdindex < prevBeatBegin.getIntervoiceDrawingIndex() ||
                            indexM != this.barIndexAtBegin)) {


                if (this.loopBeatBegin[i] != null) {
                    this.loopBeatBegin[i] = null;
                }
            } else {
                this.loopBeatEnd[i] = beatMin;


                // Recursion goes at most one level deep, because loopBeatEnd[i] is set just above.
                if (beatMin != null &&
                        prevBeatBegin != null &&
                        this.loopBeatBegin[i] == null) {

                    findFirstBeatBounded(prevBeatBegin.getIntervoiceDrawingIndex(), prevBeatBegin.getParentVoice().getParentBar(), i);

                }
            }
        }
    }

    /**
     * Log the bars and beats bounding the loop on every voice
     */
    public void loopBeatsIndexesDesc(boolean fromBegin) {
        // In the per-voice lines, -1 marks a voice with no begin or end beat.
        Log.d(this.getClass().getName(), "loop in bar " +
                this.barIndexAtBegin +
                " to " +
                this.barIndexAtEnding +

                (fromBegin ?
                        " with MAIN VOICE " + this.loopVoiceBegin :
                        " with MAIN VOICE " + this.loopVoiceEnd)

        );

        for (int i = 0; i < 4; i++) {
            Beat beatA = this.loopBeatBegin[i];
            Beat beatB = this.loopBeatEnd[i];
            Log.d(this.getClass().getName(), "voice index " +
                    i +
                    " begin " +
                    (beatA != null ? beatA.getIndex() : -1) +
                    " end " +
                    (beatB != null ? beatB.getIndex() : -1));
        }
    }

    /**
     * Get beat begin inthe main voice
     */
    public Beat loopBeatBeginOnMainVoice() {
        // Null when the main begin voice has no begin beat.
        return this.loopBeatBegin[this.loopVoiceBegin];
    }

    /**
     * Get beat end inthe main voice
     */
    public Beat loopBeatEndOnMainVoice() {
        return this.loopBeatEnd[this.loopVoiceEnd];
    }

    /**
     * Reset the whole multiple selection
     */
    public void cancelMultipleSelection() {
        // For every voices, remove beats begin and end
        for (int i = 0; i < 4; i++) {
            this.loopBeatBegin[i] = null;
            this.loopBeatEnd[i] = null;
        }

        // Reset main voices
        this.loopVoiceBegin = 0;
        this.loopVoiceEnd = 0;

        // Clean bar indexes of the begin
        this.prevBarIndexAtBegin = -1;
        this.barIndexAtBegin = -1;

        // Clean bar indexes of the end
        this.prevBarIndexAtEnding = -1;
        // The indexes are reset before the refresh below. updateBeatsSelected then returns early,
        // so the refresh only unflags the previous beats.
        this.barIndexAtEnding = -1;

        // Refresh
        refreshBarRenderersForMultipleSelection();

        // Clean all beats selected
        this.refOfbeatsInSelection.clear();

        // remove from the canvas left and right drag view.
        if (this.leftDragView != null && this.leftDragView.getParent() != null) {
            // The views are only detached, not dropped, so prepareDragViews can reattach them.
            player.getScoreRenderer().getScoreView().removeView(this.leftDragView);
        }
        if (this.rightDragView != null && this.rightDragView.getParent() != null) {
            player.getScoreRenderer().getScoreView().removeView(this.rightDragView);
        }

        // Stop auto scroll
        stopAutoScrollHandler();
    }

    /**
     * Set the stems height of the drag views from the system of the bar
     *
     * @param barRenderer renderer of the bar
     * @return the stems height, 0 if it could not be computed
     */
    public float adjustDragViewsStems(BarRenderer barRenderer) {
        float mStemHeight = 0;

        if (barRenderer == null || this.player == null) {
            return mStemHeight;
        }

        // Height of stems
        mStemHeight =
                this.player.getScoreRenderer()
                        .computeSystemHeightForBarIndex(barRenderer.getBar().getIndex());

        // The stem height is static on DragView and shared by both handles. It is taken from the
        // system height of the bar.
        DragView.setStemHeight(mStemHeight);

        return mStemHeight;
    }

    /**
     * Create the Drag views if they are not already created
     */
    public void prepareDragViews(BarRenderer barRenderer) {
        if (barRenderer == null) {
            return;
        }

        float selectorSize = PlayerActivity.selectorImageSize();
        float xSelectorOffset = PlayerActivity.selectorOffsetX();
        float ySelectorOffset = PlayerActivity.selectorOffsetY();

        // If the Left DragView has not already been created
        if (leftDragView == null) {
            // Create left
            leftDragView = new DragView(this.player.getApplicationContext());
            // Created at -200,-200, off screen, until updateDragViewsIfNeeded places them on the
            // begin and end renderers.
            leftDragView.setFrame(
                    new RectF(-200,
                            -200,
                            -200 + selectorSize + xSelectorOffset,
                            -200 + selectorSize + ySelectorOffset));
        }

        // If the right DragView has not already been created
        if (rightDragView == null) {
            // Create right
            rightDragView = new DragView(this.player.getApplicationContext());
            rightDragView.setFrame(
                    new RectF(-200,
                            -200,
                            -200 + selectorSize + xSelectorOffset,
                            -200 + selectorSize + ySelectorOffset));
        }

        // If right drag view has no parent
        if (rightDragView.getParent() == null) {
            // Right is added before left, so the left handle draws on top where they overlap.
            player.getScoreRenderer().getScoreView().addView(rightDragView);
        }

        // If left drag view has no parent
        if (leftDragView.getParent() == null) {
            player.getScoreRenderer().getScoreView().addView(leftDragView);
        }

        leftDragView.setVisibility(View.VISIBLE);
        rightDragView.setVisibility(View.VISIBLE);
        // Both drag views have to be placed
        setNeedToPlaceRightDragView(true);
        // The next updateDragViewsIfNeeded call for the begin and end bars places each handle
        // once.
        setNeedToPlaceLeftDragView(true);
    }

    /**
     * Bring the Start and the End position to the front or create it
     */
    public void bringDragViewsToFront() {
        // If left and right drag view not yet initialized
        if (leftDragView == null || rightDragView == null) {
            return;
        }

        // If no parent is found
        if (rightDragView.getParent() == null) {
            player.getScoreRenderer().getScoreView().addView(rightDragView);
        }

        // If no parent is found
        if (leftDragView.getParent() == null) {
            player.getScoreRenderer().getScoreView().addView(leftDragView);
        }

        // Bring left and right drag views to front
        rightDragView.bringToFront();
        // bringToFront moves a view to the end of its parent's child list. Left goes last, so it
        // draws above the right handle.
        leftDragView.bringToFront();
    }

    /**
     * Hide Drag Views on the Board
     */
    public void hideDragViews() {
        // Hide left and right views
        if (rightDragView != null) {
            rightDragView.setVisibility(View.GONE);
        }
        if (leftDragView != null) {
            leftDragView.setVisibility(View.GONE);
        }
    }

    /**
     * Update and show the drag views
     */
    public void showDragViews() {

        if (this.rightDragView != null) {

            updateLeftDragView(true, false);

            this.rightDragView.setVisibility(View.VISIBLE);
        }

        if (this.leftDragView != null) {
            updateRightDragView(true, false);

            this.leftDragView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Place the drag views on the bar renderer if needed
     */
    public void updateDragViewsIfNeeded(BarRenderer barRendererOnBoard
    ) {
        if (this.player.getScoreRenderer()
                .isBarRendererOnMainLayer(barRendererOnBoard)) {
            int index = barRendererOnBoard.getBar().getIndex();
            // Placement happens only for renderers on the main layer. Each flag is cleared after
            // placing, so each handle is placed once per request.
            if (index == this.barIndexAtBegin && needToPlaceLeftDragView) {
                updateLeftDragViewFromRenderer(barRendererOnBoard, true);
                needToPlaceLeftDragView = false;
                leftDragView.bringToFront();

            }
            if (index == this.barIndexAtEnding && needToPlaceRightDragView) {
                updateRightDragViewFromRenderer(barRendererOnBoard, true);
                needToPlaceRightDragView = false;
                rightDragView.bringToFront();

            }
        }

    }

    /**
     * Computes the Multiple Selection bounds
     */
    public void computeSelectionBounds() {
        // Get elements needed
        ScoreRenderer scoreRenderer = this.player.getScoreRenderer();
        // Renderers must exist on the main layer for both the begin and the end bar index.
        BarRenderer firstBarRenderer, lastBarRenderer;


        // Get reference of barRenderer Involved in the Selection
        firstBarRenderer =
                scoreRenderer.getBarRendererOnMainLayer(this.barIndexAtBegin);
        lastBarRenderer =
                scoreRenderer.getBarRendererOnMainLayer(this.barIndexAtEnding);


        // Compute multiple selection bounds on first and last bar renderers
        firstBarRenderer.computeSelectionBoundsToDraw(firstBarRenderer
                .getBounds());
        lastBarRenderer.computeSelectionBoundsToDraw(lastBarRenderer.getBounds());
    }

    /**
     * Update the left drag view
     */
    public void updateLeftDragView(final boolean animate, boolean waitOnHandler) {
        final BarRenderer renderer;

        renderer =
                this.player.getScoreRenderer()
                        .getBarRendererOnMainLayer(this.barIndexAtBegin);

        // If want to wait on handler to make sure that the drag view positioning is fine
        if (waitOnHandler) {
            // The renderer is resolved now. The delayed run uses it even if barIndexAtBegin
            // changes within the 100 ms.
            dragViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateLeftDragViewFromRenderer(renderer, animate);
                }
            }, 100);
        } else {
            updateLeftDragViewFromRenderer(renderer, animate);
        }
    }

    /**
     * Update the right drag view
     */
    public void updateRightDragView(final boolean animate,
                                    boolean waitOnHandler) {
        final BarRenderer renderer;

        renderer =
                this.player.getScoreRenderer()
                        .getBarRendererOnMainLayer(this.barIndexAtEnding);

        // If want to wait on handler to make sure that the drag view positioning is fine
        if (waitOnHandler) {
            dragViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateRightDragViewFromRenderer(renderer, animate);
                }
            }, 100);
        } else {
            updateRightDragViewFromRenderer(renderer, animate);
        }
    }

    /**
     * Move the left Drag View relatively to the bar renderer selection
     */
    public void updateLeftDragViewFromRenderer(BarRenderer barRenderer,
                                               boolean animate) {

        if (barRenderer == null) {
            return;
        }

        // Rectangles used
        RectF selection = barRenderer.getSelectionBounds();
        RectF frame = barRenderer.getFrame();

        if (selection == null || frame == null) {
            return;
        }

        // Adjust height of drag views stems
        adjustDragViewsStems(barRenderer);

        RectF leftFrame = leftDragView.getFrame();
        PointF dragPoint = new PointF();

        // Get info about selection relative to the current system
        dragPoint.x =
                frame.left + selection.left -
                        leftFrame.width() / 2;

        dragPoint.y =

                frame.top + selection.top - leftFrame.height() / 2;


        // The frame size comes from the measured size. The old frame size is only used for
        // centering.
        leftFrame.set(
                dragPoint.x,
                dragPoint.y,
                dragPoint.x + leftDragView.getMeasuredWidth(),
                dragPoint.y + leftDragView.getMeasuredHeight());

        // Update left drag View position

        if (animate) {
            // Without animate the frame is updated but no layout is requested, so the move shows
            // on the next layout pass.
            leftDragView.requestLayout();
        }

    }

    /**
     * Move the right Drag View relatively to the bar renderer selection
     */
    public void updateRightDragViewFromRenderer(BarRenderer barRenderer,
                                                boolean animate) {

        if (barRenderer == null) {
            return;
        }

        // Rectangles used
        RectF selection = barRenderer.getSelectionBounds();
        RectF frame = barRenderer.getFrame();

        if (selection == null || frame == null) {
            return;
        }

        // Adjust height of drag views stems
        adjustDragViewsStems(barRenderer);

        // DragView drag view
        RectF rightFrame = rightDragView.getFrame();
        PointF dragPoint = new PointF();

        // Get info about selection relative to the current system
        dragPoint.x =

                frame.left + selection.right -
                          rightFrame.width() / 2;

        // Centered on the selection's right edge, and one stem height lower than the left handle.
        dragPoint.y =

          frame.top + selection.top + DragView.getStemsHeight() - rightFrame.height() / 2;

        rightFrame.set(
                dragPoint.x,
                dragPoint.y,
                dragPoint.x + rightDragView.getMeasuredWidth(),
                dragPoint.y + rightDragView.getMeasuredHeight());

        // Update right drag View position

        if (animate) {
            rightDragView.requestLayout();
        }

    }

    /**
     * Allows to check wether to rect are equals
     *
     * @return wether the rectangles are egals
     */
    public static boolean rectsAreEquals(RectF rectA, RectF rectB) {
        // Exact float equality on all four edges, with no tolerance.
        return rectA.left == rectB.left &&
                rectA.top == rectB.top &&
                rectA.right == rectB.right &&
                rectA.bottom == rectB.bottom;
    }

    public void autoScroll() {

        // If auto scroll is enable
        if (!enableAutoScroll
                || lastSelectionLocation == null
                || prevLastSelectionLocation == null) {
            // Returning here, before the next run is posted below, ends the repeating chain. Once
            // autoscroll is disabled or no drag location is known, nothing runs again until
            // startAutoScrollHandler is called.
            return;
        }

        // Whether the scroll reached a limit
        boolean iMonMAXIMUM = false;

        // Get elements used
        float verticalEnd;
        float top = 0;
        // The direction comes from the last two drag points. Equal coordinates count as moving
        // right or down.
        boolean toTop = lastSelectionLocation.y < prevLastSelectionLocation.y;
        boolean toLeft =
                lastSelectionLocation.x < prevLastSelectionLocation.x;
        boolean isTablet = PlayerActivity.deviceIsInTabletMode();

        // If on a tablet, move also by the controlTop height if found
        if (player.controlTopView() != null &&
                isTablet &&
                toTop &&
                player.controlsAreVisible) {
            // The top controls' height is added only on a tablet, only when moving up, and only
            // while the controls are shown. This moves the edge below them.
            top += player.controlTopView().getHeight();
        }

        // Schedule the next auto scroll
        autoScrollHandler.postDelayed(autoScrollRunnable, AUTOSCROLL_DELAY);

        // Get proxy
        FrameLayout proxy = player.getScoreRenderer().getProxy();

        // On a phone scroll horizontally, on a tablet vertically
        if (!isTablet) {
            // The next run is already posted above, so the margin checks below can return early
            // and polling still goes on every AUTOSCROLL_DELAY ms. On a phone the edge is the left
            // border of the visible area when moving left and the right border otherwise. top
            // stays 0 here because it is only raised on a tablet.
            verticalEnd = proxy.getScrollX() +
                    (toLeft ? 0 : proxy.getWidth()) +
                    top;
            float tempoScroll;

            // If we cant control the selector left
            if (toLeft && lastSelectionLocation.x > verticalEnd + AUTOSCROLL_MARGIN) {
                // Do not move
                return;
            }

            // If we can't control selector right
            if (!toLeft && lastSelectionLocation.x < verticalEnd - AUTOSCROLL_MARGIN) {
                // Do not move
                return;
            }

            // Scrolling only happens when the pointer is within the AUTOSCROLL_MARGIN band next to
            // the edge, or past the edge. Moving right with width 1000, scrollX 0 and x 960 gives
            // 960 - 1000 + 70 = 30, times 1.5 = 45 px. Moving left with scrollX 500 and x 520
            // gives 520 - 570 = -50, times 1.5 = -75, which scrolls to 425.
            tempoScroll = toLeft ?
                    lastSelectionLocation.x - (verticalEnd + AUTOSCROLL_MARGIN) :
                    lastSelectionLocation.x - verticalEnd + AUTOSCROLL_MARGIN;
            tempoScroll *= 1.5;
            float scrollX = proxy.getScrollX();
            float somTestX = scrollX + tempoScroll;

            // The scroll is clamped to 0 .. scoreView width - proxy width. Reaching either bound
            // marks the limit as hit.
            if (somTestX < 0) {
                somTestX = 0;
                iMonMAXIMUM = true;
            }
            if (somTestX > player.getScoreRenderer().getScoreView().getWidth() -
                    proxy.getWidth()) {
                somTestX =
                        player.getScoreRenderer().getScoreView().getWidth() -
                                proxy.getWidth();
                iMonMAXIMUM = true;
            }

            proxy.scrollTo((int) somTestX, (int) top);

            // The drag points are shifted by the same amount as the content, so the handle stays
            // over the same spot of the score. When the scroll was clamped, the points are left
            // unchanged.
            if (!iMonMAXIMUM) {
                lastSelectionLocation.x += tempoScroll;
                prevLastSelectionLocation.x += tempoScroll;
            }
        } else {
            verticalEnd = proxy.getScrollY() +
                    (toTop ? 0 : proxy.getHeight()) +
                    top;
            float tempoScroll;

            // If we cant control the selector top
            if (toTop && lastSelectionLocation.y > verticalEnd + AUTOSCROLL_MARGIN) {
                // Do not move
                return;
            }

            // If we can't control selector bottom
            if (!toTop && lastSelectionLocation.y < verticalEnd - AUTOSCROLL_MARGIN) {
                // Do not move
                return;
            }

            tempoScroll = toTop ?
                    lastSelectionLocation.y - (verticalEnd + AUTOSCROLL_MARGIN) :
                    lastSelectionLocation.y - verticalEnd + AUTOSCROLL_MARGIN;
            tempoScroll *= 1.5;
            float scrollY = proxy.getScrollY();
            float somTestY = scrollY + tempoScroll;

            if (somTestY < 0) {
                somTestY = 0;
                iMonMAXIMUM = true;
            }
            if (somTestY >
                    player.getScoreRenderer().getScoreView().getHeight() -
                            proxy.getHeight()) {
                somTestY =
                        player.getScoreRenderer().getScoreView().getHeight() -
                                proxy.getHeight();
                iMonMAXIMUM = true;
            }

            // Tablet scrolling is vertical only, and X is always set back to 0.
            proxy.scrollTo(0, (int) somTestY);

            if (!iMonMAXIMUM) {
                lastSelectionLocation.y += tempoScroll;
                prevLastSelectionLocation.y += tempoScroll;
            }
        }

        // If last drag was from left
        if (DragView.lastDragMovedIsFromLeft()) {
            // Replays the last drag with the shifted points, so the selection keeps growing while
            // the score scrolls under a finger that is not moving.
            onMoveDragViewFromLeft(lastSelectionLocation,
                    prevLastSelectionLocation,
                    player.getScoreRenderer());
        }
        // Otherwize the last drag was from right
        else {
            onMoveDragViewFromRight(lastSelectionLocation,
                    prevLastSelectionLocation,
                    player.getScoreRenderer());
        }

    }

    /**
     * This method is used to update the left Drag View while it is being
     * dragged
     *
     * @param point         where the LeftDragView should be
     * @param prevPoint     previous location of the drag
     * @param scoreRenderer renderer of the score
     * @return whether the bar indexes have changed
     */
    public boolean onMoveDragViewFromLeft(PointF point,
                                          PointF prevPoint,
                                          ScoreRenderer scoreRenderer) {
        // forceCancelEvent is static and shared by all instances. Once set, every later move is
        // ignored until it is cleared elsewhere.
        if (forceCancelEvent) {
            return false;
        }

        lastSelectionLocation = point;
        prevLastSelectionLocation = prevPoint;

        DragView.setLastDragViewMovedIsFromLeft(true);
        int indexBarRetrieved;

        // Set initial values
        float selectorCenterX, selectorCenterY;
        // Centers the handle frame on the touch point.
        selectorCenterX = lastSelectionLocation.x - leftDragView.getWidth() / 2;
        selectorCenterY = lastSelectionLocation.y - leftDragView.getHeight() / 2;

        leftDragView.getFrame()
                .set(selectorCenterX,

                        selectorCenterY,
                        selectorCenterX + leftDragView.getWidth(),
                        selectorCenterY + leftDragView.getHeight());

        leftDragView.requestLayout();

        // Compose initial information
        int[] indexesInit = storeIndexes();

        // On a tablet, a point off any bar keeps the current begin bar. On a phone it cancels the
        // whole drag.
        if (isTablet) {
            // Get bar under pointer
            indexBarRetrieved = scoreRenderer.barIndexOfPoint(point);

            // Default to Initial index
            if (indexBarRetrieved == -1) {
                indexBarRetrieved = indexesInit[0];
            } else if (indexBarRetrieved > this.barIndexAtEnding) {
                // Note then for auto scroll that we won't handle this option
                this.enableAutoScroll = false;
                // The begin may not pass the end bar. Autoscroll is stopped so it does not keep
                // pushing the handle past it.
                return false;
            }
        } else {
            // Get bar under pointer
            indexBarRetrieved =
                    scoreRenderer.barIndexAtXCoordinate(point.x);

            // No bar under the pointer: cancel the drag
            if (indexBarRetrieved == -1) {
                // Ends the touch as if the finger were lifted; later moves are then dropped
                // through forceCancelEvent.
                forceCancelEvent = true;
                player.onTouchUpDragView();
                return false;
            }

            // If the bar index has to be limited then return
            if (indexBarRetrieved > this.barIndexAtEnding) {
                // Note then for auto scroll that we won't handle this option
                this.enableAutoScroll = false;
                return false;
            }
        }

        // Get bar renderer currently
        BarRenderer barRenderer = scoreRenderer.getBarRendererOnMainLayer(indexBarRetrieved);

        // If bar Renderer is not found return
        if (barRenderer == null || barRenderer.getParent() == null) {
            // A missing or detached renderer cancels the drag only on a phone. On a tablet the
            // move is simply ignored.
            if (!isTablet) {
                forceCancelEvent = true;
                player.onTouchUpDragView();
            }
            return false;
        }

        // Check the closest beat
        setBarIndexAtBegin(indexBarRetrieved);

        // The begin is set before the closest-beat search because that search checks
        // barIndexAtBegin against the end. prev is set after the setter, so it holds the value
        // from before this move.
        this.prevBarIndexAtBegin = indexesInit[0];


        if (this.getClosestBeatAmongVoices(point,
                barRenderer.getBar(),
                true,
                false,
                false)) {
            this.refreshBarRenderersForMultipleSelection();
        }

        // Check whether indexes are changing
        return indexesHaveChanged(indexesInit);

    }

    /**
     * This method is used to update the right Drag View while it is being
     * dragged for multiple selection
     *
     * @param point         where the RightDragView should be
     * @param prevPoint     previous location of the drag
     * @param scoreRenderer renderer of the score
     * @return whether the bar indexes have changed
     */
    public boolean onMoveDragViewFromRight(PointF point,
                                           PointF prevPoint,
                                           ScoreRenderer scoreRenderer) {
        if (forceCancelEvent) {
            return false;
        }

        lastSelectionLocation = point;
        prevLastSelectionLocation = prevPoint;
        int indexBarRetrieved;

        DragView.setLastDragViewMovedIsFromLeft(false);

        // Set initial values
        float selectorCenterX, selectorCenterY;

        selectorCenterX =
                lastSelectionLocation.x - rightDragView.getWidth() / 2;
        selectorCenterY =
                lastSelectionLocation.y - rightDragView.getHeight() / 2;

        rightDragView.getFrame()
                .set(selectorCenterX,

                        selectorCenterY,
                        selectorCenterX + rightDragView.getWidth(),
                        selectorCenterY + rightDragView.getHeight());

        rightDragView.requestLayout();

        // Store indexes before update
        int[] indexesInit = storeIndexes();

        if (isTablet) {
            // Get bar under pointer
            indexBarRetrieved = scoreRenderer.barIndexOfPoint(point);

            // Default to Initial index
            if (indexBarRetrieved == -1) {
                // On a tablet, a point off any bar keeps the current end bar. The end may not go
                // before the begin bar.
                indexBarRetrieved = indexesInit[1];
            } else if (indexBarRetrieved < this.barIndexAtBegin) {
                // Note then for auto scroll that we won't handle this option
                this.enableAutoScroll = false;
                return false;
            }
        } else {
            // Get bar under pointer
            indexBarRetrieved =
                    scoreRenderer.barIndexAtXCoordinate(point.x);

            // No bar under the pointer: cancel the drag
            if (indexBarRetrieved == -1) {
                forceCancelEvent = true;
                player.onTouchUpDragView();
                return false;
            }

            // If the bar index has to be limited then return
            if (indexBarRetrieved < this.barIndexAtBegin) {
                // Note then for auto scroll that we won't handle this option
                this.enableAutoScroll = false;
                return false;
            }
        }

        BarRenderer barRenderer = scoreRenderer.getBarRendererOnMainLayer(indexBarRetrieved);

        // If bar Renderer is not found return
        if (barRenderer == null || barRenderer.getParent() == null) {
            if (!isTablet) {
                forceCancelEvent = true;
                player.onTouchUpDragView();
            }
            return false;
        }

        setBarIndexAtEnding(indexBarRetrieved);

        // prev is set after the setter, so it holds the end bar from before this move; the
        // closest-beat search uses it to revert and to detect no change.
        this.prevBarIndexAtEnding = indexesInit[1];

        if (this.getClosestBeatAmongVoices(point,
                barRenderer.getBar(),
                false,
                false,
                false)) {
            this.refreshBarRenderersForMultipleSelection();
        }

        // Check whether indexes are changing
        return indexesHaveChanged(indexesInit);

    }

    /**
     * Returns whether the point correspond to a dragview and set which drag
     * view was last moved
     */
    public boolean isPointOnDragView(PointF point) {
        // Compute bounds the rect where the inputed point will be
        // compared with

        float xOffset, yOffset, imageSize;

        imageSize = PlayerActivity.selectorImageSize();

        boolean foundLeft = false;

        if (leftDragView != null) {
            // The hit area is larger than the handle. It spans from 2 image sizes left of the
            // frame to 2 past its right edge, and from one image size above the top down by
            // selectorOffsetY plus 3 image sizes. With imageSize 40, left 100 and width 60, x runs
            // from 20 to 240.
            xOffset = leftDragView.getFrame().left - 2 * imageSize;
            yOffset = leftDragView.getFrame().top - imageSize;

            RectF rect =
                    new RectF(xOffset,
                            yOffset,
                            xOffset +
                                    leftDragView.getFrame().width() +
                                    4 * imageSize,
                            yOffset + PlayerActivity.selectorOffsetY() + 3 * imageSize);

            // Check whether the point is on the left drag view
            if (rect.contains(point.x, point.y)) {

                DragView.setLastDragViewMovedIsFromLeft(true);

                foundLeft = true;
            }
        }

        if (rightDragView != null) {
            xOffset = rightDragView.getFrame().left - 2 * imageSize;
            yOffset = rightDragView.getFrame().top - imageSize;

            RectF rect =
                    new RectF(xOffset,
                            yOffset,
                            xOffset +
                                    rightDragView.getFrame().width() +
                                    4 * imageSize,
                            yOffset + PlayerActivity.selectorOffsetY() + 3 * imageSize);

            // Check whether the point is on the right drag view
            if (rect.contains(point.x, point.y)) {
                // The right handle is tested after the left one. When both areas contain the
                // point, the right handle wins and becomes the last moved.
                DragView.setLastDragViewMovedIsFromLeft(false);

                return true;
            }
        }

        return foundLeft;
    }

    /**
     * Get wherher index have been update for multiple selection
     *
     * @param init indexes calculated as initial one, before last move
     */
    public boolean indexesHaveChanged(int[] init) {
        // init[0] is the begin bar and init[1] the end bar, as built by storeIndexes.
        boolean leftHasChanged = init[0] != this.barIndexAtBegin,
                rightHasChanged = init[1] != this.barIndexAtEnding;

        return leftHasChanged || rightHasChanged;
    }

    /**
     * Method used to stored indexes before a movement
     */
    public int[] storeIndexes() {
        int[] indexesArray = {this.barIndexAtBegin, this.barIndexAtEnding};
        return indexesArray;
    }

    public void startAutoScrollHandler() {
        // Does not remove a pending run first, so each call made while a chain is active adds
        // another chain.
        autoScrollHandler.postDelayed(autoScrollRunnable, AUTOSCROLL_DELAY);
    }

    public void stopAutoScrollHandler() {
        if (this.autoScrollHandler != null) {
            this.autoScrollHandler.removeCallbacks(autoScrollRunnable);
        }
    }

    /**
     * This function must be overided as this allows the sub class to implement
     * very specific restriction on how the begin and end of the loop can be
     * set
     */
    protected boolean applyRestrictionOnTheSelectedBar(
            Bar bar, Beat[] beatRestricted) {
        // The base class applies no restriction. An override returning true must fill
        // beatRestricted[0].
        return false;
    }

    // endregion
}
