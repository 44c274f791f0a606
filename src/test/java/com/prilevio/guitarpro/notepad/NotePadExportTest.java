/*
 * Builds a short score by pressing editor keys and choosing items in the editor's popups through
 * EditorDriver, types three values into the info panel, and keeps a text snapshot of the score. It
 * then exports that score twice, once per item of the format choice dialog, and compares the score
 * each player instance reads back against the snapshot. describe flattens a score into one
 * comparable string, and waitForDialog finds the next dialog to appear. Loops that sleep and call
 * idle() give work finishing outside the main looper time to land. A second test cancels the info
 * panel right after choosing a format and then looks for a new file in the app's file list.
 */
package com.prilevio.guitarpro.notepad;

import static com.prilevio.guitarpro.notepad.EditorDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * A score written in the editor, its information typed in the info panel, exported there to .gp
 * and to .gpx, and each file opened in the player, where the same information, tuning, notes and
 * effects come back; an export goes on to write its file when the panel is closed while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadExportTest {

    /** What the exporter writes: information, tempo, tuning, capo, and each written beat. */
    private static String describe(Score score, int beats) {
        // Only track 0, bar 0, staff 0 and voice 0 are read, so anything written elsewhere in the
        // score is not compared.
        Track track = score.getTrackByIndex(0);
        StringBuilder sb = new StringBuilder();
        // The header line holds the score-wide fields, joined with '/' and labels so that two
        // different values cannot produce the same text.
        sb.append(score.getTitle()).append('/').append(score.getArtist()).append('/').append(score.getAlbum())
                .append(" tempo ").append(score.tempo()).append(' ').append(track.getTuning())
                .append(" capo ").append(track.getCapo()).append('\n');
        Voice voice = track.getBarAtIndexAndStaffIndex(0, 0).getVoiceAtIndex(0);
        // The loop reads beats 0 to beats-1 in order; both callers pass 7.
        for (int i = 0; i < beats; i++) {
            Beat beat = voice.getBeatAtIndex(i);
            // Paired booleans are appended with no separator, so an upstroke brush reads "brush
            // truetrue".
            sb.append(beat.getRhythm()).append(" dots ").append(beat.getDots()).append(" tuplet ")
                    .append(beat.getTupletNum()).append(':').append(beat.getTupletDen())
                    .append(" brush ").append(beat.isBrush()).append(beat.isBrushIsUp()).append(" pm ").append(beat.isMute());
            // Notes are written in the order getNotes returns them, so the same notes in a
            // different order make the strings differ.
            for (Note n : beat.getNotes()) {
                sb.append(" [").append(n.getString()).append(':').append(n.getFret())
                        .append(" dead ").append(n.isMute()).append(" tie ").append(n.isTieOrigin()).append(n.isTieDestination())
                        .append(" hopo ").append(n.isHopoOrigin()).append(n.isHopoDestination())
                        .append(" slide ").append(n.getSlideMask()).append(" harm ").append(n.getHarmonicType())
                        .append(" vib ").append(n.isWideVibrato()).append(n.isSlightVibrato())
                        .append(" bend ").append(n.getBendType()).append(' ').append(n.getBendStart())
                        .append(' ').append(n.getBendMiddle()).append(' ').append(n.getBendFinal()).append(']');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Polls up to 200 rounds, running idle() and then sleeping 25 ms, for Robolectric's latest
     * dialog. Passing the dialog already handled as previous makes the method wait for the next
     * one instead of returning that same dialog again.
     */
    private static AlertDialog waitForDialog(AlertDialog previous) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
            // Identity comparison: a dialog equal to previous, or one no longer showing, keeps the
            // loop waiting.
            if (latest != null && latest != previous && latest.isShowing()) return latest;
            Thread.sleep(25);
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void scoreWrittenInTheEditorExportsToGpAndGpxAndOpensInThePlayer() throws Exception {
        EditorDriver d = new EditorDriver();
        // Each key or popup choice acts on the beat under the cursor, and nkbPadRight and
        // nkbPadLeft move that cursor, so the order of these calls decides which beat gets each
        // rhythm, effect, tie and fret.
        d.keys(R.id.nkbFret5);
        d.popup(R.id.nkbTimes, R.id.duration_pop_up_id, 3);
        d.popup(0, R.id.duration_pop_up_id, 6);
        d.keys(R.id.nkbTimes);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 0);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 2);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 6);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 5);
        // Effect item 5 followed by brush item 1 gives an upstroke brush, as the keyboard test
        // checks.
        d.popup(0, R.id.brush_pop_up_id, 1);
        d.keys(R.id.nkbEffect, R.id.nkbPadRight, R.id.nkbFret7);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 1);
        // Effect item 1 followed by bend item 0 sets a plain bend on the seventh fret.
        d.popup(0, R.id.bend_pop_up_id, 0);
        d.keys(R.id.nkbEffect, R.id.nkbPadLeft);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 3);
        d.keys(R.id.nkbPadRight, R.id.nkbPadRight, R.id.nkbTieNote, R.id.nkbPadRight, R.id.nkbFret3,
                R.id.nkbPadRight, R.id.nkbFret5, R.id.nkbPadLeft);
        d.popup(R.id.nkbEffect, R.id.effect_pop_up_id, 4);
        d.keys(R.id.nkbPadRight, R.id.nkbPadRight, R.id.nkbFret9, R.id.nkbDeadNote);
        d.keys(R.id.nkbPadRight, R.id.nkbPadRight, R.id.nkbFret0);
        d.popup(R.id.nkbTimes, R.id.duration_pop_up_id, 7);
        d.keys(R.id.nkbTimes);

        // Kept in locals because the second export pass replaces both with a freshly built editor.
        ActivityController<NotePadActivity> controller = d.controller;
        NotePadActivity editor = d.editor;
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.info_item_menu));
        idle();
        DialogFragment info = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(NotePadInfoActivity.TAG);
        ViewGroup table = info.requireView().findViewById(R.id.info_table);
        String[] typed = {"Round Trip", "Demo", "The Editor"};
        for (int i = 0; i < typed.length; i++) {
            ((EditText) table.getChildAt(i).findViewById(R.id.info_editText)).setText(typed[i]);
        }
        // The snapshot is taken after typing and before any export; every later comparison, on the
        // reopened editor and on both player copies, uses this one string.
        String written = describe(d.score, 7);

        // format is the index of the item clicked in the choice dialog. The first pass finishes
        // the editor, so the second pass reopens it from d.open before exporting again.
        for (int format = 0; format < 2; format++) {
            if (format == 1) {
                controller = Robolectric.buildActivity(NotePadActivity.class, d.open).setup();
                editor = controller.get();
                // Checks that the reopened editor loaded the same score before it is exported a
                // second time.
                assertEquals(written, describe(EditorDriver.waitForScore(editor), 7));
                editor.onOptionsItemSelected(new RoboMenuItem(R.id.info_item_menu));
                idle();
                info = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(NotePadInfoActivity.TAG);
            }
            info.requireView().findViewById(R.id.export_button).performClick();
            // The first dialog is the format choice; the second, waited for relative to it, is the
            // one whose positive button ends the export flow.
            AlertDialog choice = waitForDialog(null);
            shadowOf(choice).clickOnItem(format);
            AlertDialog done = waitForDialog(choice);
            done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The positive button finishes the editor. The controller is then driven through
            // pause, stop and destroy so that a later pass starts from a new activity.
            assertTrue(editor.isFinishing());
            controller.pause().stop().destroy();

            Intent play = shadowOf(editor).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
            // The file name travels in this extra and is also used as the message of the
            // assertions below.
            String file = play.getStringExtra("RESOURCE_ID_INTENT_KEY");
            PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
            // Waits up to 400 rounds of 25 ms for the player to load the file.
            for (int i = 0; i < 400 && player.getScore() == null; i++) {
                Thread.sleep(25);
                idle();
            }
            Score opened = player.getScore();
            assertNotNull(file, opened);
            // The player must hold its own Score read from the file rather than the editor's
            // instance, so equal descriptions show that the data went through the file.
            assertNotSame(d.score, opened);
            assertEquals(file, written, describe(opened, 7));
            // The player is finished so that the next pass does not run beside it.
            player.finish();
            idle();
        }
    }

    @Test
    public void exportEndsWhenTheInfoPanelIsClosedWhileItRuns() throws Exception {
        EditorDriver d = new EditorDriver();
        d.keys(R.id.nkbFret5);
        d.editor.onOptionsItemSelected(new RoboMenuItem(R.id.info_item_menu));
        idle();
        DialogFragment info = (DialogFragment) d.editor.getSupportFragmentManager().findFragmentByTag(NotePadInfoActivity.TAG);
        // Snapshot of the files present before the export, so that only a file added afterwards
        // counts below.
        List<String> before = Arrays.asList(d.editor.fileList());
        info.requireView().findViewById(R.id.export_button).performClick();
        // Item 0 is the same format as the first pass of the export test.
        shadowOf(waitForDialog(null)).clickOnItem(0);
        // The user closes the panel at once (back); the export goes on and its file is written.
        info.requireDialog().cancel();
        idle();
        String written = null;
        // Waits up to 200 rounds of 25 ms for a new file whose name starts with "score-".
        for (int i = 0; i < 200 && written == null; i++) {
            Thread.sleep(25);
            idle();
            for (String f : d.editor.fileList()) if (f.startsWith("score-") && !before.contains(f)) written = f;
        }
        assertNotNull(written);
    }
}
