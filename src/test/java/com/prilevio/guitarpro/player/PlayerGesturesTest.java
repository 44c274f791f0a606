/*
 * Tests that feed synthetic MotionEvents to the player's score view, navigation strip and play
 * button, then check the conductor's cursor and loop, the controls' visibility, the shown track
 * and the fretboard's pixels. Time moves only through later(), which advances Robolectric's main
 * looper clock. Long-press, double-tap and auto-hide delays therefore fire deterministically at
 * the chosen offsets. touch() keeps the down time in a static field, so every event of a gesture
 * carries the same down time. Each test opens a score through PlayerActivityTest's helpers and
 * ends with its stopPlaying.
 */
package com.prilevio.guitarpro.player;

import static com.prilevio.guitarpro.player.PlayerActivityTest.open;
import static com.prilevio.guitarpro.player.PlayerActivityTest.runUi;
import static com.prilevio.guitarpro.player.PlayerActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.testsupport.ShadowPcmAudioTrack;
import com.prilevio.guitarpro.testsupport.TestScores;
import com.prilevio.guitarpro.views.ClearLoopView;
import com.prilevio.guitarpro.views.Fretboard;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player's touch jobs: real touches on the score view, its loop selection and its strips. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmAudioTrack.class)
public class PlayerGesturesTest {

    @Before
    public void freshStart() throws Exception {
        new PlayerActivityTest().freshStart();
    }

    @After
    public void stopPlaying() {
        new PlayerActivityTest().stopPlaying();
    }

    /**
     * Set on ACTION_DOWN and reused by the MOVE and UP events after it, so a gesture that does not
     * begin with DOWN would carry the previous gesture's down time.
     */
    private static long downTime;

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Meta state 0; the event is recycled right after dispatch, so the view must not keep a
        // reference to it.
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void later(long ms) {
        // Advances the looper clock and runs every message due within it, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The 400 ms pause after the up is longer than the platform's default 300 ms double-tap
     * timeout, so the tap settles as a single tap and the next one does not pair with it.
     */
    private static void tapAt(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        later(20);
        touch(v, MotionEvent.ACTION_UP, x, y);
        later(400);
    }

    private static void longPressAt(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // Holds 100 ms past the long-press timeout so the long press fires before the up.
        later(ViewConfiguration.getLongPressTimeout() + 100);
        touch(v, MotionEvent.ACTION_UP, x, y);
        later(400);
    }

    @Test
    public void tapsOnTheRightEdgeMoveTheCursorToTheNextBarAndOnTheLeftEdgeToTheStartOfTheBarThere() throws Exception {
        PlayerActivity player = open(store(R.raw.blues, "blues.gpx"));
        Conductor conductor = player.getConductor();
        View score = player.findViewById(R.id.scoreScrollView);
        float y = score.getHeight() / 2f;
        assertEquals(0, conductor.getCurrentBarIndex());

        // A tap 5 px from the right edge moves the cursor one bar on: 0 to 1, then 1 to 2.
        tapAt(score, score.getWidth() - 5, y);
        assertEquals(1, conductor.getCurrentBarIndex());
        tapAt(score, score.getWidth() - 5, y);
        assertEquals(2, conductor.getCurrentBarIndex());
        // The bar under the left edge is found in renderer coordinates by adding the scroll
        // offset. It must be before bar 2, or the left tap would not be seen to move the cursor
        // back.
        int leftBar = player.getScoreRenderer().barIndexAtXCoordinate(score.getScrollX() + 5);
        assertTrue(leftBar < 2);
        tapAt(score, 5, y);
        assertEquals(leftBar, conductor.getCurrentBarIndex());
        // Tick 0 means the cursor sits at the start of that bar, not where it was inside the
        // previous one.
        assertEquals(0, conductor.getCurrentInBarPositionSoundingTick());
    }

    @Test
    public void aTapInTheMiddleTogglesTheControlsWhichHideThemselvesAfterFourIdleSeconds() throws Exception {
        PlayerActivity player = open(store(R.raw.blues, "blues.gpx"));
        View score = player.findViewById(R.id.scoreScrollView);
        View transport = player.findViewById(R.id.toolbarControls);
        assertTrue(player.getSupportActionBar().isShowing());

        // The first middle tap hides the controls and the second shows them again, which starts
        // the idle timer.
        tapAt(score, score.getWidth() / 2f, score.getHeight() / 2f);
        assertFalse(player.getSupportActionBar().isShowing());
        tapAt(score, score.getWidth() / 2f, score.getHeight() / 2f);
        assertTrue(player.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, transport.getVisibility());

        // Still shown at 3000 ms and gone by 4500 ms, which brackets the four-second hide delay.
        later(3000);
        assertTrue(player.getSupportActionBar().isShowing());
        later(1500);
        assertFalse(player.getSupportActionBar().isShowing());
    }

    /** Scrolls the score to show the middle of a bar, and gives where it is in the score view. */
    private static float[] middleOf(PlayerActivity player, int bar) {
        // The return value subtracts the actual scroll after scrollTo, so the point stays right
        // even if scrolling clamps at the score's ends.
        View score = player.findViewById(R.id.scoreScrollView);
        RectF frame = player.getScoreRenderer().getBarRendererOnMainLayer(bar).getFrame();
        score.scrollTo((int) frame.centerX() - score.getWidth() / 2, 0);
        later(100);
        return new float[] {frame.centerX() - score.getScrollX(), frame.centerY() - score.getScrollY()};
    }

    @Test
    public void aLongPressLoopsItsBarAndTheClearButtonEndsTheLoop() throws Exception {
        PlayerActivity player = open(store(R.raw.blues, "blues.gpx"));
        Conductor conductor = player.getConductor();
        View score = player.findViewById(R.id.scoreScrollView);
        float[] at = middleOf(player, 1);

        // A long press in bar 1's middle must create a one-bar loop, 1 to 1, and show the clear
        // button.
        longPressAt(score, at[0], at[1]);
        assertTrue(player.isSelectionDisplayed());
        assertTrue(conductor.hasCustomLoop());
        assertEquals(1, conductor.getLoopBegin());
        assertEquals(1, conductor.getLoopEnd());
        ClearLoopView clear = PlayerActivityTest.find(player.getWindow().getDecorView(), ClearLoopView.class);
        assertEquals(View.VISIBLE, clear.getVisibility());

        PlayerActivityTest.tap(clear);
        assertFalse(player.isSelectionDisplayed());
        assertFalse(conductor.hasCustomLoop());
        // A null parent shows the clear button was removed from the view tree, not just hidden.
        assertEquals(null, clear.getParent());
    }

    @Test
    public void aDoubleTapLoopsItsBar() throws Exception {
        PlayerActivity player = open(store(R.raw.blues, "blues.gpx"));
        Conductor conductor = player.getConductor();
        View score = player.findViewById(R.id.scoreScrollView);
        float[] at = middleOf(player, 2);

        // The down and up events are sent with no time between them, and the two taps are 50 ms
        // apart, inside the double-tap window.
        touch(score, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(score, MotionEvent.ACTION_UP, at[0], at[1]);
        later(50);
        touch(score, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(score, MotionEvent.ACTION_UP, at[0], at[1]);
        later(400);
        assertTrue(player.isSelectionDisplayed());
        assertEquals(2, conductor.getLoopBegin());
        assertEquals(2, conductor.getLoopEnd());
    }

    @Test
    public void draggingTheRightHandleStretchesTheLoopOverTheNextBar() throws Exception {
        PlayerActivity player = open(store(R.raw.blues, "blues.gpx"));
        Conductor conductor = player.getConductor();
        View score = player.findViewById(R.id.scoreScrollView);
        float[] at = middleOf(player, 1);
        longPressAt(score, at[0], at[1]);
        // The handles only get their frames when the bars draw, so the score is drawn before the
        // right handle's frame is read.
        drawn(score);

        // Scrolling to bar 2 happens before the handle's frame is turned into view coordinates, so
        // x and y use the scroll that is current during the drag.
        float[] next = middleOf(player, 2);
        RectF handle = player.getSelector().rightDragView.getFrame();
        float x = handle.centerX() - score.getScrollX();
        float y = handle.centerY() - score.getScrollY();
        touch(score, MotionEvent.ACTION_DOWN, x, y);
        later(20);
        // The invalidation flag is cleared after the down, so the assertion below sees only
        // invalidations caused by the moves.
        shadowOf(player.getLoopInfo()).clearWasInvalidated();
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, go in equal steps from the handle's centre to bar 2's
            // middle; the last one lands on next[0].
            touch(score, MotionEvent.ACTION_MOVE, x + (next[0] - x) * i / 10, y);
            later(20);
        }
        // the loop info shows the new end bar while the handle is still held
        assertTrue(shadowOf(player.getLoopInfo()).wasInvalidated());
        touch(score, MotionEvent.ACTION_UP, next[0], y);
        later(400);
        assertEquals(1, conductor.getLoopBegin());
        assertEquals(2, conductor.getLoopEnd());
    }

    /** Draws the view as a frame on the screen does: the handles are placed when their bars draw. */
    private static void drawn(View v) {
        // Draws into an offscreen bitmap of the view's size; a view that has not been laid out has
        // a size of 0, which Bitmap.createBitmap rejects.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aDownwardFlingShowsTheNextTrackAndAnUpwardOneThePreviousAgain() throws Exception {
        PlayerActivity player = open(store(TestScores.gpx(TestScores.GPIF), "two.gpx"));
        View score = player.findViewById(R.id.scoreScrollView);
        assertEquals(0, player.trackIndex());

        // After a downward fling, the first bar on the main layer must belong to track 1, so the
        // renderer has switched tracks and not just the index.
        fling(score, 1);
        assertEquals(1, player.trackIndex());
        assertEquals(player.getScore().getTrackByIndex(1),
                player.getScoreRenderer().getBarRendererOnMainLayer(0).getBar().getParentTrack());
        fling(score, -1);
        assertEquals(0, player.trackIndex());
        assertEquals(player.getScore().getTrackByIndex(0),
                player.getScoreRenderer().getBarRendererOnMainLayer(0).getBar().getParentTrack());
    }

    /** A quick vertical swipe of 200 px over the score, downwards for 1 and upwards for -1. */
    private static void fling(View score, int direction) {
        // For direction 1 the swipe starts 100 px above the middle and ends 100 px below it; -1
        // mirrors this. Five moves of 40 px, 16 ms apart, cover 200 px in 80 ms, which keeps the
        // swipe quick. The 15 px sideways shift stays small beside the vertical travel.
        float x = score.getWidth() / 2f;
        float y = score.getHeight() / 2f - direction * 100;
        touch(score, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            later(16);
            touch(score, MotionEvent.ACTION_MOVE, x + 15, y + direction * 40 * i);
        }
        touch(score, MotionEvent.ACTION_UP, x + 15, y + direction * 200);
        later(400);
    }

    @Test
    public void draggingAlongTheNavigationStripScrollsTheScoreAndMovesTheCursorThere() throws Exception {
        PlayerActivity player = open(store(R.raw.blues, "blues.gpx"));
        Conductor conductor = player.getConductor();
        View strip = player.getScoreNavigationBar();
        View score = player.findViewById(R.id.scoreScrollView);
        float y = strip.getHeight() / 2f;

        // The drag runs from 10% to 70% of the strip's width in six moves; the cursor must end in
        // the second half of the score's bars.
        touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() * 0.1f, y);
        for (int i = 2; i <= 7; i++) {
            later(20);
            touch(strip, MotionEvent.ACTION_MOVE, strip.getWidth() * i / 10f, y);
        }
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth() * 0.7f, y);
        later(400);
        assertTrue(score.getScrollX() > 0);
        int bar = player.getScoreRenderer().barIndexOfCursorPosition();
        assertTrue(bar >= player.getScore().barCount() / 2);

        // playing starts from the bar now under the cursor
        View play = player.findViewById(R.id.playSelectButton);
        // A direct down and up on the play button; conductor.isPlaying is checked right after,
        // with no idle time between.
        touch(play, MotionEvent.ACTION_DOWN, 1, 1);
        touch(play, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(conductor.isPlaying());
        assertEquals(bar, conductor.getCurrentBarIndex());
        // A second tap on the same button, before stopPlaying runs in teardown.
        PlayerActivityTest.tap(play);
    }

    @Test
    public void theFretboardMarksTheNotesUnderTheCursorAndTheOtherNotesOfItsBarAsGhosts() throws Exception {
        PlayerActivity player = open(store(R.raw.blues, "blues.gpx"));
        Conductor conductor = player.getConductor();
        View score = player.findViewById(R.id.scoreScrollView);
        Fretboard fretboard = player.findViewById(R.id.fretboard);
        Track track = player.getScore().getTrackByIndex(player.trackIndex());
        // A tap on the right edge puts the cursor in bar 1, so the checks below read that bar's
        // notes.
        tapAt(score, score.getWidth() - 5, score.getHeight() / 2f);
        int bar = conductor.getCurrentBarIndex();
        int tick = conductor.getCurrentInBarPositionSoundingTick();
        assertEquals(1, bar);

        Bitmap drawn = Bitmap.createBitmap(fretboard.getWidth(), fretboard.getHeight(), Bitmap.Config.ARGB_8888);
        fretboard.draw(new Canvas(drawn));
        // The pixel at (1, 1) is taken as the bare fretboard colour; every note's mark must differ
        // from it.
        int skin = drawn.getPixel(1, 1);
        int playing = 0, ghosts = 0;
        for (Beat beat : track.getBarAtIndexAndStaffIndex(bar, 0).getVoiceAtIndex(0).getBeats()) {
            // A beat is under the cursor when the tick falls in [start, start + duration).
            boolean underCursor = tick >= beat.getSoundingTime() && tick < beat.getSoundingTime() + beat.getSoundingDuration();
            for (Note note : beat.getNotes()) {
                // Positions add the capo to the fret and flip the string index. On six strings,
                // string 5 maps to position 0 and string 0 to position 5.
                int pixel = drawn.getPixel((int) fretboard.fretPosition(note.getFret() + track.getCapo()),
                        (int) fretboard.stringPosition(track.stringCount() - 1 - note.getString()));
                assertTrue(pixel != skin);
                if (underCursor) {
                    assertEquals(FINGER, pixel);
                    playing++;
                } else if (pixel != FINGER) {
                    assertEquals(GHOST, pixel);
                    ghosts++;
                }
            }
        }
        // At least one played mark and one ghost must be found, so the loop cannot pass on an
        // empty bar.
        assertTrue(playing > 0 && ghosts > 0);
    }

    /** The colours of the finger mark placeholders: a note played, and one to come in the bar. */
    private static final int FINGER = 0xffd83a1c, GHOST = 0xfff0f0f0;
}
