package com.prilevio.guitarpro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.ui.LibraryActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A score of the library opens in the player as the library starts it, and its bars are drawn in the score area. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void libraryScoreOpensInThePlayer() throws Exception {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        Application application = library.getApplication();
        String filename = FileListDataSource.addDataWithContext(readRaw(application, R.raw.blues), "Blues.gpx", application);
        assertNotNull(filename);

        ApplicationModel.getInstance(application).openDocument(filename, library);
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ViewGroup scoreViewLayout = player.findViewById(R.id.scoreViewLayout);
        // The score is read on a worker thread, then built on the main thread.
        for (int i = 0; i < 600 && scoreViewLayout.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(player.getScore());
        assertEquals(filename, player.getScore().getFilename());
        // laid out on the next frame: the score area has a size, and each bar its height within it
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View scoreArea = player.findViewById(R.id.scoreScrollView);
        assertTrue(scoreArea.getWidth() > 0 && scoreArea.getHeight() > 0);
        int barRenderers = 0;
        for (int i = 0; i < scoreViewLayout.getChildCount(); i++) {
            View bar = scoreViewLayout.getChildAt(i);
            if (bar instanceof BarRenderer) {
                barRenderers++;
                assertTrue(bar.getWidth() > 0 && bar.getHeight() > 0 && bar.getBottom() <= scoreArea.getHeight());
            }
        }
        assertTrue(barRenderers > 0);
    }

    private static byte[] readRaw(Application application, int id) throws IOException {
        try (InputStream in = application.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
