package com.prilevio.guitarpro.notepad;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.rows.ExpandableRow;
import com.prilevio.guitarpro.rows.SectionRow;
import com.prilevio.guitarpro.rows.SeekBarRow;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Soundbank;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.ui.LibraryActivity;
import com.prilevio.guitarpro.viewmodel.NotePadViewModel;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * Create a NotePad score (new chart), and write its file in the application storage.
 * <p>
 * NotePadCreationActivity collects the score parameters and :
 * 1- generate a default guitar score, in memory
 * 2- create a NotePad row in the database and get back the corresponding id
 * 3- add a first bar to the score
 * 4- archive the score file
 */
public class NotePadCreationActivity extends NotePadPropertiesActivity implements View.OnClickListener, TextWatcher {

    // the notePad viewModel instance
    private NotePadViewModel notePadViewModel;
    // song's title
    private String title;

    /**
     * initiate ids associated with the row's index in the display.
     */
    @Override
    protected void buildIndexes() {
        // Indexes follow the array order in buildDataSource: 0 section, 1 title, 2 section, 3
        // instrument, 4 strings, 5 tuning, 6 section, 7 tempo. Adding or moving a row there shifts
        // these values.
        INSTRUMENT_ROW_INDEX = 3;
        // -1 means this form has no soundbank row.
        SOUNDBANK_R0W_INDEX = -1;
        STRING_ROW_INDEX = 4;
        TUNING_ROW_INDEX = 5;
        TEMPO_ROW_INDEX = 7;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The score exists before any view is built; buildDataSource returns null while it is
        // missing.
        setScore(createDefaultScore());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notePadViewModel = new ViewModelProvider(requireActivity()).get(NotePadViewModel.class);
        // Gives onClick a title before the info row is built or edited.
        title = notePadViewModel.getNextUntitledTitle();
    }

    /**
     * build data source showed in the information table.
     *
     * @return resulting target values object array.
     */
    @Override
    protected Object[] buildDataSource() {

        FragmentActivity activity = getActivity();
        if (activity == null) return null;
        if (score == null) return null;
        Track track = score.getTrackByIndex(trackIndex);
        if (track == null) return null;

        String instrumentGroup = track.getInstrGroup();
        if (instrumentGroup != null) {
            // translate the instrument group when a string resource of that name exists
            int sourceId = getResources().getIdentifier(instrumentGroup, "string", activity.getPackageName());
            // getIdentifier returns 0 when no string resource has that name, so the raw group name
            // is kept.
            if (sourceId != 0)
                instrumentGroup = getString(sourceId);
        }

        // A five-string banjo of type "bnj5-d" shows "5-d" instead of its string count. The
        // default "gtr6" track shows 6.
        String stringing = track.getInstrType().equals("bnj5-d") ?
                "5-d" : String.valueOf(track.stringCount());

        return new Object[]{
                new SectionRow(getString(R.string.Information)),
                new String[]{getString(R.string.Title), notePadViewModel.getNextUntitledTitle()},
                new SectionRow(getString(R.string.TrackProperties)),
                new ExpandableRow(getString(R.string.Instrument), instrumentGroup),
                new ExpandableRow(getString(R.string.Strings), stringing),
                new ExpandableRow(getString(R.string.Tuning), track.getTuningName()),
                new SectionRow(getString(R.string.Interpretation)),
                new SeekBarRow(getString(R.string.Tempo), 120),
        };
    }

    /**
     * Populate the table with information rows.
     */
    @Override
    public void buildTable() {

        TableLayout tableLayout = (TableLayout) contentView.findViewById(R.id.setting_table);
        if (tableLayout == null) return;
        tableLayout.removeAllViews();

        // Each data entry is of exactly one type, so only one builder runs per row. Passing
        // theView along keeps the earlier null when the row is of a later type.
        for (int row = 0; row < data.length; row++) {

            View theView = null;
            if (data[row] instanceof SectionRow) theView = buildSectionRow(row, null, null);
            if (data[row] instanceof ExpandableRow) theView = buildExpandableRow(row, theView, null);
            if (data[row] instanceof SeekBarRow) theView = buildSeekBarRow(row, theView, null);
            if (data[row] instanceof String[]) theView = buildInfoRow(row, theView, null);
            // The row index is the insert position, so the table keeps the data order; the footer
            // is appended after all rows.
            tableLayout.addView(theView, row);
        }
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        ViewGroup buttonLayout =
                (ViewGroup) activity.getLayoutInflater().inflate(R.layout.mixtable_footer, contentView, false);
        if (buttonLayout != null) {
            Button button = (Button) buttonLayout.findViewById(R.id.reset_button);
            if (button != null) {
                // The footer's reset button is relabelled and sends its clicks to onClick.
                button.setText(R.string.Create);
                button.setOnClickListener(this);
            }
            tableLayout.addView(buttonLayout);
        }
    }

    /**
     * Populate a table row with data.
     *
     * @param row         int index Used to index data[] array.
     * @param theView     existing row view, or null to inflate a new one.
     * @param theGroupBox parent used when inflating.
     * @return View (layout) built to be inserted into the table.
     */
    public View buildInfoRow(int row, View theView, ViewGroup theGroupBox) {

        if (getActivity() == null) return null;

        if (theView == null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            theView = inflater.inflate(R.layout.score_info_row, theGroupBox, false);
        }

        String[] rowData = (String[]) data[row];
        // Building the row resets title to the displayed default, discarding earlier edits.
        title = rowData[1];
        TextView label = (TextView) theView.findViewById(R.id.info_label);
        if (label != null) label.setText(rowData[0]);

        EditText editView = (EditText) theView.findViewById(R.id.info_editText);
        if (editView != null) {
            editView.setText(title);
            // afterTextChanged keeps title in step with every edit.
            editView.addTextChangedListener(this);
            editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        return theView;
    }


    /**
     * create the notePad row in the database and archive the score file.
     * see {@link #createDefaultScore()}
     *
     * @param view the clicked view.
     */
    @Override
    public void onClick(View view) {

        // set the title
        String songTitle = title;   // editText updated on each text change
        // A null or empty title falls back to the next untitled name.
        if (songTitle == null || songTitle.length() == 0)
            songTitle = notePadViewModel.getNextUntitledTitle();
        score.setTitle(songTitle);

        // create the notePad row in the database
        long rowId = notePadViewModel.createAndInsertNotePad(score);
        // -1 means the insert failed. No bar is added and no file is written.
        if (rowId == -1) {
            Log.e("DEBUG", "unable to save in BD the new notePad row");
            return;
        }

        // create the first bar in the song
        NotePadBarsManagement.addASingleBarOnScore(score);

        // archive the score
        if (!score.archiveScore(getActivity()))
            Log.e("DEBUG", "error while file archiving");
        else {

            // update the modification time of the notePad row
            notePadViewModel.updateModificationTime(rowId);

            // notify the activity only when the fragment is at least started
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                return;

            //noinspection ConstantConditions
            ((LibraryActivity) requireActivity()).notePadFileCreated(rowId);
        }
    }

    /**
     * create the default score used in the creation process.
     * the song is guitar based, with a standard tuning, at 120 bpm.
     *
     * @return the score of the default song of the creation process.
     */
    private static Score createDefaultScore() {

        // "notepad-" plus the 32 hex digits of a random UUID with its dashes removed makes a
        // 40-character name.
        String filename = "notepad-" + UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.getDefault());
        Score score = new Score();
        score.setFilename(filename);
        score.setTitle("MyMusic");
        score.setArtist("NotePad");
        score.setAlbum("NotePad");
        score.setTempo(120);

        Track track = new Track();
        track.setStaffCount(1);
        track.setStringed(true);

        // default soundbank for the default song
        Soundbank soundbank = Conductor.soundBankByName("SteelGuitar");
        // If no "SteelGuitar" soundbank is found, the name and instrument group stay unset, and
        // the instrument row shows no group.
        if (soundbank != null) {

            track.setSoundbank(soundbank);
            track.setName(soundbank.getName());
            track.setInstrGroup(soundbank.getName());
        }

        track.setShortName("track 1");
        track.setInstrType("gtr6");

        // Six values, one per string of the "gtr6" type, lowest string first. The steps are 5, 5,
        // 5, 4 and 5 semitones.
        Integer[] stringTuning = new Integer[]{40, 45, 50, 55, 59, 64};
        track.setTuningName("Standard");
        track.setTuning(Arrays.asList(stringTuning));

        // add this default track to the song
        score.addTrack(track);
        return score;
    }

    /**
     * on EditText text change, update the song title.
     *
     * @param editable the edited text.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Called on every edit, so onClick always reads the latest text.
        title = editable.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
