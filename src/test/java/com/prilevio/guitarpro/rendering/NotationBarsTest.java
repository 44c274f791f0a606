package com.prilevio.guitarpro.rendering;

import static com.prilevio.guitarpro.rendering.ScoreRendererDrawingTest.inkAround;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotationBarsTest {

    private Context context;
    private Bar bar;

    /**
     * One 4/4 bar of a standard-tuned guitar (written an octave up) with three quarters: open B
     * string (B4 written, middle line), fret 3 on the high E string (G5, the space above the
     * staff), fret 4 on the D string (F#4, the first space, with a sharp).
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DisplayMetricsHelper.init(context.getResources().getDisplayMetrics());
        FontManager.sharedFontManager().initFont(context.getAssets());
        bar = barOf(Beat.RhythmValue.NOTEVALUE_QUARTER, new int[][]{{4, 0}, {5, 3}, {2, 4}});
    }

    /**
     * A 4/4 bar of a standard-tuned guitar (written an octave up), one note a beat, given as
     * string and fret. The default one: open B string (B4 written, middle line), fret 3 on the
     * high E string (G5, the space above the staff), fret 4 on the D string (F#4, the first
     * space, with a sharp).
     */
    private static Bar barOf(Beat.RhythmValue rhythm, int[][] notes) {
        Score score = new Score();
        Track track = new Track();
        track.setStaffCount(1);
        track.setStringed(true);
        track.setTuning(Arrays.asList(40, 45, 50, 55, 59, 64));
        track.setTranspositionPitch(-12);
        score.addTrack(track);
        Bar bar = new Bar();
        bar.setClef(Bar.BarClef.G2);
        Voice voice = new Voice();
        bar.setVoiceAtIndex(voice, 0);
        track.addBarAtStaffIndex(bar, 0);
        score.addMasterBar(new MasterBar());
        for (int[] stringAndFret : notes) {
            Beat beat = new Beat();
            beat.setRhythm(rhythm);
            Note note = new Note();
            note.setString(stringAndFret[0]);
            note.setFret(stringAndFret[1]);
            beat.addNote(note);
            voice.addBeat(beat);
        }
        score.computeBeatsTime();
        return bar;
    }

    private Bitmap draw(BarRenderer renderer) {
        renderer.setBar(bar);
        int w = renderer.getIdealWidth(), h = renderer.getIdealHeight();
        renderer.setFrame(new RectF(0, 0, w, h));
        renderer.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        renderer.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        renderer.draw(canvas);
        return bitmap;
    }

    private float xOfBeat(int index) {
        return bar.getVoiceAtIndex(0).getBeatAtIndex(index).getxPosition();
    }

    @Test
    public void tablatureDrawsEachFretNumberOnItsStringLine() {
        TabBar tabBar = new TabBar(context, Stylesheet.tablatureNotationSpacing(true));
        Bitmap bitmap = draw(tabBar);
        float is = tabBar.getInterSpace();
        float top = tabBar.getFirstLineOffset();
        assertEquals(top + 5 * is, tabBar.getLastLineOffset(), 0.01f);

        // String 4 (B) is the second line from the top, string 5 (high E) the first, string 2 (D)
        // the fourth.
        assertTrue(inkAround(bitmap, xOfBeat(0), top + is, is / 3));
        assertTrue(inkAround(bitmap, xOfBeat(1), top, is / 3));
        assertTrue(inkAround(bitmap, xOfBeat(2), top + 3 * is, is / 3));
        assertFalse(inkAround(bitmap, xOfBeat(0), top + 4 * is, is / 3));
        assertFalse(inkAround(bitmap, xOfBeat(1), top + 2 * is, is / 3));

        // Between the beats the string lines are drawn, in their grey.
        int lineColor = bitmap.getPixel((int) ((xOfBeat(0) + xOfBeat(1)) / 2), (int) (top + 5 * is));
        assertEquals(Color.red(BarRenderer.STAFFLINE_COLOR), Color.red(lineColor), 40);
    }

    @Test
    public void rhythmBandShowsStemsBelowTheStringsOnlyWhenAsked() {
        TabBar plain = new TabBar(context, Stylesheet.tablatureNotationSpacing(true));
        Bitmap withoutBand = draw(plain);
        TabBar banded = new TabBar(context, Stylesheet.tablatureNotationSpacing(true));
        banded.setShowRhythmicBand(true);
        Bitmap withBand = draw(banded);
        float is = banded.getInterSpace();
        float stemY = banded.getLastLineOffset() + 1.5f * is;

        assertTrue(banded.getIdealHeight() > plain.getIdealHeight());
        assertTrue(inkAround(withBand, xOfBeat(0), stemY, 1));
        assertFalse(inkAround(withoutBand, xOfBeat(0), Math.min(stemY, withoutBand.getHeight() - 1), 1));
    }

    @Test
    public void eighthsAreBeamedWithinTheirBeatOnly() {
        bar = barOf(Beat.RhythmValue.NOTEVALUE_EIGHTH, new int[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}});
        TabBar banded = new TabBar(context, Stylesheet.tablatureNotationSpacing(true));
        banded.setShowRhythmicBand(true);
        Bitmap bitmap = draw(banded);
        float is = banded.getInterSpace();
        float beamY = banded.getLastLineOffset() + 2.5f * is - 2;

        assertTrue(inkAround(bitmap, (xOfBeat(0) + xOfBeat(1)) / 2, beamY, 0));
        assertFalse(inkAround(bitmap, (xOfBeat(1) + xOfBeat(2)) / 2, beamY, 1));
        assertTrue(inkAround(bitmap, (xOfBeat(2) + xOfBeat(3)) / 2, beamY, 0));
    }

    /**
     * Ink in the strip just left of a head, where its accidental goes.
     */
    private static boolean inkLeftOf(Bitmap bitmap, float headLeft, float y, float width) {
        for (float x = headLeft - width; x < headLeft - 2; x += 1) {
            if (inkAround(bitmap, x, y, 0)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void standardNotationPutsEachHeadAtItsPitchAndMarksTheSharp() {
        StdBar stdBar = new StdBar(context, Stylesheet.standardNotationSpacing(true));
        Bitmap bitmap = draw(stdBar);
        float is = stdBar.getInterSpace();
        float top = stdBar.getFirstLineOffset();
        float headHalf = stdBar.bboxOfFontElement(FontElement.QUARTER).width() / 2;

        // B4 on the middle line, G5 half a space above the top line, F#4 in the first space; the
        // notes lean upward, so the stems go down and nothing is drawn well above a head.
        assertTrue(inkAround(bitmap, xOfBeat(0), top + 2 * is, is / 2));
        assertFalse(inkAround(bitmap, xOfBeat(0), top - is / 2, is / 4));
        assertTrue(inkAround(bitmap, xOfBeat(1), top - is / 2, is / 2));
        assertFalse(inkAround(bitmap, xOfBeat(1), top - 3 * is, is / 4));
        assertTrue(inkAround(bitmap, xOfBeat(2), top + 3.5f * is, is / 2));
        assertFalse(inkAround(bitmap, xOfBeat(2), top + is, is / 4));
        // Down stems hang from the heads' left edges.
        assertTrue(inkAround(bitmap, xOfBeat(0) - headHalf, top + 5 * is, 1));
        // The sharp stands left of the F#'s head; the B has none.
        assertTrue(inkLeftOf(bitmap, xOfBeat(2) - headHalf, top + 3.5f * is, is));
        assertFalse(inkLeftOf(bitmap, xOfBeat(0) - headHalf, top + 2 * is, is));

        // Between the heads the five staff lines are drawn, in their grey.
        float between = (xOfBeat(0) + xOfBeat(1)) / 2;
        for (int line = 0; line < 5; line++) {
            int color = bitmap.getPixel((int) between, (int) (top + line * is));
            assertEquals(Color.red(BarRenderer.STAFFLINE_COLOR), Color.red(color), 40);
        }
    }

    @Test
    public void pitchesTakeTheirLineOrSpaceByClefAndKey() {
        // Treble: E4 bottom line, C4 first ledger line below, F5 top line.
        assertEquals(8, StdBar.stepOfPitch(64, Bar.BarClef.G2, 0, null));
        assertEquals(10, StdBar.stepOfPitch(60, Bar.BarClef.G2, 0, null));
        assertEquals(0, StdBar.stepOfPitch(77, Bar.BarClef.G2, 0, null));
        // A black key is F# in sharp keys and in C, Gb in flat keys, or as the note spells it.
        assertEquals(7, StdBar.stepOfPitch(66, Bar.BarClef.G2, 0, null));
        assertEquals(6, StdBar.stepOfPitch(66, Bar.BarClef.G2, -2, null));
        assertEquals(6, StdBar.stepOfPitch(66, Bar.BarClef.G2, 0, Note.AccidentalType.FLAT));
        // Bass: G2 bottom line, E2 a line and a space below; alto: C4 middle line.
        assertEquals(8, StdBar.stepOfPitch(43, Bar.BarClef.F4, 0, null));
        assertEquals(10, StdBar.stepOfPitch(40, Bar.BarClef.F4, 0, null));
        assertEquals(4, StdBar.stepOfPitch(60, Bar.BarClef.C3, 0, null));
    }
}
