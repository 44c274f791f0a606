package com.prilevio.guitarpro.notepad;

import static com.prilevio.guitarpro.notepad.EditorDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.exporters.GPXExporter;
import com.prilevio.guitarpro.notepad.lists.InstrumentListFragment;
import com.prilevio.guitarpro.notepad.lists.StringsListFragment;
import com.prilevio.guitarpro.notepad.lists.TuningPresetListFragment;
import com.prilevio.guitarpro.notepad.lists.TuningSettingListFragment;
import com.prilevio.guitarpro.rse.ConductorTest;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.testsupport.ShadowPcmAudioTrack;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The editor's track properties as a user changes them from the menu: capo, tempo, a tuning
 * preset, the string count and the instrument, each read from the app's data files.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadPropertiesTest {

    private static List<Integer> pitches(String tuning) {
        List<Integer> list = new ArrayList<>();
        for (String pitch : tuning.split(" ")) list.add(Integer.parseInt(pitch));
        return list;
    }

    private static Fragment shown(EditorDriver d, String tag) {
        idle();
        Fragment fragment = d.editor.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }

    /** The row a list fragment's ListView shows at that position, clicked. */
    private static void clickRow(Fragment list, int position) {
        ListView view = list.requireView().findViewById(android.R.id.list);
        view.getAdapter().getView(position, null, view).performClick();
        idle();
    }

    /** A button of the tuning list's row at that position (the tone row, or a string's row). */
    private static void tuneButton(Fragment list, int position, int button) {
        ListView view = list.requireView().findViewById(android.R.id.list);
        view.getAdapter().getView(position, null, view).findViewById(button).performClick();
        idle();
    }

    private static int rowLabelled(Fragment list, String part) {
        ListView view = list.requireView().findViewById(android.R.id.list);
        ListAdapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView label = adapter.getView(i, null, view).findViewById(R.id.check_and_label_Label);
            if (label != null && label.getText().toString().contains(part)) return i;
        }
        throw new AssertionError("no row " + part);
    }

    @Test
    public void capoTempoTuningStringsAndInstrument() throws Exception {
        EditorDriver d = new EditorDriver();
        Track track = d.score.getTrackByIndex(0);
        Hashtable<String, List<Hashtable<String, String>>> tunings = GPXExporter.getTuningFromString(d.editor);
        d.editor.onOptionsItemSelected(new RoboMenuItem(R.id.mixtable_item_menu));
        Fragment properties = shown(d, NotePadPropertiesActivity.TAG);
        ViewGroup table = properties.requireView().findViewById(R.id.setting_table);

        View capo = table.getChildAt(NotePadPropertiesActivity.CAPO_ROW_INDEX);
        capo.findViewById(R.id.tuningPlus).performClick();
        capo.findViewById(R.id.tuningPlus).performClick();
        assertEquals(2, track.getCapo());

        SeekBar tempo = table.getChildAt(NotePadPropertiesActivity.TEMPO_ROW_INDEX).findViewById(R.id.seekBar_seekbar);
        tempo.setProgress(17);
        assertEquals(100, d.score.tempo());

        // the tuning row, its current tuning, then the second preset for a six-string guitar
        table.getChildAt(NotePadPropertiesActivity.TUNING_ROW_INDEX).performClick();
        Fragment tuning = shown(d, TuningSettingListFragment.class.getName());
        clickRow(tuning, 1);
        clickRow(shown(d, TuningPresetListFragment.class.getName()), 1);
        Hashtable<String, String> preset = tunings.get("gtr6").get(1);
        assertEquals(pitches(preset.get("tuning")), track.getTuning());
        assertEquals(preset.get("name"), track.getTuningName());

        // the whole tuning a half step down is no preset; then the low string up a tone is one
        tuneButton(tuning, 4, R.id.tuningMinus);
        assertEquals("Custom", track.getTuningName());
        tuneButton(tuning, 11, R.id.tuningPlus);
        tuneButton(tuning, 11, R.id.tuningPlus);
        preset = tunings.get("gtr6").get(2);
        assertEquals(pitches(preset.get("tuning")), track.getTuning());
        assertEquals(preset.get("name"), track.getTuningName());

        // seven strings: a low string is added, the note stays on its string
        d.keys(R.id.nkbFret5);
        int string = d.beat(0, 0).getNotes().get(0).getString();
        table.getChildAt(NotePadPropertiesActivity.STRING_ROW_INDEX).performClick();
        Fragment strings = shown(d, StringsListFragment.class.getName());
        clickRow(strings, rowLabelled(strings, "7"));
        assertEquals(7, track.stringCount());
        assertEquals(pitches(tunings.get("gtr7").get(0).get("tuning")), track.getTuning());
        assertEquals(string + 1, d.beat(0, 0).getNotes().get(0).getString());

        table.getChildAt(NotePadPropertiesActivity.INSTRUMENT_ROW_INDEX).performClick();
        Fragment instruments = shown(d, InstrumentListFragment.class.getName());
        clickRow(instruments, rowLabelled(instruments, "Bass"));
        assertTrue(track.isBass());
        assertTrue(track.getInstrGroup().contains("Bass"));
        assertEquals(pitches(tunings.get(track.getInstrType()).get(0).get("tuning")), track.getTuning());
    }

    /** Seven strings where the score opened with six: the note that moves to the top string is heard. */
    @Test
    @Config(shadows = ShadowPcmAudioTrack.class)
    public void aNoteOnAnAddedStringSoundsInTheSameSession() throws Exception {
        EditorDriver d = new EditorDriver();
        // A (440 Hz) on the high E string, and a second beat so that the score plays
        d.keys(R.id.nkbPadUp, R.id.nkbPadUp, R.id.nkbPadUp, R.id.nkbFret5, R.id.nkbPadRight, R.id.nkbPadLeft);
        d.editor.onOptionsItemSelected(new RoboMenuItem(R.id.mixtable_item_menu));
        ViewGroup table = shown(d, NotePadPropertiesActivity.TAG).requireView().findViewById(R.id.setting_table);
        table.getChildAt(NotePadPropertiesActivity.STRING_ROW_INDEX).performClick();
        Fragment strings = shown(d, StringsListFragment.class.getName());
        clickRow(strings, rowLabelled(strings, "7"));
        assertEquals(6, d.beat(0, 0).getNotes().get(0).getString());
        d.editor.onBackPressed();
        idle();
        d.editor.onBackPressed();
        idle();

        ShadowPcmAudioTrack.reset();
        NotePadPlaybackTest.press(d.editor.findViewById(R.id.playSelectButton));
        short[] pcm = ShadowPcmAudioTrack.await(8000);
        NotePadPlaybackTest.press(d.editor.findViewById(R.id.playSelectButton));
        assertEquals(440, ConductorTest.pitch(pcm, 1000, 5000), 15);
    }
}
