/*
 * Builds Guitar Pro 3, 4 and 5 test input in memory by appending to one byte buffer, with
 * multi-byte integers written low byte first. The constructor writes the version header, so every
 * chain starts with it. Callers then chain helpers in the order the loader reads fields, and
 * bytes() or stream() take what has been written so far. The version also selects the GP5 layout
 * variants in track() and gp5TrackSettings().
 */
package com.prilevio.guitarpro.importers.gp5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes .gp3/.gp4/.gp5 data byte by byte, little-endian, for the loader tests.
 */
class GPFileWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final int version;

    /** version: 300, 406, 500 or 510 */
    GPFileWriter(int version) {
        this.version = version;
        // For 406 this gives "FICHIER GUITAR PRO v4.06"; %02d keeps the minor part at two digits,
        // so 500 gives v5.00.
        String text = "FICHIER GUITAR PRO v" + (version / 100) + "." + String.format("%02d", version % 100);
        byteSizeString(text, 30);
    }

    GPFileWriter b(int... values) {
        for (int v : values) {
            out.write(v & 0xFF);
        }
        return this;
    }

    GPFileWriter blank(int count) {
        for (int i = 0; i < count; i++) {
            out.write(0);
        }
        return this;
    }

    GPFileWriter s(int value) {
        return b(value, value >> 8);
    }

    GPFileWriter i(int... values) {
        for (int v : values) {
            // Little-endian: i(0x01020304) writes 04 03 02 01, since b keeps only the low byte of
            // each shifted value.
            b(v, v >> 8, v >> 16, v >> 24);
        }
        return this;
    }

    /**
     * Writes a length byte, the text, then zero padding up to size, so the field takes size + 1
     * bytes; text longer than size gets no padding.
     */
    GPFileWriter byteSizeString(String text, int size) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        b(bytes.length);
        out.write(bytes, 0, bytes.length);
        return blank(size - bytes.length);
    }

    /**
     * The int also counts the length byte, so "" writes int 1 followed by a single zero length
     * byte.
     */
    GPFileWriter intByteSizeString(String text) {
        i(text.length() + 1);
        return byteSizeString(text, text.length());
    }

    GPFileWriter intSizeString(String text) {
        i(text.length());
        out.write(text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
        return this;
    }

    /** 64 MIDI channels, all at the given program and volume (0..16). */
    GPFileWriter channels(int program, int volume) {
        for (int c = 0; c < 64; c++) {
            i(program);
            b(volume, 8, 0, 0, 0, 0);
            blank(2);
        }
        return this;
    }

    /** A track: flags, name, strings from the highest, port 1 / channel, capo. */
    GPFileWriter track(int flags, String name, int channel, int capo, int... tuning) {
        if (version >= 500) {
            // With 500 every track gets the leading byte and trackCount is never touched, because
            // || short-circuits; other GP5 versions get the byte only before the first track.
            if (version == 500 || trackCount++ == 0) {
                blank(1);
            }
        }
        b(flags);
        byteSizeString(name, 40);
        i(tuning.length);
        for (int n = 0; n < 7; n++) {
            i(n < tuning.length ? tuning[n] : 0);
        }
        i(1, channel, channel, 24, capo);
        b(255, 0, 0, 0); // color
        return this;
    }

    private int trackCount = 0;

    /** GP5 track settings and RSE data after the common part. */
    GPFileWriter gp5TrackSettings(int settings) {
        s(settings);
        b(0, 0); // auto accentuation, bank
        b(0).blank(24); // humanize, unknown
        blank(version == 500 ? 15 : 16); // RSE instrument
        if (version > 500) {
            blank(4);
            intByteSizeString("");
            intByteSizeString("");
        }
        return this;
    }

    byte[] bytes() {
        return out.toByteArray();
    }

    ByteArrayInputStream stream() {
        return new ByteArrayInputStream(bytes());
    }
}
