/*
 * Lists the string-count choices for the track's instrument and retunes the track when a different
 * one is picked. setTrack reads the space-separated "stringsCount" entry of the matching
 * instrument, falling back to a single "6". `previousStrignCount` holds the count in effect.
 * setNewString builds a tuning-set key from the instrument's "tuning" entry plus the count or
 * "5-d". It keeps the current tuning name if that set contains it, otherwise uses the set's first
 * tuning, then calls updateScore with the old count and refreshes the activity. The click listener
 * sets `isBnj5d` just before calling setNewString, which reads it to choose the key suffix.
 */
package com.prilevio.guitarpro.notepad.lists;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.exporters.GPXExporter;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.notepad.NotePadEditManagement;
import com.prilevio.guitarpro.scorestructure.Track;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class StringsListFragment extends CustomListFragment {

    private Track track;
    /**
     * Count applied before the next change; passed to updateScore as the old value, then updated
     * to the new count.
     */
    private int previousStrignCount;
    private String[] strings;
    private boolean forNewScore;
    /**
     * True when the last tapped choice was "5-d"; setNewString then appends "5-d" instead of the
     * number.
     */
    private boolean isBnj5d = false;

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        Bundle args = getArguments();
        if (args != null) {
            Track track = (Track) args.get("track");
            setTrack(track);
            forNewScore = args.getBoolean("forNewScore");
        }
    }

    private void setTrack (Track track) {
        this.track =  track;
        if (this.track != null) {
            previousStrignCount = this.track.stringCount();
            if (getContext() != null) {
                List<Hashtable<String, String>> instruments = GPXExporter.getInstrumentTypesFromString(getContext());
                String trackSoundBunk = this.track.getInstrGroup() ;

                boolean foundInstrument = false;
                for (Hashtable<String, String> hash : instruments) {
                    if (hash.containsValue(trackSoundBunk)) {
                        strings = hash.get("stringsCount").split(" ");
                        foundInstrument = true;
                        break;
                    }
                }
                if (!foundInstrument){
                    // When no instrument matches the track's group, "6" is the only choice
                    // offered.
                    strings = new String[]{"6"};
                }
            }
        }
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StringsListAdapter adapter = new StringsListAdapter(getActivity());
        // The warning footer appears only when editing an existing score, and it cannot be
        // selected because it is added with isSelectable false.
        if (!forNewScore && getActivity() != null) {
            ListView list = getList();
            RelativeLayout footerView = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.text_row , list, false);
            TextView label = (TextView)footerView.findViewById(R.id.text_label);
            label.setPadding(0,10,0,10);
            label.setText(getString(R.string.StringCountWarning));
            list.addFooterView(footerView, null, false);
        }
        setAdapter(adapter);
    }

    public void setNewString (int value) {
        if (getContext() == null) {
            return;
        }
        String instrGroup = track.getInstrGroup();
        String tuningSetKey = null;
        List<Hashtable<String, String>> instruments = GPXExporter.getInstrumentTypesFromString(getContext());
        for (Hashtable<String, String> hash : instruments) {
            if (hash.contains(instrGroup)) {
                tuningSetKey = hash.get("tuning");
            }
        }
        // Example: a "tuning" entry T with value 7 gives key T7, or T5-d when the "5-d" choice was
        // tapped.
        tuningSetKey += this.isBnj5d? "5-d" :value;
        List<Hashtable<String, String>> tuningSet  = GPXExporter.getTuningFromString(getContext()).get(tuningSetKey);
        // Nothing changes if the key has no tuning set or the track has no tuning name.
        if (tuningSet != null  && track.getTuningName() != null) {
            boolean foundTuning = false;
            for (Hashtable<String, String> hash : tuningSet) {
                if( hash.containsValue(track.getTuningName())) {
                    String[] strAr = hash.get("tuning").split(" ");
                    List<Integer> tuning = new ArrayList<>();
                    for (String s : strAr) {
                        tuning.add(Integer.valueOf(s));
                    }
                    track.setTuning(tuning);
                    foundTuning = true;
                    break;
                }
            }
            if (!foundTuning){
                track.setTuningName(tuningSet.get(0).get("name"));
                String[] strAr =tuningSet.get(0).get("tuning").split(" ");
                List<Integer> tuning = new ArrayList<>();
                for (String s : strAr) {
                    tuning.add(Integer.valueOf(s));
                }
                track.setTuning(tuning);
            }

            // The full key becomes the instrument type; getView later checks it for "bnj" and
            // "bnj5-d" to place the check mark.
            track.setInstrType(tuningSetKey);
            NotePadEditManagement.updateScore(track, previousStrignCount);
            previousStrignCount = track.stringCount();
            if (!forNewScore) {
                NotePadActivity activity = (NotePadActivity) getActivity();
                if (activity != null) {
                    activity.refreshFretBoardImage();
                    activity.refreshScoreView();
                }
            }
        }
    }

    public  class StringsListAdapter  extends CustomArrayAdapter {

        public StringsListAdapter(Context context) {
            super(context);
            viewCount = strings != null ? strings.length : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if (row == null) {
                Activity activity = (Activity) context;
                row = activity.getLayoutInflater().inflate(R.layout.check_and_label_row,  parent, false);
            }

            TextView textLabel = (TextView)row.findViewById(R.id.check_and_label_Label);
            textLabel.setText(strings[position]);

            ImageView checkImageview = (ImageView)row.findViewById(R.id.check_and_label_imageView);
            String instrType = track.getInstrType();
            String label = strings[position];
            // For "bnj" types the "5-d" row is checked only under "bnj5-d", and numeric rows are
            // compared with the track's string count; "5-d" is excluded before parseInt. Other
            // types compare each label with `previousStrignCount`.
            if (instrType.contains("bnj")){
                if (instrType.equals("bnj5-d") && strings[position].equals("5-d") ) {
                    checkImageview.setVisibility(View.VISIBLE);
                }else if (!instrType.equals("bnj5-d") && !label.equals("5-d") && Integer.parseInt(label) == track.stringCount()){
                    checkImageview.setVisibility(View.VISIBLE);
                }else {
                    checkImageview.setVisibility(View.INVISIBLE);
                }
            }else {
                checkImageview.setVisibility(previousStrignCount != Integer.parseInt(label) ? View.INVISIBLE : View.VISIBLE);
            }


            row.setOnClickListener(new OnStringsClickListener(position));

            return row;
        }

        public class OnStringsClickListener implements View.OnClickListener {

            private final int mPosition;

            OnStringsClickListener(int mPosition) {
                this.mPosition = mPosition;
            }

            @Override
            public void onClick(View v) {
                // The local flag holds the current type, and the field holds the tapped choice.
                // Tapping "5-d" on a plain 5-string track passes the second clause even though the
                // counts are equal. Tapping "5" on a "bnj5-d" track passes the third. Tapping "5"
                // on a plain 5-string track passes none, so nothing changes.
                boolean isBnj5d =  track.getInstrType().equals("bnj5-d");
                String label = strings[mPosition];
                StringsListFragment.this.isBnj5d = label.equals("5-d");
                if (previousStrignCount != (StringsListFragment.this.isBnj5d ? 5 : Integer.parseInt(label))
                        || (previousStrignCount == 5 && StringsListFragment.this.isBnj5d)
                        || (previousStrignCount == 5 && isBnj5d)){
                    StringsListFragment.this.setNewString(StringsListFragment.this.isBnj5d ? 5 : Integer.parseInt(label));
                    notifyDataSetChanged();
                }

            }
        }

    }

}
