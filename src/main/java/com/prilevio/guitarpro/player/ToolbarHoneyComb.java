/*
 * A black playback toolbar that wires its buttons to the PlayerActivity and places them in one row
 * by hand. initVars runs after the base setup and gives each button its off/on icons, the activity
 * as listener and a key. It also restores the loop, metronome and countdown toggles from the
 * "Settings" preferences. onLayout splits the width into a left third for rewind and play, with
 * the rest shared evenly by the option buttons and the tempo label, plus an extra slot when the
 * toggle-control button exists.
 */
package com.prilevio.guitarpro.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.SelectButton;
import com.prilevio.guitarpro.views.TempoLabelView;

public class ToolbarHoneyComb extends Toolbar {

    public ToolbarHoneyComb(Context context) {

        super(context);
    }

    public ToolbarHoneyComb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyBackgroundColor() {
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Each lookup returns null when the inflated layout lacks that view, so every block is
     * guarded; the toggle button's presence also changes the spacing in onLayout.
     */
    @Override
    protected void initVars() {
        super.initVars();

        TempoLabelView tempoLabel = (TempoLabelView) findViewById(R.id.tempoLabelView);
        SelectButton loopSelectButton = (SelectButton) findViewById(R.id.loopSelectButton);
        SelectButton metronomeSelectButton = (SelectButton) findViewById(R.id.metronomeSelectButton);
        SelectButton countdownSelectButton = (SelectButton) findViewById(R.id.countdownSelectButton);
        SelectButton toggleSelectButton = (SelectButton) findViewById(R.id.toggleControlSelectButton);

        // A PlayerActivity instance must exist here: it supplies the preferences and listens to
        // every button.
        PlayerActivity param = PlayerActivity.getInstance();
        SharedPreferences prefs = param.getSharedPreferences("Settings",
                Context.MODE_PRIVATE);

        if (toggleSelectButton != null) {
            toggleSelectButton.setNormalImageAndSelectedImageWithNames(
                    R.drawable.ic_notepad_hide_control_off,
                    R.drawable.ic_notepad_hide_control_on);
            toggleSelectButton.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            toggleSelectButton.setListener(param);
            toggleSelectButton.setKey("select_key_toggle");
        }

        if (tempoLabel != null) {
            tempoLabel.setNormalImageAndSelectedImageWithNames(
                    R.drawable.ic_player_tempo_off,
                    R.drawable.ic_player_tempo_on);
            tempoLabel.setListener(param);
            tempoLabel.setKey("select_key_tempo");
        }

        if (loopSelectButton != null) {
            loopSelectButton.setNormalImageAndSelectedImageWithNames(
                    R.drawable.ic_player_loop_off,
                    R.drawable.ic_player_loop_on);
            // The initial selection is read from the preference under the same key passed to
            // setKey below, defaulting to false; tempo and toggle get no such restore.
            loopSelectButton.setSelected(prefs.getBoolean("select_key_loop", false));
            loopSelectButton.setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            loopSelectButton.setListener(param);
            loopSelectButton.setPadding(0, 8, 0, 0);
            loopSelectButton.setPersistentState(true);
            loopSelectButton.setKey("select_key_loop");
        }
        if (metronomeSelectButton != null) {
            metronomeSelectButton.setNormalImageAndSelectedImageWithNames(
                    R.drawable.ic_player_metronome_off,
                    R.drawable.ic_player_metronome_on);
            metronomeSelectButton.setSelected(prefs.getBoolean("select_key_metronome", false));
            metronomeSelectButton
                    .setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            metronomeSelectButton.setListener(param);
            metronomeSelectButton.setPersistentState(true);
            metronomeSelectButton.setKey("select_key_metronome");
        }
        if (countdownSelectButton != null) {
            countdownSelectButton.setNormalImageAndSelectedImageWithNames(
                    R.drawable.ic_player_countdown_off,
                    R.drawable.ic_player_countdown_on);
            countdownSelectButton.setSelected(prefs.getBoolean("select_key_countdown", false));
            countdownSelectButton
                    .setAlignement(SelectButton.SelectButtonAlignement.CENTER);
            countdownSelectButton.setListener(param);
            countdownSelectButton.setPersistentState(true);
            countdownSelectButton.setKey("select_key_countdown");
        }
    }


    /**
     * Buttons are squares as wide as the toolbar is tall. The play area is 33% of the width,
     * holding rewind and play with three equal gaps. The rest is split into size + 1 gaps around
     * size buttons. Example: 900x60 without toggle gives an area of about 297, margin (297 - 120)
     * / 3 = 59 and marginRight (603 - 240) / 5 = 72. Rewind lands at 59, play at 178, loop at 369,
     * metronome at 501, countdown at 633 and tempo at 768.
     */
    @Override
    protected void onLayout(@SuppressWarnings("UnusedParameters") boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();

        float width = (r - l);
        float height = (b - t);

        boolean showToggleControl = (!(findViewById(R.id.toggleControlSelectButton) == null)) ? true : false;
        float toolbarPlayControlWidth = (width * 0.33f);
        int buttonSize = (int) height;
        int margin = (int) ((toolbarPlayControlWidth - 2.0f * (float) buttonSize) / 3.0f);
        int size = (showToggleControl) ? 5 : 4;
        int marginRight = (int) (((width - toolbarPlayControlWidth) - (float) (buttonSize * size)) / (float) (size + 1));
        int firstMarginRight = marginRight;

        // The toggle takes the first slot after the play area, at marginRight past it, so loop,
        // metronome and countdown each shift one slot right.
        if (showToggleControl)
            firstMarginRight += buttonSize + marginRight;

        for (int i = 0; i < childCount; i++) {
            final View v = getChildAt(i);
            int left = 0;
            int top = 0;
            int bottom = (int) (top + height);

            // Children are matched by id; any other child keeps left 0 and becomes a square at the
            // left edge.
            if (v.getId() == R.id.tempoLabelView) {
                // Anchored one marginRight in from the right edge, so the toggle shift does not
                // move it.
                left = (int) (width - buttonSize - marginRight);
            } else if (v.getId() == R.id.loopSelectButton) {
                left = (int) (firstMarginRight + toolbarPlayControlWidth);
            } else if (v.getId() == R.id.metronomeSelectButton) {
                left = (int) (firstMarginRight + toolbarPlayControlWidth + buttonSize + marginRight);
            } else if (v.getId() == R.id.countdownSelectButton) {
                left = (int) (firstMarginRight + toolbarPlayControlWidth + ((buttonSize + marginRight) * 2));
            } else if (v.getId() == R.id.playSelectButton) {
                left = margin + buttonSize + margin;
            } else if (v.getId() == R.id.rewindSelectButton) {
                left = margin;
            } else if (v.getId() == R.id.toggleControlSelectButton) {
                left = (int) (marginRight + toolbarPlayControlWidth);
            }

            int right = left + buttonSize;
            v.layout(left, top, right, bottom);
        }
    }
}
