/*
 * Shows a sectioned list of instruments and applies the tapped one to the track passed in the
 * fragment arguments. setTrack turns GPXExporter's instrument table into `instrumentDisplayed`,
 * inserting empty-string header entries at the `sectionId` positions and remembering the entry
 * that matches the track's current group. The adapter draws header or instrument rows by position.
 * A click stores the chosen entry in `currentSelection` and calls setNewInstrument, which rewrites
 * the track's soundbank, tuning, name, string count and clef, then refreshes the activity's views
 * if the string count changed while an existing score is being edited.
 */
package com.prilevio.guitarpro.notepad.lists;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.exporters.GPXExporter;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.notepad.NotePadEditManagement;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Soundbank;
import com.prilevio.guitarpro.scorestructure.Track;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class InstrumentListFragment extends CustomListFragment {

    private Track track;

    private boolean forNewScore;

    private ArrayList<Object> instrumentDisplayed;

    /**
     * Null until setTrack finds a match or a row is clicked; setNewInstrument does nothing while
     * it is null.
     */
    private Hashtable<String, String> currentSelection = null;

    /**
     * Position of the row currently shown checked, set while rows are drawn; clicks on that
     * position are ignored.
     */
    private int currentIndex = 0;

    private static final int sectionCount = 5;

    /**
     * Indexed in step with `sectionId` and `sectionImageId`: entry i of each describes section i.
     */
    private static final int sectionNameId [] = {R.string.AcousticGuitars,
            R.string.ElectricGuitars,
            R.string.ExoticGuitars,
            R.string.Basses,
            R.string.StringOrchestra
    } ;

    /**
     * Final list positions of the headers. Inserting in ascending order keeps each earlier header
     * in place. Trace: inserting at 0 then 3 leaves table items 0 and 1 at positions 1 and 2, so
     * the first section has 2 instruments, the second holds positions 4 to 7, and so on.
     */
    private final int sectionId [] = {0, 3, 8, 12, 19};

    private final int sectionImageId [] = {R.drawable.bank_acoustic,
            R.drawable.bank_guitarelec,
            R.drawable.bank_exoticguitars,
            R.drawable.bank_basses,
            R.drawable.bank_strings
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Track track = (Track) args.get("track");
            forNewScore = args.getBoolean("forNewScore");
            setTrack(track);
        }
    }

    private void setTrack (Track track)  {

        this.track =  track;
        // Without a context nothing is built, `instrumentDisplayed` stays null and the adapter
        // reports zero rows.
        if (track != null && getContext() != null) {
            List<Hashtable<String, String>> instruments = GPXExporter.getInstrumentTypesFromString(getContext());
            instrumentDisplayed = new ArrayList<>();
            for (Hashtable<String, String> hash : instruments) {
                instrumentDisplayed.add(hash);
                // Matches the track's group against any value of the entry; if several entries
                // match, the last one wins.
                if (hash.containsValue(this.track.getInstrGroup())) {
                    currentSelection = hash;
                }
            }
            for (int i = 0; i < sectionCount; i++) {
                instrumentDisplayed.add(sectionId[i], "");
            }
        }
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InstrumentsListAdapter adapter = new InstrumentsListAdapter(getActivity());
        setAdapter(adapter);
    }

    private boolean isSectionIndex (int index) {
        for (int anArray : sectionId) {
            if (anArray == index){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 for positions that are not headers; getView calls it only for header positions.
     */
    private int getSectionIndex(int position) {
        int sectionIndex = -1;
        for (int i = 0; i < sectionCount; i++) {
            if (sectionId[i] == position) {
                sectionIndex = i;
                break;
            }
        }
        return sectionIndex;
    }

    private void setNewInstrument () {

        if (currentSelection == null){
            return;
        }
        // Taken before the tuning is replaced so `countDiff` can compare the old and new string
        // counts.
        int stringCount = track.stringCount();
        track.setInstrGroup(currentSelection.get("soundbank"));
        // The soundbank name is looked up with spaces removed; if it is not found, the track keeps
        // its previous soundbank.
        Soundbank  soundbank = Conductor.soundBankByName(track.getInstrGroup().replace(" ", ""));
        if (soundbank != null) {
            track.setSoundbank(soundbank);
        }
        String typeValue =  currentSelection.get("defaultType");
        if (getContext() != null) {
            Hashtable<String, List<Hashtable<String, String>>> tunings =  GPXExporter.getTuningFromString(getContext());
            // The first tuning listed for the instrument's default type becomes the track's
            // tuning; its value is space-separated integers, and Integer.valueOf throws
            // NumberFormatException on any token that is not a number.
            if (tunings.containsKey(typeValue) && !tunings.get(typeValue).isEmpty()) {
                Hashtable<String, String> defaultTuning = tunings.get(typeValue).get(0);
                track.setTuningName(defaultTuning.get("name"));
                track.setInstrType(typeValue);
                String[] tuningValue = defaultTuning.get("tuning").split(" ");

                List<Integer> tuning = new ArrayList<>();
                for (String value : tuningValue) {
                    tuning.add(Integer.valueOf(value));
                }
                track.setTuning(tuning);
            }
        }
        Soundbank trackSoundbank = track.getSoundbank();
        if (trackSoundbank != null) {
            track.setName(trackSoundbank.getName());
        }

        // Positive when the new instrument has fewer strings. Example: 7 strings to 6 gives
        // countDiff 1, one removeStringAtIndex call with index 0, then updateNotesString with -1;
        // 4 to 6 gives -2, no removal, and updateNotesString with 2.
        int countDiff = stringCount - track.stringCount();
        boolean wasBass = false;
        boolean needRefresh = false;
        if (countDiff > 0){
            for (int i = 0; i < Math.abs(countDiff); i++) {
                NotePadEditManagement.removeStringAtIndex(track,i);
            }
            needRefresh = true;
        }
        if (Math.abs(countDiff) != 0) {
            NotePadEditManagement.updateNotesString(track,  -countDiff);
            needRefresh = true;
        }
        wasBass = track.isBass();
        // Bass status comes from the type's "bass" prefix, and the clef of staff 0 is adjusted
        // only when that status changes.
        track.setBass(track.getInstrType().startsWith("bass"));
        if (wasBass != track.isBass()){
            track.adjustBarsClefAtStaffIndex(0);
        }
        if (needRefresh && !forNewScore) {
            NotePadActivity activity = (NotePadActivity)getActivity();
            if (activity != null) {
                activity.refreshFretBoardImage();
                activity.refreshScoreView();
            }
        }
    }

    public  class InstrumentsListAdapter extends CustomArrayAdapter {

        private static final int VIEW_TYPE_INST = 1;

        public InstrumentsListAdapter(Context context) {
            super(context);
            viewTypeCount = 2;
            // The row count is fixed when the adapter is created, so it reflects the list built in
            // onCreate.
            viewCount = instrumentDisplayed != null ? instrumentDisplayed.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return isSectionIndex(position) ? 0 : VIEW_TYPE_INST;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled, so only instrument rows react to taps.
            return getItemViewType(position) != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (getItemViewType(position) == 0 ) {
                return buildSectionRow(getString(sectionNameId[getSectionIndex(position)]), sectionImageId[getSectionIndex(position)], convertView,  parent,  position)  ;
            }else {
                String label = ((Hashtable<String, String>) instrumentDisplayed.get(position)).get("soundbank");
                return buildInstrumentRow(label, parent,  position);
            }
        }


        private View buildInstrumentRow(String label, ViewGroup parent,  int position)  {

            Activity activity = (Activity) context;

            // Instrument rows are inflated fresh on every call; convertView is not reused here.
            View row = activity.getLayoutInflater().inflate(R.layout.check_and_label_row,  parent, false);
            TextView textLabel = (TextView)row.findViewById(R.id.check_and_label_Label);
            textLabel.setTextSize(17);

            if (getActivity() != null) {
                // The soundbank key is used as a string resource name; if no such resource exists,
                // the label keeps the layout's default text.
                int labelRessourceId = getResources().getIdentifier(label, "string", getActivity().getPackageName());
                if (labelRessourceId != 0) {
                    textLabel.setText(getString(labelRessourceId));
                }
            }
            ImageView checkImageview = (ImageView) row.findViewById(R.id.check_and_label_imageView);
            if (track.getInstrGroup().equals(label)) {
                checkImageview.setVisibility(View.VISIBLE);
                currentIndex = position;
            }else {
                checkImageview.setVisibility(View.INVISIBLE);
            }

            row.setOnClickListener(new OnInstrumentClickListener(position));

            return row;

        }

        public class OnInstrumentClickListener implements View.OnClickListener {

            private final int mPosition;

            OnInstrumentClickListener(int mPosition) {
                this.mPosition = mPosition;
            }

            @Override
            public void onClick(View v) {
                if (currentIndex != mPosition) {
                    currentSelection = (Hashtable<String, String>)instrumentDisplayed.get(mPosition);
                    InstrumentListFragment.this.setNewInstrument();
                    // Redraws every row so the check mark moves to the newly chosen instrument.
                    notifyDataSetChanged();
                }
            }

        }

    }

}
