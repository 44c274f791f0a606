package com.prilevio.guitarpro.listactivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.data.player.PlayerViewModel;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Soundbank;
import com.prilevio.guitarpro.scorestructure.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This activity is the activity used to display all the available soundbanks (used as a sound for a
 * track)
 */
public class SoundbankChooserActivity extends CustomListFragment {
    /**
     * The number of sections, one is for one category
     */
    private final static int sectionCount = 13;
    /**
     * the track we want to display the soundbanks for
     */
    private Track track = null;
    /**
     * Fetched in onViewCreated and first used by a click on a soundbank row, so it is set before
     * any click can reach it.
     */
    PlayerViewModel playerViewModel;

    /**
     * A complete list with all soundbanks
     */
    private static ArrayList<Soundbank> soundbanks;

    /**
     * An array to reorganize the order of the soundbanks
     */
    private static final int[] order = new int[]{17, 17, 17, 17, 18, 18, 19, 20, 27, 27, 28, 29, 30, 31, 32, 33, 21, 21, 21, 21, 21, 22, 23, 24, 0, 1, 3, 4, 4, 5, 6, 6, 11, 12, 13, 14, 15, 15, 16, 16, 34, 35, 36, 37, 38, 39, 40, 41, 42, 42, 42, 42, 43, 43, 43, 44, 45, 46, 47, 48, 49, 50, 51, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 63, 63, 64, 65, 25, 25, 25, 25, 25, 25, 25, 25, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 7, 8, 8, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 78, 78, 78, 78, 78, 78, 78, 78, 9, 10, 2, 79, 80, 81, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82};

    /**
     * the displayed soundbank list a set of string is given to separate the different soundbanks
     */
    private ArrayList<Object> displayedBanks;

    /**
     * the index starting a new section
     */
    private int[] sectionId = null;

    /**
     * the name ids of each section
     */
    private final static int[] sectionNameId = new int[]{R.string.AcousticGuitars, R.string.ElectricGuitars,
	    R.string.ExoticGuitars, R.string.Basses, R.string.Keyboards, R.string.ChromaticPercussions,
	    R.string.StringOrchestra, R.string.Ensemble, R.string.Brass, R.string.Reed, R.string.Pipe,
	    R.string.Ethnic, R.string.Percussion};

    /**
     * The section image id
     */
    private final int[] sectionImageId = new int[]{R.drawable.bank_acoustic, R.drawable.bank_guitarelec, R.drawable.bank_exoticguitars,
	    R.drawable.bank_basses, R.drawable.bank_keyboards, R.drawable.bank_chromatic, R.drawable.bank_strings, R.drawable.bank_ensemble,
	    R.drawable.bank_brass, R.drawable.bank_reed, R.drawable.bank_pipe, R.drawable.bank_ethnics, R.drawable.bank_drumkits};

    /**
     * init the section ids, depending on the type of track we are working with, drumkit or no drumkit
     */
    private void initSectionIds() {
        // A missing track counts as a non-drum track.
        boolean isDrumTrack = ((track != null) && (track.isDrumkit()));
        if (!isDrumTrack) {
            // These are the list positions of the 13 headers after all inserts, counting earlier
            // headers. The gaps fix how many banks each category holds: 0 to 4 leaves rows 1-3 for
            // the first category.
            sectionId = new int[]{0, 4, 9, 14, 21, 32, 40, 49, 53, 61, 70, 77, 83};
        } else {
            // For drum tracks, headers fill positions 0-13 except 5, so the only bank row is
            // position 5, under the fifth header.
            sectionId = new int[]{0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13};
        }
    }

    /**
     * get the section index the position index is belonging to
     */
    private int getSectionIndex(int positionIndex) {
        // The loop is bounded by both sectionCount and the array length, so a shorter sectionId
        // cannot overrun.
        int secCount = sectionId.length;
        for (int i = 0; i < sectionCount; i++) {
            if ((i < secCount) && (sectionId[i] == positionIndex)) {
                return i;
            }
        }
        // -1 means the position is a bank row, not a header.
        return -1;
    }

    /**
     * check if a position is a section index
     */
    private boolean isSectionIndex(int positionIndex) {
        int secCount = sectionId.length;
        for (int i = 0; i < sectionCount; i++) {
            if ((i < secCount) && (sectionId[i] == positionIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * load all soundbanks for the track we are working with
     */
    private void loadSoundbanks() {
        // Without a list or a track, nothing is loaded.
        if ((soundbanks != null) && (track != null)) {
            int soundbankCount = Conductor.soundBankCount();
            Soundbank soundbank;
            for (int i = 0; i < soundbankCount; i++) {
                soundbank = Conductor.soundBankById(i);
                // Only banks whose drumkit flag matches the track's are kept, and null entries are
                // skipped.
                if ((soundbank != null) && (track.isDrumkit() == soundbank.isDrumkit())) {
                    soundbanks.add(soundbank);
                }
            }
        }
    }

    /**
     * compute the displayed bank list, we sort the soundbanks, we put them in the right order and
     * add the section strings
     */
    public void computeDisplayedBanks() {
        // soundbanks is static and shared, so it is cleared to keep repeated calls from adding
        // duplicates.
        soundbanks.clear();
        displayedBanks.clear();
        loadSoundbanks();

        // Sorts by the rank that order gives each MIDI instrument. getMidiInstr() must be a valid
        // index into order, or this throws. Ranks are small, so the subtraction cannot overflow.
        // Equal ranks keep load order because Collections.sort is stable.
        Comparator<Soundbank> comparator = (soundbank1, soundbank2) -> order[soundbank1.getMidiInstr()] - order[soundbank2.getMidiInstr()];
        // Sort the array
        Collections.sort(soundbanks, comparator);

        // We sort the soundbanks for a better clarity. First we display the acoustics, then the
        // electrics and so on...
        displayedBanks.ensureCapacity(soundbanks.size()
                + sectionCount);
        displayedBanks.addAll(soundbanks);

        // initSectionIds must run before the inserts, since they rely on the drum or non-drum
        // layout.
        if (sectionId == null) {
            initSectionIds();
        }

        // we put the section names
        int secCount = sectionId.length;
        for (int i = 0; i < sectionCount; i++) {
            if (i < secCount) {
                // Inserting in ascending order makes each sectionId value the header's final
                // position. The string only holds the slot; getView draws header text and image
                // from sectionNameId and sectionImageId by section index.
                displayedBanks.add(sectionId[i],
                        getString(sectionNameId[0]));
            }
        }
    }

    /**
     * called when the fragment is created, we read the arguments to get the original track, we init
     * the displayed list, soundbank list and the indexes
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The track must be read before initSectionIds, because it picks the layout.
            track = (Track) bundle.get("track");
        }
        displayedBanks = new ArrayList<>();
        soundbanks = new ArrayList<>();
        initSectionIds();
        computeDisplayedBanks();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter reads soundbanks.size() in its constructor, so it is created after onCreate
        // has filled the list.
        setAdapter(new SoundbankListAdapter(getActivity()));
    }

    /**
     * called when the fragment is destroyed, we release the displayed list and the soundbank list
     */
    @Override
    public void onDestroy() {
        displayedBanks = null;
        // Static field; getCount treats null as zero banks.
        soundbanks = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the soundbank change reaches the player's shared view model.
        playerViewModel = new ViewModelProvider(requireActivity()).get(PlayerViewModel.class);
    }

    public class SoundbankListAdapter extends CustomArrayAdapter {
        // the sound bank row view
        private static final int VIEW_TYPE_SOUNDBANK = 1;

        public SoundbankListAdapter(Context con) {
            super(con);
            // Type 0 is a header and type 1 is a soundbank row.
            viewTypeCount = 2;
            viewCount = soundbanks.size() + sectionCount;
        }

        @Override
        public int getCount() {
            int count;
            if (soundbanks != null) {
                count = soundbanks.size();
            } else {
                count = 0;
            }
            count += sectionCount;
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (isSectionIndex(position)) {
                return 0;
            }
            return VIEW_TYPE_SOUNDBANK;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked.
            return (getItemViewType(position) != 0);
        }

        @Override
        public @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View v;
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                int sectionIndex = getSectionIndex(position);
                String text = getString(sectionNameId[sectionIndex]);
                int imageId = sectionImageId[sectionIndex];
                v = buildSectionRow(text, imageId, convertView, parent, position);
            } else {
                Soundbank soundbank = (Soundbank) (displayedBanks.get(position));
                v = buildSoundbankRow(soundbank, convertView, parent, position);
            }
            return v;
        }

        /**
         * build the view for a soundbank row
         */
        private View buildSoundbankRow(Soundbank soundbank,
                                       View convertView, ViewGroup parent, int position) {
            View v;

            // A recycled view is reused only when the previous row is also a bank row. The first
            // bank under a header is always inflated fresh.
            if ((convertView == null)
                    || (getItemViewType(position - 1) != VIEW_TYPE_SOUNDBANK)) {
                LayoutInflater vi = ((Activity) context).getLayoutInflater();
                v = vi.inflate(R.layout.check_and_label_row, parent, false);
            } else {
                v = convertView;
            }

            TextView textView = v.findViewById(R.id.check_and_label_Label);
            textView.setTextSize(17);
            if (getActivity() != null) {
                // The bank name is looked up as a string resource name. If there is no match (id
                // 0), the text is not set.
                int textId = getResources().getIdentifier(soundbank.getName(), "string", getActivity().getPackageName());
                if (textId != 0) {
                    textView.setText(getString(textId));
                }
            }

            ImageView imageView = v.findViewById(R.id.check_and_label_imageView);
            // The check mark marks the track's current bank, compared by name; TextUtils.equals
            // accepts null names.
            if ((track.getSoundbank() != null)
                    && (TextUtils.equals(track.getSoundbank().getName(),
                    soundbank.getName()))) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

            v.setOnClickListener(new OnSoundbankClickListener(soundbank.getName()));

            return v;
        }

        @Override
        public int getViewTypeCount() {
            // Types 0 and 1, so 2.
            return VIEW_TYPE_SOUNDBANK + 1;
        }

        /**
         * A simple class to handle the action when clicking on a soundbank
         */
        public class OnSoundbankClickListener implements View.OnClickListener {
            private final String soundbankName;

            OnSoundbankClickListener(String name) {
                soundbankName = name;
            }

            @Override
            public void onClick(View view) {
                // Updates the shared model by track index, then the local track, so the check
                // marks move on redraw.
                playerViewModel.setTrackSoundbank(track.getIndex(), soundbankName);
                track.setSoundbank(Conductor.soundBankByName(soundbankName));
                notifyDataSetChanged();
            }
        }
    }

}
