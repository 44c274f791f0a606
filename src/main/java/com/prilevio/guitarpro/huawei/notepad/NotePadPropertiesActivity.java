/*
 * Lists and edits the properties of one track of a score given through setScore: instrument, sound
 * bank, string count, tuning, capo, tempo, playing toggles and time signature. On each resume,
 * buildDataSource makes an array of row models, and buildTable turns each model into a view by its
 * type, inserted at the same position. Each listener writes straight into the Track, every
 * MasterBar or the Score. Instrument, sound bank, string and tuning taps, and each capo change, go
 * to the host activity through OnPropertiesItemSelectedListener, which onAttach requires the host
 * to implement. Row positions are fixed: the static index fields and the literal positions 8-13
 * must stay in step with the array order. setScore must be called before onResume, since building
 * the rows reads score.
 */
package com.prilevio.guitarpro.huawei.notepad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.fragments.CustomListFragment;
import com.prilevio.guitarpro.huawei.fragments.FragmentView;
import com.prilevio.guitarpro.huawei.notepad.views.TimeSignatureView;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;
import com.prilevio.guitarpro.huawei.rows.ExpandableRow;
import com.prilevio.guitarpro.huawei.rows.SectionRow;
import com.prilevio.guitarpro.huawei.rows.SeekBarRow;
import com.prilevio.guitarpro.huawei.rows.ToogleRow;
import com.prilevio.guitarpro.huawei.scorestructure.MasterBar;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.scorestructure.Soundbank;
import com.prilevio.guitarpro.huawei.scorestructure.Track;

public class NotePadPropertiesActivity extends CustomListFragment
{
    /**
     * Communication interface with the host activity
     */
    public interface OnPropertiesItemSelectedListener
    {
        /**
         * Receives one of the row index constants and the track being edited, which may be null.
         */
        public void onPropertiesItemSelected(int position, Track track);
        /**
         * Called from onDestroyView.
         */
        public void onPropertiesFragmentIsDismissed();
    }

    public static final String TAG = NotePadPropertiesActivity.class.getName();
    /**
     * Positions of rows in data. They are static and mutable, and buildIndexes resets them on
     * every onCreate.
     */
    public static int INSTRUMENT_ROW_INDEX = 1;
    public static int SOUNDBANK_R0W_INDEX = 2;
    public static int STRING_ROW_INDEX = 3;
    public static int TUNING_ROW_INDEX = 4;
    public static int CAPO_ROW_INDEX = 5;
    public static int TEMPO_ROW_INDEX = 7;
    /**
     * Lowest tempo and offset for the tempo bar; the bar moves in steps of 4 BPM, up to 256.
     */
    protected static final int tempoStep = 32;

    protected Score score;
    /**
     * Not changed within this class, so the first track is shown.
     */
    protected int trackIndex = 0;
    /**
     * Row models indexed by position, rebuilt on each resume; null when there is no activity or no
     * track.
     */
    protected Object[] data = null;
    /**
     * Kept so buildTable can find the table even when the view is wrapped in a FragmentView.
     */
    protected ScrollView contentView = null;

    // Notified of row selections and of the fragment dismissal
    public OnPropertiesItemSelectedListener mListener;

    public void setScore(Score score)
    {
        this.score = score;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach time, with a message
            // naming the host.
            mListener = (OnPropertiesItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement OnPropertiesItemSelectedListener");
        }
    }

    protected void buildIndexes()
    {
        // Restores the default positions each time a fragment is created.
        INSTRUMENT_ROW_INDEX = 1;
        SOUNDBANK_R0W_INDEX = 2;
        STRING_ROW_INDEX = 3;
        TUNING_ROW_INDEX = 4;
        CAPO_ROW_INDEX = 5;
        TEMPO_ROW_INDEX = 7;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        buildIndexes();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilt on every resume, so values changed by the host while it had focus are shown
        // again.
        data = buildDataSource();
        buildTable();
    }

    @Override
    public void onDestroyView()
    {
        // The host learns of the dismissal before the views are torn down.
        mListener.onPropertiesFragmentIsDismissed();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.contentView = (ScrollView) inflater.inflate(R.layout.score_settings_layout, container, false);
        // In phone mode the scroll view is wrapped in a FragmentView; contentView still points at
        // the ScrollView.
        if (PlayerActivity.deviceIsInPhoneMode())
        {
            FragmentView frameLayout = new FragmentView(getActivity());
            frameLayout.addView(this.contentView);
            return frameLayout;
        }
        else
            return this.contentView;
    }

    protected Object[] buildDataSource()
    {
        Activity activity = getActivity();
        if (activity == null)
            return null;

        Track track = score.getTrackByIndex(trackIndex);
        if (track == null)
            return null;

        // The sound bank file name is looked up as a string resource name. A match shows the
        // localized string, otherwise the bank's friendly name is used; with no sound bank the
        // value is empty.
        String instrumentBank = "";
        int instrumentBankId = 0;
        Soundbank soundbank = track.getSoundbank();
        if (soundbank != null)
        {
            String bankFilename = soundbank.getName();
            if (bankFilename != null)
            	instrumentBankId = getResources().getIdentifier(bankFilename, "string", activity.getPackageName());

            instrumentBank = soundbank.getFriendlyName();
        }

        if (instrumentBankId != 0 )
            instrumentBank = getString(instrumentBankId);

        // Instrument row
        int instrumentTypeId = 0;
        // Same lookup for the instrument group: the localized string if one exists, else the raw
        // group name, which may be null.
        String instrument = track.getInstrGroup();
          if (instrument != null)
              instrumentTypeId = getResources().getIdentifier(instrument, "string", activity.getPackageName());

          if (instrumentTypeId != 0 )
              instrument = getString(instrumentTypeId);

        String stringCount;
        // Tracks of the "bnj5-d" instrument type show "5-d" instead of a plain count.
        if (track.getInstrType().equals("bnj5-d"))
            stringCount = "5-d";
        else
            stringCount = String.valueOf(track.stringCount());

        // Positions: 0 section, 1 instrument, 2 sound bank, 3 strings, 4 tuning, 5 capo, 6
        // section, 7 tempo, 8 let ring, 9 brush, 10 triplet feel, 11 section, 12 numerator, 13
        // denominator. The triplet box is checked only when a first master bar exists and its feel
        // is not NO_TRIPLET_FEEL.
        return new Object[]{
            new SectionRow(getString(R.string.TrackProperties)),
            new ExpandableRow(getString(R.string.Instrument), instrument),                              // INSTRUMENT_ROW_INDEX
            new ExpandableRow(getString(R.string.SoundBank), instrumentBank), // SOUNDBANK_R0W_INDEX
            new ExpandableRow(getString(R.string.Strings), stringCount),                                // STRING_ROW_INDEX
            new ExpandableRow(getString(R.string.Tuning), track.getTuningName()),          // TUNING_ROW_INDEX
            new CapoRow(getString(R.string.Capo), track.getCapo()),                             // CAPO_ROW_INDEX
            new SectionRow(getString(R.string.Interpretation)),
            new SeekBarRow(getString(R.string.Tempo), 120f),                                            // TEMPO_ROW_INDEX ; 32-256
            new ToogleRow(getString(R.string.AutoLetRing), -1, track.isAutoLetRing()), // TEMPO_ROW_INDEX + 1
            new ToogleRow(getString(R.string.AutoBrush), -1, track.isAutoBrush()),     // TEMPO_ROW_INDEX + 2
            new ToogleRow(getString(R.string.TripletFeel8th), -1, score.getMasterBarByIndex(0) != null && score.getMasterBarByIndex(0).getTripletFeel() != MasterBar.TripletFeel.NO_TRIPLET_FEEL),             // TEMPO_ROW_INDEX + 3
            new SectionRow(getString(R.string.TimeSignature)),
            new SeekBarRow(null,  4f),                                                                  // TEMPO_ROW_INDEX + 5 : numerator 1-32
            new SeekBarRow(null,  4f)                                                                   // TEMPO_ROW_INDEX + 6 : denominator 1-32, powers of two
        	};
    }

    public void buildTable()
    {
        TableLayout table = (TableLayout) contentView.findViewById(R.id.setting_table);
        if (table == null || data == null)
            return;

        // The table is rebuilt from scratch, so child i always shows data[i].
        table.removeAllViews();
        for (int i = 0; i < data.length; i++)
        {
            View row = null;
            if (data[i] instanceof SectionRow)
                row = buildSectionRow(i, null, null);

            if (data[i] instanceof ExpandableRow)
                row = buildExpandableRow(i, row, null);

            if (data[i] instanceof ToogleRow)
                row = buildToggleRow(i, row, null);

            if (data[i] instanceof SeekBarRow)
                row = buildSeekBarRow(i, row, null);

            // CapoRow is a plain private class, so only this branch matches it.
            if (data[i] instanceof CapoRow)
                row = buildCapoRow(i, row, null);

            table.addView(row, i);
        }
    }

    public View buildSectionRow(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null) {
            row = getActivity().getLayoutInflater().inflate(R.layout.section_row, parent, false);
        }

        // The position indexes data, so rows built outside buildTable must use the same positions.
        SectionRow rowContent = (SectionRow) data[position];
        TextView label1 = (TextView) row.findViewById(R.id.section_label);
        label1.setText(rowContent.getLabel());

        return row;
    }

    public View buildToggleRow(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null) {
            row = getActivity().getLayoutInflater().inflate(R.layout.toggle_row, parent, false);
        }

        ToogleRow rowContent = (ToogleRow) data[position];
        
        CheckBox check = (CheckBox) row.findViewById(R.id.toggle_settings);
        check.setChecked(rowContent.getState());
        
        TextView label1 = (TextView) row.findViewById(R.id.label_settings);
        label1.setText(rowContent.getFirstLabel());

        // Each checkbox listener keeps its position to tell the toggles apart.
        check.setOnClickListener(new OnToggleClickListener(position));

        return row;
    }

    public class OnToggleClickListener implements View.OnClickListener
    {
        private final int mPosition;

        OnToggleClickListener(int position)
        {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v)
        {
            Track track = score.getTrackByIndex(trackIndex);
            if (track == null)
                return;

            CheckBox check = (CheckBox) v;

            // Switch on which toggle we clicked on.
            boolean toogleState = check.isChecked();

            // Positions 8, 9 and 10 are TEMPO_ROW_INDEX + 1 to + 3; they must match the order in
            // buildDataSource.
            if (mPosition == 8)
                track.setAutoLetRing(toogleState);
            
            if (mPosition == 9)
            	track.setAutoBrush(toogleState);

            if ( mPosition == 10 ) // = TEMPO_ROW_INDEX + 3 = 10
            {
                MasterBar.TripletFeel tripletFeel = MasterBar.TripletFeel.NO_TRIPLET_FEEL;
                if (toogleState)
                    tripletFeel = MasterBar.TripletFeel.TRIPLET_8TH;

                // Triplet feel is set on every master bar, while the checkbox only reflects the
                // first one.
                for (MasterBar masterBar : score.getMasterBars())
                    masterBar.setTripletFeel(tripletFeel);
            }
        }
    }

    public View buildSeekBarRow(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The tempo row uses the labelled seek bar layout; the numerator and denominator rows
            // use the time signature layout.
            if (position == TEMPO_ROW_INDEX)
                row = inflater.inflate(R.layout.seek_bar_row, parent, false);
            else
            	row = inflater.inflate(R.layout.time_signature_row, parent, false);
        }
        
        SeekBarRow rowContent = (SeekBarRow) data[position];
        
        SeekBar bar = (SeekBar) row.findViewById(R.id.seekBar_seekbar);
        // Placeholder progress, replaced for positions 7, 12 and 13.
        int barProgress = 33;
        bar.setProgress(barProgress);

        // Read from the layout; only the time signature rows use it.
        TimeSignatureView timesigLeftView = row.findViewById(R.id.timesig_leftView);
        
        if (position == 13)
        {
        	int denominator = 0;
        	if (score != null && score.barCount() != 0)
        	{
	            MasterBar masterBar = score.getMasterBarByIndex(0);
	            if (timesigLeftView != null)
	            	timesigLeftView.setValue(masterBar.getSigDenominator());
	
	            // Finds the smallest exponent whose power of two reaches the denominator. For a
	            // denominator of 8 it tries 1, 2, 4 and 8 and stops at 3; max 5 allows 1 to 32.
	            while (masterBar != null && masterBar.getSigDenominator() > (1 << denominator))
	            	denominator += 1;
        	}
        	bar.setMax(5);
            bar.setProgress(denominator);
        }
        
        if (position == 12)
        {
        	int numerator = 0;
        	if (score != null && score.barCount() != 0)
        	{
	            MasterBar masterBar = score.getMasterBarByIndex(0);
	            if (masterBar != null)
	                numerator = masterBar.getSigNumerator();
        	}
            if (timesigLeftView != null)
            	timesigLeftView.setValue(numerator);
            // Progress is numerator minus one, so 0-31 maps to 1-32; 4/4 gives progress 3.
            bar.setMax(31);
            bar.setProgress(numerator - 1);
        }
        
        if (position == TEMPO_ROW_INDEX)
        {
            TextView label1 = (TextView) row.findViewById(R.id.seekBar_label1);
            TextView label2 = (TextView) row.findViewById(R.id.seekBar_label2);

            // Tempo 120 gives 30 - 8 = 22, out of a max of (256 - 32) / 4 = 56. Tempos off the
            // 4-step grid round down: 122 also gives 22.
            int barProgressTmp = ((score.tempo() / 4) - (tempoStep / 4));
            label1.setText(rowContent.getLabel());
            label2.setText(String.valueOf(score.tempo()));
            bar.setMax(((256 - tempoStep) / 4)); // here tempoMax - tempoMin / increment
            bar.setProgress(barProgressTmp);
        }
        // The listener is attached after the initial setProgress calls, so building a row writes
        // nothing back to the score.
        OnSeekBarChange onSeekBarChangeListener = new OnSeekBarChange(position);
        bar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        return row;
    }

    public class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener
    {
        private final int mPosition;
        
        OnSeekBarChange(int position)
        {
            this.mPosition = position;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            View parentRow = (View) seekBar.getParent();

            TimeSignatureView timesigLeftView = parentRow.findViewById(R.id.timesig_leftView);
            
            if (mPosition == TEMPO_ROW_INDEX)
            {
                TextView label2 = (TextView) parentRow.findViewById(R.id.seekBar_label2);
                // Inverse of the mapping in buildSeekBarRow: progress 22 gives 32 + 88 = 120.
                int newTempo = tempoStep + progress * 4; // min + step
                label2.setText(String.valueOf(newTempo));
                score.setTempo(newTempo);
            }
            
            if (mPosition == 13)
            {
            	// Progress is the exponent: 3 gives a denominator of 8 on every master bar.
            	int newDenominator = 1 << progress;
                for (MasterBar masterBar : score.getMasterBars()) {
                    masterBar.setSigDenominator(newDenominator);
                }
                // The view is only updated when its shown value differs.
                if (timesigLeftView.getValue() != newDenominator)
                  timesigLeftView.setValue(newDenominator);
            }
            
            if (mPosition == 12)
            {
            	// Progress 0 gives a numerator of 1; every master bar gets the same numerator.
            	int newNumerator = progress + 1;
                for (MasterBar masterBar : score.getMasterBars()) {
                    masterBar.setSigNumerator(newNumerator);
                }
                if (timesigLeftView.getValue() != newNumerator)
                	timesigLeftView.setValue(newNumerator);
            }
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }

    public View buildExpandableRow(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null) {
            row = getActivity().getLayoutInflater().inflate(R.layout.expandable_row, parent, false);
        }

        ExpandableRow rowContent = (ExpandableRow) data[position];

        TextView label1 = (TextView) row.findViewById(R.id.expandable_label1);
        TextView label2 = (TextView) row.findViewById(R.id.expandable_label2);

        label1.setText(rowContent.getLabel());
        label2.setText(rowContent.getValue());

        row.setOnClickListener(new OnExpandableClickListener(position));

        return row;
    }

    public class OnExpandableClickListener implements View.OnClickListener
    {
        private final int mPosition;

        OnExpandableClickListener(int position)
        {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v)
        {
            // Taps are ignored when no host listener is attached.
            if (mListener == null)
                return;

            // The track is passed on as is, even when null.
            Track track = score.getTrackByIndex(trackIndex);

            if ( mPosition == INSTRUMENT_ROW_INDEX )
                mListener.onPropertiesItemSelected(INSTRUMENT_ROW_INDEX, track);

            if ( mPosition == SOUNDBANK_R0W_INDEX )
                mListener.onPropertiesItemSelected(SOUNDBANK_R0W_INDEX, track);

            if ( mPosition == STRING_ROW_INDEX )
                mListener.onPropertiesItemSelected(STRING_ROW_INDEX, track);

            if ( mPosition == TUNING_ROW_INDEX )
                mListener.onPropertiesItemSelected(TUNING_ROW_INDEX, track);
        }
    }

    /**
     * Label and capo value captured when the rows are built; the shown fret text comes from here.
     */
    private static class CapoRow
    {
        private final String label;
        private final int capo;

        CapoRow(String label, int capo)
        {
            this.label = label;
            this.capo = capo;
        }
    }

    public View buildCapoRow(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null) {
            row = getActivity().getLayoutInflater().inflate(R.layout.tuning_row, parent, false);
        }

        Track track = score.getTrackByIndex(trackIndex);
        // The buttons are enabled from the track's current capo, not from the captured row value.
        int capo = track.getCapo();

        CapoRow rowContent = (CapoRow) data[position];

        TextView label1 = (TextView) row.findViewById(R.id.tuningValueTextView);
        label1.setText(rowContent.label);
        TextView label2 = (TextView) row.findViewById(R.id.tuningOptTextView);
        label2.setText("Fret " + rowContent.capo);
        label2.setVisibility(View.VISIBLE);

        Button bMinus = (Button) row.findViewById(R.id.tuningMinus);
        Button bPlus = (Button) row.findViewById(R.id.tuningPlus);

        bMinus.setOnClickListener(new OnCapoClickListener(false, label2));
        bPlus.setOnClickListener(new OnCapoClickListener(true, label2));

        bMinus.setEnabled(capo > 0);
        // Capo is kept within frets 0 to 12.
        bPlus.setEnabled(capo < 12);

        return row;
    }

    public class OnCapoClickListener implements View.OnClickListener
    {
        private final boolean plus;
        private final TextView capoTextView;

        OnCapoClickListener(boolean step, TextView capoTextView)
        {
            this.plus = step;
            this.capoTextView = capoTextView;
        }

        @Override
        public void onClick(View v)
        {
            Track track = score.getTrackByIndex(trackIndex);
            int capo = track.getCapo();
            capo += (plus ? 1 : -1); // +1 for the plus button, -1 for the minus button
            // A step outside 0-12 is ignored: plus at fret 12 would give 13 and changes nothing.
            if (capo >= 0 && capo <= 12)
            {
                track.setCapo(capo);
                capoTextView.setText("Fret " + capo);

                // Both buttons are found through the clicked button's parent, so they must share
                // that parent.
                View parentRow = (View) v.getParent();
                Button bMinus = (Button) parentRow.findViewById(R.id.tuningMinus);
                Button bPlus = (Button) parentRow.findViewById(R.id.tuningPlus);

                bMinus.setEnabled(capo > 0);
                bPlus.setEnabled(capo < 12);

                // The host is told of each accepted capo change.
                mListener.onPropertiesItemSelected(CAPO_ROW_INDEX, track);
            }
        }
    }
}
