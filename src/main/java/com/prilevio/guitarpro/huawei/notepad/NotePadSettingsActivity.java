/*
 * Builds the note pad's settings list as an array of row objects and binds each setting to its
 * stored preference. Each row's position in that array is the index that builIndex records, and
 * the row builders and click listeners use those indexes. A toggle click saves its preference key
 * at once and then, if the hosting NotePadActivity is still attached, applies the change to it.
 * The edit-on-fretboard toggle also drives the fretboard-effect toggle, and the fretboard section
 * and its two rows are hidden on screens that are not large.
 */
package com.prilevio.guitarpro.huawei.notepad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.GlobalSettings;
import com.prilevio.guitarpro.huawei.listactivities.MetronomeSettingsActivity;
import com.prilevio.guitarpro.huawei.listactivities.ScoreSizeActivity;
import com.prilevio.guitarpro.huawei.listactivities.SettingsActivity;
import com.prilevio.guitarpro.huawei.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.huawei.rows.ExpandableRow;
import com.prilevio.guitarpro.huawei.rows.SectionRow;
import com.prilevio.guitarpro.huawei.rows.SeekBarRow;
import com.prilevio.guitarpro.huawei.rows.ToogleRow;

public class NotePadSettingsActivity extends SettingsActivity {
	
	/**
	 * Edit-on-fretboard preference (key 18) as read in buildDataSource; buildToggleRow uses it to
	 * enable or disable the effect toggle.
	 */
	private boolean isEditOnFretboard;	
	private static int EDIT_ON_FRETBOARD_ROW_INDEX;
	private static int EFFECT_ON_FRETBOARD_ROW_INDEX;
	private static int PLAY_WHILE_EDITING_ROW_INDEX;

	/**
	 * Maps each setting to its position in the array from buildDataSource, for example 8 and 9 for
	 * the two fretboard toggles after the section header at 7; -1 marks base-class settings this
	 * screen does not show, so no row position matches them.
	 */
	protected void builIndex() {
		SCORESIZE_R0W_INDEX = 1;
		FST_BEAT_ACCENTED_ROW_INDEX = 3;
		EDIT_ON_FRETBOARD_ROW_INDEX = 8;
		EFFECT_ON_FRETBOARD_ROW_INDEX = 9;			
		
		METRONOME_SB_ROW = 5;
		COUNT_AFTER_LOOP_ROW_INDEX = 6;
		PLAY_WHILE_EDITING_ROW_INDEX = 11;
		PLAY_IN_BACKGROUND_INDEX = 12;
		
		// rows not present here are disabled
		ACTIVATE_FRETBOARD_ROW_INDEX = -1;
		LEFT_HANDED_ROW_INDEX = -1;
		FORCE_KEYBOARD_ROW_INDEX = -1;
		SCROLL_PAUSE_ROW_INDEX = -1;
		TRACKREP_ROW_INDEX = -1;
		COUNTDOWN_ROW_INDEX = -1;
		
	}

	@Override
	protected Object[] buildDataSource() {		
		
		// The integers passed to readBool, readInt and readFloat are preference keys, and each
		// ToogleRow gets the same key, so a click saves to the key its state was read from.
		GlobalSettings settings = GlobalSettings.getInstance(getContext());
		
		hasFretboard = settings.readBool(8, true);				
		isEditOnFretboard = settings.readBool(18, false);		
		
		return new Object[]{ 
				new SectionRow(getString(R.string.ScoreSize)),
				new ExpandableRow("", getString(ScoreSizeActivity.scoreSizeId[settings.readInt(2, 1)])),			
				new SectionRow(getString(R.string.Metronome)),
				new ToogleRow(getString(R.string.FirstBeatAccented), 14, settings.readBool(14, false)),
				new SeekBarRow(getString(R.string.Volume), settings.readFloat(7, 0.75F)),
				new ExpandableRow(getString(R.string.SoundBank), getString(MetronomeSettingsActivity.soundbanksId[settings.readInt(15, 0)])),
				new ToogleRow(getString(R.string.CountAfterLoop), 6, settings.readBool(6, false)),
				new SectionRow(getString(R.string.Fretboard)),				
				new ToogleRow(getString(R.string.EditOnFretboard), 18, isEditOnFretboard),
				new ToogleRow(getString(R.string.FretboardEnableEffect), 19, settings.readBool(19, false) && isEditOnFretboard),
				new SectionRow(getString(R.string.Playback)),
				new ToogleRow(getString(R.string.PlayWhileEditing), 20, settings.readBool(20, false)),
				new ToogleRow(getString(R.string.PlayInBackground), 13, settings.readBool(13, true))};		
	}

	public View buildSectionRow(int position, View convertView, ViewGroup parent) {
			View v = super.buildSectionRow(position, convertView, parent);
			// Position 7 is the fretboard section header; buildToggleRow hides rows 8 and 9 under
			// the same screen-size test, so the whole section disappears together.
			if(position==7 && !DisplayMetricsHelper.isLargeScreen(getContext())) v.setVisibility(View.GONE); 
			return v;	
	}
	
	protected void setExpandableListener(View v, int position){
		if(v==null) return;	
		v.setOnClickListener(new OnExpandableClickListener(position));
	}
	
	/**
	 * Only the score size row (1) and the sound bank row (5) are forwarded to mListener; a click
	 * at any other position does nothing.
	 */
	public class OnExpandableClickListener implements View.OnClickListener {
		
		final private int mPosition;

	    OnExpandableClickListener(int position){
	        this.mPosition = position;
	    }
		
		@Override
		public void onClick(View arg0) {
			if(mPosition==SCORESIZE_R0W_INDEX) mListener.onSettingItemSelected(SCORESIZE_R0W_INDEX);
			if(mPosition==METRONOME_SB_ROW) mListener.onSettingItemSelected(METRONOME_SB_ROW);
		}	
	}
	
	protected void setToogleListener(CheckBox button, int position){
		if(button==null) return;	
		button.setOnClickListener(new OnToggleClickListener(position));
	}	
	
	public class OnToggleClickListener implements View.OnClickListener {
		
		final private int mPosition;

	    protected OnToggleClickListener(int position){
	        this.mPosition = position;
	    }
		
		@Override
		public void onClick(View v) {
			CheckBox button = (CheckBox)v;
			// mPosition indexes data directly, so this cast holds only for toggle positions.
			ToogleRow tr = (ToogleRow) data[mPosition];
			boolean state = button.isChecked();			
			
			// saving preference immediately
			saveBoolSettings(tr.getSharedPreferenceKey(), state);
			
			NotePadActivity n = (NotePadActivity)getActivity();
			if(n!=null){
				if(mPosition==FST_BEAT_ACCENTED_ROW_INDEX){
					n.getConductor().setAccentuateFirstBeat(state);
				}
				if(mPosition==COUNT_AFTER_LOOP_ROW_INDEX){
					n.getConductor().setInterLoopCountdown(state);
				}				
				// Turning edit-on-fretboard on or off enables or disables the effect toggle, sets
				// its checked state to match and saves key 19; only turning it on also enables the
				// effect in the activity.
				if(mPosition==EDIT_ON_FRETBOARD_ROW_INDEX){
					n.setShowNotePadFretboard(state);
					setParamLinked(EFFECT_ON_FRETBOARD_ROW_INDEX, state, 19, state);	
					if(state) n.setEnableEffectOnFretboard(state);	
				}				
				if(mPosition==EFFECT_ON_FRETBOARD_ROW_INDEX) n.setEnableEffectOnFretboard(state);	
				if(mPosition==PLAY_WHILE_EDITING_ROW_INDEX) n.setEnablePlayWhileEditing(state);
				if(mPosition==PLAY_IN_BACKGROUND_INDEX) n.setPlaybackInBackground(state);
			}			
		}			
		
		/**
		 * Finds the row view by its child position in the table, which assumes the table's
		 * children are in the same order as data.
		 */
		private void setParamLinked(int positionLinked, boolean param, int settings, boolean state){
			TableLayout tl = (TableLayout)contentView.findViewById(R.id.setting_table);				
			View tr = tl.getChildAt(positionLinked);			
			CheckBox linked = (CheckBox)tr.findViewById(R.id.toggle_settings);
			linked.setEnabled(param);
			linked.setChecked(state);
			saveBoolSettings(settings, state);
		}
	}	
		
	@Override
	public View buildToggleRow(int position, View convertView, ViewGroup parent) {
		
		// A recycled convertView is reused; otherwise the toggle row layout is inflated.
		if(convertView==null) convertView = (View) getActivity().getLayoutInflater().inflate(R.layout.toggle_row, parent, false);		
		ToogleRow ref = (ToogleRow) data[position];
		CheckBox button = (CheckBox) convertView.findViewById(R.id.toggle_settings);
		button.setChecked(ref.getState());
		TextView field = (TextView) convertView.findViewById(R.id.label_settings);
		field.setText(ref.getFirstLabel());
		
		setToogleListener(button, position);		
		
		// This uses isEditOnFretboard as it was read in buildDataSource.
		if(position==EFFECT_ON_FRETBOARD_ROW_INDEX){
			button.setEnabled(isEditOnFretboard);			
		}		
		if(position==EDIT_ON_FRETBOARD_ROW_INDEX || position== EFFECT_ON_FRETBOARD_ROW_INDEX) {
			if(!DisplayMetricsHelper.isLargeScreen(getContext())) convertView.setVisibility(View.GONE);
		}
		return convertView;		
	}
}
