/*
 * Opens a score in the player with PlayerActivityTest's helpers and then drives more of the menu's
 * dialogs. These are the mix table's soundbank chooser, score info with its share action and
 * read-only mode, chord diagrams with their audition, and PDF export. Each dialog is a fragment
 * found by its tag in the player's support fragment manager once the looper has run. Sound is
 * judged by the RMS of PCM captured by ShadowPcmAudioTrack, and PDF output by the page bitmaps
 * ShadowBitmapPdfDocument collects. Before each test the singletons are reset and FileProvider's
 * static cache is emptied.
 */
package com.prilevio.guitarpro.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.fragments.ChordDiagramsFragment;
import com.prilevio.guitarpro.listactivities.MixTableActivity;
import com.prilevio.guitarpro.listactivities.ScoreInfoActivity;
import com.prilevio.guitarpro.listactivities.SoundbankChooserActivity;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Chord;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.testsupport.ShadowBitmapPdfDocument;
import com.prilevio.guitarpro.testsupport.ShadowPcmAudioTrack;
import com.prilevio.guitarpro.testsupport.TestScores;
import com.prilevio.guitarpro.views.ChordDiagramView;
import com.prilevio.guitarpro.views.ChordDiagramsFragmentView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** More dialogs of the player's menu: soundbanks, score info sending and store lock, chord diagrams, PDF export. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmAudioTrack.class)
public class PlayerDialogsMoreTest {

    @Before
    public void freshStart() throws Exception {
        // Reuses PlayerActivityTest's singleton reset through a throwaway instance. sCache is a
        // private static map inside FileProvider, so it is reached by reflection and cleared. That
        // way this test's application gets a provider built anew.
        new PlayerActivityTest().freshStart();
        // the FileProvider keeps the folders of the first test that used it; each test has its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static String libraryFile() throws Exception {
        // init prepares the application model before FileListDataSource.addData stores the test
        // score under the title Two Notes. The returned name is what open then hands to
        // openDocument.
        ApplicationModel.getInstance(RuntimeEnvironment.getApplication()).init();
        return FileListDataSource.addData(TestScores.gpx(TestScores.GPIF), "Two Notes",
                RuntimeEnvironment.getApplication());
    }

    /**
     * Clicks the info menu item, runs the main thread's queue, and returns the fragment tagged
     * ScoreInfoActivity.TAG, or null if no such fragment was added.
     */
    static ScoreInfoActivity openInfo(PlayerActivity player) {
        shadowOf(player).clickMenuItem(R.id.info_item_menu);
        PlayerActivityTest.runUi();
        return (ScoreInfoActivity) player.getSupportFragmentManager().findFragmentByTag(ScoreInfoActivity.TAG);
    }

    /**
     * Each row of info_table is a ViewGroup, and child 1 of the row is the value view the tests
     * check. Row 0 is the title field.
     */
    static View field(ScoreInfoActivity info, int row) {
        TableLayout fields = info.requireView().findViewById(R.id.info_table);
        return ((ViewGroup) fields.getChildAt(row)).getChildAt(1);
    }

    @Test
    public void theSoundbankChooserGivesTheTrackTheBankTapped() throws Exception {
        // The mix table is opened from the menu, then the soundbank icon in list row 3 is tapped
        // to open the chooser.
        PlayerActivity player = PlayerActivityTest.open(libraryFile());
        shadowOf(player).clickMenuItem(R.id.mixtable_item_menu);
        PlayerActivityTest.runUi();
        MixTableActivity mixTable = (MixTableActivity) player.getSupportFragmentManager().findFragmentByTag(MixTableActivity.TAG);
        ListView tracks = mixTable.requireView().findViewById(android.R.id.list);
        tracks.getAdapter().getView(3, null, tracks).findViewById(R.id.soundbankSelectImageView).performClick();
        PlayerActivityTest.runUi();
        SoundbankChooserActivity chooser = (SoundbankChooserActivity) player.getSupportFragmentManager()
                .findFragmentByTag(SoundbankChooserActivity.class.getName());
        ListView banks = chooser.requireView().findViewById(android.R.id.list);
        // row 0 heads the acoustic guitars; a bank row without the check mark is not the track's
        String before = player.getScore().getTrackByIndex(0).getSoundbank().getName();
        // Row 0 is a heading, so the search starts at row 1. A visible check mark marks the
        // track's current bank, and the loop walks past such rows to the first unchecked one.
        int row = 1;
        while (banks.getAdapter().getView(row, null, banks).findViewById(R.id.check_and_label_imageView)
                .getVisibility() == View.VISIBLE) {
            row++;
        }
        banks.getAdapter().getView(row, null, banks).performClick();
        PlayerActivityTest.runUi();
        // After the tap, the track's bank name must differ from before, and the tapped row must
        // now show the check mark.
        assertNotEquals(before, player.getScore().getTrackByIndex(0).getSoundbank().getName());
        assertEquals(View.VISIBLE, banks.getAdapter().getView(row, null, banks)
                .findViewById(R.id.check_and_label_imageView).getVisibility());
    }

    @Test
    public void scoreInfoSendsTheFileThroughTheFileProviderAndLocksFieldsOfStoreScores() throws Exception {
        // The file is a library entry, so its title field starts enabled. The export button first
        // asks for confirmation, and only its positive button goes on to share the file.
        String file = libraryFile();
        PlayerActivity player = PlayerActivityTest.open(file);
        ScoreInfoActivity info = openInfo(player);
        assertTrue(field(info, 0).isEnabled());
        info.requireView().findViewById(R.id.export_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerActivityTest.runUi();
        // The started intent is a chooser wrapping ACTION_SEND. Its stream URI must carry the
        // app's FileProvider authority.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.prilevio.guitarpro.fileprovider", uri.getAuthority());
        byte[] sent;
        try (InputStream in = player.getContentResolver().openInputStream(uri)) {
            sent = in.readAllBytes();
        }
        byte[] stored;
        try (InputStream in = FileListDataSource.fileInputStream(player.getApplication(), player.getScore().getFilename())) {
            stored = in.readAllBytes();
        }
        // The bytes read back through the content URI must equal the stored file's bytes exactly.
        assertArrayEquals(stored, sent);
        // Back closes the info fragment, so the next openInfo builds a new one that reads the
        // store flag.
        player.onBackPressed();
        PlayerActivityTest.runUi();

        // a store score: read-only, and it can be neither reset nor sent
        player.getScore().setFromMSB(true);
        // After setFromMSB(true), the new info fragment must disable the title and hide both the
        // export and the reset buttons.
        info = openInfo(player);
        assertFalse(field(info, 0).isEnabled());
        assertEquals(View.GONE, info.requireView().findViewById(R.id.export_button).getVisibility());
        assertEquals(View.GONE, info.requireView().findViewById(R.id.reset_button).getVisibility());
    }

    @Test
    public void scoreInfoFieldsTakeTextInput() throws Exception {
        ScoreInfoActivity info = openInfo(PlayerActivityTest.open(libraryFile()));
        // Only the input class bits are compared, so flags held in the other bits of the input
        // type do not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((EditText) field(info, 0)).getInputType() & InputType.TYPE_MASK_CLASS);
    }

    /**
     * Builds a chord with one map per entry of frets. Each map holds the string number, counted
     * from 0, and the fret, both as strings, and the string count equals the number of frets
     * given. For example, chord("E", 0, 0, 1, 2, 2, 0) yields six maps, the third being {string=2,
     * fret=1}.
     */
    private static Chord chord(String name, int... frets) {
        Chord chord = new Chord();
        chord.setName(name);
        chord.setStringCount(frets.length);
        for (int string = 0; string < frets.length; string++) {
            chord.getFrets().add(Map.of("string", String.valueOf(string), "fret", String.valueOf(frets[string])));
        }
        return chord;
    }

    /**
     * Collects ChordDiagramViews depth first in child order. The children of a ChordDiagramView
     * itself are not searched.
     */
    private static void diagrams(View v, List<ChordDiagramView> found) {
        if (v instanceof ChordDiagramView) {
            found.add((ChordDiagramView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                diagrams(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    @Test
    public void theChordDiagramsAreShownAndATapPlaysTheChord() throws Exception {
        PlayerActivity player = PlayerActivityTest.open(PlayerActivityTest.store(R.raw.blues, "blues.gpx"));
        // The chord list of the player's current track is replaced with E and then A, so the strip
        // must show exactly these two, in this order.
        List<Chord> chords = player.getScore().getTrackByIndex(player.trackIndex()).getChordCollection();
        chords.clear();
        chords.add(chord("E", 0, 0, 1, 2, 2, 0));
        chords.add(chord("A", 0, 2, 2, 2, 0, 0));
        shadowOf(player).clickMenuItem(R.id.chord_item_menu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ChordDiagramsFragment dialog = (ChordDiagramsFragment) player.getSupportFragmentManager()
                .findFragmentByTag(ChordDiagramsFragment.class.getName());
        List<ChordDiagramView> shown = new ArrayList<>();
        diagrams(dialog.requireView().findViewById(R.id.chord_diagram_scrollContent), shown);
        assertEquals(2, shown.size());
        assertEquals("A", shown.get(1).getChord().getName());

        // a tap on a diagram of the strip shows it large; a tap on the large one plays it
        List<ChordDiagramView> large = new ArrayList<>();
        // The large diagram area is collected once; its first view is the one that shows whichever
        // chord the strip last selected.
        diagrams(dialog.requireView().findViewById(R.id.chord_diagram_content), large);
        // A down event alone is sent, and the looper is then advanced 300 ms before the large view
        // is checked.
        PlayerActivityTest.touch(shown.get(1), MotionEvent.ACTION_DOWN, 1, 1);
        // the strip waits a moment to tell a tap from a scroll
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("A", large.get(0).getChord().getName());
        ShadowPcmAudioTrack.reset();
        // A touch on the large diagram plays the chord. The 16000 samples awaited must have an RMS
        // above 300 over their whole length.
        PlayerActivityTest.touch(large.get(0), MotionEvent.ACTION_DOWN, 1, 1);
        short[] pcm = ShadowPcmAudioTrack.await(16000);
        assertTrue(PlayerActivityTest.rms(pcm, 0, pcm.length) > 300);

        // the next chord tapped is auditioned alone
        PlayerActivityTest.touch(shown.get(0), MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PlayerActivityTest.touch(large.get(0), MotionEvent.ACTION_DOWN, 1, 1);
        // beatPlayed is read by reflection from the first ChordDiagramsFragmentView in the dialog.
        // Its frets, in note order, must be exactly E's six, with no note left over from A.
        Beat audition = ReflectionHelpers.getField(
                PlayerActivityTest.find(dialog.requireView(), ChordDiagramsFragmentView.class), "beatPlayed");
        List<Integer> frets = new ArrayList<>();
        audition.getNotes().forEach(note -> frets.add(note.getFret()));
        assertEquals(List.of(0, 0, 1, 2, 2, 0), frets);
    }

    @Test
    public void aChordOfAContrabassTrackIsPlayed() throws Exception {
        // one bar: the two bars of the test score are one shared bar, whose beats have no end
        String gpif = TestScores.GPIF.replace("s-gtr6", "ctbass")
                .replace("<MasterBar><Time>4/4</Time><Bars>0 1</Bars></MasterBar></MasterBars>", "</MasterBars>");
        // The instrument id in the GPIF is swapped and the second master bar removed. A
        // four-string G chord is then added to the track's chords.
        PlayerActivity player = PlayerActivityTest.open(PlayerActivityTest.store(TestScores.gpx(gpif), "contrabass.gpx"));
        player.getScore().getTrackByIndex(player.trackIndex()).getChordCollection().add(chord("G", 3, 2, 0, 0));
        shadowOf(player).clickMenuItem(R.id.chord_item_menu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ChordDiagramsFragment dialog = (ChordDiagramsFragment) player.getSupportFragmentManager()
                .findFragmentByTag(ChordDiagramsFragment.class.getName());
        List<ChordDiagramView> large = new ArrayList<>();
        diagrams(dialog.requireView().findViewById(R.id.chord_diagram_content), large);
        ShadowPcmAudioTrack.reset();
        // The single chord shows in the large view, so a touch there must give audible PCM, with
        // an RMS above 300.
        PlayerActivityTest.touch(large.get(0), MotionEvent.ACTION_DOWN, 1, 1);
        short[] pcm = ShadowPcmAudioTrack.await(16000);
        assertTrue(PlayerActivityTest.rms(pcm, 0, pcm.length) > 300);
    }

    /** Rows of the page where a (grey) line crosses more than half of its width, as the staff lines do. */
    private static int lineRows(Bitmap page) {
        // A pixel is dark when its red channel is under 230, so light grey lines count too. A row
        // counts when more than half its pixels are dark. On a 595-pixel page, 595 / 2 is 297 in
        // integer division, so at least 298 dark pixels are needed.
        int rows = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            int dark = 0;
            for (int x = 0; x < page.getWidth(); x++) {
                if (Color.red(page.getPixel(x, y)) < 230) {
                    dark++;
                }
            }
            rows += dark > page.getWidth() / 2 ? 1 : 0;
        }
        return rows;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowBitmapPdfDocument.class)
    public void thePdfExportDrawsTheBarsOnItsPagesAndHandsTheFileToAnotherApp() throws Exception {
        // NATIVE graphics mode draws real pixels, which lineRows can scan. ShadowBitmapPdfDocument
        // keeps each page as a Bitmap in its static pages list.
        PlayerActivity player = PlayerActivityTest.open(PlayerActivityTest.store(R.raw.blues, "blues.gpx"));
        shadowOf(player).clickMenuItem(R.id.export_pdf_item_menu);
        PlayerActivityTest.runUi();
        // The chooser's inner intent must be an ACTION_SEND of type application/pdf, with a
        // FileProvider URI whose path ends in .pdf.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.prilevio.guitarpro.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".pdf"));
        String pdf;
        try (InputStream in = player.getContentResolver().openInputStream(uri)) {
            pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // The shared file must begin with the PDF header. Its /Count entry must equal the number
        // of page bitmaps, and the trailing space keeps a count of 1 from matching 12.
        assertTrue(pdf.startsWith("%PDF"));
        List<Bitmap> pages = ShadowBitmapPdfDocument.pages;
        assertFalse(pages.isEmpty());
        assertTrue(pdf.contains("/Count " + pages.size() + " "));
        // each page holds bars: the lines of a system's staff and tablature run across it
        for (Bitmap page : pages) {
            // 595 pixels is the width of an A4 page in PDF points. Each page must have at least 11
            // rows crossed by a long line.
            assertEquals(595, page.getWidth());
            assertTrue(lineRows(page) >= 11);
        }
    }
}
