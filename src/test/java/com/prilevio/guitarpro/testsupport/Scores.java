/*
 * Builds .gpx bytes from the blues sample in res/raw with new score details. It reads the sample,
 * extracts its GPIF text through Filesystem, replaces the first Title, Artist and Album elements
 * with CDATA values, and packs a new container holding a minimal misc.xml and the edited
 * score.gpif.
 */
package com.prilevio.guitarpro.testsupport;

import android.content.Context;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.filesystem.Filesystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Score files that tests hand to the app: a sample score under another title, artist and album. */
public final class Scores {
    private Scores() {
    }

    public static byte[] gpx(Context context, String title, String artist, String album) throws IOException {
        byte[] sample;
        try (InputStream in = context.getResources().openRawResource(R.raw.blues)) {
            sample = in.readAllBytes();
        }
        Filesystem fs = new Filesystem();
        String gpif = fs.getGPIFContentOfGPXFile(new ByteArrayInputStream(sample));
        // The lazy .*? matches up to the first closing tag. Only the first occurrence of each
        // element is changed, and because . does not match line breaks, an element spanning lines
        // is left unchanged.
        gpif = gpif.replaceFirst("<Title>.*?</Title>", "<Title><![CDATA[" + title + "]]></Title>")
                .replaceFirst("<Artist>.*?</Artist>", "<Artist><![CDATA[" + artist + "]]></Artist>")
                .replaceFirst("<Album>.*?</Album>", "<Album><![CDATA[" + album + "]]></Album>");
        // LinkedHashMap keeps insertion order, so misc.xml precedes score.gpif when the container
        // is written.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("misc.xml", "<misc/>".getBytes(StandardCharsets.UTF_8));
        files.put("score.gpif", gpif.getBytes(StandardCharsets.UTF_8));
        return fs.createGPXFromFiles(files);
    }

}
