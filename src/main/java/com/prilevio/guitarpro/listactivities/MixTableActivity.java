/*
 * Shows the mixing list for the loaded score: a transposition slider, then one row per track with
 * name, soundbank label, volume slider, and solo and mute toggles. The adapter lays rows out by
 * position: a header at 0, transposition at 1, a second header at 2 and tracks from 3, so track
 * index is position minus 3. Rows read from and write to the PlayerViewModel shared with the host
 * PlayerActivity, which must also implement OnMixTableTrackSelectedListener. A footer reset button
 * appears once anything is customized and, after a confirmation dialog, clears all customizations
 * and redraws the rows.
 */
package com.prilevio.guitarpro.listactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.data.player.PlayerViewModel;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.Soundbank;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.views.LabelButton;

public class MixTableActivity extends CustomListFragment implements View.OnClickListener {
	// Logging
	public static final String TAG = MixTableActivity.class.getName();

	/* Constants */
	private final static int trackIndexStep = 3;
	/**
	 * Offset between a detune value and the seek bar progress: -12 maps to 0 and +12 maps to 24,
	 * the bar's maximum.
	 */
	private final static int detuneStep = 12;

	/* Listener */
	OnMixTableTrackSelectedListener mListener;
	private Button resetButton;
	/**
	 * Selected track, marked with a check in its row; set in onCreate from saved state or the
	 * parent activity, and changed by OnTrackChange.
	 */
	private int playerTrackIndex = 0;
	private MixTableListAdapter adapter;
	private PlayerViewModel playerViewModel;

	private void initFromParentActivity() {
		// Leaves the index at 0 when no activity is attached yet.
		PlayerActivity parentActivity = (PlayerActivity) getActivity();
		if (parentActivity != null) {
			playerTrackIndex = parentActivity.trackIndex();
		}
	}

	private void restoreFromSavedInstance(Bundle savedInstance) {
		playerTrackIndex = savedInstance.getInt("trackIndex", 0);
	}

	public void updateResetButtonVisibility(boolean visible) {
		// INVISIBLE rather than GONE keeps the button's space in the footer while hidden.
		resetButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast fails at attach time with a message naming the context, rather than on the
		// first soundbank tap.
		try {
			mListener = (OnMixTableTrackSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context + " must implement OnMixTableTrackSelectedListener");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstance) {
		super.onViewCreated(view, savedInstance);
		// Activity-scoped, so this fragment shares state with the player; the adapter is built
		// after it because its constructor reads the track count.
		playerViewModel = new ViewModelProvider(requireActivity()).get(PlayerViewModel.class);
		adapter = new MixTableListAdapter(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		// A saved index wins over the parent activity's current track, and is set before the base
		// class runs its own creation.
		if (savedInstance != null) {
			restoreFromSavedInstance(savedInstance);
		} else {
			initFromParentActivity();
		}
		super.onCreate(savedInstance);
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
		Activity parentActivity = getActivity();
		ListView listview = getList();
		if (parentActivity != null) {
			// The footer holds the reset button; it is added as a non-selectable item, and before
			// setAdapter, the order ListView required on older platform versions.
			ViewGroup footer = (ViewGroup) parentActivity.getLayoutInflater().inflate(R.layout.mixtable_footer,
					listview, false);
			if (footer != null) {
				listview.addFooterView(footer, null, false);
			}
		}

		// Found through the list because the button sits in the footer added above.
		resetButton = (Button) ((LabelButton) listview.findViewById(R.id.reset_button));
		resetButton.setText(getString(R.string.Reset));

		resetButton.setOnClickListener(this);

		setAdapter(adapter);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putInt("trackIndex", playerTrackIndex);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onResume() {
		// The button and every row are rebuilt from the view model on each resume, so changes made
		// while paused show up.
		updateResetButtonVisibility(playerViewModel.hasCustomization());
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Called from the dialog's OK button: clears customizations, hides the button, then redraws
	 * every row from the reset model.
	 */
	public void doReset() {
		resetTracksCustomization();
		adapter.notifyDataSetChanged();
	}

	public void displayDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Non-cancelable, so the dialog closes only through OK or Cancel; both share one
		// onDialogClick that tells them apart by button id.
		builder.setMessage(R.string.ResetMixTable)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new onDialogClick())
				.setNegativeButton(android.R.string.cancel, new onDialogClick());
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void resetTracksCustomization() {
		playerViewModel.resetScoreAndTrackCustomizations();
		updateResetButtonVisibility(false);
	}

	/**
	 * Item count is fixed at construction; each row is built straight from the view model, by the
	 * type getItemViewType gives its position.
	 */
	public class MixTableListAdapter extends CustomArrayAdapter {
		private static final int VIEW_TYPE_SECTION = 0;
		private static final int VIEW_TYPE_TRANSPOSITION = 1;
		private static final int VIEW_TYPE_MIXTABLE = 2;

		MixTableListAdapter(Context context) {
			super(context);
			this.viewTypeCount = 3;
			// Example: a score with 4 tracks gives 7 rows, positions 3 to 6 showing tracks 0 to 3.
			this.viewCount = playerViewModel.trackCount() + trackIndexStep;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked or selected.
			return (getItemViewType(position) != VIEW_TYPE_SECTION);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			switch (getItemViewType(position)) {
				case VIEW_TYPE_SECTION:
					// Only positions 0 and 2 reach this case: 0 titles the transposition section,
					// 2 the tracks.
					String title = (position == 0 ? getString(R.string.Transposition) : getString(R.string.Tracks));
					v = buildSectionRow(title, 0, convertView, parent, position);
					break;
				case VIEW_TYPE_TRANSPOSITION:
					v = buildTranspositionRow(convertView, parent, position);
					break;
				case VIEW_TYPE_MIXTABLE:
					v = buildMixTableRow(convertView, parent, position, position - 3);
					break;
			}
			return v;
		}

		private View buildMixTableRow(View v, ViewGroup parent, int position, int trackIndex) {
			View view = v;
			// A recycled view is reused only when the row above is also a track row; position 3
			// follows a header, so it always inflates a fresh layout.
			if (view == null || this.getItemViewType(position - 1) != VIEW_TYPE_MIXTABLE) {
				view = ((Activity) this.context).getLayoutInflater().inflate(R.layout.mixtable_list_item, parent,
						false);
			}

			Track track = playerViewModel.getTrack(trackIndex);
			if (track != null) {
				// texts
				TextView trackTv = (TextView) view.findViewById(R.id.trackTextView);
				trackTv.setText(track.getName());
				Soundbank soundbank = track.getSoundbank();
				((TextView) view.findViewById(R.id.soundbankTextView)).setText("");
				if (soundbank != null) {
					// The soundbank name is looked up as a string resource name. When no such
					// resource exists, the label stays empty.
					int resId = getResources().getIdentifier(soundbank.getName(), "string", context.getPackageName());
					if (resId != 0) {
						TextView channelTv = (TextView) view.findViewById(R.id.soundbankTextView);
						channelTv.setText(getString(resId));
					}
				}

				ImageView imageView = (ImageView) view.findViewById(R.id.soundbankSelectImageView);

				// Drum kits get no soundbank picker, so only other tracks show the icon and get
				// the listener that forwards to the host.
				if (track.isDrumkit()) {
					imageView.setVisibility(View.INVISIBLE);
				} else {
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(new onSoundbankCLicListener(trackIndex));
				}

				SeekBar sb = (SeekBar) view.findViewById(R.id.trackVolumeSeekBar);
				// Volume is held as 0..1 and shown as 0..100: a volume of 0.75 gives progress 75.
				sb.setProgress((int) (track.getCurrentVolume() * 100));
				sb.setOnSeekBarChangeListener(new OnSeekBarChange(true, trackIndex));
				sb.setMax(100);

				// images
				ImageView trackCheck = (ImageView) view.findViewById(R.id.trackCheckImageView);
				ImageView solo = (ImageView) view.findViewById(R.id.soloTrackImageView);
				ImageView mute = (ImageView) view.findViewById(R.id.muteTrackImageView);

				// Only the row whose index equals playerTrackIndex shows the check mark.
				trackCheck.setVisibility(trackIndex == playerTrackIndex ? View.VISIBLE : View.INVISIBLE);
				solo.setImageResource(track.isSolo() ? R.drawable.solo : R.drawable.solo_off);
				mute.setImageResource(track.isMute() ? R.drawable.mute : R.drawable.mute_off);

				solo.setOnClickListener(new onToggleItem(true, trackIndex));
				mute.setOnClickListener(new onToggleItem(false, trackIndex));

				// on list selected
				view.setOnClickListener(new OnTrackChange(trackIndex));
			}

			return (view);
		}

		private View buildTranspositionRow(View v, ViewGroup parent, int position) {
			View view = v;
			// Position 1 always follows the header at 0, so any recycled view is reused here.
			if (view == null || this.getItemViewType(position - 1) != VIEW_TYPE_SECTION) {
				view = ((Activity) this.context).getLayoutInflater().inflate(R.layout.transposition_layout, parent,
						false);
			}

			int detune = playerViewModel.getScoreDetune();

			TextView textView = (TextView) view.findViewById(R.id.seekBar_label);
			// Zero and positive values get a plus sign: 3 shows +3, 0 shows +0, -5 shows -5.
			textView.setText(new StringBuilder().append(detune >= 0 ? "+" : "").append(detune).toString());
			SeekBar sb = (SeekBar) view.findViewById(R.id.seekBar_seekbar);
			sb.setMax(24);
			// Example: a detune of -3 gives progress 9 on the 0..24 bar.
			sb.setProgress(detune + detuneStep);
			// The listener reads its index only for volume bars, so 0 is passed for transposition.
			sb.setOnSeekBarChangeListener(new OnSeekBarChange(false, 0));
			return (view);
		}

		@Override
		public int getItemViewType(int position) {
			// Positions 0 and 2 are headers, 1 is transposition and every later position is a
			// track.
			if (position == 0 || position == 2) {
				return VIEW_TYPE_SECTION;
			} else if (position == 1) {
				return VIEW_TYPE_TRANSPOSITION;
			} else {
				return (VIEW_TYPE_MIXTABLE);
			}
		}

		/**
		 * Click handler for a row's solo icon (forSolo true) or mute icon.
		 */
		public class onToggleItem implements View.OnClickListener {
			private final boolean isForSolo;
			private final int trackIndex;

			public onToggleItem(boolean forSolo, int index) {
				isForSolo = forSolo;
				trackIndex = index;
			}

			@Override
			public void onClick(View v) {
				Track track = playerViewModel.getTrack(trackIndex);

				if (track != null) {
					if (isForSolo) {
						// The view model gets the negated state read before the track is flipped,
						// so both end on the same value; a muted track sends false, then becomes
						// unmuted.
						playerViewModel.toggleSolo(trackIndex, !track.isSolo());
						track.setSolo(!track.isSolo());
					} else {
						playerViewModel.toggleMute(trackIndex, !track.isMute());
						track.setMute(!track.isMute());
					}
					// Any toggle counts as a customization: the reset button shows and rows redraw
					// to swap the icons.
					updateResetButtonVisibility(true);
					getActivity().onContentChanged();
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Serves both bars: track volume when isVolume is true, with mPosition as the track index,
		 * otherwise score transposition.
		 */
		public class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener {
			private final boolean isVolume;
			private final int mPosition;

			public OnSeekBarChange(boolean volume, int position) {
				isVolume = volume;
				mPosition = position;
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Transposition updates while dragging: progress 15 gives a detune of +3, the
				// label is rewritten, and the view model is written only when the value differs.
				if (!isVolume) {
					int detune = seekBar.getProgress() - detuneStep;
					// The label is looked up through the whole list, and skipped when not found.
					TextView textView = (TextView) getList().findViewById(R.id.seekBar_label);
					if (textView != null) {
						textView.setText(String.format("%s%d", (detune >= 0 ? "+" : ""), detune));
					}
					if (playerViewModel.getScoreDetune() != detune) {
						playerViewModel.setScoreDetune(detune);
					}
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// do nothing
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Volume is committed only on release: progress 40 becomes 0.4, written to the
				// Track and to the view model.
				if (isVolume) {
					Track track = playerViewModel.getTrack(mPosition);

					if (track != null) {
						float volume = (float) seekBar.getProgress() / 100f;
						track.setCurrentVolume(volume);
						playerViewModel.setTrackVolume(mPosition, volume);
					}
				}
				// Releasing either bar shows the reset button, even if the value ended where it
				// started.
				updateResetButtonVisibility(true);
			}
		}

		public class onSoundbankCLicListener implements View.OnClickListener {
			private final int mPosition;

			public onSoundbankCLicListener(int position) {
				mPosition = position;
			}

			/**
			 * Passes the track index to the host activity, which handles the soundbank choice.
			 */
			public void onClick(View v) {
				mListener.onMixTableTrackSelected(mPosition);
			}
		}

		public class OnTrackChange implements View.OnClickListener {
			private final int mPosition;

			public OnTrackChange(int position) {
				mPosition = position;
			}

			public void onClick(View v) {
				// Tapping the selected track does nothing; otherwise the index changes, rows
				// redraw to move the check mark and the PlayerActivity gets the new track.
				if (playerTrackIndex == mPosition) {
					return;
				}
				playerTrackIndex = mPosition;
				notifyDataSetChanged();

				((PlayerActivity) getActivity()).setTrackIndex(playerTrackIndex);
			}
		}
	}

	public class onDialogClick implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			// OK resets; any other button only closes the dialog.
			if (id == DialogInterface.BUTTON_POSITIVE) {
				doReset();
			} else {
				dialog.cancel();
			}
		}
	}

	/*
	 * The activity must implement this interface so that it can receive callback when the track soundbank is selected
	 */
	public interface OnMixTableTrackSelectedListener {
		void onMixTableTrackSelected(int trackIndex);
	}

	@Override
	public void onClick(View v) {
		// The reset button is the only view this fragment registers on, so every click here asks
		// for reset confirmation.
		displayDialog();
	}
}
