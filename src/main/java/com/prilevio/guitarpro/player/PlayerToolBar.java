/*
 * Sets up the tempo, loop, metronome and countdown buttons of the player toolbar after the base
 * Toolbar setup has run. Each button is found by id and configured only if present. All four send
 * their events to the PlayerActivity instance and carry a distinct key. Loop, metronome and
 * countdown start selected or not according to the values stored in GlobalSettings, defaulting to
 * off, and are marked persistent; the tempo view gets neither of these.
 */
package com.prilevio.guitarpro.player;

import android.content.Context;
import android.util.AttributeSet;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.views.SelectButton;
import com.prilevio.guitarpro.views.TempoLabelView;

public class PlayerToolBar extends Toolbar {

    //------------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------------

    public PlayerToolBar(Context context) {
        super(context);
    }

    public PlayerToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initVars() {
        super.initVars();

        TempoLabelView tempoView = (TempoLabelView) findViewById(R.id.tempoLabelView);
        SelectButton loop = (SelectButton) findViewById(R.id.loopSelectButton);
        SelectButton metronome = (SelectButton) findViewById(R.id.metronomeSelectButton);
        SelectButton countdown = (SelectButton) findViewById(R.id.countdownSelectButton);

        // The listener and the settings are fetched once and shared by every button below.
        PlayerActivity mainActivity = PlayerActivity.getInstance();
        GlobalSettings gs = GlobalSettings.getInstance(getContext());

        if (tempoView != null) {
            tempoView.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_tempo_off, R.drawable.ic_player_tempo_on);
            tempoView.setListener(mainActivity);
            tempoView.setKey("select_key_tempo");
        }
        if (loop != null) {
            loop.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_loop_off, R.drawable.ic_player_loop_on);
            // The stored loop setting picks the starting icon: on when true, off when the setting
            // is false or missing.
            loop.setSelected(gs.readBool(GlobalSettings.PLAYER_ENABLE_LOOP, false));
            loop.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            loop.setListener(mainActivity);
            // Only the loop button gets an 8-pixel top padding; the others keep their default.
            loop.setPadding(0, 8, 0, 0);
            loop.setPersistentState(true);
            loop.setKey("select_key_loop");
        }
        if (metronome != null) {
            metronome.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_metronome_off, R.drawable.ic_player_metronome_on);
            metronome.setSelected(gs.readBool(GlobalSettings.PLAYER_ENABLE_METRONOME, false));
            metronome.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            metronome.setListener(mainActivity);
            metronome.setPersistentState(true);
            metronome.setKey("select_key_metronome");
        }
        if (countdown != null) {
            countdown.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_countdown_off, R.drawable.ic_player_countdown_on);
            countdown.setSelected(gs.readBool(GlobalSettings.PLAYER_ENABLE_COUNTDOWN, false));
            countdown.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            countdown.setListener(mainActivity);
            countdown.setPersistentState(true);
            countdown.setKey("select_key_countdown");
        }

    }

}
