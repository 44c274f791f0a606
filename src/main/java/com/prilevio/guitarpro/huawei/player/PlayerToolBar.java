/*
 * Sets up the player toolbar's tempo label and its loop, metronome and countdown buttons after the
 * inherited initVars has run. Each control is found by id and skipped when absent. All four report
 * to the PlayerActivity instance and carry a distinct key string. The three toggle buttons are
 * marked persistent and take their starting selected state from stored boolean settings in
 * GlobalSettings, with false when unset.
 */
package com.prilevio.guitarpro.huawei.player;

import android.content.Context;
import android.util.AttributeSet;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.GlobalSettings;
import com.prilevio.guitarpro.huawei.views.SelectButton;
import com.prilevio.guitarpro.huawei.views.TempoLabelView;

public class PlayerToolBar extends Toolbar {

    public PlayerToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerToolBar(Context context) {
        super(context);
    }

    @Override
    protected void initVars(){
        super.initVars();

        TempoLabelView tempoLabelView=(TempoLabelView) findViewById(R.id.tempoLabelView);
        SelectButton loopButton=(SelectButton) findViewById(R.id.loopSelectButton);
        SelectButton metronomeButton=(SelectButton) findViewById(R.id.metronomeSelectButton);
        SelectButton countdownButton=(SelectButton) findViewById(R.id.countdownSelectButton);


        PlayerActivity playerActivity=PlayerActivity.getInstance();
        // Settings are read only here, so the buttons show the stored values as of setup.
        GlobalSettings settings = GlobalSettings.getInstance(getContext());

        if(tempoLabelView!=null){
            // The tempo label gets no stored state and no persistent flag, unlike the three
            // buttons below.
            tempoLabelView.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_tempo_off, R.drawable.ic_player_tempo_on);
            tempoLabelView.setListener(playerActivity);
            tempoLabelView.setKey("select_key_tempo");
        }

        if(loopButton!=null){
            loopButton.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_loop_off, R.drawable.ic_player_loop_on);
            // The selected flag is restored from a numbered boolean setting, false when it is
            // unset.
            loopButton.setSelected(settings.readBool(3,false));
            loopButton.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            loopButton.setListener(playerActivity);
            // Only the loop button gets an 8-pixel top padding.
            loopButton.setPadding(0, 8, 0, 0);
            loopButton.setPersistentState(true);
            loopButton.setKey("select_key_loop");
        }

        if(metronomeButton!=null){
            metronomeButton.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_metronome_off, R.drawable.ic_player_metronome_on);
            metronomeButton.setSelected(settings.readBool(5,false));
            metronomeButton.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            metronomeButton.setListener(playerActivity);
            metronomeButton.setPersistentState(true);
            metronomeButton.setKey("select_key_metronome");
        }

        if(countdownButton!=null){
            countdownButton.setNormalImageAndSelectedImageWithNames(R.drawable.ic_player_countdown_off, R.drawable.ic_player_countdown_on);
            countdownButton.setSelected(settings.readBool(4,false));
            countdownButton.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            countdownButton.setListener(playerActivity);
            countdownButton.setPersistentState(true);
            countdownButton.setKey("select_key_countdown");
        }

    }

}
