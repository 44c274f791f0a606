/*
 * Shows the title, album, artist and remarks of the view model's score as editable rows and writes
 * each edit back to the score by row index. On save, it mirrors the title into the stored notepad
 * record and asks the host to redraw. Its export menu offers two GPIF versions. The export runs on
 * a worker thread, then a result dialog on the UI thread offers to open the saved file. That
 * dialog's button handler reads the filename the worker left in a field. The host is cast to
 * NotePadActivity in several places, so this panel expects that host.
 */
package com.prilevio.guitarpro.notepad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.database.entity.NotePadEntity;
import com.prilevio.guitarpro.exporters.GPXExporter;
import com.prilevio.guitarpro.listactivities.ScoreInfoActivity;
import com.prilevio.guitarpro.scorestructure.Score;

public class NotePadInfoActivity extends ScoreInfoActivity implements DialogInterface.OnClickListener {

    /**
     * Written by performExport on the worker thread and read by onClick when the user confirms;
     * null until an export has saved a file, or when the save returned no name.
     */
    private String exportedFilename = null;

    /**
     * Labels in row order 0 to 3; this order must match scoreInfos and the index switch in
     * setScoreAttributes.
     */
    @Override
    protected int[] editTextString() {
        return new int[]{
          R.string.Title,
          R.string.Album,
          R.string.Artist,
          R.string.Remarks
        };
    }

    @Override
    protected String[] scoreInfos() {
        Score score = playerViewModel.getScore();
        // With no score there are no values to show, so an empty array is returned instead of
        // nulls.
        if (score == null) return new String[] { };
        return new String[] {
          score.getTitle(),
          score.getAlbum(),
          score.getArtist(),
          score.getComments()
        };
    }

    @Override
    protected void setScoreAttributes(final String value, final int index) {
        Score score = playerViewModel.getScore();
        if (score == null) return;
        // Index is the row position from editTextString; any index outside 0 to 3 is ignored.
        switch(index) {
            case 0: {
                score.setTitle(value);
                break;
            }

            case 1: {
                score.setAlbum(value);
                break;
            }

            case 2: {
                score.setArtist(value);
                break;
            }

            case 3: {
                score.setComments(value);
                break;
            }
        }
    }

    @Override
    public void saveChanges() {

        // get the edit info
        Score score = playerViewModel.getScore();
        if (score == null) return;

        // Work is done only when the inherited flag reports an edit.
        if (textHasChanged) {
            String scoreTitle = score.getTitle();
            // An empty title is replaced on the score itself by the localized placeholder, so the
            // score and the stored record carry the same title.
            if (score.getTitle().length() == 0) {
                scoreTitle = getString(R.string.UnknownTitle);
                score.setTitle(scoreTitle);
            }

            // Without a notepad record the edit stays only in the score and the failure is just
            // logged.
            NotePadEntity entity = playerViewModel.getNotePad();
            if (entity != null) {
                entity.setTitle(scoreTitle);
                playerViewModel.updateNotePad(entity);
            } else {
                Log.e("DB", "Unable to update notePad informations");
            }

            NotePadActivity notePadActivity = (NotePadActivity)getActivity();
            if (notePadActivity != null) {
                notePadActivity.refreshScoreInfos();
                notePadActivity.refreshScoreView();
            }
            // Cleared so a later save with no new edits skips the update and the refresh.
            textHasChanged = false;
        }

        if(needToInvalidatePreview)
            needToInvalidatePreview = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset is hidden for notepads, and the export button is relabelled to open the format
        // menu.
        binding.scoreFooter.resetButton.setVisibility(View.GONE);
        binding.scoreFooter.exportButton.setText(R.string.MoreExport);
    }

    @Override
    public View buildInfoRow(int position, View convertView, ViewGroup parent) {

        View view;
        if (null == convertView) {
            view = getActivity().getLayoutInflater().inflate(R.layout.notepad_score_info_row, parent, false);
        } else {
            view = convertView;
        }

        TextView editText = (TextView)view.findViewById(R.id.info_label);
        String label = getActivity().getString(editTextString()[position]);
        editText.setText(label);

        // Position 3 is the remarks row; it gets four lines of multi-line input that wraps instead
        // of scrolling sideways.
        if (position == 3) {
            // Remarks
            EditText inPlaceEditRemarks = (EditText)view.findViewById(R.id.info_editText);
            inPlaceEditRemarks.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inPlaceEditRemarks.setHorizontallyScrolling(false);
            inPlaceEditRemarks.setLines(4);
        }

        return view;
    }

    @Override
    public void displayExportDialog() {

        if (playerViewModel.getScore() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Set the dialog items
        CharSequence[] exportItems = {
            getString(R.string.GPExport),
            getString(R.string.GPXExport)
        };
        builder.setItems(exportItems, (dialog, which) -> {
            if (which == 0 || which == 1) {
                NotePadActivity notePadActivity = (NotePadActivity)getActivity();
                // Playback is paused before exporting the score.
                if (notePadActivity.isPlaying()) notePadActivity.pauseAudio();

                // Item 0 (GP) exports GPIF version 7 and item 1 (GPX) exports version 6.
                final int exportVersion = (which == 0) ? 7 : 6;
                // The export runs off the UI thread with the host taken here, since the panel may
                // be closed meanwhile; performExport shows the result dialog on the UI thread.
                new Thread(()-> performExport(exportVersion, notePadActivity)).start();
            }
        });

        // Display the dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int response) {

        // response is one of the constants
        if (response == DialogInterface.BUTTON_POSITIVE) {
            NotePadActivity notePadActivity = (NotePadActivity)getActivity();
            // The filename saved by the last export is handed to the host to open in the player.
            if (notePadActivity != null) notePadActivity.openPlayerAfterExport(exportedFilename);
            dialog.cancel();
        } else {
            dialog.dismiss();
        }
    }

    private void showAskDialog(boolean success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A non-null filename counts as success. The dialog cannot be dismissed by tapping
        // outside, so one of the two buttons, both routed to onClick, must be chosen.
        builder.setMessage(success ? R.string.GPXExportedAskToOpen : R.string.GPXExportError)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, this);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void performExport(int gpifVersion, NotePadActivity notePadActivity) {
        Score score = playerViewModel.getScore();
        if (score == null) return;
        // The exporter first builds the GPIF data from the score, then save writes it and returns
        // the filename that decides success.
        GPXExporter exporter = new GPXExporter(gpifVersion, notePadActivity);
        exporter.buildGPIF(score);
        String exportedFilename = exporter.save(notePadActivity);
        // The field is set before the dialog is posted, so onClick sees this export's filename.
        this.exportedFilename = exportedFilename;
        // The result dialog needs the panel, so it is shown only while the panel is still attached.
        notePadActivity.runOnUiThread(() -> {
            if (getActivity() != null) showAskDialog(exportedFilename != null);
        });
    }
}
