/*
 * Edits a track's tuning in a list made of a preset summary row, a flat/sharp toggle, a
 * whole-tuning transpose row and one plus/minus row per string. onCreate takes the track from the
 * fragment arguments and loads its instrument type's presets, which updatePresetName uses to name
 * the tuning after each edit. onAttach requires the host to implement
 * OnTuningPresetSelectedListener, which receives the track when the summary row is tapped, and
 * reads the stored flat setting. Edits change the track's tuning, rename it to the matching preset
 * or "Custom", and redraw the list. The static formatter and flat flag are also used by the preset
 * list fragment.
 */
package com.prilevio.guitarpro.notepad.lists;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.exporters.GPXExporter;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.scorestructure.Track;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TuningSettingListFragment extends CustomListFragment {

    /**
     * Inclusive bounds checked by pitchInRange. With note index pitch % 12 and octave pitch / 12 -
     * 1, 12 is C0 and 115 is G8.
     */
    private static final int minPitch = 12;
    private static final int maxPitch = 115;
    /**
     * Both arrays are indexed by pitch % 12, starting from C at index 0.
     */
    public static final String[] sharpNoteNames = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    public static final String[] flatNoteNames = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};
    /**
     * Static, so every instance and formatTuningNoteNames share it. It is loaded from
     * GlobalSettings in onAttach and written back when the checkbox is toggled.
     */
    private static boolean displayFlat = false;

    private Track track;
    private List<Hashtable<String, String>> tunings;

    // The instance of the listener.
    public OnTuningPresetSelectedListener mListener;

    /**
     * Interface implemented by the host activity.
     */
    public interface OnTuningPresetSelectedListener {
        void onTuningItemSelected(Track track);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            setTrack((Track) bundle.get("track"));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Check whether configured correctly.
        try {
            // A host that does not implement the interface fails this cast, and the exception is
            // rethrown with a clearer message.
            mListener = (OnTuningPresetSelectedListener) context;
            displayFlat = GlobalSettings.getInstance(context).readBool(GlobalSettings.PLAYER_TUNING_SHOW_FLAT,false);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTuningPresetSelectedListener");
        }
    }

    private void setTrack(Track newTrack) {
        track = newTrack;
        if (track != null) {
            String tuningKey = track.getInstrType();
            // Preset list that updatePresetName compares the edited tuning against.
            this.tunings = (List<Hashtable<String, String>>) GPXExporter.getTuningFromString(getContext()).get(tuningKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reflect settings changes.
        CustomArrayAdapter adapter = ((CustomArrayAdapter) getList().getAdapter());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter(new TuningsListAdapter(getActivity()));
    }

    /**
     * Format a tuning array to add its notes names between parentheses.
     *
     * @param tuning space-separated pitches
     * @return correctly formatted tuning string
     */
    public static String formatTuningNoteNames(String tuning) {
        // Skips pitches outside the range, names the rest with the current sharp or flat spelling
        // and cuts the trailing space, e.g. "40 45" with sharps gives "(E A)". If no pitch is in
        // range the cut removes the opening parenthesis instead, leaving ")".
        String[] pitchs = tuning.split(" ");
        int pitch;
        String nn = "(";
        for (String pitchStr : pitchs) {
            pitch = Integer.parseInt(pitchStr);
            if (pitchInRange(pitch)) {
                nn += (displayFlat ? flatNoteNames[pitch % 12] : sharpNoteNames[pitch % 12]) + " ";
            }
        }
        nn = nn.substring(0, nn.length() - 1) + ")";
        return nn;
    }

    /**
     * Go through tuning presets and find the one matching the current tuning. If no match was
     * found, set preset name to "Custom".
     */
    public void updatePresetName() {
        // Joins the pitches with single spaces, e.g. [40, 45, 50] becomes "40 45 50". The first
        // preset with identical text wins; otherwise the name is "Custom". An empty tuning would
        // make the substring call throw.
        String tuningStr = "";
        for (int pitch : track.getTuning()) {
            tuningStr += pitch + " ";
        }
        tuningStr = tuningStr.substring(0, tuningStr.length() - 1);
        boolean found = false;
        for (int i = 0; i < tunings.size(); i++) {
            // Only exact text matches count, so a preset stored with different spacing never
            // matches.
            if (tuningStr.equalsIgnoreCase(tunings.get(i).get("tuning"))) {
                found = true;
                track.setTuningName(tunings.get(i).get("name"));
                break;
            }
        }
        if (!found) {
            track.setTuningName("Custom");
        }
    }

    private static boolean pitchInRange(int i) {
        return (i >= minPitch && i <= maxPitch);
    }

    public class TuningsListAdapter extends CustomArrayAdapter {
        private static final int VIEW_TYPE_EXPANDABLE = 1;
        private static final int VIEW_TYPE_TOGGLE = 2;
        private static final int VIEW_TYPE_TUNING = 3;
        private static final int VIEW_TYPE_TONE = 4;

        TuningsListAdapter(Context context) {
            super(context);
            // View type count is used for the List view to reuse scrapped views.
            // Return 5 view types: 0 - section header, 1 - expandable, 2 - toggle, 3 - tuning, 4 - changeTone
            this.viewTypeCount = 5;
            // Six fixed rows at positions 0 to 5 plus one per string; a 6-string track gives 12
            // rows, with strings at positions 6 to 11.
            this.viewCount = (track != null ? track.stringCount() : 0) + 6;
        }

        @Override
        public boolean isEnabled(int position) {
            // Section headers (view type 0) cannot be tapped.
            return getItemViewType(position) != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TextView textView;

            // Without an activity there is nothing to inflate or read strings from, so no view is
            // returned.
            if (getActivity() == null) {
                return null;
            }

            String labelText = "";

            switch (getItemViewType(position)) {

                case 0:
                    // Section paragraphs.
                    if (position == 0) {
                        // Position 5 is also a header but gets neither label, so it shows empty
                        // text.
                        labelText = getString(R.string.Preset);
                    } else if (position == 2) {
                        labelText = getString(R.string.Tuning);
                    }
                    view = buildSectionRow(
                            labelText,
                            0, view, parent, position);
                    break;

                case VIEW_TYPE_EXPANDABLE:
                    if (view == null) {
                        // Get a new row template.
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        view = inflater.inflate(R.layout.expandable_row, parent, false);
                    }

                    String str = "";
                    for (int pitch : track.getTuning()) {
                        str += pitch + " ";
                    }
                    str = str.substring(0, str.length() - 1);
                    // Top label text
                    textView = view.findViewById(R.id.expandable_label1);
                    textView.setText(null);
                    // Bottom label text
                    textView = view.findViewById(R.id.expandable_label2);
                    textView.setText(track.getTuningName() + " " + formatTuningNoteNames(str));
                    // Tapping the summary hands the track to the host, which decides what to show
                    // next.
                    view.setOnClickListener(v -> mListener.onTuningItemSelected(track));

                    break;

                case VIEW_TYPE_TOGGLE:
                    if (view == null) {
                        // Get a new row template.
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        view = inflater.inflate(R.layout.toggle_row, parent, false);
                    }
                    // Checkbox toggling flat note names.
                    CheckBox checkVisual = view.findViewById(R.id.toggle_settings);
                    checkVisual.setChecked(displayFlat);
                    // Top label text
                    textView = view.findViewById(R.id.label_settings);
                    textView.setText(getString(R.string.Flat));

                    // Set what needs to happen when the checkbox is clicked.
                    checkVisual.setOnClickListener(v -> {
                        // The new state goes into the shared static flag and is persisted; the
                        // redraw then respells every note name.
                        displayFlat = ((CheckBox) v).isChecked();
                        GlobalSettings.getInstance(getContext()).writeBool(GlobalSettings.PLAYER_TUNING_SHOW_FLAT, displayFlat);
                        notifyDataSetChanged();
                    });
                    break;

                case VIEW_TYPE_TUNING:
                    if (view == null) {
                        // Get a new row template.
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        view = inflater.inflate(R.layout.tuning_row, parent, false);
                    }

                    // Row positions count from the end of the tuning list. With 6 strings,
                    // position 6 shows index 5 and position 11 shows index 0.
                    int stringNumber = position - 6;
                    int pitch = track.getTuning().get(track.stringCount() - stringNumber - 1);
                    String noteName;
                    if (pitchInRange(pitch)) {
                        // Note plus octave, e.g. pitch 40 gives E (40 % 12 = 4) and octave 2 (40 /
                        // 12 - 1), so "E2".
                        noteName = (displayFlat ? flatNoteNames[pitch % 12] : sharpNoteNames[pitch % 12]) + (pitch / 12 - 1);
                    } else {
                        // An out-of-range pitch is shown clamped to the nearer bound, and the
                        // clamped value also drives the button states below; the stored tuning is
                        // left as it is.
                        pitch = (pitch < minPitch) ? minPitch : maxPitch;
                        noteName = (displayFlat ? flatNoteNames[pitch % 12] : sharpNoteNames[pitch % 12]) + (pitch / 12 - 1);
                    }

                    // Top label text
                    textView = view.findViewById(R.id.tuningValueTextView);
                    textView.setText(noteName);

                    // Get and set listeners on plus/minus buttons.
                    Button minus = view.findViewById(R.id.tuningMinus);
                    Button plus = view.findViewById(R.id.tuningPlus);
                    minus.setOnClickListener(new OnTuneClickListener(track.stringCount() - stringNumber - 1, false));
                    plus.setOnClickListener(new OnTuneClickListener(track.stringCount() - stringNumber - 1, true));

                    // Buttons are disabled at the bounds. OnTuneClickListener also rejects
                    // out-of-range steps.
                    minus.setEnabled(pitch > minPitch);
                    plus.setEnabled(pitch < maxPitch);

                    break;

                case VIEW_TYPE_TONE:
                    if (view == null) {
                        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                        view = inflater.inflate(R.layout.tuning_row, parent, false);
                    }

                    minus = view.findViewById(R.id.tuningMinus);
                    plus = view.findViewById(R.id.tuningPlus);
                    minus.setOnClickListener(new OnGlobalToneClickListener(false));
                    plus.setOnClickListener(new OnGlobalToneClickListener(true));

                    textView = view.findViewById(R.id.tuningValueTextView);
                    textView.setText(getString(R.string.Tone));
                    break;

                default:
                    break;
            }

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Fixed layout: 0 "Preset" header, 1 summary, 2 "Tuning" header, 3 flat toggle, 4 tone
            // row, 5 header, 6 and up strings. It must stay in step with viewCount and
            // stringNumber = position - 6.
            if (position == 0 || position == 2 || position == 5) {
                // Section paragraphs.
                return 0;
            } else if (position == 1) {
                return VIEW_TYPE_EXPANDABLE;
            } else if (position == 3) {
                return VIEW_TYPE_TOGGLE;
            } else if (position == 4) {
                return VIEW_TYPE_TONE;
            } else {
                return VIEW_TYPE_TUNING;
            }
        }

        public class OnTuneClickListener implements View.OnClickListener {
            private final int stringIndex;
            private final boolean plus;

            /**
             * @param index String index
             * @param plus  true for + button, additive, false for - button, decreasing
             */
            OnTuneClickListener(int index, boolean plus) {
                stringIndex = index;
                this.plus = plus;
            }

            @Override
            public void onClick(View v) {
                // Moves one string by one semitone and ignores a step that would leave the range.
                // It writes into the list returned by getTuning, then renames the tuning and
                // redraws.
                int newpitch = (track.getTuning().get(stringIndex) + (plus ? 1 : -1));
                if (!pitchInRange(newpitch)) {
                    return;
                }
                track.getTuning().set(stringIndex, newpitch);
                updatePresetName();
                notifyDataSetChanged();
            }
        }

        /**
         * Listener to update every string in the tuning at once.
         */
        public class OnGlobalToneClickListener implements View.OnClickListener {
            private final boolean plus;

            /**
             * @param plus true for + button, additive, false for - button, decreasing
             */
            OnGlobalToneClickListener(boolean plus) {
                this.plus = plus;
            }

            @Override
            public void onClick(View v) {
                // Works on a copy and installs it with setTuning. A string that would leave the
                // range keeps its pitch while the others move, e.g. [12, 40] lowered gives [12,
                // 39].
                List<Integer> newTuning = new ArrayList<>(track.getTuning());
                int stringCount = newTuning.size();
                int newPitch;
                for (int i = 0; i < stringCount; i++) {
                    newPitch = (track.getTuning().get(i) + (plus ? 1 : -1));
                    if (pitchInRange(newPitch)) {
                        newTuning.set(i, newPitch);
                    }
                }
                track.setTuning(newTuning);
                updatePresetName();
                notifyDataSetChanged();
            }
        }
    }

}
