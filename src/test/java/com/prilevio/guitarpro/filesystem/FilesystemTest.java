/*
 * Tests Filesystem's reading and writing of .gpx containers. One test packs three files with
 * createGPXFromFiles and reads the score and PartConfiguration back. The other builds a BCFS image
 * by hand with a layout of its own, and also compresses it into a BCFZ stream with a small
 * encoder. Both forms must yield the same score text, and an image without PartConfiguration or a
 * non-GPX stream must give null. The helpers entry, putInt, regionEquals and the Bits writer exist
 * only to produce those bytes.
 */
package com.prilevio.guitarpro.filesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
public class FilesystemTest {

    /**
     * Each Bar element is about 45 bytes, with voice ids cycling 0 to 6. 300 bars come to roughly
     * 13,500 bytes and span several 4096-byte clusters, while 20 bars, about 920 bytes, fit into
     * the single data cluster that bcfsImage reserves.
     */
    private static String gpif(int bars) {
        StringBuilder sb = new StringBuilder("<GPIF><Score><Title>Round trip</Title></Score><Bars>");
        for (int i = 0; i < bars; i++) {
            sb.append("<Bar id=\"").append(i).append("\"><Voices>").append(i % 7).append(" -1 -1 -1</Voices></Bar>");
        }
        return sb.append("</Bars></GPIF>").toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        return in.readAllBytes();
    }

    @Test
    public void gpxWrittenByTheAppReadsBack() throws Exception {
        String score = gpif(300); // several clusters
        byte[] parts = {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // LinkedHashMap keeps insertion order, so the three files reach createGPXFromFiles in the
        // order they are put.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("misc.xml", "<misc/>".getBytes(StandardCharsets.UTF_8));
        files.put("score.gpif", score.getBytes(StandardCharsets.UTF_8));
        files.put("PartConfiguration", parts);
        Filesystem fs = new Filesystem();
        byte[] gpx = fs.createGPXFromFiles(files);

        // Each read gets its own stream over the same bytes, so the score and the part
        // configuration are looked up independently.
        assertEquals(score, fs.getGPIFContentOfGPXFile(new ByteArrayInputStream(gpx)));
        assertArrayEquals(parts, readAll(fs.getPartConfigurationOfGPXFile(new ByteArrayInputStream(gpx))));
    }

    // Another sandbox (looper mode) loads Filesystem and its libraries again.
    @Test
    @LooperMode(LooperMode.Mode.LEGACY)
    public void gpxOfAnotherWriterOpensCompressedOrPlain() throws Exception {
        String score = gpif(20);
        byte[] image = bcfsImage(score.getBytes(StandardCharsets.UTF_8));
        Filesystem fs = new Filesystem();

        assertEquals(score, fs.getGPIFContentOfGPXFile(new ByteArrayInputStream(bcfz(image))));
        assertEquals(score, fs.getGPIFContentOfGPXFile(new ByteArrayInputStream(image)));
        // The hand-built image has no PartConfiguration entry, hence null. The last stream starts
        // with the zip signature "PK\3\4", which is neither BCFS nor BCFZ, and so gives no score.
        assertNull(fs.getPartConfigurationOfGPXFile(new ByteArrayInputStream(image)));
        assertNull(fs.getGPIFContentOfGPXFile(new ByteArrayInputStream("PK\3\4 not a gpx".getBytes(StandardCharsets.US_ASCII))));
    }

    /** A BCFS image laid out unlike the app's: a directory entry, misc.xml, then the score. */
    private static byte[] bcfsImage(byte[] score) {
        byte[] misc = "<misc/>".getBytes(StandardCharsets.UTF_8);
        // The four magic bytes come first, then six clusters of 4096 bytes; cluster c starts at 4
        // + c * 4096, so cluster 3, which holds misc.xml, starts at 12292. Cluster 0 stays all
        // zeros.
        byte[] image = new byte[4 + 6 * 4096];
        System.arraycopy("BCFS".getBytes(StandardCharsets.US_ASCII), 0, image, 0, 4);
        entry(image, 1, 1, "/", 0);
        entry(image, 2, 2, "misc.xml", misc.length, 3);
        System.arraycopy(misc, 0, image, 4 + 3 * 4096, misc.length);
        entry(image, 4, 2, "score.gpif", score.length, 5);
        System.arraycopy(score, 0, image, 4 + 5 * 4096, score.length);
        return image;
    }

    private static void entry(byte[] image, int cluster, int type, String name, int size, int... blocks) {
        // Inside its cluster an entry holds a type int at offset 0, the name from offset 4, the
        // size at 140 and block numbers from 148, all ints little-endian. This image uses type 1
        // for the directory and type 2 for files.
        int at = 4 + cluster * 4096;
        putInt(image, at, type);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, image, at + 4, n.length);
        putInt(image, at + 140, size);
        for (int i = 0; i < blocks.length; i++) {
            putInt(image, at + 148 + 4 * i, blocks[i]);
        }
    }

    private static void putInt(byte[] a, int at, int v) {
        for (int i = 0; i < 4; i++) {
            // Writes the low byte first, so v = 4096 gives 00 10 00 00.
            a[at + i] = (byte) (v >> (8 * i));
        }
    }

    /**
     * "BCFZ" as the format describes it: a flag bit, then literal chunks (2-bit count, bytes) or
     * back-references (4-bit word size, offset and length); counts, offsets and lengths low bit
     * first. Here any 64 bytes repeating the previous 64 become a back-reference.
     */
    private static byte[] bcfz(byte[] image) {
        Bits bits = new Bits();
        int pos = 0;
        while (pos < image.length) {
            // A back-reference is taken only when the full 64 bytes at pos repeat the previous 64,
            // which the mostly zero image offers often. The encoding is flag 1, word size 7 in 4
            // bits high bit first, then offset 64 and length 64 in 7 bits each, low bit first (7
            // bits hold up to 127).
            if (pos >= 64 && pos + 64 <= image.length && regionEquals(image, pos - 64, pos, 64)) {
                bits.put(1, 1, false);
                bits.put(7, 4, false);
                bits.put(64, 7, true);
                bits.put(64, 7, true);
                pos += 64;
            } else {
                // A literal chunk is flag 0, then a count of 1 to 3 in 2 bits low bit first, then
                // each byte high bit first; near the end the count shrinks to the bytes left.
                int count = Math.min(3, image.length - pos);
                bits.put(0, 1, false);
                bits.put(count, 2, true);
                for (int i = 0; i < count; i++) {
                    bits.put(image[pos++] & 0xFF, 8, false);
                }
            }
        }
        byte[] payload = bits.out.toByteArray();
        // The layout is "BCFZ", the uncompressed length as a little-endian int, the full payload
        // bytes, and one more byte with the bits still pending. That last byte is 0 when the
        // payload ended on a byte boundary.
        byte[] gpx = new byte[8 + payload.length + 1];
        System.arraycopy("BCFZ".getBytes(StandardCharsets.US_ASCII), 0, gpx, 0, 4);
        putInt(gpx, 4, image.length);
        System.arraycopy(payload, 0, gpx, 8, payload.length);
        gpx[gpx.length - 1] = bits.current; // the last partial byte
        return gpx;
    }

    private static boolean regionEquals(byte[] a, int from, int to, int n) {
        for (int i = 0; i < n; i++) {
            if (a[from + i] != a[to + i]) {
                return false;
            }
        }
        return true;
    }

    private static class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte current;
        int used;

        /**
         * Bits fill each byte from its high bit down. lowBitFirst only changes which bit of value
         * goes first: put(1, 2, true) emits 1 then 0, and put(1, 2, false) emits 0 then 1. Every
         * eighth bit flushes current to out and starts a new byte.
         */
        void put(int value, int count, boolean lowBitFirst) {
            for (int i = 0; i < count; i++) {
                int bit = lowBitFirst ? (value >> i) & 1 : (value >> (count - 1 - i)) & 1;
                current |= (byte) (bit << (7 - used));
                if (++used == 8) {
                    out.write(current);
                    current = 0;
                    used = 0;
                }
            }
        }
    }
}
