package com.prilevio.guitarpro.listactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.data.player.PlayerViewModel;
import com.prilevio.guitarpro.databinding.ScoreInfoLayoutBinding;
import com.prilevio.guitarpro.exporters.FileExportHelper;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.storage.FileListDataSource;

public class ScoreInfoActivity extends CustomListFragment implements View.OnClickListener {
	/* Logging */
	public static final String TAG = ScoreInfoActivity.class.getName();

	/**
	 * Static, so shared by every instance; set by EditTextWatcher, cleared by saveChanges and
	 * doReset.
	 */
	public static boolean textHasChanged = false;
	public static boolean needToInvalidatePreview = false;
	protected PlayerViewModel playerViewModel;
	protected ScoreInfoLayoutBinding binding;

	/**
	 * Label ids in row order; index i matches scoreInfos and setScoreAttributes, e.g. 3 is lyrics,
	 * held as the score's words.
	 */
	protected int[] editTextString() {
		int idEditText[] = new int[]{
				R.string.Title,
				R.string.Album,
				R.string.Artist,
				R.string.Lyrics,
				R.string.Music,
				R.string.CopyRighter,
				R.string.Tab
		};

		return idEditText;
	}

	protected String[] scoreInfos() {
		Score score = playerViewModel.getScore();
		// With no score an empty array comes back, and updateEditTexts leaves the fields as they
		// are.
		if (score == null) {
			return new String[]{};
		}

		String infos[] = new String[]{
				score.getTitle(),
				score.getAlbum(),
				score.getArtist(),
				score.getWords(),
				score.getMusic(),
				score.getCopyright(),
				score.getTab()
		};

		return infos;
	}

	private void updateEditTexts() {
		String infos[] = scoreInfos();
		for (int i = 0; i < editTextString().length; i++) {
			// Row i is the table's i-th child as inserted by buildTable, with its edit text as the
			// row's second child.
			RelativeLayout row = (RelativeLayout) binding.infoTable.getChildAt(i);
			EditText editText = (EditText) row.getChildAt(1);
			// The old watcher is removed before setText, so loading values does not mark text as
			// changed and watchers don't pile up across resumes.
			if (editText.getTag(R.id.info_editText) instanceof TextWatcher) {
				editText.removeTextChangedListener((TextWatcher) editText.getTag(R.id.info_editText));
			}
			if (i < infos.length) {
				editText.setText(infos[i]);
			}
			// Disable input suggestions
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
					| (editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE));
			// Set the edit text input watcher
			EditTextWatcher watcher = new EditTextWatcher(i);
			editText.addTextChangedListener(watcher);
			editText.setTag(R.id.info_editText, watcher);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = ScoreInfoLayoutBinding.inflate(inflater, container, false);
		View view = binding.getRoot();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		playerViewModel = new ViewModelProvider(requireActivity()).get(PlayerViewModel.class);
		// buildTable runs after the view model is obtained because buildInfoRow reads the score
		// from it.
		Button resetButton = binding.scoreFooter.resetButton;
		Button exportButton = binding.scoreFooter.exportButton;
		if (playerViewModel.getScore() != null && playerViewModel.getScore()
				.isFromMSB()) {
			// "Reset" & "Export" buttons are not displayed if the score is from MSB
			resetButton.setVisibility(View.GONE);
			exportButton.setVisibility(View.GONE);
		} else {
			resetButton.setOnClickListener(this);
			exportButton.setOnClickListener(this);
		}
		// Build the info rows
		buildTable();
	}

	@Override
	public void onResume() {
		// The table takes focus, and fields are refilled from the score on each resume.
		binding.infoTable.requestFocus();
		updateEditTexts();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Edits are pushed once the base class has handled the stop.
		saveChanges();
	}

	public void saveChanges() {
		Score score = playerViewModel.getScore();
		if (score == null) {
			return;
		}

		// if there was any changes, push them to the player view model
		if (textHasChanged) {
			// Values come from the Score, already updated by the watchers; an empty title, album
			// or artist becomes a placeholder only in the info sent, while the Score keeps the
			// empty string.
			ScoreInformations newScoreInfo = new ScoreInformations();
			newScoreInfo.setTitle(score.getTitle()
					.equals("") ? getString(R.string.UnknownTitle) : score.getTitle());
			newScoreInfo.setAlbum(score.getAlbum()
					.equals("") ? getString(R.string.UnknownAlbum) : score.getAlbum());
			newScoreInfo.setArtist(score.getArtist()
					.equals("") ? getString(R.string.UnknownArtist) : score.getArtist());
			newScoreInfo.setCopyright(score.getCopyright());
			newScoreInfo.setTabber(score.getTab());
			newScoreInfo.setLyricsWriter(score.getWords());
			newScoreInfo.setMusicWriter(score.getMusic());
			playerViewModel.updateScoreInformations(newScoreInfo);
			PlayerActivity playerActivity = (PlayerActivity) getActivity();
			if (playerActivity != null) {
				playerActivity.refreshScoreInfos();
			}
			textHasChanged = false;
		}

		if (needToInvalidatePreview) {
			needToInvalidatePreview = false;
		}
	}

	public void buildTable() {
		View infoRow;

		// Rows are inserted at index i so child order matches editTextString, which
		// updateEditTexts relies on.
		for (int i = 0; i < editTextString().length; i++) {
			infoRow = buildInfoRow(i, null, null);
			binding.infoTable.addView(infoRow, i);
		}
	}

	public View buildInfoRow(int position, View view, ViewGroup parent) {
		View v = view;
		// Returns null when detached, since inflating and reading strings need the activity.
		if (getActivity() == null) {
			return (null);
		}
		if (v == null) {
			v = getActivity().getLayoutInflater().inflate(R.layout.score_info_row, parent, false);
		}

		TextView tv = (TextView) v.findViewById(R.id.info_label);
		tv.setText(getActivity().getString(editTextString()[position]));

		Score score = playerViewModel.getScore();
		if (score != null) {
			EditText et = (EditText) v.findViewById(R.id.info_editText);
			// Fields are disabled for MSB and locked scores; with no score they stay as inflated.
			et.setEnabled(isInteractionEnabled());

			if (position == 5 && score.isFromMSB()) {
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE); // Multiline
				et.setHorizontallyScrolling(false);
				et.setLines(2);
			}
		}

		return (v);
	}

	public void displayExportDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Both buttons share an onDialogClick with isExport true; OK sends, Cancel closes.
		builder.setMessage(R.string.SendByMail)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new onDialogClick(true))
				.setNegativeButton(android.R.string.cancel, new onDialogClick(true));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void displayResetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.ResetMixTable)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new onDialogClick(false))
				.setNegativeButton(android.R.string.cancel, new onDialogClick(false));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void doReset() {
		Score score = playerViewModel.getScore();
		if (score == null)
			return;
		// Reads the information stored for the score's file; when none is found nothing is
		// restored.
		ScoreInformations savedInfos =
				FileListDataSource.scoreInformationForFile(score.getFilename(), playerViewModel.getApplication());
		if (savedInfos == null)
			return;
		playerViewModel.resetScoreInformations(savedInfos);
		// The Score is updated field by field to match the restored info, so the refill below
		// shows it.
		score.setTitle(savedInfos.getTitle());
		score.setAlbum(savedInfos.getAlbum());
		score.setArtist(savedInfos.getArtist());
		score.setCopyright(savedInfos.getCopyright());
		score.setWords(savedInfos.getLyricsWriter());
		score.setMusic(savedInfos.getMusicWriter());
		score.setTab(savedInfos.getTabber());

		// update the EditText fields
		updateEditTexts();

		PlayerActivity parentActivity = (PlayerActivity) getActivity();
		if (parentActivity != null) {
			parentActivity.refreshScoreInfos();
		}
		// Cleared last, so saveChanges does not push the restored values again.
		textHasChanged = false;
	}

	protected void setScoreAttributes(String string, int position) {
		Score score = playerViewModel.getScore();
		if (score == null)
			return;
		// Same order as editTextString; other positions are ignored.
		switch (position) {
			case 0:
				score.setTitle(string);
				break;
			case 1:
				score.setAlbum(string);
				break;
			case 2:
				score.setArtist(string);
				break;
			case 3:
				score.setWords(string);
				break;
			case 4:
				score.setMusic(string);
				break;
			case 5:
				score.setCopyright(string);
				break;
			case 6:
				score.setTab(string);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Both ids are checked, so a click from any other view does nothing.
		if (v.getId() == R.id.reset_button) {
			displayResetDialog();
		}
		if (v.getId() == R.id.export_button) {
			displayExportDialog();
		}
	}

	/**
	 * Score info fields are not editable for MSB scores or scores with lock type 1 or 2
	 */
	private boolean isInteractionEnabled() {
		Score score = playerViewModel.getScore();
		if (score == null) {
			return (false);
		}
		// Any lock type other than 1 or 2 leaves a non-MSB score editable.
		return (!score.isFromMSB() && score.getLockType() != 2 && score.getLockType() != 1);
	}

	/* Text Edit items */
	protected class EditTextWatcher implements TextWatcher {
		/**
		 * Row index of the field this watcher writes.
		 */
		private final int mPosition;

		EditTextWatcher(int position) {
			mPosition = position;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// MSB scores are not edited
			if (playerViewModel.getScore() != null &&
					playerViewModel.getScore()
							.isFromMSB()) {
				return;
			}
			// Each edit reaches the Score at once and is flagged for saveChanges; title and artist
			// edits also set needToInvalidatePreview.
			setScoreAttributes(s.toString(), mPosition);
			textHasChanged = true;
			switch (mPosition) {
				case 0: // Title
				case 2: // Artist
					needToInvalidatePreview = true;
					break;
			}
		}
	}

	public class onDialogClick implements DialogInterface.OnClickListener {
		/**
		 * True makes OK send the file by mail; false makes OK restore the stored info.
		 */
		private final boolean isExport;

		onDialogClick(boolean isExport) {
			this.isExport = isExport;
		}

		public void onClick(DialogInterface dialog, int id) {
			if (id == DialogInterface.BUTTON_POSITIVE) {
				// The export branch needs an attached activity and sends only when a score exists;
				// every other OK goes to doReset.
				if (isExport && getActivity() != null) {
					Score score = playerViewModel.getScore();
					if (score != null)
						FileExportHelper.sendGPFileByMail(score, playerViewModel.getOriginalFilename(), getActivity());
				} else {
					doReset();
				}

			} else {
				dialog.cancel();
			}
		}
	}
}
