/*
 * Shows the chord diagrams of one track. onCreate reads the track and spacing from the arguments,
 * onCreateView inflates the diagram view, and onViewCreated passes both values to it, so the view
 * exists before it is configured. onDestroy releases the view's conductor and drops the reference.
 */
package com.prilevio.guitarpro.huawei.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.views.ChordDiagramsFragmentView;

public class ChordDiagramsFragment extends CustomListFragment {

    private float interspace=12f;
    private Track track;

    private ChordDiagramsFragmentView fragmentView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args=getArguments();
        if(args!=null){
            track=(Track)args.get("track");
            // getFloat keeps the default of 12 when the arguments bundle has no
            // "interspace".
            interspace=args.getFloat("interspace", interspace);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = (ChordDiagramsFragmentView) inflater.inflate(R.layout.chord_diagrams_fragment_layout, container, false);
        // In phone mode the diagram view is wrapped in a FragmentView, which lays it out and takes
        // every touch that reaches it. Otherwise the inflated view is returned as is.
        if(PlayerActivity.deviceIsInPhoneMode()) {
            FragmentView view=new FragmentView(getActivity());
            view.addView(fragmentView);
            return view;
        }
        else
            return fragmentView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(fragmentView!=null) {
            fragmentView.setInterspace(interspace);
            fragmentView.setTrack(track);
        }
    }

    @Override
    public void onDestroy() {
        // fragmentView is null when onCreateView never ran.
        if(fragmentView!=null)
            fragmentView.releaseConductor();
        // Cleared so that a destroyed fragment keeps no reference to its view.
        fragmentView=null;
        super.onDestroy();
    }

}
