/*
 * Toggles three rows of the editor's settings dialog and checks the matching flags on the editor's
 * Conductor and in GlobalSettings. It then checks that a typed fret plays on a separate preview
 * conductor, and that the transport button starts and pauses the editor's own conductor. Sound is
 * confirmed from samples captured by ShadowPcmAudioTrack. press sends a tap and runs a bounded
 * number of main-looper tasks, and waitForSound polls for a non-zero sample. The @After method
 * writes three settings keys back to false, because the settings singleton outlives each test.
 */
package com.prilevio.guitarpro.notepad;

import static com.prilevio.guitarpro.notepad.EditorDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.testsupport.ShadowPcmAudioTrack;
import com.prilevio.guitarpro.application.GlobalSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/**
 * The editor's settings as a user toggles them, the edited beat heard while editing, and what was
 * written played from the transport bar, heard, and paused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmAudioTrack.class)
public class NotePadPlaybackTest {

    /** A tap while the score plays: the cursor keeps posting, so the looper runs a bounded while. */
    static void press(View button) {
        // The down and up events share a start time 50 ms apart, so the view sees one short tap.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 100 tasks run, since while playing the looper keeps receiving new posts and may
        // never report idle.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    private static void waitForSound() throws InterruptedException {
        int peak = 0;
        // Up to 200 rounds of 10 ms; the loop ends as soon as any sample has a non-zero absolute
        // value.
        for (int i = 0; i < 200 && peak == 0; i++) {
            Thread.sleep(10);
            for (short sample : ShadowPcmAudioTrack.await(0)) {
                peak = Math.max(peak, Math.abs(sample));
            }
        }
        assertTrue(peak > 0);
    }

    /** The settings outlive the test in their singleton: back to their defaults. */
    @After
    public void restoreSettings() {
        GlobalSettings settings = GlobalSettings.getInstance(RuntimeEnvironment.getApplication());
        // Each of these keys is written false so that a later test starts with them off.
        for (int key : new int[] {14, 6, 20}) {
            settings.writeBool(key, false);
        }
    }

    @Test
    public void settingsPreviewAndPlayback() throws Exception {
        EditorDriver d = new EditorDriver();
        Conductor conductor = d.editor.getConductor();
        d.editor.onOptionsItemSelected(new RoboMenuItem(R.id.settings_item_menu));
        idle();
        DialogFragment settings = (DialogFragment) d.editor.getSupportFragmentManager().findFragmentByTag(NotePadSettingsActivity.TAG);
        assertNotNull(settings);
        ViewGroup table = settings.requireView().findViewById(R.id.setting_table);
        // Each row is clicked once, and the assertions below expect all three features on
        // afterwards, so they must start off.
        for (int row : new int[] {3, 6, 11}) {
            table.getChildAt(row).findViewById(R.id.toggle_settings).performClick();
        }
        assertTrue(conductor.isAccentuateFirstBeat());
        assertTrue(conductor.isInterLoopCountdown());
        assertTrue(GlobalSettings.getInstance(d.editor).readBool(GlobalSettings.PLAYER_ENABLE_PLAY_WHILE_NOTEPAD_EDITING, false));
        settings.dismiss();
        idle();

        // with play while editing on, a fret typed is heard alone on a conductor of its own
        ShadowPcmAudioTrack.reset();
        // With play-while-editing on, typing a fret is expected to start a preview.
        d.keys(R.id.nkbFret3);
        Conductor preview = Conductor.currentlyPlayingConductor();
        // The preview must be a different conductor from the editor's, so previewing does not
        // drive the editor's own playback.
        assertNotSame(conductor, preview);
        assertTrue(preview.isPlaying());
        // The preview score's first beat is expected to hold the fret just typed.
        Beat heard = preview.getScore().getTrackByIndex(0).getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0).firstBeat();
        assertEquals(3, heard.getNotes().get(0).getFret());
        waitForSound();

        // Writes frets 5 and 7 on beats 1 and 2, then moves left twice, so the cursor is back on
        // beat 0 before playback starts.
        d.keys(R.id.nkbPadRight, R.id.nkbFret5, R.id.nkbPadRight, R.id.nkbFret7, R.id.nkbPadLeft, R.id.nkbPadLeft);
        assertSame(d.beat(0, 0), d.cursor());
        press(d.editor.findViewById(R.id.playSelectButton));
        assertTrue(d.editor.isPlaying());
        assertTrue(conductor.isPlaying());
        assertSame(conductor, Conductor.currentlyPlayingConductor());
        // Waits up to 200 rounds of 10 ms for the sounding position in the bar to reach tick 480,
        // showing that playback has moved past its start.
        for (int i = 0; i < 200 && conductor.getCurrentInBarPositionSoundingTick() < 480; i++) {
            Thread.sleep(10);
        }
        assertTrue(conductor.getCurrentInBarPositionSoundingTick() >= 480);
        waitForSound();

        press(d.editor.findViewById(R.id.playSelectButton));
        assertFalse(d.editor.isPlaying());
        assertFalse(conductor.isPlaying());
        // Pausing leaves the cursor where playback reached, so it is no longer the first beat.
        assertNotSame(d.beat(0, 0), d.cursor());
    }
}
