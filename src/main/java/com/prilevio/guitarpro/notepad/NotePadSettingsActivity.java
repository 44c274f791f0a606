/*
 * Builds the note pad settings as an array of row objects and then renders and wires those rows.
 * Toggle clicks save the boolean preference and pass the new value to the hosting NotePadActivity
 * when one is attached. Expandable row clicks go to mListener. The effect-on-fretboard toggle
 * depends on the edit-on-fretboard toggle, both when the list is built and when edit is clicked.
 * The listeners compare positions against the indices set in builIndex, so reordering the array
 * means updating builIndex too.
 */
package com.prilevio.guitarpro.notepad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.listactivities.MetronomeSettingsActivity;
import com.prilevio.guitarpro.listactivities.ScoreSizeActivity;
import com.prilevio.guitarpro.listactivities.SettingsActivity;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.rows.ExpandableRow;
import com.prilevio.guitarpro.rows.SectionRow;
import com.prilevio.guitarpro.rows.SeekBarRow;
import com.prilevio.guitarpro.rows.ToogleRow;

public class NotePadSettingsActivity extends SettingsActivity {

	/**
	 * Edit-on-fretboard preference as read in buildDataSource, the only place it is assigned;
	 * buildToggleRow uses it to enable or disable the effect toggle.
	 */
	private boolean isEditOnFretboard;
	/**
	 * Static positions in data, assigned in builIndex and shared by every instance of this
	 * activity.
	 */
	private static int EDIT_ON_FRETBOARD_ROW_INDEX;
	private static int EFFECT_ON_FRETBOARD_ROW_INDEX;
	private static int PLAY_WHILE_EDITING_ROW_INDEX;

	@Override
	protected Object[] buildDataSource() {

		GlobalSettings settings = GlobalSettings.getInstance(getContext());

		hasFretboard = settings.readBool(GlobalSettings.PLAYER_SHOW_FRETBOARD, true);

		isEditOnFretboard = settings.readBool(GlobalSettings.PLAYER_SHOW_NOTEPADFRETBOARD, false);

		// Positions: 0 score size section, 1 score size, 2 metronome section, 3 first beat
		// accented, 4 volume, 5 sound bank, 6 count after loop, 7 fretboard section, 8 edit on
		// fretboard, 9 effect on fretboard, 10 playback section, 11 play while editing, 12 play in
		// background. The effect toggle is built checked only when its own preference and
		// edit-on-fretboard are both true.
		return new Object[] {
				new SectionRow(getString(R.string.ScoreSize)),
				new ExpandableRow("", getString(ScoreSizeActivity.scoreSizeId[settings
						.readInt(GlobalSettings.PLAYER_SET_SCORESIZE, 1)])),

				new SectionRow(getString(R.string.Metronome)),
				new ToogleRow(getString(R.string.FirstBeatAccented),
						GlobalSettings.PLAYER_ENABLE_METRONOME_FIRST_BEAT_ACCENTUATED, settings.readBool(GlobalSettings.PLAYER_ENABLE_METRONOME_FIRST_BEAT_ACCENTUATED, false)),
				new SeekBarRow(getString(R.string.Volume), settings.readFloat(
						GlobalSettings.PLAYER_SET_METRONOMEVOLUME, 0.75f)),
				new ExpandableRow(getString(R.string.SoundBank),
						getString(MetronomeSettingsActivity.soundbanksId[settings
								.readInt(GlobalSettings.PLAYER_SET_METRONOMEBANKID, 0)])),

				new ToogleRow(getString(R.string.CountAfterLoop),
						GlobalSettings.PLAYER_ENABLE_INTERLOOPCOUNTDOWN, settings.readBool(GlobalSettings.PLAYER_ENABLE_INTERLOOPCOUNTDOWN, false)),

				new SectionRow(getString(R.string.Fretboard)),

				new ToogleRow(getString(R.string.EditOnFretboard),
						GlobalSettings.PLAYER_SHOW_NOTEPADFRETBOARD,
						isEditOnFretboard),

				new ToogleRow(getString(R.string.FretboardEnableEffect),
						GlobalSettings.PLAYER_ENABLE_EFFECT_ON_NOTEPAD_FRETBOARD,
						settings.readBool(GlobalSettings.PLAYER_ENABLE_EFFECT_ON_NOTEPAD_FRETBOARD, false) && isEditOnFretboard),

				new SectionRow(getString(R.string.Playback)),

				new ToogleRow(getString(R.string.PlayWhileEditing),
						GlobalSettings.PLAYER_ENABLE_PLAY_WHILE_NOTEPAD_EDITING, settings.readBool(GlobalSettings.PLAYER_ENABLE_PLAY_WHILE_NOTEPAD_EDITING, false)),
				new ToogleRow(getString(R.string.PlayInBackground),
						GlobalSettings.PLAYER_ENABLE_PLAYBACK_INBACKGROUND, settings.readBool(GlobalSettings.PLAYER_ENABLE_PLAYBACK_INBACKGROUND, true)) };
	}

	@Override
	public View buildSectionRow(int position, View row, ViewGroup parent) {

		View sectionRow = super.buildSectionRow(position, row, parent);

		// The fretboard section is only shown on large screens
		if (position == 7
				&& !DisplayMetricsHelper.isLargeScreen(getContext())) {
			sectionRow.setVisibility(View.GONE);
		}
		
		return sectionRow;
	}

	@Override
	protected void setExpandableListener(View theAccessoryView, int position) {

		if (theAccessoryView == null) {
			return;
		}

		theAccessoryView.setOnClickListener(new OnExpandableClickListener(
				position));

	}

	@Override
	protected void setToogleListener(CheckBox checkBox, int position) {

		if (checkBox == null) {
			return;
		}

		checkBox.setOnClickListener(new OnToggleClickListener(position));
	}

	@Override
	public View buildToggleRow(int position, View row, ViewGroup parent) {

		// Only a null row is inflated; a reused row keeps its view, and its checked state, label
		// and listener are set again for this position.
		if (row == null) {
			row = getActivity().getLayoutInflater().inflate(
					R.layout.toggle_row, parent, false);
		}

		ToogleRow toogleRow = (ToogleRow) data[position];
		CheckBox toogleView = (CheckBox) row
				.findViewById(R.id.toggle_settings);
		toogleView.setChecked(toogleRow.getState());

		TextView labelSettings = (TextView) row
				.findViewById(R.id.label_settings);
		labelSettings.setText(toogleRow.getFirstLabel());

		setToogleListener(toogleView, position);

		// The effect toggle stays disabled unless edit-on-fretboard was on when the list was
		// built.
		if (position == EFFECT_ON_FRETBOARD_ROW_INDEX) {
			toogleView.setEnabled(isEditOnFretboard);
		}

		if (position == EDIT_ON_FRETBOARD_ROW_INDEX
				|| position == EFFECT_ON_FRETBOARD_ROW_INDEX) {
			if (!DisplayMetricsHelper.isLargeScreen(getContext())) {
				row.setVisibility(View.GONE);
			}
		}

		return row;
	}

	/**
	 * Only the score size row and the sound bank row are forwarded to mListener, each with its own
	 * position; other positions do nothing.
	 */
	public class OnExpandableClickListener implements View.OnClickListener {

		private final int mPosition;

		OnExpandableClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {

			if (mPosition == SCORESIZE_R0W_INDEX) {
				mListener.onSettingItemSelected(SCORESIZE_R0W_INDEX);
			}
			if (mPosition == METRONOME_SB_ROW) {
				mListener.onSettingItemSelected(METRONOME_SB_ROW);
			}

		}
	}

	public class OnToggleClickListener implements View.OnClickListener {

		private final int mPosition;

		protected OnToggleClickListener(int position) {
			mPosition = position;
		}


		/**
		 * Treats the child at index of setting_table as the row for that data position, so rows
		 * must be added in data order, hidden ones included. It then sets enabled and checked on
		 * that checkbox and saves the checked value under settings.
		 */
		private void setParamLinked(int index, boolean state , int settings, boolean isChecked) {
			CheckBox linkedCheckBox = (CheckBox) ((TableLayout) contentView
					.findViewById(R.id.setting_table)).getChildAt(index)
					.findViewById(R.id.toggle_settings);
			linkedCheckBox.setEnabled(state);
			linkedCheckBox.setChecked(isChecked);
			saveBoolSettings(settings, isChecked);
		}
		
		
		@Override
		public void onClick(View v) {

			CheckBox checkBox = (CheckBox) v;
			ToogleRow row = (ToogleRow) data[mPosition];
			boolean isChecked = checkBox.isChecked();
			// The preference is saved before the activity check, so it still changes when
			// getActivity() returns null.
			saveBoolSettings(row.getSharedPreferenceKey(), isChecked);

			NotePadActivity npActivity = (NotePadActivity) getActivity();
			if (npActivity != null) {

				if (mPosition == FST_BEAT_ACCENTED_ROW_INDEX) {
					npActivity.getConductor().setAccentuateFirstBeat(isChecked);
				}

				if (mPosition == COUNT_AFTER_LOOP_ROW_INDEX) {
					npActivity.getConductor().setInterLoopCountdown(isChecked);
				}

				if (mPosition == EDIT_ON_FRETBOARD_ROW_INDEX) {
					npActivity.setShowNotePadFretboard(isChecked);
					// Toggling edit also sets, enables and saves the effect toggle
					// (PLAYER_ENABLE_EFFECT_ON_NOTEPAD_FRETBOARD) to the
					// same value.
					setParamLinked(EFFECT_ON_FRETBOARD_ROW_INDEX, isChecked,
									GlobalSettings.PLAYER_ENABLE_EFFECT_ON_NOTEPAD_FRETBOARD,
									isChecked);
					// Turning edit on also enables effects in the activity; turning it off changes
					// only the linked checkbox and preference.
					if(isChecked) {
						npActivity.setEnableEffectOnFretboard(isChecked);
					}
				}
				
				if(mPosition == EFFECT_ON_FRETBOARD_ROW_INDEX) {
					npActivity.setEnableEffectOnFretboard(isChecked);
				}

				if (mPosition == PLAY_WHILE_EDITING_ROW_INDEX) {
					npActivity.setEnablePlayWhileEditing(isChecked);
				}
				
				if (mPosition == PLAY_IN_BACKGROUND_INDEX) {
					npActivity.setPlaybackInBackground(isChecked);
				}
			}
		}
	}

	@Override
	protected void builIndex() {

		SCORESIZE_R0W_INDEX = 1;
		FST_BEAT_ACCENTED_ROW_INDEX = 3;
		EDIT_ON_FRETBOARD_ROW_INDEX = 8;
		EFFECT_ON_FRETBOARD_ROW_INDEX = 9;
		METRONOME_SB_ROW = 5;
		COUNT_AFTER_LOOP_ROW_INDEX = 6;
		PLAY_WHILE_EDITING_ROW_INDEX = 11;
		PLAY_IN_BACKGROUND_INDEX = 12;
		ACTIVATE_FRETBOARD_ROW_INDEX = -1;
		LEFT_HANDED_ROW_INDEX = -1;
		FORCE_KEYBOARD_ROW_INDEX = -1;
		SCROLL_PAUSE_ROW_INDEX = -1;
		TRACKREP_ROW_INDEX = -1;
		COUNTDOWN_ROW_INDEX = -1;

	}
}
