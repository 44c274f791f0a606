/*
 * Robolectric tests that drive the player's menu dialogs and check what each change reaches: the
 * conductor, GlobalSettings, the score and the drawn bars. Each test opens a PlayerActivity
 * through PlayerActivityTest's helpers, clicks a menu item, finds the dialog fragment by its tag,
 * taps rows or edits fields, and calls PlayerActivityTest.runUi after each step before asserting.
 * The second test stores its changes through RoomDatabase's write executor. It calls
 * awaitDatabaseWrites after each change so that reopening the same file reads back everything that
 * was written.
 */
package com.prilevio.guitarpro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.database.RoomDatabase;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.listactivities.MetronomeSettingsActivity;
import com.prilevio.guitarpro.listactivities.MixTableActivity;
import com.prilevio.guitarpro.listactivities.ScoreInfoActivity;
import com.prilevio.guitarpro.listactivities.ScoreSizeActivity;
import com.prilevio.guitarpro.listactivities.StaffTypeActivity;
import com.prilevio.guitarpro.rendering.StdBar;
import com.prilevio.guitarpro.rendering.TabBar;
import com.prilevio.guitarpro.scorestructure.Score.TrackRepresentation;
import com.prilevio.guitarpro.listactivities.SettingsActivity;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.testsupport.TestScores;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dialogs the player's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDialogsTest {

    @Before
    public void freshStart() throws Exception {
        // Reuses PlayerActivityTest's setup so each test here starts from the same state as the
        // player tests.
        new PlayerActivityTest().freshStart();
    }

    /**
     * Rows are found by their child index in setting_table, so reordering the layout's rows
     * silently retargets these tests (7 is the first-beat accent, 12 the fretboard, 13 a row the
     * fretboard disables).
     */
    private static CheckBox toggle(Fragment dialog, int row) {
        TableLayout table = dialog.requireView().findViewById(R.id.setting_table);
        return table.getChildAt(row).findViewById(R.id.toggle_settings);
    }

    /** Waits until the database's writing threads have done what was handed to them. */
    private static void awaitDatabaseWrites() throws InterruptedException {
        // Four tasks are queued, and each blocks until all four have started. They can only get
        // past the latch while four executor threads run them at the same time. If the executor
        // ran fewer than four tasks at once, the latch would never reach zero and the test would
        // hang.
        int threads = 4;
        CountDownLatch started = new CountDownLatch(threads);
        for (int i = 0; i < threads; i++) {
            RoomDatabase.databaseWriteExecutor.execute(() -> {
                started.countDown();
                try {
                    started.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the task then returns without waiting for the
                    // others.
                    Thread.currentThread().interrupt();
                }
            });
        }
        // The test thread returns only once all four tasks have started, so none of the executor
        // threads holding them is still busy with work queued earlier.
        started.await();
    }

    /** Taps a row of the list dialog, which then closes. */
    private static void choose(PlayerActivity player, Class<? extends CustomListFragment> type, int row) {
        // List dialogs are added under their class's full name as the tag, so the lookup depends
        // on that naming.
        CustomListFragment list = (CustomListFragment) player.getSupportFragmentManager().findFragmentByTag(type.getName());
        ListView view = list.requireView().findViewById(android.R.id.list);
        // The adapter builds a fresh row view that is not one of the ListView's children, so only
        // a click listener set on the row itself reacts; the ListView's item-click handling is
        // never involved.
        view.getAdapter().getView(row, null, view).performClick();
        PlayerActivityTest.runUi();
        // After a choice the list dialog must have been removed, not just hidden.
        assertFalse(list.isAdded());
    }

    @Test
    public void settingsRowsChangeTheConductorTheFretboardAndTheirSettings() throws Exception {
        PlayerActivity player = PlayerActivityTest.open(PlayerActivityTest.store(R.raw.blues, "blues.gpx"));

        shadowOf(player).clickMenuItem(R.id.settings_item_menu);
        PlayerActivityTest.runUi();
        Fragment settings = player.getSupportFragmentManager().findFragmentByTag(SettingsActivity.TAG);
        assertNotNull(settings);
        // Both the live conductor and the stored setting must flip on the same tap.
        toggle(settings, 7).performClick();
        assertTrue(player.getConductor().isAccentuateFirstBeat());
        assertTrue(GlobalSettings.getInstance(player).readBool(GlobalSettings.PLAYER_ENABLE_METRONOME_FIRST_BEAT_ACCENTUATED, false));
        // the fretboard off hides it and disables its left-handed and keyboard rows
        toggle(settings, 12).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.fretboard).getVisibility());
        assertFalse(toggle(settings, 13).isEnabled());

        // the score size and staff type rows open their lists; a choice redraws the score
        TableLayout table = settings.requireView().findViewById(R.id.setting_table);
        // Row 2 opens the score size list, and row 2 of that list stores the value 2.
        table.getChildAt(2).performClick();
        PlayerActivityTest.runUi();
        choose(player, ScoreSizeActivity.class, 2);
        assertEquals(2, GlobalSettings.getInstance(player).readInt(GlobalSettings.PLAYER_SET_SCORESIZE, 0));
        // Row 1 opens the staff type list; its row 2 yields STANDARD, so the redrawn score must
        // contain StdBar renderers and no TabBar.
        table.getChildAt(1).performClick();
        PlayerActivityTest.runUi();
        choose(player, StaffTypeActivity.class, 2);
        assertEquals(TrackRepresentation.STANDARD, player.getScore().getGlobalRepresentation());
        View score = player.getScoreRenderer().getBarRenderers();
        assertEquals(0, PlayerActivityTest.count(score, TabBar.class));
        assertTrue(PlayerActivityTest.count(score, StdBar.class) > 0);
        // Choosing row 1 goes back to TABLATURE_AND_STANDARD.
        table.getChildAt(1).performClick();
        PlayerActivityTest.runUi();
        choose(player, StaffTypeActivity.class, 1);
        assertEquals(TrackRepresentation.TABLATURE_AND_STANDARD, player.getScore().getGlobalRepresentation());
        // the metronome sound row lists the sounds; the one chosen is the conductor's
        table.getChildAt(SettingsActivity.METRONOME_SB_ROW).performClick();
        PlayerActivityTest.runUi();
        choose(player, MetronomeSettingsActivity.class, 3);
        assertEquals(3, player.getConductor().getMetronomeBank());
        assertEquals(3, GlobalSettings.getInstance(player).readInt(GlobalSettings.PLAYER_SET_METRONOMEBANKID, 0));
        // An empty back stack shows that neither the settings dialog nor the list dialogs stayed
        // on it.
        player.onBackPressed();
        PlayerActivityTest.runUi();
        assertEquals(0, player.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theMixTableAndScoreInfoChangesAreKeptForTheFile() throws Exception {
        // a file added to the library, as an import does
        ApplicationModel.getInstance(RuntimeEnvironment.getApplication()).init();
        String file = FileListDataSource.addData(TestScores.gpx(TestScores.GPIF), "Two Notes",
                RuntimeEnvironment.getApplication());
        PlayerActivity player = PlayerActivityTest.open(file);
        shadowOf(player).clickMenuItem(R.id.mixtable_item_menu);
        PlayerActivityTest.runUi();
        MixTableActivity mixTable = (MixTableActivity) player.getSupportFragmentManager().findFragmentByTag(MixTableActivity.TAG);
        ListView list = mixTable.requireView().findViewById(android.R.id.list);
        // rows: header, transposition, header, then one per track
        SeekBar transposition = list.getAdapter().getView(1, null, list).findViewById(R.id.seekBar_seekbar);
        // The assertion ties progress 14 to a detune of 2, so the seekbar's offset is fixed by
        // this number.
        transposition.setProgress(14);
        assertEquals(2, player.getScore().getDetune());
        // each change is stored in the background before the next tap, as a user's taps are spaced
        awaitDatabaseWrites();
        // the guitar muted, then soloed: it plays alone; the bass soloed, then muted
        View guitar = list.getAdapter().getView(3, null, list);
        // Guitar (row 3, track 0) is muted then soloed; the later checks expect solo to leave it
        // audible.
        guitar.findViewById(R.id.muteTrackImageView).performClick();
        awaitDatabaseWrites();
        guitar.findViewById(R.id.soloTrackImageView).performClick();
        assertTrue(player.getScore().getTrackByIndex(0).isSolo());
        awaitDatabaseWrites();
        View bass = list.getAdapter().getView(4, null, list);
        // The bass (row 4, track 1) is soloed then muted, and must end muted and not solo.
        bass.findViewById(R.id.soloTrackImageView).performClick();
        awaitDatabaseWrites();
        bass.findViewById(R.id.muteTrackImageView).performClick();
        assertTrue(player.getScore().getTrackByIndex(1).isMute());
        awaitDatabaseWrites();
        // Tapping the bass row away from its buttons switches the shown track to index 1.
        bass.performClick();
        assertEquals(1, player.trackIndex());
        player.onBackPressed();
        PlayerActivityTest.runUi();

        // the score info dialog edits the title
        shadowOf(player).clickMenuItem(R.id.info_item_menu);
        PlayerActivityTest.runUi();
        ScoreInfoActivity info = (ScoreInfoActivity) player.getSupportFragmentManager().findFragmentByTag(ScoreInfoActivity.TAG);
        // The title is the second child of the first row in info_table; setText alone must update
        // the score, with no confirm step.
        TableLayout fields = info.requireView().findViewById(R.id.info_table);
        ((EditText) ((ViewGroup) fields.getChildAt(0)).getChildAt(1)).setText("Renamed");
        assertEquals("Renamed", player.getScore().getTitle());
        player.onBackPressed();
        PlayerActivityTest.runUi();
        // Waits for the title write, the last change stored, before the file is reopened.
        awaitDatabaseWrites();

        // opened again, the file keeps what was heard: the guitar solo, the bass muted
        player = PlayerActivityTest.open(file);
        // Each value checked here was stored by one of the steps above: solo and mute, detune 2,
        // the chosen track 1 and the new title.
        assertTrue(player.getScore().getTrackByIndex(0).isSolo());
        assertTrue(player.getScore().getTrackByIndex(0).audible());
        assertTrue(player.getScore().getTrackByIndex(1).isMute());
        assertFalse(player.getScore().getTrackByIndex(1).isSolo());
        assertEquals(2, player.getScore().getDetune());
        assertEquals(1, player.trackIndex());
        assertEquals("Renamed", player.getScore().getTitle());
    }
}
