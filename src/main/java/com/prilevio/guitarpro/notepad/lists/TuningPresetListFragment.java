/*
 * Shows the tuning presets for a track's instrument type as a checkable list and applies the one
 * the user taps to the track. onCreate takes the track from the fragment arguments, and setTrack
 * looks up that instrument type's preset list and preselects a preset whose values include the
 * track's tuning name. The adapter draws one row per preset, checks the row whose name equals the
 * track's tuning name and records its position in currentIndex. A tap on another row stores that
 * preset in currentSelection, writes it to the track through setNewTuning and redraws the list so
 * the check moves.
 */
package com.prilevio.guitarpro.notepad.lists;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.exporters.GPXExporter;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.scorestructure.Track;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * List fragment holding the tuning presets.
 */
public class TuningPresetListFragment extends CustomListFragment {

    /**
     * Presets for the track's instrument type, each a table read through its "name" and "tuning"
     * keys, where "tuning" holds space-separated integer pitches; null when the lookup has no list
     * for that type.
     */
    private List<Hashtable<String, String>> tuningsDisplayed;

    /**
     * Position of the row last drawn with a check mark; stays -1 until getView draws a matching
     * row, and clicks on this position are ignored.
     */
    private int currentIndex = -1;
    /**
     * Preset that setNewTuning applies; set either by the name match in setTrack or by a row
     * click.
     */
    private Hashtable<String, String> currentSelection = null;

    private Track track;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            setTrack((Track) bundle.get("track"));
        }
    }

    private void setTrack(Track newTrack) {
        track = newTrack;
        // The preset lookup needs a context, so without one tuningsDisplayed stays null and the
        // adapter shows no rows.
        if (track != null && getContext() != null) {
            String tuningKey = track.getInstrType();
            this.tuningsDisplayed = (List<Hashtable<String, String>>) GPXExporter.getTuningFromString(getContext()).get(tuningKey);
            if (tuningsDisplayed != null && track.getTuningName() != null) {
                for (Hashtable<String, String> tuning : tuningsDisplayed) {
                    // containsValue tests the tuning name against every value of the preset table,
                    // not only its "name" entry; the first preset that matches wins.
                    if (tuning.containsValue(track.getTuningName())) {
                        currentSelection = tuning;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter(new TuningsListAdapter(getActivity()));
    }

    /**
     * Does nothing until a preset is selected. Otherwise splits "tuning" on single spaces and
     * parses each part, e.g. "40 45 50" gives [40, 45, 50], then replaces the track's tuning and
     * copies the preset's name; a part that is not an integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void setNewTuning() {
        if (currentSelection == null) {
            return;
        }
        String[] pitchs = currentSelection.get("tuning").split(" ");
        List<Integer> newTuning = new ArrayList<>();
        for (String pitch : pitchs) {
            newTuning.add(Integer.valueOf(pitch));
        }
        track.setTuning(newTuning);
        track.setTuningName(currentSelection.get("name"));
    }

    public class TuningsListAdapter extends CustomArrayAdapter {

        TuningsListAdapter(Context context) {
            super(context);
            // Zero rows when no preset list was found, so getView never reads from a null list.
            this.viewCount = (tuningsDisplayed != null) ? tuningsDisplayed.size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.detail_check_and_label_row, parent, false);
            }

            TextView textView = view.findViewById(R.id.check_and_label_title);
            String tuningName = tuningsDisplayed.get(position).get("name");
            textView.setText(tuningName);
            textView.setTextSize(15);
            // Subtitle uses the setting fragment's formatter, so it follows the shared flat/sharp
            // choice.
            String tuningDetailed = TuningSettingListFragment.formatTuningNoteNames(tuningsDisplayed.get(position).get("tuning"));
            textView = view.findViewById(R.id.check_and_label_subtitle);
            textView.setText(tuningDetailed);
            textView.setTextSize(12);

            ImageView imageView = view.findViewById(R.id.check_and_label_imageView);
            // Only a track with a tuning name has a matching row. The matching row also records its position in
            // currentIndex.
            if (track.getTuningName() != null && track.getTuningName().equals(tuningsDisplayed.get(position).get("name"))) {
                imageView.setVisibility(View.VISIBLE);
                currentIndex = position;
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

            view.setOnClickListener(new OnTuningClickListener(position));

            return view;
        }

        public class OnTuningClickListener implements View.OnClickListener {
            private final int mPosition;

            OnTuningClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                // A tap on the checked row is a no-op. Otherwise the track gets the new tuning
                // name, and the redraw moves the check because getView compares each row against
                // that name.
                if (currentIndex != mPosition) {
                    currentSelection = tuningsDisplayed.get(mPosition);
                    setNewTuning();
                    notifyDataSetChanged();
                }
            }
        }
    }
}
