package com.prilevio.guitarpro.importers.gp7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prilevio.guitarpro.exporters.GPXExporter;
import com.prilevio.guitarpro.importers.gpx.TestScores;
import com.prilevio.guitarpro.scorestructure.Score;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GP7LoaderTest {

    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return out.toByteArray();
    }

    @Test
    public void gpMadeWithAZipToolOpens() throws IOException {
        byte[] gp = zip("VERSION", "7.0", "meta.json", "{\"hasAudio\":true}", "Content/score.gpif", TestScores.GPIF);
        GP7Loader loader = new GP7Loader();

        assertTrue(loader.canImportData(new ByteArrayInputStream(gp)));
        assertEquals(0, loader.dataLockType(new ByteArrayInputStream(gp)));
        assertTrue(loader.hasAudio(new ByteArrayInputStream(gp)));
        Score score = loader.loadScoreAt(new ByteArrayInputStream(gp));
        assertTrue(TestScores.describe(score).startsWith("Round trip | Guitar"));
    }

    @Test
    public void gpExportedByTheAppOpensAgain() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GP7Loader loader = new GP7Loader();
        Score score = loader.loadScoreAt(new ByteArrayInputStream(zip("Content/score.gpif", TestScores.GPIF)));
        GPXExporter exporter = new GPXExporter(7, activity);
        exporter.buildGPIF(score);
        String filename = exporter.save(activity);
        assertNotNull(filename);

        byte[] gp = Files.readAllBytes(activity.getFileStreamPath(filename).toPath());
        assertTrue(loader.canImportData(new ByteArrayInputStream(gp)));
        assertEquals(TestScores.describe(score), TestScores.describe(loader.loadScoreAt(new ByteArrayInputStream(gp))));
    }

    @Test
    public void lockedGpIsRefusedAndOtherFilesAreNotTaken() throws IOException {
        // a score that is not plain GPIF: an encrypted one
        byte[] locked = zip("Content/score.gpif", "\u009a\u0013\u00f0\u0001 encrypted");
        GP7Loader loader = new GP7Loader();

        assertEquals(3, loader.dataLockType(new ByteArrayInputStream(locked)));
        assertNull(loader.loadLockedScoreAt(new ByteArrayInputStream(locked), "password"));
        assertFalse(loader.canImportData(new ByteArrayInputStream(zip("word/document.xml", "<w/>"))));
        assertFalse(loader.canImportData(new ByteArrayInputStream("BCFZ not a zip".getBytes(StandardCharsets.US_ASCII))));
    }
}
