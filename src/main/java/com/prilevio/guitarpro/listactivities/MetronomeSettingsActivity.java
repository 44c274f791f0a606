/*
 * Lists the metronome sound choices and lets the user pick one. Each row shows a name from
 * soundbanksId, with a check mark on the bank stored in GlobalSettings. Tapping a row stores that
 * index, applies it to the host PlayerActivity's conductor and refreshes the list. The fragment
 * then closes whether or not anything changed.
 */
package com.prilevio.guitarpro.listactivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.player.PlayerActivity;

public class MetronomeSettingsActivity extends CustomListFragment
{
	/**
	 * Array order defines bank numbers: list position, the value stored under PLAYER_SET_METRONOMEBANKID and the
	 * conductor's bank all use the same index, so reordering entries changes what saved values
	 * select.
	 */
	public static final int[] soundbanksId = new int[]
	{
		R.string.Default,
		R.string.Bongo,
		R.string.Claves,
		R.string.Cowbell,
		R.string.Hihat,
		R.string.Snare,
		};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setAdapter(new MetornomeSettingsListAdapter(getActivity()));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private class MetornomeSettingsListAdapter extends CustomArrayAdapter
	{
		public MetornomeSettingsListAdapter(Context context)
		{
			super(context);
			// One row per entry in soundbanksId, so the list position equals the bank index.
			viewCount = soundbanksId.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			if (convertView == null)
				convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.check_and_label_row, parent, false);

			final TextView labelTextView = convertView.findViewById(R.id.check_and_label_Label);
			labelTextView.setText(getString(soundbanksId[position]));

			final ImageView checkImageView = convertView.findViewById(R.id.check_and_label_imageView);
			// The check mark follows the stored setting, which is read again for each row.
			checkImageView.setVisibility(position == getMetronomeBank() ? View.VISIBLE : View.INVISIBLE);
			convertView.setOnClickListener(new OnSoundbankClickListener(position));
			return convertView;
		}

		public class OnSoundbankClickListener implements View.OnClickListener
		{
			private final int mPosition;

			OnSoundbankClickListener(int position) {
				this.mPosition = position;
			}

			public void onClick(View v)
			{
				PlayerActivity activity = (PlayerActivity)MetronomeSettingsActivity.this.getActivity();
				// Picking the bank already in use, or having no host activity, skips the write and
				// only closes the fragment.
				if (activity != null && activity.getConductor().getMetronomeBank() != mPosition)
				{
					// The choice is persisted first, then applied to the running conductor, so the
					// setting and playback stay in step.
					GlobalSettings.getInstance(activity).writeInt(GlobalSettings.PLAYER_SET_METRONOMEBANKID, mPosition);
					activity.getConductor().setMetronomeBank(mPosition);
					MetornomeSettingsListAdapter.this.notifyDataSetChanged();
				}
				// Runs after every tap, whether or not the bank changed.
				MetronomeSettingsActivity.this.dismiss();
			}
		}
	}

	public int getMetronomeBank()
	{
		// Falls back to bank 0, the Default entry, when there is no context or no stored value.
		return getContext() != null ? GlobalSettings.getInstance(getContext()).readInt(GlobalSettings.PLAYER_SET_METRONOMEBANKID, 0) : 0;
	}
}
