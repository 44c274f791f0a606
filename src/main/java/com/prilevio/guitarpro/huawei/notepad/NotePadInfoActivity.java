/*
 * Shows and edits four text fields of the score held by playerViewModel, and exports that score to
 * a file. setScoreInfos supplies the values and setScoreAttributes writes an edit back by row
 * number; both use the row order of editTextString. saveChanges copies the title to the stored
 * notepad entry and asks the host NotePadActivity to redraw. An export runs on a new thread that
 * builds and saves the file, then gives that thread a Looper so it can show a result dialog.
 * Dismissing that dialog quits the Looper, which lets the thread finish.
 */
package com.prilevio.guitarpro.huawei.notepad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.database.entity.NotePadEntity;
import com.prilevio.guitarpro.huawei.exporters.GPXExporter;
import com.prilevio.guitarpro.huawei.listactivities.ScoreInfoActivity;
import com.prilevio.guitarpro.huawei.scorestructure.Score;

/**
 * Displays and edits the notepad score informations (title, album, artist, remarks)
 * and exports the score.
 */
public class NotePadInfoActivity extends ScoreInfoActivity implements DialogInterface.OnClickListener
{
    /**
     * Set by the export thread in performExport and read by onClick when OK is pressed; null when
     * the save returned null.
     */
    private String exportedFilename = null;

    /**
     * Label string ids in row order: 0 title, 1 album, 2 artist, 3 remarks. buildInfoRow,
     * setScoreInfos and setScoreAttributes all rely on this order.
     */
    protected int[] editTextString(){return new int[]{ R.string.Title, R.string.Album, R.string.Artist, R.string.Remarks };};

    protected String[] setScoreInfos()
    {
        Score score = playerViewModel.getScore();
        // With no score loaded the fields list is empty.
        if (score == null)
            return new String[0];

        return new String[]{
                score.getTitle(),
                score.getAlbum(),
                score.getArtist(),
                score.getComments()
        };
    }

    protected void setScoreAttributes(String newInfo, int rowNumber)
    {
        Score score = playerViewModel.getScore();
        if (score == null)
            return;

        // Row numbers outside 0-3 change nothing.
        switch (rowNumber)
        {
            case 0:
                score.setTitle(newInfo);
                break;
            case 1:
                score.setAlbum(newInfo);
                break;
            case 2:
                score.setArtist(newInfo);
                break;
            case 3:
                score.setComments(newInfo);
                break;
        }
    }

    /**
     * Save the edited title to the notepad entry and refresh the score view
     * of NotePadActivity.
     */
    public void saveChanges()
    {
        Score score = playerViewModel.getScore();
        if (score == null)
            return;

        // textHasChanged is an inherited flag; without an edit, neither the notepad entry nor the
        // host view is touched.
        if (textHasChanged)
        {
            String title = score.getTitle();
            // A blank title becomes the localized UnknownTitle string in both the score and the
            // notepad entry. For example, clearing the title gives length 0, so both receive that
            // string.
            if (score.getTitle().length() == 0)
            {
                title = getString(R.string.UnknownTitle);
                score.setTitle(title);
            }

            // A missing notepad entry is only logged; the score keeps the new title in memory.
            NotePadEntity notePadEntity = playerViewModel.getNotePad();
            if (notePadEntity != null)
            {
                notePadEntity.setTitle(title);
                playerViewModel.updateNotePad(notePadEntity);
            }
            else
                Log.e("DB", "Unable to update notePad informations");

            // The host is assumed to be a NotePadActivity; getActivity is null once the panel is
            // detached.
            NotePadActivity notePadActivity = (NotePadActivity) getActivity();
            if (notePadActivity != null)
                notePadActivity.refreshScoreView();
        }

        if (needToInvalidatePreview)
        {
            needToInvalidatePreview = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Reset is hidden and the export button is relabelled for the notepad.
        this.binding.scoreFooter.resetButton.setVisibility(View.GONE);
        this.binding.scoreFooter.exportButton.setText(R.string.MoreExport);
    }

    public View buildInfoRow(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null) {
            LayoutInflater mInflater = getActivity().getLayoutInflater();
            row = mInflater.inflate(R.layout.notepad_score_info_row, parent, false);
        }
        TextView label1 = (TextView) row.findViewById(R.id.info_label);
        label1.setText(getActivity().getString(editTextString()[position]));

        // Row 3 is remarks: a wrapping, four-line, multi-line field instead of a single scrolling
        // line.
        if (position == 3)
        {
            EditText inputText = (EditText) row.findViewById(R.id.info_editText);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputText.setHorizontallyScrolling(false);
            inputText.setLines(4);
        }
        return row;
    }

    public void displayExportDialog()
    {
        Score score = playerViewModel.getScore();
        if (score == null)
            return;

        AlertDialog.Builder pickTypeDialogBuilder = new AlertDialog.Builder(getContext());
        pickTypeDialogBuilder.setItems(new CharSequence[]{
            getString( R.string.GPExport ),
            getString( R.string.GPXExport )
        }, (dialog, index) -> {
            // The first item (GPExport) exports GPIF version 7 and the second (GPXExport) version
            // 6.
            if (index == 0 || index == 1) {
                NotePadActivity notePadActivity = (NotePadActivity) getActivity();
                // Playback is paused before the export thread starts.
                if (notePadActivity.isPlaying()) {
                    notePadActivity.pauseAudio();
                }
                final int versionToExport = index == 0 ? 7 : 6;
                // The host is taken here, since the panel may be closed while the export runs.
                Thread mStartExport = new Thread(() -> performExport(versionToExport, notePadActivity));
                mStartExport.start();
            }
        });

        AlertDialog pickTypeDialog = pickTypeDialogBuilder.create();
        pickTypeDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // OK opens the exported file through the host; any other button just dismisses.
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                NotePadActivity notePadActivity = (NotePadActivity) getActivity();
                if (notePadActivity != null)
                    notePadActivity.openPlayerAfterExport(exportedFilename);
                dialog.cancel();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Show question dialog.
     */
    private void showAskDialog(boolean hasSucceeded)
    {
        AlertDialog.Builder mExportDialogBuilder = new AlertDialog.Builder( getActivity());

        mExportDialogBuilder
                .setMessage(hasSucceeded ? R.string.GPXExportedAskToOpen : R.string.GPXExportError)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);

        AlertDialog mExportDialog = mExportDialogBuilder.create();
        // The dialog is created on the export thread, so this quits that thread's Looper. That
        // ends the Looper.loop call in performExport.
        mExportDialog.setOnDismissListener(d -> {
            Looper looper = Looper.myLooper();
            if (looper != null)
                looper.quit();
        });
        mExportDialog.show();
    }

    /**
     * Export the score to the selected format.
     */
    private void performExport(int gpifVersion, NotePadActivity notePadActivity)
    {
        Score score = playerViewModel.getScore();
        if (score == null)
            return;

        // The exporter builds the GPIF from the score and then saves it. A null path marks failure
        // and selects the error message in showAskDialog.
        GPXExporter exporter = new GPXExporter(gpifVersion, notePadActivity);
        exporter.buildGPIF(score);
        String savedFilePath = exporter.save(notePadActivity);
        exportedFilename = savedFilePath;

        // display dialog message, which needs the panel still attached
        if (getActivity() == null)
            return;
        // Looper.loop blocks this worker thread until the dismiss listener quits the Looper.
        Looper.prepare(); // needed for a new thread to display a message
        showAskDialog(savedFilePath != null);
        Looper.loop();
        Looper myLooper = Looper.myLooper();
        if(myLooper != null)
            myLooper.quit();
    }
}
