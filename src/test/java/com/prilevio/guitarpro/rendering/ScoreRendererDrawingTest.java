/*
 * Opens a bundled sample score through the library and player activities, then checks that the
 * first tablature and standard-notation bar views draw dark marks where their notes belong. The
 * raw score is copied into the file list and opened through the application model, and the player
 * activity is started from the intent the library fired. The test then waits for the score view to
 * fill with bar views. Each bar is drawn into a white bitmap and probed near computed points: a
 * beat's x on its note's string line for the tab, and the note's staff step for the standard bar.
 */
package com.prilevio.guitarpro.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.ui.LibraryActivity;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The player's ScoreRenderer builds the bars of a library score; each bar draws its marks where
 * its notes are: a fret number on its string line, a note head at its pitch's staff step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreRendererDrawingTest {

    @Test
    public void barsOfTheRenderedScoreDrawTheirNotesWhereTheyBelong() throws Exception {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        Application application = library.getApplication();
        byte[] data;
        try (InputStream in = application.getResources().openRawResource(R.raw.major_scale_practice)) {
            data = in.readAllBytes();
        }
        String filename = FileListDataSource.addDataWithContext(data, "Major Scale Practice.gpx", application);
        ApplicationModel.getInstance(application).openDocument(filename, library);
        Intent intent = shadowOf(library).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ViewGroup scoreView = player.findViewById(R.id.scoreViewLayout);
        // Sleeping lets the background loading run while idling delivers the work it posted to the
        // main thread; this waits at most 600 × 50 ms = 30 s for the first bar view.
        for (int i = 0; i < 600 && scoreView.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A further idle lets the views just added settle before their sizes and positions are
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        TabBar tabBar = null;
        StdBar stdBar = null;
        for (int i = 0; i < scoreView.getChildCount(); i++) {
            if (tabBar == null && scoreView.getChildAt(i) instanceof TabBar) tabBar = (TabBar) scoreView.getChildAt(i);
            if (stdBar == null && scoreView.getChildAt(i) instanceof StdBar) stdBar = (StdBar) scoreView.getChildAt(i);
        }
        assertNotNull(tabBar);
        assertNotNull(stdBar);
        // Reference equality: both views must render the very same bar, so their beats share x
        // positions.
        assertTrue(tabBar.getBar() == stdBar.getBar());

        Beat beat = firstBeatWithANote(tabBar);
        Note note = beat.getNotes().get(0);
        Bitmap tab = draw(tabBar);
        float x = beat.getxPosition();
        assertTrue(inkAround(tab, x, tabBar.yOfString(note.getString()), tabBar.getInterSpace() / 3));
        // The probe string is one the note is not on: the last string when the note is on string
        // 0, otherwise string 0.
        int otherString = note.getString() == 0 ? tabBar.trackStringCount - 1 : 0;
        boolean otherStringPlayed = false;
        for (Note n : beat.getNotes()) otherStringPlayed |= n.getString() == otherString;
        // If a chord also sounds the probe string, ink there is expected, so the check is skipped.
        if (!otherStringPlayed) {
            assertTrue(!inkAround(tab, x, tabBar.yOfString(otherString), tabBar.getInterSpace() / 4));
        }

        // a head within the staff's view: some notes of the sample lie below what it shows
        Bitmap std = draw(stdBar);
        // With no master bar the key is taken as having no sharps.
        int sharps = stdBar.getBar().masterBar() == null ? 0 : stdBar.getBar().masterBar().getSharpCount();
        boolean checked = false;
        for (int i = 0; i < stdBar.getBar().getVoiceAtIndex(0).beatCount() && !checked; i++) {
            Beat b = stdBar.getBar().getVoiceAtIndex(0).getBeatAtIndex(i);
            for (Note n : b.getNotes()) {
                // The sounding MIDI pitch minus the track's transposition gives the pitch the
                // staff writes.
                int pitch = n.midiFromFretAndString() - stdBar.getBar().getParentTrack().getTranspositionPitch();
                int step = StdBar.stepOfPitch(pitch, stdBar.getBar().getClef(), sharps, n.getAccidentalType());
                // Each step is half a line gap: with a gap of 10 px, step 4 lies 20 px below the
                // first line's offset.
                float y = stdBar.getFirstLineOffset() + step * stdBar.getInterSpace() / 2;
                // Only heads at least one line gap inside the bitmap's top and bottom are checked,
                // so the probe square is not mostly clipped.
                if (y > stdBar.getInterSpace() && y < std.getHeight() - stdBar.getInterSpace()) {
                    assertTrue(inkAround(std, b.getxPosition(), y, stdBar.getInterSpace() / 2));
                    checked = true;
                    break;
                }
            }
        }
        assertTrue(checked);
        // Equal widths keep the tab and staff bars aligned one above the other.
        assertEquals(tabBar.getWidth(), stdBar.getWidth());
    }

    /**
     * Beats are scanned in order in voice 0 only.
     */
    private static Beat firstBeatWithANote(BarRenderer renderer) {
        for (int i = 0; i < renderer.getBar().getVoiceAtIndex(0).beatCount(); i++) {
            Beat beat = renderer.getBar().getVoiceAtIndex(0).getBeatAtIndex(i);
            if (!beat.getNotes().isEmpty()) return beat;
        }
        throw new AssertionError("the first bar of the sample has no note");
    }

    private static Bitmap draw(BarRenderer renderer) {
        // Sized to the laid-out view; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(renderer.getWidth(), renderer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill makes any pixel with a low red channel a mark drawn by the renderer.
        canvas.drawColor(Color.WHITE);
        renderer.draw(canvas);
        return bitmap;
    }

    /** Notes are drawn black; staff and string lines are grey and don't count. */
    static boolean inkAround(Bitmap bitmap, float x, float y, float radius) {
        // Scans a square of side 2 × radius centred on (x, y): for x = 10.7 and radius 3, columns
        // 7 to 13. Pixels outside the bitmap are skipped, and the first dark pixel ends the
        // search.
        for (int i = (int) (x - radius); i <= (int) (x + radius); i++) {
            for (int j = (int) (y - radius); j <= (int) (y + radius); j++) {
                if (i >= 0 && j >= 0 && i < bitmap.getWidth() && j < bitmap.getHeight() && Color.red(bitmap.getPixel(i, j)) < 100) {
                    return true;
                }
            }
        }
        return false;
    }
}
