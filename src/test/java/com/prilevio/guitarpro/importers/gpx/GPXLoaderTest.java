package com.prilevio.guitarpro.importers.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilevio.guitarpro.filesystem.Filesystem;
import com.prilevio.guitarpro.scorestructure.Score;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPXLoaderTest {

    @Test
    public void gpxWrittenFromAGpifLoadsIntoTheSameScore() {
        byte[] gpif = TestScores.GPIF.getBytes(StandardCharsets.UTF_8);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("score.gpif", gpif);
        files.put("misc.xml", "<misc/>".getBytes(StandardCharsets.UTF_8));
        byte[] gpx = new Filesystem().createGPXFromFiles(files);

        GPXLoader loader = new GPXLoader();
        InputStream in = new ByteArrayInputStream(gpx);
        assertTrue(loader.canImportData(in));
        Score score = loader.loadScoreAt(in);
        Score direct = loader.loadRestrictedScoreFromGPIF(new ByteArrayInputStream(gpif), -1, -1);

        assertEquals(TestScores.describe(direct), TestScores.describe(score));
        assertTrue(TestScores.describe(score), TestScores.describe(score).startsWith("Round trip | Guitar [40, 45, 50, 55, 59, 64] | 0:3,1:2,"));
    }
}
