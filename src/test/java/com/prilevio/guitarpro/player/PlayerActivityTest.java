/*
 * Drives the player through Robolectric the way the library opens a score. The helpers first store
 * a raw resource or raw bytes as an app file. ApplicationModel.openDocument, called from a set-up
 * LibraryActivity, then starts the player, and the main looper is polled until the score renderer
 * reports it is loaded. touch, tap and runUi feed events and drain the main looper; find and count
 * walk view trees; rms measures the PCM captured by ShadowPcmAudioTrack. Before each test the two
 * singletons are cleared, and after each test any playing conductor is paused.
 * PlayerDialogsMoreTest reuses these static helpers.
 */
package com.prilevio.guitarpro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.rendering.StdBar;
import com.prilevio.guitarpro.rendering.TabBar;
import com.prilevio.guitarpro.rendering.TuningView;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.testsupport.ShadowPcmAudioTrack;
import com.prilevio.guitarpro.testsupport.TestScores;
import com.prilevio.guitarpro.views.ClearLoopView;
import com.prilevio.guitarpro.views.NavigationBar;
import com.prilevio.guitarpro.views.TempoView;
import com.prilevio.guitarpro.ui.LibraryActivity;

import java.io.InputStream;
import java.time.Duration;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The player as the library opens it: a score loaded, drawn and played through its controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmAudioTrack.class)
public class PlayerActivityTest {

    /** Each test is a fresh start of the app: its model and settings are made again for its application. */
    @Before
    public void freshStart() throws Exception {
        // Reflection sets each class's private static field named instance to null. Without this,
        // a singleton built for an earlier test's application would survive into this test,
        // because Robolectric gives every test a new Application.
        for (Class<?> singleton : new Class<?>[] {ApplicationModel.class, GlobalSettings.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** A test that fails while the score plays leaves no playback running into the next test. */
    @After
    public void stopPlaying() {
        // getInstance is static, so it can only refer to a player some test opened. The null
        // checks cover a test that never opened a player, or one whose conductor was never made.
        PlayerActivity player = PlayerActivity.getInstance();
        if (player != null && player.getConductor() != null && player.getConductor().isPlaying()) {
            player.pauseAudio();
        }
    }

    /**
     * Copies the raw resource into the app's private files under the given name. Mode 0 is
     * MODE_PRIVATE, which replaces any earlier file of that name. The name is returned so the call
     * can be nested straight into open or launch.
     */
    static String store(int rawId, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getResources().openRawResource(rawId);
             OutputStream out = app.openFileOutput(name, 0)) {
            in.transferTo(out);
        }
        return name;
    }

    /** Opens the file from the library as a tap on its row does, and waits for the score view. */
    static PlayerActivity open(String filename) throws Exception {
        // Same as launch but returns only the activity. The controller is dropped, so a caller of
        // open cannot pause or resume the player's lifecycle afterwards.
        return launch(filename).get();
    }

    /**
     * A fully set-up LibraryActivity is the context that starts the next activity. The intent it
     * started is taken from the library's shadow and handed to the intent overload, so the player
     * receives the same extras a tap in the library would give it.
     */
    static ActivityController<PlayerActivity> launch(String filename) throws Exception {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ApplicationModel.getInstance(RuntimeEnvironment.getApplication()).openDocument(filename, library);
        return launch(shadowOf(library).getNextStartedActivity());
    }

    /**
     * setup takes the player through create, start, resume and visible. The loop then sleeps 10 ms
     * so that work off the main thread can progress, and runs the tasks the main looper has
     * queued. It stops after 500 rounds, about five seconds of sleep. If the score never loads,
     * the controller is still returned and the test fails on its own assertions.
     */
    static ActivityController<PlayerActivity> launch(Intent intent) throws Exception {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = controller.get();
        for (int i = 0; i < 500 && !player.getScoreRenderer().isLoaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the views are laid out on the next frames
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The controller is returned rather than the activity, so a test can drive pause and
        // resume itself.
        return controller;
    }

    /**
     * Writes the given bytes as an app file of that name, replacing any earlier one. It is used
     * for scores built in memory and for files that are not scores at all.
     */
    static String store(byte[] data, String name) throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
            out.write(data);
        }
        return name;
    }

    /**
     * Searches depth first, checking the view itself before its children in child index order, so
     * the first match met in that order wins. It returns null when no view of the type is anywhere
     * in the tree.
     */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a single MotionEvent at view-local x and y, with down time and event time both set to
     * now and meta state 0. It dispatches the event straight to the view and recycles it. No
     * looper work runs here, so a caller that needs the click handled must run the looper itself.
     */
    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Sends a down and then an up at the view's centre, then calls runUi so that the click and
     * anything it posts run. For example, on a 200 by 80 view both events land at (100, 40).
     */
    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        runUi();
    }

    /** Runs what the main thread has queued; while playing, the player's polling reposts itself. */
    static void runUi() {
        // Runs one task at a time and stops after 500, so a task that keeps reposting cannot hold
        // the loop forever. Tasks may still be queued when the loop ends, which is why idle() is
        // not used here.
        for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Counts views of the type in the whole tree, the root included. Unlike find it does not stop
     * at a match, so the children of a matching ViewGroup are counted as well.
     */
    static int count(View v, Class<?> type) {
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += count(((ViewGroup) v).getChildAt(i), type);
            }
        }
        return n;
    }

    @Test
    public void aLibraryScoreIsDrawnAndPlaysPausesAndRewinds() throws Exception {
        // The blues score must build at least one staff bar (StdBar) and one tablature bar
        // (TabBar), and every BarRenderer must have a size and end inside the score area's height.
        PlayerActivity player = open(store(R.raw.blues, "blues.gpx"));
        assertTrue(player.getScoreRenderer().isLoaded());
        View scoreView = player.getScoreRenderer().getBarRenderers();
        assertTrue(count(scoreView, StdBar.class) > 0);
        assertTrue(count(scoreView, TabBar.class) > 0);
        // laid out: the score area has a size, and each bar its size within it
        View scoreArea = player.findViewById(R.id.scoreScrollView);
        assertTrue(scoreArea.getWidth() > 0 && scoreArea.getHeight() > 0);
        for (int i = 0; i < ((ViewGroup) scoreView).getChildCount(); i++) {
            View bar = ((ViewGroup) scoreView).getChildAt(i);
            if (bar instanceof BarRenderer) {
                assertTrue(bar.getWidth() > 0 && bar.getHeight() > 0 && bar.getBottom() <= scoreArea.getHeight());
            }
        }

        // The conductor is read once here; every later state check goes through this same object.
        Conductor conductor = player.getConductor();
        tap(player.findViewById(R.id.playSelectButton));
        assertTrue(conductor.isPlaying());
        // Gives playback 1.5 s of wall-clock time; runUi then runs what the main thread queued
        // meanwhile, before the second tap pauses.
        Thread.sleep(1500);
        runUi();
        tap(player.findViewById(R.id.playSelectButton));
        assertFalse(conductor.isPlaying());
        // Either the bar index or the tick within the bar must have moved, so a position still
        // inside the first bar also passes.
        assertTrue(conductor.getCurrentBarIndex() > 0 || conductor.getCurrentInBarPositionSoundingTick() > 0);

        // Rewind must put both the bar index and the in-bar tick back to 0 while paused.
        tap(player.findViewById(R.id.rewindSelectButton));
        assertEquals(0, conductor.getCurrentBarIndex());
        assertEquals(0, conductor.getCurrentInBarPositionSoundingTick());
    }

    @Test
    public void theControlsSetLoopMetronomeCountInAndTempoAndTheMetronomeClicksOnEachBeat() throws Exception {
        // Uses the two-note test score. launch is used instead of open because the controller is
        // needed later to pause and resume the activity.
        ActivityController<PlayerActivity> controller = launch(store(TestScores.gpx(TestScores.GPIF), "two.gpx"));
        PlayerActivity player = controller.get();
        Conductor conductor = player.getConductor();
        GlobalSettings settings = GlobalSettings.getInstance(player);

        // Each of these controls is a toggle. Its state is written to GlobalSettings, and for the
        // metronome and count-in it is also set on the conductor. A second tap on count-in turns
        // it off again.
        tap(player.findViewById(R.id.loopSelectButton));
        tap(player.findViewById(R.id.metronomeSelectButton));
        tap(player.findViewById(R.id.countdownSelectButton));
        assertTrue(settings.readBool(GlobalSettings.PLAYER_ENABLE_LOOP, false));
        assertTrue(conductor.isHasMetronome() && settings.readBool(GlobalSettings.PLAYER_ENABLE_METRONOME, false));
        assertTrue(conductor.isShouldCountdown() && settings.readBool(GlobalSettings.PLAYER_ENABLE_COUNTDOWN, false));
        tap(player.findViewById(R.id.countdownSelectButton));
        assertFalse(conductor.isShouldCountdown());

        tap(player.findViewById(R.id.tempoLabelView));
        TempoView tempo = player.findViewById(R.id.tempoInclude);
        assertEquals(View.VISIBLE, tempo.getVisibility());
        // Progress 18 must give a tempo ratio of exactly 2.0. Progress 8 is set back before
        // playing, and the beat checks below, spaced 8000 samples apart, rely on the ratio it
        // gives.
        tempo.tempoSeekBar().setProgress(18);
        assertEquals(2.0f, conductor.getTempoRatio(), 0.001f);
        tempo.tempoSeekBar().setProgress(8);

        // the guitar muted, the metronome alone clicks on each beat
        player.getScore().getTrackByIndex(0).setMute(true);
        ShadowPcmAudioTrack.reset();
        tap(player.findViewById(R.id.playSelectButton));
        // The captured samples are read below as four beats of 8000 samples each, 32000 in all.
        // The second tap pauses so that no audio runs on into the next section.
        short[] pcm = ShadowPcmAudioTrack.await(32000);
        tap(player.findViewById(R.id.playSelectButton));
        // For each beat, the first 800 samples must hold a click, with an RMS above 300. Samples
        // 3000 to 7000 must be near silence, with an RMS under 1. For beat 2 that means samples
        // 16000 to 16800 are loud and 19000 to 23000 are quiet.
        for (int beat = 0; beat < 4; beat++) {
            assertTrue(rms(pcm, beat * 8000, beat * 8000 + 800) > 300);
            assertTrue(rms(pcm, beat * 8000 + 3000, beat * 8000 + 7000) < 1);
        }

        // playing goes on in the background (the default), and stops on back
        tap(player.findViewById(R.id.playSelectButton));
        // controller.pause stands in for the activity leaving the foreground, and playback must
        // keep going through it. Only onBackPressed followed by pause must stop the conductor and
        // finish the activity.
        controller.pause();
        assertTrue(conductor.isPlaying());
        controller.resume();
        player.onBackPressed();
        controller.pause();
        assertFalse(conductor.isPlaying());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aTapOnTheTransportBarClicksItOnce() throws Exception {
        // A down, a move at the same point and an up on the transport bar must add up to exactly
        // one click on the listener set here.
        PlayerActivity player = open(store(TestScores.gpx(TestScores.GPIF), "two.gpx"));
        View bar = player.findViewById(R.id.toolbarControls);
        int[] clicks = {0};
        bar.setOnClickListener(v -> clicks[0]++);
        // right of its buttons
        float x = bar.getWidth() - 1, y = bar.getHeight() / 2f;
        // The point is one pixel inside the bar's right edge, so the events reach the bar itself.
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void theTuningWithoutAFrameTakesTheSizeOfAColumnWhenTurnedVertical() throws Exception {
        // With an empty frame there is no size to take from the frame. After vertical layout the
        // view's height must therefore equal its ideal bound's height.
        PlayerActivity player = open(store(TestScores.gpx(TestScores.GPIF), "two.gpx"));
        TuningView tuning = player.findViewById(R.id.tuningView);
        // as buildVerticalTuningView starts
        tuning.setFrame(new RectF(0, 0, 0, 0));
        tuning.setHorizontal(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(tuning.idealBound().height(), tuning.getHeight());
    }

    /** The dialog the player shows when it can't open the file, once the loader has given up. */
    private static AlertDialog errorDialogOf(Intent intent) throws Exception {
        // Setup starts the player, and the loop then waits up to 500 rounds of 10 ms for the
        // newest AlertDialog. ProgressDialog is a subclass of AlertDialog, so the loading dialog
        // would otherwise be taken for the error dialog. If nothing else shows in time, the result
        // can be null or that progress dialog.
        Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        AlertDialog dialog = null;
        for (int i = 0; i < 500 && (dialog == null || dialog instanceof ProgressDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        return dialog;
    }

    @Test
    public void aFileThatIsNoScoreShowsTheCorruptedFileDialogThatClosesThePlayer() throws Exception {
        // The eleven bytes of text saved as a .gpx still make the library start the player, so the
        // error comes from the player's loader. A click on the dialog's negative button must
        // finish the player.
        String file = store("not a score".getBytes(), "broken.gpx");
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ApplicationModel.getInstance(RuntimeEnvironment.getApplication()).openDocument(file, library);
        AlertDialog dialog = errorDialogOf(shadowOf(library).getNextStartedActivity());
        assertEquals(library.getString(R.string.CorruptedFile), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayerActivity.getInstance().isFinishing());
    }

    /** A .gp of the stand-in's lock (stubs/native/gp7_loader.c): marker, then the score, XOR-ed with the password for type 3. */
    private static String storeLocked(int lockType, String password, String name) throws Exception {
        // Each score byte is XOR-ed with the password byte at i modulo the password's length, so
        // for "secret" byte 6 uses key[0] again. This happens for any lock type given a non-empty
        // password. The key.length check leaves an empty password's bytes unchanged and avoids i %
        // 0. ISO-8859-1 turns each byte into exactly one char of the same value behind the lock
        // marker.
        byte[] score = TestScores.GPIF.getBytes(StandardCharsets.UTF_8);
        byte[] key = password.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < score.length && key.length > 0; i++) {
            score[i] ^= key[i % key.length];
        }
        return store(TestScores.zip("Content/score.gpif",
                "LOCK" + lockType + new String(score, StandardCharsets.ISO_8859_1)), name);
    }

    /** Opens the file from the library and types the password into the dialog it asks with; gives the player's intent. */
    private static Intent withPassword(String file, String password) {
        // openDocument shows the password AlertDialog from the library. The password is typed into
        // its field and confirmed with the positive button. The library can start other activities
        // first, so started intents are skipped until one names PlayerActivity. If none does,
        // getNextStartedActivity returns null and the loop throws a NullPointerException.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ApplicationModel.getInstance(RuntimeEnvironment.getApplication()).openDocument(file, library);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.lockPasswordEditText)).setText(password);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(library).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(PlayerActivity.class.getName())) {
            intent = shadowOf(library).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void aLockedFileOpensWithItsPasswordOnlyAndAReadOnlyOneOpensAtOnce() throws Exception {
        // With the wrong password the player must show the InvalidPasswordForTheFile dialog. With
        // "secret" it must load the score, whose title and first note, fret 5, are checked.
        String file = storeLocked(3, "secret", "locked.gp");
        AlertDialog refused = errorDialogOf(withPassword(file, "wrong"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.InvalidPasswordForTheFile),
                shadowOf(refused).getMessage().toString());

        PlayerActivity player = launch(withPassword(file, "secret")).get();
        assertEquals("Two Notes", ((NavigationBar) player.navigationBar()).getTitleTextView().getText().toString());
        TabBar tab = find(player.getScoreRenderer().getBarRenderers(), TabBar.class);
        assertEquals(5, tab.getBar().getVoiceAtIndex(0).getBeatAtIndex(0).getNotes().get(0).getFret());

        // lock type 2: no password asked, and the score info shows the title but can't be edited
        player = open(storeLocked(2, "", "readonly.gp"));
        // Row 0 of the info table is the title value. A disabled view there means the field is
        // shown but cannot be edited.
        TextView title = (TextView) PlayerDialogsMoreTest.field(PlayerDialogsMoreTest.openInfo(player), 0);
        assertEquals("Two Notes", title.getText().toString());
        assertFalse(title.isEnabled());
    }

    /**
     * Root mean square of the samples from index from (inclusive) to index to (exclusive). Each
     * sample is squared as a double so that large sums do not overflow. For example, samples 300
     * and -500 give sqrt((90000 + 250000) / 2), about 412. An empty range divides 0 by 0 and gives
     * NaN.
     */
    static double rms(short[] pcm, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (double) pcm[i] * pcm[i];
        }
        return Math.sqrt(sum / (to - from));
    }
}
