/*
 * Shows a three-row pick list of score sizes and marks the row whose position matches the stored
 * PLAYER_SET_SCORESIZE value, read afresh on each call through getPartitionSize. Tapping a
 * different row hands that position to the host PlayerActivity and refreshes the rows. Every tap
 * closes the list.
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

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.player.PlayerActivity;

public class ScoreSizeActivity extends CustomListFragment {

    /**
     * Entry order matters: a row's position is the value stored under PLAYER_SET_SCORESIZE, so the stored
     * value must stay within 0..2.
     */
    public static final int[] scoreSizeId = {
            R.string.Small,
            R.string.Medium,
            R.string.Large
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ScoreSizeListAdapter adapter = new ScoreSizeListAdapter(getActivity());
        setAdapter(adapter);
    }

    /**
     * Returns 1 (Medium) when the fragment has no context. Otherwise it reads the setting again on
     * every call, so each row bind and click sees the current value.
     */
    public int getPartitionSize() {
        return getContext() != null
                ? GlobalSettings.getInstance(getContext()).readInt(GlobalSettings.PLAYER_SET_SCORESIZE, 1)
                : 1;
    }

    public class ScoreSizeListAdapter extends CustomArrayAdapter {

        public ScoreSizeListAdapter(Context context) {
            super(context);
            // The row count comes from the array length, so adding an entry to scoreSizeId needs
            // no change here.
            viewCount = ScoreSizeActivity.scoreSizeId.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // A recycled convertView is reused as is; only a null one is inflated.
            if (rowView == null) {
                // Get a new instance of the row layout view
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                rowView = inflater.inflate(R.layout.check_and_label_row, parent, false);
            }

            TextView tvLabel = rowView.findViewById(R.id.check_and_label_Label);
            tvLabel.setText(scoreSizeId[position]);

            ImageView ivCheckIndicator = rowView.findViewById(R.id.check_and_label_imageView);
            // With the stored value 1, only the Medium row at position 1 shows the check.
            // INVISIBLE keeps the icon's space so labels stay aligned.
            int visibility = (position == getPartitionSize()) ? ImageView.VISIBLE : ImageView.INVISIBLE;
            ivCheckIndicator.setVisibility(visibility);

            // Set the click listener for the row
            rowView.setOnClickListener(new OnScoreSizeClickListener(position));

            return rowView;
        }

        public class OnScoreSizeClickListener implements View.OnClickListener {

            private final int mPosition;

            OnScoreSizeClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View view) {

                // Tapping the row that is already selected changes nothing and only falls through
                // to dismiss.
                if (getPartitionSize() != mPosition) {
                    PlayerActivity activity = (PlayerActivity) getActivity();
                    if (activity != null) {
                        activity.setPartitionSize(mPosition);
                        // Rebinds the rows so each one reads getPartitionSize again for its check
                        // mark.
                        notifyDataSetChanged();
                    }
                }
                dismiss();
            }
        }
    }

}
