package com.prilevio.guitarpro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.listactivities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dialogs the player's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDialogsTest {

    private static CheckBox toggle(Fragment dialog, int row) {
        TableLayout table = dialog.requireView().findViewById(R.id.setting_table);
        return table.getChildAt(row).findViewById(R.id.toggle_settings);
    }

    @Test
    public void settingsRowsChangeTheConductorTheFretboardAndTheirSettings() throws Exception {
        PlayerActivity player = PlayerActivityTest.open(PlayerActivityTest.store(R.raw.blues, "blues.gpx"));

        shadowOf(player).clickMenuItem(R.id.settings_item_menu);
        PlayerActivityTest.runUi();
        Fragment settings = player.getSupportFragmentManager().findFragmentByTag(SettingsActivity.TAG);
        assertNotNull(settings);
        toggle(settings, 7).performClick();
        assertTrue(player.getConductor().isAccentuateFirstBeat());
        assertTrue(GlobalSettings.getInstance(player).readBool(14, false));
        // the fretboard off hides it and disables its left-handed and keyboard rows
        toggle(settings, 12).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.fretboard).getVisibility());
        assertFalse(toggle(settings, 13).isEnabled());
        player.onBackPressed();
        PlayerActivityTest.runUi();
        assertEquals(0, player.getSupportFragmentManager().getBackStackEntryCount());
    }
}
