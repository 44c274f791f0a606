package com.prilevio.guitarpro.notepad;

import static com.prilevio.guitarpro.notepad.EditorDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.guitarpro.R;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The library's notepad list: a score created from it opens in the editor with no dialog left
 * behind; renamed in the editor's info panel, it shows its new title in the list; and a swipe on
 * its row, once confirmed, deletes it with its file.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadListTest {

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Lays the list out until a row shows the title (or none does), and returns that row. */
    private static RecyclerView.ViewHolder rowShowing(RecyclerView list, String title, boolean present)
            throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder found = null;
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(p);
                if (row != null && shows(row.itemView, title)) found = row;
            }
            if ((found != null) == present) return found;
            Thread.sleep(25);
        }
        throw new AssertionError(title + (present ? " not shown" : " still shown"));
    }

    @Test
    public void createdRenamedInTheEditorThenDeletedFromTheList() throws Exception {
        EditorDriver d = new EditorDriver();
        assertNull(d.library.getSupportFragmentManager().findFragmentByTag(NotePadPropertiesActivity.class.getName()));
        assertEquals("New Song", d.score.getTitle());
        File file = d.editor.getFileStreamPath(d.score.getFilename());
        assertTrue(file.exists());
        d.editor.onOptionsItemSelected(new RoboMenuItem(R.id.info_item_menu));
        idle();
        DialogFragment info = (DialogFragment) d.editor.getSupportFragmentManager().findFragmentByTag(NotePadInfoActivity.TAG);
        ViewGroup table = info.requireView().findViewById(R.id.info_table);
        ((EditText) table.getChildAt(0).findViewById(R.id.info_editText)).setText("Renamed Song");
        info.dismiss();
        idle();
        d.controller.pause().stop().destroy();

        // back from the editor, the notepad list the score was created from
        RecyclerView list = d.notePadList().requireView().findViewById(R.id.song_recycler_view);
        RecyclerView.ViewHolder row = rowShowing(list, "Renamed Song", true);

        // the swipe the list's touch helper reports, then the confirmation
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(row, ItemTouchHelper.LEFT);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rowShowing(list, "Renamed Song", false);
        assertFalse(file.exists());
    }
}
