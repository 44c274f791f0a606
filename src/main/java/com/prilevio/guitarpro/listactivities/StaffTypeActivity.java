/*
 * Shows the four staff notations as checkable rows and lets the user pick one for the player. Two
 * parallel arrays are indexed by row position: one holds the label string, the other the enum
 * value whose name is compared with the notation stored in GlobalSettings under
 * PLAYER_SET_NOTATIONS. A row's check image is visible only when that stored name matches its
 * value. Clicking a row that is not already chosen hands its position to the hosting
 * PlayerActivity and refreshes the list, and every click then dismisses the fragment.
 */
package com.prilevio.guitarpro.listactivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.Score.TrackRepresentation;

/**
 * Activity used to choose the staff type of a track
 */
public class StaffTypeActivity extends CustomListFragment {
    /**
     * Row labels, kept in the same order as trackRepresentationValues; reordering one array
     * without the other would label rows with the wrong notation.
     */
    public static final int[] trackRepresentationId = {R.string.Tablature,
            R.string.TablatureAndStandard, R.string.Standard,
            R.string.Slash};
    public static final TrackRepresentation[] trackRepresentationValues = {TrackRepresentation.TABLATURE,
            TrackRepresentation.TABLATURE_AND_STANDARD,
            TrackRepresentation.STANDARD, TrackRepresentation.SLASH};

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter(new StaffTypeListAdapter(getActivity()));
    }

    public String getTrackRepresentation() {
        String defType = TrackRepresentation.TABLATURE_AND_STANDARD.name();
        if (getContext() != null) {
            // When nothing is stored, or there is no context, the TABLATURE_AND_STANDARD name is
            // returned, so that row shows as checked by default.
            return GlobalSettings.getInstance(getContext()).readString(GlobalSettings.PLAYER_SET_NOTATIONS, defType);
        }
        return defType;
    }

    public class StaffTypeListAdapter extends CustomArrayAdapter {
        StaffTypeListAdapter(Context context) {
            super(context);
            // One row per notation value, four rows in all.
            viewCount = trackRepresentationValues.length;
        }

        @Override
        public @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View v;

            // Every row uses the same layout, so any recycled view can be reused as is.
            if (convertView == null) {
                LayoutInflater vi = ((Activity) context).getLayoutInflater();
                v = vi.inflate(R.layout.check_and_label_row, parent,
                        false);
            } else {
                v = convertView;
            }

            TextView textView = v.findViewById(R.id.check_and_label_Label);
            textView.setText(getString(trackRepresentationId[position]));

            ImageView imageView = v.findViewById(R.id.check_and_label_imageView);
            // The setting is read again for each row bound, so the check mark follows the latest
            // stored value after notifyDataSetChanged.
            if (!getTrackRepresentation().equals(trackRepresentationValues[position].name())) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

            v.setOnClickListener(new OnTrackRepClickListener(position));

            return v;
        }

        /**
         * A simple class to handle the action when clicking on a track representation
         */
        public class OnTrackRepClickListener implements View.OnClickListener {
            private final int mPosition;

            OnTrackRepClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View view) {
                // Clicking the row that is already checked skips the update but still dismisses
                // below.
                if (!getTrackRepresentation().equals(trackRepresentationValues[mPosition].name())) {
                    PlayerActivity playerActivity = (PlayerActivity) getActivity();
                    if (playerActivity != null) {
                        // The row index is passed rather than the enum value.
                        playerActivity.setTrackRepresentation(mPosition);
                        notifyDataSetChanged();
                    }
                }
                // Runs in every case, even when there is no hosting PlayerActivity.
                dismiss();
            }
        }
    }
}
