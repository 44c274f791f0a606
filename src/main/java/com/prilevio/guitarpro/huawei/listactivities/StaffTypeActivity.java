/*
 * Shows a list fragment for choosing how the current track is drawn. StaffTypeListAdapter builds
 * one row per entry of the two parallel arrays and shows the check image only on the row whose
 * enum name matches the stored setting. Tapping a different row asks the hosting PlayerActivity to
 * switch by index and refreshes the rows. Any tap then dismisses the fragment.
 */
package com.prilevio.guitarpro.huawei.listactivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.GlobalSettings;
import com.prilevio.guitarpro.huawei.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.huawei.fragments.CustomListFragment;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;
import com.prilevio.guitarpro.huawei.scorestructure.Score;

public class StaffTypeActivity extends CustomListFragment {

    /**
     * Parallel to trackRepresentationId: one index gives both a representation and its label
     * string. PlayerActivity.setTrackRepresentation receives that index, so both arrays must keep
     * the same order and length.
     */
    public final static Score.TrackRepresentation[] trackRepresentationValues = new Score.TrackRepresentation[]{Score.TrackRepresentation.TABLATURE, Score.TrackRepresentation.TABLATURE_AND_STANDARD, Score.TrackRepresentation.STANDARD, Score.TrackRepresentation.SLASH};
    public final static int[] trackRepresentationId = new int[]{R.string.Tablature, R.string.TablatureAndStandard, R.string.Standard, R.string.Slash};

    public class StaffTypeListAdapter extends CustomArrayAdapter {
        StaffTypeListAdapter(Context context) {
            super(context);
            // One row per representation; the count comes from the values array, not the label
            // array.
            this.viewCount = trackRepresentationValues.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int visibility = View.VISIBLE;
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
                rowView = inflater.inflate(R.layout.check_and_label_row, parent, false);
            }
            TextView TVLabel = rowView.findViewById(R.id.check_and_label_Label);
            TVLabel.setText(getString(trackRepresentationId[position]));
            ImageView imageView = rowView.findViewById(R.id.check_and_label_imageView);
            // Compares by enum name because the setting is read as a string; if nothing is stored,
            // the TABLATURE_AND_STANDARD row is checked.
            if (!getTrackRepresentation().equals(trackRepresentationValues[position].name())) {
                visibility = View.INVISIBLE;
            }
            imageView.setVisibility(visibility);
            // A fresh listener is set on every bind, so a recycled row always acts on its current
            // position.
            rowView.setOnClickListener(new OnTrackRepClickListener(position));
            return rowView;
        }

        public class OnTrackRepClickListener implements View.OnClickListener {
            private final int mPosition;

            OnTrackRepClickListener(int pos) {
                this.mPosition = pos;
            }

            @Override
            public void onClick(View arg0) {
                // Picking the entry that is already active changes nothing, but the list still
                // closes.
                if (!getTrackRepresentation().equals(trackRepresentationValues[mPosition].name())) {
                    PlayerActivity parentActivity = (PlayerActivity) StaffTypeActivity.this.getActivity();
                    if (parentActivity != null) {
                        parentActivity.setTrackRepresentation(mPosition);
                        StaffTypeListAdapter.this.notifyDataSetChanged();
                    }
                }
                StaffTypeActivity.this.dismiss();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter(new StaffTypeListAdapter(getActivity()));
    }

    /**
     * Returns the string stored under key 0, or the TABLATURE_AND_STANDARD name when it is unset
     * or the fragment has no context.
     */
    public String getTrackRepresentation() {
        String defaultTrackRepresentation = Score.TrackRepresentation.TABLATURE_AND_STANDARD.name();
        if (getContext() != null) {
            return GlobalSettings.getInstance(getContext()).readString(0, defaultTrackRepresentation);
        }
        return defaultTrackRepresentation;
    }
}
