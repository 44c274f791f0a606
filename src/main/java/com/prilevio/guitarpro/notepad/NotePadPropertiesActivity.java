/*
 * Properties panel for one track of a notepad score. It builds a flat array of row models
 * (sections, expandable rows, a capo stepper, toggles and seek bars) and inflates one table row
 * per entry, in array order. Behaviour is keyed by each row's position in that array, so the
 * static index constants, the literal positions 8 to 13 and the order in buildDataSource must
 * agree. Toggle, capo, tempo and time-signature edits write straight into the Score and its master
 * bars. Taps on instrument, sound bank, strings and tuning, as well as capo changes, go to the
 * host through OnPropertiesItemSelectedListener. setScore must be called before onResume, since
 * buildDataSource dereferences the score.
 */
package com.prilevio.guitarpro.notepad;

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

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.fragments.FragmentView;
import com.prilevio.guitarpro.notepad.views.TimeSignatureView;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.rows.ExpandableRow;
import com.prilevio.guitarpro.rows.SectionRow;
import com.prilevio.guitarpro.rows.SeekBarRow;
import com.prilevio.guitarpro.rows.ToogleRow;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Soundbank;
import com.prilevio.guitarpro.scorestructure.Track;

public class NotePadPropertiesActivity extends CustomListFragment {

  public static final String TAG = NotePadPropertiesActivity.class.getCanonicalName();

  // Row indexes
  public static int INSTRUMENT_ROW_INDEX = 1;
  public static int SOUNDBANK_R0W_INDEX = 2;
  public static int STRING_ROW_INDEX = 3;
  public static int CAPO_ROW_INDEX = 5;
  public static int TEMPO_ROW_INDEX = 7;
  public static int TUNING_ROW_INDEX = 4;

  /**
   * 32: the lowest tempo the slider offers and the offset added to progress × 4.
   */
  protected static final int tempoStep = 8 * 4;

  /**
   * Position of the track whose properties are shown; starts at the first track.
   */
  protected int trackIndex = 0;
  protected Score score;
  /**
   * Row models indexed by table position; rebuilt on every onResume.
   */
  protected Object[] data = null;
  protected ScrollView contentView = null;

  /**
   * Label and capo value captured when the rows are built; only the initial text uses it, while
   * button state and changes read the track directly.
   */
  private static class CapoRow {
    private final String label;
    private final int capo;

    CapoRow(String label, int capo) {
        this.label = label;
        this.capo = capo;
    }
  }

  public void setScore(Score score) { this.score = score; }

  /**
   *
   * Hosting Activity must implement this interface to be notified
   * of whenever an item is selected from the component.
   */
  public interface OnPropertiesItemSelectedListener {
    void onPropertiesFragmentIsDismissed();
    void onPropertiesItemSelected(int position, Track track);
  }

  public OnPropertiesItemSelectedListener mListener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // When attached, this check is executed to
    // ensure the host implements OnPropertiesItemSelectedListener.
    try {
      // A host that does not implement the listener fails at attach time with a message naming the
      // host.
      mListener = (OnPropertiesItemSelectedListener)context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement OnPropertiesItemSelectedListener");
    }
  }

  /**
   * Resets the static row positions on every onCreate; they are static and shared across
   * instances.
   */
  protected void buildIndexes() {
    INSTRUMENT_ROW_INDEX = 1;
    SOUNDBANK_R0W_INDEX = 2;
    STRING_ROW_INDEX = 3;
    TUNING_ROW_INDEX = 4;
    CAPO_ROW_INDEX = 5;
    // No 6 as it's a separator
    TEMPO_ROW_INDEX = 7;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    buildIndexes();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebuilding on each resume picks up track changes made while another screen was shown; a null
    // result leaves the table untouched.
    data = buildDataSource();
    if (data != null) buildTable();
  }

  @Override
  public void onDestroyView() {
    // The host is told before the view is torn down.
    mListener.onPropertiesFragmentIsDismissed();
    super.onDestroyView();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // retrieving the view
    contentView = (ScrollView)inflater.inflate(R.layout.score_settings_layout, container, false);

    if (PlayerActivity.deviceIsInPhoneMode()) {
      // setup the hosting fragment
      // in case of Phone, we can't rely on the parent viewGroup layout_width/layout_height to size the content
      // => we need to store the content in a View which dimension is equal to the screen size.
      FragmentView wrapperView = new FragmentView(getActivity());
      wrapperView.addView(contentView);
      return wrapperView;
    }

    return contentView;
  }

  protected Object[] buildDataSource() {

    Activity parent = getActivity();
    // Returns null when detached or when the track index has no track, and onResume then skips
    // buildTable.
    if (parent == null) return null;

    Track track = score.getTrackByIndex(trackIndex);
    if (track == null) return null;

    // Sound bank name
    String sbFriendlyName = "";
    Soundbank bank = track.getSoundbank();
    int labelNameID = 0;
    if (bank != null) {
      String bankName = bank.getName();
      if (bankName != null) {
        // Looks for a string resource named after the bank; a result of 0 means none exists, and
        // the bank's friendly name is kept.
        labelNameID = getResources().getIdentifier(bankName, "string", parent.getPackageName());
      }
      sbFriendlyName = bank.getFriendlyName();
    }
    if (labelNameID != 0) sbFriendlyName = getString(labelNameID);

    // Instrument
    String instrName = track.getInstrGroup();
    labelNameID = 0;
    if (instrName != null) {
      labelNameID = getResources().getIdentifier(instrName, "string", parent.getPackageName());
    }
    // Same lookup for the instrument group; without a matching resource the raw group name is
    // shown.
    if (labelNameID != 0) instrName = getString(labelNameID);

    // Strings
    String strings = track.getInstrType().equals("bnj5-d") ? "5-d" : String.valueOf(track.stringCount());

    // Positions: 0 section, 1 instrument, 2 sound bank, 3 strings, 4 tuning, 5 capo, 6 section, 7
    // tempo, 8 let ring, 9 brush, 10 triplet feel, 11 section, 12 numerator, 13 denominator. The
    // triplet toggle is on only when the first master bar exists and has a triplet feel.
    return new Object[] {
      new SectionRow(getString(R.string.TrackProperties)),
      new ExpandableRow(getString(R.string.Instrument), instrName),
      new ExpandableRow(getString(R.string.SoundBank), sbFriendlyName),
      new ExpandableRow(getString(R.string.Strings), strings),
      new ExpandableRow(getString(R.string.Tuning), track.getTuningName()),
      new CapoRow(getString(R.string.Capo), track.getCapo()),
      new SectionRow(getString(R.string.Interpretation)),
      new SeekBarRow(getString(R.string.Tempo), 120.f),
      new ToogleRow(getString(R.string.AutoLetRing), GlobalSettings.NULL, track.isAutoLetRing()),
      new ToogleRow(getString(R.string.AutoBrush), GlobalSettings.NULL, track.isAutoBrush()),
      new ToogleRow(getString(R.string.TripletFeel8th), GlobalSettings.NULL, score.getMasterBarByIndex(0) != null && score.getMasterBarByIndex(0).getTripletFeel() != MasterBar.TripletFeel.NO_TRIPLET_FEEL),
      new SectionRow(getString(R.string.TimeSignature)),
      new SeekBarRow(null, 4.f),
      new SeekBarRow(null, 4.f),
    };
  }

  public void buildTable() {

    TableLayout table = (TableLayout)contentView.findViewById(R.id.setting_table);
    if (table == null) return;

    // Clearing first keeps repeated resumes from stacking duplicate rows.
    table.removeAllViews();
    int i = 0;
    while (i < data.length) {
      View row = null;
      // Each entry's class selects its builder, and the row is inserted at index i, so table order
      // equals data order.
      if (data[i] instanceof SectionRow) row = buildSectionRow(i, null, null);
      if (data[i] instanceof ExpandableRow) row = buildExpandableRow(i, row, null);
      if (data[i] instanceof ToogleRow) row = buildToggleRow(i, row, null);
      if (data[i] instanceof SeekBarRow) row = buildSeekBarRow(i, row, null);
      if (data[i] instanceof CapoRow) row = buildCapoRow(i, row, null);
      table.addView(row, i);
      i++;
    }
  }

  public View buildSectionRow(int position, View convertView, ViewGroup parent) {

    View view;
    if (null == convertView) {
      view = getActivity().getLayoutInflater().inflate(R.layout.section_row, parent, false);
    } else {
      view = convertView;
    }

    SectionRow row = (SectionRow)data[position];
    TextView txtView = (TextView)view.findViewById(R.id.section_label);
    txtView.setText(row.getLabel());

    return view;
  }

  public View buildToggleRow(int position, View convertView, ViewGroup parent) {

    View view;
    if (null == convertView) {
      view = getActivity().getLayoutInflater().inflate(R.layout.toggle_row, parent, false);
    } else {
      view = convertView;
    }

    ToogleRow row = (ToogleRow)data[position];
    CheckBox checkBox = (CheckBox)view.findViewById(R.id.toggle_settings);
    checkBox.setChecked(row.getState());

    TextView txtView = (TextView)view.findViewById(R.id.label_settings);
    txtView.setText(row.getFirstLabel());
    // The listener keeps the row position, which decides which track or score flag the checkbox
    // sets.
    checkBox.setOnClickListener(new OnToggleClickListener(position));

    return view;
  }

  public View buildSeekBarRow(int position, View convertView, ViewGroup parent) {

    View view;
    if (null == convertView) {
      LayoutInflater inflater = getActivity().getLayoutInflater();
      // Only the tempo row uses the plain slider layout; rows 12 and 13 use the time-signature
      // layout with its value view.
      if (position == TEMPO_ROW_INDEX) {
        view = inflater.inflate(R.layout.seek_bar_row, parent, false);
      } else {
        view = inflater.inflate(R.layout.time_signature_row, parent, false);
      }
    } else {
      view = convertView;
    }

    SeekBarRow row = (SeekBarRow)data[position];
    SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBar_seekbar);
    seekBar.setProgress(tempoStep+1);

    TimeSignatureView numerator = (TimeSignatureView)view.findViewById(R.id.timesig_leftView);

    int denominator = 0;
    // For the denominator row, progress is the exponent d of the smallest power of two not below
    // the first bar's denominator. For example, 8 gives d = 3 because 1 << 3 = 8; the maximum of 5
    // allows up to 32.
    if (position == 13) {
      if (score != null && score.barCount() != 0) {
        MasterBar masterBar = score.getMasterBarByIndex(0);
        if (numerator != null) numerator.setValue(masterBar.getSigDenominator());
        // progress is the power of two of the denominator
        for (denominator = 0; masterBar != null && masterBar.getSigDenominator() > (1 << denominator); denominator++);
      }
      seekBar.setMax(5);
      seekBar.setProgress(denominator);
    }

    // For the numerator row, progress is numerator − 1, and the maximum of 31 allows 1 to 32; a
    // 3/4 bar gives progress 2.
    if (position == 12) {
      int numeratorValue = denominator;
      if (score != null && score.barCount() != 0) {
        MasterBar masterBar = score.getMasterBarByIndex(0);
        if (masterBar != null) numeratorValue = masterBar.getSigNumerator();
      }
      if (numerator != null) numerator.setValue(numeratorValue);
      seekBar.setMax(31);
      seekBar.setProgress(numeratorValue - 1);
    }

    if (position == TEMPO_ROW_INDEX) {
      TextView seekBarLabel1 = (TextView)view.findViewById(R.id.seekBar_label1);
      TextView seekBarLabel2 = (TextView)view.findViewById(R.id.seekBar_label2);
      // Progress is tempo / 4 − 8, the inverse of progress × 4 + 32 in OnSeekBarChange. 120 gives
      // 30 − 8 = 22, which maps back to 120. 122 also gives 22, so moving the slider snaps it to a
      // multiple of 4.
      int tempoProgress = score.tempo() / 4 - 2 * 4;
      seekBarLabel1.setText(row.getLabel());
      seekBarLabel2.setText(String.valueOf(score.tempo()));

      // tempo values go from 32 (tempoStep) to 256 (tempoStep + 56 * 4)
      seekBar.setMax(56);
      seekBar.setProgress(tempoProgress);
    }

    // Set after the initial progress values; once attached, any setProgress call writes to the
    // score.
    seekBar.setOnSeekBarChangeListener(new OnSeekBarChange(position));

    return view;
  }

  public View buildExpandableRow(int position, View convertView, ViewGroup parent) {

    View view;
    if (null == convertView) {
      view = getActivity().getLayoutInflater().inflate(R.layout.expandable_row, parent, false);
    } else {
      view = convertView;
    }

    ExpandableRow row = (ExpandableRow)data[position];
    TextView txtView1 = (TextView)view.findViewById(R.id.expandable_label1);
    TextView txtView2 = (TextView)view.findViewById(R.id.expandable_label2);

    txtView1.setText(row.getLabel());
    txtView2.setText(row.getValue());

    // The whole row is the tap target, and its position selects the host callback.
    view.setOnClickListener(new OnExpandableClickListener(position));

    return view;
  }

  public View buildCapoRow(int position, View convertView, ViewGroup parent) {

    View view;
    if (null == convertView) {
      view = getActivity().getLayoutInflater().inflate(R.layout.tuning_row, parent, false);
    } else {
      view = convertView;
    }

    // The live track value decides which buttons start enabled.
    int capo = score.getTrackByIndex(trackIndex).getCapo();
    CapoRow row = (CapoRow)data[position];
    TextView txtView = (TextView)view.findViewById(R.id.tuningValueTextView);
    txtView.setText(row.label);

    TextView txtCapoView = (TextView)view.findViewById(R.id.tuningOptTextView);
    txtCapoView.setText("Fret " + Integer.toString(row.capo));
    txtCapoView.setVisibility(View.VISIBLE);

    Button minusButton = (Button)view.findViewById(R.id.tuningMinus);
    Button plusButton = (Button)view.findViewById(R.id.tuningPlus);

    minusButton.setOnClickListener(new OnCapoClickListener(false, txtCapoView));
    plusButton.setOnClickListener(new OnCapoClickListener(true, txtCapoView));

    // Capo is kept within 0 to 12; the button at either limit is disabled.
    minusButton.setEnabled(capo > 0);
    plusButton.setEnabled(capo < 12);

    return view;
  }

  /**
   * Steps the track's capo by one fret up or down and updates the label and both buttons. It then
   * reports CAPO_ROW_INDEX to the host so the change can be applied.
   */
  public class OnCapoClickListener implements View.OnClickListener {

    private final boolean plus;
    private final TextView capoTextView;

    OnCapoClickListener(boolean step, TextView textView) {
      plus = step;
      capoTextView = textView;
    }

    @Override
    public void onClick(View v) {

      Track track = score.getTrackByIndex(trackIndex);
      int capo = track.getCapo();
      int newCapo = capo + (plus ? 1 : -1);
      // A step outside 0 to 12, such as 12 plus one, is ignored.
      if (newCapo < 0 || newCapo > 12) return;

      track.setCapo(newCapo);
      capoTextView.setText("Fret " + Integer.toString(newCapo));

      // Both buttons are found through the clicked button's parent, so they must share that parent
      // in the layout.
      View viewParent = (View)v.getParent();
      Button minusButton = (Button)viewParent.findViewById(R.id.tuningMinus);
      Button plusButton = (Button)viewParent.findViewById(R.id.tuningPlus);

      minusButton.setEnabled(newCapo > 0);
      plusButton.setEnabled(newCapo < 12);

      mListener.onPropertiesItemSelected(CAPO_ROW_INDEX, track);
    }
  }

  public class OnToggleClickListener implements View.OnClickListener {

    private final int mPosition;

    OnToggleClickListener(int value) {
      mPosition = value;
    }

    @Override
    public void onClick(View v) {

      // A missing track makes the click a no-op, and nothing is reported to the host.
      Track track = score.getTrackByIndex(trackIndex);
      if (track == null) return;

      CheckBox checkbox = (CheckBox)v;
      boolean isChecked = checkbox.isChecked();

      // Positions 8, 9 and 10 match the toggle order in buildDataSource.
      if (mPosition == 8) track.setAutoLetRing(isChecked);
      if (mPosition == 9) track.setAutoBrush(isChecked);
      // Triplet feel is written to every master bar, either 8th-note triplets or none.
      if (mPosition == 10) {
        MasterBar.TripletFeel tripletFeel = MasterBar.TripletFeel.NO_TRIPLET_FEEL;
        if (isChecked) tripletFeel = MasterBar.TripletFeel.TRIPLET_8TH;
        for (MasterBar bar : score.getMasterBars()) {
          bar.setTripletFeel(tripletFeel);
        }
      }
    }
  }

  /**
   * Forwards taps on the instrument, sound bank, strings and tuning rows to the host with the
   * track; other positions do nothing.
   */
  public class OnExpandableClickListener implements View.OnClickListener {

    private final int mPosition;

    OnExpandableClickListener(int value) {
      mPosition = value;
    }

    @Override
    public void onClick(View v) {

      // Without a host listener the tap is ignored.
      if (mListener == null) return;

      Track track = score.getTrackByIndex(trackIndex);

      if (mPosition == INSTRUMENT_ROW_INDEX)
        mListener.onPropertiesItemSelected(INSTRUMENT_ROW_INDEX, track);

      if (mPosition == SOUNDBANK_R0W_INDEX)
        mListener.onPropertiesItemSelected(SOUNDBANK_R0W_INDEX, track);

      if (mPosition == STRING_ROW_INDEX)
        mListener.onPropertiesItemSelected(STRING_ROW_INDEX, track);

      if (mPosition == TUNING_ROW_INDEX)
        mListener.onPropertiesItemSelected(TUNING_ROW_INDEX, track);
    }
  }

  public class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener {

    private final int mPosition;

    OnSeekBarChange(int value) {
      mPosition = value;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * fromUser is not checked, so progress set from code after the listener is attached also
     * writes to the score.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      View viewParent = (View)seekBar.getParent();
      TimeSignatureView numerator = viewParent.findViewById(R.id.timesig_leftView);

      if (mPosition == TEMPO_ROW_INDEX) {
        TextView textView2 = viewParent.findViewById(R.id.seekBar_label2);
        // Progress 22 gives 22 × 4 + 32 = 120; the range 0 to 56 covers 32 to 256.
        int newTempo = progress * 4 + NotePadPropertiesActivity.tempoStep;
        textView2.setText(String.valueOf(newTempo));
        score.setTempo(newTempo);
      }

      if (mPosition == 13) {
        // Progress d becomes 2^d; progress 3 sets every master bar to a denominator of 8.
        int denominator = 1 << progress;
        for (MasterBar bar : score.getMasterBars()) bar.setSigDenominator(denominator);
        if (numerator.getValue() != denominator) numerator.setValue(denominator);
      }

      if (mPosition == 12) {
        // Progress 2 sets every master bar to a numerator of 3.
        int newNumerator = progress + 1;
        for (MasterBar bar : score.getMasterBars()) bar.setSigNumerator(newNumerator);
        if (numerator.getValue() != newNumerator) numerator.setValue(newNumerator);
      }
    }
  }
}
