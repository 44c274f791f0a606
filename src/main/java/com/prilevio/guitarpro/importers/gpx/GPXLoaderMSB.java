package com.prilevio.guitarpro.importers.gpx;

/**
 * Holds the key of the web-service tab being opened. Once a key is set, the GPIF parsers decode
 * the note values of <PNote> elements with it.
 */
public class GPXLoaderMSB {

    public static byte[] DecodeKey = null;

    public static void setDecodeKey(byte[] key) {
        DecodeKey = key;
    }

    public static boolean GPXLoader_isEncoded() {
        return DecodeKey != null;
    }
}
