package com.prilevio.guitarpro.huawei.listactivities;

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

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.data.player.PlayerViewModel;
import com.prilevio.guitarpro.huawei.databinding.ScoreInfoLayoutBinding;
import com.prilevio.guitarpro.huawei.exporters.FileExportHelper;
import com.prilevio.guitarpro.huawei.fragments.CustomListFragment;
import com.prilevio.guitarpro.huawei.importers.ScoreInformations;
import com.prilevio.guitarpro.huawei.player.PlayerActivity;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.storage.FileListDataSource;

public class ScoreInfoActivity extends CustomListFragment implements View.OnClickListener {

	public static final String			TAG	= ScoreInfoActivity.class.getName();

	protected ScoreInfoLayoutBinding	binding;
	protected PlayerViewModel				playerViewModel;

	/**
	 * Label resources in row order. Each index must match setScoreInfos and the cases of
	 * setScoreAttributes, since all three use one position per field.
	 */
	protected int [] editTextString() {
		return new int [] { R.string.Title, R.string.Album, R.string.Artist, R.string.Lyrics, R.string.Music,
							R.string.CopyRighter, R.string.Tab };
	}

	/**
	 * Returns the current field values in the same order as editTextString, or an empty array when
	 * the view model has no score, which makes updateEditTexts skip filling.
	 */
	protected String [] setScoreInfos() {
		Score score = playerViewModel.getScore();
		if (score == null) return new String [0];
		return new String [] { score.getTitle(), score.getAlbum(), score.getArtist(),
								  score.getWords(), score.getMusic(), score.getCopyright(), score.getTab() };
	}

	/**
	 * Static, so shared by every instance of this fragment and kept across its recreation. Set by
	 * the field watchers and cleared by saveChanges and doReset.
	 */
	public static boolean needToInvalidatePreview = false;
	public static boolean textHasChanged = false;

	private void updateEditTexts() {
		String [] scoreInfos = setScoreInfos();
		if (scoreInfos.length == 0) return;
		for (int i = 0; i < editTextString().length; i++) {
			// Relies on buildTable having inserted the seven rows at indices 0 to 6, and on the
			// edit box being the second child of each row layout.
			EditText editText = (EditText) ((RelativeLayout) binding.infoTable.getChildAt(i)).getChildAt(1);
			// The previous watcher is kept in a view tag so it can be removed before setText.
			// Otherwise refilling the field would fire it, copy the same text back into the score
			// and mark the info as changed.
			Object oldWatcher = editText.getTag(R.id.info_editText);
			if (oldWatcher instanceof TextWatcher) editText.removeTextChangedListener((TextWatcher) oldWatcher);
			editText.setText(scoreInfos[i]);
			editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			// A fresh watcher is attached only after the text is set, so only later changes to the
			// field reach the score.
			TextWatcher watcher = new EditTextWatcher(i);
			editText.setTag(R.id.info_editText, watcher);
			editText.addTextChangedListener(watcher);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = ScoreInfoLayoutBinding.inflate(inflater, container,false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		playerViewModel = new ViewModelProvider(requireActivity()).get(PlayerViewModel.class);

		Button resetButton = binding.scoreFooter.resetButton;
		Button exportButton = binding.scoreFooter.exportButton;
		// Scores whose isFromMSB is true get no click listeners on either button, and the buttons
		// are hidden.
		if (playerViewModel.getScore() != null && playerViewModel.getScore().isFromMSB()) {
			resetButton.setVisibility(View.GONE);
			exportButton.setVisibility(View.GONE);
		} else {
			resetButton.setOnClickListener(this);
			exportButton.setOnClickListener(this);
		}

		buildTable();
	}

	@Override
	public void onResume() {
		binding.infoTable.requestFocus();
		// Refills the fields on each resume from the score the view model holds at that moment.
		updateEditTexts();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saving here means edits are pushed to the view model each time the fragment stops, not
		// only when it is destroyed.
		saveChanges();
	}

	public void saveChanges() {
		Score score = playerViewModel.getScore();
		if (score == null) return;
		if (textHasChanged) {
			textHasChanged = false;
			ScoreInformations scoreInformations = new ScoreInformations();
			// Empty title, album and artist are replaced by the localized unknown placeholders in
			// the record sent to the view model, while the Score itself keeps the empty strings.
			// For example, a cleared title field is saved as the UnknownTitle string.
			scoreInformations.setTitle      ( score.getTitle()  .equals("") ?   getString(R.string.UnknownTitle)   : score.getTitle());
			scoreInformations.setAlbum      ( score.getAlbum()  .equals("") ?   getString(R.string.UnknownAlbum)   : score.getAlbum());
			scoreInformations.setArtist     ( score.getArtist() .equals("") ?   getString(R.string.UnknownArtist)  : score.getArtist());
			scoreInformations.setCopyright  ( score.getCopyright());
			scoreInformations.setTabber     ( score.getTab());
			scoreInformations.setLyricsWriter(score.getWords());
			scoreInformations.setMusicWriter( score.getMusic());
			playerViewModel.updateScoreInformations(scoreInformations);
			// The cast assumes the hosting activity is a PlayerActivity, which is then asked to
			// refresh its score infos.
			PlayerActivity playerActivity = (PlayerActivity) getActivity();
			if (playerActivity != null) {
				playerActivity.refreshScoreInfos();
			}
		}
		if (needToInvalidatePreview) {
			needToInvalidatePreview = false;
		}
	}

	protected class EditTextWatcher implements TextWatcher {
		private final int mPosition;

		EditTextWatcher(int position) {
			mPosition = position;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Edits to scores whose isFromMSB is true are ignored, matching the disabled fields.
			if (playerViewModel.getScore() !=null && playerViewModel.getScore().isFromMSB()) return;

			setScoreAttributes(s.toString(), mPosition);
			ScoreInfoActivity.textHasChanged = true;
			// Positions 0 and 2 are title and artist, the only fields that set
			// needToInvalidatePreview.
			if((mPosition == 0)|( mPosition == 2)) needToInvalidatePreview = true;
		}
	}

	public void buildTable() {
		int rowPosition = 0;
		for (int i = 0; i < editTextString().length; i++) {
			View infoRow = buildInfoRow(i, null, null);
			binding.infoTable.addView(infoRow, rowPosition);
			rowPosition++;
		}
	}

	public View buildInfoRow(int position, View convertView, ViewGroup parent) {
		// Returns null while the fragment is not attached to an activity.
		if (getActivity() == null) return null;
		View infoView = convertView;

		if (infoView == null) {
			infoView = getActivity().getLayoutInflater().inflate(R.layout.score_info_row, parent, false);
		}

		TextView textView = infoView.findViewById(R.id.info_label);
		textView.setText(getActivity().getString(editTextString()[position]));
		Score score = playerViewModel.getScore();
		// Without a score the row keeps its label, and its edit box is left in the layout's
		// default state.
		if (score == null) return infoView;
		EditText editText = infoView.findViewById(R.id.info_editText);
		editText.setEnabled(!score.isFromMSB());

		if( (position == 5) && ( score.isFromMSB())) {
			editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			editText.setHorizontallyScrolling(false);
			editText.setLines(2);
		}
		return infoView;
	}

	/**
	 * One listener class serves both dialogs. isExport chooses whether the positive button sends
	 * the score by mail or runs doReset; any other button cancels the dialog.
	 */
	public class onDialogClick implements DialogInterface.OnClickListener {
		private final boolean isExport;

		onDialogClick(boolean value) {
			isExport = value;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			if (i == DialogInterface.BUTTON_POSITIVE) {
				if (isExport && (getActivity() != null)) {
					FileExportHelper.sendGPFileByMail(playerViewModel.getScore(), getActivity());
				} else {
					doReset();
				}
			} else dialogInterface.cancel();
		}
	}

	public void displayExportDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the dialog closes only through its two buttons.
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
		if (score == null) return;

		// Reads the stored information for the score's file again. A null result leaves the score
		// and the fields unchanged.
		ScoreInformations scoreInfos = FileListDataSource.scoreInformationForFile(score.getFilename(),
																							  playerViewModel.getApplication());
		if (scoreInfos == null) return;
		playerViewModel.resetScoreInformations(scoreInfos);
		score.setTitle      (scoreInfos.getTitle());
		score.setAlbum      (scoreInfos.getAlbum());
		score.setArtist     (scoreInfos.getArtist());
		score.setCopyright  (scoreInfos.getCopyright());
		// Field names differ between the two types: lyrics writer maps to words, music writer to
		// music and tabber to tab.
		score.setWords      (scoreInfos.getLyricsWriter());
		score.setMusic      (scoreInfos.getMusicWriter());
		score.setTab        (scoreInfos.getTabber());
		// The flag is cleared afterwards, so onStop does not save the reset values again as an
		// edit.
		updateEditTexts();

		PlayerActivity playerActivity =  (PlayerActivity) getActivity();
		if (playerActivity != null) {
			playerActivity.refreshScoreInfos();
		}
		textHasChanged = false;
	}

	/**
	 * Writes one field by row position, using the order of editTextString. Positions outside 0 to
	 * 6 are ignored.
	 */
	protected void setScoreAttributes( String attributeValue, int position) {
		Score score = playerViewModel.getScore();
		if (score == null) return;

		switch (position) {
			case 0: score.setTitle(attributeValue);     break;
			case 1: score.setAlbum(attributeValue);     break;
			case 2: score.setArtist(attributeValue);    break;
			case 3: score.setWords(attributeValue);    	break;
			case 4: score.setMusic(attributeValue);  	break;
			case 5: score.setCopyright(attributeValue); break;
			case 6: score.setTab(attributeValue);       break;
			default:                                    break;
		}
	}

	@Override
	public void onClick(View view) {
		// Each button opens a confirmation dialog, and nothing changes until that dialog's
		// positive button is pressed.
		if (view.getId() == R.id.reset_button) displayResetDialog();
		if (view.getId() == R.id.export_button) displayExportDialog();
	}
}
