/*
 * Lists the three score sizes as checkable rows and applies the tapped one through the hosting
 * PlayerActivity. The stored size is read from GlobalSettings each time a row is drawn, and the
 * row whose index into scoreSizeId equals it shows the check mark.
 */
package com.prilevio.guitarpro.huawei.listactivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.GlobalSettings;
import com.prilevio.guitarpro.huawei.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.huawei.fragments.CustomListFragment;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;

public class ScoreSizeActivity extends CustomListFragment {

	// constants
	public static final int[] scoreSizeId = { R.string.Small, R.string.Medium, R.string.Large };


	/**
	 * viewCount is set to the number of labels, giving one row per entry of scoreSizeId. The row
	 * position is also the size value passed to setPartitionSize and compared with the setting.
	 */
	public class ScoreSizeListAdapter extends CustomArrayAdapter {
		public ScoreSizeListAdapter( Context context) {
			super(context);
			viewCount = scoreSizeId.length;
		}

		public class OnScoreSizeClickListener implements View.OnClickListener {
			private final int mPosition;

			OnScoreSizeClickListener(int position) {
				mPosition = position;
			}

			@Override
			public void onClick(View view) {
				// Tapping the already-checked size only closes the list. Otherwise the new size is
				// applied and the rows are redrawn so the check mark can move.
				if (getPartitionSize() != mPosition) {
					PlayerActivity playerActivity = (PlayerActivity) getActivity();
					if (playerActivity != null) {
						playerActivity.setPartitionSize(mPosition);
						notifyDataSetChanged();
					}
				}
				dismiss();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View returnedView = convertView;
			if (returnedView == null) {
				returnedView = ((Activity)context).getLayoutInflater().inflate(R.layout.check_and_label_row, parent, false);
			}
			TextView mTextView = returnedView.findViewById(R.id.check_and_label_Label);
			mTextView.setText(scoreSizeId[position]);

			ImageView checkImageView = returnedView.findViewById(R.id.check_and_label_imageView);
			checkImageView.setVisibility(position == getPartitionSize() ? View.VISIBLE : View.INVISIBLE);

			// A new listener is bound on every call because a reused row may now stand for another
			// position.
			OnScoreSizeClickListener onScoreSizeClickListener = new OnScoreSizeClickListener(position);
			returnedView.setOnClickListener(onScoreSizeClickListener);
			return returnedView;
		}
	}

	/**
	 * Returns 1, the Medium entry, when the fragment has no context. The same 1 is passed to
	 * readInt as its second argument.
	 */
	public int getPartitionSize() {
		if (getContext() != null) {
			// setting key 2 holds the partition size
			return GlobalSettings.getInstance(getContext()).readInt(2, 1);
		}
		return 1;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setAdapter(new ScoreSizeListAdapter(getActivity()));
	}
}
