/*
 * Builds the player settings screen as a TableLayout filled from an Object[] of row descriptors
 * (SectionRow, ExpandableRow, ToogleRow, SeekBarRow) read from GlobalSettings. The lifecycle sets
 * the order: onCreate fixes the row index constants, onCreateView inflates the ScrollView, and
 * onResume rebuilds the data and then the table. Each descriptor becomes the table child at its
 * own array index, so array index, child index and the index constants must agree. Toggle taps
 * save a boolean and push it to the host PlayerActivity. Expandable rows report their position
 * through OnSettingItemSelectedListener. The volume bar saves and applies the metronome volume
 * when it is released.
 */
package com.prilevio.guitarpro.listactivities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.rows.ExpandableRow;
import com.prilevio.guitarpro.rows.SectionRow;
import com.prilevio.guitarpro.rows.SeekBarRow;
import com.prilevio.guitarpro.rows.ToogleRow;
import com.prilevio.guitarpro.scorestructure.Score;

public class SettingsActivity extends CustomListFragment {

    public static final String TAG = "com.prilevio.guitarpro.listactivities.SettingsActivity";

    /**
     * Row descriptors in display order, rebuilt on every resume. The click listeners look up
     * data[mPosition], so a row's position must not change while the table is shown.
     */
    protected Object[] data = null;

    /**
     * The inflated ScrollView holding R.id.setting_table. buildTable and setParamLinked both
     * search inside it, so it must be set before either runs.
     */
    protected ScrollView contentView = null;
    /**
     * Refreshed from settings each time buildDataSource runs. Being static, they are shared by
     * every instance. hasFretboard also decides whether the left-handed and force-keyboard toggles
     * are enabled when built.
     */
    protected static boolean hasMetronome = false;
    protected static boolean hasCountdown = false;
    protected static boolean hasFretboard = false;

    /**
     * These public positions equal what OnExpandableClickListener passes to onSettingItemSelected
     * for the Representation (1), Score size (2) and Sound bank (9) rows. METRONOME_SB_ROW is only
     * set in builIndex.
     */
    public static int METRONOME_SB_ROW;
    public static int TRACKREP_ROW_INDEX = 1;
    public static int SCORESIZE_R0W_INDEX = 2;
    public static int DIAGRAMLIST_R0W_INDEX = 4;
    public static int DIAGRAMINSCORE_ROW_INDEX = 5;

    /**
     * Assigned only in builIndex, so they read 0 until onCreate has run.
     */
    protected static int FST_BEAT_ACCENTED_ROW_INDEX;
    protected static int COUNT_AFTER_LOOP_ROW_INDEX;
    protected static int ACTIVATE_FRETBOARD_ROW_INDEX;
    protected static int LEFT_HANDED_ROW_INDEX;
    protected static int FORCE_KEYBOARD_ROW_INDEX;
    protected static int COUNTDOWN_ROW_INDEX;
    protected static int SCROLL_PAUSE_ROW_INDEX;
    protected static int PLAY_IN_BACKGROUND_INDEX;

    // Row indices follow the order of the rows built in buildDataSource()
    protected void builIndex() {
        // Inserting or removing a row in buildDataSource shifts every later position. Update each
        // value here, and DIAGRAMLIST_R0W_INDEX and DIAGRAMINSCORE_ROW_INDEX, which are set only
        // where they are declared, or toggle taps will dispatch to the wrong setting.
        TRACKREP_ROW_INDEX = 1;
        SCORESIZE_R0W_INDEX = 2;
        FST_BEAT_ACCENTED_ROW_INDEX = 7; // First beat accented
        METRONOME_SB_ROW = 9; // Metronome SoundBank
        COUNT_AFTER_LOOP_ROW_INDEX = 10; // Count after loop
        ACTIVATE_FRETBOARD_ROW_INDEX = 12; // Activate
        LEFT_HANDED_ROW_INDEX = 13; // Left Handed
        FORCE_KEYBOARD_ROW_INDEX = 14; // Force PianoKeyboard
        SCROLL_PAUSE_ROW_INDEX = 16; // Scroll to pause
        PLAY_IN_BACKGROUND_INDEX = 17; // Play in background
    }

    /**
     * Maps a stored TrackRepresentation enum name to its label string. TABLATURE_AND_STANDARD and
     * any unrecognised name both give TablatureAndStandard.
     */
    private static int getTrackRepresentation(String trackRepresentationName) {
        int trackRepresentationId;

        switch (trackRepresentationName) {
            case "SLASH":
                trackRepresentationId = R.string.Slash;
                break;
            case "TABLATURE":
                trackRepresentationId = R.string.Tablature;
                break;
            case "STANDARD":
                trackRepresentationId = R.string.Standard;
                break;
            case "TABLATURE_AND_STANDARD":
            default:
                trackRepresentationId = R.string.TablatureAndStandard;
        }
        return trackRepresentationId;
    }

    // Container Activity must implement this interface
    public interface OnSettingItemSelectedListener {
        /**
         * position is the index in data of the tapped expandable row, for example 2 for Score
         * size.
         */
        void onSettingItemSelected(int position);
    }

    // Use this instance of the interface to deliver action events
    public OnSettingItemSelectedListener mListener;

    // Override the Fragment.onAttach() method to instantiate the OnSettingItemSelectedListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host Context implements the interface
        try {
            // Instantiate the OnSettingItemSelectedListener so we can send events to the host
            mListener = (OnSettingItemSelectedListener) context;
        } catch (ClassCastException e) {
            // The context does not implement the interface;
            // throw exception
            throw new ClassCastException(context.toString() + " must implement OnSettingItemSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onResume, so the indices are set before the table is built and before any
        // listener compares positions.
        builIndex();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data is rebuilt before the table because buildTable reads data. Values written
        // elsewhere while the fragment was paused show again on return.
        retrieveSettings();
        buildTable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (ScrollView) inflater.inflate(R.layout.score_settings_layout, container, false);
        return contentView;
    }

    //Retrieve local settings
    public void retrieveSettings() {
        data = buildDataSource();
    }

    protected Object[] buildDataSource() {
        GlobalSettings settings = GlobalSettings.getInstance(getContext());

        // The flags are read before the array is built because hasFretboard feeds several of the
        // row states below.
        hasMetronome = settings.readBool(GlobalSettings.PLAYER_ENABLE_METRONOME, false);
        hasCountdown = settings.readBool(GlobalSettings.PLAYER_ENABLE_COUNTDOWN, false);
        hasFretboard = settings.readBool(GlobalSettings.PLAYER_SHOW_FRETBOARD, true);

        // The stored score size and sound bank ids index arrays directly, so an id outside an
        // array's bounds throws ArrayIndexOutOfBoundsException. Left-handed and force-keyboard
        // show as checked only when the fretboard is on: a stored left-handed true with the
        // fretboard off appears unchecked.
        return new Object[]{
                new SectionRow(getString(R.string.ScoreFormat)),
                new ExpandableRow(
                        getString(R.string.Representation),
                        getString(getTrackRepresentation(
                                settings.readString(GlobalSettings.PLAYER_SET_NOTATIONS,
                                        Score.TrackRepresentation.TABLATURE_AND_STANDARD.name())))),
                new ExpandableRow(
                        getString(R.string.ScoreSize),
                        getString(ScoreSizeActivity.scoreSizeId[settings.readInt(GlobalSettings.PLAYER_SET_SCORESIZE, 1)])),

                new SectionRow(getString(R.string.ChordDiagrams)),
                new ToogleRow(
                        getString(R.string.ListAtBeginningOfScore),
                        GlobalSettings.PLAYER_SHOW_CHORDDIAGRAMS_ON_TOP_OF_SCORE,
                        settings.readBool(GlobalSettings.PLAYER_SHOW_CHORDDIAGRAMS_ON_TOP_OF_SCORE, false)
                ),
                new ToogleRow(getString(R.string.InTheScore),
                        GlobalSettings.PLAYER_SHOW_CHORDDIAGRAMS_IN_SCORE,
                        settings.readBool(GlobalSettings.PLAYER_SHOW_CHORDDIAGRAMS_IN_SCORE, false)
                ),

                new SectionRow(getString(R.string.MetronomeCountdown)),
                new ToogleRow(getString(R.string.FirstBeatAccented),
                        GlobalSettings.PLAYER_ENABLE_METRONOME_FIRST_BEAT_ACCENTUATED,
                        settings.readBool(GlobalSettings.PLAYER_ENABLE_METRONOME_FIRST_BEAT_ACCENTUATED, false)
                ),
                new SeekBarRow(
                        getString(R.string.Volume),
                        settings.readFloat(GlobalSettings.PLAYER_SET_METRONOMEVOLUME, 0.75f)
                ),
                new ExpandableRow(
                        getString(R.string.SoundBank),
                        getString(MetronomeSettingsActivity.soundbanksId[settings.readInt(GlobalSettings.PLAYER_SET_METRONOMEBANKID, 0)])),
                new ToogleRow(
                        getString(R.string.CountAfterLoop),
                        GlobalSettings.PLAYER_ENABLE_INTERLOOPCOUNTDOWN,
                        settings.readBool(GlobalSettings.PLAYER_ENABLE_INTERLOOPCOUNTDOWN, false)
                ),

                new SectionRow(getString(R.string.FretboardKeyboard)),
                new ToogleRow(getString(R.string.Activate),
                        GlobalSettings.PLAYER_SHOW_FRETBOARD,
                        hasFretboard
                ),
                new ToogleRow(getString(R.string.LeftHanded),
                        GlobalSettings.PLAYER_ENABLE_LEFTHANDED_FRETBOARD,
                        settings.readBool(GlobalSettings.PLAYER_ENABLE_LEFTHANDED_FRETBOARD, false) && hasFretboard
                ),
                new ToogleRow(getString(R.string.ForceKeyboard),
                        GlobalSettings.PLAYER_FORCE_KEYBOARD,
                        settings.readBool(GlobalSettings.PLAYER_FORCE_KEYBOARD, false) && hasFretboard
                ),

                new SectionRow(getString(R.string.Playback)),
                new ToogleRow(getString(R.string.ScrollToPause),
                        GlobalSettings.PLAYER_PAUSE_PLAYBACK_AFTERUSERSCROLL,
                        settings.readBool(GlobalSettings.PLAYER_PAUSE_PLAYBACK_AFTERUSERSCROLL, false)),
                new ToogleRow(getString(R.string.PlayInBackground),
                        GlobalSettings.PLAYER_ENABLE_PLAYBACK_INBACKGROUND,
                        settings.readBool(GlobalSettings.PLAYER_ENABLE_PLAYBACK_INBACKGROUND, true)),
        };
    }

    /**
     * Each listener keeps the position of its row at build time, which is both the data index and
     * the TableLayout child index.
     */
    public class OnToggleClickListener implements View.OnClickListener {

        private final int mPosition;

        OnToggleClickListener(int position) {
            mPosition = position;
        }

        /**
         * rowIndex works as a child index because buildTable adds entry i at child i, including
         * rows hidden with GONE. The value is saved as well as shown, so the stored setting
         * matches the checkbox.
         */
        private void setParamLinked(int rowIndex, boolean paramlink, int SettingType, boolean Bvalue) {
            TableLayout tb = contentView.findViewById(R.id.setting_table);
            View rowToChange = tb.getChildAt(rowIndex);
            CheckBox checkbox = rowToChange.findViewById(R.id.toggle_settings);
            checkbox.setEnabled(paramlink);
            checkbox.setChecked(Bvalue);
            saveBoolSettings(SettingType, Bvalue);
        }

        @Override
        public void onClick(View view) {
            // The listener is attached to the CheckBox itself. By the time onClick runs, isChecked
            // already holds the new state.
            CheckBox checkboxState = (CheckBox) view;
            ToogleRow Row = (ToogleRow) data[mPosition];
            int SettingType = Row.getSharedPreferenceKey();
            boolean Bvalue = checkboxState.isChecked();

            // The value is saved before the host check, so it persists even if the fragment is
            // detached and the rest is skipped.
            saveBoolSettings(SettingType, Bvalue);

            PlayerActivity activity = (PlayerActivity) getActivity();
            if (activity == null)
                return;
            // Dispatches on the row position. Every ToogleRow position in buildDataSource (4, 5,
            // 7, 10, 12, 13, 14, 16, 17) has a branch. The branches that take no argument run
            // after the value has been saved.
            if (mPosition == FST_BEAT_ACCENTED_ROW_INDEX) {
                activity.getConductor().setAccentuateFirstBeat(Bvalue);
            } else if (mPosition == COUNT_AFTER_LOOP_ROW_INDEX) {
                activity.getConductor().setInterLoopCountdown(Bvalue);
            } else if (mPosition == ACTIVATE_FRETBOARD_ROW_INDEX) {
                activity.setFretboardDisplay();
                // enable or disable the dependent toggles and uncheck them
                setParamLinked(LEFT_HANDED_ROW_INDEX, Bvalue, GlobalSettings.PLAYER_ENABLE_LEFTHANDED_FRETBOARD, false);
                // Both calls pass false, so switching Activate either way clears and saves off for
                // the two dependent settings. Bvalue only decides whether they can be ticked.
                setParamLinked(FORCE_KEYBOARD_ROW_INDEX, Bvalue, GlobalSettings.PLAYER_FORCE_KEYBOARD, false);
            } else if (mPosition == LEFT_HANDED_ROW_INDEX) {
                activity.setLeftHandedOnFreboard(Bvalue);
            } else if (mPosition == FORCE_KEYBOARD_ROW_INDEX) {
                activity.setForcePianoKeybaordOnFretboard(Bvalue);
            } else if (mPosition == SCROLL_PAUSE_ROW_INDEX) {
                activity.setScrollPause(Bvalue);
            } else if (mPosition == DIAGRAMLIST_R0W_INDEX) {
                activity.setDiagramsListDisplay();
            } else if (mPosition == DIAGRAMINSCORE_ROW_INDEX) {
                activity.setDiagramsInScoreDisplay();
            } else if (mPosition == PLAY_IN_BACKGROUND_INDEX) {
                activity.setPlaybackInBackground(Bvalue);
            }
        }
    }

    protected void setToogleListener(CheckBox toggle, int position) {
        // A null view gets no listener and is left as it is.
        if (toggle != null)
            toggle.setOnClickListener(new OnToggleClickListener(position));
    }

    protected void setExpandableListener(View view, int position) {
        if (view != null)
            view.setOnClickListener(new OnExpandableClickListener(position));
    }

    public class OnExpandableClickListener implements View.OnClickListener {

        private final int mPosition;

        OnExpandableClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Only the position is sent. The host decides which sub-screen it opens.
            mListener.onSettingItemSelected(mPosition);
        }
    }

    //Table layout
    public void buildTable() {
        TableLayout tb = contentView.findViewById(R.id.setting_table);

        // Returns quietly when the inflated layout has no setting_table.
        if (tb == null) {
            return;
        }

        // Clears the old rows so that rebuilding on every resume does not stack duplicate rows.
        tb.removeAllViews();

        // Each descriptor matches one type check, and its view is added at child index i so that
        // positions line up with data.
        for (int i = 0; i < data.length; i++) {
            View childRow = null;

            if (data[i] instanceof SectionRow)
                childRow = buildSectionRow(i, null, null);

            if (data[i] instanceof ExpandableRow)
                childRow = buildExpandableRow(i, null, null);

            if (data[i] instanceof ToogleRow)
                childRow = buildToggleRow(i, null, null);

            if (data[i] instanceof SeekBarRow)
                childRow = buildSeekBarRow(i, null, null);

            tb.addView(childRow, i);
        }
    }

    /**
     * Writes straight to the GlobalSettings instance. SettingType is one of its int key constants,
     * such as the key taken from ToogleRow.getSharedPreferenceKey.
     */
    public void saveBoolSettings(int SettingType, boolean Bvalue) {
        GlobalSettings settings = GlobalSettings.getInstance(getContext());
        settings.writeBool(SettingType, Bvalue);
    }

    public void saveFloatSettings(int SettingType, float Fvalue) {
        GlobalSettings settings = GlobalSettings.getInstance(getContext());
        settings.writeFloat(SettingType, Fvalue);
    }

    /**
     * A non-null xmlRow is reused. buildTable always passes null, so every rebuild inflates fresh
     * views.
     */
    public View buildSectionRow(int RowNumber, View xmlRow, ViewGroup parent) {
        if (getActivity() == null) {
            return null;
        }
        View rowView = xmlRow;
        if (rowView == null) {
            // Get a new instance of the row layout view
            LayoutInflater inflater = getActivity().getLayoutInflater();
            rowView = inflater.inflate(R.layout.section_row, parent, false);
        }

        SectionRow Row = (SectionRow) data[RowNumber];

        TextView tvLabel = rowView.findViewById(R.id.section_label);
        tvLabel.setText(Row.getLabel());

        return rowView;
    }

    public View buildToggleRow(int RowNumber, View xmlRow, ViewGroup parent) {
        if (getActivity() == null) {
            return null;
        }
        View rowView = xmlRow;
        if (rowView == null) {
            // Get a new instance of the row layout view
            LayoutInflater inflater = getActivity().getLayoutInflater();
            rowView = inflater.inflate(R.layout.toggle_row, parent, false);
        }

        ToogleRow Row = (ToogleRow) data[RowNumber];

        CheckBox checkboxState = rowView.findViewById(R.id.toggle_settings);
        checkboxState.setChecked(Row.getState());

        TextView tv = rowView.findViewById(R.id.label_settings);
        tv.setText(Row.getFirstLabel());

        setToogleListener(checkboxState, RowNumber);

        // Dependent toggles are only enabled when the fretboard is active
        if (RowNumber == LEFT_HANDED_ROW_INDEX || RowNumber == FORCE_KEYBOARD_ROW_INDEX) {
            // This sets the enabled state when the row is built. After that, setParamLinked
            // changes it when Activate is tapped.
            checkboxState.setEnabled(hasFretboard);
        }
        // Hide the diagram list option in phone mode
        if (RowNumber == DIAGRAMLIST_R0W_INDEX) {
            if (PlayerActivity.deviceIsInPhoneMode()) {
                // GONE hides the row but keeps it as child 4, so later indices do not shift.
                rowView.setVisibility(View.GONE);
            }
        }
        return rowView;
    }

    public View buildSeekBarRow(int RowNumber, View xmlRow, ViewGroup parent) {
        if (getActivity() == null) {
            return null;
        }
        View rowView = xmlRow;

        if (rowView == null) {
            // Get a new instance of the row layout view
            LayoutInflater inflater = getActivity().getLayoutInflater();
            rowView = inflater.inflate(R.layout.volume_row, parent, false);
        }

        SeekBarRow Row = (SeekBarRow) data[RowNumber];

        SeekBar sb = rowView.findViewById(R.id.volume_seekbar);
        // A saved volume of 0.75f gives progress 75. The ProgressBar maximum already defaults to
        // 100, so setting the progress first is not clamped.
        sb.setProgress((int) (Row.getValue() * 100));
        sb.setMax(100);

        setVolumeBarListener(sb);

        return rowView;
    }

    public View buildExpandableRow(int RowNumber, View xmlRow, ViewGroup parent) {
        if (getActivity() == null) {
            return null;
        }
        View rowView = xmlRow;
        if (rowView == null) {
            // Get a new instance of the row layout view
            LayoutInflater inflater = getActivity().getLayoutInflater();
            rowView = inflater.inflate(R.layout.expandable_row, parent, false);
        }

        ExpandableRow Row = (ExpandableRow) data[RowNumber];

        TextView tvLabel1 = rowView.findViewById(R.id.expandable_label1);
        TextView tvLabel2 = rowView.findViewById(R.id.expandable_label2);

        tvLabel1.setText(Row.getLabel());
        // The second label shows the current choice, for example Medium for a stored score size of
        // 1.
        tvLabel2.setText(Row.getValue());

        // The listener is set on the whole row, so tapping anywhere on it reports the position.
        setExpandableListener(rowView, RowNumber);

        return rowView;
    }

    public void setVolumeBarListener(SeekBar sb) {
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Nothing is applied while dragging. Only the release in onStopTrackingTouch saves and
            // applies the volume.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Turns the 0..100 progress into 0..1, for example 60 into 0.6f. The value is
                // saved even when there is no host activity to apply it to.
                float volume = (float) progress / 100;
                //set volume
                saveFloatSettings(GlobalSettings.PLAYER_SET_METRONOMEVOLUME, volume);
                PlayerActivity activity = (PlayerActivity) getActivity();
                if (activity != null) {
                    activity.getConductor().setMetronomeVolume(volume);
                }
            }
        });
    }
}
