/*
 * Shows chord diagrams for a track with a given spacing, both passed as fragment arguments.
 * onCreate reads the arguments, onCreateView inflates the view, onViewCreated pushes the values
 * into it, and onDestroy releases its conductor.
 */
package com.prilevio.guitarpro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.views.ChordDiagramsFragmentView;

public class ChordDiagramsFragment extends CustomListFragment {

    private Track track;
    private float interspace = 12;

    private ChordDiagramsFragmentView fragmentView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If no "track" entry is present, track stays null and null is passed to the view.
            track = (Track) bundle.get("track");
            // getFloat keeps the default of 12 when the bundle has no "interspace" entry.
            interspace = bundle.getFloat("interspace", interspace);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = (ChordDiagramsFragmentView) inflater.inflate(R.layout.chord_diagrams_fragment_layout, container, false);

        // In phone mode the view is wrapped in a FragmentView, which takes every touch.
        // fragmentView still points at the inner view, so onViewCreated configures it either way.
        if (PlayerActivity.deviceIsInPhoneMode()) {
            FragmentView view = new FragmentView(getActivity());
            view.addView(fragmentView);
            return view;
        } else {
            return fragmentView;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (fragmentView != null) {
            fragmentView.setInterspace(interspace);
            fragmentView.setTrack(track);
        }
    }

    @Override
    public void onDestroy() {
        // fragmentView is only set once onCreateView has run.
        if (fragmentView != null) {
            fragmentView.releaseConductor();
        }
        fragmentView = null;
        super.onDestroy();
    }
}
