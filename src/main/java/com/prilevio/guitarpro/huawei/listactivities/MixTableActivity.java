/*
 * Shows the player's mix table as a list: rows 0 and 2 are section headers, row 1 holds the
 * whole-score transposition slider, and each later row is one track. Every edit goes to the
 * PlayerViewModel shared with the host activity, and track rows also update their Track object
 * directly. The selected track is kept in playerTrackIndex. It is seeded from the host
 * PlayerActivity or from saved state, and it is pushed back to that activity when it changes. A
 * footer reset button, shown only while customizations exist, asks for confirmation and then
 * clears all of them through the view model.
 */
package com.prilevio.guitarpro.huawei.listactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.data.player.PlayerViewModel;
import com.prilevio.guitarpro.huawei.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.huawei.fragments.CustomListFragment;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;
import com.prilevio.guitarpro.huawei.scorestructure.Soundbank;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.views.LabelButton;

public class MixTableActivity extends CustomListFragment implements View.OnClickListener
{
	public static final String TAG = MixTableActivity.class.getName();
	OnMixTableTrackSelectedListener mListener;
	private Button resetButton;

	private PlayerViewModel playerViewModel;

	/**
	 * Index of the track marked with the check icon; it is saved under "trackIndex" so it survives
	 * recreation.
	 */
	private int playerTrackIndex = 0;

	/**
	 * Half the transposition range: the slider runs 0 to 24 and progress minus 12 gives the
	 * detune, so -12 to +12.
	 */
	private static final int detuneStep = 12;
	/**
	 * Number of list rows before the first track row (two headers plus the transposition row);
	 * converts between list position and track index.
	 */
	private static final int trackIndexStep = 3;

	private MixTableListAdapter adapter;

	private void initFromParentActivity()
	{
		// The cast assumes the host is a PlayerActivity; a null activity leaves the index at 0.
		PlayerActivity activity = (PlayerActivity)getActivity();
		if (activity != null)
			playerTrackIndex = activity.trackIndex();
	}

	private  void restoreFromSavedInstance(Bundle savedInstance)
	{
		// Reads the same key written by onSaveInstanceState, falling back to the first track.
		playerTrackIndex = savedInstance.getInt("trackIndex", 0);
	}

	public void updateResetButtonVisibility(boolean isCustomized)
	{
		// INVISIBLE rather than GONE keeps the footer's space reserved when the button is hidden.
		resetButton.setVisibility(isCustomized ? View.VISIBLE : View.INVISIBLE);
	}

	public interface OnMixTableTrackSelectedListener
	{
		void onMixTableTrackSelected(int index);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host must implement the listener so soundbank clicks can be forwarded; otherwise
		// attaching fails at once with a message naming the context.
		try
		{
			mListener = (OnMixTableTrackSelectedListener)context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString() + " must implement OnMixTableTrackSelectedListener" );
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Scoped to the activity, so the player and this fragment share one view model instance.
		playerViewModel = new ViewModelProvider(requireActivity()).get(PlayerViewModel.class);

		// The adapter reads the track count in its constructor, so the number of rows is fixed for
		// the life of this adapter.
		adapter = new MixTableListAdapter(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// This is to get track from parent activity
		if (savedInstanceState != null)
			restoreFromSavedInstance(savedInstanceState);
		else
			initFromParentActivity();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Activity parentActivity = getActivity();
		ListView listView = getList();
		if (parentActivity != null) {
			// The footer is added before setAdapter, as ListView requires on older Android
			// versions, and is passed as not selectable.
			ViewGroup footerLayout = (ViewGroup)parentActivity.getLayoutInflater().inflate(R.layout.mixtable_footer, listView, false);
			if (footerLayout != null)
				listView.addFooterView(footerLayout, null, false);
		}

		// The button is looked up through the list because it lives inside the footer, so this
		// depends on the footer added above.
		resetButton = (LabelButton)listView.findViewById(R.id.reset_button);
		resetButton.setText(getString(R.string.Reset));
		resetButton.setOnClickListener(this);
		setAdapter(adapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("trackIndex", playerTrackIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		// Refreshes the button and all rows on each return, so they reflect the view model's
		// current state.
		updateResetButtonVisibility(playerViewModel.hasCustomization());
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	public void doReset()
	{
		// Customizations are cleared first so the redrawn rows read the reset values.
		resetTracksCustomization();
		adapter.notifyDataSetChanged();
	}

	//--------------------------------------------Operations Logic Functions------------------------------------------------//
	//	Handling every MixTable operation
	//----------------------------------------------------------------------------------------------------------------------//

	public class onDialogClick implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int id)
		{
			// Only the positive button resets; the negative one closes the dialog and leaves every
			// setting as it was.
			if (id == DialogInterface.BUTTON_POSITIVE)
				doReset();
			else
				dialog.cancel();
		}
	}

	public void displayDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setMessage(R.string.ResetMixTable)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new onDialogClick())
			.setNegativeButton(android.R.string.cancel, new onDialogClick());
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void resetTracksCustomization()
	{
		playerViewModel.resetScoreAndTrackCustomizations();
		// Hidden directly, since after a full reset nothing is customized.
		updateResetButtonVisibility(false);
	}

	@Override
	public void onClick(View v)
	{
		// Only the reset button registers this fragment as its click listener, so any click here
		// is a reset request.
		displayDialog();
	}

	public class MixTableListAdapter extends CustomArrayAdapter
	{
		private static final int VIEW_TYPE_SECTION = 0,
							VIEW_TYPE_TRANSPOSITION = 1,
							VIEW_TYPE_MIXTABLE = 2;

		MixTableListAdapter(Context context) {
			super(context);

			viewTypeCount = 3;
			// Two headers and the transposition row come before the tracks; with 4 tracks the list
			// has 7 rows, and the tracks sit at positions 3 to 6.
			viewCount = playerViewModel.trackCount() + trackIndexStep;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked or selected.
			return getItemViewType(position) != VIEW_TYPE_SECTION;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position))
			{
				case VIEW_TYPE_SECTION:
					// Only positions 0 and 2 are headers, so anything other than 0 gets the tracks
					// title.
					String sectionTitle = getString(position == 0 ? R.string.Transposition : R.string.Tracks);
					convertView = buildSectionRow(sectionTitle, 0, convertView, parent, position);
					break;

				case VIEW_TYPE_TRANSPOSITION:
					convertView = buildTranspositionRow(convertView, parent, position);
					break;

				case VIEW_TYPE_MIXTABLE:
					// Position 3 maps to track 0, position 4 to track 1, and so on.
					convertView = buildMixTableRow(convertView, parent, position, position - trackIndexStep);
					break;
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			switch (position)
			{
				case 0:
				case 2:
					return VIEW_TYPE_SECTION;
				case 1:
					return VIEW_TYPE_TRANSPOSITION;

				default:
					return VIEW_TYPE_MIXTABLE;
			}
		}

		private View buildMixTableRow(View convertView, ViewGroup parent, int position, int trackIndex)
		{
			// A recycled view is kept only when the row above is also a track row, so the first
			// track row at position 3 always inflates a fresh layout.
			if (convertView == null || getItemViewType(position - 1) != VIEW_TYPE_MIXTABLE)
				convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.mixtable_list_item, parent, false);

			// When no track exists at that index, the row's contents are left untouched.
			Track track = playerViewModel.getTrack(trackIndex);
			if (track != null)
			{
				final TextView trackTextView = convertView.findViewById(R.id.trackTextView);
				trackTextView.setText(track.getName());

				final Soundbank soundbank = track.getSoundbank();
				((TextView)convertView.findViewById(R.id.soundbankTextView)).setText("");
				if (soundbank != null)
				{
					// The soundbank name is looked up as a string resource name; 0 means no such
					// resource, and the label stays empty.
					int soundbankTextId = getResources().getIdentifier(soundbank.getName(), "string", context.getPackageName());
					if (soundbankTextId != 0)
						((TextView)convertView.findViewById(R.id.soundbankTextView)).setText(getString(soundbankTextId));
				}

				final ImageView selectSoundbankImageView = convertView.findViewById(R.id.soundbankSelectImageView);
				// Drum kits get no soundbank picker; the hidden icon keeps its space in the row.
				if (track.isDrumkit())
					selectSoundbankImageView.setVisibility(View.INVISIBLE);
				else
				{
					selectSoundbankImageView.setVisibility(View.VISIBLE);
					selectSoundbankImageView.setOnClickListener(new onSoundbankCLicListener(trackIndex));
				}

				// Init the track volume seekbar and its listener
				final SeekBar trackSeekBar = convertView.findViewById(R.id.trackVolumeSeekBar);
				// Volume is stored as 0.0 to 1.0 and shown as 0 to 100, so 0.75 becomes progress
				// 75.
				trackSeekBar.setProgress((int)(track.getCurrentVolume() * 100));
				// Volume changes are committed only when the finger lifts; see OnSeekBarChange.
				trackSeekBar.setOnSeekBarChangeListener(new OnSeekBarChange(true, trackIndex));
				trackSeekBar.setMax(100);

				// Get the image views
				final ImageView trackCheckImageView = convertView.findViewById(R.id.trackCheckImageView);
				final ImageView trackSoloImageView = convertView.findViewById(R.id.soloTrackImageView);
				final ImageView trackMuteImageView = convertView.findViewById(R.id.muteTrackImageView);

				// Assign them the correct image
				int checkVisibility = View.INVISIBLE;
				// Only the currently selected track shows the check mark.
				if (trackIndex == playerTrackIndex)
					checkVisibility = View.VISIBLE;
				trackCheckImageView.setVisibility(checkVisibility);

				int soloImageId = track.isSolo() ? R.drawable.solo : R.drawable.solo_off;
				trackSoloImageView.setImageResource(soloImageId);

				int muteImageId = track.isMute() ? R.drawable.mute : R.drawable.mute_off;
				trackMuteImageView.setImageResource(muteImageId);

				// Assign listeners on solo and mute buttons
				trackSoloImageView.setOnClickListener(new onToggleItem(true, trackIndex));
				trackMuteImageView.setOnClickListener(new onToggleItem(false, trackIndex));

				// Tapping anywhere else on the row selects this track.
				convertView.setOnClickListener(new OnTrackChange(trackIndex));
			}
			return convertView;
		}

		public class OnTrackChange implements View.OnClickListener
		{
			private final int mPosition;
			public OnTrackChange(int position){
				this.mPosition = position;
			}
			public void onClick(View v) {
				// Clicking the track that is already selected does nothing, which avoids a redraw
				// and a call to the activity.
				if (playerTrackIndex == this.mPosition) return;
				playerTrackIndex = this.mPosition;
				// Redraws all rows so the check mark moves from the old track to the new one, then
				// tells the host which track is now active.
				MixTableListAdapter.this.notifyDataSetChanged();
				((PlayerActivity)getActivity()).setTrackIndex(playerTrackIndex);
			}
		}

		public class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener
		{
			/**
			 * True for a track volume bar, false for the transposition bar; mPosition only matters
			 * for volume.
			 */
			private final boolean isVolume;
			private final int mPosition;
			public OnSeekBarChange(boolean volume, int position)
			{
				this.isVolume = volume;
				this.mPosition = position;
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Transposition applies live while dragging; volume bars are ignored here.
				if (!isVolume)
				{
					// Example: progress 9 gives 9 - 12 = -3, shown as "-3"; progress 12 gives 0,
					// shown as "+0".
					int detune = seekBar.getProgress() - detuneStep;

					// The label is found through the list, so it is null when the transposition
					// row is not currently among the list's views.
					TextView label = getList().findViewById(R.id.seekBar_label);
					if (label != null)
						label.setText(String.format("%s%d", detune >= 0 ? "+" : "", detune));

					// The view model is written only when the value differs, since this callback
					// fires for every step of the drag.
					if (playerViewModel.getScoreDetune() != detune)
						playerViewModel.setScoreDetune(detune);
				}
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if (isVolume)
				{
					Track track = playerViewModel.getTrack(this.mPosition);
					// Example: progress 40 gives volume 0.4, which is written both to the Track
					// object and through the view model.
					float trackVolume = ((float)seekBar.getProgress() / 100);
					track.setCurrentVolume(trackVolume);
					playerViewModel.setTrackVolume(this.mPosition, trackVolume);
				}

				// Releasing any slider, whether volume or transposition, counts as a customization
				// and shows the reset button.
				updateResetButtonVisibility(true);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
		}

		public class onSoundbankCLicListener implements View.OnClickListener
		{
			private final int mPosition;
			public onSoundbankCLicListener(int position) {
				this.mPosition = position;
			}

			public void onClick(View v) {
				// Hands the track index to the host activity, which onAttach required to implement
				// the listener.
				mListener.onMixTableTrackSelected(this.mPosition);
			}
		}

		public class onToggleItem implements View.OnClickListener
		{
			private final boolean isForSolo;
			private final int trackIndex;
			public onToggleItem(boolean isForSolo, int trackIndex) {
				this.isForSolo = isForSolo;
				this.trackIndex = trackIndex;
			}

			public void onClick(View v) {
				final Track track = playerViewModel.getTrack(this.trackIndex);
				if (isForSolo) {
					// The new state is the negation of the track's current flag; the view model is
					// told first, then the Track object is flipped to match.
					playerViewModel.toggleSolo(this.trackIndex, !track.isSolo());
					track.setSolo(!track.isSolo());
				}
				else {
					playerViewModel.toggleMute(this.trackIndex, !track.isMute());
					track.setMute(!track.isMute());
				}

				// Shows the reset button, asks the activity to refresh its content, and redraws so
				// the solo or mute icon reflects the new state.
				updateResetButtonVisibility(true);
				((Activity)getActivity()).onContentChanged();
				MixTableListAdapter.this.notifyDataSetChanged();
			}
		}

		private View buildTranspositionRow(View convertView, ViewGroup parent, int position)
		{
			View row = convertView;
			// Position 1 always follows the header at position 0, so a non-null recycled view is
			// reused here.
			if (row == null || getItemViewType(position - 1) != VIEW_TYPE_SECTION)
			{
				LayoutInflater inflater =  ((Activity)context).getLayoutInflater();
				row = inflater.inflate(R.layout.transposition_layout, parent, false);
			}

			int trackDetune = playerViewModel.getScoreDetune();
            ((TextView)row.findViewById(R.id.seekBar_label)).setText((trackDetune >= 0 ? "+" : "") + trackDetune);

			SeekBar seekbar = row.findViewById(R.id.seekBar_seekbar);
			// The range is 0 to 24, centred on 12; a detune of -5 is set as progress 7.
			seekbar.setMax(detuneStep * 2);
            seekbar.setProgress(trackDetune + detuneStep);
			// The position is not used by the transposition bar, so 0 is passed.
			seekbar.setOnSeekBarChangeListener(new OnSeekBarChange(false, 0));
			return row;
		}
	}
}
